/*
 * Holds a table from Bluetooth address strings to shop id strings in a public, mutable HashMap,
 * and the constructor fills it from the lowercase list only. HashMap keys match case-sensitively,
 * so lookups must use the same letter case as the stored addresses.
 */
package com.garravio.bledetector;

import java.util.HashMap;
import java.util.Map;

public class MacAddrToShopId {
	public HashMap<String, String> addrToId = null;
	/**
	 * Call initList afterwards to add the uppercase entries.
	 */
	public MacAddrToShopId(){
		addrToId = new HashMap<String,String>();
		initList1(null);
	}
	/**
	 * Repeated puts overwrite, so B4:99:4C:62:1B:22 ends up mapped to 14602, the last value
	 * written for it. This call adds only four distinct keys.
	 */
	public void initList(String json) {
		addrToId.put("B4:99:4C:62:1B:22", "14687");
		addrToId.put("B4:99:4C:62:1F:4D", "14600");
		addrToId.put("B4:99:4C:62:1B:04", "14601");
		addrToId.put("B4:99:4C:62:1A:7A", "14601");

		addrToId.put("B4:99:4C:62:1B:22", "14575");
		
		addrToId.put("B4:99:4C:62:1B:22", "14596");
		addrToId.put("B4:99:4C:62:1B:22", "14597");
		addrToId.put("B4:99:4C:62:1B:22", "14599");
		addrToId.put("B4:99:4C:62:1B:22", "14602");
	}
	public void initList1(String json) {
		// Every address here maps to the same id, and the repeated 78:a5:04:60:45:94 entries
		// collapse into one key.
		addrToId.put("c2:3a:f8:00:00:40", "14685");
		addrToId.put("c2:3a:f1:00:00:40", "14685");
		addrToId.put("c2:3a:f4:00:00:40", "14685");
		addrToId.put("c2:3a:e1:00:00:40", "14685");
		addrToId.put("c2:3a:ee:00:00:40", "14685");
		addrToId.put("c2:3a:e6:00:00:40", "14685");
		addrToId.put("c2:3a:f9:00:00:40", "14685");
		addrToId.put("c2:3a:fc:00:00:40", "14685");
		addrToId.put("c2:3a:dd:00:00:40", "14685");
		addrToId.put("c2:3a:e4:00:00:40", "14685");
		addrToId.put("c2:3a:fb:00:00:40", "14685");
		addrToId.put("c2:3a:da:00:00:40", "14685");
		addrToId.put("c2:3a:f6:00:00:40", "14685");
		addrToId.put("c2:3a:ef:00:00:40", "14685");
		addrToId.put("c2:3a:ea:00:00:40", "14685");
		addrToId.put("c2:3a:fd:00:00:40", "14685");
		addrToId.put("c2:3a:e2:00:00:40", "14685");
		addrToId.put("c2:3a:e3:00:00:40", "14685");
		addrToId.put("c2:3a:eb:00:00:40", "14685");
		addrToId.put("c2:3a:fa:00:00:40", "14685");
		addrToId.put("c2:3a:f5:00:00:40", "14685");
		addrToId.put("c2:3a:e7:00:00:40", "14685");
		addrToId.put("c2:3a:f7:00:00:40", "14685");
		addrToId.put("c2:3a:e5:00:00:40", "14685");
		addrToId.put("c2:3a:e9:00:00:40", "14685");
		addrToId.put("c2:3a:e0:00:00:40", "14685");
		addrToId.put("c2:3a:ed:00:00:40", "14685");
		addrToId.put("c2:3a:f2:00:00:40", "14685");
		addrToId.put("c2:3a:ec:00:00:40", "14685");
		addrToId.put("c2:3a:f3:00:00:40", "14685");
		addrToId.put("78:a5:04:60:45:94", "14685");
		addrToId.put("78:a5:04:60:45:94", "14685");
		addrToId.put("78:a5:04:60:45:94", "14685");
		addrToId.put("78:a5:04:60:45:94", "14685");
		addrToId.put("78:a5:04:60:45:94", "14685");
		addrToId.put("b4:99:4c:62:1d:2d", "14685");
		addrToId.put("b4:99:4c:62:21:14", "14685");
		addrToId.put("b4:99:4c:62:1b:31", "14685");
		addrToId.put("b4:99:4c:62:20:1e", "14685");
	}

	/**
	 * Returns the live map, so changes made through it show up in addrToId.
	 */
	public Map<String,String> getList(){
		return addrToId;
	}
}
