/*
 * Callback pair reporting received versus total bytes and signalling when a download finishes.
 */
package com.garravio.brinotra.updateapp;

public interface DownloadProgressListener {
    /**
     * 获取下载总长度和实时得到的长度
     * @param downSize
     * @param length
     */
    void onDownloadSize(int downSize, int length);

    /**
     * 下载完成的回调
     */
    void onFinish();

}
