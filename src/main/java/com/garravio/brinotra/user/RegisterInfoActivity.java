/*
 * Collects the community name during sign-up, suggests matching communities as the user types, and
 * passes it to the next screen. Each text change runs a new suggestion request through
 * PullToRefresh into the mList container. Tapping a suggestion fills the field, and cilckStr keeps
 * that fill from starting another lookup. The next step receives the phone, ic, key and community
 * extras. A result code of 1000 coming back is passed on to the caller and closes this screen as
 * well.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册选择小区页面
 */
public class RegisterInfoActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

    private LinearLayout mList, lin;
    private ArrayList<JSONObject> arrayList;
    private Header mHeader;
    private RegisterInfoSuggestAdapter mAdapter;
    private EditText textCommunity;
    private RegisterTitle registerTitle;
    private String phone;
    private RewriteTextView next;

    /**
     * Holds the ic intent extra; when it is anything but 1, the key step in the registration title
     * is hidden.
     */
    private int ic = 1;
    /**
     * Name of the last suggestion the user tapped. onTextChanged compares against it so that the
     * text set by a tap doesn't query suggestions again.
     */
    private String cilckStr = "";
    private String key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_info_activity);
        // A missing extra gives 0 here, which hides the key step in getViews.
        ic = getIntent().getIntExtra("ic", 0);
        phone = getIntent().getStringExtra("phone");
        key = getIntent().getStringExtra("key");
        registerTitle = new RegisterTitle(this);
        getViews();
        setOnClickLinstener();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.register_info_activity_sign_up);
        next = (RewriteTextView) findViewById(R.id.next);
        lin = (LinearLayout) findViewById(R.id.lin);
        lin.addView(registerTitle.getTitle());
        mList = (LinearLayout) findViewById(R.id.search_list);
        registerTitle.setInfoSelect();
        textCommunity = (EditText) findViewById(R.id.community);
        if(ic != 1) {
            registerTitle.setKeyGone();
        }
    }

    private void setOnClickLinstener() {
        next.setOnClickListener(this);
        mHeader.setLeftClickListener(this);
        textCommunity.setOnEditorActionListener(this);
        textCommunity.addTextChangedListener(this);
        // onClick has no branch for the list's id, so a tap on the list itself changes nothing.
        mList.setOnClickListener(this);
        lin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.next) {
            next();
        } else if (v.getId() == R.id.lin) {
            // Tapping the surrounding layout dismisses the suggestion list.
            mList.setVisibility(View.GONE);
        }
    }

    /**
     * The community text is not checked here and may be empty. Request code 1000 pairs with
     * onActivityResult, which closes this screen when the next one reports 1000.
     */
    private void next() {
        Common.uploadBehavior(this.getApplicationContext(),
                UserActions.UserActionEnum.UserSearchVillageBtn, this.getLocalClassName());
        Intent intent = new Intent(RegisterInfoActivity.this,
                RegisterActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("ic", ic);
        intent.putExtra("key", key);
        intent.putExtra("community", textCommunity.getText().toString());
        startActivityForResult(intent, 1000);
    }

    /**
     * Returns true for every action, so the editor never runs its default handling. NEXT moves
     * focus down with a simulated D-pad key. DONE hides the keyboard and continues, as the next
     * button does.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case EditorInfo.IME_ACTION_DONE:
                SystemInfoUtil.closeBoard(this);
                next();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While suggestions are showing, the first back press only hides them; a second press goes
        // to the normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mList.getVisibility() == View.VISIBLE) {
            mList.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SystemInfoUtil.closeBoard(this);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1000 from the next screen is passed back with the same code, so each screen in
        // the registration chain closes in turn.
        if (resultCode == 1000) {
            setResult(1000);
            finish();
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        Common.println("cilckStr:" + cilckStr + ":s:" + s);
        // Empty text, or text equal to the tapped suggestion, hides the list instead of querying.
        // Example: tapping "Oak Court" sets cilckStr to "Oak Court". The resulting setText calls
        // back here with s equal to cilckStr, so the list closes.
        if (!TextUtils.isEmpty(s) && !cilckStr.equals(s.toString())) {
            suggest(s.toString());
        } else {
            mList.setVisibility(View.GONE);
        }
    }

    /**
     * Each call discards the previous list view and builds a fresh list and adapter, then sends
     * the keyword as parameter "n".
     */
    private void suggest(String keyword) {
        mList.removeAllViews();
        arrayList = new ArrayList<>();
        mAdapter = new RegisterInfoSuggestAdapter(this, arrayList);
        // Captures the adapter that belongs to this request. If the user types again before this
        // request answers, mAdapter is replaced and the late reply is dropped in onDataLoaded.
        // Example: typing "a" then "ab" leaves only the "ab" response shown.
        final RegisterInfoSuggestAdapter requestAdapter = mAdapter;
        Map<String, String> map = new HashMap<String, String>();
        map.put("n", keyword);
        View view = new PullToRefresh(this).getView(Constant.COMMUNITY_SUGGEST, map, arrayList,
                mAdapter, new PullToRefresh.IPullToRefreshListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Indexes the arrayList field, which onDataLoaded replaced with the loaded
                        // list.
                        JSONObject jsonObject = arrayList.get(position);
                        cilckStr = jsonObject.optString("rname");
                        textCommunity.setText(cilckStr);
                        textCommunity.setSelection(cilckStr.length());
                        mList.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDataLoaded(JSONObject obj, ArrayList<JSONObject> list) {
                        if (requestAdapter != mAdapter) {
                            return;
                        }
                        arrayList = list;
                        Common.println(":::::::::::" + String.valueOf(arrayList));
                        if (arrayList != null && arrayList.size() > 0) {
                            mList.setVisibility(View.VISIBLE);
                            // The list fills the width and runs from about 20 pixels under the
                            // next button's top down to the bottom. Example: with a height of 1920
                            // and next.getTop() of 600, it is 1300 pixels tall.
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                    Common.getWidth(RegisterInfoActivity.this), Common.getHeight(RegisterInfoActivity.this)
                                    - next.getTop() - 20);
                            lp.gravity = Gravity.BOTTOM;
                            mList.setLayoutParams(lp);
                        } else {
                            mList.setVisibility(View.GONE);
                        }
                    }
                });
        mList.addView(view);
    }
}
