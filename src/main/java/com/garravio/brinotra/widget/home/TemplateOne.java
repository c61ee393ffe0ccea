/*
 * Builds a TemplateOneWidget and fills it asynchronously. initTemplateOne inflates the widget,
 * starts TemplateOneUtil.getTemplateData, and returns the still-empty widget. When the data
 * callback delivers a non-null array and a positive count, the widget is initialised and the
 * caller's completion listener is called.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garravio.brinotra.R;

import org.json.JSONArray;

public class TemplateOne{
	private Context context;
	private TemplateOneWidget templateOne;
	public TemplateOne(Context context) {
		this.context = context;
	}

	public View initTemplateOne(final HomeWidgetUtil.IClickListener itemClickListener, final IDataLoadCompletedLinstener compleatedListener){
		templateOne = (TemplateOneWidget) LayoutInflater.from(context).inflate(R.layout.item_template_one, null);
		getData(context, itemClickListener, compleatedListener);
		return templateOne;
	}

	/**
	 * Called once the widget has been filled with data.
	 */
	public interface IDataLoadCompletedLinstener{
        public void onDataLoadCompleted();
    }

	private void getData(Context context, final HomeWidgetUtil.IClickListener itemClickListener, final IDataLoadCompletedLinstener compleatedListener) {
		TemplateOneUtil.getTemplateData(context, new TemplateOneUtil.IDataLoadCompletedLinstener() {

	        @Override
	        public void onDataLoadCompleted(JSONArray jsonArray, int count) {
	            // With a null array or a count of zero, the widget stays empty and the completion
	            // listener is not called. When data does arrive, compleatedListener must be
	            // non-null.
	            if(jsonArray != null && count > 0){
	            	templateOne.init(jsonArray, count, itemClickListener);
	            	compleatedListener.onDataLoadCompleted();
	            }
	        }
	    });
	}
}
