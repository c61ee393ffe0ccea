/*
 * Shows shop search results for the keywords extra in a pull-to-refresh list and opens a shop's
 * detail screen when a row is tapped. PullToRefresh builds the list view from the request
 * parameters, the shared list and the adapter. It reports each load through onDataLoaded, which
 * swaps in the loaded list so taps read the current rows. Tapping the header's search box or voice
 * icon returns to SearchActivity in shop mode with the current keywords and finishes this screen.
 */
package com.garravio.brinotra.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.shop.ShopListAdapter;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.SearchHeader;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShopListSearchActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout lin;
    private ShopListAdapter mAdapter;
    private ArrayList<JSONObject> list;
    public SearchHeader mHeader;
    private String searchStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_list_search);
        lin = (LinearLayout) findViewById(R.id.lin);
        mHeader = (SearchHeader) findViewById(R.id.header);
        mHeader.setRightVisibility(View.INVISIBLE);
        searchStr = getIntent().getStringExtra("keywords");
        mHeader.setSearchText(searchStr);
        mHeader.setLeftClickListener(this);
        // Search
        mHeader.setSearchClickListener(new SearchHeader.searchClickLinstener() {

            @Override
            public void callback() {
                Intent intent = new Intent(ShopListSearchActivity.this, SearchActivity.class);
                // Type 2 makes SearchActivity suggest shops and submit back to this screen.
                intent.putExtra("type", 2);
                intent.putExtra("keywords", searchStr);
                intent.putExtra("hint", getResources().getString(R.string.shop_listsearch_activity_search_shop_name));
                startActivity(intent);
                finish();
            }
        });
        mHeader.setVoiceClickListener(new SearchHeader.voiceClickLinstener() {
            public void callback() {
                Intent intent = new Intent(ShopListSearchActivity.this, SearchActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("keywords", searchStr);
                intent.putExtra("hint", getResources().getString(R.string.shop_listsearch_activity_search_shop_name));
                // speak=open makes SearchActivity start voice input as soon as it is created.
                intent.putExtra("speak", "open");
                startActivity(intent);
                finish();
            };
        });

        getShopList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        }
    }

    private void getShopList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("gf", "1");
        map.put("isn", "1");
        map.put("im", "0");
        // The concatenation turns a null searchStr into the text null.
        map.put("n", "" + searchStr);
        map.put("bid", "0");
        // The adapter is built over this list. onDataLoaded later points the field at the list
        // that PullToRefresh reports, and onItemClick reads whatever the field holds when the row
        // is tapped.
        list = new ArrayList<JSONObject>();
        mAdapter = new ShopListAdapter(this, list);
        View v = new PullToRefresh(this).getView(Constant.SEARCH_SHOPLIST, map, list, mAdapter, new PullToRefresh.IPullToRefreshListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShopListSearchActivity.this, ShopDetailsActivityV5.class);
                // If the row has no integer id, the exception is printed and the detail screen
                // opens with sid 0.
                int shopID = 0;
                try {
                    shopID = list.get(position).getInt("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra("sid", shopID);
                startActivity(intent);
            }

            @Override
            public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
                list = mArrayList;
            }

        });
        lin.addView(v);
    }

}
