/*
 * Shows one sale product, chosen by the "pid" intent extra, and lets a logged-in user pick a
 * specification, a color and a quantity, then lock stock and go on to payment. getData posts the
 * product id and fills the text, the image carousel, the HTML or plain description, the two option
 * grids and the list of purchasable combinations (the "pl" rows). Each option is a small
 * JSONObject with "name" and "status". A grid tap runs selectOrUnSelect, statusDefault and
 * modifyStatus in that order. Every grid refresh ends in adapterNotifyDataSetChanged, which looks
 * up the row for the chosen pair and redraws price and stock; the quantity controls and submit
 * read that row.
 */
package com.garravio.brinotra.sale;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.home.PromptAdapter;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.LoginActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.sale.MySaleMainActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.RichWebViewUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.PlusMinusBox;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own gesture listener for the image flipper, click listener for the header, refund
 * link, submit and count buttons, and text watcher for the count field. Option statuses used here:
 * 0 plain, 1 chosen, 3 named in some row together with the other grid's choice, -1 unavailable; a
 * tap on a -1 entry is ignored.
 */
public class SaleDetailsActivityV2 extends SNSActivity implements
		GestureDetector.OnGestureListener, View.OnClickListener,
		TextWatcher {
	private Header mHeader;
	private TextView nameText, priceText, oldPriceText, surplusText, colorText,
			specificationText, infoText, refundText, introduction, cartPrice,
			cartOldPrice, cartSubmit;
	private PlusMinusBox countBox;
	/**
	 * infoList holds the "pl" rows (fields s, c, id, cp, op, rc as read here). specificationList
	 * and colorList are the very lists the adapters were built on, so they are refilled in place,
	 * never replaced.
	 */
	private List<JSONObject> infoList, specificationList, colorList;
	private SaleDetailsSpecificationAdapterV2 mSpecificationAdapter;
	private SaleDetailsColorAdapterV2 mColorAdapter;
	private GridView specificationGrid, colorGrid;
	private LinearLayout specificationLin, colorLin, cartLin, priceLin,
			webviewLayout;

	private LoadingView mLoadingView;
	/**
	 * Share text and links read from "sr", "wr", "wu" and "au"; null until a load succeeds.
	 */
	private String shareStr;
	private String weixinStr;
	private String url;
	private String QQUrl;
	private ViewFlipper mFlipper;
	private GestureDetector mDetector;
	private LinearLayout prompt;
	/**
	 * After setImgInfo each entry is wrapped as {"p": value}, and onSingleTapUp indexes it by the
	 * flipper's displayed child.
	 */
	private JSONArray imgJsonArray;
	PromptAdapter mPromptAdapter;
	private int pid;
	/**
	 * Remaining count "rc" of the matched row; -1 until a row matches. Caps the quantity in the
	 * plus button and in onTextChanged.
	 */
	private int surplus = -1;
	/**
	 * Read from "sid" in the details response and forwarded to the payment screen.
	 */
	private int sid = 0;
	/**
	 * An empty string means nothing is chosen in that grid; getSelectInfo compares these against
	 * each row's "s" and "c".
	 */
	private String specificationName = "";
	private String colorName = "";

	private LoadingDialog mDialog;
	/**
	 * Set by getSelectInfo; submit sends it as "spid" and sends nothing while it is still -1.
	 */
	private int selectId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_details);
		// -1 when the extra is absent; it is still sent as the product id.
		pid = getIntent().getIntExtra("pid", -1);
		getView();
		setOnClickListener();
		// getData only starts an asynchronous request, so setAdapter still runs before the
		// response arrives; the response handler needs the infoList and adapters that setAdapter
		// creates.
		getData();
		setAdapter();
		// The detector calls back into this activity's OnGestureListener methods; flipperScroll
		// feeds it the flipper's touches.
		mDetector = new GestureDetector(this, this);
		flipperScroll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// runnable reposts itself every five seconds, so it must be removed here or it would keep
		// flipping views of a destroyed activity.
		mHandler.removeCallbacks(runnable);
	}

	private void getView() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.sale_details_activity_v2_mall_show);
		mHeader.setRightVisibility(View.VISIBLE);
		nameText = (TextView) findViewById(R.id.name);
		priceText = (TextView) findViewById(R.id.price);
		oldPriceText = (TextView) findViewById(R.id.old_price);
		oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		surplusText = (TextView) findViewById(R.id.surplus);
		specificationText = (TextView) findViewById(R.id.specification);
		colorText = (TextView) findViewById(R.id.color);
		webviewLayout = (LinearLayout) findViewById(R.id.webview_layout);
		countBox = (PlusMinusBox) findViewById(R.id.sale_number_box);
		infoText = (TextView) findViewById(R.id.info);
		refundText = (TextView) findViewById(R.id.refund);
		introduction = (TextView) findViewById(R.id.introduction);
		cartLin = (LinearLayout) findViewById(R.id.cart_lin);
		priceLin = (LinearLayout) findViewById(R.id.price_lin);
		cartPrice = (TextView) findViewById(R.id.cart_price);
		cartOldPrice = (TextView) findViewById(R.id.cart_old_price);
		cartOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		cartSubmit = (TextView) findViewById(R.id.cart_submit);
		specificationGrid = (GridView) findViewById(R.id.specification_grid);
		colorGrid = (GridView) findViewById(R.id.color_grid);
		specificationLin = (LinearLayout) findViewById(R.id.specification_lin);
		colorLin = (LinearLayout) findViewById(R.id.color_lin);
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		prompt = (LinearLayout) findViewById(R.id.prompt);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// The loading view's retry tap repeats the whole details request.
		mLoadingView
				.setOnLoadFailClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getData();
					}
				});
	}

	private void setAdapter() {

		// These lists stay the same objects for the activity's life because the adapters hold
		// them.
		infoList = new ArrayList<JSONObject>();
		specificationList = new ArrayList<JSONObject>();
		colorList = new ArrayList<JSONObject>();
		mColorAdapter = new SaleDetailsColorAdapterV2(this, colorList);
		mSpecificationAdapter = new SaleDetailsSpecificationAdapterV2(this,
				specificationList);
		specificationGrid.setAdapter(mSpecificationAdapter);
		colorGrid.setAdapter(mColorAdapter);

	}

	private void setOnClickListener() {
		mHeader.setRightClickListener(this);
		mHeader.setLeftClickListener(this);
		refundText.setOnClickListener(this);
		cartSubmit.setOnClickListener(this);
		countBox.setPlusClickListener(this);
		countBox.setMinusClickListener(this);
		countBox.addEditChangedListener(this);
		// The position indexes colorList directly, which matches the adapter's data because the
		// adapter wraps that list. A tap on any entry not at -1 toggles the choice, clears stale
		// marks and recomputes availability in both grids.
		colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				JSONObject jsonObject = colorList.get(arg2);
				if (jsonObject.optInt("status") != -1) {
					selectOrUnSelect(2, jsonObject.optString("name"));
					statusDefault();
					modifyStatus();
				}
			}
		});

		// Same sequence for the specification grid, using tag 1.
		specificationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				JSONObject jsonObject = specificationList.get(arg2);
				if (jsonObject.optInt("status") != -1) {
					selectOrUnSelect(1, jsonObject.optString("name"));
					statusDefault();
					modifyStatus();
				}
			}
		});
	}

	/**
	 * Used when the sale has ended (bs 0): every option in both grids gets -1, so no later tap is
	 * accepted. Each of the two refreshes also reruns the cart lookup.
	 */
	private void saleEndStatus() {
		try {
			for (int i = 0; i < specificationList.size(); i++) {
				specificationList.get(i).put("status", -1);
			}
			adapterNotifyDataSetChanged(1, getList(specificationList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			for (int i = 0; i < colorList.size(); i++) {
				colorList.get(i).put("status", -1);
			}
			adapterNotifyDataSetChanged(2, getList(colorList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 选中或取消选中
	private void selectOrUnSelect(int tag, String name) {
		// Tag 1 means the specification grid, anything else the color grid. The tapped entry
		// toggles: from 0 or 3 it becomes 1 and its name is stored, from 1 it returns to 0 and the
		// stored name is cleared. Every other entry in the grid is reset to 0, so one choice per
		// grid remains. Names compare exactly, so duplicate names toggle together. No redraw
		// happens here; statusDefault does it next.
		List<JSONObject> list;
		if (tag == 1)
			list = specificationList;
		else
			list = colorList;
		try {
			for (int i = 0; i < list.size(); i++) {
				JSONObject jsonObject = list.get(i);
				if (jsonObject.optString("name").equals(name)) {
					String s = "";
					if (jsonObject.optInt("status") == 0
							|| jsonObject.optInt("status") == 3) {
						jsonObject.put("status", 1);
						s = name;
					} else if (jsonObject.optInt("status") == 1) {
						jsonObject.put("status", 0);
						s = "";
					}
					if (tag == 1)
						specificationName = s;
					else
						colorName = s;
				} else {
					jsonObject.put("status", 0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 默认状态
	private void statusDefault() {
		// Resets every mark except chosen ones (1) before modifyStatus runs. Without it a 3 left
		// by an earlier choice would survive, because the modify methods skip entries already at 3
		// or 1.
		try {
			for (int i = 0; i < specificationList.size(); i++) {
				JSONObject jsonObject = specificationList.get(i);
				if (jsonObject.optInt("status") != 1) {
					jsonObject.put("status", 0);
				}
			}
			adapterNotifyDataSetChanged(1, getList(specificationList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			for (int i = 0; i < colorList.size(); i++) {
				JSONObject jsonObject = colorList.get(i);
				if (jsonObject.optInt("status") != 1) {
					jsonObject.put("status", 0);
				}
			}
			adapterNotifyDataSetChanged(2, getList(colorList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Colors are filtered by the chosen specification, then specifications by the chosen color.
	 * Each step reads only the other grid's stored name, so swapping them gives the same result.
	 */
	private void modifyStatus() {
		modifyColorStatusBySpecificationName(specificationName);
		modifySpecificationStatusByColorName(colorName);
	}

	// 修改规格的状态
	private void modifySpecificationStatusByColorName(String name) {
		// For each row whose "c" equals the chosen color (every row when none is chosen), that
		// row's specification becomes 3 unless it is 1, and any other specification still at 0 or
		// -1 becomes -1. Since 3 and 1 are skipped, a specification ends at 3 if any considered
		// row names it, else -1. Example: rows (S,Red) and (M,Blue) with Red chosen give S 3, M
		// -1; with no color chosen both become 3. A chosen entry stays 1. With no rows nothing
		// changes.
		try {
			for (int j = 0; j < infoList.size(); j++) {
				JSONObject infoJsonObject = infoList.get(j);
				Common.println("modifySpecificationStatus:" + infoJsonObject);
				String sName = infoJsonObject.optString("s");
				String cName = infoJsonObject.optString("c");
				Common.println("modifySpecificationStatus:name:" + name
						+ ":cName:" + cName + ":sName:" + sName);
				if (TextUtils.isEmpty(name)) {
					for (int i = 0; i < specificationList.size(); i++) {
						JSONObject jsonObject = specificationList.get(i);
						Common.println("modifySpecificationStatus:optString:"
								+ jsonObject.optString("name") + ":sName:"
								+ sName + ":jsonObject:" + jsonObject);
						if (jsonObject.optString("name").equals(sName)) {
							if (jsonObject.optInt("status") != 1)
								jsonObject.put("status", 3);
						} else {
							if (jsonObject.optInt("status") == 3
									|| jsonObject.optInt("status") == 1) {
								continue;
							} else {
								jsonObject.put("status", -1);
							}
						}
					}
				} else if (name.equals(cName)) {
					for (int i = 0; i < specificationList.size(); i++) {
						JSONObject jsonObject = specificationList.get(i);
						Common.println("modifySpecificationStatus:optString:"
								+ jsonObject.optString("name") + ":sName:"
								+ sName + ":jsonObject:" + jsonObject);
						if (jsonObject.optString("name").equals(sName)) {
							if (jsonObject.optInt("status") != 1)
								jsonObject.put("status", 3);
						} else {
							if (jsonObject.optInt("status") == 3
									|| jsonObject.optInt("status") == 1) {
								continue;
							} else {
								jsonObject.put("status", -1);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapterNotifyDataSetChanged(1, getList(specificationList));
	}

	// 根据规格修改颜色的状态
	private void modifyColorStatusBySpecificationName(String name) {

		// Mirror of the method above with the roles swapped: rows whose "s" equals the chosen
		// specification (all rows when none is chosen) mark their color 3, and the rest become -1.
		// Example: rows (S,Red), (S,Blue), (M,Green) with S chosen; Blue is set to -1 by the first
		// row, then raised to 3 by the second, so Red and Blue end at 3 and Green at -1.
		try {
			for (int j = 0; j < infoList.size(); j++) {
				JSONObject infoJsonObject = infoList.get(j);
				Common.println("modifyColorStatus:" + infoJsonObject);
				String sName = infoJsonObject.optString("s");
				String cName = infoJsonObject.optString("c");
				Common.println("modifyColorStatus:name:" + name + ":cName:"
						+ cName + ":sName:" + sName);
				if (TextUtils.isEmpty(name)) {
					for (int i = 0; i < colorList.size(); i++) {

						JSONObject jsonObject = colorList.get(i);
						Common.println("modifyColorStatus:optString:"
								+ jsonObject.optString("name") + ":sName:"
								+ sName + ":jsonObject:" + jsonObject);
						if (jsonObject.optString("name").equals(cName)) {
							if (jsonObject.optInt("status") != 1)
								jsonObject.put("status", 3);
						} else {
							if (jsonObject.optInt("status") == 3
									|| jsonObject.optInt("status") == 1) {
								continue;
							} else {
								jsonObject.put("status", -1);
							}
						}
					}
				} else if (name.equals(sName)) {
					for (int i = 0; i < colorList.size(); i++) {

						JSONObject jsonObject = colorList.get(i);
						Common.println("modifyColorStatus:optString:"
								+ jsonObject.optString("name") + ":sName:"
								+ sName + ":jsonObject:" + jsonObject);
						if (jsonObject.optString("name").equals(cName)) {
							if (jsonObject.optInt("status") != 1)
								jsonObject.put("status", 3);
						} else {
							if (jsonObject.optInt("status") == 3
									|| jsonObject.optInt("status") == 1) {
								continue;
							} else {
								jsonObject.put("status", -1);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapterNotifyDataSetChanged(2, getList(colorList));
	}

	/**
	 * Returns a shallow copy holding the same JSONObjects. Callers pass the copy to
	 * adapterNotifyDataSetChanged because that method empties the field list before refilling it;
	 * passing the field list itself would empty it and copy nothing back.
	 */
	private List<JSONObject> getList(List<JSONObject> list) {
		List<JSONObject> newList = new ArrayList<JSONObject>();
		for (int i = 0; i < list.size(); i++) {
			newList.add(list.get(i));
		}
		return newList;
	}

	/**
	 * Replaces the contents of the chosen grid's list (tag 1 specification, else color) and
	 * redraws that grid, keeping the list object the adapter holds. It then recomputes the cart
	 * for the current pair of names, so every status change also refreshes price and stock.
	 */
	private void adapterNotifyDataSetChanged(int tag, List<JSONObject> list) {
		if (tag == 1) {
			specificationList.removeAll(specificationList);
			for (int i = 0; i < list.size(); i++) {
				specificationList.add(list.get(i));
			}
			mSpecificationAdapter.notifyDataSetChanged();
		} else {
			colorList.removeAll(colorList);
			for (int i = 0; i < list.size(); i++) {
				colorList.add(list.get(i));
			}
			mColorAdapter.notifyDataSetChanged();
		}

		initShoppingCartInfo(getSelectInfo(specificationName, colorName));
	}

	/**
	 * Scans for the first row whose "s" and "c" equal both names exactly; returns null when none
	 * matches or before infoList exists. selectId is overwritten with each examined row's id, so
	 * on a match it holds that row's id. optString gives "" for a missing field, so an empty name
	 * matches rows with no such field.
	 */
	private JSONObject getSelectInfo(String sName, String cName) {
		Common.println("sName:" + sName + ":cName:" + cName);
		if (infoList != null) {
			for (int i = 0; i < infoList.size(); i++) {
				JSONObject object = infoList.get(i);
				String s = object.optString("s");
				String c = object.optString("c");
				selectId = object.optInt("id");
				Common.println("s:" + s + ":c:" + c);
				if (s.equals(sName) && c.equals(cName)) {
					return object;
				}
			}
		}
		return null;
	}

	/**
	 * A null row hides the price and cart bars. Otherwise it shows "cp" and "op", keeps the raw cp
	 * as priceText's tag for the quantity handlers, and builds the stock line from a label, "rc"
	 * and the unit that setData stored in surplusText's tag, so setData must run before the first
	 * match. Example: cp 12.5 and count 3 show 37.5 plus the yuan string; count 0 shows 12.5.
	 */
	private void initShoppingCartInfo(JSONObject jsonObject) {
		if (jsonObject != null) {
			cartLin.setVisibility(View.VISIBLE);
			priceLin.setVisibility(View.VISIBLE);
			priceText.setText("￥" + jsonObject.optString("cp"));
			priceText.setTag(jsonObject.optString("cp"));
			oldPriceText.setText(jsonObject.optString("op"));
			surplusText.setText(getResources().getString(R.string.sale_details_activity_v2_surplus) + jsonObject.optString("rc")
					+ surplusText.getTag().toString());
			surplus = jsonObject.optInt("rc");

			Double count = Double.parseDouble(countBox.getEditTextValue());
			if (count > 0) {
				Double cp = jsonObject.optDouble("cp");
				cartPrice.setText(cp * count + getResources().getString(R.string.sale_details_activity_v2_yuan));
			} else {
				cartPrice.setText(jsonObject.optString("cp") + getResources().getString(R.string.sale_details_activity_v2_yuan));
			}

			cartOldPrice.setText(jsonObject.optString("op"));
		} else {
			cartLin.setVisibility(View.GONE);
			priceLin.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns a plain array of option names into entries with "name" and status 0 and installs them
	 * in the grid given by tag. A JSONException stops the loop and installs the entries built so
	 * far.
	 */
	private void addData(int tag, JSONArray jsonArray) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", jsonArray.opt(i));
				jsonObject.put("status", 0);
				list.add(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapterNotifyDataSetChanged(tag, list);
	}

	/**
	 * Also used as the retry action and after a failed lock. infoList is cleared and refilled
	 * with the "pl" rows on each load.
	 */
	private void getData() {
		// On success (checkHttpResult gives 1) parsing runs in a fixed order: share fields, button
		// state, description, text, images, grids from "sl", rows from "pl", then the status pass.
		// infoList is emptied before the grids are filled, so the cart lookups set off by addData
		// find no row and hide the cart until the status pass reruns them. A result of -2 shows
		// the server's message in the loading view.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", "" + pid);
		WebAPI.getInstance(this).requestPost(Constant.GET_SALE_DETAILS, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							mLoadingView.setVisibility(View.GONE);
							JSONObject jsonObject = new JSONObject(response);
							int m = CheckCallback.checkHttpResult(
									SaleDetailsActivityV2.this, jsonObject);
							if (m == 1) {
								jsonObject = new JSONObject(response);
								shareStr = jsonObject.optString("sr");
								weixinStr = jsonObject.optString("wr");
								url = jsonObject.optString("wu");
								QQUrl = jsonObject.optString("au");
								jsonObject = jsonObject.optJSONObject("d");
								sid = jsonObject.optInt("sid");
								// bs drives the submit button: 1 and 3 enable it (tag "true",
								// active background); 2, -1 and 0 disable it. onClick submits only
								// when the tag reads "true". Any other value leaves the previous
								// tag and background.
								int bs = jsonObject.optInt("bs");
								String bsn = jsonObject.optString("bsn");
								cartSubmit.setText(bsn);
								if (bs == 1) {
									cartSubmit.setTag("true");
									cartSubmit
											.setBackgroundResource(R.drawable.button_radius);
								} else if (bs == 2) {
									cartSubmit.setTag("false");
									cartSubmit
											.setBackgroundResource(R.drawable.dark_gray_radius);
								} else if (bs == 3) {
									cartSubmit.setTag("true");
									cartSubmit
											.setBackgroundResource(R.drawable.button_radius);
								} else if (bs == -1) {
									cartSubmit.setTag("false");
									cartSubmit
											.setBackgroundResource(R.drawable.dark_gray_radius);
								} else if (bs == 0) { // 0:结束 状态特殊处理
									cartSubmit.setTag("false");
									cartSubmit
											.setBackgroundResource(R.drawable.dark_gray_radius);
								}
								// HTML in "chtml" replaces the plain description; otherwise
								// infoText shows the "d" text that setData sets.
								if (TextUtils.isEmpty(jsonObject
										.optString("chtml"))) {
									webviewLayout.setVisibility(View.GONE);
									introduction.setVisibility(View.GONE);
									infoText.setVisibility(View.VISIBLE);
								} else {
									webviewLayout.setVisibility(View.VISIBLE);
									introduction.setVisibility(View.VISIBLE);
									infoText.setVisibility(View.GONE);
									String html = jsonObject
											.optString("chtml");
									// Old web content is removed so that a reload does not stack a
									// second view.
									webviewLayout.removeAllViews();
									webviewLayout
											.addView(RichWebViewUtil.init(
													SaleDetailsActivityV2.this,
													html));
								}
								// setData must come before the grids because it stores the unit
								// tag that initShoppingCartInfo reads.
								setData(jsonObject);
								imgJsonArray = jsonObject.optJSONArray("p");
								setImgInfo();
								infoList.clear();
								// Only the first two "sl" entries are used: index 0 fills the
								// specification grid and index 1 the color grid, each with its
								// label "k" and values "v".
								for (int i = 0; i < jsonObject.optJSONArray(
										"sl").length(); i++) {
									JSONObject jo = jsonObject.optJSONArray(
											"sl").optJSONObject(i);
									if (i == 0) {
										specificationLin
												.setVisibility(View.VISIBLE);
										specificationText.setText(jo
												.optString("k") + ":");
										addData(1, jo.optJSONArray("v"));
									} else if (i == 1) {
										colorLin.setVisibility(View.VISIBLE);
										colorText.setText(jo.optString("k")
												+ ":");
										addData(2, jo.optJSONArray("v"));
									}
								}

								// Rows are added only after both grids are built, so the status
								// pass below sees the full set.
								for (int i = 0; i < jsonObject.optJSONArray(
										"pl").length(); i++) {
									infoList.add(jsonObject.optJSONArray("pl")
											.optJSONObject(i));
								}

								// An ended sale disables every option; otherwise availability is
								// computed from the stored names against the new rows.
								if (bs == 0) {// 0:结束 状态特殊处理
									saleEndStatus();
								} else {
									statusDefault();
									modifyStatus();
								}

							} else if (m == -2) {
								mLoadingView
										.setMessage(CheckCallback.getMessage(
												SaleDetailsActivityV2.this,
												jsonObject));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only the spinner is turned off; the loading view's retry tap calls
						// getData again.
						mLoadingView.setShowLoading(false);
					}
				});
	}

	/*
	 * 提交订单并锁定库存
	 */
	private void submit() {
		// An empty count counts as 0 and is refused with a toast. A positive count is sent with
		// the product id and selectId as "spid"; while selectId is -1 nothing is sent and no
		// message appears. Lock result m 1 opens payment with pid, sid and the new order id; m 0
		// shows the server message and reloads; m 2 shows the message and offers the unpaid orders
		// list.
		int count = TextUtils.isEmpty(countBox.getEditTextValue()) ? 0 : Integer.parseInt(countBox.getEditTextValue());

		if (count <= 0) {

			Toast.makeText(this,
					getResources().getString(R.string.sale_details_activity_v2_num_not_zero),
					Toast.LENGTH_SHORT).show();

		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("pid", "" + pid);
			map.put("c", count + "");
			if (selectId != -1) {
				map.put("spid", selectId + "");
				Common.uploadBehavior(getApplicationContext(),
						UserActions.UserActionEnum.ProductSubmitOrderBtn,
						this.getLocalClassName());
				// The progress dialog is closed in both the success and the error listener.
				mDialog = new LoadingDialog();
				mDialog.progressDialogShowIsCancelable(this, getResources().getString(R.string.sale_details_activity_v2_handling));

				WebAPI.getInstance(this).requestPost(
						Constant.GET_SALE_DETAILS_LOCK, map,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Common.println(response);
								mDialog.progressDialogDismiss();
								try {
									JSONObject jsonObject = new JSONObject(
											response);
									int m = jsonObject.optInt("m");
									if (m == 1) { // 可以跳转支付
										Intent intent = new Intent(
												SaleDetailsActivityV2.this,
												SalePayActivity.class);
										intent.putExtra("pid", pid);
										intent.putExtra("sid", sid);
										intent.putExtra("oid",
												jsonObject.optInt("oid"));
										startActivity(intent);
									} else if (m == 0) {
										CheckCallback.Toast(
												SaleDetailsActivityV2.this,
												jsonObject);
										// The reload rebuilds both grids and the rows from the
										// server.
										getData();
									} else if (m == 2) {
										Toast.makeText(
												SaleDetailsActivityV2.this,
												jsonObject.optString("msg"),
												Toast.LENGTH_SHORT).show();
										LoadingDialog dialog = new LoadingDialog();
										dialog.alertDialogCallback(
												SaleDetailsActivityV2.this,
												getResources().getString(R.string.sale_details_activity_v2_message),
												jsonObject.optString("msg"),
												getResources()
														.getString(R.string.sale_details_activity_v2_look_not_pay_order),
												getResources().getString(R.string.sale_details_activity_v2_close),
												new LoadingDialog.CallbackListener() {

													@Override
													public void callback(
															int type) {
														// Type 1 opens the unpaid orders list and closes
														// this screen; any other type does nothing here.
														if (type == 1) {
															Intent intent = new Intent(
																	SaleDetailsActivityV2.this,
																	MySaleMainActivity.class);
															startActivity(intent);
															finish();
														}
													}
												});
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if (mDialog != null)
									mDialog.progressDialogDismiss();
							}
						});
			}
		}
	}

	/**
	 * Stores the unit "un" as surplusText's tag; initShoppingCartInfo appends it after the
	 * remaining count.
	 */
	private void setData(JSONObject jsonObject) {
		nameText.setText(jsonObject.optString("n"));
		infoText.setText(jsonObject.optString("d"));
		surplusText.setTag(jsonObject.optString("un"));
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen. Share passes the strings stored by getData, which are null
		// before a successful load.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			Common.uploadBehavior(getApplicationContext(),
					UserActions.UserActionEnum.ProductDetailShared,
					this.getLocalClassName());
			share(shareStr, weixinStr, url, QQUrl, SNSUtil.SALE, pid + "",
					nameText.getText().toString(),
					UserActions.UserActionEnum.ProductDetailShared);
		} else if (v.getId() == R.id.refund) {
			Intent intent = new Intent(this, NewWebViewActivity.class);
			// Terms page for this product. The trailing 1 fills the t parameter.
			String termsUrl = String.format(Constant.WEBVIEW_URL
					+ "Product/Terms?mid=%s&id=%s&t=%s", Common.getMid(this),
					pid, 1);
			intent.putExtra("preActivity", this.getLocalClassName());
			intent.putExtra("url", termsUrl);
			startActivity(intent);
		} else if (v.getId() == R.id.cart_submit) {
			// A logged-out user is sent to LoginActivity with request code 1000. A logged-in user
			// submits only while getData has set the button tag to "true".
			if (UserUtil.isLogin(this)) {
				if (cartSubmit.getTag() != null
						&& cartSubmit.getTag().toString().equals("true")) {
					submit();
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				this.startActivityForResult(intent, 1000);
			}
		} else if (v.getId() == R.id.remove) {
			// Minus button: refused with a toast until both names match a row. The count drops
			// only while above 1, and reaching 1 disables minus. The price is recomputed from the
			// raw price in priceText's tag: price 12.5 at count 3 becomes count 2, and 25 goes to
			// Common.decimalPlace with 2 places.
			if (getSelectInfo(specificationName, colorName) == null) {
				Toast.makeText(this, getResources().getString(R.string.sale_details_activity_v2_choose_goods), Toast.LENGTH_SHORT)
						.show();
			} else {
				System.out.println("-----");
				int iCount = Integer.parseInt(countBox.getEditTextValue());
				if (iCount > 1) {
					iCount--;
					if (iCount == 1) {
						countBox.setMinusButtonOFF();
					}
					countBox.setEditTextValue(iCount);
					cartPrice
							.setText(String.format(
									getResources()
											.getString(R.string.sale_details_activity_v2_mark),
									Common.decimalPlace(
											iCount
													* Double.parseDouble(priceText
															.getTag()
															.toString())
													+ "", 2)));
				}
			}
		} else if (v.getId() == R.id.add) {
			// Plus button, gated the same way. Once the count reaches the remaining stock it is
			// set to surplus and a toast names the limit; otherwise it rises by one and minus is
			// enabled. Example: surplus 5 at count 5 stays 5; count 4 becomes 5.
			if (getSelectInfo(specificationName, colorName) == null) {
				Toast.makeText(this,
						getResources().getString(R.string.sale_details_activity_v2_choose_goods),
						Toast.LENGTH_SHORT).show();
			} else {
				int iCount = Integer.parseInt(countBox.getEditTextValue());
				System.out.println("++++surplus:" + surplus + ":iCount:"
						+ iCount);
				if (surplus <= iCount) {
					countBox.setEditTextValue(surplus);
					Toast.makeText(
							this,
							getResources().getString(R.string.sale_details_activity_v2_most_choose) + surplus
									+ getResources().getString(R.string.sale_details_activity_v2_one), Toast.LENGTH_SHORT).show();
				} else {
					iCount++;
					countBox.setEditTextValue(iCount);
					countBox.setMinusButtonON();
					cartPrice
							.setText(String.format(
									getResources()
											.getString(R.string.sale_details_activity_v2_mark),
									Common.decimalPlace(
											iCount
													* Double.parseDouble(priceText
															.getTag()
															.toString())
													+ "", 2)));
				}
			}
		}

	}

	/**
	 * Each image value is wrapped as {"p": value} for PromptAdapter and onSingleTapUp. The
	 * flipper, the dot row and any pending auto-advance are cleared first, so a reload starts
	 * fresh. Height is 45% of the width from Common.getWidth, e.g. 1080 gives 486. One 20 by 20
	 * dot is added per image with the first highlighted; auto-advance starts only with more than
	 * one image.
	 */
	private void setImgInfo() {
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < imgJsonArray.length(); i++) {
				JSONObject imgJsonObject = new JSONObject();
				imgJsonObject.put("p", imgJsonArray.opt(i));
				jsonArray.put(imgJsonObject);
			}
			imgJsonArray = jsonArray;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mFlipper.removeAllViews();
		prompt.removeAllViews();
		mHandler.removeCallbacks(runnable);
		int width = Common.getWidth(this);
		int height = (int) (width * 0.45);
		mPromptAdapter = new PromptAdapter(this, imgJsonArray);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		mFlipper.setLayoutParams(lp);
		for (int i = 0; i < imgJsonArray.length(); i++) {
			mFlipper.addView(mPromptAdapter.getView(i, null, null));
			ImageView v = new ImageView(this);
			FrameLayout.LayoutParams lpp = new FrameLayout.LayoutParams(20, 20);
			v.setLayoutParams(lpp);
			v.setPadding(3, 3, 3, 3);
			if (i == 0)
				v.setImageResource(R.drawable.button_radius);
			else
				v.setImageResource(R.drawable.home_white_radius);
			prompt.addView(v);
		}
		if (imgJsonArray.length() > 1)
			mHandler.postDelayed(runnable, 5000);
	}

	/**
	 * Shows the next image, highlights its dot and reposts itself after five seconds, so it runs
	 * until removed in setImgInfo or onDestroy. The flipper keeps whatever animations the last
	 * fling set.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			mFlipper.showNext();
			setPromptImgRed(mFlipper.getDisplayedChild());
			mHandler.postDelayed(this, 5000);
		}
	};

	/**
	 * This class uses it only to schedule runnable; its handleMessage reads the message but acts
	 * on nothing.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			msg.getData();
			int what = msg.what;
		}
	};

	/**
	 * Highlights the dot at index and whitens the rest; the cast holds because setImgInfo adds
	 * only ImageViews to prompt.
	 */
	private void setPromptImgRed(int index) {
		for (int i = 0; i < prompt.getChildCount(); i++) {
			if (index == i)
				((ImageView) prompt.getChildAt(i))
						.setImageResource(R.drawable.button_radius);
			else
				((ImageView) prompt.getChildAt(i))
						.setImageResource(R.drawable.home_white_radius);
		}
	}

	/**
	 * Touches go to the gesture detector and, since the listener returns false, also to the
	 * flipper. Making the flipper long-clickable lets its own touch handling claim the down event,
	 * so the move and up events that onFling and onSingleTapUp need keep arriving.
	 */
	private void flipperScroll() {
		mFlipper.setLongClickable(true);
		mFlipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A finger moving right to left shows the next image with left-push animations; left to
		// right shows the previous one. Equal x positions change nothing, and velocity is not
		// used.
		if (e1.getX() > e2.getX()) {
			mFlipper.setInAnimation(this, R.anim.push_left_in);
			mFlipper.setOutAnimation(this, R.anim.push_left_out);
			mFlipper.showNext();
			setPromptImgRed(mFlipper.getDisplayedChild());
		} else if (e1.getX() < e2.getX()) {
			mFlipper.setInAnimation(this, R.anim.push_right_in);
			mFlipper.setOutAnimation(this, R.anim.push_right_out);
			mFlipper.showPrevious();
			setPromptImgRed(mFlipper.getDisplayedChild());
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// The displayed child index matches the array index because setImgInfo adds one view per
		// entry in order; the wrapped "p" value goes to the photo viewer.
		if (imgJsonArray != null) {
			JSONObject jsonObject = imgJsonArray.optJSONObject(mFlipper
					.getDisplayedChild());
			Common.println(":::::::::::::::::::::" + jsonObject);
			if (jsonObject != null)
				DownImage.getInstance(this).viewPhotos(jsonObject.opt("p"));
		}
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// An emptied field is set back to 0. With a matched row, a count above surplus is clamped
		// and a toast shown. Minus is enabled only above 1, judged on the typed value. The count
		// is then reread, the cursor moved to the end and the price recomputed. Example: surplus 4
		// and typed 10 give 4, and a price of 4 times the cp tag. Without a matched row nothing
		// else happens.
		if (countBox.getEditTextValue().equalsIgnoreCase("")) {
			countBox.setEditTextValue(0);
		} else if (getSelectInfo(specificationName, colorName) != null) {
			int iCount = Integer.parseInt(countBox.getEditTextValue());
			if (iCount > surplus) {
				countBox.setEditTextValue(surplus);
				Toast.makeText(
						this,
						getResources().getString(R.string.sale_details_activity_v2_most_choose) + surplus
								+ getResources().getString(R.string.sale_details_activity_v2_one), Toast.LENGTH_SHORT).show();
			}
			if (iCount > 1) {
				countBox.setMinusButtonON();
			} else {
				countBox.setMinusButtonOFF();
			}
			iCount = Integer.parseInt(countBox.getEditTextValue());
			countBox.count.setSelection(countBox.getEditTextValue().length());
			cartPrice
					.setText(String.format(getResources().getString(
							R.string.sale_details_activity_v2_mark), Common.decimalPlace(
							iCount
									* Double.parseDouble(priceText.getTag()
											.toString()) + "", 2)));
		}
	}
}
