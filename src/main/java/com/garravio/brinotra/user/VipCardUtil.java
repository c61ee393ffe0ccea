/*
 * Fetches a user's membership cards from the server by phone number, card id or both, and shows a
 * cancelable loading dialog while the request runs. All three public methods lead into one request
 * builder. It leaves out empty parameters, posts to GET_USER_CARD and, when the response check
 * returns 1, hands the "d" array to the caller's listener. The dialog is dismissed on success, on
 * network error and when the user cancels.
 */
package com.garravio.brinotra.user;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipCardUtil {
    private LoadingDialog dialog;
    private Activity mActivity;

    public VipCardUtil(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Called only after the server response passes the result check; never on network failure, a
     * check result other than 1, or unparsable JSON.
     */
    public interface SelectVipCardListener {
        void onSelectVipCardListener(JSONArray jsonArray);
    }

    public void getUserVipCardInfoByPhone(String phone, SelectVipCardListener selectVipCardListener) {
        getUserVipCardInfo(phone,"",selectVipCardListener);
    }

    public void getUserVipCardInfoByCardID(String cardID, SelectVipCardListener selectVipCardListener) {
        getUserVipCardInfo("",cardID,selectVipCardListener);
    }

    public void getUserVipCardInfoByPhoneAndCardID(String phone, String cardID, SelectVipCardListener selectVipCardListener) {
        getUserVipCardInfo(phone,cardID,selectVipCardListener);
    }

    private void getUserVipCardInfo(String phone, String cardId, final SelectVipCardListener selectVipCardListener) {
        dialog = new LoadingDialog();
        // Cancelling dismisses the dialog and drops every pending request under the GET_USER_CARD
        // tag, so the listener is not reached.
        dialog.progressDialogShowIsCancelable(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.progressDialogDismiss();
                WebAPI.getInstance(mActivity).cancelAllByTag(Constant.GET_USER_CARD);
            }
        });

        Map<String, String> map = new HashMap<>();
        // Empty or null values are left out rather than sent blank, so the phone-only and
        // card-only lookups each send one key.
        if (!TextUtils.isEmpty(phone)) {
            map.put("b", phone);
        }
        if (!TextUtils.isEmpty(cardId)) {
            map.put("c", cardId);
        }
        WebAPI.getInstance(mActivity).requestPost(Constant.GET_USER_CARD, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.progressDialogDismiss();
                Common.println(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int m = 0;
                    JSONArray jsonArray = null;
                    // Only this mid value passes the extra argument 6000 to the result check;
                    // apart from that, both branches handle the result the same way.
                    if (Common.getMid(mActivity).equals("109")) {
                        m = CheckCallback.checkHttpResult(mActivity, jsonObject,6000);
                        if (m == 1) {
                            // optJSONArray gives null when "d" is absent or not an array, and that
                            // null is passed to the listener unchanged.
                            jsonArray = jsonObject.optJSONArray("d");
                            selectVipCardListener.onSelectVipCardListener(jsonArray);
                        }
                    }else {
                        m = CheckCallback.checkHttpResult(mActivity, jsonObject);
                        if (m == 1) {
                            jsonArray = jsonObject.optJSONArray("d");
                            selectVipCardListener.onSelectVipCardListener(jsonArray);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.progressDialogDismiss();
            }
        });
    }
}
