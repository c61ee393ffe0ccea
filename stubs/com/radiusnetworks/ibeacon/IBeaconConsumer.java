// Stand-in for the Radius Networks iBeacon library (modified copy, not served by any registry):
// what binds to the beacon service.
package com.radiusnetworks.ibeacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Message;

public interface IBeaconConsumer {
	void onIBeaconServiceConnect();

	Context getApplicationContext();

	void unbindService(ServiceConnection connection);

	boolean bindService(Intent intent, ServiceConnection connection, int mode);

	void onReceiveBeaconMsg(Message msg);
}
