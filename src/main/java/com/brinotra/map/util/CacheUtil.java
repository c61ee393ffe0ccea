/*
 * Builds fixed cache paths under external storage and writes string content to them:
 * /garvotro/Cache/ holds map SVGs, adsorb SVGs, building text files and a common icon XML, and
 * /garvotro/debug/ holds numbered debug files. Each save method gets its path from the matching
 * get...Path method and passes it to the private saveFile, which uses FileUtil to create the
 * directories and write the bytes. All paths are computed once when the class loads, from the
 * storage directory seen at that moment.
 */
package com.brinotra.map.util;

import android.os.Environment;

import java.io.File;

public class CacheUtil {

    private static final String TAG = CacheUtil.class.getSimpleName();

    private static String mMallId = null;

    // 设备SD卡目录
    private static String sSdcardDir = Environment.getExternalStorageDirectory().toString();
    // home目录
    private static final String KHomeDir = "/garvotro/";
    // cache目录
    private static final String KCacheDir = "Cache/";
    // 地图目录
    private static final String KMapSvgDir = "svg_map/";
    private static final String KAdsorbSvgDir = "adsorb/";

    /**
     * Static fields initialize in declaration order, so sSdcardDir and the directory constants
     * must stay above every path built from them.
     */
    private static String sCacheMapSvgDir = sSdcardDir + KHomeDir + KCacheDir + KMapSvgDir;
    private static String sCacheAdsorbSvgDir = sSdcardDir + KHomeDir + KCacheDir + KAdsorbSvgDir;

    private static final String KBuildingDir = "buildings/";
    private static String sCacheBuildingDir = sSdcardDir + KHomeDir + KCacheDir + KBuildingDir;

    private static final String KCommenIconFileName = "commen";
    private static String sCacheCommenSvgFileName = sSdcardDir + KHomeDir + KCacheDir + KCommenIconFileName;

    private static final String KDebugDir = "debug/";
    private static final String KInertialNavFileName = "InertialNav";
    /**
     * Debug files live under /garvotro/debug/, outside the Cache directory.
     */
    private static String sCacheDebugInertialNavName
            = sSdcardDir + KHomeDir + KDebugDir + KInertialNavFileName;

    private static final String KXmlExtent = ".xml";
    private static final String KTxtExtent = ".txt";


    /**
     * FileUtil.ensureFileExist runs mkdirs on the full file path, which creates the parent folders
     * and also an empty directory named like the file. The exists/delete step removes that
     * directory, or a previous file, so the FileOutputStream in FileUtil.saveFile can create the
     * file in its place.
     */
    private static void saveFile(String filePath, String content) {
        FileUtil.ensureFileExist(filePath);
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        FileUtil.saveFile(file, content);
    }

    public static File getMapSvgCacheFile(String svgName) {
        return new File(getMapSvgCachePath(svgName));
    }

    public static String getMapSvgCachePath(String svgName) {
        return sCacheMapSvgDir + svgName;
    }

    public static void saveMapSvg(String svgName, String content) {
        saveFile(getMapSvgCachePath(svgName), content);
    }

    public static File getAdsorbCacheFile(String svgName) {
        return new File(getAdsorbCachePath(svgName));
    }

    public static String getAdsorbCachePath(String svgName) {
        return sCacheAdsorbSvgDir + svgName;
    }

    public static void saveAdsorb(String svgName, String content) {
        saveFile(getAdsorbCachePath(svgName), content);
    }

    /**
     * The id becomes the file name with .txt appended, e.g. "12" gives .../Cache/buildings/12.txt.
     */
    public static String getBuildingCachePath(String mallId) {
        return sCacheBuildingDir + mallId + KTxtExtent;
    }

    public static File getBuildingCacheFile(String buildingId) {
        return new File(getBuildingCachePath(buildingId));
    }

    public static void saveBuildingFile(String buildingId, String content) {
        saveFile(getBuildingCachePath(buildingId), content);
    }

    public static String getCommenCachePath() {
        return sCacheCommenSvgFileName + KXmlExtent;
    }

    public static void saveCommenIcon(String content) {
        saveFile(getCommenCachePath(), content);
    }

    /**
     * inertialNav 缓存路径
     * 例如:/garvotro/debug/InertialNav1.txt
     */
    private static String getInertialNavCachePath(int number) {
        return sCacheDebugInertialNavName + number + KTxtExtent;
    }

    private static File getInertialNavCacheFile(int number) {
        return new File(getInertialNavCachePath(number));
    }

    /**
     * Each call writes a new file: probing starts at 1 and takes the first unused number, so with
     * InertialNav1.txt and InertialNav2.txt present the content goes to InertialNav3.txt.
     */
    public static void saveDebugInertialNavFile(String content) {
        int number = 1;
        while (getInertialNavCacheFile(number).exists()) {
            number++;
        }
        saveFile(getInertialNavCachePath(number), content);
    }

}
