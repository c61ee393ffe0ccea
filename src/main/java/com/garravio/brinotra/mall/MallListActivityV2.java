/*
 * Shows a paged list of malls fetched by POST and routes the picked mall according to the launch
 * extras. onCreate reads the extras, builds the views, wires the listeners and attaches an adapter
 * to mArrayList, then calls getMallList for page 1. Scrolling to the bottom bumps pageIndex and
 * calls getMallList again, which appends rows to the same list; isLoadingList keeps a second
 * request from starting while one is pending. Picking a row stores its id and then finishes with
 * MALL_LIST, opens MainActivity, or, when isHXRegister is set, chains getMallConfig and
 * getVipCardSettingInfo before finishing. Choosing a city through CityListActivity resets to page
 * 1 and reloads.
 */
package com.garravio.brinotra.mall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.city.CityListActivity;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallListActivityV2 extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{
	private LinearLayout back,share;
	private TextView right_text,text,hxRegisterText;
	private ImageView right_img;
	public ListView mlistView;
	private String city;
	private View listviewFooter;
	private View loading;
	public LoadingView mLoadingView;
	public MallListAdapterV2 mAdapter;
	private List<JSONObject> mArrayList;
	public final int GET_MALLLIST = 1;
	/**
	 * Result code passed to setResult once a mall is chosen, both in onItemClick and after the
	 * settings download.
	 */
	public static final int MALL_LIST =500;
	/**
	 * "-1" in either field means no coordinates; getMallList adds lng and lat only when neither
	 * holds "-1".
	 */
	private String lng = "-1",lat ="-1";
	/**
	 * Read from the launch intent; when true the city filter is sent empty, the city-change label
	 * is hidden and picking a mall downloads its configuration first.
	 */
	private boolean isHXRegister = false;
	/**
	 * Read from the launch intent; together with checkMall returning 37 it makes back exit the
	 * process, and it makes a pick open MainActivity.
	 */
	private boolean isWS = false;

	/**
	 * Created in getMallConfig and dismissed by getMallConfig's error callback or by either
	 * callback in getVipCardSettingInfo.
	 */
	private LoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_list_v2);
		// The extras must be read before getViews and getMallList, because both branch on them.
		isWS = getIntent().getBooleanExtra("isWS", false);
		city = getIntent().getStringExtra("city");
		isHXRegister = getIntent().getBooleanExtra("isHXRegister", false);
		getViews();
		setOnClickListener();
		setAdapter();
		getMallList();
	
	}
	private void getViews(){
		// The footer holds the load-more indicator (loading), which stays hidden until
		// onScrollStateChanged requests a further page.
		listviewFooter = LayoutInflater.from(MallListActivityV2.this).inflate(R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
		mlistView = (ListView) findViewById(R.id.list);
		// The footer counts as one extra row after the data, so onItemClick and
		// onScrollStateChanged both allow for a position equal to the data count.
		mlistView.addFooterView(listviewFooter);
		back = (LinearLayout) findViewById(R.id.new_back);
		share = (LinearLayout) findViewById(R.id.new_share);
		right_text = (TextView) findViewById(R.id.right_text);
		text = (TextView) findViewById(R.id.text);
		hxRegisterText=(TextView) findViewById(R.id.hx_register_text);
		right_img = (ImageView) findViewById(R.id.right_img);
		share.setVisibility(View.VISIBLE);
		right_img.setVisibility(View.GONE);
		right_text.setVisibility(View.VISIBLE);
		// When checkMall returns 37 the city-change label is hidden and the title shows the group
		// string; otherwise the title shows the passed city or a choose-mall prompt.
		if(Common.checkMall(this)==37){
			right_text.setVisibility(View.GONE);
		}else{
			right_text.setText(R.string.mall_list_activity_v2_change_city);
		}
		if(Common.checkMall(this)==37){
			text.setText(R.string.mall_list_activity_v2_ws_group);
		}else{
			if(!TextUtils.isEmpty(getIntent().getStringExtra("city"))){
				text.setText(city);
			}else{
				text.setText(R.string.mall_list_activity_v2_choose_mall);
			}
			
		}
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getMallList();
				
			}
		});
		// Comes after the title and label choices above so that registration mode overrides them.
		if(isHXRegister){
			hxRegisterText.setVisibility(View.VISIBLE);
			right_text.setVisibility(View.GONE);
			text.setText(R.string.mall_list_activity_v2_change_city);
		}
	}
	private void setOnClickListener(){
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		mlistView.setOnItemClickListener(this);
		mlistView.setOnScrollListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.new_back){
			// On back, the process is exited only when checkMall returns 37 and isWS was passed;
			// otherwise the activity just finishes.
			if(Common.checkMall(MallListActivityV2.this)==37&&isWS){
				System.exit(0);
			}
			finish();
		}else if(v.getId()==R.id.new_share){
			// The share layout opens the city picker; onActivityResult acts on the result code
			// alone, not on request code 1000.
			Intent intent = new Intent(MallListActivityV2.this,CityListActivity.class);
			intent.putExtra("city", city);
			startActivityForResult(intent, 1000);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(Common.checkMall(MallListActivityV2.this)==37&&isWS){
				System.exit(0);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void setAdapter(){
		// The adapter keeps this same list object, so getMallList changes it in place and then
		// calls notifyDataSetChanged.
		mArrayList = new ArrayList<JSONObject>();
		mAdapter = new MallListAdapterV2(mArrayList,MallListActivityV2.this);
		mlistView.setAdapter(mAdapter);
	}

	public void getMallList(){
		// Set before the request so the scroll handler cannot start another page; both callbacks
		// clear it.
		isLoadingList = true;
		// Only the first page uses the full-screen loading view; later pages show the footer
		// indicator instead.
		if(pageIndex==1){
			mLoadingView.setShowLoading(true);
		}
		// Removes every occurrence of the localized city suffix string, so a city passed as a name
		// followed by that suffix is sent as the bare name.
		if(!TextUtils.isEmpty(city)&&city.contains(getResources().getString(R.string.mall_list_activity_v2_city))){
			city = city.replace(getResources().getString(R.string.mall_list_activity_v2_city), "");
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", pageIndex+"");
		map.put("ps", pageSize+"");
		// Registration mode overwrites the field, so it sends an empty city even after a city is
		// chosen.
		if(isHXRegister){
			this.city="";
		}
		map.put("c",this.city);
		if(!lng.equals("-1")&&!lat.equals("-1")){
			map.put("lng", lng);
			map.put("lat", lat);
		}
		
		WebAPI.getInstance(this).requestPost(Constant.GET_MALL_LISTT_V2, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				isLoadingList = false;
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A result of 1 fills the list, -1 switches the loading view to its failure
					// state, and any other value leaves the screen unchanged.
					int result = CheckCallback.checkHttpResult(MallListActivityV2.this, jsonObject);
					if(result == 1){
						mLoadingView.setVisibility(View.GONE);
						datasize = jsonObject.optInt("c");
						loading.setVisibility(View.GONE);
						JSONArray listData = jsonObject.getJSONArray("d");
						
						// On page 1 a non-empty reply replaces the rows; on later pages it appends
						// them. An empty later page changes nothing, since the footer is already
						// hidden above.
						if(listData.length()>0){
							if(pageIndex == 1){
								// Removing the list from itself empties it while keeping the
								// object the adapter holds.
								mArrayList.removeAll(mArrayList);
							}
							for(int i = 0;i<listData.length();i++){
								mArrayList.add(listData.optJSONObject(i));
							}
							mAdapter.notifyDataSetChanged();
						}else if(pageIndex == 1&&listData.length() == 0){
							mLoadingView.setNoData();
						}
					}else if(result ==-1){
						mLoadingView.setShowLoading(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} , new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:"+error.getMessage());
				isLoadingList = false;
				loading.setVisibility(View.GONE);
				// A failed later page steps pageIndex back, so the next trigger asks for the same
				// page again; for example, a failed page 3 leaves pageIndex at 2, and the next
				// scroll raises it to 3 again.
				if(pageIndex==1){
					mLoadingView.setShowLoading(false);
				}else{
					pageIndex--;
				}
			}
		});
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		// The footer sits at index getCount(), so lastIndex equals the number of data rows.
		int lastIndex = itemsLastIndex + 1; // 加上底部的loading view
		// Loads the next page only when scrolling has stopped, the footer is the last visible row
		// and the row count is a multiple of 10, the same as pageSize. For example, 20 rows give
		// lastIndex 20 and request the next page, while 15 rows fail the test and stop paging.
		if (!isLoadingList && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex&&lastIndex%10==0) {
			pageIndex ++;
			getMallList();
			loading.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Written by onScroll and read by onScrollStateChanged.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	private boolean isLoadingList = false;
	private int datasize = 0;
	public int pageIndex = 1;
	public int pageSize = 10;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// Position of the last visible row, counting the footer.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past the data size are the footer row and are ignored.
		if(position>=mArrayList.size()){
			return;
		}
		JSONObject jsonObject = mArrayList.get(position);
		if(jsonObject!=null){
			String mid = jsonObject.optString("id");
			// The row whose id is "158" is not stored as the selection; it opens
			// NewWebViewActivity at Constant.APP_LAPP_URL with that id passed as _mid.
			if(mid.equals("158")){
				Intent intent = new Intent(this, NewWebViewActivity.class);
				intent.putExtra("url", Constant.APP_LAPP_URL+"?_mid=158");
				startActivity(intent);
			}else{
				// Stored before branching; getMallConfig and getVipCardSettingInfo key their
				// database rows by Common.getMid.
				MallData.setMid(this, mid);
				if(isHXRegister) {
					getMallConfig();
				}else if(isWS){
					// Marks isFirstIn as false before starting MainActivity; commit writes
					// synchronously.
					SharedPreferences pref = getSharedPreferences("myActivityName",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("isFirstIn", false);
					editor.commit();
					Intent intent = new Intent(MallListActivityV2.this,MainActivity.class);
					startActivity(intent);
					finish();
				}else{
					setResult(MALL_LIST);
					finish();
				}
			}
		}
		
	}
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==CityListActivity.CITY_LIST){
			// The new city is read back from MallData rather than from the returned intent.
			city = MallData.getCity(MallListActivityV2.this);
			text.setText(city+getResources().getString(R.string.mall_list_activity_v2_choose_mall));
			// Going back to page 1 makes the reply replace the current rows instead of appending
			// to them.
			pageIndex=1;
			getMallList();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
	/**
	 * First step of the registration chain: it shows the dialog, stores the returned data object
	 * keyed by the current mid, then calls getVipCardSettingInfo.
	 */
	private void getMallConfig() {
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(MallListActivityV2.this,getResources().getString(R.string.mall_list_activity_v2_configuration_information));
		
		WebAPI.getInstance(this).requestPost(Constant.MALL_CONFIG, new HashMap<String, String>(), new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int result = CheckCallback.checkHttpResult(MallListActivityV2.this, jsonObject);
					if(result==1){
						jsonObject = jsonObject.optJSONObject("data");
						if(jsonObject!=null){
							Common.println("配置信息:"+jsonObject.toString());
							MallConfigDB confDB=new MallConfigDB(MallListActivityV2.this);
							confDB.insertMallInfo(Common.getMid(MallListActivityV2.this), jsonObject.toString());
							getVipCardSettingInfo();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.progressDialogDismiss();
			}
		});
		
	}

	/**
	 * Second step of the chain: it checks the m field directly instead of using CheckCallback, and
	 * on 1 stores d, sends the change-mall broadcast and finishes with MALL_LIST.
	 */
	private void getVipCardSettingInfo(){
		WebAPI.getInstance(this).requestPost(Constant.REGISTER_SETTING, new HashMap<String, String>(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Common.println("会员开卡时所需字段   = "+response);
				// The dialog is dismissed before parsing, so it closes whatever the reply holds.
				dialog.progressDialogDismiss();
				try {
					JSONObject jObject = new JSONObject(response);
					int m=jObject.optInt("m");
					if(m==1){
						jObject = jObject.optJSONObject("d");
						MallSettingDB settingDB=new MallSettingDB(MallListActivityV2.this);
						settingDB.insertMallSetting(Common.getMid(MallListActivityV2.this), jObject.toString());
						Common.println("sampletag------------sendChangeMallBroadcastReceiver");
						new Receiver().sendChangeMallBroadcastReceiver(MallListActivityV2.this);
						setResult(MALL_LIST);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.progressDialogDismiss();
			}
		});

	}
}
