/*
 * Holds one polyline of map points for a single floor. Callers set the floor id and the expected
 * point count, append PointF values, and read the list back. A private parser can instead fill the
 * floor id, the count and a Point array from a JSON object with FloorID, LPntCount and Points
 * entries.
 */
package com.brinotra.map;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinePoints
{
	private static final String TAG = "LinePoints";
	private JSONObject mJsonObj  = null;
	private Point[] mPoints;
	private ArrayList<PointF> mPointList = null;
	private int mLength;
	/**
	 * Stays -1 until setFloorId or parsing assigns a floor.
	 */
	int mFloorId = -1;
	
	public LinePoints(int length){
		mPointList = new ArrayList<PointF>();
		mLength = length;
	}
	
	public void setFloorId(int id){
		mFloorId = id;
	}
	
	public void setPointLength(int length){
		mLength = length;
	}

	public void addPoint(PointF p){
		mPointList.add(p);
	}
	
	public int getFloorId(){
		return mFloorId;
	}
	
	public int getLength(){
		return mLength;
	}
	
	public ArrayList<PointF> getPoints(){
		return mPointList;
	}
	
	private boolean parsePoints(){
		boolean ret = false;
		// Returns false when there is no JSON object or a JSONException is thrown, and true only
		// when every listed point was read.
		if(mJsonObj != null){
			try
			{
				mFloorId = mJsonObj.getInt("FloorID");
				mLength = mJsonObj.getInt("LPntCount");
				JSONArray mArray = mJsonObj.getJSONArray("Points");
				if( mLength > 0 ) {
					mPoints = new Point[mLength];
				}
				
				for (int i = 0; i < mLength; i++)
				{
					JSONObject obj = mArray.getJSONObject(i);
					mPoints[i].x = (int) (98.523 - obj.getDouble("X"));
					mPoints[i].y = (int) (98.523 - obj.getDouble("Y"));
				}
				
				ret = true;
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			
		}
		
		return ret;
	}
}
