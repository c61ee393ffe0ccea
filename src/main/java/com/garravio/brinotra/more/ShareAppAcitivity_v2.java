/*
 * Lets the user share the app through social, email and SMS channels, using share texts fetched
 * from the server. onCreate gets the UM social service, binds the views, puts in the header
 * fragment and then requests the share data. A successful response fills the share fields, draws a
 * QR code and only then attaches click listeners. Until that happens the share buttons do nothing.
 * Each click logs a behavior event and hands the stored fields to the inherited shareSNS.
 * onActivityResult passes SSO results back to the UM handler.
 */
package com.garravio.brinotra.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAppAcitivity_v2 extends SNSFragmentActivity implements View.OnClickListener {
    final int GET_SHAREAPPDOCS = 1;
    /**
     * Obtained in onCreate and used only in onActivityResult to find the SSO handler for a request
     * code.
     */
    private UMSocialService mController;
    TextView shareapp_weixin_v2;// 微信
    TextView shareapp_weixinfriend_v2;// 朋友圈
    TextView shareapp_sina_v2;// 新浪微博
    TextView shareapp_tencent_v2;// 腾讯微博
    ImageView shareapp_code_v2;
    TextView shareapp_email_v2;
    TextView shareapp_sms_v2;
    /**
     * These four fields stay null until a successful response. They are then filled from keys
     * "wu", "wr", "sr" and "au", with optString giving "" for any missing key.
     */
    String shareUrl;
    String weixin;
    String weixinfriend;
    String sina;
    String QQUrl;

    HeaderFragment headerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shareapp_v2);
        mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        initView();
        // Must follow initView, because the response handler writes into the views bound there.
        getShareAppDocs();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the activity comes back from a stopped state, such as after
        // returning from an external share screen.
        SystemInfoUtil.closeBoard(this);//强制隐藏键盘
    }

    private void initView() {
        shareapp_weixin_v2 = (TextView) findViewById(R.id.shareapp_weixin_v2);
        shareapp_weixinfriend_v2 = (TextView) findViewById(R.id.shareapp_weixinfriend_v2);
        shareapp_sina_v2 = (TextView) findViewById(R.id.shareapp_sina_v2);
        shareapp_tencent_v2 = (TextView) findViewById(R.id.shareapp_tencent_v2);
        shareapp_code_v2 = (ImageView) findViewById(R.id.shareapp_code_v2);
        shareapp_email_v2 = (TextView) findViewById(R.id.shareapp_email_v2);
        shareapp_sms_v2 = (TextView) findViewById(R.id.shareapp_sms_v2);
        getHeaderFragment();
        // For this mid value the email and SMS buttons are hidden with INVISIBLE, which keeps
        // their space in the row.
        if (Common.getMid(this).equals("61")) {
            shareapp_email_v2.setVisibility(View.INVISIBLE);
            shareapp_sms_v2.setVisibility(View.INVISIBLE);
        }
    }

    public void getHeaderFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // An existing header fragment is reused, so calling this again only re-runs the replace
        // under tag "header".
        if (headerFragment == null) {
            headerFragment = HeaderFragment.newInstance(getResources().getString(R.string.share_app_activity_v2_share_app_to_friends));
        }
        ft.replace(R.id.shareapp_title_v2, headerFragment, "header");
        ft.commit();
    }

    public void initData() {

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int iWidth = metric.widthPixels;
        int iMarginWidth = Common.dip2px(ShareAppAcitivity_v2.this, 12);
        // Four square items with five margins fill the screen width. At 1080 px wide, where 12 dp
        // is 36 px: (1080 - 180) / 4 = 225 px per side.
        int iItemWidth = (iWidth - iMarginWidth * 5) / 4;
        // One LayoutParams instance is shared by all four views, each with only a right margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iItemWidth, iItemWidth);
        lp.setMargins(0, 0, iMarginWidth, 0);
        shareapp_weixin_v2.setLayoutParams(lp);
        shareapp_weixinfriend_v2.setLayoutParams(lp);
        shareapp_sina_v2.setLayoutParams(lp);
        shareapp_tencent_v2.setLayoutParams(lp);
    }

    private void getShareAppDocs() {
        Map<String, String> map = new HashMap<String, String>();
        WebAPI.getInstance(ShareAppAcitivity_v2.this).requestPost(Constant.GET_SHAREAPPDOCS, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println("response:" + response);
                setShareAppDocs(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so the share buttons never get listeners on this path.
                Common.println("error:" + error.getMessage());

            }
        });
    }

    public void setShareAppDocs(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            // Only result 1 fills the fields; any other result changes nothing here.
            if (CheckCallback.checkHttpResult(ShareAppAcitivity_v2.this, jsonObj) == 1) {
                sina = jsonObj.optString("sr");
                Common.println("url: " + Common.getSinaUrl(sina));
                // The QR code encodes the URL that Common.getSinaUrl builds from the "sr" value,
                // drawn as a 300 x 300 bitmap.
                String url = Common.getSinaUrl(sina);
                QRCode qr = new QRCode();
                shareapp_code_v2.setImageBitmap(qr.create2DCode(url, 300, 300));
                shareUrl = jsonObj.optString("wu");
                weixin = jsonObj.optString("wr");
                QQUrl = jsonObj.optString("au");
                // Listeners are attached only here, so no share can start with unloaded fields.
                shareapp_weixin_v2.setOnClickListener(this);
                shareapp_weixinfriend_v2.setOnClickListener(this);
                shareapp_sina_v2.setOnClickListener(this);
                shareapp_tencent_v2.setOnClickListener(this);
                shareapp_email_v2.setOnClickListener(this);
                shareapp_sms_v2.setOnClickListener(this);
                Common.println("shareUrl:" + shareUrl);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        // All six branches log the same AppSharedBtn action and pass the same fields to shareSNS.
        // They differ only in the channel constant passed first.
        if (v.getId() == R.id.shareapp_weixin_v2) {
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.AppSharedBtn, getLocalClassName());
            shareSNS(WEIXIN, sina, weixin, shareUrl, QQUrl, SNSUtil.APP, "", "APP", UserActions.UserActionEnum.AppSharedBtn);

        } else if (v.getId() == R.id.shareapp_weixinfriend_v2) {
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.AppSharedBtn, getLocalClassName());
            shareSNS(WEIXIN_CIRCLE, sina, weixin, shareUrl, QQUrl, SNSUtil.APP, "", "APP", UserActions.UserActionEnum.AppSharedBtn);
        } else if (v.getId() == R.id.shareapp_sina_v2) {

            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.AppSharedBtn, getLocalClassName());
            shareSNS(SINA, sina, weixin, shareUrl, QQUrl, SNSUtil.APP, "", "APP", UserActions.UserActionEnum.AppSharedBtn);
        } else if (v.getId() == R.id.shareapp_tencent_v2) {

            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.AppSharedBtn, getLocalClassName());
            shareSNS(TENCENT, sina, weixin, shareUrl, QQUrl, SNSUtil.APP, "", "APP", UserActions.UserActionEnum.AppSharedBtn);
        } else if (v.getId() == R.id.shareapp_email_v2) {

            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.AppSharedBtn, getLocalClassName());
            shareSNS(EMAIL, sina, weixin, shareUrl, QQUrl, SNSUtil.APP, "", "APP", UserActions.UserActionEnum.AppSharedBtn);
        } else if (v.getId() == R.id.shareapp_sms_v2) {
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.AppSharedBtn, getLocalClassName());
            shareSNS(SMS, sina, weixin, shareUrl, QQUrl, SNSUtil.APP, "", "APP", UserActions.UserActionEnum.AppSharedBtn);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getSsoHandler returns null for request codes without a registered SSO handler; those
        // results are skipped.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
