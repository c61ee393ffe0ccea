/*
 * Keeps one shared orientation reader. getInstance builds it once, from the first Context it is
 * given. registerListener starts orientation callbacks, getCurAngle returns the last stored
 * heading, and unregisterListener stops the callbacks. A callback replaces the stored angle only
 * when the new reading is more than 3 degrees from the previous one.
 */
package com.brinotra.map;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

public class Compass
{
	private static final String TAG = "Compass";
	private static Compass mCompass = null;
	private SensorManager sm = null;
	private Context mContext = null;
	private int mCurAngle = 0;
	private int mPreDegree = 0;
	private SensorListener mListener = null;
	
	private Compass(Context context){
		mContext = context;
		sm = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
		mListener = new SensorListener()
		{
		    public void onAccuracyChanged(int sensor, int accuracy)
	    	{
		    	
		    }

			@Override
			public void onSensorChanged(int sensor, float[] values)
			{
				if(sensor == SensorManager.SENSOR_ORIENTATION) // 此处判断感应器类型是否为   SensorManager.SENSOR_ORIENTATION
		        {
					// 变化超过3度才更新角度
					if( Math.abs(values[0] - mPreDegree) > 3.0f ){
						mCurAngle = (int) values[0];
						mPreDegree = mCurAngle;
					}else{
						mCurAngle = mPreDegree;
					}
		        }
			}
		};
	}
	
	public static Compass getInstance(Context context){
		if( mCompass == null ){
			mCompass = new Compass(context);
		}
		
		return mCompass;
	}
	
	public int getCurAngle(){
		return mCurAngle;
	}
	
	public void registerListener(){
		sm.registerListener(mListener, SensorManager.SENSOR_ORIENTATION,
	            SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	public void unregisterListener(){
		sm.unregisterListener(mListener);
	}
}
