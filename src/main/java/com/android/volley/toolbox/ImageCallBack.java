/*
 * Adapts image-loading callbacks to a Volley ImageLoader.ImageListener. A failure becomes
 * onErrorResponse with a VolleyError wrapping the failure cause. A completed bitmap is wrapped in
 * an ImageContainer keyed by the stored URL. Start and cancel events are ignored.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.view.View;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageCallBack implements ImageLoadingListener{

	private String rellayUrl;
	private ImageLoader.ImageListener listener;
	public ImageCallBack(String rellayUrl, ImageLoader.ImageListener listener){
		this.rellayUrl = rellayUrl;
		this.listener = listener;
	}
	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		listener.onErrorResponse(new VolleyError(failReason.getCause()));
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Each completion builds a new ImageLoader with both constructor arguments null, used only
		// to create the container; onResponse then gets false as isImmediate.
		ImageLoader.ImageContainer container = new ImageLoader(null, null).createImageContainer(loadedImage, rellayUrl, listener);
		listener.onResponse(container, false);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

}
