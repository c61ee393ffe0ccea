/*
 * Builds the Universal Image Loader configuration: five FIFO loading threads at lowered priority,
 * an LRU memory cache sized from a quarter of the maximum heap, an MD5-named LRU disk cache under
 * the external storage path capped at 100 MB and 300 files, and downloads through OkHttp with the
 * supplied client.
 */
package com.garravio.webcore.util;

import android.content.Context;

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

import okhttp3.OkHttpClient;

public class ImageLoaderConfigurationFactory {
    private static final String IMAGE_CACHE_PATH = SdcardUtils.getPath() + "/ExampleCo/Cache/image/";
    /**
     * Read once when the class loads; for example a 256 MB heap gives 268435456 bytes and a memory
     * cache of 67108864 bytes, 64 MB.
     */
    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE/4;
    /**
     * 100 * 1024 * 1024 = 104857600 bytes.
     */
    public final static int MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024;

    public static ImageLoaderConfiguration getConfig(Context context, OkHttpClient okHttpClient) {
        File cacheDir = FileUtils.createFile(IMAGE_CACHE_PATH);
        // The second imageDownloader call replaces the first, so requests go through
        // OkHttpImageDownloader; the thread priority is Thread.NORM_PRIORITY - 2, which is 3, and
        // only one decoded size per image is held in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(MAX_MEMORY_CACHE_SIZE))
                .memoryCacheSize(MAX_MEMORY_CACHE_SIZE)
                .memoryCacheSizePercentage(13)
                .diskCache(createDiskCache(cacheDir))
                .diskCacheSize(MAX_DISK_CACHE_SIZE)
                .diskCacheFileCount(300)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context))
                .imageDecoder(new BaseImageDecoder(false))
                .imageDownloader(new OkHttpImageDownloader(context, okHttpClient))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs().build();
        return config;
    }

    // Returns null if the cache cannot be opened, so the builder creates its default
    // cache with the size and file-count limits above.
    private static DiskCache createDiskCache(File cacheDir) {
        try {
            // The reserve directory argument is null, so files go only to cacheDir; construction
            // can throw when that directory cannot be used.
            return new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), MAX_DISK_CACHE_SIZE, 300);
        } catch (Exception e) {
            return null;
        }
    }
}
