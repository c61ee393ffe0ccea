/*
 * Shows the favorites tab inside a header-topped container. onCreateView inflates the views, then
 * onActivityCreated resolves the tab URL and calls setData, which builds a TemplateFour view into
 * webViewLin. The retry button on a failed load calls reload, which empties the container and
 * builds a fresh template. onRestart asks the current template to return to its home URL.
 */
package com.garravio.brinotra.webview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.ReconstructionUtil;
import com.garravio.brinotra.widget.home.TemplateFour;

import org.json.JSONObject;

/**
 * 用于点击收藏的时候动态加载的Fragment页面
 */
public class FavoriteWebViewFragment extends Fragment{
	
	private LinearLayout webViewLin;
	private Header header;
	private LoadingView loadingpage;
	private TemplateFour templateFour;
	private View view;
	private String url;
	private Activity mActivity;
	/**
	 * 页面跳转
	 */
	private StartActivityUtil startActivityUtil;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.favorite_webview, container, false);
		webViewLin = (LinearLayout) view.findViewById(R.id.webview_lin);
		header = (Header) view.findViewById(R.id.header);
		loadingpage = (LoadingView) view.findViewById(R.id.loadingpage);
		startActivityUtil = new StartActivityUtil(mActivity);
		webViewLin.setVisibility(View.VISIBLE);
		header.setHeaderText(R.string.favorite_webview_fragment_my_favorite);
		// The back arrow is hidden because this fragment is a tab root.
		header.setLeftVisibility(View.GONE);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadingpage.setShowLoading(true);
		// url is only assigned here, so setData and reload depend on onActivityCreated having run.
		url = Common.getTabUrl(mActivity,HomeWidgetUtil.TAB_FAVORITE);
		loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
		setData();
	}
	
	/**
	 * 重新加载
	 */
	public void reload(){
		// Removing the old views first keeps a retry from stacking a second template under the
		// first.
		webViewLin.removeAllViews();
		setData();
	}
	
	private void setData(){
		Common.println("传入的url == " + url);
		// Each call replaces the field, so onRestart always acts on the newest template.
		templateFour = new TemplateFour(mActivity);
		webViewLin.addView(templateFour.initTemplateFour(url, false, new HomeWidgetUtil.IClickListener() {
			
			@Override
			public void clickListener(JSONObject jsonObject) {
				JSONObject jo = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW, jsonObject);
				Common.println("jsonn == " + jo);
				// Taps on items are forwarded with the original clicked JSON.
				startActivityUtil.startActivity(jsonObject, null);
			}
		}, new TemplateFour.IDataLoadCompletedLinstener(){
			@Override
			public void onDataLoadCompleted(int progress) {
				Common.println("progress:"+progress);
				// Only an exact 100 hides the loading page; lower values leave it showing.
				if(progress == 100){
					loadingpage.setVisibility(View.GONE);
				}
			}

			@Override
			public void onHXServiceLinstener(String haveHXService, String im) {
			}
		}, new TemplateFour.ITitleChangedLinstener(){

			@Override
			public void onTitleChanged(String title) { 
			}
			
		}));
	}

	/**
	 * 屏幕重新显示时的刷新
	 */
	public void onRestart() {
		// Null until setData first runs, in which case the call is skipped.
		if(templateFour != null){
			templateFour.redirectHomeUrl();
		}
	}
}
