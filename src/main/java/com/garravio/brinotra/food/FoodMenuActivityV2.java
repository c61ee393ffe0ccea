package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.FoodImageDialog;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 餐饮菜单
 *
 */
public class FoodMenuActivityV2 extends BaseActivity implements
		View.OnClickListener, FoodMenuRightAdapterV2.resetAdapter , AdapterView.OnItemClickListener{
	
	/**
	 * The left list shows categoryList; the right list shows one category's dishes through a
	 * FoodMenuRightAdapterV2 that is rebuilt each time the category changes.
	 */
	private ListView dishes_left_list, dishes_right_list;

	/**
	 * shopID is the "sid" extra sent with every request. meid stays -1 for a new order; otherwise
	 * it is sent as "id", and after a successful submit it is replaced by the "meid" the server
	 * returns.
	 */
	private int shopID, meid = -1;
	private String reJsonString = "";
	private Header mHeader;
	private JSONObject receiveJson;
	/**
	 * Shared cache read by changePrice, PostFoodMenu and selectSize: it maps a category's "n" to
	 * its dish array, and all count and size edits are written into these objects.
	 */
	private JSONObject allJson;
	private List<JSONObject> categoryList;
	/**
	 * Category names taken from the earlier order's "ml" items. categoryListEditIn runs at the
	 * same indices and holds 0 until that category's menu has been fetched or marked as handled,
	 * then 1.
	 */
	private List<String> categoryListEdit;
	private List<Integer> categoryListEditIn;
	/**
	 * Holds one flag per categoryList entry; true marks the highlighted left row.
	 */
	private List<Boolean> leftIsClicked;
	private FoodMenuLeftAdapterV2 leftAdapter;
	private FoodMenuRightAdapterV2 rAdapter;
	private boolean isEdit = false;
	/**
	 * Set to 1 when the first left row is tapped or when a menu is loaded for a nonzero position,
	 * and never set back to 0. While it is 1, edit mode stops refetching edited categories and
	 * getReceiveData stops copying old counts onto the first category.
	 */
	int type = 0;
	private TextView dishes_number, dishes_price;
	private View dishes_order_inc;
	private TextView order_now;
	private String shopName;
	private LoadingView mLoadingView;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_menu_activity_v2);
		// getView runs first because it reads the intent and builds receiveJson and the edit lists
		// that the network callbacks started by getData rely on.
		getView();
		getData();
		mHeader.setRightClickListener(this);
		mHeader.setLeftClickListener(this);
		order_now.setOnClickListener(this);
		dishes_left_list.setOnItemClickListener(this);

	}

	private void getView() {
		dishes_left_list = (ListView) findViewById(R.id.dishes_left_list);
		dishes_right_list = (ListView) findViewById(R.id.dishes_right_list);
		dishes_number = (TextView) findViewById(R.id.dishes_number);
		dishes_price = (TextView) findViewById(R.id.dishes_price);
		order_now = (TextView) findViewById(R.id.order_now);
		dishes_order_inc = findViewById(R.id.dishes_order_inc);
		dishes_order_inc.setVisibility(View.GONE);
		mHeader = (Header) findViewById(R.id.header);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The retry reloads all categories and passes position 0, just like the first
				// load.
				getMenuCategoryList(0);
			}
		});
		Intent intent = getIntent();
		shopID = intent.getIntExtra("sid", -1);
		shopName = intent.getStringExtra("shopName");
		meid = intent.getIntExtra("meid", -1);
		reJsonString = intent.getStringExtra("json");
		categoryListEdit = new ArrayList<String>();
		categoryListEditIn = new ArrayList<Integer>();
		// Any non-empty "json" extra turns on edit mode. With null or "", isEdit stays false and
		// the bottom bar stays hidden until a dish is added.
		if (reJsonString != null && !reJsonString.equalsIgnoreCase("")) {
			showEditView();
		}
		// Concatenating with "" turns a missing "shopName" into the text "null" instead of passing
		// null to the header.
		mHeader.setHeaderText(shopName + "");
		mHeader.setRightText(R.string.food_menu_activity_v2_help_me);
		dialog = new LoadingDialog();
	}

	private void getData() {
		categoryList = new ArrayList<JSONObject>();
		allJson = new JSONObject();
		leftIsClicked = new ArrayList<Boolean>();
		// The adapter keeps the same list objects that setCategoryData fills later, so calling
		// notifyDataSetChanged is enough to show them.
		leftAdapter = new FoodMenuLeftAdapterV2(FoodMenuActivityV2.this,categoryList, leftIsClicked);
		dishes_left_list.setAdapter(leftAdapter);
		getMenuCategoryList(0);

		
	}

	/**
	 * Highlights the tapped category and fills the right list, either from a server fetch or from
	 * the allJson cache.
	 */
	private void setRightView(int position) {
		for (int i = 0; i < leftIsClicked.size(); i++) {//isclick全部置为false
			leftIsClicked.set(i, false);
		}
		leftIsClicked.set(position, true);
		leftAdapter.notifyDataSetChanged();
		JSONObject jsonObject = categoryList.get(position);
		String name = jsonObject.optString("n");
		if (isEdit){//编辑
			// In edit mode, a category that is not in the cache is always fetched.
			if (!allJson.has(name)) {
				getMenuList(jsonObject.optString("cid"), name, false,position);
			} else {
				// Walks every edited category name. A match whose flag is still 0, while type is
				// not 1, triggers one fetch and sets the flag so later taps read the cache. Every
				// other case redraws the cached list for name.
				for (int i = 0; i < categoryListEdit.size(); i++) {//数据都取回来了 但和之前的不一致
					if (categoryListEdit.get(i).equalsIgnoreCase(name)){//进入到之前编辑的部分里边了
						if (categoryListEditIn.get(i) == 0 && type!=1){//进入到之前编辑的部分里边了 第一次进入 需要拉取数据
							getMenuList(jsonObject.optString("cid"), name, false,position);
							categoryListEditIn.set(i, 1);
						}else{//都进入变动部分了 且非第一次进入 无需拉取数据
							setRightListView(name);

						}
					}else {
						setRightListView(name);
					}
				}
			}
		}else{//非编辑 直接拉数据
			// Outside edit mode, each category is fetched only once; later taps reuse the counts
			// already stored in allJson.
			if (!allJson.has(name)) {
				getMenuList(jsonObject.optString("cid"), name, false,position);
			} else {
				setRightListView(name);//数据有则直接显示 不再重新拉
			}
		}
	}

	/**
	 * Rebuilds the right adapter from allJson[name], so name must already be cached. menuList
	 * holds the cached dish objects themselves, not copies.
	 */
	private void setRightListView(String name ) {
		try {

			List<JSONObject> menuList = new ArrayList<JSONObject>();
			for (int i = 0; i < allJson.optJSONArray(name).length(); i++) {
				menuList.add(allJson.optJSONArray(name).getJSONObject(i));
			}
			rAdapter = new FoodMenuRightAdapterV2(FoodMenuActivityV2.this, menuList,name);
			dishes_right_list.setAdapter(rAdapter);
			rAdapter.setOnResetAdapterListener(this);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the bottom bar from the earlier order and turns on edit mode. For example, "ml" items
	 * with "c" 2 in category A, 1 in B and 3 in A give number 6 and name list A, B, A before
	 * removeDuplicateWithOrder runs.
	 */
	private void showEditView(){
		int number = 0;
		double price = 0;
		try {
			receiveJson = new JSONObject(reJsonString);
			for (int i = 0; i < receiveJson.getJSONArray("ml").length(); i++) {
				JSONObject item = receiveJson.getJSONArray("ml")
						.getJSONObject(i);
				number = number + item.optInt("c");
				categoryListEdit.add(item.optString("catn"));
			}
			price = receiveJson.optDouble("tp");
			categoryListEdit = Common.removeDuplicateWithOrder(categoryListEdit);

			for (int i = 0; i < categoryListEdit.size(); i++) {
				// One 0 flag is added per entry left after removeDuplicateWithOrder, which keeps
				// categoryListEditIn aligned index by index with categoryListEdit.
				categoryListEditIn.add(0);//0: 该菜系的菜品数据尚未拉取
			}
			
			dishes_number.setVisibility(View.VISIBLE);
			dishes_price.setVisibility(View.VISIBLE);
			dishes_order_inc.setVisibility(View.VISIBLE);
			dishes_number.setText(number+getResources().getString(R.string.food_menu_activity_v2_meals_num));
			// The price shown is the order's own "tp"; it is only recomputed from allJson once
			// changePrice runs.
			dishes_price.setText(Double.valueOf(Common.decimalPlace("" + price, 1))+getResources().getString(R.string.food_menu_activity_v2_currency_unit));
			isEdit = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the earlier order's counts and chosen sizes onto the freshly fetched dishes of the
	 * category at position.
	 */
	private void getReceiveData(int position) {
		if (position != 0) {
			type = 1;
		}
		try {
			for (int i = 0; i < receiveJson.getJSONArray("ml").length(); i++) {
				String name = receiveJson.getJSONArray("ml").getJSONObject(i).optString("catn");
				// Once type is 1, items from the first category only mark that category as
				// handled, and their counts are not copied again.
				if (name.equalsIgnoreCase(categoryList.get(0).optString("n")) && type == 1) {
					for (int x= 0; x < categoryListEdit.size(); x++) {
						if (categoryListEdit.get(x).equalsIgnoreCase(name)) {
							categoryListEditIn.set(x, 1);
						}
					}
				} else if (allJson.has(name) && name.equalsIgnoreCase(categoryList.get(position).optString("n"))) {// 如果菜单中有与修改列表相对应的菜系名称
					for (int n = 0; n < allJson.optJSONArray(name).length(); n++) {// 遍历此菜系名称下面的所有菜单

						JSONObject allItem = allJson.optJSONArray(name).getJSONObject(n);
						JSONObject receiveItem = receiveJson.getJSONArray("ml").getJSONObject(i);
						if (allItem.optString("n").equalsIgnoreCase(receiveItem.optString("n"))) {// 全部菜单中在旧数据里有相同的数据
							// The dish is matched by name, and "number" takes "c" as a string. For
							// example, "c" "2" becomes number "2", which optInt reads as 2 later.
							allItem.put("number", receiveItem.optString("c"));
							JSONArray allArray = allJson.optJSONArray(name).getJSONObject(n).optJSONArray("s");
							// Single-size dishes keep the false flag set by setMenuData.
							// changePrice and PostFoodMenu use their only size without checking
							// the flag.
							if (allArray.length() > 1) {
								for (int m = 0; m < allArray.length(); m++) {
									JSONObject allItemS = allJson.optJSONArray(name).getJSONObject(n).optJSONArray("s").getJSONObject(m);
									if (receiveItem.optString("sid").equalsIgnoreCase(allItemS.optString("spid"))) {
										allItemS.put("isSelect", true);
									} else {
										allItemS.put("isSelect", false);
									}
								}
							}
						}
					}
				}
			}
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Recomputes count and total over cached dishes whose category is in categoryList. A dish with
	 * number 2 and one size with "p" 12.5 adds 2 and 25.0.
	 */
	private void changePrice(){
		int number = 0;
		double price = 0;
		try {
		for (int i = 0; i < categoryList.size(); i++) {// 遍历所有菜系
			String names = categoryList.get(i).optString("n");
			if (allJson.has(names)) {// 如果已有此菜系的菜单数据
				for (int n = 0; n < allJson.optJSONArray(names).length(); n++) {// 遍历此菜系名称下面的所有菜单
						JSONObject AllItem = allJson.optJSONArray(names).getJSONObject(n);
						number = number + AllItem.optInt("number");
						JSONArray AllArray = AllItem.optJSONArray("s");
						double thisPrice = 0;
						// With one size, its price is used whatever its flag says.
						if (AllArray.length() == 1) {
							thisPrice = AllArray.getJSONObject(0).optDouble("p");
							price = price + AllItem.optInt("number") * thisPrice;
						} else {
							// With several sizes, every size flagged as selected adds number times
							// its "p". A dish with no selected size adds to the count but not to
							// the price.
							for (int m = 0; m < AllArray.length(); m++) {// 找到大中小里选中的项
								JSONObject AllArrayItem = AllArray.getJSONObject(m);
								if (AllArrayItem.optBoolean("isSelect") == true) {
									thisPrice = AllArrayItem.optDouble("p");
									price = price + AllItem.optInt("number") * thisPrice;
								}
							}
						}
				}
			}
		}
		// A zero count hides the bar entirely; otherwise the count and the total, passed through
		// Common.decimalPlace with 1, are shown.
		if (number > 0) {
			dishes_number.setVisibility(View.VISIBLE);
			dishes_price.setVisibility(View.VISIBLE);
			dishes_order_inc.setVisibility(View.VISIBLE);
			dishes_number.setText(number+getResources().getString(R.string.food_menu_activity_v2_meals_num));
			dishes_price.setText(Double.valueOf(Common.decimalPlace(price + "", 1))+getResources().getString(R.string.food_menu_activity_v2_currency_unit));

		}else {
			dishes_number.setVisibility(View.INVISIBLE);
			dishes_price.setVisibility(View.INVISIBLE);
			dishes_order_inc.setVisibility(View.GONE);
		}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取所有分类
	 * 
	 * @param position
	 */
	private void getMenuCategoryList(final int position) {
		// The loading view covers the screen until the first category's dishes arrive or a request
		// fails.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", shopID + "");
		WebAPI.getInstance(this).requestPost(Constant.GET_FOOD_MENU_CATEGORY_LIST,
				map, new Response.Listener<String>() {
					public void onResponse(String response) {
						setCategoryData(response, position);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
						Common.println("error:" + error.getMessage());
					}
				});
	}
	
	public void setCategoryData(String response, int position){
		try {
			// Only categoryList is cleared here; the leftIsClicked flags for the new categories
			// are added after the old ones.
			categoryList.clear();
			JSONObject jsonObject = new JSONObject(response);
			int m = CheckCallback.checkHttpResult(this, jsonObject);
			// A result of 1 means success and -2 shows the server's message. Any other value
			// leaves categoryList empty, so no menu is fetched.
			if(m==1){
				if (jsonObject.optJSONArray("d").length()>0) {
					for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
						categoryList.add(jsonObject.optJSONArray("d").getJSONObject(i));
						leftIsClicked.add(false);
					}
				}else{
					mLoadingView.setNoData(getResources().getString(R.string.food_menu_activity_v2_no_data));
				}
				
			}else if (m==-2) {
				mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
			}
			
			if (categoryList.size() > 0) {
				// The first category is fetched with isFirst true, so the full-screen loading view
				// reports the result. position is passed on unchanged to getReceiveData.
				getMenuList(categoryList.get(0).optString("cid"),categoryList.get(0).optString("n"),true,position);
				leftIsClicked.set(0, true);
				leftAdapter.notifyDataSetChanged(); 
			}

		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 解析菜单数据并按旧订单标记已点数量和规格
	 * 
	 * @param response
	 * @param name
	 * @param cid
	 */
	public void setMenuEditData(String response,String name,String cid){
		// Caches the fetched dishes under name and copies counts and sizes from the earlier
		// order's items whose "n" matches; for a non-matching pair it writes number 0.
		try {
			JSONObject jsonObject = new JSONObject(response);
			int m = CheckCallback.checkHttpResult(this, jsonObject);
			if (m==1) {//请求成功
				if (jsonObject.optJSONArray("d").length() > 0) {
					allJson.put(name, jsonObject.optJSONArray("d"));
					for (int i = 0; i < receiveJson.getJSONArray("ml").length();i++) {// 遍历老数据里所有的菜品
						for (int n = 0; n < allJson.optJSONArray(name).length(); n++) {// 遍历此菜系名称下面的所有新菜单

							JSONObject AllItem = allJson.optJSONArray(name).getJSONObject(n);
							JSONObject receiveItem = receiveJson.getJSONArray("ml").getJSONObject(i);
							if (AllItem.optString("n").equalsIgnoreCase(receiveItem.optString("n"))) {// 全部菜单中在旧数据里有相同的数据++
								AllItem.put("number", receiveItem.optString("c"));
								JSONArray AllArray = AllItem.optJSONArray("s");
								if (AllArray.length() > 1) {
									for (int x = 0; x < AllArray.length(); x++) {
										JSONObject AllItemS = AllArray.getJSONObject(x);
										if (receiveItem.optString("sid").equalsIgnoreCase(AllItemS.optString("spid"))) {
											AllItemS.put("isSelect", true);
										} else {
											AllItemS.put("isSelect", false);
										}
									}
								}
							} else {
								AllItem.put("number", 0);
							}
						}

					}
				}
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示菜单视图
	 * 
	 * @param response
	 * @param name
	 * @param isFirst
	 * @param cid
	 * @param position
	 */
	public void setMenuData(String response, String name, boolean isFirst,String cid, int position) {
		// Handles one category's menu response: it caches the dishes and resets them, shows them,
		// and in edit mode copies the earlier order back on top.
		try {
			List<JSONObject> menuList = new ArrayList<JSONObject>();
			JSONObject jsonObject = new JSONObject(response);
			int m = CheckCallback.checkHttpResult(this, jsonObject);
			if (m==1) {// 请求成功
				
				// isFirst decides whether the full-screen loading view or the cancelable dialog
				// reports the result.
				if (isFirst) {
					mLoadingView.setVisibility(View.GONE);
				}else {
					dialog.progressDialogDismiss();
				}
				
				if (jsonObject.optJSONArray("d").length() > 0) {// 有数据
					// A fetch replaces any cached array for this name, so its counts go back to 0
					// and no size is selected.
					allJson.put(name, jsonObject.optJSONArray("d"));
					
					JSONArray AllArray = allJson.optJSONArray(name);
					for (int i = 0; i < allJson.optJSONArray(name).length(); i++) {// 塞数据
						menuList.add(AllArray.getJSONObject(i).put("number", 0));
						JSONArray AllArrayS = AllArray.getJSONObject(i).optJSONArray("s");
						for (int n = 0; n < AllArrayS.length(); n++) {
							menuList.get(i).getJSONArray("s").getJSONObject(n).put("isSelect", false);
							AllArrayS.getJSONObject(n).put("isSelect", false);
						}
					}

				}else{// 请求有数据 但里面为空
					if (isFirst) {
						mLoadingView.setNoData(getResources().getString(R.string.food_menu_activity_v2_no_data));
					}else{
						Toast.makeText(FoodMenuActivityV2.this, getResources().getString(R.string.food_menu_activity_v2_no_data), Toast.LENGTH_SHORT).show();
					}
				}
			} else if (m==-2) {
				if (isFirst) {
					mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
				}else{
					dialog.progressDialogDismiss();
				}
			}
			// The adapter is built even when data is empty or the request failed, which leaves the
			// right list empty in those cases.
			rAdapter = new FoodMenuRightAdapterV2(FoodMenuActivityV2.this, menuList, name);
			dishes_right_list.setAdapter(rAdapter);
			rAdapter.setOnResetAdapterListener(this);
			
			if (isEdit) {//编辑
				getReceiveData(position);
				putEditOtherData();
				setRightListView(name);
			}
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
	}
	
	private void putEditOtherData(){
		try {
			
			for (int i = 0; i < categoryListEdit.size(); i++) {// 遍历修改所有菜系
				if (!allJson.has(categoryListEdit.get(i))) {// 如果菜单中没有与修改列表相对应的菜系名称的data
					
					JSONArray list = new JSONArray();
					for (int n = 0; n < receiveJson.getJSONArray("ml").length();n++) {// 遍历老数据里所有的菜品
						JSONObject receiveItem = receiveJson.getJSONArray("ml").getJSONObject(n);
						String eName = receiveItem.optString("catn");// 获取每个菜的大菜系
						if (categoryListEdit.get(i).equalsIgnoreCase(eName)) {// 与修改categoryListEdit里的大菜系相同

							JSONObject json = new JSONObject();
							JSONArray list_temp = new JSONArray();
							JSONObject json_temp = new JSONObject();
							json.put("number", receiveItem.optString("c"));
							json.put("n", receiveItem.optString("n"));
							json.put("muid", receiveItem.optString("id"));
							json_temp.put("p", receiveItem.optString("up"));
							json_temp.put("spid", receiveItem.optString("sid"));
							json_temp.put("isSelect", true);
							list_temp.put(json_temp);
							json.put("s", list_temp);
							list.put(json);

						}
					}
					allJson.put(categoryListEdit.get(i), list);// 构造遍历不过的菜系的data
				}
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据菜单ID获取菜单数据
	 * 
	 * @param cid
	 * @param name
	 * @param isFirst
	 * @param position
	 */
	private void getMenuList(final String cid, final String name,final boolean isFirst, final int position) {
		// A later fetch shows a cancelable dialog. Cancelling it also cancels every pending
		// request tagged GET_FOOD_MENU_LIST.
		if (!isFirst){//不是第一次加载
			dialog.progressDialogShowIsCancelable(this, getResources().getString(R.string.food_menu_activity_v2_wait_a_moment),new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.progressDialogDismiss();
					WebAPI.getInstance(FoodMenuActivityV2.this).cancelAllByTag(Constant.GET_FOOD_MENU_LIST);
				}
			});
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", shopID + "");
		map.put("cid", cid);
		WebAPI.getInstance(this).requestPost(Constant.GET_FOOD_MENU_LIST, map,
				new Response.Listener<String>() {
					public void onResponse(String response) {

						// name, isFirst and position are captured so the response is filed under
						// the category that was requested.
						setMenuData(response, name, isFirst, cid,position);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if (isFirst) {
							mLoadingView.setShowLoading(false);
						}else{
							dialog.progressDialogDismiss();
						}
						
						Common.println("error:" + error.getMessage());
					}
				});
	}
	
	/**
	 * 生成订单
	 */
	private void PostFoodMenu() {
		// Builds one node per counted dish with fields id, n, s (size id), c and mc (category id).
		// number counts the nodes, not the portions.
		try {
			JSONArray jArray = new JSONArray();
			int number = 0;
			for (int i = 0; i < categoryList.size(); i++) {// 遍历所有菜系
				String names = categoryList.get(i).optString("n");
				if (allJson.has(names)) {// 如果已有此菜系的菜单数据
					for (int n = 0; n < allJson.optJSONArray(names).length(); n++) {// 遍历此菜系名称下面的所有菜单

						JSONObject AllItem = allJson.optJSONArray(names).getJSONObject(n);
						JSONArray AllItemS = AllItem.optJSONArray("s");
						
						// A single-size dish uses its only size, whether or not it is flagged.
						if (AllItemS.length() == 1) {// 如果只有一个价格
							JSONObject node = new JSONObject();
							if (AllItem.optInt("number") > 0) {
								node.put("id", AllItem.optString("muid"));
								node.put("n", AllItem.optString("n"));
								node.put("s", AllItemS.getJSONObject(0).optString("spid"));
								node.put("c", AllItem.optInt("number"));
								node.put("mc", categoryList.get(i).optString("cid"));
								jArray.put(node);
								number = number + 1;
							}
						} else {// 如果有多个价格
							// Each selected size of a multi-size dish gets its own node with the
							// dish's full count. A dish with no selected size is left out.
							for (int m = 0; m < AllItemS.length(); m++) {// 找到大中小里选中的项
								if (AllItemS.getJSONObject(m).optBoolean("isSelect") == true) {
									if (AllItem.optInt("number") > 0) {
										JSONObject node = new JSONObject();
										node.put("id", AllItem.optString("muid"));
										node.put("n", AllItem.optString("n"));
										node.put("s", AllItemS.getJSONObject(m).optString("spid"));
										node.put("c", AllItem.optInt("number"));
										node.put("mc", categoryList.get(i).optString("cid"));
										jArray.put(node);
										number = number + 1;
									}
								}

							}
						}
					}
				}
			}
			// If nothing is counted, a toast is shown and nothing is sent.
			if (number == 0) {
				Toast.makeText(FoodMenuActivityV2.this, getResources().getString(R.string.food_menu_activity_v2_did_not_order), Toast.LENGTH_SHORT).show();
			} else {
				sendFoodMenu(jArray);
				Log.e("jArray", jArray+"");
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * 生成订单
	 * @param jArray
	 */
	private void sendFoodMenu(JSONArray jArray) {
		dialog.progressDialogShowIsCancelable(this, getResources().getString(R.string.food_menu_activity_v2_wait_a_moment));
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", shopID+"");
		// Sending "id" only when meid is not -1 makes the post change that existing order instead
		// of creating a new one.
		if (meid != -1) {
			map.put("id", meid+"");
		}
		// The array goes as its JSON text in one form field.
		map.put("ml", jArray+"");

		WebAPI.getInstance(this).requestPost(Constant.POST_FOOD_MENU ,map, new Response.Listener<String>() {
			public void onResponse(String response) {
				sendToConfirm(response);
				Common.println(response);
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				dialog.progressDialogDismiss();
				Common.println("error:" + error.getMessage());
			}
		});
	}
	
	/**
	 * 转到点餐确认界面
	 * @param response
	 */
	private void sendToConfirm(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			int m = CheckCallback.checkHttpResult(this, jsonObject);
			if(m==1){
				dialog.progressDialogDismiss();
				Intent intent = new Intent(FoodMenuActivityV2.this, FoodMenuConfirmActivity.class);
				// The returned "meid" replaces the field, so a second submit from this screen
				// sends it as "id".
				meid = jsonObject.optInt("meid");
				intent.putExtra("meid", meid);
				intent.putExtra("shopName", shopName);
				// Request code 9000 is used; onActivityResult checks the result code, not this
				// value.
				startActivityForResult(intent, 9000);
			}else if (m==-2) {
				dialog.progressDialogDismiss();
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	

	@Override
	public void onClick(View v) {
		// The ids belong to views inside Header, whose left and right click listeners point here.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			Intent intent = new Intent(FoodMenuActivityV2.this, FoodScheduledPersonActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| 
					  Intent.FLAG_ACTIVITY_CLEAR_TOP|
					  Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.putExtra("sid", shopID);
			startActivity(intent);
			
			
		} else if (v.getId() == R.id.order_now) {
			// Submitting needs a logged-in user; otherwise the tap does nothing here.
			if (UserUtil.isLogin(this)) {
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.FoodMenuAddBtn, getLocalClassName());
				PostFoodMenu();
			}
			
			
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 9000 result from the confirmation screen is passed back to this screen's caller and
		// this screen closes.
		if(resultCode == 9000){
			setResult(9000);
			finish();
		}
	}
	
	  /**
	   * Set while a count or size change is being applied. Calls that arrive during that time are
	   * ignored, so the table is never changed twice at once.
	   */
	  private boolean priceIsChange = false;
		@Override
		public void onNumberChange(int position, String name, JSONObject jsonObject, boolean isAdd) {
			numberChange(position, name, jsonObject, isAdd);
		}
		
		@Override
		public void onSizeChange(TextView tv, int position, String name, int index, JSONObject aObject) {
			selectSize(tv, position, name, index,  aObject);
		}
		
		@Override
		public void displayDishImg(JSONObject jsonObject) {
			showDishImg(jsonObject);
		}

	/**
	 * position indexes the dish inside allJson[name]. Only the size at index is flagged, tv shows
	 * that size's price and name, and then the totals are redrawn.
	 */
	private void selectSize(TextView tv, int position, String name, int index, final JSONObject aObject) {
		if (!priceIsChange) {
			priceIsChange = true;
			try {
				JSONArray aArray = allJson.optJSONArray(name).getJSONObject(position).getJSONArray("s");
				for (int i = 0; i < aArray.length(); i++) {
					if (i == index) {
						aArray.getJSONObject(i).put("isSelect", true);
						tv.setText(aObject.optString("p")+getResources().getString(R.string.food_menu_activity_v2_currency_unit_per_person)+aObject.optString("n"));
					} else {
						aArray.getJSONObject(i).put("isSelect", false);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			priceIsChange = false;
			rAdapter.notifyDataSetChanged();
			changePrice();
		}
		
	}
	
	/**
	 * 显示菜单图片
	 * @param jsonObject
	 */
	private void showDishImg(JSONObject jsonObject) {
		
		// The dish's "p" is used as the image URL, while price text comes from the "p" of the size
		// entries.
		String imgURL = jsonObject.optString("p");
		String price = "";

		try {
			if (jsonObject.optJSONArray("s").length() == 1) {
				price = jsonObject.optJSONArray("s").getJSONObject(0).optString("p")+getResources().getString(R.string.food_menu_activity_v2_currency_unit_per_person)+jsonObject.optJSONArray("s").getJSONObject(0).optString("n")+"  ";
			} else {
				int n = 0;
				for (int i = 0; i < jsonObject.optJSONArray("s").length(); i++) {
					// If several sizes are flagged, the last one wins.
					if (jsonObject.optJSONArray("s").getJSONObject(i).optBoolean("isSelect") == true) {
						price = jsonObject.optJSONArray("s").getJSONObject(i).optString("p")+getResources().getString(R.string.food_menu_activity_v2_currency_unit_per_person)+jsonObject.optJSONArray("s").getJSONObject(i).optString("n")+"  ";
						n = n + 1;
					}
				}
				// If no size is flagged, the first size is shown.
				if (n == 0) {// 没有选中的规格则显示第一个
					price = jsonObject.optJSONArray("s").getJSONObject(0).optString("p")+getResources().getString(R.string.food_menu_activity_v2_currency_unit_per_person)+jsonObject.optJSONArray("s").getJSONObject(0).optString("n")+"  ";
				}
			}

		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		FoodImageDialog.dialogShow(FoodMenuActivityV2.this, jsonObject.optString("n"), jsonObject.optString("d"),price, imgURL);
		
	}
	
	/**
	 * Applies one add or remove to the cached dish and redraws the list and totals.
	 */
	private void numberChange(final int position, String name, JSONObject jsonObject, final boolean isAdd){//number:数字改变 adapter中position name json isAdd是否添加
		int number = jsonObject.optInt("number");
		try {
			if (!priceIsChange) {
				priceIsChange = true;
				
				if (!isAdd) {
					// Removing at 0 does nothing, so the count never goes below zero.
					if (number > 0) {
						number = number - 1;
						allJson.optJSONArray(name).getJSONObject(position).put("number", number);
					}
				} else {
					number = number + 1;
					allJson.optJSONArray(name).getJSONObject(position).put("number", number);
					int n = 0;
					for (int i = 0; i < jsonObject.optJSONArray("s").length(); i++) {
						if (jsonObject.optJSONArray("s").getJSONObject(i).optBoolean("isSelect") != true) {// 如果有一个不等于true则执行

							n = n + 1;

						}
					}

					// If no size is flagged after adding, the first one is selected so the dish
					// counts in price and order. For example, sizes S and M with no flags give n
					// 2, which equals the length, so S is selected.
					if (n == jsonObject.optJSONArray("s").length()) {// 和大小项的长度相等，则都不是true
						allJson.optJSONArray(name).getJSONObject(position).getJSONArray("s").getJSONObject(0).put("isSelect", true);
					}
				}
				priceIsChange = false;
				rAdapter.notifyDataSetChanged();
				changePrice();	
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the first category sets type to 1 before switching, which changes the edit-mode
		// choices in setRightView.
		if (position == 0) {
			type = 1;
		}
		setRightView(position);
	}
}
