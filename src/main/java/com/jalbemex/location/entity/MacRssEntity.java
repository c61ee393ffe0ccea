/*
 * Holds one sampled signal: address, strength, channel type, and a count that starts at 1.
 */
package com.jalbemex.location.entity;

/**
 * 记录一个数据点的数据实体
 */
public class MacRssEntity {
	public enum Type {
		channel_24, channel_5, ibeacon;
	}
	public String mac;  /**mac地址**/
	public int rss;  /**信号强度**/
	public int count = 1;  /**个数**/
	public Type chennal;
	

	public MacRssEntity(String mac_, int rss_,Type chennal_) {
		mac = mac_;
		rss = rss_;
		chennal = chennal_;
	}
}
