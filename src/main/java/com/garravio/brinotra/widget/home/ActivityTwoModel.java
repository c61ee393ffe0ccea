/*
 * Creates the two-row activity widget and fills it from locally stored promotion data.
 * initActivityTwoModel inflates the widget, reads the cached JSON and passes its "d" array to the
 * widget only when the result check returns 1 and the array is non-empty. In every other case the
 * widget is returned with no content.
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

public class ActivityTwoModel {

    private Context context;
    private ActivityTwoModelWidget activityTwoModelWeiget;

    public ActivityTwoModel(Context context) {
        this.context = context;
    }

    public View initActivityTwoModel(
            HomeWidgetUtil.IClickListener itemClickListener) {

        // The layout's root must be an ActivityTwoModelWidget, because it is cast directly.
        activityTwoModelWeiget = (ActivityTwoModelWidget) LayoutInflater.from(context).inflate(
                R.layout.activity_two_model, null);
        getData(context, itemClickListener);

        return activityTwoModelWeiget;
    }

    private void getData(Context context,
                         HomeWidgetUtil.IClickListener itemClickListener) {

        JSONObject jsonObject = PromotionsUtil.getLocalData(context);

        // A null cache or a check result other than 1 skips filling, so the caller still gets the
        // inflated but empty widget.
        if (jsonObject != null && CheckCallback.checkHttpResult(context, jsonObject) == 1) {

            JSONArray jsonArray = jsonObject.optJSONArray("d");

            // A missing "d" array is logged as null and leaves the widget empty.
            Common.println("jsonArray=====" + jsonArray);
            if (jsonArray != null && jsonArray.length() > 0) {
                activityTwoModelWeiget.init(jsonArray, itemClickListener);
            }

        }
    }
}
