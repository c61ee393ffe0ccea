/*
 * Shows a bottom-anchored, screen-wide dialog where the user picks one entry from the "d" array of
 * a JSON object, and reports the result through an OnItemChangeListener. The picker widget sends
 * each new position back as a name and an index. The index is kept in pickId, and the confirm
 * button passes the "d" entry at that index to listener.onClick. The Dialog is held in a field and
 * reused across calls, so pickId and selectJson also carry over from one call to the next.
 */
package com.garravio.brinotra.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.areaPicker.FloorPicker;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloorUtil {

	private Dialog dialog = null;
	/**
	 * Index into the "d" array of the entry now picked. It is set from fid when the dialog opens
	 * and by the picker callback while it is open, and read by the confirm handler.
	 */
	private int pickId;
	private JSONObject selectJson;
	private Context context;
	
	public FloorUtil(Context context){
		this.context = context;
	}
	public void pickerDialog(final JSONObject jsonObject ,String fid,String fname,final OnItemChangeListener listener){
		Common.println("pickerDialog:"+jsonObject);
		View view = LayoutInflater.from(context).inflate(R.layout.picker_dialog, null);
		LinearLayout dataPicker = (LinearLayout) view.findViewById(R.id.picker_lin);
		TextView pickSelect = (TextView) view.findViewById(R.id.area_select);
		TextView pickCancel = (TextView) view.findViewById(R.id.area_cancel);
		final TextView text = (TextView) view.findViewById(R.id.area_text);
		// fname must not be null. A title over 10 characters is cut to its first 10 plus "...", so
		// a 12-character name shows as 10 characters and "...".
		fname = fname.length() > 10 ? fname.substring(0, 10)+"..." : fname;
		text.setText(fname);
		JSONArray areaArray = jsonObject != null ? jsonObject.optJSONArray("d") : null;
		if(areaArray != null && areaArray.length() > 0){
			// The loop does not stop at a match, so the last entry whose "ID" equals fid wins. If
			// none matches, pickId keeps its value from the previous call, or 0 on the first call.
			// Every entry must be an object, because the result of optJSONObject is used directly.
			for(int i=0;i<areaArray.length();i++){
				if(areaArray.optJSONObject(i).optString("ID").equals(fid)){
					pickId = i;
				}
			}
		}
		pickSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm reports the entry at pickId only when the data is present and not empty,
				// and it dismisses the dialog either way.
				if(jsonObject != null && !jsonObject.toString().equals("{}")){
					JSONArray jsonArea = jsonObject.optJSONArray("d");
					if(jsonArea != null && jsonArea.length() > 0){
						selectJson = jsonArea.optJSONObject(pickId);
						listener.onClick(selectJson);
					}
				}
				dialog.dismiss();
			}
		});
		pickCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The dialog is built only on the first call; later calls reuse it and replace its
		// content view with the newly inflated one.
		if(dialog == null){
			dialog = new Dialog(context,R.style.FullScreenDialog);
	        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	        Window dig = dialog.getWindow();
	        dig.setGravity(Gravity.BOTTOM);
	        dialog.addContentView(view, layoutParams);
	        dialog.getWindow().setLayout(Common.getWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);
	        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					 if (keyCode == KeyEvent.KEYCODE_BACK){
						 dialog.dismiss();
					}
					// The back key dismisses the dialog, but returning false reports the event as
					// not handled.
					return false;
				}
			});
		}else{
			dialog.setContentView(view, new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
        dialog.show();
        // With missing or empty data, a toast appears over the dialog and no picker is added, so
        // only the title and the two buttons are shown.
        if(jsonObject == null || jsonObject.toString().equals("{}")){
			Toast.makeText(context, context.getResources().getString(R.string.floor_util_floor_data_anomaly), Toast.LENGTH_LONG).show();
        }else{
        	FloorPicker picker = new FloorPicker(context, jsonObject ,fid,new FloorPicker.OnSelectingListener() {
    			
    			@Override
    			public void selected(String str,int pickerId) {
    				// An empty name changes neither the title nor the listener, but the index is
    				// still stored for the confirm button.
    				if(!TextUtils.isEmpty(str)) {
    	            		listener.onChange(str);
    	            		text.setText(str);
    	            }
    				pickId = pickerId;
    				Common.println("pickId == "+pickId);
    			}
    		});
    		dataPicker.addView(picker.getView());
        }
		
	}
	public interface OnItemChangeListener{
		public void onChange(String str);
		public void onClick(JSONObject selectJson);
	}
}
