/*
 * Builds a row of segmented tabs inside the inflated tab_lin container, from either a string array
 * or a JSON object. The first entry gets a left-rounded view, the last a right-rounded view, and
 * the entries between get center views. Each view's id is its index and its tag names its kind. A
 * tap reads the id back and calls setTabSelect, which clears every tab's fill by tag, fills the
 * chosen tab and reports the index to the listener. Every init overload rebuilds the tabs and then
 * selects one, so the callback also fires during init.
 */
package com.garravio.webcore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.webcore.R;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.widget.tab.CenterRectangleWidget;
import com.garravio.webcore.widget.tab.LeftRoundedRectangleWidget;
import com.garravio.webcore.widget.tab.RightRoundedRectangleWidget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabWidget extends LinearLayout {

    private Context context;

    /**
     * Set to the sum of both paddings only by the four-argument init; the other overloads leave it
     * unchanged.
     */
    private int margin = 1;

    private LinearLayout tab;

    private String[] textStr;

    private AttributeSet attrs;

    /**
     * Invoked from setTabSelect without a null check, so every init must be given a non-null
     * callback.
     */
    public IOnItemClickListener onItemClickListenerCallBack = null;

    /**
     * Set only by the JSON init; the string path resets it to null so tab counts fall back to
     * textStr.
     */
    private JSONArray tabArray;

    public interface IOnItemClickListener {
        public void itemCilck(int selectTabIndex);
    }

    public TabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated with a null root, so the root's XML layout params are not applied; the next
        // line sets them explicitly.
        View tabView = LayoutInflater.from(context).inflate(
                R.layout.tab_widget_v3, null);
        tabView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tab = (LinearLayout) tabView.findViewById(R.id.tab_lin);
        addView(tabView);
    }

    /**
     *
     * @param paddingLeft
     * @param paddingRight
     * @param textStr
     * @param callback
     */
    public void init(int paddingLeft, int paddingRight, String[] textStr,
                     IOnItemClickListener callback) {
        this.onItemClickListenerCallBack = callback;
        margin = paddingLeft + paddingRight;
        this.textStr = textStr;
        initTab();
        setTabSelect(0);
    }

    /**
     *
     * @param textStr
     * @param callback
     */
    public void init(String[] textStr, IOnItemClickListener callback) {
        this.onItemClickListenerCallBack = callback;
        this.textStr = textStr;
        initTab();
        setTabSelect(0);
    }

    /**
     *
     * @param textStr
     * @param callback
     */
    public void init(int index, String[] textStr, IOnItemClickListener callback) {
        this.onItemClickListenerCallBack = callback;
        this.textStr = textStr;
        initTab();
        // The index must lie in 0 to count minus 1, because setTabSelect casts the child at that
        // position.
        setTabSelect(index);
    }

    /**
     *
     * @param tabJSon
     * @param callback
     */
    public void init(JSONObject tabJSon, IOnItemClickListener callback) {
        this.onItemClickListenerCallBack = callback;
        // A missing "tabArray" key throws after the old tabs were removed; the exception is only
        // printed and selecting index 0 still follows.
        try {
            initTab(tabJSon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setTabSelect(0);
    }

    /**
     *
     * init(初始化方法)
     *
     * @param tabJson
     */
    private void initTab(JSONObject tabJson) throws JSONException {
        tab.removeAllViews();
        // Assigned before the loop because getCenterView reads this length to decide which center
        // tab drops its right line.
        tabArray = tabJson.getJSONArray("tabArray");
        for (int i = 0; i < tabArray.length(); i++) {
            // Entry 0 is tested first, so one entry yields just a left view and two entries yield
            // left and right with no center. optString gives an empty title when "title" is
            // missing.
            if (i == 0) {
                LeftRoundedRectangleWidget leftView = (LeftRoundedRectangleWidget) getLeftView(i);
                leftView.setText(tabArray.optJSONObject(i).optString("title"));
                leftView.setTabJsonColor(tabJson);
                tab.addView(leftView);
            } else if (i == tabArray.length() - 1) {
                RightRoundedRectangleWidget rightView = (RightRoundedRectangleWidget) getRightView(i);
                rightView.setTabJsonColor(tabJson);
                rightView.setText(tabArray.optJSONObject(i).optString("title"));
                tab.addView(rightView);
            } else {
                CenterRectangleWidget centerView = (CenterRectangleWidget) getCenterView(i);
                centerView.setTabJsonColor(tabJson);
                centerView.setText(tabArray.optJSONObject(i).optString("title"));
                centerView.setViewFill(false);
                tab.addView(centerView);
            }
        }
    }

    private void initTab() {
        tab.removeAllViews();
        // Cleared before the loop so getCenterView and setTabSelect count from textStr, not from
        // an array left by an earlier JSON init.
        tabArray = null;
        for (int i = 0; i < textStr.length; i++) {
            if (i == 0) {
                LeftRoundedRectangleWidget leftView = (LeftRoundedRectangleWidget) getLeftView(i);
                leftView.setTag("left");
                leftView.setText(textStr[i]);
                tab.addView(leftView);
            } else if (i == textStr.length - 1) {
                RightRoundedRectangleWidget rightView = (RightRoundedRectangleWidget) getRightView(i);
                rightView.setTag("right");
                rightView.setText(textStr[i]);
                tab.addView(rightView);
            } else {
                CenterRectangleWidget centerView = (CenterRectangleWidget) getCenterView(i);
                centerView.setTag("center");
                centerView.setText(textStr[i]);
                centerView.setViewFill(false);
                tab.addView(centerView);
            }
        }
    }

    /**
     *
     * setTabSelect(选中变色)
     *
     * @param index
     */
    public void setTabSelect(int index) {
        setTabUnSelect();
        int length = 0;
        // After the JSON init the tab count comes from tabArray; the textStr inits clear it and use
        // textStr.
        if (tabArray != null) {
            length = tabArray.length();
        } else {
            length = this.textStr.length;
        }
        Common.println("setTabSelect:"+index);
        // Index 0 is tested before the last index, so a single tab fills the left view. With 4
        // tabs, index 3 fills the last child and index 2 fills child 2 as a center view.
        if (index == 0) {
            LeftRoundedRectangleWidget leftView = (LeftRoundedRectangleWidget) tab
                    .getChildAt(0);
            leftView.setViewFill(true);
        } else if (index == length - 1) {
            RightRoundedRectangleWidget rightView = (RightRoundedRectangleWidget) tab
                    .getChildAt(tab.getChildCount() - 1);
            rightView.setViewFill(true);
        } else {
            CenterRectangleWidget centerView = (CenterRectangleWidget) tab
                    .getChildAt(index);
            centerView.setViewFill(true);
        }
        // Reported after the fill changes, both for taps and for the selection made by init.
        this.onItemClickListenerCallBack.itemCilck(index);
    }

    /**
     *
     * setTabUnSelect(选中变色)
     *
     */
    public void setTabUnSelect() {
        String strTag = "";
        Common.println("setTabUnSelect:");
        for (int i = 0; i < tab.getChildCount(); i++) {
            // Every child needs a tag here; each get*View sets one, and any other tag value is
            // skipped.
            strTag = tab.getChildAt(i).getTag().toString();
            if (strTag.equals("left")) {
                LeftRoundedRectangleWidget leftView = (LeftRoundedRectangleWidget) tab
                        .getChildAt(i);
                leftView.setViewFill(false);
            } else if (strTag.equals("right")) {
                RightRoundedRectangleWidget rightView = (RightRoundedRectangleWidget) tab
                        .getChildAt(i);
                rightView.setViewFill(false);
            } else if (strTag.equals("center")) {
                CenterRectangleWidget centerView = (CenterRectangleWidget) tab
                        .getChildAt(i);
                centerView.setViewFill(false);
            }
        }
    }

    /**
     *
     * getLeftView(左边一个元素)
     *
     * @return
     */
    private View getLeftView(int index) {
        LeftRoundedRectangleWidget leftView = new LeftRoundedRectangleWidget(
                context, attrs);
        leftView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        // The id doubles as the tab index and is read back by the click listener to select this
        // tab.
        leftView.setId(index);
        leftView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Common.println("index" + v.getId());
                setTabSelect(v.getId());
            }
        });
        leftView.setTag("left");
        return leftView;
    }

    /**
     *
     * getRightView(右边一个元素)
     *
     * @return
     */
    private View getRightView(int index) {
        RightRoundedRectangleWidget rightView = new RightRoundedRectangleWidget(
                context, attrs);
        rightView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        rightView.setId(index);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.println("index" + v.getId());
                setTabSelect(v.getId());
            }
        });
        rightView.setTag("right");
        return rightView;
    }

    /**
     *
     * getCenterView(中间一个元素)
     *
     * @return
     */
    private View getCenterView(int index) {
        CenterRectangleWidget centerView = new CenterRectangleWidget(context,
                attrs);
        centerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        centerView.setId(index);
        centerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.println("index" + v.getId());
                setTabSelect(v.getId());
            }
        });

        int length = 0;
        if (tabArray != null) {
            length = tabArray.length();
        } else {
            length = this.textStr.length;
        }
        // The center tab just before the right tab gets setIsRightLine(false) and the others get
        // true. For example, with 5 tabs, centers 1 and 2 get true and center 3 gets false.
        if (index == length - 2) {
            centerView.setIsRightLine(false);
        } else {
            centerView.setIsRightLine(true);
        }
        centerView.setTag("center");
        return centerView;
    }
}
