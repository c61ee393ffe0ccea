/*
 * A TextView that sets the rounded red drawable as its background when it is constructed from XML
 * attributes.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class RewriteTextView extends TextView {

    public RewriteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.red_radius_2);
    }

}
