/*
 * Shows one message's title, creation time and content, parsed from the JSON string in the
 * "jsonObject" extra. The shared notification-details layout is adapted by hiding its loading page
 * and photo and by setting the header title. The back button finishes the activity.
 */
package com.garravio.brinotra.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情（消息类型998）：显示消息的标题、时间和内容。
 * 消息由 MessageUtil 以 JSON 字符串放在 extra "jsonObject" 中传入。
 */
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_notificationdetails);

		findViewById(R.id.loadingpage).setVisibility(View.GONE);
		findViewById(R.id.mall_notifucationdetails_photo).setVisibility(View.GONE);
		findViewById(R.id.new_back).setOnClickListener(this);
		((TextView) findViewById(R.id.text)).setText(R.string.message_fragment_v2_message_center);

		// Starts as an empty object, so a JSONException leaves every field blank instead of
		// stopping the screen.
		JSONObject message = new JSONObject();
		try {
			message = new JSONObject(getIntent().getStringExtra("jsonObject"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.mall_notifucationdetails_title)).setText(message.optString("title"));
		((TextView) findViewById(R.id.mall_notifucationdetails_time)).setText(message.optString("createTime"));
		((TextView) findViewById(R.id.mall_notifucationdetails_content)).setText(message.optString("content"));
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so other ids are ignored.
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
