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
 * The lint check is suppressed because of the constructor that takes the activity. If the system
 * recreates this fragment, it uses the empty constructor and mActivity is taken from the host activity.
 */
@SuppressLint("ValidFragment")
public class MyMovieOrderListAlreadyFragment extends Fragment {

    /**
     * The tag text names the wait fragment, so log lines from this class carry that name.
     */
    private static final String TAG = "======== MyMovieOrderListWaitFragment ========\n";

    private View view;
    private LinearLayout lin;
    private ArrayList<JSONObject> arrayList;
    private MyMovieOrderListAdapterV2 mAdapter;
    private MyMovieOrderListActivityV2 mActivity;

    public MyMovieOrderListAlreadyFragment() {

    }

    public MyMovieOrderListAlreadyFragment(MyMovieOrderListActivityV2 activity) {
        this.mActivity = activity;
        Common.println(TAG);

    }


    /**
     * The views are built here rather than in onCreateView because getViews needs the inflated
     * root in this.view and the activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivity == null) {
            mActivity = (MyMovieOrderListActivityV2) getActivity();
        }
        getViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.my_movie_fragment_v2, container, false);
        return this.view;
    }

    private void getViews() {
        Common.println(TAG+"getViews()");
        this.lin = (LinearLayout) this.view.findViewById(R.id.my_movie_fragment_v2_lin);

        arrayList = new ArrayList<>();
        // A null click listener is fine because this list never sets s to 1, the only branch that
        // wires the pay button.
        mAdapter = new MyMovieOrderListAdapterV2(mActivity, arrayList, null);

        Map<String, String> map = new HashMap<String, String>();
        // t=2 is sent as the list filter; the last-orders fragment sends 3.
        map.put("t", "2");
        View view = new PullToRefresh(mActivity).getView(Constant.GET_MOVIE_ORDER_LIST, map,
                arrayList, mAdapter,
                new PullToRefresh.IPullToRefreshListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // position is taken as a direct index; if the list view adds header rows, the
                        // position would have to be offset.
                        JSONObject jsonObject = arrayList.get(position);
                        Intent intent = new Intent();
                        intent.setClass(mActivity, MyMovieTicketsActivityV2.class);
                        intent.putExtra("oid", jsonObject.optString("oid"));
                        startActivity(intent);
                    }

                    @Override
                    public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
                        // The field is swapped to the list the loader returns, so item clicks
                        // index the same rows the adapter shows.
                        arrayList = mArrayList;
                    }
                });
        lin.addView(view);
    }
}
