/*
 * Shows point records in tabs, one FrameLayout container per list kind under a TabHeader. If
 * Common.getMid returns "100" there are two tabs driven by setFragment2; otherwise there are four,
 * driven by setFragment1. A tab switch hides the containers and shows the one for its index. It
 * creates that container's fragment only on the first visit, so later switches only toggle
 * visibility and each fragment keeps what it has loaded. The header's left button finishes the
 * activity.
 */
package com.garravio.brinotra.vipcard.shxsj;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.header.TabHeader;

public class MallVipXsjPointsQureyListMainActivity extends BaseFragmentActivity {
	private FrameLayout cumulativeFra, upgradeFra, rebateFra, readyFra;
	/**
	 * Overwritten by each switch and committed within the same call, so it never spans two
	 * switches.
	 */
	private FragmentTransaction ft;
	/**
	 * Each fragment field stays null until its tab is first chosen. That null check is the only
	 * thing that stops a second instance going into the same container, and setFragment1 and
	 * setFragment2 share these fields.
	 */
	private MallVipXsjCumulativePointsFragment cumulativeFragment;
	private MallVipXsjUpgradePointsFragment upgradeFragment;
	private MallVipXsjRebatePointsFragment rebateFragment;
	private MallVipXsjReadyPointsFragment readyFragment;
	private TabHeader header;
	private Header valueHeader;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.mall_vip_xsj_points_qurey_list_main);
		readyFra = (FrameLayout) findViewById(R.id.ready);
		rebateFra = (FrameLayout) findViewById(R.id.rebate);
		upgradeFra = (FrameLayout) findViewById(R.id.upgrade);
		cumulativeFra = (FrameLayout) findViewById(R.id.cumulative);
		header = (TabHeader) findViewById(R.id.header);
		
		if(Common.getMid(MallVipXsjPointsQureyListMainActivity.this).equals("100")){
			// setViewVisibility2 only toggles the ready and upgrade containers, so in two-tab mode
			// the cumulative one is hidden here once.
			cumulativeFra.setVisibility(View.GONE);
			// Tab 0 maps to the ready container and tab 1 to the upgrade container.
			header.initTab(new String[]{getResources().getString(R.string.mall_vip_xsj_points_qurey_list_main_activity_cash_points), getResources().getString(R.string.mall_vip_xsj_points_qurey_list_main_activity_growth_value)}, new TabWidget.IOnItemClickListener() {
				@Override
				public void itemCilck(int index) {
					setFragment2(index);
				}
			});
			setFragment2(0);
		}else{
			// Tab 0 maps to upgrade, 1 to cumulative, 2 to rebate and 3 to ready.
			header.initTab(new String[]{getResources().getString(R.string.mall_vip_xsj_points_qurey_list_main_activity_update_price), getResources().getString(R.string.mall_vip_xsj_points_qurey_list_main_activity_add_up_price), getResources().getString(R.string.mall_vip_xsj_points_qurey_list_main_activity_rebate_points), getResources().getString(R.string.mall_vip_xsj_points_qurey_list_main_activity_cash_points)}, new TabWidget.IOnItemClickListener() {
				@Override
				public void itemCilck(int index) {
					setFragment1(index);
				}
			});
			setFragment1(0);
		}
		
		
		header.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 设置fragment列表
	 * @param type
	 */
	public void setFragment1(int type) {
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		
		// Visibility is set before the fragment check. Example: the first call with type 2 shows
		// the rebate container and places a new fragment there tagged "rebate". A second call with
		// type 2 only changes visibility and commits an empty transaction. An index outside 0 to 3
		// hides every container and adds nothing.
		setViewVisibility1(type);
		
		if (type == 0) {
			if (null == upgradeFragment) {
				upgradeFragment = new MallVipXsjUpgradePointsFragment();//创建fragment
				ft.replace(R.id.upgrade, upgradeFragment, "upgrade");//使用fragment替换空白区域
			}
		} else if (type == 1) {
			if (null == cumulativeFragment) {
				cumulativeFragment = new MallVipXsjCumulativePointsFragment();//创建fragment
				ft.replace(R.id.cumulative, cumulativeFragment, "cumulative");//使用fragment替换空白区域
			}
		} else if (type == 2) {
			if (null == rebateFragment) {
				rebateFragment = new MallVipXsjRebatePointsFragment();//创建fragment
				ft.replace(R.id.rebate, rebateFragment, "rebate");//使用fragment替换空白区域
			}
		} else if(type == 3) {
			if (null == readyFragment) {
				readyFragment = new MallVipXsjReadyPointsFragment();//创建fragment
				ft.replace(R.id.ready, readyFragment, "ready");//使用fragment替换空白区域
			}
		}
		// commitAllowingStateLoss commits even after the activity's state is saved, at the cost
		// that the change can be lost when the activity is restored.
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * 设置fragment列表
	 * @param type
	 */
	public void setFragment2(int type) {
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		
		setViewVisibility2(type);
		
		if (type == 0) {
			// Index 0 here fills the same readyFragment field as type 3 in setFragment1, so both
			// tab layouts share that instance slot.
			if (null == readyFragment) {
				readyFragment = new MallVipXsjReadyPointsFragment();//创建fragment
				ft.replace(R.id.ready, readyFragment, "ready");//使用fragment替换空白区域
			}
		}else if(type ==1 ){
			if (null == upgradeFragment) {
				upgradeFragment = new MallVipXsjUpgradePointsFragment();//创建fragment
				ft.replace(R.id.upgrade, upgradeFragment, "upgrade");//使用fragment替换空白区域
			}
		}
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * 设置fragment布局的显示与隐藏
	 * @param index
	 */
	private void setViewVisibility1(int index){
		// Everything is hidden first, so at most one container is visible when the method returns.
		readyFra.setVisibility(View.GONE);
		rebateFra.setVisibility(View.GONE);
		upgradeFra.setVisibility(View.GONE);
		cumulativeFra.setVisibility(View.GONE);
		if (index == 0) {
			upgradeFra.setVisibility(View.VISIBLE);
		} else if(index == 1) {
			cumulativeFra.setVisibility(View.VISIBLE);
		} else if(index == 2) {
			rebateFra.setVisibility(View.VISIBLE);
		} else if(index == 3) {
			readyFra.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置fragment布局的显示与隐藏
	 * @param index
	 */
	private void setViewVisibility2(int index){
		readyFra.setVisibility(View.GONE);
		upgradeFra.setVisibility(View.GONE);
		if (index == 0) {
			readyFra.setVisibility(View.VISIBLE);
		} else if(index == 1) {
			upgradeFra.setVisibility(View.VISIBLE);
		}
	}
}
