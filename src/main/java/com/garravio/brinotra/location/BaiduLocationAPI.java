/*
 * Wraps one shared Baidu LocationClient configured for GPS, bd09ll coordinates, addresses, high
 * accuracy and a 1000 ms scan span. getInstance builds it on the first call. requestLocationInfo
 * starts the client, asks for a fix and stores the caller's listener. MyLocationListenner keeps
 * each received BDLocation in mBDLocation and forwards it to that listener until stop clears it.
 */
package com.garravio.brinotra.location;

import android.content.Context;

import com.garravio.brinotra.util.Common;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocationAPI {
    /** Single */
    private static BaiduLocationAPI single = null;

    private Context mContext;

    private LocationClient mLocClient;
    public BDLocation mBDLocation = null;
    /** 获取位置信息成功监听器 */
    public BaiduLocationAPI.SuccessLocationListenner mSLListenner;

    /**
     * If LocationClient construction throws, mLocClient stays null, no listener or options are
     * set, and requestLocationInfo then does nothing.
     */
    private BaiduLocationAPI(Context context) {
        this.mContext = context;
        try{
            this.mLocClient = new LocationClient(context);
        }
        catch(Exception e)
        {
            single = null;
        }
        if(this.mLocClient != null)
        {
            this.mLocClient.registerLocationListener(new MyLocationListenner());
            setLocationOption();
        }
    }

    /**
     * The first caller's Context is kept for the life of the instance; later calls ignore their
     * argument.
     */
    public static synchronized BaiduLocationAPI getInstance(Context context) {
        if (single == null) {
            synchronized (BaiduLocationAPI.class) {
                single = new BaiduLocationAPI(context);
            }
        }
        return single;
    }

    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); //打开GPS卫星
        option.setCoorType("bd09ll");
        option.setAddrType("all"); //设置地址信息，仅设置为“all”时有效
        option.setScanSpan(1000); //设置定时定位的时间间隔。单位毫秒 
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式为高精度
        option.setIsNeedAddress(true); //需要地址信息
        mLocClient.setLocOption(option);
    }

    /**
     * 请求位置信息数据
     */
    public void requestLocationInfo(final SuccessLocationListenner slListenner) {
        // Runs only when Common.isConnect reports a connection and the client exists; otherwise
        // the listener is not stored and is never called. Fixes delivered after this point also
        // reach the listener until stop clears it.
        if (Common.isConnect(this.mContext) && this.mLocClient != null) {
            this.mLocClient.start();
            this.mLocClient.requestLocation();
            this.mSLListenner = slListenner;
        }
    }


    public void stop() {
        this.mSLListenner = null;
        this.mLocClient.stop();
    }

    /**
     * 获取位置信息监听器
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The latest fix is kept even when no listener is set, so mBDLocation can be read
            // later.
            mBDLocation = location;
            if (mSLListenner != null) {
                mSLListenner.onReceiveLocation(location);
            }
        }
    }

    /**
     * 获取位置信息成功监听器
     */
    public interface SuccessLocationListenner {
        void onReceiveLocation(BDLocation location);
    }
}
