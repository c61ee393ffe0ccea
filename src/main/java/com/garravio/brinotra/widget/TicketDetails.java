/*
 * Shows the details of one coupon: names, type, validity, description, a QR image with its number,
 * and an optional verification code. The constructor inflates the layout, looks up each view, and
 * sizes the QR image to a square half the width that Common.getWidth reports. Each setter writes
 * one value into one view, and the setters may be called in any order. setVerificationCode also
 * makes its view visible.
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

public class TicketDetails extends LinearLayout {
    private Context context;
    private View view;
    private TextView ticketNameText;
    private TextView shopNameText;
    private TextView ticketTypeText;
    private TextView validityText;
    private TextView QRCodeText;
    private TextView descText;
    private ImageView QRCodeImg;
    private TextView verificationCodeText;

    public TicketDetails(Context context, AttributeSet attrs) {
        super(context, attrs); 
        this.context=context;
        view = null;
        view  = LayoutInflater.from(context).inflate(R.layout.ticket_details, null);
        shopNameText = (TextView) view.findViewById(R.id.user_my_coupon_details_shop_name_text);
        ticketNameText = (TextView) view.findViewById(R.id.user_my_coupon_details_ticket_name_text);
        ticketTypeText = (TextView) view.findViewById(R.id.user_my_coupon_details_ticket_type_text);
        QRCodeImg = (ImageView) view.findViewById(R.id.user_my_coupon_details_qr_code_image);
        QRCodeText = (TextView) view.findViewById(R.id.user_my_coupon_details_qr_code_text);
        validityText = (TextView) view.findViewById(R.id.user_my_coupon_details_validity_text);
        descText = (TextView) view.findViewById(R.id.user_my_coupon_details_desc_text);
        verificationCodeText = (TextView) view.findViewById(R.id.verification_code);
        // The cast requires the QR image's parent in the layout to be a RelativeLayout; any other
        // parent throws ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) QRCodeImg.getLayoutParams();
       // A square of half the reported width: 1080 gives 540 by 540.
       lp.width =Common.getWidth(context)/2;
       lp.height =Common.getWidth(context)/2;
       QRCodeImg.setLayoutParams(lp);
        this.addView(view);
	}

  public void setTicketName(String ticketNameString) {
	  ticketNameText.setText(ticketNameString);
	}

    /**
     * Despite the parameter name, the value goes to the shop-name view.
     */
    public void setShopName(String ticketNameString) {
	  shopNameText.setText(ticketNameString);
	}
    
    public void setTicketTypeName(String ticketTypeString) {
    	Common.println("ticketTypeString:"+ticketTypeString);
    	ticketTypeText.setText(ticketTypeString);
   	}
    
    public void setTicketQrImg(Bitmap ticketQrImgeBitmap) {
    	QRCodeImg.setImageBitmap(ticketQrImgeBitmap);
   	}
   
    public void setQrNumber(String qrNumberString) {
    	QRCodeText.setText(qrNumberString);
   	}
    
    public void setTicketTime(String time) {
    	validityText.setText(time);
	}
    
    public void setTicketInfo(String info) {
    	descText.setText(info);
	}

	public void setVerificationCode(String code) {
		// The view is made visible on every call, even for an empty code.
		verificationCodeText.setVisibility(VISIBLE);
		verificationCodeText.setText(code);
	}
	
}
