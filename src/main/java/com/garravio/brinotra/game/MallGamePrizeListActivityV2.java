/*
 * Shows a two-tab prize list, where the tab index becomes the "status" parameter of a
 * Constant.PRIZE_LIST request that PullToRefresh loads into a fresh adapter. A tab switch or a tap
 * on the load-fail view calls getData, which clears the container and builds a new list view. Row
 * taps open prize details only on the first tab.
 */
package com.garravio.brinotra.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.TabHeader;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MallGamePrizeListActivityV2 extends BaseActivity implements View.OnClickListener{
	private TabHeader tabHeader;
	// 奖品列表显示
	private LinearLayout gamePrizeList;

	// 加载页面
	private LoadingView mLoadingView;
	private BaseAdapter mAdapter;
	private ArrayList<JSONObject> mData;
	/**
	 * Index of the selected tab, 0 for the first. It is sent as the "status" request parameter and
	 * decides whether row taps do anything.
	 */
	private int status=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_game_prize_list_activity);
		initView();
		setOnClickListener();
	}
	
	/**
	 * A new list and adapter on every reload, so rows from the other tab are not shown in the new
	 * list.
	 */
	private void setAdapter(){
		mData = new  ArrayList<JSONObject>();
		mAdapter = new GamePrizeListAdapter(this, mData);
	}
	
	private void initView() {
		tabHeader=(TabHeader)findViewById(R.id.tab_header);
		gamePrizeList=(LinearLayout)findViewById(R.id.game_prize_list_fra);
		mLoadingView=(LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		initTabHeader();
	}
	
	private void getData() {
		mLoadingView.setShowLoading(true);
		// The old PullToRefresh view is removed first; otherwise each reload would stack another
		// list under the previous one.
		gamePrizeList.removeAllViews();
		setAdapter();
		Map<String,String> map=new HashMap<String,String>();
		map.put("status", "" + status);
		PullToRefresh ptr = new PullToRefresh(this);
		View view = ptr.getView(Constant.PRIZE_LIST, map, mData, mAdapter,
				new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only status 0 (first tab) opens details; taps on second-tab rows are
						// ignored.
						if(status==0){
							Intent intent = new Intent(MallGamePrizeListActivityV2.this,
									MallGamePrizeDetailsActivity.class);
							// The id comes from the adapter's static field id_2, not from the
							// tapped position; Integer.parseInt throws NumberFormatException if
							// that text is not a decimal integer.
							intent.putExtra("aid",Integer.parseInt(GamePrizeListAdapter.id_2));
							startActivity(intent);
						}
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject,
							ArrayList<JSONObject> mArrayList) {
						Common.println("tester=="+mArrayList.toString());
						mData = mArrayList;
					}
				});
		gamePrizeList.addView(view);
	}
	
	private void setOnClickListener() {
		tabHeader.setLeftClickListener(this);
	}
	
	private void initTabHeader(){
		String[] tabNameStr={getResources().getString(R.string.mall_game_prize_list_activity_v2_available),
				getResources().getString(R.string.mall_game_prize_list_activity_v2_history)};
		tabHeader.initTab(tabNameStr, new TabWidget.IOnItemClickListener(){

			@Override
			public void itemCilck(int index) {
				Common.println("........................"+index);
				// The tab index is used directly as status, e.g. tapping the second tab (index 1)
				// reloads with status "1".
				status=index;
				getData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the header's back button is handled; it closes the screen.
		if(v.getId()==R.id.tab_header_back){
			finish();
		}
	}
}
