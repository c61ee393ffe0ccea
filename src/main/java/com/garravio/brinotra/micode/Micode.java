/*
 * Runs a bitmap through the native codeAccess routine, posts the resulting bytes to the
 * Constant.WFJ_POSTER endpoint and returns the server's reply as text. While this happens it shows
 * a loading dialog, closes it and may show a toast, each through runnables posted to the UI thread
 * that share the dialog field. The upload is blocking network I/O, which Android does not allow on
 * the main thread.
 */
package com.garravio.brinotra.micode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Micode {
	
	/**
	 * Returns "" when codeAccess yields null or any step of the upload throws; otherwise returns
	 * the raw reply. The show runnable is posted before any close runnable, so the UI thread
	 * creates dialog before a later runnable reads it.
	 */
	public String enginePoster(final Activity context,Bitmap bmpsrc){
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dialog = new LoadingDialog();
				dialog.progressDialogShow(context,"正在识别...");
			}
		});
		String strResult="";
		// bmpsrc 为需要识别的 原始bmp图 
		byte[] recResult=codeAccess(bmpsrc);
		Common.println("enginePoster");
		if (recResult!=null) {
			try {

				// A non-200 response makes getInputStreamByPost return null, so is.read() throws
				// and the catch below shows the "service unavailable" toast and closes the dialog.
				InputStream is = Micode.getInputStreamByPost(Constant.WFJ_POSTER, recResult);
				StringBuffer b = new StringBuffer();
				int ch;
				// Each byte becomes one char of the same value, so only single-byte replies such
				// as "0" come back unchanged.
				while ((ch = is.read()) != -1) {
					b.append((char) ch);
				}
				
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dialog.progressDialogClose();
					}
				});
				strResult=b.toString();
				// A reply of exactly "0" leaves the dialog closed and adds a toast asking the user
				// to aim at the poster; the "0" is still returned.
				if(strResult.equals("0")){
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(context, "请对准海报进行识别。", Toast.LENGTH_SHORT).show();
						}
					});
				}
				Common.println("strResult == "+strResult);
				
			} catch (Exception e) {
				e.printStackTrace();
				
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(context, "暂时无法提供服务，请稍后再试", Toast.LENGTH_SHORT).show();
						dialog.progressDialogClose();
					}
				});
			}
		}
		
	
		// When codeAccess returns null, the loading dialog posted above is closed on this
		// path.
		if (recResult==null) {
			context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dialog.progressDialogClose();
				}
			});
		}
		return strResult;
	}
	
	/**
	 * Sends recResult as the raw body of an application/octet-stream POST with a 6-second connect
	 * timeout. Returns the response stream only for status 200 and null for any other status; I/O
	 * errors propagate to the caller.
	 */
	public static InputStream getInputStreamByPost(String urlPath, byte[] recResult)
			throws Exception {

		URL url = new URL(urlPath);
		// 同HttpGet方式一样也要使用的是openConnection方法
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// 设置数据输出流是否打开
		conn.setDoOutput(true);
		// 设置数据输入流是否打开
		conn.setDoInput(true);
		// 设置HTTP请求的类型
		conn.setRequestMethod("POST");
		// POST方式不能进行缓存
		conn.setUseCaches(false);
		// 设置请求是否遵从重定向
		conn.setInstanceFollowRedirects(true);
		// 设置连接超时时间6秒
		conn.setConnectTimeout(6000);
		// 设置HTTP请求头的Content-Type值
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		// 设置HTTP请求头的Connection值
		conn.setRequestProperty("Connection", "Keep-Alive");
		// 以下方式关联java对象和Http数据包---流
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		// 写数据（传送图片数据）
		dos.write(recResult);
		// 发送数据
		dos.flush();
		// 关闭数据流
		dos.close();

		// The first getResponseCode call completes the request; HttpURLConnection keeps the
		// status, so the later calls do not send it again.
		Common.println("code == "+conn.getResponseCode());
		Common.println("code == "+conn.getResponseMessage());
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		return null;

	}

	/**
	 * Assigned on the UI thread by the first posted runnable and read by every later runnable of
	 * the same call.
	 */
	private LoadingDialog dialog;
	
	/**
	 * A null result skips the upload entirely; enginePoster then only closes the dialog.
	 */
	public native static byte[] codeAccess(Bitmap bmpsrc);

	static {
		// Runs once when the class initializes; a load failure is only logged, so a later
		// codeAccess call would throw UnsatisfiedLinkError.
		try {
			System.loadLibrary("engineAccess");
		} catch (UnsatisfiedLinkError e) {
			Log.e("JNI",
					"WARNING: Could not load libengineAccess.so");
		}
	}

}
