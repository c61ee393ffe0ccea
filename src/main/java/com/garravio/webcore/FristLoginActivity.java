/*
 * Presents the first-run introduction as swipeable pages in a ViewFlipper, with a row of indicator
 * dots below. init loads resource ids from IntroductionConfig, asks FirstAdapter for each page
 * view and adds it to the flipper. It also adds one dot per page unless ReleaseConfig hides them.
 * Touches on the flipper go to a GestureDetector, and its onFling moves one page left or right,
 * then recolours the dots through setPromptImgRed. The page index and the dot index stay aligned
 * because both are added in the same loop.
 */
package com.garravio.webcore;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.garravio.webcore.base.BaseActivity;
import com.garravio.webcore.config.IntroductionConfig;
import com.garravio.webcore.config.ReleaseConfig;
import com.garravio.webcore.util.Common;

import java.util.List;

public class FristLoginActivity extends BaseActivity implements GestureDetector.OnGestureListener {
    private List<Integer> list;
    private ViewFlipper mFlipper;
    private GestureDetector mDetector;
    private FirstAdapter mAdapter;
    private LinearLayout prompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frist_login);
        mFlipper = (ViewFlipper) findViewById(R.id.frist_view_flipper);
        prompt = (LinearLayout) findViewById(R.id.prompt);
        // This activity is its own gesture listener; only onFling changes anything.
        mDetector = new GestureDetector(this, this);
        flipperScroll();
        init();
    }

    private void init() {
        IntroductionConfig config = new IntroductionConfig();
        list = config.getIntroductionConfig(this);
        mAdapter =
                new FirstAdapter(this, list);
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < list.size(); i++) {
            // A null convertView makes the adapter inflate a fresh page each time, and page i
            // becomes flipper child i.
            mFlipper.addView(mAdapter.getView(i, null, null));
            if (!ReleaseConfig.isPromptUndisplay(this)) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ImageView v = new ImageView(this);
                // The first dot starts as selected because the flipper first shows child 0; both
                // branches use the same 7 dp side margins.
                if (i == 0) {
                    v.setImageResource(R.drawable.ic_introduction_selected);
                    lp.setMargins(Common.dip2px(this, 7), 0, Common.dip2px(this, 7), 0);
                } else {
                    v.setImageResource(R.drawable.ic_introduction_unselect);
                    lp.setMargins(Common.dip2px(this, 7), 0, Common.dip2px(this, 7), 0);
                }
                v.setLayoutParams(lp);
                prompt.addView(v);
            }
        }
    }

    /**
     * 设置介绍页的提示
     *
     * @param index
     */
    private void setPromptImgRed(int index) {
        // Does nothing when the dots are hidden, matching init, which then adds no dots. With
        // three dots and index 1, dot 1 turns selected and dots 0 and 2 unselected.
        if (!ReleaseConfig.isPromptUndisplay(this)) {
            for (int i = 0; i < prompt.getChildCount(); i++) {
                if (index == i) {
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ImageView iv = (ImageView) prompt.getChildAt(i);
                    iv.setImageResource(R.drawable.ic_introduction_selected);
                    ll.setMargins(Common.dip2px(this, 7), 0, Common.dip2px(this, 7), 0);
                    iv.setLayoutParams(ll);
                } else {
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ImageView iv = (ImageView) prompt.getChildAt(i);
                    iv.setImageResource(R.drawable.ic_introduction_unselect);
                    ll.setMargins(Common.dip2px(this, 7), 0, Common.dip2px(this, 7), 0);
                    iv.setLayoutParams(ll);
                }
            }
        }
    }

    // 左右滑动事件
    private void flipperScroll() {
        mFlipper.setLongClickable(true);
        mFlipper.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is fed to the detector; returning false leaves the flipper's own
                // touch handling in place.
                mDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Direction comes only from the start and end x positions; velocity is ignored. A left
        // swipe on the last page (index list.size() - 1) does nothing, so that page's button is
        // the way forward.
        if (e1.getX() > e2.getX()) {// 左
            if (mFlipper.getDisplayedChild() != list.size() - 1) {
                mFlipper.setInAnimation(this, R.anim.push_left_in);
                mFlipper.setOutAnimation(this, R.anim.push_left_out);
                mFlipper.showNext();
                setPromptImgRed(mFlipper.getDisplayedChild());
            }
        } else if (e1.getX() < e2.getX()) {// 右
            // A right swipe on the first page is ignored.
            if (mFlipper.getDisplayedChild() != 0) {
                mFlipper.setInAnimation(this, R.anim.push_right_in);
                mFlipper.setOutAnimation(this, R.anim.push_right_out);
                mFlipper.showPrevious();
                setPromptImgRed(mFlipper.getDisplayedChild());
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
