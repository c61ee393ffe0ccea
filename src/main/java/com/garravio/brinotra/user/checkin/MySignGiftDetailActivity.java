/*
 * Detail page for one check-in gift, identified by the "cid" extra. onCreate binds views and hides
 * fields this page does not fill, then getData posts the cid and fills the page from the response,
 * and only after that are click listeners attached. The response's "st" status picks which of
 * three looks the QR section takes: unused, used or expired. The image's tag, set on success,
 * carries the picture URL that a later click opens, and the loading page's fail button reruns
 * getData with the same cid.
 */
package com.garravio.brinotra.user.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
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
 * 我的签到礼详情
 */
public class MySignGiftDetailActivity extends SNSActivity implements View.OnClickListener{

    private TextView qr;
    private TextView score;
    private TextView time;
    private ImageView qrImg;
    private ImageView img;
    private LoadingView mLoadingView;
    private Header mHeader;
    private String cid;
    private String url;
    private String shareStr, weixinStr;
    private TextView qrStatus;
    private TextView name;
    private TextView qr_note;
    private TextView receive_info;
    private LinearLayout new_share,receiveNoteLayout;
    private RelativeLayout goods_info;
    private TextView receiveMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_gift_ticket_details_v2);
        // Null when the extra is absent; getData then sends the text "null" because of its string
        // concatenation.
        cid = getIntent().getStringExtra("cid");
        getViews();
        getData();
        setOnCallbackListener();
    }

    private void getViews() {
        new_share = ((LinearLayout) findViewById(R.id.new_share));
        receiveNoteLayout = ((LinearLayout) findViewById(R.id.receive_note_layout));
        // The share area is made visible, while score, receive note and receive method are hidden
        // since this page does not fill them.
        new_share.setVisibility(View.VISIBLE);
        qrImg = (ImageView) findViewById(R.id.qr_img);
        img = (ImageView) findViewById(R.id.img);
        mHeader = (Header) findViewById(R.id.header);
        name = (TextView) findViewById(R.id.name);
        qr = (TextView) findViewById(R.id.qr);
        qrStatus = (TextView) findViewById(R.id.qr_status);
        score = (TextView) findViewById(R.id.score);
        time = (TextView) findViewById(R.id.time);
        receive_info = (TextView) findViewById(R.id.receive_info);
        qr_note = (TextView) findViewById(R.id.qr_note);
        receiveMethod = (TextView) findViewById(R.id.receive_method);
        goods_info = (RelativeLayout) findViewById(R.id.goods_info);
        score.setVisibility(View.GONE);
        receiveNoteLayout.setVisibility(View.GONE);
        receiveMethod.setVisibility(View.GONE);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // A retry repeats the whole request and redraws every field from the new response.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    private void setOnCallbackListener() {
        name.setOnClickListener(this);
        mHeader.setLeftClickListener(this);
        mHeader.setRightClickListener(this);
        goods_info.setOnClickListener(this);
        img.setOnClickListener(this);
    }

    private void getData() {
        // The loading page is shown for every request, including retries.
        mLoadingView.setShowLoading(true);
        Map<String,String> map = new HashMap<>();
        map.put("cid",""+cid);
        WebAPI.getInstance(MySignGiftDetailActivity.this).requestPost(Constant.ACTIVITY_GIFT_DETAILS, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                try {
                    // Hidden before the result code is checked, so for results other than 1 and -2
                    // the page shows whatever is already in the layout.
                    mLoadingView.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    // 1 means the payload is usable and -2 means the server sent a message to
                    // show; any other value leaves the views unchanged.
                    int m = CheckCallback.checkHttpResult(MySignGiftDetailActivity.this, jsonObject);
                    if (m == 1) {
                        // The response is parsed again and the payload under "d" replaces the
                        // outer object; every field below is read from "d".
                        jsonObject = new JSONObject(response).optJSONObject("d");
                        //我的签到礼详情页UI初始化
                        final String imgURL = jsonObject.optString("p");
                        //设置签到礼详情页的图标
                        DownImage.getInstance(MySignGiftDetailActivity.this).singleDownloadImg(img, imgURL, 75, 75, 1);
                        name.setText(jsonObject.optString("n")+"");
                        mHeader.setHeaderText(getResources().getString(R.string.my_sign_gift_detail_activity_stamps_detail));
                        // Unlike the other fields, ct is read with getString, so a missing ct
                        // throws JSONException, which is caught below and skips the rest of this
                        // block, including the status branch and the image tag.
                        time.setText(Common.formatDateTime(jsonObject.getString("ct"), "yyyy/MM/dd HH:mm"));
                        String et = jsonObject.optString("et");
                        int st = jsonObject.optInt("st");
                        //签到礼Item详情状态
                        if (st == 1){//未使用
                            qrImg.setImageBitmap(new QRCode().create2DCode(jsonObject.optString("v"), 210, 210));
                            qr.setText(""+Common.resolveString(4, jsonObject.optString("v")));
                            mHeader.setRightVisibility(View.VISIBLE);
                        }else if (st == 2){//已使用
                            qrImg.setImageBitmap(new QRCode().create2DCode(jsonObject.optString("v"), 210, 210));
                            qrStatus.setVisibility(View.VISIBLE);
                            qr.setVisibility(View.GONE);
                            mHeader.setRightVisibility(View.INVISIBLE);
                            qr_note.setText(getResources().getString(R.string.my_sign_gift_detail_activity_use_time)+Common.formatDateTime(et, "yyyy/MM/dd"));
                        }else if (st == -1){//过期
                            qrImg.setImageBitmap(new QRCode().create2DCode(jsonObject.optString("v"), 210, 210));
                            qrStatus.setVisibility(View.VISIBLE);
                            qr.setVisibility(View.GONE);
                            mHeader.setRightVisibility(View.INVISIBLE);
                            qr_note.setVisibility(View.GONE);
                            qrStatus.setText(getResources().getString(R.string.my_sign_gift_detail_activity_expired));
                        }
                        // Set after the branches; the image click handler reads the picture URL
                        // from this tag.
                        img.setTag(imgURL);
                    } else if (m == -2) {
                        mLoadingView.setMessage(CheckCallback.getMessage(MySignGiftDetailActivity.this, jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("error:" + error.getMessage());
                // Stops the spinner; the fail click listener registered in getViews reruns the
                // request.
                mLoadingView.setShowLoading(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The header's left click arrives here as new_back and closes the page; the image click
        // records a behaviour event and opens the large picture by the URL stored in its tag.
        if (v.getId() == R.id.new_back){
            finish();
        } else if (v.getId() == R.id.img){
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
            DownImage.getInstance(this).viewPhotos(v.getTag());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; no result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
