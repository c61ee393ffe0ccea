/*
 * Shows one coupon in a user's list: name, validity, value, and a status text over a background
 * that depends on the status. The constructor inflates the layout and keeps the views.
 * setTicketType chooses a background and clickability from the status code, then
 * setTicketBackground applies it. Clicks are handled on the outer background layout, while
 * setTicketType changes the clickability of is_ok_used.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class TicketList2 extends LinearLayout {
    private Context context;
    private View view;
	private TextView two,tv_time,tv_say,is_ok_used,tv_price_number;
	private LinearLayout tv_price;
	private RelativeLayout xu_line;
	private LinearLayout ll_background;
	Drawable backgrounDrawable;
	private int textColor1;
	private int textColor2;
	private int textColor3;
	private int textColor4;
	private ImageView iv_limian;


	public TicketList2(Context context, AttributeSet attrs) {
        super(context, attrs); 
        this.context=context;
        view = null;
        view = LayoutInflater.from(context).inflate(R.layout.user_tickets_list_v2, null);
         ll_background = (LinearLayout) view.findViewById(R.id.ll_background);
		iv_limian = (ImageView) view.findViewById(R.id.iv_limian);
         tv_price = (LinearLayout) view.findViewById(R.id.tv_price);
         two = (TextView) view.findViewById(R.id.two);
         tv_time = (TextView) view.findViewById(R.id.tv_time);
         tv_say = (TextView) view.findViewById(R.id.tv_say);
         xu_line = (RelativeLayout) view.findViewById(R.id.xu_line);
         is_ok_used = (TextView) view.findViewById(R.id.is_ok_used);
		tv_price_number = (TextView) view.findViewById(R.id.tv_price_number);
        this.addView(view);
	}

   public void setTicketType(int type,int status) {
	   // Status 1 gives the red background and makes is_ok_used clickable. Statuses 2, 3 and 4
	   // each give the grey background and make it unclickable. Any other value keeps the previous
	   // drawable, which is null before the first match, and setBackground(null) removes the
	   // background.
	   if(status == 1){
		   is_ok_used.setClickable(true);
		   backgrounDrawable = context.getResources().getDrawable(R.drawable.ic_mbt_ticket_bg_red);
		   textColor1 = context.getResources().getColor(R.color.red_text);
		   textColor2 = context.getResources().getColor(R.color.white_text);
		   textColor3 = context.getResources().getColor(R.color.white_text);
		   textColor4 = context.getResources().getColor(R.color.white_text);
	   }else if(status == 3){
		   is_ok_used.setClickable(false);
		   backgrounDrawable = context.getResources().getDrawable(R.drawable.ic_mbt_ticket_bg_gray);
		   textColor1 = context.getResources().getColor(R.color.ticket_grey);
		   textColor2 = context.getResources().getColor(R.color.ticket_grey);
		   textColor3 = context.getResources().getColor(R.color.ticket_grey);
		   textColor4 = context.getResources().getColor(R.color.ticket_grey);
	   }else if(status == 2){
		   is_ok_used.setClickable(false);
		   backgrounDrawable = context.getResources().getDrawable(R.drawable.ic_mbt_ticket_bg_gray);
		   textColor1 = context.getResources().getColor(R.color.ticket_grey);
		   textColor2 = context.getResources().getColor(R.color.ticket_grey);
		   textColor3 = context.getResources().getColor(R.color.ticket_grey);
		   textColor4 = context.getResources().getColor(R.color.ticket_grey);
	   }else if(status == 4){
		   is_ok_used.setClickable(false);
		   backgrounDrawable = context.getResources().getDrawable(R.drawable.ic_mbt_ticket_bg_gray);
		   textColor1 = context.getResources().getColor(R.color.ticket_grey);
		   textColor2 = context.getResources().getColor(R.color.ticket_grey);
		   textColor3 = context.getResources().getColor(R.color.ticket_grey);
		   textColor4 = context.getResources().getColor(R.color.ticket_grey);
	   }
		setTicketBackground();
	}
   
   private void setTicketBackground() {
	   // The drawable chosen in setTicketType is applied here; the four colour fields are not used
	   // by this method.
	   ll_background.setBackground(backgrounDrawable);
	}

	/**
	 * The listener goes on ll_background, so setTicketType's clickability change on is_ok_used
	 * does not affect it.
	 */
	public void setTicketClick(OnClickListener onClickListener) {
		ll_background.setOnClickListener(onClickListener);
	}
	public void setTicketClickOFF() {
		ll_background.setClickable(false);
	}
	public void setTicketClickON() {
		ll_background.setClickable(true);
	}

	
	public void setTicketName(String ticketName) {
			two.setText(ticketName);
	}
	public void setTicketTypeName(String ticketName) {
			// The type name is written into is_ok_used, the same view whose clickability
			// setTicketType changes.
			is_ok_used.setText(ticketName);
	}
	public void  setTicketTime(String ticketTimeString) {
		tv_time.setText(ticketTimeString);
	}

	public void setTicketValue(String money) {
		// The amount is shown exactly as passed, with no formatting or currency added.
		tv_price_number.setText(money);
	}

	
}
