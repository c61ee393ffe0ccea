/*
 * Builds a mall record from a JSON object with short keys, passing each value through its setter
 * into a field. The original JSON is kept and is what toString returns. Building a record also
 * writes the mall's city and id into MallData for the given context, so creating an instance has
 * that side effect. Missing keys give defaults: empty strings, 0 for ints and flags, NaN for
 * coordinates.
 */
package com.garravio.brinotra.entity;

import android.content.Context;

import com.garravio.brinotra.data.MallData;

import org.json.JSONObject;

public class MallInfo {

	private String mid;// 商城编号
	private String icon;// 商城图标
	private String name;// 商城名称
	private String city;// 商城所在城市
	private String counties;// 商城所在区县
	private String address;// 商城地址
	private boolean isIndoorMap = false;// 是否支持室内地图
	private boolean isIndoorNavigation = false;// 是否支持室内导航
	private boolean isMovie = false; // 是否是影院
	private boolean isFood = false; // 是否是餐饮
	private boolean isSale = false; // 是否促销信息


	private String distance;// 距离
	private int groupId;// 组ID
	private String movieWebViewUrl;// 影院电影列表

	// 会员卡信息
	private String vipCardInfo;
	/**
	 * The source JSON, kept unchanged so toString can return it.
	 */
	private JSONObject dbTest;
	// 经纬度
	private Double lng;
	private Double lat;
	
	private Double mos;
	

	/**
	 * The JSON is parsed here, so each construction also updates the MallData city and id for this
	 * context.
	 */
	public MallInfo(Context context, JSONObject dbTest) {
		this.dbTest = dbTest;
		setMallInfo(dbTest, context);
	}

	/**
	 * Returns the stored JSON text, so values changed later through setters do not appear here.
	 */
	public String toString() {

		return dbTest.toString();

	}

	/**
	 * Only the "id", "p", "n", "c", "dt", "adr", "idm", "nv", "hc", "hr", "dis", "gid", "url",
	 * "mcd", "lng", "lat", "mos" and "hp" keys are read; other keys stay only in the stored JSON.
	 */
	private void setMallInfo(JSONObject dbTest, Context context) {

		setMid(dbTest.optString("id"));
		setIcon(dbTest.optString("p"));
		setName(dbTest.optString("n"));
		setCity(dbTest.optString("c"));
		setCounties(dbTest.optString("dt"));
		setAddress(dbTest.optString("adr"));
		// A flag is true only for the value 1; a missing key gives 0 and any other number, e.g. 2,
		// also gives false.
		setIndoorMap(dbTest.optInt("idm") == 1 ? true : false);
		setIndoorNavigation((dbTest.optInt("nv") == 1));
		setMovie(dbTest.optInt("hc") == 1 ? true : false);
		setFood((dbTest.optInt("hr") == 1 ? true : false));
		// Distance is kept as the string received, not as a number.
		setDistance(dbTest.optString("dis"));
		setGroupId(dbTest.optInt("gid"));
		setMovieWebViewUrl(dbTest.optString("url"));
		setVipCardInfo(dbTest.optString("mcd"));

		// optDouble returns NaN for a missing or non-numeric key, so these fields hold NaN rather
		// than null.
		setLng(dbTest.optDouble("lng"));
		setLat(dbTest.optDouble("lat"));
		
       setMos(dbTest.optDouble("mos"));
		setSale(dbTest.optInt("hp")==1?true:false);

		// 设置用户当前所在城市
		String cityName = dbTest.optString("c").replace("市", "");
		MallData.setCity(context, cityName);
		// Stores the same id as mid, so the last record built decides the stored mall id.
		MallData.setMid(context, dbTest.optString("id"));
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounties() {
		return counties;
	}

	public void setCounties(String counties) {
		this.counties = counties;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isIndoorMap() {
		return isIndoorMap;
	}

	public void setIndoorMap(boolean isIndoorMap) {
		this.isIndoorMap = isIndoorMap;
	}

	public boolean isIndoorNavigation() {
		return isIndoorNavigation;
	}

	public void setIndoorNavigation(boolean isIndoorNavigation) {
		this.isIndoorNavigation = isIndoorNavigation;
	}

	public boolean isMovie() {
		return isMovie;
	}

	public void setMovie(boolean isMovie) {
		this.isMovie = isMovie;
	}

	public boolean isFood() {
		return isFood;
	}

	public void setFood(boolean isFood) {
		this.isFood = isFood;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getMovieWebViewUrl() {
		return movieWebViewUrl;
	}

	public void setMovieWebViewUrl(String movieWebViewUrl) {
		this.movieWebViewUrl = movieWebViewUrl;
	}

	public String getVipCardInfo() {
		return vipCardInfo;
	}

	public void setVipCardInfo(String vipCardInfo) {
		this.vipCardInfo = vipCardInfo;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}
	public Double geMos() {
		return mos;
	}

	public void setMos(Double mos) {
		this.mos = mos;
	}

	public boolean isSale() {
		return isSale;
	}

	public void setSale(boolean sale) {
		this.isSale = sale;
	}
}
