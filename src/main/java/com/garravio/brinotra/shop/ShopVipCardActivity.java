/*
 * Shows one shop's membership card. onCreate reads "sid" and "mid" from the launching intent,
 * binds the views and calls getShopCardInfo, which posts sid to the card-details endpoint.
 * getResult parses the reply: it fills the shop and mall names and uses the card number to choose
 * between the has-card and no-card layouts. It then starts the background image download and
 * builds one clickable row per discount entry. The header's right action opens
 * RegisterVipCardActivity for a logged-in user, and onActivityResult reloads the data when the
 * result code is 1000.
 */
package com.garravio.brinotra.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description: 商铺会员卡
 * 
 */
public class ShopVipCardActivity extends BaseActivity implements OnClickListener {
	/** 会员卡背景图片 */
	Bitmap bitmap;
	// 商铺id
	private int sid = -1;
	/**
	 * Stays -1 when the intent carries no "mid" extra.
	 */
	private int mid = -1;
	/** 头部标题栏 */
	private Header mHeader;
	/** 显示会员卡背景 */
	private RelativeLayout vipCardCon;
	/** 显示商铺名称 */
	private TextView txtCard_ShopName;
	/** 显示会员卡商城名称 */
	private TextView txtCard_MallName;
	/** 显示会员卡用户名称 */
	private TextView txtCard_UserName;
	/** 显示会员卡卡号 */
	private TextView txtCard_No;
	/** 会员卡背景下边的提示,用户没有会员卡时显示,否则为隐藏 */
	private TextView txtHaveNoCard;
	/** 显示本店优惠列表 */
	private LinearLayout discountlistCon;
	/** 显示会员卡标题 */
	private TextView txtVipCard_Title;
	/** 显示会员卡描述 */
	private TextView txtVipCard_Des;
	/** 退出 */
	private LinearLayout btngoBack;
	/** 加载页面 */
	private LoadingView mLoadingView;
	/** 商铺名称 */
	private String shopName;
	/** 商铺会员卡详情用handler标记:获取商铺信息 */
	private final int GET_SHOPCARDINFO = 1;
	/** 商铺会员卡详情用handler标记:下载会员卡背景图片OK */
	private final int PHOTO = 2;

	/**
	 * A GET_SHOPCARDINFO message carries the reply under the bundle key "str" and goes through the
	 * same getResult path as the network callback.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			switch (msg.what) {
			case GET_SHOPCARDINFO:
				getResult(bd.getString("str"));
				break;
			case PHOTO:

				if (bitmap != null) {
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_vipcard);
		Intent intent = getIntent();
		// With no "sid" extra this stays -1, and the request then sends the string "-1".
		sid = intent.getIntExtra("sid", -1);
		mid = intent.getIntExtra("mid", -1);

		setupViews();
		getShopCardInfo();
	}

	/**
	 * 
	 * Description:成员变量初始化
	 */
	protected void setupViews() {
		mHeader = (Header) findViewById(R.id.header);
		vipCardCon = (RelativeLayout) findViewById(R.id.vipcard_con);
		txtCard_ShopName = (TextView) findViewById(R.id.shop_vipcard_shopname);
		txtCard_MallName = (TextView) findViewById(R.id.shop_vipcard_mallname);
		txtCard_UserName = (TextView) findViewById(R.id.shop_vipcard_username);
		txtCard_No = (TextView) findViewById(R.id.shop_vipcard_id);
		txtHaveNoCard = (TextView) findViewById(R.id.shop_vipcard_nocard);
		discountlistCon = (LinearLayout) findViewById(R.id.shop_vipcard_discountlistcon);
		txtVipCard_Title = (TextView) findViewById(R.id.shop_vipcard_title);
		txtVipCard_Des = (TextView) findViewById(R.id.shop_vipcard_description);
		btngoBack = (LinearLayout) findViewById(R.id.new_back);

		mHeader.setHeaderText(R.string.shop_vipcard_header_shop_vip);
		mHeader.setRightText(getResources().getString(R.string.shop_vipcard_header_get_for_free));

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// Tapping the failure state reruns the whole request; getResult then hides this view
		// again.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getShopCardInfo();
			}
		});
		// The header's right action and the back button both land in this activity's onClick,
		// which tells them apart by view id.
		mHeader.setRightClickListener(this);
		btngoBack.setOnClickListener(this);
	}

	/**
	 * 
	 * Description:获取商铺信息
	 */
	protected void getShopCardInfo() {
		// A reply of any kind hides the loading view in getResult. A network error only switches
		// loading off, which leaves the view in place for a retry tap.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "" + sid);

		// Volley delivers both listeners on the main thread by default, so they can touch views
		// directly.
		WebAPI.getInstance(this).requestPost(Constant.SHOP_VIPCARD_DETAILS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				getResult(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
				Common.println("error:" + error.getMessage());
			}
		});
	}

	/**
	 * @param json
	 */
	@SuppressLint("NewApi")
	protected void getResult(String json) {
		// The view is hidden before parsing; the -1 and -2 branches below then change its state
		// again.
		mLoadingView.setVisibility(View.GONE);
		try {
			JSONObject jObj = new JSONObject(json);
			// Only 1, -1 and -2 are handled; any other result leaves the screen as it is.
			int checkResult = CheckCallback.checkHttpResult(this, jObj);

			if (checkResult == 1) {// 成功
				JSONObject jVipCardModel = jObj.getJSONObject("d");
				// 会员卡背景图地址
				url = jVipCardModel.optString("p");
				// 显示商铺名称
				txtCard_ShopName.setText(jVipCardModel.getString("sn"));
				// 显示商城名称
				txtCard_MallName.setText(jVipCardModel.getString("mn"));

				// 显示卡号和用户名
				String iCardNo = jVipCardModel.getString("cn");
				System.out.println("iCardNo:" + iCardNo);
				// An empty card number, or one that parses to 0 or less, means no card. The screen
				// then shows the placeholder number and the hint, and leaves the header's register
				// action visible. For example, "0" gives "NO.00000000", while "1024" gives
				// "NO.1024", the prefixed user name and a background chosen from "bc".
				if (!TextUtils.isEmpty(iCardNo)) {
					if (Integer.valueOf(iCardNo) <= 0) {
						txtCard_No.setText("NO.00000000");
						txtCard_UserName.setText("");
						txtHaveNoCard.setVisibility(View.VISIBLE);
						mHeader.setRightVisibility(View.VISIBLE);
					} else {
						txtCard_No.setText("NO." + iCardNo);
						txtCard_UserName.setText(getResources().getString(R.string.shop_vipcard_name)
								+ jVipCardModel.getString("n"));
						Common.setSelectedVipCardBg(jVipCardModel.getString("bc"), vipCardCon);
						txtHaveNoCard.setVisibility(View.GONE);
						// INVISIBLE hides the register action but keeps its space in the header
						// layout.
						mHeader.setRightVisibility(View.INVISIBLE);
					}
				} else {
					txtCard_No.setText("NO.00000000");
					txtCard_UserName.setText("");
					txtHaveNoCard.setVisibility(View.VISIBLE);
					mHeader.setRightVisibility(View.VISIBLE);
				}
				

				// Uses the "p" address taken from the card object above; an empty address skips
				// the download.
				downCardBGImage(url);
				// 显示会员卡标题和描述
				txtVipCard_Title.setText(jVipCardModel.getString("dc"));
				// This "d" is a key inside the card object, not the outer "d" that holds the card
				// itself.
				txtVipCard_Des.setText(jVipCardModel.getString("d"));

				// 显示优惠列表
				JSONArray jDiscountList = jObj.getJSONArray("p");
				// The discount array is read from the top-level object. If it is missing,
				// getJSONArray throws, so the card fields above are already shown but no rows are
				// built.
				if (jDiscountList != null && jDiscountList.length() > 0) {
					for (int i = 0; i < jDiscountList.length(); i++) {

						JSONObject discountModel = jDiscountList.getJSONObject(i);
						// Declared final so that each row's click listener captures its own pid.
						final int pid = discountModel.getInt("pid");
						TextView txtView = new TextView(this);
						txtView.setText(discountModel.getString("pn"));
						txtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_style, 0);
						txtView.setCompoundDrawablePadding(5);
						txtView.setSingleLine(true);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// Margins here and the drawable padding below are raw pixels, not dp.
						lp.setMargins(0, 15, 0, 15);
						txtView.setLayoutParams(lp);
						txtView.setGravity(Gravity.CENTER_VERTICAL);
						txtView.setTextSize(15f);
						txtView.setTextColor(getResources().getColor(R.color.dark_grey_text));
						txtView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = null;
								// ReleaseConfig chooses the V2 or V3 details screen; both receive
								// the same "pid" extra.
								if (ReleaseConfig.isOldPreferential(ShopVipCardActivity.this)) {
									intent = new Intent(ShopVipCardActivity.this, PreferentialDetailsActivityV2.class);
								}else{
									intent = new Intent(ShopVipCardActivity.this, PreferentialDetailsActivityV3.class);

								}
								intent.putExtra("pid", pid);
								startActivity(intent);
							}
						});
						discountlistCon.addView(txtView);

						// splitline
						if ((i + 1) < jDiscountList.length()) {
							// A divider is added only when another row follows, so three entries
							// produce five children: row, line, row, line, row.
							ImageView splitline = new ImageView(this);
							splitline.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
							splitline.setBackgroundColor(getResources().getColor(R.color.splitlinecolor));
							discountlistCon.addView(splitline);
						}
					}
					discountlistCon.setVisibility(View.VISIBLE);
				} else {
					discountlistCon.setVisibility(View.GONE);
				}

			} else if (checkResult == -1) {// 请求错误,服务器内部错误,暂无数据
				mLoadingView.setShowLoading(false);
			} else if (checkResult == -2) {// 请求错误 提示错误信息
				mLoadingView.setMessage(CheckCallback.getMessage(this, jObj));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the last background address that getResult read.
	 */
	private String url = "";

	public void downCardBGImage(String uri) {
		if (!TextUtils.isEmpty(uri)) {
			// The size is read at call time; if the container has not been laid out yet, both
			// values are 0.
			final int widthpx = vipCardCon.getWidth();
			final int heightpx = vipCardCon.getHeight();
			DownImage.getInstance(this).singleDownloadImg(uri, widthpx, heightpx, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}

				@SuppressLint("NewApi")
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// Volley may call onResponse immediately with a null bitmap while loading, so
					// the background is replaced only once a real bitmap arrives.
					if (response.getBitmap() != null) {
						vipCardCon.setBackgroundDrawable(new BitmapDrawable(response.getBitmap()));
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册会员卡成功后刷新
		if (resultCode == 1000) {
			// Reloads after a 1000 result code so the newly registered card appears.
			getShopCardInfo();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_share) {
			// If the user is not logged in, the tap does nothing.
			if (UserUtil.isLogin(this)) {
				Intent intent = new Intent(this, RegisterVipCardActivity.class);
				intent.putExtra("sid", sid);
				// Passes the shop name as currently displayed on the card, not a stored field.
				intent.putExtra("shopName", txtCard_ShopName.getText().toString());
				startActivity(intent);
			}

		} else if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
