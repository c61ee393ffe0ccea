/*
 * Shows the member's current consume score on one screen. onCreate binds the views, then getData
 * posts to Constant.GET_VIP_CARD_BONUS with type "21" through WebAPI. On success the loading view
 * is hidden and field "p" of the response's "d" object becomes the score text. On error only the
 * loading indicator is switched off. The load-fail listener reruns getData, and the header's back
 * arrow finishes the activity.
 */
package com.garravio.brinotra.user.tickets;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡消费积分查询
 */
public class MallVipConsumePointQueryActivity extends BaseActivity implements OnClickListener {
	private Header header;
	private TextView score, scoreName;
	private LoadingView loadingView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_total_score_qurey);
		// getView must run before getData, because getData uses loadingView and score, which are
		// only bound here.
		getView();
		getData();
		// A tap on the failed-load state sends the same request again through getData.
		loadingView.setOnLoadFailClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getData();
			}
		});
	}

	private void getView() {
		score = (TextView) findViewById(R.id.score);
		scoreName = (TextView) findViewById(R.id.score_name);
		header = (Header) findViewById(R.id.header);
		loadingView = (LoadingView) findViewById(R.id.loadingpage);
		header.setLeftClickListener(this);
		header.setHeaderText(R.string.mall_vip_consume_point_query_activity_consume_score);
		scoreName.setText(R.string.mall_vip_consume_point_query_activity_current_consume_score);
	}

	private void getData() {
		loadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "21");
		WebAPI.getInstance(this).requestPost(Constant.GET_VIP_CARD_BONUS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				try {
					// The loading view is hidden before parsing, so it is gone even when the body
					// is not valid JSON.
					loadingView.setVisibility(View.GONE);
					JSONObject obj = new JSONObject(arg0);
					// Only a result code of 1 updates the score; any other code leaves the text as
					// it was.
					int code = CheckCallback.checkHttpResult(MallVipConsumePointQueryActivity.this, obj);
					if (code == 1) {
						JSONObject json = obj.optJSONObject("d");
						score.setText(json.optString("p"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Unlike the success path, this does not set the loading view to GONE.
				loadingView.setShowLoading(false);
				Common.println("error:" + arg0.getMessage());
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

}
