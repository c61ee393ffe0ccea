/*
 * Shows the items of a JSON array as a horizontal strip that scrolls itself in a loop.
 * setShowContent builds one LinearLayout holding a copy of the last item, every item, then a copy
 * of the first, measures the first child, and sets autoScrollPosition to the strip's width. The
 * layout listener from the two-argument constructor then subtracts the view width, which gives the
 * maximum scroll. startAutoScroll posts a runnable every 15 ms that advances the scroll and jumps
 * back near the start at autoScrollPosition, so setShowContent must run first. A touch pauses the
 * loop, a fast drag raises the step until the next item boundary, and lifting the finger resumes
 * it.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.home.ActivityTwoModelItemWidget;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 循环滚动 广告
 */
public class AutoScrollHorizontalScrollView extends HorizontalScrollView {



    enum ShowWay{
        cycle,
        repeat
    }


    /**
     * Only the runnable reads this; while it is true each tick scrolls forward, and nothing in
     * this class sets it false.
     */
    private boolean derectionFlag = true;
    private int autoScrollPosition = 0; //初始化autoScrollPosition的大小
    private int mScreenWidth;
    private int mChildWidth;
    /**
     * Stays 0 until the first global layout, so addViewInChildContainer and the layout listener
     * can tell whether the view width has already been subtracted from autoScrollPosition.
     */
    private int resetPositionCount = 0; //记录重新获得宽度的次数
    private Handler mHandler = null;
    private Runnable ScrollRunnable = null;
    private ShowWay showWay = ShowWay.cycle;
    /**
     * Index of the child boundary where a fling's fast speed drops back to DEFAULT_LENGTH; set
     * when the finger lifts.
     */
    private int fastScroll;
    private int speedLength = DEFAULT_LENGTH;
    private int downX;
    private int moveX;
    private final static int DEFAULT_LENGTH = 1;
    /**
     * Pixels per tick after a fling, and also the width of the window past the first child where
     * the speed is reset.
     */
    private final static int fastLength = 60;
    private boolean isScroll = false;
    private Context mContext;
    private JSONArray jsonArray;
    private AttributeSet attrs;
    private LinearLayout childContainer;
    private int imgW;
    private int imgH;
    private HomeWidgetUtil.IClickListener itemClickListener;

    public AutoScrollHorizontalScrollView(Context context) {
        super(context);
        mContext = context;
        resetPositionCount = 0;

    }

    public AutoScrollHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        resetPositionCount = 0;
        // Only this constructor registers the first-layout listener, so with the other two the
        // view width is never subtracted from autoScrollPosition.
        getScrollXMax();

    }

    public AutoScrollHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        resetPositionCount = 0;

    }

    private void initView() {
        //由于 HorizontalScrollView  内部只允许包含一个View，所以，我们需要我们手动创建一个
        childContainer = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(childContainer, params);
    }

    /**
     * Each call makes a new Handler and runnable; isScroll decides whether lifting a finger
     * resumes scrolling.
     */
    public void startAutoScroll(boolean isScroll) {
        this.isScroll = isScroll;
        mHandler = new Handler();
        ScrollRunnable = new Runnable() {
            @Override
            public void run() {
                /* 判断当滚动条滚到当前 autoScrollPosition 位置时,回滚到第一个子节点末端时的position */
                if (getScrollX() >= autoScrollPosition) {
                    // Moves the right edge to the end of the second child, which is the real first
                    // item, matching the strip's end where the copy of the first item was showing;
                    // with 380 px children and a 720 px view this is 760 - 720 = 40.
                    scrollTo(mChildWidth * 2 - mScreenWidth, 0);
                }
                if (derectionFlag) {
                    scrollBy(speedLength, 0);
                }
                // A fling stops at the boundary it aimed for: scroll 500 with 380 px children gave
                // fastScroll 2, so the speed drops at 760. The second test catches a loop jump
                // that lands behind that boundary, and its 60 px width equals one fast step, so a
                // step cannot skip it.
                if (getScrollX() >= fastScroll * mChildWidth || (getScrollX() >= mChildWidth && getScrollX() <= mChildWidth + fastLength)) {
                    speedLength = DEFAULT_LENGTH;
                }
                // 15 ms between ticks gives about 66 px per second at the default 1 px step.
                mHandler.postDelayed(this, 15);
            }
        };
        mHandler.post(ScrollRunnable);
    }

    public void pauseAutoScroll() {
        // mHandler is null until startAutoScroll runs, so there is nothing to remove before that.
        if (mHandler != null) {
            mHandler.removeCallbacks(ScrollRunnable);
        }
    }

    /**
     * Works only between startAutoScroll and stopAutoScroll; it reposts the same runnable that
     * pauseAutoScroll removed.
     */
    public void restartAutoScroll() {
        if (mHandler != null && ScrollRunnable != null) {
            mHandler.post(ScrollRunnable);
        }
    }

    /**
     * Only valid after startAutoScroll, since mHandler is used without a null check; afterwards
     * restartAutoScroll does nothing until startAutoScroll runs again.
     */
    public void stopAutoScroll() {
        mHandler.removeCallbacks(ScrollRunnable);
        mHandler = null;
        ScrollRunnable = null;
    }

    /**
     * 按下、抬起、移动事件监听
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pauseAutoScroll();
                downX = (int) ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance dragged since the finger went down, negative for a leftward drag; the
                // release case reads it to detect a fling.
                moveX = (int) (ev.getX() - downX);

                // In cycle mode, a drag that hits either end exactly swaps to the matching real
                // items: the end maps the same way as the runnable's loop jump, and 0, where the
                // copy of the last item shows, maps to mChildWidth * length, where the real last
                // item starts.
                if (getScrollX() == autoScrollPosition) {
                    if(showWay==ShowWay.cycle){
                        scrollTo(mChildWidth * 2 - mScreenWidth, 0);
                    }
                } else if (getScrollX() == 0 && showWay==ShowWay.cycle && jsonArray != null) {
                    scrollTo(mChildWidth * jsonArray.length(), 0);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a drag of more than 50 px either way counts as a fling; an empty list has no
                // child width to step by.
                if ((moveX < -50 || moveX > 50) && mChildWidth > 0) {
                    // The next child boundary past the current position, e.g. scroll 500 with 380
                    // px children gives 500 / 380 + 1 = 2.
                    fastScroll = getScrollX() / mChildWidth + 1;
                    speedLength = fastLength;
                }
                if (isScroll) {
                    restartAutoScroll();
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 首次布局时获得屏幕的宽度, 并调整 autoScrollPosition
     */
    private void getScrollXMax() {

        //调整 autoScrollPosition  值
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered, so this count limits the work to the first layout
                // pass.
                if (resetPositionCount == 0) {

                    mScreenWidth = getWidth();
                    resetPositionCount++;
                    /* autoScrollPosition 调整说明
                     * 当设置autoScrollPosition的值时,已经考虑到了子元素超出的一个屏幕宽度
                     * 横向滚动条最终会滚到 mChildWidth * 2 - mScreenWidth 这个位置,
                     *	而伴随着横向滚动条的移动autoScrollPosition 相对于左边的滑动范围会超
                     *	出一个屏幕宽度 mScreenWidth
                     *	因此, 我们需要移动正确范围,即 autoScrollPosition - mScreenWidth
                     */
                    autoScrollPosition -= getWidth();

                }
            }
        });
    }

    public void setShowWay(ShowWay showWay) {

        this.showWay = showWay;
    }

    public int getAutoScrollPosition() {
        return autoScrollPosition;
    }

    /**
     * @param allWidth 待传所有元素的宽度
     */
    public void setContentAllWidth(int allWidth) {
        //判断当滚动条滚到当前 autoScrollPosition 位置时,回滚到第一个子节点末端时的position
        this.autoScrollPosition = allWidth;
    }

    /**
     * Builds the strip; call it once per view, because a second call adds another container and
     * HorizontalScrollView accepts only one direct child.
     */
    public void setShowContent(JSONArray jsonArray, AttributeSet attrs, Context context, HomeWidgetUtil.IClickListener itemClickListener) {

        this.jsonArray = jsonArray;
        this.attrs  = attrs;
        this.mContext = context;
        this.itemClickListener = itemClickListener;
        //1.初始化所要显示的视图*/
        initView();
        addViewInChildContainer(true);

    }



    /**
     * Measures with no limits so that a width is known before layout; only the first child is
     * measured, and its width stands for every item.
     */
    private void measure(View child) {
        // 计算child 的宽度或高度时,所需要的expandSpec,需要调用 measureSpec()函数才能转换成 MeasureSpec对象
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // 调用child 的 measure() 函数, 校验child 宽度或高度合法性并设置宽度或高度
        child.measure(w, h);
        // 获得 child 的 measure 宽度
        mChildWidth = child.getMeasuredWidth();
    }

    private void addViewInContainer(JSONObject jsonObject,boolean derection){
        ActivityTwoModelItemWidget item = new ActivityTwoModelItemWidget(mContext, attrs);
        Common.println("jsonObjectItem:"+jsonObject);
        String url = jsonObject.optString("p");
        // imgW and imgH are set by addViewInChildContainer before its first call here.
        item.setImage(url, imgW, imgH);
        item.setPadding(20, 15, 0, 0);
        item.setClickListener(itemClickListener, jsonObject);

        // setShowContent always passes true, so items are appended in array order.
        if(derection)
            childContainer.addView(item);
        else{
            childContainer.addView(item, 0);
            scrollTo(item.getWidth(), 0);
        }
    }

    // 在首尾各多加一项(最后一项放在最前,第一项放在最后),以便循环滚动时衔接
    private void addViewInChildContainer(boolean derection){
        // Each image is half of Common.getWidth wide and half as tall as it is wide, e.g. 720
        // gives 360 x 180.
        imgW = Common.getWidth(getContext()) /2;
        imgH = imgW/2;
        // An empty array adds nothing and leaves mChildWidth and autoScrollPosition as they were.
        if (jsonArray.length() == 0) {
            return;
        }
        addViewInContainer(jsonArray.optJSONObject(jsonArray.length() - 1), derection);
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            addViewInContainer(jsonObject, derection);
        }
        addViewInContainer(jsonArray.optJSONObject(0), derection);
        //测量第一个子项的宽度
        measure(childContainer.getChildAt(0));
        // If the first layout has not happened yet, start from 0; if it has, autoScrollPosition
        // already holds minus the view width, so adding the strip width still yields strip width
        // minus view width.
        if (resetPositionCount == 0) {
            autoScrollPosition = 0;
        }
        // The strip width counts the two copies, e.g. 3 items of 380 px give 380 * 5 = 1900, and
        // with a 720 px view the end position becomes 1180.
        autoScrollPosition += mChildWidth * (jsonArray.length() + 2);
    }

}
