/*
 * Provides file and directory helpers for the app folder on external storage, for asset text and
 * for streams. sdcard_ready is sampled once at class load and gates directory preparation and
 * several reads and writes. prepareDir creates missing directories, and openOrCreateFile,
 * writeAppFile and writeAppLog call it before touching a file. Most read helpers return null
 * instead of throwing, while write helpers that declare IOException pass it on to the caller.
 */
package com.brinotra.map.util;

import android.os.Environment;

import com.brinotra.map.config.AppContext;
import com.brinotra.map.config.Config;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.CharBuffer;

public class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();

    public static interface ReadLineListenner {
        void readLine(String line) throws Exception;
    }

    /**
     * Evaluated once at class load and never refreshed by this class, so mounting or unmounting
     * storage later does not change what prepareDir, getFile and writeFile decide.
     */
    public static boolean sdcard_ready = checkSD();

    public static final File EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory();
    public static String APP_DIR = Environment.getExternalStorageDirectory() + "/" + Config.AppDirName + "/";
    /**
     * Built on the system download cache directory, not external storage, so combineCacheDir paths
     * live outside APP_DIR.
     */
    public static String CACHE_DIR = Environment.getDownloadCacheDirectory() + "/" + Config.AppDirName + "/";
    public static final String LOG_DIR = APP_DIR + "Log/";

    /**
     * Has no leading slash, so LOG_FILE is resolved against the process working directory rather
     * than the external storage root.
     */
    public static final String LOG_DIR1 = "sdcard/";
    public static final String LOG_FILE = LOG_DIR1 + "app_log.txt";

    public static String combineAppDir(String file) {
        return APP_DIR + file;
    }

    public static String combineCacheDir(String file) {
        return CACHE_DIR + file;
    }

    final static String INVALID_CHARS = "<>:*?\"|";

    /**
     * Replaces each character found in INVALID_CHARS with repl and keeps the rest, e.g. "a:b?.txt"
     * with '_' gives "a_b_.txt". '/' is not in the set and passes through, and null or empty names
     * come back unchanged.
     */
    public static String qualifyFilename(String name, char repl) {
        if (!StringUtil.isEmpty(name)) {
            StringBuilder builder = new StringBuilder(name.length());
            for (int i = 0; i < name.length(); i++) {
                char ch = name.charAt(i);
                if (INVALID_CHARS.indexOf(ch) >= 0) {
                    ch = repl;
                }
                builder.append(ch);
            }
            return builder.toString();
        }
        return name;
    }

    /**
     * Returns everything before the last '/', e.g. "a/b/c.txt" gives "a/b" and "/c.txt" gives "".
     * A path with no '/' also gives "", and null gives null.
     */
    public static String getDir(String filepath) {
        if (filepath == null) {
            return null;
        }
        int pos = filepath.lastIndexOf('/');
        if (pos < 0) {
            return "";
        }
        return filepath.substring(0, pos);
    }

    /**
     * Counterpart of getDir: returns the part after the last '/', e.g. "a/b/c.txt" gives "c.txt",
     * and without a '/' the whole path is returned.
     */
    public static String getFilename(String filepath) {
        if (filepath == null) {
            return null;
        }
        int pos = filepath.lastIndexOf('/');
        if (pos < 0) {
            return filepath;
        }
        return filepath.substring(pos + 1);
    }

    public static boolean fileExists(String filepath) {
        File file = new File(filepath);
        return file.exists();
    }

    public static boolean checkSD() {
        boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return sdcardExist;
    }

    public static boolean prepareAppDir() {
        return prepareDir(APP_DIR);
    }

    /**
     * Returns false when storage was not mounted at class load. An existing directory counts as
     * success; otherwise the result of mkdirs decides.
     */
    public static boolean prepareDir(String dir) {
        if (!sdcard_ready) {
            return false;
        }
        File file = new File(dir);
        if (!file.exists()) {
            try {
                return file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Creates the parent directories first through prepareDir, then reuses an existing file or
     * creates an empty one. Any failure along the way yields null.
     */
    public static File openOrCreateFile(String filepath) {
        String dir = getDir(filepath);
        if (!prepareDir(dir)) {
            return null;
        }
        File file = new File(filepath);
        try {
            if (file.exists() || file.createNewFile()) {
                return file;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteFile(String filepath) {
        try {
            File file = new File(filepath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteAppFile(String filename) {
        deleteFile(combineAppDir(filename));
    }

    public static File getFile(String filepath) {
        if (!sdcard_ready) return null;
        try {
            File file = new File(filepath);
            if (!file.exists()) return null;
            return file;
        } catch (SecurityException se) {
            se.printStackTrace();
            return null;
        }
    }

    public static File getAppFile(String filename) {
        return getFile(combineAppDir(filename));
    }

    /**
     * Copies the named asset into memory in 1 KB chunks and decodes it with the platform default
     * charset. An IOException while opening or reading yields null.
     */
    public static String getTextFromAssets(String id) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len = -1;
        InputStream is = null;
        try {
            is = AppContext.getContext().getAssets().open(id);
            while ((len = is.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }
            baos.close();
            is.close();
            return baos.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sizes the array from available(), and a single read may fill less than that; the stream is
     * closed before returning.
     */
    public static byte[] readFileInBytes(String filepath) {
        byte[] result = null;
        try {
            if (fileExists(filepath)) {
                InputStream inputStream = new FileInputStream(filepath);
                int availablebytes = inputStream.available();
                try {
                    result = new byte[availablebytes];//先定义一个与文件等长的字节数组
                    inputStream.read(result);
                } finally {
                    inputStream.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    public static String readAppFileInText(String filename) {
        return readFileInText(combineAppDir(filename));
    }

    public static String readFileInText(String filepath) {
        String result = null;
        try {
            if (fileExists(filepath)) {
                // Only one read into a 1024-char buffer is made, so a longer file yields at most
                // its first 1024 characters, and an empty file yields null.
                final int pageLen = 1024; // 读取缓冲区大小
                CharBuffer charbuffer = CharBuffer.allocate(pageLen);
                FileReader inputBuffer = new FileReader(filepath);
                int size = inputBuffer.read(charbuffer);
                inputBuffer.close();
                if (size > 0) {
                    // After the read, position sits at the end of the data. flip sets limit to the
                    // count read and position to 0, so toString returns exactly those characters,
                    // e.g. a 10-char file gives 10 chars rather than the 1014 unused slots.
                    charbuffer.flip();
                    result = charbuffer.toString();

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Passes every line, without its terminator, to the listener in file order. An exception from
     * the listener stops reading and propagates, and the reader is not closed here.
     */
    public static void readInLines(BufferedReader br, ReadLineListenner pLine) throws IOException,
            Exception {
        String acline = "";
        while ((acline = br.readLine()) != null) {
            pLine.readLine(acline);
        }
    }

    /**
     * Exceptions from opening, reading or the listener are printed and swallowed, so callers
     * cannot tell a partial read from a complete one.
     */
    public static void readFileInLines(String filepath, ReadLineListenner pLine) {
        try {
            if (fileExists(filepath)) {
                FileReader inputBuffer = new FileReader(filepath);
                BufferedReader br = new BufferedReader(inputBuffer);
                readInLines(br, pLine);
                inputBuffer.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drains the stream in 4 KB pages until read returns 0 or -1 and returns all the bytes. The
     * caller still owns the stream and must close it.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        int page = 4096; // set read buffer size.
        byte[] buffer = new byte[page];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int len = 0;
        while ((len = is.read(buffer, 0, page)) > 0) {
            bos.write(buffer, 0, len);
        }
        bos.flush();
        return bos.toByteArray();
    }

    /**
     * Overwrites the target, since the output stream is not opened in append mode. It returns
     * false without reading is when storage was not ready, and closes the output stream even if
     * copying throws, leaving is open.
     */
    public static boolean writeFile(String filepath, InputStream is) throws IOException {
        if (!sdcard_ready) {
            return false;
        }
        final int page = 4096; // set write buffer size.
        FileOutputStream fos = new FileOutputStream(filepath);
        boolean result = false;
        try {
            byte[] buffer = new byte[page];
            int len = 0;
            while ((len = is.read(buffer, 0, page)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            result = true;
        } finally {
            fos.close();
        }
        return result;
    }

    /**
     * append chooses between adding to and replacing the file in APP_DIR. False is returned only
     * when the directory cannot be prepared; other failures throw.
     */
    public static boolean writeAppFile(String filename, String content, boolean append)
            throws IOException {
        boolean result = false;
        if (prepareAppDir()) {
            String filepath = combineAppDir(filename);
            FileWriter outbuf = new FileWriter(filepath, append);
            outbuf.write(content);
            outbuf.close();
            result = true;
        }
        return result;
    }

    public static boolean writeAppLog(String filename, String content)
            throws IOException {
        boolean result = false;
        if (prepareDir(LOG_DIR)) {
            String filepath = LOG_DIR + filename;
            FileWriter outbuf = new FileWriter(filepath, true);
            outbuf.write(content);
            outbuf.close();
            result = true;
        }
        return result;
    }

    /**
     * Does nothing unless AppContext reports test mode. Each call appends content plus a newline
     * to LOG_FILE, creating the file first if it is absent.
     */
    public static boolean writeAppLog1(String content) throws IOException {

        boolean result = false;
        if (AppContext.getTestMode() && prepareDir(LOG_DIR)) {
            String filepath = LOG_FILE;
            boolean ex = fileExists(filepath);
            if (!ex) {
                File f = new File(filepath);
                f.createNewFile();
            }
            FileWriter outbuf = new FileWriter(filepath, true);
            outbuf.write(content + "\n");
            outbuf.close();
            result = true;
        }
        return result;
    }

    /**
     * mkdirs runs on the full path itself, so a missing path becomes an empty directory along with
     * all its parents. A caller that then writes a file at that path must delete that directory
     * first, as CacheUtil.saveFile does.
     */
    public static void ensureFileExist(String filePath) {
        File dirFile = new File(filePath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    /**
     * Replaces any previous content, encodes the string with the platform default charset, and
     * closes the stream whether or not the write succeeded.
     */
    public static void saveFile(File file, String content) {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(content.getBytes());
        } catch (Exception e) {
            // write failure is ignored, the stream is closed below
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the whole file through ConvertUtil.inputStreamToString. A missing or unreadable file
     * yields null, and the content is echoed only when Common debug output is on.
     */
    public static String readFile(String filePath) {
        File file = new File(filePath);
        String content = null;
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
            content = ConvertUtil.inputStreamToString(inStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Common.println(TAG, "readFile:" + content);
        return content;
    }

}
