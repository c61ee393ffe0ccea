/*
 * Fetches the hot-recommendation list and hands it to a RecommendWidget. init inflates the widget,
 * fires a POST to Constant.XYH_HOTRECOMMEND with an empty parameter map, and returns the widget at
 * once, so it is on screen before any data arrives. When the result check of a response returns 1,
 * its "d" array fills the widget. The retry callback passed through setRecommend simply repeats
 * getRecommend with the same item listener.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义最热推荐布局
 */
public class Recommend {
	private Context context;
	private RecommendWidget recommendWidget;

	public Recommend(Context context){
		this.context = context;
	}

	public View init(final HomeWidgetUtil.IClickListener itemClickListener){
		// Each call replaces recommendWidget. The request callbacks read this field, so they fill
		// whichever widget is current when the response arrives.
		recommendWidget = (RecommendWidget) LayoutInflater.from(context).inflate(R.layout.item_recommend, null);
		getRecommend(itemClickListener);
		return recommendWidget;
	}

	private void setRecommendData(JSONArray jsonArray, int bg, final HomeWidgetUtil.IClickListener itemClickListener){
		recommendWidget.setRecommend(jsonArray, bg, itemClickListener, new RecommendWidget.ILoadFail() {

			@Override
			public void onLoadFail() {
				// A retry reissues the same request with the same item listener.
				getRecommend(itemClickListener);
			}
		});
	}
	/**
	 * 最热推薦
	 */
	private void getRecommend(final HomeWidgetUtil.IClickListener itemClickListener) {
		Map<String, String> params = new HashMap<String, String>();
		WebAPI.getInstance(context).requestPost(Constant.XYH_HOTRECOMMEND, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The loading view is hidden before parsing, on success as on failure, so a body
				// that fails to parse leaves neither a loader nor items.
				recommendWidget.setLoadingVisibility(View.GONE);

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					HomeWidgetUtil.println("最热推荐：" + response);
					// Only result code 1 fills the widget; any other code leaves it as it is here.
					if(CheckCallback.checkHttpResult(context, jsonObject) == 1){
						// optJSONArray returns null when "d" is missing or not an array;
						// setRecommend then hides the title and list.
						setRecommendData(jsonObject.optJSONArray("d"), R.drawable.recommend_title_bg, itemClickListener);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				recommendWidget.setLoadingVisibility(View.GONE);
				// networkResponse is null when no HTTP response came back, for example on a
				// timeout, so the status code is logged only when present.
				if(error.networkResponse != null){
					HomeWidgetUtil.println("error:" + error.networkResponse.statusCode);
				}
				HomeWidgetUtil.println("error:" + error.getMessage());
			}
		});
	}
}
