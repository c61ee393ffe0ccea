/*
 * Reads "cid", "scid" and "index" from the intent, each defaulting to 0, and hosts a
 * GrouponMainFragmentV2 that receives them as arguments. setFragment builds and commits the
 * transaction that places that fragment in R.id.fra with the tag "main".
 */
package com.garravio.brinotra.groupon;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;

public class GrouponListActivityV2 extends BaseFragmentActivity{
	
	private int cid = 0;
	
	private int scid = 0;
	
	private int index;
	
	private GrouponMainFragmentV2 grouponMainFragment;
	
	private FragmentTransaction ft;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.groupon_list_v2);
		
		cid = getIntent().getIntExtra("cid", 0);
		scid = getIntent().getIntExtra("scid", 0);
		index = getIntent().getIntExtra("index", 0);
				
		setFragment();
	}
	
	/**
	 * Public and callable again: once the fragment exists, the null check skips creation, and only
	 * an empty transaction is committed.
	 */
	public void setFragment(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		ft = fragmentManager.beginTransaction();
		
		if(grouponMainFragment == null){
			// The fragment is constructed with this activity as well as the argument bundle.
			grouponMainFragment = new GrouponMainFragmentV2(this);
			Bundle bundle = new Bundle();
			bundle.putInt("cid", cid);
			bundle.putInt("scid", scid);
			bundle.putInt("index", index);
			grouponMainFragment.setArguments(bundle);
			ft.replace(R.id.fra, grouponMainFragment, "main");
		}
		
		ft.commitAllowingStateLoss();
	}
	
}
