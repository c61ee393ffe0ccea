/*
 * Screen that hosts the food list fragment in R.id.food, topped by either a search header or a
 * plain titled header. onCreate reads the "keywords", "queueOnly" and "isFromSearch" extras before
 * getView and setFragment, since both use them. The back key first closes the fragment's pop
 * layer, and results carrying RESET_FOLLOW pass their "count" on to the fragment.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.search.SearchActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.header.SearchHeader;

public class FoodListActivityV2 extends BaseFragmentActivity implements View.OnClickListener {

    private FragmentTransaction ft;

    private FoodListBottomFragmentV2 foodBottomFragmentV2;
    public Header header;
    public SearchHeader searchHeader;
    private String searchStr = "";
    private boolean queueOnly = false;
    private boolean isFromSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Keywords are taken only when non-empty; otherwise searchStr stays "".
        if (!TextUtils.isEmpty(getIntent().getStringExtra("keywords"))) {
            searchStr = getIntent().getStringExtra("keywords");
        }

        setContentView(R.layout.food_list_activity_v2);

        queueOnly = getIntent().getBooleanExtra("queueOnly", false);
        isFromSearch = getIntent().getBooleanExtra("isFromSearch", false);

        getView();

        setOnClickListener();

        setFragment();
    }

    private void getView() {

        final String hint = getResources().getString(R.string.food_list_activity_v2_search_text);
        header = (Header) findViewById(R.id.header);
        searchHeader = (SearchHeader) findViewById(R.id.search_header);
        searchHeader.setSearchText(hint);
        searchHeader.setLineGone();

        // Search and voice both open SearchActivity with type 1 and the same hint; voice also
        // sends "speak" set to "open".
        searchHeader.setSearchClickListener(new SearchHeader.searchClickLinstener() {
            @Override
            public void callback() {
                Intent searchintent = new Intent(FoodListActivityV2.this, SearchActivity.class);
                searchintent.putExtra("type", 1);
                searchintent.putExtra("hint", hint);
                startActivity(searchintent);
            }
        });
        searchHeader.setVoiceClickListener(new SearchHeader.voiceClickLinstener() {
            @Override
            public void callback() {
                Intent voiceintent = new Intent(FoodListActivityV2.this, SearchActivity.class);
                voiceintent.putExtra("type", 1);
                voiceintent.putExtra("hint", hint);
                voiceintent.putExtra("speak", "open");
                startActivity(voiceintent);
            }
        });

        // queueOnly shows the plain header with a fixed title; otherwise the search header shows.
        // Both get the back listener whichever is visible.
        if(queueOnly) {
            searchHeader.setVisibility(View.GONE);
            header.setVisibility(View.VISIBLE);
            header.setHeaderText(R.string.food_list_activity_v2_header_text);
        }else{
            searchHeader.setVisibility(View.VISIBLE);
            header.setVisibility(View.GONE);
        }


    }

    private void setOnClickListener() {

        searchHeader.setLeftClickListener(this);
        header.setLeftClickListener(this);


    }

    /**
     * 设置fragment
     *
     */
    public void setFragment() {
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        // The fragment is built once per activity instance; on later calls an empty transaction is
        // committed. Its scroll callbacks do nothing here.
        if (foodBottomFragmentV2 == null) {
            foodBottomFragmentV2 = new FoodListBottomFragmentV2(searchStr, queueOnly, isFromSearch, new FoodListBottomFragmentV2.IListViewScrollV2() {

                @Override
                public void onTopListener() {

                }

                @Override
                public void onListViewScroll(int top) {

                }
            });

            ft.replace(R.id.food, foodBottomFragmentV2, "food");
        }
        // commitAllowingStateLoss does not throw when state is already saved, but the change may
        // then be lost if the activity is restored.
        ft.commitAllowingStateLoss();

    }


    /**
     * 监听返回按钮，判断弹层是否存在，事件传给fragment处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed when the fragment reports an open pop layer; otherwise the
        // default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && foodBottomFragmentV2 != null && foodBottomFragmentV2.checkPopLayer()) {
            foodBottomFragmentV2.chosePopLayer();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both headers' left buttons reach here; only the new_back id closes the screen and
            // other ids are ignored.
            case R.id.new_back:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.println("================= resultCode: " +resultCode );
        // "count" defaults to 0 when the extra is missing.
        if(resultCode == ShopDetailsActivityV5.RESET_FOLLOW){
            int count = data.getIntExtra("count",0);
            foodBottomFragmentV2.onActivityResult(count);
        }
    }
}
