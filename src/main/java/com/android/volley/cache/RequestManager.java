/*
 * Holds one Volley request queue for the whole app in a static field. init creates it, and
 * getRequestQueue returns it, or null before init.
 */
package com.android.volley.cache;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 应用内共用的Volley请求队列，在Application.onCreate中初始化一次
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	private RequestManager() {
	}

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * init(Context)之前为null
	 */
	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
