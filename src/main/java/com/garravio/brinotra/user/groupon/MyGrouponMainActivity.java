/*
 * Hosts three order tabs (waiting payment, paid, history), each in its own FrameLayout, and shows
 * one frame at a time. When Common.checkMall returns 27 a Header with a TabWidget is used,
 * otherwise a TabHeader; both route clicks to setFragment with tab indexes 0, 1 and 2. setFragment
 * creates each tab's fragment on first use, commits it, then shows only that tab's frame. A
 * boolean "status" extra opens the paid tab first, and payment results are passed to the waiting
 * fragment in onActivityResult.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.webview.BaiduPaymentWebViewActivity;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.header.TabHeader;

/**
 * ========== 我的团购 主入口 ==========
 */
public class MyGrouponMainActivity extends BaseFragmentActivity implements View.OnClickListener
{
	private Header 					header;
	private TabHeader 				tabHeader;
	private TabWidget 				tab;
	private FragmentTransaction		ft;
	/**
	 * The three frames share the screen; setViewVisibility keeps exactly one visible for a known
	 * tab id.
	 */
	private FrameLayout 			waitFra,alreadyFra,lastFra;
	/**
	 * These stay null until their tab is first shown and are then reused for the life of the
	 * activity.
	 */
	private MyGrouponWaitFragment 	waitFragment;
	private MyGrouponAlreadyFragment alreadyFragment;
	private MyGrouponLastFragment 	lastFragment;
	
	private String[] 				titleArray;
	
	/**
	 * Used both as case-insensitive keys in setFragment and setViewVisibility and as fragment
	 * tags.
	 */
	private String 					wait="wait",already="already",last="last";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_customers_main);
		// The title order fixes the tab indexes: 0 waiting payment, 1 paid, 2 history.
		this.titleArray=new String[]{this.getResources().getString(R.string.my_groupon_main_activity_waiting_pay),this.getResources().getString(R.string.my_groupon_main_activity_paid),this.getResources().getString(R.string.my_groupon_main_activity_history)};
		boolean status=this.getIntent().getBooleanExtra("status", false);
		
		// Must run first, since initTabHeader, setOnClickListener and the tab selection below use
		// the views it finds.
		getViews();
		initTabHeader();
		setOnClickListener();
		
		// setFragment only swaps content, so the visible bar's selection is moved to the matching
		// index separately.
		if (status) 
		{
			setFragment(already);
			if (Common.checkMall(this)==27)
			{
				this.tab.setTabSelect(1);
			}else 
			{
				this.tabHeader.setTabSelect(1);
			}
		}else 
		{
			setFragment(wait);
			if (Common.checkMall(this)==27)
			{
				this.tab.setTabSelect(0);
			}else 
			{
				this.tabHeader.setTabSelect(0);
			}
		}
	}
	
	public void getViews()
	{
		this.waitFra= (FrameLayout) this.findViewById(R.id.fra_wait);
		this.alreadyFra= (FrameLayout) this.findViewById(R.id.fra_already);
		this.lastFra= (FrameLayout) this.findViewById(R.id.fra_last);
		this.tabHeader= (TabHeader) this.findViewById(R.id.tab_header);
		
		this.header=(Header) findViewById(R.id.header);
		this.tab=(TabWidget) findViewById(R.id.tab);
		// Exactly one of the two bars stays visible, and every later checkMall branch targets that
		// same bar.
		if (Common.checkMall(this)==27)
		{
			this.header.setLineGone();
			this.header.setHeaderText(R.string.my_groupon_main_activity_group_buy_order);
			this.header.setVisibility(View.VISIBLE);
			this.tab.setVisibility(View.VISIBLE);
			this.tabHeader.setVisibility(View.GONE);
		}else
		{
			this.header.setVisibility(View.GONE);
			this.tab.setVisibility(View.GONE);
			this.tabHeader.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * TabHeader点击事件
	 */
	private void initTabHeader() 
	{
		if (Common.checkMall(this)==27)
		{
			Common.println("titleArray:"+this.titleArray);
			// Index 2 and any higher index fall through to the history tab.
			this.tab.init(this.titleArray, new TabWidget.IOnItemClickListener() {
				
				@Override
				public void itemCilck(int index) 
				{
					if(index==0)
					{
						setFragment(wait);
						
					}else  if(index==1)
					{
						setFragment(already);
						
					}else 
					{
						setFragment(last);
					}
				}
			});
		}else
		{
			this.tabHeader.initTab(this.titleArray, new TabWidget.IOnItemClickListener() {

				@Override
				public void itemCilck(int index) 
				{
					if(index==0)
					{
						setFragment(wait);
						
					}else  if(index==1)
					{
						setFragment(already);
						
					}else 
					{
						setFragment(last);
					}
				}
			});
		}
	}

	/**
	 * point 点击事件
	 */
	private void setOnClickListener() 
	{
		// Both bars get the listener, and onClick accepts either back button id, so whichever bar
		// is visible can close the screen.
		this.tabHeader.setLeftClickListener(this);
		this.header.setLeftClickListener(this);
	}

	/**
	 * 设置Fragment
	 * @param tabId
	 */
	public void setFragment(String tabId) 
	{
		FragmentManager fm = this.getSupportFragmentManager();
		// A new transaction is started on every call; when the fragment already exists nothing is
		// added and the empty transaction is still committed.
		ft = fm.beginTransaction();
		if (tabId.equalsIgnoreCase(this.wait))
		{
			if (this.waitFragment == null)
			{
				this.waitFragment = new MyGrouponWaitFragment();//实例化Fragment
				// When the waiting fragment reports true, the screen switches to the paid tab and
				// moves the visible bar's selection to index 1.
				this.waitFragment.setRefeschStatus(new MyGrouponWaitFragment.refreshStatusCallBackListener() {
					
					@Override
					public void refreshStatusCallBack(boolean status)
					{
						Common.println("refreshStatusCallBack:"+status);
						if (status) 
						{
							// This moves whichever tab bar is visible for this mall.
							if (Common.checkMall(MyGrouponMainActivity.this)==27)
							{
								tab.setTabSelect(1);
							}else 
							{
								tabHeader.setTabSelect(1);
							}
							setFragment(already);
						}
					}
				});
				ft.replace(R.id.fra_wait, this.waitFragment,this.wait);
			}
		}else if (tabId.equalsIgnoreCase(this.already))
		{
			if (this.alreadyFragment == null)
			{
				this.alreadyFragment = new MyGrouponAlreadyFragment();//实例化Fragment
				ft.replace(R.id.fra_already, this.alreadyFragment, this.already);
			}
		}else if (tabId.equalsIgnoreCase(this.last))
		{
			if (this.lastFragment == null)
			{
				this.lastFragment = new MyGrouponLastFragment();//实例化Fragment
				ft.replace(R.id.fra_last, this.lastFragment, this.last);
			}
		}
		
		// Allows the commit even after the activity saved its state, at the cost of possibly
		// losing this change on restore.
		ft.commitAllowingStateLoss();
		
		// Visibility changes at once, while the committed transaction runs later on the main
		// thread.
		setViewVisibility(tabId);
	}
	
	private void setViewVisibility(String tabId) 
	{
		Common.println("setViewVisibility:"+tabId);

		// All frames are hidden first, so an unknown tab id leaves none visible.
		this.waitFra.setVisibility(View.GONE);
		this.alreadyFra.setVisibility(View.GONE);
		this.lastFra.setVisibility(View.GONE);

		if (tabId.equalsIgnoreCase(wait))
		{
			this.waitFra.setVisibility(View.VISIBLE);
		}else if (tabId.equalsIgnoreCase(already))
		{
			this.alreadyFra.setVisibility(View.VISIBLE);
		}else if (tabId.equalsIgnoreCase(last))
		{
			this.lastFra.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId()==R.id.new_back||v.getId()==R.id.tab_header_back) 
		{
			this.finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results are told apart by result code, not request code; any other code with data,
		// including a cancel, goes to the union-pay handler.
		if (resultCode==BaiduPaymentWebViewActivity.BAI_DU_PAYMENT) 
		{
			// Nothing is forwarded if the waiting tab was never opened, because its fragment is
			// still null.
			if (data != null && waitFragment != null)
			{
				waitFragment.baiduPayResult(data);
			}
		}else 
		{
			if (data != null && waitFragment != null){
				waitFragment.unionPayResult(data);

			}
		}
	}
}
