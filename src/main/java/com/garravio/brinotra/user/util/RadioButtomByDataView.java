/*
 * Shows a row of tappable text options built from a JSONArray: each item's "name" is its label,
 * and an "s" value of 1 marks it selected with the btn_selected drawable. init sets the "s" flags,
 * stores the array, selection list and listener, then rebuilds one TextView per item. A tap in
 * modifyStatus makes that item the only selected one and calls init again with isInternal true, so
 * the new flags are kept. The listener hears of each selected item every time the row is built.
 */
package com.garravio.brinotra.user.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioButtomByDataView extends LinearLayout{

	private View view;
	private Context context;
	private JSONArray jsonArray;
	private RadioSelectFinishListener selectFinishListener;
	private LinearLayout radioLin;
	private TextView name;
	private View line;
	private boolean isRegister;
	private ArrayList<JSONObject> selectList;

	public RadioButtomByDataView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context =context;

		view=LayoutInflater.from(context).inflate(R.layout.radio_buttom_by_data, null);
		radioLin = (LinearLayout) view.findViewById(R.id.radio_lin);
		setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		name = (TextView) view.findViewById(R.id.name);
		// The label stays hidden until setName is called, which also pushes the options to the
		// right.
		name.setVisibility(GONE);
		line = (View) view.findViewById(R.id.line);
		addView(view);
	}

	
	public void setName(String str){
		name.setVisibility(VISIBLE);
		name.setText(str);
		radioLin.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
	}
	public void init(boolean isRegister,JSONArray jsonArray,ArrayList<JSONObject> selectList,RadioSelectFinishListener radioSelectFinishListener,boolean isInternal){
		this.isRegister = isRegister;
		if(!isRegister)
			line.setVisibility(VISIBLE);

		// On null or empty data nothing is stored or rebuilt, so the earlier options and listener
		// stay in place.
		if(jsonArray == null || jsonArray.length() == 0)
			return;

		this.jsonArray=modifyJsonArray(jsonArray,selectList,isInternal);
		this.selectList = selectList;
		// The listener must be stored before the loop below, because getTextView calls it for each
		// selected item.
		this.selectFinishListener=radioSelectFinishListener;
		Common.println("init:"+jsonArray);
		// Old option views are cleared so a rebuild from modifyStatus does not append a second
		// copy.
		radioLin.removeAllViews();

		// modifyJsonArray edits flags in place and returns the same array, so looping over the
		// parameter sees the updated values.
		for(int i=0;i<jsonArray.length();i++){

			JSONObject jsonObject = jsonArray.optJSONObject(i);
			radioLin.addView(getTextView(jsonObject, i));

		}


	}

	private TextView getTextView(JSONObject jsonObject,int id){
		TextView text = (TextView) LayoutInflater.from(context).inflate(R.layout.radio_buttom_by_data_text, null);
		text.setText(jsonObject.optString("name"));
		Drawable drawable1 = context.getResources().getDrawable(R.drawable.btn_selected);
		Drawable drawable2 = context.getResources().getDrawable(R.drawable.btn_unselected);
		if((jsonObject.optInt("s"))==1){
			// Selected items are reported while the row is built. A tap therefore reports the
			// chosen item once from modifyStatus and again here when the row is rebuilt.
			selectFinishListener.onSelectFinish(jsonObject);
			text.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
		}
		else{
			text.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null);
		}
		// The position becomes the view id, and the click handler passes it to modifyStatus as the
		// index into jsonArray.
		text.setId(id);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 10, 0);
		text.setLayoutParams(lp);

		text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyStatus(v.getId());
			}
		});

		return text;
	}

	private void setViewDefault(JSONObject jsonObject){
		for(int i=0;i<radioLin.getChildCount();i++){
			TextView text = (TextView) radioLin.getChildAt(i);
			Drawable drawable1 = context.getResources().getDrawable(R.drawable.btn_selected);
			Drawable drawable2 = context.getResources().getDrawable(R.drawable.btn_unselected);
			Common.println("s:"+jsonObject.optInt("s"));
			if((jsonObject.optInt("s"))==1){
				text.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
			}
			else{
				text.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null);
			}

		}	
		return;
	}

	/**
	 * When isInternal is false, an empty or null selectList selects only the first item; otherwise
	 * every item whose name matches an entry gets s 1, so several can be selected. For items A, B,
	 * C and a list holding B the flags become 0, 1, 0; with no list they become 1, 0, 0. When
	 * isInternal is true the array is returned unchanged.
	 */
	private JSONArray  modifyJsonArray(JSONArray jsonArray,ArrayList<JSONObject> selectList,boolean isInternal){
		Common.println("modifyJsonArray:jsonArray:"+jsonArray+":selectList:"+selectList);
		try {
			if(!isInternal){
				for(int j = 0;j<jsonArray.length();j++){
					JSONObject jsonObject = jsonArray.optJSONObject(j);
					if(selectList == null || selectList.size() == 0){
						if(j == 0){
							jsonObject.put("s", 1);
						}else {
							jsonObject.put("s", 0);
						}
					}else {
						jsonObject.put("s", 0);
					}
				}
			}
			if(!isInternal && selectList != null && selectList.size() != 0){
				for(int i = 0; i<selectList.size(); i++){
					JSONObject selectJsonObject = selectList.get(i);
					for(int j = 0;j<jsonArray.length();j++){
						Common.println("selectName:"+selectJsonObject.optString("name")+":name:"+jsonArray.optJSONObject(j).opt("name"));
						if(selectJsonObject.optString("name").equals(jsonArray.optJSONObject(j).opt("name"))){
							jsonArray.optJSONObject(j).put("s", 1);
						}
					}
				}
			}
		} catch (JSONException e) {
			// The exception is only printed, and the flags set before it are kept.
			e.printStackTrace();
		}
		return jsonArray;
	}

	private void modifyStatus(int index){
		try {

			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				Common.println("modifyStatus:"+jsonObject+":index:"+index);
				if(i==index){
					jsonObject.put("s", 1);
					selectFinishListener.onSelectFinish(jsonObject);
				}
				else{
					jsonObject.put("s", 0);
				}
			}
			// isInternal true stops init from resetting these flags from selectList.
			init(isRegister, jsonArray, selectList, selectFinishListener,true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public interface RadioSelectFinishListener{
		public void onSelectFinish(JSONObject jsonObject);
	}
}
