/*
 * Opens a full-screen dialog with one food item's name, description and price text, and loads its
 * picture from url through the shared DownImage instance. Each call creates a separate Dialog with
 * no reference kept, so only its own close icon can dismiss it.
 */
package com.garravio.brinotra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;

public class FoodImageDialog {
	
	public static void dialogShow(Context mContext, String foodName, String foodInfo, String standard, String url){
		final Dialog dialog = new Dialog(mContext, R.style.FullScreenDialog);
		dialog.setContentView(R.layout.food_img_show);
		// Touching outside does nothing, which leaves the close icon as the tap target for
		// closing.
		dialog.setCanceledOnTouchOutside(false);
		ImageView food_img = (ImageView) dialog.findViewById(R.id.food_img);
		ImageView food_img_close = (ImageView) dialog.findViewById(R.id.food_img_close);
		TextView food_name = (TextView) dialog.findViewById(R.id.food_name);
		TextView food_price = (TextView) dialog.findViewById(R.id.food_price);
		TextView food_info = (TextView) dialog.findViewById(R.id.food_info);
		food_name.setText(foodName);
		food_info.setText(foodInfo);
		// The standard argument is the text that fills the price view.
		food_price.setText(standard);
		food_img_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		DownImage downImage = DownImage.getInstance(mContext);
		downImage.singleDownloadImg(food_img, url, 230, 175);
		dialog.show();
	}
}
