/*
 * Loads the groupon category lists from the server and turns them into a two-level picker:
 * top-level entries become tabs, and picking a tab and then a sub-filter swaps a GrouponFragmentV2
 * into groupon_fra with the chosen cid and scid. onActivityCreated reads the optional cid, scid
 * and index arguments, binds the widgets and then calls getData. The getData response either
 * builds the tabs through initTabHeader or, when the top-level list is empty, shows an unfiltered
 * list with creatFragment(0, 0). The parsed arrays are cached so setItemSelected can rebuild the
 * tabs later with a new preselection, while cid and scid are cleared once they have been used.
 */
package com.garravio.brinotra.groupon;

import android.annotation.SuppressLint;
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

/**
 * Android recreates fragments through the no-argument constructor, so the lint warning is
 * suppressed here. After such a recreation mFragmentActivity is null and isShowBack is true, and
 * creatFragment falls back to getActivity().
 */
@SuppressLint("ValidFragment")
public class GrouponMainFragmentV2 extends Fragment implements
		android.view.View.OnClickListener {
	private View view;
	private TabHeader tabHeader;
	private TabWidget tab;
	private PromotionFilterV2 filter;
	private LoadingView mLoadingView;
	private Activity mActivity;
	private FragmentTransaction ft;

	/**
	 * Top-level categories (response key l) and second-level entries (key sl), kept so
	 * setItemSelected can rebuild the tabs without another request.
	 */
	private JSONArray firstJsonArray;
	private JSONArray secondJsonArray;

	private FragmentActivity mFragmentActivity;
	private boolean isShowBack = true;
	/**
	 * Category id to preselect, where 0 means none; initTabHeader maps it to a tab position and
	 * resets it to 0, so it only affects the next build.
	 */
	private int cid = 0;;
	/**
	 * Sub-category id to preselect; it is used and reset to 0 by the next tab click that sets up
	 * the filter.
	 */
	private int scid = 0;
	/**
	 * Tab position from the arguments; when nonzero it overrides the cid lookup on every
	 * initTabHeader call, because it is never reset.
	 */
	private int index = 0;
	private GrouponFragmentV2 grouponFragmentV2;

	public GrouponMainFragmentV2() {
	}

	public GrouponMainFragmentV2(FragmentActivity fragmentActivity) {
		this.mFragmentActivity = fragmentActivity;
	}

	@SuppressLint("ValidFragment")
	public GrouponMainFragmentV2(boolean isShowBack,
			FragmentActivity fragmentActivity) {
		this.isShowBack = isShowBack;
		this.mFragmentActivity = fragmentActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.groupon_main_fragment_v2, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// Arguments are read before getData so that the first initTabHeader call after the
		// response sees the preselection.
		Bundle b = null;
		b = getArguments();
		if (b != null) {
			cid = b.getInt("cid", 0);
			scid = b.getInt("scid", 0);
			index = b.getInt("index", 0);
		}
		getViews();
		getData();
	}

	private void getViews() {
		tabHeader = (TabHeader) view.findViewById(R.id.tab_header);
		tab = (TabWidget) view.findViewById(R.id.tab);
		filter = (PromotionFilterV2) view.findViewById(R.id.filter);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		// Tapping the failure state retries the whole category request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		// initTabHeader keys off this pair to use tabHeader rather than tab.
		tabHeader.setVisibility(View.VISIBLE);
		tab.setVisibility(View.GONE);

		// When isShowBack is false the back control is hidden but keeps its space, and this
		// fragment is never registered as its listener.
		if (!isShowBack) {
			tabHeader.setLeftVisibility(View.INVISIBLE);
		} else {
			tabHeader.setLeftClickListener(this);
		}
	}

	private void getData() {
		// The request sends no parameters. On success the loading view is hidden entirely; on a
		// network error only setShowLoading(false) is called, and the view keeps the fail-click
		// listener that calls getData again.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(mActivity).requestPost(
				Constant.GROUPON_GETCATEGORYLIST, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mLoadingView.setVisibility(View.GONE);
						Common.println("response == " + response);

						try {
							JSONObject jsonObject = new JSONObject(response);
							firstJsonArray = jsonObject.optJSONArray("l");

							secondJsonArray = jsonObject.optJSONArray("sl");
							// A missing or empty top-level list skips the tabs and loads the list
							// with cid 0 and scid 0.
							if (firstJsonArray != null
									&& firstJsonArray.length() > 0) {
								initTabHeader(firstJsonArray, secondJsonArray);
							} else {
								creatFragment(0, 0);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
					}
				});
	}

	/**
	 * Rebuilds the tabs with a new preselection. If the category data has not arrived yet,
	 * initTabHeader returns at once, and the stored cid and scid are then used by the getData
	 * response.
	 */
	public void setItemSelected(int cid, int scid) {
		this.cid = cid;
		this.scid = scid;
		initTabHeader(firstJsonArray, secondJsonArray);
	}

	private void initTabHeader(final JSONArray firstJsonArray,
			final JSONArray secondJsonArray) {
		if (firstJsonArray == null || firstJsonArray.length() == 0) {
			return;
		}
		String[] tabNameStr = new String[firstJsonArray.length()];
		for (int i = 0; i < firstJsonArray.length(); i++) {
			tabNameStr[i] = firstJsonArray.optJSONObject(i).optString("val");
		}
		// Example: with tab cids [5, 9, 12] and cid 9, firstIndex becomes 1 and cid is cleared; a
		// nonzero index argument such as 2 then replaces that result.
		int firstIndex = 0;
		if (cid != 0) {
			firstIndex = getFirstIndexById(cid, firstJsonArray);
			cid = 0;
		}
		if (index != 0) {
			firstIndex = index;
		}
		Common.println("firstIndex:" + firstIndex);
		if (tabHeader.getVisibility() == View.VISIBLE
				&& tab.getVisibility() == View.GONE) {
			tabHeader.initTab(firstIndex, tabNameStr,
					new TabWidget.IOnItemClickListener() {

						@Override
						public void itemCilck(int index) {
							// Each tab click looks up the clicked category and rebuilds the
							// sub-filter for it; the filter's own click callback then decides
							// which list fragment is shown. The local index parameter shadows the
							// field of the same name.
							final JSONObject firstJsonObject = getTabItemData(
									index, firstJsonArray);
							Common.println("cid:" + cid + "initTab:" + index
									+ ":jo:" + firstJsonObject);
							if (firstJsonObject != null) {
								int secondIndex = 0;
								// scid only positions the filter on the first tab click after it
								// is set and is then cleared, so later clicks open the filter at
								// position 0.
								if (scid != 0) {
									secondIndex = getSecondIndexById(scid,
											secondJsonArray);
									scid = 0;
								}
								Common.println("secondIndex:" + secondIndex);
								filter.initFilter(secondIndex,
										firstJsonObject.optInt("cid"),
										secondJsonArray,
										new PromotionFilterV2.IOnItemClickListener() {

											@Override
											public void onItemClick(
													JSONObject secondJsonObject,
													boolean isSecondFilter) {
												Common.println("initFilter:"
														+ "secondJsonObject:"
														+ secondJsonObject
														+ ":isSecondFilter:"
														+ isSecondFilter);
												// Both branches load the list for the chosen
												// category, passing scid 0 when there is no
												// sub-entry; they differ only in hiding or showing
												// the header's divider line before creatFragment
												// runs.
												if (isSecondFilter) {
													tabHeader
															.setLineVisible(View.GONE);
													if (firstJsonObject != null
															&& secondJsonObject != null) {
														creatFragment(
																firstJsonObject
																		.optInt("cid"),
																secondJsonObject
																		.optInt("scid"));
													}
												} else {
													tabHeader
															.setLineVisible(View.VISIBLE);
													if (firstJsonObject != null) {
														if (secondJsonObject != null) {
															creatFragment(
																	firstJsonObject
																			.optInt("cid"),
																	secondJsonObject
																			.optInt("scid"));
														} else {
															creatFragment(
																	firstJsonObject
																			.optInt("cid"),
																	0);
														}
													}
												}
											}
										});
							}
						}
					});
		} else if (tab.getVisibility() == View.VISIBLE
				&& tab.getVisibility() == View.VISIBLE) {
			// Same flow as the tabHeader branch above, driving the standalone tab widget instead.
			tab.init(firstIndex, tabNameStr, new TabWidget.IOnItemClickListener() {

				@Override
				public void itemCilck(int index) {
					final JSONObject firstJsonObject = getTabItemData(index,
							firstJsonArray);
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
						filter.initFilter(secondIndex,
								firstJsonObject.optInt("cid"),
								secondJsonArray, new PromotionFilterV2.IOnItemClickListener() {

									@Override
									public void onItemClick(
											JSONObject secondJsonObject,
											boolean isSecondFilter) {
										Common.println("initFilter:"
												+ "secondJsonObject:"
												+ secondJsonObject
												+ ":isSecondFilter:"
												+ isSecondFilter);
										if (isSecondFilter) {
											tabHeader.setLineVisible(View.GONE);
											if (firstJsonObject != null
													&& secondJsonObject != null) {
												creatFragment(firstJsonObject
														.optInt("cid"),
														secondJsonObject
																.optInt("scid"));
											}
										} else {
											tabHeader
													.setLineVisible(View.VISIBLE);
											if (firstJsonObject != null) {
												if (secondJsonObject != null) {
													creatFragment(
															firstJsonObject
																	.optInt("cid"),
															secondJsonObject
																	.optInt("scid"));
												} else {
													creatFragment(
															firstJsonObject
																	.optInt("cid"),
															0);
												}
											}
										}
									}
								});
					}

				}
			});
		}

	}

	/**
	 * Returns the position of the first entry whose cid matches, or 0 when nothing matches or the
	 * array is null, so an unknown id selects the first tab.
	 */
	private int getFirstIndexById(int cid, JSONArray jsonArray) {
		int index = 0;
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				if (jsonArray.optJSONObject(i).optInt("cid") == cid) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Same scan on the scid key; an unknown scid falls back to position 0.
	 */
	private int getSecondIndexById(int scid, JSONArray jsonArray) {
		int index = 0;
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				if (jsonArray.optJSONObject(i).optInt("scid") == scid) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Returns the entry at index, or null for a negative or out-of-range index, in which case the
	 * click handlers do nothing.
	 */
	private JSONObject getTabItemData(int index, JSONArray jsonArray) {
		JSONObject jo = null;
		for (int i = 0; i < jsonArray.length(); i++) {
			jo = jsonArray.optJSONObject(i);
			if (i == index) {
				return jo;
			}
		}
		return null;
	}

	/**
	 * Each call builds a new list fragment carrying cid and scid as arguments and replaces
	 * whatever is in groupon_fra under the tag "groupon". This uses the activity passed to the
	 * constructor, or the host activity when the no-argument constructor left it null.
	 */
	private void creatFragment(int cid, int scid) {
		tabHeader.setLineVisible(View.VISIBLE);
		Common.println("cid:" + cid + ":scid:" + scid);
		FragmentManager fm = (mFragmentActivity != null ? mFragmentActivity
				: getActivity()).getSupportFragmentManager();
		// The transaction is kept in ft. commitAllowingStateLoss lets the replace run even after
		// the host has saved its state, in which case the change may not survive a restore.
		ft = fm.beginTransaction();

		grouponFragmentV2 = new GrouponFragmentV2();
		Bundle bundle = new Bundle();
		bundle.putInt("cid", cid);
		bundle.putInt("scid", scid);
		grouponFragmentV2.setArguments(bundle);
		ft.replace(R.id.groupon_fra, grouponFragmentV2, "groupon");
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// Either back id finishes the host activity; this listener is only attached when
		// isShowBack is true.
		if (v.getId() == R.id.tab_header_back || v.getId() == R.id.new_back) {
			mActivity.finish();
		}
	}
}
