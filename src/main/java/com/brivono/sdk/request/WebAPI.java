/*
 * Sends form-style HTTP requests through one Volley RequestQueue, built from the context given to
 * the first getInstance call. All four requestPost and requestGet overloads go through request.
 * request logs the URL and params, builds a StringRequest (params as the body for POST, as the
 * query string for GET), tags it with the URL and queues it with a 60-second timeout and no
 * retries. Queued requests can later be cancelled by tag through cancelAllByTag.
 */
package com.brivono.sdk.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brivono.sdk.util.Common;

import java.util.Map;

public class WebAPI {
	private static final String TAG = WebAPI.class.getSimpleName();
	private Context context;
	private static WebAPI api = null;
	private RequestQueue requestQueue;

	public WebAPI(Context context) {
		this.context = context;
		requestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * Lazy singleton with no locking: the first caller's context creates the queue, and contexts
	 * passed on later calls are ignored.
	 */
	public static WebAPI getInstance(Context context) {
		if (null == api) {
			api = new WebAPI(context);
		}
		return api;
	}

	/**
	 * 以post出请求
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @param listener
	 *            请求监听
	 * @param errListener
	 *            错误监听
	 */
	public void requestPost(int mid, String url, final Map<String, String> params, Listener<String> listener,
			ErrorListener errListener) {
		request(Method.POST, mid, url, params, listener, errListener);
	}

	public void requestPost(String url, final Map<String, String> params, Listener<String> listener,
			ErrorListener errListener) {
		request(Method.POST, -1, url, params, listener, errListener);
	}

	public void requestGet(int mid, String url, final Map<String, String> params, Listener<String> listener,
			ErrorListener errListener) {
		request(Method.GET, mid, url, params, listener, errListener);
	}

	public void requestGet(String url, final Map<String, String> params, Listener<String> listener,
			ErrorListener errListener) {
		request(Method.GET, -1, url, params, listener, errListener);
	}

	public void cancelAll(Context context) {
		requestQueue.cancelAll(context);
	}

	/**
	 * A null tag is skipped here instead of being handed to Volley.
	 */
	public void cancelAllByTag(Object object) {
		if (object != null) {
			requestQueue.cancelAll(object);
		}
	}

	/**
	 * Builds a form request whose body is the given map; Volley reads it through getParams, so for
	 * GET the map is appended to the URL as a query instead.
	 */
	private void request(int method, int mid, String url, final Map<String, String> params, Listener<String> listener,
			ErrorListener errListener) {
		log(url, params);
		// For GET the map goes into the URL through withQuery; getParams still returns it, but
		// Volley only reads it as a body for POST.
		StringRequest postRequest = new StringRequest(method, method == Method.GET ? withQuery(url, params) : url,
				listener, errListener) {

			@Override
			protected Map<String, String> getParams() {
				return params;
			}

		};
		/**
		 * 失败不重试
		 */
		postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.1f));
		// The tag is the URL as passed in, before any query is appended, so cancelAllByTag with
		// that same URL string cancels the request.
		postRequest.setTag(url);
		requestQueue.add(postRequest);
		// Volley.newRequestQueue already started the queue; start stops and recreates its
		// dispatcher threads on each call.
		requestQueue.start();
	}

	/**
	 * Entries whose key or value is null are skipped, and Uri.Builder percent-encodes each pair,
	 * so a=1 and b="x y" append ?a=1&b=x%20y in the map's iteration order; a null map throws.
	 */
	private static String withQuery(String url, final Map<String, String> params) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
		}
		return builder.build().toString();
	}

	/**
	 * Builds "key=value&" pairs for the debug line, skipping null keys or values; nothing is
	 * encoded here, so the logged text can differ from the real GET URL.
	 */
	private void log(String url, final Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();

				sb.append(key + "=" + value + "&");
			}
		}

		// Drops the final '&'; with an empty map, or one whose entries are all null, the builder
		// stays empty and the line ends in a bare '?'.
		if (sb.length() > 0)
			sb = sb.delete(sb.length() - 1, sb.length());

		Common.println(TAG, "请求参数:" + url + "?" + sb.toString());

	}
}
