/*
 * Turns each JSON object of a caller-owned list into a row showing a check-in gift's name, a
 * status-dependent time line, an expired badge and a thumbnail. The list passed to the constructor
 * is held by reference, so its owner adds or removes items and then calls notifyDataSetChanged.
 * Rows are recycled through a ViewHolder kept in the view's tag, and each thumbnail's URL is kept
 * in the image view's tag so its click listener can open the large picture.
 */
package com.garravio.brinotra.user.checkin;

import android.app.Activity;
import android.content.Context;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的签到礼列表的Adapter
 */
public class MySignGiftAdapter extends BaseAdapter {

    private List<JSONObject> list;
    private Context context;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    private JSONArray mData;

    /**
     * The image loader is fetched once here and reused for every row's thumbnail request.
     */
    public MySignGiftAdapter(Context context, List<JSONObject> list) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // A recycled view without a ViewHolder tag is treated like a missing one and inflated
        // again.
        if (convertView == null || convertView.getTag() == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mall_vip_score_exchange_item_v2, null);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.name);//把name控件的引用，保存到ViewHolder里面缓存
            mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
            mViewHolder.score = (TextView) convertView.findViewById(R.id.score);
            mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
            mViewHolder.alreayExp = (ImageView) convertView.findViewById(R.id.alreay_exp);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = list.get(position);
        //我的签到礼item部分UI处理
        mViewHolder.name.setText(jsonObject.optString("n"));
        String et = jsonObject.optString("et"); //有效期
        String ct = jsonObject.optString("ct"); //兑换时间
        int st = jsonObject.optInt("st"); //状态：1.未使用；2.使用；-1.过期
        // 复用的item可能带有过期标记，先隐藏
        mViewHolder.alreayExp.setVisibility(View.GONE);
        // Status 1 and -1 both show the led-stamps label followed by the ct time; status 2 shows
        // the other label followed by the et time. For example st = -1 shows the label plus ct and
        // also reveals the expired badge.
        if (st == 1) {
            mViewHolder.time.setText(context.getResources().getString(R.string.my_sign_gift_adapter_led_stamps_time) + ct);
        } else if (st == 2) {
            mViewHolder.time.setText(context.getResources().getString(R.string.my_sign_gift_adapter_time) + et);
        } else if (st == -1) {
            mViewHolder.time.setText(context.getResources().getString(R.string.my_sign_gift_adapter_led_stamps_time) + ct);
            mViewHolder.alreayExp.setVisibility(View.VISIBLE);
        }
        mViewHolder.time.setVisibility(View.VISIBLE);
        // The shared row layout has a score field that this list does not use, so it is hidden on
        // every row.
        mViewHolder.score.setVisibility(View.GONE);

        //部分签到礼图片展示
        final String imgURL = jsonObject.optString("p");
        // Storing the URL on the view lets the click handler below read the row's own URL through
        // v.getTag, even after the view has been recycled for another row.
        mViewHolder.img.setTag(imgURL);
        // Thumbnails are requested at 60 dp converted to pixels for both width and height.
        DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL,
                Common.dip2px(context, 60), Common.dip2px(context, 60));

        mViewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the context to Activity, so the adapter must be built with an Activity
                // context.
                Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd, ((Activity)context).getLocalClassName());
                DownImage.getInstance(context).viewPhotos(v.getTag());
            }
        });

        return convertView;
    }

    class ViewHolder {
        NetworkImageView img;//礼券图片
        ImageView alreayExp;//已过期
        TextView name;//礼券名称
        TextView score;//特惠积分
        TextView time;//结束时间
        TextView img_url;
    }

}
