/*
 * Runs an OAuth authorization-code login in a WebView to link a member card. It loads the
 * authorize page for the given cinema_id, then watches each page start for a redirect to
 * redirect_uri. From that redirect it reads the code and signs a token request, which a background
 * thread fetches. mHandler receives the token on the main thread, stores it and its expiry in
 * MovieData, then calls getCardInfo. getCardInfo posts sid and the token, stores the card balance,
 * name and event, and finishes with result PAYMENT.
 */
package com.garravio.brinotra.webview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.MovieData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class VipPaymentWebViewActivity extends BaseActivity implements View.OnClickListener{
    
   private WebView webView;
   private LinearLayout back;
   /**
    * sid and cinema_id fall back to -1 when the starting intent lacks those extras.
    */
   private int cinema_id;
   private int sid;
   private String client_id = "YOUR_CLIENT_ID";
   private String redirect_uri = "http://www.shop-portal.example";
   private String grant_type = "authorization_code";
   private String response_type = "code";
   private String state = "xyz";
   private String code = "";
   private LinearLayout lin;
   /**
    * These are the message codes for mHandler; only getConn sends one, and it always sends
    * GET_TOKEN.
    */
   private final int CARD_INFO = 0;
   private final int GET_TOKEN = 1;
   private LoadingDialog dialog;
   /**
    * Result code set only when the card-info reply has "m" equal to 1.
    */
   public final static int PAYMENT = 100;
   
   @SuppressLint("SetJavaScriptEnabled")
@Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.movie_vip_payment_webview);
       sid = getIntent().getIntExtra("sid", -1);
       cinema_id = getIntent().getIntExtra("cinema_id", -1);
       webView = (WebView) findViewById(R.id.webView);
       // 启用支持Javascript
       webView.getSettings().setJavaScriptEnabled(true);
       // 禁用缩放
       webView.getSettings().setSupportZoom(false);
       // 不显示缩放工具
       webView.getSettings().setBuiltInZoomControls(false);
       
       lin = (LinearLayout) findViewById(R.id.lin);
       
       dialog = new LoadingDialog();
       // Cancelling this dialog finishes the activity, abandoning the login.
       dialog.progressDialogShow(this, getResources().getString(R.string.vip_payment_webview_activity_loading),
               new DialogInterface.OnCancelListener() {
                   public void onCancel(DialogInterface dialog) {
                       finish();
                   }
               });

       //防止webView长按copy,黏贴
       webView.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
           public boolean onLongClick(View arg0) {
               return true;
           }
       });
       // 设置Web视图
       webView.setWebChromeClient(new WebChromeClient() {
           // 获取加载进度
           @Override
           public void onProgressChanged(WebView view, int newProgress) {  
               // Activity progress runs from 0 to 10000 while WebView reports 0 to 100, hence the
               // factor of 100; 45 becomes 4500.
               VipPaymentWebViewActivity.this.setProgress(newProgress * 100);  
           }
       });
       webView.setWebViewClient(new WebViewClient() {
           // Loading every link in this WebView keeps navigation in the app, so onPageStarted sees
           // the redirect to redirect_uri.
           @Override
           public boolean shouldOverrideUrlLoading(WebView view, String url) {
               // 重写此方法方可使WebView处理http请求
               // 如果不做此改写,会使用系统浏览器处理http请求
               view.loadUrl(url);
               return true;
           }
           
           @Override
           public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	   // isCancel finishes the activity on an "access_denied" error; otherwise the code is
        	   // pulled from the same query string.
        	   if (url.indexOf(redirect_uri) != -1) {
				   isCancel(url);			   
				   code = getCode(url);
				   // getCode gives null when the redirect has no "code" parameter, and the literal
				   // text "null" is rejected too.
				   if (!TextUtils.isEmpty(code) && !code.equals("null")) {
					   String[] str = new String[] {"client_id=" + client_id, "format=" + format,
							   "grant_type="+ grant_type, "code=" + code};
					// The four parameters are sorted ignoring case, giving client_id, code,
					// format, grant_type joined with "&". The secret is MD5(MD5(authCode + that
					// string) + authCode).
					String client_secret = Common.getMD5Str(Common.getMD5Str(authCode + sort(str)) + authCode);
					lin.setVisibility(View.VISIBLE);
					// Only the local url parameter changes here, so super.onPageStarted below
					// receives the token URL rather than the redirect.
					url = "http://mapi.open.yinghezhong.com/oauth2/access-token/?client_id=" + client_id
							+ "&code=" + code + "&format=" + format
							+ "&grant_type=" + grant_type
							+ "&client_secret=" + client_secret;
					String access = client_id + "&" + client_secret; 
					getConn(url, access);
				}
			}
               super.onPageStarted(view, url, favicon);
           }
           
           @Override
           public void onPageFinished(WebView view, String url) {
               // Closes whichever LoadingDialog the field refers to at this moment, which may be
               // one that getConn or getCardInfo created later.
               dialog.progressDialogClose();
               super.onPageFinished(view, url);
           }
       });
       // Field initialisers, including format and authCode declared further down, run when the
       // object is constructed. They are therefore all set before onCreate and before any page
       // start uses them.
       String url = "http://mapi.open.yinghezhong.com/oauth2/authorize?client_id=" + client_id
    		   + "&redirect_uri=" + redirect_uri
    		   + "&response_type=" + response_type
    		   + "&state=" + state 
    		   + "&cinema_id=" + cinema_id;
       Common.println("url:" + url);
       webView.loadUrl(url);
       finds();
       setOnClickListener();
   }
   
   private String format = "json";
   private String authCode = "YOUR_AUTH_CODE";
   
   /**
    * A fresh dialog replaces the field's reference. The request runs on a new thread because
    * network calls are not allowed on the main thread, and connect and read each time out after
    * 30000 ms.
    */
   private void getConn(final String url, final String access) {
	   dialog = new LoadingDialog();
       dialog.progressDialogShow(this, getResources().getString(R.string.vip_payment_webview_activity_loading),
               new DialogInterface.OnCancelListener() {
                   public void onCancel(DialogInterface dialog) {
                       finish();
                   }
               });
	   new Thread(new Runnable() {
		  
		  @Override
		  public void run() {
			  try {
				 HttpGet httpGet = new HttpGet(url);
				 httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded");
				 httpGet.addHeader("charset", HTTP.UTF_8);
				 httpGet.addHeader("accept-encoding","gzip, deflate");
				 HttpClient client = new DefaultHttpClient();
				 client.getParams().setIntParameter(
				 HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
				 client.getParams().setIntParameter(
				 HttpConnectionParams.SO_TIMEOUT, 30000);
				 HttpResponse response = client.execute(httpGet);
				 int code = response.getStatusLine().getStatusCode();
				 if (code == 200) {
				 HttpEntity httpEntity = response.getEntity();
				 // The body is always read through GZIPInputStream, so it is expected to be
				 // gzip-encoded. A non-gzip body raises an IOException, which the catch below only
				 // prints.
				 GZIPInputStream gis = new
				 GZIPInputStream(httpEntity.getContent());
				 byte[] tmp = new byte[4096];
				 ByteArrayBuffer bt = new ByteArrayBuffer(4096);
				 int l = 0;
				 // Copies the stream in 4096-byte chunks into the growing buffer until read
				 // returns -1.
				 while ((l = gis.read(tmp)) != -1) {
				 bt.append(tmp, 0, l);
				 }
				 String resultString = new String(bt.toByteArray(),
				 "utf-8");
				 // mHandler was created on the main thread during construction, so parsing the
				 // token and the UI work happen there.
				 Message msg = new Message();
				 msg.what = GET_TOKEN;
				 Bundle bundle = new Bundle();
				 bundle.putString("str", resultString);
				 msg.setData(bundle);
				 mHandler.sendMessage(msg);
				} 
				 // Any status other than 200 sends no message.
				 System.out.println("code:::" + code);
			  } catch (ClientProtocolException e) {
				e.printStackTrace();
			  } catch (IOException e) {
				e.printStackTrace();
			  }
		  }
	  }).start();
   }

   /**
    * Sends sid and the token to Constant.CARD_INFO through WebAPI. Once the reply parses, the
    * activity finishes whatever "m" holds; a network error only closes the dialog.
    */
   private void getCardInfo(final String token) {
	    dialog = new LoadingDialog();
       dialog.progressDialogShow(this, getResources().getString(R.string.vip_payment_webview_activity_loading),
               new DialogInterface.OnCancelListener() {
                   public void onCancel(DialogInterface dialog) {
                       finish();
                   }
               });
       Map<String, String> map = new HashMap<String, String>();
	    map.put("sid", sid + "");
	    map.put("t", token);
	    new WebAPI(this).requestPost(Constant.CARD_INFO, map, new Response.Listener<String>() {

		    @Override
		    public void onResponse(String arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					boolean success = jsonObject.getInt("m") == 1;
					dialog.progressDialogClose();
					if (success) {
						MovieData.setMovieCardBalance(VipPaymentWebViewActivity.this, jsonObject.optString("b"));
						MovieData.setMovieCardName(VipPaymentWebViewActivity.this, jsonObject.optString("c"));
						MovieData.setMovieCardEvent(VipPaymentWebViewActivity.this, jsonObject.optString("p"));
						setResult(PAYMENT);
						finish();
					} else {
						CheckCallback.Toast(VipPaymentWebViewActivity.this, jsonObject);
					}
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
	    }, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError arg0) {
				dialog.progressDialogClose();
		    }
	    });
   }

   Handler mHandler  = new Handler(){

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case CARD_INFO:
			try {
				JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
				boolean success = jsonObject.getInt("m") == 1;
				dialog.progressDialogClose();
				if (success) {
					MovieData.setMovieCardBalance(VipPaymentWebViewActivity.this, jsonObject.optString("b"));
					MovieData.setMovieCardName(VipPaymentWebViewActivity.this, jsonObject.optString("c"));
					MovieData.setMovieCardEvent(VipPaymentWebViewActivity.this, jsonObject.optString("p"));
					setResult(PAYMENT);
					finish();
				} else {
					CheckCallback.Toast(VipPaymentWebViewActivity.this, jsonObject);
				}
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    break;
		// expires_in is cut by 1200 seconds, so 7200 becomes 6000. Both values must be present
		// before the token is stored and card info is requested.
		case GET_TOKEN:
			try {
				dialog.progressDialogClose();
				JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
				String access_token = jsonObject.getString("access_token");
				String expires_in = jsonObject.getString("expires_in");
				expires_in = String.valueOf(Integer.parseInt(expires_in) - 1200);
				System.out.println("expires_in:" + expires_in);
				if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in)) {
					MovieData.setMovieToken(VipPaymentWebViewActivity.this, access_token);
					// The stored expiry is the formatted time produced by getTime.
					MovieData.setMovieExpires(VipPaymentWebViewActivity.this, getTime(expires_in));
					getCardInfo(access_token);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		}
		super.handleMessage(msg);
	}
   };
   
   private void finds() {
       back = (LinearLayout) findViewById(R.id.new_back);
       TextView title = (TextView) findViewById(R.id.text);
       title.setText(getResources().getString(R.string.vip_payment_webview_activity_members_card_authorization));
   }

   private void setOnClickListener() {
       back.setOnClickListener(this);
   }
     
   /**
    * Finishes the activity when the redirect's query has error=access_denied; any other error
    * value is ignored here.
    */
   private void isCancel(String url) {
       if (url.indexOf(redirect_uri) != -1) {
		   String[] pairs = url.substring(redirect_uri.length() + 2, url.length()).split("&");	
		   HashMap<String, String> paramMap = getParameter(pairs);
		   String error = paramMap.get("error");
		   if (!TextUtils.isEmpty(error) && error.equals("access_denied")) finish();
	   }
   }
   
   /**
    * 获取一小时后的时间
    */
   private String getTime(String expires_in) {
	   // Adds 60 * 60 seconds to the current time and formats the result as "yyyy-MM-dd HH:mm:ss",
	   // so 14:05:00 becomes 15:05:00.
	   Calendar calendar = Calendar.getInstance();  
	    calendar.setTime(new Date());  
	    calendar.add(Calendar.SECOND, 60 * 60);  
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	    String s = simpleDateFormat.format(calendar.getTime());  
	    return s;  
	}
   
   /**
    * 参数按字母顺序(忽略大小写)排序后用&连接
    */
   private String sort(String[] s) {
	   // Sorts the array in place, ignoring case, then joins it with "&" and no trailing
	   // separator; an empty array gives "".
	   Arrays.sort(s, String.CASE_INSENSITIVE_ORDER);
	   String sort = "";
	   for (int i = 0; i < s.length; i++) {
		   if (i == s.length - 1) {
			   sort += s[i];
		} else {
			sort += s[i] + "&";		
		}
	   }
	   Common.println("sort:" + sort.trim());
	   return sort.trim();
   }
   
   private String getCode(String url) {
	   String code = "";
	   if(url.indexOf(redirect_uri) != -1) {
		   String[] pairs = url.substring(redirect_uri.length() + 2, url.length()).split("&");	
		   HashMap<String, String> paramMap = getParameter(pairs);
		   code = paramMap.get("code");
		   Common.println("code:" + code);
	   }
	return code;
   }
   
   /**
    * Each pair must contain "=" with text after it, with the key before it and the value after. A
    * later duplicate key overwrites an earlier one.
    */
   private HashMap<String, String> getParameter(String[] s) {
	   HashMap<String, String> hashMap = new HashMap<String, String>();
	   for (int i = 0; i < s.length; i++) {
		   String pair = s[i];
		   String key = pair.split("=")[0];	
		   String value = pair.split("=")[1];
		   hashMap.put(key, value);
	   }
	return hashMap;
   }
   
   @Override
   protected void onDestroy() {
       // The WebView is destroyed before super.onDestroy so the page is released together with the
       // activity.
       webView.destroy();
       super.onDestroy();
   }

@Override
public void onClick(View v) {
	switch (v.getId()) {
	// The header's back button ends the activity without setting a result.
	case R.id.new_back:
		finish();
		break;

	default:
		break;
	}
}
}
