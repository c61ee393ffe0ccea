/*
 * Builds a row of two network images and fills it from one POST request. The constructor gets an
 * image loader; init stores the click listener, inflates the layout and starts the request. The
 * response callback sizes both images and passes each one, with its JSON object, to setInfo, which
 * loads the image and binds the click. The views and listener stored by init are the state that
 * the asynchronous callback reads later.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 团购/特卖 View
 */
public class GrouponAndSale {
    private Context context;
    private ImageLoader mImageLoader;
    private NetworkImageView groupon, sale;
    private HomeWidgetUtil.IClickListener itemClickListener;

    public GrouponAndSale(Context context) {
        this.context = context;
        // The loader is kept and reused for every image that setInfo loads.
        mImageLoader = new DownImage(context).getImageLoader();
    }

    /**
     * Returns the view at once, and the images appear only after a successful response, so callers
     * add the returned view without waiting.
     */
    public View init(HomeWidgetUtil.IClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        View grouponAndSaleView = LayoutInflater.from(context).inflate(R.layout.groupon_and_sale, null);
        groupon = (NetworkImageView) grouponAndSaleView.findViewById(R.id.groupon_img);
        sale = (NetworkImageView) grouponAndSaleView.findViewById(R.id.sale_img);
        getGrouponAndProduct();
        return grouponAndSaleView;
    }

    /**
     * @desc 获取团购和特卖显示数据
     */
    private void getGrouponAndProduct() {
        // The request sends no parameters, because the map stays empty.
        Map<String, String> params = new HashMap<>();
        WebAPI.getInstance(context).requestPost(Constant.GROUPON_AND_PRODUCT, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                HomeWidgetUtil.println("getGrouponAndProduct:" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // A response is used only when its "m" field is 1. Any other value, or a
                    // missing field (optInt then gives 0), leaves both images empty.
                    if (json.optInt("m") == 1) {
                        JSONObject grouponJsonObject = json.optJSONObject("groupon");
                        JSONObject saleJsonObject = json.optJSONObject("product");
                        // Both objects must be present; if either is missing, neither image is
                        // set.
                        if (grouponJsonObject != null && saleJsonObject != null) {
                            // Each image is half of Common.getWidth less 20, with height a third
                            // of that. For 1080 this gives 520 by 173, because integer division
                            // drops the remainder.
                            int width = (Common.getWidth(context) / 2) - 20;
                            int height = width / 3;
                            setInfo(groupon, grouponJsonObject, width, height);
                            setInfo(sale, saleJsonObject, width, height);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and the views stay without images.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored and give the same empty row as a rejected response.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    private void setInfo(NetworkImageView view, JSONObject jsonObject, int width, int height) {
        // A missing "photo" key passes an empty string to setImage. The same JSON object goes to
        // the click binding, so a click carries that item's data.
        HomeWidgetUtil.getInstance().setImage(context, mImageLoader, view, jsonObject.optString("photo"), width, height);
        HomeWidgetUtil.getInstance().setClickListener(view, itemClickListener, jsonObject);
    }
}
