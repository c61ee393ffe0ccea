/*
 * Screen for applying for a refund on one order, identified by the "cid" intent extra. On create,
 * and again from the loading view's fail listener, it posts cid to fetch the refund details. It
 * then fills in the warning, product name and price, and builds a tappable list of reasons.
 * Tapping a reason stores its key in refundId and updates the check images. The header's right
 * button validates the choice, asks for confirmation, and posts cid, the typed text and the reason
 * id. A successful reply sets result REFUND_ALREADY and closes the screen, and tapping the product
 * name opens the product details using gid.
 */
package com.garravio.brinotra.user.sale;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.user.action.UserActions;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款界面
 *
 */
public class MySaleRefundActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MySaleRefundActivity（申请退款界面）";

    private Header header;
    private LinearLayout reasonListLin;
    private EditText reasonEdit;
    private LoadingView loadingpage;
    private TextView warningText, nameText, priceText;
    /**
     * cid comes from the intent and is -1 when the extra is absent. gid comes from the details
     * reply, is 0 when missing, and is passed on as "pid".
     */
    private int gid, cid;
    /**
     * -1 means no reason is chosen yet, and submitting is refused until selectRefund sets a key.
     */
    private int refundId = -1;

    /**
     * 发送退款请求成功，返回码
     */
    public static final int REFUND_ALREADY = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sale_refund);
        Common.println(TAG);
        cid = this.getIntent().getIntExtra("cid", -1);
        init();
        // Volley delivers the reply on the main thread, so the view updates in setData run there.
        getData();
        setOnClickListener();
    }

    private void init() {
        header = (Header) findViewById(R.id.my_sale_refund_header);
        warningText = (TextView) findViewById(R.id.my_sale_refund_warning_text);
        nameText = (TextView) findViewById(R.id.my_sale_refund_name_text);
        priceText = (TextView) findViewById(R.id.my_sale_refund_price_text);
        reasonListLin = (LinearLayout) findViewById(R.id.my_sale_refund_reason_list_lin);
        reasonEdit = (EditText) findViewById(R.id.my_sale_refund_reason_edittext);
        loadingpage = (LoadingView) findViewById(R.id.my_sale_refund_loadingpage);
        loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });
        header.setHeaderText(R.string.my_sale_refund_activity_refund_apply);
        header.setRightText(R.string.my_sale_refund_activity_submit_apply);
    }

    private void getData() {
        // On success setData hides the whole loading view. On error only the spinner is stopped,
        // leaving the view in place so its fail-click listener can call getData again.
        loadingpage.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", cid + "");
        WebAPI.getInstance(this).requestPost(Constant.GET_SALE_REFUND_REASON_DETAILS, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Common.println(TAG + " response: " + response);
                setData(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingpage.setShowLoading(false);
                if (error != null) {
                    Common.println("error:" + error.getMessage());
                }
            }
        });
    }

    private void setData(String response) {
        // The loading view is hidden before parsing, so a reply that fails to parse leaves only
        // the page content on screen.
        loadingpage.setVisibility(View.GONE);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            // Only a checkHttpResult value of 1 fills the page. Other values put CheckCallback's
            // message on the loading view. The key "gp" is shown after a ￥ prefix, so a "gp" of
            // 12.5 displays as ￥12.5.
            if (CheckCallback.checkHttpResult(MySaleRefundActivity.this, jsonObject) == 1) {
                gid = jsonObject.optInt("gid");
                warningText.setText(jsonObject.optString("t"));
                nameText.setText(jsonObject.optString("n"));
                priceText.setText("￥" + jsonObject.optString("gp"));
                setRefundList(jsonObject.optJSONArray("rl"));
            } else {
                loadingpage.setMessage(CheckCallback.getMessage(this, jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 列表
    private void setRefundList(JSONArray jsonArray) {
        // Rows are cleared first so that reloading rebuilds the list rather than appending
        // duplicates.
        reasonListLin.removeAllViews();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            View view = LayoutInflater.from(this).inflate(R.layout.my_sale_refund_reason_item, null);
            TextView refundText = (TextView) view.findViewById(R.id.my_sale_refund_reason_item_text);
            ImageView refundImg = (ImageView) view.findViewById(R.id.my_sale_refund_reason_item_img);
            refundText.setText(jsonObject.optString("v"));
            // Each reason's integer key "k" is stored as a tag twice. The row's tag is read when
            // the row is clicked, and the image's tag is compared in selectRefund.
            refundImg.setTag(jsonObject.optInt("k"));
            view.setTag(jsonObject.optInt("k"));
            View line = view.findViewById(R.id.my_sale_refund_reason_item_line);
            // Only the last row hides its divider line.
            if (i == jsonArray.length() - 1) {
                line.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The Integer tag is turned back into an int through its string form. A row
                    // tagged 3 calls selectRefund(3).
                    selectRefund(Integer.parseInt(v.getTag().toString()));
                }
            });
            reasonListLin.addView(view);
        }
    }

    /**
     * Scans every row and marks the rows whose image tag equals the key as selected, unmarking all
     * others. With keys 1, 2 and 9999, tapping the second row sets refundId to 2 and unmarks the
     * rows for 1 and 9999.
     */
    private void selectRefund(int tag) {
        for (int i = 0; i < reasonListLin.getChildCount(); i++) {
            ImageView refundImg = (ImageView) reasonListLin.getChildAt(i).findViewById(
                    R.id.my_sale_refund_reason_item_img);
            if (Integer.parseInt(refundImg.getTag().toString()) == tag) {
                refundId = tag;
                refundImg.setImageResource(R.drawable.btn_selected);
            } else {
                refundImg.setImageResource(R.drawable.btn_unselected);
            }
        }
    }

    private void setOnClickListener() {
        header.setLeftClickListener(this);
        header.setRightClickListener(this);
        nameText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int ID = v.getId();
        if (ID == R.id.new_back) {
            finish();

        } else if (ID == R.id.new_share) {
            // Checks run in order. With no reason chosen a toast is shown. With key 9999 the text
            // field must not be empty. Otherwise a confirmation dialog opens.
            if (refundId == -1) {
                Toast.makeText(this,
                        getResources().getString(R.string.my_sale_refund_activity_choose_one_kind_refund_reason), Toast.LENGTH_SHORT).show();
            } else if (refundId == 9999 && TextUtils.isEmpty(reasonEdit.getText().toString())) {
                Toast.makeText(this,
                        getResources().getString(R.string.my_sale_refund_activity_input_refund_reason), Toast.LENGTH_SHORT).show();
            } else {
                new LoadingDialog().alertDialogCallback(
                        this,
                        getResources().getString(R.string.my_sale_refund_activity_prompt),
                        getResources().getString(R.string.my_sale_refund_activity_not_use),
                        getResources().getString(R.string.my_sale_refund_activity_continue),
                        getResources().getString(R.string.my_sale_refund_activity_not_back),
                        new LoadingDialog.CallbackListener() {

                            @Override
                            public void callback(int type) {
                                // Only callback type 1 sends the refund, and any other choice
                                // leaves the screen unchanged.
                                if (type == 1) {
                                    refund();
                                }
                            }
                        });
            }
        } else if (ID == R.id.my_sale_refund_name_text) {
            Intent intent = new Intent(this, SaleDetailsActivityV3.class);
            intent.putExtra("pid", gid);
            startActivity(intent);
        }
    }

    private void refund() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", cid + "");
        // The typed text is always sent, even when it is empty and the chosen reason is not 9999.
        map.put("r", reasonEdit.getText().toString());
        map.put("rid", refundId + "");

        // The behaviour record is uploaded before the request, so it is sent whether or not the
        // refund later succeeds.
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ProductOrderRefundBtn, getLocalClassName());

        WebAPI.getInstance(this).requestPost(Constant.GET_SALE_REFUND_REASON, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // Only a result of 1 returns REFUND_ALREADY and closes the screen. Any other
                    // result, or a reply that fails to parse, leaves the screen open.
                    if (CheckCallback.checkHttpResult(MySaleRefundActivity.this, jsonObject) == 1) {
                        setResult(REFUND_ALREADY);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only stops the loading spinner.
                loadingpage.setShowLoading(false);
                if (error != null) {
                    Common.println("error:" + error.getMessage());
                }
            }
        });
    }

}
