/*
 * Parses the raw Alipay PayTask result string into its resultStatus and result values; empty input
 * leaves both null.
 */
package com.garravio.brinotra.pay;

import android.text.TextUtils;

/**
 * 支付宝支付结果：PayTask.pay 返回的串形如 resultStatus={9000};memo={...};result={...}，
 * 这里取出其中的 resultStatus 和 result。
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * 取 key={value} 中的 value；value 自身可以带花括号，到下一个 "};" 或最后一个 "}" 为止。没有该项时返回 null
	 */
	private String getValue(String rawResult, String key) {
		String prefix = key + "={";
		int start = -1;
		// key 要在串首或紧跟在 ";" 后面，免得 "result" 匹配到 "resultStatus" 里
		for (int i = rawResult.indexOf(prefix); i >= 0; i = rawResult.indexOf(prefix, i + 1)) {
			if (i == 0 || rawResult.charAt(i - 1) == ';') {
				start = i + prefix.length();
				break;
			}
		}
		if (start < 0) {
			return null;
		}
		// Continuing the trace, no "};" follows index 36, so end is the last '}' at 38 and the
		// value is "ok"; for resultStatus, start is 14 and "};" at 18 gives "9000".
		int end = rawResult.indexOf("};", start);
		if (end < 0) {
			end = rawResult.lastIndexOf("}");
		}
		// For example "result={ok" has no closing brace after start, so lastIndexOf returns an
		// earlier brace or -1 and the value is null.
		if (end < start) {
			return null;
		}
		return rawResult.substring(start, end);
	}

	/**
	 * 支付状态码，"9000"为支付成功
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * 本次支付的结果信息
	 */
	public String getResult() {
		return result;
	}
}
