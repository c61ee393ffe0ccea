/*
 * Turns a scanned QR code into a print-menu request. QRCodeUtil splits the code into key/value
 * pairs, and only codes whose "m" value is "2002" go further. For a logged-in user, sid, pn and an
 * optional sn are posted to PRINT_MENU behind a cancellable loading dialog. A CheckCallback result
 * of 1 shows a success toast and fires the registered FoodQRCallBack; any other result toasts the
 * server's message. Codes with no "m" or a different "m", or without sid or pn, get the "scan the
 * right code" toast. The success path calls callBack directly, so setOnCallBackListener must be
 * called before printMenu.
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
import com.garravio.brinotra.util.app.UserUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodQRUtil {
    public FoodQRCallBack callBack;
    private Context context;
    public static final int PRINT_MUNU_OK = 9000;
    /**
     * Kept as a field so the dialog's own click listener and both request callbacks can dismiss
     * it; each printMenu call replaces it.
     */
    private LoadingDialog printDialog;

    public FoodQRUtil(Context context) {
        this.context = context;
    }

    public interface FoodQRCallBack {
        void FoodCallBack();
    }

    public void setOnCallBackListener(FoodQRCallBack callBack) {
        this.callBack = callBack;
    }

    public void printMenu(String qrCode) {
        QRCodeUtil qu = new QRCodeUtil(context);
        HashMap<String, String> qrMap = qu.resolveResult(qrCode);

        // Starts empty, so an empty map skips the loop and falls through to the final toast.
        String m = "";
        // Every pass reads the same "m" key, so for a non-empty map m ends as qrMap.get("m"),
        // which may be null; TextUtils.isEmpty treats null as empty.
        for (int i = 0; i < qrMap.size(); i++) {
            m = qrMap.get("m");
            Common.println("m:" + m);
        }

        if (!TextUtils.isEmpty(m)) {
            if (m.equals("2002")) {
                // When no user is logged in nothing further happens and no toast is shown.
                if (UserUtil.isLogin(context)) {
                    String sid = qrMap.get("sid");
                    String sn = qrMap.get("sn");
                    String pn = qrMap.get("pn");

                    // The dialog is shown before sid and pn are checked, which is why the else
                    // branch below has to dismiss it.
                    printDialog = new LoadingDialog();
                    printDialog.progressDialogShowIsCancelable(context, context.getResources().getString(R.string.food_qr_util_handling), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            printDialog.progressDialogDismiss();
                        }
                    });
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("pn", pn);
                    map.put("sid", sid);
                    // sn is only sent when the code carried one; pn and sid are put even when
                    // null, but the request goes out only when both are non-empty.
                    if (sn != null) {
                        map.put("sn", sn);
                    }
                    Common.println("pn==" + pn);
                    Common.println("sid==" + sid);
                    Common.println("sn==" + sn);
                    if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(pn)) {
                        WebAPI.getInstance(context).requestPost(Constant.PRINT_MENU, map, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Common.println(response);
                                JSONObject jsonObject;
                                try {
                                    // Dismissing before parsing means a body that throws
                                    // JSONException still closes the dialog.
                                    printDialog.progressDialogDismiss();
                                    jsonObject = new JSONObject(response);
                                    // This m is the result code and hides the scanned m; 1 means
                                    // success.
                                    int m = CheckCallback.checkHttpResult(context, jsonObject);
                                    if (m == 1) {
                                        Toast.makeText(context, context.getResources().getString(R.string.food_qr_util_print_menu_success), Toast.LENGTH_LONG).show();
                                        callBack.FoodCallBack();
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
                                // Network errors are only logged, so the user sees the dialog
                                // close with no message.
                                printDialog.progressDialogDismiss();
                                Common.println("error:" + error.getMessage());
                            }
                        });
                    } else {
                        printDialog.progressDialogDismiss();
                        Toast.makeText(context, context.getResources().getString(R.string.food_qr_util_scan_right_qr_code), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.food_qr_util_scan_right_qr_code), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.food_qr_util_scan_right_qr_code), Toast.LENGTH_LONG).show();
        }
    }
}
