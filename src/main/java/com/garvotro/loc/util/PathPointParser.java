/*
 * Converts snap points between a list of PathPoint and an XML file of circle elements. parse reads
 * the cx and cy attributes of every circle in a stream, whatever its root or other elements.
 * create writes a list in that shape to the cache path for a file name, so a written file parses
 * back. Both log their I/O and XML errors rather than throwing them.
 */
package com.garvotro.loc.util;

import android.util.Xml;

import com.garvotro.loc.location.PathPoint;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class PathPointParser {

    private static final String TAG = PathPointParser.class.getSimpleName();
    private static final String TAG_CIRCLE = "circle";
    private static final String ATTRIBUTE_CX = "cx";
    private static final String ATTRIBUTE_CY = "cy";

    /**
     * Used for both the read buffer in parse and the write buffer in create.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Returns null if parsing fails before the start-of-document event, otherwise the points read
     * up to the end or the first error. The given stream is closed on exit through its buffered
     * wrapper.
     */
    public static List<PathPoint> parse(InputStream inputStream) {

        List<PathPoint> list = null;
        long startTime = System.currentTimeMillis();
        XmlPullParser xmlPullParser = Xml.newPullParser();
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(inputStream, BUFFER_SIZE);
            xmlPullParser.setInput(bis, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The list exists only once this event arrives, which comes before any
                        // tag.
                        list = new ArrayList<PathPoint>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xmlPullParser.getName();
                        if (name.equals(TAG_CIRCLE)) {
                            // A circle missing cx or cy, or with a non-numeric value, makes
                            // parseFloat throw a runtime exception that is not caught here and
                            // reaches the caller.
                            float cx = Float.parseFloat(xmlPullParser.getAttributeValue(null, ATTRIBUTE_CX));
                            float cy = Float.parseFloat(xmlPullParser.getAttributeValue(null, ATTRIBUTE_CY));
                            list.add(new PathPoint(cx, cy));
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (IOException e) {
            LogMgr.e(TAG, e);
        } catch (XmlPullParserException e) {
            LogMgr.e(TAG, e);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    LogMgr.e(TAG, e);
                }
            }
        }
        long endTime = System.currentTimeMillis();
        LogMgr.d(TAG, "parse adsorb time = " + (endTime - startTime) + ", byte len = "
                + (list == null ? 0 : list.size()));
        if (LogMgr.isDevelopMode()) {
            if (list != null) {
                for (PathPoint obj : list) {
                }
            }
        }
        return list;
    }

    /**
     * Writes the points as circle elements inside one root element, which parse reads back. Errors are
     * only logged and may leave a partial file behind.
     */
    public static void create(List<PathPoint> pointList, String fileName) {

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        
        try {
            fileWriter = new FileWriter(CacheUtil.getAbsorbCachePath(fileName));
            bufferedWriter = new BufferedWriter(fileWriter, BUFFER_SIZE);
            // write to xml
            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
            serializer.setOutput(bufferedWriter);
            serializer.startDocument("UTF-8", null);
            serializer.startTag("", "points");
            // An empty list still gives a valid document with an empty root element.
            for (PathPoint pathPoint : pointList) {
                serializer.startTag("", "circle");
                // Values are written in Float's string form, e.g. 12.5, which Float.parseFloat in
                // parse reads back exactly.
                serializer.attribute(null, ATTRIBUTE_CX, pathPoint.getX() + "");
                serializer.attribute(null, ATTRIBUTE_CY, pathPoint.getY() + "");
                serializer.endTag("", "circle");
            }
            serializer.endTag("", "points");
            serializer.endDocument();
        } catch (XmlPullParserException e) {
            LogMgr.e(TAG, e);
        } catch (IllegalArgumentException e) {
            LogMgr.e(TAG, e);
        } catch (IllegalStateException e) {
            LogMgr.e(TAG, e);
        } catch (IOException e) {
            LogMgr.e(TAG, e);
        } finally {
            // The buffered writer is closed first, so its pending text is flushed into fileWriter
            // before that is closed; the second close is then harmless.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    LogMgr.e(TAG, e);
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    LogMgr.e(TAG, e);
                }
            }
        }
    }
}
