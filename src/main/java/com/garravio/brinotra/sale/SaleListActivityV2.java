/*
 * Shows the special-sale list by building a PullToRefresh view for GET_SALE_LIST with an empty
 * parameter map and adding it to the lin container. That widget handles the loading, and rows are
 * drawn by SaleListAdapterV2 over arrayList. Tapping a row opens SaleDetailsActivityV3 with the
 * row's pid, and the header's left button finishes the activity.
 */
package com.garravio.brinotra.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SaleListActivityV2 extends BaseActivity implements View.OnClickListener {

	private Header mHeader;
	
	private static final String TAG = "SaleListActivityV2（特卖列表）";
	
	private LinearLayout lin;
	private ArrayList<JSONObject> arrayList;
	private SaleListAdapterV2 mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_list_v2);
		Common.println(TAG);
		
		getViews();
		setOnClickListener();
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
	}

	public void getViews() {

		mHeader = (Header) findViewById(R.id.header);
		// The title choice follows the same checkMall value of 97 as SaleListActivity.
		if(Common.checkMall(this)==97){
			mHeader.setHeaderText(R.string.sale_list_activity_v2_shop);
		}else{
			mHeader.setHeaderText(R.string.sale_list_activity_v2_special_buy);
		}
		
		lin = (LinearLayout) findViewById(R.id.lin);
		
		arrayList = new ArrayList<JSONObject>();
		mAdapter = new SaleListAdapterV2(this, arrayList);
		// The same arrayList instance is given to both the adapter and the widget, and the
		// listener below is handed to the widget too.
		View view = new PullToRefresh(this).getView(Constant.GET_SALE_LIST,
				new HashMap<>(), arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						JSONObject items = arrayList.get(position);
						int pid = items.optInt("pid");
						double tc = items.optDouble("tc");
						double sc = items.optDouble("sc");
						// Only rows whose tc is nonzero and not below sc open details. For
						// example, tc=50 with sc=20 opens, while tc=20 with sc=50 does nothing; tc
						// equal to sc still opens.
						if (tc != 0 && !(tc < sc)) {
							Intent intent = new Intent(SaleListActivityV2.this, SaleDetailsActivityV3.class);
							intent.putExtra("pid", pid);
							startActivity(intent);
						}
					}
					
					@Override
					public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
						// The field is replaced with the list the widget reports, so later taps
						// index into that list.
						arrayList = mArrayList;
					}
				});
		lin.addView(view);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			Common.println(TAG+", onClick_back");
			finish();
		}
	}
}
