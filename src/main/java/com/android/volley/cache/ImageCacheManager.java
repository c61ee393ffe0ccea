/*
 * Builds one shared image loader whose cache is either an in-memory LRU of bitmaps or a directory
 * of compressed files under the app cache directory. init picks the cache by type. It then wraps
 * the cache, with the queue from RequestManager, in a Volley ImageLoader that getImageLoader hands
 * out. RequestManager.init must run first, because the loader takes whatever queue getRequestQueue
 * returns at that moment. The disk cache turns each key into a file name and stamps the file's
 * modification time on every hit. After every write it evicts the files with the oldest stamps.
 */
package com.android.volley.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片缓存：ImageLoader使用RequestManager的请求队列，缓存放在磁盘(DISK)或内存(MEMORY)中。
 * 需先调用RequestManager.init，再调用init。
 */
public class ImageCacheManager {

	public enum CacheType {
		DISK, MEMORY
	}

	private static ImageCacheManager mInstance;

	private ImageLoader mImageLoader;

	private ImageCache mImageCache;

	/**
	 * Created lazily on the first call and kept for the life of the process.
	 */
	public static ImageCacheManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCacheManager();
		}
		return mInstance;
	}

	/**
	 * @param uniqueName 缓存目录名(放在应用缓存目录下)
	 * @param cacheSize 缓存上限(字节)
	 * @param compressFormat 磁盘缓存的图片格式
	 * @param quality 磁盘缓存的压缩质量
	 * @param type 缓存类型
	 */
	public void init(Context context, String uniqueName, int cacheSize,
			CompressFormat compressFormat, int quality, CacheType type) {
		if (type == CacheType.DISK) {
			// Path separators in the name become '_'. For example, "img/small" gives the single
			// directory "img_small" directly under getCacheDir().
			File dir = new File(context.getCacheDir(), uniqueName.replace(File.separatorChar, '_'));
			mImageCache = new DiskImageCache(dir, cacheSize, compressFormat, quality);
		} else {
			mImageCache = new MemoryImageCache(cacheSize);
		}
		// Calling init again replaces both the cache and the loader. Loaders handed out earlier
		// keep the old cache.
		mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), mImageCache);
	}

	/**
	 * Null until init has run.
	 */
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * 内存LRU缓存，按位图字节数计算大小
	 */
	private static class MemoryImageCache extends LruCache<String, Bitmap> implements ImageCache {

		MemoryImageCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts bytes instead of entries, so maxSize is a byte budget. For example, a 100×100
			// ARGB_8888 bitmap has 400 row bytes and weighs 40,000.
			return value.getRowBytes() * value.getHeight();
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}

	/**
	 * 磁盘LRU缓存：每张图一个文件(文件名为key的MD5)，读取时刷新修改时间，
	 * 超出上限时从最久未用的文件开始删除
	 */
	private static class DiskImageCache implements ImageCache {
		private final File dir;
		private final long maxSize;
		private final CompressFormat compressFormat;
		private final int quality;

		DiskImageCache(File dir, long maxSize, CompressFormat compressFormat, int quality) {
			this.dir = dir;
			this.maxSize = maxSize;
			this.compressFormat = compressFormat;
			this.quality = quality;
			dir.mkdirs();
		}

		@Override
		public synchronized Bitmap getBitmap(String url) {
			// Lookup and store both derive the file name from md5(url), so the same key always
			// maps to the same file.
			File file = new File(dir, md5(url));
			if (!file.exists()) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null) {
				// A file that no longer decodes is removed, so later lookups miss cleanly instead
				// of failing again.
				file.delete();
			} else {
				// Refreshing the time makes trim treat this file as recently used.
				file.setLastModified(System.currentTimeMillis());
			}
			return bitmap;
		}

		@Override
		public synchronized void putBitmap(String url, Bitmap bitmap) {
			File file = new File(dir, md5(url));
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				// A failed compress can leave a partial file, so it is deleted and getBitmap does
				// not read it.
				if (!bitmap.compress(compressFormat, quality, out)) {
					file.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
			// Runs after every write, whether the write succeeded or not, while still holding the
			// lock.
			trim();
		}

		/**
		 * Sums all file sizes, then deletes the file with the smallest lastModified until the
		 * total fits. For example, maxSize 100 with an older 60-byte file and a 50-byte file
		 * removes only the 60-byte one. Deleted entries are nulled in the array so the next scan
		 * skips them.
		 */
		private void trim() {
			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}
			long size = 0;
			for (File f : files) {
				size += f.length();
			}
			while (size > maxSize) {
				File oldest = null;
				for (File f : files) {
					if (f != null && (oldest == null || f.lastModified() < oldest.lastModified())) {
						oldest = f;
					}
				}
				if (oldest == null) {
					break;
				}
				size -= oldest.length();
				oldest.delete();
				for (int i = 0; i < files.length; i++) {
					if (files[i] == oldest) {
						files[i] = null;
					}
				}
			}
		}

		private static String md5(String key) {
			try {
				byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
				StringBuilder sb = new StringBuilder();
				for (byte b : digest) {
					// Each digest byte becomes two lowercase hex digits, giving a 32-character
					// name.
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			} catch (NoSuchAlgorithmException e) {
				// Falls back to the decimal hashCode of the key if MD5 or UTF-8 is unavailable.
				return String.valueOf(key.hashCode());
			} catch (IOException e) {
				return String.valueOf(key.hashCode());
			}
		}
	}
}
