/*
 * Shows a paged message list loaded from the server, with two ways to act on messages: an edit
 * mode for marking several as read or deleting them, and a swipe-to-delete path for a single
 * message. Each item's UI state is stored as extra keys ("isEdit", "isSelected", "readStatus")
 * inside its own JSONObject, and the adapter redraws after notifyDataSetChanged. getData requests
 * page pi of size ps and either replaces the list or appends to it. Pull-to-refresh resets pi to
 * 1, and scrolling to the end increments it. The unread count nc comes from each list response,
 * drops locally as reads and deletes succeed, and is shown in the header.
 */
package com.garravio.brinotra.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.entity.MessageItem;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.MessageUtil;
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
 * 消息中心
 * **/

@SuppressLint("ValidFragment")
public class MessageFragmentV2 extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,
														XListView.IXListViewListener,XListView.OnXScrollListener{
	/**
	 * Set in onCreateView from getActivity and used as the context for every request, dialog and
	 * toast.
	 */
	private Activity activity;
	private Header header;
	private XListView xListView;
	private LoadingView loadingView;
	private MessageAdapterV2 adapter;
	private RelativeLayout footerRel;
	/**
	 * Root view inflated in onCreateView; getViews looks up every child from it, so onCreateView
	 * must run before onActivityCreated.
	 */
	private View view;
	private TextView readTagBtn;
	private TextView deleteBtn;
	private TextView allSelectBtn;
	/** 消息被删除或标为已读后置为true */
	public static boolean isMsgChanged = false;
	/**
	 * Chooses whether the header's left (back) button is visible; only the one-argument
	 * constructor sets it.
	 */
	private boolean isShowBack = false;
	/**
	 * Labels for the header's right button in normal and edit mode; loaded in onActivityCreated
	 * before getViews reads edit.
	 */
	private String edit;
	private String finish;
	/**
	 * When true, the footer is shown and item clicks toggle selection instead of opening the
	 * message.
	 */
	private boolean isEdit = false;
	/**
	 * The same list instance is given to the adapter in setAdapter and is only changed in place,
	 * never reassigned.
	 */
	private List<MessageItem> mMessageItems;
	/**
	 * The row currently swiped open, so it can be closed when another row slides.
	 */
	private SlideView mLastSlideViewWithStatusOn;// 记录向左滑动的条目
    /**
     * True between onRefresh and the next list response or network error; it makes getData skip
     * the loading view and clear the old items.
     */
    public boolean refresh;
    private int nc;// 未读消息数
    private Animation animation;// 动画
    private boolean isAllSelected;// 判断是否已全选
    private boolean isMarkRead;
    
    /**
	 * 分页处理, pageIndex初始值:1;pageSize初始值:10
	 */
	private int pi;
	/**
	 * Page size sent as "ps"; pi, the 1-based page index, is sent with it.
	 */
	private int ps;
    
	/**
	 * Both constructors set the same defaults: page 1, size 10, unread count 0, no selection.
	 */
	@SuppressLint("ValidFragment")
	public MessageFragmentV2(){
		mMessageItems = new ArrayList<MessageItem>();
		refresh = false;
		nc = 0;
		isAllSelected = false;
		isMarkRead = false;
		pi = 1;
		ps = 10;
	}
	
	/**
	 * Same defaults as the no-argument constructor, and also decides whether the back button is
	 * shown.
	 */
	@SuppressLint("ValidFragment")
	public MessageFragmentV2(boolean isShowBackBtn){
		this.isShowBack = isShowBackBtn;
		mMessageItems = new ArrayList<MessageItem>();
		refresh = false;
		nc = 0;
		isAllSelected = false;
		isMarkRead = false;
		pi = 1;
		ps = 10;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		activity = getActivity();
		// Inflated with no parent, so the root's layout params from XML are not resolved against
		// container.
		view = inflater.inflate(R.layout.message_fragment_v2, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Must be loaded before getViews, which sets the header's right text to edit.
		edit = getResources().getString(R.string.message_fragment_v2_edit);
		finish = getResources().getString(R.string.message_fragment_v2_finish);
		
		getViews();
		// Loaded once and reused on each swiped row that is deleted.
		animation = AnimationUtils.loadAnimation(activity, R.anim.push_out);
		setOnClickListener();
		setAdapter();
		getData();
	}
	
	private void getViews(){
		header = (Header) view.findViewById(R.id.message_fragment_header);
		xListView = (XListView) view.findViewById(R.id.message_fragment_xlistview);
		loadingView = (LoadingView) view.findViewById(R.id.message_fragment_loadingview);
		footerRel = (RelativeLayout) view.findViewById(R.id.message_fragment_footer_rel);
		readTagBtn = (TextView) view.findViewById(R.id.message_fragment_footer_tag_read_btn);
		deleteBtn = (TextView) view.findViewById(R.id.message_fragment_footer_delete_btn);
		allSelectBtn = (TextView) view.findViewById(R.id.message_fragment_footer_all_select_btn);
		
		header.setHeaderText(getResources().getString(R.string.message_fragment_v2_message_center));
		header.setLeftVisibility(isShowBack?View.VISIBLE:View.GONE);
		header.setRightText(edit);
		// A retry from the failure view asks for the current pi again.
		loadingView.setOnLoadFailClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				getData();
			}
		});
	}
	
	private void setOnClickListener(){
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
		readTagBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		allSelectBtn.setOnClickListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setXListViewListener(this);
		xListView.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			// Hands MESSAGE_REFRESH back to the host activity as its result before closing it.
			activity.setResult(MessageActivity.MESSAGE_REFRESH);
			activity.finish();
		} else if (v.getId() == R.id.new_share) {// 右上角编辑按钮
			// Leaving edit mode clears the select-all state; the loop below clears each item's
			// isSelected.
			if (isEdit) {
				isAllSelected = false;// 取消全选状态
				allSelectBtn.setText(R.string.message_fragment_v2_all_select);
			}
			isEdit = !isEdit;
			Common.println("isEdit: "+isEdit);
			header.setRightText(isEdit?finish:edit);
			// The mode is written into every item so the adapter can draw or hide selection
			// controls.
			for (int i = 0; i < mMessageItems.size(); i++) {
				try {
					mMessageItems.get(i).jsonObject.put("isEdit", isEdit);
					if (!isEdit) {
						mMessageItems.get(i).jsonObject.put("isSelected", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
			footerRel.setVisibility(isEdit?View.VISIBLE:View.GONE);
		}else if (v.getId() == R.id.message_fragment_footer_tag_read_btn) {// 标为已读
			// If nothing is selected, nids is an empty string and is still sent.
			String nids = getNids();
			readMsg(nids);
		} else if (v.getId() == R.id.message_fragment_footer_delete_btn) {// 删除消息
			String nids = getNids();
			// Position -1 and a null view mark a batch delete; delete then reloads from page 1
			// because isEdit is true.
			deleteMsg(nids, -1, null);
		} else if (v.getId() == R.id.message_fragment_footer_all_select_btn) {// 全选
			selectAll();
		}
	}
	
	/**
	 * Joins the nids of selected items by trimming the brackets from List.toString. For example
	 * ["12","15"] gives "[12, 15]" and then "12, 15", with a space after each comma; no selection
	 * gives "[]" and then "".
	 */
	private String getNids(){
		List<String> nidList = new ArrayList<String>();
		for (int i = 0; i < mMessageItems.size(); i++) {
			boolean isSelected = mMessageItems.get(i).jsonObject.optBoolean("isSelected");
			if (isSelected) {
				nidList.add(mMessageItems.get(i).jsonObject.optString("nid"));
			} 
		}
		return nidList.toString().substring(1, nidList.toString().length()-1);
	}
	
	private void setAdapter(){
		// The adapter gets a slide listener that keeps at most one row open, plus a delete
		// callback for swiped rows.
		adapter = new MessageAdapterV2(activity, mMessageItems,
			new SlideView.OnSlideListener() {
				@Override
				public void onSlide(View view,int status) {
					// Closes the previously opened row when a different row slides.
					if (mLastSlideViewWithStatusOn != null
							&& mLastSlideViewWithStatusOn != view) {
						mLastSlideViewWithStatusOn.shrink();
					}

					// 2: 条目已滑开
					if (status == 2) {
						// Remembered only once the row reports status 2; other statuses leave the
						// record unchanged.
						mLastSlideViewWithStatusOn = (SlideView) view;
					}
				}
			},new OnDeleteItem(){
				@Override
				public void onDeleteItem(View view, int position){
					// The position from the adapter is kept and later used by delete to remove the
					// item locally.
					String nid = mMessageItems.get(position).jsonObject.optString("nid");
					deleteMsg(nid, position, view);
				}
			});
		xListView.setAdapter(adapter);
	}
	
	/**
	 * 获取消息列表
	 * **/
	private void getData(){
		// The full-screen loading view is shown only for the first, non-refresh load, not for
		// refresh or load-more.
		if(pi == 1 && !refresh){
			loadingView.setShowLoading(true);	
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("pi", "" + pi);
		params.put("ps", "" + ps);
		WebAPI.getInstance(activity).requestPost(Constant.MESSAGE_LIST, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String res) {
				// The loading view is hidden on every response before it is parsed.
				loadingView.setVisibility(View.GONE);
				Common.println("========== message list: "+res);
				try {
					JSONObject jsonObject = new JSONObject(res);
					// Only result 1 counts as success; any other value shows the server message.
					int m = CheckCallback.checkHttpResult(activity, jsonObject);
					if(m == 1){
						// The unread count is replaced by the server's value on every successful
						// page.
						nc = jsonObject.optInt("nc");
						header.setRightHeaderText(""+nc);
						JSONArray arr = jsonObject.getJSONArray("d");
						// removeAll with the list itself empties it in place, so page 1 or a
						// refresh replaces the old items instead of adding to them.
						if(refresh || pi == 1){// 刷新或加载第一页时清空原有数据
							refresh = false;
							mMessageItems.removeAll(mMessageItems);
						}
						if (arr != null && arr.length() > 0) {
							for (int i = 0; i < arr.length(); i++) {
								MessageItem mi = new MessageItem();
								mi.jsonObject = arr.getJSONObject(i);
								// New items copy the current mode, so rows loaded during edit mode
								// also show selection controls.
								mi.jsonObject.put("isEdit", isEdit);
								mMessageItems.add(mi);
							}
							adapter.notifyDataSetChanged();
							onLoad();
						} else {// 消息列表为空
							// An empty first page shows the no-data view and hides the edit
							// button. An empty later page shows a toast, and pi is stepped
							// back.
							if(pi == 1){
								loadingView.setNoData(getResources().getString(R.string.message_fragment_v2_not_message));
								header.setRightVisibility(View.GONE);
							}else{
								// Stepping back means the next load-more asks for this same page
								// again.
								pi--;
								Toast.makeText(activity,getResources().getString(R.string.message_fragment_v2_not_more_data),Toast.LENGTH_SHORT).show();
							}
							onLoad();
						}
					}else{
						// On a failed result the page counter is rolled back, the message is shown
						// in the loading view, and the edit button is hidden.
						if(pi > 1){
							pi--;
						}
						loadingView.setMessage(CheckCallback.getMessage(activity, jsonObject));
						header.setRightVisibility(View.GONE);
						onLoad();
					}
				} catch (JSONException e) {
					// A malformed response is only logged, and onLoad is not reached in that case.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				// On a network error, pi is rolled back and refresh is cleared so the next getData
				// does not wipe the list.
				loadingView.setShowLoading(false);
				if(pi > 1){
					pi--;
				}
				refresh = false;
				onLoad();
				if(err!=null){
					Common.println("err: "+err.getMessage());
				}
			}
		});
	}
	
	/**
	 * @nids 一个或多个nid，以逗号分隔
	 * 删除消息
	 * **/
	private void deleteMsg(final String nids,final int position,final View view){
		Common.println("DEL MSG ============== "+(position==-1?"编辑状态  =========== 消息列表: ":"非编辑状态  =========== 消息列表: ")+nids);
		LoadingDialog ld = new LoadingDialog();
		ld.alertDialog(activity,getResources().getString(R.string.message_fragment_v2_confirm_delete), 
				getResources().getString(R.string.message_fragment_v2_cancel), 
				getResources().getString(R.string.message_fragment_v2_confirm), 
				new LoadingDialog.CallbackListener() {
					@Override
					public void callback(int type) {
						if (type == 2) {
							delete(nids,position,view);
							return;
						}
					}
				});
	}
	
	private void delete(final String nids, final int position, final View view){
		// The progress dialog can be cancelled, which dismisses it and cancels all requests tagged
		// DELETE_MESSAGE.
		final LoadingDialog pd = new LoadingDialog();
		pd.progressDialogShowIsCancelable(activity, getResources().getString(R.string.message_fragment_v2_wait), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd.progressDialogDismiss();
				WebAPI.getInstance(activity).cancelAllByTag(Constant.DELETE_MESSAGE);
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("nids", nids);
		WebAPI.getInstance(activity).requestPost(Constant.DELETE_MESSAGE, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String res) {
				Common.println("============ delete message nids: "+nids+", res: "+res);
				try {
					JSONObject jsonObject = new JSONObject(res);
					int m = CheckCallback.checkHttpResult(activity, jsonObject);
					if(m == 1){
						// Static flag raised after a successful delete or mark-read, so it can be
						// read from outside this fragment.
						isMsgChanged = true;
						pd.progressDialogDismiss();
						Common.println("before delete ---> mMessageItems.size(): "+mMessageItems.size());
						// A batch delete reloads from page 1, and getData then sets nc from the
						// server. A swipe delete removes the item locally.
						if (isEdit) {
							pi = 1;
							getData();
						} else {
							deleteAnimation(position,view);// 删除条目，添加动画
							// The read status must be checked before remove(position), because the
							// item is gone afterwards.
							if (mMessageItems.get(position).jsonObject.optInt("readStatus") == 0) {
								nc = nc - 1;
							}
							mMessageItems.remove(position);
						}
						Common.println("after delete ---> mMessageItems.size(): "+mMessageItems.size());
						header.setRightHeaderText(""+nc);
						adapter.notifyDataSetChanged();
					}else{
						pd.progressDialogDismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				if(err!=null){
					Common.println("err: "+err.getMessage());
				}
				pd.progressDialogDismiss();
				// On a network failure, retry (type 1) calls deleteMsg again, which asks for
				// confirmation again.
				LoadingDialog ld = new LoadingDialog();
				ld.alertDialogCallback(activity, getResources().getString(R.string.message_fragment_v2_response_failed), 
						getResources().getString(R.string.message_fragment_v2_network_problem), 
						getResources().getString(R.string.message_fragment_v2_retry), 
						getResources().getString(R.string.message_fragment_v2_cancel), 
						new LoadingDialog.CallbackListener() {
							@Override
							public void callback(int type) {
								if (type == 1) {
									deleteMsg(nids,position,view);
									return;
								}
							}
						});
			}
		});
	}
	
	/**
	 * 删除条目的动画
	 * **/
	private void deleteAnimation(final int position,View view){
		// Plays the shared push_out animation on the row. The listener callbacks are empty, so the
		// item is removed right away without waiting for the animation to end.
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {}
		});
	}
	
	/**
	 * @nids 一个或多个nid，以逗号分隔
	 * function:标记已读
	 * **/
	private void readMsg(final String nids){
		// The progress dialog can be cancelled, which also cancels all requests tagged
		// READ_MESSAGE.
		final LoadingDialog pd = new LoadingDialog();
		pd.progressDialogShowIsCancelable(activity, getResources().getString(R.string.message_fragment_v2_wait), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd.progressDialogDismiss();
				WebAPI.getInstance(activity).cancelAllByTag(Constant.READ_MESSAGE);
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("nids", nids);
		WebAPI.getInstance(activity).requestPost(Constant.READ_MESSAGE, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String res) {
				Common.println("readMsg ============= 消息列表："+nids+", res: "+res);
				try {
					JSONObject jsonObject = new JSONObject(res);
					int m = CheckCallback.checkHttpResult(activity, jsonObject);
					if(m == 1){
						isMsgChanged = true;
						isMarkRead = true;
						pd.progressDialogDismiss();
						// Only selected items still marked 0 are set to 1 and lower nc, so items
						// that were already read are not counted twice.
						for (int i = 0; i < mMessageItems.size(); i++) {
							boolean isSelected = mMessageItems.get(i).jsonObject.optBoolean("isSelected");
							if (isSelected) {
								if (mMessageItems.get(i).jsonObject.optInt("readStatus") == 0) {
									mMessageItems.get(i).jsonObject.put("readStatus", 1);
									nc = nc - 1;
								}
							} 
						}
						// After marking read, every item leaves edit mode and loses its selection;
						// isEdit is cleared inside the loop.
						for (int i = 0; i < mMessageItems.size(); i++) {
							try {
								mMessageItems.get(i).jsonObject.put("isEdit", false);
								mMessageItems.get(i).jsonObject.put("isSelected", false);
								if (isEdit) {
									isEdit = false;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						header.setRightHeaderText(""+nc);
						adapter.notifyDataSetChanged();
						// The header label, footer and select-all label are reset to match normal
						// mode.
						header.setRightText(edit);
						footerRel.setVisibility(View.GONE);
						allSelectBtn.setText(R.string.message_fragment_v2_all_select);
					}else{
						pd.progressDialogDismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				if(err!=null){
					Common.println("err: "+err.getMessage());
				}
				pd.progressDialogDismiss();
				LoadingDialog ld = new LoadingDialog();
				ld.alertDialogCallback(activity, getResources().getString(R.string.message_fragment_v2_response_failed), 
						getResources().getString(R.string.message_fragment_v2_network_problem), 
						getResources().getString(R.string.message_fragment_v2_retry), 
						getResources().getString(R.string.message_fragment_v2_cancel), 
						new LoadingDialog.CallbackListener() {
							@Override
							public void callback(int type) {
								if (type == 1) {
									readMsg(nids);
									return;
								}
							}
						});
			}
		});
	}
	
	/**
	 * 编辑状态下全选或取消全选
	 * **/
	private void selectAll(){
		// Toggles on isAllSelected: if everything is selected it clears every item, otherwise it
		// selects every item, and the button label changes to match.
		try {
			if (isAllSelected) {// 已经全选，取消全选
				for (int i = 0; i < mMessageItems.size(); i++) {
					mMessageItems.get(i).jsonObject.put("isSelected", false);
				}
				isAllSelected = false;
				allSelectBtn.setText(R.string.message_fragment_v2_all_select);
			} else {// 未全选，全选
				for (int i = 0; i < mMessageItems.size(); i++) {
					mMessageItems.get(i).jsonObject.put("isSelected", true);
				}
				isAllSelected = true;
				allSelectBtn.setText(R.string.message_fragment_v2_all_not_select);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list header takes position 0, so position 1 maps to item 0.
		position--;// 求出真实的数据位置，去头
		final JSONObject jsonObject = mMessageItems.get(position).jsonObject;
		if (isEdit) {// 编辑状态
			try {
				boolean isSelected = jsonObject.optBoolean("isSelected");
				if (!isSelected) {
					isSelected = true;
				} else {
					isSelected = false;
				}
				jsonObject.put("isSelected", isSelected);
				adapter.notifyDataSetChanged();
				Common.println("isEdit: "+isEdit+", position: " + position + ", isSelected: "
						+ jsonObject.optBoolean("isSelected"));
				// Builds one "true"/"false" word per item. No "true" means nothing is selected,
				// and no "false" means all are selected. A mix, such as "truefalse", leaves
				// isAllSelected and the label unchanged.
				String isSelectedBoolean = "";
				for (int i = 0; i < mMessageItems.size(); i++) {
					if(mMessageItems.get(i).jsonObject.optBoolean("isSelected")){
						isSelectedBoolean = isSelectedBoolean+"true";
					}else{
						isSelectedBoolean = isSelectedBoolean+"false";
					}
				}
				if(!isSelectedBoolean.contains("true")){// 全是未选中
					isAllSelected = false;
					allSelectBtn.setText(R.string.message_fragment_v2_all_select);
				}else{
					if(!isSelectedBoolean.contains("false")){// 未选择中没有false,全选
						isAllSelected = true;
						allSelectBtn.setText(R.string.message_fragment_v2_all_not_select);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {// 非编辑状态
			// Opens the message from its JSON right away, without waiting for the read call.
			new MessageUtil(activity).startActivity(jsonObject);
			// The open and the read call are issued together. The local count only drops once the
			// server confirms, and only when the item was still unread.
			new MessageUtil(activity).redMessage(jsonObject.optString("nid"), new MessageUtil.IRedMessage(){
				@Override
				public void redMessageComplete(boolean isRedOk){
					if(isRedOk){
						try {
							// Checked before readStatus is set to 1, so nc drops at most once per
							// item.
							if (jsonObject.optInt("readStatus") == 0) {
								nc = nc - 1;
							}
							jsonObject.put("readStatus", 1);// 标记为已读
							adapter.notifyDataSetChanged();
							header.setRightHeaderText(""+nc);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Ends both the refresh and the load-more indicators, whichever one was running.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	/**
	 * 重写onRefresh，LoadMore实现自动刷新和加载数据
	 * 
	 */
	@Override
	public void onRefresh() {
		// Resets paging and the count, and sets refresh so getData clears the list and skips the
		// loading view.
		refresh = true;
		nc = 0;
		pi = 1;
		isAllSelected = false;// 取消全选状态
		isMarkRead = false;
		Common.println("isedit===="+"ismark"+isEdit+":"+isMarkRead);
		allSelectBtn.setText(R.string.message_fragment_v2_all_select);
		getData();
	}
	
	@Override
	public void onLoadMore() {
		// pi is bumped before the request is sent. If the request fails, it is rolled back.
		pi++;
		Common.println("================== PI: "+pi);
		getData();
	}
	
	/**
	 * Set by onScroll when the last row is visible, and read and cleared by onScrollStateChanged.
	 */
	boolean isLastRow = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// For example, with first 5, visible 6 and total 11, the sum 11 equals the total, so the
		// last row is on screen.
		if((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0){
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops with the last row visible. The flag is cleared on
		// every state change, so each load needs a new scroll that reaches the end.
		if(isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			onLoadMore();
		}
		isLastRow = false;
	}

	@Override
	public void onXScrolling(View view) {}
	
	/**
	 * 删除消息列表条目接口
	 * 
	 * **/
	public interface OnDeleteItem{
		/**
		 * Called by the adapter with the swiped row's view and its position in mMessageItems.
		 */
		public void onDeleteItem(View view, int position);
	}
	
}
