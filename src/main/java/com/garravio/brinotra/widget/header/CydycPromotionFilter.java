/*
 * Fetches a list of gift categories from the server and shows each one as a tappable text item in
 * a horizontal strip. Calling init stores both listeners and then sends a POST request. When the
 * response carries result code 1, the array under "d" goes to setData. setData either reports that
 * the strip should be hidden or builds one item per entry. Each item's view id is its array index,
 * which links a tap to its JSON entry and to its position for highlighting.
 */
package com.garravio.brinotra.widget.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CydycPromotionFilter extends LinearLayout {
	private View view;
	private LinearLayout lin;
	private Context context;
	private View line;
	private IOnItemClickListener onItemClickListener;
	private IOnDisplayListener onDisplayListener;

	public CydycPromotionFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        // Inflating with a null root means the layout's root layout_ attributes are not applied
        // before the view is added here.
        view = LayoutInflater.from(context).inflate(R.layout.promotion_filter, null);
        lin = (LinearLayout)view.findViewById(R.id.lin);
        line = (View)view.findViewById(R.id.line);
        addView(view);
	}
	
	/**
	 * 初始化
	 * 
	 * @param onItemClickListener
	 *            item监听器
	 * @param onDisplayListener
	 *            是否显示控件的监听器
	 */
	public void init(IOnItemClickListener onItemClickListener,IOnDisplayListener onDisplayListener){
		this.onItemClickListener = onItemClickListener;
		this.onDisplayListener = onDisplayListener;
		// The listeners are stored before the request is sent because setData calls both of them
		// from the response callback.
		getData();
	}
	
	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(context).requestPost(Constant.GET_GIFT_CATEGORY_LIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
					Common.println(response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Any other result code, or a JSONException, leaves the strip empty and
						// never calls onDisplay.
						if (CheckCallback.checkHttpResult(context, jsonObject) == 1) {
							setData(jsonObject.getJSONArray("d"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}, new Response.ErrorListener() {
			// Network errors are ignored, so onDisplay is never called on failure.
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
	}
	
	private void setData(final JSONArray jsonArray) {
		// Each slot is a quarter of the screen width, and height is 7.5% of the screen height; for
		// example, on 1080×1920 this gives 270 by 144.
		int width = Common.getWidth(context) / 4;
		int height = (int)(Common.getHeight(context) * 0.075);
		// If the items fit across the screen, the container is forced to full screen width; for
		// example, 4×270=1080 fits, while 5×270=1350 keeps the XML params.
		if(jsonArray.length() * width <= Common.getWidth(context)){
			lin.setLayoutParams(new LinearLayout.LayoutParams(Common.getWidth(context), LayoutParams.WRAP_CONTENT));
		}
		
		// Fewer than three entries adds nothing and asks the host to hide the control.
		if(jsonArray.length() < 3){
			onDisplayListener.onDisplay(false);
		}else{
			for(int i = 0;i < jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				View view = getView(jsonArray.length(), i, jsonObject, width, height);
				// The id equals the index, so the click handler can fetch jsonArray entry
				// v.getId() and pass the same value as the child position to setItemSelect.
				view.setId(i);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onItemClickListener.onItemClick(jsonArray.optJSONObject(v.getId()));
						setItemSelect(v.getId());
					}
				});
				lin.addView(view);
			}
			onDisplayListener.onDisplay(true);
			// The first item is highlighted at the start without calling onItemClick.
			setItemSelect(0);
		}
	}
	
	private View getView(int length,int position,JSONObject jsonObject,int width,int height){
		View view = LayoutInflater.from(context).inflate(R.layout.promotion_filter_item, null);
		// The width wraps the text, and the height is recomputed as 7.5% of the screen height,
		// with 1px margins on every side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(Common.getHeight(context) * 0.075));
		lp.setMargins(1, 1, 1, 1);
		view.setLayoutParams(lp);
		TextView text = (TextView)view.findViewById(R.id.text);
		text.setId(position);
		text.setText(jsonObject.optString("n"));
		View das = (View)view.findViewById(R.id.das);
		// The divider is hidden only on the last item.
		if(length - 1 == position){
			das.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Each child of lin is cast to a LinearLayout whose first child is the TextView; the child at
	 * position turns red and all the others turn grey.
	 */
	private void setItemSelect(int position){
		for(int i = 0;i < lin.getChildCount();i++){
			LinearLayout linearLayout = (LinearLayout)lin.getChildAt(i);
			TextView text = (TextView)linearLayout.getChildAt(0);
			if(i == position){
				text.setTextColor(context.getResources().getColor(R.color.red_text));
			}else{
				text.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
			}
		}
	}
	/**
	 * item监听器
	 */
	public interface IOnItemClickListener{
		/**
		 * item点击事件
		 * @param jsonObject 被点击item对应的数据
		 */
		public void onItemClick(JSONObject jsonObject);
	}
	
	/**
	 * 是否显示控件
	 */
	public interface IOnDisplayListener{
		/**
		 * 是否显示控件
		 * @param isDisplay 是否显示 true是显示，false反之
		 */
		public void onDisplay(boolean isDisplay);
	}
}
