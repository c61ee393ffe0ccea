/*
 * Shows one category of offers as a pull-to-refresh list of small-picture rows, and opens an
 * offer's detail screen when a row is tapped. The category id comes in through the one-argument
 * constructor. Once the activity exists, getViews builds the row list and the adapter, then
 * getDiscountList hands them with the request parameters to PullToRefreshV1 and adds the view it
 * returns into the lin container. The list field is shared with the loader's callbacks:
 * onDataLoaded swaps in the list the loader reports, and onItemClick reads its rows from that
 * list.
 */
package com.garravio.brinotra.preferential;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefreshV1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is silenced because of the cid constructor; cid lives only in this field, so an
 * instance made through the empty constructor sends c as 0.
 */
@SuppressLint("ValidFragment")
public class PreferentialSmallFragmentV4 extends Fragment {
    private Activity mActivity;
    private int cid;
    private View view;
    private ArrayList<JSONObject> arrayList;
    private BaseAdapter mAdapter;
    private LinearLayout lin;
    public PreferentialSmallFragmentV4(){
    }
    public PreferentialSmallFragmentV4(int cid) {
        this.cid = cid;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout attributes are not resolved against
        // container.
        view = inflater.inflate(R.layout.promotion_small_v4, null);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mActivity must be set before getViews, since the adapter and the intent extras read in
        // getDiscountList both need it; view already exists because onCreateView ran earlier.
        mActivity = getActivity();
        getViews();
    }
    private void getViews() {
        lin = (LinearLayout) view.findViewById(R.id.lin);
        arrayList = new ArrayList<>();
        // The adapter is built once per call through the overridable hook and wraps the same list
        // object passed to the loader.
        mAdapter = newAdapter(mActivity, arrayList);
        Common.println("getViews");
        getDiscountList();
    }
    /** 列表的适配器：小图样式；大图样式 PreferentialBigFragmentV4 换成它的适配器。 */
    protected BaseAdapter newAdapter(Activity activity, ArrayList<JSONObject> list) {
        return new PreferentialSmallAdapterV4(activity, list);
    }
    private void getDiscountList() {
        Map<String, String> map = new HashMap<>();
        map.put("t", "2");
        // The category id goes out as text, e.g. cid 5 becomes "5"; "t" is always "2".
        map.put("c", cid + "");
        // On the offer search screen the typed keyword goes out as "n", as the shop and food searches send it.
        if (!TextUtils.isEmpty(mActivity.getIntent().getStringExtra("keywords"))) {
            map.put("n", mActivity.getIntent().getStringExtra("keywords"));
        }
        PullToRefreshV1 ptr = new PullToRefreshV1(mActivity);
        // The placeholder is registered before getView so it is in place when the loader starts.
        setNullJSONObj(ptr);
        View v = ptr.getView(Constant.MALL_PROMOTION_LIST, map, arrayList, mAdapter, new PullToRefreshV1.IPullToRefreshListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                JSONObject jsonObject = arrayList.get(position);
                Common.println("jsonObject:" + jsonObject);
                // optInt yields 0 when "id" is missing or not a number, and that 0 is then passed
                // on as pid.
                int pid = jsonObject.optInt("id");
                Intent intent = new Intent(mActivity, PreferentialDetailsActivityV3.class);
                intent.putExtra("pid", pid);
                startActivity(intent);
            }

            @Override
            public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
                // Keeps the field pointing at the loader's list, so later taps index the rows it
                // reported.
                arrayList = mArrayList;
            }
        });
        lin.addView(v);
    }

    /**
     * Builds a placeholder row with id -1 and the text "null" in every other field the rows use,
     * and gives it to PullToRefreshV1 as its null node.
     */
    private void setNullJSONObj(PullToRefreshV1 ptr) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", -1);
            json.put("p", "null");
            json.put("n", "null");
            json.put("a", "null");
            json.put("st", "null");
            json.put("et", "null");
            json.put("sn", "null");
            ptr.setNullJsonNode(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
