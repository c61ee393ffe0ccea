/*
 * Shows one auction item, chosen by the "aid" intent extra, and lets the user step a bid up or
 * down and submit it or pay the deposit first. onCreate sends three separate POST requests: item
 * detail, auction config and finish time. Their responses fill the price views, choose between the
 * deposit button and the bid panel, and drive a countdown through startAuction's three phases. The
 * bid logic keeps its state as text in the curprice, oriprice, multiprice and cyclePrice views, so
 * add, addAuctionRecord and the record fragment's callback all read and write the same views. A
 * login broadcast or result code 8 reloads the detail without the loading view.
 */
package com.garravio.brinotra.auction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.user.auction.MyAuctionPayActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DateUtil;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.CountDownTimeView;
import com.garravio.brinotra.widget.CountDownTimeView.OnUpdateListener;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍卖详情
 */
public class AuctionDetailActivity extends BaseFragmentActivity implements OnClickListener {
	private Header header;
	/**
	 * curprice holds the highest bid, or the start price when there are no bids. cyclePrice holds
	 * the amount the user is about to submit. Both are parsed back with Float.parseFloat, so their
	 * text must stay numeric.
	 */
	private TextView willEnd, unstart, countTime, content, oriprice, deposit,
			multiprice, originalPrice, cycle, curcount, curprice, cyclePrice;
	private LoadingView loadingView;

	private CountDownTimeView timeView;
	// 加减
	private Button decprice, addPrice;
	// 拍卖
	private Button payDeposit;
	// 拍卖图片
	private NetworkImageView auctionImg;
	/**
	 * rules and descrition come from network responses. They are read only when the rules or shop
	 * fragment is first created, so those fragments get whatever value these fields hold at that
	 * moment.
	 */
	private String rules, descrition, startTime, curTime, endTime, aid;

	private RadioGroup group;
	private RelativeLayout deposited;

	private AuctionRecoderFragmet mAuctionRecoderFragmet = null;
	private AuctionDetailShopFragment mAuctionDetailShopFragment = null;
	private AuctionDetailRulesFragment mAuctionDetailRulesFragment = null;
	/**
	 * Set from the detail's "amip" value: 0 shows the deposit button, 1 shows the bid panel, and
	 * any other value changes neither.
	 */
	private int isDeposit;
	private FrameLayout recoderFra, detailFra, rulesFra;
	// 监听登陆的状态
	private BrinotraBroadcastReceiver mReceiver = null;
	/**
	 * mReceiver is set to null after each manual unregister so that onDestroy does not unregister
	 * it a second time.
	 */
	private Receiver mReceiverUtil = null;
	/**
	 * Replaced on every bid submission; the request callbacks close whichever dialog is current
	 * when they run.
	 */
	private LoadingDialog dialog;
	/**
	 * 是否加入竞拍
	 */
	private boolean isBidRecord = false;

	/**
	 * aid must be read before any request, because the detail, finish-time and record requests all
	 * send it. getFinshTime(false) only stores the times and the delay label; the countdown itself
	 * starts from getDatas.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auction_detail);
		aid = getIntent().getStringExtra("aid");
		mReceiver = new BrinotraBroadcastReceiver();
		mReceiverUtil = new Receiver();
		initView();
		setOnClickListener();
		initEvent();
		getDatas(false);
		getAuctionConfig();
		getFinshTime(false);
		mReceiverUtil.registerBoradcastReceiver(this, mReceiver);
	}

	private void initView() {
		loadingView = (LoadingView) findViewById(R.id.loadingview);
		header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.detail_main_text);
		header.setLineGone();

		timeView = (CountDownTimeView) findViewById(R.id.detail_time);
		/**
		 * 距离结束
		 */
		willEnd = (TextView) findViewById(R.id.detail_will_end);
		/**
		 * 拍卖尚未开始/拍卖已结束
		 */
		unstart = (TextView) findViewById(R.id.detail_unstart);
		/**
		 * (延时'时分秒)
		 */
		countTime = (TextView) findViewById(R.id.detail_time_count);

		auctionImg = (NetworkImageView) findViewById(R.id.detail_img);
		content = (TextView) findViewById(R.id.detail_content);

		/**
		 * 起始价格
		 */
		oriprice = (TextView) findViewById(R.id.detail_sus_price1);
		/**
		 * 保证金
		 */
		deposit = (TextView) findViewById(R.id.detail_sus_deposit);
		/**
		 * 加价幅度
		 */
		multiprice = (TextView) findViewById(R.id.detail_sus_incprice);
		/**
		 * 市场价
		 */
		originalPrice = (TextView) findViewById(R.id.detail_sus_original_price);
		// Filled from the config response's "dm" integer, not from the item detail.
		cycle = (TextView) findViewById(R.id.detail_sus_syscle);
		/**
		 * 出价次数/
		 */
		curcount = (TextView) findViewById(R.id.detail_count_incprice);
		/**
		 * 当前价格
		 */
		curprice = (TextView) findViewById(R.id.detail_now_price);
		/**
		 * 悬浮
		 */
		deposited = (RelativeLayout) findViewById(R.id.detail_login_show);
		// The minus button. add(2) and the record callback disable it when the bid cannot go
		// lower, and only add(1) enables it again.
		decprice = (Button) findViewById(R.id.detail_login_incprice);
		/**
		 * 出价
		 */
		cyclePrice = (TextView) findViewById(R.id.detail_center_right);
		addPrice = (Button) findViewById(R.id.detail_login_addcprice);
		/**
		 * 缴纳保证金/出价
		 */
		payDeposit = (Button) findViewById(R.id.detail_in_deposit);
		group = (RadioGroup) findViewById(R.id.detail_category);

		// Only one of these three containers is visible at a time; see setViewVisible.
		recoderFra = (FrameLayout) findViewById(R.id.recoder_fra);
		detailFra = (FrameLayout) findViewById(R.id.detail_fra);
		rulesFra = (FrameLayout) findViewById(R.id.rules_fra);
	}

	/**
	 * payDeposit is not wired here; loginVisible or unLoginVisible gives it a listener once the
	 * detail has loaded.
	 */
	private void setOnClickListener() {
		decprice.setOnClickListener(this);
		addPrice.setOnClickListener(this);
		header.setLeftClickListener(this);
	}

	private void initEvent() {

		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Any checked id other than the record and shop buttons falls through to the rules
				// fragment.
				if (checkedId == R.id.detail_record) {
					switchFragment(0);
				} else if (checkedId == R.id.detail_shop) {
					switchFragment(1);
				} else {
					switchFragment(2);
				}
			}
		});
	}

	/**
	 * Stops the record fragment through destroy whenever the activity stops; nothing in this class
	 * calls it again when the activity comes back.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mAuctionRecoderFragmet != null) {
			mAuctionRecoderFragmet.destroy();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when the back button or back key has already unregistered the receiver.
		if (mReceiver != null) {
			mReceiverUtil.unRegisterBoradcastReceiver(this, mReceiver);
			mReceiver = null;
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Both branches format add's float result to two decimals before putting it back into
		// cyclePrice.
		if (viewId == R.id.detail_login_addcprice) {// 加价
			cyclePrice.setText(Common
					.decimalPlace(String.valueOf(add(1)), 2));
		} else if (viewId == R.id.detail_login_incprice) {// 减价
			cyclePrice.setText(Common
					.decimalPlace(String.valueOf(add(2)), 2));
		} else if (viewId == R.id.new_back) {
			if (mAuctionRecoderFragmet != null) {
				mAuctionRecoderFragmet.destroy();
			}
			mReceiverUtil.unRegisterBoradcastReceiver(AuctionDetailActivity.this, mReceiver);
			mReceiver = null;
			finish();
		}

	}

	/**
	 * Mode 1 raises cyclePrice by one increment, mode 2 lowers it, mode 3 only reads it, and any
	 * other mode returns 0. An empty cyclePrice or increment gives 0, which onClick then shows as
	 * a formatted zero.
	 */
	private float add(int i) {
		if (i == 1) {
			if (TextUtils.isEmpty(cyclePrice.getText().toString()) || TextUtils.isEmpty(multiprice.getText().toString())) {
				return 0f;
			}
			// Example: cyclePrice 105 and increment 5 give 110, and the minus button is enabled
			// again.
			float price = Float.parseFloat(cyclePrice.getText().toString()) + Float.parseFloat(multiprice.getText().toString());
			Common.println("加价:" + price);
			if (!decprice.isEnabled()) {
				decprice.setEnabled(true);
			}
			return price;
		} else if (i == 2) {

			if (TextUtils.isEmpty(cyclePrice.getText().toString()) || TextUtils.isEmpty(multiprice.getText().toString())) {
				return 0f;
			}
			float cyclePriceValue = Float.parseFloat(cyclePrice.getText().toString());
			float multiPriceValue = Float.parseFloat(multiprice.getText().toString());

			float finalPrice = Float.parseFloat(curprice.getText().toString()) + multiPriceValue;
			float curPrice = Float.parseFloat(curprice.getText().toString());
			float tmpPrice;
			// tmpPrice is the lowest bid allowed. With no bids yet, curprice's text equals the
			// start price, so the floor is the start price itself; otherwise it is the highest bid
			// plus one increment. The check compares text, so "100" and "100.00" count as
			// different.
			if (curprice.getText().toString().equals(oriprice.getText().toString())) {
				tmpPrice = Float.parseFloat(curprice.getText().toString());
			} else {
				tmpPrice = Float.parseFloat(curprice.getText().toString()) + multiPriceValue;
			}
			// At or below the floor, cyclePrice is returned unchanged, the minus button is
			// disabled and a toast is shown. Example: start and current price 100, increment 5,
			// cyclePrice 100 gives a floor of 100, so the result stays 100.
			if (tmpPrice > cyclePriceValue) {
				decprice.setEnabled(false);
				Toast.makeText(this, getResources().getString(
						R.string.auction_detail_activity_bid_greater_than_current_price),
						Toast.LENGTH_LONG).show();
				return cyclePriceValue;
			} else if (tmpPrice == cyclePriceValue) {
				Toast.makeText(this, getResources().getString(
						R.string.auction_detail_activity_bid_greater_than_current_price),
						Toast.LENGTH_LONG).show();
				decprice.setEnabled(false);
				return cyclePriceValue;
			} else {
				Common.println("减价:" + (cyclePriceValue - multiPriceValue));
				// A step that lands exactly on curPrice plus one increment still goes through, but
				// it disables the minus button. Example: curprice 120 with bids, increment 5,
				// cyclePrice 130 gives 125, which equals 120+5, so the minus button is disabled.
				if (cyclePriceValue - multiPriceValue == curPrice + multiPriceValue) {
					decprice.setEnabled(false);
					Toast.makeText(this, getResources().getString(
							R.string.auction_detail_activity_bid_greater_than_current_price),
							Toast.LENGTH_LONG).show();
					return cyclePriceValue - multiPriceValue;
				}
				return cyclePriceValue - multiPriceValue;
			}

		} else if (i == 3) {
			// Mode 3 only needs cyclePrice, because addAuctionRecord does the checks against
			// curprice.
			if (TextUtils.isEmpty(cyclePrice.getText().toString())) {
				return 0f;
			}
			float cyclePriceValue = Float.parseFloat(cyclePrice.getText().toString());
			Common.println("出价:" + cyclePriceValue);
			return cyclePriceValue;
		}
		return 0f;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Switches on the result code, not the request code. Result 8 refreshes the detail without
		// showing the loading view.
		switch (resultCode) {
		case 8:
			getDatas(true);
			break;
		}
	}

	// 登陆状态
	private void loginVisible() {
		// Shows the bid panel and makes payDeposit submit the current cyclePrice, formatted to two
		// decimals.
		deposited.setVisibility(View.VISIBLE);
		payDeposit.setText(R.string.detail_login_deal);
		payDeposit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addAuctionRecord(aid, Common.decimalPlace(String.valueOf(add(3)), 2));
			}
		});
	}

	// 未登陆状态
	private void unLoginVisible() {
		// The label appends deposit's text, which getDatas sets before it calls this method. A
		// click opens the payment screen only when the user is logged in; otherwise it does
		// nothing.
		deposited.setVisibility(View.GONE);
		String str = getResources().getString(R.string.detail_sus_money) + deposit.getText();
		payDeposit.setText(str);
		payDeposit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (UserUtil.isLogin(AuctionDetailActivity.this)) {
					Intent intent = new Intent(AuctionDetailActivity.this, MyAuctionPayActivity.class);
					intent.putExtra("aid", aid);
					intent.putExtra("model", MyAuctionPayActivity.MODEL_AUCTION_MONEY);
					startActivityForResult(intent, 8);
				}
			}
		});

	}

	// 获取结束时间差
	private void getFinshTime(final boolean isRunable) {
		// With isRunable false, the response only updates the delay label and the stored ct and
		// et. With true, it also restarts the countdown in finish mode. A non-1 result or a
		// network error marks the auction as ended.
		Map<String, String> params = new HashMap<String, String>();
		params.put("aid", aid);
		WebAPI.getInstance(AuctionDetailActivity.this).requestPost(Constant.GET_FINISHE_TIME, params, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println("getFinshTime:" + response);
				JSONObject json;
				try {
					json = new JSONObject(response);
					if (CheckCallback.checkHttpResult(AuctionDetailActivity.this, json) == 1) {
						json = json.optJSONObject("d");
						Common.println("getTime==>" + json.toString());
						countTime.setText("(" + json.optInt("dc") + getResources().getString(R.string.auction_detail_activity_secondary_delay));
						curTime = json.optString("ct");
						endTime = json.optString("et");
						if (isRunable) {
							// startTime is passed as empty because in finish mode countDownTime
							// never compares the start time.
							countDownTime("", curTime, endTime, isRunable);
							Common.println("curTime==>" + curTime + ",endTime==>>" + endTime);

						}
					} else {
						startAuction(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				startAuction(2);
			}
		});
	}

	/**
	 * In finish mode only curTime against endTime is checked: 0 restarts the countdown, 1 or 2
	 * ends the auction. In non-finish mode, a start/current result of 1 shows the not-started
	 * state, both results 0 start the running countdown, and a current/end result of 1 ends it.
	 * Any other combination leaves the state as it is.
	 */
	private void countDownTime(String startTime, String curTime, String endTime, boolean isFinish) {
		// 规则:如果currentTime大于StartTime且currentTime小于EndTime==类型1
		// 规则:如果currentTime大于EndTime==类型2
		// 规则:如果currentTime小于StartTime或者是currentTime=StartTime==类型0
		if (!isFinish && DateUtil.compare_date(startTime, curTime) == 1) {
			startAuction(0);
			unStarting(startTime, curTime, endTime);
		} else if (isFinish && DateUtil.compare_date(curTime, endTime) == 0) {
			startCountDown(curTime, endTime);
		} else if ((isFinish && DateUtil.compare_date(curTime, endTime) == 1) || (isFinish && DateUtil.compare_date(curTime, endTime) == 2)) {
			startAuction(2);
		}

		if (!isFinish && DateUtil.compare_date(startTime, curTime) == 0 && DateUtil.compare_date(curTime, endTime) == 0) {
			startCountDown(curTime, endTime);
		} else if (!isFinish && DateUtil.compare_date(curTime, endTime) == 1) {
			startAuction(2);
		}

	}

	/**
	 * Counts from the current time to the start time while timeView stays hidden. When it fires,
	 * startCountDown receives the start time in place of a current time, so the running countdown
	 * spans start to end.
	 */
	private void unStarting(final String startTime, final String curTime, final String endTime) {
		Date st = DateUtil.getFormatString2Date(startTime, "yyyy-MM-dd HH:mm:ss");
		Date ct = DateUtil.getFormatString2Date(curTime, "yyyy-MM-dd HH:mm:ss");

		// getDayHourMinutes returns four values, which are passed in order to setTime.
		int[] getTime = DateUtil.getDayHourMinutes(ct, st);
		timeView.setVisibility(View.GONE);

		timeView.setTime(getTime[0], getTime[1], getTime[2], getTime[3]);
		Common.println("unstart======get0=" + getTime[0] + "get1=" + getTime[1] + "get2=" + getTime[2] + "get3=" + getTime[3]);
		timeView.start();
		timeView.setOnUpdate(new OnUpdateListener() {
			@Override
			public void update() {
				startCountDown(startTime, endTime);
			}
		});
	}

	/**
	 * Switches to the running phase and counts down to the end. When the countdown fires, it asks
	 * the server for the finish time again, so the countdown keeps restarting for as long as the
	 * server's end time still compares as 0 against its current time.
	 */
	private void startCountDown(String curTime, String endTime) {
		Date ct = DateUtil.getFormatString2Date(curTime, "yyyy-MM-dd HH:mm:ss");
		Date ed = DateUtil.getFormatString2Date(endTime, "yyyy-MM-dd HH:mm:ss");
		startAuction(1);
		int[] getTime = DateUtil.getDayHourMinutes(ct, ed);
		Common.println("get0=" + getTime[0] + "get1=" + getTime[1] + "get2=" + getTime[2] + "get3=" + getTime[3]);
		timeView.setTime(getTime[0], getTime[1], getTime[2], getTime[3]);
		timeView.start();
		timeView.setOnUpdate(new OnUpdateListener() {
			@Override
			public void update() {
				getFinshTime(true);
			}
		});
	}

	/**
	 * 0 is not started, 1 is running and 2 is ended; any other value changes nothing. Only state 2
	 * sets the unstart text, so state 0 keeps whatever text that view already has.
	 */
	private void startAuction(int statu) {
		switch (statu) {
		case 0:
			payDeposit.setEnabled(false);
			timeView.setVisibility(View.GONE);
			willEnd.setVisibility(View.GONE);
			countTime.setVisibility(View.GONE);
			unstart.setVisibility(View.VISIBLE);
			break;
		case 1:
			payDeposit.setEnabled(true);
			timeView.setVisibility(View.VISIBLE);
			willEnd.setVisibility(View.VISIBLE);
			countTime.setVisibility(View.VISIBLE);
			unstart.setVisibility(View.GONE);
			countTime.setVisibility(View.VISIBLE);
			break;
		case 2:
			payDeposit.setEnabled(false);
			willEnd.setVisibility(View.GONE);
			unstart.setVisibility(View.VISIBLE);
			unstart.setText(getResources().getString(R.string.detail_onend));
			timeView.setVisibility(View.GONE);
			countTime.setVisibility(View.GONE);
			break;
		}
	}

	// 获取拍卖的几个字段
	private void getAuctionConfig() {
		// Sends no parameters, and a failed request is ignored. rules reaches the rules fragment
		// only if that fragment is created after this response arrives.
		final Map<String, String> params = new HashMap<String, String>();
		WebAPI.getInstance(AuctionDetailActivity.this).requestPost(Constant.GET_AUCTION_CONFIG, params
				, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println("竞拍规则==" + response);
						JSONObject json;
						try {
							json = new JSONObject(response);
							if (CheckCallback.checkHttpResult(AuctionDetailActivity.this, json) == 1) {
								json = json.optJSONObject("d");
								cycle.setText(String.valueOf(json.optInt("dm")));
								rules = json.optString("adesc");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
	}

	private void getDatas(final boolean isRefresh) {
		// A refresh (login broadcast or payment result) skips the loading view, both on start and
		// on error.
		if (!isRefresh) {
			loadingView.setShowLoading(true);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("aid", aid);
		WebAPI.getInstance(AuctionDetailActivity.this).requestPost(Constant.GET_AUCTION_DETAIL
				, params, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!isRefresh) {
							loadingView.setVisibility(View.GONE);
						}

						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							Common.println("商品详情==>>" + jsonObject.toString());
							int i = CheckCallback.checkHttpResult(AuctionDetailActivity.this, jsonObject);
							if (i == 1) {
								// Every successful load shows the record container and its
								// fragment, whichever tab is checked. Creating that fragment is
								// what later triggers the getCount callback that sets curprice and
								// cyclePrice.
								switchFragment(0);
								// Unlike the optString reads, getJSONObject throws when "d" is
								// missing; the catch below then skips the rest of the update.
								jsonObject = jsonObject.getJSONObject("d");
								Common.println(jsonObject.toString());
								oriprice.setText(jsonObject.optString("sp"));
								// deposit must be set before unLoginVisible runs, because that
								// method copies this text into the button label.
								deposit.setText(jsonObject.optString("nap"));
								multiprice.setText(jsonObject.optString("lap"));
								originalPrice.setText(jsonObject.optString("mp"));
								// 未登陆=0，已登陆=1
								isDeposit = jsonObject.optInt("amip");
								if (isDeposit == 0) {
									unLoginVisible();
								} else if (isDeposit == 1) {
									loginVisible();
								}
								// 拍卖的时间戳
								startTime = jsonObject.optString("st");
								curTime = jsonObject.optString("ct");
								endTime = jsonObject.optString("et");
								// Non-finish mode, so the start time decides whether the
								// not-started or the running countdown begins.
								countDownTime(startTime, curTime, endTime, false);
								content.setText(jsonObject.optString("pn"));
								// 商品介绍使用
								descrition = jsonObject.optString("pdesc");
								String imgURL = jsonObject.optString("ppto");
								// The image is requested at the full screen width and half of that
								// as its height.
								DownImage.getInstance(AuctionDetailActivity.this).singleDownloadImg(auctionImg, imgURL, Common.getWidth(AuctionDetailActivity.this), Common.getWidth(AuctionDetailActivity.this) / 2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (!isRefresh) {
							loadingView.setShowLoading(false);
						}
					}
				});
	}

	/**
	 * 加入拍卖记录
	 */
	private void addAuctionRecord(final String aid, final String price) {

		// Once there are bids, a bid must be strictly above curprice. With no bids, it may equal
		// curprice, which is then the start price. Example: start 100 with no bids, a bid of 100
		// passes; after one bid at 100, another 100 is refused.
		float currentPrice = Float.parseFloat(price);
		float currentBiddingPrice = Float.parseFloat(curprice.getText().toString());
		if (isBidRecord) {// 如果已经竞拍，出价要大于最高价
			if (currentBiddingPrice >= currentPrice) {
				Toast.makeText(AuctionDetailActivity.this, getResources().getString(
						R.string.auction_detail_activity_bid_greater_than_current_price), Toast
						.LENGTH_LONG).show();
				return;
			}
		} else {// 还未出价，出价不能低于起拍价
			if (currentPrice < currentBiddingPrice) {
				Toast.makeText(AuctionDetailActivity.this, getResources().getString(
						R.string.auction_detail_activity_more_than_starting_price_bid), Toast
						.LENGTH_LONG).show();
				return;
			}
		}
		// Cancelling the dialog also cancels pending requests under the ADD_AUCTION_RECORD tag, so
		// a dismissed bid gets no callback.
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(AuctionDetailActivity.this, getResources().getString(R.string.auction_detail_activity_processing),
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.progressDialogClose();
						WebAPI.getInstance(AuctionDetailActivity.this).cancelAllByTag(Constant.ADD_AUCTION_RECORD);
					}
				});
		Map<String, String> params = new HashMap<String, String>();
		params.put("aid", aid);
		params.put("p", price);
		WebAPI.getInstance(AuctionDetailActivity.this).requestPost(Constant.ADD_AUCTION_RECORD,
				params, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						dialog.progressDialogClose();
						Common.println(response);
						JSONObject json;
						try {
							json = new JSONObject(response);
							int i = CheckCallback.checkHttpResult(AuctionDetailActivity.this, json);
							// Success only shows a toast. curprice and isBidRecord change only
							// through the record fragment's getCount callback, not here.
							if (i == 1) {

								float curprice_detail = Float.parseFloat(price);
								float multprice_detail = Float.parseFloat(multiprice.getText().toString());
								Toast.makeText(AuctionDetailActivity.this, getResources().getString(
										R.string.auction_detail_activity_bid_success), Toast
										.LENGTH_LONG).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.progressDialogClose();
						if (error != null) {
							Common.println("error: " + error.getMessage());
						}
					}
				});
	}

	/**
	 * The first call for each tab creates the fragment and commits a separate replace transaction.
	 * Later calls use trasaction to hide and then show the fragment, which leaves it shown, or to
	 * add it if it is not yet added.
	 */
	public void switchFragment(int fragmentId) {
		setViewVisible(fragmentId);
		FragmentTransaction trasaction = getSupportFragmentManager().beginTransaction();
		switch (fragmentId) {
		case 0:
			if (mAuctionRecoderFragmet == null) {
				mAuctionRecoderFragmet = new AuctionRecoderFragmet(new AuctionRecoderFragmet.CountListListener() {
					@Override
					public void getCount(int count, String price) {
						Common.println("最高价格:" + price);

						if (TextUtils.isEmpty(price)) {
							isBidRecord = false;
							curprice.setText(oriprice.getText().toString());
							float currentPrice = Float.parseFloat(oriprice.getText().toString());
							float currentMultPrice = Float.parseFloat(multiprice.getText().toString());
							if (TextUtils.isEmpty(cyclePrice.getText().toString())) {
								cyclePrice.setText("" + currentPrice);
								cyclePrice.setText(Common.decimalPlace("" + currentPrice, 2));
							}
						} else {
							isBidRecord = true;
							curprice.setText(price);
							float currentPrice = Float.parseFloat(price);
							float currentMultPrice = Float.parseFloat(multiprice.getText().toString());
							if (TextUtils.isEmpty(cyclePrice.getText().toString())) {
								cyclePrice.setText(Common.decimalPlace("" + (currentPrice + currentMultPrice), 2));
							}
						}
						curcount.setText("("+ count + getResources().getString(R.string.auction_detail_activity_secondary_bids));
						// Disables the minus button when the pending bid is at or below the
						// highest bid plus one increment. For example, 125 against 120+5 disables
						// it.
						if (!TextUtils.isEmpty(price)) {
							float cycleprice = Float.parseFloat(cyclePrice.getText().toString());
							float currentPrice = Float.parseFloat(price) + Float.parseFloat(multiprice.getText().toString());
							if (cycleprice <= currentPrice) {
								decprice.setEnabled(false);
							}
						}


					}
				});
				Bundle bundle = new Bundle();
				bundle.putString("aid", aid);
				mAuctionRecoderFragmet.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.recoder_fra, mAuctionRecoderFragmet).commit();
			} else {
				if (!mAuctionRecoderFragmet.isHidden() && !mAuctionRecoderFragmet.isAdded()) {
					trasaction.hide(mAuctionRecoderFragmet).add(R.id.recoder_fra, mAuctionRecoderFragmet).commit();
				} else {
					trasaction.hide(mAuctionRecoderFragmet).show(mAuctionRecoderFragmet)
					.commit();
				}
			}
			break;
		case 1:
			if (mAuctionDetailShopFragment == null) {
				mAuctionDetailShopFragment = new AuctionDetailShopFragment();
				Bundle bundle = new Bundle();
				bundle.putString("descrition", descrition);
				mAuctionDetailShopFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.detail_fra, mAuctionDetailShopFragment).commit();
			} else {
				if (!mAuctionDetailShopFragment.isHidden() && !mAuctionDetailShopFragment.isAdded()) {
					trasaction.hide(mAuctionDetailShopFragment).add(R.id.detail_fra, mAuctionDetailShopFragment).commit();
				} else {
					trasaction.hide(mAuctionDetailShopFragment).show(mAuctionDetailShopFragment).commit();
				}
			}
			break;
		case 2:
			if (mAuctionDetailRulesFragment == null) {
				mAuctionDetailRulesFragment = new AuctionDetailRulesFragment();
				Bundle bundle = new Bundle();
				bundle.putString("rules", rules);
				mAuctionDetailRulesFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.rules_fra, mAuctionDetailRulesFragment).commit();
			} else {
				if (!mAuctionDetailRulesFragment.isHidden() && !mAuctionDetailRulesFragment.isAdded()) {
					trasaction.hide(mAuctionDetailRulesFragment).add(R.id.detail_fra, mAuctionDetailRulesFragment).commit();
				} else {
					trasaction.hide(mAuctionDetailRulesFragment).show(mAuctionDetailRulesFragment).commit();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hides all three containers before showing the chosen one, so an unknown id leaves all of
	 * them hidden.
	 */
	private void setViewVisible(int fragmentId) {
		recoderFra.setVisibility(View.GONE);
		detailFra.setVisibility(View.GONE);
		rulesFra.setVisibility(View.GONE);
		switch (fragmentId) {
		case 0:
			recoderFra.setVisibility(View.VISIBLE);
			break;
		case 1:
			detailFra.setVisibility(View.VISIBLE);
			break;
		case 2:
			rulesFra.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the back key, the record fragment is stopped and the receiver unregistered, but only
		// if the fragment exists. Returning super's result keeps the default back handling, which
		// finishes the activity.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mAuctionRecoderFragmet != null) {
				mAuctionRecoderFragmet.destroy();
				mReceiverUtil.unRegisterBoradcastReceiver(AuctionDetailActivity.this, mReceiver);
				mReceiver = null;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 定义一个广播
	 */
	class BrinotraBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Common.println("action:" + intent.getAction());
			if (intent.getAction().equals("com.brinotra.login")) {
				getDatas(true);

			}

		}

	}

}
