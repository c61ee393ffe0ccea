/*
 * Asks the server for the overall mall navigation status and hands an integer back through
 * MallNavListener. getMallNav stores the listener, posts an empty parameter map to
 * GETMALLSUPPORTNAV, and on reply passes r when m is 1. If m is not 1 or the reply cannot be
 * parsed, it passes 0. On a network error only a log line is written and the listener is not
 * called.
 */
package com.garravio.brinotra.util;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallNavUtil {

	private final int GET_MALLNAV = 3;

	public MallNavUtil() {
	}
	/**
	 * 获取商场导航总按钮状态
	 * @param context 上下文
	 * @param mMallNavListener 回调
	 * */
	public void getMallNav(Context context, MallNavListener mMallNavListener) {
		// The listener goes into a field that the reply callback reads later, so a second call
		// before the first reply sends both results to the second listener.
		this.mMallNavListener = mMallNavListener;
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(context).requestPost(Constant.GETMALLSUPPORTNAV,map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						int result=0;
						try {
							JSONObject jobj = new JSONObject(response);
							// getInt throws when m is missing or not numeric, and likewise for r;
							// either way the catch leaves result at 0.
							if (jobj.getInt("m") == 1) {
								result=jobj.getInt("r");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(MallNavUtil.this.mMallNavListener!=null){
							MallNavUtil.this.mMallNavListener.getResult(result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The listener is not called on a request error, so a caller waiting for a
						// result gets none.
						Common.println("error:" + error.getMessage());
					}
				});
	}

	/**
	 * Overwritten by each getMallNav call and read when a reply arrives.
	 */
	MallNavListener mMallNavListener;

	public interface MallNavListener {
		/**
		 * 返回接口的r值，m不为1或解析失败时为0
		 * */
		public void getResult(int result);
	}

}
