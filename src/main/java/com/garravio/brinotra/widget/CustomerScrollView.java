/*
 * Adds a rubber-band effect to a ScrollView. When the content is scrolled exactly to the top or
 * the bottom, dragging scrolls a separate moveView by 0.3 of the finger movement, up to about 150
 * px, and shifts an ImageView by one tenth of the total drag. On release, a Handler walks moveView
 * back to viewTop in tenth-size steps 1 ms apart, while a 200 ms translation slides the image
 * back. setImageView must be called before any touch, and setMoveView too when the ScrollView has
 * an inflated child, since both views are used without null checks.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;

public class CustomerScrollView extends ScrollView {
    private final static int MAX_SCROLL_HEIGHT = 150; //滚动距离
    private final static float SCROLL_RATIO = 0.3f;    //移动系数
    private float touchY;
    private View mView;
    Context mContext;
    private ImageView imageView;
    private View baseLine;
    private View moveView;
    private int viewTop;
    private float mY;
    private int initTop;
    private int initBottom;
    private int current_Top;
    private int current_Bottom;
    private int scrollY = 0;
    private boolean handleStop = false;
    private int eachStep = 0;

    /**
     * Each message moves scrollY one eachStep toward viewTop and re-sends itself after 1 ms; it
     * stops once scrollY reaches viewTop or a new drag clears handleStop.
     */
    Handler resetPositionHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (scrollY != viewTop && handleStop) {
                scrollY = scrollY - eachStep;
                // If eachStep is 0 (scroll under 10 px) scrollY goes straight to viewTop.
                if (eachStep == 0 || eachStep < viewTop && scrollY > viewTop || eachStep > viewTop && scrollY < viewTop) {
                    scrollY = viewTop;
                }
                moveView.scrollTo(0, scrollY);
                this.sendEmptyMessageDelayed(0, 1);
            }
        }

        ;
    };

    public CustomerScrollView(Context context) {
        super(context);
        mContext = context;
    }

    public CustomerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CustomerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setBaseLine(View baseLine) {
        this.baseLine = baseLine;
    }

    public void setMoveView(View mView) {
        this.moveView = mView;
        // viewTop is read once here, so it reflects the position at the time of the call.
        viewTop = moveView.getTop();
    }

    /**
     * mView is set only for a child inflated from XML; without it, onTouchEvent skips the
     * rubber-band handling.
     */
    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            mView = getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // touchY moves on with every move event to give per-move deltas, while mY keeps the
            // press point for the image's total offset.
            touchY = ev.getY();
            mY = ev.getY();
            current_Top = initTop = imageView.getTop();
            current_Bottom = initBottom = imageView.getBottom();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mView == null) {
            return super.onTouchEvent(ev);
        } else {
            commonOnTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
    }

    private void commonOnTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                // The return starts only when moveView is away from its rest offset.
                if (moveView.getScrollY() != viewTop) {
                    handleStop = true;
                    animation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float nowY = ev.getY();
                // Positive when the finger moves up.
                int deltaY = (int) (touchY - nowY);
                touchY = nowY;
                if (isNeedMove()) {

                    int offset = moveView.getScrollY();
                    // The limit is checked before moving, so one step may pass it: offset 140 plus
                    // 50 * 0.3 = 15 reaches 155, and further moves are then ignored until release.
                    if (offset < MAX_SCROLL_HEIGHT && offset > -MAX_SCROLL_HEIGHT) {
                        moveView.scrollBy(0, (int) (deltaY * SCROLL_RATIO));

                        // A 200 px drag downward moves the image 20 px down from where it was at
                        // the press.
                        float image_move_H = (int) ((nowY - mY) / 10);

                        current_Top = (int) (initTop + image_move_H);
                        current_Bottom = (int) (initBottom + image_move_H);
                        imageView.layout(imageView.getLeft(), current_Top, imageView.getRight(), current_Bottom);
                        // A new drag clears handleStop, so a return still running stops at its
                        // next message.
                        handleStop = false;

                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                break;
        }
    }

    private boolean isNeedMove() {
        int viewHight = mView.getMeasuredHeight();
        int srollHight = getHeight();
        int offset = viewHight - srollHight;
        int scrollY = getScrollY();
        // True only when scrolled exactly to the top or exactly to the bottom; if the content is
        // shorter than the view, offset is negative and only 0 matches.
        if (scrollY == 0 || scrollY == offset) {
            return true;
        }
        return false;
    }

    private void animation() {
        scrollY = moveView.getScrollY();                    //y 平移的距离
        // Integer division: offsets under 10 px in either direction give 0, which the handler
        // turns into a single jump.
        eachStep = scrollY / 10;
        resetPositionHandler.sendEmptyMessage(0);

        // The image starts |initTop - current_Top| px lower and animates up to 0, so it slides
        // upward whichever way it was dragged; the layout call below puts it back at rest at once,
        // and the animation only offsets how it is drawn.
        TranslateAnimation image_Anim = new TranslateAnimation(
                0, 0, Math.abs(initTop - current_Top), 0);
        image_Anim.setDuration(200);
        imageView.startAnimation(image_Anim);
        imageView.layout(imageView.getLeft(), initTop, imageView.getRight(), initBottom);
    }

}
