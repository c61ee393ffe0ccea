/*
 * Confirms that a refund request was submitted. The header back button, the check-order button and
 * the hardware back key all go through back(), which sets the result code
 * MyRefundReasonActivityV2.REFUND_REASON and finishes.
 */
package com.garravio.brinotra.user.groupon;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.widget.header.Header;

/**
 * 退款申请成功页面
 * 
 */
public class MyRefundComfirmActivity extends BaseActivity {
	
	private Header header;
	private TextView checkOrderBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_refund_comfirm);
		
		// Views must be bound before the header text and listeners are set on them.
		getView();
		
		header.setHeaderText(R.string.my_refund_comfirm_activity_apply_refund);
		
		header.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		
		checkOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
	}

	/**
	 * 获取控件
	 */
	private void getView() {
		header = (Header)findViewById(R.id.my_refund_comfirm_header);
		checkOrderBtn = (TextView)findViewById(R.id.my_refund_comfirm_check_order_button);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		// The key is still passed to the superclass after back() has finished the activity.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回
	 */
	private void back() {
		setResult(MyRefundReasonActivityV2.REFUND_REASON);
		finish();
	}

}
