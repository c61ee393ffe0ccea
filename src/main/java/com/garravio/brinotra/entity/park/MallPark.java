/*
 * Holds one mall's parking snapshot, built only through constructData from a JSON string with
 * short keys. The getters read the parsed values back, and nothing changes them after
 * construction.
 */
package com.garravio.brinotra.entity.park;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商场停车
 */
public class MallPark {

	private String mallName;

	private int takeCarType;

	/**
	 * 商场可用停车位总数
	 */
	private int totalParkCount;

	/**
	 * 剩余停车位总数
	 */
	private int unuseParkCount;

	private String perPrice;

	private String tips;

	private boolean isSupportNav;

	/**
	 * Null when the "lt" key is missing, is empty or does not match the yyyy-MM-dd HH:mm:ss
	 * pattern, since a parse failure is only printed.
	 */
	private Date lastUpdateTime;

	private int parkLogId;

	/**
	 * Returns null if the text is not valid JSON. Otherwise each field comes from its key through
	 * optString or optInt, so a missing key yields "" or 0 rather than an error.
	 */
	public static MallPark constructData(String jsonStr) {
		MallPark model = null;
		try {
			JSONObject jObj = new JSONObject(jsonStr);
			if (jObj != null) {
				model = new MallPark();
				model.mallName = jObj.optString("n");
				model.totalParkCount = jObj.optInt("c");
				model.unuseParkCount = jObj.optInt("r");
				model.perPrice = jObj.optString("p");
				model.tips = jObj.optString("t");
				// Any positive "nv" value, e.g. 1 or 2, counts as navigation support; 0, a
				// negative value or a missing key gives false.
				model.isSupportNav = (jObj.optInt("nv") > 0);
				model.parkLogId = jObj.optInt("plid");
				model.takeCarType = jObj.optInt("gct");
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				if (jObj.optString("lt") != null
						&& !jObj.optString("lt").equals("")) {
					try {
						model.lastUpdateTime = format.parse(jObj
								.optString("lt"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return model;
	}

	public int getParkLogId() {
		return parkLogId;
	}

	public int getTakeCarType() {
		return takeCarType;
	}

	public String getMallName() {
		return mallName;
	}

	public int getTotalParkCount() {
		return totalParkCount;
	}

	public int getUnuseParkCount() {
		return unuseParkCount;
	}

	public String getPerPrice() {
		return perPrice;
	}

	public String getTips() {
		return tips;
	}

	public boolean isSupportNav() {
		return isSupportNav;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

}
