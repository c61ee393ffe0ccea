/*
 * Wraps one DBHelper and opens the database for each operation, keeping the last opened instance
 * in sqliteDatabase so that closeDB can close it. Callers keep this order: run the operation, read
 * and close any cursor, then call closeDB.
 */
package com.garravio.webcore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBStorage {
	private DBHelper dbHelper = null;
	private SQLiteDatabase sqliteDatabase;

	public DBStorage(Context context) {
		dbHelper = new DBHelper(context, DBHelper.DB_NAME);
	}

	public void insert(String tableName, ContentValues cv) {
		sqliteDatabase = dbHelper.getWritableDatabase();
		sqliteDatabase.insert(tableName, null, cv); // 插入一条记录
	}

	/**
	 * 更新单个或多个数据
	 * 
	 * @param tableName
	 *            表名
	 * @param cv
	 *            新的内容信息
	 * @param whereClause
	 *            条件字句
	 * @param whereArgs
	 * */
	public void update(String tableName, ContentValues cv, String whereClause,
			String[] whereArgs) {
		sqliteDatabase = dbHelper.getWritableDatabase();
		sqliteDatabase.update(tableName, cv, whereClause, whereArgs);
	}

	/**
	 * 删除单个或多个数据
	 * 
	 * @param tableName
	 *            表名
	 * @param whereClause
	 *            条件字句
	 * @param whereArgs
	 *            字段值
	 * */
	public void delete(String tableName, String whereClause, String[] whereArgs) {
		sqliteDatabase = dbHelper.getWritableDatabase();
		sqliteDatabase.delete(tableName, whereClause, whereArgs);
	}

	/**
	 * The returned cursor is tied to the open database, so it must be fully read before closeDB is
	 * called.
	 */
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		sqliteDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = sqliteDatabase.query(table, columns, selection,
				selectionArgs, groupBy, having, orderBy);
		return cursor;
	}

	public void closeDB() {
		// This is null only if no operation has run yet, and then there is nothing to close.
		if (null != sqliteDatabase) {
			sqliteDatabase.close();
		}
	}
}
