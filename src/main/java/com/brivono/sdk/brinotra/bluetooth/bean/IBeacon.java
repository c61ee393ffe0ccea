/*
 * Finds an iBeacon in a raw BLE advertisement and keeps it only if it passes the UUID and major
 * filters. Only rssi can be changed after parsing.
 */
package com.brivono.sdk.brinotra.bluetooth.bean;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的一个iBeacon：UUID(小写、带横线)、major、minor和信号强度
 */
public class IBeacon {
	private String proximityUuid;
	private int major;
	private int minor;
	private int rssi;

	public IBeacon() {
	}

	/**
	 * 从BLE广播数据中解析iBeacon：厂商数据(AD类型0xFF)中 0x02 0x15 之后依次为16字节UUID、
	 * 2字节major、2字节minor(大端)和1字节发射功率。
	 * 不是iBeacon广播，或UUID/major不在过滤条件中时返回null；过滤条件为null或空表示不过滤。
	 */
	public static IBeacon fromScanData(byte[] scanRecord, int rssi, BluetoothDevice device,
			String[] uuidFilters, int[] majorFilters) {
		if (scanRecord == null) {
			return null;
		}
		int i = 0;
		// Walks the length-prefixed AD structures. Each length byte counts the type byte plus the
		// data, so the next structure starts len + 1 bytes later.
		while (i < scanRecord.length) {
			int len = scanRecord[i] & 0xff;
			// A zero length ends the data. A structure whose last byte would lie past the array
			// stops the scan instead of reading out of bounds.
			if (len == 0 || i + len >= scanRecord.length) {
				break;
			}
			// The two company-id bytes after the type are not checked. 26 is the smallest length
			// that holds the type, the company id, 0x02 0x15, the UUID, major, minor and power.
			if ((scanRecord[i + 1] & 0xff) == 0xff && len >= 26
					&& scanRecord[i + 4] == 0x02 && scanRecord[i + 5] == 0x15) {
				int s = i + 6;
				IBeacon beacon = new IBeacon();
				beacon.proximityUuid = uuidOf(scanRecord, s);
				// Big-endian: bytes 0x27 0x11 give 0x2711, which is 10001.
				beacon.major = ((scanRecord[s + 16] & 0xff) << 8) | (scanRecord[s + 17] & 0xff);
				beacon.minor = ((scanRecord[s + 18] & 0xff) << 8) | (scanRecord[s + 19] & 0xff);
				beacon.rssi = rssi;
				if (uuidFilters != null && uuidFilters.length > 0) {
					boolean found = false;
					for (String uuid : uuidFilters) {
						// Filter UUIDs are trimmed and compared case-insensitively with the
						// lowercase parsed UUID.
						if (uuid != null && uuid.trim().equalsIgnoreCase(beacon.proximityUuid)) {
							found = true;
						}
					}
					if (!found) {
						return null;
					}
				}
				if (majorFilters != null && majorFilters.length > 0) {
					boolean found = false;
					for (int major : majorFilters) {
						if (major == beacon.major) {
							found = true;
						}
					}
					if (!found) {
						return null;
					}
				}
				// Only the first iBeacon structure is considered. If it fails a filter, the result
				// is null and later structures are not checked.
				return beacon;
			}
			i += len + 1;
		}
		return null;
	}

	// 16字节转为 8-4-4-4-12 形式的小写UUID
	private static String uuidOf(byte[] b, int start) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < 16; k++) {
			// Dashes before bytes 4, 6, 8 and 10 give groups of 8-4-4-4-12 hex digits.
			if (k == 4 || k == 6 || k == 8 || k == 10) {
				sb.append('-');
			}
			sb.append(String.format("%02x", b[start + k] & 0xff));
		}
		return sb.toString();
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
}
