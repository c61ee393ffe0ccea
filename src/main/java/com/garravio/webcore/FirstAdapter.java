/*
 * Builds the introduction pages, one view per drawable resource id in the list, each page showing
 * its image. Only the last page shows a button. Tapping it either opens the mall-choice web page
 * in NewWebViewActivity or opens MainActivity with a "first" flag, and then finishes the hosting
 * screen. The context has to be an Activity, because the click handler casts it in order to start
 * and finish screens.
 */
package com.garravio.webcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garravio.webcore.config.ReleaseConfig;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.util.Constant;
import com.garravio.webcore.webview.NewWebViewActivity;

import java.util.List;

class FirstAdapter extends BaseAdapter {

    private Context context;
    /**
     * Drawable resource ids, one per page, in display order.
     */
    private List<Integer> list;
    private LayoutInflater mInflater;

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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // On first use the layout is inflated and its two image views are kept in a ViewHolder; a
        // recycled view reuses the holder stored in its tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.first_item, null);
            mHolder.img = (ImageView) convertView.findViewById(R.id.img);
            mHolder.button = (ImageView) convertView.findViewById(R.id.button);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        int resId = list.get(position);
        mHolder.img.setImageResource(resId);
        Common.println("position:" + position + ":list.size():" + list.size());
        // With three ids, only position 2 shows the button; every other position sets GONE, so a
        // recycled view never keeps a visible button.
        if (position == list.size() - 1) {
            mHolder.button.setVisibility(View.VISIBLE);
        } else {
            mHolder.button.setVisibility(View.GONE);
        }
        // Returning false leaves the touch unconsumed, so the click listener below still fires.
        mHolder.button.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mHolder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ReleaseConfig decides which screen follows the introduction.
                if (ReleaseConfig.isNeedChooseMallFirst(context)) {
                    Intent i = new Intent(context, NewWebViewActivity.class);
                    i.putExtra("isChooseMallFirst", true);
                    i.putExtra("preActivity", ((Activity) context).getLocalClassName());
                    String url = Constant.MALL_LIST_URL;
                    // Replaces the text "mid" in MALL_LIST_URL with the value from Common.getMid.
                    url = url.replace("mid", Common.getMid(context));
                    i.putExtra("url", url);
                    ((Activity) context).startActivity(i);
                    ((Activity) context).finish();
                } else {
                    Intent i = new Intent(context, MainActivity.class);
                    i.putExtra("first", true);
                    ((Activity) context).startActivity(i);
                    ((Activity) context).finish();
                }
            }
        });
        return convertView;
    }

    public interface OnLastDisplayListener {
        public void onLastDisplay(boolean b);
    }

    class ViewHolder {
        ImageView img;
        ImageView button;
    }

}
