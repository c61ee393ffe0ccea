/*
 * Hosts two coupon fragments, one for unused and one for used tickets, each in its own
 * FrameLayout, and switches between them from a tab bar. The "ct" extra is read once from the
 * starting intent and passed to both fragments as an argument. Whether the Header with TabWidget
 * or the TabHeader appears depends on Common.checkMall returning 27. In both cases tab index 0
 * shows the unused fragment and index 1 the used one. Each fragment is created the first time its
 * tab is chosen and then kept, so later switches only toggle container visibility.
 */
package com.garravio.brinotra.user.preferential;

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

public class MyPreferentialActivityV3 extends BaseFragmentActivity implements View.OnClickListener {

    private FrameLayout unusedFra, usedFra;
    private TabHeader tabHeader;
    private Header header;
    private TabWidget tab;
    private String[] titleArray;
    /**
     * These serve both as the fragment tags and as the keys that setFragment and setViewVisibility
     * compare against.
     */
    private String unused = "unused", used = "used";
    private MyPreferentialUnusedFragmentV3 unusedFragment;
    private MyPreferentialUsedFragmentV3 usedFragment;
    /**
     * Rebuilt on every setFragment call, so it holds only the most recent transaction.
     */
    private FragmentTransaction ft;
    /**
     * Defaults to 0 when the intent has no "ct" extra; it picks the header text and goes into each
     * fragment's arguments.
     */
    private int ct = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_preferential_activity_v3);

        // Must be read before getViews and setFragment, because both use ct.
        ct = getIntent().getIntExtra("ct", 0);

        getViews();

        initTabHeader();

        setFragment(unused);

    }


    private void getViews() {
        unusedFra = (FrameLayout) findViewById(R.id.unused_fra);
        usedFra = (FrameLayout) findViewById(R.id.used_fra);
        tabHeader = (TabHeader) findViewById(R.id.tab_header);
        header = (Header) findViewById(R.id.header);
        tab = (TabWidget) findViewById(R.id.tab);
        // With 27 the Header and TabWidget show and TabHeader is hidden; any other value shows
        // only TabHeader. In the 27 case, ct 0 titles the header with the preferential-tickets
        // string and any other ct with the activity-tickets string.
        if (Common.checkMall(this) == 27) {
            if (ct == 0) {
                header.setHeaderText(R.string.my_preferential_activity_v2_my_preferential_tickets);
            } else {
                header.setHeaderText(R.string.my_preferential_activity_v2_my_activity_tickets);
            }

            header.setVisibility(View.VISIBLE);
            tab.setVisibility(View.VISIBLE);
            tabHeader.setVisibility(View.GONE);
            header.setLineGone();
        }else {
            header.setVisibility(View.GONE);
            tab.setVisibility(View.GONE);
            tabHeader.setVisibility(View.VISIBLE);
        }

        // Both back listeners are set whichever branch ran, so onClick must accept either back id.
        tabHeader.setLeftClickListener(this);

        header.setLeftClickListener(this);

    }

    private void initTabHeader() {

        String tab1 = getResources().getString(R.string.my_preferential_activity_v2_my_available_tickets);
        String tab2 = getResources().getString(R.string.my_preferential_activity_v2_my_history_tickets);
        // This order fixes the index mapping: index 0 is the available-tickets tab and index 1 the
        // history-tickets tab.
        titleArray = new String[]{tab1, tab2};
        if (Common.checkMall(this) == 27) {
            Common.println("titleArray:" + titleArray);
            // The same index-to-tag mapping is registered on whichever tab widget is shown, so the
            // two branches must stay in step.
            tab.init(titleArray, new TabWidget.IOnItemClickListener() {
                @Override
                public void itemCilck(int index) {
                    if (index == 0) {
                        setFragment(unused);

                    } else if (index == 1) {
                        setFragment(used);
                    }
                }
            });
        } else {
            tabHeader.initTab(titleArray, new TabWidget.IOnItemClickListener() {
                @Override
                public void itemCilck(int index) {
                    if (index == 0) {
                        setFragment(unused);
                    } else if (index == 1) {
                        setFragment(used);
                    }
                }
            });
        }
    }

    /**
     * Each call hides both containers, shows the chosen one, and adds that fragment only on its
     * first selection. Later calls for the same tag commit an empty transaction and rely on the
     * visibility change alone.
     */
    public void setFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        setViewVisibility(tag);
        if (tag.equals(unused)) {
            if (unusedFragment == null) {
                unusedFragment = new MyPreferentialUnusedFragmentV3();
                Bundle args = new Bundle();
                // Passing ct through the arguments Bundle lets the fragment read it from
                // getArguments once created.
                args.putInt("ct", ct);
                unusedFragment.setArguments(args);
                ft.replace(R.id.unused_fra, unusedFragment, unused);
            }
        } else if (tag.equals(used)) {
            if (usedFragment == null) {
                usedFragment = new MyPreferentialUsedFragmentV3();
                Bundle args = new Bundle();
                args.putInt("ct", ct);
                usedFragment.setArguments(args);
                ft.replace(R.id.used_fra, usedFragment, used);
            }
        }

        // commitAllowingStateLoss lets the commit proceed even after the activity's state has been
        // saved, though the change is then lost if that state is restored.
        ft.commitAllowingStateLoss();
    }



    /**
     * Both containers are hidden first, so "unused" or "used" leaves exactly one visible and any
     * other tag leaves both hidden.
     */
    private void setViewVisibility(String tag) {
        unusedFra.setVisibility(View.GONE);
        usedFra.setVisibility(View.GONE);
        if (tag.equalsIgnoreCase(unused)) {
            unusedFra.setVisibility(View.VISIBLE);
        } else if (tag.equalsIgnoreCase(used)) {
            usedFra.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Either back id closes the activity, matching the two headers that receive this listener.
        if (view.getId() == R.id.tab_header_back || view.getId() == R.id.new_back) {
            finish();
        }
    }

}
