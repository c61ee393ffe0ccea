/*
 * Fixed header for a map choosing screen. It inflates its layout once and keeps a back icon, a
 * floor label and a title, and callers set their text and click listeners.
 */
package com.garravio.brinotra.widget.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class MapHeaderForChoose extends LinearLayout {

    private Context context ;
    private View view;
    private ImageView mapBack ;
    private TextView mapFloor ;
    private TextView mapTitle ;

    public MapHeaderForChoose(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context ;
        view = LayoutInflater.from(context).inflate(R.layout.map_header_choose_view, null);
        mapBack = (ImageView) view.findViewById(R.id.map_choose_back) ;
        mapFloor = (TextView) view.findViewById(R.id.map_choose_floor) ;
        mapTitle = (TextView) view.findViewById(R.id.map_choose_title) ;
        addView(view);
    }

    public void setBackClickListener(View.OnClickListener onClickListener) {
        mapBack.setOnClickListener(onClickListener);
    }

    public void setFloorClickListener(View.OnClickListener onClickListener) {
        mapFloor.setOnClickListener(onClickListener);
    }

    /**
     * No search field exists here; the string becomes the title text.
     */
    public void setSearchText (String searchString) {
        mapTitle.setText(searchString);
    }

    public void setFloorText (String floorString) {
        mapFloor.setText(floorString);
    }

}
