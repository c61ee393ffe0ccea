/*
 * Opens the V5 activity list screen by passing the cid, scid, index and hrefName intent extras to
 * an ActivitiesMainFragmentV5 placed in the fra container.
 */
package com.garravio.brinotra.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;

public class ActivitiesListActivityV5 extends BaseFragmentActivity{
	
	private ActivitiesMainFragmentV5 activitiesMainFragment;
	
	private FragmentTransaction ft;
	
	private int cid=0;
	private int scid=0;
	private int index=0;
	private String hrefName="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_list_v4);
		// Missing int extras become 0, while a missing hrefName stays null and is passed on as
		// null.
		cid=getIntent().getIntExtra("cid", 0);
		scid=getIntent().getIntExtra("scid", 0);
		index=getIntent().getIntExtra("index", 0);
		hrefName=getIntent().getStringExtra("hrefName");
		setFragment();
	}
	
	public void setFragment(){
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		if(activitiesMainFragment == null){
			// The fragment gets this activity through its constructor and the filter values
			// through its arguments bundle.
			activitiesMainFragment = new ActivitiesMainFragmentV5(this);
			Bundle bundle=new Bundle();
			bundle.putInt("cid", cid);
			bundle.putInt("scid", scid);
			bundle.putInt("index", index);
			bundle.putString("hrefName", hrefName);
			activitiesMainFragment.setArguments(bundle);
			ft.replace(R.id.fra, activitiesMainFragment, "main");
		}
		ft.commitAllowingStateLoss();
	}
}
