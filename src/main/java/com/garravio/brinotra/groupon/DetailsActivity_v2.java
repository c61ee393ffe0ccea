/*
 * Groupon item detail screen: onCreate takes "gid" from the intent, posts it to
 * Constant.GET_GROUPONDETAILS_V2, and setDetails fills every view from the response. The share
 * URLs, name, price, paySid and model are kept in fields because the share action, the buy button
 * and the header share setup read them later. The buy button's state follows the expiry flag and
 * remaining stock. The description is shown either as plain text or as HTML in a web view. One
 * inflated row per shop in "sl" opens that shop's details. A failed request hides the loading
 * indicator, and the load-fail view retries with the same gid.
 */
package com.garravio.brinotra.groupon;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.RichWebViewUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.GrouponWebViewActivity;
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

public class DetailsActivity_v2 extends SNSFragmentActivity implements View.OnClickListener {
	// 标题栏
	private HeaderFragment headerFragment;
	// 图文详情入口
	private RelativeLayout groupon_return_content_v2;
	// 宝贝图标
	private NetworkImageView groupon_image_v2;
	// 宝贝名字
	private TextView groupon_details_titlename_v2;
	// 宝贝价格
	private TextView groupon_details_price_v2;
	// 团购人数
	private TextView groupon_details_count_v2;
	// 市场价格（一般比实际价格贵）
	private TextView groupon_details_marketprice_v2;
	// 宝贝介绍
	private TextView groupon_details_content_v2;
	// 购买说明
	private TextView groupon_details_instruction_v2;
	// 购买店铺
	private LinearLayout groupon_details_shop_v2;
	// 底部购买价格
	private TextView groupon_details_footer_price_v2;
	// 底部购买市场价格
	private TextView groupon_details_footer_marketprice_v2;
	// 底部购买按钮
	private Button groupon_details_footer_buy_v2;
	// 店铺条目图标
	private NetworkImageView groupon_details_shopitem_photo_v2;
	// 店铺条目名称
	private TextView groupon_details_shopitem_name_v2;
	// 店铺条目类型
	private TextView groupon_details_shopitem_type_v2;
	// 店铺条目楼层
	private TextView groupon_details_shopitem_floor_v2;
	// 店铺条目评价
	private TextView groupon_details_shopitem_score_v2;
	// 店铺条目店铺
	private LinearLayout groupon_details_shopitem_shop_v2;
	// json对象
	private JSONObject jsonObj, model;
	// jsonArray
	private JSONArray arr;
	// 图片加载
	private ImageLoader loader;
	// 图片地址
	private String strPhotoURL;
	// 宝贝名称
	private String strName;
	// 宝贝价格
	private String strPrice;
	// 已购买数量
	private int iCount;
	// 店铺id
	private int sid;
	// 用于跳转
	private Intent intent;
	// jsonArray对象转成View
	private View view;
	// 宝贝id
	private int gid;
	// 图片
	private Drawable drawablePhoto;
	// 加载失败的页面
	private LoadingView loadingpage;
	// 页面内容容器
	private LinearLayout webviewLayout;
	// 新浪分享地址
	private String sina;
	// 分享地址
	private String shareUrl;
	// 微信分享地址
	private String weixin;
	// QQ分享地址
	private String QQUrl;
	// 支付用店铺id
	private int paySid = 0;
	private final int DETAILS = 1;
	private final int PHOTO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader is fetched before any request so setDetails can hand it to batchDownloadImg.
		loader = DownImage.getInstance(this).getImageLoader();
		setContentView(R.layout.groupon_details_v2);
		initView();
		initData();
		// The header is added after initData, but getDetails only starts an asynchronous request,
		// so headerFragment already exists when setDetails calls SetShare on it.
		getHeaderFragment();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		SystemInfoUtil.closeBoard(this);

	}

	@Override
	public void onClick(View v) {
		// 查看大图
		if (v.getId() == R.id.groupon_image_v2) {
			Common.uploadBehavior(getApplicationContext(),
					UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
			// The tag holds the photo URL exactly as received in "p". It is set before
			// getURLpng2jpg rewrites the download URL.
			DownImage.getInstance(this).viewPhotos(v.getTag());
		}
		// 跳转
		else if (v.getId() == R.id.groupon_return_content_v2) {
			Intent intent = new Intent();
			intent.setClass(this, GrouponWebViewActivity.class);
			intent.putExtra("preActivity", this.getLocalClassName());
			intent.putExtra("gid", gid);
			startActivity(intent);
		}
		// 分享
		else if (v.getId() == R.id.new_share) {
			Common.uploadBehavior(getApplicationContext(),
					UserActions.UserActionEnum.GrouponShared,
					this.getLocalClassName());
			// The sina, weixin, shareUrl, QQUrl and strName fields are filled only by a successful
			// setDetails; before that they are null.
			share(sina, weixin, shareUrl, QQUrl, SNSUtil.GROUPON, "" + gid,
					strName, UserActions.UserActionEnum.GrouponShared);
		}
	}

	/**
	 * 初始化控制层
	 */
	private void initView() {
		// 加载Loading页面
		loadingpage = (LoadingView) findViewById(R.id.loadingpage);
		// The retry reruns getDetails with the gid already read from the intent.
		loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDetails();
			}
		});
		groupon_image_v2 = (NetworkImageView) findViewById(R.id.groupon_image_v2);

		groupon_details_titlename_v2 = (TextView) findViewById(R.id.groupon_details_titlename_v2);

		groupon_details_price_v2 = (TextView) findViewById(R.id.groupon_details_price_v2);

		groupon_details_marketprice_v2 = (TextView) findViewById(R.id.groupon_details_marketprice_v2);

		groupon_details_content_v2 = (TextView) findViewById(R.id.groupon_details_content_v2);

		groupon_details_instruction_v2 = (TextView) findViewById(R.id.groupon_details_instruction_v2);

		groupon_details_shop_v2 = (LinearLayout) findViewById(R.id.groupon_details_shop_v2);

		groupon_details_count_v2 = (TextView) findViewById(R.id.groupon_details_count_v2);

		groupon_details_footer_price_v2 = (TextView) findViewById(R.id.groupon_details_footer_price_v2);

		groupon_details_footer_marketprice_v2 = (TextView) findViewById(R.id.groupon_details_footer_marketprice_v2);

		groupon_details_footer_buy_v2 = (Button) findViewById(R.id.groupon_details_footer_buy_v2);

		groupon_return_content_v2 = (RelativeLayout) findViewById(R.id.groupon_return_content_v2);
		webviewLayout=(LinearLayout)findViewById(R.id.webview_layout);
		// Only the content entry is wired here; the image listener is added in setDetails, and
		// only when a photo URL is present.
		groupon_return_content_v2.setOnClickListener(this);

	}

	public void getHeaderFragment() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// An existing header instance is reused, so repeated calls replace the container's content
		// with the same fragment under the tag "header".
		if (headerFragment == null) {
			headerFragment = HeaderFragment.newInstanceForShare(1,
					getResources().getString(R.string.details_activity_v2_groupon_detail));
		}
		ft.replace(R.id.groupon_details_title_v2, headerFragment, "header");
		ft.commit();
	}

	/**
	 * 页面初始化每次
	 */
	public void initData() {
		intent = getIntent();
		// If the extra is missing, the current field value is kept as the default, which is 0 on
		// first creation.
		gid = intent.getIntExtra("gid", gid);
		getDetails();
	}

	/**
	 * 宝贝页面基本数据
	 */
	public void getDetails() {
		// The loading state is cleared in three ways: the error listener turns it off, a success
		// result hides the whole view, and any other result replaces it with a message.
		loadingpage.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("gid", gid + "");
		WebAPI.getInstance(this).requestPost(Constant.GET_GROUPONDETAILS_V2,
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						setDetails(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						loadingpage.setShowLoading(false);
					}
				});
	}

	/**
	 * 宝贝页面获取数据之后对view赋值
	 * 
	 * @param response
	 */
	public void setDetails(String response) {
		try {
			// Any JSONException from a get* call below jumps to the outer catch, leaving the views
			// filled so far as they are.
			jsonObj = new JSONObject(response);
			// 重置图片的大小
			int imgBgWidth = Common.getWidth(this);
			// The banner is half the screen width, e.g. width 1080 gives a 1080x540 image area,
			// cropped to fit.
			int imgBgHeight = imgBgWidth / 2;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					imgBgWidth, imgBgHeight);
			groupon_image_v2.setLayoutParams(lp);
			groupon_image_v2.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Only a result of 1 fills the page; any other value shows CheckCallback's message on
			// the loading view.
			int checkResult = CheckCallback.checkHttpResult(this, jsonObj);
			if (checkResult == 1) {
				loadingpage.setVisibility(View.GONE);
				sina = jsonObj.optString("sr");
				shareUrl = jsonObj.optString("wu");
				weixin = jsonObj.optString("wr");
				QQUrl = jsonObj.optString("au");
				// "d" at the top level holds the item model. The later model.optString("d") reads
				// a different "d" inside that model.
				model = jsonObj.getJSONObject("d");
				// paySid is the item-level shop id passed to payment. It is separate from sid,
				// which each shop row overwrites.
				paySid = model.optInt("sid");
				int storeCount = model.optInt("rc");
				strPhotoURL = model.getString("p");
				int isExpire=model.optInt("et");
				groupon_image_v2.setTag(strPhotoURL);
				// Empty text and the literal text "null" are both treated as no photo: no click
				// listener, no download.
				if (strPhotoURL != null && !"".equals(strPhotoURL)
						&& !"null".equals(strPhotoURL)) {
					groupon_image_v2.setOnClickListener(this);
					strPhotoURL = DownImage.getInstance(DetailsActivity_v2.this).getURLpng2jpg(strPhotoURL);
					DownImage.getInstance(DetailsActivity_v2.this).batchDownloadImg(
							loader, groupon_image_v2, strPhotoURL, imgBgWidth,
							imgBgHeight);
				}
				strName = model.getString("n");
				groupon_details_titlename_v2.setText(strName);
				// This needs headerFragment to be non-null, which getHeaderFragment in onCreate
				// guarantees.
				headerFragment.SetShare(sina, shareUrl, weixin, QQUrl,
						SNSUtil.GROUPON, "" + gid, strName,
						UserActions.UserActionEnum.GrouponShared);
				strPrice = model.getString("gp");
				if(strPrice != null && !"".equals(strPrice)
						&& !"null".equals(strPrice)){
					groupon_details_price_v2.setText(String.format(getResources().
							getString(R.string.details_activity_v2_unit_price), strPrice));
					groupon_details_footer_price_v2.setText("￥" + strPrice);
					// Expiry is checked before stock. For example, et=1 with rc=5 shows "ended";
					// et=0 with rc=0 shows "sold"; et=0 with rc=3 enables the button.
					if(isExpire == 1){
						groupon_details_footer_buy_v2.setEnabled(false);
						groupon_details_footer_buy_v2.setBackgroundColor(getResources().getColor(R.color.ultra_light_grey_text));
						groupon_details_footer_buy_v2.setText(getResources().getString(R.string.details_activity_v2_ended));
					}
					else if(storeCount<=0){
						groupon_details_footer_buy_v2.setEnabled(false);
						groupon_details_footer_buy_v2.setBackgroundColor(getResources().getColor(R.color.ultra_light_grey_text));
						groupon_details_footer_buy_v2.setText(getResources().getString(R.string.details_activity_v2_sold));
					}else{
						groupon_details_footer_buy_v2.setEnabled(true);
						groupon_details_footer_buy_v2.setBackgroundResource(R.drawable.button_radius);
						groupon_details_footer_buy_v2.setText(getResources().getString(R.string.details_activity_v2_immediately_buy));
					}
					groupon_details_footer_buy_v2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// When the user is not logged in, this handler starts nothing.
							// Otherwise it passes gid, paySid, the name and the price text on to
							// payment with type 1.
							if (UserUtil.isLogin(DetailsActivity_v2.this)) {
								intent = new Intent(DetailsActivity_v2.this,
										GrouponPaymentActivity.class);
								intent.putExtra("gid", gid);
								intent.putExtra("sid", paySid);
								// Remaining stock is read from model when the button is tapped,
								// not from the storeCount local.
								intent.putExtra("remainingQuantity", model.optInt("rc"));
								intent.putExtra("type", 1);
								intent.putExtra("name", strName);
								intent.putExtra("price", strPrice);
								startActivity(intent);
							}
						}
					});
				}else{
					// Without a price the button is disabled, and this branch attaches no click
					// listener.
					groupon_details_price_v2.setText(getResources().getString(R.string.details_activity_v2_price));
					groupon_details_footer_price_v2.setText("--");
					groupon_details_footer_buy_v2.setEnabled(false);
				}
				groupon_details_marketprice_v2
						.setText(model.getString("op"));
				// Both market-price views show the same "op" text struck through.
				groupon_details_marketprice_v2.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				groupon_details_footer_marketprice_v2.setText(model
						.getString("op"));
				groupon_details_footer_marketprice_v2.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				iCount = model.getInt("bc");
				// A zero or negative buyer count hides the count line instead of showing 0.
				if (iCount > 0) {
					groupon_details_count_v2.setText(String.format(getResources().
							getString(R.string.details_activity_v2_group), iCount));
				} else {
					groupon_details_count_v2.setVisibility(View.GONE);
				}
				groupon_details_content_v2.setText(model.getString("c"));
				// An empty model "d" means the description comes from "chtml" shown as HTML. If
				// "chtml" is also empty, the plain instruction view is shown instead.
				if(TextUtils.isEmpty(model.optString("d"))){
					groupon_details_instruction_v2.setVisibility(View.GONE);
					webviewLayout.setVisibility(View.VISIBLE);
					try {
						// getString throws if "chtml" is missing. The inner catch absorbs that, so
						// the shop list below is still built, with webviewLayout left visible and
						// empty.
						String html=model.getString("chtml");
						if(TextUtils.isEmpty(model.optString("chtml"))){
							webviewLayout.setVisibility(View.GONE);
							groupon_details_instruction_v2.setVisibility(View.VISIBLE);
						}else{
							// Old web views are removed so a reload does not stack a second copy.
							webviewLayout.removeAllViews();
							webviewLayout.setVisibility(View.VISIBLE);
							groupon_details_instruction_v2.setVisibility(View.GONE);
							webviewLayout.addView(RichWebViewUtil.init(this, html));
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					webviewLayout.setVisibility(View.GONE);
					groupon_details_instruction_v2.setVisibility(View.VISIBLE);
					groupon_details_instruction_v2.setText(model.optString("d"));
				}
				// A missing "sl" key throws here and ends the method, so no shop rows are drawn.
				// An empty array just leaves the container cleared.
				arr = model.getJSONArray("sl");// 数组集合
				// The container is cleared so a retry or reload does not duplicate shop rows.
				groupon_details_shop_v2.removeAllViews();// 清空LinearLayout里所有的View
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						// Each shop gets its own inflated row. The row-view fields are reassigned
						// on every pass and end up pointing at the last row.
						view = LayoutInflater.from(this).inflate(
								R.layout.groupon_details_shopitem_v2, null);

						groupon_details_shopitem_photo_v2 = (NetworkImageView) view
								.findViewById(R.id.groupon_details_shopitem_photo_v2);

						groupon_details_shopitem_name_v2 = (TextView) view
								.findViewById(R.id.groupon_details_shopitem_name_v2);

						groupon_details_shopitem_type_v2 = (TextView) view
								.findViewById(R.id.groupon_details_shopitem_type_v2);

						groupon_details_shopitem_floor_v2 = (TextView) view
								.findViewById(R.id.groupon_details_shopitem_floor_v2);

						groupon_details_shopitem_score_v2 = (TextView) view
								.findViewById(R.id.groupon_details_shopitem_score_v2);

						groupon_details_shopitem_shop_v2 = (LinearLayout) view
								.findViewById(R.id.groupon_details_shopitem_shop_v2);

						String strLogoURL = arr.getJSONObject(i)
								.getString("p");

						// Empty or "null" logo text shows the default head drawable instead of
						// downloading.
						if (strLogoURL != null && !("").equals(strLogoURL)
								&& !("null").equals(strLogoURL)) {
							DownImage.getInstance(DetailsActivity_v2.this).batchDownloadImg(loader,
									groupon_details_shopitem_photo_v2,
									strLogoURL, 50, 50);
						} else {
							groupon_details_shopitem_photo_v2
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.ic_brinotra_head));
						}

						// The row name is shown as "sn(mn)", e.g. sn "Cafe" and mn "Mall A" give
						// "Cafe(Mall A)".
						groupon_details_shopitem_name_v2.setText(String.format("%s(%s)",
								arr.getJSONObject(i).getString("sn"), arr
										.getJSONObject(i).getString("mn")));

						groupon_details_shopitem_type_v2.setText(arr
								.getJSONObject(i).getString("sc"));

						groupon_details_shopitem_floor_v2.setText(arr
								.getJSONObject(i).getString("f"));

						groupon_details_shopitem_score_v2
								.setText(Common.getScore(arr.getJSONObject(i)
										.getString("s"), 0xff000000, 12, 10));

						// sid is overwritten on every pass, so each row stores its own id in the
						// view tag for its click handler to use.
						sid = arr.getJSONObject(i).getInt("id");

						groupon_details_shopitem_shop_v2.setTag(sid);

						groupon_details_shopitem_shop_v2
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										intent = new Intent(
												DetailsActivity_v2.this,
												ShopDetailsActivityV5.class);
										// The shop id is parsed back from the tapped view's tag,
										// so every row opens its own shop.
										intent.putExtra("sid",
												Integer.parseInt(v.getTag()
														.toString()));
										startActivity(intent);
									}
								});
						groupon_details_shop_v2.addView(view);
					}
				}

			} else {
				// The loading view stays on screen, showing the server message instead of the
				// details.
				loadingpage.setMessage(CheckCallback.getMessage(this, jsonObj));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
