/*
 * Pairs a point with a direction value; setPointF(PointF) stores the caller's object itself, while
 * the float overload makes a new one.
 */
package com.brinotra.map.bean.map;

import android.graphics.PointF;

public class RoutePoint {
	private PointF mPoint;
	private float mDirection;

	public void setPointF(PointF pointF){
		mPoint = pointF;
	}
	
	public void setPointF(float x, float y){
		mPoint = new PointF(x, y);
	}
	public PointF getPoint(){
		return mPoint;
	}
	
	public void setDirection(float direction){
		mDirection =direction;
	}
	public float getDirection(){
		return mDirection;
	}
}
