/*
 * Loads a two-level promotion category list with one POST request and turns it into a tab bar (the
 * "l" array) and a second-level filter (the "sl" array). Picking a tab and then a filter item
 * swaps a new PreferentialFragmentV5 into the promotion_fra container, passing it type, cid and
 * scid. onActivityCreated reads the cid, scid and index arguments, then getViews binds and
 * configures the widgets, then getData fetches. The visibility that getViews and the response
 * handler set on tabHeader and tab decides which of the two widgets initTabHeader fills. cid and
 * scid preselect a tab and a filter item only once and are reset to 0 after use.
 */
package com.garravio.brinotra.preferential;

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
import android.widget.LinearLayout;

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
 * 优惠首页新样式
 */
@SuppressLint("ValidFragment")
public class PreferentialMainFragmentV5 extends Fragment implements View.OnClickListener {
	private View view;
	private Activity mActivity;
	private LinearLayout filterLin;
	private TabHeader tabHeader;
	private TabWidget tab;
	private PromotionFilterV2 filter;
	private FragmentTransaction ft;
	private PreferentialFragmentV5 preferentialFragmentV5;
	private LoadingView mLoadingView;
	private JSONArray firstJsonArray;// 一级数据
	private JSONArray secondJsonArray;// 二级数据
	/**
	 * When false, the header's left button is made invisible and no back listener is attached.
	 */
	private boolean isShowBack = true;
	/**
	 * First-level id to preselect, taken from arguments or setItemSelected; cleared to 0 once
	 * initTabHeader uses it.
	 */
	private int cid = 0;
	/**
	 * Second-level id to preselect; used and cleared on the next tab click.
	 */
	private int scid = 0;
	// 外部传入的标签页位置
	private int index = 0;
	/**
	 * Index of the last tab clicked in the tabHeader path; the tab widget path does not write it.
	 */
	private int firstFilterIndex = 0;
	/**
	 * Its support FragmentManager hosts the replaced content fragment; onActivityCreated falls
	 * back to getActivity() when no activity was passed in.
	 */
	private FragmentActivity mFragmentActivity;
	
	/**
	 * The no-argument constructor leaves mFragmentActivity null; onActivityCreated then takes it
	 * from the host activity so creatFragment can run on an instance built this way.
	 */
	public PreferentialMainFragmentV5(){}
	public PreferentialMainFragmentV5(FragmentActivity mFragmentActivity){
		this.mFragmentActivity = mFragmentActivity;
	}
	public PreferentialMainFragmentV5(boolean isShowBack,FragmentActivity mFragmentActivity){
		this.isShowBack = isShowBack;
		this.mFragmentActivity = mFragmentActivity;
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept in view because getViews looks up every widget through it.
		view = inflater.inflate(R.layout.promotion_main_v5, null);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		if (mFragmentActivity == null) {
			mFragmentActivity = getActivity();
		}
		// The empty Bundle is replaced at once by getArguments(), which is null when no arguments
		// were set, hence the check.
		Bundle data = new Bundle();
		 data = getArguments();
		 if (data != null) {
			cid = data.getInt("cid", 0);
			scid = data.getInt("scid", 0);
			index = data.getInt("index", 0);
		 }
		Common.println("==================cid:" + cid + ":scid:" + scid
				+ ":index:" + index);
		// getViews must run before getData, because the response callbacks touch mLoadingView, tab
		// and filter.
		getViews();
		getData();
	}

	private void getViews() {
		filterLin = (LinearLayout) view.findViewById(R.id.filter_lin);
		tabHeader = (TabHeader) view.findViewById(R.id.tab_header);
		tabHeader.setLineVisible(View.GONE);
		tab = (TabWidget) view.findViewById(R.id.tab);
		filter = (PromotionFilterV2) view.findViewById(R.id.filter);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		// Tapping the failed-load state reissues the same category request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getData();
			}
		});

		// The filter stays hidden until initTabHeader finds a non-empty second-level array.
		filter.setVisibility(View.GONE);
		// When checkMall returns 27, tab keeps its layout visibility here and the response handler
		// makes it visible once data arrives; otherwise tab is hidden, so initTabHeader uses
		// tabHeader.
		if (Common.checkMall(mActivity) == 27) {// 新加样式
			tabHeader.setVisibility(View.VISIBLE);
			tabHeader.initText(getResources().getString(R.string.preferential_main_fragment_tab_header_text));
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

	private void getData() {
		// The request always sends t=2; the response is expected to be a JSON object holding an
		// "l" array and optionally an "sl" array.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "2");
		WebAPI.getInstance(mActivity).requestPost(
				Constant.GET_CATEGORY_TAB_LIST, map,
				new Response.Listener<String>() {

					public void onResponse(String response) {
						// The loading view is hidden before parsing, so a malformed response only
						// prints the stack trace and leaves the page empty.
						mLoadingView.setVisibility(View.GONE);
						Common.println("response == " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// optJSONArray returns null when a key is missing or is not an array,
							// and both cases are handled downstream.
							firstJsonArray = jsonObject.optJSONArray("l");
							secondJsonArray = jsonObject.optJSONArray("sl");
							if (firstJsonArray != null
									&& firstJsonArray.length() > 0) {
								if (Common.checkMall(mActivity) == 27) {// 新加样式
									tab.setVisibility(View.VISIBLE);
								}
								initTabHeader(firstJsonArray, secondJsonArray);

							} else {
								// With no first-level entries, one content fragment of type 1 with
								// cid 0 and scid 0 is shown and no tabs are built.
								creatFragment(1, 0, 0);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					// A failed request leaves firstJsonArray and secondJsonArray as they were.
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
					}
				});
	}

	/**
	 * Rebuilds the tabs from the last fetched arrays; before the first response they are null and
	 * initTabHeader returns early, but the stored ids stay set and are applied when the response
	 * arrives.
	 */
	public void setItemSelected(int cid,int scid) {
		this.cid = cid;
		this.scid = scid;
		initTabHeader(firstJsonArray, secondJsonArray);
	}

	private void initTabHeader(final JSONArray firstJsonArray,
			final JSONArray secondJsonArray) {
		if (firstJsonArray == null || firstJsonArray.length() == 0) {
			return;
		}
		// secondJsonArray comes from optJSONArray and is null when "sl" is absent, in which case
		// the filter stays hidden.
		if(secondJsonArray != null && secondJsonArray.length() > 0){
			filter.setVisibility(View.VISIBLE);
		}
		// Tab labels are the "val" strings of the first-level entries, in array order.
		String[] tabNameStr = new String[firstJsonArray.length()];
		for (int i = 0; i < firstJsonArray.length(); i++) {
			tabNameStr[i] = firstJsonArray.optJSONObject(i).optString("val");
		}
		// Start tab is 0, or the position of cid if set, but a non-zero index always wins; e.g.
		// cid 12 found at position 2 gives 2, yet index 1 gives 1.
		int firstIndex = 0;
		// 根据id设置显示第几个
		if (cid != 0) {
			firstIndex = getFirstIndexById(cid, firstJsonArray);
			// Clearing cid keeps a later rebuild from jumping back to the same tab; index is not
			// cleared, so it applies on every rebuild.
			cid = 0;
		}
		if(index != 0){
			firstIndex = index;
		}
		// This branch covers the case where the mall check did not return 27 (tab hidden, header
		// shown).
		if (tabHeader.getVisibility() == View.VISIBLE && tab.getVisibility() == View.GONE) {
			tabHeader.initTab(firstIndex, tabNameStr,
					new TabWidget.IOnItemClickListener() {
						public void itemCilck(int index) {
							// 第一个页签选中后响应点击事件
							firstFilterIndex = index;
							final JSONObject firstJsonObject = getTabItemData(
									firstFilterIndex, firstJsonArray);
							Common.println("initTab:" + index + ":jo:"
									+ firstJsonObject);
							if (firstJsonObject != null){
								// The filter starts on its first item unless a pending scid
								// matches a second-level entry.
								int secondIndex = 0;// 第一个二级菜单命中
								// 根据id设置显示第几个
								if (scid != 0) {
									secondIndex = getSecondIndexById(scid,
										secondJsonArray);
									scid = 0;
								}
								// The filter gets the whole second-level array plus the clicked
								// tab's cid.
								filter.initFilter(secondIndex,firstJsonObject.optInt("cid"),
									secondJsonArray, new PromotionFilterV2.IOnItemClickListener() {
										public void onItemClick(
												JSONObject secondJsonObject,
												boolean isSecondFilter) {
											Common.println("initFilter:secondJsonObject:"
													+ secondJsonObject
													+ ":isSecondFilter:"
													+ isSecondFilter);
											// A second-level pick uses that item's "stype" as the
											// fragment type; otherwise the tab's own "type" is
											// used, with the item's scid if one was given or 0.
											if (isSecondFilter) {
												tabHeader.setLineVisible(View.GONE);
												if (firstJsonObject != null
														&& secondJsonObject != null) {
													creatFragment(secondJsonObject.optInt("stype"),
															firstJsonObject.optInt("cid"),secondJsonObject.optInt("scid"));
												}
											} else {
												tabHeader.setLineVisible(View.VISIBLE);
												if (firstJsonObject != null) {
													if(secondJsonObject != null){
														creatFragment(firstJsonObject.optInt("type"),
																firstJsonObject.optInt("cid"),secondJsonObject.optInt("scid"));
													}else{
														creatFragment(firstJsonObject.optInt("type"),
																firstJsonObject.optInt("cid"),0);
													}
												}
											}
										}
									});
							}

						}
					});
		} else if (tab.getVisibility() == View.VISIBLE && tab.getVisibility() == View.VISIBLE) {
			tab.init(firstIndex, tabNameStr, new TabWidget.IOnItemClickListener() {
				public void itemCilck(int index) {
					// 第一个页签选中后响应点击事件
					final JSONObject firstJsonObject = getTabItemData(index,
							firstJsonArray);
					Common.println("initTab:" + index + ":jo:"
							+ firstJsonObject);

					if (firstJsonObject != null){
						int secondIndex = 0;// 第一个二级菜单命中
						// 根据id设置显示第几个
						if (scid != 0) {
							secondIndex = getSecondIndexById(scid,
								secondJsonArray);
							scid = 0;
						}
						Common.println("secondIndex:" + secondIndex);
						filter.initFilter(secondIndex,firstJsonObject.optInt("cid"),secondJsonArray,
							new PromotionFilterV2.IOnItemClickListener() {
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
												&& secondJsonObject != null) {
											creatFragment(secondJsonObject.optInt("stype"),
												firstJsonObject.optInt("cid"),secondJsonObject.optInt("scid"));
										}
									} else {
										tabHeader.setLineVisible(View.VISIBLE);
										if (firstJsonObject != null) {
											if(secondJsonObject !=null){
												creatFragment(firstJsonObject.optInt("type"),
														firstJsonObject.optInt("cid"),secondJsonObject.optInt("scid"));
											}else{
												creatFragment(firstJsonObject.optInt("type"),
														firstJsonObject.optInt("cid"),0);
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
	 * Linear search for the first entry whose "cid" matches; a null array or no match gives 0, so
	 * an unknown cid selects the first tab.
	 */
	private int getFirstIndexById(int cid, JSONArray jsonArray) {
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject.optInt("cid") == cid) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Same search over the second-level array by "scid"; no match falls back to the first filter
	 * item.
	 */
	private int getSecondIndexById(int scid, JSONArray jsonArray) {
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject.optInt("scid") == scid) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Returns the entry at index, or null when index is negative or past the end (index 3 in a
	 * three-entry array gives null), in which case the click listeners do nothing.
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
	 * Each call builds a fresh PreferentialFragmentV5 and replaces whatever is in promotion_fra
	 * under the tag "preferential"; commitAllowingStateLoss avoids an exception when it runs after
	 * the host's state was saved, at the cost of the change possibly not being restored.
	 */
	private void creatFragment(int type, int cid,int scid) {
		tabHeader.setLineVisible(View.VISIBLE);
		Common.println("type:"+type+":cid:"+cid+":scid:"+scid);
		FragmentManager fm = mFragmentActivity.getSupportFragmentManager();
		ft = fm.beginTransaction(); 
		preferentialFragmentV5 = new PreferentialFragmentV5();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putInt("cid", cid);
		bundle.putInt("scid", scid);
		preferentialFragmentV5.setArguments(bundle);
		ft.replace(R.id.promotion_fra, preferentialFragmentV5, "preferential");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Both back ids finish the host activity; this listener is only attached when isShowBack is
	 * true.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_header_back:
		case R.id.new_back:
			mActivity.finish();
			break;
		default:
			break;

		}
	}
	
}
