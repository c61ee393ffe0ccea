/*
 * Translates between mall ids and building ids using a fixed table filled once when the class
 * loads. The reverse map is derived from the forward one at the end of the static block, so both
 * lookups always agree.
 */
package com.garvotro.loc.util;

import java.util.HashMap;
import java.util.Map;

public class BuildingUtil {
	
	/**
	 * No building id appears twice among the values, so the reverse copy keeps every pair.
	 */
	private static Map<String, String> MALLID_TO_BUILDINGID = new HashMap<String, String>();
	private static Map<String, String> BUILDINGID_TO_MALLID = new HashMap<String, String>();
	static {
		MALLID_TO_BUILDINGID.put("1", "37");
		MALLID_TO_BUILDINGID.put("10", "3");
		MALLID_TO_BUILDINGID.put("8", "4");
		MALLID_TO_BUILDINGID.put("11", "5");

		MALLID_TO_BUILDINGID.put("7", "6");
		MALLID_TO_BUILDINGID.put("6", "7");
		MALLID_TO_BUILDINGID.put("2", "8");


		MALLID_TO_BUILDINGID.put("14", "9");
		MALLID_TO_BUILDINGID.put("13", "11");
		MALLID_TO_BUILDINGID.put("16", "12");
		MALLID_TO_BUILDINGID.put("17", "13");
		MALLID_TO_BUILDINGID.put("19", "14");
		MALLID_TO_BUILDINGID.put("15", "15");
		MALLID_TO_BUILDINGID.put("18", "16");
		MALLID_TO_BUILDINGID.put("20", "17");
		MALLID_TO_BUILDINGID.put("21", "18");
		MALLID_TO_BUILDINGID.put("22", "19");
		MALLID_TO_BUILDINGID.put("23", "20");
		MALLID_TO_BUILDINGID.put("24", "21");
		MALLID_TO_BUILDINGID.put("25", "22");
		MALLID_TO_BUILDINGID.put("26", "23");
		MALLID_TO_BUILDINGID.put("27", "24");
		MALLID_TO_BUILDINGID.put("28", "25");
		MALLID_TO_BUILDINGID.put("29", "26");
		MALLID_TO_BUILDINGID.put("30", "27");
		MALLID_TO_BUILDINGID.put("31", "28");
		MALLID_TO_BUILDINGID.put("32", "29");
		MALLID_TO_BUILDINGID.put("33", "30");
		MALLID_TO_BUILDINGID.put("34", "31");
		MALLID_TO_BUILDINGID.put("35", "32");
		MALLID_TO_BUILDINGID.put("36", "33");
		MALLID_TO_BUILDINGID.put("37", "34");
		MALLID_TO_BUILDINGID.put("38", "35");
		MALLID_TO_BUILDINGID.put("39", "36");

		MALLID_TO_BUILDINGID.put("42", "38");
		MALLID_TO_BUILDINGID.put("43", "39");

        MALLID_TO_BUILDINGID.put("45", "41");
        MALLID_TO_BUILDINGID.put("46", "40");

        MALLID_TO_BUILDINGID.put("48", "45");

		// The two schemes overlap numerically: mall "1" maps to building "37", while mall "37"
		// maps to building "34". Each id must go to the lookup for its own scheme.
		for (String mallid : MALLID_TO_BUILDINGID.keySet()) {
			String buildingid = MALLID_TO_BUILDINGID.get(mallid);
			BUILDINGID_TO_MALLID.put(buildingid, mallid);
		}

	}

	/**
	 * Returns null for a mall id not in the table, such as "3". For example, getBuildingId("45")
	 * gives "41".
	 */
	public static String getBuildingId (String mallId) {
		return MALLID_TO_BUILDINGID.get(mallId);
	}

	/**
	 * Inverse of getBuildingId, so getMallId("41") gives "45". Unknown or null ids give null.
	 */
	public static String getMallId (String buildingId) {
		return BUILDINGID_TO_MALLID.get(buildingId);
	}
	
}
