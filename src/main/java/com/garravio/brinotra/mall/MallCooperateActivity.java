/*
 * Loads the mall's introduction and shows the name in the header, a phone number, a description, a
 * wide picture and a square logo. getView looks up the views and sizes both images from a third of
 * the screen width. getData then posts an empty parameter map to the introduction endpoint and
 * fills the views from the JSON reply, downloading the images at those same sizes. onClick reads
 * phoneNumber, logoUri and imgUri, which only the reply sets, so until the reply arrives those
 * clicks do nothing.
 */
package com.garravio.brinotra.mall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallCooperateActivity extends BaseActivity implements View.OnClickListener{
	private Header header;
	private NetworkImageView logo, img;
	private TextView info, tel;
	private String phoneNumber,strMallName,logoUri,imgUri;
	/**
	 * One third of the width from Common.getWidth. For a width of 1080, w is 360, the picture is
	 * sized 540 by 360 and the logo 360 by 360.
	 */
	int w;
	private LoadingView mLoadingView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_cooperate);
		getView();
		getData();
	}
	
	private void getView() {
		header = (Header) findViewById(R.id.header);
		logo = (NetworkImageView) findViewById(R.id.logo);
		img = (NetworkImageView) findViewById(R.id.img);
		info = (TextView) findViewById(R.id.info);
		tel = (TextView) findViewById(R.id.tel);
		mLoadingView = (LoadingView) findViewById(R.id.scheduled_loading);
		// getData uses mImageLoader, so it must be set here, before getData is called.
		mImageLoader = DownImage.getInstance(this).getImageLoader();
		setWidth();
		tel.setOnClickListener(this);
		header.setLeftClickListener(this);
	}

	private void setWidth() {
		w = Common.getWidth(this) / 3;
		ViewTreeObserver vtoImg = img.getViewTreeObserver();
		ViewTreeObserver vtoLogo = logo.getViewTreeObserver();
		// The picture's size is set in a layout listener that removes itself on its first call, so
		// it runs once. The logo's size is set immediately.
		vtoImg.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				img.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				LinearLayout.LayoutParams imgLp = (LinearLayout.LayoutParams) img.getLayoutParams();
				imgLp.width = w+w/2;
				imgLp.height = w;
				img.setLayoutParams(imgLp);
			}
		});
		// The cast requires the logo's parent to be a LinearLayout; any other parent throws
		// ClassCastException.
		LinearLayout.LayoutParams logoLp = (LinearLayout.LayoutParams) logo.getLayoutParams();
		logoLp.width = w;
		logoLp.height = w;
		logo.setLayoutParams(logoLp);
	}

	private ImageLoader mImageLoader;

	private void getData() {
		// The response handler hides this view before parsing the reply, while the error path only
		// logs the message.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(this).requestPost(Constant.GET_MALL_INTRODUCTION, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					mLoadingView.setVisibility(View.GONE);
					JSONObject jsonObject = new JSONObject(response);
					// "m" is 1 when the response carries data
					boolean m = jsonObject.getInt("m") == 1 ? true : false;
					// This runs before the m check, so a reply without "d" throws JSONException
					// even when m is not 1. That exception is caught and printed.
					JSONObject data = jsonObject.getJSONObject("d");
					if (m != false) {
						strMallName = data.getString("n");
						header.setHeaderText(strMallName+getResources().getString(R.string.mall_cooperate_activity_brief_introduction));//商场名称，介绍
						phoneNumber = data.getString("tl");//商场电话号码
						tel.setText(getResources().getString(R.string.mall_cooperate_activity_phone)+phoneNumber);//商场电话号码
						info.setText(data.getString("d"));//商场介绍
						// getString throws if "p" is absent. An empty value skips the download and
						// leaves imgUri null, so clicking the picture does nothing.
						if(!TextUtils.isEmpty(data.getString("p"))){
							imgUri = data.getString("p");
							DownImage.getInstance(MallCooperateActivity.this).batchDownloadImg(mImageLoader, img, imgUri,w+w/2, w, 1);
						}
						if(!TextUtils.isEmpty(data.getString("l"))){
							logoUri = data.getString("l");
							DownImage.getInstance(MallCooperateActivity.this).batchDownloadImg(mImageLoader, logo, logoUri,w, w, 0);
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
	
	@Override
	public void onClick(View v) {
		// Each branch records a user action through Common.uploadBehavior before it opens a
		// picture or dials.
		if (v.getId() == R.id.new_back) 
			finish();
		else if(v.getId() == R.id.logo){
			if(!TextUtils.isEmpty(logoUri)){
				Common.uploadBehavior(getApplicationContext(),UserActions.UserActionEnum.ShowBigPicAdd, this.getLocalClassName());
				DownImage.getInstance(this).viewPhotos(logoUri);
			}
		} else if(v.getId() == R.id.img){
			if(!TextUtils.isEmpty(imgUri)){
				Common.uploadBehavior(getApplicationContext(),UserActions.UserActionEnum.ShowBigPicAdd, this.getLocalClassName());
				DownImage.getInstance(this).viewPhotos(imgUri);
			}
		} else if(v.getId() == R.id.tel){
			if(!TextUtils.isEmpty(phoneNumber)){
				Common.uploadBehavior(getApplicationContext(),UserActions.UserActionEnum.PhoneCall, this.getLocalClassName());
				// The "tl" value may hold several numbers separated by commas. For example, "a,b"
				// becomes a two-element array, which is passed to callPhone.
				String[] pNums = phoneNumber.split(",");
				Common.callPhone(pNums, this);
			}
		}
	}
}
