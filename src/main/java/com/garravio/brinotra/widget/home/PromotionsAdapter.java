/*
 * Supplies the banner's item views. Each view shows one entry's "p" image at the banner size,
 * loaded through HomeWidgetUtil. The entry's JSON is stored as the image view's tag so click
 * handling can read it.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONObject;

class PromotionsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private JSONArray jsonArray;
    private ImageLoader mImageLoader;
    int width, height;

    public PromotionsAdapter(Context context, JSONArray joArray, int width, int height) {
        this.width = width;
        this.height = height;
        this.context = context;
        jsonArray = joArray;
        mInflater = LayoutInflater.from(context);
        // Each adapter gets its ImageLoader from a DownImage created just for it.
        mImageLoader = new DownImage(context).getImageLoader();
    }

    @Override
    public int getCount() {
        // The count equals the number of entries, so an empty array shows nothing and getView is
        // not asked for a view.
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        return jsonArray.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;

        // Recycled rows reuse their ViewHolder. Only new rows inflate the layout and look up the
        // image view.
        if (convertView == null) {
            mHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.promotions_widget_item, null);
            mHolder.net = (NetworkImageView) convertView.findViewById(R.id.net);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // The position wraps around the entries. For example, position 7 with 5 entries gives
        // entry 2.
        JSONObject jsonObject = jsonArray.optJSONObject(position % jsonArray.length());
        String url = jsonObject.optString("p");
        HomeWidgetUtil.getInstance().setImage(context, mImageLoader,mHolder.net, url, width, height);
        // The entry is tagged on the image view, because the row view's own tag already holds the
        // ViewHolder.
        mHolder.net.setTag(jsonObject);
        return convertView;
    }

    class ViewHolder {
        NetworkImageView net;
    }
}
