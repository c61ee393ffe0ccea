/*
 * Builds a mall activity list whose row layout and request filter come from the fragment's
 * arguments. type picks the small or big row adapter, and cid, scid and an optional hrefName go
 * into the request map. PullToRefreshV1 loads the data, builds the list view and reports back, and
 * that view is added to the lin container. A tapped row opens its url in a web view if it has one,
 * otherwise the activity details screen for its id.
 */
package com.garravio.brinotra.activity;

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
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.pull.PullToRefreshV1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesFragmentV5 extends Fragment {
	
	private Activity mActivity;
	
	private LinearLayout lin;
	
	private View view;
	
	private ArrayList<JSONObject> arrayList;
	
	private BaseAdapter mAdapter;
	
	private int type=1;
	
	private int cid=0;
	
	private int scid=0;
	
	private String hrefName="";
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.activities_fragment_v5, null);
		return view;
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity=getActivity();
		//获取类型
		type=getArguments().getInt("type", 1);
		cid=getArguments().getInt("cid", 0);
		scid=getArguments().getInt("scid", 0);
		hrefName=getArguments().getString("hrefName");
		Common.println("type:"+type+":cid:"+cid+":scid:"+scid+":hrefName:"+hrefName);
		getViews();
		
	}
	
	/**
	 * @category 初始化
	 */
	private void getViews(){
		lin=(LinearLayout)view.findViewById(R.id.lin);
		
		arrayList=new ArrayList<JSONObject>();
		
		if(type==1){
			mAdapter=new ActivitiesSmallAdapterV4(mActivity, arrayList);
		}else{
			mAdapter=new ActivitiesBigAdapterV4(mActivity, arrayList);
		}
		
		Map<String, String> map=new HashMap<String, String>();
		// t is always sent as "0".
		map.put("t", "0");
		map.put("cid", cid+"");
		map.put("scid", scid+"");
		
		// hrefName is sent only when it is non-empty, so a missing argument adds no key.
		if(!TextUtils.isEmpty(hrefName)){
			map.put("hrefName", hrefName);
		}
		
		PullToRefreshV1 ptr=new PullToRefreshV1(mActivity);
		
		// The placeholder node must be set before getView is called, which starts the list and its
		// loading.
		setNullJSONObj(ptr);
		
		View view = ptr.getView(Constant.MALL_ACTIVITY_LIST,map, arrayList, mAdapter, new PullToRefreshV1.IPullToRefreshListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = arrayList.get(position);
                Common.println("jsonObject:"+jsonObject);
                // The placeholder row from setNullJSONObj has id -1, so tapping it does nothing.
                if(jsonObject.optInt("id") != -1){
                    String url = "";
                    if(jsonObject.optString("url") != null){
                        url = jsonObject.optString("url");
                    }
                    // The literal text "null" is treated like a missing url.
                    if(!TextUtils.isEmpty(url) && !url.equals("null")){
        				Intent intent=new Intent(mActivity, NewWebViewActivity.class);
        				intent.putExtra("url", url);
        				intent.putExtra("preActivity", mActivity.getLocalClassName());
        				startActivity(intent);
                    }else{
                        int pid=jsonObject.optInt("id");
                        Intent intent = new Intent(mActivity,ActivitiesDetailsActivityV4.class);
                        intent.putExtra("pid", pid);
                        startActivity(intent);
                    }
                }
                
            }

            @Override
            public void onDataLoaded(JSONObject jObj, ArrayList<JSONObject> mArrayList) {
                // The field is pointed at the loader's list so that onItemClick indexes the same
                // rows that are shown.
                arrayList=mArrayList;
                Common.println("mArrayList=="+mArrayList);
            }
        });
		
		lin.addView(view);
	}
	
	/**
	 * @category 无数据时显示
	 * @param ptr
	 */
	private void setNullJSONObj(PullToRefreshV1 ptr){
        JSONObject json=new JSONObject();
        try {
            // The id of -1 is what marks this node as the placeholder in onItemClick.
            json.put("id",-1);
            json.put("p", "null");
            json.put("n", "null");
            json.put("a","null");
            json.put("st", "null");
            json.put("et", "null");
            json.put("sn", "null");
            ptr.setNullJsonNode(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
}
