/*
 * Builds the Universal Image Loader configuration: an LRU memory cache sized from the VM heap, an
 * LRU disk cache in a directory on external storage with MD5 file names, and a downloader built on
 * the caller's OkHttpClient. The static sizes and cache path are computed once, when the class
 * loads, and every call to getConfig shares them. getConfig asks createDiskCache for the disk
 * cache and passes it to the builder.
 */
package com.garravio.webcore.config;

import android.content.Context;

import com.garravio.webcore.util.FileUtils;
import com.garravio.webcore.util.SdcardUtils;
import com.garravio.webcore.util.http.OkHttpImageDownloader;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;

/**
 * 用于获取配置ImageLoader配置文件
 */
public class ImageLoaderConfigurationFactory {

	/**
	 * 100 * 1024 * 1024 = 104,857,600 bytes. The same value is the LruDiskCache limit and the
	 * builder's diskCacheSize.
	 */
	public static final int MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024;
	/** SDCARD中缓存路径 */
	private static final String IMAGE_CACHE_PATH = (SdcardUtils.getSdcardPath() + "/Brinotra/Cache/image/");
	/** 虚拟机堆内存大小 */
	private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
	/** 内存缓存大小 */
	public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;

	/**
	 * The cache directory is created before the builder runs. A later imageDownloader call on the
	 * builder replaces the earlier one, so images are fetched through the downloader built on
	 * okHttpClient, not through BaseImageDownloader.
	 */
	public static ImageLoaderConfiguration getConfig(Context context,OkHttpClient okHttpClient) {
		// 磁盘缓存目录
		File cacheDir = FileUtils.createFile(IMAGE_CACHE_PATH);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				  .threadPoolSize(5) // 线程池数量
				.threadPriority(3) // 线程优先级: 3
				.tasksProcessingOrder(QueueProcessingType.FIFO) // 图片加载任务队列
				.denyCacheImageMultipleSizesInMemory() // 不缓存多种尺寸大小图片到内存
				.memoryCache(new LruMemoryCache(MAX_MEMORY_CACHE_SIZE))
				.memoryCacheSize(MAX_MEMORY_CACHE_SIZE)
				.memoryCacheSizePercentage(13) /* 缓存到内存的的百分比 */
				.diskCache(createDiskCache(cacheDir))
				.diskCacheSize(MAX_DISK_CACHE_SIZE)
				.diskCacheFileCount(300)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context))
				.imageDecoder(new BaseImageDecoder(false)) // Decodes images into
				// bitmaps
				.imageDownloader(new OkHttpImageDownloader(context,okHttpClient))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs()
				.build();
		return config;
	}

	/**
	 * The cache is bounded by both 100 MiB and 300 files, and whichever limit is reached first
	 * evicts entries. The null second argument means there is no reserve directory. Opening the
	 * cache can throw IOException.
	 */
	private static DiskCache createDiskCache(File cacheDir) {
		try {
			return new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), MAX_DISK_CACHE_SIZE, 300);
		} catch (IOException e) {
			// null lets the builder create its default size-limited disk cache
			return null;
		}
	}
}
