/*
 * Shows the message center: a header, optionally with a back button, above a pull-to-refresh list
 * that PullToRefresh builds from Constant.MESSAGE_LIST with no parameters, backed by a list of
 * JSON messages. Tapping a message opens it through MessageUtil. If the message is not yet marked
 * read, MessageUtil is asked to mark it read, and on success the row is updated locally. The back
 * button returns MESSAGE_REFRESH to the hosting activity.
 */
package com.garravio.brinotra.message;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.garravio.brinotra.util.MessageUtil;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MessageFragment extends Fragment implements View.OnClickListener {
	private LinearLayout lin;
	private Header mHeader;
	private View view;
	private Activity mActivity;
	private ArrayList<JSONObject> arrayList;
	private MessageAdapter mAdapter;
	private boolean isShowBack = false;

	public MessageFragment() {
	}

	/**
	 * isShowBack decides both whether the header's left button is visible and whether a click
	 * listener is attached to it.
	 */
	public MessageFragment(boolean isShowBack) {
		super();
		this.isShowBack = isShowBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.message_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here, after onCreateView has set view and mActivity, which getViews
		// relies on.
		getViews();
		setOnClickLinstener();
	}

	private void getViews() {
		mHeader = (Header) view.findViewById(R.id.header);
		mHeader.setHeaderText(R.string.message_fragment_message_center);
		mHeader.setLeftVisibility(isShowBack ? View.VISIBLE : View.INVISIBLE);
		lin = (LinearLayout) view.findViewById(R.id.lin);
		arrayList = new ArrayList<JSONObject>();
		mAdapter = new MessageAdapter(mActivity, arrayList);
		Common.println("getViews");
		// The adapter is built on arrayList, and both are given to PullToRefresh together with the
		// empty-result text.
		View mView = new PullToRefresh(mActivity).getView(getResources().getString(R.string.message_fragment_not_get_any_message), Constant.MESSAGE_LIST, new HashMap<String, String>(), arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						final JSONObject jsonObject = arrayList.get(position);
						new MessageUtil(mActivity).startActivity(jsonObject);
						// Only messages whose readStatus is not 1 trigger the read call; a missing
						// field reads as 0 and does trigger it.
						if (jsonObject.optInt("readStatus") != 1)
							new MessageUtil(mActivity).redMessage(jsonObject.optString("nid"), new MessageUtil.IRedMessage() {
								@Override
								public void redMessageComplete(boolean isRedOk) {
									if (isRedOk) {
										try {
											// The JSON object is already the list element, so
											// removing and reinserting it at the same position
											// changes nothing in the list's contents;
											// notifyDataSetChanged is what redraws the row as
											// read.
											jsonObject.put("readStatus", 1);
											arrayList.remove(position);
											arrayList.add(position, jsonObject);
											mAdapter.notifyDataSetChanged();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							});
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
						// Later taps index the list PullToRefresh reports here.
						arrayList = mArrayList;
					}
				});
		lin.addView(mView);
	}

	private void setOnClickLinstener() {
		// Without the back button no listener is attached, so onClick is never reached from the
		// header.
		if (isShowBack)
			mHeader.setLeftClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			Common.println("back");
			mActivity.setResult(MessageActivity.MESSAGE_REFRESH);
			mActivity.finish();
		}
	}
}
