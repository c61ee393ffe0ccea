/*
 * A rotating promotion banner: this ViewFlipper holds one inflated layout with an inner
 * ScrollViewFlipper of slides, a row of indicator dots, an optional choice button and a
 * LoadingView. A caller passes a JSON array to one of the init overloads. initParameter stores the
 * listeners and sizes, then setPromotionsInfo builds one slide and one dot per entry and starts a
 * 5000 ms autoplay when there are at least two entries. Every slide change goes through touch,
 * whether it comes from a swipe reported by ScrollViewFlipper or from the autoplay runnable. touch
 * passes the entry, with a "tabId" field added, to the touch listener and highlights the matching
 * dot. Autoplay is cancelled on detach and before each rebuild, and restarted on attach.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.ScrollViewFlipper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionsWidget extends ViewFlipper {
    /**
     * Set only through setOnLoadFail; while it is null, a tap on the LoadingView's retry area just
     * logs and does nothing else.
     */
    private ILoadFail loadFail;
    /**
     * After setPromotionsInfo, the index of an entry here equals the index of its slide in
     * viewFlipper and of its dot in point. That is why touch and itemClick can look entries up by
     * the index they receive.
     */
    private JSONArray jsonArray;
    private int width;
    private int height;
    private PromotionsAdapter mPromotionsAdapter;
    private Context context;
    /**
     * The inner flipper that actually holds the slides; this outer widget only holds the inflated
     * layout.
     */
    private ScrollViewFlipper viewFlipper;
    /**
     * Row of indicator dots, one ImageView per slide, rebuilt by setPromotionsInfo and recoloured
     * by setPromptImgRed.
     */
    private LinearLayout point;
    private LoadingView mLoadingView;
    private ImageView choice;
    private ITouchClickListener touchListener;
    private IChoiceClickListener choiceClickListener;
    private HomeWidgetUtil.IClickListener promotionsItemClickListener;

    public PromotionsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated without a parent and then added below as this widget's only
        // child, sized to the screen width and wrapped height.
        View view = LayoutInflater.from(context).inflate(R.layout.promotions_widget, null);
        choice = (ImageView) view.findViewById(R.id.choice);
        viewFlipper = (ScrollViewFlipper) view.findViewById(R.id.view_flipper);
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Common.println("::::::::::::::::::"+String.valueOf(loadFail));
                if (loadFail != null) {
                    loadFail.onLoadFail();
                }
            }
        });
        // ScrollViewFlipper reports a swipe as itemTouch with the newly shown index, and a tap as
        // itemClick with the tapped index.
        viewFlipper.setTouchAndClickListener(new ScrollViewFlipper.IScrollViewFlipperListener() {

            @Override
            public void itemTouch(int i, int movePosition) {
                touch(i);
            }

            @Override
            public void itemClick(int i) {
                HomeWidgetUtil.println("I"+i);

                // jsonArray stays null until init, so taps before then are ignored. put writes
                // "tabId" into the stored entry itself and returns it. For example, tapping the
                // third slide sends its object with tabId 2.
                if (jsonArray != null) {
                    try {
                        promotionsItemClickListener.clickListener(jsonArray.optJSONObject(i).put("tabId", i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        point = (LinearLayout) view.findViewById(R.id.prompt);
        // The dots are still built and updated for this mid value; they are only hidden.
        if(Common.getMid(context).equals("109")){
            point.setVisibility(View.GONE);
        }
        view.setLayoutParams(new LinearLayout.LayoutParams(Common.getWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT));
        // A placeholder head image is shown until init; setPromotionsInfo removes it together with
        // every other child.
        ImageView img = new ImageView(context);
        img.setImageResource(R.drawable.ic_brinotra_head);
        viewFlipper.addView(img);
        addView(view);
    }

    /**
     * Variant without a choice button: a null choice listener keeps the choice image hidden.
     */
    public void init(Context context, JSONArray jsonArray, int width, int height, HomeWidgetUtil.IClickListener promotionsItemClickListener, ITouchClickListener touchListener) {
        initParameter(context, jsonArray, width, height, promotionsItemClickListener, null, touchListener);
    }

    public void init(Context context, JSONArray jsonArray, int width, int height, HomeWidgetUtil.IClickListener promotionsItemClickListener, IChoiceClickListener choiceClickListener, ITouchClickListener touchListener) {
        initParameter(context, jsonArray, width, height, promotionsItemClickListener, choiceClickListener, touchListener);
    }

    /**
     * The fields must be assigned before setPromotionsInfo, because it reads jsonArray, width,
     * height and context, and its final touch(0) calls touchListener. jsonArray must be non-null
     * here, since its length is read without a check.
     */
    private void initParameter(Context context, JSONArray jsonArray, int width, int height, HomeWidgetUtil.IClickListener promotionsItemClickListener, IChoiceClickListener choiceClickListener, ITouchClickListener touchListener) {
        this.jsonArray = jsonArray;
        this.promotionsItemClickListener = promotionsItemClickListener;
        this.choiceClickListener = choiceClickListener;
        this.touchListener = touchListener;
        this.width = width;
        this.height = height;
        this.context = context;
        setPromotionsInfo();
        setChoiceVisible();
        setClickListener();
    }

    private void setChoiceVisible() {
        // The choice button is shown only when a choice listener was supplied.
        if (choiceClickListener != null) {
            choice.setVisibility(View.VISIBLE);
        } else {
            choice.setVisibility(View.GONE);
        }
    }

    private void setClickListener() {
        if (choiceClickListener != null) {
            choice.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    choiceClickListener.choiceClickListener();
                }
            });
        }
    }

    /**
     * 设置商城活动内容
     */
    private void setPromotionsInfo() {
        // Clears the old slides, dots and any pending autoplay step, so a repeated init rebuilds
        // from scratch rather than appending.
        viewFlipper.removeAllViews();
        point.removeAllViews();
        mHandler.removeCallbacks(runnable);
        mPromotionsAdapter = new PromotionsAdapter(context, jsonArray, width, height);
        // Because this class extends ViewFlipper, LayoutParams here is FrameLayout's. The slide
        // area gets exactly width by height pixels.
        LayoutParams lp = new LayoutParams(width, height);
        viewFlipper.setLayoutParams(lp);
        Common.println("shenyang == " + jsonArray);
        for (int i = 0; i < jsonArray.length(); i++) {
            // getView is called with no convertView, so each slide is a fresh view from the
            // adapter.
            viewFlipper.addView(mPromotionsAdapter.getView(i, null, null));
            ImageView v = new ImageView(context);
            // Dots are 30 by 30 raw pixels with 5 px padding, not density-scaled values.
            FrameLayout.LayoutParams lpp = new LayoutParams(30, 30);
            v.setLayoutParams(lpp);
            v.setPadding(5, 5, 5, 5);
            // The first dot starts selected to match the first slide, which is shown first.
            if (i == 0) {
                v.setImageResource(R.drawable.scroll_select_color_radius);
            } else {
                v.setImageResource(R.drawable.scroll_unselect_color_radius);
            }
            point.addView(v);
        }
        // A single banner stays static; autoplay needs at least two slides to move between.
        if (jsonArray.length() > 1) {
            mHandler.postDelayed(runnable, 5000);
        }
        // Reports the first slide to the listener immediately and marks dot 0, so the listener
        // sees an entry before any swipe.
        touch(0);
    }

    /**
     * The shared path for swipes, autoplay steps and the initial display: it notifies the listener
     * with the entry, then updates the dots.
     */
    private void touch(int i) {
        if (jsonArray != null) {
            try {
                touchListener.touchClickListener(jsonArray.optJSONObject(i).put("tabId", i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setPromptImgRed(i);
    }

    /**
     * 设置活动轮播图片提示点的选中状态
     */
    private void setPromptImgRed(int index) {
        // An index outside 0 to childCount-1 leaves every dot unselected.
        for (int i = 0; i < point.getChildCount(); i++) {
            if (index == i) {
                ((ImageView) point.getChildAt(i)).setImageResource(R.drawable.scroll_select_color_radius);
            } else {
                ((ImageView) point.getChildAt(i)).setImageResource(R.drawable.scroll_unselect_color_radius);
            }
        }
    }

    public void setLoadingVisibility(int visibility) {
        mLoadingView.setVisibility(visibility);
    }

    public void setShowLoading(boolean isShow) {
        mLoadingView.setShowLoading(isShow);
    }

    public void setOnLoadFail(ILoadFail loadFail) {
        this.loadFail = loadFail;
    }

    public void setNoData() {
        mLoadingView.setNoData();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a reattach from starting a second self-rescheduling chain beside
        // one already queued.
        mHandler.removeCallbacks(runnable);
        if (jsonArray != null && jsonArray.length() > 1) {
            mHandler.postDelayed(runnable, 5000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the autoplay so the runnable does not keep posting itself while the widget is off
        // screen.
        mHandler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the widget, so the
     * runnable runs there and may touch views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle tempData = msg.getData();
            String from = tempData.getString("str");
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Autoplay step: it animates to the next slide (showNext wraps from the last to the first),
     * reports it, then reschedules itself. It repeats every 5000 ms until setPromotionsInfo
     * removes it or the widget is detached from its window.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            viewFlipper.setInAnimation(context, R.anim.push_left_in);
            viewFlipper.setOutAnimation(context, R.anim.push_left_out);
            viewFlipper.showNext();
            // After showNext, getDisplayedChild is the new index. For example, with three slides
            // on index 2, showNext wraps to 0 and touch(0) reports the first entry.
            touch(viewFlipper.getDisplayedChild());
            mHandler.postDelayed(this, 5000);
        }
    };

    /**
     * Called when the LoadingView's retry area is tapped.
     */
    public interface ILoadFail {
        public void onLoadFail();
    }

    /**
     * Receives the entry of each newly shown slide, with its index in "tabId".
     */
    public interface ITouchClickListener {
        public void touchClickListener(JSONObject json);
    }

    public interface IChoiceClickListener {
        public void choiceClickListener();
    }
}
