/*
 * Shows a promotions screen with two child fragments, a "big" and a "small" list, each placed in
 * its own frame of the inflated layout, and switches between them. Once the activity exists it
 * binds the views and sets up the headers according to Common.checkMall, registers a category
 * filter, then posts a request whose "tl" title array decides which child shows first and how the
 * tabs or header title are set up. The selected category id cid is shared state. When the filter
 * or the popup list changes it, both cached children are dropped so setFragment rebuilds the
 * visible one with the new id. Header buttons route through onClick, which closes an open popup
 * list before finishing the activity.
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.header.PromotionFilter;
import com.garravio.brinotra.widget.header.TabHeader;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is suppressed because the class has constructors that take arguments;
 * when the framework recreates the fragment it uses the no-argument one, leaving mFragmentActivity
 * null and isShowBack true.
 */
@SuppressLint("ValidFragment")
public class PreferentialMainFragmentV4 extends Fragment implements View.OnClickListener {

	private View view;

	private Activity mActivity;
	private FrameLayout bigPreferentialFra;
	private FrameLayout smallPreferentialFra;
	private PromotionFilter filter;
	private TabWidget tab;
	private TabHeader tabHeader;
	private Header header;
	private LinearLayout popLin;
	private ListView popList;
	private PreferentialPOPAdapter popAdapter;

	/**
	 * These two strings are the type keys passed to setFragment and setViewVisibility, and also
	 * the tags given to the replaced child fragments.
	 */
	private String bigPreferential = "bigPreferential";
	private String smallPreferential = "smallPreferential";

	private PreferentialBigFragmentV4 bigPreferentialFragment;
	private PreferentialSmallFragmentV4 smallPreferentialFragment;
	/**
	 * Starts at 0, and a category change only takes effect when its cid differs, so choosing an
	 * entry whose cid is 0 before any other changes nothing.
	 */
	private int cid = 0;
	private JSONArray jsonArray = new JSONArray();
	private FragmentActivity mFragmentActivity;
	/**
	 * When false, the left buttons of both headers are hidden and no click listener is attached to
	 * them.
	 */
	private boolean isShowBack = true;
	public PreferentialMainFragmentV4(){}

	public PreferentialMainFragmentV4(FragmentActivity fragmentActivity) {
		this.mFragmentActivity = fragmentActivity;
	}
	public PreferentialMainFragmentV4(boolean isShowBack, FragmentActivity fragmentActivity) {
		this.mFragmentActivity = fragmentActivity;
		this.isShowBack = isShowBack;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because getViews looks up every child view through it after the activity
		// is created.
		view = inflater.inflate(R.layout.promotion_main_v4, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = getActivity();

		// Order matters: initFilter and getData both use the view fields that getViews fills, and
		// getData's callback calls setFragment and initTabHeader, which need them too.
		getViews();

		initFilter();

		getData();

	}

	private void getViews() {

		bigPreferentialFra = (FrameLayout) view.findViewById(R.id.big_preferential_fra);
		smallPreferentialFra = (FrameLayout) view.findViewById(R.id.small_preferential_fra);
		filter = (PromotionFilter) view.findViewById(R.id.filter);
		tabHeader = (TabHeader) view.findViewById(R.id.tab_header);
		header = (Header) view.findViewById(R.id.header);
		tab = (TabWidget) view.findViewById(R.id.tab);
		popList = (ListView) view.findViewById(R.id.pop_list);
		popLin = (LinearLayout) view.findViewById(R.id.pop);
		// With checkMall 27 the plain header is used and the tab row stays hidden until titles
		// arrive; every other value uses tabHeader, and only 77 also hides the filter explicitly.
		if (Common.checkMall(mActivity) == 27) {
			header.setVisibility(View.VISIBLE);
			tab.setVisibility(View.GONE);
			tabHeader.setVisibility(View.GONE);
			filter.setVisibility(View.GONE);
		}else if (Common.checkMall(mActivity) == 77) {
			filter.setVisibility(View.GONE);
			header.setVisibility(View.GONE);
			tab.setVisibility(View.GONE);
			tabHeader.setVisibility(View.VISIBLE);
		}else {
			header.setVisibility(View.GONE);
			tab.setVisibility(View.GONE);
			tabHeader.setVisibility(View.VISIBLE);
		}
		if (!isShowBack) {
			tabHeader.setLeftVisibility(View.INVISIBLE);
			header.setLeftVisibility(View.INVISIBLE);
		}else {
			tabHeader.setLeftClickListener(this);
			header.setLeftClickListener(this);
		}
	}

	private void initFilter() {

		filter.init(new PromotionFilter.IOnItemClickListener() {

			@Override
			public void onItemClick(JSONObject type) {

				// Example: cid is 0 and the user picks cid 5. Both caches are cleared, and if the
				// big frame is visible, setFragment creates PreferentialBigFragmentV4(5) to
				// replace the old child. If neither frame is visible yet, the next setFragment
				// call picks up the new cid.
				if (cid != type.optInt("cid")) {
					cid = type.optInt("cid");

					bigPreferentialFragment = null;
					smallPreferentialFragment = null;

					// 切换
					if (bigPreferentialFra.getVisibility() == View.VISIBLE) {
						setFragment(bigPreferential);

					} else if (smallPreferentialFra.getVisibility() == View.VISIBLE) {
						setFragment(smallPreferential);
					}
				}
			}
		}, new PromotionFilter.IOnLoadFinishListener() {
			@Override
			public void onLoadFinish(JSONArray l) {
				try {
					initPop(l);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Replaces the popup data with the filter's loaded list and marks only its first entry as
	 * selected.
	 */
	private void initPop(JSONArray l) throws JSONException {
		
		jsonArray = l;
		for(int i = 0; i < jsonArray.length(); i++){
			jsonArray.getJSONObject(i).put("isSelect", false);
		}
		jsonArray.getJSONObject(0).put("isSelect", true);

		// Only the checkMall 27 layout shows the right header button, which opens the popup list
		// through onClick.
		if (Common.checkMall(mActivity) == 27) {
			header.setRightVisibility(View.VISIBLE);
			header.setRightImg(R.drawable.ic_preferential_pop);
			header.setRightClickListener(this);

		}else {
			header.setRightVisibility(View.INVISIBLE);
			header.setLineGone();
		}
		popAdapter = new PreferentialPOPAdapter(mActivity, jsonArray);
		popList.setAdapter(popAdapter);
		popList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Tapping any entry toggles the popup container's visibility.
				if(popLin.getVisibility() == View.VISIBLE){
					popLin.setVisibility(View.GONE);
				}else if(popLin.getVisibility() == View.GONE){
					popLin.setVisibility(View.VISIBLE);
				}
				
				// All flags are cleared first so that only the tapped entry ends up selected
				// before the adapter redraws.
				try {
					for(int i = 0; i < jsonArray.length(); i ++){
						jsonArray.getJSONObject(i).put("isSelect", false);
					}
					jsonArray.getJSONObject(position).put("isSelect", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				popAdapter.notifyDataSetChanged();

				JSONObject type = jsonArray.optJSONObject(position);

				// Applies the same cid-change logic as the filter listener, with the tapped popup
				// entry as the source.
				if (cid != type.optInt("cid")) {
					cid = type.optInt("cid");

					bigPreferentialFragment = null;
					smallPreferentialFragment = null;

					// 切换
					if (bigPreferentialFra.getVisibility() == View.VISIBLE) {
						setFragment(bigPreferential);

					} else if (smallPreferentialFra.getVisibility() == View.VISIBLE) {
						setFragment(smallPreferential);
					}
				}

			}
		});
	}

	/**
	 * With several titles, positions 0 and 1 of the tab widget map to the big and small children
	 * (mode 27 uses tab, other modes use tabHeader's tabs); mode 77 only shows the first title.
	 * With one title, only its text is shown. With none, nothing changes.
	 */
	private void initTabHeader(String[] titleArray) {

		Common.println("titleArray.length:"+titleArray.length+":titleArray:"+titleArray);
		if (titleArray.length > 1) {
			if (Common.checkMall(mActivity) == 27) {

				header.setLineGone();
				header.setHeaderText(titleArray[0]);
				tab.setVisibility(View.VISIBLE);
				tab.init(titleArray, new TabWidget.IOnItemClickListener() {

					@Override
					public void itemCilck(int position) {
						if (position == 0) {
							setFragment(bigPreferential);

						} else if (position == 1) {
							setFragment(smallPreferential);
						}
					}
				});
			}else if (Common.checkMall(mActivity) == 77) {
				tabHeader.setVisibility(View.VISIBLE);
				tabHeader.initText(titleArray[0]);
			}else {
				tabHeader.initTab(titleArray, new TabWidget.IOnItemClickListener() {

					@Override
					public void itemCilck(int position) {
						if (position == 0) {

							setFragment(bigPreferential);

						} else if (position == 1) {
							setFragment(smallPreferential);
						}
					}
				});
			}

		} else if (titleArray.length == 1) {
			if (Common.checkMall(mActivity) == 27) {

				header.setHeaderText(titleArray[0]);
				tab.setVisibility(View.GONE);
			}else {
				tabHeader.setVisibility(View.VISIBLE);
				tabHeader.initText(titleArray[0]);
			}
		}
	}

	/**
	 * Holds the transaction from the most recent setFragment call.
	 */
	private FragmentTransaction ft;

	public void setFragment(String type) {
		// Uses the activity passed to the constructor, falling back to getActivity() when the
		// fragment was created with the no-argument constructor.
		FragmentManager fm = (mFragmentActivity != null ? mFragmentActivity : getActivity()).getSupportFragmentManager();
		ft = fm.beginTransaction();

		// Frames are switched before the transaction is built. When the requested child is already
		// cached, the transaction stays empty and the commit only changes which frame shows, so
		// going back to big after small keeps big's earlier fragment.
		setViewVisibility(type);
		if (type.equals(bigPreferential)) {
			if (bigPreferentialFragment == null) {
				bigPreferentialFragment = new PreferentialBigFragmentV4(cid);
				ft.replace(R.id.big_preferential_fra, bigPreferentialFragment, bigPreferential);
			}
		} else if (type.equals(smallPreferential)) {
			if (smallPreferentialFragment == null) {
				smallPreferentialFragment = new PreferentialSmallFragmentV4(cid);
				ft.replace(R.id.small_preferential_fra, smallPreferentialFragment, smallPreferential);
			}

		}
		// commitAllowingStateLoss lets a commit from a late network callback go ahead even after
		// the activity has saved its state, at the cost of that change being lost if the state is
		// restored.
		ft.commitAllowingStateLoss();

	}

	/**
	 * Both frames are hidden first, so a type that matches neither key leaves nothing visible.
	 */
	private void setViewVisibility(String type) {
		bigPreferentialFra.setVisibility(View.GONE);
		smallPreferentialFra.setVisibility(View.GONE);
		if (type.equalsIgnoreCase(bigPreferential)) {
			bigPreferentialFra.setVisibility(View.VISIBLE);
		} else if (type.equalsIgnoreCase(smallPreferential)) {
			smallPreferentialFra.setVisibility(View.VISIBLE);
		}
	}
	private void getData() {

		Map<String, String> params = new HashMap<String, String>();

		// The post is sent with an empty parameter map. The error listener does nothing, so after
		// a failed request both frames stay hidden.
		WebAPI.getInstance(mActivity).requestPost(Constant.IS_MALL_HAVE_PROMOTION, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject jsonObject;

				try {
					Common.println("response == " + response);
					jsonObject = new JSONObject(response);

					// 错误验证
					CheckCallback.checkHttpResult(mActivity, jsonObject);

					String[] titleArray = null;

					// Copies each "tl" entry as a string; if "tl" is absent, the method returns
					// before any child is shown.
					if (jsonObject.optJSONArray("tl") != null) {
						titleArray = new String[jsonObject.optJSONArray("tl").length()];
						for (int i = 0; i < jsonObject.optJSONArray("tl").length(); i++) {

							Common.println("titleArray[i]" + jsonObject.optJSONArray("tl").optString(i));
							titleArray[i] = jsonObject.optJSONArray("tl").optString(i);

						}
					}
					if (titleArray == null) {
						return;
					}
					for (int i = 0; i < titleArray.length; i++) {
						Common.println("titleArray[i]" +titleArray[i]);
					}
					
					// Examples: two titles give big first plus tabs; one title gives small, except
					// in mode 77, which gives big; an empty array also gives small, and
					// initTabHeader then changes nothing.
					if (titleArray.length > 1) {
						setFragment(bigPreferential);
					} else {
						if (Common.checkMall(mActivity) == 77) {
							setFragment(bigPreferential);
						}else {
							setFragment(smallPreferential);
						}
					}
					initTabHeader(titleArray);

				} catch (JSONException e) {

					e.printStackTrace();

				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Back first closes an open popup list; only when the popup is already gone does it finish
		// the activity.
		if(v.getId() == R.id.tab_header_back || v.getId() == R.id.new_back){
			if(popLin.getVisibility() == View.VISIBLE){
				
				popLin.setVisibility(View.GONE);
			}else if(popLin.getVisibility() == View.GONE){
				
				mActivity.finish();
			}
		}else if(v.getId() == R.id.new_share){
			// The share-id button toggles the popup list instead of leaving the screen.
			if(popLin.getVisibility() == View.VISIBLE){
				popLin.setVisibility(View.GONE);
			}else if(popLin.getVisibility() == View.GONE){
				popLin.setVisibility(View.VISIBLE);
			}
		}
	}
}
