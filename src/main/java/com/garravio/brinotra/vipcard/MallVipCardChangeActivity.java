/*
 * Shows the user's member cards in a pull-to-refresh list and lets them switch the active card.
 * PullToRefresh loads rows from Constant.CARD_LIST using the stored phone, fills the shared
 * arrayList and renders it through MallVipCardChangeAdapter. Tapping a card whose "isbind" is not
 * 1 opens a confirm dialog; on confirm changeCard posts that card's number and phone, and on
 * success sets result VIP_CARD_CHANGE and finishes. onCreate must find the views before init,
 * since init adds the list view into lin.
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重新绑定会员卡页面
 *
 */
public class MallVipCardChangeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result code set on a successful switch so the caller can tell the card changed.
     */
    public static int VIP_CARD_CHANGE = 100;
    private Header mHeader;
    private LoadingDialog dialog;
    private MallVipCardChangeAdapter mAdapter;
    private ArrayList<JSONObject> arrayList;
    /**
     * Container that receives the view built by PullToRefresh.
     */
    private LinearLayout lin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_card_change);
        getViews();
        setOnClickLinstener();
        init();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.mall_vipcard_change_activity_rebind_card);
        lin = (LinearLayout) findViewById(R.id.lin);
    }

    private void init() {
        // The same list instance is handed to the adapter and to PullToRefresh, which fills it
        // with loaded rows.
        arrayList = new ArrayList<JSONObject>();
        mAdapter = new MallVipCardChangeAdapter(this, arrayList);
        Map<String, String> map = new HashMap<String, String>();
        // The list request is keyed by the phone number stored in UserData under parameter "b".
        map.put("b", UserData.getUserPhone(this));
        Common.println("phone:" + UserData.getUserPhone(this));
        View view = new PullToRefresh(this).getView(Constant.CARD_LIST, map, arrayList, mAdapter,
                new PullToRefresh.IPullToRefreshListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                            long arg3) {
                        // The click position indexes arrayList, which onDataLoaded keeps pointed
                        // at the list PullToRefresh loaded.
                        final JSONObject jsonObject = arrayList.get(arg2);
                        Common.println("" + jsonObject);
                        // Cards already marked bound ("isbind" 1) ignore taps, so no dialog
                        // appears for the current card.
                        if (jsonObject.optInt("isbind") != 1) {
                            LoadingDialog dialog = new LoadingDialog();
                            dialog
                                    .alertDialogCallback(
                                            MallVipCardChangeActivity.this,
                                            getResources()
                                                    .getString(
                                                            R.string.mall_vipcard_change_activity_message),
                                            getResources()
                                                    .getString(
                                                            R.string.mall_vipcard_change_activity_exchange_member_card),
                                            getResources()
                                                    .getString(
                                                            R.string.mall_vipcard_change_activity_confirm),
                                            getResources()
                                                    .getString(
                                                            R.string.mall_vipcard_change_activity_cancel),
                                            new LoadingDialog.CallbackListener() {

                                                @Override
                                                public void callback(int type) {
                                                    // 1 表示确认
                                                    if (type == 1) {
                                                        // The callback type 1 means confirm; the card's "cn"
                                                        // and "t" values become CardNo and Mobile in the
                                                        // request.
                                                        changeCard(jsonObject.optString("cn"),
                                                                jsonObject.optString("n"),
                                                                jsonObject.optString("t"));
                                                    }

                                                }

                                            });
                        }
                    }

                    @Override
                    public void onDataLoaded(JSONObject jsonObject,
                                             ArrayList<JSONObject> mArrayList) {
                        // Rebinds the field to the list PullToRefresh delivers so later clicks
                        // read the rows actually shown.
                        arrayList = mArrayList;
                    }
                });
        lin.addView(view);
    }

    /**
     * Shows a non-cancellable progress dialog, then posts the switch request; both listeners close
     * the dialog.
     */
    private void changeCard(String cn, String n, String t) {
        dialog = new LoadingDialog();
        dialog.progressDialogShow(this, getResources().getString(
                R.string.mall_vipcard_change_activity_exchanging_card));
        JSONObject object = new JSONObject();
        try {
            // The setting is sent as a JSON string, for example {"Mobile":"<t>","CardNo":"<cn>"},
            // under key "mcSetting".
            object.put("Mobile", t);
            object.put("CardNo", cn);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("mcSetting", object.toString());
        // "ba" is sent as the fixed string "1" with every switch request.
        map.put("ba", "1");
        WebAPI.getInstance(this).requestPost(Constant.USER_REGISTER_BIND_VIP_CARD_V3, map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.progressDialogClose();
                        Common.println(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // This overload returns the result code directly; only 1 is handled,
                            // so any other code leaves the page open.
                            int m = CheckCallback.checkHttpResult(MallVipCardChangeActivity.this,
                                    jsonObject);
                            if (m == 1) {
                                Toast.makeText(
                                        MallVipCardChangeActivity.this,
                                        getResources()
                                                .getString(
                                                        R.string.mall_vipcard_change_activity_exchange_card_success),
                                        Toast.LENGTH_SHORT).show();
                                // setResult without data; the caller sees only the code
                                // VIP_CARD_CHANGE.
                                setResult(VIP_CARD_CHANGE);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the dialog closes and the list stays as it was.
                        dialog.progressDialogClose();
                    }
                });
    }

    private void setOnClickLinstener() {
        // The header's back control routes to onClick, matched on R.id.new_back.
        mHeader.setLeftClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_back:
                finish();
                break;
            default:
                break;
        }
    }
}
