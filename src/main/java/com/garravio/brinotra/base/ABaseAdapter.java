/*
 * Base list adapter that handles row inflation and recycling. The three-argument getView inflates
 * itemLayoutRes() or reuses a recycled row, attaches one ViewHolder per row view, and then
 * delegates to the subclass's four-argument getView. The holder caches findViewById results by id,
 * so each child of a row is looked up only while it is still missing.
 */
package com.garravio.brinotra.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 列表适配器基类：子类给出条目布局 itemLayoutRes()，在 getView(position, convertView, parent, holder)
 * 中用 holder.obtainView(convertView, id) 取条目里的控件（同一条目的控件只查找一次）。
 */
public abstract class ABaseAdapter extends BaseAdapter {

	protected Context mContext;

	public ABaseAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * 条目布局
	 */
	public abstract int itemLayoutRes();

	public abstract View getView(int position, View convertView, ViewGroup parent, ViewHolder holder);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row whose tag is not a ViewHolder is handled as if there were no row, and a
		// new one is inflated.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = LayoutInflater.from(mContext).inflate(itemLayoutRes(), parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return getView(position, convertView, parent, holder);
	}

	public class ViewHolder {
		/**
		 * Keyed by view id. The cache belongs to one row view, so obtainView must be called with
		 * the same convertView the holder is tagged on.
		 */
		private SparseArray<View> views = new SparseArray<View>();

		/**
		 * 条目 convertView 中 id 对应的控件
		 */
		@SuppressWarnings("unchecked")
		public <T extends View> T obtainView(View convertView, int id) {
			View v = views.get(id);
			if (v == null) {
				// A search that finds nothing stores null, and the same search runs again on the
				// next call.
				v = convertView.findViewById(id);
				views.put(id, v);
			}
			return (T) v;
		}
	}
}
