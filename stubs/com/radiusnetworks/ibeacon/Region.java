// Stand-in for the Radius Networks iBeacon library (modified copy, not served by any registry): a
// beacon region (null fields match any beacon), known by its unique id.
package com.radiusnetworks.ibeacon;

public class Region {
	private final String uniqueId;
	private final String proximityUuid;
	private final Integer major;
	private final Integer minor;

	public Region(String uniqueId, String proximityUuid, Integer major, Integer minor) {
		this.uniqueId = uniqueId;
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public Integer getMajor() {
		return major;
	}

	/** Regions are told apart by their unique id, as in the library. */
	@Override
	public boolean equals(Object o) {
		return o instanceof Region && uniqueId.equals(((Region) o).uniqueId);
	}

	@Override
	public int hashCode() {
		return uniqueId.hashCode();
	}
}
