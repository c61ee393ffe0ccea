/*
 * Turns a scanned QR code into a movie ticket request. QRCodeUtil splits the code into pairs, and
 * when both "oid" and "id" are present they are posted to GET_TICKET_INFO behind a cancellable
 * loading dialog. A CheckCallback result of 1 shows a toast and calls the registered
 * MovieQRCallBack; any other result toasts the server's message. A code lacking either value gets
 * the "scan the right code" toast instead. setOnCallBackListener must be called before a request
 * succeeds, since the success path calls callBack directly.
 */
package com.garravio.brinotra.qr;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieQRUtil {
    /**
     * Held as a field so the cancel listener and both request callbacks can dismiss the dialog
     * shown for the current request.
     */
    private LoadingDialog dialog;
    private Context context;

    public MovieQRUtil(Context context) {
        this.context = context;
    }

    public interface MovieQRCallBack {
        /**
         * 获取成功
         */
        void MoviewCallBack();
    }

    MovieQRCallBack callBack;

    public void setOnCallBackListener(MovieQRCallBack callBack) {
        this.callBack = callBack;
    }

    public void getTicketInfo(String qrCode) {
        QRCodeUtil qu = new QRCodeUtil(context);
        HashMap<String, String> hMap = qu.resolveResult(qrCode);
        String id = hMap.get("id");
        String oid = hMap.get("oid");
        // Both values are required, e.g. a code with an oid but an empty id goes straight to the
        // else toast and sends nothing.
        if (!TextUtils.isEmpty(oid) && !TextUtils.isEmpty(id)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("oid", oid);
            map.put("id", id);
            dialog = new LoadingDialog();
            dialog.progressDialogShowIsCancelable(context, context.getResources().getString(R.string.movie_qr_util_handling), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.progressDialogDismiss();
                }
            });
            WebAPI.getInstance(context).requestPost(Constant.GET_TICKET_INFO, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Common.println(response);
                    JSONObject jsonObject;
                    try {
                        // Closed before parsing, so a malformed body that throws JSONException
                        // still removes the dialog.
                        dialog.progressDialogDismiss();
                        jsonObject = new JSONObject(response);
                        // 1 is the only success value; anything else is reported through the
                        // server's own message.
                        int m = CheckCallback.checkHttpResult(context, jsonObject);
                        if (m == 1) {
                            Toast.makeText(context, context.getResources().getString(R.string.movie_qr_util_get_tickets), Toast.LENGTH_LONG).show();
                            callBack.MoviewCallBack();
                        } else {
                            CheckCallback.Toast(context, jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged; the user sees the dialog close without a toast.
                    dialog.progressDialogDismiss();
                    Common.println("error:" + error.getMessage());
                }
            });
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.movie_qr_util_scan_right_qr_code), Toast.LENGTH_LONG).show();
        }

    }

}
