/*
 * Defines the schema behind the per-mid DB classes: each table holds an autoincrement id, a mid
 * and one text column. SQLiteOpenHelper calls onCreate the first time the file is opened. It calls
 * onUpgrade when the stored version is below the version passed to the constructor.
 */
package com.garravio.webcore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens brinotra.db at schema version 5 and creates the four per-mid JSON tables, each with an
 * autoincrement id.
 */
public class DBHelper extends SQLiteOpenHelper {
	public static String DB_NAME = "brinotra.db";
	/**
	 * Used by the two-argument constructor, which is the one DBStorage calls. Raising it makes
	 * existing installs run onUpgrade the next time the database is opened.
	 */
	private static final int VERSION = 5;

	private String mallConfigSql = "CREATE TABLE if not exists MallConfig(id INTEGER PRIMARY KEY AUTOINCREMENT, mid VARCHAR not null , config VARCHAR not null );";
	private String mallInfoSql = "CREATE TABLE if not exists MallInfo(id INTEGER PRIMARY KEY AUTOINCREMENT, mid VARCHAR not null , info VARCHAR not null );";
	private String advertisementSql = "CREATE TABLE if not exists Advertisement(id INTEGER PRIMARY KEY AUTOINCREMENT, mid VARCHAR not null , advertisementInfo VARCHAR not null );";
	private String tabHeaderSql = "CREATE TABLE if not exists TabHeader(id INTEGER PRIMARY KEY AUTOINCREMENT, mid VARCHAR not null , tabheaderinfo VARCHAR not null );";

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public DBHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public DBHelper(Context context, String name) {
		this(context, name, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("create a database: " + mallConfigSql);
        db.execSQL(mallConfigSql);
        System.out.println("create a database: " + mallInfoSql);
        db.execSQL(mallInfoSql);
        System.out.println("create a database: " + advertisementSql);
        db.execSQL(advertisementSql);
        System.out.println("create a database: "+tabHeaderSql);
        db.execSQL(tabHeaderSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("upgrade a database");
		// Every statement uses "if not exists", so on an existing database only missing tables are
		// added and rows in existing tables are kept. The onCreate call below relies on the same
		// guard.
		db.execSQL(advertisementSql);
		db.execSQL(tabHeaderSql);
		onCreate(db);
	}
}
