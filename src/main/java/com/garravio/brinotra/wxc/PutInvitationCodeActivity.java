/*
 * Lets the user type an invitation code and submit it, with an explanatory web page shown below.
 * onCreate looks up the views before loading the page and wiring the button, since both steps use
 * those fields. WebViewAchieve loads the page from Constant.APP_LAPP_URL plus an introduction
 * path. Its listeners here are empty apart from the share one, which only logs. Tapping the
 * confirm button posts the code to Constant.USER_X_INVITATION_CODE and shows a toast on success.
 */
package com.garravio.brinotra.wxc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.WebViewAchieve;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.TemplateFour;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PutInvitationCodeActivity extends SNSActivity implements View.OnClickListener {

    private TextView btnSure;
    private EditText editText;
    private WebView webView;
    private Header header;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_put_invitation_code);
        initUi();
        initWebView();
        setOnClickListener();
    }

    private void setOnClickListener() {
        btnSure.setOnClickListener(this);
    }

    private void initUi() {
        btnSure = (TextView) findViewById(R.id.btn_sure);
        editText = (EditText) findViewById(R.id.et_invitation_code);
        webView = (WebView) findViewById(R.id.wb_what_is_invitation_code);
        header = (Header) findViewById(R.id.header);
        header.setHeaderText(R.string.put_invitation_code);
        // The header's left click is sent to onClick, whose new_back branch closes the screen.
        header.setLeftClickListener(this);
        header.setLineGone();
    }

    private void initWebView() {
        // Most listeners are empty, so clicks, load progress, title changes and header setup from
        // the page have no effect on this screen.
        new WebViewAchieve(this, webView, Constant.APP_LAPP_URL + "Custom/HR/Introduction"
                , new HomeWidgetUtil.IClickListener() {
            @Override
            public void clickListener(JSONObject jsonObject) {

            }
        }, new TemplateFour.IDataLoadCompletedLinstener() {
            @Override
            public void onDataLoadCompleted(int progress) {

            }

            @Override
            public void onHXServiceLinstener(String haveHXService, String im) {

            }
        }, new TemplateFour.ITitleChangedLinstener() {
            @Override
            public void onTitleChanged(String title) {

            }
        }, new WebViewAchieve.IShareListener() {
            @Override
            public void onShare(final String sr, final String wr, final String wu, final String au, final String imgUrl, final String title, final String callbackFunctionNameJs) {
                String s = "javascript:" + callbackFunctionNameJs + "()";
                // Share requests from the page are only logged, with each of their fields.
                Common.println("sr:" + sr + ":wr:" + wr + ":wu:" + wu + ":au:" + au + ":imgUrl:" + imgUrl + ":title:" + title);
            }
        }, new WebViewAchieve.OnHeaderInitListener() {
            @Override
            public void onHeaderInit(Map<String, String> map) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sure) {
            useInvitationCode();
        } else if (v.getId() == R.id.new_back) {
            finish();
        }
    }

    @SuppressLint("HandlerLeak")
    private String code1;
    private LoadingDialog dialog;

    private void useInvitationCode() {
        Map<String, String> map = new HashMap<>();
        code1 = editText.getText().toString();
        // Empty input only shows a long toast and sends no request.
        if (TextUtils.isEmpty(code1)) {
            Toast.makeText(this, "请输入邀请码", Toast.LENGTH_LONG).show();
        } else {
            map.put("code", code1);

            // The text is sent as typed, without trimming, under the key code.
            WebAPI.getInstance(this).requestPost(Constant.USER_X_INVITATION_CODE, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        try {
                            // The inner catch keeps an exception from checkHttpResult apart from a
                            // JSON parse failure; both are only logged.
                            int m = CheckCallback.checkHttpResult(PutInvitationCodeActivity.this, jsonObject);
                            if (m == 1) {
                                Common.println("code1");
                                // Only a result of 1 shows the success toast; it uses the
                                // application context, and the screen stays open.
                                Toast.makeText(getApplicationContext(), "邀请码使用成功", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors are only logged, so the user gets no toast in that case.
                    Common.println("error:" + error.getMessage());
                }
            });
        }

    }
}
