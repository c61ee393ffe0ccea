/*
 * Caches one food info JSON string per mid, taken from Common.getMid, in the Food table;
 * insertShopInfo writes it and getMallInfo parses it back, both working on the foodInfo column. A
 * read precedes every write to choose between update and insert, and the database is closed after
 * each operation.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodDB {
	
	//数据库字段key
	public static final String FOOD_INFO = "foodInfo";
	public static final String MID = "mid";
	
	//数据库表名
	public static final String TABLE_NAME = "Food";
	
	private DBStorage dbStorage;
	private Context context;

	public FoodDB(Context context) {
		this.context = context;
		 this.dbStorage = new DBStorage(context);
	}
	
	/**
	 * Parses the Food row for the current mid; returns null when there is no row, since parsing ""
	 * throws JSONException, which is caught.
	 */
	public JSONObject getMallInfo(){
		String shopJson = query(Common.getMid(context));
	     JSONObject object = null;
	      try {
	    	  object = new JSONObject(shopJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	      return object;
	}
	
	/**
	 * Updates all rows for the current mid when their latest value is non-empty, otherwise
	 * inserts, so normally one row per mid exists.
	 */
	public void insertShopInfo(String info) {
		String lastMallInfo = query(Common.getMid(context));
		if (lastMallInfo!=null&&!lastMallInfo.equals("")) {
			 update(info);
		}else{
			 insert(info);
		}
	}

	private void insert(String info){
		ContentValues values = new ContentValues();
		values.put("mid", Common.getMid(context));
		values.put("foodInfo", info);
		dbStorage.insert("Food", values);
		dbStorage.closeDB();
	}
	
	private void update(String mall_config_info) {
		ContentValues values = new ContentValues();
		values.put("mid", Common.getMid(context));
		values.put("foodInfo", mall_config_info);
		dbStorage.update("Food", values, "mid=?", new String[] { Common.getMid(context) });
		dbStorage.closeDB();
	}
	
	private void delete() {
		dbStorage.delete("Food", "id=?", new String[] { "0" });
		dbStorage.closeDB();
	}
	
	private void delete(int id) {
		dbStorage.delete("Food", "id=?", new String[] { id + "" });
		dbStorage.closeDB();
	}

	private void delete(String mid) {
		dbStorage.delete("Food", "mid=?", new String[] { mid });
		dbStorage.closeDB();
	}

	private String query(String mid){
		Cursor cursor = dbStorage.query("Food", new String[] {"foodInfo" }, 
				"mid=?", new String[] { mid }, null, null, "id");  
		String mallInfo = "";
		// Ordered by id, so the loop ends holding the foodInfo of the last inserted row, or "" if
		// none matched.
		while (cursor.moveToNext()) {
			mallInfo = cursor.getString(cursor.getColumnIndex(FOOD_INFO));
			Common.println("MallInfoDB:mid:" + mid + ":mallInfo:" + mallInfo);
		}
		cursor.close();
		dbStorage.closeDB();
		return mallInfo;
	}
	
	/**
	 * Logs the mid and foodInfo of every row through Common.println, across all mids.
	 */
	public String query() {
		Cursor cursor = dbStorage.query("Food", new String[] {MID, FOOD_INFO }, null, 
				null, null, null, null);  
		String mallInfo = "";
		while (cursor.moveToNext()) {
			String mid = cursor.getString(cursor.getColumnIndex(MID));
			String info = cursor.getString(cursor.getColumnIndex(FOOD_INFO));
			Common.println("MallInfoDB:mid:" + mid + ":info:" + info);
		}
		cursor.close();
		dbStorage.closeDB();
		return mallInfo;
	}

}
