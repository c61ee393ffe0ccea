/*
 * Shows a pull-to-refresh list of cinemas, seeded with the JSON text that the launching intent
 * passes under "json". The list, its adapter and a listener go to PullToRefresh, whose view is
 * added to the layout. The listener's onDataLoaded replaces the activity's list, and onItemClick
 * reads from it. Tapping a row opens the film list for that cinema's sid, or a web page when the
 * row carries a non-empty "url". The header's left button closes the activity.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CinemaActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout lin;
	/**
	 * Rows read by onItemClick; it starts as the list given to the adapter and is replaced by
	 * whatever list onDataLoaded receives.
	 */
	private ArrayList<JSONObject> list;
	private CinemaListAdapter adapter;
	private String jsonString="";
	private Header header;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cinema_activity);
		// getStringExtra yields null when the extra is absent, replacing the "" default.
		jsonString =  getIntent().getStringExtra("json");
		Common.println("jsonString:"+jsonString);
		// getView must run first, because setView needs lin, list and adapter to be created.
		getView();
		setView();
	}
	
	private void getView(){
		lin=(LinearLayout)findViewById(R.id.lin);
		header=(Header)findViewById(R.id.header);
		header.setHeaderText(R.string.movie_cinema_activity_cinema_list);
		// Header clicks go to onClick below, which acts only on the new_back id.
		header.setLeftClickListener(this);
		list=new ArrayList<JSONObject>();
		adapter=new CinemaListAdapter(CinemaActivity.this, list);
	}
	
	private void setView(){
	    
		// Left empty, so the cinema list request sends no extra fields.
		Map<String,String> params=new HashMap<String, String>();
        
        PullToRefresh.IPullToRefreshListener mIPullToRefreshListener=new PullToRefresh.IPullToRefreshListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {
	        	JSONObject jsonObject=list.get(position);
	        	Common.println("jsonObject:" + jsonObject);
	        	
	        	Intent intent=new Intent(CinemaActivity.this,MovieListActivityV3.class);
				intent.putExtra("sid", jsonObject.optInt("sid"));
				// TextUtils.isEmpty covers both null and "". A row whose url is "" opens
				// MovieListActivityV3 with its sid; a row with a url replaces the intent, so the
				// sid extra is not sent.
				if (TextUtils.isEmpty(jsonObject.optString("url")) || jsonObject.optString("url") == null) {
				} else {
					intent = new Intent(CinemaActivity.this,NewWebViewActivity.class);
					intent.putExtra("preActivity", getLocalClassName());
					intent.putExtra("url", jsonObject.optString("url"));
				}
				startActivity(intent);
	        }
	        
	        @Override
	        public void onDataLoaded(JSONObject response,
	                ArrayList<JSONObject> mArrayList) {
	            list= mArrayList;
	        }
        };
        PullToRefresh mPullToRefresh=new PullToRefresh(this);
        // The initial JSON, the list and the adapter are all handed to PullToRefresh, which builds
        // the view that is then added to lin.
        View view=mPullToRefresh.getView(Constant.GET_CINEMA_LIST, params, jsonString, list, adapter, mIPullToRefreshListener);
		lin.addView(view);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;
		default:
			break;
		}
	}
}
