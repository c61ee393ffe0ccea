/*
 * Entry points for sign-in: each call builds a fresh ShowSignDialogV2 and runs its indoorSign, and
 * the two public methods differ only in the isClickSign value. The close and record-link listeners
 * passed in act on that same instance, so they dismiss the dialog it showed.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.NewWebViewActivity;

public class SignUtil {

    /**
     * 点击签到提示框
     */
    public static void clickSign(final Context context, final StartActivityUtil.SignSuccessLinstener signSuccessListener) {

        // Nothing happens for a logged-out user. The context must be an Activity, because its
        // class name is sent with the behaviour event.
        if (UserUtil.isLogin(context)) {
            Common.uploadBehavior(context, UserActions.UserActionEnum.SignInAlert, ((Activity) context).getLocalClassName());
            sign(context,true,signSuccessListener);
        }

    }

    /**
     * 进入应用签到
     */
    public static void sign(final Context context, final StartActivityUtil.SignSuccessLinstener signSuccessListener) {
        sign(context, false, signSuccessListener);
    }


    private static void sign(final Context context, boolean isClickSign, final StartActivityUtil.SignSuccessLinstener signSuccessListener) {
        final ShowSignDialogV2 ssd = new ShowSignDialogV2();
        ssd.indoorSign(context, isClickSign, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssd.dialogDismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssd.dialogDismiss();
                // Builds the record page address from user/checkinlist, with mid, m and type
                // filled from Common.getMid, the user UID and Common.checkMall. The calling
                // Activity's class name goes along as preActivity.
                String url = Constant.APP_LAPP_URL + "user/checkinlist";
                url = String.format(url + "?mid=%s&m=%s&type=%s", Common.getMid(context),
                        UserData.getUserUID(context), Common.checkMall(context));
                Intent intent = new Intent(context, NewWebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("preActivity", ((Activity) context).getLocalClassName());
                ((Activity) context).startActivity(intent);
            }
        },signSuccessListener);
    }
}
