/*
 * Hosts a fruit market screen whose lower area is a MallXGExchangeFragment filtered by a category
 * id, gcid. Picking an item in the CydycPromotionFilter stores that item's id, discards the
 * current child fragment and replaces it with a new one built with the new gcid. The header's
 * right text opens MyFruitActivity for users who are logged in.
 */
package com.garravio.brinotra.wxc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.header.CydycPromotionFilter;
import com.garravio.brinotra.widget.header.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class XFruitFragment extends Fragment implements View.OnClickListener{
	private View view;
	private Header header;
	private XFruitAdapter mAdapter;
	private CydycPromotionFilter filter;
	private ArrayList<JSONObject> arrayList;
	/**
	 * A null value tells setFragment to build and insert a new child. A non-null value makes
	 * setFragment commit an empty transaction.
	 */
	private MallXGExchangeFragment fragment;
	private FragmentTransaction ft;
	
	private LinearLayout lL;
	/**
	 * Stays 0 for the first child fragment, until a filter item is picked.
	 */
	private int gcid=0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activities_xfruit, container, false);
		initUi();
		setOnClickListener();
		setAdapter();
		setFragment();
		return view;

	}
	
	/**
	 * Uses the host's FragmentManager to replace the container contents with a child tagged
	 * "mall_xg_exchange_fra" whose arguments carry gcid. commitAllowingStateLoss lets the commit
	 * proceed even after state has been saved, at the cost of the change possibly not being
	 * restored.
	 */
	private void setFragment() {
		FragmentManager fm = getFragmentManager();
		ft = fm.beginTransaction();
		Common.println("setFragment");
		if(fragment == null) {
			Common.println("fragment == null");
			fragment = new MallXGExchangeFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("gcid", gcid);
			fragment.setArguments(bundle);
			System.out.println("gcid===="+gcid);
			ft.replace(R.id.mall_xg_exchange_fra, fragment, "mall_xg_exchange_fra");
		}
		
		ft.commitAllowingStateLoss();
		
	}
	@SuppressLint("ResourceAsColor")
	private void initUi() {
		header = (Header) view.findViewById(R.id.header);
		header.setHeaderText(R.string.xfruit_market);
		header.setLineGone();
		header.setHeaderBackgroundColor(R.color.nature);
		header.setLeftVisibility(View.INVISIBLE);
		header.setRightText(R.string.see_exchange_ticket);
		header.setRightTextColor(R.color.red_text);
		header.setRightTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		header.setLineGone();
		
		filter = (CydycPromotionFilter) view.findViewById(R.id.filter);
		initFilter();
	}

	private void initFilter() {
		filter.init(new CydycPromotionFilter.IOnItemClickListener() {

			@Override
			public void onItemClick(JSONObject jsonObject) {
				Common.println("jsonObject = " + jsonObject);
				// Setting fragment to null before calling setFragment is what forces a new child
				// with this gcid; otherwise the existing one would be kept.
				gcid = jsonObject.optInt("id");
				Common.println("gcid == " + gcid);
				fragment = null;
				setFragment();
			}
		}, new CydycPromotionFilter.IOnDisplayListener() {

			@Override
			public void onDisplay(boolean display) {
				// Only a true value changes visibility, so the filter is never hidden here.
				if (display == true) {
					filter.setVisibility(View.VISIBLE);
				}
			}

		});
	}
	
	private void setOnClickListener() {
		header.setRightTextClickListener(this);
	}
	
	private void setAdapter() {

	}
	
	@Override
	public void onClick(View v) {
		// The activity is started only when UserUtil reports a login; otherwise the click does
		// nothing here.
		if(v.getId() == R.id.right_text){
			if(UserUtil.isLogin(getActivity())){
			Intent intent = new Intent(getActivity(),MyFruitActivity.class);
			startActivity(intent);
			}
		}

	}
	
}
