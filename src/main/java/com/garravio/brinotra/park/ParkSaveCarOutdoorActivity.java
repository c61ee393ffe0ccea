package com.garravio.brinotra.park;

/**
 * 室外停车场存车（旧版详情页）：与 V2 相同，停车场类型由 extra "pt" 传入。
 */
public class ParkSaveCarOutdoorActivity extends ParkSaveCarOutdoorActivityV2 {
}
