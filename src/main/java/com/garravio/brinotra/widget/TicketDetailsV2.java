/*
 * Shows one coupon's details: shop, coupon name, QR text and image, validity, description, and a
 * status badge. The constructor inflates the layout and sizes the QR image to a square half the
 * width that Common.getWidth reports. Each setter writes one view. The shop name can carry an end
 * icon and its own click listener, which are set through two separate calls.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

/**
 * @description: 电子券详情控件
 */

public class TicketDetailsV2 extends LinearLayout {
    private Context context;
    private View view;
    // 商家名称
    private TextView shopNameText;
    // 电子券名称
    private TextView ticketNameText;
    // QR码
    private TextView QRCodeText;
    // 电子券状态
    private TextView ticketStatusIcon;
    // 电子券使用或有效期文本信息
    private TextView validityText;
    // QR码图片
    private ImageView QRCodeImg;
    // 电子券描述
    private TextView descText;

    public TicketDetailsV2(Context context, AttributeSet attrs) {
        super(context, attrs); 
        this.context=context;
        view = null;
        view  = LayoutInflater.from(context).inflate(R.layout.ticket_details_v2, null);
        shopNameText = (TextView) view.findViewById(R.id.ticket_details_v2_shop_name_text);
        ticketNameText = (TextView) view.findViewById(R.id.ticket_details_v2_ticket_name_text);
        QRCodeImg = (ImageView) view.findViewById(R.id.ticket_details_v2_qr_code_image);
        QRCodeText = (TextView) view.findViewById(R.id.ticket_details_v2_qr_code_text);
        ticketStatusIcon = (TextView) view.findViewById(R.id.ticket_details_v2_ticket_status_icon);
        validityText = (TextView) view.findViewById(R.id.ticket_details_v2_ticket_validity_text);
        descText = (TextView) view.findViewById(R.id.ticket_details_v2_desc_text);
        // The cast requires the QR image's parent to be a RelativeLayout; otherwise
        // ClassCastException is thrown.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) QRCodeImg.getLayoutParams();
        // Half the reported width on each side: 720 gives 360 by 360.
        lp.width =Common.getWidth(context)/2;
        lp.height =Common.getWidth(context)/2;
        QRCodeImg.setLayoutParams(lp);
        this.addView(view);
	}

	public void setShopName(String shopName) {
		shopNameText.setText(shopName);
	}

	public void setTicketName(String ticketName) {
		ticketNameText.setText(ticketName);
	}
	
	public void setQRCode(String QRCode) {
		QRCodeText.setText(QRCode);
	}
	
	/**
	 * Only -1 hides the badge; any other value shows it, and the value does not change what the
	 * badge shows.
	 */
	public void setTicketStatus(int ticketStatus) {
		if(ticketStatus == -1)
		ticketStatusIcon.setVisibility(GONE);
		else
		ticketStatusIcon.setVisibility(VISIBLE);

	}
	
	public void setTicketValidity(String ticketValidity) {
		validityText.setText(ticketValidity);
	}
	
	public void setQRcodeImage(Bitmap QRImg) {
		QRCodeImg.setImageBitmap(QRImg);
	}
	
	public void setDescInfo(String desc) {
		descText.setText(desc);
	}

	public void setShopClickEnableIcon(int fontRes) {
		// The relative end slot sits on the right in left-to-right layouts and on the left in
		// right-to-left ones.
		shopNameText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context.getResources().getDrawable(fontRes),
				null);
		// This only makes the text clickable; the handler is supplied through
		// setShopOnClickListener.
		shopNameText.setClickable(true);
	}

	public void setShopOnClickListener(OnClickListener listener) {
		shopNameText.setOnClickListener(listener);
	}

}
