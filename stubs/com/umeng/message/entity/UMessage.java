// Stand-in for the Umeng push SDK (not served by any registry): a push message, read from the
// message JSON ({"msg_id","display_type":"notification"|"custom",
// "body":{"title","text","custom","builder_id","after_open"},"extra":{...}}).
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
	public String title;
	public String text;
	public String custom;
	public int builder_id;
	public String after_open;
	public String msg_id;
	public String display_type;
	private final JSONObject raw;

	public UMessage(JSONObject json) throws JSONException {
		raw = json;
		msg_id = json.optString("msg_id");
		display_type = json.optString("display_type", "notification");
		JSONObject body = json.getJSONObject("body");
		title = body.optString("title");
		text = body.optString("text");
		custom = body.optString("custom");
		builder_id = body.optInt("builder_id");
		after_open = body.optString("after_open");
	}

	public JSONObject getRaw() {
		return raw;
	}
}
