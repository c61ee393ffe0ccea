/*
 * Static helpers for file access on Android external storage: path splitting, directory
 * preparation, whole-file and line-by-line reading, stream copying and text writing. Many storage
 * operations first check sdcard_ready, a mount test taken once at class load. Readers catch
 * exceptions, log them through LogMgr and return null, while the stream and app-file writers pass
 * IOException to the caller. App-relative helpers prepend APP_DIR.
 */
package com.garvotro.loc.util;

import android.os.Environment;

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
	
	private final static String TAG = FileUtil.class.getSimpleName();
	
	final static String INVALID_CHARS = "<>:*?\"|";
	
	/**
	 * Evaluated once at class load and never refreshed here, so a later mount or removal does not
	 * change what prepareDir, getFile or writeFile see.
	 */
	public static boolean sdcard_ready = checkSD();

	public final static File EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory();
	
	public static String APP_DIR = Environment.getExternalStorageDirectory() + "/garvotro/";
	
	public final static String LOG_DIR = APP_DIR + "Log/";
	
	public static String CACHE_DIR = Environment.getDownloadCacheDirectory() + "/garvotro/";
	
	public static String combineAppDir(String relativePath) {
		return APP_DIR + relativePath;
	}
	
	public static String combineCacheDir(String relativePath) {
		return CACHE_DIR + relativePath;
	}

	/**
	 * Returns everything before the last '/'. So "a/b/c.txt" gives "a/b", "/c.txt" gives "", and a
	 * name with no slash also gives "".
	 */
	public static String getDir(String path) {
		if (path == null) {
			return null;
		}
		int v = path.lastIndexOf('/');
		if (v < 0) {
			return "";
		}
		return path.substring(0, v);
	}
	
	/**
	 * Returns everything after the last '/'. So "a/b/c.txt" gives "c.txt", and a path ending in
	 * '/' gives "".
	 */
	public static String getFilename(String path) {
		if (path == null) {
			return null;
		}
		int v = path.lastIndexOf('/');
		if (v >= 0) {
			return path.substring(v + 1);
		}
		return path;
	}
	
	public static boolean fileExists(String path) {
		return new File(path).exists();
	}
	
	public static boolean checkSD() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean prepareAppDir() {
		return prepareDir(APP_DIR);
	}
	
	/**
	 * Returns true when the path already exists, whatever kind of entry it is; otherwise returns
	 * the result of mkdirs. Returns false without touching the disk when storage was not mounted
	 * at load time.
	 */
	public static boolean prepareDir(String pathname) {
		if (!sdcard_ready) {
			return false;
		}

        File dir = new File(pathname);
        if (!dir.exists()) {
        	try {
				return dir.mkdirs();
			} catch (Exception e) {
				LogMgr.e(TAG, e);
			}
        }
        return true;
	}
	
	/**
	 * Returns the file at path, creating it and its parent directory if needed.
	 * @param path file path
	 * @return the file, or null if it could not be opened or created
	 */
	public static File openOrCreateFile(String path) {
		 String dir = getDir(path);
		 if (prepareDir(dir)) {
	         File file = new File(path);
	         try {
	        	 if (file.exists()) {
	        		 return file;
	        	 } else if (file.createNewFile()) {
	        		 return file;
	        	 } else {
	        		 return null;
	        	 }
			} catch (Exception e) {
				LogMgr.e(TAG, e);
			} 
		 }
		 return null;
	}


	/**
	 * A missing file is a no-op. The result of delete is not checked, so a failed removal is
	 * silent.
	 */
	public static void deleteFile(String filePath) {
		try {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			LogMgr.e(TAG, e);
		}
	}
	
	public static void deleteAppFile(String name) {
		deleteFile(combineAppDir(name));
	}
	
	
	/**
	 * Null covers three cases: storage not ready, no such entry, or a SecurityException during the
	 * existence check.
	 */
	public static File getFile(String path) {
		if (!sdcard_ready) {
			return null;
		}

		File xFile = new File(path);
		try {
			if (xFile.exists()) {
				return xFile;
			}
		} catch (SecurityException e) {
			LogMgr.e(TAG, e);
		}
		return null;
	}

	public static File getAppFile(String name) {
		return getFile(combineAppDir(name));
	}

	public static byte[] readFileInBytes(String filepath) {
        try {
        	byte[] data = null;
        	if (fileExists(filepath)) {
            	FileInputStream fis = new FileInputStream(filepath);
            	try {
            		// The buffer is sized from available() and filled by one read call. A missing
            		// file leaves data null, and a zero-length file yields an empty array.
            		data = new byte[fis.available()];
            		fis.read(data);
            	} finally {
            		fis.close();
            	}
        	} 
        	return data;
        } catch (Exception e) {
        	LogMgr.e(TAG, e);
        	return null;
        }
    }
	
    public static String readAppFileInText(String filepath) {
    	return readFileInText(combineAppDir(filepath));
    }
    
    /**
     * Reads the whole file in chunks of up to 1024 chars. Returns null
     * for an empty or missing file.
     */
    public static String readFileInText(String filepath) {
        try {
        	String result = null;
        	if (fileExists(filepath)) {
	            CharBuffer data = CharBuffer.allocate(1024);
	            StringBuilder sb = new StringBuilder();
	            FileReader fr = new FileReader(filepath);
	            int ret;
	            while ((ret = fr.read(data)) > 0) {
	            	// switch the buffer to reading so only the chars read are appended
	            	data.flip();
	            	sb.append(data);
	            	// clear resets the position and limit so the next read fills the buffer from
	            	// the start. A 2500-char file is appended as 1024, 1024 and 452 chars.
	            	data.clear();
	            }
	            fr.close();
	            if (sb.length() > 0) {
	            	result = sb.toString();	
	            }
        	}
            return result;
        } catch (Exception e){
        	LogMgr.e(TAG, e);
            return null;
        }
    }
    
    /**
     * Called once per line, with the terminator already stripped by BufferedReader.readLine.
     * Throwing stops the read.
     */
    public interface ReadLineListenner {
    	void readLine(String line) throws Exception;
    }
    
    /**
     * Reads until end of stream but never closes br, which stays with the caller.
     */
    public static void readInLines(BufferedReader br, ReadLineListenner listenner) throws IOException, Exception {
		String line; 
		while ((line = br.readLine()) != null) {
			listenner.readLine(line);
		} 
    }
    
	public static void readFileInLines(String filepath, ReadLineListenner listenner) {
	    try {
			// A missing file means the listener is never called. Any exception, including one from
			// the listener, is logged and ends the read, so the remaining lines are skipped.
			if (fileExists(filepath)) {
		        FileReader fr = new FileReader(filepath);
		        BufferedReader br = new BufferedReader(fr);
		        readInLines(br, listenner);
		        fr.close();
	        } 
	    } catch (Exception e) {
	        LogMgr.e(TAG, e);
	    }
	}
	
    /**
     * Copies in 4096-byte chunks, so 10000 bytes arrive as 4096, 4096 and 1808. inStream is left
     * open for the caller.
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len = 0;
        while((len = inStream.read(buffer, 0, 4096)) > 0 ) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.flush();
        return outSteam.toByteArray();
    }
    
	/**
	 * Creates or truncates filepath, whose parent must already exist. A false result only means
	 * storage was not ready, because copy errors propagate as IOException. inStream is not closed
	 * here.
	 */
	public static boolean writeFile(String filepath, InputStream inStream) throws IOException {
		boolean success = false;
        if (sdcard_ready) {
            FileOutputStream fos = new FileOutputStream(filepath);
            try {
                byte[] buffer = new byte[4096];
                int len = 0;
                while((len = inStream.read(buffer, 0, 4096)) > 0 ) {
                	fos.write(buffer, 0, len);
                }
                fos.flush();
                success = true;
            } finally {
            	fos.close();	
            }
        }
        return success;
	}
	
	/**
	 * Only APP_DIR itself is prepared, so any subfolders in the relative path must already exist.
	 * append chooses between extending and replacing the file.
	 */
	public static boolean writeAppFile(String filepath, String content, boolean append) throws IOException {
		if (prepareAppDir()) {
			filepath = combineAppDir(filepath);
			FileWriter fw = new FileWriter(filepath, append);	
			fw.write(content);
			fw.close();
	        return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Always appends, so repeated calls with the same filename accumulate entries in LOG_DIR.
	 */
	public static boolean writeAppLog(String filename, String content) throws IOException {
		if (prepareDir(LOG_DIR)) {
			String path = LOG_DIR + filename;
			FileWriter fw = new FileWriter(path, true);
			fw.write(content);
			fw.close();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * mkdirs is applied to the full path, not its parent, so the last segment becomes a directory
	 * too. A caller that then writes a file there must delete that directory first, as
	 * CacheUtil.saveFile does.
	 */
	public static void ensureFileExist(String filePath) {
		File dirFile = new File(filePath);  
		if (!dirFile.exists()) {     
			dirFile.mkdirs();    
		} 
	}
	
	/**
	 * Uses the platform default charset. A failed write is logged and its partial file removed,
	 * so no cache reader takes it for saved content.
	 */
	public static void saveFile(File file, String content) {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			os.write(content.getBytes());
		} catch (Exception e) {	
			e.printStackTrace();
			file.delete();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Returns null for a missing file and for any read error. Decoding is left to
	 * ConvertUtil.inputStreamToString, and the stream is closed in finally on every path.
	 */
	public static String readFile(String filePath) {
		File file = new File(filePath);    
		if (!file.exists()) {     
			return null;
		} else {
			InputStream in = null;
			String content = null;
			try {
				in = new FileInputStream(file);
				content = ConvertUtil.inputStreamToString(in);
			} catch (Exception e) {	
				LogMgr.e(TAG, e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						LogMgr.e(TAG, e);
					}
				}
			}   
			return content;
		}
	}
	
}
