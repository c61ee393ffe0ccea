/*
 * Shows one groupon coupon, chosen by the "cid" extra. getData posts the cid and, when the check
 * succeeds, fills the title, description, instructions, status text and a QR image, plus one
 * clickable row per shop in the reply's "l" array. The loading view shows progress and failures,
 * and its retry click calls getData again. From the header the user can go back or open the
 * refund-reason screen. When that screen returns REFUND_REASON, the result is passed on to this
 * activity's caller and the coupon is loaded again. Taps on the title and the refund area open the
 * groupon details and a web view, both keyed by the gid from the last successful load.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.GrouponStatusUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.GrouponWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGrouponTicketsActivity extends BaseActivity implements View.OnClickListener {

    private  LinearLayout shop;
    private Header mHeader;
    private ImageView qrImg;
    private TextView qr, text, name, grouponInfo, instructions;
    private RelativeLayout refund;
    private ImageLoader mImageLoader;
    private LoadingView mLoadingView;
    /**
     * gid comes only from the server reply, so it stays 0 until a load succeeds.
     */
    private int gid, cid;
    private final int GET_GROUPON_MY_COUPON = 0X00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_groupon_tickets);
        // The current cid (0) is the default, so a missing extra requests coupon 0.
        cid = getIntent().getIntExtra("cid", cid);
        getViews();
        setOnCallbackListener();
        getData();

        mImageLoader = DownImage.getInstance(this).getImageLoader();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        // The right header button starts as the refund action; getData may hide it later.
        mHeader.setRightText(R.string.my_groupon_tickets_activity_apply_refund);
        mHeader.setHeaderText(R.string.my_groupon_tickets_activity_tickets_detail);
        shop = (LinearLayout) findViewById(R.id.shop);
        qrImg = (ImageView) findViewById(R.id.qr_img);
        name = (TextView) findViewById(R.id.name);
        qr = (TextView) findViewById(R.id.qr);
        text = (TextView) findViewById(R.id.text);
        refund = (RelativeLayout) findViewById(R.id.refund);
        grouponInfo = (TextView) findViewById(R.id.groupon_info);
        instructions = (TextView) findViewById(R.id.instructions);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    private void setOnCallbackListener() {
        mHeader.setLeftClickListener(this);
        mHeader.setRightClickListener(this);
        shop.setOnClickListener(this);
        name.setOnClickListener(this);
        refund.setOnClickListener(this);
    }

    /**
     * 设置商户信息
     */
    private void setTicketInfo(final JSONArray array) {
        // Cleared first so a reload does not add the shop rows twice.
        shop.removeAllViews();
        for (int i = 0; i < array.length(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.my_groupon_tickets_item, null);
            TextView shopName = (TextView) view.findViewById(R.id.shop_name);
            TextView shopType = (TextView) view.findViewById(R.id.shop_type);
            TextView shopFloor = (TextView) view.findViewById(R.id.shop_floor);
            NetworkImageView shopImg = (NetworkImageView) view.findViewById(R.id.shop_img);
            // Id and tag both hold the array index; the row's click handler reads the id back to
            // find its shop entry.
            view.setId(i);
            view.setTag(i);
            JSONObject json = array.optJSONObject(i);
            shopName.setText(json.optString("n"));
            shopType.setText(json.optString("sc"));
            shopFloor.setText(json.optString("f"));
            String imgURL = json.optString("p");
            // The image URL is kept as tag so the click handler can open the full photo.
            shopImg.setTag(imgURL);
            // Requests the shop image at 40 by 40.
            DownImage.getInstance(this).batchDownloadImg(mImageLoader, shopImg, imgURL, 40, 40);
            shopImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownImage.getInstance(MyGrouponTicketsActivity.this).viewPhotos(view.getTag().toString());
                }
            });
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This i is the index stored by setId, not the loop variable, which has moved
                    // on by the time of the click.
                    int i = v.getId();
                    JSONObject json = array.optJSONObject(i);
                    Common.println(json + "");
                    int sid = json.optInt("sid");
                    Intent intent = new Intent(MyGrouponTicketsActivity.this, ShopDetailsActivityV5.class);
                    intent.putExtra("sid", sid);
                    startActivity(intent);
                }
            });
            shop.addView(view);

        }
    }

    private void getData() {
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", "" + cid);
        WebAPI.getInstance(this).requestPost(Constant.GET_GROUPON_MY_COUPON, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject objs = new JSONObject(response);
                    int m = CheckCallback.checkHttpResult(MyGrouponTicketsActivity.this, objs);
                    // 1 means success, -1 shows the loading view's failure state, -2 shows the
                    // server's message; other values change nothing.
                    if (m == 1) {
                        mLoadingView.setVisibility(View.GONE);
                        objs = objs.optJSONObject("d");
                        // A "gt" of 1 hides the refund button in the header.
                        if (objs.optInt("gt") == 1) {
                            mHeader.setRightVisibility(View.INVISIBLE);
                        }
                        gid = objs.optInt("gid");
                        name.setText(objs.optString("t"));
                        grouponInfo.setText(objs.optString("c"));
                        instructions.setText(objs.optString("d"));
                        int pt = objs.optInt("pt");
                        int s = objs.optInt("s");
                        String pn = objs.optString("pn");
                        String sn = objs.optString("sn");
                        String v = objs.optString("v");
                        
                        GrouponStatusUtil gsu = new GrouponStatusUtil(MyGrouponTicketsActivity.this);
                        // The helper sets the status text on qr and returns a string, which is
                        // only logged here.
                        v = gsu.qrText(qr,pt,s,pn,sn,v,mHeader);
                        
                        Common.println("vvvvvvvvvvvvvvvvvvvvvv:"+v);
                        // The "qrc" value is drawn as a 210 by 210 QR bitmap.
                        qrImg.setImageBitmap(new QRCode().create2DCode(objs.optString("qrc"), 210, 210));
                        JSONArray array = objs.optJSONArray("l");
                        // The shop area becomes visible only when the reply lists at least one
                        // shop.
                        if (array.length() > 0) {
                            shop.setVisibility(View.VISIBLE);
                            setTicketInfo(array);
                        }
                    } else if (m == -1) {
                        mLoadingView.setShowLoading(false);
                    } else if (m == -2) {
                        mLoadingView.setMessage(CheckCallback.getMessage(MyGrouponTicketsActivity.this, objs));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("error:" + error.getMessage());
                mLoadingView.setShowLoading(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.new_share) {
            Intent intent = new Intent(this, MyRefundReasonActivity.class);
            intent.putExtra("cid", cid);
            startActivityForResult(intent, 1000);
        } else if (v.getId() == R.id.name) {
            Intent intent = null;
            // The release setting chooses which groupon details screen opens; both get the same
            // gid.
            if (ReleaseConfig.isOldGroupon(this)) {
                intent = new Intent(this, DetailsActivity_v2.class);
            } else {
                intent = new Intent(this, GrouponDetailsActivity.class);
            }
            intent.putExtra("gid", gid);
            startActivity(intent);
        } else if (v.getId() == R.id.refund) {
            Intent intent = new Intent();
            intent.setClass(this, GrouponWebViewActivity.class);
            // The web view is told which screen opened it by this activity's local class name.
            intent.putExtra("preActivity", this.getLocalClassName());
            intent.putExtra("gid", gid);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so REFUND_REASON from any request sets the same result
        // for this activity's caller and reloads the coupon.
        if (resultCode == MyRefundReasonActivity.REFUND_REASON) {
            setResult(MyRefundReasonActivity.REFUND_REASON);
            getData();
        }
    }
}
