/*
 * Lists exchange records held as JSONObjects for a ListView. getView reuses each row's views
 * through a ViewHolder kept in the row's tag, then fills the status, voucher number, name and
 * score texts, hiding any text whose field is empty. The "p" field gives the image URL; it is
 * stored as the image's tag so the click handler can open the full picture, and a default head
 * image is shown when it is missing. The context must be an Activity, since the image click casts
 * it to one.
 */
package com.garravio.brinotra.wxc;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Description : 商圈Ｘ果兑换Adapter
 */
public class MallXGExchangeAdapter extends BaseAdapter {

    /**
     * Keeps the caller's list by reference, so the caller must call notifyDataSetChanged after
     * changing it.
     */
    private ArrayList<JSONObject> list;

    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private Context context;

    public MallXGExchangeAdapter(Context context, ArrayList<JSONObject> list) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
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
        // Row ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A recycled row without a holder tag is rebuilt as if new.
        if (convertView == null || convertView.getTag() == null) {
            mViewHolder = new ViewHolder();
            // Inflated with no parent, so the item layout's root layout params are not applied.
            convertView = mInflater.inflate(R.layout.mall_xg_exchange_item, null);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            mViewHolder.surplus = (TextView) convertView.findViewById(R.id.surplus);
            mViewHolder.statusName = (TextView) convertView.findViewById(R.id.status_name);
            mViewHolder.tno = (TextView) convertView.findViewById(R.id.tno);
            mViewHolder.score = (TextView) convertView.findViewById(R.id.score);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
            mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
            mViewHolder.right = (TextView) convertView.findViewById(R.id.right);
            convertView.setTag(mViewHolder);
        } else
            mViewHolder = (ViewHolder) convertView.getTag();
        JSONObject jsonObject = list.get(position);
        // optString yields "" for a missing key, so absent fields hide their view.
        if (!TextUtils.isEmpty(jsonObject.optString("status"))) {
            mViewHolder.statusName.setVisibility(View.VISIBLE);
            mViewHolder.statusName.setText(jsonObject.optString("status"));
        } else {
            mViewHolder.statusName.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(jsonObject.optString("tno"))) {
            mViewHolder.tno.setVisibility(View.VISIBLE);
            mViewHolder.tno.setText("凭证号：" + jsonObject.optString("tno"));
        } else {
            mViewHolder.tno.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(jsonObject.optString("n"))) {
            mViewHolder.name.setVisibility(View.VISIBLE);
            mViewHolder.name.setText(jsonObject.optString("n"));
        } else {
            mViewHolder.name.setVisibility(View.GONE);
        }
        String b = jsonObject.optString("b");
        int t = jsonObject.optInt("t");
        if (!TextUtils.isEmpty(b)) {
            // t selects the format: 0 appends the fruit unit to b, 1 shows b alone, and any other
            // value leaves the text as it was.
            if (t == 0) {
                mViewHolder.score.setText(b + "象果");
            } else if (t == 1) {
                mViewHolder.score.setText(b);
            }
        } else {
            mViewHolder.score.setText("");
        }
        jsonObject.optString("c");
        // The time view is hidden on every row and the score view is always shown.
        mViewHolder.time.setVisibility(View.GONE);
        mViewHolder.score.setVisibility(View.VISIBLE);

        String imgURL = jsonObject.optString("p");
        // The tag carries the URL to the click handler, which reads it back from the clicked view.
        mViewHolder.img.setTag(imgURL);
        // Besides empty text, the literal "null" that a JSON null can produce is treated as no
        // image.
        if (imgURL != null && !"".equals(imgURL) && !"null".equals(imgURL)) {
            // When getMid returns "61" the URL is loaded with no processing; otherwise it is
            // loaded at 60dp, converted to pixels, for both width and height.
            if (Common.getMid(context).equals("61")) {
                DownImage.getInstance(context).batchDownloadImgNoProcessUrl(mImageLoader, mViewHolder.img, imgURL);
            } else {
                DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL, Common.dip2px(context, 60), Common.dip2px(context, 60), 0);
            }
        } else {
            mViewHolder.img.setImageResource(R.drawable.ic_brinotra_head);
        }

        // A new listener is set on every bind, replacing the one from the row's previous item.
        mViewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the big-picture action under the hosting Activity's class name before
                // opening the image.
                Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd, ((Activity) context).getLocalClassName());
                DownImage.getInstance(context).viewPhotos(v.getTag());
            }
        });
        return convertView;
    }

    /**
     * Caches each row's views, found once when the row is inflated.
     */
    class ViewHolder {
        TextView name;
        TextView surplus;
        TextView statusName;
        TextView right;
        TextView tno;
        TextView score;
        TextView time;
        NetworkImageView img;
        TextView img_url;
    }
}
