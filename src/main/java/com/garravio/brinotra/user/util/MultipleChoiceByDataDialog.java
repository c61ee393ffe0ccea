/*
 * Shows a full-width, bottom-anchored dialog listing a JSONArray, where each object's "s" key is 1
 * when selected and 0 when not. showDialog resets every "s" to 0, then sets it to 1 for entries
 * whose "name" matches an entry in selectList. Taps flip "s" and add to or remove from that same
 * selectList, which submit hands to the listener. Both the caller's JSONObjects and selectList are
 * changed in place, so the marks stay after the dialog closes.
 */
package com.garravio.brinotra.user.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleChoiceByDataDialog {
	private Dialog dialog;
	private Context context;
	
	public MultipleChoiceByDataDialog(Context context) {
		this.context = context;
	}
	
	
	public void showDialog(final String type,final String title, final JSONArray jsonArray, final ArrayList<JSONObject> selectList,
			final MultipleSelectFinishListener listener) {
		// With no items, no dialog opens and the listener is never called.
		if (jsonArray == null || jsonArray.length() == 0) {
			return;
		}
		
		// modifyJsonArray returns its argument, so array and jsonArray are the same object.
		final JSONArray array = modifyJsonArray(jsonArray, selectList);
		
		dialog = new Dialog(context, R.style.FullScreenDialog);

		View viewDialog = LayoutInflater.from(context).inflate(
				R.layout.multiple_choice, null);
		ListView list = (ListView) viewDialog.findViewById(R.id.list);
		TextView titleText = (TextView) viewDialog.findViewById(R.id.title);
		TextView submitText = (TextView) viewDialog.findViewById(R.id.submit);
		titleText.setText(title + context.getResources().getString(R.string.multiple_choice_by_data_dialog_multiple_choice));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.addContentView(viewDialog, params);
		dialog.show();
		// The width is set after show so the window spans the full screen width and its height
		// wraps the content.
		dialog.getWindow().setLayout(Common.getWidth(context),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Returning false passes the key on to default handling as well. Closing this way skips
		// the listener, but taps have already changed selectList.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return false;
			}
		});
		//数据设置
		initListView(type,list, array, selectList, listener);
		
		//按确定
		submitText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The listener gets the same list instance the caller passed in, not a copy made
				// here.
				listener.onSelectFinish(selectList);
				dialog.dismiss();
			}
		});
		
		Common.println("::" + Common.dip2px(context, 44) * array.length() + ":::" + Common.getHeight(context) / 2);
		
		// 列表过高时限制为屏幕高度的一半
		if (Common.getHeight(context) / 2 < Common.dip2px(context,44) * array.length()) { 
			dialog.getWindow().setLayout(Common.getWidth(context), Common.getHeight(context) / 2);
			dialog.getWindow().getAttributes().height = Common.getHeight(context) / 2;
		}
		
	}
	
	private void initListView(final String type,ListView listView, final JSONArray jsonArray, final ArrayList<JSONObject> selectList,
			final MultipleSelectFinishListener listener){
		final MultipleChoiceAdapter adapter = new MultipleChoiceAdapter(context, jsonArray);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A missing "s" reads as 0, so the first tap on such an item selects it.
				JSONObject jsonObject = jsonArray.optJSONObject(position);
				try {
					if (jsonObject.optInt("s") == 1) {
						jsonObject.put("s", 0);
						saveSelectArray(type,false, jsonObject, selectList);
					} else {
						jsonObject.put("s", 1);
						saveSelectArray(type,true, jsonObject, selectList);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * Adding does not check for duplicates. Removal only considers list entries whose "type"
	 * string equals type and whose "name" equals the tapped object's name.
	 */
	private void saveSelectArray(String type,boolean isAdd,JSONObject jsonObject,ArrayList<JSONObject> selectList) {
		Common.println("type:"+type+":isAdd:"+isAdd+":jsonObject:"+jsonObject+":selectList:"+selectList);
		if (isAdd) {
			selectList.add(jsonObject);
		}else {
			for (int i = 0; i < selectList.size(); i++) {
				JSONObject itemJsonObject = selectList.get(i);
				Common.println("type:"+type+":itemType:"+itemJsonObject.optString("type"));
				if (type.equals(itemJsonObject.optString("type"))) {
					
					Common.println("isAdd:"+isAdd+":selectName:"+itemJsonObject.optString("name")+":name:"+jsonObject.optString("name"));
					if (itemJsonObject.optString("name").equals(jsonObject.optString("name"))) {
						selectList.remove(i);
					}
				}
			}
		}
	}
	
	/**
	 * 调整jsonarray格式
	 * @param jsonArray
	 * @param selectList
	 * @return
	 */
	private JSONArray modifyJsonArray(JSONArray jsonArray,ArrayList<JSONObject> selectList){
		// Every array entry whose "name" equals a selected entry's name is marked, duplicates
		// included. The cost is the selectList size times the array length.
		Common.println("modifyJsonArray:jsonArray:"+jsonArray+":selectList:"+selectList);
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tJsonObject = jsonArray.optJSONObject(i);
				tJsonObject.put("s", 0);
			}
			if (selectList != null && selectList.size() != 0) {
				for (int k = 0; k < selectList.size(); k++) {
					JSONObject selectJsonObject = selectList.get(k);
					for (int i = 0; i < jsonArray.length(); i++) {
						Common.println("selectName:"+selectJsonObject.optString("name")+":name:"+jsonArray.optJSONObject(i).opt("name"));
						if (selectJsonObject.optString("name").equals(jsonArray.optJSONObject(i).opt("name"))) {
							jsonArray.optJSONObject(i).put("s", 1);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
	
	public interface MultipleSelectFinishListener{
		 void onSelectFinish(final ArrayList<JSONObject> selectList);
	 }
}
