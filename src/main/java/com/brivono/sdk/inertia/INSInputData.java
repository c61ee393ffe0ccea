/*
 * Mutable holder for one sensor sample: acceleration, rotation rates and headings, plus correction
 * fields; Inertial copies the latest sensor values into one and passes it to the native update.
 */
package com.brivono.sdk.inertia;

public class INSInputData {

	public long timeStamp;
	public double accelerationX;
	public double accelerationY;
	public double accelerationZ;
	public double rotationX;
	public double rotationY;
	public double rotationZ;
	public double yaw;
	public double pitch;
	public double roll;
	public double trueHeading;
	public double magneticHeading;

	// 修正相关输入参数
	public double StepLength;
	public double WifiX;
	public double WifiY;
	public int flag;

}
