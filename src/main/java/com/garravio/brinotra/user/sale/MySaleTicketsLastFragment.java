/*
 * Shows the settled sale tickets. Once the host activity exists, it places a pull-to-refresh list
 * into the layout's container; the list requests the sale-ticket list endpoint with type "3".
 * Tapping a row opens the ticket detail screen for that row's cid.
 */
package com.garravio.brinotra.user.sale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @描述 特卖券 已结
 */
public class MySaleTicketsLastFragment extends Fragment {

    private Activity mActivity;

    private View view;

    private MySaleTicketsAdapter mAdapter;
    private ArrayList<JSONObject> arrayList;
    private List<JSONObject> list;
    private LinearLayout lin;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in a field because getViews later looks up the list container
        // inside it.
        view = inflater.inflate(R.layout.my_customers_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getViews passes mActivity to the adapter and to PullToRefresh, so it has to be read
        // before getViews runs.
        mActivity = getActivity();

        getViews();
    }

    private void getViews() {
        lin = (LinearLayout) view.findViewById(R.id.lin);
        // Clearing the container first means a repeated call swaps in a new list view instead of
        // stacking another one below it.
        lin.removeAllViews();


        arrayList = new ArrayList<JSONObject>();
        mAdapter = new MySaleTicketsAdapter(mActivity, arrayList, 1);
        Map<String, String> map = new HashMap<String, String>();

        // The parameter t selects which tickets the server returns: this tab asks for "3", while
        // the waiting tab asks for "1".
        map.put("t", "3");

        View view = new PullToRefresh(mActivity).getView(Constant.GET_SALE_TICKETS_LIST, map, arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
                // The row comes from the arrayList field, which onDataLoaded replaces with the
                // list PullToRefresh loaded, so the tapped position indexes the data currently
                // shown.
                JSONObject jsonObject = arrayList.get(arg2);
                Intent intent = new Intent(mActivity, MySaleTicketsActivity.class);
                int cid = jsonObject.optInt("cid");
                intent.putExtra("cid", cid);
                // Started from the host activity rather than the fragment, with request code 1000.
                mActivity.startActivityForResult(intent, 1000);
            }

            @Override
            public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
                arrayList = mArrayList;
            }
        });
        lin.addView(view);
    }

}
