/*
 * Hosts ActivitiesFragment in the fra container with its back button shown.
 */
package com.garravio.brinotra.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;

/**
 *@category 购物中心的活动列表
 */
public class ActivitiesList extends BaseFragmentActivity{
	
	private ActivitiesFragment activitiesFragment;
	
	private FragmentTransaction ft;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_list);
		setFragment();
	}
	
	public void setFragment(){
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		// The field is always null in onCreate, so each creation commits a new fragment;
		// commitAllowingStateLoss lets the commit go through even after the state has been saved.
		if(activitiesFragment == null){
			activitiesFragment = new ActivitiesFragment();
			ft.replace(R.id.fra, activitiesFragment, "activities");
		}
		ft.commitAllowingStateLoss();
	}
}
