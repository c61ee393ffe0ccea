/*
 * Shows one tab of the movie-order screen. Once the host activity exists, it takes the container
 * from the inflated layout and builds an adapter over an empty list. It then asks PullToRefresh
 * for a list view bound to the movie-order endpoint with t set to 3 and adds that view to the
 * container. Tapping a row opens MyMovieTicketsActivityV2 with that row's oid. onCreateView must
 * run before onActivityCreated, since getViews reads the view it stored.
 */
package com.garravio.brinotra.user.movie;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The lint check is suppressed because of the constructor that takes the activity. A fragment
 * recreated by the system uses the empty constructor, so mActivity is then taken from getActivity().
 */
@SuppressLint("ValidFragment")
public class MyMovieOrderListLastFragment extends Fragment {

    private static final String TAG = "======== MyMovieOrderListWaitFragment ========\n";

    private View view;
    private LinearLayout lin;
    private ArrayList<JSONObject> arrayList;
    private MyMovieOrderListAdapterV2 mAdapter;
    private MyMovieOrderListActivityV2 mActivity;

    public MyMovieOrderListLastFragment() {

    }

    public MyMovieOrderListLastFragment(MyMovieOrderListActivityV2 activity) {
        this.mActivity = activity;
        Common.println(TAG);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only replaces a missing reference; the cast throws if the host is some other activity
        // type.
        if (mActivity == null) {
            mActivity = (MyMovieOrderListActivityV2) getActivity();
        }
        getViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, since the fragment manager attaches the
        // returned view.
        this.view = inflater.inflate(R.layout.my_movie_fragment_v2, container, false);
        return this.view;
    }

    private void getViews() {
        Common.println(TAG+"getViews()");
        this.lin = (LinearLayout) this.view.findViewById(R.id.my_movie_fragment_v2_lin);

        arrayList = new ArrayList<>();
        // A null listener means the pay buttons in these rows get no click handler.
        mAdapter = new MyMovieOrderListAdapterV2(mActivity, arrayList, null);

        Map<String, String> map = new HashMap<String, String>();
        // t=3 asks for the last orders, as the groupon and sale last-order tabs do; the wait tab
        // sends 1 and the already-used tab 2.
        map.put("t", "3");
        // The same list instance backs the adapter and is handed to PullToRefresh along with the
        // endpoint and the parameter map.
        View view = new PullToRefresh(mActivity).getView(Constant.GET_MOVIE_ORDER_LIST, map,
                arrayList, mAdapter,
                new PullToRefresh.IPullToRefreshListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Reads the field, which onDataLoaded may have replaced with the list
                        // PullToRefresh passes back, so the tapped position indexes that list.
                        JSONObject jsonObject = arrayList.get(position);
                        Intent intent = new Intent();
                        intent.setClass(mActivity, MyMovieTicketsActivityV2.class);
                        intent.putExtra("oid", jsonObject.optString("oid"));
                        startActivity(intent);
                    }

                    @Override
                    public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
                        // Only the field changes here; the adapter keeps the list it was built
                        // with.
                        arrayList = mArrayList;
                    }
                });
        // The list view built above goes into the container found at the start of getViews.
        lin.addView(view);
    }
}
