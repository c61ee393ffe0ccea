/*
 * Watches the SMS content provider and, on each change, reads the first row of the inbox and runs
 * a pattern from a string resource over its body. Every match whose first capture group is
 * non-empty goes to the registered OnServiceResultListener. A client binds, takes the service from
 * MsgBinder.getService() and calls setOnServiceResultListener; until then results are dropped.
 */
package com.garravio.brinotra.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.garravio.brinotra.R;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听服务类
 */
public class SMSService extends Service{

	private OnServiceResultListener onServiceResultListener;

	private SmsObserver smsObserver;
	
	@Override
	public void onCreate() {
		// This watches every SMS change, including sent and draft messages, and not only the
		// inbox; the observer is unregistered when the service is destroyed.
		smsObserver = new SmsObserver(new Handler());
		getContentResolver().registerContentObserver(
			Uri.parse("content://sms/"),
			true, smsObserver
		);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
		super.onDestroy();
	}
	
	public void setOnServiceResultListener(OnServiceResultListener onServiceResultListener){
		this.onServiceResultListener = onServiceResultListener;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder, but all of them return this same service instance.
		return new MsgBinder();
	}
	
	
	public class MsgBinder extends Binder{
		public SMSService getService() {
			return SMSService.this;
		}
	}
	
	/**
	 * 短信监听类
	 */
	private final class SmsObserver extends ContentObserver{

		public SmsObserver(Handler handler) {
			super(handler);
		}
		
		public void onChange(boolean selfChange) {
			// Every change re-reads the inbox from scratch, so an unrelated SMS change can report
			// the same result again.
			sendMsg();
		}
		
		/**
		 * 读取最新一条收件箱短信，将匹配结果回调给监听器
		 */
		private void sendMsg() {  
            Cursor cur = getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);  
            if (cur != null && cur.moveToFirst()) {  
                String msg_str="";  
                msg_str = cur.getString(cur.getColumnIndex("body"));  
                
                // The resource pattern must define at least one capturing group, since group(1) is
                // read for every match.
                Pattern p= Pattern.compile(getResources().getString(R.string.sms_service_valid_time));
                Matcher m = p.matcher(msg_str);
                // One body can hold several matches, and each non-empty one triggers its own
                // callback.
                while (m.find()) {  
                	MatchResult mr = m.toMatchResult();
                	if(!TextUtils.isEmpty(mr.group(1))){
                		if(onServiceResultListener!=null){
                			onServiceResultListener.onResult(mr.group(1));
                		}
                	}
                }
            }  
            // Closed on every path, including when the inbox is empty and moveToFirst returns
            // false.
            if (cur != null) {  
                cur.close();  
            }  
		}
		
	}

}
