/*
 * Shows the waiting sale tickets. Like the settled tab, it builds a pull-to-refresh list that
 * requests the sale-ticket list endpoint, here with type "1". Tapping a row opens the ticket
 * detail screen for that row's cid. When this fragment receives the refund-reason result code, it
 * forwards that code to the host activity and rebuilds the list from scratch.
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
import com.garravio.brinotra.user.groupon.MyRefundReasonActivity;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MySaleTicketsWaitFragment extends Fragment {

    private Activity mActivity;

    private View view;

    private MySaleTicketsAdapter mAdapter;
    private ArrayList<JSONObject> arrayList;
    private List<JSONObject> list;
    private LinearLayout lin;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field so getViews can find the list container inside it, both at start and on
        // every rebuild.
        view = inflater.inflate(R.layout.my_customers_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();

        getViews();
    }

    private void getViews() {
        lin = (LinearLayout) view.findViewById(R.id.lin);
        // Removing the previous child matters because getViews runs again after a refund result;
        // without it, a second list would stack under the first.
        lin.removeAllViews();


        arrayList = new ArrayList<JSONObject>();
        // A fresh list and adapter are made on each build so a reload keeps no rows from the
        // previous one.
        mAdapter = new MySaleTicketsAdapter(mActivity, arrayList, 1);
        Map<String, String> map = new HashMap<String, String>();

        map.put("t", "1");

        View view = new PullToRefresh(mActivity).getView(Constant.GET_SALE_TICKETS_LIST, map, arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
                // Reads the arrayList field, which onDataLoaded swaps for the list PullToRefresh
                // loaded, so the position matches the rows shown.
                JSONObject jsonObject = arrayList.get(arg2);
                Intent intent = new Intent(mActivity, MySaleTicketsActivity.class);
                int cid = jsonObject.optInt("cid");
                intent.putExtra("cid", cid);
                mActivity.startActivityForResult(intent, 1000);
            }

            @Override
            public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
                arrayList = mArrayList;
            }
        });
        lin.addView(view);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the refund-reason result code reloads; the request code is ignored. Passing the
        // code to the host's setResult hands it on to whoever started the host activity.
        if (resultCode == MyRefundReasonActivity.REFUND_REASON) {
            mActivity.setResult(MyRefundReasonActivity.REFUND_REASON);
            getViews();
        }
    }
}
