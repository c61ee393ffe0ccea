/*
 * Fills a list with message items, wrapping each inflated row in a SlideView. getView takes the
 * title, content, time, read flag and edit-mode selection from each item's JSON and binds them to
 * the row. It also stores the row's SlideView on the item, so a later tap on the row's delete
 * holder can pass that view and its position to the OnDeleteItem callback. The adapter itself is
 * the click listener for every delete holder.
 */
package com.garravio.brinotra.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.entity.MessageItem;
import com.garravio.brinotra.widget.SlideView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageAdapterV2 extends BaseAdapter implements View.OnClickListener {
	private List<MessageItem> mData = new ArrayList<MessageItem>();
	private Context context;
	private SlideView.OnSlideListener onSlider;
	private MessageFragmentV2.OnDeleteItem onDeleteItem;

	public MessageAdapterV2() {
	}

	public MessageAdapterV2(Context context, List<MessageItem> mData, SlideView.OnSlideListener onSlider, MessageFragmentV2.OnDeleteItem onDeleteItem) {
		this.context = context;
		this.mData = mData;
		this.onSlider = onSlider;
		this.onDeleteItem = onDeleteItem;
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
		SlideView slideView = (SlideView) convertView;
		ViewHolder viewHolder = null;
		// A recycled row is reused only if it already carries a ViewHolder tag; otherwise a
		// freshly inflated message_item_v2 row is wrapped in a new SlideView, which gets the slide
		// listener and the holder tag.
		if (convertView != null && convertView.getTag()!=null) {
			viewHolder = (ViewHolder) slideView.getTag();
		} else {
			View itemView = LayoutInflater.from(context).inflate(R.layout.message_item_v2, null);
			slideView = new SlideView(context);
			slideView.setContentView(itemView);
			viewHolder = new ViewHolder(slideView);
			slideView.setOnSlideListener(onSlider);
			slideView.setTag(viewHolder);
		}
		MessageItem item = mData.get(position);
		// The item keeps a reference to the row now showing it, so onClick can hand that exact
		// view to the delete callback.
		item.slideView = slideView;
		item.slideView.shrink();
		// One listener serves all rows, so the position travels as the delete holder's tag and is
		// rewritten whenever a recycled row is rebound.
		viewHolder.deleteHolder.setTag(position);
		viewHolder.deleteHolder.setOnClickListener(this);
		JSONObject data = item.jsonObject;
		viewHolder.msgTitleText.setText(data.optString("title"));
		viewHolder.msgDetailText.setText(data.optString("content"));
		viewHolder.copyTimeText.setText(data.optString("createTime"));
		viewHolder.canClickTag.setVisibility(View.VISIBLE);
		// optInt yields 0 when readStatus is absent, so such messages show the unread marker; any
		// other value, such as 1, hides it.
		int rs = data.optInt("readStatus");
		viewHolder.readTag.setVisibility(rs == 0 ? View.VISIBLE : View.GONE);
		// Both flags default to false when absent, which hides the selection marker; in edit mode
		// the marker's drawable follows isSelected.
		boolean isEdit = data.optBoolean("isEdit");
		boolean isSelected = data.optBoolean("isSelected");
		if (isEdit) {
			viewHolder.selectTag.setVisibility(View.VISIBLE);
			if (isSelected) {
				viewHolder.selectTag.setBackground(context.getResources().getDrawable(R.drawable.btn_double_selected));
			} else {
				viewHolder.selectTag.setBackground(context.getResources().getDrawable(R.drawable.btn_double_unselected));
			}
		} else {
			viewHolder.selectTag.setVisibility(View.GONE);
		}
		return slideView;
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null) {
			// The tag is the position set in getView and indexes mData as it stands at click time.
			int position = (Integer) v.getTag();
			MessageItem item = mData.get(position);
			onDeleteItem.onDeleteItem(item.slideView, position);
		}
	}

	/**
	 * Caches the row's child views, so rebinding a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		RelativeLayout msgRel;
		View selectTag, readTag, canClickTag;
		TextView msgTitleText, msgDetailText, copyTimeText, delBtn;
		ViewGroup deleteHolder;

		ViewHolder(View view) {
			msgRel = (RelativeLayout) view.findViewById(R.id.message_item_rel);
			selectTag = view.findViewById(R.id.message_item_is_selected_tag);
			readTag = view.findViewById(R.id.message_item_is_read_tag);
			canClickTag = view.findViewById(R.id.message_item_can_click_tag);
			msgTitleText = (TextView) view.findViewById(R.id.message_item_msg_name_text);
			msgDetailText = (TextView) view.findViewById(R.id.message_item_msg_detail_text);
			copyTimeText = (TextView) view.findViewById(R.id.message_item_msg_copy_time_text);
			delBtn = (TextView) view.findViewById(R.id.message_item_delete_btn);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

}
