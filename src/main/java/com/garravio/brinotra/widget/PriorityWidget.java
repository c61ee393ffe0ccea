/*
 * Builds a row of equal-width tabs from caller-supplied names, icons, colours and backgrounds, and
 * restyles them so only the tapped tab looks focused. The constructor only inflates the empty
 * container; initTabResources must run before any tab exists, because it stores the resources that
 * init and onClick read. Each tab carries its index as a view tag. Three parallel lists keep its
 * text, icon and root view at that same index, so onClick can restyle them together.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;

import java.util.ArrayList;
import java.util.List;

public class PriorityWidget extends LinearLayout implements View.OnClickListener {

    private LinearLayout layout_2;

    private Context context;

    private String mTabNames[];

    /**
     * Both icon arrays are indexed by tab position, so they must be as long as mTabNames;
     * initTabResources checks this before storing them.
     */
    private int mFocusIconId[];
    private int mUnfocusIconId[];
    private int mFocusTextColor;
    private int mUnfocusTextColor;
    private int mFocusBgId;
    private int mUnfocusBgId;

    private List<TextView> mTextList;
    private List<ImageView> mImgViewList;
    private List<View> mViewList;

    private IOnTabClickListener mListener;

    public interface IOnTabClickListener {
        void tabClick(int index);
    }

    public PriorityWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        String names[] = {
                context.getResources().getString(R.string.priority_widget_lift_priority),
                context.getResources().getString(R.string.priority_widget_escalator_priority),
                context.getResources().getString(R.string.priority_widget_stairs_priority)};

        mTextList = new ArrayList<TextView>();
        mImgViewList = new ArrayList<ImageView>();
        mViewList = new ArrayList<View>();

        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.tab_widget_v2, null);
        layout_2 = (LinearLayout) view.findViewById(R.id.tab_lin_v2);
        // setPadding takes pixels, so this inset does not scale with screen density.
        view.setPadding(24, 15, 24, 15);
        addView(view);
    }

    private void init() {
        // Every tab starts with its unfocused icon and a fixed red box background. The text
        // colours and the focus and unfocus backgrounds are applied only after the first click.
        for (int i = 0; i < mTabNames.length; i++) {
            View v = LayoutInflater.from(context).inflate(
                    R.layout.tab_widget_item_v2, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Weight 1 on every tab splits the row width equally; for example, three tabs each get
            // a third.
            lp.weight = 1;
            v.setLayoutParams(lp);
            TextView text = (TextView) v.findViewById(R.id.v2_widget_text);
            ImageView imgView = (ImageView) v.findViewById(R.id.v2_widget_img);
            imgView.setImageResource(mUnfocusIconId[i]);
            text.setText(mTabNames[i]);
            mTextList.add(text);
            mImgViewList.add(imgView);
            mViewList.add(v);
            // onClick reads this index back to tell which tab was tapped.
            v.setTag(i);
            v.setBackgroundResource(R.drawable.red_box_radius_2);
            v.setOnClickListener(this);
            layout_2.addView(v);
        }

    }

    public void initTabResources(String names[], int focusids[], int unfocusIds[], int focusTextColor,
                                 int unfocusTextColor, int focusBg, int unfocusBg, IOnTabClickListener listener) {
        // On a length mismatch only a toast is shown: no field is stored and no tab is built.
        if (names.length == focusids.length && names.length == unfocusIds.length) {
            mListener = listener;
            mTabNames = names;
            mFocusIconId = focusids;
            mUnfocusIconId = unfocusIds;
            mFocusTextColor = focusTextColor;
            mUnfocusTextColor = unfocusTextColor;
            mFocusBgId = focusBg;
            mUnfocusBgId = unfocusBg;
            init();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.priority_widget_init_param_illegal), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer set in init, turned into text and parsed back to the index.
        int index = Integer.parseInt(v.getTag().toString());
        // The listener is notified before the restyle loop, so at that moment the old focus
        // styling is still applied.
        mListener.tabClick(index);
        // Walks every tab, giving the tapped one the focus colour, icon and background and
        // resetting the rest. For example, tapping index 1 of three focuses tab 1 and unfocuses
        // tabs 0 and 2.
        for (int i = 0; i < mTextList.size(); i++) {
            if (i == index) {
                mTextList.get(i).setTextColor(mFocusTextColor);
                mImgViewList.get(i).setImageResource(mFocusIconId[i]);
                mViewList.get(i).setBackgroundResource(mFocusBgId);
            } else {
                mTextList.get(i).setTextColor(mUnfocusTextColor);
                mImgViewList.get(i).setImageResource(mUnfocusIconId[i]);
                mViewList.get(i).setBackgroundResource(mUnfocusBgId);
            }
        }
    }

}
