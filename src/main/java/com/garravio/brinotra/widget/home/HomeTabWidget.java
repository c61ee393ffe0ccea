/*
 * Shows the home tab bar as equal-width icon-and-label items built from a JSON array of tab
 * objects, and highlights the selected tab. init stores the click listener and calls setTabInfo.
 * setTabInfo rebuilds every item, using the child index as each icon view's id. tabItemSelect
 * later finds the icons by those ids to swap between the normal ("url"/"burl") and pressed
 * ("purl"/"bpurl") images. A click checks mall configuration and login for some tab types before
 * forwarding the tab object, and changeMyState toggles the badge on the user tab.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.language.LanguageControl;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.app.UserUtil;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTabWidget extends LinearLayout{
	private Context context;
	private View view;
	private LinearLayout lin;
	private ImageLoader mImageLoader;
	/**
	 * Icon size in pixels, used as is until setTabInfo receives a non-empty array and recomputes
	 * both from the screen width.
	 */
	int width = 208;
	int height = 196;
	/**
	 * The array last passed to setTabInfo. tabItemSelect reads it to know how many icons exist and
	 * which images belong to each.
	 */
	private JSONArray jsonArray;
	private HomeWidgetUtil.IClickListener clickListener;
	
	public HomeTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		DownImage di = new DownImage(context);
		mImageLoader = di.getImageLoader();
		// The layout must contain a LinearLayout with id lin, which holds one child per tab.
		view = LayoutInflater.from(context).inflate(R.layout.home_tab_widget, null);
		lin = (LinearLayout)view.findViewById(R.id.lin);
		addView(view);
	}
	
	public void init(JSONArray jsonArray,String bgColor,String lineBgColor,String resBg,HomeWidgetUtil.IClickListener clickListener){
		this.clickListener = clickListener;
		setTabInfo(jsonArray,bgColor,lineBgColor,resBg);
	}
	
	private void setTabInfo(JSONArray jsonArray,String bgColor,String lineBgColor,String resBg){
		this.jsonArray = jsonArray;
		if(jsonArray != null){
			// Icons are square, screen width divided by the tab count; for example a 1080 px
			// screen with 4 tabs gives 270 x 270. An empty array keeps the previous size.
			if(jsonArray.length() > 0){
				width = Common.getWidth(context) / jsonArray.length();
				height = Common.getWidth(context) / jsonArray.length();
			}
			
			// resBg is only tested for emptiness; any non-empty value swaps in the fixed ic_tab_bg
			// drawable over the colour just set.
			HomeWidgetUtil.getInstance().setBackgroundColor(lin,bgColor);
			if(!TextUtils.isEmpty(resBg)){
				HomeWidgetUtil.getInstance().setBackgroundResource(lin,R.drawable.ic_tab_bg);
			}
			
			// Clears the items from an earlier call so that repeated init calls don't stack
			// duplicate tabs.
			lin.removeAllViews();
			
			View line = view.findViewById(R.id.tab_line);
			if(!TextUtils.isEmpty(lineBgColor)){
				HomeWidgetUtil.getInstance().setBackgroundColor(line,lineBgColor);
			}
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				
				HomeWidgetUtil.println("width:"+width+":height:"+height+"::::" + Common.getWidth(context)+":url:"+jsonObject.optString("url"));
				
				// changeMyState casts this inflated root to RelativeLayout and takes its child at
				// index 1 as the badge. The item layout must keep that shape.
				View view = LayoutInflater.from(context).inflate(R.layout.home_tab_widget_item, null);
				final NetworkImageView img = (NetworkImageView)view.findViewById(R.id.img);
				ImageView alter = (ImageView)view.findViewById(R.id.alter);
				
				LanguageControl lControl = new LanguageControl(context);
				// Picks "url" or "url_en" by the current language. The same pattern is used for
				// the name, background and pressed images.
				String str = lControl.getStringInJSON(jsonObject, "url","url_en");
				HomeWidgetUtil.getInstance().setImage(context,mImageLoader, img,R.drawable.ic_brinotra_head_small, str,width,height);
				if(!TextUtils.isEmpty(jsonObject.optString("burl"))){
					String bstr = lControl.getStringInJSON(jsonObject, "burl","burl_en");
					HomeWidgetUtil.getInstance().setBackground(context,mImageLoader, img,bstr,width,height);
				}
				((android.widget.TextView) view.findViewById(R.id.text)).setText(lControl.getStringInJSON(jsonObject, "n", "n_en"));
				
				// Ids 0..n-1 let tabItemSelect reach the i-th icon through lin.findViewById(i).
				// The tag holds the tab type "t" that is used to select this tab after a click.
				img.setId(i);
				img.setTag(jsonObject.optInt("t"));
				alter.setTag(jsonObject);
				view.setTag(jsonObject);
				
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							// The handler rebuilds a JSONObject from the tag's string form, so the
							// listener receives a copy rather than the array element.
							JSONObject jsonObject = new JSONObject(arg0.getTag().toString());
							int type = jsonObject.optInt("t");
							// VIP, user, shop-list and map tabs need stored mall info; the user
							// tab also needs a mall config. Without them a toast is shown and
							// nothing else happens.
							if (type == HomeWidgetUtil.TAB_VIP || type == HomeWidgetUtil.TAB_USER
									|| type == HomeWidgetUtil.TAB_SHOP_LIST
									|| type == HomeWidgetUtil.TAB_MAP) {
								if(new MallInfoDB(HomeTabWidget.this.context).getMallInfo() == null){
									Toast.makeText(HomeTabWidget.this.context,HomeTabWidget.this.context.getResources().getString(R.string.home_tab_widget_info_not_configuration), Toast.LENGTH_SHORT).show();
									return;
								}
							}
							if (type == HomeWidgetUtil.TAB_USER) {
								MallConfig mallConfig = new MallConfigDB(HomeTabWidget.this.context).getMallConfig();
								if(mallConfig == null ){
									Toast.makeText(HomeTabWidget.this.context,HomeTabWidget.this.context.getResources().getString(R.string.home_tab_widget_info_not_configuration), Toast.LENGTH_SHORT).show();
									return;
								}
							}
							// Message, VIP, time and X_FRUIT tabs do nothing further when no user
							// is logged in.
							if (type == HomeWidgetUtil.TAB_MESSAGE || type == HomeWidgetUtil.TAB_VIP || type == HomeWidgetUtil.TAB_TIME
									|| type ==HomeWidgetUtil.TAB_X_FRUIT) {
								if(!UserUtil.isLogin(HomeTabWidget.this.context)){
									return;
								}
							}
							// A park tab only forwards the click; every other tab also becomes the
							// highlighted one.
							if(type==HomeWidgetUtil.TAB_PARK){
								HomeTabWidget.this.clickListener.clickListener(jsonObject);
							}else{
								HomeTabWidget.this.clickListener.clickListener(jsonObject);
								tabItemSelect(Integer.parseInt(img.getTag().toString()));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
				HomeWidgetUtil.getInstance().setViewWeight(view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);//设置权重
				lin.addView(view);
			}
			// After a rebuild the home tab starts highlighted; if no item has type TAB_HOME, all
			// items show their normal images.
			tabItemSelect(HomeWidgetUtil.TAB_HOME);
		}
	}
	
	/**
	 * Works in two passes. The first gives every icon its normal image and background, and the
	 * second gives the pressed images to every tab whose "t" equals type. This way the previous
	 * selection is cleared even when no tab matches, and all matching tabs are highlighted.
	 */
	public void tabItemSelect(int type){
		if(jsonArray != null){
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				NetworkImageView img = (NetworkImageView)lin.findViewById(i);
				LanguageControl lControl = new LanguageControl(context);
				String str = lControl.getStringInJSON(jsonObject, "url","url_en");
				HomeWidgetUtil.getInstance().setImage(context,mImageLoader, img,R.drawable.ic_brinotra_head_small, str,width,height);
				if(!TextUtils.isEmpty(jsonObject.optString("burl"))){
					String bstr = lControl.getStringInJSON(jsonObject, "burl","burl_en");
					HomeWidgetUtil.getInstance().setBackground(context,mImageLoader, img,bstr,width,height);
				}
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				NetworkImageView img = (NetworkImageView)lin.findViewById(i);
				if (jsonObject.optInt("t") == type) {
					LanguageControl lControl = new LanguageControl(context);
					String str = lControl.getStringInJSON(jsonObject, "purl","purl_en");
					HomeWidgetUtil.getInstance().setImage(context,mImageLoader, img,R.drawable.ic_brinotra_head_small, str,width,height);
					if(!TextUtils.isEmpty(jsonObject.optString("bpurl"))){
						String bstr = lControl.getStringInJSON(jsonObject, "bpurl","bpurl_en");
						HomeWidgetUtil.getInstance().setBackground(context,mImageLoader, img,bstr,width,height);
					}
				}
			}
		}
	}
	
	/**
	 * Shows the badge only on user-type tabs and only when ping is positive. For example, ping 3
	 * shows it on the user tab and ping 0 hides every badge.
	 */
	public void changeMyState(int ping){
		for(int i = 0 ; i < lin.getChildCount() ; i++){
			RelativeLayout rl = (RelativeLayout)lin.getChildAt(i);
			
			ImageView alter = (ImageView)rl.getChildAt(1);
			try {
				// The badge's tag is the tab object set in setTabInfo, parsed back here to read
				// its type.
				JSONObject j = new JSONObject(alter.getTag().toString());
				if(j.optInt("t") == HomeWidgetUtil.TAB_USER && ping > 0){
					alter.setVisibility(View.VISIBLE);
				}else{
					alter.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
}
