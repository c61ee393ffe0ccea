/*
 * Builds a Toast whose view is white, centred text on a rounded background, no wider than four
 * fifths of the screen so long text wraps. The caller still has to call show on the returned
 * Toast.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 显示长文字的Toast：多行居中，宽度不超过屏幕的五分之四
 */
public class CustomToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		float density = context.getResources().getDisplayMetrics().density;
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		// On a screen 1080 px wide, the maximum text width is 1080 * 4 / 5 = 864 px.
		textView.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
		// The 12 dp padding and the 6 dp corner radius are scaled by density, so they are 36 px
		// and 18 px at density 3.
		int padding = (int) (12 * density);
		textView.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(6 * density);
		textView.setBackground(background);

		Toast toast = new Toast(context);
		toast.setView(textView);
		toast.setDuration(duration);
		return toast;
	}
}
