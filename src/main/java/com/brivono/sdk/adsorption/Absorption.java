/*
 * Snaps a position onto the nearest point of one floor's stored path. absorb looks up that floor's
 * points in the caller's map and hands them to floorPathMatching, which binary-searches on x and
 * then scans outward in both directions. It relies on the points already being sorted by x, which
 * sortPathPoints does.
 */
package com.brivono.sdk.adsorption;

import com.brivono.sdk.bean.AbsorptionInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class Absorption {
	private static Absorption mInstance = null;
	private Absorption() {}
	public static Absorption getInstance() {
		if(mInstance == null){
			synchronized(Absorption.class){
				mInstance = new Absorption();
			}
		}
		return mInstance;
	}

	/**
	 * Returns the input unchanged when the floor has no path or when either snapped coordinate is
	 * not strictly positive, so a path point with x or y of 0 is never used.
	 */
	public double[] absorb(HashMap<Integer, AbsorptionInfo> mPathHashMap, int fid, double mPosX, double mPosY) {
		double[] pt = getInstance().absorb(mPathHashMap, fid, new double[] {mPosX, mPosY});
		if(pt != null && pt[0] > 0 && pt[1] > 0){
			mPosX = pt[0];
			mPosY = pt[1];
		}
		return new double[] {mPosX, mPosY};
	}
	/**
	 * Returns null for an unknown floor or an empty path; floorPathMatching needs at least one
	 * point because it always indexes a chosen point.
	 */
	public double[] absorb(HashMap<Integer, AbsorptionInfo> mAdsorptionInfoMap, int fid, double[] pt) {
		double[][] floorPts = getFloorPathPoints(fid, mAdsorptionInfoMap);
		if (floorPts != null) {
			return floorPathMatching(floorPts, pt[0], pt[1], 1);
		}
		return null;
	}
	
	private boolean isPathMatching(int floorId, HashMap<Integer, AbsorptionInfo> pointsMap){
		AbsorptionInfo mAdsorptionInfo = pointsMap.get(floorId);
		boolean isPathM = mAdsorptionInfo.isPathMatching();
		return isPathM;
		
	}

	private double[][] getFloorPathPoints(int floorId, HashMap<Integer, AbsorptionInfo> pointsMap) {
		AbsorptionInfo fPoints = pointsMap.get(floorId);
		if (fPoints != null && fPoints.getFloorPath().length > 0) {
			return fPoints.getFloorPath();
		}
		return null;
	}

	/**
	 * 将输入流转换为字符串
	 */
	public static String InputStreamTOString(InputStream inputStream) throws Exception{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count = -1;
		while((count = inputStream.read(data,0,1024)) != -1)
			outStream.write(data, 0, count);
		return new String(outStream.toByteArray());
	}

	/**
	 * 在按x排序的路径点中二分查找x所在的位置
	 */
	public static int bsearch(double[][] pathArr,int l,int h,double x){
		int mid ;
		// Narrows [l, h] on x until one index remains; for x values 1, 3, 5, 7 and x = 4: mid 1 (3
		// < 4), then [2, 3], mid 2 (5 > 4), then [2, 2] returns 2.
		if(l!=h){
			mid=((l+h)/2) | 0;//向下取整
			if(pathArr[mid][0]==x){
				return mid;
			}else if(pathArr[mid][0]>x){
				return bsearch(pathArr, l, mid, x);
			}else{
				return bsearch(pathArr, mid+1, h, x);
			}
		}
		return l;
	}

	/**
	 * 找到路径上离(x, y)最近的点，并按affinity向该点吸附
	 */
	public static double[] floorPathMatching(double[][] path,double x,double y,double affinity){
		int choice = -1;
		double[] newXy = new double[2];
		double d2 = Double.MAX_VALUE;
		double d =  Double.MAX_VALUE;
		double x0, y0,tmpd2,xd;
		int i = bsearch(path, 0, path.length - 1, x);//用二分查找来找到离x最近的index
		// Because points are sorted by x, once the x gap alone exceeds the best distance found, no
		// later point can be closer.
		for(int j = i; j <= path.length - 1; j++){
			xd = Math.abs(x - path[j][0]);
			if(xd > d){//如果  距离检测结果的x已经大于 最小距离，那么不用继续检测
				break;
			}
			//求得最小的距离，并记录点
			tmpd2 = Math.pow(x - path[j][0], 2) + Math.pow(y - path[j][1], 2);
			if(tmpd2 < d2){
				d2 = tmpd2;
				choice = j;
				d = Math.sqrt(d2);
			}
		}
		
		// Shares d2 and choice with the forward scan, so only a strictly closer point replaces its
		// result.
		for(int j = i-1; j >= 0; j--){
			xd = Math.abs(x - path[j][0]);
			if(xd>d){
				break;
			}
			tmpd2 = Math.pow(x - path[j][0], 2) + Math.pow(y - path[j][1], 2);
			if(tmpd2 < d2){
				d2 = tmpd2;
				choice = j;
				d = Math.sqrt(d2);
			}
		}
		
		// 计算点
		x0 = path[choice][0];
		y0 = path[choice][1];
		// For point (3, 4), nearest path point (0, 0) and affinity 0.5 the result is (1.5, 2);
		// absorb passes 1, which gives the path point itself.
		affinity = Math.max(0, Math.min(1, affinity));
		newXy[0] = x0 * affinity + (1 - affinity) * x;
		newXy[1] = y0 * affinity + (1 - affinity) * y;
		return newXy;
	}

	/**
	 * Bubble-sorts rows in place by ascending x and returns the same array; rows with equal x keep
	 * their order.
	 */
	public static double [][] sortPathPoints(double[][] pathPoint) {
		double t[]=new double[2];
		for(int i=0;i<pathPoint.length;i++) {
			for(int j=0;j<pathPoint.length-i-1;j++) {
				if(pathPoint[j][0]>pathPoint[j+1][0]) {
					for(int k =0;k<pathPoint[j+1].length;k++) {
						t[k]= pathPoint[j][k];
						pathPoint[j][k] = pathPoint[j+1][k];
						pathPoint[j+1][k] = t[k];
					}
				}
			}
		}
		return  pathPoint;
	}
	

}
