// Stand-in for the Radius Networks iBeacon library (modified copy, not served by any registry):
// one beacon as seen; the distance estimate is the library's formula from txPower and rssi.
package com.radiusnetworks.ibeacon;

public class IBeacon {
	private final String proximityUuid;
	private final int major;
	private final int minor;
	private final int txPower;
	private final int rssi;

	public IBeacon(String proximityUuid, int major, int minor, int txPower, int rssi) {
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
		this.txPower = txPower;
		this.rssi = rssi;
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

	public double getAccuracy() {
		if (rssi == 0)
			return -1.0;
		double ratio = rssi * 1.0 / txPower;
		if (ratio < 1.0)
			return Math.pow(ratio, 10);
		return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
	}
}
