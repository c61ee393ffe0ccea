// Stand-in for the okhttputils library (com.zhy, not served by any registry the build uses): an
// answer handler that reads the response body as text.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {
	@Override
	public String parseNetworkResponse(Response response, int id) throws Exception {
		return response.body().string();
	}
}
