/*
 * Shows a paged list of cards from Constant.MY_VIPCARDS_V2 with the type parameter fixed at "2",
 * appending each page to one JSONArray that the adapter reads. onCreateView inflates and wires the
 * views, and onActivityCreated then runs initData, which builds the footer and adapter, installs
 * the scroll listener and requests page 1. getMallVipCard posts the request, and its success
 * callback passes the body to setMallVipCard, which appends rows, detects the last page and
 * switches the LoadingView. iPageIndex and noMoreData are shared by the scroll listener and both
 * callbacks.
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
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示商场会员卡
 *
 */
public class MyMallVipCardFragment extends Fragment {

	private View v;
	private RelativeLayout my_vipcards_selectedvipcard_v2;
	private Button my_vipcards_showvipcard_v2;
	private ListView my_vipcards_list_v2;	
	private JSONArray mData;
	private MyVipCardsMallAdapter_v2 mAdapter;
	private JSONObject jsonObj;
	private View listview_footer, listview_footer_loading, listview_footer_roundfooter, listview_footer_nodata;
	/**
	 * iPageIndex is 1-based: it is advanced before a scroll-triggered load and rolled back when
	 * that load fails or comes back empty, and iPageSize is both the requested size and the
	 * threshold for a final, short page.
	 */
	private int iPageIndex = 1, iPageSize = 10;
	/**
	 * Starts false and is set true once a short page marks the end of the data, which stops the
	 * scroll listener's load-more branch.
	 */
	private boolean noMoreData = false;
	private final int GET_MYMALLCARDS = 1;
	private Activity mActivity;
	private LoadingView loadingpage;

	/**
	 * Runs after onCreateView, so initData can use the list and loading views already found there.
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
		loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMallVipCard();
			}
		});
		
		my_vipcards_selectedvipcard_v2 = (RelativeLayout) v.findViewById(R.id.my_vipcards_selectedvipcard_v2);//默认显示头部布局
		my_vipcards_showvipcard_v2 = (Button) v.findViewById(R.id.my_vipcards_showvipcard_v2);//显示其他商场会员卡按钮
		// The listener reads my_vipcards_list_v2 only when clicked, so it can be registered before
		// that field is assigned below.
		my_vipcards_showvipcard_v2.setOnClickListener(new View.OnClickListener() {  //点击动画显示listview
		    @Override
		    public void onClick(View v) {
		    	my_vipcards_selectedvipcard_v2.setVisibility(View.GONE);
		    	// Both animations run for 500 ms, each with its own interpolator: the list's
		    	// height grows from 0 to full while it slides up from 0.8 of the parent's height
		    	// to its place.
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
				// Positions equal mData indexes because the footer is the only extra row and
				// cannot be clicked; a missing entry makes optJSONObject return null, and the
				// resulting exception is caught and printed, so nothing opens.
				Intent intent;
				try {
					intent = new Intent(mActivity, MallVipCardMainActivity.class);
					intent.putExtra("mid", mData.optJSONObject(position).optInt("mid"));
					startActivity(intent);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void initData(){
		mActivity = getActivity();		
		listview_footer = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
		listview_footer_roundfooter = listview_footer.findViewById(R.id.listview_footer_roundfooter);
		listview_footer_roundfooter.setVisibility(View.GONE);
		listview_footer_loading = listview_footer.findViewById(R.id.listview_footer_loadmoredata);
		listview_footer_nodata = listview_footer.findViewById(R.id.listview_footer_nomoredata);
		mData = new JSONArray();
		mAdapter = new MyVipCardsMallAdapter_v2(mActivity, mData, R.layout.user_myvipcards_mall_item);
		// The footer is added before setAdapter, which older ListView versions require, and false
		// makes it unselectable.
		my_vipcards_list_v2.addFooterView(listview_footer, null, false);
		my_vipcards_list_v2.setAdapter(mAdapter);
		my_vipcards_list_v2.setOnScrollListener(new AbsListView.OnScrollListener() {
			int visibleLastIndex = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer sits at position getCount(), one past the last card, so a load starts
				// only when scrolling stops with the footer as the last visible row: with 10 cards
				// lastIndex is 10, matched by onScroll with firstVisibleItem 3 and
				// visibleItemCount 8.
				int itemsLastIndex = mAdapter.getCount() - 1;
				int lastIndex = itemsLastIndex + 1;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !noMoreData) {
					iPageIndex++;
					getMallVipCard();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		getMallVipCard();
	}
	
	/**
	 * 从服务器获取已领取会员卡列表
	 */
	public void getMallVipCard() {		
		// Page 1 uses the full-screen loading view, and later pages use the loading row in the
		// footer.
		if (iPageIndex == 1) {
			loadingpage.setShowLoading(true);
		}
		else {
			showFooterLoading(true);
		}
		// The footer is shown for every request and hidden in the success callback before parsing,
		// so setMallVipCard can show it again on the last page.
		listview_footer.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", iPageIndex + "");
		map.put("ps", iPageSize + "");
		map.put("t", "2");
		WebAPI.getInstance(mActivity).requestPost(Constant.MY_VIPCARDS_V2, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						listview_footer.setVisibility(View.INVISIBLE);
						setMallVipCard(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are logged; the first page leaves its loading state, and a later
						// page hides the footer and rolls the index back so it can be loaded again.
						Common.println("error:" + error.getMessage());
						if (iPageIndex > 1) {
							iPageIndex--;
							listview_footer.setVisibility(View.INVISIBLE);
						} else {
							loadingpage.setShowLoading(false);
						}
					}
				});
	}	
	
	/**
	 * 更新会员卡列表
	 * 
	 * @param jsonStr
	 */
	public void setMallVipCard(String jsonStr) {
		try {
			jsonObj = new JSONObject(jsonStr);
			// Rows are appended only when checkHttpResult returns 1, and any other result just
			// ends the loading state.
			int result = CheckCallback.checkHttpResult(mActivity, jsonObj);
			if (result == 1) {
				JSONArray listData = jsonObj.getJSONArray("d");
				if (listData.length() > 0) {
					for (int i=0; i<listData.length(); i++) {
						mData.put(listData.get(i));
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// An empty later page undoes the scroll listener's increment, so the same page
					// number is asked for next time.
					if (iPageIndex > 1) {
						iPageIndex--;
					}
				}
				// Any page shorter than iPageSize, empty ones included, is the last: 7 rows
				// against 10 sets noMoreData and shows the no-more-data row.
				if (listData.length() < iPageSize) {
					noMoreData = true;
					listview_footer.setVisibility(View.VISIBLE);
					showFooterLoading(false);
				}
				
				// An empty first page swaps in the no-cards message; otherwise the loading view is
				// removed.
				if(iPageIndex==1 && listData.length()==0){
					loadingpage.setNoData(mActivity.getResources().getString(R.string.my_mall_vip_card_not_card_info));
				}else{
					loadingpage.setVisibility(View.GONE);
				}
			}else{
				loadingpage.setShowLoading(false);
			}
		} catch (JSONException e) {
			// A malformed body or missing "d" array is only printed and leaves the loading view as
			// it was.
			e.printStackTrace();
		}
	}	

	/**
	 * 显示ListView底部的加载中or没有更多数据
	 * 
	 * @param bool
	 */
	public void showFooterLoading(boolean bool) {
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
