/*
 * Shows a paged list of discounts fetched from a server, with two drop-down filter panels
 * (category and sort order), a favourites toggle, a search entry, pull-to-refresh and load-more on
 * scroll. onActivityCreated finds the views, requests the category list, then loads the first page
 * either at once with a search term or after a location attempt. Every list request goes through
 * getDiscountList, which reads the current filters from the tags on preferentialText, sequenceText
 * and collection, plus the location fields and page index pi. The response replaces or extends
 * mDiscountList, which the adapter shares. Both filter panels share the one pop overlay, and
 * isPreferential and isSequence are true while their panel is closed.
 */
package com.garravio.brinotra.preferential;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.location.SingleLocation.SingleLocationListener;
import com.garravio.brinotra.search.SearchActivity;
import com.garravio.brinotra.shop.POPAdapter;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.GgsjcUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.util.app.XtjUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase.OnRefreshListener;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.brivono.sdk.bean.LocationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠Fragment
 */
@SuppressLint("ValidFragment")
public class PreferentialFragment extends Fragment implements
		OnClickListener, OnScrollListener, OnItemClickListener,
		OnRefreshListener {

	// ----------------------------------------------------------------全局变量
	// 全局Activity
	private Activity mActivity;
	// 全局加载动画
	private LoadingDialog dialog;
	// 全局标记优惠筛选层是否关闭
	private boolean isPreferential = true;
	// 全局标记排序筛选层是否关闭
	private boolean isSequence = true;
	// 全局标记是否下拉刷新
	private boolean downRefresh = false;
	// 全局标记是否没有数据
	private boolean isNoData = false;
	// 全局Fragment的回调
	public Callback callback;
	/**
	 * When false, setupViews hides the back button and gives it no click listener.
	 */
	private boolean isShowBack = true;
	// 标记是否从首页或搜索进入(isSearch标记是否从搜索进入，searchStr搜索词)
	private boolean isSearch = false;
	/**
	 * Sent as the "sn" request parameter when not empty, and handed to the search screen as
	 * "keywords".
	 */
	private String searchStr;
	// 全局X坐标
	private double x = 0;
	// 全局Y坐标
	private double y = 0;
	// 全局是否室内
	private int im = 0;
	// 全局楼层ID
	private String cf = "";
	// 全局页索引
	private int pi = 1;
	// 全局限定页条目数
	private int ps = 10;
	// 全局条目最后可见索引
	private int visibleLastIndex = 0;
	// 全局条目总数
	private int datasize = 0;
	// 全局优惠列表适配器
	private PreferentialAdapterV2 mDiscountAdapter;
	// 全局优惠分类适配器
	private POPAdapter mPopAdapter;
	// 全局优惠分类数据
	private JSONArray preferentJsonArray;
	// 全局优惠列表资源
	private List<JSONObject> mDiscountList;

	// 全局上下文布局
	private View view;

	// ----------------------------------------------------------------全局控件
	// 输入框点击按钮
	public TextView searchText;
	// 语音搜索按钮
	private ImageView voice;
	// 全局返回按钮布局
	public LinearLayout back;
	/**
	 * Hidden in setupViews and not used again here.
	 */
	private LinearLayout searchRight;

	// 全局筛选布局
	public LinearLayout filterLin;
	/**
	 * Opens and closes the category panel in onClick.
	 */
	public LinearLayout preferentialLin;
	/**
	 * Its tag holds the chosen category cid, which getDiscountList sends as "c".
	 */
	public TextView preferentialText;
	// 全局排序布局
	public LinearLayout sequenceLin;
	/**
	 * Its tag holds the chosen sort cid, which getDiscountList sends as "o".
	 */
	public TextView sequenceText;
	// 全局收藏布局
	public LinearLayout collectionLin;
	/**
	 * Its tag is the favourites filter sent as "gf"; this class only ever sets it to "0" or "1",
	 * and the favourites click does nothing while the tag is null.
	 */
	private ImageView collection;

	// 全局筛选POP布局
	public LinearLayout pop;
	// 全局筛选布局的Fragment布局
	private FrameLayout fra;

	// 加载更多布局
	private View loading;
	// 加载更多布局
	private View listviewFooter;
	// 加载数据动画控件
	private LoadingView mLoadingView;
	// 全局下拉刷新控件
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * The inner list of mPullToRefreshListView; it carries the load-more footer, so its positions
	 * include that row.
	 */
	private ListView mListView;
	// 筛选列表
	private ListView popListView;
	/**
	 * Pointer shown under the label of the open filter panel; setViewCoordinate places it.
	 */
	private ImageView triangle;

	// 收藏无数据提示语布局
	private View inc;
	/**
	 * Lives in the empty-favourites layer; clicking it clears the favourites filter and reloads.
	 */
	public TextView starAll;
	/**
	 * Shows the server's "hfm" message when the favourites filter returns an empty first page.
	 */
	private TextView starNoDataText;
	/**
	 * Its icon is chosen in onActivityCreated, from the search flag and the app type.
	 */
	private ImageView leftImg;

	// 全局请求标记
	public final int GET_DISCOUNTLIST = 1;
	public final int GET_CATEGORY = 2;

	// ----------------------------------------------------------------构造方法

	public PreferentialFragment() {
		// Used when the framework re-creates the fragment; callback then stays null and isShowBack
		// stays true.
		super();
	}

	// 通过回调借口调用切换Fragment
	public PreferentialFragment(Callback callback) {
		super();
		// Used by the back button when it does not finish the Activity.
		this.callback = callback;
	}

	// 通过回调借口调用切换Fragment
	public PreferentialFragment(boolean isShowBack, Callback callback) {
		super();
		// Must be set before onActivityCreated, because setupViews reads it there.
		this.isShowBack = isShowBack;
		this.callback = callback;
	}

	// ----------------------------------------------------------------创建View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for every later request, dialog, Toast and Intent, which all use this Activity as
		// their context.
		mActivity = getActivity();
		// 初始化View
		view = inflater.inflate(R.layout.promotion_fragment, container, false);
		// Stored in the view field so that setupViews can look up controls once onActivityCreated
		// runs.
		return view;
	}

	// 在onCreateView方法执行完毕后执行,初始化页面和基础数据填充
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// setupViews must come first because the listener and adapter steps use the views it
		// finds; the adapter must exist before any list response arrives, since responses fill
		// mDiscountList.
		setupViews();
		setOnClickListener();
		setOnItemClickListener();
		setDiscountAdapter();
		// Asynchronous; until it succeeds preferentJsonArray stays null, and tapping the category
		// label only shows a Toast.
		getPreferentInfo();

		// 用于再调用时判断是再其他页面进来的直接跳转到搜索
		Common.println("isSearch::::::::::::::::::" + isSearch);
		// isSearch is set through isSearch() before the fragment is created; this path skips
		// location and hides the filter bar.
		if (isSearch) {
			filterLin.setVisibility(View.GONE);
			searchText.setText(searchStr);
			// Page 1, so the response replaces the list instead of appending to it.
			pi = 1;
			getDiscountList();
			leftImg.setImageResource(R.drawable.title_back_style);
		} else {
			leftImg.setImageResource(R.drawable.ic_home);
			// For these app types the icon is the back arrow instead of the home icon.
			if (TjdycUtil.isTjdycByAppType(mActivity)
					|| CydycUtil.isCydycByAppType(mActivity)
					|| GgsjcUtil.isGgsjcByAppType(mActivity)
					) {
				leftImg.setImageResource(R.drawable.title_back_style);
			}
			// location() ends in getDiscountList, whether or not a location is found.
			location();
		}
	}

	// 初始化View控件(区别:其中mPullToRefreshListView.getRefreshableView()将正常使用)
	public void setupViews() {
		// The footer is inflated without a parent; its loadmoredata view becomes loading, and that
		// view's visibility marks a next-page request as in flight.
		listviewFooter = LayoutInflater.from(mActivity).inflate(
				R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);

		triangle = (ImageView) view.findViewById(R.id.triangle);
		fra = (FrameLayout) view.findViewById(R.id.fra);
		inc = view.findViewById(R.id.inc);
		starNoDataText = (TextView) view.findViewById(R.id.star_no_data_text);
		pop = (LinearLayout) view.findViewById(R.id.pop);
		back = (LinearLayout) view.findViewById(R.id.new_back);
		leftImg = (ImageView) view.findViewById(R.id.left_img);
		searchRight = (LinearLayout) view.findViewById(R.id.search_right);
		searchRight.setVisibility(View.GONE);
		view.findViewById(R.id.red_line).setVisibility(View.GONE);
		filterLin = (LinearLayout) view.findViewById(R.id.filter_lin);
		preferentialLin = (LinearLayout) view.findViewById(R.id.preferential_lin);
		sequenceLin = (LinearLayout) view.findViewById(R.id.sequence_lin);
		collectionLin = (LinearLayout) view.findViewById(R.id.collection_lin);
		preferentialText = (TextView) view.findViewById(R.id.preferential_txt);
		sequenceText = (TextView) view.findViewById(R.id.sequence_txt);
		starAll = (TextView) view.findViewById(R.id.star_all);
		popListView = (ListView) view.findViewById(R.id.pop_list);

		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.list);
		// List settings and the footer go on this inner ListView, not on the pull-to-refresh
		// wrapper.
		mListView = mPullToRefreshListView.getRefreshableView();
		voice = (ImageView) view.findViewById(R.id.new_voice);
		collection = (ImageView) view.findViewById(R.id.collection);
		searchText = (TextView) view.findViewById(R.id.new_text);
		searchText.setHint(R.string.preferential_fragment_search_hint);

		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		// Retry requests the current pi again, with the filters as they stand.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getDiscountList();
			}
		});

		if (!isShowBack) {
			// INVISIBLE keeps the button's space in the title bar, so the layout does not shift.
			back.setVisibility(View.INVISIBLE);
		} else {
			back.setOnClickListener(this);
		}
		// Added before setDiscountAdapter calls setAdapter, because older ListView versions only
		// accept footers before an adapter is set.
		mListView.addFooterView(listviewFooter);
	}

	// 设置是否为搜索页面及搜索词
	public void isSearch(boolean isSearch, String searchStr) {
		// Must be called before onActivityCreated to change the start-up path; later calls only
		// affect the search parameter and clicks.
		this.isSearch = isSearch;
		this.searchStr = searchStr;
	}

	// 初始化监听(setOnClickListener()：监听本类所有的View的监听接口的点击方法onClick(View v))
	private void setOnClickListener() {
		preferentialLin.setOnClickListener(this);
		sequenceLin.setOnClickListener(this);
		collectionLin.setOnClickListener(this);
		searchText.setOnClickListener(this);
		voice.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		pop.setOnClickListener(this);
		starAll.setOnClickListener(this);
		// A null listener still makes inc clickable, so taps on the empty-favourites layer are
		// used up there.
		inc.setOnClickListener(null);
	}

	// 初始化上下文、解析过的数据资源、适配器
	private void setDiscountAdapter() {
		// The adapter holds this same list object, and responses change it in place, so it must
		// not be replaced by a new list.
		mDiscountList = new ArrayList<JSONObject>();
		mDiscountAdapter = new PreferentialAdapterV2(mActivity, mDiscountList);
		mListView.setAdapter(mDiscountAdapter);
	}

	// 初始化筛选列表条目点击监听
	private void setOnItemClickListener() {
		popListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// After an empty result, picking a filter also switches favourites off ("0") and
				// hides the empty layer, so the new query is not limited to favourites.
				if (isNoData) {
					collection
							.setImageResource(R.drawable.ic_red_star_default);
					collection.setTag("0");
					inc.setVisibility(View.GONE);
				}
				pop.setVisibility(View.GONE);
				triangle.setVisibility(View.GONE);
				// Both flags true means both panels are closed, and both labels get the down arrow
				// back.
				isSequence = true;
				isPreferential = true;
				Drawable drawable = getResources().getDrawable(R.drawable.red_bottom_style);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				preferentialText.setCompoundDrawables(null, null, drawable, null);
				sequenceText.setCompoundDrawables(null, null, drawable, null);

				// The row's text tag, read as an int, says which panel the row belongs to: 0
				// category, 1 sort. Any other value changes neither label but still reloads.
				TextView text = (TextView) view.findViewById(R.id.text);
				int tag = Integer.parseInt(text.getTag().toString());
				JSONObject jsonObject = (JSONObject) mPopAdapter.getItem(position);
				try {
					// A row without "cid" or "val" throws a JSONException, which is caught, so no
					// reload happens.
					String cid = jsonObject.getString("cid");
					String val = jsonObject.getString("val");
					if (tag == 0) {
						preferentialText.setText(val);
						preferentialText.setTag(cid);
					} else if (tag == 1) {
						sequenceText.setText(val);
						sequenceText.setTag(cid);
					}
					setFilterInfo();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Closes the overlay and reloads from page 1; filter picks, the favourites toggle, star_all
	 * and pull-to-refresh all use it.
	 */
	private void setFilterInfo() {
		pop.setVisibility(View.GONE);
		triangle.setVisibility(View.GONE);
		pi = 1;
		getDiscountList();
	}

	// 设置文字右侧箭头图标并调整三角位置
	private void setViewDrawableRight(TextView tx, int type) {
		// Type 1 means the panel is open: up arrow, and the pointer is placed. Any other value
		// (callers pass -1) gives the down arrow and hides the pointer.
		if (type == 1) {
			Drawable drawable = getResources().getDrawable(R.drawable.red_top_style);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			tx.setCompoundDrawables(null, null, drawable, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.red_bottom_style);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			tx.setCompoundDrawables(null, null, drawable, null);
		}
		setViewCoordinate(tx, type);
	}
	
	// 按照适配屏幕重新设置箭头的位置
	private void setViewCoordinate(TextView tx ,int type){
		// Only type 1 shows and places the pointer; any other type makes it INVISIBLE.
		if (type == 1) {
			triangle.setVisibility(View.VISIBLE);
			int[] location = new int[2];
			tx.getLocationInWindow(location);
			
			int[] flocation = new int[2];
			fra.getLocationInWindow(flocation);
			
			// Centres the pointer under the label with integer halves: a label at window x 100,
			// 200 wide, with a 20-wide pointer gives 100 + 100 - 10 = 190.
			int left = location[0] + (tx.getWidth() /2 - triangle.getWidth()/2);
			int top = 0;
			int right = left + Common.getWidth(mActivity);
			int bottom = 0;
			
			// x and y are only used in the log line below.
			int x = location[0] + (tx.getWidth() /2 - triangle.getWidth()/2);
			int y = fra.getTop() - triangle.getHeight();
			
			// The cast assumes triangle sits in a FrameLayout; width and height are fixed to the
			// pointer's current measured size.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) triangle.getLayoutParams();
			layoutParams.width = triangle.getWidth();
			layoutParams.height = triangle.getHeight();
			layoutParams.setMargins(left, top, right, bottom);
			triangle.setLayoutParams(layoutParams);
			Common.println("left:"+left + ":top:" + top + ":right:" + right + ":bottom:" + bottom
					+ ":x:" + x + ":y:" + y
					+ ":width:" + Common.getWidth(mActivity) + ":height:" + Common.getHeight(mActivity)
					+ ":::::::" + layoutParams.width + "::" + triangle.getWidth() );
		} else {
			triangle.setVisibility(View.INVISIBLE);
		}
	}

	// 筛选ListView初始化调用
	private void setPOPAdapter(int type) {
		// An alpha of 80 out of 255 makes the overlay background see-through; it is set again each
		// time a panel opens.
		pop.getBackground().setAlpha(80);
		// Type 0 lists the server categories, type 1 the fixed sort options; any other type keeps
		// the previous adapter.
		if (type == 0) {
			mPopAdapter = new POPAdapter(mActivity, preferentJsonArray, type);
		} else if (type == 1) {
			mPopAdapter = new POPAdapter(mActivity, getSequenceData(), type);
		}
		popListView.setAdapter(mPopAdapter);
	}

	// 排序数据格式调用
	private JSONArray getSequenceData() {
		// Builds five entries with Integer cids 1 to 5 and labels from resources; on a
		// JSONException the loop stops and returns the entries built so far.
		JSONArray jsonArray = new JSONArray();
		for (int i = 1; i < 6; i++) {
			try {
				JSONObject jsonObject = new JSONObject();
				if (i == 1) {
					jsonObject
							.put("val",
									getResources()
											.getString(
													R.string.preferential_fragment_default_sort));
					jsonObject.put("cid", Integer.valueOf("1"));
				} else if (i == 2) {
					jsonObject
							.put("val",
									getResources()
											.getString(
													R.string.preferential_fragment_sort_by_name));
					jsonObject.put("cid", Integer.valueOf("2"));
				} else if (i == 3) {
					jsonObject
							.put("val",
									getResources()
											.getString(
													R.string.preferential_fragment_sort_by_name));
					jsonObject.put("cid", Integer.valueOf("3"));
				} else if (i == 4) {
					jsonObject.put("val", getResources().getString(R.string.preferential_fragment_sort_by_welcome_degree));
					jsonObject.put("cid", Integer.valueOf("4"));
				} else if (i == 5) {
					jsonObject
							.put("val",
									getResources()
											.getString(
													R.string.preferential_fragment_sort_by_eveluation));
					jsonObject.put("cid", Integer.valueOf("5"));
				}
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return jsonArray;
	}

	// 用于判断是否打开筛选类型布局
	public boolean checkPopLayer() {
		// True while either panel is open.
		boolean result = false;
		if ((!isPreferential) || (!isSequence)) {// 有一个已打开的情况
			result = true;
		}
		return result;
	}

	// 关闭筛选类型布局
	public void chosePopLayer() {
		// Closes whichever panel is open; with both closed it changes nothing.
		if (!isPreferential) {// 优惠打开的情况下关闭
			this.setViewDrawableRight(preferentialText, -1);
			pop.setVisibility(View.GONE);
			isPreferential = true;
			triangle.setVisibility(View.INVISIBLE);
		}
		if (!isSequence) { // 排序打开的情况下关闭
			this.setViewDrawableRight(sequenceText, -1);
			pop.setVisibility(View.GONE);
			isSequence = true;
			triangle.setVisibility(View.INVISIBLE);
		}

	}

	// 统一接收View并书写Click方法(区别于匿名内部类的带View参数方法)
	@Override
	public void onClick(View v) {
		// Marking the sort panel closed first keeps only one panel open, since both share pop.
		if (v.getId() == R.id.preferential_lin) {// 优惠点击
			isSequence = true;
			this.setViewDrawableRight(sequenceText, -1);
			// Categories not loaded yet: only a Toast is shown, and the open/closed state stays as
			// it was.
			if (null == preferentJsonArray) {
				Toast.makeText(
						mActivity,
						R.string.preferential_fragment_loading_data,
						Toast.LENGTH_LONG).show();
			} else if (isPreferential) {
				pop.setVisibility(View.VISIBLE);
				this.setViewDrawableRight(preferentialText, 1);
				setPOPAdapter(0);
				isPreferential = false;
			} else {
				this.setViewDrawableRight(preferentialText, -1);
				pop.setVisibility(View.GONE);
				isPreferential = true;
				triangle.setVisibility(View.INVISIBLE);
			}
		} else if (v.getId() == R.id.sequence_lin) {// 排序点击
			isPreferential = true;
			this.setViewDrawableRight(preferentialText, -1);
			if (isSequence) {
				pop.setVisibility(View.VISIBLE);
				this.setViewDrawableRight(sequenceText, 1);
				setPOPAdapter(1);
				isSequence = false;
			} else {
				this.setViewDrawableRight(sequenceText, -1);
				pop.setVisibility(View.GONE);
				isSequence = true;
				triangle.setVisibility(View.INVISIBLE);
			}
		} else if (v.getId() == R.id.new_text) {// 点击搜索
			// When this screen is itself a search result, it finishes after starting the new
			// search, so the new search takes its place.
			Intent intent = new Intent(mActivity, SearchActivity.class);
			intent.putExtra("type", 5);
			intent.putExtra("keywords", searchStr);
			intent.putExtra("hint",
					this.getResources().getString(R.string.preferential_fragment_search_hint));
			startActivity(intent);
			if (isSearch) {
				mActivity.finish();
			}
		} else if (v.getId() == R.id.new_voice) {// 点击语音搜索
			Intent intent = new Intent(mActivity, SearchActivity.class);
			intent.putExtra("type", 5);
			intent.putExtra("keywords", searchStr);
			intent.putExtra("speak", "open");
			intent.putExtra("hint",
					this.getResources().getString(R.string.preferential_fragment_search_hint));
			startActivity(intent);
			if (isSearch) {
				mActivity.finish();
			}
		} else if (v.getId() == R.id.collection_lin) {// 点击收藏
			// Works only for logged-in users with a non-null tag; it flips "0" and "1" and reloads
			// page 1. Switching favourites off also hides the empty-favourites layer.
			if (UserUtil.isLogin(mActivity)) {
				if (null != collection.getTag()) {
					if (collection.getTag().toString().equals("0")) {
						collection
								.setImageResource(R.drawable.ic_red_star_pressed);
						collection.setTag("1");
					} else {
						collection
								.setImageResource(R.drawable.ic_red_star_default);
						collection.setTag("0");
						inc.setVisibility(View.GONE);
					}
					setFilterInfo();
				}
			}
		} else if (v.getId() == R.id.new_back) {// 点击返回按钮,
			// Search screens and these app types finish the Activity; all others hand over to the
			// callback.
			if (isSearch || TjdycUtil.isTjdycByAppType(mActivity)
					|| CydycUtil.isCydycByAppType(mActivity)
					|| GgsjcUtil.isGgsjcByAppType(mActivity)
					|| XtjUtil.isXtjByAppType(mActivity)) {
				mActivity.finish();// 通过mActivity直接finish()，Activity结束
			} else {
				callback.startFragment();// 通过回调切换Fragment
			}
			
		} else if (v.getId() == R.id.pop) {// 点击筛选POP布局
			// A tap on the dimmed overlay closes both panels and resets both arrows.
			pop.setVisibility(View.GONE);
			triangle.setVisibility(View.GONE);
			isPreferential = true;
			isSequence = true;
			this.setViewDrawableRight(sequenceText, -1);
			this.setViewDrawableRight(preferentialText, -1);
		} else if (v.getId() == R.id.star_all) {// 点击查看全部按钮
			// Clears the favourites filter to "0" and reloads page 1 with all discounts.
			inc.setVisibility(View.GONE);
			collection.setImageResource(R.drawable.ic_red_star_default);
			collection.setTag("0");
			setFilterInfo();
		}
	}

	// 筛选布局可见时隐藏并返回true
	public boolean ViewGone() {
		// Returns true and closes everything only when both the overlay and the pointer are
		// visible; otherwise nothing changes and it returns false.
		boolean result = false;
		if (pop.getVisibility() == View.VISIBLE
				&& triangle.getVisibility() == View.VISIBLE) {
			pop.setVisibility(View.GONE);
			triangle.setVisibility(View.GONE);
			isPreferential = true;
			isSequence = true;
			setViewDrawableRight(sequenceText, -1);
			setViewDrawableRight(preferentialText, -1);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	// 获得优惠分类
	private void getPreferentInfo() {
		// Sent with no parameters. Only a result of 1 stores the "c" array for setPOPAdapter(0);
		// errors are only logged and not retried.
		Map<String, String> map = new HashMap<String, String>();

		WebAPI.getInstance(mActivity).requestPost(Constant.GET_CATEGORY, map,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							int checkResult = CheckCallback.checkHttpResult(
									mActivity, jsonObject);
							if (checkResult == 1) {// 成功
								preferentJsonArray = jsonObject
										.getJSONArray("c");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
					}
				});
	}

	// 定位后获取优惠列表
	private void location() {
		// If Common.isLocation is false, the list loads with the location fields at their defaults
		// (0, 0, 0, "").
		boolean isLocation = Common.isLocation(mActivity);
		if (isLocation) {
			// The dialog's listener requests the list with the current location fields and
			// dismisses the dialog, apart from the location callback, which also requests the
			// list.
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(mActivity,
					getResources().getString(R.string.preferential_fragment_locating), new OnClickListener() {
						@Override
						public void onClick(View v) {
							getDiscountList();
							dialog.progressDialogDismiss();
						}
					});
			SingleLocation.getInstance(mActivity).requestLocation(
					new SingleLocationListener() {
						@Override
						public void onSingleLocationLocation(boolean isMall,
								LocationInfo info) {
							// Only an in-mall fix with info sets indoor coordinates, im = 1 and
							// the floor id; every other case resets them, so values from an
							// earlier fix are not sent again.
							dialog.progressDialogDismiss();
							if (isMall) {
								if (null != info) {
									x = info.getX();
									y = info.getY();
									im = 1;
									cf = String.valueOf(info.getFid());
									Common.println("x::::::::::::::::::::::::::::::" + x + ":y:" + y
											+ ":im:" + im + ":cf:" + cf);
								} else {
									x = 0;
									y = 0;
									im = 0;
									cf = "";
								}
							} else {
								x = 0;
								y = 0;
								im = 0;
								cf = "";
							}
							getDiscountList();
						}
					});
		} else {
			getDiscountList();
		}
	}

	// 获得优惠列表
	public void getDiscountList() {
		// The full loading view is shown only for page 1 without pull-to-refresh; refresh has its
		// own spinner and later pages use the footer.
		if ((pi) == 1) {// 第一页第一次进入时没有下拉刷新时执行（动画）
			if (!downRefresh) {
				mLoadingView.setShowLoading(true);
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		// Numbers are turned into text by adding "", so a double 0 is sent as "0.0"; c, gf, o and
		// sn are added only when they are set.
		map.put("im", im + "");
		if (null != preferentialText.getTag()) {
			map.put("c", preferentialText.getTag().toString());
		}
		if (null != collection.getTag()) {
			map.put("gf", collection.getTag().toString());
		}
		if (null != sequenceText.getTag()) {
			map.put("o", sequenceText.getTag().toString());
		}
		if (!TextUtils.isEmpty(searchStr)) {
			map.put("sn", searchStr);
		}
		map.put("x", x + "");
		map.put("y", y + "");
		map.put("cf", cf);
		map.put("pi", "" + pi);
		map.put("ps", "" + ps);
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_DISCOUNTLIST, map,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Both progress views are hidden for every response, whatever its
							// result code.
							loading.setVisibility(View.GONE);
							mLoadingView.setVisibility(View.GONE);
							JSONObject jsonObject = new JSONObject(response);
							int checkResult = CheckCallback.checkHttpResult(mActivity, jsonObject);
							if (checkResult == 1) {
								datasize = jsonObject.optInt("c");
								String hfm = jsonObject.optString("hfm");
								JSONArray jsonArray = jsonObject.optJSONArray("d");
								// A first page or a pull-to-refresh replaces the list; later
								// pages append. The refresh spinner is completed here whether
								// or not the page is empty.
								if (downRefresh || pi == 1) {
									// Removing the list from itself empties it, and the list
									// object stays the same, which the adapter needs.
									mDiscountList.removeAll(mDiscountList);
									mPullToRefreshListView.onRefreshComplete();
									downRefresh = false;
									mDiscountAdapter.notifyDataSetChanged();
								}
								if (jsonArray.length() > 0) {
									isNoData = false;
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject j = jsonArray.getJSONObject(i);
										mDiscountList.add(j);
									}
									mDiscountAdapter.notifyDataSetChanged();
								} else {
									// isNoData stops onScrollStateChanged from asking for more
									// pages until a request returns data again.
									isNoData = true;
									// An empty first page with favourites on ("1") shows the
									// server's hfm text in the inc layer; otherwise LoadingView
									// shows its no-data state.
									if (pi == 1) {
										if (null != collection.getTag()) {
											if (collection.getTag().toString().equals("1")) {
												starNoDataText.setText(hfm);
												inc.setVisibility(View.VISIBLE);
											} else {
												mLoadingView.setNoData();
											}
										} else {
											mLoadingView.setNoData();
										}
									}
								}
							} else if (checkResult == -1) {
								// Only a result of -1 calls setShowLoading(false); any other
								// result apart from 1 leaves the views as set above.
								mLoadingView.setShowLoading(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						// On failure the footer and the refresh are ended; a failed later page
						// lowers pi, so pi 3 falls back to 2 and the next scroll asks for page 3
						// again.
						loading.setVisibility(View.GONE);
						mPullToRefreshListView.onRefreshComplete();
						downRefresh = false;
						if (pi == 1) {
							mLoadingView.setShowLoading(false);
						} else {
							pi--;
						}
					}
				});
	}

	// 滚动到底部时加载下一页
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 10 items lastIndex is 10, the footer's position when the list has no header rows;
		// the load starts when that row is the last one visible.
		int itemsLastIndex = mDiscountAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // +1是上拉自动加载底部加载文字栏项
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex
				&& loading.getVisibility() != View.VISIBLE && !isNoData) {
			// pi is advanced before the request and rolled back on error; no request is sent while
			// one is loading or after an empty page.
			pi++;
			getDiscountList();
			loading.setVisibility(View.VISIBLE);
		}
	}

	// 记录最后可见条目索引
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible 5 with 6 rows visible gives last index 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	// 点击条目
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (null != mDiscountAdapter) {
			// Positions count header and footer views, so the item is read through the list's
			// wrapping adapter; "id" defaults to 0 when missing.
			Object item = parent.getAdapter().getItem(position);
			if (!(item instanceof JSONObject)) {
				return;
			}
			JSONObject jsonObject = (JSONObject) item;
			// optInt gives 0 when "id" is missing or not a number.
			int pid = jsonObject.optInt("id");
			Intent intent = new Intent(mActivity, PreferentialDetailsActivityV2.class);
			intent.putExtra("pid", pid);
			startActivity(intent);
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// downRefresh makes getDiscountList skip the full loading view, and makes the response
		// replace the list and end the refresh spinner.
		downRefresh = true;
		setFilterInfo();
	}

	// 用于连带Activity的Fragment切换
	public interface Callback {
		// 由Activity实现，用于切换Fragment
		public void startFragment();
	}

}
