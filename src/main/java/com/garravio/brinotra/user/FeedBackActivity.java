/*
 * Collects free-text feedback and posts it to the server. initView puts a HeaderFragment into
 * feedback_title_v2 and hides the contact field. SetButton turns the right-hand header layout it
 * is given into a send button. A non-empty entry goes to addAppFeedBack, which shows a progress
 * dialog, records a behaviour event and posts the text. setFeedBack then parses the reply, closes
 * the dialog and, on success, clears the field and thanks the user.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.fragment.IChangeHeadRightButton;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈
 */
public class FeedBackActivity extends BaseFragmentActivity implements View.OnClickListener,IChangeHeadRightButton {

	final int ADDAPPFEEDBACK = 1;
	
	HeaderFragment headerFragment;

	TextView feedback_contact_v2;
	EditText feedback_content_v2;

	JSONObject jsonObj;
	Intent intent;
	LoadingDialog loadingDialog;
	private StringUtil mStringUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		mStringUtil = StringUtil.getInstance(this);
		initView();
	}

	private void initView() {
		getHeaderFragment();
		feedback_contact_v2 = (TextView) findViewById(R.id.feedback_contact_v2);
		feedback_content_v2 = (EditText) findViewById(R.id.feedback_content_v2);
		loadingDialog = new LoadingDialog();
		feedback_contact_v2.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
	}

	public void getHeaderFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The header fragment is created once and reused; replace under the tag "header" swaps the
		// same instance into the container instead of adding a second one.
		if (headerFragment == null) {
			headerFragment = HeaderFragment.newInstanceForChange(1, mStringUtil.getString(R.string.feedback_activity_feedback));
		}
		ft.replace(R.id.feedback_title_v2, headerFragment, "header");
		ft.commit();
	}

	/**
	 * 添加App反馈数据
	 * @param strContent
	 */
	public void addAppFeedBack(String strContent){

		// This dialog is shown without a cancel action and is closed either by setFeedBack or by
		// the error listener.
		loadingDialog.progressDialogShow(FeedBackActivity.this, mStringUtil.getString(R.string.feedback_activity_processing));

		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MallFeedbackAdd, getLocalClassName());
		// 请求参数
		Map<String, String> params = new HashMap<String, String>();
		// The only request parameter is "c", holding the text exactly as entered.
		params.put("c", strContent); // 反馈内容
		WebAPI.getInstance(FeedBackActivity.this).requestPost(Constant.ADD_APPFEEDBACK, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String output) {
				setFeedBack(output);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:"+error.getMessage());
				loadingDialog.progressDialogClose();
				// On a network error the dialog closes and a toast appears; the typed text is kept
				// so it can be sent again.
				Toast.makeText(FeedBackActivity.this, R.string.checkcallback_netword_anomaly, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	public void setFeedBack(String strJson) {
		try {
			jsonObj = new JSONObject(strJson);
			int code = CheckCallback.checkHttpResult(FeedBackActivity.this, jsonObj);
			// The dialog is closed whatever checkHttpResult returns; the text is cleared only on
			// code 1, so any other result leaves it in place for a resend.
			loadingDialog.progressDialogClose();
			if (code == 1) {
				feedback_content_v2.setText("");
				Toast.makeText(FeedBackActivity.this, R.string.feedback_activity_thanks, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	@Override
	public void SetButton(LinearLayout new_share) {
		// The right-hand area holds both an image and a text view; the image is hidden and the
		// text shows the send label.
		TextView title = ((TextView)new_share.findViewById(R.id.right_text));
		ImageView img = ((ImageView)new_share.findViewById(R.id.right_img));
		img.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.feedback_activity_send);
		new_share.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String strText = feedback_content_v2.getText().toString();
				System.out.println(strText);
				// Empty content gets an inline error and no request is made.
				if(TextUtils.isEmpty(strText)){
					feedback_content_v2.setError(mStringUtil.getString(R.string.feedback_activity_error));
				}else{
					addAppFeedBack(strText);
				}
			}
		});
	}
}
