/*
 * Shows the member's current parking points, fetched from GET_VIP_CARD_BONUS with "type" set to
 * "22". onCreate binds the header and text views, starts the request and lets a tap on the
 * load-failure view run the request again. On a success result the points from "d"."p" go into the
 * score view; otherwise the server's message is set on the loading view.
 */
package com.garravio.brinotra.user.tickets;

import android.os.Bundle;
import android.view.View;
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

public class MallVipCarPointQueryActivity extends BaseActivity implements View.OnClickListener{
	private TextView score,scoreName;
	private Header header;
	private LoadingView loadingView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_total_score_qurey);
		getView();
		getData();
		// Retry repeats the whole getData request, including showing the loading state again.
		loadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}
	
	private void getView(){
		score = (TextView) findViewById(R.id.score);
		scoreName=(TextView)findViewById(R.id.score_name);
		header = (Header) findViewById(R.id.header);
		loadingView = (LoadingView) findViewById(R.id.loadingpage);
		header.setLeftClickListener(this);
		header.setHeaderText(R.string.mall_vip_car_point_query_activity_parking_score);
		scoreName.setText(R.string.mall_vip_car_point_query_activity_current_score);
	}
	private void getData() {
		loadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "22");
		WebAPI.getInstance(this).requestPost(Constant.GET_VIP_CARD_BONUS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The loading view is hidden as soon as any response arrives, before the
					// result code is checked.
					loadingView.setVisibility(View.GONE);
					JSONObject jsonObject = new JSONObject(response);
					int result = CheckCallback.checkHttpResult(MallVipCarPointQueryActivity.this, jsonObject);
					if(result == 1) {
						// optJSONObject returns null if "d" is missing, so a success result needs
						// a "d" object here.
						JSONObject json = jsonObject.optJSONObject("d");
						score.setText(json.optString("p"));
					} else {
						loadingView.setMessage(CheckCallback.getMessage(MallVipCarPointQueryActivity.this, jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the loading animation stops and the score view keeps whatever
				// text it had.
				loadingView.setShowLoading(false);
				Common.println("error:"+error.getMessage());
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The header's left button is routed here through setLeftClickListener(this); only the
		// R.id.new_back id closes the screen.
		case R.id.new_back:
			finish();
			break;
		}
	}
}
