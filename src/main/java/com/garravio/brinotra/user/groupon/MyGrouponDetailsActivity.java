/*
 * Shows one order's details, loaded by the "oid" from the launching intent, with one tappable row
 * per entry in the response's "cl" array. getData posts the request; on success it keeps the share
 * strings, fills the header fields from the "d" object and rebuilds the rows through
 * setTicketInfo. A row tap opens the combination or tickets screen for result, and a return with
 * MyRefundReasonActivity.REFUND_REASON reloads everything. The title area opens the groupon detail
 * screen for gid, and the share button sends the stored strings.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.GrouponStatusUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGrouponDetailsActivity extends SNSFragmentActivity implements
		View.OnClickListener {

	/**
	 * Filled from the top level of the detail response and passed to share when the share button
	 * is tapped; they stay null until a load succeeds.
	 */
	private String sina, weixin, QQUrl, shareUrl;
	private TextView text, number, title, quantity, price, time, status,
			grouponQuantity;
	private RelativeLayout titleRel;
	private LinearLayout lin, back, share;

	private ImageLoader mImageLoader;
	private LoadingView mLoadingView;
	/**
	 * Read from the launching intent, 0 when absent; oid keys the detail request, gid the title
	 * click and share.
	 */
	private int oid, gid;
	private final int GET_GROUPON_MY_ORDER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_groupon_details);

		oid = getIntent().getIntExtra("oid", 0);
		gid = getIntent().getIntExtra("gid", 0);

		getViews();
		setOnClickListener();
		getData();
		mImageLoader = DownImage.getInstance(this).getImageLoader();
	}

	private void getViews() {
		lin = (LinearLayout) findViewById(R.id.lin);
		back = (LinearLayout) findViewById(R.id.new_back);
		share = (LinearLayout) findViewById(R.id.new_share);
		share.setVisibility(View.VISIBLE);
		text = (TextView) findViewById(R.id.text);
		text.setText(R.string.my_groupon_details_activity_group_buy_order_detail);
		number = (TextView) findViewById(R.id.number);
		title = (TextView) findViewById(R.id.title);
		quantity = (TextView) findViewById(R.id.quantity);
		price = (TextView) findViewById(R.id.price);
		time = (TextView) findViewById(R.id.time);
		status = (TextView) findViewById(R.id.status);
		grouponQuantity = (TextView) findViewById(R.id.groupon_quantity);
		titleRel = (RelativeLayout) findViewById(R.id.title_rel);

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void setOnClickListener() {
		titleRel.setOnClickListener(this);
		back.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	private void setTicketInfo(JSONArray jsonArray) {
		// Clearing first lets a reload replace the ticket rows instead of adding a second set.
		lin.removeAllViews();
		View view;
		for (int i = 0; i < jsonArray.length(); i++) {
			view = LayoutInflater.from(this).inflate(
					R.layout.my_groupon_details_item, null);

			NetworkImageView img = (NetworkImageView) view
					.findViewById(R.id.img);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView status = (TextView) view.findViewById(R.id.status);
			try {
				view.setId(i);
				JSONObject model = jsonArray.optJSONObject(i);

				// The row's JSON rides in its tag so the click handler below reads "gt" and "cid"
				// from the clicked row.
				view.setTag(model);

				// getString throws if "t" is missing; the catch only prints, and the row is still
				// added below with whatever was set before the throw.
				name.setText(model.getString("t"));
				int pt = model.optInt("pt");
				int s = model.optInt("s");
				String pn = model.optString("pn");
				String sn = model.optString("sn");
				String et = model.optString("et");// 过期时间
				String ut = model.optString("ut");// 使用时间
				GrouponStatusUtil gsu = new GrouponStatusUtil(this);
				// GrouponStatusUtil fills the status first; when pt is 0 that text is replaced by
				// a date, from "ut" when s is 2 and from "et" otherwise, both formatted as
				// yyyy/MM/dd.
				gsu.setTextInfo(status, pt, s, pn, sn);

				if (pt == 0) {
					if (s == 2) {
						status.setTextColor(getResources().getColor(
								R.color.ultra_light_grey_text));
						status.setText(getResources().getString(
								R.string.my_groupon_details_activity_ues_date)
								+ Common.formatDateTime(ut, "yyyy/MM/dd"));
					} else {
						status.setTextColor(getResources().getColor(
								R.color.ultra_light_grey_text));
						status.setText(getResources().getString(
								R.string.my_groupon_details_activity_valid_period)
								+ Common.formatDateTime(et, "yyyy/MM/dd"));
					}
				}
				String imgURL = model.getString("p");
				img.setTag(imgURL);
				// An empty URL or the text "null" gets the default drawable instead of a download.
				if (imgURL == null || "".equals(imgURL) || "null".equals(imgURL)) {
					img.setImageResource(R.drawable.ic_brinotra_head);
				} else {
					DownImage.getInstance(MyGrouponDetailsActivity.this)
							.batchDownloadImg(mImageLoader, img, imgURL, 40, 40);
				}

				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Common.uploadBehavior(getApplicationContext(),
								UserActions.UserActionEnum.ShowBigPicAdd,
								getLocalClassName());
						// The URL comes from the tag set above, so each row's handler opens its
						// own image.
						DownImage.getInstance(MyGrouponDetailsActivity.this)
								.viewPhotos(v.getTag().toString());
					}
				});

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						JSONObject jsonObject = (JSONObject) v.getTag();
						int gt = jsonObject.optInt("gt");
						int cid = jsonObject.optInt("cid");
						Intent intent;
						// A "gt" of 1 opens the combination screen and any other value the tickets
						// screen; both get "cid" and start for result, and onActivityResult checks
						// only the result code, not 1000.
						if (gt == 1) {
							intent = new Intent(
									MyGrouponDetailsActivity.this,
									MyGroupCombinationActivity.class);
						} else {
							intent = new Intent(
									MyGrouponDetailsActivity.this,
									MyGrouponTicketsActivity.class);
						}
						intent.putExtra("cid", cid);

						MyGrouponDetailsActivity.this.startActivityForResult(
								intent, 1000);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			lin.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_rel) {
			Intent intent = new Intent();
			// ReleaseConfig picks which groupon detail screen opens; both receive gid.
			if (ReleaseConfig.isOldGroupon(this)) {
				intent = new Intent(this, DetailsActivity_v2.class);
			} else {
				intent = new Intent(this, GrouponDetailsActivity.class);
			}
			intent.putExtra("gid", gid);
			startActivity(intent);
		} else if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			Common.uploadBehavior(getApplicationContext(),
					UserActions.UserActionEnum.GrouponShared,
					getLocalClassName());
			// Shares the stored strings with gid and the title text that getData set from "gn".
			share(sina, weixin, shareUrl, QQUrl, SNSUtil.GROUPON, "" + gid,
					title.getText().toString(),
					UserActions.UserActionEnum.GrouponShared);
		}
	}

	private void getData() {
		// The loading view is shown on every call, including retries from its own fail click and
		// reloads from onActivityResult.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid + "");

		WebAPI.getInstance(MyGrouponDetailsActivity.this).requestPost(
				Constant.GET_GROUPON_MY_ORDER, map, new Response.Listener<String>() {

					public void onResponse(String response) {
						try {
							JSONObject jsonObject;
							jsonObject = new JSONObject(response);

							int m = CheckCallback.checkHttpResult(
									MyGrouponDetailsActivity.this, jsonObject);
							if (m == 1) {
								// Share strings come from the top level, before jsonObject is
								// switched to the "d" object that holds the order fields.
								sina = jsonObject.optString("sr");
								shareUrl = jsonObject.optString("wu");
								weixin = jsonObject.optString("wr");
								QQUrl = jsonObject.optString("au");
								mLoadingView.setVisibility(View.GONE);
								jsonObject = jsonObject.optJSONObject("d");
								number.setText(jsonObject.optString("no"));
								quantity.setText(jsonObject.optString("c"));
								title.setText(jsonObject.optString("gn"));
								// The price gets a currency sign in front of the raw "p" text.
								price.setText("￥" + jsonObject.optString("p"));
								time.setText(jsonObject.optString("pt"));
								status.setText(jsonObject.optString("otn"));
								JSONArray jsonArray = jsonObject
										.optJSONArray("cl");
								// An absent or empty "cl" array leaves the ticket section in
								// whatever state the layout set.
								if (jsonArray != null && jsonArray.length() > 0) {
									lin.setVisibility(View.VISIBLE);
									grouponQuantity.setVisibility(View.VISIBLE);
									// The text is the ticket prefix, the entry count and the
									// sheets suffix; three entries give prefix + "3" + suffix.
									grouponQuantity
											.setText(getResources()
													.getString(
															R.string.my_groupon_details_activity_group_buy_ticket)
													+ jsonArray.length()
													+ getResources()
															.getString(
																	R.string.my_groupon_details_activity_group_sheets));
									setTicketInfo(jsonArray);
								}
								int pay = jsonObject.optInt("pay", -1);
								int ot = jsonObject.optInt("ot", -1);
							} else {
								// A result other than 1 shows the message CheckCallback takes from
								// the response.
								mLoadingView
										.setMessage(CheckCallback.getMessage(
												MyGrouponDetailsActivity.this,
												jsonObject));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						// A network error only stops the loading view; the fields keep their
						// previous text.
						mLoadingView.setShowLoading(false);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this result code triggers a reload, whatever request started the child screen.
		if (resultCode == MyRefundReasonActivity.REFUND_REASON) {
			getData();
		}
	}
}
