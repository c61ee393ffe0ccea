/*
 * Builds a horizontal strip of cinema cards and reports which cinema is selected. init stores the
 * listener and the loading view, inflates the layout and calls getData. getData posts
 * GET_CINEMA_LIST and appends each object of the "d" array to mArrayList. It builds cards only
 * when there is more than one cinema, and always reports index 0 as the default choice when any
 * cinema exists. The card click handlers share the fields sid and isRemove with getData, so a tap
 * triggers the callback only when the sid differs from the current one. init must be called before
 * getData, because getData uses mLoadingView, mArrayList and listener.
 */
package com.garravio.brinotra.movie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 影院列表<br>
 * 
 */

public class CinemaList {
	/**
	 * 影院选择回调
	 */
	public interface ISelectCinemalItemListener {
		/**
		 * 选中影院时调用
		 * 
		 * @param position
		 *            选中项
		 */
		public void onSelectCinemalItem(int position, boolean isRemove, JSONObject jsonObject);
	}

	/**
	 * Called with the index, isRemove and the cinema object, once for the default selection and
	 * once for each change of cinema.
	 */
	private ISelectCinemalItemListener listener;
	private Context context;// 上下文
	private LinearLayout lin;
	private ImageLoader mImageLoader;
	/**
	 * Each card's view id equals its index in this list, which the click handlers rely on.
	 */
	private ArrayList<JSONObject> mArrayList;
	private LoadingView mLoadingView;
	/**
	 * Holds the sid of the selected cinema; it stays -1 until the first response has at least one
	 * cinema.
	 */
	private int sid = -1;

	private LayoutInflater mInflater;

	/**
	 * False for the default selection and when the current cinema is tapped again; true after a
	 * tap selects a different cinema.
	 */
	boolean isRemove = false;

	/**
	 * 构造(参数：当前Activity上下文对象)
	 */
	public CinemaList(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		DownImage downImage = new DownImage(context);
		mImageLoader = downImage.getImageLoader();
	}

	/**
	 * 初始化
	 * @param mLoadingView       LoadingView对象
	 * @param listener             影院选中监听
	 * @return                            显示的view
	 */
	public View init(LoadingView mLoadingView,ISelectCinemalItemListener listener) {

		this.listener = listener;
		this.mLoadingView = mLoadingView;
		mArrayList = new ArrayList<JSONObject>();

		// The retry action reruns getData, which appends to mArrayList again.
		View.OnClickListener mOnLoadFailClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		};
		mLoadingView.setOnLoadFailClickListener(mOnLoadFailClickListener);

		View view = mInflater.inflate(R.layout.cinema_list, null);
		getViews(view);
		// getViews must come before getData so that lin exists when the cards are added.
		getData();
		return view;
	}

	private void getViews(View view) {
		lin = (LinearLayout) view.findViewById(R.id.lin);
	}

	private void getData() {
		mLoadingView.setShowLoading(true);
		Map<String, String> params = new HashMap<String, String>();
		WebAPI.getInstance(context).requestPost(Constant.GET_CINEMA_LIST, params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Only a successful response hides the loading view.
						mLoadingView.setVisibility(View.GONE);
						Common.println(response);
						JSONObject object;
						try {
							object = new JSONObject(response);
							// A response without a "d" array throws a JSONException here, which the
							// catch below handles.
							for (int i = 0; i < object.getJSONArray("d").length(); i++) {
								mArrayList.add(object.optJSONArray("d").optJSONObject(i));
							}
							// Cards are built only for two or more cinemas. With one cinema there
							// is no strip, yet index 0 is still reported. With three cinemas,
							// three cards are built and card 0 is enlarged.
							if (mArrayList.size() > 1) {
								initHorizontalScrollView(mArrayList);
								getSeclectView(0);
							}
							if (mArrayList.size() > 0) {
								sid = mArrayList.get(0).optInt("sid");
								listener.onSelectCinemalItem(0, isRemove,mArrayList.get(0));// 默认影院选中
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the list stays empty and no selection is reported.
						mLoadingView.setShowLoading(false);
					}
				});
	}

	/**
	 * 初始化横向滚动条
	 */
	private void initHorizontalScrollView(final ArrayList<JSONObject> mArrayList) {
		View view = null;
		JSONObject jsonObj = null;
		for (int i = 0; i < mArrayList.size(); i++) {
			jsonObj = mArrayList.get(i);
			view = setHorizontalScrollViewData(i, jsonObj);
			// v.getId() is the index given by setHorizontalScrollViewData, so it maps the tapped
			// card back to mArrayList.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the cinema that is already selected only clears isRemove; it does
					// not resize anything or call the listener.
					if (sid != mArrayList.get(v.getId()).optInt("sid")) {
						sid = mArrayList.get(v.getId()).optInt("sid");
						isRemove = true;
						getSeclectView(v.getId());
						listener.onSelectCinemalItem(v.getId(), isRemove,mArrayList.get(v.getId()));
					} else {
						isRemove = false;
					}
				}
			});
			lin.addView(view);
		}
	}

	/**
	 * 设置horizontalScrollView单条数据
	 * @param i	当前position
	 */
	private View setHorizontalScrollViewData(int i,JSONObject jsonObject) {
		View view = mInflater.inflate(R.layout.cinema_list_item,null);
		// The view id doubles as the list index for the click handler and for the loops that
		// compare j with item.
		view.setId(i);
		NetworkImageView img = (NetworkImageView) view.findViewById(R.id.img);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView address = (TextView) view.findViewById(R.id.address);
		name.setText(jsonObject.optString("sn"));
		// The address shows "bid" and "fn" joined with no separator.
		address.setText(jsonObject.optString("bid") + jsonObject.optString("fn"));
		// Each card is half the screen width less 20, with a height of 0.6 times that width. If
		// Common.getWidth returns 720, the card is 340 by 204.
		int width = Common.getWidth(context) / 2 - 20;
		int height = (int) (width * 0.6);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(width, height);
		view.setLayoutParams(lp);
		HomeWidgetUtil.getInstance().setImage(context, mImageLoader, img,jsonObject.optString("logo"), 80, 80);
		return view;
	}

	/**
	 * 设置图标显示或隐藏
	 * @param visible	View.VISIBLE 或View.GONE
	 * @param item	当前父控件索引
	 */
	public void setArrowVisible(int visible, int item) {
		// Only the child at item gets the given visibility, and every other arrow is hidden; an
		// item outside the range hides them all.
		for (int j = 0; j < lin.getChildCount(); j++) {
			View container = lin.getChildAt(j);
			ImageView arrow = (ImageView) container.findViewById(R.id.arrow);
			if (j == item) {
				arrow.setVisibility(visible);
			} else {
				arrow.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置被选中View样式
	 */
	private void getSeclectView(int item) {
		// The selected card grows and its texts enlarge, while every other card returns to the
		// base size and size_14 text.
		for (int j = 0; j < lin.getChildCount(); j++) {
			View container = lin.getChildAt(j);
			ImageView arrow = (ImageView) container.findViewById(R.id.arrow);
			TextView name = (TextView) container.findViewById(R.id.name);
			TextView addr = (TextView) container.findViewById(R.id.address);
			if (j == item) {
				setLayoutParams(true, container);
				setTextSize(true, name);
				setTextSize(true, addr);
			} else {
				setLayoutParams(false, container);
				setTextSize(false, name);
				setTextSize(false, addr);
			}
		}
	}

	/**
	 * 设置textSize
	 * @param isBig			是否为被选中
	 * @param text			TextView
	 */
	private void setTextSize(boolean isBig, TextView text) {
		if (isBig) {
			// The size grows from the current text size, so each call on a view adds another 3sp;
			// the click handler calls this only when the sid changes.
			text.setTextSize(Common.px2sp(context, text.getTextSize()) + 3);
		} else {
			text.setTextSize(Common.px2sp(context,context.getResources().getDimension(R.dimen.size_14)));
		}
	}

	/**
	 * 设置宽高
	 * @param isBig		是否为被选中
	 * @param view		View
	 */
	private void setLayoutParams(boolean isBig, View view) {
		// The existing LayoutParams object is changed in place. Selecting a 340 by 204 card makes
		// it 370 by 234.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (isBig) {
			lp.width = lp.width + 30;
			lp.height = lp.height + 30;
		} else {
			// The same formula as setHorizontalScrollViewData, so a deselected card returns
			// exactly to its built size.
			int width = Common.getWidth(context) / 2 - 20;
			int height = (int) (width * 0.6);
			lp.width = width;
			lp.height = height;
		}
	}
}
