/*
 * Shows the shops the user follows as a list whose rows can be swiped open to delete. onCreate
 * builds the views, then setMoreAdapter binds MyFollowAdapter to the shared mMessageItems list and
 * fires getShopList, whose Volley callback refills that list and notifies the adapter. A tapped
 * delete button reaches onDeleter, which posts the follow id, plays the push-out animation and
 * removes the row only when the animation ends. The refresh flag and the page index pi decide
 * whether a response replaces the list and whether the full-page loading view shows. Tapping a row
 * opens shop details, and the list reloads when that screen returns its reset code.
 */
package com.garravio.brinotra.user.follow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.entity.MessageItem;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.SlideView;
import com.garravio.brinotra.widget.XListView;
import com.garravio.brinotra.widget.header.Header;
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
 * 
 * @ClassName: MyFollowActivity
 * @Description: 我的关注
 */
public class MyFollowActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private Header header;
	public XListView mlistView;
	/**
	 * Backing list shared by reference with the adapter; every add or remove here must be followed
	 * by notifyDataSetChanged so the list view stays in step.
	 */
	private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
	private MyFollowAdapter mAdapter;
	private LoadingDialog dialog;
	/**
	 * Row currently swiped open, if any; onSlider closes it when another row opens, so only one
	 * delete button is shown at a time.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	/**
	 * One animation instance shared by every delete; deleteAnimation replaces its listener on each
	 * use.
	 */
	private Animation animation;
	public static int RESET_FOLLOW_NUMBER = 100;
	/**
	 * Set by pull-to-refresh so the next response clears the list without the full-page spinner;
	 * cleared once a response or error arrives, unless the body fails to parse as JSON.
	 */
	public boolean refresh = false;
	/**
	 * Marks that the followed list changed; set when a delete animation ends or when shop details
	 * reports a reset.
	 */
	private boolean isChange = false;
	private LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_follow_list);
		setupViews();
		// Must run after setupViews, because it uses mlistView and mLoadingView.
		setMoreAdapter();
	}

	/**
	 * 
	 * @Title: setupViews
	 * @Description: 初始化界面
	 */
	public void setupViews() {
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		header = (Header) findViewById(R.id.header);
		// Tapping the failure view simply repeats the list request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getShopList();
			}
		});
		mlistView = (XListView) findViewById(R.id.list);
		header.setHeaderText(getResources().getString(R.string.my_follow_activity_attention));
		header.setLeftClickListener(this);
		dialog = new LoadingDialog();
		// Loaded once here and reused by deleteAnimation for every removed row.
		animation = AnimationUtils.loadAnimation(this, R.anim.push_out);
	}

	private void setMoreAdapter() {
		// The adapter keeps this same list object, so later changes to mMessageItems show after
		// notifyDataSetChanged.
		mAdapter = new MyFollowAdapter(this, mMessageItems, onSlider);
		mlistView.setAdapter(mAdapter);
		// The Volley response is delivered after this method returns, so the delete, refresh and
		// click listeners below are set by the time rows are filled.
		getShopList();
		mAdapter.setOnDeleteItem(onDeleter);
		mlistView.setXListViewListener(this);
		mlistView.setPullLoadEnable(false);
		mlistView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The header's left click listener is this activity; only the back view finishes it.
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	/**
	 * 
	 * @Title: getShopList
	 * @Description: 获取关注的商家列表
	 */
	public int pi = 1;
	/**
	 * A pi of 1 makes the next response replace the list rather than append; onRefresh resets it
	 * to 1 and onLoadMore raises it.
	 */
	public int ps = 10;

	private void getShopList() {
		// Full-page spinner only for a first-page load not started by pull-to-refresh; for
		// example, onRefresh sets refresh true and pi 1, so no spinner shows.
		if (pi == 1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "2");
		WebAPI.getInstance(this).requestPost(Constant.GET_FAVORITE_LIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println("response:" + response);
				mLoadingView.setVisibility(View.GONE);
				try {
					JSONObject jObj = new JSONObject(response);
					// Only a result of 1 counts as success; any other value shows the message from
					// CheckCallback on the loading view.
					int m = CheckCallback.checkHttpResult(MyFollowActivity.this, jObj);
					if (m == 1) {
						JSONArray listData = jObj.getJSONArray("d");
						// A refresh or a first page clears the old rows first; otherwise rows are
						// appended, as they would be once onLoadMore has made pi 2.
						if (refresh || pi == 1) {
							refresh = false;
							// removeAll on itself empties the list in place, keeping the object
							// the adapter holds.
							mMessageItems.removeAll(mMessageItems);
						}
						if (listData.length() > 0) {
							for (int i = 0; i < listData.length(); i++) {
								MessageItem shopItem = new MessageItem();
								// Each row keeps the raw JSON object; the adapter reads its fields
								// when binding.
								shopItem.jsonObject = listData.getJSONObject(i);
								mMessageItems.add(shopItem);
							}
							mAdapter.notifyDataSetChanged();
							onLoad();

						} else {
							// Notify even when the list is empty, so rows cleared above disappear
							// from the view.
							mAdapter.notifyDataSetChanged();
							mLoadingView.setNoData(getResources().getString(R.string.my_follow_activity_not_attention_brank));
							onLoad();
						}
					} else {
						mLoadingView.setMessage(CheckCallback.getMessage(MyFollowActivity.this, jObj));
						refresh = false;
						onLoad();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
				refresh = false;
				onLoad();
			}
		});
	}

	/**
	 * 
	 * @Title: deleteFollow
	 * @Description: 删除关注的商家
	 * @param fid
	 * @param position
	 * @param view
	 */
	private void deleteFollow(final String fid, final int position, final View view) {
		// Cancelable progress dialog; cancelling dismisses it and cancels requests tagged
		// APPLY_ECARD.
		this.dialog.progressDialogShowIsCancelable(this, getResources().getString(R.string.my_follow_activity_moment), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.progressDialogDismiss();
				WebAPI.getInstance(MyFollowActivity.this).cancelAllByTag(Constant.APPLY_ECARD);
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		map.put("fid", fid);// 关注id
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShopFavoriteAdd, this.getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.DELETE_FAVORITE, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					int result = CheckCallback.checkHttpResult(MyFollowActivity.this, jsonObject);
					// Only on success does the row animate out and get removed; any other result
					// just closes the dialog and keeps the row.
					if (result == 1) {
						dialog.progressDialogDismiss();
						deleteAnimation(position, view);
					} else {
						dialog.progressDialogDismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:"+error.getMessage());
				dialog.progressDialogDismiss();
				// On a network error a retry dialog appears; callback type 1 calls deleteFollow
				// again with the same fid, position and view, and any other type drops the delete.
				new LoadingDialog().alertDialogCallback(MyFollowActivity.this, getResources().getString(R.string.my_follow_activity_failed), getResources().getString(R.string.my_follow_activity_network_problem),
						getResources().getString(R.string.my_follow_activity_retry), getResources().getString(R.string.my_follow_activity_cancel), new LoadingDialog.CallbackListener() {

							@Override
							public void callback(int type) {
								if (type == 1) {
									deleteFollow(fid, position, view);
								}
							}
						});
			}
		});
	}

	/**
	 * 
	 * @Title: deleteAnimation
	 * @Description: 删除动画
	 * @param position
	 * @param view
	 */
	private void deleteAnimation(final int position, View view) {
		// The listener is attached just after starting the shared animation and replaces any
		// earlier one; the row leaves the list only in onAnimationEnd, after it has slid out.
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removes by the index captured when delete was tapped; a delete at position 3
				// removes element 3 of mMessageItems.
				mMessageItems.remove(position);
				mAdapter.notifyDataSetChanged();
				isChange = true;
			}
		});
	}

	public SlideView.OnSlideListener onSlider = new SlideView.OnSlideListener() {

		@Override
		public void onSlide(View view, int status) {
			// A different row sliding closes the one that was open before.
			if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}
			// 2: the item has been slid open
			if (status == SlideView.SLIDE_STATUS_ON) {
				mLastSlideViewWithStatusOn = (SlideView) view;
			}
		}
	};
	public MyFollowAdapter.OnDeleteItem onDeleter = new MyFollowAdapter.OnDeleteItem() {

		@Override
		public void onDeleteItem(View view, int position) {
			// The adapter position indexes mMessageItems directly, with no header offset, and the
			// follow id is read from the row's "id" field.
			MessageItem item = mMessageItems.get(position);
			String fid = item.jsonObject.optString("id");
			deleteFollow(fid, position, view);
		}
	};

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts at page 1 and marks refresh, so the response replaces the list.
		refresh = true;
		pi = 1;
		getShopList();
	}

	@Override
	public void onLoadMore() {
		// Stops the list indicators, then advances pi to the next page index.
		onLoad();
		pi++;
	}

	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ShopDetailsActivityV5.class);
		// the list header occupies the first position
		MessageItem item = mMessageItems.get(position - 1);
		// optInt gives 0 when the row has no "sid".
		int sid = item.jsonObject.optInt("sid");
		intent.putExtra("sid", sid);
		startActivityForResult(intent, ShopDetailsActivityV5.RESET_FOLLOW);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tests resultCode against RESET_FOLLOW; when shop details returns it, the list is
		// requested again.
		if (resultCode == ShopDetailsActivityV5.RESET_FOLLOW) {
			getShopList();
			isChange = true;
		}
	}
}
