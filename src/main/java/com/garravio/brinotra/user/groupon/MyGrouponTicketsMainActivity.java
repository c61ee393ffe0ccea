/*
 * Hosts three ticket lists (unused, expired and history), each in its own FrameLayout, and
 * switches between them from either a TabWidget or a TabHeader. Which tab bar is used depends on
 * whether Common.checkMall returns 27. onCreate loads the three tab titles, finds the views, wires
 * the tab callbacks and back buttons, then shows the unused list. setFragment adds each list
 * fragment the first time its tab is chosen and afterwards only changes which container is
 * visible. onActivityResult drops and rebuilds fragments after a refund so their lists reload.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.header.TabHeader;

public class MyGrouponTicketsMainActivity extends BaseFragmentActivity implements View.OnClickListener {
	public TextView txtTitle;
	private TabHeader tabHeader;
	private Header header;
	private FrameLayout unusedFra,expriedFra,historyFra;
	/**
	 * These strings serve both as the tab keys passed to setFragment and as the fragment tags
	 * given to replace.
	 */
	private String unused = "unused",expried = "expried",history = "history";
	private FragmentTransaction ft;
	private TabWidget tab;
	private MyGrouponTicketsUnusedFragment unusedFragment;
	private MyGrouponTicketsExpiredFragment expriedFragment;
	private MyGrouponTicketsHistoryFragment historyFragment;
	/**
	 * Tab titles in index order 0 unused, 1 overdue, 2 history, matching the index handled by the
	 * tab click listeners.
	 */
	private String[] titleArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_groupon_tickets_main);
		titleArray = new String[]{getResources().getString(R.string.my_groupon_tickets_main_activity_not_use),
				getResources().getString(R.string.my_groupon_tickets_main_activity_overdue),
				getResources().getString(R.string.my_groupon_tickets_main_activity_history)};

		getViews();
		initTabHeader();
		setOnClickListener();
		setFragment(unused);

	}

	public void getViews() {
		tabHeader = (TabHeader) findViewById(R.id.tab_header);
		header = (Header) findViewById(R.id.header);
		tab = (TabWidget) findViewById(R.id.tab);
		unusedFra = (FrameLayout) findViewById(R.id.fra_unused);
		expriedFra = (FrameLayout) findViewById(R.id.fra_expired);
		historyFra = (FrameLayout) findViewById(R.id.fra_history);
		tab = (TabWidget) findViewById(R.id.tab);
		// Exactly one of the two tab bars ends up visible: with 27 the Header and TabWidget are
		// shown and the TabHeader hidden, otherwise the reverse.
		if (Common.checkMall(this) == 27) {
			header.setLineGone();
			header.setHeaderText(R.string.my_groupon_tickets_main_activity_my_group_buy_tickets);
			header.setVisibility(View.VISIBLE);
			tab.setVisibility(View.VISIBLE);
			tabHeader.setVisibility(View.GONE);
		} else {
			header.setVisibility(View.GONE);
			tab.setVisibility(View.GONE);
			tabHeader.setVisibility(View.VISIBLE);
		}
	}

	private void initTabHeader() {
		if (Common.checkMall(this) == 27) {
			header.setHeaderText(titleArray[0]);
			Common.println("titleArray:" + titleArray);
			tab.init(titleArray, new TabWidget.IOnItemClickListener() {

				@Override
				public void itemCilck(int index) {
					// Index 0, 1 and 2 select unused, expired and history; any other index is
					// ignored.
					if (index == 0) {
						setFragment(unused);
					} else if (index == 1) {
						setFragment(expried);
					} else if (index == 2) {
						setFragment(history);
					}
				}
			});
		} else {
			tabHeader.initTab(titleArray, new TabWidget.IOnItemClickListener() {
				@Override
				public void itemCilck(int index) {
					if (index == 0) {
						setFragment(unused);
					} else if (index == 1) {
						setFragment(expried);
					} else if (index == 2) {
						setFragment(history);
					}
				}
			});
		}
	}

	private void setOnClickListener() {
		tabHeader.setLeftClickListener(this);
		header.setLeftClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both header types are given this listener, so the back id of either one closes the
		// activity.
		if (v.getId() == R.id.tab_header_back || v.getId() == R.id.new_back) {
			finish();
		}
	}

	public void setFragment(String tabId) {
		Common.println("setFragment:" + tabId);
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		// A fragment is created and replaced into its container only while its field is null, so
		// later switches keep the existing fragment and its loaded list; an unknown tabId adds
		// nothing and then, in setViewVisibility, leaves all three containers hidden.
		if (tabId.equalsIgnoreCase(unused)) {
			if (unusedFragment == null) {
				unusedFragment = new MyGrouponTicketsUnusedFragment();
				ft.replace(R.id.fra_unused, unusedFragment, unused);
			}
		} else if (tabId.equalsIgnoreCase(expried)) {
			if (expriedFragment == null) {
				expriedFragment = new MyGrouponTicketsExpiredFragment();
				ft.replace(R.id.fra_expired, expriedFragment, expried);
			}
		} else if (tabId.equalsIgnoreCase(history)) {
			if (historyFragment == null) {
				historyFragment = new MyGrouponTicketsHistoryFragment();
				ft.replace(R.id.fra_history, historyFragment, history);
			}
		}
		// commitAllowingStateLoss does not throw when the state has already been saved, as can
		// happen when called from onActivityResult; the change may then be lost if the activity is
		// recreated.
		ft.commitAllowingStateLoss();
		setViewVisibility(tabId);
	}

	private void setViewVisibility(String tabId) {
		unusedFra.setVisibility(View.GONE);
		expriedFra.setVisibility(View.GONE);
		historyFra.setVisibility(View.GONE);
		if (tabId.equalsIgnoreCase(unused)) {
			unusedFra.setVisibility(View.VISIBLE);
		} else if (tabId.equalsIgnoreCase(expried)) {
			expriedFra.setVisibility(View.VISIBLE);
		} else if (tabId.equalsIgnoreCase(history)) {
			historyFra.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("requestCode:" + requestCode + ":resultCode:" + resultCode);
		// The list fragments start detail screens through the activity's startActivityForResult,
		// so their results arrive here rather than in the fragments.
		if (requestCode == MyGrouponTicketsUnusedFragment.UNUSED_REFUND) {// 未使用退款
			if (resultCode == MyRefundReasonActivity.REFUND_REASON) {
				// Nulling the field makes setFragment build a new fragment, which fetches its list
				// again from the first page.
				unusedFragment = null;
				setFragment(unused);
			}
		} else if (requestCode == MyGrouponTicketsExpiredFragment.EXPIRED_REFUND) {
			if (resultCode == MyRefundReasonActivity.REFUND_REASON) {
				unusedFragment = null;
				expriedFragment = null;
				setFragment(expried);
				// Both lists are rebuilt, and because unused is set last it is the tab left
				// visible.
				setFragment(unused);
			}
		}
	}

}
