/*
 * Drives up to three linked ScrollerNumberPicker columns from a JSON object whose "d" holds the
 * arrays "a", "b" and "c"; a column whose array is missing or empty is hidden. The constructor
 * only parses the data. init(listener) must then be called to inflate the layout, fill the visible
 * columns, seed the selected codes and names from row 0 and queue one initial report; only after
 * that does getView return the layout. The code for each row is read from the CitycodeUtil
 * singleton's code lists, and a change in a higher column reloads the columns below it.
 */
package com.garravio.brinotra.widget.areaPicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 二级、三级省市区县联动选择
 */
public class MultilevelLinkagePicker {

	private ScrollerNumberPicker picker1, picker2, picker3;
	private List<Cityinfo> province_list = new ArrayList<Cityinfo>();
	private HashMap<String, List<Cityinfo>> city_map = new HashMap<String, List<Cityinfo>>();
	private HashMap<String, List<Cityinfo>> couny_map = new HashMap<String, List<Cityinfo>>();
	private CitycodeUtil citycodeUtil;
	private Context context;
	/**
	 * For a hidden column the code stays "" and the name stays null, and those are the values
	 * passed to the listener.
	 */
	public String provinceCode = "";
	public String cityCode = "";// 三级联动才有此值
	public String counyCode = "";// 三级联动才有此值
	public String provinceName;
	public String cityName;// 三级联动才有此值
	public String counyName;// 三级联动才有此值
	
	private boolean isShowA, isShowB, isShowC;
	/**
	 * Starting row for each column on first fill; nothing here changes them from 0.
	 */
	private int defaultIndex1 = 0;

	private int defaultIndex2 = 0;

	private int defaultIndex3 = 0;
	private LinearLayout lin;
	private OnSelectingListener listener;
	private static final int REFRESH_VIEW = 1;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_VIEW:
				getValue();
				break;
			default:
				break;
			}
		}
	};
	public void init(OnSelectingListener listener,int aImmediatelyCode,int bImmediatelyCode,int cImmediatelyCode) {

	}
	public interface OnSelectingListener {
		public void selected(String provinceCode, String cityCode,
				String counyCode, String provinceName, String cityName,
				String counyName);
	}

	public MultilevelLinkagePicker(Context context, JSONObject myJson) {
		isShowA = true;
		isShowB = true;
		isShowC = true;

		// myJson must contain a "d" object, because optJSONObject returns null otherwise and these
		// calls then throw.
		JSONArray aJson = myJson.optJSONObject("d").optJSONArray("a");
		JSONArray bJson = myJson.optJSONObject("d").optJSONArray("b");
		JSONArray cJson = myJson.optJSONObject("d").optJSONArray("c");
		if (aJson == null || aJson.length() == 0) {
			isShowA = false;

		}
		if (bJson == null || bJson.length() == 0) {
			isShowB = false;
		}
		if (cJson == null || cJson.length() == 0) {
			isShowC = false;
		}
		this.context = context;
		citycodeUtil = CitycodeUtil.getSingleton();
		JSONParser json = new JSONParser();

		// aJson is read only when isShowA is true; only the
		// first entry's "items" become provinces.
		if (isShowA) {
			province_list = json.getJSONParserResult(aJson.optJSONObject(0)
					.optJSONArray("items"));
		}
		

		
		if (isShowB) {
			// Each entry of "b" contributes its "items" list keyed by that entry's "pid"; "c"
			// gives couny_map the same shape. Lookups pass a province code into city_map and a
			// city code into couny_map.
			city_map = json.getJSONParserResultArray(bJson);
		}
		
		if (isShowC) {
			couny_map = json.getJSONParserResultArray(cJson);
		}
	}

	
	public void init(OnSelectingListener listener) {
		
		this.listener=listener;
		View lin= LayoutInflater.from(context).inflate(R.layout.multilevel_linkage_picker, null);
		this.lin=(LinearLayout)lin;
		picker1 = (ScrollerNumberPicker) lin.findViewById(R.id.picker1);
		picker2 = (ScrollerNumberPicker) lin.findViewById(R.id.picker2);
		picker3 = (ScrollerNumberPicker) lin.findViewById(R.id.picker3);
		if (!isShowA) {
			// 如果不需要第一版选择
			picker1.setVisibility(View.GONE);
		}
		if (!isShowB) {
			// 如果不需要第二版选择
			picker2.setVisibility(View.GONE);
		}
		if (!isShowC) {
			// 如果不需要第三版选择
			picker3.setVisibility(View.GONE);

		}
		// picker2 is first filled for the code at index 0 of getProvince_list_code, and picker3
		// for index 0 of getCity_list_code, so both start from the first entry of the column
		// above.
		initPicker1();
		initPicker2();
		initPicker3();
		if (picker1.getVisibility() == View.VISIBLE) {
			provinceCode = citycodeUtil.getProvince_list_code().get(0);
			provinceName = picker1.getSelectedText();
		}
		if (picker2.getVisibility() == View.VISIBLE) {
			cityCode = citycodeUtil.getCity_list_code().get(0);
			cityName = picker2.getSelectedText();
		}
		if (picker3.getVisibility() == View.VISIBLE) {
			counyCode = citycodeUtil.getCouny_list_code().get(0);
			counyName = picker3.getSelectedText();
		}
		// Queues one report so the listener gets the initial selection without any scroll; it
		// arrives after init returns, once the handler's looper processes it.
		sendMessage();

	}

	public View  getView() {
		return lin;
	}
	private void initPicker1() {
		if (picker1.getVisibility() == View.VISIBLE) {
			picker1.setData(citycodeUtil.getProvince(province_list));
			picker1.setDefault(defaultIndex1);
		}
		// The listener is attached even when picker1 is hidden; every branch checks visibility, so
		// hidden columns keep their empty codes.
		picker1.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			public void endSelect(int id, String text) {
				// 按所选省份刷新城市数组, 区县取第一个城市的数组
				Common.println("id:"+id+":text:"+text);
				// The row index id selects the province code, so picker1's rows must line up with
				// getProvince_list_code. The lower columns restart at row 0 and report index 0.
				// For example, choosing row 2 reloads cities for the code at index 2 and reports
				// its first city and that city's first county.
				if (picker2.getVisibility() == View.VISIBLE) {
					picker2.setData(citycodeUtil.getCity(city_map,
							citycodeUtil.getProvince_list_code().get(id)));
					picker2.setDefault(0);
				}
				if (picker3.getVisibility() == View.VISIBLE) {
					picker3.setData(citycodeUtil.getCouny(couny_map,
							citycodeUtil.getCity_list_code().get(0)));
					picker3.setDefault(0);
				}
				if (picker1.getVisibility() == View.VISIBLE) {
					provinceCode =citycodeUtil.getProvince_list_code().get(
							id);
					provinceName = picker1.getSelectedText();
				}
				if (picker2.getVisibility() == View.VISIBLE) {
					cityCode = citycodeUtil.getCity_list_code().get(0);
					cityName = picker2.getSelectedText();
					Common.println("cityCode:"+cityCode+":cityName:"+cityName);
				}
				if (picker3.getVisibility() == View.VISIBLE) {
					counyCode = citycodeUtil.getCouny_list_code().get(0);
					counyName = picker3.getSelectedText();
				}
				sendMessage();
			}
			public void selecting(int id, String text) {}
		});
	}

	private void initPicker2() {
		if (picker2.getVisibility() == View.VISIBLE) {
			picker2.setData(citycodeUtil.getCity(city_map, citycodeUtil
					.getProvince_list_code().get(0)));
			picker2.setDefault(defaultIndex2);
		}
		picker2.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			public void endSelect(int id, String text) {
				Common.println("id:"+id+":text:"+text);
				if (picker2.getVisibility() == View.VISIBLE) {
					Common.println("citycodeUtil.getCity_list_code():"+citycodeUtil.getCity_list_code());
					// With a single city, index 0 is used whatever id is; otherwise the code is
					// taken at id, so id 3 reads the fourth code.
					if(citycodeUtil.getCity_list_code().size()>1)
						cityCode = citycodeUtil.getCity_list_code().get(id);
					else
						cityCode = citycodeUtil.getCity_list_code().get(0);
					cityName = picker2.getSelectedText();
				}
				if (picker3.getVisibility() == View.VISIBLE) {
					picker3.setData(citycodeUtil.getCouny(couny_map,
							citycodeUtil.getCity_list_code().get(id)));
					picker3.setDefault(0);
				}
				// This is read after picker3 was reloaded just above, so the county code and name
				// belong to the newly chosen city.
				if (picker3.getVisibility() == View.VISIBLE) {
					counyCode = citycodeUtil.getCouny_list_code().get(0);
					counyName = picker3.getSelectedText();
				}
				sendMessage();
			}
			public void selecting(int id, String text) {}
		});
	}

	private void initPicker3() {
		if (picker3.getVisibility() == View.VISIBLE) {
			picker3.setData(citycodeUtil.getCouny(couny_map, citycodeUtil
					.getCity_list_code().get(0)));
			picker3.setDefault(defaultIndex3);
		}
		picker3.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			public void endSelect(int id, String text) {
				Common.println("id:"+id+":text:"+text);
				 if (picker3.getVisibility() == View.VISIBLE) {
					// Takes the county code at the chosen row; the province and city values are
					// reported unchanged.
					counyCode = citycodeUtil.getCouny_list_code().get(id);
					counyName = picker3.getSelectedText();
				 }
				sendMessage();
			}
			public void selecting(int id, String text) {}
		});
	}

	private void sendMessage() {
		Message message = new Message();
		message.what = REFRESH_VIEW;
		handler.sendMessage(message);
	}

	/**
	 * Runs on the handler's thread; with no listener, the report is dropped.
	 */
	private void getValue() {
		if (listener != null)
			listener.selected(provinceCode, cityCode, counyCode, provinceName,
					cityName, counyName);
	}

	/**
	 * Converts JSON arrays into Cityinfo lists and records every id it reads in its public code
	 * lists, which keep growing across calls on the same instance.
	 */
	public static class JSONParser {
		public ArrayList<String> province_list_code = new ArrayList<String>();
		public ArrayList<String> city_list_code = new ArrayList<String>();

		/**
		 * 城市
		 * @param items
		 * 
		 * @return
		 */
		public List<Cityinfo> getJSONParserResult(JSONArray items) {
			List<Cityinfo> result = new ArrayList<Cityinfo>();

			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				Cityinfo city = new Cityinfo();
				city.setCity_name(item.optString("name"));
				city.setId(item.optString("id"));
				province_list_code.add(item.optString("id"));
				result.add(city);
			}
			return result;
		}

		/**
		 * 获取省市区的数组
		 * 
		 * @param items
		 * @return
		 */
		public HashMap<String, List<Cityinfo>> getJSONParserResultArray(
				JSONArray items) {
			HashMap<String, List<Cityinfo>> sparseArray = new HashMap<String, List<Cityinfo>>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject json = items.optJSONObject(i);
				// Every entry must carry its own "items" array. An entry with a repeated "pid"
				// replaces the earlier list in the map, while city_list_code keeps every id in
				// reading order; two entries with 2 and 3 items give 5 codes.
				JSONArray item = json.optJSONArray("items");
				List<Cityinfo> city_list = new ArrayList<Cityinfo>();

				for (int ii = 0; ii < item.length(); ii++) {
					JSONObject item2 = item.optJSONObject(ii);
					Cityinfo city = new Cityinfo();
					city.setCity_name(item2.optString("name"));
					city.setId(item2.optString("id"));
					city_list.add(city);
					Common.println("getJSONParserResultArray:id:"+item2.optString("id"));
					city_list_code.add(item2.optString("id"));
				}
				sparseArray.put(json.optString("pid"), city_list);
			}
			return sparseArray;
		}
	}
}
