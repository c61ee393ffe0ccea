/*
 * Lists the user's cards page by page from Constant.MY_VIPCARDS_V2 with the type parameter fixed
 * at "1", keeping every fetched row in one JSONArray shared with MyVipCardsAdapterV3. The views
 * are found in onCreateView, and onActivityCreated then calls initData, which sets up the footer,
 * adapter and scroll listener before asking for page 1. getShopVipCard sends each request and
 * hands a successful body to setShopVipCard, which appends rows, marks the end of the data and
 * settles the LoadingView. The scroll listener and both request callbacks read and change
 * iPageIndex and noMoreData.
 */
package com.garravio.brinotra.user.vipcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.shop.ShopVipCardActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShopVipCardFragment extends Fragment {

	private View v;
	private RelativeLayout my_vipcards_selectedvipcard_v2;
	private Button my_vipcards_showvipcard_v2;
	private ListView my_vipcards_list_v2;	
	private JSONArray mData;
	private MyVipCardsAdapterV3 mAdapter;
	private JSONObject jsonObj;
	private View listview_footer, listview_footer_loading, listview_footer_roundfooter, listview_footer_nodata;
	/**
	 * iType is read from the "type" argument, defaulting to 1; iPageIndex starts at 1 and moves up
	 * by one per scroll-triggered load.
	 */
	private int iPageIndex = 1, iPageSize = 10,iType = 1;
	/**
	 * Set to true once a page returns fewer than iPageSize rows, which stops the scroll-triggered
	 * load and its iPageIndex++.
	 */
	private boolean noMoreData = false;
	private final int GET_MYSHOPCARDS=1;
	private Activity mActivity;
	private LoadingView loadingpage;

	/**
	 * initData needs the views that onCreateView found, which is why it runs here rather than
	 * earlier.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){	
		v = inflater.inflate(R.layout.my_vipcard_fragment_v2, container, false); 		
		initViews();
		return v;
	}
	
	private void initViews(){

		loadingpage = (LoadingView) v.findViewById(R.id.loadingpage);
		// Retrying after a failed load requests the same iPageIndex again.
		loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getShopVipCard();
			}
		});

		my_vipcards_selectedvipcard_v2 = (RelativeLayout) v.findViewById(R.id.my_vipcards_selectedvipcard_v2);//默认显示头部布局
		my_vipcards_showvipcard_v2 = (Button) v.findViewById(R.id.my_vipcards_showvipcard_v2);//显示其他商场会员卡按钮
		// The listener looks up my_vipcards_list_v2 when tapped, after the assignment below has
		// run.
		my_vipcards_showvipcard_v2.setOnClickListener(new View.OnClickListener() {  //点击动画显示listview
		    @Override
		    public void onClick(View v) {
		    	my_vipcards_selectedvipcard_v2.setVisibility(View.GONE);
		    	// Over 500 ms the list scales vertically from nothing to full height while moving
		    	// from 0.8 of the parent's height down to its resting place.
		    	AnimationSet as = new AnimationSet(false);
				// 下面开始定义缩放动画
				ScaleAnimation mScaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
				mScaleAnimation.setDuration(500);
				// 定义平移动画
				TranslateAnimation mTranslateA = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_PARENT, 0.8f,
				Animation.RELATIVE_TO_SELF, 0);
				mTranslateA.setDuration(500);
				// 添加动画效果到AnimationSet中
				as.addAnimation(mScaleAnimation);
				as.addAnimation(mTranslateA);
				
				my_vipcards_list_v2.startAnimation(as);
				my_vipcards_list_v2.setVisibility(View.VISIBLE);
		    }
		});
		my_vipcards_list_v2 =(ListView) v.findViewById(R.id.my_vipcards_list_v2);
		my_vipcards_list_v2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// getJSONObject and getInt throw when the row or its "sid" or "mid" is missing;
				// the catch prints the error and no screen is started. Positions line up with
				// mData because the footer, the only extra row, cannot be selected.
				try {
					JSONObject vipcardModel = mData.getJSONObject(position);
					intent = new Intent(mActivity, ShopVipCardActivity.class);
					intent.putExtra("sid", vipcardModel.getInt("sid"));
					intent.putExtra("mid", vipcardModel.getInt("mid"));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void initData(){
		// Without arguments iType keeps its default of 1.
		if (getArguments() != null) {
			iType =  getArguments().getInt("type", 1);			
		}		
		mActivity = getActivity();
		listview_footer = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
		listview_footer_roundfooter = listview_footer.findViewById(R.id.listview_footer_roundfooter);
		listview_footer_roundfooter.setVisibility(View.GONE);
		listview_footer_loading = listview_footer.findViewById(R.id.listview_footer_loadmoredata);
		listview_footer_nodata = listview_footer.findViewById(R.id.listview_footer_nomoredata);
		mData = new JSONArray();
		mAdapter = new MyVipCardsAdapterV3(mActivity, mData);
		// Adding the footer before setAdapter keeps older ListView versions working, and false
		// stops it from being clicked.
		my_vipcards_list_v2.addFooterView(listview_footer, null, false);
		my_vipcards_list_v2.setAdapter(mAdapter);
		my_vipcards_list_v2.setOnScrollListener(new AbsListView.OnScrollListener() {
			int visibleLastIndex = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Because the footer follows the last card at index getCount(), loading starts
				// only once scrolling halts with the footer last on screen: 20 cards put it at 20,
				// and onScroll with firstVisibleItem 14 and visibleItemCount 7 yields 20.
				int itemsLastIndex = mAdapter.getCount() - 1;
				int lastIndex = itemsLastIndex + 1;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !noMoreData) {
					iPageIndex++;
					getShopVipCard();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		getShopVipCard();
	}
	
	/**
	 * 从服务器获取已领取会员卡列表
	 */
	public void getShopVipCard() {
		// The first page shows the full loading view, and each later page shows the footer's
		// loading row.
		if (iPageIndex == 1) {
			loadingpage.setShowLoading(true);
		}
		else {
			showFooterLoading(true);
		}
		// The footer stays visible while a request runs, and both callbacks hide it again.
		listview_footer.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", iPageIndex + "");
		map.put("ps", iPageSize + "");
		map.put("t", "1");
		WebAPI.getInstance(mActivity).requestPost(Constant.MY_VIPCARDS_V2, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						listview_footer.setVisibility(View.INVISIBLE);
						setShopVipCard(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						// On failure the footer is hidden; page 1 leaves its loading state, and a
						// later page steps iPageIndex back so the next scroll retries it.
						listview_footer.setVisibility(View.INVISIBLE);
						if (iPageIndex == 1) {
							loadingpage.setShowLoading(false);
						} else {
							iPageIndex--;
						}
					}
				});
	}	
	
	/**
	 * 更新会员卡列表
	 * 
	 * @param jsonStr
	 */
	public void setShopVipCard(String jsonStr) {
		try {
			jsonObj = new JSONObject(jsonStr);
			Common.println("jsonObj == " + jsonObj);
			int result = CheckCallback.checkHttpResult(mActivity, jsonObj);
			// Rows are added only when checkHttpResult returns 1; any other value only stops the
			// loading view.
			if (result == 1) {
				JSONArray listData = jsonObj.getJSONArray("d");
				if (listData.length() > 0) {
					for (int i=0; i<listData.length(); i++) {
						mData.put(listData.get(i));
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// An empty page after the first reverses the scroll listener's increment.
					if (iPageIndex > 1) {
						iPageIndex--;
					}
				}
				// A page shorter than iPageSize ends paging: 3 rows against 10 sets noMoreData and
				// leaves the footer showing its no-more-data row.
				if (listData.length() < iPageSize) {
					noMoreData = true;
					listview_footer.setVisibility(View.VISIBLE);
					showFooterLoading(false);	
				}
				
				// With no rows on page 1 the no-cards text is shown, and otherwise the loading
				// view is hidden.
				if(iPageIndex==1 && listData.length()==0){
					loadingpage.setNoData(mActivity.getResources().getString(R.string.my_show_vip_card_not_card_info));
				}else{
					loadingpage.setVisibility(View.GONE);
				}
			}else{
				loadingpage.setShowLoading(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * 显示ListView底部的加载中or没有更多数据
	 * 
	 * @param bool
	 */
	public void showFooterLoading(boolean bool) {		
		// true shows the loading row over the no-more-data row and false does the opposite, while
		// the round footer row stays hidden.
		if(bool)
		{
			listview_footer_loading.setVisibility(View.VISIBLE);
			listview_footer_nodata.setVisibility(View.GONE);
		}
		else
		{
			listview_footer_loading.setVisibility(View.GONE);
			listview_footer_nodata.setVisibility(View.VISIBLE);
		}
	}
}
