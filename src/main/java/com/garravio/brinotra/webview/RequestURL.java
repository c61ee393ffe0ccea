/*
 * Looks up a server-provided page address and returns it through a callback, showing a LoadingView
 * while the request runs. getUrl stores the loading view, and only type 1 starts a request, a POST
 * to Constant.LOTTERY_ORDER_LIST. The reply reaches the listener only when
 * CheckCallback.checkHttpResult returns 1.
 */
package com.garravio.brinotra.webview;

import android.content.Context;
import android.view.View;

import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 请求网站
public class RequestURL {
	/**
	 * Assigned on every getUrl call, so the latest caller's loading view is the one updated.
	 */
	private LoadingView loadingpage;
	private Context context;

	public RequestURL(Context context) {

		this.context = context;
	}

	public interface URLCompletedLinstener {

		public void onURLCompleted(String url);
	}

	public void getUrl(LoadingView loadingpage, int type, URLCompletedLinstener urlCompletedLinstener) {

		this.loadingpage = loadingpage;
		// Any type other than 1 starts no request and never calls the listener.
		if (type == 1) {
			getMyLottery(urlCompletedLinstener);
		}
	}

	private void getMyLottery(final URLCompletedLinstener urlCompletedLinstener) {

		loadingpage.setShowLoading(true);
		// Tapping the failed-load view repeats the same request with the same listener.
		loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getMyLottery(urlCompletedLinstener);
			}
		});
		Map<String, String> map = new HashMap<String, String>();

		WebAPI.getInstance(context).requestPost(Constant.LOTTERY_ORDER_LIST, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							JSONObject result = new JSONObject(response);

							if (CheckCallback.checkHttpResult(context, result) == 1) {
								// optString returns "" when olUrl is missing. A missing "d" object
								// throws JSONException, which is only logged, and the listener is
								// not called.
								String url = result.getJSONObject("d").optString("olUrl");

								urlCompletedLinstener.onURLCompleted(url);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

						// On a network error, loading is turned off and the listener is never
						// called.
						loadingpage.setShowLoading(false);
						Common.println("error:" + arg0.getMessage());
					}
				});
	}
}
