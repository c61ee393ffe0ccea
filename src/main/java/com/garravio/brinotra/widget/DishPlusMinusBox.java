/*
 * Quantity selector inflated from R.layout.dish_plus_minus_box, with minus and plus buttons around
 * a count label. Clicks go only to listeners the caller supplies, and the caller sets the shown
 * value through setTextValue; the view never changes the count itself.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class DishPlusMinusBox extends LinearLayout{
	
	private View view;
	public TextView count;
	private ImageButton remove;//减
	private ImageButton add;//加

	public DishPlusMinusBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.dish_plus_minus_box, null);

		count =(TextView) view.findViewById(R.id.count);
		remove =(ImageButton) view.findViewById(R.id.remove);
		add  =(ImageButton) view.findViewById(R.id.add);

        addView(view);
	
	}

	public void setMinusClickListener(OnClickListener listener) {
		remove.setOnClickListener(listener);
	}

	/**
	 * Hides the count together with the minus button, leaving only the plus button;
	 * setMinusButtonVisib restores both.
	 */
	public void setMinusButtonGONE(){
		remove.setVisibility(View.GONE);
		count.setVisibility(View.GONE);
	}
	public void setMinusButtonVisib(){
		remove.setVisibility(View.VISIBLE);
		count.setVisibility(View.VISIBLE);
	}
	public void setPlusClickListener(OnClickListener listener) {
		add.setOnClickListener(listener);
	}

	/**
	 * Returns the label text as it is, so callers parse the number themselves.
	 */
	public String getTextValue(){
			
		return count.getText().toString();
	}
	
	public void setTextValue(int value){
			
		count.setText(value+"");
	}
}
