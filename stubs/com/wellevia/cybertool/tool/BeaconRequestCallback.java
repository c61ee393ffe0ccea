// Stand-in for the Wellevia cybertool library (not served by any registry): told when a request ends.
package com.wellevia.cybertool.tool;

public interface BeaconRequestCallback {
	void requestFinished(BeaconFARequest request);
}
