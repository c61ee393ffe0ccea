/*
 * Decides whether the home tab bar needs (re)configuring and, when it does, hands the tab list and
 * colours from the bundled Tab.json to a caller-supplied listener. getVersionData asks the server
 * for a version number and compares it with the per-mid version list kept in HomeTabData. On a new
 * or first version it stores the number through saveVersion and then loads Tab.json through
 * getHomeTabData. On an unchanged version it only reloads when getLocalData finds no cached entry
 * for the current mid. Every JSON failure is only printed, so the listener may simply never be
 * called.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.text.TextUtils;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.GroupConfig;
import com.garravio.brinotra.data.HomeTabData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.areaPicker.FileUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTabUtil {
	
	/**
	 * Network errors, a result code other than 1 and unparsable JSON all end in a log line with no
	 * listener call, leaving the tabs as they were.
	 */
	public static void getVersionData(final Context context,final IDataLoadCompletedLinstener linstener) {
		Map<String, String> map = new HashMap<String, String>();
		// The request carries one fixed form field, pm=4, posted to Constant.GET_VERSION.
		map.put("pm", "4");
		WebAPI.getInstance(context).requestPost(Constant.GET_VERSION, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				HomeWidgetUtil.println("HomeTab版本数据"+result);
				JSONObject jObject;
				try {
					jObject = new JSONObject(result);
					if (CheckCallback.checkHttpResult(context,jObject) == 1) {
						// optInt yields 0 when the response has no "v" field, so a missing version
						// is compared and stored as 0.
						int version = jObject.optInt("v");
						
						// Same version as stored: reload only if the per-mid cache is empty.
						// Different or first version: record it before loading, so the next
						// response with the same number counts as unchanged.
						if (checkVersion(context,version)) {
							JSONObject jo = getLocalData(context);
							if (jo != null) {
								// 已经加载过数据了 不再加载数据
								HomeWidgetUtil.println("判断版本相同=====tab本地配置有数据==已经加载过数据了不再加载数据");
							} else {
								HomeWidgetUtil.println("HomeTab本地配置数据为空");
								getHomeTabData(context,linstener);
							}
						} else {
							saveVersion(context,version);// 缓存版本信息
							getHomeTabData(context,linstener);
						}
					} else {
						HomeWidgetUtil.println("HomeTab服务器无版本数据加载默认数据");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				HomeWidgetUtil.println("HomeTab版本数据错误");
			}
		});
	}

	/**
	 * 其中mid获取系统本地配文件中的mid
	 * 
	 * @return boolean
	 */
	private static boolean checkVersion(Context context, int version) {
		// Returns true only when a version list already exists and holds an entry for this mid
		// whose "v" equals the server version. With no stored list it returns false, which makes
		// the caller treat the run as first-time and save the version.
		boolean isVersion = false;
		// 判断服务器版本是否取到
		if (TextUtils.isEmpty(version + "")) {
			return isVersion;
		}

		HomeWidgetUtil.println("HomeTab本地版本：" + getVersionByMid(context)
				+ ":HomeTab服务器版本:" + version);
		boolean noTabVersion = TextUtils.isEmpty(HomeTabData.getTabVersion(context));
		if (noTabVersion) {// Tab版本
			HomeWidgetUtil.println("HomeTab首次");
		} else {// 模板下载过
			// getVersionByMid gives -1 for a mid missing from the list, so a stored list without
			// this mall always compares as different unless the server also sends -1.
			if(version == getVersionByMid(context)){
				HomeWidgetUtil.println("HomeTab版本相同");
				isVersion = true;
			}else if(version != getVersionByMid(context)){
				HomeWidgetUtil.println("HomeTab版本不同");
				isVersion = false;
			}
		}
		
		return isVersion;
	}

	/**
	 * 根据mid获取版本号
	 * 
	 * @return int
	 */
	private static int getVersionByMid(Context context) {
		// Common.getMid must return a numeric string; a NumberFormatException here is not caught
		// and reaches the caller.
		int mid = Integer.parseInt(Common.getMid(context));
		int version = -1;
		try {
			boolean noVersionData = TextUtils.isEmpty(HomeTabData.getTabVersion(context));
			if (!noVersionData) {
				// The stored tab version is a JSON array of {"mid", "v"} objects. For example,
				// [{"mid":12,"v":3}] with mid 12 gives 3, and with mid 7 gives -1.
				JSONArray jsonArray = new JSONArray(HomeTabData.getTabVersion(context));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.optJSONObject(i);
					HomeWidgetUtil.println("initHomeTab本地版本数据："+jo+":mid:"+mid);
					if (mid == jo.optInt("mid")) {
						version = jo.optInt("v");
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 缓存每个超市最新的版本号
	 */
	private static void saveVersion(Context context,int version) {
		// Updates the "v" of this mid's entry in the stored {"mid","v"} array, or creates the
		// array when nothing is stored yet.
		int mid = Integer.parseInt(Common.getMid(context));
		HomeWidgetUtil.println("initHomeTab版本信息"+mid+":version:"+version);
		try {
			boolean noVersionData = TextUtils.isEmpty(HomeTabData.getTabVersion(context));
			boolean isTemplate = false;
			if (!noVersionData) {// 是否有模板配置版本
				JSONArray jsonArray = new JSONArray(HomeTabData.getTabVersion(context));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					if (mid == jsonObject.optInt("mid")) {// 判断模板中有没有此超市的版本
						HomeWidgetUtil.println("initHomeTab本地有版本信息:");
						jsonObject.put("v", version);
						// The whole array is serialised and written back, since the update only
						// changed the parsed in-memory copy.
						HomeTabData.setTabVersion(context,jsonArray.toString());
						isTemplate = true;
						break;
					}
				}
				HomeWidgetUtil.println("本地有版本jsonArray信息:"+jsonArray);
				if (!isTemplate) {
					HomeWidgetUtil.println("initHomeTab没有找到相关版本信息 插入数据");
					JSONArray newJsonArray = new JSONArray();
					JSONObject jo = new JSONObject();
					jo.put("mid", mid);
					jo.put("v", version);
					newJsonArray.put(jo);
					HomeTabData.setTabVersion(context,newJsonArray.toString());
				}
				// The array is read back only to log what was actually persisted.
				JSONArray savedJsonArray = new JSONArray(HomeTabData.getTabVersion(context));
				HomeWidgetUtil.println("本地有版本jsonArray2信息:"+savedJsonArray);
			} else {// 本地无版本信息 直接将版本信息保存下来
				HomeWidgetUtil.println("initHomeTab本地无版本信息");
				JSONArray jsonArray = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("mid", mid);
				jsonObject.put("v", version);
				jsonArray.put(jsonObject);
				HomeTabData.setTabVersion(context,jsonArray.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取本地缓存的Tab数据 没有返回null
	 * 
	 * @return JSONObject
	 */
	public static JSONObject getLocalData(Context context) {
		// Scans the stored tab data array for the first object whose "mid" matches, and returns it
		// with all its fields. It returns null when nothing matches or when the stored text can't
		// be parsed as a JSON array.
		int mid = Integer.parseInt(Common.getMid(context));
		JSONObject lastData = null;
		try {
			Common.println("HomeTabData.getTabData(context) == " +HomeTabData.getTabData(context));
			JSONArray rawData = new JSONArray(HomeTabData.getTabData(context));

			for (int i = 0; i < rawData.length(); i++) {
				JSONObject jo = rawData.optJSONObject(i);
				if (mid == jo.optInt("mid")) {
					lastData = jo;
					break;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		HomeWidgetUtil.println("HomeTab本地配置数据" + lastData);
		return lastData;
	}
	
	/**
	 * 从assets中的Tab.json加载配置数据
	 */
	public static void getHomeTabData(Context context,final IDataLoadCompletedLinstener linstener) {
		// The listener is called at most once. It gets the entry whose "mid" string equals
		// Common.getMid. Failing that, for a group mall only, it gets the entry whose mid equals
		// the R.string.mid resource.
		String json = FileUtil.readAssets(context,"Tab.json");
		boolean isAppItemLocationData = false;// 是否是超市配置的数据;
		
		JSONArray defaultJsonArray = null;
		String defaultBG = "";
		String linebg = "";
		String resBg = "";
		try {
			JSONArray rootData = new JSONArray(json);
			if (rootData.length() > 0) {
				
				for (int i = 0; i < rootData.length(); i++) {
					JSONObject jsonObject = rootData.optJSONObject(i);
					// The comparison is between strings here, unlike the int comparisons elsewhere
					// in this class, so "012" would not match "12".
					if (jsonObject.optString("mid").equals(Common.getMid(context))) {
						linstener.onDataLoadCompleted(jsonObject.optJSONArray("d"),
								jsonObject.optString("bg"),jsonObject.optString("linebg"),jsonObject.optString("resBg"));
						isAppItemLocationData = true;
						break;
					}else if (GroupConfig.isGroupMall(context)) {
						String mid = context.getResources().getString(R.string.mid);
						if (jsonObject.optString("mid").equals(mid)) {
							// No break: if several entries carry the resource mid, the last one
							// wins as the fallback.
							defaultJsonArray = jsonObject.optJSONArray("d");
							defaultBG = jsonObject.optString("bg");
							linebg = jsonObject.optString("linebg");
							resBg = jsonObject.optString("resBg");
						}
					}
				}
			}

			// If there is no exact match and no fallback, no callback is made and the caller's
			// tabs stay unchanged.
			if(!isAppItemLocationData && defaultJsonArray != null){
				linstener.onDataLoadCompleted(defaultJsonArray,defaultBG,linebg,resBg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 存储配置数据
	 */
	@SuppressWarnings("unused")
	private static void saveTabData(Context context,JSONObject jsonObject) {
		// Replaces the "d" array of this mid's entry in the stored tab data, or stores jsonObject
		// as a new entry. In both new-entry paths jsonObject itself gains a "mid" field.
		int mid = Integer.parseInt(Common.getMid(context));

		try {
			boolean noMallData = TextUtils.isEmpty(HomeTabData.getTabData(context));
			boolean isTemplate = false;
			if (!noMallData) {// 是否有模板配置数据
				HomeWidgetUtil.println("tabData本地存储信息"+ HomeTabData.getTabData(context));
				JSONArray jsonArray = new JSONArray(HomeTabData.getTabData(context));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject raData = jsonArray.optJSONObject(i);
					if (mid == raData.optInt("mid")) {
						JSONArray dData = new JSONArray();
						// getJSONArray throws when jsonObject has no "d" array, and the outer
						// catch then skips the write.
						dData = jsonObject.getJSONArray("d");
						jsonArray.getJSONObject(i).remove("d");
						jsonArray.getJSONObject(i).put("d", dData);
						HomeTabData.setTabData(context,jsonArray.toString());
						
						HomeWidgetUtil.println("initHomeTab有相同的配置数据");
						isTemplate = true;
						break;
					}
				}
				if (!isTemplate) {
					HomeWidgetUtil.println("initHomeTab没有有相同的配置数据");
					JSONArray newJsonArray = new JSONArray();
					jsonObject.put("mid", mid);
					newJsonArray.put(jsonObject);
					HomeTabData.setTabData(context,newJsonArray.toString());
				}
			} else {
				HomeWidgetUtil.println("initHomeTab配置数据为空");
				JSONArray jsonArray = new JSONArray();
				jsonObject.put("mid", mid);
				jsonArray.put(jsonObject);
				HomeTabData.setTabData(context,jsonArray.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback for getHomeTabData. When reached through getVersionData, it runs inside the Volley
	 * response listener.
	 */
	public interface IDataLoadCompletedLinstener {
		/**
		 * 当配置数据加载完毕的时候
		 * @param jsonArray
		 * @param bgColor
		 * @param lineBgColor
		 * @param resBg
		 */
		public void onDataLoadCompleted(JSONArray jsonArray,String bgColor,String lineBgColor,String resBg);
	}
}
