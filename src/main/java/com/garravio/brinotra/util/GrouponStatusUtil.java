/*
 * Maps a pay status code and a ticket status code to a colour, a label and related view changes
 * for an order's state. Pay statuses 1 to 3 always use red and the pay status name. Pay status 0
 * defers to the ticket status, where 1, 2 and -1 each get their own handling. The colours are
 * resolved once in the constructor. The two payStatus overloads apply payStatusName and
 * payStatusColor to a single TextView.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.header.Header;

public class GrouponStatusUtil {
	
	int RED;
	int GREEN;
	int DARK_GREY;
	int ULTRA_LIGHT_GREY;
	
	private Context context;
	
	public GrouponStatusUtil(Context context){
		this.context = context;
		RED = context.getResources().getColor(R.color.red_text);
		GREEN = context.getResources().getColor(R.color.green_text);
		DARK_GREY = context.getResources().getColor(R.color.dark_grey_text);
		ULTRA_LIGHT_GREY = context.getResources().getColor(R.color.ultra_light_grey_text);
	}

	public int payStatusColor(int payStatus,int ticketsStatus){
		int color;
		// The ticket status only matters when payStatus is 0. Any unlisted code, for either
		// status, falls back to dark grey.
		switch (payStatus) {
		case 1:
		case 2:
		case 3:
			color = RED;
			break;
		case 0:
			switch (ticketsStatus) {
			case 1:
				color = DARK_GREY;
				break;
			case 2:
				color = RED;
				break;
			case -1:
				color = ULTRA_LIGHT_GREY;
				break;
			default:
				color = DARK_GREY;
				break;
			}
			break;
		default:
			color = DARK_GREY;
			break;
		}
		return color;
	}
	public String payStatusName(int payStatus,int ticketsStatus,String payStatisName,String ticketsStatusName,String et) {
		
		String statusName;
		Common.println("payStatus:"+payStatus+":payStatisName:"+payStatisName+":ticketsStatus:"+ticketsStatus+":ticketsStatusName:"+ticketsStatusName);
		switch (payStatus) {
		case 0:
			// et must not be null. "-1" means there is no expiry, so the ticket status name is
			// shown; any other value is formatted as yyyy.MM.dd after the valid-until text. Every
			// other pay status shows payStatisName as given.
			if(!et.equals("-1")){
				statusName = context.getResources().getString(R.string.groupon_status_util_valid_until)+Common.formatDateTime(et, "yyyy.MM.dd");
			}else{
				statusName = ticketsStatusName;
			}
			break;

		default:
			statusName = payStatisName;
			break;
		}
		return statusName;
	}
	public String qrText(TextView tv,int payStatus,int ticketsStatus,String payStatisName,String ticketsStatusName,String qrString,Header header){
		// Combinations not listed below leave tv and header untouched and return this empty
		// string.
		String str = "";
		switch (payStatus) {
		case 1:
		case 2:
		case 3:
			tv.setTextColor(RED);
			tv.setText(payStatisName);
			str = payStatisName;
			// The header's right-hand view is hidden only for pay statuses 1 to 3 and for ticket
			// status 2, which are the two red cases.
			header.setRightVisibility(View.INVISIBLE);
			break;
		case 0:
			switch (ticketsStatus) {
			case 1:
				// The view shows qrString passed through Common.resolveString(4, ...), but the
				// method returns qrString unchanged.
				tv.setText(Common.resolveString(4, qrString));
				tv.setTextColor(DARK_GREY);
				str = qrString;
				break;
			case 2:
				tv.setText(ticketsStatusName);
				tv.setTextColor(RED);
				str = ticketsStatusName;
				header.setRightVisibility(View.INVISIBLE);
				break;
			case -1:
				tv.setText(ticketsStatusName);
				tv.setTextColor(ULTRA_LIGHT_GREY);
				str = ticketsStatusName;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return str;
	}
	public boolean setTextInfo(TextView tv,int payStatus,int ticketsStatus,String payStatisName,String ticketsStatusName) {
		// Returns true exactly when payStatus is 0, whatever the ticket status. For an unlisted
		// ticket status the text is set but the colour is left as it was. Ticket status 1 is green
		// here, whereas payStatusColor gives it dark grey.
		boolean isSale = false;
		switch (payStatus) {
		case 1:
		case 2:
		case 3:
			tv.setTextColor(RED);
			tv.setText(payStatisName);
			isSale = false;
			break;
		case 0:
			tv.setText(ticketsStatusName);
			switch (ticketsStatus) {
			case 1:
				tv.setTextColor(GREEN);
				isSale = true;
				break;
			case 2:
				tv.setTextColor(RED);
				isSale = true;
				break;
			case -1:
				tv.setTextColor(ULTRA_LIGHT_GREY);
				isSale = true;
				break;
			default:
				isSale = true;
				break;
			}
			break;
		default:
			isSale = false;
			break;
		}
		return isSale;
		
	}
	public void payStatus(TextView textStatus,int payStatus,int ticketsStatus,String payStatisName,String ticketsStatusName, String et){
		String text = payStatusName(payStatus, ticketsStatus, payStatisName, ticketsStatusName,et);
		int color = payStatusColor(payStatus, ticketsStatus);
		textStatus.setText(text);
		textStatus.setTextColor(color);
	}
	public void payStatus(TextView textStatus,int payStatus,int ticketsStatus,String payStatisName,String ticketsStatusName){
		// Passing "-1" as et means this overload never shows a valid-until date for pay status 0.
		String text = payStatusName(payStatus, ticketsStatus, payStatisName, ticketsStatusName,"-1");
		int color = payStatusColor(payStatus, ticketsStatus);
		textStatus.setText(text);
		textStatus.setTextColor(color);
	}
}
