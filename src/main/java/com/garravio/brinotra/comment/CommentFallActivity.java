/*
 * Shows a pull-to-refresh list of comments loaded from the comment-list endpoint, with parameter t
 * set to the tag and rid sent only when it is positive. PullToRefresh makes the request and fills
 * the list and adapter it is given. onDataLoaded swaps in the list that PullToRefresh reports, so
 * that clicks index the same data the adapter shows. Tapping an item packs its fields into a
 * CommentInfo and opens CommentDetailsActivity with that object and the tag. CommentAdapter draws
 * each comment's author, date, source name, optional score and a row of image thumbnails.
 */
package com.garravio.brinotra.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评论列表（评论墙）：rid 为门店 id（tag 1）或影片 id（tag 2），无 rid 时为全部评论；点击一条进入评论详情。
 * 列表项：id 评论id，n 用户名，t 时间，s 评分，c 内容，p 图片(逗号分隔)，sid 门店/影片 id，sn 门店/影片名。
 */
public class CommentFallActivity extends BaseActivity {

	private Header mHeader;
	private LinearLayout mListLayout;
	private ArrayList<JSONObject> list;
	private CommentAdapter mAdapter;

	/**
	 * 0 when the extra is missing, which leaves rid out of the request.
	 */
	private int rid;
	/**
	 * 1 门店评论，2 电影评论
	 */
	private int tag;
	private String shopName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_fall);
		rid = getIntent().getIntExtra("rid", 0);
		// Defaults to 1 when the caller passes no tag.
		tag = getIntent().getIntExtra("tag", 1);
		shopName = getIntent().getStringExtra("shopName");

		mHeader = (Header) findViewById(R.id.comments_fall_header);
		if (TextUtils.isEmpty(shopName)) {
			mHeader.setHeaderText(R.string.comment_activity_v2_comment);
		} else {
			mHeader.setHeaderText(shopName);
		}
		mHeader.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListLayout = (LinearLayout) findViewById(R.id.comments_fall_list);
		getComments();
	}

	private void getComments() {
		// A fresh list and adapter are created on each call; both are handed to PullToRefresh,
		// which populates them.
		list = new ArrayList<JSONObject>();
		mAdapter = new CommentAdapter(this, list);
		Map<String, String> map = new HashMap<String, String>();
		// A non-positive rid leaves the parameter out entirely rather than sending 0.
		if (rid > 0) {
			map.put("rid", rid + "");
		}
		map.put("t", tag + "");
		PullToRefresh ptr = new PullToRefresh(this);
		View v = ptr.getView(Constant.GET_COMMENTLIST, map, list, mAdapter, new PullToRefresh.IPullToRefreshListener() {
			@Override
			public void onDataLoaded(JSONObject json, ArrayList<JSONObject> arrayList) {
				// Replaces the field with the list PullToRefresh reports, so onItemClick reads
				// from the data being displayed.
				list = arrayList;
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions outside the loaded data are ignored instead of throwing.
				if (position < 0 || position >= list.size()) {
					return;
				}
				JSONObject jo = list.get(position);
				String p = jo.optString("p");
				// Items without their own sid or sn fall back to this screen's rid and shopName.
				String sid = jo.has("sid") ? jo.optString("sid") : rid + "";
				String sn = jo.has("sn") ? jo.optString("sn") : shopName;
				// Only whether images exist is passed on, using the same empty-or-"null" test on p
				// that the adapter uses.
				CommentInfo info = new CommentInfo(jo.optString("id"), sid, sn, jo.optString("n"),
						Common.formatDateTime(jo.optString("t"), "yyyy.MM.dd"), jo.optString("s"), jo.optString("c"),
						!TextUtils.isEmpty(p) && !"null".equals(p));
				Intent intent = new Intent(CommentFallActivity.this, CommentDetailsActivity.class);
				intent.putExtra(CommentDetailsActivity.PAR_KEY, info);
				intent.putExtra("movie_tag", tag);
				startActivity(intent);
			}
		});
		mListLayout.addView(v);
	}

	/**
	 * 评论列表适配器
	 */
	static class CommentAdapter extends BaseAdapter {
		private Context context;
		private List<JSONObject> list;
		private LayoutInflater mInflater;
		private ImageLoader mImageLoader;
		private boolean showScore;

		CommentAdapter(Context context, List<JSONObject> list) {
			this.context = context;
			this.list = list;
			mInflater = LayoutInflater.from(context);
			mImageLoader = DownImage.getInstance(context).getImageLoader();
			// 商场 72 与关闭评分的商场不显示评分
			showScore = !Common.getMid(context).equals("72")
					&& new MallConfigDB(context).getMallConfig().isShowShopScore();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view without a holder tag is re-inflated rather than cast.
			if (convertView == null || convertView.getTag() == null) {
				// Inflated with a null parent, so the item root's XML layout params are not
				// applied.
				convertView = mInflater.inflate(R.layout.comments_fall_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.comment_username);
				holder.time = (TextView) convertView.findViewById(R.id.comment_postdate);
				holder.from = (TextView) convertView.findViewById(R.id.comment_from);
				holder.score = (TextView) convertView.findViewById(R.id.comment_txtscore);
				holder.content = (TextView) convertView.findViewById(R.id.comment_content);
				holder.imgLayout = (LinearLayout) convertView.findViewById(R.id.comment_img_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject jo = list.get(position);
			holder.name.setText(jo.optString("n"));
			holder.time.setText(Common.formatDateTime(jo.optString("t"), "yyyy.MM.dd"));
			holder.from.setText(jo.optString("sn"));
			String s = jo.optString("s");
			// An empty score, "-1", "0" or "0.0" counts as no score and hides the view. A score
			// such as "4.5" is formatted by Common.getScore in red_text at sizes 15 and 11.
			if (showScore && !TextUtils.isEmpty(s) && !s.equals("-1") && !s.equals("0") && !s.equals("0.0")) {
				holder.score.setVisibility(View.VISIBLE);
				holder.score.setText(Common.getScore(s, context.getResources().getColor(R.color.red_text), 15, 11));
			} else {
				holder.score.setVisibility(View.GONE);
			}
			holder.content.setText(jo.optString("c"));
			// Recycled rows still hold their old thumbnails, so the container is cleared before
			// this item's images are added.
			holder.imgLayout.removeAllViews();
			String p = jo.optString("p");
			if (!TextUtils.isEmpty(p) && !"null".equals(p)) {
				holder.imgLayout.setVisibility(View.VISIBLE);
				// Each thumbnail is a square a quarter of the screen width wide, with a 10-pixel
				// right margin.
				int size = Common.getWidth(context) / 4;
				// p is a comma-separated list of URLs; empty and "null" segments, as in "a,,b",
				// are skipped.
				for (String url : p.split(",")) {
					if (TextUtils.isEmpty(url) || "null".equals(url)) {
						continue;
					}
					// New image views are created on every bind; they are not reused.
					NetworkImageView img = new NetworkImageView(context);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
					lp.setMargins(0, 0, 10, 0);
					DownImage.getInstance(context).batchDownloadImg(mImageLoader, img, url, size, size);
					holder.imgLayout.addView(img, lp);
				}
			} else {
				holder.imgLayout.setVisibility(View.GONE);
			}
			return convertView;
		}

		static class ViewHolder {
			TextView name, time, from, score, content;
			LinearLayout imgLayout;
		}
	}
}
