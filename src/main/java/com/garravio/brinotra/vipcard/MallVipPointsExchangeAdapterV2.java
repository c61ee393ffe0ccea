/*
 * Binds a list of JSONObject rows to mall_vip_score_exchange_item_v2 items through a recycled
 * ViewHolder. The row shows a status, a code prefixed with a label, a name, a score with an
 * optional suffix, a remaining count and an image. Each text field is hidden when its key is
 * empty, so a recycled row never keeps an earlier row's text. The list is held by reference, so
 * the caller changes it and then notifies the adapter. The image is loaded through the shared
 * DownImage loader, and tapping it opens the photo viewer for the URL stored in the view's tag.
 */
package com.garravio.brinotra.vipcard;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * 优惠券适配器
 * 
 */
public class MallVipPointsExchangeAdapterV2 extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The caller's list itself, not a copy. getCount and getView always read its current contents.
	 */
	private List<JSONObject> list;
	private Context context;
	private ImageLoader mImageLoader;

	public MallVipPointsExchangeAdapterV2(Context context, List<JSONObject> list) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		// One ImageLoader is obtained from the DownImage singleton and reused for every row.
		mImageLoader = DownImage.getInstance(context).getImageLoader();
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
		// Ids are just positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A view without a holder tag is treated like a new view and re-inflated.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mall_vip_score_exchange_item_v2, null);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.surplus = (TextView) convertView.findViewById(R.id.surplus);
			mViewHolder.statusName = (TextView) convertView.findViewById(R.id.status_name);
			mViewHolder.tno = (TextView) convertView.findViewById(R.id.tno);
			mViewHolder.score = (TextView) convertView.findViewById(R.id.score);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			mViewHolder.right = (ImageView) convertView.findViewById(R.id.right);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = list.get(position);
		// Each optional field is hidden when empty rather than left with recycled text.
		if (!TextUtils.isEmpty(jsonObject.optString("status"))) { // 礼包券使用状态
			mViewHolder.statusName.setVisibility(View.VISIBLE);
			mViewHolder.statusName.setText(jsonObject.optString("status"));
		} else {
			mViewHolder.statusName.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(jsonObject.optString("tno"))) { // 礼包券兑换码
			mViewHolder.tno.setVisibility(View.VISIBLE);
			String nioName = context.getResources().getString(R.string.mall_vip_points_exchange_adapter_v2_voucher_number);
			mViewHolder.tno.setText(nioName + jsonObject.optString("tno"));
		} else {
			mViewHolder.tno.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(jsonObject.optString("n"))) { // 礼包名称
			mViewHolder.name.setVisibility(View.VISIBLE);
			mViewHolder.name.setText(jsonObject.optString("n"));
		} else {
			mViewHolder.name.setVisibility(View.GONE);
		}
		String b = jsonObject.optString("b");
		// optInt yields 0 when t is absent. With b "100" and t 0 the score reads "100" followed by
		// the points suffix; with t 1 it reads just "100".
		int t = jsonObject.optInt("t");
		if (!TextUtils.isEmpty(b)) { // 积分
			if (t == 0) { // 单位 成就值
				String companyName = context.getResources().getString(R.string.mall_vip_points_exchange_adapter_v2_points);
				mViewHolder.score.setText(b + companyName);
			} else if (t == 1) { // 单位
				mViewHolder.score.setText(b);
			}
		} else {
			mViewHolder.score.setText("");
		}
		String c = jsonObject.optString("c");
		// The remaining count is shown only when c is present and checkMall returns 97.
		if (!TextUtils.isEmpty(c) && Common.checkMall(context) == 97) { // 礼包可使用次数
			mViewHolder.surplus.setVisibility(View.VISIBLE);
			String timesName = context.getResources().getString(R.string.mall_vip_points_exchange_adapter_v2_surplus);
			mViewHolder.surplus.setText(timesName + c);
		} else {
			mViewHolder.surplus.setVisibility(View.GONE);
		}
		// time is always hidden and score always shown, whatever the row data.
		mViewHolder.time.setVisibility(View.GONE);
		mViewHolder.score.setVisibility(View.VISIBLE);
		String imgURL = jsonObject.optString("p");
		// The URL is stored in the tag so the click handler can pass it to viewPhotos.
		mViewHolder.img.setTag(imgURL);
		// A JSON null comes back from optString as the text "null", so that case also falls back
		// to the default head image.
		if (imgURL == null || "".equals(imgURL) || "null".equals(imgURL)) {
			mViewHolder.img.setImageResource(R.drawable.ic_brinotra_head);
		} else {
			// Mid "61" loads the URL without size processing. Every other mid requests a 60dp
			// square.
			if (Common.getMid(context).equals("61")) {
				DownImage.getInstance(context).batchDownloadImgNoProcessUrl(mImageLoader, mViewHolder.img, imgURL);
			} else {
				DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL, Common.dip2px(context, 60.0f), Common.dip2px(context, 60.0f), 0);
			}
		}
		mViewHolder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast requires the adapter to be built with an Activity context, or the click
				// fails.
				Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd, ((Activity) context).getLocalClassName());
				DownImage.getInstance(context).viewPhotos(v.getTag());
			}
		});
		
		return convertView;
	}

	/**
	 * Cached view references stored in each row's tag.
	 */
	class ViewHolder {
		TextView name, statusName, tno, score, surplus, time, img_url;
		ImageView right;
		NetworkImageView img;
	}
}
