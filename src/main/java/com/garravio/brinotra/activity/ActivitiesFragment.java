/*
 * Shows the paged mall activity list in a pull-to-refresh list, loading ten rows per page from the
 * promotion-list endpoint. onActivityCreated builds the views and adapter and then requests page
 * 1, and setActivitiesList appends each reply to the shared list behind the adapter. pageIndex,
 * downRefresh and noMoreData are shared by the scroll, refresh and reply paths: a pull-down resets
 * to page 1, reaching the footer asks for the next page, and a failed reply steps pageIndex back.
 * Tapping a row opens its details screen by id.
 */
package com.garravio.brinotra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.GgsjcUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needed because of the extra constructor; Android recreates fragments through the empty
 * constructor, so after recreation isShowBack falls back to true.
 */
@SuppressLint("ValidFragment")
public class ActivitiesFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
	
	private Activity mActivity;
	private View view;
	private LinearLayout back;
	private TextView title;
	public ListView mlistView;
	public ActivitiesAdapter mAdapter;
	public List<JSONObject> list;
	private View listviewFooter;//listview底部视图
	private View loading;//加载更多数据的
	private LoadingView mLoadingView;
	private PullToRefreshListView mPullToRefreshListView;
	public final int GET_MALLPROMOTIONLIST=1;
	
	public int pageIndex=1;
	public int pageSize=10;
	
	/**
	 * True while a pull-down refresh is in flight; it keeps the full-page loading view hidden and
	 * tells the reply handler to end the refresh animation and replace the old rows.
	 */
	private boolean downRefresh=false;
	
	/**
	 * Set when a later page comes back empty; it blocks further scroll loads until onRefresh
	 * clears it.
	 */
	private boolean noMoreData=false;
	
	private boolean isShowBack=true;
	
	public ActivitiesFragment(){

	}
	
	public ActivitiesFragment(boolean isShowBack){
		this.isShowBack=isShowBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity=getActivity();
		view=inflater.inflate(R.layout.activities_fragment, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// setupViews must run first, because setAdapter uses mlistView and getActivitiesList uses
		// mLoadingView, loading and list.
		setupViews();
		setAdapter();
		getActivitiesList();
		super.onActivityCreated(savedInstanceState);
	}
	
	public void setupViews(){
		//底部加载视图
		listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
		// The footer is used only for its load-more part.
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		//底部加载更多数据显示的布局
		loading=(LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
		//加载视图
		mLoadingView=(LoadingView)view.findViewById(R.id.loadingpage);
		// Tapping the failure view retries with the current pageIndex.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivitiesList();
			}
		});
		mPullToRefreshListView=(PullToRefreshListView)view.findViewById(R.id.list);
		mlistView=mPullToRefreshListView.getRefreshableView();
		back=(LinearLayout)view.findViewById(R.id.new_back);
		/**部分应用类型使用专用的顶部返回按钮样式*/
		ImageView leftImg = (ImageView) view.findViewById(R.id.left_img);
		if (TjdycUtil.isTjdycByAppType(mActivity) || CydycUtil.isCydycByAppType(mActivity) || GgsjcUtil.isGgsjcByAppType(mActivity)) {
			leftImg.setImageResource(R.drawable.title_back_style);
		}
		
		// When the back button is hidden it keeps its space and gets no click listener.
		if (isShowBack==false) {
			back.setVisibility(View.INVISIBLE);
		}else {
			back.setOnClickListener(this);
		}
		
		title=(TextView)view.findViewById(R.id.text);
		title.setText(R.string.activities_fragment_mall_activity);
		// The footer is added here, before setAdapter sets the adapter, so it sits after the last
		// data row.
		mlistView.addFooterView(listviewFooter);
		mlistView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}
	
	private void setAdapter(){
		list=new ArrayList<JSONObject>();
		mAdapter=new ActivitiesAdapter(mActivity,R.layout.activities_item,list);
		mlistView.setAdapter(mAdapter);
	}
	
	
	
	
	
	/**
	 *@category 请求获取活动列表
	 */
	public void getActivitiesList(){
		// The full-page loader covers only the first load; refreshes and later pages show their
		// own indicators.
		if(pageIndex==1&&!downRefresh){
			mLoadingView.setShowLoading(true);
		}
		Map<String,String> map=new HashMap<String, String>();
		// Both paging values are sent as decimal strings, for example pi "2" and ps "10".
		map.put("pi",pageIndex+"");
		map.put("ps", pageSize+"");
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_MALLPROMOTIONLIST, map,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					setActivitiesList(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:"+error.getMessage());
				loading.setVisibility(View.GONE);
				if(downRefresh){
					mPullToRefreshListView.onRefreshComplete();
					downRefresh=false;
				}
				// A failed later page gives back the page number it was given; a failed page 1
				// shows the failure view only if nothing is on screen yet.
				if(pageIndex>1){
					pageIndex--;
				}else if(list.isEmpty()){
					mLoadingView.setShowLoading(false);
				}else{
					mLoadingView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * @category 拿到活动列表数据并显示
	 * @param jObj 拿到活动列表的数据
	 */
	public void setActivitiesList(JSONObject jObj){
		try {
			loading.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			// downRefresh is read before it is cleared, so the rows are still replaced later on.
			boolean refreshed=downRefresh;
			if(downRefresh){
				mPullToRefreshListView.onRefreshComplete();
				downRefresh=false;
			}
			// A result of 1 means success and -1 shows the failure view; any other value leaves
			// the screen as it is.
			int result=CheckCallback.checkHttpResult(mActivity,jObj);
			if(1!=result&&pageIndex>1){
				pageIndex--;
			}
			if(1==result){
				JSONArray listData=jObj.getJSONArray("d");
				if(listData.length()>0){
					// On a refresh, old rows are cleared only once new rows have arrived, so an
					// empty reply leaves the old list shown.
					if(refreshed){
						list.removeAll(list);
					}
					for (int i = 0; i < listData.length(); i++) {
						list.add(listData.optJSONObject(i));
					}
					mAdapter.notifyDataSetChanged();
				}else {
					// An empty first page shows the no-data view, while an empty later page only
					// marks the end of the data.
					if(pageIndex==1){
						mLoadingView.setNoData();
					}else{
						noMoreData=true;
					}
				}
			}else if(-1==result){
				mLoadingView.setShowLoading(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.new_back){
			mActivity.finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
		// Positions at or past the data size belong to the footer and are ignored.
		if(position>=list.size()){
			return;
		}
		int pid=list.get(position).optInt("id");
		Intent intent = new Intent(mActivity,ActivitiesDetailsActivityV3.class);
		intent.putExtra("pid", pid);
		startActivity(intent);
	}
	
	private int visibleLastIndex = 0;   //最后的可视项索引
	private int datasize=0;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1;    //数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项
		// lastIndex is the footer's position; with 10 rows the footer is index 10, so page 2 is
		// requested when it becomes the last visible item after scrolling stops. The
		// loading-visibility check stops a second request while one is pending.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && loading.getVisibility()!=View.VISIBLE && !noMoreData){
			// pageIndex is advanced before the request and stepped back if the request
			// fails.
			pageIndex++;
			getActivitiesList();
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last visible position is recorded on every scroll for onScrollStateChanged to
		// compare.
		visibleLastIndex=firstVisibleItem+visibleItemCount-1;
	}
	
	@Override
	public void onRefresh() {
		downRefresh=true;
		noMoreData=false;
		// The list is cleared only when the refreshed page arrives with rows.
		pageIndex=1;
		getActivitiesList();
	}

	public interface Callback {
		public void startFragment();
	}
}
