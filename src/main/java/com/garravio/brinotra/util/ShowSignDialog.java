/*
 * Performs a user check-in and shows the result. indoorAndSign can take one location fix to decide
 * whether the user is indoors, and stores that in the static isIndoor. sign posts the flag to the
 * check-in endpoint, and on a successful reply showDialog builds a full-screen dialog from the
 * response fields. The caller supplies the close and record-link click handlers, and dialogDismiss
 * closes the dialog last shown by this instance.
 */
package com.garravio.brinotra.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.location.SingleLocation;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.brivono.sdk.bean.LocationInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowSignDialog {
	
	/**
	 * Static, so the value is shared by all instances. It is set from each location fix and
	 * reported as "im" on check-in.
	 */
	public static boolean isIndoor = false;
	
	/**
	 * Holds only the latest dialog. Each successful check-in replaces it, so dialogDismiss can
	 * close only the newest one.
	 */
	private Dialog dialog;
	public ShowSignDialog() {
		super();
	}
	
	/**
	 * 签到窗口消失
	 */
	public void dialogDismiss(){
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	
	/**
	 * 签到
	 * @param context
	 */
	private void sign(final Context context,final View.OnClickListener close , final View.OnClickListener showLog){
		Map<String, String> data = new HashMap<String, String>();
		// The flag is read at send time. When location is off, it carries whatever the last fix
		// left, from this or another instance, or false if no fix has run.
		if (isIndoor) {
			data.put("im", "1");
		} else {
			data.put("im", "0");
		}
		WebAPI.getInstance(BrinotraApplication.getInstance().getApplicationContext()).requestPost(Constant.USER_CHECKIN, data, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Common.println("签到:" + response);
				try {
					JSONObject jObj = new JSONObject(response);
					int status = jObj.optInt("m");
					String title = jObj.optString("title");
					// The dialog opens only when "m" is 1 and "title" is non-empty. optInt gives 0
					// for a missing or non-numeric "m", so such replies show nothing.
					if (status == 1 && !TextUtils.isEmpty(title)) {
						if (context != null) {
							showDialog(context, jObj, close, showLog);
						}
					}
				} catch (JSONException e) {
					// A reply that is not JSON is only logged; no dialog opens and no callback
					// reaches the caller.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures without an HTTP response, such as timeouts, carry no status code and
				// are not logged.
				if (error.networkResponse != null) {
					Common.println("::sign::" + error.networkResponse.statusCode);
				}
			}
		});
	}
	
	
	/**
	 * 显示dialog
	 * @param context
	 * @param jObj
	 */
	private void showDialog(Context context ,JSONObject jObj, final View.OnClickListener close, final View.OnClickListener showLog){
		dialog = new Dialog(context, R.style.FullScreenDialog);
		dialog.setContentView(R.layout.sign_checkin_dialog);
		final ImageView checkImg = (ImageView) dialog.findViewById(R.id.checkin_img);
		TextView checkTitle = (TextView) dialog.findViewById(R.id.checkin_title);
		TextView checkInfo = (TextView) dialog.findViewById(R.id.checkin_info);
		TextView checkNotice = (TextView) dialog.findViewById(R.id.checkin_notice);
		TextView checkCancel = (TextView) dialog.findViewById(R.id.checkin_cancel_btn);
		TextView checkShowLog = (TextView) dialog.findViewById(R.id.checkin_show_log);
		
		String photo = jObj.optString("photo");
		String msg = jObj.optString("msg");
		String notice = jObj.optString("notice");
		String title = jObj.optString("title");
		
		checkInfo.setText(msg);
		checkNotice.setText(notice);
		checkTitle.setText(title);
		
		if (!TextUtils.isEmpty(photo)) {
			// The image loads asynchronously and is set on the dialog's view when it arrives. A
			// failed download leaves the layout's default image.
			DownImage.getInstance(context).singleDownloadImgFull(photo, new ImageLoader.ImageListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer image, boolean flag) {
					Bitmap bm = image.getBitmap();
					if (bm != null) {
						checkImg.setImageBitmap(bm);
					}
				}
			});
		}
		checkCancel.setOnClickListener(close);
		// The label is wrapped in <u> and parsed by Html.fromHtml so that it shows underlined.
		checkShowLog.setText(Html.fromHtml("<u>" + context.getResources().getString(R.string.show_sign_dialog_check_attendance_record) + "</u>"));
		checkShowLog.setOnClickListener(showLog);
		dialog.show();
	}
	
	/**
	 * 判断是否室内，并签到
	 * @param context
	 */
	public void indoorAndSign(final Context context,final View.OnClickListener close, final View.OnClickListener showLog){
		boolean isLocation = Common.isLocation(context);
		if (isLocation) {
			SingleLocation singleLocation = SingleLocation.getInstance(context);
			singleLocation.requestLocation(new SingleLocation.SingleLocationListener() {
				
				@Override
				public void onSingleLocationLocation(boolean isIndoorLocation,
						LocationInfo coordinate) {
					// The fix is one-shot: location updates stop on the first callback, before the
					// check-in is sent.
					SingleLocation singleLocation = SingleLocation.getInstance(context);
					singleLocation.stopLocation();
					// An indoor fix with a null coordinate sends no check-in at all. An outdoor
					// fix always sends one, with isIndoor cleared first.
					if (isIndoorLocation) {
						if (coordinate != null) {
							isIndoor = true;
							sign(context, close, showLog);
						}
					} else {
						isIndoor = false;
						sign(context, close, showLog);
					}
				}
			});
		} else {
			// With location off, the check-in goes out without a new fix and reuses the stored
			// isIndoor.
			sign(context, close, showLog);
		}
	}
}
