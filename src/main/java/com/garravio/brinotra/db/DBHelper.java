/*
 * Defines the SQLite schema of the brinotra.db file: nine tables, each with an autoincrement id, a
 * non-null mid and one or two non-null text payload columns. Android's SQLiteOpenHelper calls
 * onCreate when the file does not exist and onUpgrade when the stored version is below VERSION.
 * Every statement uses CREATE TABLE if not exists, so running them again only adds tables that are
 * absent.
 */
package com.garravio.brinotra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public static String DB_NAME = "brinotra.db";
	/**
	 * Raising this number makes onUpgrade run the next time an existing database file is opened.
	 */
	private static final int VERSION = 4;
	
	/**
	 * The table classes in this package refer to these table and column names through literals and
	 * constants, so a rename here must be matched there.
	 */
	private String foodListSql 
	="CREATE TABLE if not exists Food(id INTEGER PRIMARY KEY AUTOINCREMENT, mid VARCHAR not null , foodInfo VARCHAR not null );";
	private String shopListSql 
	="CREATE TABLE if not exists Shop(id INTEGER PRIMARY KEY AUTOINCREMENT, mid VARCHAR not null , shopInfo VARCHAR not null );";
	private String mallInfoSql 
	="CREATE TABLE if not exists MallInfo(id INTEGER PRIMARY KEY AUTOINCREMENT, mid VARCHAR not null , info VARCHAR not null );";
	private String mallConfigSql 
	="CREATE TABLE if not exists MallConfig(id INTEGER PRIMARY KEY AUTOINCREMENT, mid VARCHAR not null , config VARCHAR not null );";
	private String mallSettingSql 
	="CREATE TABLE if not exists MallSetting(id INTEGER PRIMARY KEY AUTOINCREMENT, mid VARCHAR not null , setting VARCHAR not null );";
	private String parkListSql
			="CREATE TABLE if not exists ParkList(id INTEGER PRIMARY KEY AUTOINCREMENT, mid VARCHAR not null , mallParkListInfo VARCHAR not null , outParkListInfo VARCHAR not null );";
	private String cinemaListSql="CREATE TABLE if not exists CinemaList(id INTEGER PRIMARY KEY AUTOINCREMENT, mid VARCHAR not null , cinemaListInfo VARCHAR not null );";
	private String advertisementSql="CREATE TABLE if not exists Advertisement(id INTEGER PRIMARY KEY AUTOINCREMENT, mid VARCHAR not null , advertisementInfo VARCHAR not null );";
	private String mapSearchSql="CREATE TABLE if not exists MapSearch(id INTEGER PRIMARY KEY AUTOINCREMENT, mid VARCHAR not null , mapSearch VARCHAR not null );";

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DBHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	/**
	 * Uses the class VERSION; this is the constructor DBStorage opens the database with.
	 */
	public DBHelper(Context context, String name) {
		this(context, name, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("create a database: " + foodListSql);
		db.execSQL(foodListSql);
		System.out.println("create a database: " + shopListSql);
		db.execSQL(shopListSql);
		System.out.println("create a database: " + mallInfoSql);
		db.execSQL(mallInfoSql);
		System.out.println("create a database: " + mallConfigSql);
		db.execSQL(mallConfigSql);
		System.out.println("create a database: " + mallSettingSql);
		db.execSQL(mallSettingSql);
		System.out.println("create a database: " + parkListSql);
		db.execSQL(parkListSql);
		System.out.println("create a database: " + cinemaListSql);
		db.execSQL(cinemaListSql);
		System.out.println("create a database: " + advertisementSql);
		db.execSQL(advertisementSql);
		System.out.println("create a database: " + mapSearchSql);
		db.execSQL(mapSearchSql);
	}
	
	/**
	 * Keeps existing rows: the four statements and the repeated onCreate only create tables that
	 * are missing, so columns added to an existing table's SQL never reach databases already on a
	 * device.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("upgrade a database");
		db.execSQL(parkListSql);
		db.execSQL(cinemaListSql);
		db.execSQL(advertisementSql);
		db.execSQL(mapSearchSql);
		onCreate(db);
	}
}
