/*
 * Caches one advertisement JSON string per mid in the Advertisement table, with mid taken from
 * Common.getMid. insertAdvertisementInfo reads the current value first to choose between update
 * and insert, and getAdvertisement reads it back as a JSONObject. Every operation goes through
 * DBStorage and closes the database right after, so no connection stays open between calls.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementDB {
	
	//数据库字段key
	public static final String ADVERTISEMENT_INFO = "advertisementInfo";
	public static final String MID = "mid";
	
	//数据库表名
	public static final String TABLE_NAME = "Advertisement";
	
	private DBStorage dbStorage;
	private Context context;

	public AdvertisementDB(Context context) {
		this.context = context;
		 this.dbStorage = new DBStorage(context);
	}
	
	/**
	 * Returns null when no row exists, because query then yields "" and new JSONObject("") throws
	 * JSONException, which is caught and printed; malformed stored JSON gives null the same way.
	 */
	public JSONObject getAdvertisement(){
		String advertisementJson = query(Common.getMid(context));
	     JSONObject object = null;
	      try {
	    	  object = new JSONObject(advertisementJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	      return object;
	}
	
	public void insertAdvertisementInfo(String info) {
		String lastAdvertisementInfo = query(Common.getMid(context));
		// A stored non-empty value triggers an update of every row with this mid; otherwise a new
		// row is inserted, so a mid whose stored info is "" gets a second row beside the old one.
		if (lastAdvertisementInfo!=null&&!lastAdvertisementInfo.equals("")) {
			 update(info);
		}else{
			 insert(info);
		}
	}

	private void insert(String info){
		ContentValues values = new ContentValues();
		values.put("mid", Common.getMid(context));
		values.put("advertisementInfo", info);
		dbStorage.insert("Advertisement", values);
		dbStorage.closeDB();
	}
	
	private void update(String mall_config_info) {
		ContentValues values = new ContentValues();
		values.put("mid", Common.getMid(context));
		values.put("advertisementInfo", mall_config_info);
		dbStorage.update("Advertisement", values, "mid=?", new String[] { Common.getMid(context) });
		dbStorage.closeDB();
	}
	
	private void delete() {
		dbStorage.delete("Advertisement", "id=?", new String[] { "0" });
		dbStorage.closeDB();
	}
	
	private void delete(int id) {
		dbStorage.delete("Advertisement", "id=?", new String[] { id + "" });
		dbStorage.closeDB();
	}

	public void delete(String mid) {
		dbStorage.delete("Advertisement", "mid=?", new String[] { mid });
		dbStorage.closeDB();
	}

	private String query(String mid){
		Cursor cursor = dbStorage.query(TABLE_NAME, new String[] {ADVERTISEMENT_INFO }, 
				MID + "=?", new String[] { mid }, null, null, "id");  
		String AdvertisementInfo = "";
		// Rows come ordered by id and each one overwrites the previous value, so with several rows
		// for one mid the highest id wins; with none the result stays "".
		while (cursor.moveToNext()) {
			AdvertisementInfo = cursor.getString(cursor.getColumnIndex(ADVERTISEMENT_INFO));
			Common.println("MallInfoDB:mid:" + mid + ":mallInfo:" + AdvertisementInfo);
		}
		cursor.close();
		dbStorage.closeDB();
		return AdvertisementInfo;
	}
	
	public String query() {
		Cursor cursor = dbStorage.query(TABLE_NAME, new String[] {MID, ADVERTISEMENT_INFO }, null, 
				null, null, null, null);  
		String AdvertisementInfo = "";
		while (cursor.moveToNext()) {
			String mid = cursor.getString(cursor.getColumnIndex(MID));
			String info = cursor.getString(cursor.getColumnIndex(ADVERTISEMENT_INFO));
			Common.println("MallInfoDB:mid:" + mid + ":info:" + info);
		}
		cursor.close();
		dbStorage.closeDB();
		return AdvertisementInfo;
	}

}
