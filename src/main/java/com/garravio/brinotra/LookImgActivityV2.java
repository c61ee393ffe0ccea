/*
 * Full-screen image viewer. onCreate reads either one image URL or a JSON array of images from the
 * intent, and creatJson turns either into a JSONArray of objects with url, name and details.
 * setAdapter shows them in a swipeable pager of zoomable PhotoViews and opens it at the intent's
 * position. The caption views show the selected page's name and details, each hidden when empty.
 */
package com.garravio.brinotra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.touchview.HackyViewPager;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class LookImgActivityV2 extends BaseActivity {

	private String strImgURL = "";

	private String strJsonArray;

	private int position = 0;

	private TextView txtDownSize;

	private ViewPager mViewPager;

	private JSONArray imgJsonArray;
	private TextView text;
	private TextView details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_img);

		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		text = (TextView) findViewById(R.id.text);
		details=(TextView) findViewById(R.id.details);
		Intent intent = getIntent();
		strImgURL = intent.getStringExtra("url");
		strJsonArray = intent.getStringExtra("json");
		position = intent.getIntExtra("position", 0);
		// A non-empty url wins over json; with neither, no adapter is set and the pager stays
		// blank.
		if (!TextUtils.isEmpty(strImgURL)) {
			creatJson(1, strImgURL);
		} else if (!TextUtils.isEmpty(strJsonArray)) {
			creatJson(2, strJsonArray);
		}
	}

	/**
	 * tag 1 wraps a single URL in a one-element array with empty name and details, so both
	 * captions end up hidden; tag 2 parses str as the whole array.
	 */
	private void creatJson(int tag, String str) {

		if (tag == 1) {
			try {
				imgJsonArray = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("url", str);
				jsonObject.put("name", "");
				jsonObject.put("details", "");
				imgJsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (tag == 2) {
			try {
				// On a parse failure imgJsonArray becomes an empty array, so the pager stays
				// empty.
				imgJsonArray = new JSONArray(str);
			} catch (JSONException e) {
				e.printStackTrace();
				imgJsonArray = new JSONArray();
			}
		}
		setAdapter(imgJsonArray);
	}

	private void setAdapter(JSONArray jsonArray) {
		if (imgJsonArray != null && imgJsonArray.optJSONObject(0) != null) {
			// Captions are only set when element 0 exists and is an object.
			JSONObject jsonObject = imgJsonArray.optJSONObject(0);
			if(TextUtils.isEmpty(jsonObject.optString("name"))){
				text.setVisibility(View.GONE);
			}else{
				text.setVisibility(View.VISIBLE);
				text.setText(jsonObject.optString("name"));
			}
			if(TextUtils.isEmpty(jsonObject.optString("details"))){
				details.setVisibility(View.GONE);
			}else{
				details.setVisibility(View.VISIBLE);
				details.setText(jsonObject.optString("details"));
			}
		}
		mViewPager.setAdapter(new SamplePagerAdapter(LookImgActivityV2.this,
				jsonArray));
		// The listener is attached before setCurrentItem, so moving to a non-zero position fires
		// onPageSelected and replaces the element-0 captions set above. For position 0 no
		// selection event occurs, and those captions are already correct.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// The check is >=, so position equal to length() passes and optJSONObject returns
				// null; the pager only selects indexes below getCount(), so in practice this stays
				// in range.
				if (imgJsonArray != null
						&& imgJsonArray.length() >= position) {
					JSONObject jsonObject = imgJsonArray.optJSONObject(position);
					if(TextUtils.isEmpty(jsonObject.optString("name"))){
						text.setVisibility(View.GONE);
					}else{
						text.setVisibility(View.VISIBLE);
						text.setText(jsonObject.optString("name"));
					}
					if(TextUtils.isEmpty(jsonObject.optString("details"))){
						details.setVisibility(View.GONE);
					}else{
						details.setVisibility(View.VISIBLE);
						details.setText(jsonObject.optString("details"));
					}
				}
			}
		});

		// Skipped for an empty array; ViewPager clamps a position past the last page to the last
		// page.
		if (jsonArray.length() >= 1) {
			mViewPager.setCurrentItem(position);
		}

	}

	/**
	 * Builds one PhotoView per array element on demand; the view itself is the page key, which is
	 * why isViewFromObject compares by identity.
	 */
	static class SamplePagerAdapter extends PagerAdapter {

		private JSONArray jsonArray;
		
		private ImageLoader mImageLoader;
		private LayoutInflater mInflater;
		private Context context;


		public SamplePagerAdapter(Context context,
				JSONArray jsonArray) {
			this.jsonArray = jsonArray;
			this.context = context;
			mImageLoader = DownImage.getInstance(context).getImageLoader();
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			final PhotoView photo = new PhotoView(container.getContext());
			JSONObject jsonObject = jsonArray.optJSONObject(position);
			Common.println("jsonObject:" + jsonObject);
			String url =  jsonObject.optString("url");
			
			
			url=DownImage.getInstance(context).getURLpng2jpg(url);
			url=Common.getNormalImgURL(context, url);
			// Volley's ImageLoader can call onResponse first with a null bitmap when the image is
			// not cached and again once it has loaded, hence the null check.
			mImageLoader.get(url, new ImageLoader.ImageListener() {
				
				@Override
				public void onErrorResponse(VolleyError arg0) {
					
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer resp, boolean arg1) {
					if(resp.getBitmap() != null){
						photo.setImageBitmap(resp.getBitmap());
					}
				}
			});

			container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photo;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added and returned as the page key.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

	}
}
