/*
 * Inflates a one-TextView tag layout and changes its label and rounded background according to a
 * numeric ticket type. setTicketType chooses both in a single call.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class PreferentialTag extends LinearLayout {

    private View view;

    private Context context;

    private TextView ticketType;

    /**
     * Holds the last chosen background resource id. It starts at 0 and keeps its value when
     * setTicketType gets a type it does not map.
     */
    private int ticketTypeBg;

    public PreferentialTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        view = LayoutInflater.from(context).inflate(R.layout.preferential_tag_view, null);
        ticketType = (TextView) view.findViewById(R.id.tiket_type);

        addView(view);
    }

    /**
     * Types 1 to 4 each map to one string and one drawable. Any other value leaves the text as it
     * is and reapplies the stored background, so before any valid call it applies id 0, which
     * clears the background.
     */
    public void setTicketType(int type) {
        if (type == 1) {
            ticketTypeBg = R.drawable.preferential_blue_radius_3;
            ticketType.setText(context.getResources().getString(R.string.preferential_tag_experience_tickets));
        } else if (type == 2) {
            ticketTypeBg = R.drawable.preferential_yellow_radius_3;
            ticketType.setText(context.getResources().getString(R.string.preferential_tag_exchange_tickets));
        } else if (type == 3) {
            ticketTypeBg = R.drawable.preferential_pink_radius_3;
            ticketType.setText(context.getResources().getString(R.string.preferential_tag_voucher_tickets));
        } else if (type == 4) {
            ticketTypeBg = R.drawable.preferential_green_radius_3;
            ticketType.setText(context.getResources().getString(R.string.preferential_tag_discount_tickets));
        }
        setTicketBackground();
    }

    private void setTicketBackground() {
        ticketType.setBackgroundResource(ticketTypeBg);
    }

}
