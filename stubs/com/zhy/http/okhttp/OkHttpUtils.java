// Stand-in for the okhttputils library (com.zhy, not served by any registry the build uses): hands
// requests on to okhttp3. execute() runs the request on the client's threads and delivers the
// answer (or the error; HTTP codes other than 2xx count as errors) on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
	private static volatile OkHttpUtils instance;
	private final OkHttpClient client;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private OkHttpUtils(OkHttpClient client) {
		this.client = client != null ? client : new OkHttpClient();
	}

	public static synchronized OkHttpUtils initClient(OkHttpClient client) {
		instance = new OkHttpUtils(client);
		return instance;
	}

	public static synchronized OkHttpUtils getInstance() {
		if (instance == null)
			instance = new OkHttpUtils(null);
		return instance;
	}

	public OkHttpClient getOkHttpClient() {
		return client;
	}

	public <T> void execute(Request request, final Callback<T> callback, final int id) {
		client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliverError(callback, call, e, id);
			}

			@Override
			public void onResponse(final Call call, Response response) {
				try {
					if (!response.isSuccessful())
						throw new IOException("request failed, response's code is : " + response.code());
					final T result = callback.parseNetworkResponse(response, id);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(result, id);
						}
					});
				} catch (Exception e) {
					deliverError(callback, call, e, id);
				} finally {
					response.close();
				}
			}
		});
	}

	private <T> void deliverError(final Callback<T> callback, final Call call, final Exception e, final int id) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(call, e, id);
			}
		});
	}
}
