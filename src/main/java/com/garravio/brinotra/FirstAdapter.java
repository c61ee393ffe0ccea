/*
 * Adapts a list of drawable ids into intro page views, reusing a ViewHolder stored in each view's
 * tag. Each page shows its image, and only the last page shows the button. When Common.checkMall
 * returns 53, the first page also shows a jump control. Both controls start MainActivity with
 * first set to true and finish the host, which must therefore be an Activity.
 */
package com.garravio.brinotra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garravio.brinotra.util.Common;

import java.util.List;

//第一次登陆引导界面的转换器
class FirstAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	// 上下文环境
	private Context context;
	// 数据
	private List<Integer> list;
	/**
	 * Shared across calls and overwritten on every getView, so it only points at the view bound
	 * most recently.
	 */
	private ViewHolder mHolder;

	public interface  OnLastDisplayListener {
		void onLastDisplay(boolean lastDisplay);
	}

	class ViewHolder {
		public ImageView img;
		public ImageView button;
		ImageView jump;
	}

	public FirstAdapter(Context context, List<Integer> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView,
						final ViewGroup parent) {
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.first_item, null);
			mHolder.img = (ImageView) convertView.findViewById(R.id.img);
			mHolder.button = (ImageView) convertView.findViewById(R.id.button);
			mHolder.jump = (ImageView) convertView.findViewById(R.id.jump);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		final int id =  list.get(position); // 当前遍历的元素  图片id
		mHolder.img.setImageResource(id);
		// When checkMall isn't 53, jump keeps whatever visibility its layout or an earlier binding
		// left it with.
		if(Common.checkMall(context)==53){
			if(position == 0){
				mHolder.jump.setVisibility(View.VISIBLE);
			}else{
				mHolder.jump.setVisibility(View.GONE);
			}
			mHolder.jump.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,MainActivity.class);
					intent.putExtra("first", true);
					((Activity) context).startActivity(intent);
					((Activity) context).finish();
				}
			});
		}


		// With three pages, only position 2 shows the button.
		if (position == list.size()-1) {
			mHolder.button.setVisibility(View.VISIBLE);
		} else {
			mHolder.button.setVisibility(View.GONE);
		}
		// Listeners are set again on every bind because recycled views move between positions.
		mHolder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,MainActivity.class);
				intent.putExtra("first", true);
				((Activity) context).startActivity(intent);
				((Activity) context).finish();
			}
		});

		
		
		return convertView;
	}
	
	
	
}
