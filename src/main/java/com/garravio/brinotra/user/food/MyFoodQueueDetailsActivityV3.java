/*
 * Shows one queue ticket for the user. onCreate reads the tid and sid extras, and getData posts
 * them to Constant.GET_MY_QUEUE_DETAILS_V2 and fills the shop, party, time, phone and state views
 * from the reply's "d" object. onClick routes taps to shop details, a phone call, a cancel
 * confirmation or a new queue number. Cancelling posts to Constant.CANCEL_MY_QUEUE_V2; on a result
 * of 1 it returns QUEUE_DETAILS with the tid so the list can drop that row. The fields hq, it,
 * qlt, qdt and shopPhoneNumber are written by getData and read by onClick, so they keep their
 * defaults until a load succeeds.
 */
package com.garravio.brinotra.user.food;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.food.FoodCollarNumberActivityV2;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFoodQueueDetailsActivityV3 extends BaseActivity implements View.OnClickListener {

    /**
     * Result code sent back to the list screen, which also passes it as the request code; the list
     * acts only on results carrying this value.
     */
    public static final int QUEUE_DETAILS = 800;
    private Header mHeader;
    private TextView shopName;
    private TextView address;
    private TextView name;
    private TextView sit;
    private TextView time;
    private TextView cancel; //取消
    private View shopNameLayout;
    private String shopPhoneNumber; //商户电话
    private TextView shopPhone;
    private RichTextView waitNumberText; //等待桌数
    private TextView stateText;
    private TextView number;
    private TextView numberInfo;
    private ImageView stateImg;
    private String tid;
    /**
     * Stays -1 when the extra is absent, and onClick then ignores taps on the shop name and the
     * requeue button.
     */
    private int sid = -1;
    private LoadingDialog dialog;
    private LoadingView mLoadingView;
    /**
     * Set once any cancel response arrives, whatever its result; the back key and the header back
     * button then set a QUEUE_DETAILS result with no tid.
     */
    private boolean refreshList = false;
    private TextView requeque;
    int hq = -1;//是否允许预约餐位   0:不允许 1：允许
    int it = -1;//当前时间是否可以排队 0：不可以 1：可以
    String qlt = "";//排队可提前到店时间
    String qdt = "";//最晚排队时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_food_queue_details_activity_v3);
        // Both ids go out unchanged as the sid and tid parameters of every request this screen
        // makes.
        tid = getIntent().getStringExtra("tid");
        sid = getIntent().getIntExtra("sid", -1);
        // Views must be found before listeners are attached and before getData writes into them.
        getViews();
        setOnClickListener();
        getData();

    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.my_food_queue_details_activity_v3_header_text);
        shopName = (TextView) findViewById(R.id.shop_name);
        address = (TextView) findViewById(R.id.address);
        name = (TextView) findViewById(R.id.name);
        sit = (TextView) findViewById(R.id.sit);
        time = (TextView) findViewById(R.id.time);
        cancel = (TextView) findViewById(R.id.cancel);
        shopNameLayout = findViewById(R.id.shop_name_layout);
        waitNumberText = (RichTextView) findViewById(R.id.wait_number_text);
        stateText = (TextView) findViewById(R.id.state_text);
        number = (TextView) findViewById(R.id.number);
        numberInfo = (TextView) findViewById(R.id.number_info);
        requeque = (TextView) findViewById(R.id.requeque);
        // Hidden at start, and every ts branch in getData also sets it to GONE.
        requeque.setVisibility(View.GONE);
        stateImg = (ImageView) findViewById(R.id.state_img);
        shopPhone = (TextView) findViewById(R.id.shop_phone);
        mLoadingView = (LoadingView) this.findViewById(R.id.loadingpage);
        // Tapping the failed-load view sends the detail request again.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }


    private void setOnClickListener() {
        // Every clickable view shares this activity's onClick, which tells them apart by view id.
        mHeader.setLeftClickListener(this);
        cancel.setOnClickListener(this);
        shopName.setOnClickListener(this);
        shopNameLayout.setOnClickListener(this);
        shopPhone.setOnClickListener(this);
        requeque.setOnClickListener(this);
    }

    /**
     * 取消
     */
    private void cancel() {
        // tid is joined to "" here, so a null extra is sent as the text "null" rather than left
        // out.
        Map<String, String> map = new HashMap<>();
        map.put("sid", "" + sid);
        map.put("tid", "" + tid);
        dialog = new LoadingDialog();
        // The progress dialog can be cancelled. Tapping it dismisses the dialog and cancels
        // requests queued under the tag Constant.CANCEL_MY_QUEUE_V2.
        dialog.progressDialogShowIsCancelable(this, getResources().getString(R.string.my_food_queue_details_activity_v3_processing), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.progressDialogDismiss();
                WebAPI.getInstance(MyFoodQueueDetailsActivityV3.this).cancelAllByTag(Constant.CANCEL_MY_QUEUE_V2);
            }
        });

        // The cancel action is recorded before the request is sent, so it is logged even when the
        // request later fails.
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MyFoodLineUpCancel, getLocalClassName());
        WebAPI.getInstance(this).requestPost(Constant.CANCEL_MY_QUEUE_V2, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.progressDialogDismiss();
                Common.println("response:" + response);
                // This is set before the result check, so a back press after a failed cancel still
                // sends the list a QUEUE_DETAILS result and makes it reload.
                refreshList = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int m = CheckCallback.checkHttpResult(MyFoodQueueDetailsActivityV3.this, jsonObject);
                    if (m == 1) {
                        // The tid extra lets the list remove just this row; a result without it
                        // makes the list reload everything.
                        Intent intent = new Intent();
                        intent.putExtra("tid", tid);
                        setResult(QUEUE_DETAILS, intent);
                        finish();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley leaves networkResponse null when there was no HTTP reply, such as on a
                // timeout or with no connection, so the status code is logged only when present.
                if (error.networkResponse != null) {
                    Common.println("statusCode:" + error.networkResponse.statusCode);
                }
                dialog.progressDialogDismiss();
            }
        });
    }

    private void getData() {
        // Shows the spinner on the first load and on each retry from the fail view.
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<>();
        map.put("sid", "" + sid);
        map.put("tid", "" + tid);
        WebAPI.getInstance(this).requestPost(Constant.GET_MY_QUEUE_DETAILS_V2, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading view is hidden as soon as any reply arrives, even one that fails the
                // result check.
                mLoadingView.setVisibility(View.GONE);
                Common.println("response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int m = CheckCallback.checkHttpResult(MyFoodQueueDetailsActivityV3.this, jsonObject);
                    if (m == 1) {

                        jsonObject = jsonObject.optJSONObject("d");
                        // optInt gives 0 and optString gives "" for a missing key, so a reply
                        // without hq or it makes onClick refuse to requeue.
                        hq = jsonObject.optInt("hq");
                        it = jsonObject.optInt("it");
                        qlt = jsonObject.optString("qlt");
                        qdt = jsonObject.optString("qdt");
                        shopName.setText(jsonObject.optString("sn"));
                        // The fixed no-address text is used only when bn, f and dn are all empty.
                        // Otherwise bn and f are joined directly and dn follows after a space, so
                        // bn "A", f "2" and dn "B" give "A2 B".
                        if (TextUtils.isEmpty(jsonObject.optString("bn")) && TextUtils.isEmpty(jsonObject.optString("f")) && TextUtils.isEmpty(jsonObject.optString("dn"))) {
                            address.setText(R.string.my_food_queue_details_activity_v3_no_address);
                        } else {
                            address.setText(jsonObject.optString("bn") + jsonObject.optString("f") + " " + jsonObject.optString("dn"));
                        }

                        name.setText(jsonObject.optString("n") + "  " + jsonObject.optString("b"));
                        sit.setText(jsonObject.optString("st"));
                        // gt must be in yyyy-MM-dd HH:mm:ss form. A value that doesn't parse
                        // throws ParseException, which skips every view update after this point.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = sdf.parse(jsonObject.optString("gt"));
                        String dayOfWeek = Common.displayDayOfWeekNew(date, MyFoodQueueDetailsActivityV3.this);
                        // The shown text is the date as yyyy.MM.dd plus a space, then the weekday
                        // text, then a space and HH:mm, all taken from the same gt value.
                        time.setText(Common.formatDateTime(jsonObject.optString("gt"), "yyyy.MM.dd ") + dayOfWeek + Common.formatDateTime(jsonObject.optString("gt"), " HH:mm"));
                        shopPhoneNumber = jsonObject.optString("stel");


                        number.setText(jsonObject.optString("td"));
                        // An empty stel shows a placeholder, and onClick then skips dialing
                        // because shopPhoneNumber is empty.
                        if (null == shopPhoneNumber || shopPhoneNumber.equals("")) {
                            shopPhone.setText(R.string.my_food_queue_details_activity_v3_no_phone);
                        } else {
                            shopPhone.setText(shopPhoneNumber);
                        }

                        // ts picks the state icon, the status text and which actions show. Values
                        // outside 0 to 4 leave those views as the layout set them.
                        int ts = jsonObject.optInt("ts");
                        jsonObject.optInt("wc");//等待桌数
                        String tips = jsonObject.optString("tsdesc");
                        // The server's tsdesc replaces the state text only when it is non-empty;
                        // otherwise the layout's default text stays.
                        if (!TextUtils.isEmpty(tips)) {
                            stateText.setText(tips);
                        }
                        // For ts 0 the ticket has passed, so neither cancel nor requeue is
                        // offered.
                        if (ts == 0) {
                            stateImg.setImageResource(R.drawable.ic_food_passed);
                            numberInfo.setText(R.string.my_food_queue_details_activity_v3_already_passed);
                            requeque.setVisibility(View.GONE);
                            cancel.setVisibility(View.GONE);
                        } else if (ts == 1) {
                            stateImg.setImageResource(R.drawable.ic_food_wait);
                            waitNumberText.setVisibility(View.VISIBLE);
                            String inFront = getResources().getString(R.string.my_food_queue_details_activity_v3_in_front);
                            String wait = getResources().getString(R.string.my_food_queue_details_activity_v3_please_wait);
                            // Draws three segments at R.dimen.size_12, one color each, so the wc
                            // count between the two fixed strings shows in the red color.
                            waitNumberText.setText(R.dimen.size_12, new String[]{inFront, jsonObject.optString("wc"), wait},
                                    new int[]{R.color.text_333333, R.color.red_text, R.color.text_333333});
                            numberInfo.setText(R.string.my_food_queue_details_activity_v3_waiting);
                            cancel.setVisibility(View.VISIBLE);
                            requeque.setVisibility(View.GONE);
                        } else if (ts == 2) {
                            stateImg.setImageResource(R.drawable.ic_food_arrived);
                            numberInfo.setText(R.string.my_food_queue_details_activity_v3_seated);
                            cancel.setVisibility(View.GONE);
                            requeque.setVisibility(View.GONE);
                        } else if (ts == 3) {//已领号
                            // For ts 3 a fixed string replaces the td number and numberInfo is
                            // hidden, while cancel stays available.
                            number.setText(R.string.my_food_queue_details_activity_v3_collar_num);
                            numberInfo.setVisibility(View.GONE);
                            stateImg.setImageResource(R.drawable.ic_food_wait);
                            cancel.setVisibility(View.VISIBLE);
                            requeque.setVisibility(View.GONE);
                        } else if (ts == 4) {//正在用餐
                            numberInfo.setText(R.string.my_food_queue_details_activity_v3_dining);
                            stateImg.setImageResource(R.drawable.ic_food_arrived);
                            // ts 4 keeps cancel visible, unlike ts 2, which uses the same icon.
                            cancel.setVisibility(View.VISIBLE);
                            requeque.setVisibility(View.GONE);
                        }

                    }

                } catch (JSONException e) {
                    // Parse errors are only logged. The loading view is already hidden, so the
                    // views keep whatever they held before.
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    Common.println("statusCode:" + error.networkResponse.statusCode);
                }
                // Turning loading off leaves the view on screen, and its fail click listener from
                // getViews retries getData.
                mLoadingView.setShowLoading(false);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here instead of by super, so the QUEUE_DETAILS result can be set before
        // finish is called directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (refreshList) {
                Intent intent = new Intent();
                // The intent has no tid, so the list reloads the whole list instead of removing
                // one row.
                setResult(QUEUE_DETAILS, intent);
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        // The header's left button gets the same result handling as the back key.
        if (v.getId() == R.id.new_back) {
            if (refreshList) {
                Intent intent = new Intent();
                setResult(QUEUE_DETAILS, intent);
            }
            finish();
        } else if (v.getId() == R.id.cancel) {//取消
            // Asks for confirmation first. Only callback type 2 sends the cancel request, and any
            // other type does nothing here.
            new LoadingDialog().alertDialogCallback(this,
                    getResources().getString(R.string.my_food_queue_details_activity_v3_tips),
                    getResources().getString(R.string.my_food_queue_details_activity_v3_msg_cancel),
                    getResources().getString(R.string.my_food_queue_details_activity_v3_back),
                    getResources().getString(R.string.my_food_queue_details_activity_v3_cancel), new LoadingDialog.CallbackListener() {

                        @Override
                        public void callback(int type) {
                            if (type == 2) {
                                cancel();
                            }
                        }
                    });
        } else if (v.getId() == R.id.shop_name || v.getId() == R.id.shop_name_layout) {
            // A sid of -1 means the intent carried none, so no shop page is opened.
            if (sid != -1) {
                Intent i = new Intent(MyFoodQueueDetailsActivityV3.this, ShopDetailsActivityV5.class);
                i.putExtra("sid", sid);
                startActivity(i);
            }
        } else if (v.getId() == R.id.shop_phone) {
            // Dials only when the loaded stel was non-empty. Before getData succeeds
            // shopPhoneNumber is null, and taps do nothing.
            if (null != shopPhoneNumber && !shopPhoneNumber.equals("")) {
                Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.PhoneCall, getLocalClassName());
                Common.callPhone(shopPhoneNumber, this);
            }
        } else if (v.getId() == R.id.requeque) {
            if (sid != -1) {
                Common.println("========== hq: " + hq + ", it: " + it);
                // The checks run in order: hq must be 1, then it must be 1, and only then does the
                // number screen open. Before any load hq is still -1, so the first message shows;
                // with hq 1 and it 0 the time message appears instead.
                if (hq != 1) {
                    new LoadingDialog().alertDialogCallback(this,
                            getResources().getString(R.string.my_food_queue_details_activity_v3_tips),
                            getResources().getString(R.string.my_food_queue_details_activity_v3_msg_shop),
                            getResources().getString(R.string.my_food_queue_details_activity_v3_ok), new LoadingDialog.CallbackListener() {

                                @Override
                                public void callback(int type) {
                                }
                            });
                } else {
                    if (it != 1) {
                        // The message is the not-time string, then qlt, the "or" string, qdt and
                        // the "use" string, joined with no separators.
                        new LoadingDialog().alertDialogCallback(this,
                                getResources().getString(R.string.my_food_queue_details_activity_v3_tips),
                                getResources().getString(R.string.my_food_queue_details_activity_v3_cur_is_not_time) + qlt + getResources().getString(R.string.my_food_queue_details_activity_v3_or) + qdt + getResources().getString(R.string.my_food_queue_details_activity_v3_use),
                                getResources().getString(R.string.my_food_queue_details_activity_v3_ok), new LoadingDialog.CallbackListener() {

                                    @Override
                                    public void callback(int type) {
                                    }
                                });
                    } else {
                        // Both checks passed, so a new number for the same shop is taken on
                        // FoodCollarNumberActivityV2.
                        Intent i = new Intent(this, FoodCollarNumberActivityV2.class);
                        i.putExtra("sid", sid);
                        startActivity(i);
                    }
                }
            }
        }
    }
}
