// Stand-in for the Umeng share SDK (not served by any registry): an image to share, from a
// drawable, a bitmap or a URL; kept as given.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage implements UMediaObject {
	final int resId;
	final Bitmap bitmap;
	final String url;
	String title;

	public UMImage(Context context, int resId) {
		this(resId, null, null);
	}

	public UMImage(Context context, Bitmap bitmap) {
		this(0, bitmap, null);
	}

	public UMImage(Context context, String url) {
		this(0, null, url);
	}

	private UMImage(int resId, Bitmap bitmap, String url) {
		this.resId = resId;
		this.bitmap = bitmap;
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
