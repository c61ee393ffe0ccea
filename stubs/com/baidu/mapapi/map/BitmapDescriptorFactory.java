// Stand-in for the Baidu map SDK (not served by any registry): builds BitmapDescriptor objects
// from a drawable (with the context given to SDKInitializer) or from a view drawn into a bitmap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		Context context = SDKInitializer.getContext();
		return new BitmapDescriptor(context == null ? null
				: BitmapFactory.decodeResource(context.getResources(), resId));
	}

	public static BitmapDescriptor fromView(View view) {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}
}
