/*
 * Shows a member's points records in a pull-to-refresh list, with a note above it giving the
 * current points total. The list's endpoint and parameters depend on the stored mall group id.
 * Group 1 asks for point detail for the "date" and "mc" values passed in the starting Intent. Any
 * other group asks for a range from bd to today, with "bt" set by the mid and mall checks. A
 * separate POST fetches the total and fills listNote. onCreate runs getViews before getSumPoints,
 * so listNote is already bound when that response arrives.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallVipPointsQureyListActivityV2 extends BaseActivity implements
		View.OnClickListener {

	private Header mHeader;

	private LinearLayout lin;

	private MallVipDayAdapterV2 mAdapter;
	private ArrayList<JSONObject> arrayList;
	/**
	 * Set when the instance is built, before onCreate, so it is the date twelve months back from
	 * the moment the activity object was created.
	 */
	String bd = getTime(12);

	private String mc;
	private String et;
	private RichTextView listNote;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_score_qurey);

		Intent intent = getIntent();
		mc = intent.getStringExtra("mc");
		et = intent.getStringExtra("et");

		getViews();
		getSumPoints();

	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setLeftClickListener(this);
		listNote = (RichTextView) findViewById(R.id.list_note);
		MallInfoDB db = new MallInfoDB(this);
		// Group 1 shows the detail title and hides the totals note; every other group keeps the
		// note, which getSumPoints may hide later.
		if (db.getMallInfo().getGroupId() == 1) {
			mHeader.setHeaderText(R.string.mall_vip_points_qurey_list_activity_v2_query_detail_points);// 查询明细点数
			listNote.setVisibility(View.GONE);
		} else {
			if (DycUtil.isDycByAppType(this)) {
				mHeader.setHeaderText(R.string.mall_vip_points_qurey_list_activity_v2_query_points);
			} else {
				mHeader.setHeaderText(R.string.mall_vip_points_qurey_list_activity_v2_query_points);// 查询点数
			}
		}
		lin = (LinearLayout) findViewById(R.id.list_lin);

		arrayList = new ArrayList<JSONObject>();
		mAdapter = new MallVipDayAdapterV2(this, arrayList);
		String url = "";

		Map<String, String> map = new HashMap<String, String>();
		if (new MallInfoDB(this).getMallInfo().getGroupId() == 1) {
			url = Constant.WFJ_POINT_QueryPointDetail;
			map.put("date", et);
			map.put("mc", mc);

		} else {
			url = Constant.QUERY_POINT_V2;
			// Both checks write the same key, so for a mall that matches both, the 185 check runs
			// second and its "0" replaces "31".
			if (Common.getMid(this).equals("100"))
				map.put("bt", "31");

			if (Common.checkMall(this) == 185) {
				map.put("bt", "0");
			}
			// The range runs from bd (12 months back) up to today, and both ends are sent as
			// yyyy-MM-dd text.
			map.put("bd", bd);
			map.put("ed",
					new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		}

		View view = new PullToRefresh(this).getView(url, map, arrayList, mAdapter,
				new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}

					@Override
					public void onDataLoaded(JSONObject result,
							ArrayList<JSONObject> arrayList) {
						// Points the field at the list PullToRefresh reports, in place of the one
						// created above.
						MallVipPointsQureyListActivityV2.this.arrayList = arrayList;
						Common.println(":::::::::::::" + result);

					}

				});

		lin.addView(view);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;
		}
	}

	/**
	 * 获取总点数
	 */
	private void getSumPoints() {

		HashMap<String, String> map = new HashMap<String, String>();
		// Same mid and mall rules as the list request, but under the key "type"; the 185 value
		// again wins when both match.
		if (Common.getMid(MallVipPointsQureyListActivityV2.this).equals("100"))
			map.put("type", "31");

		if (Common.checkMall(MallVipPointsQureyListActivityV2.this) == 185) {
			map.put("type", "0");
		}

		WebAPI.getInstance(this).requestPost(Constant.GET_VIP_CARD_BONUS, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Common.println(s);
						try {
							JSONObject jObj = new JSONObject(s);
							// A return value of 1 is treated as success; any other value hides the
							// note.
							int m = CheckCallback.checkHttpResult(
									MallVipPointsQureyListActivityV2.this, jObj);

							if (m == 1) {
								// The note is shown only when the call succeeded and "p" is
								// non-empty; in every other outcome, a missing "d" object
								// included, it stays hidden.
								if (jObj.optJSONObject("d") != null && !TextUtils.isEmpty(jObj.optJSONObject("d").optString("p"))) {
									// The text from Common.decimalPlace is parsed back to a
									// double, so the concatenation below uses Java's double text;
									// for example 12.50 becomes "12.5 ".
									double point = Double.parseDouble((Common.decimalPlace(jObj.optJSONObject("d").optString("p"),2)));

									// sizes, content and colors are parallel by index: label, then
									// the number in a larger size and an accent colour, then the
									// unit label.
									int[] sizes = new int[] {
											R.dimen.size_14,
											R.dimen.size_20,
											R.dimen.size_14 };
									String[] content = new String[] {
											getResources()
													.getString(
															R.string.mall_vip_points_qurey_list_activity_v2_current_points),
											point
													+ " ",
											getResources().getString(
													R.string.mall_vip_points_qurey_list_activity_v2_points) };
									int[] colors = new int[] {
											R.color.text_333333,
											R.color.text_df380f,
											R.color.text_333333 };
									listNote.setText(content, sizes, colors);
									listNote.setVisibility(View.VISIBLE);

								} else {
									listNote.setVisibility(View.GONE);
								}
							}else{
								listNote.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							// If the body is not valid JSON, the note keeps whatever visibility it
							// already had.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error is only logged, and the note is left unchanged.
						if (error != null) {
							Common.println("error: " + error.getMessage());
						}
					}
				});
	}

	/**
	 * @param number
	 *            获取当前日期前number个月的日期
	 */
	private String getTime(int number) {
		// Works on the yyyy-MM-dd text of today's date, split into year, month and day integers.
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = "";
		String currentDate = dateFormat.format(date);
		String[] str = currentDate.split("-");
		int year = Integer.parseInt(str[0]);
		int month = Integer.parseInt(str[1]);
		int day = Integer.parseInt(str[2]);
		// For any number from month to 12 this takes the wrap branch; with 12 the month stays the
		// same and the year drops by one, so month 3 of year Y gives month 3 of year Y-1.
		if (month - number <= 0) {
			month += 12 - number;
			year--;
		} else {
			month -= number;
		}
		// Only the month gets a leading zero; the day is appended as the parsed integer, so day 5
		// is written as "5".
		if (month < 10) {
			strDate = "" + year + "-0" + month + "-" + day;
		} else {

			strDate = "" + year + "-" + month + "-" + day;
		}
		return strDate;
	}

}
