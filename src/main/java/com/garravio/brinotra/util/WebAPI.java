/*
 * Sends the app's HTTP calls through one Volley request queue and uploads images over a blocking
 * HttpURLConnection. The parameterised overloads all go through request(), which for GET puts the
 * parameters in the query string and for POST hands them to Volley in getParams(). When isParams
 * is set, setSystemParams() first adds user, device and location fields and a signature to the
 * caller's map in place. Successful responses pass through the language converter before reaching
 * the caller's listener. getUserInfo() chains a request to storing the returned user fields and
 * then to setUserInfo(), which writes the UID and token to a file.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.config.UserVipCardConfig;
import com.garravio.brinotra.data.SharedPreferencesData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.language.LanguageControl;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过Volley访问网络
 */
public class WebAPI {

    /**
     * Created in the constructor; every request method adds to it and then calls start().
     */
    private RequestQueue requestQueue;
    /**
     * Cached instance returned by getInstance(); the public constructor still allows separate
     * instances, each with its own queue.
     */
    private static WebAPI api = null;
    /**
     * Read by the response callbacks and setSystemParams() for user data, language settings and
     * location; getInstance() passes the application context here.
     */
    private Context context;

    public WebAPI(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Creates the shared instance on the first call from the application context; later calls
     * ignore their argument and return the same object.
     */
    public static WebAPI getInstance(Context context) {
        if (api == null) {
            api = new WebAPI(context.getApplicationContext());
        }

        return api;
    }

    /**
     * 请求网络数据
     */
    public void requestPost(int mid, String url, final Map<String, String> params, boolean isSize,
                            final Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sends a POST with the given module id and always adds the common parameters.
        request(Request.Method.POST, mid, url, params, listener, errorListener, true);
    }

    public void requestPost(int mid, String url, final Map<String, String> params,
                            final Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(Request.Method.POST, mid, url, params, listener, errorListener, true);
    }

    public void requestPost(String url, final Map<String, String> params,
                            final Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // A mid of -1 makes setSystemParams() take the id from Common.getMid() instead.
        request(Request.Method.POST, -1, url, params, listener, errorListener, true);
    }

    public void requestPost(String url, final Map<String, String> params,
                            final Response.Listener<String> listener, Response.ErrorListener errorListener, boolean isParams) {
        // With isParams false the caller's map is sent unchanged, with no common fields and no
        // signature.
        request(Request.Method.POST, -1, url, params, listener, errorListener, isParams);
    }

    public void requestGet(String url, final Map<String, String> params,
                           final Response.Listener<String> listener, Response.ErrorListener errorListener, boolean isParams) {
        // The parameters end up in the query string built by appendParams() rather than in a
        // request body.
        request(Request.Method.GET, -1, url, params, listener, errorListener, isParams);
    }


    /**
     * 直接访问网络
     */
    public void requestPost(String url, final Response.Listener<String> listener, Response.ErrorListener errorListener) {

        // Sends a bare POST with no body parameters and no language conversion, so the listener
        // gets the raw response string.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
        };

        // 60 second timeout and zero retries, so a failure reaches errorListener once; without
        // retries the 0.1 backoff multiplier never applies.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.1f));
        // Tagging by URL lets cancelAllByTag(url) cancel pending requests to that address.
        postRequest.setTag(url);
        this.requestQueue.add(postRequest);
        this.requestQueue.start();
    }


    /**
     * 取消所有请求
     */
    public void cancelAll(Context context) {
        requestQueue.cancelAll(context);
    }

    /**
     * 取消指定请求
     */
    public void cancelAllByTag(Object tag) {
        // A null tag is skipped because Volley's cancelAll(Object) throws IllegalArgumentException
        // for null.
        if (tag != null) {
            // Volley compares tags by reference, so the caller must pass the same String object
            // that was used as the url when the request was made.
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * params must be non-null: log() iterates it first, and setSystemParams() writes into it, so
     * the caller's map is changed.
     */
    private void request(int method, final int mid, final String url, final Map<String, String> params,
                         final Response.Listener<String> listener, Response.ErrorListener errorListener, final boolean isParams) {

        // Logs the caller's parameters as given, before any common fields are added.
        log(url, params);

        String requestUrl = url;
        // For GET the common fields must be added here, before the URL is built, because Volley
        // sends no body for GET and never calls getParams() for it.
        if (method == Request.Method.GET) {
            if (isParams) {
                setSystemParams(mid, context, url, params);
            }
            // Example: url "a/b" with {x=1} becomes "a/b?x=1"; with isParams the map also holds
            // every common field and the signature.
            requestUrl = appendParams(url, params);
        }

        StringRequest postRequest = new StringRequest(method, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String str = "";
                        LanguageControl lControl = LanguageControl.getInstance(context);
                        try {
                            // Any exception from the language settings or the converter falls back
                            // to the raw response, so the listener is called in every success
                            // case.
                            if (ReleaseConfig.isOpenLanguageSetting(context)) {
                                str = lControl.getUserLanguageStr(response);
                            } else {
                                str = response;
                            }
                        } catch (Exception e) {
                            str = response;
                        }
                        listener.onResponse(str);
                    }
                }, errorListener) {

            @Override
            protected Map<String, String> getParams() {
                if (isParams) {
                    setSystemParams(mid, context, url, params);
                }
                return params;
            }
        };
        // Same 60 second, no-retry policy as the bare POST.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.1f));
        postRequest.setTag(url);
        requestQueue.add(postRequest);
        requestQueue.start();

    }

    /**
     * Joins the non-null entries as name=value pairs separated by &, then prints them after the
     * URL; an entry with a null key or value is printed on its own line and left out. Example:
     * {a=1, b=null} prints "url?a=1" and a separate line naming b.
     */
    private void log(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (null != entry.getKey() && null != entry.getValue()) {
                String name = entry.getKey().toString();
                String value = entry.getValue().toString();
                sb.append(name + "=" + value + "&");
            } else {
                Common.println("空值:" + entry.getKey());
            }
        }

        if (sb.length() > 0) {
            // Removes the trailing & only when at least one pair was written.
            sb = sb.delete(sb.length() - 1, sb.length());
        }
        Common.println("传入参数:" + url + "?" + sb.toString());
    }

    /**
     * Starts with ? unless the URL already has a query, then uses & for the rest; keys and values
     * are UTF-8 URL-encoded and null entries skipped. Example: "a?k=v" with {x="1 2"} gives
     * "a?k=v&x=1+2".
     */
    private static String appendParams(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (null != entry.getKey() && null != entry.getValue()) {
                    sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    sep = '&';
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this fallback to the bare URL does not run in
            // practice.
            return url;
        }
        return sb.toString();
    }

    //请求用户信息
    public void getUserInfo() {
        // The empty map is filled with the common fields and signature by request(), because this
        // overload sets isParams.
        Map<String, String> map = new HashMap<String, String>();
        WebAPI.getInstance(context).requestPost(Constant.USER_INFO_CACHE, map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (ReleaseConfig.isOpenHXChat(context)) {


                            }
                            // The VIP card number is refreshed before parsing and also in the
                            // error listener, so it runs whether or not the request succeeds.
                            UserVipCardConfig.setVIPCardNumber(context);
                            JSONObject jsonObject = new JSONObject(response);
                            // Only m equal to 1 counts as success; getInt throws JSONException
                            // when m is missing or not numeric, which is caught below and skips
                            // the update.
                            boolean user = jsonObject.getInt("m") == 1 ? true : false;
                            if (user) {
                                // optString returns "" for a missing key, so absent fields
                                // overwrite the stored values with empty strings.
                                UserData.setUserName(context, jsonObject.optString("n"));
                                UserData.setUserPhone(context, jsonObject.optString("mb"));
                                UserData.setUserSex(context, jsonObject.optString("g"));
                                // Must run after the fields are stored, since setUserInfo() reads
                                // the UID and token back from UserData.
                                setUserInfo();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("error:" + error.getMessage());
                UserVipCardConfig.setVIPCardNumber(context);
                if (ReleaseConfig.isOpenHXChat(context)) {

                }


            }
        });
    }


    /**
     * 写入用户信息接口
     */

    private void setUserInfo() {
        // Reads the stored UID and token back and passes them to Common.writeUserInfo with a fixed
        // relative path on external storage.
        String uid = UserData.getUserUID(context);
        String token = UserData.getUserToken(context);
        System.out.println("tracer - uid: " + uid);
        Common.writeUserInfo(context, "mnt/sdcard/beacons", uid, token);
    }


    /**
     * 设置用户参数
     */
    private void setSystemParams(int mid, Context context, String url, Map<String, String> params) {

        // Adds identity, device, app version, screen, location and flag fields to params in place,
        // then signs every non-null entry, including the caller's own, in params' iteration order.
        String uuid = SystemInfoUtil.getUniqueID(context);
        BaiduLocationAPI mBaidu = BaiduLocationAPI.getInstance(context.getApplicationContext());
        String _ip = SystemInfoUtil.getIpAddress(context);

        //网络访问的入口,添加公共，入口参数
        params.put("t2", UserData.getUserToken(context));
        params.put("_s", "1");
        params.put("_uuid", uuid);
        params.put("_ip", _ip);
        params.put("m", UserData.getUserUID(context));

        //mid容错
        if (mid == -1) {
            params.put("mid", Common.getMid(context));
        } else {
            params.put("mid", "" + mid);
        }

        // Location fields are filled only when a located city is known; otherwise an empty city
        // and address and 0 coordinates are sent, so the keys are always present.
        if (mBaidu.mBDLocation != null && mBaidu.mBDLocation.getCity() != null) {
            params.put("_c", mBaidu.mBDLocation.getCity());
            params.put("_lo", "" + mBaidu.mBDLocation.getLongitude());
            params.put("_la", "" + mBaidu.mBDLocation.getLatitude());
            params.put("_addr", "" + mBaidu.mBDLocation.getAddrStr());
        } else {
            mBaidu = BaiduLocationAPI.getInstance(context);
            params.put("_c", "");
            params.put("_lo", "0");
            params.put("_la", "0");
            params.put("_addr", "");
        }
        params.put("_av", SystemInfoUtil.getVersionCode(context));
        params.put("_avn", SystemInfoUtil.getVersionName(context));
        params.put("_i", SystemInfoUtil.getUniqueID(context));

        params.put("_pm", SystemInfoUtil.getMODEL());
        params.put("_pv", SystemInfoUtil.getRELEASE());

        // If either screen lookup throws, both width and height are set to "0", overwriting a
        // width already stored.
        try {
            params.put("_sw", String.valueOf(Common.getWidth(context)));
            params.put("_sh", String.valueOf(Common.getHeight(context)));
        } catch (Exception e) {
            params.put("_sw", "0");
            params.put("_sh", "0");
            e.printStackTrace();
        }

        params.put("_ma", "1");
        params.put("_ml", "1");
        params.put("_x", "");
        params.put("_y", "");
        params.put("_mc", SystemInfoUtil.getMacAddress(context));
        params.put("_at", String.valueOf(Common.checkMall(context)));

        // An entry with a null key or value is left out of the signed string but stays in params.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (null != entry.getKey() && null != entry.getValue()) {
                String name = entry.getKey().toString();
                String value = entry.getValue().toString();
                sb.append(name + "=" + value + "&");
            } else {
                Common.println("空值:" + entry.getKey());
            }
        }

        if (sb.length() > 0) {
            sb = sb.delete(sb.length() - 1, sb.length());
        }

        //签名: 参数串 + API_Token + 小写url 取md5
        String apiToken = SharedPreferencesData.getInstance(context).getSharedPreferences("API_Token");

        params.put("_sg", Common.md5shot(String.format("%s%s%s", sb.toString(), apiToken, url.toLowerCase())));

        //打印对应的url请求参数
        Common.println("请求参数:" + url + "?" + sb.toString());

    }

    /**
     * Blocks on network I/O, so it must run off the main thread, where Android throws
     * NetworkOnMainThreadException. Returns null for a null path, "" after any exception,
     * otherwise "mc/" followed by the server's reply.
     */
    public String uploadFile(String imgFilePath, String folder) {

        if (imgFilePath == null) {
            return null;
        }
        // The name is the text after the last slash with spaces removed; folder and name go into
        // the query without URL encoding, so they must not contain characters that need it.
        String fileName = imgFilePath.substring(imgFilePath.lastIndexOf("/") + 1);
        String response = "";
        String uploadAPIURL = Constant.BRINOTRA_UPLOAD_ROOT_URL + "uploadstream/uploadimages?fileFolder=" + folder + "&filename=" + fileName.replace(" ", "");
        try {


            URL url = new URL(uploadAPIURL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            // The body is the raw file bytes with no multipart wrapping; the file name and folder
            // travel only in the query string.
            con.setRequestProperty("Content-Type", "binary/octet-stream");
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());

            File uploadFile = new File(imgFilePath);
            Common.println("imgFilePath:" + imgFilePath +
                    ":folder:" + folder + ":uploadAPIURL:" + uploadAPIURL + ":fileName:" + fileName + ":uploadFile:" + uploadFile);
            FileInputStream fStream = new FileInputStream(uploadFile);
            /* 设置每次写入1024bytes */
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            /* 从文件读取数据至缓冲区 */
            while ((length = fStream.read(buffer)) != -1) {
                /* 将资料写入DataOutputStream中 */
                ds.write(buffer, 0, length);
            }
            fStream.close();
            ds.flush();
            // Reading the response sends the request and waits for the reply; an HTTP status of
            // 400 or above makes getInputStream throw, which leads to the "" result.
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = is.read()) != -1) {

                // Each byte becomes one char, which keeps ASCII replies intact.
                b.append((char) ch);
            }

            ds.close();
            // The reply is prefixed with "mc/" to form the returned string.
            response = "mc/" + b.toString();
        } catch (Exception e) {
            e.printStackTrace();
            response = "";
        }
        return response;
    }

    /**
     * Same request as uploadFile, but the body is the bitmap encoded as JPEG at the given quality
     * (0 to 100), and imgFilePath only supplies the name. imgFilePath must be non-null: a null
     * path throws NullPointerException before the try block.
     */
    public String uploadBitmap(String imgFilePath, String folder, Bitmap bitmap, int quality) {
        String fileName = imgFilePath.substring(imgFilePath.lastIndexOf("/") + 1);
        String response = "";
        String uploadAPIURL = Constant.BRINOTRA_UPLOAD_ROOT_URL + "uploadstream/uploadimages?fileFolder=" + folder + "&filename=" + fileName.replace(" ", "");
        try {
            URL url = new URL(uploadAPIURL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "binary/octet-stream");

            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole JPEG is built in memory and then written in one call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byte[] bytes = baos.toByteArray();
            ds.write(bytes);
            ds.flush();
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = is.read()) != -1) {

                b.append((char) ch);
            }

            ds.close();
            response = "mc/" + b.toString();
        } catch (Exception e) {
            // Errors are logged and "" is returned, as in uploadFile.
            Log.e("123", e.toString());
            response = "";
        }

        return response;
    }

}
