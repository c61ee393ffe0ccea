/*
 * Adapts offer JSON objects to large-image rows. An item whose id is -1 or missing is shown as the
 * "ended" section title instead of an offer. Bind order matters: the optional first-row entrance
 * is set or hidden before the row type is chosen. Each branch sets visibility both ways, because
 * rows are recycled between the title and offer forms.
 */
package com.garravio.brinotra.preferential;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.groupon.GrouponListActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 优惠列表适配器（大图）：id 为 -1 的项是"已结束"标题行；商场 46 打开抢鲜汇时第一行显示其入口。
 */
public class PreferentialBigAdapterV4 extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<JSONObject> mArrayList;
	private ImageLoader mImageLoader;
	/**
	 * The two-argument constructor leaves this false, so the entrance never appears.
	 */
	private boolean isShowBerserkActivities = false;

	public PreferentialBigAdapterV4(Context _context, ArrayList<JSONObject> sArrayList) {
		this(_context, sArrayList, false);
	}

	public PreferentialBigAdapterV4(Context _context, ArrayList<JSONObject> sArrayList,
			boolean isBerserkActivities) {
		mArrayList = sArrayList;
		context = _context;
		mInflater = LayoutInflater.from(_context);
		mImageLoader = DownImage.getInstance(_context).getImageLoader();
		isShowBerserkActivities = isBerserkActivities;
	}

	public int getCount() {
		return mArrayList.size();
	}

	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder mViewHolder;
		// An untagged view is inflated again and given a new ViewHolder.
		if (v == null || v.getTag() == null) {
			mViewHolder = new ViewHolder();
			v = mInflater.inflate(R.layout.preferential_big_item, null);
			mViewHolder.img = (NetworkImageView) v.findViewById(R.id.img);
			mViewHolder.name = (TextView) v.findViewById(R.id.name);
			mViewHolder.time = (TextView) v.findViewById(R.id.time);
			mViewHolder.mView = v.findViewById(R.id.expired_item_view);
			mViewHolder.mExpiredTitle = (TextView) v.findViewById(R.id.expired_title_text);
			mViewHolder.expiredIcon = (ImageView) v.findViewById(R.id.expired_icon);
			mViewHolder.tjdycBerserkActivitiesEntrance = (ImageView) v.findViewById(R.id.tjdyc_berserk_activities_entrance);
			v.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) v.getTag();
		}
		// 抢鲜汇入口：只在商场 46、第一行且打开了抢鲜汇时显示
		if (Common.getMid(context).equals("46") && position == 0 && isShowBerserkActivities) {
			mViewHolder.tjdycBerserkActivitiesEntrance.setVisibility(View.VISIBLE);
			mViewHolder.tjdycBerserkActivitiesEntrance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, GrouponListActivity.class);
					intent.putExtra("iba", true);// iba 是否抢鲜汇入口
					context.startActivity(intent);
				}
			});
		} else {
			mViewHolder.tjdycBerserkActivitiesEntrance.setVisibility(View.GONE);
		}
		JSONObject jsonObject = mArrayList.get(position);
		// optInt defaults to -1, so an item with no id is also shown as the title row.
		if (jsonObject.optInt("id", -1) == -1) { // 已经结束
			// Only the title is shown; the hidden offer views keep whatever a recycled row last
			// set.
			mViewHolder.mView.setVisibility(View.GONE);
			mViewHolder.mExpiredTitle.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mView.setVisibility(View.VISIBLE);
			mViewHolder.mExpiredTitle.setVisibility(View.GONE);
			mViewHolder.name.setText(jsonObject.optString("n"));
			// Only pre == 1 shows the icon; a missing pre defaults to 0 and hides it.
			if (jsonObject.optInt("pre", 0) == 1) {
				mViewHolder.expiredIcon.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.expiredIcon.setVisibility(View.GONE);
			}
			String strADate = Common.formatDateTime(jsonObject.optString("st"), "yyyy.MM.dd");
			String strZDate = Common.formatDateTime(jsonObject.optString("et"), "yyyy.MM.dd");
			mViewHolder.time.setText(strADate + "~" + strZDate);
			String url = jsonObject.optString("p");
			// The tag holds the URL before png-to-jpg conversion.
			mViewHolder.img.setTag(url);
			// 图片宽为屏幕宽减 20，宽高比 2:1
			int width = Common.getWidth(context) - 20;
			// Width 1080 gives 1060 by 530; the int cast truncates, so 1059 gives 529.
			int height = (int) (width * 0.5);
			url = DownImage.getInstance(context).getURLpng2jpg(url);
			DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, url, width, height);
		}
		return v;
	}

	public final class ViewHolder {
		private NetworkImageView img;
		private TextView name;
		private TextView time;
		private View mView;
		private TextView mExpiredTitle;
		private ImageView expiredIcon;
		private ImageView tjdycBerserkActivitiesEntrance;
	}

}
