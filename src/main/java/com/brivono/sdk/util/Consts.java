package com.brivono.sdk.util;

/**
 * Shared constants for positioning: a not-found code, step and scroll distances, the default floor
 * id, and sample and routing mode values. The low four bits (mask 15) hold a sample compute mode
 * from 0 to 3, while 256 and 16 lie outside that mask.
 */
public final class Consts {
    
    public static final int KErrNotFound              = -1;
    public static final int DistancePerStep           = 20;
    public static final int MarginToScrollMap         = 150;
    public static final String KDefaultFloorId        = "0";
    
    public static final int LocSampleMode_Normal      = 0;   ///< 0:普通采样，计算所有采样点
    public static final int LocSampleMode_TrimMean    = 1;   ///< 1:普通采样，去掉一个最大值和一个最小值，剩下的求平均
    public static final int LocSampleMode_Max         = 2;   ///< 2:普通采样，求最大值
    public static final int LocSampleMode_Min         = 3;   ///< 3:普通采样，求最小值

    public static final int LocSampleMode_Fast        = 256;
               
    public static final int LocSampleMode_ComputeMask = 15;  ///< 低 4位用于设置采样 ComputeMode

    public static final int RoutingMode_Skeleton      = 16;  ///< 16:通过骨架计算路由
    public static final int RoutingMode_DelayMask     = 15;
}
