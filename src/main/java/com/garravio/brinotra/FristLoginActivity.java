/*
 * Shows first-run intro pages in a ViewFlipper, with a row of dots marking the current page. init
 * builds one page per drawable id through FirstAdapter and one dot per page, so dot i matches
 * flipper child i. Touches on the flipper go to a GestureDetector, and onFling flips one page left
 * or right. It then redraws the dots, hiding them on the last page, where the adapter's button
 * leads on.
 */
package com.garravio.brinotra;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.IntroductionConfig;
import com.garravio.brinotra.util.Common;

import java.util.List;

//第一次登陆引导界面
public class FristLoginActivity extends BaseActivity implements GestureDetector.OnGestureListener{
    /** 手势监听*/
    private GestureDetector mDetector;
    /** 适配器*/
    private FirstAdapter mAdapter;
    /** 控件*/
    private ViewFlipper mFlipper;

    /**
     * Holds one indicator dot per page, in page order.
     */
    private LinearLayout prompt;
    
    private ImageView button;
    private List<Integer> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.frist_login);
        mFlipper = (ViewFlipper) this.findViewById(R.id.frist_view_flipper);
        prompt = (LinearLayout) this.findViewById(R.id.prompt);
        button = (ImageView) this.findViewById(R.id.button);
        this.mDetector = new GestureDetector(this,this);

        flipperScroll();

        init();
    }
    
    private void init() {

        list= new IntroductionConfig().getIntroductionConfig(this);
        mAdapter = new FirstAdapter(this, list);
        mAdapter.notifyDataSetChanged();
        for(int i = 0; i < list.size(); i ++) {
            // Each page is built with no recycled view and no parent, so the flipper holds all
            // pages at once.
            mFlipper.addView(mAdapter.getView(i, null, null));
            LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ImageView v = new ImageView(this);

            // The selected dot gets 3 dp side margins and the others 7 dp; setPromptImgRed repeats
            // this when the page changes.
            if (i == 0) {
                v.setImageResource(R.drawable.ic_introduction_selected);
                lp.setMargins(Common.dip2px(this, 3), 0,Common.dip2px(this, 3), 0);
            } else {
                v.setImageResource(R.drawable.ic_introduction_unselect);
                lp.setMargins(Common.dip2px(this, 7), 0,Common.dip2px(this, 7), 0);

            }
            v.setLayoutParams(lp);
            prompt.addView(v);
        }
    }

    /**
     * 设置提示红点
     * @param index
     */
    private void setPromptImgRed(int index) {
        // Rebuilds every dot, not just the old and new ones, so index alone decides the result.
        int childCount = prompt.getChildCount();
        for(int i = 0; i < childCount; i ++) {
            if(index == i) {
                LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ImageView iv = (ImageView) prompt.getChildAt(i);
                iv.setImageResource(R.drawable.ic_introduction_selected);
                lp.setMargins(Common.dip2px(this, 3), 0,Common.dip2px(this, 3), 0);
                iv.setLayoutParams(lp);
            } else {
                LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ImageView iv = (ImageView) prompt.getChildAt(i);
                iv.setImageResource(R.drawable.ic_introduction_unselect);
                lp.setMargins(Common.dip2px(this, 7), 0,Common.dip2px(this, 7), 0);

                iv.setLayoutParams(lp);
            }
        }
        // Example: with four pages, index 3 hides the dots and any earlier index shows them.
        if(index==childCount-1) {
            prompt.setVisibility(View.GONE);
        } else {
            prompt.setVisibility(View.VISIBLE);
        }
    }



    /**
     * 滑动效果
     */
    private void flipperScroll() {
        //设置可触屏
        this.mFlipper.setLongClickable(true);
        //添加触屏监听
        mFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the flipper's own touch handling in place. Being
                // long-clickable lets it claim the down event, so the rest of the gesture keeps
                // arriving here.
                mDetector.onTouchEvent(event);
                return false;
            }
        });

    }

  @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

  /**
   * Only the x positions of the first and last events matter: any leftward difference, even one
   * pixel at low speed, counts as a swipe, and equal x does nothing.
   */
  @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        //向左滑动
        if(e1.getX()>e2.getX()) {
                // Swiping left on the last page does nothing, which leaves the adapter's button as
                // the way forward.
                if(mFlipper.getDisplayedChild() == list.size() - 1) {
                    
                 }else {
                       mFlipper.setInAnimation(this,R.anim.push_left_in);
                       mFlipper.setOutAnimation(this,R.anim.push_left_out);
                       mFlipper.showNext();
                       // Redraws the dots for the page now shown.
                       setPromptImgRed(mFlipper.getDisplayedChild());
                }
                         // 如果按最后一页就继续执行下面的操作，这个时候button就要被点击了，进入主页面
                         // 不要实现跳转
        }else if(e1.getX()<e2.getX()) {
                 // Swiping right on the first page does nothing.
                 if(mFlipper.getDisplayedChild() == 0) {

                 }else {
                   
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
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
