/*
 * Checks whether the device is on the expected venue Wi-Fi and online at the portal, and reports
 * the outcome through one IShowAuthViewListener callback. getSSID fetches the network name from
 * the server into the static SSID, and checkSSID compares it with the local name. checkUserOfLine
 * then asks the portal whether this IP is online. Depending on the answer, the code either reports
 * at once or finds a link and posts to it through upladMac, which makes the final report. Portal
 * values from the replies are stored through CydycData for exit to read back, every hard-coded
 * address passes through getPortalUrl, and saveLog sends progress text to a remote log.
 */
package com.garravio.brinotra.internet;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.data.CydycData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiAuthUtil {

	/**
	 * Static, and overwritten by getSSID's server reply, so every instance and every later check
	 * sees the most recent value.
	 */
	public static String SSID = "CYjoycityWifi-free";
	/**
	 * Result code that the auth activity passes to setResult on success.
	 */
	public static final int WIFI_AUTH_SUCDESS = 1048;

	private Context context;

	/**
	 * Only getSSID assigns this. Every later step reports through it, so getSSID has to start the
	 * flow on an instance.
	 */
	private IShowAuthViewListener listener;

	public static String TAG="朝大上网认证";


	/**
	 * When true, getSSID skips the server lookup and checkUserOfLine uses testIsUserOfLine.
	 */
	public static boolean isTest=false;

	public WifiAuthUtil(Context context) {
		this.context = context;
	}


	/**
	 * 获取SSID
	 */
	public void getSSID(final IShowAuthViewListener listener) {
		this.listener=listener;
		if (isTest){
			checkSSID();
			return;
		}

		// With no connection, nothing is requested and the listener is never called.
		if (Common.isConnect(context)) {
			WebAPI.getInstance (context).requestPost(Constant.SSID, new HashMap<String, String>(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject json = new JSONObject(response);
								// Only m == 1 updates SSID and continues. Any other value,
								// unparseable JSON or a request error ends the flow without a
								// callback.
								if (json.optInt("m") == 1) {
									String ssid = json.optString("ssid");
									SSID = ssid;
									checkSSID();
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
	}

	private void checkSSID() {
		// Logging uses new instances; saveLog only needs the context.
		new WifiAuthUtil(context).saveLog(TAG+"服务端获取到的SSID:"+SSID+":本地获取到的SSID:"+SystemInfoUtil.getSSID(context));
		// This is a substring match, so a local name that wraps or extends SSID still counts as
		// the venue network. Otherwise the listener gets isShow=false and isCycd=false.
		if (SystemInfoUtil.getSSID(context).contains(SSID)) {
			new WifiAuthUtil(context).saveLog(TAG+"连接到了商场wifi:");
			checkUserOfLine();
		} else {
			new WifiAuthUtil(context).saveLog(TAG+"没连接朝大的网络:");
			listener.onShowAuth(false,false, SSID);
		}
	}

	/**
	 * 判断是否在线
	 */
	public void checkUserOfLine() {
		if (isTest){
			testIsUserOfLine();
		}else{
			isUserOfLine();
		}
	}


	/**
	 * Sends the same request as isUserOfLine. The difference is that msg 0, 1 and 2 post straight
	 * to the mapped probe URL, instead of first pulling a link out of the probe page.
	 */
	private void testIsUserOfLine() {
		Map<String, String> post = new HashMap<String, String>();
		post.put("marketId", "539020d8b97dee0e6c48b6ff");
		String IP=SystemInfoUtil.getLocalIpAddressByWifi(context);
		post.put("userip", IP);
		saveLog(TAG+"判断用户是否在请求参数:"+"marketId=539020d8b97dee0e6c48b6ff"+"&userip="+IP);

		WebAPI.getInstance(context).requestPost(getPortalUrl("http://10.5.4.11:8888/ifOnline.html"), post, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Common.println("isUserOfLine返回数据:" + response);
				saveLog(TAG+"判断用户是否在线返回数据:"+response);
				try {
					JSONObject json = new JSONObject(response);
					int msg = json.optInt("msg");
					JSONObject result = json.optJSONObject("result");
					if (msg == 1||msg==3){
						String marketId=result.optString("marketId");
						String endUserMac = result.optString("endUserMac");
						String userurl = result.optString("userurl");
						String userip = result.optString("userip");
						CydycData.setMarketId(context,marketId);
						CydycData.setendUserMac(context,endUserMac);
						CydycData.setUserUrl(context,userurl);
						CydycData.setUserip(context,userip);
					}
					if (msg == 0) {
						upladMac(getPortalUrl("http://www.baidu.com?isAppClient=1"));
					}else if (msg == 1) {
						upladMac(getPortalUrl("http://www.baidu.com?isAppClient=1"));
					}else if (msg == 2) {
						upladMac(getPortalUrl("http://www.baidu.com?isAppClient=1"));
					}else if (msg == 3) {
						listener.onShowAuth(false,true, SSID);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onShowAuth(true,true, SSID);
				Common.println("isUserOfLine返回异常:" + error.getMessage());
				saveLog(context+"isUserOfLine返回异常:" + error.getMessage());
			}
		});
	}


	/**
	 * Asks the portal whether this Wi-Fi IP is online. When msg is 1 or 3 and a result object is
	 * present, its marketId, endUserMac, userurl and userip are stored. msg 0 to 2 then move on to
	 * getCheckIsInternetUrl, msg 3 reports isShow=false and isCycd=true, and any other value
	 * reports nothing. A failed request reports isShow=true and isCycd=true.
	 */
	private void isUserOfLine() {
		Map<String, String> post = new HashMap<String, String>();
		post.put("marketId", "539020d8b97dee0e6c48b6ff");
		String IP=SystemInfoUtil.getLocalIpAddressByWifi(context);
		post.put("userip", IP);
		saveLog(TAG+"判断用户是否在请求参数:"+"marketId=539020d8b97dee0e6c48b6ff"+"&userip="+IP);

		WebAPI.getInstance(context).requestPost(getPortalUrl("http://10.5.4.11:8888/ifOnline.html"), post, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Common.println("isUserOfLine返回数据:" + response);
				saveLog(TAG+"判断用户是否在线返回数据:"+response);
				try {
					JSONObject json = new JSONObject(response);
					int msg = json.optInt("msg");
					JSONObject result = json.optJSONObject("result");
					if ((msg == 1||msg==3) && result != null){
						String marketId=result.optString("marketId");
						String endUserMac = result.optString("endUserMac");
						String userurl = result.optString("userurl");
						String userip = result.optString("userip");
						CydycData.setMarketId(context,marketId);
						CydycData.setendUserMac(context,endUserMac);
						CydycData.setUserUrl(context,userurl);
						CydycData.setUserip(context,userip);

					}
					if (msg == 0) {
						getCheckIsInternetUrl();

					}else if (msg == 1) {
						getCheckIsInternetUrl();

					}else if (msg == 2) {
						getCheckIsInternetUrl();

					}else if (msg == 3) {
						listener.onShowAuth(false,true, SSID);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onShowAuth(true,true, SSID);
				Common.println("isUserOfLine返回异常:" + error.getMessage());
				saveLog(context+"isUserOfLine返回异常:" + error.getMessage());
			}
		});
	}

	/**
	 * 获取朝大华三返回的用户地址
	 */
	private void getCheckIsInternetUrl() {
		// Requests the mapped probe page and passes the first http link found in its body to
		// upladMac. When no link is found, nothing is reported. A request failure reports
		// isShow=true and isCycd=true.
		Map<String, String> post = new HashMap<String, String>();
		WebAPI.getInstance(context).requestPost(getPortalUrl("http://www.baidu.com?isAppClient=1"), post, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				saveLog(TAG+"访问朝大网络华三返回数据："+response);
				String reslutUrl= interceptionUrl(response);
				saveLog(TAG+"截取地址："+reslutUrl);
				if (!TextUtils.isEmpty(reslutUrl)){
					upladMac(reslutUrl);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onShowAuth(true,true, SSID);
				saveLog(TAG+"getCheckIsInternetUrl异常："+error.getMessage());
			}
		});
	}

	/**
	 * Delegates to getUrl. An empty string means no link was found.
	 */
	private String interceptionUrl(String response) {
		String reslt=getUrl(response);
		return reslt;
	}

	/**
	 * 认证地址
	 */
	public void upladMac(final String url) {
		// Posts an empty form to url and maps msg to a report, always with isCycd=true. msg 0 and
		// 2 report isShow=true, msg 1 reports isShow=false, and other values or unparseable JSON
		// report nothing. For msg 0 to 2, a non-null result also refreshes the stored CydycData
		// values.
		Map<String, String> post = new HashMap<String, String>();
		WebAPI.getInstance(context).requestPost(url, post, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Common.println("upladMac返回数据:" + response);
				saveLog(TAG+"upladMac返回数据："+response);
				try {
					JSONObject json = new JSONObject(response);
					int msg = json.optInt("msg");
					JSONObject result = json.optJSONObject("result");
					if ((msg == 0 || msg == 1 || msg == 2) && result != null) {
						String marketId=result.optString("marketId");
						String endUserMac = result.optString("endUserMac");
						String userurl = result.optString("userurl");
						String userip = result.optString("userip");
						CydycData.setMarketId(context,marketId);
						CydycData.setendUserMac(context,endUserMac);
						CydycData.setUserUrl(context,userurl);
						CydycData.setUserip(context,userip);
					}

					if (msg == 0) {
						listener.onShowAuth(true,true, SSID);
					} else if (msg == 1) {
						listener.onShowAuth(false,true, SSID);
					} else if (msg == 2) {
						listener.onShowAuth(true,true, SSID);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onShowAuth(true,true, SSID);
				saveLog(TAG+url+"异常："+error.getMessage());
			}
		});
	}

	/**
	 * Posts the stored marketId and endUserMac to the mapped offline URL and toasts the raw reply.
	 * These values come from the last online or upladMac reply that carried a result.
	 */
	public void exit() {
		Map<String, String> post = new HashMap<String, String>();
		post.put("marketId", CydycData.getMarketId(context));
		post.put("endUserMac", CydycData.getEndUserMac(context));
		WebAPI.getInstance(context).requestPost(getPortalUrl("http://10.5.4.11:8888/appOffLine.html"), post, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Toast.makeText(context,"返回数据:"+response,Toast.LENGTH_LONG).show();

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
	}

	/**
	 * Both callbacks are empty, so a failed log post is dropped silently and callers never wait
	 * for it.
	 */
	public void saveLog(String e){
		Map<String, String> post = new HashMap<String, String>();
		post.put("e", e);
		WebAPI.getInstance (context).requestPost(getPortalUrl("http://openapi.example/app/LogSystemError"), post, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
	}


	/**
	 * 门户、探测和日志的写死地址：设置了系统属性 brinotra.server（同 Constant）时，
	 * 改发到该服务器，原主机名（不含端口）作为第一级路径，例如
	 * http://10.5.4.11:8888/ifOnline.html → 服务器根地址 + "10.5.4.11/ifOnline.html"，
	 * http://www.baidu.com?isAppClient=1 → 服务器根地址 + "www.baidu.com?isAppClient=1"；
	 * 没有设置时原样返回。
	 */
	public static String getPortalUrl(String url) {
		// Read on every call, so a change to the property takes effect on the next request.
		String server = System.getProperty("brinotra.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		if (!server.endsWith("/")) {
			server = server + "/";
		}
		// Everything after the scheme, for example host:port/path?query.
		String rest = url.substring(url.indexOf("://") + 3);
		int end = rest.length();
		// The host ends at whichever of '/' or '?' comes first; with neither, the whole remainder
		// is the host. For "a:8888/x.html", '/' sits at index 6, giving host "a:8888" and
		// remainder "/x.html".
		for (char c : new char[]{'/', '?'}) {
			int i = rest.indexOf(c);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		String host = rest.substring(0, end);
		// The port is dropped: "a:8888" becomes "a", so the result is the server plus "a/x.html".
		if (host.indexOf(':') >= 0) {
			host = host.substring(0, host.indexOf(':'));
		}
		return server + host + rest.substring(end);
	}

	// 返回true说明在朝大的网络
	public interface IShowAuthViewListener {
		/**
		 * Every call passes the current static SSID. isCycd is false only from checkSSID's
		 * no-match branch. isShow is true on request failures and on upladMac msg 0 or 2, and
		 * false on online msg 3 and upladMac msg 1.
		 */
		void onShowAuth(boolean isShow,boolean isCycd,String ssid);
	}

	/**
	 * 正则解析链接
	 */
	public  String getUrl(String content){
		String regex = "http://[\\w\\.\\-/:?=&]+";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(content);
		String url="";
		if(matcher.find()){
			url =matcher.group();
		}
		return url;
	}


}
