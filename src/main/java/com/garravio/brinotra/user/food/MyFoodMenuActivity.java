/*
 * Shows the user's saved menus as a paged list loaded by POST from the list endpoint, with
 * pull-to-refresh and loading of further pages when the list is scrolled to its footer. getList
 * sends the page number and size, and setData merges the response's "d" array into the list that
 * the adapter shares. The refresh flag and pi decide whether a response replaces the list or is
 * appended to it. Buttons in each row call back into mClickListener, which opens the menu editor,
 * deletes through deleteMenu, or starts the QR scanner; onActivityResult then joins the scan
 * result with the remembered pn and passes it to FoodQRUtil.
 */
package com.garravio.brinotra.user.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.food.FoodMenuActivityV2;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.FoodQRUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFoodMenuActivity extends BaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener, View.OnClickListener {

	private PullToRefreshListView mPullToRefreshListView;

	private ListView mListView;

	/**
	 * The same instance is handed to MyFoodMenuAdapter, so changing it here and then calling
	 * notifyDataSetChanged is what updates the rows on screen.
	 */
	private List<JSONObject> list;

	private List<String> test;

	private MyFoodMenuAdapter mAdapter;

	private Header mHeader;

	private LoadingView mLoadingView;

	/**
	 * True while a pull-to-refresh request is in flight: getList then skips the full-page loading
	 * view, and setData replaces the list and closes the pull indicator.
	 */
	private boolean refresh = false;

	/**
	 * loading is the footer's load-more section; it is shown for scroll-triggered page loads and
	 * hidden again on every response or error.
	 */
	private View loading, listviewFooter;

	/**
	 * Written by onScroll and read by onScrollStateChanged to tell whether the footer position is
	 * on screen.
	 */
	private int visibleLastIndex = 0;

	/**
	 * pi is the page sent to the server, starting at 1 and raised by one per scroll load; ps is
	 * sent as the page size, and setData multiplies the two to judge whether more rows remain.
	 */
	private int pi = 1, ps = 10;

	/**
	 * Set by setData when the server's "c" exceeds the rows requested so far; only while it is
	 * true does scrolling to the bottom load the next page.
	 */
	private boolean pageTurn;

	private TextView list_note;

	private LoadingDialog dialog;

	private boolean isUpData = true;

	/**
	 * Set from the row whose send button was tapped last, and read after the scanner returns; a
	 * later tap overwrites it.
	 */
	private String pn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_food_menu_activity);
	
		// getViews must run first because setAdapter uses mListView, and getList must run last
		// because its responses fill the adapter's list.
		getViews();
		setAdapter();
		getList();
	}

	private void getViews() {
		mHeader = ((Header) findViewById(R.id.header));
		mHeader.setHeaderText(R.string.my_food_menu_activity_header_text);
		// The footer is inflated without a parent, and its round part is hidden so that only the
		// load-more section is used.
		listviewFooter = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getList();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The footer is added before setAdapter runs, which older ListView versions require.
		mListView.addFooterView(listviewFooter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		mHeader.setLeftClickListener(this);
	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		mAdapter = new MyFoodMenuAdapter(this, list, mClickListener);
		mListView.setAdapter(mAdapter);
	}

	private void getList() {
		// The full-page loading view appears only for the initial first-page load, not for a pull
		// refresh or for later pages.
		if (pi == 1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", "" + pi);
		map.put("ps", "" + ps);
		WebAPI.getInstance(this).requestPost(Constant.GET_MY_MENU_LIST, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							setData(new JSONObject(response));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
						loading.setVisibility(View.GONE);
						if (refresh) {
							mPullToRefreshListView.onRefreshComplete();
							refresh = false;
						} else if (pi > 1) {
							pi--;
						}
						Common.println("error:" + error.getMessage());
					}
				});
	}

	private void setData(JSONObject jsonObject) {
		// Only result 1 is handled as data; -1 just hides loading, and -2 shows the message that
		// CheckCallback extracts.
		int m = CheckCallback.checkHttpResult(this, jsonObject);
		if (m == 1) {
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			// An empty "d" shows the no-data text only on page 1; on later pages the list and
			// pageTurn keep their previous state.
			if (jsonObject.optJSONArray("d").length() > 0) {
				// A refresh or a first page clears the old rows before the new ones are appended.
				if (refresh || pi == 1) {
					list.removeAll(list);
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				}
				// For example, "c" of 25 with pi 2 and ps 10 gives 25 > 20, so another page is
				// allowed; at pi 3, 25 > 30 is false.
				if (jsonObject.optInt("c") > pi * ps) {
					pageTurn = true;
				} else {
					pageTurn = false;
				}
				for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
					list.add(jsonObject.optJSONArray("d").optJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
			} else {
				if (pi == 1) {
					mLoadingView
							.setNoData(getResources()
									.getString(
											R.string.my_food_menu_activity_no_data));
				}
			}
		} else if (m == -1) {
			mLoadingView.setShowLoading(false);
		} else if (m == -2) {
			mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
		}
		// Closes the pull indicator for every outcome, including non-1 results and empty data, so
		// it never stays open.
		if (refresh) {
			mPullToRefreshListView.onRefreshComplete();
			refresh = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1;
		// lastIndex equals the number of data rows; with 10 rows, the load fires when the last
		// visible position is 10 and scrolling has stopped.
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& ((visibleLastIndex == lastIndex) && pageTurn)) {
			pi++;
			getList();
			// The spinner is shown after the request has been queued, and the response handlers
			// hide it again.
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Last visible position; for example, first 5 with 6 visible gives 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onRefresh() {
		refresh();
	}

	/**
	 * Resetting pi to 1 together with the flag makes setData replace the list rather than append
	 * to it.
	 */
	private void refresh() {
		refresh = true;
		pi = 1;
		getList();
	}

	FoodQRUtil.FoodQRCallBack fCallBack = new FoodQRUtil.FoodQRCallBack() {

		@Override
		public void FoodCallBack() {

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CaptureActivity.QR serves as both the request code and the result code checked here.
		if (resultCode == CaptureActivity.QR) {
			String str = data.getStringExtra("str");
			// The scanned string gets the pn of the row last tapped for sending, which was stored
			// before the scanner started.
			String resultString=str+"&pn="+pn;
			Common.println("resultString =="+resultString);
			FoodQRUtil fUtil = new FoodQRUtil(this);
			fUtil.setOnCallBackListener(fCallBack);
			fUtil.printMenu(resultString);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	/**
	 * All row buttons share this listener; the adapter tags each button with its row's JSONObject,
	 * and the tag's text is parsed back into JSON here.
	 */
	public View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String tag;
			if (v.getId() == R.id.menu_edit) {
				if (v.getTag()!=null) {
					tag=v.getTag().toString();
					try {
						JSONObject jsonObject = new JSONObject(tag);
						int meid = jsonObject.optInt("meid");
						int sid = jsonObject.optInt("sid");
						String shopName =jsonObject.optString("sn");
						Intent intent = new Intent(MyFoodMenuActivity.this,
								FoodMenuActivityV2.class);
						intent.putExtra("sid", sid);
						intent.putExtra("meid", meid);
						intent.putExtra("shopName", shopName);
						// Besides meid, sid and shop name, the editor receives the whole row as
						// JSON text under "json".
						intent.putExtra("json", tag);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			} else if (v.getId() == R.id.menu_del) {
				if (v.getTag()!=null) {
					tag=v.getTag().toString();
					try {
						JSONObject jsonObject = new JSONObject(tag);
						String meid =jsonObject.optString("meid");
						deleteMenu(meid, jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (v.getId() == R.id.menu_send) {
				// The scanner starts only when the button has a tag, and pn is saved before it is
				// launched.
				Intent intent = new Intent(MyFoodMenuActivity.this, CaptureActivity.class);
				if (v.getTag()!=null) {
					tag=v.getTag().toString();
					try {
						JSONObject jsonObject = new JSONObject(tag);
						pn=jsonObject.optString("pn");
						startActivityForResult(intent, CaptureActivity.QR);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * Shows a cancelable progress dialog, records the delete action, then posts meid. On result 1
	 * the dialog closes and rows whose meid matches are removed; on -1, -2 or a network error a
	 * retry dialog appears, and choosing type 1 calls deleteMenu again with the same arguments,
	 * which json is only passed along for.
	 */
	private void deleteMenu(final String meid,final JSONObject json){
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this, getResources().getString(R.string.my_food_menu_activity_please_wait));
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MyFoodMenuDelete, getLocalClassName());
		Map<String, String> map = new HashMap<String, String>();
		map.put("meid", meid);
		WebAPI.getInstance(this).requestPost(Constant.DELETE_USER_MENU, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							JSONObject jsonObject=new JSONObject(response);
							int m = CheckCallback.checkHttpResult(MyFoodMenuActivity.this, jsonObject);
							if (m == 1) {
								dialog.progressDialogDismiss();
								for (int i = 0; i < list.size(); i++) {
									// Row ids are compared as strings, ignoring case.
									if(list.get(i).optString("meid").equalsIgnoreCase(meid))
									{
										list.remove(i);
									}
								}
								mAdapter.notifyDataSetChanged();
							} else if (m == -1) {
								dialog.progressDialogDismiss();
								new LoadingDialog().alertDialogCallback(MyFoodMenuActivity.this, getResources().getString(R.string.my_food_menu_activity_request_failed), getResources().getString(R.string.my_food_menu_activity_network_anomaly), getResources().getString(R.string.my_food_menu_activity_try_again), getResources().getString(R.string.my_food_menu_activity_cancel),
										new LoadingDialog.CallbackListener() {
											@Override
											public void callback(int type) {
												if (type == 1) {
													deleteMenu(meid, json);
												}
											}
										});
							} else if (m == -2) {
								dialog.progressDialogDismiss();
								new LoadingDialog().alertDialogCallback(MyFoodMenuActivity.this, getResources().getString(R.string.my_food_menu_activity_request_failed), getResources().getString(R.string.my_food_menu_activity_network_anomaly), getResources().getString(R.string.my_food_menu_activity_try_again), getResources().getString(R.string.my_food_menu_activity_cancel),
										new LoadingDialog.CallbackListener() {
											@Override
											public void callback(int type) {
												if (type == 1) {
													deleteMenu(meid, json);
												}
											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.progressDialogDismiss();
						new LoadingDialog().alertDialogCallback(MyFoodMenuActivity.this, getResources().getString(R.string.my_food_menu_activity_request_failed), getResources().getString(R.string.my_food_menu_activity_network_anomaly), getResources().getString(R.string.my_food_menu_activity_try_again), getResources().getString(R.string.my_food_menu_activity_cancel),
								new LoadingDialog.CallbackListener() {
									@Override
									public void callback(int type) {
										if (type == 1) {
											deleteMenu(meid, json);
										}
									}
								});
						Common.println("error:" + error.getMessage());
					}
				});
	}
}
