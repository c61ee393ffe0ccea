/*
 * Lets the user pick one membership card from a JSON array passed in the "data" extra, then
 * continues registration with that card. Each card object carries an "s" flag. modifyJsonArray
 * rewrites these flags so at most one is 1, and init redraws the whole list from them. A tap
 * therefore updates the flags, stores the tapped card in submitJsonObject and calls init again.
 * The next button requires a selection and starts RegisterActivityV2 with the card's "ov" array
 * plus the incoming phone and code extras. A result of 1000 from that screen is passed back and
 * this screen closes.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserVipCardBindActivity extends BaseActivity implements View.OnClickListener {
	public static int VIP_CARD_CHANGE = 100;
	private Header mHeader;
	private RewriteTextView next;
	private LinearLayout mList, lin;
	private RegisterTitleV2 registerTitle;
	private StringUtil mStringUtil;
	private TextView message;
	private JSONArray jsonArray;
	private ImageLoader imageLoader;
	private String data = "";
	/**
	 * Stays null until a card is tapped; bindCard only shows a toast while it is null.
	 */
	private JSONObject submitJsonObject = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_vip_card_bind_activity);
		mStringUtil = StringUtil.getInstance(this);
		imageLoader = DownImage.getInstance(UserVipCardBindActivity.this).getImageLoader();
		registerTitle = new RegisterTitleV2(UserVipCardBindActivity.this);
        data = getIntent().getStringExtra("data");
		try {
			jsonArray = new JSONArray(data);
			// Passing -1 clears every flag, so no card starts out selected even if the incoming
			// data had "s" set.
			jsonArray = modifyJsonArray(-1,jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getViews();
		setOnClickLinstener();
		init();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.user_vip_card_bind_activity_choose_vip_card);
		mList = (LinearLayout) findViewById(R.id.list);
		next = (RewriteTextView) findViewById(R.id.next);
		lin = (LinearLayout) findViewById(R.id.lin);
		message = (TextView) findViewById(R.id.message);
		lin.addView(registerTitle.getTitle());
		registerTitle.setInfoSelect();
		MallSettingDB mallSettingDB = new MallSettingDB(UserVipCardBindActivity.this);
		JSONObject jsonObject = mallSettingDB.getMallSetting();
		Common.println("jsonObject:" + jsonObject);
		if (jsonObject == null) {

		} else {
			// The message view keeps its layout text unless the settings hold a non-empty "memt"
			// string.
			if (jsonObject.isNull("memt") || TextUtils.isEmpty(jsonObject.optString("memt"))) {
			} else {
				message.setText(jsonObject.optString("memt"));
			}
		}
	}

	private void setOnClickLinstener() {
		mHeader.setLeftClickListener(this);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.next) {
			bindCard();
		}
	}

	/**
	 * Sets "s" to 1 on the object at index and to 0 on all others, changing the array in place and
	 * returning it. With index -1 or an index past the end, every card ends up 0. For example,
	 * index 1 over three cards gives flags 0, 1, 0.
	 */
	private JSONArray modifyJsonArray(int index, JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (index != -1 && index == i) {
                    jsonObject.put("s", 1);
                } else {
                    jsonObject.put("s", 0);
                }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	private void init() {
        // Clearing first keeps the list from doubling, since init runs again after every tap.
        mList.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			final JSONObject jsonObject = jsonArray.optJSONObject(i);
			View view = LayoutInflater.from(UserVipCardBindActivity.this).inflate(R.layout.user_vip_card_bind_item, null);
			RelativeLayout cardRel = (RelativeLayout) view.findViewById(R.id.card_rel);
            final FrameLayout cardFra = (FrameLayout) view.findViewById(R.id.card_fra);
			LinearLayout infoLin = (LinearLayout) view.findViewById(R.id.info_lin);
			TextView cardRating = (TextView) view.findViewById(R.id.card_rating);
			TextView cardNumber = (TextView) view.findViewById(R.id.card_number);
			TextView cardName = (TextView) view.findViewById(R.id.card_name);
			TextView cardPhone = (TextView) view.findViewById(R.id.card_phone);
            TextView bindText = (TextView) view.findViewById(R.id.bind_text);
            ImageView bindImg = (ImageView) view.findViewById(R.id.bind_img);

			// Selected cards get the red background and the selected icon; the rest get the gray
			// background and the unselected icon.
			if (jsonObject.optInt("s") == 1) {
                bindText.setText(R.string.user_vip_card_bind_activity_already_chosed);
                cardRel.setBackgroundResource(R.drawable.red_radius_15);
                bindImg.setImageResource(R.drawable.ic_vip_card_change_select);
            } else {
                bindText.setText(R.string.user_vip_card_bind_activity_choose);
                bindImg.setImageResource(R.drawable.ic_vip_card_change_unselect);
                cardRel.setBackgroundResource(R.drawable.gray_radius_15);
            }


			// Treats an empty value and the literal text "null" the same way and leaves the rating
			// view unchanged for both.
			if (TextUtils.isEmpty(jsonObject.optString("ct")) || jsonObject.optString("ct").equals("null")) {

			} else {
				cardRating.setText(jsonObject.optString("ct"));
			}

			cardName.setText(mStringUtil.getString(R.string.user_vip_card_bind_activity_user) + jsonObject.optString("n"));
			cardNumber.setText(mStringUtil.getString(R.string.user_vip_card_bind_activity_card_num) + jsonObject.optString("cn"));
			cardPhone.setText(mStringUtil.getString(R.string.user_vip_card_bind_activity_phone_num) + jsonObject.optString("t"));


			// Card width is three quarters of the screen width, with the integer division done
			// first. On a 1080 pixel wide screen, 1080 / 4 = 270, times 3 gives 810, and 810 *
			// 0.65 = 526.5, which truncates to 526.
			int w = Common.getWidth(UserVipCardBindActivity.this) / 4 * 3;
			int h = (int) (w * 0.65);

			RelativeLayout.LayoutParams cardFraLp = new RelativeLayout.LayoutParams(w, h);
			cardFra.setLayoutParams(cardFraLp);

			FrameLayout.LayoutParams linLp = (FrameLayout.LayoutParams) infoLin.getLayoutParams();
			linLp.width = w;
			// The info area takes two thirds of the card height: 526 / 3 = 175, times 2 gives 350.
			linLp.height = h/3*2;
			infoLin.setLayoutParams(linLp);
			// The background image is applied only when a bitmap arrives; otherwise the card keeps
			// its layout background.
			DownImage.getInstance(UserVipCardBindActivity.this).batchDownloadImg(imageLoader, jsonObject.optString("bgi"), w, h, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {

				}
				@Override
				public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {

					if (container.getBitmap() != null) {
                        cardFra.setBackgroundDrawable(new BitmapDrawable(container.getBitmap()));
					}
				}
			});

            // The view id holds the list index so the click handler can find the card object
            // again; it is reset to i on every redraw.
            view.setId(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitJsonObject = jsonArray.optJSONObject(v.getId());
                    // The flags are updated before init so the redraw shows the new selection.
                    modifyJsonArray(v.getId(), jsonArray);
                    init();
                }
            });
			mList.addView(view);
		}
	}

	private void bindCard() {
        if (submitJsonObject == null) {
            Toast.makeText(UserVipCardBindActivity.this, R.string.user_vip_card_bind_activity_choose_vip_card, Toast.LENGTH_LONG).show();
        }else {
            Intent intent = new Intent(UserVipCardBindActivity.this, RegisterActivityV2.class);
            intent.putExtra("isBind", true);
            intent.putExtra("phone", getIntent().getStringExtra("phone"));
            intent.putExtra("code", getIntent().getStringExtra("code"));
            // Only the chosen card's "ov" array is passed on, as a JSON string under "data".
            intent.putExtra("data", submitJsonObject.optJSONArray("ov").toString());
            startActivityForResult(intent, 1000);
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1000 is forwarded; any other result leaves this screen open so the user can
		// pick again.
		if (resultCode == 1000) {
			setResult(1000);
			finish();
		}
	}

}
