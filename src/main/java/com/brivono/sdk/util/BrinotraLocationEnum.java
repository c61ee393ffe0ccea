/*
 * Groups two nested enums. BrinotraLocationType names the positioning source (Wi-Fi plus
 * Bluetooth, Wi-Fi, or Bluetooth). BrinotraLocationStatus names the outcome of a location request,
 * from success through network and server errors to Bluetooth errors. Neither enum carries fields
 * or methods.
 */
package com.brivono.sdk.util;

/**
 * Serves only as a namespace; inserting a constant mid-list shifts the ordinal() of every constant
 * after it.
 */
public class BrinotraLocationEnum {

    /**
     * 定位类型
     */
    public enum BrinotraLocationType{
        /**
         * wifi+蓝牙定位
         */
        BRINOTRA_WIFI_BT,
        /**
         * wifi定位
         */
        BRINOTRA_WIFI,
        /**
         * 蓝牙定位
         */
        BRINOTRA_BT
    }

    /**
     * 定位服务状态
     */
    public enum BrinotraLocationStatus {
        /**
         * 定位成功
         */
        LOCATION_OK,
        /**
         * 定位失败
         */
        LOCATION_FAILURE,
        /**
         * 服务器出错
         */
        LOCATION_SERVER_ERROR,
        /**
         * 网络访问错误
         */
        NETWORK_ERROR,
        /**
         * 网络访问超时
         */
        NETWORK_TIMEOUT,
        /**
         * 未知错误
         */
        UNKNOWN_ERROR,
        /**
         * 吸附定位算法错误
         */
        ADSORB_ERROR,
        /**
         * 定位引擎空闲
         */
        LOCATION_IDLE,
        /**
         * 注册失败
         */
        REGISTER_FAILED_AXESH,
        /**
         * 蓝牙错误
         */
        BLUETOOTH_ERROR
    }
}
