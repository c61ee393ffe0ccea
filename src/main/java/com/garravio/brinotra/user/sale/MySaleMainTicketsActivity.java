/*
 * Shows a three-tab screen of ticket orders, with each tab a fragment in its own FrameLayout. When
 * Common.checkMall(this) returns 27, it shows a Header plus a separate TabWidget. Otherwise it
 * shows a TabHeader that holds both the back button and the tabs. getViews and initTabHeader each
 * make the same check, so the widget that is visible is the one given the tab listener.
 * setFragment creates each fragment the first time its tab is chosen, and setViewVisibility then
 * shows only that container. A true "status" intent extra opens the second tab first.
 */
package com.garravio.brinotra.user.sale;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.header.TabHeader;

/**
 * 电影票 我的特卖订单列表首页
 *
 */
public class MySaleMainTicketsActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Header header;
    private TabWidget tab;
    private TabHeader tabHeader;
    private FragmentTransaction ft;
    private String[] titleArray;
    /**
     * These three keys are also the fragment tags, compared case-insensitively.
     */
    private String wait = "wait", already = "already", last = "last";
    private FrameLayout waitFra, alreadyFra, lastFra;
    private MySaleTicketsWaitFragment waitFragment;
    private MySaleTicketsAlreadyFragment alreadyFragment;
    private MySaleTicketsLastFragment lastFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sale_tickets_main);
        // Title order fixes the tab indexes: 0 maps to wait, 1 to already and 2 to last.
        titleArray = new String[]{
                this.getResources().getString(R.string.my_sale_main_tickets_activity_not_pick_up),
                this.getResources().getString(R.string.my_sale_main_tickets_activity_overdue),
                this.getResources().getString(R.string.my_sale_main_tickets_activity_history)};
        getViews();
        setOnClickListener();
        initTabHeader();
        boolean status = getIntent().getBooleanExtra("status", false);
        // Only the content is switched here. Neither tab widget is told which tab to highlight.
        if (status) {
            setFragment(already);
        } else {
            setFragment(wait);
        }
    }

    public void getViews() {
        waitFra = (FrameLayout) findViewById(R.id.fra_wait);
        alreadyFra = (FrameLayout) findViewById(R.id.fra_already);
        lastFra = (FrameLayout) findViewById(R.id.fra_last);
        tabHeader = (TabHeader) findViewById(R.id.tab_header);

        header = (Header) findViewById(R.id.header);
        tab = (TabWidget) findViewById(R.id.tab);
        // Both header variants and the TabWidget are looked up every time. This check only decides
        // which set is visible, so the matching check in initTabHeader must stay in step with it.
        if (Common.checkMall(this) == 27) {//特卖
            header.setHeaderText(R.string.my_sale_main_tickets_activity_special_offer_pick_up_tickets);
            header.setVisibility(View.VISIBLE);
            tab.setVisibility(View.VISIBLE);
            tabHeader.setVisibility(View.GONE);
            header.setLineGone();
        } else {
            header.setVisibility(View.GONE);
            tab.setVisibility(View.GONE);
            tabHeader.setVisibility(View.VISIBLE);
        }
    }

    private void initTabHeader() {
        if (Common.checkMall(this) == 27) {
            Common.println("titleArray:" + titleArray);
            tab.init(titleArray, new TabWidget.IOnItemClickListener() {
                @Override
                public void itemCilck(int index) {
                    // Any index other than 0 or 1 selects last, so a third tab needs no explicit
                    // index.
                    if (index == 0) {
                        setFragment(wait);
                    } else if (index == 1) {
                        setFragment(already);
                    } else {
                        setFragment(last);
                    }
                }
            });
        } else {
            tabHeader.initTab(titleArray, new TabWidget.IOnItemClickListener() {
                @Override
                public void itemCilck(int index) {
                    if (index == 0) {
                        setFragment(wait);
                    } else if (index == 1) {
                        setFragment(already);
                    } else {
                        setFragment(last);
                    }
                }
            });
        }
    }

    /**
     * The listener goes on both headers even though one is hidden, and onClick accepts the back id
     * of either.
     */
    private void setOnClickListener() {
        tabHeader.setLeftClickListener(this);
        header.setLeftClickListener(this);
    }

    /**
     * Public, so callers outside this class can switch tabs too. Each fragment is created with its
     * no-argument constructor the first time its tab is chosen and is reused afterwards.
     */
    public void setFragment(String tabId) {
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        if (tabId.equalsIgnoreCase(wait)) {
            if (waitFragment == null) {
                waitFragment = new MySaleTicketsWaitFragment();
                ft.replace(R.id.fra_wait, waitFragment, wait);
            }
        } else if (tabId.equalsIgnoreCase(already)) {
            if (alreadyFragment == null) {
                alreadyFragment = new MySaleTicketsAlreadyFragment();
                ft.replace(R.id.fra_already, alreadyFragment, already);
            }
        } else if (tabId.equalsIgnoreCase(last)) {
            if (lastFragment == null) {
                lastFragment = new MySaleTicketsLastFragment();
                ft.replace(R.id.fra_last, lastFragment, last);
            }
        }
        // The transaction is committed even when it is empty, which happens when the fragment
        // already exists. commitAllowingStateLoss also lets it proceed after state has been saved.
        ft.commitAllowingStateLoss();
        setViewVisibility(tabId);
    }

    private void setViewVisibility(String tabId) {
        Common.println("setViewVisibility:" + tabId);
        // All three containers are hidden first, so at most one is visible afterwards.
        waitFra.setVisibility(View.GONE);
        alreadyFra.setVisibility(View.GONE);
        lastFra.setVisibility(View.GONE);
        if (tabId.equalsIgnoreCase(wait)) {
            waitFra.setVisibility(View.VISIBLE);
        } else if (tabId.equalsIgnoreCase(already)) {
            alreadyFra.setVisibility(View.VISIBLE);
        } else if (tabId.equalsIgnoreCase(last)) {
            lastFra.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int ID = v.getId();
        // Either back id ends the activity, so back works from whichever header is showing.
        if (ID == R.id.new_back || ID == R.id.tab_header_back) {
            finish();

        }
    }
}
