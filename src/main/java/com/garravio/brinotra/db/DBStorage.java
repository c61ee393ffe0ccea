/*
 * Thin wrapper over DBHelper that opens the writable or readable database for each insert, update,
 * delete or query and remembers the last handle in a field so closeDB can close it. Callers must
 * finish with a returned Cursor before calling closeDB.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBStorage {
	private SQLiteDatabase sqliteDatabase;
	private DBHelper dbHelper = null;

	public DBStorage(Context context){
		dbHelper = new DBHelper(context, DBHelper.DB_NAME);
	}

	public void insert(String tableName, ContentValues cv) {
		sqliteDatabase = dbHelper.getWritableDatabase();
		sqliteDatabase.insert(tableName, null, cv);
	}

	public void update(String tableName, ContentValues cv, String whereClause,
			String[] whereArgs) {
		sqliteDatabase = dbHelper.getWritableDatabase();
		sqliteDatabase.update(tableName, cv, whereClause, whereArgs);
	}

	public void delete(String tableName, String whereClause, String[] whereArgs) {
		sqliteDatabase = dbHelper.getWritableDatabase();
		sqliteDatabase.delete(tableName, whereClause, whereArgs);
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		sqliteDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = sqliteDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		return cursor;
	}

	/**
	 * Does nothing before the first operation, since the field is still null; after a close, the
	 * next operation opens the database again through the helper.
	 */
	public void closeDB() {
		if(sqliteDatabase != null){
			sqliteDatabase.close();
		}
	}
}
