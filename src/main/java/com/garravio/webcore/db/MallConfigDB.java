/*
 * Keeps one JSON config text per mid in the MallConfig table and turns the current mid's row into
 * a MallConfig object. Writes take the mid from the caller, while getMallConfig reads under
 * Common.getMid(context), so a config stored for another mid is not seen there. Each call opens
 * and closes the database through DBStorage. insertMallInfo queries before it writes, to choose
 * between insert and update.
 */
package com.garravio.webcore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.webcore.BrinotraApplication;
import com.garravio.webcore.config.MallConfig;
import com.garravio.webcore.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class MallConfigDB {
	public static final String TABLE_NAME = "MallConfig";

	public static final String MID = "mid";
	public static final String MALL_CONFIG = "config";

	private Context context;
	private DBStorage dbStorage;

	public MallConfigDB() {
		// Uses the application instance as the context, for callers that have no context of their
		// own.
		this(BrinotraApplication.getInstance());
	}

	/**
	 * @param ctx
	 *            在Activity中把this传进来即可；在BroadcastReceiver中把context传进来即可
	 * */
	public MallConfigDB(Context ctx) {
		this.context = ctx;
		dbStorage = new DBStorage(context);
	}

	/**
	 * 获取MallCoo配置信息
	 * */
	public MallConfig getMallConfig() {
		MallConfig mallConfig = null;
		// No matching row gives an empty string, and JSONObject throws on it. The exception is
		// caught and null is returned, as it is for any JSONException raised while building the
		// MallConfig.
		String configJson = query(Common.getMid(context));
		JSONObject jObj;
		try {
			jObj = new JSONObject(configJson);
			mallConfig = new MallConfig(jObj);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return mallConfig;
	}

	public void insertMallInfo(String mid, String info) {
		// For example, the first call for mid "m1" finds "" and inserts a row. A second call for
		// "m1" finds the stored text and updates that row instead of adding another.
		String lastMallInfo = query(mid);
		if (null == lastMallInfo || lastMallInfo.equals("")) {
			insert(mid, info);
		} else {
			update(mid, info);
		}

	}

	private void insert(String mid, String info) {
		ContentValues values = new ContentValues();
		values.put(MID, mid);
		values.put(MALL_CONFIG, info);
		dbStorage.insert(TABLE_NAME, values);
		dbStorage.closeDB();
	}

	private void update(String mid, String mall_config_info) {

		ContentValues values = new ContentValues();
		values.put(MID, mid);
		values.put(MALL_CONFIG, mall_config_info);

		dbStorage.update(TABLE_NAME, values, MID + "=?",
				new String[]{mid});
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
		String mallInfo = "";

		Cursor cursor = dbStorage.query(TABLE_NAME,
				new String[] { MALL_CONFIG }, MID + "=?",
				new String[] { mid }, null, null, "id");

		// Rows come ordered by id, so when one mid has several rows, the text of the row with the
		// highest id is returned.
		while (cursor.moveToNext()) {
			mallInfo = cursor.getString(cursor.getColumnIndex(MALL_CONFIG));
		}
		cursor.close();
		dbStorage.closeDB();
		return mallInfo;
	}

	/**
	 * 输出所有配置信息，返回空字符串
	 * */
	private String query() {
		String mallInfo = "";

		Cursor cursor = dbStorage.query(TABLE_NAME, new String[] { MID,
				MALL_CONFIG }, null, null, null, null, null);

		while (cursor.moveToNext()) {
			String mid = cursor.getString(cursor.getColumnIndex(MID));
			String info = cursor.getString(cursor.getColumnIndex(MALL_CONFIG));
			Common.println("MallConfigDB:mid:" + mid + ":config:" + info);
		}
		cursor.close();
		dbStorage.closeDB();
		return mallInfo;
	}
}
