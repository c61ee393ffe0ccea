/*
 * Guides the user to join the Wi-Fi network named by the "ssid" intent extra, then authenticates
 * the device with a portal once that network is connected. onCreate binds the views and, after a
 * short delay, slides an indicator image under a title before showing the settings panel. Tapping
 * the settings row registers a broadcast receiver at most once and opens system settings. When the
 * receiver sees a connected network whose SSID contains the target, it posts one of two portal
 * requests and can finish the activity with a result code. onDestroy unregisters the receiver.
 */
package com.garravio.brinotra.internet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * V3版本Wifi认证
 */
public class WifiAuthActivityV3 extends BaseActivity implements View.OnClickListener {

    /**
     * Target network name; shown in the header and labels, and matched as a substring against the
     * connected SSID.
     */
    private String ssid;
    private Header header;
    private TextView wifiAuthWaitText;
    private LinearLayout wifiSetting;
    private TextView wifiListText;
    private TextView ssidText;
    /**
     * Stays null until the first portal response; the success path always creates a new one, and
     * the error path reuses any existing one.
     */
    private LoadingDialog dialog = null;
    private View layoutWifiAuthSetting;

    private ImageView wifiAuthSettingTitle;
    private ImageView wifiTranslationTitle;
    private ImageView wifiAuthTitle;
    /**
     * Null until the settings row is first tapped; the null check in onClick keeps it from being
     * registered twice.
     */
    private WifiBroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_auth_v2);
        ssid = getIntent().getStringExtra("ssid");

        getView();
        setOnClickListener();
        getData();
    }

    @Override
    protected void onDestroy() {
        // Stops network broadcasts once the activity is gone, so the receiver no longer calls
        // finish or shows toasts for it.
        new Receiver().unWifiRegisterBoradcastReceiver(this, mBroadcastReceiver);
        super.onDestroy();
    }

    private void getView() {
        header = (Header) findViewById(R.id.header);
        // The SSID is appended directly after the connect string, with no separator.
        header.setHeaderText(getResources().getString(R.string.wifi_auth_activity_v3_connect) + ssid);

        layoutWifiAuthSetting = findViewById(R.id.layout_wifi_auth_setting);
        wifiAuthWaitText = (TextView) findViewById(R.id.wifi_auth_wait_text);
        wifiTranslationTitle = (ImageView) findViewById(R.id.wifi_translation_title);
        wifiAuthSettingTitle = (ImageView) findViewById(R.id.wifi_auth_setting_title);
        wifiAuthTitle = (ImageView) findViewById(R.id.wifi_auth_title);
        wifiSetting = (LinearLayout) findViewById(R.id.wifi_setting);
        wifiListText = (TextView) findViewById(R.id.wifi_list);

        ssidText = (TextView) findViewById(R.id.ssid);
        ssidText.setText(ssid);
        // The SSID follows the choose prompt and is closed with a full-width bracket.
        wifiListText.setText(getResources().getString(R.string.wifi_auth_activity_v3_choose) + ssid + "】");
    }

    private void setOnClickListener() {
        header.setLeftClickListener(this);
        wifiSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closing through new_back sets no result, so the caller gets the default result.
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.wifi_setting) {
            // After the first tap the receiver already exists, so repeated taps only reopen
            // settings.
            if (mBroadcastReceiver == null) {
                mBroadcastReceiver = new WifiBroadcastReceiver();
                new Receiver().wifiRegisterBoradcastReceiver(this, mBroadcastReceiver);
            }
            new WifiAuthUtilV2(this).saveLog(WifiAuthUtilV2.TAG + "打开了系统设置页面");
            // Opens the settings root, not a Wi-Fi page. The activity stays on the back stack and
            // its receiver keeps listening while settings is shown.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);

        }
    }

    private void getData() {
        // Positions and widths read below stay 0 until layout has run, so they are read in a
        // posted task 10 ms later rather than in onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Centres the indicator under the settings title. For example, a title at x=100
                // with width 200 and an indicator of width 40 give 100 + (100 - 20) = 180. The
                // widths are halved with integer division.
                float x = wifiAuthSettingTitle.getX() + (wifiAuthSettingTitle.getWidth() / 2 - wifiTranslationTitle.getWidth() / 2);
                startTranslateAnimation(x, new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The waiting text is swapped for the settings panel only after the slide
                        // finishes.
                        wifiAuthWaitText.setVisibility(View.GONE);
                        layoutWifiAuthSetting.setVisibility(View.VISIBLE);
                    }
                });
            }

        }, 10);

    }

    /**
     * Posts an empty form to the URL from WifiAuthUtil.getPortalUrl. Either outcome shows a
     * one-button dialog, and the activity finishes only when the dialog reports state 1.
     */
    private void mixcAuth() {

        WebAPI.getInstance (WifiAuthActivityV3.this).requestPost(WifiAuthUtil.getPortalUrl("http://www.baidu.com?isAppClient=1"), new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog = new LoadingDialog();
                if (!TextUtils.isEmpty(response)) {
                    response = response.trim();
                }
                Common.println("返回参数:" + response + ":::");
                String msg = "";
                // Only an exact "0" after trimming counts as failure. For example, " 0\n" fails,
                // while "1" or any other text succeeds.
                final boolean failed = response.equals("0");
                if (failed) {
                    msg = getResources().getString(R.string.wifi_auth_setting_mixc_error);
                } else {
                    msg = getResources().getString(R.string.wifi_auth_setting_mixc_complete);
                }
                dialog.alertDialogCallback(WifiAuthActivityV3.this, "", msg,
                        "确定", new LoadingDialog.CallbackListener() {

                            @Override
                            public void callback(int state) {

                                if (state == 1) {
                                    // The caller gets WIFI_AUTH_SUCDESS on success and
                                    // RESULT_CANCELED on failure.
                                    setResult(failed ? RESULT_CANCELED : WifiAuthUtil.WIFI_AUTH_SUCDESS);
                                    finish();
                                }
                            }
                        });

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog == null) {
                    dialog = new LoadingDialog();
                }
                String msg = getResources().getString(R.string.wifi_auth_setting_mixc_error);
                dialog.alertDialogCallback(WifiAuthActivityV3.this, "", msg,
                        "确定", new LoadingDialog.CallbackListener() {

                            @Override
                            public void callback(int state) {

                                if (state == 1) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }
                        });
            }
        });

    }

    /**
     * x is a horizontal offset in pixels from the image's current position. The slide runs once
     * for 1500 ms.
     */
    private void startTranslateAnimation(float x, Animation.AnimationListener animationListener) {
        Common.println("wifiAuthSettingTitle:" + x);
        TranslateAnimation animation = new TranslateAnimation(0, x, 0, 0);
        animation.setDuration(1500);
        animation.setRepeatCount(0);
        wifiTranslationTitle.setAnimation(animation);
        // The image's layout position never changes, so fillAfter is what keeps it drawn at the
        // end point.
        animation.setFillAfter(true);
        animation.startNow();
        animation.setAnimationListener(animationListener);
    }

    /**
     * An inner class, so it can read the activity's target ssid and call setResult and finish on
     * it.
     */
    class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Common.println("action:" + intent.getAction());
            // Signal strength changes arrive on the same registration and are ignored.
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                // 信号强度变化不处理
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo netWorkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // A disconnect is only logged; no state changes.
                if (netWorkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    System.out.println("wifi网络连接断开");
                } else if (netWorkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    // This local is the currently connected SSID and hides the target field, which
                    // is reached through WifiAuthActivityV3.this.
                    String ssid = SystemInfoUtil.getSSID(context);
                    System.out.println("连接到网络 " + WifiAuthActivityV3.this.ssid);
                    new WifiAuthUtilV2(context).saveLog(WifiAuthUtilV2.TAG + "连接到的网络" + WifiAuthActivityV3.this.ssid);
                    // Substring match: a target of "Cafe" also accepts a connected "Cafe-5G".
                    if (ssid.contains(WifiAuthActivityV3.this.ssid)) {
                        // A mid of "188" takes the mixcAuth path. Any other mid posts the device
                        // IMEI and Wi-Fi IP as userName and userIp.
                        if (Common.getMid(context).equals("188")) {
                            mixcAuth();
                        } else {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("userName", SystemInfoUtil.getIMEI(context));
                            map.put("userIp", SystemInfoUtil.getLocalIpAddressByWifi(context));
                            WebAPI.getInstance (context).requestPost(WifiAuthUtil.getPortalUrl("http://10.0.0.10:8081/BjjrjPort/BjjrjApp"), map, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Common.println("金融街认证结果：" + response);
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        // An errorNumber of 1 finishes with the success result.
                                        // Any other errorNumber shows e_d as a toast if present. A
                                        // reply without errorNumber does nothing, and the screen
                                        // stays open.
                                        if (json.has("errorNumber")) {
                                            if (json.optInt("errorNumber") == 1) {
                                                WifiAuthActivityV3.this.setResult(WifiAuthUtil.WIFI_AUTH_SUCDESS);
                                                finish();
                                            } else if (json.has("e_d")) {
                                                String error = json.optString("e_d");
                                                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A reply that isn't JSON is only printed, and the
                                        // activity stays open.
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {

                                // Request errors are ignored, so only a later CONNECTED broadcast
                                // sends the request again.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });
                        }
                    }
                }
            }

        }

    }

}
