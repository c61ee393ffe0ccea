/*
 * Hosts two tabs of movie orders, waiting for payment and paid, each in its own fragment and
 * FrameLayout. When CydycUtil.isCydycByMid is true the Header plus TabWidget pair shows, otherwise
 * the TabHeader does, and both send tab taps to setFragment. setFragment creates each fragment the
 * first time its tab is chosen and after that only swaps which container is visible, so a fragment
 * stays attached across tab switches. The "status" extra picks the opening tab, and "tag" decides
 * whether back returns CLOSE_ALL.
 */
package com.garravio.brinotra.user.movie;

import com.garravio.brinotra.movie.MovieListActivityV3;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.header.TabHeader;

/**
 * 我的电影，影票订单列表
 */
public class MyMovieOrderListActivityV2 extends BaseFragmentActivity implements View.OnClickListener
{
    private static final String TAG = "MyMovieOrderListActivityV2" + "-我的电影-订单列表"+"\n";

    /**
     * Used as fragment tags and compared case-insensitively in setFragment and setViewVisibility.
     */
    private String wait = "wait";
    private String already = "already";

    private MyMovieOrderListWaitFragment waitFragment;
    private MyMovieOrderListAlreadyFragment alreadyFragment;

    private FrameLayout waitFra;
    private FrameLayout alreadyFra;

    private TabWidget tab;
    private TabHeader tabHeader;
    private Header header;

    /**
     * Index 0 is the waiting-for-payment title and index 1 the paid title, matching the positions
     * the tab listeners test.
     */
    private String[] titleArray;
    private int sid = -1;
    /**
     * fid is passed on only to the waiting fragment; sid is read but not passed on.
     */
    private int fid = -1;
    private int tag;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_my_order_list_v2);

        titleArray = new String[]{getResources().getString(R.string.my_movie_order_list_activity_v2_wating_pay), getResources().getString(R.string.my_movie_order_list_activity_v2_payed)};

        tag = this.getIntent().getIntExtra("tag", 1);
        sid = this.getIntent().getIntExtra("sid", -1);
        fid = this.getIntent().getIntExtra("fid", -1);

        // The views must be found before listeners are set and tabs initialised, because both
        // steps use them.
        getViews();
        setOnClickListener();
        initTabHeader();

        boolean status = getIntent().getBooleanExtra("status", false);
        // true opens the paid tab, otherwise the waiting tab; the fragment is shown first, then
        // the matching tab is highlighted in whichever tab widget is visible.
        if(status)
        {
            setFragment(already);

            if(CydycUtil.isCydycByMid(this)) {
                tab.setTabSelect(1);
            }else {
                tabHeader.setTabSelect(1);
            }

        }else
        {
            setFragment(wait);

            if(CydycUtil.isCydycByMid(this)) {
                tab.setTabSelect(0);
            }else {
                tabHeader.setTabSelect(0);
            }
        }
    }

    private void getViews()
    {
        tabHeader = (TabHeader) findViewById(R.id.movie_my_order_list_v2_tab_header);

        header = (Header) findViewById(R.id.header);
        tab = (TabWidget) findViewById(R.id.tab);
        // Both header variants exist in the layout and only one is shown; the hidden one still
        // gets the back listener.
        if(CydycUtil.isCydycByMid(MyMovieOrderListActivityV2.this)){
            header.setVisibility(View.VISIBLE);
            tab.setVisibility(View.VISIBLE);
            tabHeader.setVisibility(View.GONE);
            header.setLineGone();
            header.setHeaderText(R.string.my_movie_order_list_activity_v2_movie_order);
        }else{
            header.setVisibility(View.GONE);
            tab.setVisibility(View.GONE);
            tabHeader.setVisibility(View.VISIBLE);
        }


        waitFra = (FrameLayout) findViewById(R.id.movie_my_order_list_v2_fra_wait);
        alreadyFra = (FrameLayout) findViewById(R.id.movie_my_order_list_v2_fra_already);
    }

    private void setOnClickListener()
    {
        tabHeader.setLeftClickListener(this);
        header.setLeftClickListener(this);
    }

    private void initTabHeader()
    {
        if(CydycUtil.isCydycByMid(MyMovieOrderListActivityV2.this)){
            tab.init(titleArray, new TabWidget.IOnItemClickListener()
            {
                @Override
                public void itemCilck(int pos)
                {
                    // Positions other than 0 or 1 are ignored.
                    if(pos == 0)
                    {
                        setFragment(wait);
                    }else if(pos == 1)
                    {
                        setFragment(already);
                    }
                }
            });
        }else{
            tabHeader.initTab(titleArray, new TabWidget.IOnItemClickListener()
            {
                @Override
                public void itemCilck(int pos)
                {
                    if (pos == 0)
                    {
                        setFragment(wait);
                    } else if (pos == 1)
                    {
                        setFragment(already);
                    }
                }
            });
        }
    }

    /**
     * The null checks mean each fragment is created and placed only once; later calls commit an
     * empty transaction and only change container visibility.
     */
    private void setFragment(String tabId)
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if(tabId.equalsIgnoreCase(wait))
        {
            if(waitFragment == null)
            {
                waitFragment = new MyMovieOrderListWaitFragment(MyMovieOrderListActivityV2.this);
                Bundle args = new Bundle();
                // Only the waiting fragment receives arguments, a bundle carrying fid, which is -1
                // when the extra was absent.
                args.putInt("fid", fid);
                waitFragment.setArguments(args);
                // Each fragment goes into its own container, so replace never removes the other
                // tab's fragment.
                ft.replace(R.id.movie_my_order_list_v2_fra_wait, waitFragment, wait);
            }
        }else if(tabId.equalsIgnoreCase(already))
        {
            if(alreadyFragment == null)
            {
                alreadyFragment = new MyMovieOrderListAlreadyFragment(MyMovieOrderListActivityV2.this);
                ft.replace(R.id.movie_my_order_list_v2_fra_already, alreadyFragment, already);
            }
        }
        // commitAllowingStateLoss lets the commit run even after the activity's state has been
        // saved, at the cost that the change may be lost if the activity is restored.
        ft.commitAllowingStateLoss();
        setViewVisibility(tabId);
    }

    private void setViewVisibility(String tabId)
    {
        Common.println("setViewVisibility:" + tabId);
        // Both containers are hidden first, so exactly one is visible for "wait" or "already" and
        // none for any other id.
        waitFra.setVisibility(View.GONE);
        alreadyFra.setVisibility(View.GONE);

        if(tabId.equalsIgnoreCase(wait))
        {
            waitFra.setVisibility(View.VISIBLE);
        }else if(tabId.equalsIgnoreCase(already))
        {
            alreadyFra.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Accepts the back button of either header, since both are wired to this listener.
        if (v.getId() == R.id.tab_header_back || v.getId() == R.id.new_back)
        {
            // tag 1, the default, just closes; any other tag first sets CLOSE_ALL as the result.
            if (tag == 1)
            {
                this.finish();
            } else
            {
                this.setResult(MovieListActivityV3.CLOSE_ALL);
                this.finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (tag == 1)
            {
                this.finish();
            } else
            {
                this.setResult(MovieListActivityV3.CLOSE_ALL);
                this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
