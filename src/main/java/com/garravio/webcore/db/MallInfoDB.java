/*
 * Maps the MallInfo table, a mid plus an info text, using the same insert, update, delete and
 * lookup pattern as the other per-mid classes. Each call opens and closes the database through
 * DBStorage. Apart from the constructor, query() is the only public method; the keyed lookup and
 * all writes are private to the class.
 */
package com.garravio.webcore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class MallInfoDB {
	public static final String TABLE_NAME = "MallInfo";

	public static final String MID = "mid";
	public static final String MALL_INFO = "info";

	/**
	 * Used only to build dbStorage in the constructor.
	 */
	private Context context;
	private DBStorage dbStorage;

	/**
	 * @param ctx
	 *            在Activity中把this传进来即可；在BroadcastReceiver中把context参数传进来即可
	 * */
	public MallInfoDB(Context ctx) {
		this.context = ctx;
		dbStorage = new DBStorage(context);
	}

	private void insert(String mid, String info) {
		ContentValues values = new ContentValues();
		values.put(MID, mid);
		values.put(MALL_INFO, info);
		dbStorage.insert(TABLE_NAME, values);
		dbStorage.closeDB();
	}

	private void update(String mid, String mall_config_info) {

		ContentValues values = new ContentValues();
		values.put(MID, mid);
		values.put(MALL_INFO, mall_config_info);
		dbStorage.update(TABLE_NAME, values, MID + "=?",
				new String[] { mid });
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

	private String query(String mid) {
		String mallInfo = "";

		Cursor cursor = dbStorage.query(TABLE_NAME, new String[] { MALL_INFO },
				MID + "=?", new String[] { mid }, null, null, "id");

		// Rows come by ascending id and each one overwrites mallInfo, so the newest row for the
		// mid is returned. When no row matches, the result is an empty string.
		while (cursor.moveToNext()) {
			mallInfo = cursor.getString(cursor.getColumnIndex(MALL_INFO));
		}
		cursor.close();
		dbStorage.closeDB();
		return mallInfo;
	}

	/**
	 * 遍历所有配置信息，返回空字符串
	 * */
	public String query() {
		String mallInfo = "";

		Cursor cursor = dbStorage.query(TABLE_NAME,
				new String[] { MID, MALL_INFO }, null, null, null, null, null);

		while (cursor.moveToNext()) {
			// The values are read and thrown away; the loop only walks the table before the cursor
			// and the database are closed.
			cursor.getString(cursor.getColumnIndex(MID));
			cursor.getString(cursor.getColumnIndex(MALL_INFO));
		}
		cursor.close();
		dbStorage.closeDB();
		return mallInfo;
	}
}
