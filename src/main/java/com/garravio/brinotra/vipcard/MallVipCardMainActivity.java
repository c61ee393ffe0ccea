/*
 * Hosts the member-card screen, choosing MallVipCardFragmentV3 when Common.checkMall returns 97
 * and MallVipCardFragmentV2 otherwise, and passing it "mid" plus the card extras packed in a
 * JSONObject. Card extras are read only when "wfjs" is not -1. onActivityResult reloads the card
 * fragment when a child returns REGISTER_CARD or CARD_BIND, and finishes when the login screen
 * returns without a stored token. It repeats the same checkMall test to call the fragment it
 * created, since the other fragment field stays null.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.user.UserActivity;
import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class MallVipCardMainActivity extends SNSFragmentActivity {
    private FragmentTransaction ft;
    private int mid = -1;
    private int wfjs = -1; // 由我的卡包传入时不为-1
    private String cn; // 会员卡卡号
    private String imgUrl; // 会员卡样式
    private String mkt;
    private MallVipCardFragmentV2 mVipCardFra;
    private MallVipCardFragmentV3 mVipCardFraV3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_card_main);
        mid = getIntent().getIntExtra("mid", -1);
        wfjs = getIntent().getIntExtra("wfjs", -1);
        // With "wfjs" at -1, cn, imgUrl and mkt stay null.
        if (wfjs != -1) {
            cn = getIntent().getStringExtra("cn");
            imgUrl = getIntent().getStringExtra("imgUrl");
            mkt = getIntent().getStringExtra("mkt");
            Common.println("由我的卡包传入的卡号、卡样、mkt：" + cn + ", " + imgUrl + ", " + mkt);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("wfjs", wfjs);
            // org.json's put with a null value removes the key, so the JSON carries only "wfjs"
            // when the extras were not read.
            json.put("cn", cn);
            json.put("imgUrl", imgUrl);
            json.put("mkt", mkt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        // This choice must match the one in onActivityResult, which calls getMyVipCard on the
        // field of the same version.
        if (Common.checkMall(this) == 97) {
            mVipCardFraV3 = new MallVipCardFragmentV3(true, mid, json);
            ft.replace(R.id.fragment_container, mVipCardFraV3, "vip");
        } else {
            mVipCardFra = new MallVipCardFragmentV2(true, mid, json);
            ft.replace(R.id.fragment_container, mVipCardFra, "vip");
        }
        // commitAllowingStateLoss lets the commit go through even if state was already saved, at
        // the cost of the transaction possibly being lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The switch is on resultCode, not requestCode, so any child returning one of these codes
        // triggers the matching branch.
        switch (resultCode) {
            case MallVipRegisterFragmentV4.REGISTER_CARD: {
                if (Common.checkMall(this) == 97) {
                    mVipCardFraV3.getMyVipCard();
                } else {
                    mVipCardFra.getMyVipCard();
                }
                if (data != null) {
                    String sr = data.getStringExtra("sr");
                    String wr = data.getStringExtra("wr");
                    String wu = data.getStringExtra("wu");
                    String au = data.getStringExtra("au");
                }
            }
            break;
            case MallVipBindFragmentV4.CARD_BIND: {
                if (Common.checkMall(this) == 97) {
                    mVipCardFraV3.getMyVipCard();
                } else {
                    mVipCardFra.getMyVipCard();
                }
                if (data != null) {
                    String sr = data.getStringExtra("sr");
                    String wr = data.getStringExtra("wr");
                    String wu = data.getStringExtra("wu");
                    String au = data.getStringExtra("au");
                }
            }
            break;
            case UserActivity.USER_ACTIVITY: {
                String strToken = UserData.getUserToken(this);
                // A token that is null, empty or the literal string "null" counts as not logged
                // in, so the screen closes.
                if (strToken == null || "".equals(strToken)
                        || "null".equals(strToken))
                    finish();
            }
            break;
        }
        // super is still called so FragmentActivity can deliver results for requests started from
        // its fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
