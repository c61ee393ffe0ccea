/*
 * Counts steps from accelerometer frames and dead-reckons east/north displacement, keeping its
 * state in static fields so every caller shares one track until INSClear resets it.
 */
package com.brivono.sdk.inertia;

/**
 * 惯性导航：行人航位推算（原为本地库 BrinotraInertialNavigation，现在Java中计算）。
 * 每次INSUpdate读入一帧传感器数据：加速度(单位g)的模由下向上越过峰值门限记为一步，
 * 回落到回落门限以下后才可记下一步，两步至少相隔 KMinStepInterval 毫秒；
 * 每步沿当前航向(trueHeading，度，正北为0、顺时针)前进 KStepLength。
 * 输出的 DeltaXE/DeltaYN 是自上次 INSClear 以来向东/向北的累计位移。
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
     * Hysteresis flag: set on a counted step and cleared only below the valley threshold, so one
     * stride counts once.
     */
    private static boolean sInPeak = false;
    /**
     * Starts at 0, so the first step needs a timeStamp of at least the minimum interval.
     */
    private static long sLastStepTime = 0;
    private static int sStepNumber = 0;
    private static double sDeltaXE = 0;
    private static double sDeltaYN = 0;

    public static synchronized INSOutputData INSUpdate(INSInputData inputData) {
        double acc = Math.sqrt(inputData.accelerationX * inputData.accelerationX
                + inputData.accelerationY * inputData.accelerationY
                + inputData.accelerationZ * inputData.accelerationZ);
        if (!sInPeak && acc > KPeakThreshold && inputData.timeStamp - sLastStepTime >= KMinStepInterval) {
            sInPeak = true;
            sLastStepTime = inputData.timeStamp;
            sStepNumber++;
            // Example: heading 90° adds 0.7 east and about 0 north; heading 180° subtracts 0.7
            // from north.
            double heading = Math.toRadians(inputData.trueHeading);
            sDeltaXE += KStepLength * Math.sin(heading);
            sDeltaYN += KStepLength * Math.cos(heading);
        } else if (sInPeak && acc < KValleyThreshold) {
            sInPeak = false;
        }
        // A new output object on each call; HumanHeading is the input heading, unchanged.
        INSOutputData out = new INSOutputData();
        out.StepLength = KStepLength;
        out.StepNumber = sStepNumber;
        out.HumanHeading = inputData.trueHeading;
        out.DeltaXE = sDeltaXE;
        out.DeltaYN = sDeltaYN;
        return out;
    }

    /**
     * 清零累计位移和步数
     */
    public static synchronized void INSClear() {
        sInPeak = false;
        sLastStepTime = 0;
        sStepNumber = 0;
        sDeltaXE = 0;
        sDeltaYN = 0;
    }
}
