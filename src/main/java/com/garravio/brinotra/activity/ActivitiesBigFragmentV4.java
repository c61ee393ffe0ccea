/*
 * A fragment that lists mall activities as large cards in a pull-to-refresh view. Once its
 * activity exists, it builds an ActivitiesBigAdapterV4 over a list and asks PullToRefreshV1 for a
 * view that loads Constant.MALL_ACTIVITY_LIST with t=1. It then adds that view to the lin
 * container. It registers a placeholder object with id -1, which the adapter draws as the expired
 * heading. Tapping a row opens ActivitiesDetailsActivityV4 with that row's id as "pid".
 */
package com.garravio.brinotra.activity;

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
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefreshV1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesBigFragmentV4 extends Fragment{
    
    private View view;
    private Activity mActivity;
    private ActivitiesBigAdapterV4 mAdapter;
    private ArrayList<JSONObject> arrayList;
    private LinearLayout lin;
    
    /**
     * A public no-argument constructor lets the framework re-create the fragment.
     */
    public ActivitiesBigFragmentV4(){
       
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activities_big_v4, null);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = this.getActivity();
        // Views are built here, once both the root from onCreateView and the host activity are
        // available.
        getViews();
    }
    
    private void getViews(){
        lin = (LinearLayout)view.findViewById(R.id.lin);
        arrayList = new ArrayList<JSONObject>();
        mAdapter = new ActivitiesBigAdapterV4(mActivity, arrayList);
        Map<String, String> map = new HashMap<String, String>();
        map.put("t", "1");
        PullToRefreshV1 ptr = new PullToRefreshV1(mActivity);
        // The placeholder is registered before getView so PullToRefreshV1 has it when it builds
        // the view.
        setNullJSONObj(ptr);
        // This local view is the pull-to-refresh view and is separate from the fragment's root
        // field.
        View view = ptr.getView(Constant.MALL_ACTIVITY_LIST,map, arrayList, mAdapter,
                new PullToRefreshV1.IPullToRefreshListener() {
                    
                    @Override
                    public void onItemClick(AdapterView<?> parent, View clickedView,
                            int position, long id) {
                        JSONObject jsonObject = arrayList.get(position);
                        Common.println("jsonObject:"+jsonObject);
                        // optInt returns 0 when "id" is absent; the placeholder row yields -1.
                        int pid = jsonObject.optInt("id");
                        Intent intent = new Intent(mActivity,ActivitiesDetailsActivityV4.class);
                        intent.putExtra("pid", pid);
                        startActivity(intent);
                    }
                    
                    @Override
                    public void onDataLoaded(JSONObject jsonObject,
                            ArrayList<JSONObject> mArrayList) {
                        // Keeps the loaded list so onItemClick indexes the same data the adapter
                        // shows.
                        arrayList = mArrayList;
                    }
                });
        lin.addView(view);
    }
    
    private void setNullJSONObj(PullToRefreshV1 ptr){
        JSONObject json = new JSONObject();
        try {
            // The id -1 is what the adapter checks for; the other fields hold the literal string
            // "null".
            json.put("id", -1);
            json.put("p", "null");
            json.put("n", "null");
            json.put("a", "null");
            json.put("st", "null");
            json.put("et", "null");
            json.put("sn", "null");
            ptr.setNullJsonNode(json);
        } catch (JSONException e) {
            // If building the object fails, the placeholder is never registered.
            e.printStackTrace();
        }
    }
}
