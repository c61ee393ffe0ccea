/*
 * Shows a screen with two stacked panes, one holding the unused-ticket list and one holding the
 * history list, and only one pane is visible at a time. getView chooses which header control to
 * show from Common.checkMall and Common.getMid. initTabHeader then wires either the TabWidget or
 * the TabHeader so a tap calls setFragment. setFragment shows the chosen pane and adds its
 * fragment only the first time. Later switches only toggle visibility, so each fragment keeps the
 * list it already loaded. onCreate must call getView first, because the other two methods use the
 * views it finds.
 */
package com.garravio.brinotra.vipcard;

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

/**
 * 礼包券列表
 */
public class MallVipGiftTicketListActivityV2 extends BaseFragmentActivity implements View.OnClickListener {
	private TabWidget tab;
	private TabHeader tabHeader;
	private Header header;
	private String[] titleArray;
	/**
	 * Containers for the two fragments. setViewVisibility keeps exactly one of them visible for a
	 * known tag.
	 */
	private FrameLayout unusedFra,usedFra;
	private FragmentTransaction ft;
	private MallVipGiftTicketUnusedFragment unusedFragment;
	private MallVipGiftTicketUsedFragment usedFragment;
	/**
	 * These values serve both as fragment tags and as the selector that setFragment and
	 * setViewVisibility compare against.
	 */
	private String unused = "unused", used = "used";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_gift_ticket_list);
		// The order must match the tab indices: index 0 opens the unused pane and index 1 opens
		// the history pane.
		titleArray = new String[] { getResources().getString(R.string.mall_vip_gift_ticket_list_activity_v2_take_gift), 
				getResources().getString(R.string.mall_vip_gift_ticket_list_activity_v2_history) };
		getView();
		initTabHeader();
		setFragment(unused);

	}

	private void getView() {
		tabHeader = (TabHeader) findViewById(R.id.tab_header);
		header = (Header) findViewById(R.id.header);
		tab = (TabWidget) findViewById(R.id.tab);
		// When checkMall returns 27, the plain Header is shown and initTabHeader later makes the
		// TabWidget visible. When mid is "61", the Header is shown with no tabs, so only the
		// unused pane ever appears. In every other case the TabHeader is shown.
		if (Common.checkMall(this) == 27) {
			header.setVisibility(View.VISIBLE);
			tab.setVisibility(View.GONE);
			header.setLineGone();
			tabHeader.setVisibility(View.GONE);
		} else {
			if (Common.getMid(this).equals("61")) {
				header.setVisibility(View.VISIBLE);
				header.setHeaderText(R.string.mall_vip_gift_ticket_list_activity_v2_gift_tickets_list);
				tab.setVisibility(View.GONE);
				tabHeader.setVisibility(View.GONE);
			} else {
				header.setVisibility(View.GONE);
				tab.setVisibility(View.GONE);
				tabHeader.setVisibility(View.VISIBLE);

			}
		}
		unusedFra = (FrameLayout) findViewById(R.id.unused_activity_fra);
		usedFra = (FrameLayout) findViewById(R.id.used_activity_fra);
		// Both back listeners are set whatever the visibility. onClick finishes on either the
		// new_back id or the tab_header_back id.
		tabHeader.setLeftClickListener(this);
		header.setLeftClickListener(this);
	}

	/**
	 * Each call starts a fresh transaction. A fragment is created and replaced into its frame only
	 * while its field is null. A repeat switch therefore commits an empty transaction and only
	 * changes visibility.
	 */
	private void setFragment(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		setViewVisibility(tag);
		if (tag.equals(unused)) {
			if (unusedFragment == null) {
				unusedFragment = new MallVipGiftTicketUnusedFragment();
				ft.replace(R.id.unused_activity_fra, unusedFragment, unused);
			}
		} else if (tag.equals(used)) {
			if (usedFragment == null) {
				usedFragment = new MallVipGiftTicketUsedFragment();
				ft.replace(R.id.used_activity_fra, usedFragment, used);
			}
		}
		// Lets the commit go through even after the activity state has been saved, at the cost of
		// losing this change on restore.
		ft.commitAllowingStateLoss();
	}

	private void setViewVisibility(String tag) {
		// Both panes are hidden first. An unrecognised tag therefore leaves neither pane visible.
		unusedFra.setVisibility(View.GONE);
		usedFra.setVisibility(View.GONE);
		if (tag.equalsIgnoreCase(unused)) {
			unusedFra.setVisibility(View.VISIBLE);
		} else if (tag.equalsIgnoreCase(used)) {
			usedFra.setVisibility(View.VISIBLE);
		}
	}


	private void initTabHeader() {
		// Runs after getView, because it uses tab and tabHeader. When mid is "61" and checkMall is
		// not 27, no listener is registered, so no switching is possible.
		if (Common.checkMall(this) == 27) {
			header.setHeaderText(R.string.mall_vip_gift_ticket_list_activity_v2_gift_tickets_list);
			tab.setVisibility(View.VISIBLE);
			tab.init(titleArray, new TabWidget.IOnItemClickListener() {

				@Override
				public void itemCilck(int index) {
					if (index == 0) {
						setFragment(unused);
					} else if (index == 1) {
						setFragment(used);
					}
				}
			});
		} else if (!Common.getMid(this).equals("61")) {
			tabHeader.initTab(titleArray, new TabWidget.IOnItemClickListener() {

				@Override
				public void itemCilck(int index) {
					if (index == 0) {
						setFragment(unused);
					} else if (index == 1) {
						setFragment(used);
					}
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		// Both back controls close the activity the same way.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.tab_header_back) {
			finish();
		}
	}


}
