/*
 * Displays the auction exchange-voucher screen: onCreate sets the content layout, then looks up
 * the header, the payment-status and tips texts and the ticket widget into fields.
 */
package com.garravio.brinotra.user.auction;

import android.os.Bundle;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.widget.TicketDetailsV2;
import com.garravio.brinotra.widget.header.Header;

public class MyAuctionExchangeVoucherActivity extends BaseActivity {

	private TextView paymentStatusText, voucherTipsText;
	private TicketDetailsV2 mTicket;
	private Header mHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_auction_exchange_voucher_activity);
		
		getView();
		
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the content view that call
	 * installs.
	 */
	private void getView() {
		mHeader = (Header) findViewById(R.id.my_auction_exchange_voucher_activity_header);
		paymentStatusText = (TextView) findViewById(R.id.my_auction_exchange_voucher_activity_payment_status_text);
		voucherTipsText = (TextView) findViewById(R.id.my_auction_exchange_voucher_activity_voucher_tips_text);
		mTicket = (TicketDetailsV2) findViewById(R.id.my_auction_exchange_voucher_activity_ticket);
	}
	
}
