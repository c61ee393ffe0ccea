/*
 * Receives the outcome of a scan window as one beacon or a whole list, with flag false when
 * nothing usable came back.
 */
package com.garravio.bledetector;

import java.util.ArrayList;

public interface IBeaconDetectedListener {
	public void onDataReceived(boolean flag, IBeacon beacon);
	public void onDataListReceived(boolean flag, ArrayList<IBeacon> beacon);
}
