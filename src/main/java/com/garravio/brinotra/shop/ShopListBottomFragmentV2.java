/*
 * Shows the mall's shop list with floor, category and sequence filters, loading pages through a
 * PullToRefresh view that fills the "lin" container. onActivityCreated reads the mall config,
 * builds the views and the ShopListBottomFilter, creates the empty list and adapter, runs the
 * first load, then wires the click handlers. Each getShopList call builds a request map from the
 * indoor fields, the brand id, the tags on the filter's text views and searchTag, then swaps in a
 * fresh PullToRefresh view. The loadList flag drops new loads while one is running. Vertical
 * gestures on the list hide or show the search bar and are passed on to the host's
 * IListViewScroll.
 */
package com.garravio.brinotra.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.WslfData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.user.follow.MyFollowActivity;
import com.garravio.brinotra.util.BuileGestureExt;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.app.WsgclfUtil;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The argument constructor carries the host's callbacks; with the empty constructor they stay null
 * and onCreateView falls back to getActivity() for fragmentActivity.
 */
@SuppressLint("ValidFragment")
public class ShopListBottomFragmentV2 extends Fragment implements View.OnClickListener {

	private View view;
	/** 搜索结果列表条目 **/
	private ShopListAdapter mAdapter;

	/** 店铺列表条目数据 **/
	private ArrayList<JSONObject> list;

	private Activity mActivity;
	private LinearLayout floorLin;
	private LinearLayout categoryLin;
	private LinearLayout sequenceLin;
	private LinearLayout lin;
	private IfloorChange floorChange;
	/**
	 * Stay empty unless the constructor gets both a non-empty id and a non-empty name; getViews
	 * hands them to the filter.
	 */
	private String floorId = "", floorName = "";
	/** 室内标志 **/
	public int isIndoor = 0;
	/** 和室内相关 **/
	public String indoorcf = "";
	/** 室内定位 **/
	public double indoorX, indoorY;
	public boolean isRefresh = false;
	private LinearLayout searchCon;
	private IListViewScroll listViewScroll;
    private FragmentActivity fragmentActivity;
    /**
     * "-1" means no tag filter: getShopList then leaves out the "tag" parameter.
     */
    private  String searchTag="-1";
	/** 商铺品牌,角标的商户id **/
	private int bid=0;
	/**
	 * Set from the "fc" field of each loaded page; once the user closes the banner, showFaverCount
	 * stays false for this fragment.
	 */
	private int faverCount=0;
	private boolean showFaverCount=true;
	private boolean isShowBerserkActivities=false;

	private RelativeLayout indoorRel, faverRel;
	private TextView indoorFloor, faverInfo;
	private ImageView indoorCancel, faverCancel;

	public interface IfloorChange {
		public void onFloorChange(String floorId, String floorName);
	}
	
	public interface IListViewScroll{
		public void onListViewScroll(int direction);
		
		public void onTopListener();
	}

	public boolean isIndoorLocation = false;
	private ShopListBottomFilter shopFilter;
    public ShopListBottomFragmentV2() {

	}

	/**
	 * The floor pair is kept only when both values are non-empty, so ("3", "") leaves floorId and
	 * floorName as "".
	 */
	public ShopListBottomFragmentV2(String FloorId, String floorName, String tag,
			FragmentActivity activity, IfloorChange Listener,IListViewScroll vate_listViewScroll) {
		listViewScroll=vate_listViewScroll;
		fragmentActivity = activity;
		floorChange = Listener;
		searchTag=tag;
		if (!TextUtils.isEmpty(FloorId) && !TextUtils.isEmpty(floorName)) {
			this.floorId = FloorId;
			this.floorName = floorName;
		}
		Common.println("ShopListBottomFragment:" + FloorId);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		if (fragmentActivity == null) {
			fragmentActivity = getActivity();
		}
		view = inflater.inflate(R.layout.shop_list_bottom_v2, container, false);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isShowBerserkActivities = new MallConfigDB(mActivity).getMallConfig().getIsShowBerserkActivities();
		// getViews must run before getShopList, because getShopList reads its tags from the
		// shopFilter created there and uses mAdapter and list from setAdapter.
		getViews();
		setAdapter();			//让下面那个方法拿到的Adapter可以直接拿来用。
		getShopList();
		setOnClickListener();
	}

	/**
	 * The banner shows only for a positive count that the user has not dismissed, e.g. fc = 3
	 * shows "3" and fc = 0 hides it.
	 */
	private void setFaverCount(){
		if (faverCount>0&showFaverCount) {
			faverRel.setVisibility(View.VISIBLE);
			faverInfo.setText(""+faverCount);
		}else{
			faverRel.setVisibility(View.GONE);
		}
	}
	private void getViews() {
		indoorRel = (RelativeLayout) view.findViewById(R.id.indoor_rel);

		indoorFloor = (TextView) view.findViewById(R.id.indoor_floor);
		indoorCancel = (ImageView) view.findViewById(R.id.indoor_cancel);

		faverRel = (RelativeLayout) view.findViewById(R.id.faver_rel);
		faverInfo = (TextView) view.findViewById(R.id.faver_info);
		faverCancel = (ImageView) view.findViewById(R.id.faver_cancel);
		
		
		floorLin = (LinearLayout) view.findViewById(R.id.floor_lin);
		categoryLin = (LinearLayout) view.findViewById(R.id.category_lin);
		sequenceLin = (LinearLayout) view.findViewById(R.id.sequence_lin);
		
		searchCon =  (LinearLayout) view.findViewById(R.id.shoplist_searchCon);

		lin = (LinearLayout) view.findViewById(R.id.lin);
		// The filter gets this fragment and the host's floor callback, so the filter's choices can
		// reach the host and this list.
		shopFilter = new ShopListBottomFilter(mActivity, view, floorChange,
				fragmentActivity, this,floorId, floorName);
		shopFilter.setFilterView();
		Common.println(":::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::"+shopFilter);
	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		mAdapter = new ShopListAdapter(mActivity, list,isShowBerserkActivities);
	}

	private void setOnClickListener() {
		floorLin.setOnClickListener(this);
		categoryLin.setOnClickListener(this);
		sequenceLin.setOnClickListener(this);
		indoorCancel.setOnClickListener(this);
		faverCancel.setOnClickListener(this);
		indoorRel.setOnClickListener(this);
		faverRel.setOnClickListener(this);
	}

	/**
	 * Filter taps go to shopFilter, which shows the matching panel; the indoor banner only acts
	 * when Common.isConnect reports a connection.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.floor_lin) {
			shopFilter.floorClick();
		} else if (v.getId() == R.id.category_lin) {
			shopFilter.categoryClick();
		} else if (v.getId() == R.id.sequence_lin) {
			shopFilter.sequenceClick();
		} else if (v.getId()==R.id.indoor_cancel) {
			indoorRel.setVisibility(View.GONE);
		}else if (v.getId()==R.id.faver_cancel) {
			faverRel.setVisibility(View.GONE);
			showFaverCount=false;
		}else if (v.getId()==R.id.indoor_rel) {
			// Without a connection the tap is ignored and the banner stays as it is.
			if (Common.isConnect(mActivity)) {
				shopFilter.indoorClick(indoorRel);
			}
		}else if (v.getId()==R.id.star_all) {
			searchShopList(searchTag);
		}else if (v.getId() == R.id.faver_rel) {
			Intent intent = new Intent(mActivity, MyFollowActivity.class);
			mActivity.startActivity(intent);
		}
	}

	/** 是否有筛选弹层显示 **/
	public boolean checkPopLayer() {
		// True when any of the three filter panels is visible; the host's back-key handling uses
		// this to decide whether to close them.
		boolean bool = false;
		boolean floorBool=shopFilter.getFloorFilterVisibility();
		boolean categoryBool=shopFilter.getCategoryFilterVisibility();
		boolean sequenceBool=shopFilter.getSequenceFilterVisibility();
		if (floorBool || categoryBool||sequenceBool) {
			bool=true;
		}
		return bool;

	}

	/**
	 * Passes the same "other" value that searchShopList sends before each reload.
	 */
	public void chosePopLayer() {
		shopFilter.setItemVisible("other");
	}
	/**
	 * Stores the floor as the filter's text tag, which getShopList then sends as "f", and reloads
	 * with the current searchTag.
	 */
	public void searchShopListByFloorId(String FloorId,String FloorName){
		shopFilter.setFloorTextTag(FloorId, FloorName);
		searchShopList(searchTag);
	}

	/**
	 * @param searchTag 搜索标签, "-1" 为不限
	 */
	public void searchShopList(String searchTag) {
		// Kept so that later reloads, such as a floor change, reuse the same tag.
		this.searchTag=searchTag;
		shopFilter.setItemVisible("other");
		getShopList();
	}
	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public void setIndoorLocation(boolean isIndoorLocation) {
		this.isIndoorLocation = isIndoorLocation;
	}

	/**
	 * Needs getViews to have run, since indoorRel and indoorFloor are only assigned there.
	 */
	public void setIndoorFloor(String name) {
		indoorRel.setVisibility(View.VISIBLE);
		indoorFloor.setText(name);
	}

	/**
	 * True while a load is running; cleared by onDataLoaded or onEndListener.
	 */
	boolean loadList = false;

	public void getShopList() {
		// A call made while loading is dropped, not queued.
		if (!loadList) {
			loadList = true;
			Map<String, String> data = new HashMap<String, String>();
			data.put("gf", "1");
			data.put("isn", "1");
			data.put("im", isIndoor + "");
			data.put("n", "");
			if(WsgclfUtil.isWsgclfByMid(mActivity)&&getBid()==0){
				data.put("bid", WslfData.getFlag(mActivity));
			}else{
				data.put("bid", "" + getBid());
			}
			// Coordinates are sent only when the host has marked the position as indoor.
			if (isIndoorLocation) {
				data.put("x", indoorX + "");
				data.put("y", indoorY + "");
			}
			if (!TextUtils.isEmpty(indoorcf)) {
				data.put("cf", indoorcf);
			}
			//sequence 顺序
			if(shopFilter.sequenceText.getTag()!=null){
				data.put("o", shopFilter.sequenceText.getTag().toString());
			}
			// A floor tag of "-99" is handled like no floor, so "f" is left out.
			if(shopFilter.floorText.getTag()!=null&&!shopFilter.floorText.getTag().toString().equals("-99")){
				data.put("f", shopFilter.floorText.getTag().toString());
			}
			if(shopFilter.categoryText.getTag()!=null){
				data.put("c",shopFilter.categoryText.getTag().toString());
			}
			
			if (!searchTag.equals("-1")) {
				data.put("tag",searchTag);
			}
			// Direction 0 hides the search bar and 1 shows it; any direction, including others, is
			// still passed to the host.
			GestureDetector gestureDetector = new BuileGestureExt(mActivity, new BuileGestureExt.OnGestureResult() {
				@Override
				public void onGestureResult(int direction) {
					if (listViewScroll != null) {
						listViewScroll.onListViewScroll(direction);
					}
					if (direction == 0) {
						searchCon.setVisibility(View.GONE);
					} else if(1 == direction) {
						searchCon.setVisibility(View.VISIBLE);
					}
				}
			}).Buile();
			// The previous PullToRefresh view is removed and the shared list emptied, so each load
			// starts a new list from the first page.
			lin.removeAllViews();
			list.clear();
			PullToRefresh ptr = new PullToRefresh(mActivity);
			ptr.setScrollListener(new PullToRefresh.IScrollListener() {
				@Override
				public void onTopListener() {
					if (listViewScroll != null) {
						listViewScroll.onTopListener();
					}
					// Reaching the top always shows the search bar again, even after a downward
					// gesture hid it.
					if(searchCon.getVisibility() == View.GONE){
						searchCon.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void onEventListener(MotionEvent event,boolean isTop) {
					// Touches go to the gesture detector only when the list is not at its top.
					if (!isTop) {
						gestureDetector.onTouchEvent(event);
					}
				}
			});
			View v = ptr.getView(Constant.SEARCH_SHOPLIST, data, list,mAdapter,new PullToRefresh.IPullToRefreshListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					int shopID = 0;
					try {
						// If the row has no "id", the error is printed and the details screen
						// still opens with sid 0.
						shopID=list.get(arg2).getInt("id");
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = null;
					intent = new Intent(mActivity,
							ShopDetailsActivityV5.class);
					intent.putExtra("sid", shopID);
					// Request code 5; no onActivityResult override is shown for this fragment.
					startActivityForResult(intent, 5);
				}

				@Override
				public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
					// Rebinds list to the array PullToRefresh delivered, so onItemClick indexes
					// that array by position.
					list=mArrayList;
					// optInt yields 0 when "fc" is missing, which hides the banner.
					faverCount=jsonObject.optInt("fc");
					setFaverCount();
					loadList = false;
				}
			},
			new PullToRefresh.OnEndListener() {
				@Override
				public void onEndListener() {
					// Clears the flag when loading ends, so a later getShopList call runs.
					loadList = false;
				}
			});

			lin.addView(v);
		}

	}

}
