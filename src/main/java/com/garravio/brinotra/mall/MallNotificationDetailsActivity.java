/*
 * Shows one mall notification chosen by the nid extra. onCreate reads the id, setupViews binds the
 * views and a retry action, and getNotificationDetails posts the id and hands the reply to
 * getResult. getResult fills the title, time and content, and when a picture URL is present it
 * loads a 100×100 version on a background thread and makes the image open the full picture.
 */
package com.garravio.brinotra.mall;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallNotificationDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout btnBack;
	private TextView txtHeader;
	private TextView txtTitle;
	private TextView txtTime;
	private TextView txtContent;
	private ImageView imageView;
	public Drawable mDrawable = null;
	private LoadingView mLoadingView;

	private final int GET_DETAILS = 1;
	public final int DOWNLOAD_ACTIVITIES = 2;
	/**
	 * Defaults to 0 when the extra is missing and is sent unchanged as ntid.
	 */
	private int nid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mall_notificationdetails);

		nid = getIntent().getIntExtra("nid", 0);

		setupViews();

		getNotificationDetails();
	}

	protected void setupViews() {
	    mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getNotificationDetails();
			}
		});
		btnBack = (LinearLayout) findViewById(R.id.new_back);
		txtHeader = (TextView) findViewById(R.id.text);
		txtHeader.setText(getResources().getString(R.string.mall_notification_details_activity_mall_notification));
		txtTitle = (TextView) findViewById(R.id.mall_notifucationdetails_title);
		txtTime = (TextView) findViewById(R.id.mall_notifucationdetails_time);
		txtContent = (TextView) findViewById(R.id.mall_notifucationdetails_content);
		imageView = (ImageView) findViewById(R.id.mall_notifucationdetails_photo);
		btnBack.setOnClickListener(this);
	}

	protected void getNotificationDetails() {
		// The loading view is shown again on each call, including retries from its failure click.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("ntid", (nid) + "");
		WebAPI.getInstance(this).requestPost(Constant.GET_NOTIFICATIONDETAILS,map,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				getResult(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:" + error.getMessage());
				mLoadingView.setShowLoading(false);
			}
		});

	}

	protected void getResult(String response) {
		try {
			JSONObject jObj = new JSONObject(response);
			// getInt and getString throw JSONException when a field is missing; the exception is
			// only logged.
			int status = jObj.getInt("m");
			if (status == 1) {
				JSONObject model = jObj.getJSONObject("d");
				txtTitle.setText(model.getString("n"));
				txtTime.setText(model.getString("t"));
				txtContent.setText(model.getString("c"));
				final String imgURL = model.getString("p");

				// Skips the picture when p is empty or the text "null", which getString returns
				// for a JSON null value.
				if (!"".equals(imgURL) && !"null".equals(imgURL)) {
					imageView.setVisibility(View.VISIBLE);
					// The tag keeps the raw URL for the full-size view, while the thumbnail is
					// fetched from the resized URL that getFullImgURL builds.
					imageView.setTag(imgURL);
					downLoadImg(Common.getFullImgURL(imgURL, 100, 100, 1));
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final String imgUrl = String.valueOf(v.getTag());
							Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd,getLocalClassName());
							DownImage.getInstance(MallNotificationDetailsActivity.this).viewPhotos(imgUrl);
						}
					});
				}
				// Success hides the loading view completely; a status other than 1 switches it to
				// its failure state.
				mLoadingView.setVisibility(View.GONE);
			} else {
				mLoadingView.setShowLoading(false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	protected void downLoadImg(final String imgURL) {
		// The download runs off the UI thread; the drawable goes into mDrawable and is applied on
		// the UI thread through runOnUiThread. Any exception is logged and the image stays empty.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					mDrawable = ImageUtil.getDrawableFromUrl(imgURL);
					MallNotificationDetailsActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageView.setImageDrawable(mDrawable);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
