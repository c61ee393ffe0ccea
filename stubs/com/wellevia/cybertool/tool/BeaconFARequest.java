// Stand-in for the Wellevia cybertool library (not served by any registry): an HTTP request run on
// the caller's thread (run()). POST sends params as a JSON body; GET sends none. succeed is set when
// the server answers 200 (and, with decodeJson, the answer is a JSON object, then in json).
// Subclasses read the outcome after super.run().
package com.wellevia.cybertool.tool;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BeaconFARequest implements Runnable {
	public enum HttpMethod {
		GET, POST
	}

	protected HttpMethod httpMethod = HttpMethod.GET;
	protected String url;
	protected JSONObject params;
	protected boolean decodeJson;
	protected BeaconRequestCallback callback;
	public boolean succeed;
	public String response;
	public JSONObject json;

	public BeaconFARequest(BeaconRequestCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(httpMethod.name());
			if (httpMethod == HttpMethod.POST && params != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(params.toString().getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) != -1;)
				buf.write(chunk, 0, n);
			in.close();
			response = buf.toString("UTF-8");
			if (decodeJson)
				json = new JSONObject(response);
			succeed = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
