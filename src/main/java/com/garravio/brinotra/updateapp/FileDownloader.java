/*
 * Downloads one URL into a file using several threads. A first request learns the size, and the
 * file is pre-sized to that length. Each thread then fetches its own byte range with an HTTP Range
 * request and writes it at the matching offset. The caller blocks until all threads finish, and
 * the first failure is rethrown.
 */
package com.garravio.brinotra.updateapp;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程下载一个文件：按线程数把文件分段，每个线程用 Range 请求下载自己的一段，
 * 写入同一个文件的对应位置，并把已下载的总大小回调给监听器。
 */
public class FileDownloader {

    private Context context;
    private String downloadUrl;
    private String fileName;
    private int threadNum;

    /**
     * Total size from the probe request; read by the progress callback and by getFileSize.
     */
    private int fileSize;
    /**
     * Bytes written by all threads together; changed only inside the synchronized append.
     */
    private int downloadSize;

    public FileDownloader(Context context, String downloadUrl, String fileName, int threadNum) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        // Values below 1 become 1, so the block size division never divides by zero.
        this.threadNum = threadNum < 1 ? 1 : threadNum;
    }

    /**
     * 下载（阻塞到全部分段下载完成）
     */
    public void download(DownloadProgressListener listener) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
        conn.setConnectTimeout(5000);
        // getContentLength is -1 when the server sends no length; a download of unknown size is
        // refused.
        fileSize = conn.getContentLength();
        conn.disconnect();
        if (fileSize <= 0) {
            throw new RuntimeException("unknown file size");
        }
        RandomAccessFile file = new RandomAccessFile(new File(fileName), "rw");
        // Pre-sizing the file lets every thread seek to its own offset and write independently.
        file.setLength(fileSize);
        file.close();

        // Ceiling division, so every byte is covered. Example: 10 bytes and 3 threads give a block
        // of 4 and the ranges 0-3, 4-7 and 8-9.
        int block = (fileSize + threadNum - 1) / threadNum;
        DownloadThread[] threads = new DownloadThread[threadNum];
        for (int i = 0; i < threadNum; i++) {
            int start = i * block;
            int end = Math.min(fileSize, start + block) - 1;
            threads[i] = new DownloadThread(start, end, listener);
            threads[i].start();
        }
        // Every thread is joined before any error is examined, so no thread is still writing when
        // an exception leaves this method.
        for (DownloadThread thread : threads) {
            thread.join();
        }
        for (DownloadThread thread : threads) {
            if (thread.error != null) {
                // The error of the first failing segment, in thread order, is rethrown. onFinish
                // fires only when every segment succeeded.
                throw thread.error;
            }
        }
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Synchronized because all download threads call it. The listener therefore runs on worker
     * threads, one call at a time, with a running total.
     */
    private synchronized void append(int size, DownloadProgressListener listener) {
        downloadSize += size;
        if (listener != null) {
            listener.onDownloadSize(downloadSize, fileSize);
        }
    }

    public int getFileSize() {
        return fileSize;
    }

    private class DownloadThread extends Thread {
        private final int start;
        private final int end;
        private final DownloadProgressListener listener;
        /**
         * Set by run on failure and read by download after join; the join makes the write visible.
         */
        Exception error;

        DownloadThread(int start, int end, DownloadProgressListener listener) {
            this.start = start;
            this.end = end;
            this.listener = listener;
        }

        @Override
        public void run() {
            RandomAccessFile file = null;
            InputStream in = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
                in = conn.getInputStream();
                // The first segment accepts a plain full response because its loop stops at its
                // own end. Any other segment needs 206, or it would write the file's opening bytes
                // at its own offset.
                if (start != 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    throw new RuntimeException("range not supported");
                }
                file = new RandomAccessFile(new File(fileName), "rw");
                file.seek(start);
                byte[] buffer = new byte[1024];
                int len;
                // Bytes still owed for this segment. Reads are capped by it, so extra data from
                // the server never spills into the next segment.
                int remaining = end - start + 1;
                while (remaining > 0 && (len = in.read(buffer, 0, Math.min(buffer.length, remaining))) != -1) {
                    file.write(buffer, 0, len);
                    remaining -= len;
                    append(len, listener);
                }
            } catch (Exception e) {
                // The failure is stored rather than thrown so that download can report it after
                // join.
                error = e;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (file != null) {
                        file.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
