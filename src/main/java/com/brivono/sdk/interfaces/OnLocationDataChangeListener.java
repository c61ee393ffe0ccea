package com.brivono.sdk.interfaces;

import com.brivono.sdk.bean.LocationInfo;
import com.brivono.sdk.brinotra.bluetooth.bean.ServerBeaconInfo;
import com.brivono.sdk.brinotra.wifi.bean.ApInfo;
import com.brivono.sdk.util.LocationEnum;

import java.util.List;

/**
 * 定位引擎需要实现的监听,当点位信息刚新的时候即返回新点位信息.<br>
 * 这也意味着,当点位信息发生变化的时候，会有对应的回调
 */
public interface OnLocationDataChangeListener {
    /**
     * 直接输出惯性点位
     */
    void onLocationInertialChanged(float x, float y);


    /**
     * 直接输出没有被修正 的惯性点位
     */
    void onDontCorrectingInertialChanged(float x, float y);

    /**
     * 最终输出点位
     */
    void onLocationChanged(LocationEnum.LocationStatus status, LocationInfo loc);

    /**
     * 输出蓝牙数量
     *
     * @param serverBeaconInfoList   蓝牙列表
     * @param message 蓝牙相关信息
     */
    void onScanBeaconList(List<ServerBeaconInfo> serverBeaconInfoList, String message);


    /**
     * 输出最终没有经过任何处理的点位
     *
     * @param x 横坐标
     * @param y 纵坐标
     */
    void onLocation(float x, float y);

    /**
     * 输出扫描到的所有AP点位信息
     *
     * @param mScanAP   扫描到的所有AP点位信息
     * @param passsword AP热点相关信息
     */
    void onScanAPList(List<ApInfo> mScanAP, String passsword);

    /**
     * 输出角度
     *
     * @param angle 角度
     */
    void onAngleChanged(float angle);

}
