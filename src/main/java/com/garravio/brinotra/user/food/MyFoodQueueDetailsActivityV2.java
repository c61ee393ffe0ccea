/*
 * Shows one queue ticket at a shop and lets the user cancel it, open the shop, or call it. The
 * ticket and shop ids arrive as intent extras in onCreate and are sent with both server posts.
 * getData fills the views once from the reply and stores the shop phone, which the phone click
 * later reads, and the loading view's fail click reruns getData. cancel posts under a cancelable
 * progress dialog and, once the reply parses, finishes with result code QUEUE_DETAILS, adding the
 * ticket id only when the server check returns 1.
 */
package com.garravio.brinotra.user.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的排队详情v2
 */
public class MyFoodQueueDetailsActivityV2 extends BaseActivity implements View.OnClickListener {
    //商户名 ；地址 ；昵称 ；人数 ；时间 ；取消按钮 ；排队单号
    private TextView shopName, address, name, sit, time, cancel, number;
    //条目 ；排队状态文本
    private View shopNameLayout;
    /**
     * Filled by getData with colored text segments; only the waiting case uses more than one
     * segment.
     */
    private RichTextView stateText;
    //排队状态图片 ；拨打店铺电话的按钮
    private ImageView stateImg, shopPhone;
    //加载中提示
    private LoadingDialog dialog;
    /**
     * tid is read once in onCreate, sent with both requests, and put back into the result intent
     * only after a successful cancel; shopPhoneNumber stays null until getData succeeds.
     */
    private String tid /* 排队号 */, shopPhoneNumber /* 商户电话 */;
    /**
     * -1 is the default when the intent has no sid; onClick then skips opening the shop, though
     * both requests still send it as the text "-1".
     */
    private int sid = -1 /* 店铺id */;
    //异常状态提示界面
    private LoadingView mLoadingView;
    //排队详情结果码
    public static final int QUEUE_DETAILS = 800;
    //标题栏
    private Header mHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before getViews and getData because both requests send tid and sid.
        setContentView(R.layout.my_food_queue_details_activity_v2);
        tid = getIntent().getStringExtra("tid");
        sid = getIntent().getIntExtra("sid", -1);

        // Views must be found before listeners are set and before getData, which uses mLoadingView
        // at once.
        getViews();
        setOnClickListener();
        getData();
    }

    private void getViews() {
        mHeader = findViewById(R.id.header);
        mHeader.setHeaderText(R.string.my_food_queue_details_activity_v2_header_text);
        shopName = findViewById(R.id.shop_name);
        address = findViewById(R.id.address);
        name = findViewById(R.id.name);
        sit = findViewById(R.id.sit);
        time = findViewById(R.id.time);
        cancel = findViewById(R.id.cancel);
        shopNameLayout = findViewById(R.id.shop_name_layout);
        stateText = findViewById(R.id.state_text);
        number = findViewById(R.id.number);
        stateImg = findViewById(R.id.state_img);
        shopPhone = findViewById(R.id.shop_phone);

        mLoadingView = findViewById(R.id.loadingpage);
        // Retry path for a failed load; the success path hides this view with GONE, so it applies
        // only after an error.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
        cancel.setOnClickListener(this);
        shopName.setOnClickListener(this);
        shopNameLayout.setOnClickListener(this);
        shopPhone.setOnClickListener(this);
    }


    /**
     * Reads tid and sid from fields, so it relies on onCreate having set them.
     */
    private void cancel() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", sid + "");
        map.put("tid", tid + "");
        // A new dialog is made per call and kept in the field, so the callbacks below dismiss the
        // one shown now.
        dialog = new LoadingDialog();
        // Dismissing by hand also calls cancelAllByTag with CANCEL_MY_QUEUE, the same constant the
        // post below is sent with.
        dialog.progressDialogShowIsCancelable(this, getResources().getString(R.string.my_food_queue_details_activity_v2_processing), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.progressDialogDismiss();
                WebAPI.getInstance(MyFoodQueueDetailsActivityV2.this).cancelAllByTag(Constant.CANCEL_MY_QUEUE);
            }
        });
        // The behavior event is sent before the request, so it is recorded even when the cancel
        // fails.
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MyFoodLineUpCancel, this.getLocalClassName());
        WebAPI.getInstance(this).requestPost(Constant.CANCEL_MY_QUEUE,
                map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.progressDialogDismiss();
                        Common.println("response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Both branches finish with QUEUE_DETAILS; the caller tells a
                            // successful cancel apart only by whether the tid extra is present.
                            if (CheckCallback.checkHttpResult(MyFoodQueueDetailsActivityV2.this, jsonObject) == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("tid", tid);
                                setResult(QUEUE_DETAILS, intent);
                                finish();
                            } else {
                                Intent intent = new Intent();
                                setResult(QUEUE_DETAILS, intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            // On a parse error the dialog is already dismissed, but the screen
                            // stays open and no result is set.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null)
                            Common.println("statusCode:" + error.networkResponse.statusCode);
                        // A network error only closes the dialog; the screen stays and the user
                        // can press cancel again.
                        dialog.progressDialogDismiss();
                    }
                });
    }


    private void getData() {
        // Shows the loading state, which lasts until one of the two callbacks runs.
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", sid + "");
        map.put("tid", tid + "");
        WebAPI.getInstance(this).requestPost(Constant.GET_MY_QUEUE_DETAILS,
                map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden on every reply, even when the check below fails and no field gets
                        // filled.
                        mLoadingView.setVisibility(View.GONE);
                        Common.println("response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (CheckCallback.checkHttpResult(MyFoodQueueDetailsActivityV2.this, jsonObject) == 1) {
                                // From here jsonObject is the inner data object, not the whole
                                // reply.
                                jsonObject = jsonObject.optJSONObject("d");
                                shopName.setText(jsonObject.optString("sn"));//商户名
                                // Building and floor are joined with no space, then a space before
                                // the last part; for example "A", "3F" and "North" give "A3F
                                // North".
                                address.setText(jsonObject.optString("bn") + jsonObject.optString("f") + " " + jsonObject.optString("dn"));//楼栋名字 楼层描述 楼层名字
                                name.setText(jsonObject.optString("n") + "  " + jsonObject.optString("b"));//昵称 手机
                                sit.setText(jsonObject.optString("pc"));//人数
                                // Passes the raw time string and a display pattern to
                                // Common.formatDateTime.
                                time.setText(Common.formatDateTime(jsonObject.optString("gt"), "yyyy.MM.dd HH:mm"));//领取时间
                                shopPhoneNumber = jsonObject.optString("stel");
                                number.setText(jsonObject.optString("td"));
                                // optString gives an empty string for a missing key, so a reply
                                // without a phone hides the button; before the reply arrives the
                                // button stays visible.
                                if (shopPhoneNumber == null || shopPhoneNumber.equals("")) {
                                    shopPhone.setVisibility(View.GONE);
                                }
                                int ts = jsonObject.optInt("ts");// 0：已过号；1：排队中；2：已到号
                                int wc = jsonObject.optInt("wc");// 前方桌数
                                // Only ts 1 shows the cancel button here; a ts other than 0, 1 or
                                // 2 leaves the image and text unset.
                                if (ts == 0) {
                                    stateImg.setImageResource(R.drawable.ic_food_passed);
                                    String alreadyPassed = getResources().getString(R.string.my_food_queue_details_activity_v2_already_passed);
                                    stateText.setText(R.dimen.size_12, new String[]{alreadyPassed}, new int[]{R.color.text_333333});
                                } else if (ts == 1) {

                                    cancel.setVisibility(View.VISIBLE);
                                    // With no tables ahead, the arrived image is shown while the
                                    // ticket is still in the queue.
                                    if (wc == 0) {
                                        stateImg.setImageResource(R.drawable.ic_food_arrived);
                                        String nobodyInFrontLine = getResources().getString(R.string.my_food_queue_details_activity_v2_nobody_in_front_line);
                                        stateText.setText(R.dimen.size_12, new String[]{nobodyInFrontLine}, new int[]{R.color.text_333333});
                                    } else {
                                        stateImg.setImageResource(R.drawable.ic_food_wait);
                                        String inFront = getResources().getString(R.string.my_food_queue_details_activity_v2_in_front);
                                        String pleaseWait = getResources().getString(R.string.my_food_queue_details_activity_v2_please_wait);
                                        // Text segments and colors are passed as arrays of equal
                                        // length; for wc 3 the text reads inFront, "3",
                                        // pleaseWait, with only the count using red_text.
                                        stateText.setText(R.dimen.size_12, new String[]{inFront, jsonObject.optString("wc"), pleaseWait}, new int[]{R.color.text_333333, R.color.red_text, R.color.text_333333});
                                    }

                                } else if (ts == 2) {

                                    stateImg.setImageResource(R.drawable.ic_food_arrived);

                                    String arrivedOnTime = getResources().getString(R.string.my_food_queue_details_activity_v2_arrived_on_time);
                                    stateText.setText(R.dimen.size_12, new String[]{arrivedOnTime}, new int[]{R.color.text_333333});
                                }

                            }
                        } catch (JSONException e) {
                            // A reply that fails to parse leaves the loading view hidden and every
                            // field empty.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null)
                            Common.println("statusCode:" + error.networkResponse.statusCode);
                        // Only switches loading off and never sets GONE, so the loading view stays
                        // and its fail click can call getData again.
                        mLoadingView.setShowLoading(false);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Finishing here sets no result, so the caller gets the default canceled result.
        if (v.getId() == R.id.new_back) {//返回
            finish();
        } else if (v.getId() == R.id.cancel) {//取消
            // cancel itself does not check the ticket state; the button is only made visible for
            // ts 1.
            cancel();
        } else if (v.getId() == R.id.shop_name || v.getId() == R.id.shop_name_layout) {//跳转到店铺详情
            // Skips navigation when the intent carried no sid.
            if (sid != -1) {
                Intent intent = new Intent(this, ShopDetailsActivityV5.class);
                intent.putExtra("sid", sid);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.shop_phone) {//拨打电话
            // Checked again because the button can be tapped before getData stores a number.
            if (shopPhoneNumber != null && !shopPhoneNumber.equals("")) {
                // The behavior event is recorded only when a call is actually placed.
                Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.PhoneCall, this.getLocalClassName());
                Common.callPhone(shopPhoneNumber, this);
            }
        }
    }
}
