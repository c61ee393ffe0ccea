/*
 * Turns a JSON array of segment objects into a list of LinePoints, one per run of consecutive
 * segments on the same floor. Each object supplies FloorID, LPntCount and a Points array of X/Y
 * values. A segment on the same floor as the one before has its points appended to the last line.
 */
package com.brinotra.map;

import android.graphics.PointF;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PathData
{
	private static final String TAG = "PathData";
	private JSONArray mJsonArray = null;
	private ArrayList<LinePoints> mLinesPoint;

	public PathData(JSONArray jsonArray)
	{
		mJsonArray = jsonArray;
		parseJson();
	}
	
	public PathData(){
		
	}

	public ArrayList<LinePoints> getLinePoints()
	{
		return mLinesPoint;
	}

	private void parseJson()
	{
		if (mJsonArray != null)
		{
			// -99 stands for "no previous floor yet", which lets the first segment open a new
			// line.
			int fId = -99;
			mLinesPoint = new ArrayList<LinePoints>();
			
			for (int i = 0; i < mJsonArray.length(); i++)
			{
				try
				{
					JSONObject obj = mJsonArray.getJSONObject(i);
					int length = obj.getInt("LPntCount");
					int floorId = obj.getInt("FloorID");
					
					// 楼层变化时新建一条线，否则追加到上一条线
					if(fId != floorId){
						LinePoints lPoints = new LinePoints(length);
						lPoints.setFloorId(floorId);
						
						JSONArray array = obj.getJSONArray("Points");
						for(int j = 0; j < length; j++){
							JSONObject jObj = array.getJSONObject(j);
							PointF pt = new PointF();
							pt.x = (float) (jObj.getDouble("X"));
							pt.y = (float) (jObj.getDouble("Y"));
							
							lPoints.addPoint(pt);
						}
						mLinesPoint.add(lPoints);
						fId = floorId;
					}else{
						LinePoints lPoints = mLinesPoint.get(mLinesPoint.size() - 1);
						
						JSONArray array = obj.getJSONArray("Points");
						for(int j = 0; j < length; j++){
							JSONObject jObj = array.getJSONObject(j);
							PointF pt = new PointF();
							pt.x = (float) (jObj.getDouble("X"));
							pt.y = (float) (jObj.getDouble("Y"));
							
							lPoints.addPoint(pt);
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
