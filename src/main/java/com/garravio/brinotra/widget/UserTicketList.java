/*
 * Compound LinearLayout that inflates a ticket row layout and keeps references to its text, image
 * and action views, which its setters write into directly. setTicketType switches the row between
 * a usable state and a greyed state by toggling whether the action view is clickable and
 * recolouring the ticket-type text. The click handler is attached separately, with setTicketClick.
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
import com.android.volley.toolbox.NetworkImageView;

public class UserTicketList  extends LinearLayout {

	private Context context;
	
	private View view;
	
	private View bgTop,bgCenter,bgBottom;
	
	private int bgTopDrawable,bgCenterColor,bgBottomDrawable;
	
	private TextView ticketName,shopName,ticketTime,ticketType;
	
	private ImageView ticketTag;
	
	private int ticketTagImg;
	
	private NetworkImageView  shopLogo;
	
	private View ticketAction;
	
	/**
	 * These colours are chosen by setTicketType and kept between calls, so a state other than 1, 0
	 * or -1 leaves the previous colours and clickability in place.
	 */
	private int textColor;
	
    private int ticketStateColor;
    
	public UserTicketList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The row is inflated without a parent and then added as this layout's only child, so
		// every findViewById below searches that inflated tree.
		view = LayoutInflater.from(context).inflate(R.layout.user_tickets_list, null);
		bgTop = view.findViewById(R.id.bg_top);
		bgCenter = view.findViewById(R.id.bg_center) ;
		bgBottom = view.findViewById(R.id.bg_bottom);
		ticketName = (TextView) view.findViewById(R.id.ticket_name);
		shopName = (TextView) view.findViewById(R.id.shop_name);
		ticketTime = (TextView) view.findViewById(R.id.ticket_time);
		ticketType = (TextView) view.findViewById(R.id.ticket_type);
		ticketTag = (ImageView) view.findViewById(R.id.ticket_tag);
		shopLogo = (NetworkImageView) view.findViewById(R.id.shop_logo);
		ticketAction = view.findViewById(R.id.ticket_action);
		
		this.addView(view);
	}
	
	/**
	 * Returns the inflated row, not this LinearLayout.
	 */
	public View getTicketView(){
		return view;
	}
	
	/**
	 * 
	 * @param ticketType
	 * @param ticketState  1 可点击使用, 0 / -1 置灰不可点击
	 */
	public void setTicketType(int ticketType,int ticketState){
		
		// State 1 enables the action view and uses dark text; states 0 and -1 are handled
		// identically and grey the text. For example, setTicketType(x, 0) shows the type label in
		// ticket_grey, and the action view ignores taps.
		if(ticketState == 1){
			ticketAction.setClickable(true);
			textColor = context.getResources().getColor(R.color.text_333333);
			ticketStateColor = context.getResources().getColor(R.color.red_text);
			
		}else if(ticketState == 0){
			ticketAction.setClickable(false);
			bgCenterColor = context.getResources().getColor(R.color.ticket_grey);
			ticketStateColor = context.getResources().getColor(R.color.ticket_grey);
			textColor = context.getResources().getColor(R.color.ticket_grey);
			
		}else if(ticketState == -1){
			
			ticketAction.setClickable(false);
			bgCenterColor = context.getResources().getColor(R.color.ticket_grey);
			ticketStateColor = context.getResources().getColor(R.color.ticket_grey);
			textColor = context.getResources().getColor(R.color.ticket_grey);
		}
		
		// Runs after the branch so that the colour chosen above is the one applied.
		setTicketBackground();
	}
	
	private void setTicketBackground(){
		// Only the ticket-type label is recoloured; the background views are left untouched.
		ticketType.setTextColor(textColor);
	}
	
	/**
	 * 点击“使用”按钮
	 * @param onClickListener 
	 */
	public void setTicketClick(OnClickListener onClickListener){
		
		// Android's View.setOnClickListener makes the view clickable again, so for a greyed ticket
		// call setTicketClickOFF after this.
		ticketAction.setOnClickListener(onClickListener);
		
	}
	
	public void setTicketClickOFF() {
		ticketAction.setClickable(false);
	}
	
	public void setTicketClickON() {
		ticketAction.setClickable(true);
	}
	
	/**
	 * 设置ticket名字
	 * @param ticketNameString
	 */
	public void setTicketName(String ticketNameString){
		
		ticketName.setText(ticketNameString);
	}
	
	/**
	 * 设置ticket类型文字
	 * @param ticketTypeString
	 */
	public void setTicketTypeName(String ticketTypeString){
		ticketType.setText(ticketTypeString);
	}
	
	/**
	 * 设置店铺logo
	 */
	public void setShopLogo(Bitmap bitmap){
		
		shopLogo.setImageBitmap(bitmap);
		
	}
	
	/**
	 * Hands out the NetworkImageView itself, for example for loading from a URL, as an alternative
	 * to setShopLogo.
	 */
	public NetworkImageView getShopLogo() {
		return shopLogo;
	}
	
	/**
	 * 设置店铺name
	 * @param shopNameString
	 */
	public void setShopName(String shopNameString){
		shopName.setText(shopNameString);
	}
	
	/**
	 * 设置票据时间
	 * @param ticketTimeString
	 */
	public void setTicketTime(String ticketTimeString){
		ticketTime.setText(ticketTimeString);
	}
}
