/*
 * Mutable holder for one sensor sample plus the latest WiFi fix; Native's inertial update reads
 * its accelerations, trueHeading, WifiX/WifiY and timeStamp, and no field is validated here.
 */
package com.garvotro.loc.inertialNav;

/** jni输入参数 */
public class INSInputData {
	public double yaw;
	public double pitch;
	public double roll;
	public double rotationX; //陀螺仪
	public double rotationY;
	public double rotationZ;
	public double trueHeading;  //方向传感器
	public double magneticHeading;
	public double accelerationX; //加速度计
	public double accelerationY;
	public double accelerationZ;
	public double WifiX; //WiFi解算出的位置
	public double WifiY;
	public long timeStamp; //时间戳, 毫秒为单位
}
