/*
 * Inflates a two-style template view and fills it from data that TemplateTwoUtil delivers through
 * a callback. The view is returned whether or not data has arrived. The outer listener is notified
 * only after the widget has been initialized with a non-null array.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garravio.brinotra.R;

import org.json.JSONArray;

public class TemplateTwo {


    private Context context;
    private TemplateTwoWidget templateTwo;

    public TemplateTwo(Context context) {
        this.context = context;
    }

    public View initTemplateTwo(HomeWidgetUtil.IClickListener itemClickListener, IDataLoadCompletedLinstener compleatedListener) {
        // The layout's root must be a TemplateTwoWidget or this cast fails. The field is set
        // before getData because the callback reads it.
        templateTwo = (TemplateTwoWidget) LayoutInflater.from(context).inflate(R.layout.item_template_two, null);
        getData(context, itemClickListener, compleatedListener);
        return templateTwo;
    }

    /**
     * A null array leaves the widget empty and sends no notice to compleatedListener.
     */
    private void getData(Context context, final HomeWidgetUtil.IClickListener itemClickListener, final IDataLoadCompletedLinstener compleatedListener) {
        TemplateTwoUtil.getTemplateTwoData(context, new TemplateTwoUtil.IDataLoadCompletedLinstener() {
            @Override
            public void onDataLoadCompleted(JSONArray jsonArray, int isRightLine, int isBottomLine, String bgcolor) {
                if (jsonArray != null) {
                    templateTwo.init(jsonArray, isRightLine, isBottomLine, bgcolor, itemClickListener);
                    compleatedListener.onDataLoadCompleted();
                }
            }
        });
    }


    public interface IDataLoadCompletedLinstener {
        void onDataLoadCompleted();
    }
}
