// Stand-in for the Radius Networks iBeacon library (modified copy, not served by any registry):
// told when a monitored region is entered or left.
package com.radiusnetworks.ibeacon;

public interface MonitorNotifier {
	int INSIDE = 1;

	void didEnterRegion(Region region);

	void didExitRegion(Region region);

	void didDetermineStateForRegion(int state, Region region);
}
