/*
 * Two-tab order screen (unpaid and paid) that hosts one MyGrouponOrderFragment per tab, each in
 * its own FrameLayout. The TabHeader maps index 0 to unpaid and 1 to paid, and setFragment creates
 * each fragment on first use before showing only its frame. A boolean "status" extra opens the
 * paid tab first. onActivityResult sends each known result code to the unpaid or paid fragment.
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
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.webview.BaiduPaymentWebViewActivity;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.TabHeader;

/**
 * ========== 我的团购 主入口 ==========
 */
public class MyGrouponMainActivityV2 extends BaseFragmentActivity implements View.OnClickListener
{
	private TabHeader 				mHeader;
	private FragmentTransaction		ft;
	/**
	 * The paid tab lives in fra_already and the unpaid tab in fra_last; these ids must match the
	 * containers used in setFragment.
	 */
	private FrameLayout 			mUnpayedOrder,mPayedOrder;
	private MyGrouponOrderFragment 	mPayedFragment = null;
	private MyGrouponOrderFragment 	mUnpayedFragment = null;
	private String[] 				titleArray;
	private String 					payed="payed",unpayed="unpayed";
	
	private boolean 				status;

	private static final String TAG = "======== MyGrouponMainActivityV2 ========";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_customers_main_v2);
		this.titleArray= new String[]{this.getResources().getString(R.string.my_groupon_main_activity_group_not_pay),this.getResources().getString(R.string.my_groupon_main_activity_group_paied)};
		// Read here and used only to choose the starting tab below.
		this.status=this.getIntent().getBooleanExtra("status", false);
		
		getViews();
		setOnClickListener();
		
		// true opens paid at index 1; false opens unpaid at index 0; both the content and the
		// header selection are set.
		if (status) 
		{
			setFragment(payed);
			this.mHeader.setTabSelect(1);
		}else 
		{
			setFragment(unpayed);
			this.mHeader.setTabSelect(0);
		}
	}
	
	public void getViews()
	{
		this.mPayedOrder= (FrameLayout) this.findViewById(R.id.fra_already);
		this.mUnpayedOrder= (FrameLayout) this.findViewById(R.id.fra_last);
		this.mHeader= (TabHeader) this.findViewById(R.id.header);
		this.mHeader.setLeftClickListener(this);
		this.mHeader.initTab(this.titleArray, new TabWidget.IOnItemClickListener() {
			
			@Override
			public void itemCilck(int index) 
			{
				// Indexes other than 0 and 1 do nothing, since the header has only two titles.
				if(index==0)
				{
					setFragment(unpayed);
					
				}else  if(index==1)
				{
					setFragment(payed);
				}
			}
		});

	}
	
	/**
	 * point 点击事件
	 */
	private void setOnClickListener() 
	{
		this.mHeader.setLeftClickListener(this);
	}

	/**
	 * 设置Fragment
	 * @param tabId
	 */
	public void setFragment(String tabId) 
	{
		FragmentManager fm = this.getSupportFragmentManager();
		ft = fm.beginTransaction();
		if (tabId.equalsIgnoreCase(this.unpayed))
		{
			if (this.mUnpayedFragment == null)
			{
				// Both tabs use the same fragment class; unpaid is built with 1 and paid with 2.
				this.mUnpayedFragment = new MyGrouponOrderFragment(this, 1);//实例化Fragment
				ft.replace(R.id.fra_last, this.mUnpayedFragment, this.unpayed);
			}
		}else if (tabId.equalsIgnoreCase(this.payed))
		{
			if (this.mPayedFragment  == null)
			{
				this.mPayedFragment  = new MyGrouponOrderFragment(this,2);//实例化Fragment
				ft.replace(R.id.fra_already, this.mPayedFragment, this.payed);
			}
		}
		
		// When the fragment already exists the transaction is empty but is still committed,
		// allowing state loss.
		ft.commitAllowingStateLoss();
		
		// Only the two known ids change visibility, so an unknown id keeps the current frame
		// shown.
		if (tabId.equalsIgnoreCase(this.unpayed))
		{
			setViewVisibility(unpayed);
		}else if (tabId.equalsIgnoreCase(this.payed)) 
		{
			setViewVisibility(payed);
		}
		
	}
	
	private void setViewVisibility(String tabId) 
	{
		Common.println("setViewVisibility:"+tabId);

		// Both frames are hidden before the selected one is shown, so at most one is visible.
		this.mPayedOrder.setVisibility(View.GONE);
		this.mUnpayedOrder.setVisibility(View.GONE);

		if (tabId.equalsIgnoreCase(payed))
		{
			this.mPayedOrder.setVisibility(View.VISIBLE);
		}else if (tabId.equalsIgnoreCase(unpayed))
		{
			this.mUnpayedOrder.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId()==R.id.tab_header_back) 
		{
			this.finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes are checked in order and the first match wins: payment selection and cancel
		// go to the unpaid fragment, refund and Baidu payment to the paid one.
		if (resultCode==PaymentListActivityV2.PAYMENT_SELECTED)
		{
			Common.println(TAG + "去支付按钮选择支付方式后继续支付的回调 ");
			if (this.mUnpayedFragment != null) 
			{
				this.mUnpayedFragment.payTypeResult();
			}
		}else if (resultCode==MyGrouponDetailsActivityV2.CANCEL_ORDER)
		{
			Common.println(TAG + "取消订单的回调 ");
			if (this.mUnpayedFragment != null) 
			{
				this.mUnpayedFragment.cancleOrderResult(data);
			}
		}else if (resultCode==MyRefundReasonActivityV2.REFUND_REASON)
		{
			Common.println(TAG + "申请退款后的回调 ");
			if (this.mPayedFragment != null) 
			{
				this.mPayedFragment.refundResult(data);
			}
		}else if (resultCode==BaiduPaymentWebViewActivity.BAI_DU_PAYMENT) 
		{
			if (data != null && this.mPayedFragment != null)
			{
				this.mPayedFragment.baiduPayResult(data);
			}
		}else 
		{
			Common.println(TAG + "银联支付成功后的回调 ");
			if (data != null && this.mUnpayedFragment != null){
				this.mUnpayedFragment.unionPayResult(data);
			}
		}
	}
}
