/*
 * Shows a two-tab screen of sale orders, unpaid and paid, with each tab backed by a fragment in
 * its own FrameLayout. onCreate builds the tab titles, wires the header's back button and tab
 * clicks, and then opens one tab. It opens the paid tab when the launching intent carries a true
 * "status" extra, otherwise the unpaid tab. setFragment creates each fragment the first time its
 * tab is chosen, and setViewVisibility then shows only that tab's container, so both fragments
 * stay alive while the user switches tabs. Activity results are routed by result code to the
 * fragment that handles them.
 */
package com.garravio.brinotra.user.sale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.webview.BaiduPaymentWebViewActivity;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.TabHeader;

public class MySaleMainActivityV2 extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "MySaleMainActivityV2（我的特卖订单列表）";
    /**
     * These two keys are also the fragment tags. They are compared case-insensitively in
     * setFragment and setViewVisibility, and any other string leaves both containers hidden.
     */
    private String wait = "wait", already = "already";
    /**
     * A fresh transaction is begun and stored here on every setFragment call.
     */
    private FragmentTransaction fragmentTransaction;
    private FrameLayout waitFrameLayout, alreadyFrameLayout;
    private String[] titleArray;
    private TabHeader tabHeader;
    private MySaleWaitFragmentV2 waitFragment;
    private MySaleAlreadyFragmentV2 alreadyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sale_main_v2);
        // Index 0 is the unpaid title and index 1 the paid title, matching the indexes the tab
        // listener maps to wait and already.
        titleArray = new String[]{this.getResources().getString(R.string.my_sale_main_activity_v2_not_pay), this.getResources().getString(R.string.my_sale_main_activity_v2_paid)};
        Common.println(TAG);
        // getViews must run before setOnClickListener and initTabHeader, because both use
        // tabHeader.
        getViews();
        setOnClickListener();
        initTabHeader();
        boolean status = getIntent().getBooleanExtra("status", false);
        // setFragment only switches the content, so setTabSelect is called as well to keep the
        // header highlight in step. With status true, the already fragment is created, its
        // container is shown and tab 1 is selected.
        if (status) {
            setFragment(already);
            tabHeader.setTabSelect(1);
        } else {
            setFragment(wait);
            tabHeader.setTabSelect(0);
        }

    }

    private void getViews() {
        waitFrameLayout = (FrameLayout) findViewById(R.id.my_sale_main_v2_wait_for_payment_fra);
        alreadyFrameLayout = (FrameLayout) findViewById(R.id.my_sale_main_v2__already_has_paied_fra);
        tabHeader = (TabHeader) findViewById(R.id.my_sale_main_v2_tab_header);
    }

    private void initTabHeader() {
        tabHeader.initTab(titleArray, new TabWidget.IOnItemClickListener() {
            @Override
            public void itemCilck(int index) {
                // Indexes other than 0 and 1 are ignored.
                if (index == 0) {
                    setFragment(wait);
                } else if (index == 1) {
                    setFragment(already);
                }
            }
        });
    }

    private void setOnClickListener() {
        tabHeader.setLeftClickListener(this);
    }

    private void setFragment(String tabId) {
        FragmentManager f = getSupportFragmentManager();
        fragmentTransaction = f.beginTransaction();
        if (tabId.equalsIgnoreCase(wait)) {
            // The fragment is created and added only once. Later selections of the same tab commit
            // an empty transaction and only change visibility.
            if (waitFragment == null) {
                waitFragment = new MySaleWaitFragmentV2(this);
                fragmentTransaction.replace(R.id.my_sale_main_v2_wait_for_payment_fra, waitFragment, wait);
            }
        } else if (tabId.equalsIgnoreCase(already)) {
            if (alreadyFragment == null) {
                alreadyFragment = new MySaleAlreadyFragmentV2(this);
                fragmentTransaction.replace(R.id.my_sale_main_v2__already_has_paied_fra, alreadyFragment, already);
            }
        }
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, but such a change may not survive a state restore.
        fragmentTransaction.commitAllowingStateLoss();
        setViewVisibility(tabId);
    }

    private void setViewVisibility(String tabId) {
        // Both containers are hidden first so that at most one is visible afterwards.
        waitFrameLayout.setVisibility(View.GONE);
        alreadyFrameLayout.setVisibility(View.GONE);
        if (tabId.equalsIgnoreCase(wait)) {
            waitFrameLayout.setVisibility(View.VISIBLE);
        } else if (tabId.equalsIgnoreCase(already)) {
            alreadyFrameLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int ID = v.getId();
        if (ID == R.id.tab_header_back) {
            finish();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.println(TAG + "onActivityResult()");
        if (resultCode == PaymentListActivityV2.PAYMENT_SELECTED) {
            if (waitFragment != null) {
                waitFragment.payTypeResult();
            }
        } else if (resultCode == MySaleDetailsActivityV2.CALCEN_ORDER) {
            if (waitFragment != null) {
                waitFragment.cancleOrderResult(data);
            }
        } else if (resultCode == MySaleDetailsActivityV2.REFUNDING) {
            if (alreadyFragment != null) {
                alreadyFragment.refundResult();
            }
        } else if (resultCode == BaiduPaymentWebViewActivity.BAI_DU_PAYMENT) {
            if (waitFragment != null) {
                waitFragment.baiduPayResult(data);
            }
        } else {
            if (waitFragment != null) {
                waitFragment.unionPayResult(data);
            }
        }
    }
}
