/*
 * Hosts the points-exchange list screen: a header, a category filter and a
 * MallVipPointsExchangeFragment in the mall_vip_points_exchange_fra container. Choosing a filter
 * category stores its id in gcid, clears the fragment reference and calls setFragment, which
 * builds a fresh fragment with that id and replaces the old one. When a child activity returns
 * result code REFRESH, the same rebuild runs. Leaving through the back control sets REFRESH as
 * this activity's own result for its caller.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.header.CydycPromotionFilter;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONObject;

public class MallVipPointsExchangeListActivityV2 extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Serves as the request code when the fragment opens gift details and as the result code that
     * asks for a rebuild; onActivityResult compares it only against resultCode.
     */
    public static final int REFRESH = 10;
    private MallVipPointsExchangeFragment fragment;
    private FragmentTransaction ft;
    private Header mHeader;
    private CydycPromotionFilter filter;
    /**
     * Category id passed to each new fragment; it stays 0 until the filter reports a choice.
     */
    private int gcid = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_score_exchange_list_v2);
        getViews();
        // Creates the first fragment with gcid 0, after getViews has set up the header and the
        // filter listeners.
        setFragment();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        filter = (CydycPromotionFilter) findViewById(R.id.filter);
        initFilter();
        mHeader.setHeaderText(R.string.mall_vip_points_exchange_list_activity_v2_points_exchange);
        mHeader.setRightText(R.string.mall_vip_points_exchange_list_activity_v2_my_gift_tickets);
        mHeader.setLeftClickListener(this);
        mHeader.setRightClickListener(this);
    }

    private void initFilter() {
        filter.init(new CydycPromotionFilter.IOnItemClickListener() {
            @Override
            public void onItemClick(JSONObject jsonObject) {
                Common.println("jsonObject = " + jsonObject);
                // optInt yields 0 when the chosen item has no numeric id field.
                gcid = jsonObject.optInt("id");
                Common.println("gcid == " + gcid);

                // Nulling the reference is what makes setFragment build and swap in a new
                // fragment; without it the call would commit an empty transaction.
                fragment = null;
                setFragment();
            }
        }, new CydycPromotionFilter.IOnDisplayListener() {
            @Override
            public void onDisplay(boolean isDisplay) {
                // Only a true value changes anything; nothing here hides the filter again.
                if (isDisplay) {
                    filter.setVisibility(View.VISIBLE);
                    mHeader.setLineGone();
                }
            }
        });

    }

    /**
     * 通过FragmentManager管理Fragment mall_vip_points_exchange_fra
     */
    private void setFragment() {
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        Common.println("setFragment");
        // When a fragment already exists, nothing is added and the commit below carries no
        // changes.
        if (fragment == null) {
            Common.println("fragment == null");
            fragment = new MallVipPointsExchangeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("gcid", gcid);
            fragment.setArguments(bundle);
            // replace removes whatever fragment is currently in the container, so the old list and
            // its listener are discarded.
            ft.replace(R.id.mall_vip_points_exchange_fra, fragment, "mall_vip_points_exchange_fra");
        }
        // Commit the transaction
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the result code, not the request code, so any child that returns REFRESH causes a
        // rebuild.
        if (resultCode == REFRESH) {
            // drop the current fragment so the list is rebuilt
            fragment = null;
            setFragment();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            // Tells the caller to refresh before this screen closes.
            setResult(REFRESH);
            finish();
        } else if (v.getId() == R.id.new_share) {
            // Opens the gift ticket list only when UserUtil.isLogin reports a logged-in user;
            // otherwise this branch starts nothing.
            if (UserUtil.isLogin(this)) {
                Intent intent = new Intent(MallVipPointsExchangeListActivityV2.this, MallVipGiftTicketListActivityV2.class);
                this.startActivity(intent);
            }
        }
    }
}
