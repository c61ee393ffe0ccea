/*
 * Builds the search header, showing the mall config's keyword description as the hint, and fills
 * the shop and food containers with child list fragments. Search and voice taps open
 * SearchActivity with the current searchType. The right header button opens MapActivity with the
 * last floor reported by the shop list. When Common.checkMall returns 97, a three-tab TabWidget
 * switches between the shop list, the food list and the same shop list with another tag, and list
 * scrolling hides or shows the tabs. Otherwise a single shop list is attached. The host activity
 * calls onKeyDown so that an open filter panel closes before the screen does.
 */
package com.garravio.brinotra.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.data.WslfData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.food.FoodListBottomFragmentV2;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.search.SearchActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.SearchHeader;

/**
 * Host fragment with the search header and either a shop list alone or shop/food/service tabs. It
 * takes the FragmentActivity from the argument constructor, or from the host activity when the
 * empty constructor was used.
 */
@SuppressLint("ValidFragment")
public class ShopListFragment extends Fragment implements View.OnClickListener {

	private View view;
	/** 标题栏控件 **/
	public SearchHeader mHeader;
	/**
	 * Only found and shown in tabbed mode; the scroll callbacks in setFragment(String) use it.
	 */
	private TabWidget tab;
	/** 店铺列表Fragment **/
	private ShopListBottomFragmentV2 shopBottomFragment;

	/** 美食列表Fragment **/
	private FoodListBottomFragmentV2 foodListBottomFragment;
	
	/** 楼层，楼层名称 **/
	private String floorId = "", floorName = "";
	private Activity mActivity;
	/**FragmentActivity**/
	private FragmentActivity mFragmentActivity;
	/** 显示店铺列表的Fragment **/
	private FrameLayout shopFra,foodFra;
	/** Fragment过度事务 **/
	private FragmentTransaction ft;
	private String shopTag = "shop",foodTag="food";
	//searchType 控制searchAct的分类查询. 1美食, 2店铺
	private int searchType=2;	
	/**
	 * Tag passed to the shop list in tabbed mode: "1" for the first tab and "10" for the third,
	 * which share one shop fragment.
	 */
	private String brandSearch="1";
	private boolean isShowBack=false;
	/**
	 * Null, empty or the literal text "null" falls back to the default search hint string.
	 */
	String defaultKeywordDesc="";

	MallConfig mallConfig;
	/**
	 * With this constructor isShowBack is false, so the header's left button is hidden, and
	 * mFragmentActivity is taken from getActivity in onCreateView.
	 */
	public ShopListFragment() {
	}

	public ShopListFragment(boolean isShowBack,FragmentActivity mFragmentActivity) {
		this.mFragmentActivity = mFragmentActivity;
		this.isShowBack = isShowBack;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mActivity = getActivity();
		if (mFragmentActivity == null) {
			mFragmentActivity = getActivity();
		}
		view = inflater.inflate(R.layout.shop_list_fragment, container, false);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getViews();
		setOnClickListener();
		// Only a checkMall result of 97 gets the tabs; any other value attaches the single list
		// with no tag filter.
		if (Common.checkMall(mActivity)==97) {
				tab = (TabWidget) view.findViewById(R.id.tab);
				tab.setVisibility(View.VISIBLE);
				initTab();
				
			}else{
				setFragment();
			}
	}

	private void getViews() {
		shopFra = (FrameLayout) view.findViewById(R.id.shop);
		foodFra = (FrameLayout) view.findViewById(R.id.food);
		mHeader = (SearchHeader)view.findViewById(R.id.header);
		mallConfig = new MallConfigDB(mActivity).getMallConfig();
		Common.println("========================== keyword: "+mallConfig.getDefaultKeyword()+", desc: "+mallConfig.getDefaultKeywordDesc());
		defaultKeywordDesc = mallConfig.getDefaultKeywordDesc();
			if (defaultKeywordDesc == null || TextUtils.isEmpty(defaultKeywordDesc) || defaultKeywordDesc.equals("null")) {
				mHeader.setSearchText(R.string.shop_list_fragment_search_text);
			}else{
				mHeader.setSearchText(defaultKeywordDesc);	
			}
		mHeader.setRightText(getResString(R.string.shop_list_fragment_map));
		mHeader.setLineGone();
		if (!isShowBack) {
			mHeader.setLeftVisibility(View.GONE);
		}
		// The hint is reset before SearchActivity starts, with the same fallback rule used when
		// the header was built.
		mHeader.setSearchClickListener(new SearchHeader.searchClickLinstener() {
			
				@Override
				public void callback() {
					Intent intent=new Intent(mActivity,SearchActivity.class);
					intent.putExtra("type", searchType);
					if (defaultKeywordDesc == null || TextUtils.isEmpty(defaultKeywordDesc) || defaultKeywordDesc.equals("null")) {
						mHeader.setSearchText(R.string.shop_list_fragment_search_text);
					}else{
						mHeader.setSearchText(defaultKeywordDesc);	
					}
					startActivity(intent);
				}
			});
		mHeader.setVoiceClickListener(new SearchHeader.voiceClickLinstener() {
			
			@Override
			public void callback() {
				Intent intent=new Intent(mActivity,SearchActivity.class);
				intent.putExtra("type", searchType);
				if (defaultKeywordDesc == null || TextUtils.isEmpty(defaultKeywordDesc) || defaultKeywordDesc.equals("null")) {
					mHeader.setSearchText(R.string.shop_list_fragment_search_text);
				}else{
					mHeader.setSearchText(defaultKeywordDesc);	
				}
				// Same launch as a search tap, plus "speak" set to "open".
				intent.putExtra("speak", "open");
				startActivity(intent);
			}
		});
	}

	private String getResString(int resId) {
		return getResources().getString(resId);
	}
	
	private void initTab() {
		tab.init(new String[] { getResString(R.string.shop_list_fragment_tab_shopping),
				getResString(R.string.shop_list_fragment_tab_food),getResString(R.string.shop_list_fragment_tab_life_service) },
				new TabWidget.IOnItemClickListener() {
					
					@Override
					public void itemCilck(int index) {
						// The food tab changes searchType but leaves brandSearch as it is; tabs 0
						// and 2 always set brandSearch themselves.
						if (index == 0) {
							searchType = 2;
							brandSearch="1";
							setFragment(shopTag);
							mHeader.setRightVisibility(View.VISIBLE);
						} else if (index == 1){
							searchType = 1;
							setFragment(foodTag);
							mHeader.setRightVisibility(View.INVISIBLE);
						}
						else if (index == 2) {
							searchType = 2;
							brandSearch="10";
							setFragment(shopTag);
							mHeader.setRightVisibility(View.VISIBLE);
						}
					}
				});
	}
	
	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
	}
	
	/** 初始化店铺列表Fragment **/
	public void setFragment() {
		FragmentManager fm = mFragmentActivity.getSupportFragmentManager();//fm是Activity中的fragmentmanager
		
		ft = fm.beginTransaction();
		if (shopBottomFragment == null) {
			// The scroll callbacks do nothing here, since there are no tabs to hide.
			shopBottomFragment = new ShopListBottomFragmentV2(floorId,floorName,"-1",mFragmentActivity,new ShopListBottomFragmentV2.IfloorChange() {
						@Override
						public void onFloorChange(String floorId, String floorName) {
							Common.println("floorId:" + floorId + ":floorName:"+ floorName);
							ShopListFragment.this.floorId = floorId;
							ShopListFragment.this.floorName = floorName;
						}
					},new ShopListBottomFragmentV2.IListViewScroll() {
						@Override
						public void onTopListener() {
						}
						
						@Override
						public void onListViewScroll(int direction) {
						}
					});
			ft.replace(R.id.shop, shopBottomFragment, "shop");
		}
		// commitAllowingStateLoss lets the commit go ahead even after the activity's state has
		// been saved.
		ft.commitAllowingStateLoss();
	}
	
	/** 切换店铺列表Fragment **/
	public void setFragment(final String tag) {
		FragmentManager fm = mFragmentActivity.getSupportFragmentManager();//fm是Activity中的fragmentmanager
		
		ft = fm.beginTransaction();
		if (tag.equals(shopTag)) {
			shopFra.setVisibility(View.VISIBLE);
			foodFra.setVisibility(View.GONE);
			if (shopBottomFragment == null) {
				shopBottomFragment = new ShopListBottomFragmentV2(floorId,floorName,brandSearch,mFragmentActivity,new ShopListBottomFragmentV2.IfloorChange() {
							@Override
							public void onFloorChange(String floorId, String floorName) {
								Common.println("floorId:" + floorId + ":floorName:"+ floorName);
								ShopListFragment.this.floorId = floorId;
								ShopListFragment.this.floorName = floorName;
							}
						},new ShopListBottomFragmentV2.IListViewScroll() {
							@Override
				            public void onListViewScroll(int direction) {
								// Direction 0 hides the tabs and 1 shows them, matching what the
								// list does with its own search bar.
								if (direction == 0) {
									tab.setVisibility(View.GONE);
								} else if(1 == direction) {
									tab.setVisibility(View.VISIBLE);
								}
							}
				            @Override
							public void onTopListener() {
							
				            	if(tab.getVisibility() == View.GONE){
								tab.setVisibility(View.VISIBLE);
							}
							}
						});
				ft.replace(R.id.shop, shopBottomFragment, "shop"); 
			}else{
				shopBottomFragment.searchShopList(brandSearch);
			}
		}else if(tag.equals(foodTag)){
			shopFra.setVisibility(View.GONE);
			foodFra.setVisibility(View.VISIBLE);
			if(foodListBottomFragment==null){
				foodListBottomFragment = new FoodListBottomFragmentV2( "",false,new FoodListBottomFragmentV2.IListViewScrollV2() {
							@Override
							public void onListViewScroll(int direction) {
								if (direction == 0) {
									tab.setVisibility(View.GONE);
								} else if(1 == direction) {
									tab.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onTopListener() {
								if(tab.getVisibility() == View.GONE){
									tab.setVisibility(View.VISIBLE);
								}
							}
						});
				// The food list gets an empty first argument and false.
				ft.replace(R.id.food, foodListBottomFragment, "food");
	
			}
		}
		ft.commit();
		
		
	}
	
	
	public void onClick(View v) {
		// Clears the WslfData flag before finishing; the shop list falls back to that flag as its
		// brand id.
		if (v.getId() == R.id.new_back) {
			WslfData.setFlag(mActivity, null);
			mActivity.finish();
		} else if (v.getId() == R.id.search_right) {
			Intent intent = new Intent(mActivity, MapActivity.class);
			// Request code 10002 with FLAG_ACTIVITY_CLEAR_TOP; the result is only logged in
			// onActivityResult.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("floor", floorId);
			intent.putExtra("floorname", floorName);
			Common.println("floor == " + floorId);
			Common.println("floorname == " + floorName);
			startActivityForResult(intent, 10002);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("onActivityResult:" + resultCode);
	}
	
	/**
	 * Returns true only when a filter panel was open and has just been closed, so the caller can
	 * skip its own back handling.
	 */
	public boolean onKeyDown(){
		boolean bool=false;
		if (shopBottomFragment!=null&&shopBottomFragment.checkPopLayer()) {
			 shopBottomFragment.chosePopLayer();
	         bool=true;
		}
		return bool;
	}

}
