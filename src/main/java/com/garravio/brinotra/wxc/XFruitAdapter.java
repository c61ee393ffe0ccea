/*
 * Backs a list view with a caller's list of JSONObject rows, held by reference rather than copied,
 * so edits to that list show once the adapter is told its data changed.
 */
package com.garravio.brinotra.wxc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

/**
 * 象果列表适配器（XFruitFragment 只声明了此类型的字段，列表由 MallXGExchangeFragment 显示）：每行显示项的名称 "n"。
 */
public class XFruitAdapter extends BaseAdapter {
	private Context context;
	private List<JSONObject> list;

	public XFruitAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a TextView. optString gives an empty string
		// when "n" is absent, so such rows show blank.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		text.setText(list.get(position).optString("n"));
		return text;
	}
}
