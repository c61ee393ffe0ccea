/*
 * Caches the cinema list JSON for the current mid, taken from Common.getMid, in the CinemaList
 * table, with the same read-then-update-or-insert pattern as AdvertisementDB and FoodDB. Each call
 * opens the database through DBStorage and closes it before returning.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class CinemaListDB {
	
	//数据库字段key
	public static final String CINEMA_LIST = "cinemaListInfo";
	public static final String MID = "mid";
	
	//数据库表名
	public static final String TABLE_NAME = "CinemaList";
	
	private DBStorage dbStorage;
	private Context context;

	public CinemaListDB(Context context) {
		this.context = context;
		 this.dbStorage = new DBStorage(context);
	}
	
	/**
	 * Gives null when nothing is cached or the cached text is not a JSON object, since the
	 * JSONException from parsing is caught.
	 */
	public JSONObject getCinemaListInfo(){
		String cinemaListJson = query(Common.getMid(context));
	     JSONObject object = null;
	      try {
	    	  object = new JSONObject(cinemaListJson);
	      } catch (JSONException e) {
			e.printStackTrace();
		}
	      return object;
	}
	
	/**
	 * Reads first so that one row per mid is kept: a non-empty current value means update where
	 * mid matches, an empty or missing one means insert.
	 */
	public void insertCinemaListInfo(String info) {
		String lastCinemaListInfo = query(Common.getMid(context));
		if (lastCinemaListInfo!=null&&!lastCinemaListInfo.equals("")) {
			 update(info);
		}else{
			 insert(info);
		}
	}

	private void insert(String info){
		ContentValues values = new ContentValues();
		values.put("mid", Common.getMid(context));
		values.put(CinemaListDB.CINEMA_LIST, info);
		dbStorage.insert(TABLE_NAME, values);
		dbStorage.closeDB();
	}
	
	private void update(String cinema_list_info) {
		ContentValues values = new ContentValues();
		values.put("mid", Common.getMid(context));
		values.put(CINEMA_LIST, cinema_list_info);
		dbStorage.update(TABLE_NAME, values, "mid=?", new String[] { Common.getMid(context) });
		dbStorage.closeDB();
	}
	
	private void delete() {
		dbStorage.delete(TABLE_NAME, "id=?", new String[] { "0" });
		dbStorage.closeDB();
	}
	
	private void delete(int id) {
		dbStorage.delete(TABLE_NAME, "id=?", new String[] { id + "" });
		dbStorage.closeDB();
	}

	private void delete(String mid) {
		dbStorage.delete(TABLE_NAME, MID + "=?", new String[] { mid });
		dbStorage.closeDB();
	}

	private String query(String mid){
		Cursor cursor = dbStorage.query(TABLE_NAME, new String[] {CINEMA_LIST }, 
				MID + "=?", new String[] { mid }, null, null, "id");  
		String cinemaListInfo = "";
		// Keeps the last row in id order, so the newest row for a mid is the one returned.
		while (cursor.moveToNext()) {
			cinemaListInfo = cursor.getString(cursor.getColumnIndex(CINEMA_LIST));
			Common.println("cinemaListInfoDB:mid:" + mid + ":cinemaListInfo:" + cinemaListInfo);
		}
		cursor.close();
		dbStorage.closeDB();
		return cinemaListInfo;
	}
	
	/**
	 * Reads every row of the table regardless of mid and logs each mid and list through
	 * Common.println.
	 */
	public String query() {
		Cursor cursor = dbStorage.query(TABLE_NAME, new String[] {MID, CINEMA_LIST }, null, 
				null, null, null, null);  
		String cinemaListInfo = "";
		while (cursor.moveToNext()) {
			String mid = cursor.getString(cursor.getColumnIndex(MID));
			String info = cursor.getString(cursor.getColumnIndex(CINEMA_LIST));
			Common.println("cinemaListInfoDB:mid:" + mid + ":cinemaListInfo:" + info);
		}
		cursor.close();
		dbStorage.closeDB();
		return cinemaListInfo;
	}

}
