/*
 * Shows a paged list of order entries fetched from the server with type parameter "3".
 * onActivityCreated looks up the views, wraps the shared list in an adapter and requests page 1.
 * onScroll records the last visible row, and when scrolling stops on the footer row
 * onScrollStateChanged advances pi and fetches the next page. Each successful response appends its
 * "d" entries to the same list. Tapping a row whose "t" is -3 and whose "gid" and "oid" are
 * positive opens the order details screen.
 */
package com.garravio.brinotra.user.groupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ========== 我的团购 Fragment ==========
 */
public class MyGrouponLastFragment extends Fragment implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener 
{
	private View 									view;
	private Activity 								mActivity;
	private MyGrouponAdapter 						mAdapter;
	private LoadingView 							mLoadingView;
	private PullToRefreshListView 					mPullToRefreshListView;
	private ListView 								mListView;
	private View 									listviewFooter,loading;
	private List<JSONObject>						list;
	private final int 								GET_CUSTOMERS_LIST=0;
	/**
	 * Set by onScroll to the ListView position of the last visible row, which counts the footer
	 * row too.
	 */
	private int										visibleLastIndex=0;
	/**
	 * pi is the 1-based page number and ps the page size; both are sent with every request.
	 */
	private int										pi=1;
	private int 									ps=10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// Kept so getViews can find the child views; onActivityCreated runs after this, so the
		// field is set by then.
		view= inflater.inflate(R.layout.my_customers_list, container,false);
		return view;
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.mActivity = getActivity();

		// Order matters: setAdapter needs mListView from getViews, and getList needs both list and
		// mAdapter.
		getViews();
		setAdapter();
		
		getList();
	};
	
	private void getViews() 
	{
		listviewFooter = LayoutInflater.from(this.mActivity).inflate(R.layout.listview_footer, null);
		// The round footer is hidden; only the load-more row is toggled, shown while a later page
		// loads.
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);

		mLoadingView= (LoadingView) view.findViewById(R.id.loadingpage);
		// A retry re-requests the current pi, so a failed first page is loaded again as page 1.
		this.mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				getList();
			}
		});
		
		mPullToRefreshListView= (PullToRefreshListView) view.findViewById(R.id.list);
		this.mListView= mPullToRefreshListView.getRefreshableView();
		// The footer is added before setAdapter is called, which older ListView versions require.
		this.mListView.addFooterView(listviewFooter);
		
		this.mListView.setOnScrollListener(this);
		this.mListView.setOnItemClickListener(this);
	}
	
	private void setAdapter() 
	{
		this.list= new ArrayList<JSONObject>();
		// The adapter shares this list, so rows appended in getList appear after
		// notifyDataSetChanged without building a new adapter.
		this.mAdapter = new MyGrouponAdapter(this.mActivity,this.list,3,null);
		this.mListView.setAdapter(this.mAdapter);
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) 
	{
		// The position counts list rows and the footer row; tapping the footer gives position ==
		// list.size() and opens nothing.
		if (position >= this.list.size()) {
			return;
		}
		JSONObject jsonObject=this.list.get(position);
		int gid=jsonObject.optInt("gid");
		int oid=jsonObject.optInt("oid");
		// For example t = -3, gid = 5 and oid = 7 opens the details with those extras; a missing
		// gid becomes 0 through optInt and nothing opens.
		if (jsonObject.optInt("t")==-3&&gid>0&&oid>0)
		{
			Intent orderDetailsIntent = new Intent(this.mActivity, MyGrouponDetailsActivity.class);
			orderDetailsIntent.putExtra("gid", gid);
			orderDetailsIntent.putExtra("oid", oid);
			this.mActivity.startActivity(orderDetailsIntent);
		}
	}

	private void getList()
	{
		// Only the first page uses the full-page loading view; later pages show the footer row
		// instead.
		if (this.pi==1) 
		{
			this.mLoadingView.setShowLoading(true);
		}
				
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi",""+this.pi);
		map.put("ps",""+this.ps);
		map.put("t","3");
		WebAPI.getInstance(this.mActivity).requestPost(Constant.GET_CUSTOMERS_LIST,map, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) 
				{
					try 
					{
						JSONObject jsonObject=new JSONObject(response);
						// Success is 1, which appends the page; -1 only stops the loading view; -2
						// shows the server message; any other value changes nothing.
						int result=CheckCallback.checkHttpResult(mActivity, jsonObject);
						if(result==1)
						{
							mLoadingView.setVisibility(View.GONE);
							loading.setVisibility(View.GONE);
							
							// An empty first page shows the no-orders text; an empty later page
							// only hides the footer, leaving the list unchanged.
							if (jsonObject.optJSONArray("d").length()>0) 
							{
								for (int i = 0; i <jsonObject.optJSONArray("d").length(); i++) 
								{
									// Entries are appended, never cleared, so pages stack up in
									// request order.
									list.add(jsonObject.optJSONArray("d").getJSONObject(i));
								}
								mAdapter.notifyDataSetChanged();
							}else
							{
								if (pi==1) 
								{
									mLoadingView.setNoData(mActivity.getString(R.string.my_groupon_last_fragment_not_order));
								}
							}
						}else if (result==-1)
						{
							mLoadingView.setShowLoading(false);
						}else if (result==-2) 
						{
							mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jsonObject));
						}
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) 
			{
				Common.println("error:"+error.getMessage());
				loading.setVisibility(View.GONE);
				// On a later page pi is rolled back, so the next scroll to the footer retries the
				// same page instead of skipping it.
				if (pi==1) 
				{
					mLoadingView.setShowLoading(false);
				}else 
				{
					pi--;
				}
			}
		});
	}
	
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
		int itemsLastIndex = this.mAdapter.getCount() - 1;
		// Equals the adapter count, which is the footer's ListView position: with 10 rows at
		// positions 0 to 9, the footer is at 10.
		int lastIndex = itemsLastIndex + 1;

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
		{
			if ((visibleLastIndex == lastIndex)) 
			{
				// pi is advanced before the request and rolled back only on a network error, so
				// every idle scroll to the footer asks for the next page again, even after an
				// empty page.
				pi++;
				getList();

				loading.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount)
	{
		// For example, first visible 5 with 6 rows visible gives 10, matching lastIndex when 10
		// rows are loaded.
		visibleLastIndex = firstVisibleItem+ visibleItemCount - 1;
	}
}
