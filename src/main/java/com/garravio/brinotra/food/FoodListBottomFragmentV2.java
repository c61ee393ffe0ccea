/*
 * Shows a pageable, pull-to-refreshable list of food shops, with three dropdown pickers above it
 * for cuisine, sort order and filter, and fetches each page from a web API. onActivityCreated
 * wires the views, starts the cuisine-category request and attaches an empty list to the adapter.
 * It then either resolves the device position through location() or searches at once when a search
 * string was passed in. Each picked option's id is stored as the tag of its header TextView, and
 * getFoodData reads those tags, together with the position fields x, y, im and cf, into the
 * request parameters. page, hasMore, isLoading and isRefresh are shared by the scroll listener,
 * search() and the response callbacks, and together decide whether a response replaces or extends
 * the list.
 */
package com.garravio.brinotra.food;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.user.follow.MyFollowActivity;
import com.garravio.brinotra.util.BuileGestureExt;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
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
 * The lint suppression is needed because the class has constructors with arguments. When Android
 * recreates the fragment it calls the no-argument constructor, so searchStr stays empty, queueOnly
 * and isFromSearch stay false and listViewScroll stays null.
 */
@SuppressLint("ValidFragment")
public class FoodListBottomFragmentV2 extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Root view inflated in onCreateView; getViews finds every child through it, so it cannot be
     * used before onCreateView has run.
     */
    private View view;

    private Activity mActivity;

    /**
     * searchCon is the search bar that the gesture handler and onScroll hide and show.
     */
    private LinearLayout cuisinesLin, sequenceLin, filterLin, searchCon;

    /**
     * Overlay that holds popListView; its visibility is what checkPopLayer reports.
     */
    private LinearLayout pop;

    private FrameLayout fra;

    private ListView mListView, popListView;

    private LoadingView mLoadingView;

    private PullToRefreshListView mPullToRefreshListView;

    private BaseAdapter mAdapter;

    private FoodPOPAdapter popAdapter;
    /**
     * Option lists behind the three popups; each entry has scid and val, and click() rewrites
     * isSelect on each entry.
     */
    private JSONArray cuisinesJsonArray;
    private JSONArray sequenceJsonArray;
    private JSONArray filterJsonArray;
    /**
     * Footer row under the shop list; only its load-more part, held in loading, is ever shown, and
     * only while a next page is being fetched.
     */
    private View listviewFooter;

    /**
     * Shop rows shown by mAdapter; only getFoodData's response handler clears and fills this list.
     */
    private List<JSONObject> list;
    private View loading;

    private String searchStr = "";
    /**
     * At most one of these is true at a time, naming the popup that is open, so a second tap on
     * the same header closes that popup instead of reopening it.
     */
    private boolean isCuisines = false, isSequence = false, isFilter = false;

    /**
     * Each TextView's tag holds the scid of the chosen option as a string, or null until one is
     * picked; getFoodData sends these as t, st and swt.
     */
    public TextView categoryText, cuisinesText, filterText;

    private ImageView cuisinesArrow, sequenceArrow, filterArrow;

    private LoadingDialog dialog;
    private RelativeLayout collectedShopsRel;
    private LinearLayout collectedShopsNumLin;
    private TextView collectedShopsNumText;
    /**
     * Taken from the fc field of each successful response and adjusted by onActivityResult; the
     * banner shows it only when it is above zero.
     */
    private int collectedShopsCount = 0;
    private boolean queueOnly;
    private TextView closeBtn;
    /**
     * Cleared for good once the banner's close button is tapped, so later responses no longer
     * bring the banner back.
     */
    private boolean isShowCollectedTip = true;
    private boolean isFromSearch = false;

    public FoodListBottomFragmentV2() {

    }

    /**
     * Keys compared in setItemVisible; otherTag, or any key that matches none of the three, closes
     * the popup.
     */
    private String cuisinesTag = "cuisines";
    private String sequenceTag = "sequence";
    private String filterTag = "filter";
    private String otherTag = "other";
    /**
     * Sent as im: 1 after an indoor position fix, 0 otherwise.
     */
    private int im = 0;
    /**
     * Sent as cf: the floor id from the last indoor fix as a string, or empty.
     */
    private String cf = "";
    /**
     * 1-based page index sent as pi; onScrollStateChanged raises it before a fetch, and it is
     * lowered again when that fetch fails.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Adapter position of the last visible row, updated on each onScroll and compared in
     * onScrollStateChanged.
     */
    private int visibleLastIndex = 0;
    /**
     * True from a pull-to-refresh until its response or error arrives. It keeps the full-page
     * loading view hidden and makes the response replace the list.
     */
    private boolean isRefresh = false;
    /**
     * True while a getFoodData request is in flight, so idle scroll events cannot start a second
     * page request.
     */
    private boolean isLoading = false;
    /**
     * Set false when a page comes back empty, which stops further paging until search() resets it.
     */
    private boolean hasMore = true;

    /**
     * A non-empty search string or queue-only mode hides the search bar in getViews; a non-empty
     * search string also skips the location lookup.
     */
    public FoodListBottomFragmentV2(String searchStr2, boolean queueOnly2, IListViewScrollV2 listViewScroll2) {
        searchStr = searchStr2;
        queueOnly = queueOnly2;
        listViewScroll = listViewScroll2;
    }

    /**
     * Same as the three-argument form; isFromSearch also keeps the search bar hidden when the list
     * is swiped or scrolled back to the top.
     */
    public FoodListBottomFragmentV2(String searchStr2, boolean queueOnly2, boolean isFromSearch2, IListViewScrollV2 listViewScroll2) {
        searchStr = searchStr2;
        queueOnly = queueOnly2;
        isFromSearch = isFromSearch2;
        listViewScroll = listViewScroll2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Cached here because later callbacks run after onCreateView and need it for resources,
        // requests and dialogs.
        mActivity = getActivity();

        view = inflater.inflate(R.layout.food_list_bottom_fragment_v2, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters here. getViews fills the fields that setOnClickListener and listViewScroll
        // use, and setSeatsAdapter must create list before any food response arrives to fill it.
        getViews();
        setOnClickListener();
        getCuisinesInfo();
        setSeatsAdapter();
        Common.println("keywords::::::::::::::::" + searchStr);
        // With no search string the first search waits for location(), which calls search() itself
        // once it has a position or is cancelled; otherwise the list loads at once without a
        // position.
        if (TextUtils.isEmpty(searchStr)) {
            location();
        } else {
            search();
        }
        // Gives the cuisine popup an empty array to start with; the getCuisinesInfo response
        // replaces it when the server returns a non-empty list.
        cuisinesJsonArray = new JSONArray();
        listViewScroll();
    }

    private void getViews() {
        pop = (LinearLayout) view.findViewById(R.id.pop);
        fra = (FrameLayout) view.findViewById(R.id.fra);

        // Inflated with no parent, so the footer is attached only by addFooterView below.
        listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
        // Only the load-more part of the footer is used; the other footer area stays hidden.
        listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
        loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);

        cuisinesLin = (LinearLayout) view.findViewById(R.id.cuisines_lin);
        sequenceLin = (LinearLayout) view.findViewById(R.id.sequence_lin);
        filterLin = (LinearLayout) view.findViewById(R.id.filter_lin);

        popListView = (ListView) view.findViewById(R.id.pop_list);

        categoryText = (TextView) view.findViewById(R.id.seats_sequence_text);
        cuisinesText = (TextView) view.findViewById(R.id.seats_cuisines_text);
        filterText = (TextView) view.findViewById(R.id.seats_filter_text);

        cuisinesArrow = (ImageView) view.findViewById(R.id.cuisines_arrow);
        sequenceArrow = (ImageView) view.findViewById(R.id.sequence_arrow);
        filterArrow = (ImageView) view.findViewById(R.id.filter_arrow);

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.seats_list);
        mPullToRefreshListView.setOnRefreshListener(this);
        mListView = mPullToRefreshListView.getRefreshableView();
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);

        // Added here, before setSeatsAdapter calls setAdapter, because older Android versions
        // require footers to be added before the adapter is set.
        mListView.addFooterView(listviewFooter);

        sequenceJsonArray = getSequenceData();
        filterJsonArray = getFilterData();
        // Tapping the failure view retries from page 1 through search().
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                search();
            }
        });

        searchCon = (LinearLayout) view.findViewById(R.id.food_list_searchCon);
        // A list opened for a given search, or in queue-only mode, never shows its own search bar.
        if (!TextUtils.isEmpty(searchStr) || queueOnly) {
            searchCon.setVisibility(View.GONE);
        }

        Common.println("isFromSearch====" + isFromSearch);

        collectedShopsRel = (RelativeLayout) view.findViewById(R.id.collected_shops_rel);
        collectedShopsNumLin = (LinearLayout) view.findViewById(R.id.collected_shops_num_lin);
        collectedShopsNumText = (TextView) view.findViewById(R.id.collected_shops_num_text);
        closeBtn = (TextView) view.findViewById(R.id.collected_shops_rel_close_btn);

    }

    /**
     * Feeds every touch on the shop list to a gesture detector. Direction 0 hides the search bar
     * and direction 1 shows it unless queueOnly or isFromSearch is set; both directions are also
     * passed on to the host.
     */
    private void listViewScroll() {

        final GestureDetector gestureDetector = new BuileGestureExt(mActivity, new BuileGestureExt.OnGestureResult() {
            @Override
            public void onGestureResult(int direction) {
                if (listViewScroll != null) {
                    listViewScroll.onListViewScroll(direction);
                }
                if (direction == 0) {
                    searchCon.setVisibility(View.GONE);
                } else if (1 == direction) {
                    if (!queueOnly && !isFromSearch) {
                        searchCon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }).Buile();

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the ListView still scrolls and
                // still handles item taps.
                return false;
            }
        });

    }

    private IListViewScrollV2 listViewScroll;

    /**
     * Callbacks for the host. onListViewScroll receives each gesture direction. onTopListener runs
     * on every scroll event while the first row is at the top, so it can fire many times in a row.
     */
    public static interface IListViewScrollV2 {
        public void onListViewScroll(int direction);

        public void onTopListener();
    }

    private void setOnClickListener() {
        filterLin.setOnClickListener(this);
        cuisinesLin.setOnClickListener(this);
        sequenceLin.setOnClickListener(this);
        popListView.setOnItemClickListener(this);
        pop.setOnClickListener(this);
        mListView.setOnScrollListener(this);
        // Puts the full-page loading view into its loading state before the first request starts.
        mLoadingView.setShowLoading(true);
        collectedShopsNumLin.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    /**
     * Opens the dimmed popup and gives popListView a fresh FoodPOPAdapter over the option list for
     * tag 1 (cuisines), 2 (sort) or 3 (filter); any other tag keeps the previous adapter.
     */
    private void setPopAdapter(int tag) {
        // setAlpha takes 0 to 255, so 80 leaves the overlay background about 31% opaque.
        pop.getBackground().setAlpha(80);
        pop.setVisibility(View.VISIBLE);

        if (1 == tag) {
            popAdapter = new FoodPOPAdapter(mActivity, cuisinesJsonArray, tag);
        } else if (2 == tag) {
            popAdapter = new FoodPOPAdapter(mActivity, sequenceJsonArray, tag);
        } else if (3 == tag) {
            popAdapter = new FoodPOPAdapter(mActivity, filterJsonArray, tag);
        }

        popListView.setAdapter(popAdapter);
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard first, so tapping a header never leaves the keyboard covering
        // the popup.
        SystemInfoUtil.closeBoard(mActivity);
        if (v.getId() == R.id.cuisines_lin) {
            // Each header toggles: the first tap clears the other two flags and opens its own
            // popup, and a second tap on the same header closes it.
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
        } else if (v.getId() == R.id.filter_lin) {
            if (!isFilter) {
                isCuisines = false;
                isFilter = true;
                isSequence = false;
                setItemVisible(v, filterTag);
                setPopAdapter(3);
            } else {
                isFilter = false;
                setItemVisible(null, otherTag);
            }
        } else if (v.getId() == R.id.pop) {
            // Tapping the dimmed overlay outside the list closes whichever popup is open.
            setItemVisible(v, otherTag);
        } else if (v.getId() == R.id.collected_shops_num_lin) {
            // Tapping the collected-shops count opens MyFollowActivity.
            Intent intent = new Intent(mActivity, MyFollowActivity.class);
            mActivity.startActivity(intent);
        } else if (v.getId() == R.id.collected_shops_rel_close_btn) {
            collectedShopsRel.setVisibility(View.GONE);
            // Closing the banner also stops later responses from showing it again.
            isShowCollectedTip = false;
        }

    }

    /**
     * For a header key, shows the popup, points that header's drawable up and the other two down,
     * and shows only that header's arrow. For any other key, closes the popup, clears all three
     * flags and points all drawables down, leaving the arrows as they were.
     */
    private void setItemVisible(View view, String tag) {

        if (tag.equals(cuisinesTag)) {
            pop.setVisibility(View.VISIBLE);
            setViewDrawableRight(cuisinesText, 1);

            setViewDrawableRight(categoryText, -1);
            setViewDrawableRight(filterText, -1);

            cuisinesArrow.setVisibility(View.VISIBLE);
            sequenceArrow.setVisibility(View.INVISIBLE);
            filterArrow.setVisibility(View.INVISIBLE);

        } else if (tag.equals(sequenceTag)) {
            pop.setVisibility(View.VISIBLE);

            setViewDrawableRight(cuisinesText, -1);
            setViewDrawableRight(categoryText, 1);
            setViewDrawableRight(filterText, -1);

            cuisinesArrow.setVisibility(View.INVISIBLE);
            sequenceArrow.setVisibility(View.VISIBLE);
            filterArrow.setVisibility(View.INVISIBLE);
        } else if (tag.equals(filterTag)) {
            pop.setVisibility(View.VISIBLE);

            setViewDrawableRight(cuisinesText, -1);
            setViewDrawableRight(categoryText, -1);
            setViewDrawableRight(filterText, 1);

            cuisinesArrow.setVisibility(View.INVISIBLE);
            sequenceArrow.setVisibility(View.INVISIBLE);
            filterArrow.setVisibility(View.VISIBLE);
        } else {
            isCuisines = false;
            isFilter = false;
            isSequence = false;
            pop.setVisibility(View.GONE);

            setViewDrawableRight(cuisinesText, -1);
            setViewDrawableRight(categoryText, -1);
            setViewDrawableRight(filterText, -1);
        }

    }

    /**
     * The host can ask whether the popup is open, and close it with chosePopLayer.
     */
    public boolean checkPopLayer() {
        if (View.VISIBLE == pop.getVisibility()) {
            return true;
        } else {
            return false;
        }

    }

    public void chosePopLayer() {
        // Takes the same path as tapping the overlay, so all three open flags are cleared as well.
        setItemVisible(null, otherTag);
    }

    /**
     * A value of 1 puts the top_style drawable at the right of the label; any other value puts
     * bottom_style there.
     */
    private void setViewDrawableRight(TextView textView, int i) {

        Drawable drawable = null;
        if (i == 1) {
            drawable = getResources().getDrawable(R.drawable.top_style);
            // setCompoundDrawables draws with the drawable's current bounds, so they are first set
            // to its intrinsic size; without bounds the icon would not be drawn at a visible size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            textView.setCompoundDrawables(null, null, drawable, null);
        } else {
            drawable = getResources().getDrawable(R.drawable.bottom_style);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            textView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Starts a fresh query from page 1: closes the popup, re-enables paging and fetches. The retry
     * view, pull-to-refresh, option picks and location() all use it.
     */
    private void search() {
        setItemVisible(null, otherTag);
        page = 1;
        hasMore = true;
        getFoodData();
    }

    /**
     * Builds the sort options. With indoor location enabled in the mall config there are eight
     * entries with scid 0 to 7. Otherwise there are seven and scid 1 is left out, so from i = 1 on
     * the loop index and scid differ: i = 1 gives scid 2, and i = 6 gives scid 7.
     */
    private JSONArray getSequenceData() {
        JSONArray array = new JSONArray();
        try {
            if (new MallConfigDB(mActivity).getMallConfig().getIndoorLocation()) {
                for (int i = 0; i <= 7; i++) {
                    JSONObject json = new JSONObject();
                    if (i == 0) {
                        json.put("scid", 0);
                        json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_default_sort));
                    } else if (i == 1) {
                        json.put("scid", 1);
                        json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_near_by));
                    } else if (i == 2) {
                        json.put("scid", 2);
                        json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_score_is_higher));
                    } else if (i == 3) {
                        json.put("scid", 3);
                        json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_price_is_lower));
                    } else if (i == 4) {
                        json.put("scid", 4);
                        json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_price_is_higher));
                    } else if (i == 5) {
                        json.put("scid", 5);
                        json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_have_promotion));
                    } else if (i == 6) {
                        json.put("scid", 6);
                        json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_have_groupon));
                    } else if (i == 7) {
                        json.put("scid", 7);
                        json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_have_vipcard));
                    }
                    array.put(json);
                }
            } else {
                for (int i = 0; i <= 6; i++) {
                    JSONObject json = new JSONObject();
                    if (i == 0) {
                        json.put("scid", 0);
                        json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_default_sort));
                    } else if (i == 1) {
                        json.put("scid", 2);
                        json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_score_is_higher));
                    } else if (i == 2) {
                        json.put("scid", 3);
                        json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_price_is_lower));
                    } else if (i == 3) {
                        json.put("scid", 4);
                        json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_price_is_higher));
                    } else if (i == 4) {
                        json.put("scid", 5);
                        json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_have_promotion));
                    } else if (i == 5) {
                        json.put("scid", 6);
                        json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_have_groupon));
                    } else if (i == 6) {
                        json.put("scid", 7);
                        json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_have_vipcard));
                    }
                    array.put(json);
                }
            }

        } catch (JSONException e) {
            // A JSONException ends the build early, and the method returns whatever entries were
            // already added.
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Builds seven filter options whose scid equals the loop index, 0 to 6, all starting
     * unselected.
     */
    private JSONArray getFilterData() {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i <= 6; i++) {
                JSONObject json = new JSONObject();
                if (i == 0) {
                    json.put("scid", 0);
                    json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_all));
                    json.put("isSelect", false);
                } else if (i == 1) {
                    json.put("scid", 1);
                    json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_have_promotion_priority));
                    json.put("isSelect", false);
                } else if (i == 2) {
                    json.put("scid", 2);
                    json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_have_groupon_priority));
                    json.put("isSelect", false);
                } else if (i == 3) {
                    json.put("scid", 3);
                    json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_have_vipcard_priority));
                    json.put("isSelect", false);
                } else if (i == 4) {
                    json.put("scid", 4);
                    json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_ave_price_50));
                    json.put("isSelect", false);
                } else if (i == 5) {
                    json.put("scid", 5);
                    json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_ave_price_100));
                    json.put("isSelect", false);
                } else if (i == 6) {
                    json.put("scid", 6);
                    json.put("val", mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_restaurants_ave_price_higher));
                    json.put("isSelect", false);
                }
                array.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    private void setSeatsAdapter() {
        // Creates the one list instance that getFoodData clears and fills, and hands it to
        // FoodListAdapterV3.
        list = new ArrayList<JSONObject>();
        mAdapter = new FoodListAdapterV3(mActivity, list);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Fetches the cuisine categories with an empty parameter map. Errors are ignored, so the
     * cuisine popup keeps whatever array it already held.
     */
    private void getCuisinesInfo() {

        WebAPI.getInstance(mActivity).requestPost(Constant.GET_DINNING_CATEGORY, new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                try {
                    JSONObject json = new JSONObject(response);
                    // A response counts as successful only when its m field is 1; a missing m
                    // throws, is caught below and leaves the array unchanged.
                    boolean success = json.getInt("m") == 1 ? true : false;
                    if (success) {
                        JSONArray jsonArray = json.optJSONArray("d");
                        // An empty d keeps the previous array; every entry of the resulting array
                        // is then marked unselected.
                        if (jsonArray.length() > 0) {
                            cuisinesJsonArray = jsonArray;
                        }
                        for (int i = 0; i < cuisinesJsonArray.length(); i++) {
                            cuisinesJsonArray.getJSONObject(i).put("isSelect", false);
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
     * Sends one page request built from the current picks, the search string, the position and the
     * page number. The response either replaces the list (page 1 or a refresh) or appends to it,
     * and a failure rolls page back so the same page is requested again.
     */
    private void getFoodData() {
        // Only a first page that is not a pull-to-refresh shows the full-page loading view;
        // refreshes use the pull header and later pages use the footer.
        if (page == 1 && !isRefresh) {
            mLoadingView.setShowLoading(true);
        }
        isLoading = true;
        Map<String, String> params = new HashMap<String, String>();
        // A header whose tag is still null adds no parameter, so the server gets no cuisine, sort
        // or filter value until one is picked.
        if (cuisinesText.getTag() != null) {
            params.put("t", cuisinesText.getTag().toString());
        }
        if (!TextUtils.isEmpty(searchStr)) {
            params.put("n", searchStr);
        }
        params.put("im", im + "");
        if (categoryText.getTag() != null) {
            params.put("st", categoryText.getTag().toString());
        }
        if (filterText.getTag() != null) {
            Common.println("filter::::::::::::::::" + filterText.getTag().toString());
            params.put("swt", filterText.getTag().toString());
        }

        // In queue-only mode swt is always this fixed value, overriding any filter pick.
        if (queueOnly) {
            params.put("swt", "7");
        }

        params.put("f", "0");
        // x, y, im and cf come from the last location() result, or keep their defaults of 0, 0, 0
        // and empty when no indoor fix was made.
        params.put("x", x + "");
        params.put("y", y + "");
        params.put("cf", cf + "");
        params.put("pi", page + "");
        params.put("ps", pageSize + "");

        WebAPI.getInstance(mActivity).requestPost(Constant.GET_FOOD_LIST_V2, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println("GetFoodShopList ======== " + response);
                isLoading = false;
                try {
                    // Both the full-page loading view and the footer are hidden on every response,
                    // before it is even parsed.
                    mLoadingView.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                    JSONObject json = new JSONObject(response);
                    int result = CheckCallback.checkHttpResult(mActivity, json);
                    json.optString("hfm");
                    // Only a result of 1 is handled as success. Other values keep the list as it
                    // is, and -2 also shows the server's message in the loading view.
                    if (result == 1) {
                        collectedShopsCount = json.optInt("fc");

                        setCollectedShopsRelVisibility();

                        // A first page or a refresh replaces the list; later pages append.
                        // isRefresh is cleared here, on any other result and on a network error.
                        if (page == 1 || isRefresh) {
                            // list was handed to the adapter in setSeatsAdapter, so it is emptied
                            // in place rather than replaced.
                            list.removeAll(list);
                            isRefresh = false;
                        }
                        mPullToRefreshListView.onRefreshComplete();
                        // An empty page ends paging by clearing hasMore without lowering page; on
                        // page 1 it also shows the no-data message.
                        if (json.getJSONArray("d").length() > 0) {
                            for (int i = 0; i < json.getJSONArray("d").length(); i++) {
                                list.add(json.getJSONArray("d").getJSONObject(i));
                            }
                        } else {
                            hasMore = false;
                            if (page == 1) {
                                mLoadingView.setNoData(mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_no_data));
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        if (result == -2) {
                            mLoadingView.setMessage(CheckCallback.getMessage(mActivity, json));
                        }
                        mPullToRefreshListView.onRefreshComplete();
                        isRefresh = false;
                        // Example: a failed request for page 3 sets page back to 2, so the next
                        // scroll to the bottom asks for page 3 again.
                        if (page > 1) {
                            page = page - 1;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("::::::::::::::::::" + error.getMessage());
                if (error.networkResponse != null) {
                    Common.println("::::::::::::::::::" + error.networkResponse.statusCode);
                }
                // On a network error this stops the loading view, ends any refresh and footer
                // spinner, and undoes the page increment just as the failure branch above does.
                mLoadingView.setShowLoading(false);
                mPullToRefreshListView.onRefreshComplete();
                loading.setVisibility(View.GONE);
                isRefresh = false;
                isLoading = false;
                if (page > 1) {
                    page = page - 1;
                }
            }
        });
    }

    /**
     * Coordinates of the last indoor fix, sent as x and y.
     */
    private double x, y;

    /**
     * If Common.isLocation reports that positioning is available, shows a cancellable dialog and
     * asks SingleLocation for one fix; otherwise searches without a position. Either the fix
     * callback or the dialog's cancel button starts the search.
     */
    private void location() {
        boolean isLocation = Common.isLocation(mActivity);
        if (isLocation) {
            dialog = new LoadingDialog();
            dialog.progressDialogShowIsCancelable(mActivity, mActivity.getResources().getString(R.string.food_list_bottom_fragment_v2_positioning), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling stops the lookup and searches with whatever position fields are
                    // already set.
                    SingleLocation.getInstance(mActivity).stopLocation();
                    search();
                    dialog.progressDialogDismiss();
                }
            });
            SingleLocation.getInstance(mActivity).requestLocation(new SingleLocation.SingleLocationListener() {
                @Override
                public void onSingleLocationLocation(boolean isIndoor, LocationInfo loc) {
                    SingleLocation.getInstance(mActivity).stopLocation();
                    dialog.progressDialogClose();
                    // Only an indoor result with a non-null location sets im to 1; every other
                    // outcome resets the position fields, so stale values are not sent.
                    if (isIndoor) {
                        if (loc != null) {
                            x = loc.getX();
                            y = loc.getY();
                            im = 1;
                            cf = String.valueOf(loc.getFid());
                            System.out.println("x:" + x + ":y:" + y + ":cf:" + cf);
                            Common.println("定位成功");
                        } else {
                            x = 0;
                            y = 0;
                            im = 0;
                            cf = "";
                            Common.println("定位失败");
                        }
                    } else {
                        x = 0;
                        y = 0;
                        im = 0;
                        cf = "";
                        Common.println("定位失败");
                    }
                    search();
                }
            });
        } else {
            search();
        }

    }

    /**
     * Fetches the next page when scrolling stops with the footer row in view. Example: with 10
     * shops, getCount() is 10, so lastIndex is 10, which is the footer's position when there are
     * no header rows. The fetch starts only if visibleLastIndex is 10, no request is running and
     * hasMore is true.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = mAdapter.getCount() - 1;
        int lastIndex = itemsLastIndex + 1;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isLoading && hasMore) {
            page = page + 1;
            // Shows the footer's load-more area until the response or error hides it.
            loading.setVisibility(View.VISIBLE);
            getFoodData();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Example: 5 visible rows starting at position 6 give a last visible position of 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

        // Whenever the first row is visible, the host is told and the search bar reappears, except
        // in queue-only or from-search mode.
        if (firstVisibleItem == 0) {
            if (listViewScroll != null) {
                listViewScroll.onTopListener();
            }
            if (View.GONE == searchCon.getVisibility() && !queueOnly && !isFromSearch) {
                searchCon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Marks the fetch as a refresh, so the list is replaced and no full-page loader appears.
        isRefresh = true;
        search();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final TextView text = (TextView) view.findViewById(R.id.text);
        // The row's text view tag must hold a number as a string; parseInt throws on anything
        // else, and values other than 1, 2 or 3 change nothing.
        final int tag = Integer.parseInt(text.getTag().toString());
        JSONObject jsonObject = (JSONObject) popAdapter.getItem(position);
        Common.println("jsonObject:" + jsonObject);
        try {
            String cid = jsonObject.getString("scid");
            String val = jsonObject.getString("val");
            if (tag == 1) {
                click(tag, cuisinesText, cuisinesJsonArray, val, cid);
            } else if (tag == 2) {
                click(tag, categoryText, sequenceJsonArray, val, cid);
            } else if (tag == 3) {
                click(tag, filterText, filterJsonArray, val, cid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every entry whose val equals the picked label as selected and all others unselected,
     * shows the label on the header and stores scid as its tag for getFoodData. After 100 ms it
     * then either re-runs location() for sort option scid "1" or calls search().
     */
    private void click(final int tag, TextView tv, JSONArray array, String val, final String cid) {
        try {
            for (int i = 0; i < array.length(); i++) {
                if (val.equals(array.getJSONObject(i).get("val"))) {
                    array.getJSONObject(i).put("isSelect", true);
                } else {
                    array.getJSONObject(i).put("isSelect", false);
                }
            }
            Common.println("array == " + array);
            tv.setText(val);
            tv.setTag(cid);
            popAdapter.notifyDataSetChanged();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sort option scid 1 appears only in the indoor sort list, so picking it
                    // re-reads the position before searching; every other pick searches with the
                    // current position.
                    if (tag == 2 && cid.equals("1")) {
                        location();
                    } else {
                        search();
                    }
                }
            }, 100);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCollectedShopsRelVisibility() {
        // Shows the banner with the count only while the count is positive and the banner has not
        // been closed.
        if (collectedShopsCount > 0 && isShowCollectedTip) {
            collectedShopsRel.setVisibility(View.VISIBLE);
            collectedShopsNumText.setText(collectedShopsCount + "");
        } else {
            collectedShopsRel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the banner, so a count changed by onActivityResult while the fragment was
        // away shows on return.
        setCollectedShopsRelVisibility();
    }

    /**
     * Adds i to the stored count without redrawing; the banner picks the new value up on the next
     * onResume or successful response. Example: a count of 3 with i = -1 gives 2.
     */
    public void onActivityResult(int i) {
        collectedShopsCount += i;
    }
}
