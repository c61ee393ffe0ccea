/*
 * Lets the signed-in user fetch a share link and redeem an invitation code. onCreate wires the
 * views and then posts to GET_X_INVITATION_CODE behind a loading dialog. A successful reply fills
 * url and desc, which the share row later hands to the inherited share method. The confirm button
 * posts the edit field's text to USER_X_INVITATION_CODE and shows a toast when CheckCallback
 * reports success. The text1 row opens an introduction page in the web view. Until the first fetch
 * succeeds, url and desc stay null.
 */
package com.garravio.brinotra.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationCodeActivity extends SNSActivity implements View.OnClickListener{
    private Header header;
    private LinearLayout shareFruit;
    private TextView btnSure;
    private TextView whatInvitationCode;
    private EditText editText;
    private LoadingDialog dialog;
    /**
     * Share link and text, set only by a successful getInvitationCode reply and null before that.
     */
    private String url;
    private String desc;
    /**
     * The code last submitted, read from editText each time the confirm button is pressed.
     */
    private String code;
    @SuppressLint("HandlerLeak")
    protected static final int ONE = 100;
    protected static final int TWO = 101;
    protected static final int YI = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activities_invitation_code);
    	initUi();
    	setOnClickListener();
    	// Runs after initUi so the views are bound; the request is asynchronous, so onCreate
    	// returns before any reply.
    	getInvitationCode();    	
    }
    
	private void setOnClickListener() {
        shareFruit.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        whatInvitationCode.setOnClickListener(this);
    }
	
	private void initUi() {
		shareFruit = (LinearLayout) findViewById(R.id.share_fruit);
		btnSure = (TextView) findViewById(R.id.btn_sure);
		editText = (EditText) findViewById(R.id.et_invitation_code);
		header = (Header) findViewById(R.id.header);
        header.setHeaderText(R.string.invitation_code);
        header.setLeftClickListener(this);
        header.setLineGone();
        whatInvitationCode = (TextView) findViewById(R.id.text1);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.share_fruit) {
			// desc and url are each passed twice to fill share's four arguments; a click before
			// the fetch completes passes nulls.
			share(desc, desc, url, url);
		}else if(v.getId() == R.id.btn_sure) {
			useInvitationCode();
		}else if (v.getId() == R.id.new_back) {
			finish();
		}else if (v.getId() == R.id.text1) {
			toWeb();
		}
	}
	
	/**
	 * 跳转到H5
	 */
	private void toWeb() {
		Intent intent=new Intent(this,NewWebViewActivity.class);
		// The page path is appended to the shared APP_LAPP_URL base; NewWebViewActivity receives
		// it in the "url" extra.
		intent.putExtra("url", Constant.APP_LAPP_URL+"Custom/HR/introduce");
		startActivity(intent);
	}


	private void useInvitationCode() {
		Map<String,String> map = new HashMap<String,String>();
		code = editText.getText().toString();
		// An empty field shows a toast and sends nothing; the text is not trimmed, so
		// whitespace-only input is sent as is.
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "请输入邀请码", Toast.LENGTH_LONG).show();
		}else {
			map.put("code", code);
			WebAPI.getInstance(this).requestPost(Constant.USER_X_INVITATION_CODE, map, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							try {
								// Only a result of 1 shows the success toast; any other value
								// leaves this screen unchanged.
								int i = CheckCallback.checkHttpResult(InvitationCodeActivity.this, object);
								if(i == 1) {
									Common.println("code1");
										Toast.makeText(getApplicationContext(), "邀请码使用成功", Toast.LENGTH_LONG).show();
								}
								} catch (Exception e) {
								e.printStackTrace();
							}
						}  catch (JSONException e) {
							e.printStackTrace();
						}
				}
			}, new Response.ErrorListener() {						
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network failures are only logged, with no message to the user.
					Common.println("error:"+error.getMessage());
				}
			});
		}
	}

	private void getInvitationCode() {
		// A new dialog is stored in the field on every call so that both callbacks can close it.
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this);
		Map<String,String> map = new HashMap<String,String>();
		WebAPI.getInstance(this).requestPost(Constant.GET_X_INVITATION_CODE, map, new Response.Listener<String>() {
			
			@Override							
			public void onResponse(String response) {
				// Closed before parsing, so the dialog goes away even when the reply is not valid
				// JSON.
				dialog.progressDialogClose();
					try {
						JSONObject object = new JSONObject(response);
						try {
							int i = CheckCallback.checkHttpResult(InvitationCodeActivity.this, object);
							if(i == 1) {
								// optJSONObject gives null when "d" is missing; the dereference
								// then throws, the inner catch logs it, and url and desc keep
								// their previous values.
								url = object.optJSONObject("d").optString("url");
								desc = object.optJSONObject("d").optString("desc");
							}
							} catch (Exception e) {
							e.printStackTrace();
						}
					}  catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}, new Response.ErrorListener() {						
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On error the dialog closes but url and desc stay as they were, null on first
				// load.
				dialog.progressDialogClose();
			}
		});	
	}
}
