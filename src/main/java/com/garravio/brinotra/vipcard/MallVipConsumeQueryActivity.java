/*
 * Shows the member's consumption log as a pull-to-refresh list. getView sets the header title and
 * click listener, then builds an empty list and a MallVipConsumeQueryAdapter over it. It passes
 * both, with an empty parameter map, to PullToRefresh for the QUERY_CONSUME endpoint and adds the
 * returned view into lin. The back view finishes the activity through onClick.
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 此类功能:消费查询
 */
public class MallVipConsumeQueryActivity extends BaseActivity implements
        View.OnClickListener {
    // 返回键，标题
    private Header header;
    // 加载pull的布局
    private LinearLayout lin;
    private ArrayList<JSONObject> arrayList;
    private MallVipConsumeQueryAdapter mAdapter;

    /**
     * 功能:初始化布局
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consume_query_activity);
        getView();
    }

    /**
     * 功能:获取控件
     */
    private void getView() {
        header = (Header) findViewById(R.id.header);

        lin = (LinearLayout) findViewById(R.id.lin);

        header.setLeftClickListener(this);

        header.setHeaderText(R.string.mall_vip_consume_query_activity_consume_log);

        // The adapter and PullToRefresh are given the same list instance.
        arrayList = new ArrayList<JSONObject>();
        mAdapter = new MallVipConsumeQueryAdapter(this, arrayList);
        // Empty map: the consume query sends no extra parameters from this screen.
        Map<String, String> map = new HashMap<String, String>();
        PullToRefresh mr = new PullToRefresh(this);
        View view = mr.getView(Constant.QUERY_CONSUME, map, arrayList,
                mAdapter, new PullToRefresh.IPullToRefreshListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {

                    }

                    @Override
                    public void onDataLoaded(JSONObject jsonObject,
                                             ArrayList<JSONObject> mArrayList) {
                        // Only the field is replaced; the adapter keeps the list it was built
                        // with.
                        arrayList = mArrayList;
                    }
                });
        lin.addView(view);
    }

    /**
     * 功能:控件事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only new_back is handled; clicks from any other id are ignored.
            case R.id.new_back:// 返回
                finish();
                break;
        }
    }

}
