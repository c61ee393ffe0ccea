/*
 * Shows a two-level category browser for mall activities, with a child list fragment below it. On
 * creation it reads the preselection arguments, wires the views, and posts a t=1 request for the
 * category lists. The response's "l" array becomes the first-level tabs, shown either in the
 * header or in the separate tab widget, and its "sl" array feeds the second-level filter. A tab
 * click sets up the filter, and a filter click calls creatFragment, which swaps in a new
 * ActivitiesFragmentV5 built from the chosen type, cid and scid. Both arrays are kept in fields so
 * that setItemSelected can rebuild the tabs later.
 */
package com.garravio.brinotra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.PromotionFilterV2;
import com.garravio.brinotra.widget.header.TabHeader;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesMainFragmentV5 extends Fragment implements
		View.OnClickListener {

	private Activity mActivity;

	private View view;

	private TabHeader tabHeader;
	private TabWidget tab;
	private PromotionFilterV2 filter;
	private ActivitiesFragmentV5 activitiesFragmentV5;
	private LoadingView mLoadingView;

	private FragmentTransaction ft;
	private FragmentActivity mFragmentActivity;

	private JSONArray firstJsonArray;
	private JSONArray secondJsonArray;

	/**
	 * When false, the header's left control is hidden rather than wired to finish the host
	 * activity.
	 */
	private boolean isShowBack = true;
	/**
	 * cid and scid are one-shot preselection ids: each is reset to 0 right after it is turned into
	 * a position. A nonzero index always overrides the tab position found from cid.
	 */
	private int cid = 0, scid = 0;
	private int index = 0;

	public ActivitiesMainFragmentV5() {

	}

	/**
	 * mFragmentActivity may be set through one of these constructors; creatFragment uses the host
	 * activity instead when the no-argument constructor leaves it null.
	 */
	public ActivitiesMainFragmentV5(FragmentActivity mFragmentActivity) {
		this.mFragmentActivity = mFragmentActivity;
	}

	public ActivitiesMainFragmentV5(boolean isShowBack,
			FragmentActivity mFragmentActivity) {
		this.isShowBack = isShowBack;
		this.mFragmentActivity = mFragmentActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.activities_main_fragment_v5, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mActivity = getActivity();

		Bundle bundle = new Bundle();

		// getArguments returns null when none were set, so the field defaults of 0 and an empty
		// hrefName stay in place.
		bundle = getArguments();

		if (bundle != null) {
			cid = bundle.getInt("cid", 0);
			scid = bundle.getInt("scid", 0);
			index = bundle.getInt("index", 0);
			hrefName = bundle.getString("hrefName");
		}

		// Views must be looked up before getData, because its callbacks use mLoadingView,
		// tabHeader, tab and filter.
		getViews();

		getData();

	}

	private void getViews() {

		tabHeader = (TabHeader) view.findViewById(R.id.tab_header);

			// The divider line under the header is shown only when Common.getMid returns "44".
			if (Common.getMid(mActivity).equals("44")) {
				tabHeader.setLineVisible(View.VISIBLE);
			} else {
				tabHeader.setLineVisible(View.GONE);
			};

		tab = (TabWidget) view.findViewById(R.id.tab);
		filter = (PromotionFilterV2) view.findViewById(R.id.filter);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);

		// Tapping the load-failure state repeats the whole category request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});

		// Mall 27 uses the separate tab widget together with a titled header
		if (Common.checkMall(mActivity) == 27) {
			tab.setVisibility(View.VISIBLE);
			tabHeader.setVisibility(View.VISIBLE);
			tabHeader
					.initText(getResources()
							.getString(
									R.string.activities_main_fragment_v5_tab_header_text));
		} else {
			tab.setVisibility(View.GONE);
			tabHeader.setVisibility(View.VISIBLE);
		}

		if (!isShowBack) {
			tabHeader.setLeftVisibility(View.INVISIBLE);
		} else {
			tabHeader.setLeftClickListener(this);
		}

	}

	/**
	 * Posts t=1 to the category endpoint. If the response has no "l" array, or an empty one,
	 * creatFragment(1, 0, 0) shows a single list with no category.
	 */
	private void getData() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "1");

		WebAPI.getInstance(mActivity).requestPost(
				Constant.GET_CATEGORY_TAB_LIST, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						// The loading view is hidden before parsing, so a body that fails to parse
						// only prints the stack trace and leaves no tabs.
						mLoadingView.setVisibility(View.GONE);

						Common.println("response == " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							firstJsonArray = jsonObject.optJSONArray("l");
							secondJsonArray = jsonObject.optJSONArray("sl");

							if (firstJsonArray != null
									&& firstJsonArray.length() > 0) {
								initTabHeader(firstJsonArray, secondJsonArray);
							} else {
								creatFragment(1,
										0, 0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The error path only clears the loading flag; retrying goes through the
						// fail-click listener set in getViews.
						mLoadingView.setShowLoading(false);
					}
				});

	}

	/**
	 * Reuses the arrays from the last response. If the response has not arrived yet, initTabHeader
	 * does nothing, but the stored ids are still used once initTabHeader runs on the response.
	 */
	public void setItemSelected(int cid, int scid) {
		this.cid = cid;
		this.scid = scid;
		initTabHeader(firstJsonArray, secondJsonArray);
	}

	private void initTabHeader(final JSONArray firstJsonArray,
			final JSONArray secondJsonArray) {

		if (firstJsonArray != null && firstJsonArray.length() != 0) {
			// Tab labels come from each first-level element's "val", in array order.
			final String[] tabNameStr = new String[firstJsonArray.length()];

			for (int i = 0; i < firstJsonArray.length(); i++) {
				tabNameStr[i] = firstJsonArray.optJSONObject(i).optString("val");
			}

			int firstIndex = 0;

			// Example: cid 12 found at position 3 gives firstIndex 3. cid is then cleared, so
			// later rebuilds start at tab 0 unless index is nonzero.
			if (cid != 0) {
				firstIndex = getFirstIndexById(cid, firstJsonArray);
				cid = 0;
			} 

			if (index != 0) {
				firstIndex = index;
			}

			Common.println("firstIndex:" + firstIndex);

			// The header carries the tabs only while the separate tab widget is hidden; otherwise
			// the tab widget gets them.
			if (tabHeader.getVisibility() == View.VISIBLE
					&& tab.getVisibility() == View.GONE) {
				tabHeader.initTab(firstIndex, tabNameStr,
						new TabWidget.IOnItemClickListener() {

							@Override
							public void itemCilck(int index) {

								final JSONObject firstJsonObject = getTabItemData(
										index, firstJsonArray);

								Common.println("cid:"+ cid + "initTab:" + index + ":jo:" + firstJsonObject);

								if (firstJsonObject != null) {

									int secondIndex = 0;

									// scid is consumed on the first tab click only, so later
									// clicks open the filter at position 0.
									if (scid != 0) {
										secondIndex = getSecondIndexById(scid,
												secondJsonArray);
										scid = 0;
									}

									Common.println("secondIndex:" + secondIndex);

									// The filter gets the chosen second-level position, the
									// clicked tab's cid and the whole "sl" array.
									filter.initFilter(
											secondIndex,
											firstJsonObject.optInt("cid"),
											secondJsonArray,
											new PromotionFilterV2.IOnItemClickListener() {

												@Override
												public void onItemClick(
														JSONObject secondJsonObject,
														boolean isSecondFilter) {
													Common.println("initFilter:secondJsonObject:"
															+ secondJsonObject
															+ ":isSecondFilter:"
															+ isSecondFilter);

													// A second-level pick builds the fragment from the
													// second item's "stype"; otherwise the first-level
													// "type" is used, with the second item's scid, or 0
													// when there is none.
													if (isSecondFilter) {
														tabHeader.setLineVisible(View.GONE);
														
														if (firstJsonObject != null
																&& secondJsonObject != null)
															creatFragment(
																	secondJsonObject
																			.optInt("stype"),
																	firstJsonObject
																			.optInt("cid"),
																	secondJsonObject
																			.optInt("scid"));

													} else {
														tabHeader.setLineVisible(View.VISIBLE);
														
														if (firstJsonObject != null) {

															if (secondJsonObject != null)
																creatFragment(
																		firstJsonObject
																				.optInt("type"),
																		firstJsonObject
																				.optInt("cid"),
																		secondJsonObject
																				.optInt("scid"));
															else
																creatFragment(
																		firstJsonObject
																				.optInt("type"),
																		firstJsonObject
																				.optInt("cid"),
																		0);
														}

													}
												}

											});
								}
							}
						});
			} else if (tab.getVisibility() == View.VISIBLE
					&& tab.getVisibility() == View.VISIBLE) {
				tab.init(firstIndex, tabNameStr, new TabWidget.IOnItemClickListener() {

					@Override
					public void itemCilck(int index) {

						final JSONObject firstJsonObject = getTabItemData(
								index, firstJsonArray);

						Common.println("initTab:" + index + ":jo:"
								+ firstJsonObject);

						if (firstJsonObject != null) {

							int secondIndex = 0;

							if (scid != 0) {
								secondIndex = getSecondIndexById(scid,
										secondJsonArray);
								scid = 0;
							}

							Common.println("secondIndex:" + secondIndex);

							filter.initFilter(
									secondIndex,
									firstJsonObject.optInt("cid"),
									secondJsonArray,
									new PromotionFilterV2.IOnItemClickListener() {

										@Override
										public void onItemClick(
												JSONObject secondJsonObject,
												boolean isSecondFilter) {
											Common.println("initFilter:secondJsonObject:"
													+ secondJsonObject
													+ ":isSecondFilter:"
													+ isSecondFilter);

											if (isSecondFilter) {

												tabHeader.setLineVisible(View.GONE);
												
												if (firstJsonObject != null
														&& secondJsonObject != null)
													creatFragment(
															secondJsonObject
																	.optInt("stype"),
															firstJsonObject
																	.optInt("cid"),
															secondJsonObject
																	.optInt("scid"));

											} else {
												tabHeader.setLineVisible(View.VISIBLE);
												
												if (firstJsonObject != null) {
													if (secondJsonObject != null)
														creatFragment(
																firstJsonObject
																		.optInt("type"),
																firstJsonObject
																		.optInt("cid"),
																secondJsonObject
																		.optInt("scid"));
													else
														creatFragment(
																firstJsonObject
																		.optInt("type"),
																firstJsonObject
																		.optInt("cid"),
																0);
												}

											}
										}

									});
						}
					}
				});
			}
		}
	}

	/**
	 * Linear scan that returns the first element whose "cid" matches. A null array or no match
	 * returns 0, so an unknown id selects the first tab.
	 */
	private int getFirstIndexById(int cid, JSONArray jsonArray) {

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				if (jsonArray.optJSONObject(i).optInt("cid") == cid) {
					return i;
				}
			}
		}

		return 0;
	}

	/**
	 * Same scan as getFirstIndexById but on "scid"; an unknown id likewise falls back to position
	 * 0.
	 */
	private int getSecondIndexById(int scid, JSONArray jsonArray) {

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				if (jsonArray.optJSONObject(i).optInt("scid") == scid) {
					return i;
				}
			}
		}

		return 0;
	}

	/**
	 * Returns the element at index, or null when index is outside the array. jsonArray must not be
	 * null, since its length is read directly.
	 */
	private JSONObject getTabItemData(int index, JSONArray jsonArray) {

		JSONObject object;
		
		for (int i = 0; i < jsonArray.length(); i++) {
			object = jsonArray.optJSONObject(i);
			if (i == index) {
				return object;
			}
		}
		return null;
	}

	private void creatFragment(int type, int cid, int scid) {
		
		// Each call makes the header line visible again, after the filter callback has set it.
		tabHeader.setLineVisible(View.VISIBLE);
		
		Common.println("type:" + type + ":cid:" + cid + ":scid:" + scid
				+ ":hrefName:" + hrefName);
		// Uses the activity given to the constructor when there is one, otherwise the current host
		// activity.
		FragmentManager fm = (mFragmentActivity != null ? mFragmentActivity
				: getActivity()).getSupportFragmentManager();
		ft = fm.beginTransaction();

		activitiesFragmentV5 = new ActivitiesFragmentV5();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putInt("cid", cid);
		bundle.putInt("scid", scid);
		bundle.putString("hrefName", hrefName);
		activitiesFragmentV5.setArguments(bundle);
		// Replaces whatever is in activity_fra, so only one child list is attached at a time,
		// under the tag "activities".
		ft.replace(R.id.activity_fra, activitiesFragmentV5, "activities");
		// Allowing state loss lets this run from a network callback after the host has saved its
		// state, but such a replace may not survive a restore.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Copied from the "hrefName" argument; Bundle.getString gives null when the key is absent, and
	 * that null is passed on to the child fragment.
	 */
	private String hrefName = "";

	@Override
	public void onClick(View v) {
		// Only the two back-control ids finish the host activity; other clicks are ignored.
		if (v.getId() == R.id.tab_header_back || v.getId() == R.id.new_back) {
			mActivity.finish();
		}
	}

}
