/*
 * Stacks a loading panel, a load-failed panel and a no-data panel in one frame, and shows
 * whichever mix a caller asks for. The constructor inflates the shared layout into this view and
 * starts the spinner animation at once. After that, the state methods only toggle visibility and
 * text. Each state method clears the click listeners on the loading and no-data panels. The failed
 * panel keeps the listener from setOnLoadFailClickListener, so it can act as a retry area.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class LoadingView extends FrameLayout{
    private Context context;
    public LinearLayout loadingView;
    public LinearLayout loadfailedView;
    public LinearLayout noDataView;
    public TextView noDataText;
    public ImageView imageView;
    public MetaballView metaballView;
    public AnimationDrawable draw;
    
    /**
     * This constructor inflates the same layout as the attribute constructor.
     */
    public LoadingView(Context context) {
        // The context field is set only in this constructor. Inflation uses the argument directly,
        // so views built from XML leave the field null.
        this(context, null);
        
        this.context = context;
    }
    public LoadingView(Context context,AttributeSet attrs) {
        super(context,attrs);
        
        // Inflating with this view as the parent attaches the layout's children directly, which
        // lets the findViewById calls below find them.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        inflater.inflate(R.layout.common_loading,this);  
        
        loadingView = (LinearLayout)findViewById(R.id.common_loading);
        loadfailedView = (LinearLayout)findViewById(R.id.common_loadfail);
        noDataView = (LinearLayout)findViewById(R.id.common_nodata);
        noDataText = (TextView)findViewById(R.id.common_nodata_text);
        imageView = (ImageView)findViewById(R.id.common_loading_anim);
        metaballView = (MetaballView)findViewById(R.id.metaball);
        
        // The loading image's drawable must be an AnimationDrawable. The animation keeps running
        // whichever panel is shown.
        draw = (AnimationDrawable) imageView.getDrawable();
        draw.start();  
    }
    
    
    public void setMessage(String message) {
        loadingView.setOnClickListener(null);
        noDataView.setOnClickListener(null);
        setVisibility(View.VISIBLE);
        // Unlike setNoData, this leaves the loading panel visible beside the message.
        noDataView.setVisibility(View.VISIBLE);
        noDataText.setText(message);
        
        loadingView.setVisibility(View.VISIBLE);
        loadfailedView.setVisibility(View.GONE);
    }

    public void setNoData() {
        loadingView.setOnClickListener(null);
        noDataView.setOnClickListener(null);

        setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        loadfailedView.setVisibility(View.GONE);
    }

    public void setNoData(String str) {
        loadingView.setOnClickListener(null);
        noDataView.setOnClickListener(null);

        setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.VISIBLE);
       
        noDataText.setText(str);
        
        loadingView.setVisibility(View.GONE);
        loadfailedView.setVisibility(View.GONE);

    }

    public void setShowLoading(boolean show) {
        loadingView.setOnClickListener(null);
        noDataView.setOnClickListener(null);

        setVisibility(View.VISIBLE);

        // False means the load failed, so the failed panel takes the loading panel's place.
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
            loadfailedView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            loadfailedView.setVisibility(View.VISIBLE);
        }

        noDataView.setVisibility(View.GONE);
    }

    public void setOnLoadFailClickListener(OnClickListener onClickListener) {
        loadfailedView.setOnClickListener(onClickListener);
    }
}
