/*
 * Shows a title image above a vertical list of recommendation banners built from a JSON array,
 * plus a LoadingView for loading and retry states. setRecommend hides the title and list when the
 * array is null or empty. Otherwise it sets the title image and inflates one item per entry,
 * loading the entry's "photo" through one shared ImageLoader. It also wires taps on each item to
 * the item listener through HomeWidgetUtil. The LoadingView's retry tap forwards to the stored
 * ILoadFail.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最热推荐
 */
public class RecommendWidget extends LinearLayout {
    private NetworkImageView hotTitle;
    private Context context;
    private LinearLayout recommendLayout;
    /**
     * Created once in the constructor and reused for every item image.
     */
    private ImageLoader mImageLoader;
    private LoadingView mLoadingView;
    private ILoadFail loadFail;

    public RecommendWidget(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        // Inflated without a parent, then given screen width and wrapped height before being added
        // as this layout's only child.
        View view = LayoutInflater.from(context).inflate(R.layout.recommend_widget, null);
        recommendLayout = (LinearLayout) view.findViewById(R.id.recommend_layout);
        hotTitle = (NetworkImageView) view.findViewById(R.id.recommend_title);
        mImageLoader = new DownImage(context).getImageLoader();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Common.getWidth(context),  LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        mLoadingView=(LoadingView) view.findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadFail.onLoadFail();
            }
        });
        addView(view);
    }

    public void setLoadingVisibility(int visibility) {
        mLoadingView.setVisibility(visibility);
    }

    public void setShowLoading(boolean isShow) {
        mLoadingView.setShowLoading(isShow);
    }

    public void setNoData() {
        mLoadingView.setNoData();
    }

    /**
     * 设置最热推荐的图片
     * @param bgId  标题背景图资
     * @param itemClickListener 点击每个tab的回调监听
     * @param loadFail  重新加载的监听
     */
    public void setRecommend(JSONArray jsonRecommend, int bgId, HomeWidgetUtil.IClickListener itemClickListener, ILoadFail loadFail){
        // On a null or empty list, only visibility changes; the loading view, the earlier items
        // and the stored retry listener are left as they were.
        if(jsonRecommend == null || jsonRecommend.length() == 0){
            hotTitle.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.GONE);
        }else{
            HomeWidgetUtil.getInstance().setImage(context, hotTitle, bgId);
            // The retry listener is stored only on this branch.
            this.loadFail = loadFail;
            // Clears the previous items so repeated calls replace the list instead of appending to
            // it.
            recommendLayout.removeAllViews();
            int count = jsonRecommend.length();
            for(int i = 0; i < count; i++){
                try {
                    // getJSONObject throws when an entry is not an object. The catch is inside the
                    // loop, so that entry is skipped and the rest are still built.
                    JSONObject jsonObject = jsonRecommend.getJSONObject(i);
                    View v = LayoutInflater.from(context).inflate(R.layout.recommend_widget_item, null);
                    NetworkImageView img = (NetworkImageView) v.findViewById(R.id.recommend_img);
                    String photo = jsonObject.optString("photo");
                    // optString yields an empty string when "photo" is missing. Such entries still
                    // get a view and a click listener, only without an image request.
                    if(!TextUtils.isEmpty(photo)){
                        int width = Common.getWidth(context);
                        // The banner height is 30 percent of the screen width, truncated by the
                        // cast. For example, a 1080 px width gives 324 px.
                        int height = (int)(width * 0.3);
                        HomeWidgetUtil.getInstance().setImage(context, mImageLoader, img, photo, width, height);
                    }
                    // The whole item view is clickable and reports its own JSON entry.
                    HomeWidgetUtil.getInstance().setClickListener(v, itemClickListener, jsonObject);
                    recommendLayout.addView(v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called when the LoadingView's retry area is tapped.
     */
    public interface ILoadFail{
        void onLoadFail();
    }
}
