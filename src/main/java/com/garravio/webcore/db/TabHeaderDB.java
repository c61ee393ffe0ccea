/*
 * Keeps a JSON text per mid in the TabHeader table and returns it as a JSONObject. Reads and
 * writes come in two forms: one uses Common.getMid(context) and the other takes the mid from the
 * caller. Both forms go through the same private query, insert and update steps. The
 * insertTabHeaderInfo methods look up the current row first and then insert or update, and
 * DBStorage opens and closes the database for each step.
 */
package com.garravio.webcore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garravio.webcore.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class TabHeaderDB {
	public static final String TABLE_NAME = "TabHeader";

	public static final String MID = "mid";
	public static final String TABHEADER_INFO = "tabheaderinfo";

	private Context context;
	private DBStorage dbStorage;

	/**
	 * @param ctx
	 *            在Activity中把this传进来即可；在BroadcastReceiver中把context传进来即可
	 * */
	public TabHeaderDB(Context ctx) {
		this.context = ctx;
		dbStorage = new DBStorage(context);
	}

	/**
	 * 获取TabHeader配置信息
	 * */
	public JSONObject getTabHeaderInfo() {
		// A missing row yields an empty string, which the JSONObject constructor rejects. So null
		// comes back in that case, and also for text that is not a JSON object.
		String tanHeaderJson = query(Common.getMid(context));
		JSONObject object;
		try {
			object = new JSONObject(tanHeaderJson);
		} catch (JSONException e) {
			object = null;
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 获取指定mid的TabHeader配置信息
	 * */
	public JSONObject getTabHeaderInfo(String mid) {
		// Gives the same null results as the overload above, but for the given mid instead of the
		// one from the context.
		String tanHeaderJson = query(mid);
		JSONObject object;
		try {
			object = new JSONObject(tanHeaderJson);
		} catch (JSONException e) {
			object = null;
			e.printStackTrace();
		}
		return object;
	}

	public void insertTabHeaderInfo(String info) {
		String lastTabHeaderInfo = query(Common.getMid(context));
		if (null == lastTabHeaderInfo || lastTabHeaderInfo.equals("")) {
			insert(info);
		} else {
			update(info);
		}
	}

	/**
	 * Info comes first and mid second. Swapped arguments would still compile and would store the
	 * texts under the wrong key.
	 */
	public void insertTabHeaderInfo(String info, String mid) {
		String lastTabHeaderInfo = query(mid);
		// An empty stored value counts as absent, so for a row whose info is "" a second row is
		// inserted instead of the first being updated.
		if (null == lastTabHeaderInfo || lastTabHeaderInfo.equals("")) {
			insert(info, mid);
		} else {
			update(info, mid);
		}
	}

	/**
	 * 无条件的插入
	 */
	private void insert(String info) {
		ContentValues values = new ContentValues();
		values.put(MID, Common.getMid(context));
		values.put(TABHEADER_INFO, info);
		dbStorage.insert(TABLE_NAME, values);
		dbStorage.closeDB();
	}

	/**
	 * 无条件的修改
	 */
	private void update(String info) {

		ContentValues values = new ContentValues();
		values.put(MID, Common.getMid(context));
		values.put(TABHEADER_INFO, info);
		// The where argument is computed again from Common.getMid(context), and every row with
		// that mid gets the new info.
		dbStorage.update(TABLE_NAME, values, MID + "=?",
				new String[] { Common.getMid(context) });
		dbStorage.closeDB();
	}

	/**
	 * 指定mid 的插入
	 */
	private void insert(String info, String mid) {
		ContentValues values = new ContentValues();
		values.put(MID, mid);
		values.put(TABHEADER_INFO, info);
		dbStorage.insert(TABLE_NAME, values);
		dbStorage.closeDB();
	}

	/**
	 * 指定mid 的修改方法
	 */
	private void update(String info, String mid) {
		ContentValues values = new ContentValues();
		values.put(MID, mid);
		values.put(TABHEADER_INFO, info);
		dbStorage.update(TABLE_NAME, values, MID + "=?", new String[] { mid });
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
		String AdvertisementInfo = "";

		Cursor cursor = dbStorage.query(TABLE_NAME,
				new String[] { TABHEADER_INFO }, MID + "=?",
				new String[] { mid }, null, null, "id");

		// Rows come ordered by id, so the last matching row wins. For example, rows id 2 and id 5
		// for mid "m1" give the info of id 5.
		while (cursor.moveToNext()) {
			AdvertisementInfo = cursor.getString(cursor
					.getColumnIndex(TABHEADER_INFO));
			Common.println("TabHeaderInfo == mid:" + mid + ",Info:"
					+ AdvertisementInfo);
		}
		cursor.close();
		dbStorage.closeDB();
		return AdvertisementInfo;
	}

	/**
	 * 输出所有配置信息，返回空字符串
	 * */
	public String query() {
		String AdvertisementInfo = "";

		Cursor cursor = dbStorage.query(TABLE_NAME, new String[] { MID,
				TABHEADER_INFO }, null, null, null, null, null);

		// Each row is logged through Common.println, and nothing is collected into the returned
		// value.
		while (cursor.moveToNext()) {
			String mid = cursor.getString(cursor.getColumnIndex(MID));
			String info = cursor.getString(cursor.getColumnIndex(TABHEADER_INFO));
			Common.println("TabHeaderInfoDB -- mid:" + mid + ",info:" + info);
		}
		cursor.close();
		dbStorage.closeDB();
		return AdvertisementInfo;
	}
}
