/*
 * Downloads a file over HTTP so it can resume, writing into a local file from the offset saved by
 * UpdateAppUtil and posting status codes to a Handler. down() blocks on network I/O while a helper
 * thread posts a progress message every second until the copy ends. Total length and bytes written
 * are saved under the keys "length" and "size", and the saved offset is removed once the file is
 * complete.
 */
package com.garravio.brinotra.updateapp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

class DownFile {

    private String urlStr;
    private String fileName;
    private long length;
    private long downSize;
    private int SIZE = 1024;
    private boolean downloading = true;
    private Handler handler;
    private Message msg;
    private UpdateAppUtil util;

    public DownFile(){
    }

    public DownFile(Handler handler, String urlStr, String fileName, Message msg, Context context) {
        util = new UpdateAppUtil(context);
        this.handler = handler;
        this.urlStr = urlStr;
        this.fileName = fileName;
        this.msg = msg;
    }

    public void down() {
        RandomAccessFile raf = null;
        BufferedInputStream bis = null;
        URLConnection conn = null;
        byte[] b = new byte[SIZE];
        try {
            URL url = new URL(urlStr);
            conn = url.openConnection();
            // The first connection only learns the full size; the second one below carries the
            // headers for the ranged request.
            length = conn.getContentLength();
            util.writeSize("length", length);
            conn = url.openConnection();
            conn.setRequestProperty("User-Agent", "NetFox");
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            downSize = util.readSize("size");
            //从已下载的位置继续请求
            conn.setRequestProperty("RANGE", "bytes=" + downSize + "-" + (length - 1));
            File file = new File(fileName);
            //以读取和写入的方式打开指定文件
            raf = new RandomAccessFile(file, "rw");
            //设置起始位置
            raf.seek(downSize);
            //网路连接输入流
            InputStream is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            int len = 0;
            refreshProgress();
            // Copies in 1024-byte chunks; downSize grows with each write so the finally block can
            // save how far it got.
            while ((len = bis.read(b, 0, SIZE)) > 0) {
                raf.write(b, 0, len);
                downSize += len;
            }
            msg = handler.obtainMessage();
            // 下载完成
            msg.what = 201;
            handler.sendMessage(msg);
        } catch (SocketTimeoutException e) {
            isDown();
        } catch (IOException e) {
            e.printStackTrace();
            isDown();
        } finally {
            // Clearing the flag ends the progress thread's loop.
            downloading = false;
            if(length >= downSize){
                util.writeSize("size", downSize);
            }
            // A finished download drops the saved offset so the next call starts from zero.
            if(downSize == length){
                util.delSize("size");
            }
            try {
                if (bis != null) {
                    bis.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private void isDown(){
        msg = handler.obtainMessage();
        // 下载超时
        msg.what = 204;
        handler.sendMessage(msg);
    }

    private void refreshProgress(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (downloading) {
                    try {
                        Thread.sleep(1000);
                        msg = handler.obtainMessage();
                        // 刷新进度
                        msg.what = 202;
                        handler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public long getLength() {
        return length;
    }

    public long getDownSize() {
        return downSize;
    }

    public boolean isDownloading() {
        return downloading;
    }
}
