/*
 * Shows a full-screen ad image named by the imgUrl extra, then opens MainActivity and finishes. It
 * leaves when the user taps skip, about 4 seconds after the image appears, when the image fails to
 * load, or after 5 seconds if no image has shown. Tapping the image with a non-empty url opens it
 * in NewWebViewActivity and returns to main once that activity reports back. isShow and isClicked
 * let the timed exits stand down once another path has taken over.
 */
package com.garravio.brinotra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * 广告界面
 */
public class AdvertisementActivity extends BaseActivity implements View.OnClickListener {

	private ImageView advertisementImage;
	private TextView advertisementSkip;

	private String url = "";
	private String imgUrl = "";
	/**
	 * Request code that marks the web view's result in onActivityResult.
	 */
	private static int ADVERTI = 12345;
	private boolean isShow = false;

	/**
	 * Set by either tap; it stops the 4-second close from also opening main.
	 */
	private boolean isClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.advertisement);

		url = this.getIntent().getStringExtra("url");
		imgUrl = this.getIntent().getStringExtra("imgUrl");
		advertisementImage = (ImageView) this.findViewById(R.id.advertisement_image);
		advertisementSkip = (TextView) this.findViewById(R.id.advertisement_skip);

		advertisementImage.setOnClickListener(this);
		advertisementSkip.setOnClickListener(this);
		setAdverIMG();

	}

	/**
	 * 获取广告图片
	 */
	private void setAdverIMG() {
		final long startTime=System.currentTimeMillis();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Fallback on a background thread: after 5 s, main opens unless the image has
					// already shown or failed.
					Thread.sleep(5000);
				} catch (InterruptedException e) {e.printStackTrace();}

				if(!isShow) {
					startMain();
				}
			}
		}).start();

		// With no imgUrl, only the 5-second fallback leaves this screen.
		if(!TextUtils.isEmpty(imgUrl)){
            DownImage.getInstance(this).singleDownloadImg(imgUrl, Common.getWidth(this), Common.getHeight(this), new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					isShow = true;
					startMain();
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
					// Volley's ImageLoader may answer first with a null bitmap while the request
					// is still running, so only a real bitmap shows the ad.
					if(null!=response.getBitmap()){
						advertisementSkip.setVisibility(View.VISIBLE);
						advertisementImage.setVisibility(View.VISIBLE);
						Bitmap bitmap = response.getBitmap();
						advertisementImage.setImageBitmap(bitmap);
						isShow = true;

						/**
						 * 为保证广告界面停留的时间在4秒左右，此处进行对接口返回数据的时间与固定的滞留时间的计算
						 */
						long endTime=System.currentTimeMillis();
						long sum=endTime-startTime;
						// Keeps the ad up about 4 seconds in total. Example: a load taking 1500 ms
						// schedules the close 2500 ms later. A load taking 4000 ms or more
						// closes at once.
						if(sum<4000){
							Handler handler = new Handler();
							handler.postDelayed(new Runnable(){
								public void run(){
									if(!isClicked) {
										startMain();
									}
								}
							}, 4000-sum);
						}else if(!isClicked){
							startMain();
						}
					}
				}
			});
		}
	}

	private void startMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the ad from the back stack, so pressing back from main doesn't return
		// here.
		this.finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.advertisement_image) {
			if (!TextUtils.isEmpty(url)) {
				isClicked = true;

				Intent intent = new Intent(this, NewWebViewActivity.class);
				intent.putExtra("preActivity", this.getLocalClassName());
				intent.putExtra("url", url);
				this.startActivityForResult(intent, ADVERTI);
			}
		} else if (v.getId() == R.id.advertisement_skip) {
			isClicked = true;
			startMain();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADVERTI) {
			// Any result code returns to main.
			startMain();
		}
	}
}
