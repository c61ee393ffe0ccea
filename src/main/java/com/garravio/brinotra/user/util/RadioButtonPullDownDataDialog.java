/*
 * Opens a full-width dialog at the bottom of the screen that lists the items of a JSONArray and
 * passes the tapped item to a listener. Before the list is built, modifyJsonArray sets each item's
 * "s" flag to 0 and then to 1 for items whose name matches an entry in selectList. When the rows
 * would not fit, the dialog's height is capped at half the screen.
 */
package com.garravio.brinotra.user.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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

public class RadioButtonPullDownDataDialog {
	private Dialog dialog;
	private Context context;

	public RadioButtonPullDownDataDialog(Context context){
		this.context = context;
	}

	public void showDialog(String title,JSONArray jsonArray,ArrayList<JSONObject> selectList,RadioPullDownSelectFinishListener selectFinishListener){
		// Null or empty data opens no dialog, and the listener is never called.
		if(jsonArray == null || jsonArray.length() == 0)
			return;
		dialog = new Dialog(context, R.style.FullScreenDialog);
		View viewDialog = LayoutInflater.from(context).inflate(R.layout.radio_button_pull_down, null);

		ListView list = (ListView) viewDialog.findViewById(R.id.list);
		TextView titleText = (TextView) viewDialog.findViewById(R.id.title);
		titleText.setText(title);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.addContentView(viewDialog, lp);
		dialog.show();
		dialog.getWindow().setLayout(Common.getWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
				}
				// Returning false lets the dialog's own key handling still run after the dismiss.
				return false;
			}
		});

		initListView(list, jsonArray,selectList, selectFinishListener);
		Common.println("::"+Common.dip2px(context, 44.0F)*jsonArray.length()+":::"+Common.getHeight(context)/2);


		// Each row counts as 44 dip converted by Common.dip2px, and the window is capped at half
		// of Common.getHeight when the total is larger. For example, with 132-pixel rows and a
		// height of 1920, 8 items need 1056, so the dialog is held to 960.
		if(Common.getHeight(context)/2 < Common.dip2px(context, 44.0F)*jsonArray.length()){
			dialog.getWindow().setLayout(Common.getWidth(context), Common.getHeight(context)/2);
			dialog.getWindow().getAttributes().height = Common.getHeight(context)/2;
		}

	}

	private void initListView(ListView listView,final JSONArray jsonArray,ArrayList<JSONObject> selectList,final RadioPullDownSelectFinishListener listener){
		RadioButtonPullDownAdapter adapter = new RadioButtonPullDownAdapter(context, modifyJsonArray(jsonArray, selectList));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				// modifyJsonArray edited this same array in place, so the returned item carries
				// its preselection flag.
				JSONObject jsonObject = jsonArray.optJSONObject(position);
				listener.onSelectFinish(jsonObject);
			}
		});
	}

	/**
	 * Unlike the inline option row, an empty or null selectList leaves every item at 0, so nothing
	 * is preselected.
	 */
	private JSONArray  modifyJsonArray(JSONArray jsonArray,ArrayList<JSONObject> selectList){
		Common.println("modifyJsonArray:jsonArray:"+jsonArray+":selectList:"+selectList);
		try {
			for(int j = 0;j<jsonArray.length();j++){
				JSONObject jsonObject = jsonArray.optJSONObject(j);
				jsonObject.put("s", 0);
			}
			if(selectList == null || selectList.size() == 0){
				return jsonArray;
			}
			for(int i = 0; i<selectList.size(); i++){
				JSONObject selectJsonObject = selectList.get(i);
				for(int j = 0;j<jsonArray.length();j++){
					Common.println("selectName:"+selectJsonObject.optString("name")+":name:"+jsonArray.optJSONObject(j).opt("name"));
					if(selectJsonObject.optString("name").equals(jsonArray.optJSONObject(j).opt("name"))){
						jsonArray.optJSONObject(j).put("s", 1);
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Common.println("shenyang :"+jsonArray);
		return jsonArray;

	}
	public interface RadioPullDownSelectFinishListener{
		public void onSelectFinish(JSONObject jsonObject);
	}
}
