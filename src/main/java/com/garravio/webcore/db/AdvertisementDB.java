/*
 * Stores one JSON text per mid in the Advertisement table and reads it back as a JSONObject. Reads
 * and writes use the mid from Common.getMid(context); only delete(String) takes a mid from the
 * caller. Each public call goes through DBStorage, which opens the database for that operation and
 * closes it with closeDB before returning. insertAdvertisementInfo runs query first and then picks
 * insert or update, so one write costs two open and close cycles.
 */
package com.garravio.webcore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.webcore.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementDB {
	public static final String TABLE_NAME = "Advertisement";

	public static final String MID = "mid";
	public static final String ADVERTISEMENT_INFO = "advertisementInfo";

	private Context context;
	private DBStorage dbStorage;

	/**
	 * @param ctx
	 *            在Activity中把this传进来即可；在BroadcastReceiver中把context参数传进来即可
	 * */
	public AdvertisementDB(Context ctx) {
		this.context = ctx;
		dbStorage = new DBStorage(context);
	}

	/**
	 * 获取Advertisement配置信息
	 * */
	public JSONObject getAdvertisement() {
		// When no row matches, query returns an empty string and JSONObject throws JSONException
		// for it. So null comes back both for a missing row and for text that is not a JSON
		// object.
		String advertisementJson = query(Common.getMid(context));
		JSONObject object;
		try {
			object = new JSONObject(advertisementJson);
		} catch (JSONException e) {
			object = null;
			e.printStackTrace();
		}
		return object;
	}

	public void insertAdvertisementInfo(String info) {
		// Works as an upsert: an empty result means this mid has no row, so a new row is inserted;
		// otherwise every row with this mid is overwritten. A stored empty info reads the same as
		// no row, so the next call inserts a further row.
		String lastAdvertisementInfo = query(Common.getMid(context));
		if (null == lastAdvertisementInfo || lastAdvertisementInfo.equals("")) {
			insert(info);
		} else {
			update(info);
		}

	}

	private void insert(String info) {
		ContentValues values = new ContentValues();
		values.put(MID, Common.getMid(context));
		values.put(ADVERTISEMENT_INFO, info);
		dbStorage.insert(TABLE_NAME, values);
		dbStorage.closeDB();
	}

	private void update(String mall_config_info) {

		ContentValues values = new ContentValues();
		values.put(MID, Common.getMid(context));
		values.put(ADVERTISEMENT_INFO, mall_config_info);
		// The mid is written again along with the info, but the where clause matches on that same
		// mid, so its value stays the same.
		dbStorage.update(TABLE_NAME, values, MID + "=?",
				new String[] { Common.getMid(context) });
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

	public void delete(String mid) {
		dbStorage.delete(TABLE_NAME, MID + "=?", new String[] { mid });
		dbStorage.closeDB();
	}

	private String query(String mid) {
		String advertisementInfo = "";

		Cursor cursor = dbStorage.query(TABLE_NAME,
				new String[] { ADVERTISEMENT_INFO }, MID + "=?",
				new String[] { mid }, null, null, "id");

		// Rows come ordered by id and each one overwrites the previous value, so the newest row
		// wins. For example, rows id 3 "{a}" and id 7 "{b}" for one mid return "{b}".
		while (cursor.moveToNext()) {
			advertisementInfo = cursor.getString(cursor
					.getColumnIndex(ADVERTISEMENT_INFO));
			Common.println("MallInfoDB:mid:" + mid + ":mallInfo:"
					+ advertisementInfo);
		}
		cursor.close();
		// The cursor is closed first because its rows come from the connection that closeDB shuts.
		dbStorage.closeDB();
		return advertisementInfo;
	}

	/**
	 * 输出所有配置信息，返回空字符串
	 * */
	public String query() {
		String advertisementInfo = "";

		Cursor cursor = dbStorage.query(TABLE_NAME, new String[] { MID,
				ADVERTISEMENT_INFO }, null, null, null, null, null);

		while (cursor.moveToNext()) {
			String mid = cursor.getString(cursor.getColumnIndex(MID));
			String info = cursor.getString(cursor.getColumnIndex(ADVERTISEMENT_INFO));
			Common.println("MallInfoDB:mid:" + mid + ":info:" + info);
		}
		cursor.close();
		dbStorage.closeDB();
		return advertisementInfo;
	}
}
