/*
 * Binds each JSONObject in the list to a main_more_item row of menu entries. Integer fields sn,
 * unc, sg, rc and sf, read with optInt, decide which entries and badge counts show. Mall and mid
 * checks hide further entries. Most entries forward clicks to the listener passed in. The version
 * row instead runs an update check, whose callback writes into the shared mViewHolder field.
 */
package com.garravio.brinotra.more;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.update.UpdateHelper;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.app.TjdycUtil;

import java.util.List;

import org.json.JSONObject;

public class MoreAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	private UpdateHelper mHelper;
	/**
	 * Overwritten on every getView call, so the update callback changes the row bound most
	 * recently.
	 */
	ViewHolder mViewHolder = null;

	private List<JSONObject> list;
	private android.view.View.OnClickListener listener;
	private MoreFragment mFragment;
	private Intent intent;

	/**
	 * The list is stored as given, not copied; getCount and getView read it directly.
	 */
	public MoreAdapter(Context context, List<JSONObject> list,
			View.OnClickListener listener) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mHelper = new UpdateHelper(context);
		this.list = list;
		this.listener = listener;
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

		// A convertView is reused only if it carries a ViewHolder tag. Otherwise a row is inflated
		// and its listeners are set once.
		if (convertView != null && convertView.getTag() != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.main_more_item, null);

			mViewHolder.more_notice_layout_v2 = (LinearLayout) convertView
					.findViewById(R.id.more_notice_layout_v2);
			mViewHolder.more_notice_layout_v2.setOnClickListener(listener);
			mViewHolder.more_notice_count_v2 = (TextView) convertView
					.findViewById(R.id.more_notice_count_v2);

			mViewHolder.more_game_layout_v2 = (LinearLayout) convertView
					.findViewById(R.id.more_game_layout_v2);
			mViewHolder.more_game_layout_v2.setOnClickListener(listener);

			mViewHolder.more_help_layout_v2 = (LinearLayout) convertView
					.findViewById(R.id.more_help_layout_v2);
			mViewHolder.more_help_layout_v2.setOnClickListener(listener);

			mViewHolder.more_share_layout_v2 = (LinearLayout) convertView
					.findViewById(R.id.more_share_layout_v2);
			mViewHolder.more_share_layout_v2.setOnClickListener(listener);

			mViewHolder.more_feedback_layout_v2 = (LinearLayout) convertView
					.findViewById(R.id.more_feedback_layout_v2);
			// This mall-97 visibility is overridden on every bind by the sf and Tjdyc checks
			// further down.
			if (Common.checkMall(context)==97) {
				mViewHolder.more_feedback_layout_v2.setVisibility(View.VISIBLE);
			}
			mViewHolder.more_feedback_layout_v2.setOnClickListener(listener);
			mViewHolder.more_feedback_count_v2 = (TextView) convertView
					.findViewById(R.id.more_feedback_count_v2);

			mViewHolder.more_introduce_layout_v2 = (LinearLayout) convertView
					.findViewById(R.id.more_introduce_layout_v2);
			mViewHolder.more_introduce_layout_v2.setOnClickListener(listener);

			mViewHolder.more_version_layout_v2 = (RelativeLayout) convertView
					.findViewById(R.id.more_version_layout_v2);

			mViewHolder.more_about_layout_v2 = (RelativeLayout) convertView
					.findViewById(R.id.more_about_layout_v2);
			mViewHolder.more_about_layout_v2.setOnClickListener(listener);

			mViewHolder.more_version_content_v2 = (TextView) convertView
					.findViewById(R.id.more_version_content_v2);
			mViewHolder.more_version_count_v2 = (TextView) convertView
					.findViewById(R.id.more_version_count_v2);

			// hideView runs only for freshly inflated rows. getView never resets help or about
			// visibility, so those stay hidden when the row is reused.
			convertView.setTag(mViewHolder);
			hideView(mViewHolder);

		}

		// Replaced on every bind, so the version row always triggers a fresh update check.
		mViewHolder.more_version_layout_v2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAppUpdate();
			}
		});
		JSONObject model = list.get(position);
		// optInt gives 0 for a missing or non-numeric key, so an absent field hides its entry. For
		// example, {"sn":1,"unc":3} shows the notice entry with the badge "3".
		if (model.optInt("sn") > 0) {
			mViewHolder.more_notice_layout_v2.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.more_notice_layout_v2.setVisibility(View.GONE);
		}
		if (model.optInt("unc") > 0) {
			Common.println("============== unc: " + model.optInt("unc"));
			mViewHolder.more_notice_count_v2.setVisibility(View.VISIBLE);
			mViewHolder.more_notice_count_v2.setText(model.optInt("unc") + "");
		} else {
			mViewHolder.more_notice_count_v2.setVisibility(View.GONE);
		}
		if(model.optInt("sg")>0){
			mViewHolder.more_game_layout_v2.setVisibility(View.VISIBLE);
		}else{
			mViewHolder.more_game_layout_v2.setVisibility(View.GONE);
		}
		if (model.optInt("rc") > 0) {
			mViewHolder.more_feedback_count_v2.setVisibility(View.VISIBLE);
			mViewHolder.more_feedback_count_v2.setText(model.optInt("rc") + "");
		} else {
			mViewHolder.more_feedback_count_v2.setVisibility(View.GONE);
		}
		
		// Feedback shows only when sf > 0, unless the Tjdyc check below hides it regardless.
		if (model.optInt("sf") > 0) {
			mViewHolder.more_feedback_layout_v2.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.more_feedback_layout_v2.setVisibility(View.GONE);
		}
		if(TjdycUtil.isTjdycByMid(context)){
			mViewHolder.more_feedback_layout_v2.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Mid "66" hides the help and about entries; mall 97 hides help.
	 */
	private void hideView(ViewHolder holder) {
		if (Common.getMid(context).equals("66")) {
			holder.more_help_layout_v2.setVisibility(View.GONE);
			holder.more_about_layout_v2.setVisibility(View.GONE);
		}
		// 隐藏帮助中心
		if(Common.checkMall(context)==97){
			holder.more_help_layout_v2.setVisibility(View.GONE);
		}
	}
    /**
     * The check result arrives through the callback. An update sets the new-version text, shows
     * the count view and tags both views "true". No update sets the newest-version text and tags
     * them "false".
     */
    private void checkAppUpdate() {
        this.mHelper.checkIsNew(new UpdateHelper.IsUpdateAppListener() {
            public void isOnUpdate(boolean isUpdate) {
                System.out.println("isUpdate:" + isUpdate);

                if (isUpdate) {
                    mViewHolder.more_version_content_v2.setText(context.getResources().getString(R.string.more_adapter_new_version));
                    mViewHolder.more_version_count_v2.setVisibility(View.VISIBLE);
                    mViewHolder.more_version_content_v2.setTag("true");
                    mViewHolder.more_version_count_v2.setTag("true");
                    // These listeners stay attached after a later "false" result, but the tag
                    // check then makes them do nothing.
                    mViewHolder.more_version_content_v2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (v.getTag() != null && v.getTag().toString().equals("true")) {
                                mHelper.startUpdateService();
                            }
                        }
                    });
                    mViewHolder.more_version_count_v2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (v.getTag() != null && v.getTag().toString().equals("true")) {
                                mHelper.startUpdateService();
                            }
                        }
                    });
                } else {
                    mViewHolder.more_version_content_v2.setText(context.getResources().getString(R.string.more_adapter_newest_version));
                    mViewHolder.more_version_count_v2.setVisibility(View.GONE);
                    mViewHolder.more_version_content_v2.setTag("false");
                    mViewHolder.more_version_count_v2.setTag("false");
                }
            }
        });
    }

	/**
	 * Holds one row's views, stored as the row's tag for reuse.
	 */
	public class ViewHolder {
		LinearLayout more_notice_layout_v2;// 通知公告layout
		TextView more_notice_count_v2;// 通知公告可阅读条数
		LinearLayout more_game_layout_v2;// 快乐游戏layout
		LinearLayout more_help_layout_v2;// 帮助中心layout
		LinearLayout more_share_layout_v2;// 分享有奖layout
		LinearLayout more_feedback_layout_v2;// 商家反馈layout
		TextView more_feedback_count_v2;// 商家反馈未读条数
		LinearLayout more_introduce_layout_v2;// 功能介绍layout
		RelativeLayout more_version_layout_v2;// 版本更新layout
		RelativeLayout more_about_layout_v2;// 关于我们 layout
		TextView more_version_content_v2;// 版本更新描述
		TextView more_version_count_v2;
	}

	
	
}
