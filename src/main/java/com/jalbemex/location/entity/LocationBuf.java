/*
 * Gathers location records under one lock and drains them as one concatenated byte array.
 */
package com.jalbemex.location.entity;

import java.util.ArrayList;

/**
 * 定位数据缓冲队列，每条数据固定28字节
 */
public class LocationBuf {
	private final static int LOCATION_QUE_LENGTH = 120;
	private final static int LOCATION_DATA_SIZE = 28;
	private ArrayList<byte[]> datas;
	private Object locDataQueObject = new Object();

	public LocationBuf() {
		datas = new ArrayList<byte[]>();
	}

	public int getBufSize() {
		synchronized (locDataQueObject) {
			return datas.size();
		}
	}

	public void offer(byte[] loc) {
		synchronized (locDataQueObject) {
			// The <= check keeps up to 121 records; further offers are dropped.
			if (datas.size() <= LOCATION_QUE_LENGTH) {
				datas.add(loc);
			}
		}
	}

	/** 取出全部缓存数据并拼接为一个字节数组，随后清空队列 */
	public byte[] poll() {
		synchronized (locDataQueObject) {
			int size = datas.size();
			// Records shorter than 28 bytes make this throw; longer ones are cut, so 3 records
			// give 84 bytes.
			byte[] ret = new byte[size * LOCATION_DATA_SIZE];
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < LOCATION_DATA_SIZE; j++) {
					ret[i * LOCATION_DATA_SIZE + j] = datas.get(i)[j];
				}
			}
			// Clearing under the same lock loses no offer between copy and clear.
			datas.clear();
			return ret;
		}
	}
}
