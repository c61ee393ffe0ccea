/*
 * Runs a search screen whose suggestion source, item taps and submit target depend on the integer
 * type extra: 1 for food, 2 for shops, 3 for map search and 5 for promotions. Every text change in
 * the header's edit box re-arms the keyboard submit counter and posts a suggestion request for the
 * current text. Each successful response replaces the list adapter. Tapping a suggestion opens a
 * shop or promotion detail screen; for type 3 it instead saves the point to search history and
 * hands it back to the caller as a result. Submitting non-empty text from the header, the search
 * button or the keyboard opens the matching result-list screen and finishes this activity.
 */
package com.garravio.brinotra.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.SearchHistoryData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.SearchHeader;
import com.garravio.brinotra.xunfei.XunFei;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brinotra.map.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

	private EditText edit;
	private TextView text;
	private ImageView cancel;
	private ImageView voice;
	private TextView search;
	/**
	 * Chooses the suggestion endpoint, the item-tap handling and the result screen; onCreate reads
	 * it from the type extra, with 1 as the default. Any value other than 1, 2, 3 or 5 gets no
	 * suggestions, and submitting with it only closes the keyboard and finishes.
	 */
	public int type = 1;
	public final int SUGGEST = 3;
	public final int SHOPSUGGEST = 4;
	private ListView mListView;
	private SuggestAdapter mAdapter;
	/**
	 * Holds the last array from a shop or promotion suggestion response and is also the adapter's
	 * source. For types 2, 3 and 5, onItemClick indexes it by list position, so it has to match
	 * the rows on screen.
	 */
	public JSONArray arrData;
	/**
	 * Sent as the ps parameter with every suggestion request.
	 */
	private int ps = 10;
	public SearchHeader mHeader;
	MallConfig mallConfig;
	
	/**
	 * Replaced by each successful food response, and left empty when the l field is empty or an
	 * empty array.
	 */
	List<JSONObject> list;//美食搜索建议
	
	/**
	 * Passed to setResult together with the map intent when a type 3 suggestion is tapped.
	 */
	public static final int SEARCH_RESULT_CODE = 1;//地图搜索
	public static final String ENGINE_POI = "poi";

	private LinearLayout searchRight;
	private LinearLayout back;
	
	/**
	 * Parses a flat JSON array string of objects into a list of JSONObjects by plain string splitting.
	 */
	private List<JSONObject> checkString(String str){
		// For [{"id":"5","n":"A,B"},{"id":"7"}] the replacements give id:5,n:A,B@@id:7, and the
		// split yields one string per object. Quotes, brackets and braces are removed everywhere,
		// so values lose those characters and nested objects or arrays are flattened.
		str = str.replace("[", "").replace("]", "").replace("\"", "").replace("},{", "@@").replace("{", "").replace("}", "");
		String[] strArray = str.split("@@");
		List<JSONObject> resule = new ArrayList<JSONObject>();
		try {
			for (int i = 0; i < strArray.length; i++) {
				// Splitting on ":" keeps only the text before the second colon, so a value like
				// "10:30" becomes "10". A part with no colon is the rest of a value that held a
				// comma and is joined back to it.
				String[] strStrs = strArray[i].split(",");
				JSONObject obj = new JSONObject();
				String name = null;
				for (int j = 0; j < strStrs.length; j++) {
					if (name != null && !strStrs[j].contains(":")) {
						// Continuing the example, n:A,B splits into n:A and B; B has no colon, so
						// it is appended to n, giving A,B.
						obj.put(name, obj.optString(name) + "," + strStrs[j]);
						continue;
					}
					name = strStrs[j].split(":")[0];
					// A part with no colon that comes before any name, or a part ending in a colon
					// such as n: (split drops the trailing empty piece), throws
					// ArrayIndexOutOfBoundsException here.
					String value = strStrs[j].split(":")[1];
					obj.put(name, value);
				}
				// An object is added only after all its parts parse. An exception therefore drops
				// that object and all later ones, and the method returns the objects finished
				// before it, with every value stored as a string.
				resule.add(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return resule;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		final View view = findViewById(R.id.root_search);
		view.getRootView().setBackgroundColor(getResources().getColor(R.color.activity_bg));//统一背景
		
		mHeader = (SearchHeader) findViewById(R.id.search_header);
		mallConfig = new MallConfigDB(this).getMallConfig();
		mHeader.setRightText(getResources().getString(R.string.search_activity_search));
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		mHeader.setSearchClickListener(new SearchHeader.searchClickLinstener() {
			
			@Override
			public void callback() {
				startActivity();
			}
		});
		mHeader.setVoiceClickListener(new SearchHeader.voiceClickLinstener() {//语音搜索

			@Override
			public void callback() {
				SystemInfoUtil.closeBoard(SearchActivity.this);
				speak();
			}
		});
		
		edit = (EditText) mHeader.findViewById(R.id.new_edit);
		edit.setVisibility(View.VISIBLE);
		text = (TextView) mHeader.findViewById(R.id.new_text);
		text.setVisibility(View.GONE);
		cancel = (ImageView) mHeader.findViewById(R.id.new_clean);
		voice = (ImageView) mHeader.findViewById(R.id.new_voice);
		search = (TextView) mHeader.findViewById(R.id.search_right_text);
		searchRight = (LinearLayout) mHeader.findViewById(R.id.search_right);
		searchRight.setVisibility(View.VISIBLE);
		back = (LinearLayout) mHeader.findViewById(R.id.new_back);
		
		mListView = (ListView) findViewById(R.id.search_list);
		mListView.setOnItemClickListener(this);
		
		// Listeners are attached before the default text is set further down, so that setText
		// fires onTextChanged and sends a suggestion request.
		setOnClickListener();
		
		//获取数据
		String str = null;
		// Falls back to a string resource when the extra is missing, empty or the literal text
		// null. This fallback feeds the hint and the initial suggestion query.
		str = getIntent().getStringExtra("keywords");//search hot data
		if(str == null || TextUtils.isEmpty(str) || str.equals("null")){
			str = getResources().getString(R.string.search_activity_search_shop_name);
		}
		
		String hint = getIntent().getStringExtra("hint");
		
		String speak = getIntent().getStringExtra("speak");
		
		// Passing speak=open starts voice input at once, after closing the keyboard.
		if(!TextUtils.isEmpty(speak)){//提供了打开语音搜索的功能
			if(speak.equals("open")){
				SystemInfoUtil.closeBoard(this);
				speak();
			}
		}
		
		String keyword = mallConfig.getDefaultKeyword();
		String desc = mallConfig.getDefaultKeywordDesc();
		
		boolean kw = false;
		boolean des = false;
		if(keyword == null || TextUtils.isEmpty(keyword) || keyword.equals("null")){
			kw = false;
		}else{
			kw = true;
		}
		if(desc == null || TextUtils.isEmpty(desc) || desc.equals("null")){
			des = false;
		}else{
			des = true;
		}
		Common.println("========================== keyword: "+mallConfig.getDefaultKeyword() + ", desc: " + mallConfig.getDefaultKeywordDesc());
		type = getIntent().getIntExtra("type", 1);//全局type类型 
		// The description goes into the box only when both the default keyword and its description
		// are usable; the keyword itself is used only for this check and the log line.
		if(kw && des){
			edit.setText(desc);
			mHeader.setSearchText(desc);
		}else{
			edit.setHint(str);
		}
		edit.setHint(hint);//设置hint 执行Activity 的名字或者是地图定位搜索
		if(edit.getText().length() > 0){
			edit.setSelection(edit.getText().length());//如果当前时EditText控件有文本，则将光标移动到当前EditText文本的末尾
		}
		
		// The type is read before the default text is set above, so that text change requests
		// suggestions of the right kind.
		// Initial suggestions are queried with the fallback keyword string, not with the text
		// currently shown in the box.
		search(str);
		Common.println("type:::::::::::::"+type);
	}
	
	private void setOnClickListener() {
		cancel.setOnClickListener(this);
		voice.setOnClickListener(this);
		search.setOnClickListener(this);
		back.setOnClickListener(this);
		edit.addTextChangedListener(this);
		edit.setOnEditorActionListener(this);
	}
	
	/**
	 * A non-empty recognition result replaces the box text and moves the cursor to the end.
	 * setText already fires onTextChanged, so the explicit search call afterwards posts a second
	 * request for the same text.
	 */
	private void speak(){
		XunFei xunfei = new XunFei(SearchActivity.this);
		xunfei.speak(new XunFei.SpeakResultListener() {
			
			@Override
			public void onSpeakResult(String result) {
				if(!TextUtils.isEmpty(result)){
					edit.setText(result);
					if(edit.getText().length() > 0){
						edit.setSelection(edit.getText().length());//如果当前时EditText控件有文本，则将光标移动到当前EditText文本的末尾
					}
					search(result);
				}
			}
		});
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Hides the plain text view, which onCreate already set to GONE, so the editable box stays
		// the one shown.
		text.setVisibility(View.GONE);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the clear icon when there is text and the voice icon when the box is empty.
		if (s.toString().length() == 0) {
			cancel.setVisibility(View.GONE);
			voice.setVisibility(View.VISIBLE);
		} else {
			cancel.setVisibility(View.VISIBLE);
			voice.setVisibility(View.GONE);
		}
		// Resetting the counter lets the next keyboard search action submit again after the text
		// is edited.
		editorActionCount = 0;
		// Every change posts a request, including the empty text left after clearing. Responses
		// may arrive in any order, and whichever arrives last sets the list.
		search(s.toString());
	}
	
	/**
	 * Types 2 and 3 share the shop endpoint; any other type sends nothing.
	 */
	private void search(final String str) {
		if(type == 1){
			suggestFood(str);
		}else if(type == 2 || type == 3){
			suggestShops(str);
		}else if(type == 5){
			
			suggestPromtion(str);
		}
	}
	
	/**
	 * Posts ps and the text as n to the food list endpoint, and records a food-search behavior on
	 * every call.
	 */
	private void suggestFood(final String str){
		Map<String, String> map = new HashMap<String, String>();

		map.put("ps", "" + ps);
		map.put("n", str);

		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.FoodSearch, getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.GET_FOOD_LIST_V2, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String str) {
				try {
					JSONObject jsonObject = new JSONObject(str);
					// Only a response whose m field is 1 changes the list; any other response
					// leaves the previous adapter in place.
					boolean m = jsonObject.getInt("m") == 1;
					if (m) {
						list = new ArrayList<JSONObject>();
						// getString also returns an array's JSON text, which checkString then
						// splits by hand. arrData is not touched, so type 1 taps read the shop id
						// from the row's view tag instead.
						String strResulte = jsonObject.getString("l");
						if(!TextUtils.isEmpty(strResulte) && !strResulte.equals("[]")){
							list = checkString(strResulte);
							mAdapter = new SuggestAdapter(SearchActivity.this, list, R.layout.shopcategory_item);
							mListView.setAdapter(mAdapter);
						}else{
							// An empty l still installs an adapter over the new empty list, which
							// clears earlier suggestions.
							mAdapter = new SuggestAdapter(SearchActivity.this, list, R.layout.shopcategory_item);
							mListView.setAdapter(mAdapter);
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:" + error.getMessage());
			}
		});
	}

	/**
	 * Sends the same request shape as the food query, but to the promotion suggestion endpoint.
	 * The d array becomes both arrData and the adapter's source.
	 */
	private void suggestPromtion(final String str){

		Map<String, String> map = new HashMap<String, String>();
		map.put("ps", "" + ps);
		map.put("n", str);
		
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.PromotionSearch, getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.PROMOTION_SUGGEST, map, new Response.Listener<String>() {

					@Override
					public void onResponse(String str) {
						try {
							JSONObject jsonObject = new JSONObject(str);
							boolean m = jsonObject.getInt("m") == 1;
							
							if (m) {
								// getJSONArray throws when d is missing or is not an array; the
								// exception is caught and the previous list stays.
								JSONArray arr = jsonObject.getJSONArray("d");
								arrData = arr;
								mAdapter = new SuggestAdapter(SearchActivity.this, arrData, R.layout.shopcategory_item);
								mListView.setAdapter(mAdapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
					}
				});
	}
	
	
	
	/**
	 * Shared by types 2 and 3. When a row is tapped, its id and, for type 3, its map fields are
	 * read back from arrData.
	 */
	private void suggestShops(String str){

		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShopSearch, getLocalClassName());
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("ps", ""+ps);
		map.put("n", str);
		WebAPI.getInstance(SearchActivity.this).requestPost(Constant.SHOPSUGGEST, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String str) {
						try {
							JSONObject jsonObject = new JSONObject(str);
							boolean m = jsonObject.getInt("m") == 1;
							if (m) {
								JSONArray arr = jsonObject.getJSONArray("d");
								arrData = arr;
								mAdapter = new SuggestAdapter(SearchActivity.this, arrData, R.layout.shopcategory_item);
								mListView.setAdapter(mAdapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
					}
				});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.new_clean){
			// Clearing the box fires onTextChanged, which also swaps the icons and posts a request
			// with empty text.
			edit.setText("");
			cancel.setVisibility(View.GONE);
			voice.setVisibility(View.VISIBLE);
		}else if(v.getId() == R.id.new_voice){
			SystemInfoUtil.closeBoard(this);
			speak();
		}else if(v.getId() == R.id.search_right_text){
			startActivity();
		}else if(v.getId() == R.id.new_back){
			SystemInfoUtil.closeBoard(this);
			finish();
		}
	}

	@Override
	public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
		
		return false;
	}
	
	int editorActionCount = 0;
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId==EditorInfo.IME_NULL){
			// Some keyboards send both a search action and an IME_NULL Enter event for one press.
			// The counter ensures only the first one starts a search until the next onResume or text change.
			if(editorActionCount == 0){
				startActivity();
			}
				editorActionCount ++;
		}
		// Returning true consumes every editor action, including ones that are neither search nor
		// IME_NULL.
		return true;
	}
	
	@Override
	protected void onResume() {
		// Coming back to this screen re-arms the keyboard submit.
		editorActionCount = 0;
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		SystemInfoUtil.closeBoard(SearchActivity.this);
		if(type == 1){
			TextView txtshop = (TextView) view.findViewById(R.id.shopcategory_item_categoryname);
			// Type 1 rows have no arrData entry, so the shop id is taken from the tag on the row's
			// category name view and parsed as an integer.
			String tag = txtshop.getTag().toString();
			
			Intent intent = new Intent(SearchActivity.this, ShopDetailsActivityV5.class);
			intent.putExtra("sid", Integer.parseInt(tag));
			startActivity(intent);
			
		}else if(type == 2){
			try {
				// The position indexes arrData directly, so the list's rows must match that array
				// one to one.
				JSONObject obj = arrData.getJSONObject(position);
				Intent intent = new Intent(SearchActivity.this, ShopDetailsActivityV5.class);
				intent.putExtra("sid", Integer.parseInt(obj.getString("id")));
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(type == 3){//Map Search
			try {
				JSONObject obj = arrData.getJSONObject(position);
				Common.println("::::" + obj);
				Intent intent = new Intent(SearchActivity.this, MapActivity.class);
				// The map intent is not started. It goes back to the caller through setResult with
				// SEARCH_RESULT_CODE, carrying id, floor name f, floor id fid and name n.
				intent.putExtra("sid", Integer.parseInt(obj.getString("id")));
				intent.putExtra("floorname", obj.getString("f"));
				intent.putExtra("floor", obj.getString("fid"));
				intent.putExtra("strShopName", obj.getString("n"));
				
				MapPoint mp = new MapPoint();
				mp.setName(obj.getString("n"));
				mp.setFid(obj.getString("fid"));
				mp.setFloorName(obj.getString("f"));
				mp.setX(Float.valueOf(obj.getString("x")));
				mp.setY(Float.valueOf(obj.getString("y")));
				// An empty cn or bn is replaced by the unknown label before the point is saved.
				mp.setIndustry(StringUtil.isEmpty(obj.getString("cn")) ? getResources().getString(R.string.search_activity_unknown) : obj.getString("cn"));
				String addr = obj.getString("bn");
				addr = StringUtil.isEmpty(addr) ? getResources().getString(R.string.search_activity_unknown) : addr;
				mp.setAddr(addr);
				// The point is saved to search history through asSaveString before the result is
				// set.
				SearchHistoryData.getInstance(getApplicationContext()).setHistory(mp.asSaveString());
				
				setResult(SEARCH_RESULT_CODE, intent);
				finish();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(type == 5){
			try {
				JSONObject obj = arrData.getJSONObject(position);
				Intent intent;
				// ReleaseConfig picks one of the two promotion detail screens; both receive the
				// promotion id as pid.
				if(ReleaseConfig.isOldPreferential(this)){
					intent = new Intent(SearchActivity.this, PreferentialDetailsActivityV2.class);
				}else{
					intent = new Intent(SearchActivity.this, PreferentialDetailsActivityV3.class);
				}
				intent.putExtra("pid", Integer.parseInt(obj.getString("id")));
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Submits the typed text, not a suggestion. Empty text only shows a toast and returns.
	 * Otherwise the type picks a result screen that receives the text as keywords, then the
	 * keyboard is closed and this activity finishes.
	 */
	private void startActivity(){
		if (TextUtils.isEmpty(edit.getText().toString())) {
			Toast.makeText(this, getResources().getString(R.string.search_activity_input),Toast.LENGTH_LONG).show();
			return;
		}
		
		if(type == 3){
			Intent intent = new Intent(this,MapSearchResultActivity.class);
			intent.putExtra("keywords", edit.getText().toString());
			startActivity(intent);
		}else if(type == 1){//新的美食分类列表
			Intent intent = new Intent(this, FoodListSearchActivity.class);
			intent.putExtra("keywords", edit.getText().toString());
			// Only the food result screen is also told that it was opened from search.
			intent.putExtra("isFromSearch", true);
			startActivity(intent);
			finish();
		}else if(type == 2){//商铺
			Intent intent = new Intent(this, ShopListSearchActivity.class);
			intent.putExtra("keywords", edit.getText().toString());
			startActivity(intent);
			finish();
		}else if(type == 5){//优惠
			Intent intent = new Intent(this, PromotionListSearchActivity.class);
			intent.putExtra("keywords", edit.getText().toString());
			startActivity(intent);
		}
		SystemInfoUtil.closeBoard(this);
		// Reached for every non-empty submit, including types with no branch, so this screen
		// closes after each such submit.
		finish();
	}

}
