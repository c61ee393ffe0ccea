/*
 * Fragment that shows a pull-to-refresh list of promotions from MALL_PROMOTION_LIST, filtered by
 * its "cid" and "scid" arguments. The "type" argument picks the small adapter for 1 and the big
 * adapter otherwise, and both receive the mall config's berserk-activities flag. Tapping a row
 * opens its "url" in a web view, or the details activity for its "id" when the url is empty or
 * "null". A placeholder row with id -1 is ignored.
 */
package com.garravio.brinotra.preferential;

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
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.pull.PullToRefreshV1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferentialFragmentV5 extends Fragment {
    private View view;

    private LinearLayout lin;

    private Activity mActivity;

    private ArrayList<JSONObject> arrayList;

    private BaseAdapter mAdapter;

    /**
     * Defaults to 1, the small-row layout, when the arguments give no "type".
     */
    private int type = 1;

    private int cid = 0;
    private int scid = 0;

    private boolean isShowBerserkActivities = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from XML are not applied.
        view = inflater.inflate(R.layout.preferential_fragment_v5, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // Arguments must be set before this runs, because getArguments is read without a null
        // check.
        type = getArguments().getInt("type", 1);
        cid = getArguments().getInt("cid", 0);
        scid = getArguments().getInt("scid", 0);
        isShowBerserkActivities = new MallConfigDB(mActivity).getMallConfig().getIsShowBerserkActivities();
        Common.println("type:" + type + ":cid:" + cid + ":scid:" + scid);
        getViews();
    }

    private void getViews() {
        lin = (LinearLayout) view.findViewById(R.id.lin);
        arrayList = new ArrayList<JSONObject>();
        if (type == 1) {
            mAdapter = new PreferentialSmallAdapterV4(mActivity, arrayList, isShowBerserkActivities);
        } else {
            mAdapter = new PreferentialBigAdapterV4(mActivity, arrayList, isShowBerserkActivities);
        }
        Map<String, String> map = new HashMap<String, String>();
        // The "t" parameter is always sent as "0"; only cid and scid vary per fragment.
        map.put("t", "0");
        map.put("cid", "" + cid);
        map.put("scid", scid + "");
        PullToRefreshV1 ptr = new PullToRefreshV1(mActivity);
        // The placeholder has to be set on the PullToRefreshV1 before getView builds the list.
        setNullJSONObj(ptr);
        View view = ptr.getView(Constant.MALL_PROMOTION_LIST, map, arrayList, mAdapter, new PullToRefreshV1.IPullToRefreshListener() {

            @Override
            public void onDataLoaded(JSONObject jsonObject,
                                     ArrayList<JSONObject> mArrayList) {
                // Keeps the list handed back by PullToRefreshV1, so that onItemClick looks up
                // positions in the list that was loaded.
                arrayList = mArrayList;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {

                JSONObject jsonObject = arrayList.get(position);
                // -1 is the id given to the placeholder in setNullJSONObj, so taps on it do
                // nothing.
                if (jsonObject.optInt("id") != -1) {
                    Common.println("jsonObject:" + jsonObject);
                    String url;
                    if (jsonObject.optString("url") != null) {
                        url = jsonObject.optString("url");
                    } else {
                        url = "";
                    }
                    // An empty url or the text "null" means the row has no web page, so its id
                    // opens PreferentialDetailsActivityV3 as "pid".
                    if (TextUtils.isEmpty(url) || url.equals("null")) {
                        int pid = jsonObject.optInt("id");
                        Intent intent = new Intent(mActivity, PreferentialDetailsActivityV3.class);
                        intent.putExtra("pid", pid);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mActivity, NewWebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                }
            }
        });
        lin.addView(view);

    }

    /**
     * Builds the placeholder node with id -1 and the text "null" in each display field, then hands
     * it to PullToRefreshV1 through setNullJsonNode.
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
