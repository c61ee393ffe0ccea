/*
 * Describes one parking lot parsed from a JSON object: its location, its space counts split into
 * up and down levels, its hourly prices and some display strings. constructPark is the only place
 * that fills the fields, and the getters only read them back.
 */
package com.garravio.brinotra.entity.park;

import org.json.JSONException;
import org.json.JSONObject;

public class Park {

	private int parkId;

	private String parkName;

	private String city;

	private String district;

	private double lat;

	private double lng;

	private String address;

	private int upParkCount;

	private int downParkCount;

	private int totalParkCount;

	private double firstHourPrice;

	private double nextHourPrice;

	private int unUseParkCount;

	/**
	 * Kept as the raw "lt" string, unlike MallPark, which parses the same key into a Date.
	 */
	private String lastUpdateTime;

	private String workTime;

	private String tips;

	/**
	 * Distance ("mdis") and price ("ft") are stored as the strings the JSON holds. They are not
	 * computed here from lat/lng or from the numeric hourly prices.
	 */
	private String distance;
	
	private String price;

	/**
	 * Returns a populated Park, or null when the string is not valid JSON. Missing keys do not
	 * fail: optString gives "", optInt gives 0 and optDouble gives NaN. Callers should therefore
	 * expect NaN for absent coordinates or prices.
	 */
	public static Park constructPark(String park) {
		try {
			JSONObject obj = new JSONObject(park);
			if (obj != null) {
				Park model = new Park();
				model.parkId = obj.optInt("id");
				model.parkName = obj.optString("n");
				model.city = obj.optString("c");
				model.district = obj.optString("d");
				model.lat = obj.optDouble("lat");
				model.lng = obj.optDouble("lng");
				model.address = obj.optString("a");
				model.upParkCount = obj.optInt("upc");
				// The "udc" key fills the down-level count, next to "upc" for the up level.
				model.downParkCount = obj.optInt("udc");
				model.totalParkCount = obj.optInt("tc");
				model.firstHourPrice = obj.optDouble("fc");
				model.nextHourPrice = obj.optDouble("nc");
				model.unUseParkCount = obj.optInt("rc");
				model.lastUpdateTime = obj.optString("lt");
				model.workTime = obj.optString("t");
				model.tips = obj.optString("tip");
				model.distance = obj.optString("mdis");	
				model.price = obj.optString("ft");
				return model;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return 停车场的id
	 */
	public int getParkId() {
		return parkId;
	}

	/**
	 * @return 停车场的名字
	 */
	public String getParkName() {
		return parkName;
	}

	/**
	 * @return 停车场所在的城市
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @return 停车场所在的地区
	 */
	public String getDistrict() {
		return district;
	}

	/**
	 * @return 纬度
	 */
	public double getLat() {
		return lat;
	}

	/**
	 * @return 经度
	 */
	public double getLng() {
		return lng;
	}

	/**
	 * @return 停车场所在的地址
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return 上层停车个数
	 */
	public int getUpParkCount() {
		return upParkCount;
	}

	/**
	 * @return 下层停车个数
	 */
	public int getDownParkCount() {
		return downParkCount;
	}

	/**
	 * @return 停车场可用停车位总数
	 */
	public int getTotalParkCount() {
		return totalParkCount;
	}

	/**
	 * @return 起步价
	 */
	public double getFirstHourPrice() {
		return firstHourPrice;
	}

	/**
	 * @return 之后每小时的停车费
	 */
	public double getNextHourPrice() {
		return nextHourPrice;
	}

	/**
	 * @return 剩余的停车位总数
	 */
	public int getUnUseParkCount() {
		return unUseParkCount;
	}

	/**
	 * @return 最后一次更新停车数量的时间
	 */
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * @return 工作时间
	 */
	public String getWorkTime() {
		return workTime;
	}

	/**
	 * @return 提示信息
	 */
	public String getTips() {
		return tips;
	}

	/**
	 * @return 距离
	 */
	public String getDistance() {
		return distance;
	}
	
	/**
	 * @return 价格
	 */
	public String getPrice() {
		return price;
	}

}
