/*
 * Binds a JSONArray of mall card objects into stacked card rows, in the same way as the shop card
 * adapter. Views are reused through a ViewHolder in the tag. Each row shows the "mn" mall name,
 * the "cn" number and the "n" holder name over a top-rounded background in the entry's "bg"
 * colour. A strip in the previous entry's colour sits above each card after the first, and a
 * bottom-rounded footer appears only on the last row. Colour handling strips '#' and falls back to
 * CD5C5C for an empty value. It also swaps a white "ffffff" for 7AC55F, in both the strip and the
 * card.
 */
package com.garravio.brinotra.user.vipcard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVipCardsMallAdapter_v2 extends BaseAdapter {
	private JSONArray mData;
	private LayoutInflater mInflater;
	private int mResID;
	private Context context;
	private ImageLoader mImageLoader;// 图片下载器

	public class ViewHolder {
		public TextView mallName;
		public TextView vipcardNo;
		public TextView score;
		public TextView vipcardUserName;
		public View vipcardBg;
		public View row;
		public View bottom;
	}

	public MyVipCardsMallAdapter_v2(Context context, JSONArray arr, int resID) {
		this.context = context;
		mData = arr;
		mResID = resID;
		mInflater = LayoutInflater.from(context);
		mImageLoader = DownImage.getInstance(context).getImageLoader();
	}

	@Override
	public int getCount() {
		return mData.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			// Gives null when this element is not a JSONObject; the exception is only logged.
			jsonObject = mData.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		View mainView = convertView;
		// A convertView without a tag is treated as unusable and replaced by a fresh inflate.
		if (convertView == null || convertView.getTag() == null) {
			mHolder = new ViewHolder();
			mainView = mInflater.inflate(mResID, null);
			mHolder.mallName = (TextView) mainView
					.findViewById(R.id.myvipcards_mall_item_mallname);
			mHolder.vipcardNo = (TextView) mainView
					.findViewById(R.id.myvipcards_mall_item_cardno);
			mHolder.vipcardUserName = (TextView) mainView
					.findViewById(R.id.myvipcards_mall_item_cardname);
			mHolder.score = (TextView) mainView
					.findViewById(R.id.myvipcards_mall_item_score);
			mHolder.vipcardBg = (View) mainView
					.findViewById(R.id.myvipcards_mall_item_vipcardbg);
			mHolder.row = (View) mainView
					.findViewById(R.id.myvipcards_mall_item_row);
			mHolder.bottom = (View) mainView
					.findViewById(R.id.myvipcards_mall_item_bottom);
			mainView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) mainView.getTag();
		}
		try {
			// The strip colour comes from entry position - 1, so it depends on list order.
			// Reordering the array changes every strip below the moved card.
			if (position > 0) {
				JSONObject premodel = mData.getJSONObject(position - 1);
				String preBg = premodel.getString("bg");
				if (preBg != null && preBg.contains("#"))
					preBg = preBg.replace("#", "");
				if (preBg == null || "".equals(preBg))
					preBg = "CD5C5C";
				// The fallback has to run before this check, because an empty "bg" must become
				// CD5C5C first. CD5C5C is not white, so it passes through unchanged.
				if (preBg.equalsIgnoreCase("ffffff"))
					preBg = "7AC55F";
				mHolder.row.setVisibility(View.VISIBLE);
				mHolder.row.setBackgroundColor(Color.parseColor("#" + preBg));
			} else {
				// INVISIBLE keeps the strip's height on the first row so that card lines up with
				// the others.
				mHolder.row.setVisibility(View.INVISIBLE);
			}
			JSONObject model = mData.getJSONObject(position);
			model.getString("sn");
			String strMallName = model.getString("mn");
			// An empty mall name clears the field explicitly, so a recycled row never shows the
			// previous card's name.
			if (!TextUtils.isEmpty(strMallName)) {
				mHolder.mallName.setText(strMallName);
			} else {
				mHolder.mallName.setText("");
			}
			mHolder.vipcardNo.setText("NO." + model.getString("cn"));
			mHolder.vipcardUserName.setText(model.getString("n"));
			Drawable[] array = new Drawable[2];

			GradientDrawable gd = new GradientDrawable();
			gd.setCornerRadii(new float[] { 15.0f, 15.0f, 15.0f, 15.0f, 0.0f,
					0.0f, 0.0f, 0.0f });

			String curBg = model.getString("bg");
			if (curBg != null && curBg.contains("#"))
				curBg = curBg.replace("#", "");
			if (curBg == null || "".equals(curBg))
				curBg = "CD5C5C";
			// Example: "#FFFFFF" loses the '#' to give "FFFFFF", matches ignoring case, and is
			// drawn as 7AC55F. Both fill and footer use this swapped value.
			if (curBg.equalsIgnoreCase("ffffff"))
				curBg = "7AC55F";

			// Parsing can throw IllegalArgumentException for bad hex, and that error is not caught
			// by the JSONException handler.
			gd.setColor(Color.parseColor("#" + curBg));

			GradientDrawable gd1 = new GradientDrawable();
			gd1.setCornerRadii(new float[] { 15.0f, 15.0f, 15.0f, 15.0f, 0.0f,
					0.0f, 0.0f, 0.0f });
			gd1.setStroke(1, context.getResources().getColor(R.color.white_text));
			array[0] = gd1;
			array[1] = gd;

			LayerDrawable lyd = new LayerDrawable(array);

			// The fill layer sits 2px below the 1px outline, so the outline shows as the card's
			// top edge.
			lyd.setLayerInset(1, 0, 2, 0, 0);

			mHolder.vipcardBg.setBackgroundDrawable(lyd);

			// Only the row where position + 1 equals the array length gets the footer.
			if (position + 1 == mData.length()) {
				Drawable[] array1 = new Drawable[2];
				GradientDrawable gd3 = new GradientDrawable();
				gd3.setCornerRadii(new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 15.0f,
						15.0f, 15.0f, 15.0f });
				gd3.setColor(Color.parseColor("#" + curBg));
				GradientDrawable gd4 = new GradientDrawable();
				gd4.setCornerRadii(new float[] { 0.0f, 0.0f, 0.0f, 0.0f,
						15.0f, 15.0f, 15.0f, 15.0f });
				gd4.setStroke(1, context.getResources().getColor(R.color.white_text));
				array1[1] = gd3;
				array1[0] = gd4;
				LayerDrawable lyd2 = new LayerDrawable(array1);
				// The footer fill is inset at the bottom instead, so its outline shows under the
				// last card.
				lyd2.setLayerInset(1, 0, 0, 0, 2);

				mHolder.bottom.setBackgroundDrawable(lyd2);
				mHolder.bottom.setVisibility(View.VISIBLE);
			} else {
				// GONE hides a footer left on a recycled row that was previously the last one.
				mHolder.bottom.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			// A missing key ends binding part way through and leaves earlier fields set.
			e.printStackTrace();
		}
		return mainView;
	}

}
