/*
 * An adapter that renders activity entries as large image cards. A row whose "id" is missing or -1
 * hides the normal card and shows only the expired heading. Any other row shows the name, an icon
 * when "pre" is 1, a date range, and a banner image sized from the screen width.
 * ActivitiesBigFragmentV4 registers a placeholder object with id -1, which lands in the heading
 * branch.
 */
package com.garravio.brinotra.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesBigAdapterV4 extends BaseAdapter {

    public Context mContext; 
    public List<JSONObject> list;
    private ImageLoader mImageLoader;
    public LayoutInflater inflater;

    public ActivitiesBigAdapterV4(Context context,List<JSONObject> list) {
        mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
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
        ViewHolder mViewHolder;
        // Rows are re-inflated when there is no recycled view or no holder tag on it.
        if (convertView == null || convertView.getTag() == null) {
        	mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activities_big_item, null);
            mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
            mViewHolder.mItemView = convertView.findViewById(R.id.expired_item_view);
            mViewHolder.mExpiredTitle = (TextView) convertView.findViewById(R.id.expired_title_text);
            mViewHolder.expiredIcon = (ImageView) convertView.findViewById(R.id.expired_icon);
            convertView.setTag(mViewHolder);
        } else {
        	mViewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            JSONObject model = list.get(position);
            
            // optInt falls back to -1, so an entry without "id" takes this branch too. Both views
            // are set on every bind because recycled rows can switch between the two kinds.
            if(model.optInt("id",-1) == -1){ // 已经结束
                mViewHolder.mItemView.setVisibility(View.GONE);
                mViewHolder.mExpiredTitle.setVisibility(View.VISIBLE);
            }else{
                mViewHolder.mItemView.setVisibility(View.VISIBLE);
                mViewHolder.mExpiredTitle.setVisibility(View.GONE);
                
                mViewHolder.name.setText(model.getString("n"));
                
                // Only "pre" equal to 1 shows the icon; any other value, or no value, hides it.
                if(model.optInt("pre", 0) == 1){
                    mViewHolder.expiredIcon.setVisibility(View.VISIBLE);
                }else{
                    mViewHolder.expiredIcon.setVisibility(View.GONE);
                }
                
                // Both ends use yyyy.MM.dd, unlike ActivitiesAdapter, which drops the year from
                // the end date.
                String strADate = Common.formatDateTime(model.getString("st"),"yyyy.MM.dd");
                String strZDate = Common.formatDateTime(model.getString("et"),"yyyy.MM.dd");
                mViewHolder.time.setText(strADate + "~" + strZDate);
                String imgURL = model.getString("p");
                mViewHolder.img.setTag(imgURL);
                
                // Width is Common.getWidth minus 20, and height is half of that; if getWidth
                // returns 720, the image is requested at 700 by 350.
                int width = Common.getWidth(mContext) - 20;
                int height = (int) (width * 0.5);
                // The tag set above keeps the URL as received, while the download uses the URL
                // returned by getURLpng2jpg.
                imgURL = DownImage.getInstance(mContext).getURLpng2jpg(imgURL);
                DownImage.getInstance(mContext).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL, width, height);
                
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
    
    public class ViewHolder {
        public NetworkImageView img;
        public TextView name;
        public TextView time;
        /**
         * These private fields are still reachable from getView because ViewHolder is an inner
         * class.
         */
        private View mItemView;
        private TextView mExpiredTitle;
        private ImageView expiredIcon;
    }

}
