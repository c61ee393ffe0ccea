/*
 * Shows a paged, pull-to-refresh list of restaurants loaded from the server, with three pop-up
 * option panels (server-supplied cuisine categories, sort order and filter) and a favorites toggle
 * that shape each request. onActivityCreated wires the views, starts the category request, then
 * either locates the device (no keyword) or searches at once; search() resets to page 1 and
 * getFoodData() posts the query. The chosen option ids live as tags on cuisinesText, categoryText
 * and foodFilter, and getFoodData reads them back into request parameters. page, isLoading,
 * hasMore and isRefresh decide when the next page loads and whether the list is replaced or
 * extended.
 */
package com.garravio.brinotra.food;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.util.BuileGestureExt;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshBase.OnRefreshListener;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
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
 * Needed because the fragment has a constructor with arguments; when the framework recreates a
 * fragment it calls the no-arg constructor, so searchStr and listViewScroll are not restored that
 * way.
 */
@SuppressLint("ValidFragment") 
public class FoodListBottomFragment extends Fragment implements
		OnClickListener, OnScrollListener, OnRefreshListener,
		OnItemClickListener {

	private View view;
	private Activity mActivity;
	private LinearLayout cuisinesLin, sequenceLin, pop, searchCon;
	private TextView starNoDataText, starAll, cuisinesText, categoryText;
	private ImageButton foodFilter, foodFavorites;
	private ListView popListView, mListView;
	private FoodPOPAdapter popAdapter;
	private View loading, nodata, starNoData, listviewFooter;
	private FrameLayout fra;
	private ImageView triangle;
	private PullToRefreshListView mPullToRefreshListView;
	private FoodListAdapter mAdapter;
	private List<JSONObject> list;
	/**
	 * A non-empty keyword hides the search bar, is sent as "n", and makes startup skip location()
	 * and search directly.
	 */
	private String searchStr = "";
	/**
	 * May be null when the no-arg constructor is used; every call through it is null-checked.
	 */
	private IListViewScroll listViewScroll;

	public FoodListBottomFragment() {

	}

	/**
	 * Used for keyword search: with a non-empty searchStr the fragment skips positioning on start.
	 */
	public FoodListBottomFragment(String searchStr,
			IListViewScroll listViewScroll) {
		this.searchStr = searchStr;
		this.listViewScroll = listViewScroll;
	}

	/**
	 * Track which of the three option panels is open; opening one clears the other two, and
	 * tapping the same button again closes it.
	 */
	private boolean isCuisines = false, isSequence = false, isFilter = false;
	/**
	 * cuisinesTag and sequenceTag place the arrow under their button and show the panel; otherTag
	 * hides both arrow and panel.
	 */
	private String cuisinesTag = "cuisines", sequenceTag = "sequence",
			otherTag = "other";
	/**
	 * 0 or 1, sent as "f"; 1 also selects the favorites no-data overlay when the first page is
	 * empty.
	 */
	private int isFavotitesSelect = 0;
	/**
	 * Indoor position sent with every request; x, y and cf are filled and im set to 1 only after a
	 * successful indoor fix, otherwise they go out as 0.0, 0.0, "" and 0.
	 */
	private double x, y;
	private int im = 0;
	private String cf = "";
	/**
	 * page is 1-based and sent as "pi"; pageSize is sent as "ps".
	 */
	private int page = 1, pageSize = 10; // 页码
	/**
	 * Written by onScroll and compared by onScrollStateChanged to detect that the footer row is on
	 * screen.
	 */
	private int visibleLastIndex = 0;
	/**
	 * isRefresh marks a pull-to-refresh request, which skips the full-screen loader and replaces
	 * the list; isLoading blocks overlapping page loads; hasMore turns false after an empty page.
	 */
	private boolean isRefresh = false;
	private boolean isLoading = false, hasMore = true;
	private LoadingView mLoadingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.food_list_bottom_fragment, container,
				false);
		return view;
	}

	/**
	 * The order matters: views must exist before listeners and adapters are set, and the adapter
	 * list must exist before any response arrives.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getViews();
		setOnClickListener();
		getCuisinesInfo();
		setSeatsAdapter();
		Common.println("keywords::::::::::::::::" + searchStr);
		if (TextUtils.isEmpty(searchStr)) {
			location();
		} else {
			search();
		}
		// Volley delivers responses later on the main thread, so this empty array is already in
		// place when the category response arrives; the response replaces it only with a non-empty
		// list, otherwise the cuisine panel stays empty.
		cuisinesJsonArray = new JSONArray();
		listViewScroll();
	}

	/**
	 * Looks up the views and builds the list footer; the footer's loading row is shown only while
	 * a next page is loading.
	 */
	private void getViews() {
		triangle = (ImageView) view.findViewById(R.id.triangle);
		pop = (LinearLayout) view.findViewById(R.id.pop);
		fra = (FrameLayout) view.findViewById(R.id.fra);
		listviewFooter = LayoutInflater.from(mActivity).inflate(
				R.layout.listview_footer, null);
		nodata = listviewFooter.findViewById(R.id.listview_footer_nodata);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);
		cuisinesLin = (LinearLayout) view.findViewById(R.id.cuisines_lin);
		sequenceLin = (LinearLayout) view.findViewById(R.id.sequence_lin);
		popListView = (ListView) view.findViewById(R.id.pop_list);
		categoryText = (TextView) view.findViewById(R.id.seats_sequence_text);
		cuisinesText = (TextView) view.findViewById(R.id.seats_cuisines_text);
		foodFilter = (ImageButton) view.findViewById(R.id.food_filter);
		foodFavorites = (ImageButton) view.findViewById(R.id.food_favorites);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.seats_list);
		mPullToRefreshListView.setOnRefreshListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		// The footer adds one row after the data rows, which the end-of-list check in
		// onScrollStateChanged counts on.
		mListView.addFooterView(listviewFooter);
		// A tap on the failure page retries from page 1 with the current options.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});

		starNoData = view.findViewById(R.id.star_no_data);
		starAll = (TextView) view.findViewById(R.id.star_all);
		starAll.setText(mActivity.getResources().getString(
				R.string.food_list_bottom_fragment_check_all_restaurants));
		starNoDataText = (TextView) view
				.findViewById(R.id.star_no_data_text);
		searchCon = (LinearLayout) view.findViewById(R.id.food_list_searchCon);
		// In keyword mode the search bar stays hidden from the start.
		if(!TextUtils.isEmpty(searchStr)) {
			searchCon.setVisibility(View.GONE);
		}
	}

	/**
	 * Passes the list's touch events to a gesture detector whose direction result is forwarded to
	 * the listener; direction 0 hides the search bar and 1 shows it, other values are only
	 * forwarded.
	 */
	private void listViewScroll() {
		final GestureDetector gestureDetector = new BuileGestureExt(mActivity,
				new BuileGestureExt.OnGestureResult() {

					@Override
					public void onGestureResult(int direction) {
						if (listViewScroll != null) {
							listViewScroll.onListViewScroll(direction);
						}
						if (direction == 0) {
							searchCon.setVisibility(View.GONE);
						} else if (1 == direction) {
							searchCon.setVisibility(View.VISIBLE);
						}
					}
				}).Buile();
		mListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Returning false leaves the event to the list, so scrolling and item clicks still
				// work.
				return false;
			}
		});
	}

	private void setOnClickListener() {
		foodFilter.setOnClickListener(this);
		cuisinesLin.setOnClickListener(this);
		sequenceLin.setOnClickListener(this);
		foodFavorites.setOnClickListener(this);
		popListView.setOnItemClickListener(this);
		pop.setOnClickListener(this);
		starAll.setOnClickListener(this);
		starNoData.setOnClickListener(null);
		mListView.setOnScrollListener(this);
		// Shows the loading page before the first request is sent.
		mLoadingView.setShowLoading(true);
	}

	/**
	 * Fills the pop-up panel for one option kind: 1 uses the server categories, 2 the sort list
	 * and 3 the filter list; any other value keeps the previous adapter. The background alpha 80
	 * of 255 makes the panel backdrop translucent.
	 */
	private void setPopAdapter(int tag) {
		pop.getBackground().setAlpha(80);
		pop.setVisibility(View.VISIBLE);
		if (tag == 1) {
			popAdapter = new FoodPOPAdapter(mActivity, cuisinesJsonArray, tag);
		} else if (tag == 2) {
			popAdapter = new FoodPOPAdapter(mActivity, getSequenceData(), tag);
		} else if (tag == 3) {
			popAdapter = new FoodPOPAdapter(mActivity, getFilterData(), tag);
		}
		popListView.setAdapter(popAdapter);
	}

	@Override
	public void onClick(View v) {
		// Hides the soft keyboard before any panel or search change.
		SystemInfoUtil.closeBoard(mActivity);
		if (v.getId() == R.id.cuisines_lin) {
			if (!isCuisines) {
				isCuisines = true;
				isFilter = false;
				isSequence = false;
				setItemVisible(v, cuisinesTag);
				setPopAdapter(1);
			} else {
				isCuisines = false;
				setItemVisible(null, otherTag);
			}
		} else if (v.getId() == R.id.sequence_lin) {
			if (!isSequence) {
				isCuisines = false;
				isFilter = false;
				isSequence = true;
				setItemVisible(v, sequenceTag);
				setPopAdapter(2);
			} else {
				isSequence = false;
				setItemVisible(null, otherTag);
			}
		} else if (v.getId() == R.id.food_filter) {
			if (!isFilter) {
				isCuisines = false;
				isFilter = true;
				isSequence = false;
				setItemVisible(v, otherTag);
				setPopAdapter(3);
			} else {
				isFilter = false;
				setItemVisible(null, otherTag);
			}
		} else if (v.getId() == R.id.food_favorites) {
			// The favorites toggle does nothing for a user who is not logged in.
			if (UserUtil.isLogin(mActivity)) {
				isFavorites();
			}
		} else if (v.getId() == R.id.star_all) {
			search();
		} else if (v.getId() == R.id.pop) {
			// Tapping the translucent backdrop closes the panel.
			setItemVisible(v, otherTag);
		}
	}

	/**
	 * Before changing panels, clears the favorites no-data overlay and resets favorites to off, so
	 * leaving that overlay also drops the favorites filter for the next search.
	 */
	private void setItemVisible(View view, String tag) {
		if (starNoData.getVisibility() == View.VISIBLE) {
			starNoData.setVisibility(View.GONE);
			foodFavorites.setImageResource(R.drawable.ic_red_star_default);
			isFavotitesSelect = 0;
		}
		setViewCoordinate(view, tag);
		if (tag.equals(cuisinesTag)) {
			pop.setVisibility(View.VISIBLE);
			setViewDrawableRight(cuisinesText, 1);
			setViewDrawableRight(categoryText, -1);
		} else if (tag.equals(sequenceTag)) {
			pop.setVisibility(View.VISIBLE);
			setViewDrawableRight(cuisinesText, -1);
			setViewDrawableRight(categoryText, 1);
		} else {
			pop.setVisibility(View.GONE);
			setViewDrawableRight(cuisinesText, -1);
			setViewDrawableRight(categoryText, -1);
		}
	}

	/**
	 * Lets code outside the fragment ask whether an option panel is open and close it with
	 * chosePopLayer().
	 */
	public boolean checkPopLayer() {
		return pop.getVisibility() == View.VISIBLE ? true : false;
	}

	public void chosePopLayer() {
		setItemVisible(null, otherTag);
	}

	/**
	 * Direction 1 puts the up arrow on the label, any other value the down arrow.
	 */
	private void setViewDrawableRight(TextView text, int direction) {
		if (direction == 1) {
			Drawable drawable1 = getResources().getDrawable(
					R.drawable.top_style);
			// setCompoundDrawables does not size the drawable, so its bounds are set from its
			// intrinsic size first.
			drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(),
					drawable1.getIntrinsicHeight());
			text.setCompoundDrawables(null, null, drawable1, null);
		} else {
			Drawable drawable1 = getResources().getDrawable(
					R.drawable.bottom_style);
			drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(),
					drawable1.getIntrinsicHeight());
			text.setCompoundDrawables(null, null, drawable1, null);
		}
	}

	/**
	 * For the cuisine and sort buttons, moves the arrow under the centre of the tapped view; for
	 * otherTag the view may be null and is not touched, and the arrow is hidden.
	 */
	private void setViewCoordinate(View view, String tag) {
		if (tag.equals(cuisinesTag) || tag.equals(sequenceTag)) {
			triangle.setVisibility(View.VISIBLE);
			int[] location = new int[2];
			view.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			// Example: a button at window x 0 that is 360 px wide and a 20 px arrow give 0 + 180 -
			// 10 = 170 as the arrow's left margin.
			int x = location[0]
					+ ((view.getWidth() / 2) - (triangle.getWidth() / 2));
			int y = view.getBottom();
			FrameLayout.LayoutParams lp;
			int left, top, right, bottom;
			left = x;
			top = y;
			// The right margin is the rest of the screen width; top, bottom and y are only logged.
			right = Common.getWidth(mActivity) - left;
			bottom = Common.getHeight(mActivity) - location[1];
			lp = (FrameLayout.LayoutParams) triangle.getLayoutParams();
			lp.width = triangle.getWidth();
			lp.height = triangle.getHeight();
			lp.setMargins(left, 0, right, 0);
			triangle.setLayoutParams(lp);
			Common.println("left:" + left + ":top:" + top + ":right:" + right
					+ ":bottom:" + bottom + ":x:" + x + ":y:" + y + ":width:"
					+ Common.getWidth(mActivity) + ":height:"
					+ Common.getHeight(mActivity) + ":::::::" + lp.width + "::"
					+ triangle.getWidth());
		} else {
			triangle.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Every new query closes the panel, returns to page 1 and allows paging again before
	 * requesting.
	 */
	private void search() {
		setItemVisible(null, otherTag);
		page = 1;
		hasMore = true;
		getFoodData();
	}

	/**
	 * Flips the favorites state and icon, then reloads from page 1.
	 */
	private void isFavorites() {
		if (isFavotitesSelect == 0) {
			foodFavorites.setImageResource(R.drawable.ic_red_star_pressed);
			isFavotitesSelect = 1;
		} else {
			foodFavorites.setImageResource(R.drawable.ic_red_star_default);
			isFavotitesSelect = 0;
		}
		search();
	}

	/**
	 * Builds the sort options; when the mall config enables indoor location there are eight
	 * entries with scid equal to position, including "nearby" (scid 1).
	 */
	private JSONArray getSequenceData() {
		JSONArray jsonArray = new JSONArray();
		int i;
		try {
			if (new MallConfigDB(mActivity).getMallConfig().getIndoorLocation()) {
				for (i = 0; i <= 7; i++) {
					JSONObject jsonObject = new JSONObject();
					if (i == 0) {
						jsonObject.put("scid", 0);
						jsonObject
								.put("val",
										mActivity
												.getResources()
												.getString(
														R.string.food_list_bottom_fragment_default_sort));
					} else if (i == 1) {
						jsonObject.put("scid", 1);
						jsonObject
								.put("val",
										mActivity
												.getResources()
												.getString(
														R.string.food_list_bottom_fragment_restaurants_near_by));
					} else if (i == 2) {
						jsonObject.put("scid", 2);
						jsonObject
								.put("val",
										mActivity
												.getResources()
												.getString(
														R.string.food_list_bottom_fragment_restaurants_score_is_higher));
					} else if (i == 3) {
						jsonObject.put("scid", 3);
						jsonObject
								.put("val",
										mActivity
												.getResources()
												.getString(
														R.string.food_list_bottom_fragment_restaurants_price_is_lower));
					} else if (i == 4) {
						jsonObject.put("scid", 4);
						jsonObject
								.put("val",
										mActivity
												.getResources()
												.getString(
														R.string.food_list_bottom_fragment_restaurants_price_is_higher));
					} else if (i == 5) {
						jsonObject.put("scid", 5);
						jsonObject
								.put("val",
										mActivity
												.getResources()
												.getString(
														R.string.food_list_bottom_fragment_restaurants_have_promotion));
					} else if (i == 6) {
						jsonObject.put("scid", 6);
						jsonObject
								.put("val",
										mActivity
												.getResources()
												.getString(
														R.string.food_list_bottom_fragment_restaurants_have_groupon));
					} else if (i == 7) {
						jsonObject.put("scid", 7);
						jsonObject
								.put("val",
										mActivity
												.getResources()
												.getString(
														R.string.food_list_bottom_fragment_restaurants_have_vipcard));
					}
					jsonArray.put(jsonObject);
				}
			} else {
				// Without indoor location "nearby" is left out, so positions and scids differ:
				// position 1 carries scid 2, position 6 carries scid 7.
				for (i = 0; i <= 6; i++) {
					JSONObject jsonObject = new JSONObject();
					if (i == 0) {
						jsonObject.put("scid", 0);
						jsonObject
								.put("val",
										mActivity
												.getResources()
												.getString(
														R.string.food_list_bottom_fragment_default_sort));
					} else if (i == 1) {
						jsonObject.put("scid", 2);
						jsonObject
								.put("val",
										mActivity
												.getResources()
												.getString(
														R.string.food_list_bottom_fragment_restaurants_score_is_higher));
					} else if (i == 2) {
						jsonObject.put("scid", 3);
						jsonObject
								.put("val",
										mActivity
												.getResources()
												.getString(
														R.string.food_list_bottom_fragment_restaurants_price_is_lower));
					} else if (i == 3) {
						jsonObject.put("scid", 4);
						jsonObject
								.put("val",
										mActivity
												.getResources()
												.getString(
														R.string.food_list_bottom_fragment_restaurants_price_is_higher));
					} else if (i == 4) {
						jsonObject.put("scid", 5);
						jsonObject
								.put("val",
										mActivity
												.getResources()
												.getString(
														R.string.food_list_bottom_fragment_restaurants_have_promotion));
					} else if (i == 5) {
						jsonObject.put("scid", 6);
						jsonObject
								.put("val",
										mActivity
												.getResources()
												.getString(
														R.string.food_list_bottom_fragment_restaurants_have_groupon));
					} else if (i == 6) {
						jsonObject.put("scid", 7);
						jsonObject
								.put("val",
										mActivity
												.getResources()
												.getString(
														R.string.food_list_bottom_fragment_restaurants_have_vipcard));
					}
					jsonArray.put(jsonObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * Builds seven filter options with scid equal to position; scid 0 means all and is the only
	 * one shown with the plain filter icon.
	 */
	private JSONArray getFilterData() {
		JSONArray jsonArray = new JSONArray();
		int i;
		try {
			for (i = 0; i <= 6; i++) {
				JSONObject jsonObject = new JSONObject();
				if (i == 0) {
					jsonObject.put("scid", 0);
					jsonObject
							.put("val",
									mActivity
											.getResources()
											.getString(
													R.string.food_list_bottom_fragment_restaurants_all));
				} else if (i == 1) {
					jsonObject.put("scid", 1);
					jsonObject
							.put("val",
									mActivity
											.getResources()
											.getString(
													R.string.food_list_bottom_fragment_restaurants_have_promotion));
				} else if (i == 2) {
					jsonObject.put("scid", 2);
					jsonObject
							.put("val",
									mActivity
											.getResources()
											.getString(
													R.string.food_list_bottom_fragment_restaurants_have_groupon));
				} else if (i == 3) {
					jsonObject.put("scid", 3);
					jsonObject
							.put("val",
									mActivity
											.getResources()
											.getString(
													R.string.food_list_bottom_fragment_restaurants_have_vipcard));
				} else if (i == 4) {
					jsonObject.put("scid", 4);
					jsonObject
							.put("val",
									mActivity
											.getResources()
											.getString(
													R.string.food_list_bottom_fragment_restaurants_ave_price_50));
				} else if (i == 5) {
					jsonObject.put("scid", 5);
					jsonObject
							.put("val",
									mActivity
											.getResources()
											.getString(
													R.string.food_list_bottom_fragment_restaurants_ave_price_100));
				} else if (i == 6) {
					jsonObject.put("scid", 6);
					jsonObject
							.put("val",
									mActivity
											.getResources()
											.getString(
													R.string.food_list_bottom_fragment_restaurants_ave_price_higher));
				}
				jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * The adapter holds this same list object; responses change it in place and notify the
	 * adapter, so the field must not be reassigned.
	 */
	private void setSeatsAdapter() {
		list = new ArrayList<JSONObject>();
		mAdapter = new FoodListAdapter(mActivity, list);
		mListView.setAdapter(mAdapter);
	}

	private JSONArray cuisinesJsonArray;

	private void getCuisinesInfo() {

		// Posts with no parameters; only a response with "m" equal to 1 and a non-empty "d" array
		// replaces the categories, and request errors are ignored.
		WebAPI.getInstance(mActivity).requestPost(
				Constant.GET_DINNING_CATEGORY, new HashMap<String, String>(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println(response);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							boolean bool = jsonObject.getInt("m") == 1 ? true
									: false;
							if (bool) {
								JSONArray jsonArray = jsonObject.optJSONArray("d");
								if (jsonArray.length() > 0) {
									cuisinesJsonArray = jsonArray;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	/**
	 * Builds the list request from the current state: "t", "st" and "swt" are added only once a
	 * cuisine, sort or filter option has been chosen, and "n" only for a keyword.
	 */
	private void getFoodData() {
		// The full-screen loader appears only for a first page that is not a pull-to-refresh;
		// later pages use the footer row.
		if (page == 1 && !isRefresh) {
			mLoadingView.setShowLoading(true);
		}
		// Cleared in both callbacks, including before parsing, so a malformed response still lets
		// paging resume.
		isLoading = true;
		Map<String, String> map = new HashMap<String, String>();
		if (cuisinesText.getTag() != null) {
			map.put("t", cuisinesText.getTag().toString());
		}
		if (!TextUtils.isEmpty(searchStr)) {
			map.put("n", searchStr);
		}
		map.put("im", im + "");
		if (categoryText.getTag() != null) {
			map.put("st", categoryText.getTag().toString());
		}
		if (foodFilter.getTag() != null) {
			Common.println("filter::::::::::::::::"
					+ foodFilter.getTag().toString());
			map.put("swt", foodFilter.getTag().toString());
		}
		map.put("f", "" + isFavotitesSelect);
		map.put("x", "" + x);
		map.put("y", "" + y);
		map.put("cf", "" + cf);
		map.put("pi", "" + page);
		map.put("ps", "" + pageSize);
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_FOOD_LIST, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println(response);
						JSONObject jsonObject;
						try {
							mLoadingView.setVisibility(View.GONE);
							loading.setVisibility(View.GONE);
							isLoading = false;
							jsonObject = new JSONObject(response);
							// m is the checked result code: 1 is success and -2 carries a message
							// shown on the loading page.
							int m = CheckCallback.checkHttpResult(mActivity,
									jsonObject);
							String hfm = jsonObject.optString("hfm");
							if (m == 1) {
								// The first page and a pull-to-refresh replace the list. Later
								// pages append to it. isRefresh is cleared here for a successful
								// response, and further below for any other result.
								if (page == 1 || isRefresh) {
									list.removeAll(list);
									isRefresh = false;
								}
								mPullToRefreshListView.onRefreshComplete();
								int i;
								if (jsonObject.getJSONArray("d").length() > 0) {
									for (i = 0; i < jsonObject.getJSONArray("d")
											.length(); i++) {
										list.add(jsonObject.getJSONArray("d")
												.getJSONObject(i));
									}
								} else {
									hasMore = false;
									// An empty first page shows the no-data message. An empty
									// later page adds nothing and ends paging.
									if (page == 1) {
										mLoadingView
												.setNoData(mActivity
														.getResources()
														.getString(
																R.string.food_list_bottom_fragment_no_data));
									}
									if (page == 1) {
										if (isFavotitesSelect == 1) {
											// For an empty favorites list the overlay shows the
											// "hfm" text from the response.
											starNoDataText.setText(hfm);

											starNoData.setVisibility(View.VISIBLE);
										} else {
											starNoData.setVisibility(View.GONE);
											mLoadingView
													.setNoData(mActivity
															.getResources()
															.getString(
																	R.string.food_list_bottom_fragment_no_data));
										}
									}
								}
								// Notifies the adapter after the shared list changes so the rows
								// redraw.
								mAdapter.notifyDataSetChanged();
							} else if (m == -2) {
								mLoadingView.setMessage(CheckCallback
										.getMessage(mActivity, jsonObject));
							}
							// A failed page is rolled back so the next scroll to the end asks for
							// the same page again; page 1 is never decremented.
							if (m != 1) {
								if (page > 1) {
									page -= 1;
								}
								isRefresh = false;
								mPullToRefreshListView.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					// Network failure rolls back the page and clears every loading flag; for
					// example a failing page 3 returns page to 2, and the next end-of-list scroll
					// requests page 3 again.
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("::::::::::::::::::"
								+ error.getMessage());
						if (error.networkResponse != null) {
							Common.println("::::::::::::::::::"
									+ error.networkResponse.statusCode);
						}
						mLoadingView.setShowLoading(false);
						isLoading = false;
						if (page > 1) {
							page -= 1;
						}
						isRefresh = false;
						loading.setVisibility(View.GONE);
						mPullToRefreshListView.onRefreshComplete();
					}
				});
	}

	private LoadingDialog dialog;

	/**
	 * If Common.isLocation allows it, shows a cancellable progress dialog and asks for one
	 * position before searching; otherwise searches at once with the current x, y, cf and im.
	 */
	private void location() {
		boolean bool = Common.isLocation(mActivity);
		if (bool) {
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(
					mActivity,
					mActivity
							.getResources()
							.getString(
									R.string.food_list_bottom_fragment_positioning),
					new OnClickListener() {

						// Cancelling stops positioning and searches with the position fields as
						// they stand.
						@Override
						public void onClick(View v) {
							SingleLocation.getInstance(mActivity)
									.stopLocation();
							search();
							dialog.progressDialogDismiss();
						}
					});
			SingleLocation.getInstance(mActivity).requestLocation(
					new SingleLocation.SingleLocationListener() {
						@Override
						public void onSingleLocationLocation(boolean isIndoor,
								LocationInfo loc) {
							// Positioning stops after the first result, so this callback runs once
							// per request.
							SingleLocation.getInstance(mActivity)
									.stopLocation();
							dialog.progressDialogClose();
							if (isIndoor) {
								if (loc != null) {
									x = loc.getX();
									y = loc.getY();
									im = 1;
									cf = String.valueOf(loc.getFid());
									System.out.println("x:" + x + ":y:" + y
											+ ":cf:" + cf);
									Common.println("\u5b9a\u4f4d\u6210\u529f");
								} else {
									// Without an indoor fix the fields are reset so an older
									// position is not sent.
									x = 0.0;
									y = 0.0;
									im = 0;
									cf = "";
									Common.println("\u5b9a\u4f4d\u5931\u8d25");
								}
							} else {
								x = 0.0;
								y = 0.0;
								im = 0;
								cf = "";
								Common.println("\u5b9a\u4f4d\u5931\u8d25");
							}

							search();
						}
					});
		} else {
			search();
		}

	}

	/**
	 * With 10 loaded rows, itemsLastIndex is 9 and lastIndex 10, the footer's position; the next
	 * page loads only when scrolling stops with that row last on screen, no request running and
	 * more pages expected.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && !isLoading && hasMore) {
			page += 1;
			loading.setVisibility(View.VISIBLE);
			getFoodData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last row on screen, footer included.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		// Reaching the top tells the listener and brings back the search bar.
		if (firstVisibleItem == 0) {
			if (listViewScroll != null) {
				listViewScroll.onTopListener();
			}
			if (searchCon.getVisibility() == View.GONE) {
				searchCon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Pull-to-refresh reloads page 1; isRefresh skips the full-screen loader and makes the
	 * response replace the list.
	 */
	@Override
	public void onRefresh() {
		isRefresh = true;
		search();
	}

	/**
	 * The row's R.id.text view carries the panel number as its tag; the chosen item's scid is
	 * stored as a tag on the matching control and sent as "t", "st" or "swt" by getFoodData. Items
	 * without "scid" or "val" raise a JSONException that is caught, so nothing changes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		TextView text = (TextView) v.findViewById(R.id.text);
		int tag = Integer.parseInt(text.getTag().toString());
		JSONObject jsonObject = (JSONObject) popAdapter.getItem(position);
		Common.println("jsonObject:" + jsonObject);
		String cid, val;
		try {
			cid = jsonObject.getString("scid");
			val = jsonObject.getString("val");
			if (tag == 1) {
				cuisinesText.setText(val);
				cuisinesText.setTag(cid);
				search();
			} else if (tag == 2) {
				categoryText.setText(val);
				categoryText.setTag(cid);
				// Sorting by "nearby" (scid 1) first refreshes the position; location() then runs
				// the search.
				if (cid.equals("1")) {
					location();
				} else {
					search();
				}
			} else if (tag == 3) {
				if (cid.equals("0")) {
					foodFilter.setImageResource(R.drawable.ic_filter);
				} else {
					foodFilter.setImageResource(R.drawable.ic_filter_select);
				}
				foodFilter.setTag(cid);
				search();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Implemented by the host: onListViewScroll receives the gesture direction from the list, and
	 * onTopListener is called whenever the first row is visible.
	 */
	public interface IListViewScroll {
		public void onListViewScroll(int direction);

		public void onTopListener();
	}
}
