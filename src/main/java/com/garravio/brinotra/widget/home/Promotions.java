/*
 * Builds the home banner. initPromotions inflates a PromotionsWidget, fills it at once from the
 * cached response for the current mall, then requests fresh data and refills it when a response
 * arrives. Both paths check the response with CheckCallback, refresh the aspect ratio from the
 * mall id, and hand array "d" to the widget, with the choice listener passed only when "hc" is 1.
 * promotionsWidget and scale are shared between these steps, so initPromotions must run first.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 滚屏图片
 */
public class Promotions {
    private Context context;
    private PromotionsWidget promotionsWidget;

    /**
     * Banner height is screen width × scale. With the default, a 1080-pixel-wide screen gives a
     * 486-pixel banner. setScale changes this only for listed mall ids.
     */
    private double scale = 0.45;

    public Promotions(Context context) {
        this.context = context;

    }

    /**
     * @param promotionsItemClickListener 点击事件
     * @param choiceClickListener         选中监听
     * @return 滚屏图片
     */
    public View initPromotions(HomeWidgetUtil.IClickListener promotionsItemClickListener,
                               PromotionsWidget.IChoiceClickListener choiceClickListener,
                               PromotionsWidget.ITouchClickListener touchListener,
                               final PromotionsUtil.IDataLoadCompletedLinstener dataLoadCompletedListener) {

        // The inflated layout's root must be a PromotionsWidget, or the cast throws.
        promotionsWidget = (PromotionsWidget) LayoutInflater.from(context).inflate(R.layout.item_promotions, null);
        // The cached data is applied first so the banner shows content at once. The remote call
        // below then refills the same widget with fresh data.
        getLocalData(promotionsItemClickListener, choiceClickListener,touchListener);
        getPromotionsData(promotionsItemClickListener, choiceClickListener,touchListener,dataLoadCompletedListener);
        return promotionsWidget;
    }

    //获取本地数据
    private void getLocalData(HomeWidgetUtil.IClickListener promotionsItemClickListener,
                              PromotionsWidget.IChoiceClickListener choiceClickListener,
                              PromotionsWidget.ITouchClickListener touchListener) {
        JSONObject jsonObject = PromotionsUtil.getLocalData(context);

        if (jsonObject != null) {
            // Only a check result of 1 fills the banner. Otherwise the widget keeps its current
            // content.
            int m = CheckCallback.checkHttpResult(context, jsonObject);
            // The scale is refreshed before sizes are computed, so the mall's ratio applies.
            setScale();
            if (m == 1) {
                JSONArray jsonArray = jsonObject.optJSONArray("d");
                // optJSONArray returns null when "d" is missing; the banner then stays as it is.
                if (jsonArray != null && jsonArray.length() > 0) {
                    // A missing "hc" reads as 0, which passes null and selects the init overload
                    // without a choice listener.
                    if(jsonObject.optInt("hc") == 1){
                        setPromotionsData(jsonArray, scale, promotionsItemClickListener, choiceClickListener,  touchListener);
                    }else {
                        setPromotionsData(jsonArray, scale, promotionsItemClickListener, null,  touchListener);
                    }
                }
            }
        }
    }

    //获取远程数据
    private void getPromotionsData(final HomeWidgetUtil.IClickListener promotionsItemClickListener,
                                   final PromotionsWidget.IChoiceClickListener choiceClickListener,
                                   final PromotionsWidget.ITouchClickListener touchListener,
                                   final PromotionsUtil.IDataLoadCompletedLinstener dataLoadCompletedListener) {
        PromotionsUtil promotionsUtil = new PromotionsUtil();
        promotionsUtil.getPromotionsData(context, promotionsWidget, new PromotionsUtil.IDataLoadCompletedLinstener() {
            @Override
            public void onDataLoadCompleted(JSONObject jsonObject) {
                // The caller is told before the banner is refilled, and it receives the response
                // object with the "mid" field added during saving.
                dataLoadCompletedListener.onDataLoadCompleted(jsonObject);
                // PromotionsUtil has already checked this response once, and it is checked again
                // here.
                int m = CheckCallback.checkHttpResult(context, jsonObject);
                setScale();
                if (m == 1) {
                    JSONArray jsonArray = jsonObject.optJSONArray("d");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        if(jsonObject.optInt("hc") == 1){
                            setPromotionsData(jsonArray, scale, promotionsItemClickListener, choiceClickListener,  touchListener);
                        }else {
                            setPromotionsData(jsonArray, scale, promotionsItemClickListener, null,  touchListener);
                        }
                    }
                }
            }
        });
    }

    //设置滚屏数据
    private void setPromotionsData(JSONArray jsonArray, double proportion, HomeWidgetUtil.IClickListener promotionsItemClickListener,
                                   PromotionsWidget.IChoiceClickListener choiceClickListener,
                                   PromotionsWidget.ITouchClickListener touchListener) {
        int width = Common.getWidth(context);
        // For example, a width of 1080 with scale 0.80 gives height (int) 864.0 = 864.
        int height = (int) (width * proportion);
        if (choiceClickListener != null)
            promotionsWidget.init(context, jsonArray, width, height, promotionsItemClickListener, choiceClickListener, touchListener);
        else
            promotionsWidget.init(context, jsonArray, width, height, promotionsItemClickListener, touchListener);
    }

    //根据不同的商场设置不同的比例
    private void setScale() {

        // The first matching branch wins. A mall matching none keeps the current scale, which
        // stays at 0.45 until some branch has matched once.
        if (Common.getMid(context).equals("62") || Common.getMid(context).equals("42")) {
            scale = 0.80;
            Common.println("示例商场一");
        } else if (Common.getMid(context).equals("68")) {
            scale = 0.78;
            Common.println("示例商场二");
        } else if (Common.getMid(context).equals("83")) {
            scale = 0.78;
            Common.println("示例商场三");
        } else if (Common.checkMall(context) == 97 || Common.getMid(context).equals("109") || Common.getMid(context).equals("188")) {
            scale = 0.67;
            Common.println("示例商场四");
            Common.println("示例商场五");
        } else if (Common.getMid(context).equals("120")) {
            scale = 0.78;
            Common.println("示例商场六");
        }

    }
}
