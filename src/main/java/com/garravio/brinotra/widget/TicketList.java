/*
 * Shows one coupon row in a list: name, shop, logo, validity, state, type and number over a
 * three-part background. The constructor inflates the layout and keeps the views. setTicketType
 * picks colours and the row's clickability from a status code, then setTicketBackground applies
 * the stored colours. ticketAction is the row's click target, and the click setters act on it.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.FixRepeat;
import com.android.volley.toolbox.NetworkImageView;

public class TicketList extends LinearLayout {
    private Context context;
    private View view;

    private int ticketTagImg;
    private int ticketStateColor;
	private int bgTopDrawable;
    private int bgCenterColor;
    private int bgBottomDrawable;

	private TextView ticketName,shopName,ticketTime,ticketState,ticketType,ticketNumber;
	private NetworkImageView shopLogo;
	private ImageView ticketTag;
    private View ticketAction,bgTop,bgCenter,bgBottom;
	/**
	 * This colour is shared by setTicketType, which sets it, and setTicketBackground, which
	 * applies it to five text views.
	 */
	private int textColor;

	public TicketList(Context context, AttributeSet attrs) {
        super(context, attrs); 
        this.context=context;
        view = null;
        view = LayoutInflater.from(context).inflate(R.layout.promotion_details_ticket_v2, null);
         bgTop = view.findViewById(R.id.bg_top);
         bgCenter = view.findViewById(R.id.bg_center);
         bgBottom = view.findViewById(R.id.bg_bottom);
         ticketName = (TextView) view.findViewById(R.id.ticket_name);
         shopName = (TextView) view.findViewById(R.id.shop_name);
         ticketTime = (TextView) view.findViewById(R.id.ticket_time);
         ticketState = (TextView) view.findViewById(R.id.ticket_state);
         ticketType = (TextView) view.findViewById(R.id.ticket_type);
		ticketNumber = (TextView) view.findViewById(R.id.ticket_number);
		ticketTag = (ImageView) view.findViewById(R.id.ticket_tag);
		shopLogo = (NetworkImageView) view.findViewById(R.id.shop_logo);
        ticketAction = view.findViewById(R.id.ticket_action);
        this.addView(view);
	}
   /**
    * This returns the inflated inner view, not this LinearLayout.
    */
   public View getTicketView() {
	   return view;
		}

   /**
    * @param type  此参数无用
    */
   public void setTicketType(int type,int status) {
	   // Status 1 makes the row clickable with dark text and a red state. Status 0 makes it
	   // unclickable and grey. Any other status changes nothing and reapplies the last stored
	   // colours. On a first call with another status those fields are still 0, which setTextColor
	   // treats as fully transparent.
	   if(status == 1){
		   ticketAction.setClickable(true);
		   textColor = context.getResources().getColor(R.color.text_333333);
		   ticketStateColor = context.getResources().getColor(R.color.red_text);
	   }else if(status == 0){
		   ticketAction.setClickable(false);
		   bgCenterColor = context.getResources().getColor(R.color.ticket_grey);
		   ticketStateColor = context.getResources().getColor(R.color.ticket_grey);
		   textColor = context.getResources().getColor(R.color.ticket_grey);
	   }
		setTicketBackground();
	}
   
   private void setTicketBackground() {
	   // Only the text colours come from the stored fields; the top and bottom backgrounds are
	   // passed to FixRepeat on every call.
	   ticketState.setTextColor(ticketStateColor);
	   ticketName.setTextColor(textColor);
	   shopName.setTextColor(textColor);
	   ticketTime.setTextColor(textColor);
	   ticketNumber.setTextColor(textColor);
	   ticketType.setTextColor(textColor);
	   FixRepeat.fixBackgroundRepeat(bgTop);
	   FixRepeat.fixBackgroundRepeat(bgBottom);
	}

	public void setTicketClick(OnClickListener onClickListener) {
		ticketAction.setOnClickListener(onClickListener);
	}
	/**
	 * This overrides the clickability set by setTicketType until the next setTicketType or
	 * setTicketClickON call.
	 */
	public void setTicketClickOFF() {
		ticketAction.setClickable(false);
	}
	public void setTicketClickON() {
		ticketAction.setClickable(true);
	}

	
	public void setTicketName(String ticketName) {
		this.ticketName.setText(ticketName);
	}
	public void setTicketTypeName(String ticketName) {
		this.ticketType.setText(ticketName);
	}
	
	public void setShopLogo(Bitmap bitmap) {
		shopLogo.setImageBitmap(bitmap);
	}
	
	public NetworkImageView getShopLogo() {
		return shopLogo;
	}
	
	public void setShopName(String name) {
		shopName.setText(name);
	}
	
	public void  setTicketTime(String ticketTimeString) {
		// A string resource is prepended, so the view shows that label followed by the given text.
		ticketTime.setText(context.getResources().getString(R.string.ticket_list_guarantee_period)+ticketTimeString);
	}
	public void  setTicketSate(String ticketSate) {
		ticketState.setText(ticketSate);
	}
	
	public void  setTicketNumber(String ticketNumberString) {
		ticketNumber.setText(ticketNumberString);
	}
	/**
	 * 设置券号是否显示
	 */
	public void setTicketNumberVisibility(boolean isVisibility) {
	// GONE removes the number from layout entirely instead of leaving a blank space.
	if (isVisibility) {
			ticketNumber.setVisibility(View.VISIBLE);
		}else {
			ticketNumber.setVisibility(View.GONE);
		}
	}
	
	public void setTicketTypeVisibility(boolean isVisibility) {
		if (isVisibility) {
			ticketType.setVisibility(View.VISIBLE);
		}else {
			ticketType.setVisibility(View.GONE);
		}
	}
	
}
