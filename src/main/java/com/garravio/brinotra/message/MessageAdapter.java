/*
 * Binds message JSONObjects to rows showing title, content and creation time. An unread marker
 * appears when readStatus is 0, and the selection marker is always hidden. The ViewHolder looks up
 * its five child views once per inflated row.
 */
package com.garravio.brinotra.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 消息列表适配器（MessageFragment）：标题、内容、时间，未读消息显示未读标记。
 */
public class MessageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<JSONObject> mData;

	public MessageAdapter(Context context, ArrayList<JSONObject> mData) {
		this.context = context;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled rows are assumed to carry a ViewHolder set by this adapter.
		if (convertView == null) {
			// Inflated against parent without attaching, so the row keeps the layout params from
			// its XML root.
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item_v2, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject data = mData.get(position);
		viewHolder.msgTitleText.setText(data.optString("title"));
		viewHolder.msgDetailText.setText(data.optString("content"));
		viewHolder.copyTimeText.setText(data.optString("createTime"));
		// optInt reads a missing readStatus as 0, so such a message shows as unread.
		viewHolder.readTag.setVisibility(data.optInt("readStatus") == 0 ? View.VISIBLE : View.GONE);
		// Hidden on every bind, so a recycled row never shows a stale selection marker.
		viewHolder.selectTag.setVisibility(View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		View selectTag, readTag;
		TextView msgTitleText, msgDetailText, copyTimeText;

		ViewHolder(View view) {
			selectTag = view.findViewById(R.id.message_item_is_selected_tag);
			readTag = view.findViewById(R.id.message_item_is_read_tag);
			msgTitleText = (TextView) view.findViewById(R.id.message_item_msg_name_text);
			msgDetailText = (TextView) view.findViewById(R.id.message_item_msg_detail_text);
			copyTimeText = (TextView) view.findViewById(R.id.message_item_msg_copy_time_text);
		}
	}
}
