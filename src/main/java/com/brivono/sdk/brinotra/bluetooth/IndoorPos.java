/*
 * Computes a LocationInfo from one scan. The four strongest readings are matched against the
 * server beacon table, and if any match, getClientPos turns the readings into x and y. setFid and
 * setMallID take getFid and getMid from the first matched entry. The result is null when the scan
 * list is null, when nothing matches, or when getClientPos gives no position.
 */
package com.brivono.sdk.brinotra.bluetooth;

import com.brivono.sdk.bean.LocationInfo;
import com.brivono.sdk.brinotra.bluetooth.bean.IBeacon;
import com.brivono.sdk.brinotra.bluetooth.bean.ServerBeaconInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Beacon定位
 */
public class IndoorPos {

    private static String TAG = IndoorPos.class.getSimpleName();


    /**
     * 三边定位获取定位信息　入口
     *
     * @param beaconsList 搜索到的信标信息集合
     * @return 定位信息bean
     */
    public static LocationInfo TrilaterationIps(HashMap<String, ServerBeaconInfo> serverBeaconHashMap,List<IBeacon> beaconsList) {

            // Stays null unless a position is found.
            LocationInfo mLocationInfo = null;


        if(beaconsList != null){

            List<ServerBeaconInfo> mEnablePosServerBeaconInfo;
            float[] mMuToClientDistances;
            List<IBeacon> scanningApList, enablePosIBeaconsList;

            // 1. 接收到record，格式化数据
            enablePosIBeaconsList = new ArrayList<IBeacon>();


            // scanningApList=user信号中检索出的前4个最优点
            scanningApList = BluetoothLocUtil.getfinalBeaconDatas(beaconsList);

            float getOneMeterRssiA = 0, attenuationFactorN = 0;
            ServerBeaconInfo beaconInfo_1;
            // mEnablePosServerBeaconInfo = 检索出的列表A和哈希列表C相同的列表

            mEnablePosServerBeaconInfo = new ArrayList<ServerBeaconInfo>();

            // Each match also stores its scanned RSSI on the server entry, and A and N are
            // overwritten so the last match's values remain.
            for (int mCurrentApIndex = 0; mCurrentApIndex < scanningApList.size(); mCurrentApIndex++) {

                beaconInfo_1 = BluetoothLocUtil.getBeaconInfo(serverBeaconHashMap,
                        scanningApList.get(mCurrentApIndex));

                if (beaconInfo_1 != null) {

                    getOneMeterRssiA = beaconInfo_1.getOneMeterRssiA();
                    attenuationFactorN = beaconInfo_1.getAttenuationFactorN();

                    mEnablePosServerBeaconInfo.add(beaconInfo_1);
                }

            }
            if (mEnablePosServerBeaconInfo != null && mEnablePosServerBeaconInfo.size() != 0) {
                mMuToClientDistances = BluetoothLocUtil.getMuToBeaconDistance(
                        attenuationFactorN, getOneMeterRssiA, scanningApList);

                ServerBeaconInfo[] beaconInfos = mEnablePosServerBeaconInfo
                        .toArray(new ServerBeaconInfo[0]);

                // getClientPos repeats the matching, drops unmatched readings from scanningApList
                // and picks its method by the match count.
                float[] xy = BluetoothLocUtil.getClientPos(serverBeaconHashMap,
                        scanningApList);
                if (xy != null) {

                    mLocationInfo = new LocationInfo();

                    mLocationInfo.setX(xy[0]);
                    mLocationInfo.setY(xy[1]);

                    // Index 0 is the entry matched by the strongest matching reading, since
                    // scanningApList is ordered strongest first.
                    mLocationInfo.setFid(beaconInfos[0].getFid());

                    mLocationInfo.setMallID(beaconInfos[0].getMid());

                }

            }

        }

        return mLocationInfo;

    }


}
