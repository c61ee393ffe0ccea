/*
 * Persists single string values about parking, namely the car number, a parking record and a set
 * of short-coded fields, one preferences key per value, through the shared SharedPreferencesData
 * instance. Each field has a static getter and setter pair, and the class keeps no state of its
 * own. Every call goes back to the preferences file, so values survive process restarts and a set
 * is visible to any later get. Getters and setters can be called in any order; a getter called
 * before its setter simply sees the missing-key case.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 * Static accessors over the shared "BRINOTRA" preferences file. Every getter returns "" instead of
 * null when the key was never written, so callers cannot tell an unset value from a stored empty
 * string.
 */
public class ParkData {
	//停车记录
	private static final String parkingRecord="ParkData_parking_record";
	//车牌号码
	private static final String carNumber="ParkData_car_number";
	/**
	 * These short-suffixed keys are used exactly as stored. Each key string is what the data on
	 * disk is filed under, so changing one leaves values saved earlier unreachable under the new
	 * key.
	 */
	private static final String parkingId="ParkData_parking_id";
	private static final String parkingFmc="ParkData_parking_fmc";
	private static final String parkingIv="ParkData_parking_iv";
	private static final String parkingPfn="ParkData_parking_pfn";	
	private static final String parkingPltm="ParkData_parking_pltm";	
	private static final String parkingSp="ParkData_parking_sp";
	private static final String parkingTt="ParkData_parking_tt";
	private static final String parkingPtd="ParkData_parking_ptd";
	private static final String parkingPt="ParkData_parking_pt";
	private static final String parkingPkt="ParkData_parking_pkt";
	private static final String parkingMcq="ParkData_parking_mcq";
	private static final String parkingCpt="ParkData_parking_cpt";
	private static final String parkingFt="ParkData_parking_ft";
	/**
	 * The constant name ends in ppd but the stored key ends in _ppt, and getParkingPpd and
	 * setParkingPpd use this key. It must stay distinct from the other keys here and from every
	 * key the other data classes put in the same file.
	 */
	private static final String parkingppd="ParkData_parking_ppt";

	
	
	public static String getCarNumber(Context cxt) {
		// getSharedPreferences asks for the key with a null default. For example, on a fresh
		// install nothing is stored under ParkData_car_number, so the call yields null and the
		// branch below replaces it.
		String types = SharedPreferencesData.getInstance(cxt).getSharedPreferences(carNumber);
		if (types == null)
			types = "";
		return types;
	}
	public static void setCarNumber(Context cxt, String values) {
		// The write goes through commit, so it reaches disk before this method returns. Passing
		// null as values makes putString drop the key, after which getCarNumber returns the empty
		// string again.
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(carNumber, values);
	}
	public static String getParkingRecord(Context cxt) {
		// The parking record is kept as one opaque string, and any structure inside it is up to
		// the caller. Each set replaces the whole previous value rather than appending to it.
		String types = SharedPreferencesData.getInstance(cxt).getSharedPreferences(parkingRecord);
		if (types == null)
			types = "";
		return types;
	}
	public static void setParkingRecord(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(parkingRecord, values);
	}
	public static String getParkingMcq(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt).getSharedPreferences(parkingMcq);
		if (types == null)
			types = "";
		return types;
	}
	public static void setParkingMcq(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(parkingMcq, values);
	}
	public static String getParkingPt(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt).getSharedPreferences(parkingPt);
		if (types == null)
			types = "";
		return types;
	}
	public static void setParkingPt(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(parkingPt, values);
	}
	public static String getParkingCpt(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt).getSharedPreferences(parkingCpt);
		if (types == null)
			types = "";
		return types;
	}
	public static void setParkingCpt(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(parkingCpt, values);
	}	
	public static String getParkingPpd(Context cxt) {
		// Reads the key ending in _ppt, as defined by the constant above, not one ending in _ppd.
		String types = SharedPreferencesData.getInstance(cxt).getSharedPreferences(parkingppd);
		if (types == null)
			types = "";
		return types;
	}
	public static void setParkingPpd(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(parkingppd, values);
	}
	public static String getParkingPtd(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt).getSharedPreferences(parkingPtd);
		if (types == null)
			types = "";
		return types;
	}
	public static void setParkingPtd(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(parkingPtd, values);
	}
	public static String getParkingTt(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt).getSharedPreferences(parkingTt);
		if (types == null)
			types = "";
		return types;
	}
	public static void setParkingTt(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(parkingTt, values);
	}
	public static String getParkingSp(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt).getSharedPreferences(parkingSp);
		if (types == null)
			types = "";
		return types;
	}
	public static void setParkingSp(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(parkingSp, values);
	}
	public static String getParkingPltm(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt).getSharedPreferences(parkingPltm);
		if (types == null)
			types = "";
		return types;
	}
	public static void setParkingPltm(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(parkingPltm, values);
	}
	public static String getParkingPfn(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt).getSharedPreferences(parkingPfn);
		if (types == null)
			types = "";
		return types;
	}
	public static void setParkingPfn(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(parkingPfn, values);
	}
	public static String getParkingIv(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt).getSharedPreferences(parkingIv);
		if (types == null)
			types = "";
		return types;
	}
	public static void setParkingIv(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(parkingIv, values);
	}
	public static String getParkingFmc(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt).getSharedPreferences(parkingFmc);
		if (types == null)
			types = "";
		return types;
	}
	public static void setParkingFmc(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(parkingFmc, values);
	}
	public static String getParkingFt(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt).getSharedPreferences(parkingFt);
		if (types == null)
			types = "";
		return types;
	}
	public static void setParkingFt(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(parkingFt, values);
	}
	public static String getParkingId(Context cxt) {
		// Like the other getters, each call opens the preferences file through the singleton's
		// stored Context, whichever Context is passed here.
		String types = SharedPreferencesData.getInstance(cxt).getSharedPreferences(parkingId);
		if (types == null)
			types = "";
		return types;
	}
	public static void setParkingId(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(parkingId, values);
	}

}
