/*
 * Sends the user's check-in request and reports the result, after an optional single location fix
 * has decided the indoor flag. indoorSign is the only entry point: it routes either to clickSignIn
 * or to sign. clickSignIn is the user-triggered path; it shows a loading dialog and opens the
 * record screen. sign is the silent path; it shows a full-screen result dialog only on a
 * successful check-in. Both send the indoor flag in the im field. Per-instance busy flags stop a
 * second request of the same kind while one is pending.
 */
package com.garravio.brinotra.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.user.checkin.MySignActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivono.sdk.bean.LocationInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowSignDialogV2 {

    /**
     * Holds the result dialog built by showDialog; dialogDismiss does nothing until one has been
     * shown.
     */
    private Dialog dialog = null;
    /**
     * Created fresh for each click sign-in request and closed in both the success and the error
     * callback.
     */
    private LoadingDialog clickSignInDialog;
    /**
     * Static, so it is shared across all instances. It is set to true on an indoor fix and back
     * to false on an outdoor fix.
     */
    public static boolean isIndoor = false;

    /**
     * Each flag is set before its request is sent and cleared in that request's success or error
     * callback. A repeat call on the same instance while a request is pending is ignored. The two
     * paths have separate flags, so one of each can be pending at once.
     */
    private  boolean isClickSigning = false;
    private  boolean isSigning = false;

    public void dialogDismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Fills the full-screen layout from the response fields photo, msg, notice and title.
     * optString turns a missing field into an empty string, so the matching view shows nothing.
     */
    private void showDialog(final Context context, final JSONObject jObj,
                            View.OnClickListener close, View.OnClickListener showLog) {
        dialog = new Dialog(context, R.style.FullScreenDialog);

        dialog.setContentView(R.layout.sign_checkin_dialog);
        ImageView checkImg = dialog.findViewById(R.id.checkin_img);
        TextView checkTitle = dialog.findViewById(R.id.checkin_title);
        TextView checkInfo = dialog.findViewById(R.id.checkin_info);
        TextView checkNotice = dialog.findViewById(R.id.checkin_notice);
        TextView checkCancel = dialog.findViewById(R.id.checkin_cancel_btn);
        TextView checkShowLog = dialog.findViewById(R.id.checkin_show_log);
        String url = jObj.optString("photo");
        String info = jObj.optString("msg");
        String notice = jObj.optString("notice");
        String title = jObj.optString("title");
        checkInfo.setText(info);
        checkNotice.setText(notice);
        checkTitle.setText(title);

        // The photo is requested as a square a third of the screen width: a 1080 px screen gives
        // 360 x 360. No download starts when photo is absent or empty.
        int width = Common.getWidth(context) / 3;

        if (!TextUtils.isEmpty(url)) {
           DownImage.getInstance(context).singleDownloadImg(checkImg, url, width, width, 0);
        }

        checkCancel.setOnClickListener(close);
        // The string resource is wrapped in u tags so Html.fromHtml renders the record link
        // underlined.
        checkShowLog.setText(Html.fromHtml("<u>" + context.getResources().getString(R.string.show_sign_dialog_v2_check_attendance_record) + "</u>"));

        checkShowLog.setOnClickListener(showLog);

        dialog.show();
    }


    /**
     * With location enabled, it waits for one fix, stops location updates and records the fix in
     * isIndoor before sending. With location disabled, it sends at once using whatever isIndoor
     * holds from an earlier call. isClickSign picks clickSignIn when true and sign otherwise.
     */
    public void indoorSign(final Context context, final boolean isClickSign, final View.OnClickListener close,
                           final View.OnClickListener showLog,final StartActivityUtil.SignSuccessLinstener signSuccessListener){
        boolean isLocation = Common.isLocation(context);
        if (isLocation) {
            SingleLocation.getInstance(context).requestLocation(new SingleLocation.SingleLocationListener() {
                @Override
                public void onSingleLocationLocation(boolean isIndoorLocation, LocationInfo coordinate) {
                    SingleLocation.getInstance(context).stopLocation();

                    if (isIndoorLocation) {
                        // An indoor fix with a null coordinate leaves isIndoor unchanged and sends
                        // no request at all.
                        if (coordinate != null) {
                            isIndoor = true;
                            if (isClickSign) {
                                clickSignIn(context, close, showLog,signSuccessListener);
                            } else {
                                sign(context, close, showLog);
                            }
                        }
                    } else {
                        isIndoor = false;
                        if (isClickSign) {
                            clickSignIn(context, close, showLog,signSuccessListener);
                        } else {
                            sign(context, close, showLog);
                        }
                    }
                }
            });

        } else {
            if (isClickSign) {
                clickSignIn(context, close, showLog,signSuccessListener);
            } else {
                sign(context, close, showLog);
            }
        }

    }


    private void clickSignIn(final Context context, final View.OnClickListener close,
                             final View.OnClickListener showLog, final StartActivityUtil.SignSuccessLinstener signSuccessListener) {
        if (!isClickSigning) {
            isClickSigning = true;
            clickSignInDialog = new LoadingDialog();
            // Cancelling the loading dialog only dismisses it; the request keeps running and
            // isClickSigning stays true until a callback arrives.
            clickSignInDialog.progressDialogShow(context,context.getResources().getString(R.string.show_sign_dialog_v2_loading), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            String url = Constant.USER_CHECKIN;
            Map<String, String> map = new HashMap<>();
            // im is 1 after an indoor fix and 0 otherwise.
            if (isIndoor) {
                map.put("im", "1");
            } else {
                map.put("im", "0");
            }

            WebAPI.getInstance(context).requestPost(url, map,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                               // The flag and loading dialog are reset before parsing, so both are
                               // released even when the body is not valid JSON.
                               isClickSigning = false;
                               clickSignInDialog.progressDialogClose();
                            Common.println("签到:" + response);
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // Unlike sign, this path takes the status from
                                // CheckCallback.checkHttpResult rather than from the raw m field.
                                int m = CheckCallback.checkHttpResult(context,jObj);
                                String title = jObj.optString("title");
                                String msg = jObj.optString("msg");
                                int ischeckin = jObj.optInt("ischeckin");

                                // On status 1 the record screen opens with the whole response as
                                // its data extra. The success listener runs first, and only when
                                // ischeckin is 1. Any other status leaves the user where they are.
                                if(m == 1){
                                    if(ischeckin == 1) {
                                       signSuccessListener.onSignSuccess();
                                    }
                                    Intent mySignIntent = new Intent(context, MySignActivity.class);
                                    mySignIntent.putExtra("data",jObj.toString());
                                    context.startActivity(mySignIntent);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            isClickSigning = false;
                            clickSignInDialog.progressDialogClose();
                            if (error.networkResponse != null)
                                Common.println("::sign::" + error.networkResponse.statusCode);
                        }
                    });
        }
    }


    /**
     * Silent sign-in with no progress indicator. The request is sent through the application
     * context; the captured context is used only to build the dialog.
     */
    private void sign(final Context context, final View.OnClickListener close, final View.OnClickListener showLog) {
        if (!isSigning) {
            isSigning = true;
            String url = Constant.USER_CHECKIN;
            Map<String, String> map = new HashMap<>();
            if (isIndoor) {
                map.put("im", "1");
            } else {
                map.put("im", "0");
            }

            WebAPI.getInstance(BrinotraApplication.getInstance().getApplicationContext()).requestPost(url, map,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            isSigning = false;
                            Common.println("签到:" + response);
                            try {
                                JSONObject jObj = new JSONObject(response);
                                int m = jObj.optInt("m");
                                String title = jObj.optString("title");
                                int ischeckin = jObj.optInt("ischeckin");
                                // All three conditions must hold, for example m 1, a non-empty
                                // title and ischeckin 1. A reply with ischeckin 0 shows nothing.
                                if (m == 1 && !TextUtils.isEmpty(title) && ischeckin == 1) {
                                    if (context != null) {
                                        showDialog(context, jObj, close, showLog);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            isSigning = false;
                            // Failure is only logged, and only when the error carries a network
                            // response; the user sees nothing.
                            if (error.networkResponse != null)
                                Common.println("::sign::" + error.networkResponse.statusCode);
                        }
                    });
        }
    }
}
