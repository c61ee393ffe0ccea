/*
 * Screen where the user types a feedback message for the mall and submits it. setupViews wires the
 * title bar's back and save buttons, plus a watcher that shows how many of the 2000 characters
 * remain. Save sends the text through postComment, and the reply goes to getResult. The save
 * button stays disabled from the start of a request until a reply or an error arrives, and a
 * successful reply sets result code 1 and closes the screen.
 */
package com.garravio.brinotra.mall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MallQACommentActivity extends BaseActivity {
	public LinearLayout back, share;
	public EditText edCommentContent;
	public TextView commentUrplus;
	/**
	 * Named like its type. A new dialog is created for each submission and closed by getResult or
	 * by the error listener.
	 */
	LoadingDialog LoadingDialog;
	private final int POST_COMMENT = 1;
	/**
	 * The remaining count is MAX_LENGTH minus the current text length, so 120 characters leave
	 * 1880.
	 */
	final int MAX_LENGTH = 2000;
	private int Rest_Length = MAX_LENGTH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_qa_comment);
		getIntent();
		setupViews();
	}

	public void setupViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		share = (LinearLayout) findViewById(R.id.new_share);

		// The share slot of the title bar serves as the save button, with its image hidden and a
		// text label shown instead.
		share.setVisibility(View.VISIBLE);

		ImageView img = (ImageView) findViewById(R.id.right_img);
		img.setVisibility(View.GONE);

		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(R.string.mall_qa_comment_activity_save);

		TextView text = (TextView) findViewById(R.id.text);
		text.setText(R.string.mall_qa_comment_activity_feedback_opinion);

		commentUrplus = (TextView) findViewById(R.id.comment_content_urplus);
		edCommentContent = (EditText) findViewById(R.id.comment_content);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemInfoUtil.closeBoard(MallQACommentActivity.this);
				finish();
			}
		});

		edCommentContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed after every edit, so pasted or deleted text updates the counter at
				// once; the label joins the prefix string, the number and the suffix string.
				Rest_Length = MAX_LENGTH
						- edCommentContent.getText().length();
				commentUrplus.setText(getResources().getString(
						R.string.mall_qa_comment_activity_surplus)
						+ Rest_Length
						+ getResources().getString(
								R.string.mall_qa_comment_activity_word));
			}

		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action is recorded on every tap, including taps with empty input.
				Common.uploadBehavior(getApplicationContext(),
						UserActions.UserActionEnum.MallQAAdd, getLocalClassName());
				// Empty input only shows a hint and sends nothing, while any single character,
				// including a space, passes.
				if (edCommentContent.getText().toString().length() < 1) {
					Toast.makeText(MallQACommentActivity.this,
							getResources().getString(R.string.mall_qa_comment_activity_write_comment),
							Toast.LENGTH_SHORT).show();
				} else {
					SystemInfoUtil.closeBoard(MallQACommentActivity.this);
					postComment();
				}
			}
		});

	}

	public void postComment() {
		// Disabled first so that repeated taps cannot send the same comment twice while the
		// request is pending.
		share.setEnabled(false);
		LoadingDialog = new LoadingDialog();
		LoadingDialog
				.progressDialogShow(
						this,
						getResources()
								.getString(
										R.string.mall_qa_comment_activity_saving));
		String strComment = edCommentContent.getText().toString();
		Map<String, String> map = new HashMap<String, String>();
		// The server receives the text under the form key "c".
		map.put("c", strComment);
		WebAPI.getInstance(this).requestPost(Constant.POST_MALL_QA, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						getResult(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						// 请求失败时关闭加载框并恢复提交按钮
						LoadingDialog.progressDialogClose();
						share.setEnabled(true);
					}
				});

	}

	public void getResult(String str) {
		try {
			// The dialog and button are restored before parsing, so a reply that is not valid
			// JSON, caught below, still leaves the screen usable.
			LoadingDialog.progressDialogClose();
			share.setEnabled(true);
			JSONObject jObj = new JSONObject(str);
			int m = CheckCallback.checkHttpResult(this, jObj);
			// Only a result of 1 counts as success; any other value keeps the screen open with the
			// text intact.
			if (m == 1) {
				this.setResult(1);
				Toast.makeText(
						MallQACommentActivity.this,
						getResources().getString(
								R.string.mall_qa_comment_activity_submit_success),
						Toast.LENGTH_LONG).show();
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Messages must carry the response text under the key "str", which then takes the same path as
     * a network reply. Built with the no-argument constructor, it runs on the looper of the thread
     * that creates the activity.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            String str=bd.getString("str");
            getResult(str);
        }
    };
}
