/*
 * Runs dead reckoning on static state, so every caller of the synchronized update shares one
 * anchor, one step counter and one offset. Each call re-anchors on a changed WiFi point, runs the
 * acceleration magnitude through a two-state step detector, then builds a fresh output; the step
 * count is never reset, even on re-anchoring.
 */
package com.garvotro.loc.inertialNav;

/**
 * 惯导融合（原为本地库 InertialNavigation，现在Java中计算）。
 * 输入的 WifiX/WifiY 是最近一次WiFi定位结果（已转到东/北坐标系）；它一变化，就以它为新的起点，
 * 清零推算位移。之后按行人航位推算累加位移：加速度(单位g)的模由下向上越过峰值门限记为一步，
 * 回落到回落门限以下后才可记下一步，两步至少相隔 KMinStepInterval 毫秒；每步沿当前航向
 * (trueHeading，度，正北为0、顺时针)前进 KStepLength。
 * 输出的 DeltaXE/DeltaYN 是融合后的绝对位置：起点加上推算位移。
 */
public class Native {

	/** 步长（与地图坐标同单位，米） */
	private static final double KStepLength = 0.7;
	/** 记步的峰值门限（g） */
	private static final double KPeakThreshold = 1.15;
	/** 回落门限（g） */
	private static final double KValleyThreshold = 1.0;
	/** 两步的最短间隔（毫秒） */
	private static final long KMinStepInterval = 250;

	/**
	 * NaN differs from every value, including itself, so the first call always re-anchors; a NaN
	 * WifiX or WifiY would re-anchor on every call and make the output position NaN.
	 */
	private static double sWifiX = Double.NaN;
	private static double sWifiY = Double.NaN;
	private static boolean sInPeak = false;
	private static long sLastStepTime = 0;
	private static int sStepNumber = 0;
	private static double sDeltaXE = 0;
	private static double sDeltaYN = 0;

	/**
	 * 惯导方法
	 */
	public static synchronized INSOutputData INSUpdate(INSInputData dataInput) {
		if (dataInput.WifiX != sWifiX || dataInput.WifiY != sWifiY) {
			// 新的WiFi定位点：从它重新推算
			sWifiX = dataInput.WifiX;
			sWifiY = dataInput.WifiY;
			sDeltaXE = 0;
			sDeltaYN = 0;
		}
		double acc = Math.sqrt(dataInput.accelerationX * dataInput.accelerationX
				+ dataInput.accelerationY * dataInput.accelerationY
				+ dataInput.accelerationZ * dataInput.accelerationZ);
		// Example: 1.2 g at 1000 ms counts a step; later samples above 1.15 g are ignored until
		// one drops below 1.0 g, and the next step also needs a timestamp of at least 1250 ms.
		if (!sInPeak && acc > KPeakThreshold && dataInput.timeStamp - sLastStepTime >= KMinStepInterval) {
			sInPeak = true;
			sLastStepTime = dataInput.timeStamp;
			sStepNumber++;
			double heading = Math.toRadians(dataInput.trueHeading);
			// Heading 90 degrees adds 0.7 east and 0 north; heading 0 adds 0.7 north.
			sDeltaXE += KStepLength * Math.sin(heading);
			sDeltaYN += KStepLength * Math.cos(heading);
		} else if (sInPeak && acc < KValleyThreshold) {
			sInPeak = false;
		}
		INSOutputData out = new INSOutputData();
		out.StepNumber = sStepNumber;
		out.HumanHeading = dataInput.trueHeading;
		out.DeltaXE = sWifiX + sDeltaXE;
		out.DeltaYN = sWifiY + sDeltaYN;
		return out;
	}
}
