/*
 * Enum naming two beacon kinds: X_BEACON and DEFAULT_BEACON.
 */
package com.jalbemex.location.common;

public enum BeaconType {
	X_BEACON,
	DEFAULT_BEACON
}
