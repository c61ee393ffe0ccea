/*
 * Replaces the process-wide uncaught-exception handler so that a crash's stack trace is posted to
 * a crash-log server on a background thread and also written to crash.txt under a Brinotra/crash
 * folder. init must run before any crash, because it stores the Context that the upload reads and
 * records the previous default handler. After a crash is handled, the handler waits ten seconds to
 * give the upload thread time to finish, then kills its own process. The singleton instance, the
 * stored Context and the crash file name are shared by all methods.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.location.BaiduLocationAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序
 * 并记录发送错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final boolean DEBUG = false;
    
    /** Debug Tag */
    public static final String TAG = "CrashHandler";
	
	/**  CrashHandler实例  */
	private static CrashHandler INSTANCE;
	/** 系统默认的UncaughtException处理类  */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Set only by init, and read on the upload thread to gather device, user and location details
	 * for the report.
	 */
	private Context mContext;
	private String fileName = "crash.txt";
	
	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

	/**
	 * 初始化
	 * @param ctx
	 */
	public void init(Context ctx) {
		mContext = ctx;
		// The previous default handler is captured before this instance is installed, so the
		// reference to it is not lost.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The upload in postError runs on its own thread and nothing waits for it, so this
                // pause gives the POST time to complete before the process is killed.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                Log.e(TAG, "Error : ", e);
            }

            // killProcess ends the app's own process, and System.exit(10) follows with a nonzero
            // status.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

	/** 收集异常信息并保存到文件中  */
    private boolean handleException(Throwable ex) {
        // A null throwable has nothing to record and is still reported as handled.
        if (ex == null) {
            return true;
        }
        ex.getLocalizedMessage();
        // 收集错误信息并保存
        saveCrashInfoToFile(ex);
        return true;
    }
    
    /** 收集异常信息并保存到文件中  */
    private String saveCrashInfoToFile(Throwable ex) {
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        // printStackTrace writes the trace into the StringWriter, and the loop then prints each
        // cause in the chain again as its own trace, following getCause until it returns null.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = info.toString();
        // The upload starts before the file is written and runs on its own thread, so the file is
        // written whether or not the upload succeeds.
        postError(result);
        printWriter.close();
        try {
            String assetsPath = getPath();
            // mkdirs creates the whole crash folder path when it is missing. Any failure from here
            // on is only printed, so crash handling still goes on to the kill.
            if (!new File(assetsPath).exists()) {
            	new File(assetsPath).mkdirs();
            }
            File file = new File(assetsPath + fileName);
            // Whether the file is freshly created or deleted here, FileOutputStream then creates
            // or truncates it, so only the latest crash's trace is kept on disk.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
            }
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(result);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
	
	/** 读取已有的crash文件内容 */
	private void sendCrashReportsToServer(Context ctx) {
        // Reads the report only when an earlier crash has left crash.txt on disk.
        File crFile = new File(getPath() + fileName);
        if (crFile.exists()) {
        	postReport(crFile);
        }
	}
	
	/**
	 * Holds the crash file text most recently read by postReport.
	 */
	String result;
	/**
	 * Any message delivered to this Handler deletes the saved crash file. The no-argument Handler
	 * binds to the Looper of the thread that creates the CrashHandler, so that thread must have
	 * one.
	 */
	Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            File crFile = new File(getPath() + fileName);
            if (crFile.exists()) {
                crFile.delete();
            }
        }
    } ;
	
	private void postReport(File cr) {
		StringBuffer sb=new StringBuffer();
		try {
		 InputStreamReader ir = new InputStreamReader(new FileInputStream(cr) , "UTF-8");
		 BufferedReader br = new BufferedReader(ir);
		 String line="";
         // readLine strips line breaks, so the stored text has the trace lines joined with nothing
         // between them.
         while((line = br.readLine()) != null){
      	  sb.append(line);
         }
         result = sb.toString();
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendPreviousReportsToServer() {
	}
	
	/**
	 * 上传错误信息到服务器
	 */
	public void postError(final String errorStr) {
		// The report is built and sent on a new thread so that the network call stays off the
		// crashing thread.
		new Thread(new Runnable() {
			public void run() {
				
				String uuid = SystemInfoUtil.getUniqueID(mContext);
				
				BaiduLocationAPI mBaidu= BaiduLocationAPI.getInstance(mContext.getApplicationContext());

				String ip = SystemInfoUtil.getIpAddress(mContext);
				
				String error = null;
				try {
					// A fixed suffix is appended to the trace before URL-encoding. If encoding
					// fails, error stays null. The form entity below encodes the values again, so
					// the trace reaches the server encoded twice.
					error = URLEncoder.encode(errorStr + "198601011212", "UTF-8");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();

				}
				BasicNameValuePair _e = new BasicNameValuePair("e", error);

				System.out.println("error == " + error);
				
				BasicNameValuePair _t2 = new BasicNameValuePair("t2",UserData.getUserToken(mContext));
				BasicNameValuePair _s = new BasicNameValuePair("_s","1");
				BasicNameValuePair _uuid = new BasicNameValuePair("_uuid", uuid);
				BasicNameValuePair _ip = new BasicNameValuePair("_ip",ip);
				BasicNameValuePair _m = new BasicNameValuePair("m",UserData.getUserUID(mContext));
				BasicNameValuePair _mid = new BasicNameValuePair("mid",Common.getMid(mContext));

				BasicNameValuePair _av = new BasicNameValuePair("_av",SystemInfoUtil.getVersionCode(mContext));
				BasicNameValuePair _avn = new BasicNameValuePair("_avn",SystemInfoUtil.getVersionName(mContext));
				BasicNameValuePair _i = new BasicNameValuePair("_i",SystemInfoUtil.getUniqueID(mContext));
				// modelName
				BasicNameValuePair _pm = new BasicNameValuePair("_pm",SystemInfoUtil.getMODEL());
				BasicNameValuePair _pv = new BasicNameValuePair("_pv",SystemInfoUtil.getRELEASE());
				BasicNameValuePair _sw;
				BasicNameValuePair _sh;
				// If the screen size lookup fails, the width and height fall back to 0 so the
				// report is still sent.
				try{
					
					_sw = new BasicNameValuePair("_sw",String.valueOf(Common.getWidth(mContext)));
					_sh = new BasicNameValuePair("_sh",String.valueOf(Common.getHeight(mContext)));
				}catch(Exception e){
					_sw = new BasicNameValuePair("_sw","0");
					_sh = new BasicNameValuePair("_sh","0");
					e.printStackTrace();
				}
				BasicNameValuePair _ma = new BasicNameValuePair("_ma","1");
				BasicNameValuePair _ml = new BasicNameValuePair("_ml","1");
				BasicNameValuePair _x = new BasicNameValuePair("_x","");
				BasicNameValuePair _y = new BasicNameValuePair("_y","");
				BasicNameValuePair _mc = new BasicNameValuePair("_mc",SystemInfoUtil.getMacAddress(mContext));
				BasicNameValuePair _at = new BasicNameValuePair("_at",String.valueOf(Common.checkMall(mContext)));
				
				BasicNameValuePair _c;
				BasicNameValuePair _lo;
				BasicNameValuePair _la;
				BasicNameValuePair _addr;
				// Location fields are filled only when a fix with a city exists. Otherwise they
				// are sent as empty strings and 0 coordinates.
				if(mBaidu.mBDLocation!=null && mBaidu.mBDLocation.getCity()!=null){
				    _c = new BasicNameValuePair("_c",mBaidu.mBDLocation.getCity());
					_lo = new BasicNameValuePair("_lo",mBaidu.mBDLocation.getLongitude() + "");
					_la = new BasicNameValuePair("_la",mBaidu.mBDLocation.getLatitude() + "");
					_addr = new BasicNameValuePair("_addr",mBaidu.mBDLocation.getAddrStr() + "");
				}else{
					BaiduLocationAPI.getInstance(mContext);
					_c = new BasicNameValuePair("_c","");
					_lo = new BasicNameValuePair("_lo","0");
					_la = new BasicNameValuePair("_la","0");
					_addr = new BasicNameValuePair("_addr","");
				}
				
				// All fields go out together as one form body, in this fixed order.
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(_e);
				paramsList.add(_t2);
				paramsList.add(_s);
				paramsList.add(_uuid);
				paramsList.add(_ip);
				paramsList.add(_m);
				paramsList.add(_mid);
				paramsList.add(_av);
				paramsList.add(_avn);
				paramsList.add(_i);
				paramsList.add(_pm);
				paramsList.add(_pv);
				paramsList.add(_sw);
				paramsList.add(_sh);
				paramsList.add(_ma);
				paramsList.add(_ml);
				paramsList.add(_x);
				paramsList.add(_y);
				paramsList.add(_mc);
				paramsList.add(_at);
				paramsList.add(_c);
				paramsList.add(_lo);
				paramsList.add(_la);
				paramsList.add(_addr);
		
					try {
						HttpEntity entity = new UrlEncodedFormEntity(paramsList);
						HttpPost post = new HttpPost("https://openapi.crashlog.example/app/LogSystemError");
						post.setEntity(entity);
						HttpClient client = new DefaultHttpClient();
						// Network and HTTP failures are caught and printed, so a failed upload
						// does not throw again inside crash handling.
						HttpResponse response = client.execute(post);
						showResponseResult(response);

					}catch (Exception e) {						
		             e.printStackTrace();
		          }
				}
			}
			).start();
	}
	
	
	/**
	 * 显示请求结果，内容是字符串，在控制台输出
	 * @param response 服务器相应
	 */
	private void showResponseResult(HttpResponse response){
		// A null response is skipped. Otherwise the body is read in full, its lines are joined and
		// the result is printed to standard output.
		if(response==null){
			return;
		}
		HttpEntity httpEntity=response.getEntity();
		
		try {
			InputStream inputStream=httpEntity.getContent();
			BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
			String readLine="";
			String response_back="";
			while((readLine=reader.readLine())!=null){
				response_back+=readLine;
			}
            System.out.println("错误日志上传返回值 == " + response_back);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * External storage is used when it is mounted, and the system data directory otherwise. Both
     * paths end with a slash, so fileName can be appended directly.
     */
    private String getPath() {
    	String str="/Brinotra/crash/";
    	String crashPath;
		if (externalMemoryAvailable()) {
	        crashPath = Environment.getExternalStorageDirectory()
		    + str;
		}
		else {
			crashPath = Environment.getDataDirectory() + str;
		}
		return crashPath;
	}
    
    /**
     * 是否存在sd卡
     * @return
     */
    public static boolean externalMemoryAvailable() {
		   // Returns true only when the state is exactly MEDIA_MOUNTED, so read-only external
		   // storage counts as unavailable.
		   return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ;  
	}

}
