/*
 * Builds a single-column floor chooser from a JSON object. Each entry of its "d" array becomes a
 * label of Name and Tag joined by a space, and the entry whose ID equals fid is preselected. The
 * constructor parses the data and inflates the layout right away, so getView is usable at once.
 * When a scroll ends, the chosen label and index are stored and then reported to the listener
 * through a Handler message, so the callback runs on the handler's looper rather than inside the
 * scroll callback.
 */
package com.garravio.brinotra.widget.areaPicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloorPicker {

	private ScrollerNumberPicker picker1, picker2;
	
	private OnSelectingListener listener;
	private Context context;
	
	private JSONObject floorJson=new JSONObject();
	
	private ArrayList<String> floorList=new ArrayList<String>();
	
	private LinearLayout lin;
	private String floorName;
	private int pickId;
	
	private static final int REFRESH_VIEW = 1;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_VIEW:
				getValue();
				break;
			default:
				break;
			}
		}
	};

	public interface OnSelectingListener {
		public void selected(String floorName, int id);
	}

	public FloorPicker(Context context,  JSONObject myJson,String fid,OnSelectingListener listener) {
		this.listener=listener;
		floorJson=myJson;
		this.context=context;
		JSONArray items= myJson.optJSONArray("d");
		floorList.clear();
		// A missing or empty "d" array still builds the view, with no floors to pick.
		if(items!=null){
			for (int i = 0; i < items.length(); i++) {
				floorList.add(items.optJSONObject(i).optString("Name")
						+ " "+items.optJSONObject(i).optString("Tag"));
				
				// When several entries share the ID, the last one wins; when none match, pickId
				// stays 0. Example: fid "9" matching the second entry gives pickId 1.
				if(items.optJSONObject(i).optString("ID").equals(fid))
				pickId=i;
			}
			
		}
		init();
	
	}

	private void init() {
		View lin= LayoutInflater.from(context).inflate(R.layout.floor_picker, null);
		this.lin=(LinearLayout)lin;
		picker1 = (ScrollerNumberPicker) lin.findViewById(R.id.picker1);
		picker2 = (ScrollerNumberPicker) lin.findViewById(R.id.picker2);
		// Only the first column is used; the second is hidden.
		picker2.setVisibility(View.GONE);
		
		initPicker1();
	}

	public View  getView() {
		return lin;
	}

	private void initPicker1(){
		// With no floors, no data or select listener is installed, so the listener is never
		// called. floorName stays null until the first scroll ends.
		if(floorList.size()!=0){

			if (picker1.getVisibility() == View.VISIBLE) {
				picker1.setData(floorList);
				picker1.setDefault(0);
				picker1.setDefault(pickId);
			}
			
			picker1.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			
				public void endSelect(int id, String text) {
					Common.println("id:"+id+":text:"+text);
					if (picker1.getVisibility() == View.VISIBLE) {
						floorName=picker1.getSelectedText();
						pickId=id;
					}
					sendMessage();
				}
				public void selecting(int id, String text) {}
			});
		}
	}

	private void sendMessage() {
		Message message = new Message();
		message.what = REFRESH_VIEW;
		handler.sendMessage(message);
	}

	private void getValue() {
		if (listener != null)
			listener.selected(floorName, pickId);
	}
}
