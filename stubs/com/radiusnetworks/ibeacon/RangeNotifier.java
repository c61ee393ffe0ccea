// Stand-in for the Radius Networks iBeacon library (modified copy, not served by any registry):
// told which beacons of a ranged region are seen.
package com.radiusnetworks.ibeacon;

import java.util.Collection;

public interface RangeNotifier {
	void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region region);
}
