/*
 * Shows the list of gifts as a pull-to-refresh list. getViews sets the header title and back
 * listener, then builds an empty list and a MallVipGiftListAdapter over it. It passes both, with
 * an empty parameter map, to PullToRefresh for the VIP_GIFT_LIST endpoint and adds the returned
 * view into lin. onDataLoaded points the arrayList field at the list PullToRefresh reports, which
 * item clicks then index by position.
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 此类功能:礼品列表
 */
public class MallVipGiftListActivity extends BaseActivity implements
		View.OnClickListener {
	private Header mHeader;
	private LinearLayout lin;
	private ArrayList<JSONObject> arrayList;
	private MallVipGiftListAdapter mAdapter;

	/**
	 * 功能:初始化布局
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_list);

		getViews();
	}

	/**
	 * 功能:获取控件
	 */
	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.mall_vip_gift_list_activity_gift_list);
		mHeader.setLeftClickListener(this);
		lin = (LinearLayout) findViewById(R.id.lin);
		arrayList = new ArrayList<JSONObject>();
		mAdapter = new MallVipGiftListAdapter(this, arrayList);
		// Empty map: the gift list request sends no extra parameters.
		Map<String, String> map = new HashMap<String, String>();
		PullToRefresh mr = new PullToRefresh(this);
		View view = mr.getView(Constant.VIP_GIFT_LIST, map, arrayList, mAdapter,
				new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						@SuppressWarnings("unused")
						JSONObject jsonObject = arrayList.get(arg2);
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {						
						// Only the field is replaced; the adapter keeps the list it was built
						// with.
						arrayList = mArrayList;
					}
				});
		lin.addView(view);
	}

	/**
	 * 功能:控件监听事件
	 */
	@Override
	public void onClick(View v) {
		// Only new_back is handled; clicks from any other id are ignored.
		if (v.getId() == R.id.new_back) {// 关闭窗体
			finish();
		}
	}

}
