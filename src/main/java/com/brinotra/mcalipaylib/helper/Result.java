/*
 * Turns a delimited key=value string into a JSONObject, removing one pair of surrounding braces or
 * quotes from each value.
 */
package com.brinotra.mcalipaylib.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旧版支付宝 AliPay.pay 的返回串：resultStatus={9000};memo={...};result={...}，
 * result 里又是 partner="..."&success="true"&... 的形式。
 */
public class Result {
	private String result;

	public Result(String result) {
		this.result = result;
	}

	/**
	 * 按 split 拆成 key=value，去掉值外面的 {} 或 ""，放进 JSONObject
	 */
	public JSONObject string2JSON(String src, String split) {
		JSONObject json = new JSONObject();
		if (src == null) {
			return json;
		}
		// split takes a regular expression, so separators such as | need escaping. For example,
		// splitting resultStatus={9000};memo={} on ";" gives resultStatus "9000" and memo "".
		for (String item : src.split(split)) {
			int index = item.indexOf('=');
			// Items without '=', or with an empty key, are skipped. Only the first '=' splits, so
			// a value may contain more of them.
			if (index <= 0) {
				continue;
			}
			String key = item.substring(0, index);
			String value = item.substring(index + 1);
			if (value.length() >= 2 && ((value.startsWith("{") && value.endsWith("}"))
					|| (value.startsWith("\"") && value.endsWith("\"")))) {
				value = value.substring(1, value.length() - 1);
			}
			try {
				json.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
}
