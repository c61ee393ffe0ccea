/*
 * Static bindings to native positioning routines. They cover an init call, an accelerometer feed,
 * and a beacon position poll that takes parallel arrays of ids, RSSI and distances along with
 * output arrays. Getters then read back the resulting X, Y and floor.
 */
package com.wellevia.jni;

public class WelleviaJniHelper{

	public static native void CYWBBPositionInit(int BeaconNums,int FloorNums, float MagMapLength, float MagMapWidth, float isDNS);

	public static native void CYWAccUpdatePoll(float ax, float ay, float az);

	public static native int CYWBeaconPositionPoll(int BeaconNums,int RssiNums, short[] Major, short[] Minor, float[] Rssi,
			float[] Distance, float[] PosxEst, float[] PosyEst, int[] FloorEst, float timestamp);

	public static native float CYWGetPosXOut(int unused);

	public static native float CYWGetPosYOut(int unused);

	public static native int CYWGetFloorOut(int unused);
}
