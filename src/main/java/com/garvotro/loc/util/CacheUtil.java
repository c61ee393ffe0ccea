/*
 * Builds fixed cache locations under garvotro on external storage and writes text content to them.
 * Each saveX method turns a name into a path through its matching getX method and passes it to the
 * private saveFile, which clears whatever is at that path before writing. Directory prefixes are
 * computed once, when the class loads.
 */
package com.garvotro.loc.util;

import android.os.Environment;

import java.io.File;

public class CacheUtil {
	
	private static final String TAG = CacheUtil.class.getSimpleName();

	private static final String KCommenIconFileName = "commen";

    private static final String KCacheDir = "Cache/";
    private static final String KMapSvgDir = "svg_map/";
	private static final String KAbsorbSvgDir = "absorb/";
	private static final String KBuildingDir = "buildings/";
	private static final String KHomeDir = "/garvotro/";
	private static final String KDebugDir = "debug/";
	private static final String KInertialNavFileName = "InertialNav";

	private static final String KTxtExtent = ".txt";
	private static final String KXmlExtent = ".xml";


	private	static	String	mMallId	=	null; 
	
	/**
	 * Every prefix below is built from this root, for example <root>/garvotro/Cache/svg_map/ for
	 * map SVGs and <root>/garvotro/debug/InertialNav for debug logs.
	 */
	private static String sSdcardDir = Environment.getExternalStorageDirectory().toString();
    private static String sCacheMapSvgDir = sSdcardDir + KHomeDir + KCacheDir + KMapSvgDir;
	private static String sCacheAbsorbSvgDir = sSdcardDir + KHomeDir + KCacheDir + KAbsorbSvgDir;
	private static String sCacheBuildingDir = sSdcardDir + KHomeDir + KCacheDir + KBuildingDir;
	private static String sCacheCommenSvgFileName = sSdcardDir + KHomeDir + KCacheDir + KCommenIconFileName;
	private static String sCacheDebugInertialNavName = sSdcardDir + KHomeDir + KDebugDir + KInertialNavFileName;



	/**
	 * FileUtil.ensureFileExist runs mkdirs on the whole path, so afterwards filePath itself exists
	 * as a directory. The delete removes that empty leaf, or an older file, so FileOutputStream
	 * can create a plain file there.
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

	public static File getAbsorbCacheFile(String svgName) {
		File file = null;
		try {
			file = new File(getAbsorbCachePath(svgName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	
	/**
	 * Unlike the other path getters, this one creates the absorb directory on every call, so the
	 * returned path always has an existing parent.
	 */
	public static String getAbsorbCachePath(String svgName) {
		File file = null;
		try {
			File dir = new File(sCacheAbsorbSvgDir);
			dir.mkdirs();
			file = new File(dir, svgName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}
	
	public static void saveAbsorb(String svgName, String content) {
		saveFile(getAbsorbCachePath(svgName), content);
	}

	/**
	 * The id becomes the file name with .txt added, so "41" gives
	 * <root>/garvotro/Cache/buildings/41.txt.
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

	/**
	 * A single fixed file, <root>/garvotro/Cache/commen.xml, which each save replaces.
	 */
	public static String getCommenCachePath() {
		return sCacheCommenSvgFileName + KXmlExtent;
	}

	public static void saveCommenIcon(String content) {
		saveFile(getCommenCachePath(), content);
	}

	private static String getInertialNavCachePath(int number) {
		return sCacheDebugInertialNavName + number + KTxtExtent;
	}

	private static File getInertialNavCacheFile(int number) {
		return new File(getInertialNavCachePath(number));
	}

	/**
	 * Tries InertialNav1.txt, InertialNav2.txt and so on, and writes to the first number not yet
	 * taken. If 1 and 2 exist, the content goes to InertialNav3.txt. Because the scan stops at the
	 * lowest free number, a gap is filled first.
	 */
	public static void saveDebugInertialNavFile(String content) {
		int	number=1;
		while(getInertialNavCacheFile(number).exists())
			number++;
		saveFile(getInertialNavCachePath(number), content);
	}
}
