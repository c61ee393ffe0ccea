/*
 * Captures a photo for an Activity or Fragment and uploads it. openCamera has the camera app write
 * to a fixed file under folder, getBitmap decodes that file and uploadImg sends it. All three use
 * the same path from getFullPath. The caller's result handler, with request code TAKEPHOTO,
 * decides when the photo is ready.
 */
package com.garravio.brinotra.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.volley.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class TakeAPhotograph {
	
	public final static int TAKEPHOTO = 1;
	private String strImageName = "brinotra.jpg"; 
	private Activity mActivity;
	private Fragment fragment;
	private String folder = "";
	private AlertDialog choosePic;

	public TakeAPhotograph(Activity mActivity, String strImageName, String folder) {
		this.strImageName = strImageName;
		this.mActivity = mActivity;
		this.folder = folder;
	}
	
	/**
	 * When built from a Fragment, mActivity stays null, and uploadImg passes the Fragment's
	 * Activity to WebAPI.getInstance.
	 */
	public TakeAPhotograph(Fragment fragment, String strImageName, String folder) {
		this.strImageName = strImageName;
		this.fragment = fragment;
		this.folder = folder;
	}
	
	public Bitmap getBitmap(){
		String strImageFullName = getFullPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves each side, so a 4000 x 3000 photo decodes to 2000 x 1500.
		// decodeFile returns null when the file is absent.
		options.inSampleSize = 2;
		Bitmap bitmap = BitmapFactory.decodeFile(strImageFullName, options);
		return bitmap;
	}
	
	/**
	 * Works on a new thread: uploadFile sends the file, then its returned value is posted under
	 * parametersName to url. If that value is empty, no post is made and neither listener is
	 * called. The returned string is always empty.
	 */
	public String uploadImg(final String parametersName, final String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener){

		if(!TextUtils.isEmpty(getFullPath())){
			// Prefers the stored Activity and falls back to the Fragment's host, read here on the
			// calling thread.
			final Activity activity = (mActivity != null || fragment == null) ? mActivity : fragment.getActivity();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					String p = WebAPI.getInstance(activity).uploadFile(getFullPath(),"mc");

					Map<String, String> map = new HashMap<String, String>();
					map.put(parametersName,p );
					Common.println(":::::::::::::::" +p);

					if (!TextUtils.isEmpty(p)) {
						WebAPI.getInstance(activity).requestPost(url, map, listener, errorListener);
					}
				}
			}).start();
				
		  }

		return "";
	}
	
	private String getFullPath(){
		Common.println(":::::::::"+getPath() + "/" + strImageName);
		return getPath() + "/" + strImageName;
	}
	
	private String getPath(){
		String headPath = "";
		if (externalMemoryAvailable()) {
			// folder is appended directly to the storage root, so /photos gives root/photos. The
			// data directory is used when external storage is not mounted.
			headPath = Environment.getExternalStorageDirectory() +folder ;
		} else {
			headPath = Environment.getDataDirectory() +folder;
		}
		
		return headPath;
	}
	
	public static boolean externalMemoryAvailable() {
	    return android.os.Environment.getExternalStorageState().equals(
	    		android.os.Environment.MEDIA_MOUNTED);
	}

	@SuppressLint("NewApi")
	public void openCamera(){
				File hdfile = new File(getPath());
				
				if(!hdfile.exists()){
					hdfile.mkdirs();
				}
				
			   	// The camera app writes the full-size image to the EXTRA_OUTPUT file. The result
			   	// goes to the Activity if one is set, else to the Fragment.
			   	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			   	intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(getPath(), strImageName)));
				
			   	try {
				   	if(mActivity != null){
				   		mActivity.startActivityForResult(intent, TAKEPHOTO);
				   	}else if(fragment != null){
				   		fragment.startActivityForResult(intent, TAKEPHOTO);
				   	}
			   	} catch (Exception e) {
			   		e.printStackTrace();
			   	}
	}
}
