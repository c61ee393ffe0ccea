/*
 * Asks the server for a promotion and, when one is returned, shows it as a full-screen image
 * dialog. getWfjEcouponEvent posts an empty parameter map, and a reply whose "m" is 1 passes the
 * activity id "aid" and image address "p" to showDialog. Network errors and unparsable replies are
 * dropped, so nothing is shown in those cases.
 */
package com.garravio.brinotra.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV4;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePortalDialog {
	private Context context;

	public HomePortalDialog(Context context) {
		this.context = context;
	}

	public void getWfjEcouponEvent() {
		Map<String, String> params = new HashMap<String, String>();
		WebAPI.getInstance(context).requestPost(Constant.WFJ_ECOUPON_EVENT,
				params, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Common.println("arg0:::::::::::::::::::::" + arg0);
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							// Any other "m" value, or a missing one (optInt gives 0), shows
							// nothing.
							if (jsonObject.optInt("m") == 1) {
								// The id is passed on unchanged as the details screen's "pid"
								// extra.
								int aid = jsonObject.optInt("aid");
								String pic = jsonObject.optString("p");
								showDialog(aid, pic);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
	}

	private void showDialog(final int aid, String pic) {
		final Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.home_portal_dialog, null);
		dialog.setContentView(view);
		// Outside taps are ignored too, so only the close icon or a content tap by a logged-in
		// user dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		// Swallow all key events so the dialog can only be closed via its buttons
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		});
		ImageView portalClose = (ImageView) dialog
				.findViewById(R.id.portal_close);
		final ImageView img = (ImageView) dialog.findViewById(R.id.img);
		// The image loads asynchronously after the dialog is built; download errors leave the
		// image view as the layout defines it.
		DownImage.getInstance(context).singleDownloadImgFull(pic,
				new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}

					@Override
					public void onResponse(
							com.android.volley.toolbox.ImageLoader.ImageContainer arg0,
							boolean arg1) {
						img.setImageBitmap(arg0.getBitmap());
					}
				});
		portalClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When the user is not logged in, the tap does nothing and the dialog stays open.
				if (UserUtil.isLogin(context)) {
					Intent intent;
					// ReleaseConfig decides which of the two details screens receives the activity
					// id.
					if (ReleaseConfig.isOldActivity(context)) {
						intent = new Intent(context,
								ActivitiesDetailsActivityV3.class);
					} else {
						intent = new Intent(context,
								ActivitiesDetailsActivityV4.class);

					}
					intent.putExtra("pid", aid);
					context.startActivity(intent);
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}
}
