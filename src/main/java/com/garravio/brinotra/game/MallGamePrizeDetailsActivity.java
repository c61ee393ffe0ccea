/*
 * Shows one prize's details and lets the user redeem it with a password. onCreate reads the prize
 * id from the "aid" extra, binds the views, then getData posts that id to the prize-details
 * endpoint. On success setViewV2 fills the ticket widget and keeps the "v" code in vcode, and
 * isSupportVertify then asks whether password redemption is allowed and shows or hides the verify
 * button. The button opens an EditDialog whose OK choice calls vertifyPwd, which posts the id,
 * vcode and typed password. Success stamps the ticket as used and closes the result dialog about
 * two seconds later through mHandler; failure reopens the input dialog with the server message for
 * another try.
 */
package com.garravio.brinotra.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.EditDialog;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.TicketDetailsV2;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallGamePrizeDetailsActivity extends BaseActivity implements View.OnClickListener {
    private Header header;
    private TicketDetailsV2 ticket;
    private LoadingView mLoadingView;
    /**
     * Prize id from the launching intent; sent as "aid" to the details endpoint and as "cid" to
     * both verification endpoints.
     */
    private int aid;
    /**
     * Shared by the password input dialog, the success and retry dialogs, and mHandler, which
     * dismisses whatever this instance currently shows.
     */
    private EditDialog mEditDialog;
    private LoadingDialog mLoadingDialog;
    /**
     * Filled by setViewV2 from the details response and sent as "vcode" with every password
     * verification.
     */
    private String vcode = "";
    /**
     * Made visible or hidden by isSupportVertify, and hidden again after a successful redemption.
     */
    private TextView vertifyBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_game_prize_details_v2);
        // Falls back to 0 when the caller put no "aid" extra.
        aid = getIntent().getIntExtra("aid", 0);
        // initView must run before getData, because the request callbacks use mLoadingView, ticket
        // and vertifyBtn.
        initView();
        getData();
        // Runs after initView, since header and vertifyBtn must already be looked up.
        setOnClickLisener();
    }

    private void setOnClickLisener() {
        // Both listeners go to onClick, which tells them apart by view id.
        header.setLeftClickListener(this);
        vertifyBtn.setOnClickListener(this);
    }

    /**
     * Despite its parameter name, this takes the details object and maps its short keys into the
     * ticket: "n" is the shop name, "t" follows the winning-time label, "v" becomes both vcode and
     * the validity text, "expt" follows the guarantee label, "qrc" is drawn as a 146x146 QR
     * bitmap, and "d" follows the usage label on a new line. optString gives an empty string for a
     * missing key, so such a field shows only its label.
     */
    private void setViewV2(JSONObject jsonArray) {
        ticket.setShopName(jsonArray.optString("n"));

        ticket.setTicketName(getResources().getString(R.string.mall_game_prize_details_activity_winning_time) + jsonArray.optString("t"));

        vcode = jsonArray.optString("v");
        ticket.setTicketValidity(vcode);

        ticket.setQRCode(getResources().getString(R.string.mall_game_prize_details_activity_guarantee_period) + jsonArray.optString("expt"));

        ticket.setQRcodeImage(new QRCode().create2DCode(jsonArray.optString("qrc"), 146, 146));

        // The status goes to the ticket only when "s" is exactly "1", so the parse always gives 1;
        // any other value keeps the ticket's default status.
        if (jsonArray.optString("s").equals("1"))
            ticket.setTicketStatus(Integer.parseInt(jsonArray.optString("s")));

        ticket.setDescInfo(getResources().getString(R.string.mall_game_prize_list_activity_v2_use_explain) + "\n" + jsonArray.optString("d"));
    }

    /**
     * Shows the loading view and posts the prize id. When "m" is 1 it hides the loading view,
     * fills the ticket and then runs the redemption check. Otherwise it toasts the server message
     * and puts the loading view back in its non-spinning state, whose fail click reruns this
     * method.
     */
    private void getData() {
        mLoadingView.setShowLoading(true);

        Map<String, String> params = new HashMap<>();
        params.put("aid", aid + "");

        WebAPI.getInstance(this).requestPost(Constant.PRIZE_DETAILS, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws when "m" is missing; the catch below only logs it, so the
                    // spinner keeps showing.
                    boolean result = jsonObject.getInt("m") == 1;

                    // Hidden before the branch; the failure branch makes it visible again.
                    mLoadingView.setVisibility(View.GONE);
                    if (result) {
                        Common.println("jsonObject======:" + jsonObject.toString());
                        setViewV2(jsonObject);
                        // Runs only after a successful details load, so the verify button keeps
                        // its layout default until then.
                        isSupportVertify();
                    } else {
                        CheckCallback.Toast(MallGamePrizeDetailsActivity.this, jsonObject);
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.setShowLoading(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, and the loading view stays in its loading state.
                Common.println("error:" + error.getMessage());
            }
        });
    }

    /**
     * Asks whether this prize (cid = aid, type 7) can be redeemed with a password, and sets the
     * verify button from the answer.
     */
    private void isSupportVertify() {
        Map<String, String> params = new HashMap<>();
        params.put("cid", aid + "");
        params.put("type", "7");
        WebAPI.getInstance(this).requestPost(
                Constant.PROMOTION_IS_SUPPORT_VERTIFY, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String res) {
                        Common.println("优惠券-是否支持口令核销：" + res);
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            // Visibility changes only when checkHttpResult returns 1; any other
                            // result leaves the button as it was.
                            if (CheckCallback.checkHttpResult(
                                    MallGamePrizeDetailsActivity.this, jsonObject) == 1) {
                                // Reads the boolean "ih" inside the "d" object; optBoolean gives
                                // false when "ih" is absent, which hides the button.
                                boolean ih = jsonObject.optJSONObject("d")
                                        .optBoolean("ih");
                                if (ih)
                                    vertifyBtn.setVisibility(View.VISIBLE);
                                else
                                    vertifyBtn.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // Errors are ignored, so the button keeps its current visibility.
                    @Override
                    public void onErrorResponse(VolleyError err) {

                    }
                });
    }

    /**
     * Looks up the views and sets the header title; a tap on the loading view's failure state
     * reruns getData.
     */
    private void initView() {
        header = (Header) findViewById(R.id.header);
        vertifyBtn = (TextView) findViewById(R.id.user_my_game_details_password_vertify_btn);

        header.setHeaderText(R.string.mall_game_prize_details_activity_gift_detail);
        ticket = (TicketDetailsV2) findViewById(R.id.ticket_details);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The new_back id closes the screen; the verify button opens the password dialog.
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.user_my_game_details_password_vertify_btn) {
            showDialog();
        }
    }

    /**
     * MARK: -----------------优惠券口令核销---------------------
     */
    private void showDialog() {
        // 提示框
        JSONObject textJson = new JSONObject();
        // Builds the EditDialog configuration: title, input hint, cancel and ok labels, with
        // status 1. vertifyPwd passes status 3 for its success dialog and status 2 for its retry
        // dialog.
        try {
            textJson.put(
                    "title",
                    getResources()
                            .getString(
                                    R.string.my_preferential_details_activity_v3_verification_title));
            textJson.put(
                    "hint",
                    getResources()
                            .getString(
                                    R.string.my_preferential_details_activity_v3_verification_hint));
            textJson.put(
                    "cancel",
                    getResources()
                            .getString(
                                    R.string.my_preferential_details_activity_v3_verification_cancel));
            textJson.put(
                    "ok",
                    getResources()
                            .getString(
                                    R.string.my_preferential_details_activity_v3_verification_ok));
            textJson.put("status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            Common.println("JSONException: " + e.getMessage());
        }
        mEditDialog = new EditDialog();
        mEditDialog.alertEditDialog(MallGamePrizeDetailsActivity.this, textJson,
                new EditDialog.OnChooseListener() {
                    @Override
                    public void onChoose(int id, EditText mEditText) {
                        // Choice 1 only dismisses the dialog. Choice 2 reads the typed text,
                        // starts verification and then dismisses. Other ids do nothing.
                        if (id == 1) {
                            mEditDialog.editDialogDismiss();
                        } else if (id == 2) {
                            vertifyPwd(mEditText.getText().toString());
                            mEditDialog.editDialogDismiss();
                        }
                    }
                });

    }

    /**
     * Shows a progress dialog and posts cid, type 7, the stored vcode and the password. Both
     * callbacks close that progress dialog before anything else.
     */
    private void vertifyPwd(String pwd) {
        // A new LoadingDialog replaces the field on each call, so the callbacks close the most
        // recent one.
        mLoadingDialog = new LoadingDialog();
        mLoadingDialog.progressDialogShow(MallGamePrizeDetailsActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put("cid", aid + "");
        params.put("type", "7");
        params.put("vcode", vcode);
        params.put("pwd", pwd);
        WebAPI.getInstance(this).requestPost(Constant.PROMOTION_PWD_VERTIFY,
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String res) {
                        mLoadingDialog.progressDialogClose();
                        Common.println("优惠券-口令核销：" + res);
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            // A result of 1 counts as successful redemption; anything else goes to
                            // the retry dialog below.
                            if (CheckCallback.checkHttpResult(
                                    MallGamePrizeDetailsActivity.this, jsonObject) == 1) {
                                JSONObject textJson2 = new JSONObject();
                                try {
                                    textJson2
                                            .put("result",
                                                    getResources()
                                                            .getString(
                                                                    R.string.my_preferential_details_activity_v3_verification_result));
                                    textJson2
                                            .put("promt",
                                                    getResources()
                                                            .getString(
                                                                    R.string.my_preferential_details_activity_v3_verification_promt));
                                    textJson2
                                            .put("close",
                                                    getResources()
                                                            .getString(
                                                                    R.string.my_preferential_details_activity_v3_verification_close));
                                    textJson2.put("status", 3);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Common.println("JSONException: "
                                            + e.getMessage());
                                }
                                // Shows the success dialog (result, prompt and close labels,
                                // status 3) in the same EditDialog instance with no listener, so
                                // mHandler's dismissal closes it.
                                mEditDialog
                                        .alertEditDialog(
                                                MallGamePrizeDetailsActivity.this,
                                                textJson2, null);
                                // Stamps the ticket as used and hides the button so it cannot be
                                // redeemed again from this screen.
                                ticket.setTicketStatus(R.drawable.ic_stamp_used);
                                vertifyBtn.setVisibility(View.GONE);
                                // The background thread sleeps 2000 ms, then sends message 0 to
                                // mHandler, which dismisses the success dialog on the main thread.
                                // If the thread is interrupted, no message is sent and the dialog
                                // stays open.
                                final Thread t = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(2000);
                                            mHandler.sendEmptyMessage(0);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                t.start();
                            } else {
                                // The failure dialog uses status 2 and carries the server's "_e"
                                // text as "msg" with the same title, hint and buttons as the input
                                // dialog. Its OK choice calls vertifyPwd again with the new text,
                                // so the user can keep retrying.
                                JSONObject textJson2 = new JSONObject();
                                try {
                                    textJson2
                                            .put("title",
                                                    getResources()
                                                            .getString(
                                                                    R.string.my_preferential_details_activity_v3_verification_title));
                                    textJson2.put("msg",
                                            jsonObject.optString("_e"));
                                    textJson2
                                            .put("hint",
                                                    getResources()
                                                            .getString(
                                                                    R.string.my_preferential_details_activity_v3_verification_hint));
                                    textJson2
                                            .put("cancel",
                                                    getResources()
                                                            .getString(
                                                                    R.string.my_preferential_details_activity_v3_verification_cancel));
                                    textJson2
                                            .put("ok",
                                                    getResources()
                                                            .getString(
                                                                    R.string.my_preferential_details_activity_v3_verification_ok));
                                    textJson2.put("status", 2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Common.println("JSONException: "
                                            + e.getMessage());
                                }
                                mEditDialog
                                        .alertEditDialog(
                                                MallGamePrizeDetailsActivity.this,
                                                textJson2,
                                                new EditDialog.OnChooseListener() {
                                                    @Override
                                                    public void onChoose(int id,
                                                                         EditText mEditText) {
                                                        if (id == 1) {
                                                            mEditDialog
                                                                    .editDialogDismiss();
                                                        } else if (id == 2) {
                                                            // 重新核销
                                                            vertifyPwd(mEditText
                                                                    .getText()
                                                                    .toString());
                                                            mEditDialog
                                                                    .editDialogDismiss();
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
                        // The progress dialog is closed first, even when err is null; only a
                        // non-null error is logged and toasted.
                        if (err != null) {
                            Common.println("error: " + err.getMessage());
                            Toast.makeText(MallGamePrizeDetailsActivity.this,
                                    err.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs there. Any message dismisses mEditDialog.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mEditDialog.editDialogDismiss();
        }
    };
}
