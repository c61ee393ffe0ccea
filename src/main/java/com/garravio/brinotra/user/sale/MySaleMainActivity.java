/*
 * Hosts three order tabs (waiting for payment, paid, history), each a fragment in its own
 * FrameLayout. When Common.checkMall returns 27 the screen uses a Header with a TabWidget,
 * otherwise a TabHeader, and either tab bar calls setFragment for the tapped position. setFragment
 * creates a tab's fragment on first use only, then shows that tab's container and hides the other
 * two. The boolean extra "status" opens the paid tab instead of the first.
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

public class MySaleMainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private MySaleWaitFragment waitFragment;
    private MySaleAlreadyFragment alreadyFragment;
    private MySaleLastFragment lastFragment;
    private FrameLayout waitFra, alreadyFra, lastFra;
    private FragmentTransaction ft;
    /**
     * These serve both as fragment tags and as the keys that setFragment and setViewVisibility
     * compare, ignoring case.
     */
    private String wait = "wait", already = "already", last = "last";
    private TabHeader tabHeader ;
    private Header header ;
    private TabWidget tab ;
    private String[] titleArray ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sale_main);
        // Titles must be loaded before initTabHeader, which hands them to the tab bar.
        titleArray = new String[]{
                getResources().getString(R.string.my_sale_main_activity_wait_pay),
                getResources().getString(R.string.my_sale_main_activity_paid),
                getResources().getString(R.string.my_sale_main_activity_history)
        };
        getViews();
        setOnClickListener();
        initTabHeader();
        boolean show = getIntent().getBooleanExtra("status", false);
        // setFragment shows the container, while setTabSelect marks the tab on whichever bar
        // getViews made visible.
        if (show) {
            setFragment(already);
            if(Common.checkMall(this)==27){
                tab.setTabSelect(1);
            }else{
                tabHeader.setTabSelect(1);
            }
        } else {
            setFragment(wait);
            if(Common.checkMall(this)==27){
                tab.setTabSelect(0);
            }else{
                tabHeader.setTabSelect(0);
            }
        }
    }

    public void getViews() {
        waitFra = (FrameLayout) findViewById(R.id.fra_wait);
        alreadyFra = (FrameLayout) findViewById(R.id.fra_already);
        lastFra = (FrameLayout) findViewById(R.id.fra_last);
        tabHeader = (TabHeader) findViewById(R.id.tab_header);
        header = (Header)findViewById(R.id.header);
        tab = (TabWidget)findViewById(R.id.tab);
        // The same check recurs in onCreate and initTabHeader, so each place works with the bar
        // that is visible.
        if(Common.checkMall(this)==27){
            header.setHeaderText(R.string.my_sale_main_activity_special_offer_order);
            header.setVisibility(View.VISIBLE);
            tab.setVisibility(View.VISIBLE);
            tabHeader.setVisibility(View.GONE);
            header.setLineGone();
        }else{
            header.setVisibility(View.GONE);
            tab.setVisibility(View.GONE);
            tabHeader.setVisibility(View.VISIBLE);
        }
    }
    
    private void initTabHeader() {
        if(Common.checkMall(this)==27){
            Common.println("titleArray:"+titleArray);
            // Position 0 opens the waiting tab, 1 the paid tab and any other position the history
            // tab.
            tab.init(titleArray,new TabWidget.IOnItemClickListener() {
                
                @Override
                public void itemCilck(int position) {
                    if (position == 0) {
                        setFragment(wait);
                    } else if (position == 1) {
                        setFragment(already);
                    } else {
                        setFragment(last);
                    }
                }
            });
        }else{
            // Same position-to-tab mapping as the TabWidget branch.
            tabHeader.initTab(titleArray, new TabWidget.IOnItemClickListener() {
                
                @Override
                public void itemCilck(int position) {
                    if (position == 0) {
                        setFragment(wait);
                    } else if (position == 1) {
                        setFragment(already);
                    } else {
                        setFragment(last);
                    }
                }
            });
        }
    }
    
    private void setOnClickListener() {
        // Both back buttons are wired because either bar may be the visible one, and onClick
        // checks both ids.
        tabHeader.setLeftClickListener(this);
        header.setLeftClickListener(this);
    }

    /**
     * Each fragment is created and added only once; later calls commit an empty transaction and
     * just change which container is visible, so a tab keeps its loaded list.
     * commitAllowingStateLoss lets the switch go through without throwing even after the
     * activity's state was saved.
     */
    public void setFragment(String str) {
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();

        if (str.equalsIgnoreCase(wait)) {
            if (waitFragment == null) {
                waitFragment = new MySaleWaitFragment();
                ft.replace(R.id.fra_wait, waitFragment, wait);
            }
        } else if (str.equalsIgnoreCase(already)) {
            if (alreadyFragment == null) {
                alreadyFragment = new MySaleAlreadyFragment();
                ft.replace(R.id.fra_already, alreadyFragment, already);
            }
        } else if (str.equalsIgnoreCase(last)) {
            if (lastFragment == null) {
                lastFragment = new MySaleLastFragment();
                ft.replace(R.id.fra_last, lastFragment, last);
            }
        }
        ft.commitAllowingStateLoss() ;
        setViewVisibility(str) ;
    }

    private void setViewVisibility(String str) {
        Common.println("setViewVisibility:"+str);
        // All three containers are hidden first, so exactly one is visible afterwards. An unknown
        // key leaves all three hidden.
        waitFra.setVisibility(View.GONE);
        alreadyFra.setVisibility(View.GONE);
        lastFra.setVisibility(View.GONE);
        if (str.equalsIgnoreCase(wait)) {
            waitFra.setVisibility(View.VISIBLE);
        } else if (str.equalsIgnoreCase(already)) {
            alreadyFra.setVisibility(View.VISIBLE);
        } else if (str.equalsIgnoreCase(last)) {
            lastFra.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.new_back||view.getId() == R.id.tab_header_back) {
            finish();
        }
    }
}
