/*
 * Stores the state of a movie booking as strings: chosen seats, seat status and seat time, an
 * access token with its expiry, a member card's name, balance and event, and the user's phone.
 * Each value sits under its own MovieData_ key in SharedPreferencesData with a getter and a
 * setter, and the phone also has a delete method. Getters turn a null read into "", and nothing
 * here parses numbers, so balance and expiry come back as text.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 * 电影接口信息数据存储类
 */
public class MovieData {

	private static String movie_seat= "MovieData_movie_seat";
	/**
	 * The field seat_status writes the key MovieData_movie_status; the string, not the field name,
	 * defines the stored entry.
	 */
	private static String seat_status= "MovieData_movie_status";
	private static String seat_time= "MovieData_seat_time";
	private static String movie_token= "MovieData_movie_token";
	/**
	 * The token and its expiry are separate keys, so a caller updating the token must also write
	 * the expiry to keep the pair consistent.
	 */
	private static String movie_expires_in= "MovieData_movie_expires_in";
	private static String movie_card_name= "MovieData_movie_card_name";
	private static String movie_card_balance= "MovieData_movie_card_balance";
	private static String movie_card_event= "MovieData_movie_card_event";
	private static String movie_phone= "MovieData_movie_phone";
	
	public static String getUserPhone(Context pContext) {
		String activeKey = SharedPreferencesData.getInstance(pContext).getSharedPreferences(movie_phone);
		return activeKey == null ? "" : activeKey;
	}

	public static void setUserPhone(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(movie_phone, pValue);
	}

	/**
	 * Only the phone can be removed; the other movie values are cleared only by overwriting them.
	 */
	public static void delUserPhone(Context pContext) {
		SharedPreferencesData.getInstance(pContext).removeSharedPreferences(movie_phone);
	}
	
	/**
	 * Returned as saved text; callers must parse it to get a number, and "" means nothing was
	 * read.
	 */
	public static String getMovieCardBalance(Context pContext) {
		String data = SharedPreferencesData.getInstance(pContext).getSharedPreferences(movie_card_balance);
		return data == null ? "" : data;
	}
	
	public static void setMovieCardBalance(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(movie_card_balance, pValue);
	}
	
	
	public static String getMovieCardEvent(Context pContext) {
		String data = SharedPreferencesData.getInstance(pContext).getSharedPreferences(movie_card_event);
		return data == null ? "" : data;
	}
	
	public static void setMovieCardEvent(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(movie_card_event, pValue);
	}
	
	
	public static String getMovieCardName(Context pContext) {
		String data = SharedPreferencesData.getInstance(pContext).getSharedPreferences(movie_card_name);
		return data == null ? "" : data;
	}
	
	public static void setMovieCardName(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(movie_card_name, pValue);
	}
	
	/**
	 * The expiry is kept as a string, so any time comparison happens in callers.
	 */
	public static String getMovieExpires(Context pContext) {
		String data = SharedPreferencesData.getInstance(pContext).getSharedPreferences(movie_expires_in);
		return data == null ? "" : data;
	}
	
	public static void setMovieExpires(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(movie_expires_in, pValue);
	}
	
	public static String getMovieToken(Context pContext) {
		String data = SharedPreferencesData.getInstance(pContext).getSharedPreferences(movie_token);
		return data == null ? "" : data;
	}
	
	public static void setMovieToken(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(movie_token, pValue);
	}
	
	
	public static String getMovieSeatTime(Context pContext) {
		String data = SharedPreferencesData.getInstance(pContext).getSharedPreferences(seat_time);
		return data == null ? "" : data;
	}
	
	public static void setMovieSeatTime(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(seat_time, pValue);
	}
	
	public static String getMovieStatus(Context pContext) {
		String data = SharedPreferencesData.getInstance(pContext).getSharedPreferences(seat_status);
		return data == null ? "" : data;
	}
	
	public static void setMovieStatus(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(seat_status, pValue);
	}
	
	/**
	 * The seat selection is one string whose format is set by whoever calls setMovieSeat.
	 */
	public static String getMovieSeat(Context pContext) {
		String data = SharedPreferencesData.getInstance(pContext).getSharedPreferences(movie_seat);
		return data == null ? "" : data;
	}
	
	public static void setMovieSeat(Context pContext, String pValue) {
		SharedPreferencesData.getInstance(pContext).setSharedPreferences(movie_seat, pValue);
	}

}
