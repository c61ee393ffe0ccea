/*
 * Parses one BLE advertisement into a beacon record and orders records by received signal
 * strength. fromScanData walks the advertisement's length-prefixed structures and builds a record
 * from the first one that carries the iBeacon prefix. Fields are set only there, then read through
 * the getters, toString and compareTo.
 */
package com.garvotro.loc.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的一个iBeacon：UUID(小写、带横线)、major、minor和信号强度；按信号强度排序
 */
public class IBeacon implements Comparable<IBeacon> {
	private String proximityUuid;
	private int major;
	private int minor;
	private int rssi;

	/**
	 * 从BLE广播数据中解析iBeacon：厂商数据(AD类型0xFF)中 0x02 0x15 之后依次为16字节UUID、
	 * 2字节major、2字节minor(大端)和1字节发射功率。不是iBeacon广播时返回null。
	 */
	public static IBeacon fromScanData(byte[] scanRecord, int rssi, BluetoothDevice device) {
		if (scanRecord == null) {
			return null;
		}
		int i = 0;
		// Each structure is a length byte followed by that many bytes, the first of them the AD
		// type, so the next structure starts len + 1 bytes later.
		while (i < scanRecord.length) {
			int len = scanRecord[i] & 0xff;
			// A zero length ends the data, and a structure that would run past the array stops the
			// walk, so every index read below stays in bounds.
			if (len == 0 || i + len >= scanRecord.length) {
				break;
			}
			// len >= 26 makes the structure reach i + 25, the last minor byte; the two bytes after
			// the type (i + 2 and i + 3) are not checked.
			if ((scanRecord[i + 1] & 0xff) == 0xff && len >= 26
					&& scanRecord[i + 4] == 0x02 && scanRecord[i + 5] == 0x15) {
				int s = i + 6;
				IBeacon beacon = new IBeacon();
				StringBuilder sb = new StringBuilder();
				for (int k = 0; k < 16; k++) {
					// Dashes before bytes 4, 6, 8 and 10 give the 8-4-4-4-12 grouping of 32
					// lowercase hex digits.
					if (k == 4 || k == 6 || k == 8 || k == 10) {
						sb.append('-');
					}
					sb.append(String.format("%02x", scanRecord[s + k] & 0xff));
				}
				beacon.proximityUuid = sb.toString();
				// Bytes are masked to 0..255 before shifting: 0x27 and 0x10 give 0x2710, or 10000,
				// while an unmasked 0x80 would sign-extend to a negative value.
				beacon.major = ((scanRecord[s + 16] & 0xff) << 8) | (scanRecord[s + 17] & 0xff);
				beacon.minor = ((scanRecord[s + 18] & 0xff) << 8) | (scanRecord[s + 19] & 0xff);
				beacon.rssi = rssi;
				return beacon;
			}
			i += len + 1;
		}
		return null;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public int getMinor() {
		return minor;
	}

	public int getRssi() {
		return rssi;
	}

	@Override
	public int compareTo(IBeacon another) {
		// Sorts ascending by RSSI, so the weakest beacon comes first: -75 before -59.
		return rssi < another.rssi ? -1 : (rssi == another.rssi ? 0 : 1);
	}

	@Override
	public String toString() {
		return "IBeacon[" + proximityUuid + "," + major + "," + minor + "," + rssi + "]";
	}
}
