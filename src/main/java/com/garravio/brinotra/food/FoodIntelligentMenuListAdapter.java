/*
 * Builds a grouped menu list: each row is a category whose header shows "cn" and "x" plus "mc" in
 * two font colours, followed by one dish sub-view per entry of its "ml" array. A dish shows its
 * name, optional badges and either a single price line or a horizontal strip of size boxes when
 * "s" has several entries, where a box with "tag" 1 is highlighted and copied into the price line.
 * No clicks are handled here; the six constructor listeners are attached to the views, and each
 * view is tagged with the JSONObject it stands for so a listener can read its row through getTag.
 * Size objects in the list are changed in place to carry the dish's "muid".
 */
package com.garravio.brinotra.food;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.DashedLine;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodIntelligentMenuListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private Context context;
	private View.OnClickListener itemPriceOnClickListener;
	private View.OnClickListener itemRemoveOnClickListener;
	private View.OnClickListener itemAddOnClickListener;
	private View.OnClickListener itemRefreshOnClickListener;
	private View.OnClickListener addOnClickListener;
	private View.OnClickListener itemImageOnClickListener;

	/**
	 * mOnClickListener becomes the category plus-button listener; the rest map to fields by name,
	 * in the order refresh, add, remove, price, image.
	 */
	public FoodIntelligentMenuListAdapter(Context context, List<JSONObject> ls,
			View.OnClickListener mOnClickListener,
			View.OnClickListener itemRefreshOnClickListener,
			View.OnClickListener itemAddOnClickListener,
			View.OnClickListener itemRemoveOnClickListener,
			View.OnClickListener itemPriceOnClickListener,
			View.OnClickListener itemImageOnClickListener) {
		this.itemImageOnClickListener = itemImageOnClickListener;
		this.addOnClickListener = mOnClickListener;
		this.itemRefreshOnClickListener = itemRefreshOnClickListener;
		this.itemAddOnClickListener = itemAddOnClickListener;
		this.itemRemoveOnClickListener = itemRemoveOnClickListener;
		this.itemPriceOnClickListener = itemPriceOnClickListener;
		this.context = context;
		list = ls;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// The header listener is set only on inflation because every row uses the same one; the
		// row it acts on comes from the tag, which is reset on each bind.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.food_intelligent_menu_list_item,
					null);
			mHolder.type = (TextView) convertView.findViewById(R.id.type);
			mHolder.plus = (ImageView) convertView.findViewById(R.id.plus);
			mHolder.itemLin = (LinearLayout) convertView.findViewById(R.id.item_lin);
			convertView.setTag(mHolder);
			mHolder.plus.setOnClickListener(addOnClickListener);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject object = list.get(position);
		// Resetting the tag on each bind makes a recycled header's plus button report the current
		// category.
		mHolder.plus.setTag(object);
		JSONArray ml = object.optJSONArray("ml");
		mHolder.type.setText(Html.fromHtml("<font color=\"#000000\">"
				+ object.optString("cn") + "</font>" + "<font color=\"#698C00\">"
				+ "x" + object.optString("mc") + "</font>"));
		// A recycled row still holds the previous category's dishes, so they are cleared before
		// new ones are added.
		mHolder.itemLin.removeAllViews();// 把所有View移除
		for (int i = 0; i < ml.length(); i++) {
			// Dish sub-views are not recycled: every bind inflates ml.length() new views.
			View view = LayoutInflater.from(context).inflate(
					R.layout.food_intelligent_menu_list_item_item, null);
			View line = view.findViewById(R.id.line);
			// Only the last dish hides its divider; with three entries, dishes 0 and 1 show a line
			// and dish 2 does not.
			if (i == ml.length() - 1) {
				line.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
			}
			HorizontalScrollView scrollView = (HorizontalScrollView) view
					.findViewById(R.id.scroll_view);
			DashedLine scrollLine = (DashedLine) view
					.findViewById(R.id.scroll_line);
			LinearLayout scrollViewLin = (LinearLayout) view
					.findViewById(R.id.scroll_view_lin);
			RelativeLayout scrollRel = (RelativeLayout) view
					.findViewById(R.id.scroll_rel);
			LinearLayout imageLin = (LinearLayout) view
					.findViewById(R.id.image_lin);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView price = (TextView) view.findViewById(R.id.price);
			ImageView good = (ImageView) view.findViewById(R.id.good);
			ImageView spicy = (ImageView) view.findViewById(R.id.spicy);
			ImageView refresh = (ImageView) view.findViewById(R.id.refresh);
			ImageView plus = (ImageView) view.findViewById(R.id.plus);
			ImageView minus = (ImageView) view.findViewById(R.id.minus);
			JSONObject jo = ml.optJSONObject(i);
			// An entry that is not an object adds no view at all.
			if (jo != null) {
				name.setText(jo.optString("n"));
				// "rm" true shows the good badge; "isp" shows the spicy badge only when it equals
				// 1.
				good.setVisibility(jo.optBoolean("rm") ? View.VISIBLE : View.GONE);
				spicy.setVisibility(jo.optInt("isp") == 1 ? View.VISIBLE : View.GONE);
				JSONArray s = jo.optJSONArray("s");
				scrollViewLin.removeAllViews();
				// With one size the price line comes from s[0]: its "p", the price resource
				// string, its "n", then "x" and the dish's "number"; the size strip is hidden.
				if (s.length() == 1) {
					price.setText(Html.fromHtml("<font color=\"#000000\">"
							+ s.optJSONObject(0).optString("p")
							+ context	.getResources().getString(R.string.food_intelligent_menu_list_item_price)
							+ s.optJSONObject(0).optString("n")
							+ "</font>"
							+ "<font color=\"#698C00\">"
							+ "x"
							+ jo.optString("number") + "</font>"));
					scrollView.setVisibility(View.GONE);
					scrollLine.setVisibility(View.GONE);
					scrollRel.setVisibility(View.GONE);
				} else {
					// With an empty "s" this loop never runs, so the strip keeps its layout
					// defaults and the price text stays unset.
					for (int j = 0; j < s.length(); j++) {
						scrollLine.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.VISIBLE);
						scrollRel.setVisibility(View.VISIBLE);
						final JSONObject itemJsonObject = s.optJSONObject(j);
						try {
							// This writes into the shared size object, so the price listener
							// reading the box tag also gets the dish's "muid"; a JSONException is
							// only logged.
							itemJsonObject.put("muid", jo.optInt("muid"));//将muid放入到json中
						} catch (JSONException e) {
							e.printStackTrace();
						}
						View v = LayoutInflater.from(context).inflate(
								R.layout.dish_size_box, null);
						TextView text = (TextView) v
								.findViewById(R.id.dish_size);
						text.setText(itemJsonObject.optString("p") + context
								.getResources()
								.getString(
										R.string.food_intelligent_menu_list_item_price)
								+ itemJsonObject.optString("n"));
						text.setTag(itemJsonObject);
						text.setOnClickListener(itemPriceOnClickListener);
						int tag = itemJsonObject.optInt("tag");
						Common.println("tag:::::::::::::::" + tag);
						// A size with tag 1 counts as selected and fills the price line; if
						// several have it the last one wins, and if none does the price text stays
						// unset.
						if (tag == 1) {
							price.setText(Html.fromHtml("<font color=\"#000000\">"
									+ itemJsonObject.optString("p")
									+ context
											.getResources()
											.getString(
													R.string.food_intelligent_menu_list_item_price)
									+ itemJsonObject.optString("n")
									+ "</font>"
									+ "<font color=\"#698C00\">"
									+ "x"
									+ jo.optString("number") + "</font>"));
							text.setBackgroundResource(R.drawable.bg_dish_size_box_red);
							text.setTextColor(context.getResources().getColor(R.color.red_text));
						} else {
							text.setBackgroundResource(R.drawable.bg_dish_size_box_grey);
							text.setTextColor(context
									.getResources()
									.getColor(R.color.food_dish_box_grey));
						}
						scrollViewLin.addView(v);
					}
				}
				// All four dish controls are tagged with the dish object, so the add, remove,
				// refresh and image listeners each know which dish was hit.
				refresh.setTag(jo);
				plus.setTag(jo);
				minus.setTag(jo);
				imageLin.setTag(jo);
				refresh.setOnClickListener(itemRefreshOnClickListener);
				plus.setOnClickListener(itemAddOnClickListener);
				minus.setOnClickListener(itemRemoveOnClickListener);
				imageLin.setOnClickListener(itemImageOnClickListener);
				mHolder.itemLin.addView(view);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView type;
		ImageView plus;
		LinearLayout itemLin;
	}
}
