/*
 * Shows the details of one sale ticket, picked by the "cid" intent extra, and lets the user verify
 * it with a password. onCreate binds the views and then calls getData, which posts cid to the
 * details endpoint. Its success callback stores pid, oid, ticketState and vcode, fills the text
 * fields, draws a QR code from "qrc" and calls isSupportVertify. That call's answer, together with
 * ticketState, decides whether the password button shows. The button opens an input dialog whose
 * confirm runs vertifyPwd. A success shows a result dialog that mHandler closes about two seconds
 * later; a failure reopens the input dialog with the server's "_e" text.
 */
package com.garravio.brinotra.user.sale;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.EditDialog;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * description：
 * 新版特卖券详情
 */
public class MySaleTicketsActivityV2 extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag that onCreate prints when the screen opens.
     */
    private static final String TAG = "MySaleTicketsActivityV2 (新版特卖券详情)";

    /**
     * 特卖券sid -11
     */
    public static final int MY_SALE_TICKETS_SID = -11;

    private Header header;
    private LinearLayout saleNameLin;
    private TextView goodNameText;
    private TextView goodSpecificationText;
    private TextView goodColorText;
    private TextView goodCountText;
    private TextView goodTotalPriceText;
    private ImageView QRCodeImage;
    private TextView identifyCodeText;
    private TextView validityText;
    private TextView descText;
    private TextView checkOrderDetailsButton;
    //密码核销按钮
    private TextView pwdVertifyBtn;
    //loading页面
    private LoadingView loadingpage;
    //dialog
    private EditDialog mEditDialog;
    private LoadingDialog mLoadingDialog;
    /**
     * Read from the "cid" extra in onCreate, or -1 when the extra is absent. Every request on this
     * screen sends it as a string, e.g. -1 becomes "-1".
     */
    private int cid;
    //促销id
    private int pid;
    //订单id
    private int oid;
    //券状态
    private int ticketState = 0;
    //是否支持密码核销功能
    private boolean vertifySupported = false;
    //验证码
    private String vcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sale_tickets_v2);
        Common.println(TAG);

        // Must be read before init and getData, because each request builds its parameters from
        // this field.
        cid = getIntent().getIntExtra("cid", -1);

        // init has to run first: getData touches loadingpage, and setOnClickListener attaches
        // listeners to views that init looks up.
        init();
        getData();
        setOnClickListener();
    }

    private void init() {
        header = (Header) findViewById(R.id.my_sale_tickets_v2_header);
        header.setHeaderText(R.string.my_sale_tickets_activity_v2_tickets_detail);

        int tag = Common.checkMall(MySaleTicketsActivityV2.this);

        // When checkMall returns 97, the detail title set just above is replaced with the
        // shopping-tickets title. Any other value keeps the detail title.
        if (tag == 97)
            header.setHeaderText(R.string.my_sale_tickets_activity_v2_shopping_tickets);

        saleNameLin = (LinearLayout) findViewById(R.id.my_sale_tickets_v2_sale_name_lin);
        goodNameText = (TextView) findViewById(R.id.my_sale_tickets_v2_good_name_text);
        goodSpecificationText = (TextView) findViewById(R.id.my_sale_tickets_v2_good_specification_text);
        goodColorText = (TextView) findViewById(R.id.my_sale_tickets_v2_good_color_text);
        goodCountText = (TextView) findViewById(R.id.my_sale_tickets_v2_good_count_text);
        goodTotalPriceText = (TextView) findViewById(R.id.my_sale_tickets_v2_good_total_price_text);
        QRCodeImage = (ImageView) findViewById(R.id.my_sale_tickets_v2_qr_img);
        identifyCodeText = (TextView) findViewById(R.id.my_sale_tickets_v2_qrcode_text);
        validityText = (TextView) findViewById(R.id.my_sale_tickets_v2_validity_text);
        descText = (TextView) findViewById(R.id.my_sale_tickets_v2_desc_text);

        checkOrderDetailsButton = (TextView) findViewById(R.id.my_sale_tickets_v2_check_order_details_button);

        pwdVertifyBtn = (TextView) findViewById(R.id.sale_ticket_detail_password_vertify_btn);

        int Width = Common.getWidth(MySaleTicketsActivityV2.this);

        // Sizes are scaled from a 640-wide layout. For a width of 1080: lW = 1080*400/640 = 675
        // and lH = 675*75/400 = 126.56, which is cast to 126.
        float lW = Width * 400f / 640f;
        float lH = lW * 75f / 400f;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) lW, (int) lH);

        // Width*120 is multiplied as an int before the float division. For 1080 that gives left =
        // right = 202 and top = bottom = 33, so 202+675+202 fills the row.
        int left = (int) (Width * 120 / 640f);
        int top = (int) (Width * 20 / 640f);
        int right = (int) (Width * 120 / 640f);
        int bottom = (int) (Width * 20 / 640f);

        params.setMargins(left, top, right, bottom);

        checkOrderDetailsButton.setLayoutParams(params);
        checkOrderDetailsButton.setGravity(Gravity.CENTER);
        loadingpage = (LoadingView) findViewById(R.id.my_sale_tickets_v2_loadingpage);

        // Tapping the failed loading page reruns the whole details request.
        loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    private void getData() {

        // Shows the spinner again on every retry, because a failed attempt turned it off.
        loadingpage.setShowLoading(true);

        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", cid + "");

        WebAPI.getInstance(MySaleTicketsActivityV2.this).requestPost(Constant.GET_SALE_TICKETS_DETAILS, map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Common.println(response);

                        // The loading page is hidden as soon as any reply arrives, before parsing.
                        // The null-"d" branch below has to make it visible again.
                        loadingpage.setVisibility(View.GONE);

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // A response without "d" leaves o null. It is then handled like a
                            // failed load, so the retry stays available.
                            JSONObject o = jsonObject.optJSONObject("d");
                            if (o == null) {
                                loadingpage.setVisibility(View.VISIBLE);
                                loadingpage.setShowLoading(false);
                                return;
                            }
                            // optInt yields 0 for a missing key. pid and oid then stay 0, and the
                            // clicks in onClick forward 0.
                            pid = o.optInt("pid");
                            oid = o.optInt("oid");
                            // ticketState comes from the top-level "s", not from inside "d". It
                            // must be set before isSupportVertify's reply arrives, because that
                            // reply reads it.
                            ticketState = jsonObject.optInt("s");

                            // Asynchronous: the rest of this method fills the views before the
                            // support answer comes back.
                            isSupportVertify();

                            goodNameText.setText(o.optString("n"));
                            goodSpecificationText.setText(o.optString("sz"));
                            goodColorText.setText(o.optString("cl"));
                            goodCountText.setText(o.optString("c"));
                            goodTotalPriceText.setText(o.optString("tp"));

                            // Kept so vertifyPwd can send it along with the typed password. It
                            // stays "" until a details reply sets it.
                            vcode = o.optString("v");

                            identifyCodeText.setText(o.optString("v"));
                            // The guarantee-period label and the raw "ept" string are joined
                            // without any date formatting.
                            validityText.setText(getResources().getString(R.string.my_sale_tickets_activity_v2_guarantee_period) + o.optString("ept"));
                            descText.setText(o.optString("d"));

                            float width = Common.getWidth(MySaleTicketsActivityV2.this);
                            // The QR image is square, with its side at 265/640 of the screen
                            // width. For 1080 that is 447.19, which is cast to 447 px.
                            float w = width * 265f / 640f;
                            float h = w;

                            QRCodeImage.setImageBitmap(new QRCode().create2DCode(o.optString("qrc"),
                                    (int) w, (int) h));

                        } catch (JSONException e) {

                            // A malformed body is only logged. Fields set before the failing line
                            // keep their new values.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The loading page stays visible with loading turned off. Its load-fail
                        // click listener from init can then retry.
                        loadingpage.setShowLoading(false);
                    }
                });

    }

    /**
     * 获取商品是否支持密码核销
     */
    private void isSupportVertify() {
        // Posts the same cid and type "5" that vertifyPwd sends. The reply only tells whether
        // password verification is allowed.
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", cid + "");
        params.put("type", "5");

        WebAPI.getInstance(MySaleTicketsActivityV2.this).requestPost(Constant.PROMOTION_IS_SUPPORT_VERTIFY,
                params, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String res) {
                        Common.println("优惠券-是否支持口令核销：" + res);

                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            // Only a result of 1 from checkHttpResult is acted on. Any other value
                            // leaves the button's visibility unchanged.
                            int m = CheckCallback.checkHttpResult(MySaleTicketsActivityV2.this, jsonObject);

                            if (m == 1) {
                                // The button is shown only when "ih" is true and ticketState is 1.
                                // Every other combination hides it.
                                vertifySupported = jsonObject.optJSONObject("d").optBoolean("ih");
                                if (vertifySupported && ticketState == 1)
                                    pwdVertifyBtn.setVisibility(View.VISIBLE);
                                else
                                    pwdVertifyBtn.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    // Failures are ignored, so the button keeps whatever visibility it had before.
                    @Override
                    public void onErrorResponse(VolleyError err) {
                    }
                });
    }

    private void setOnClickListener() {

        // The header's left click is routed to onClick, which matches it by R.id.new_back.
        header.setLeftClickListener(this);

        saleNameLin.setOnClickListener(this);
        checkOrderDetailsButton.setOnClickListener(this);
        pwdVertifyBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Every listener set in setOnClickListener routes here, and the branch is chosen by view
        // id.
        int ID = v.getId();

        if (ID == R.id.my_sale_tickets_v2_sale_name_lin) {

            Intent intent = new Intent(MySaleTicketsActivityV2.this, SaleDetailsActivityV3.class);
            // pid is 0 if getData has not completed yet.
            intent.putExtra("pid", pid);
            startActivity(intent);

        } else if (ID == R.id.my_sale_tickets_v2_check_order_details_button) {

            Intent intent = new Intent(MySaleTicketsActivityV2.this, MySaleDetailsActivityV2.class);
            intent.putExtra("oid", oid);
            // The screen opened here receives the fixed sid of -11 and whetherPaid true, together
            // with this ticket's oid.
            intent.putExtra("sid", MY_SALE_TICKETS_SID);
            intent.putExtra("whetherPaid", true);

            startActivity(intent);
        } else if (ID == R.id.new_back) {

            finish();
        } else if (ID == R.id.sale_ticket_detail_password_vertify_btn) {
            //确认密码核销
            showDialog();
        }
    }

    /**
     * 显示输入提货密码Dialog
     */
    private void showDialog() {
        // Dialog settings. status is 1 for this first input dialog, 2 for the retry dialog that
        // adds "msg", and 3 for the result dialog in vertifyPwd.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", getResources().getString(R.string.my_sale_tickets_activity_v2_input_password_vertify));
            jsonObject.put("hint", getResources().getString(R.string.my_sale_tickets_activity_v2_input_tickets_password));
            jsonObject.put("cancel", getResources().getString(R.string.my_sale_tickets_activity_v2_cancel));
            jsonObject.put("ok", getResources().getString(R.string.my_sale_tickets_activity_v2_validate));
            jsonObject.put("status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            Common.println("JSONException: " + e.getMessage());
        }

        mEditDialog = new EditDialog();
        mEditDialog.alertEditDialog(MySaleTicketsActivityV2.this, jsonObject, new EditDialog.OnChooseListener() {
            @Override
            public void onChoose(int type, EditText mEditText) {
                // type 1 only dismisses the dialog. type 2 sends the typed text, which may be
                // empty, to vertifyPwd and then dismisses.
                if (type == 1)
                {
                    mEditDialog.editDialogDismiss();
                }
                else if (type == 2)
                {
                    // The text is read before editDialogDismiss, while the dialog is still open.
                    vertifyPwd(mEditText.getText().toString());
                    mEditDialog.editDialogDismiss();
                }
            }
        });

    }

    /**
     * 口令核销
     *
     * @param pwd 口令
     */
    private void vertifyPwd(String pwd) {
        // A new progress dialog is created on each call. Both the success and the error callback
        // close it.
        mLoadingDialog = new LoadingDialog();
        mLoadingDialog.progressDialogShow(MySaleTicketsActivityV2.this);

        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", cid + "");
        params.put("type", "5");
        // vcode comes from the last details reply and is "" if none has been parsed.
        params.put("vcode", vcode);
        params.put("pwd", pwd);

        WebAPI.getInstance(MySaleTicketsActivityV2.this).requestPost(Constant.PROMOTION_PWD_VERTIFY,
                params, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String res) {
                        // Closed before parsing, so a JSONException cannot leave the progress
                        // dialog showing.
                        mLoadingDialog.progressDialogClose();
                        Common.println("特卖券-口令核销：" + res);

                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            int m = CheckCallback.checkHttpResult(MySaleTicketsActivityV2.this, jsonObject);

                            if (m == 1) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("result", getResources().getString(R.string.my_sale_tickets_activity_v2_validate_success));
                                    json.put("promt", getResources().getString(R.string.my_sale_tickets_activity_v2_page_refreshing));
                                    json.put("close", getResources().getString(R.string.my_sale_tickets_activity_v2_close));
                                    json.put("status", 3);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Common.println("JSONException: " + e.getMessage());
                                }

                                // mEditDialog is reused with a null listener, so this status-3
                                // dialog has no confirm action of its own.
                                mEditDialog.alertEditDialog(MySaleTicketsActivityV2.this, json, null);
                                // Hidden right away so the same ticket cannot be submitted a
                                // second time.
                                pwdVertifyBtn.setVisibility(View.GONE);
                                // The worker thread only waits 2000 ms. The dismissal itself runs
                                // through mHandler on the thread that created it.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(2000);
                                            mHandler.sendEmptyMessage(0);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();

                            } else {
                                // On a rejected password the input dialog reopens with the
                                // server's "_e" text. Confirming again calls vertifyPwd, so the
                                // same cycle repeats until success or cancel.
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("title", getResources().getString(R.string.my_sale_tickets_activity_v2_input_password_vertify));
                                    json.put("msg", jsonObject.optString("_e"));
                                    json.put("hint", getResources().getString(R.string.my_sale_tickets_activity_v2_input_tickets_password));
                                    json.put("cancel", getResources().getString(R.string.my_sale_tickets_activity_v2_cancel));
                                    json.put("ok", getResources().getString(R.string.my_sale_tickets_activity_v2_validate));
                                    json.put("status", 2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Common.println("JSONException: " + e.getMessage());
                                }

                                mEditDialog.alertEditDialog(MySaleTicketsActivityV2.this, json, new EditDialog.OnChooseListener() {
                                    @Override
                                    public void onChoose(int type, EditText mEditText) {
                                        if (type == 1)
                                        {
                                            mEditDialog.editDialogDismiss();
                                        }
                                        else if (type == 2)
                                        {
                                            vertifyPwd(mEditText.getText().toString());
                                            mEditDialog.editDialogDismiss();
                                        }
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError err) {
                        mLoadingDialog.progressDialogClose();
                        // The toast shows the Volley error message, which can be null and then
                        // appears as empty text.
                        if (err != null) {
                            Common.println("error: " + err.getMessage());
                            Toast.makeText(MySaleTicketsActivityV2.this, err.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Created while the activity is constructed, so the no-argument Handler binds to the main
     * looper. It dismisses mEditDialog whatever message arrives.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mEditDialog.editDialogDismiss();
        }
    };

}
