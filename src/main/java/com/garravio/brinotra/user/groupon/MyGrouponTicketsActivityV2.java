/*
 * Shows one group-buy coupon, identified by the "cid" intent extra, and lets the user verify it
 * with a password. onCreate binds the views, wires the click handlers and calls getData. The
 * getData response goes to parseJson, which fills the screen, stores the share links and ids, and
 * then asks the server whether password verification is supported for this coupon. The verify
 * button depends on both requests, and its dialog flow in showDialog and vertifyPwd sends the code
 * that parseJson stored in vcode; after a successful verification, mHandler closes the result
 * dialog two seconds later.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.EditDialog;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.GrouponStatusUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGrouponTicketsActivityV2 extends SNSFragmentActivity implements View.OnClickListener{

	private Header mHeader;
    private TextView mTicketName;
    private TextView mTicketNameText;
    private TextView mTotalPriceText;
    private ImageView mTicketQRImg;
    private TextView mTicketNumText;
    private TextView mEndTimeText;
    private TextView mUseRuleText;
    private TextView mTicketDetailText;
    private LoadingView mLoadingView;
	private View mTitleView;
    private TextView pwdVertifyBtn;

    /**
     * Read from the "s" key; the password button becomes visible only when this equals 1 and ih is
     * true.
     */
    private int cst = 0;	//券状态
    /**
     * Set only by a successful isSupportVertify response; it stays false if that request fails or
     * returns no success.
     */
    private boolean ih = false;		//是否支持口令核销
    private LoadingDialog mLoadingDialog;
    private EditDialog mEditDialog;
    /**
     * Holds the string returned by GrouponStatusUtil.qrText rather than the raw "v" value, and is
     * sent as "vcode" during verification; it is empty until parseJson succeeds.
     */
    private String vcode = "";		//券码

	// 分享内容
	private String shareUrl, sinaUrl, weixin, QQUrl;
	// 分享id
	private int gid;
	// 订单id
	private int oid;
	// 商品名称
	private String grouponName;
	// 团购券id
	private int cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_groupon_tickets_v2);
        // Falls back to the field's current value, 0, when the extra is absent.
        cid = getIntent().getIntExtra("cid", cid);
        getViews();
        setOnCallbackListener();
        // getViews must run before setOnCallbackListener and getData, because both use the view
        // fields it assigns.
        getData();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        SystemInfoUtil.closeBoard(this);
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.my_groupon_tickets_activity_v2_tickets_detail);
        // 显示分享按钮
		mHeader.setRightVisibility(View.VISIBLE);
		mHeader.setRightText(R.string.my_groupon_tickets_activity_v2_share);
		// The share links, gid and name used here are filled by parseJson; a tap before the data
		// loads passes null links, a gid of 0 and a null name.
		mHeader.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 统计团购分享事件
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.GrouponShared, getLocalClassName());
				share(sinaUrl, weixin, shareUrl, QQUrl, SNSUtil.GROUPON, "" + gid, grouponName, UserActions.UserActionEnum.GrouponShared);
			}
		});
        mTicketName = (TextView) findViewById(R.id.ticket_name);
        mTicketNameText = (TextView) findViewById(R.id.ticket_info_name);
        mTotalPriceText = (TextView) findViewById(R.id.ticket_info_total_price);
        mTicketQRImg = (ImageView) findViewById(R.id.qr_img);
        mTicketNumText = (TextView) findViewById(R.id.qr);
        mEndTimeText = (TextView) findViewById(R.id.ticket_qr_end_time);
        mUseRuleText = (TextView) findViewById(R.id.ticket_use_rule);
        mTicketDetailText = (TextView) findViewById(R.id.ticket_detail_txt);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mTitleView = findViewById(R.id.ticket_title_box);
		pwdVertifyBtn = (TextView) findViewById(R.id.groupon_ticket_detail_password_vertify_btn);
		pwdVertifyBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		pwdVertifyBtn.getPaint().setAntiAlias(true);
		mTitleView.setOnClickListener(this);
        // A retry after a failed load repeats the whole request.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
    }

    private void setOnCallbackListener() {
        mHeader.setLeftClickListener(this);
        mTicketDetailText.setOnClickListener(this);
		pwdVertifyBtn.setOnClickListener(this);
    }

    private void getData() {
    	// On a network error the loading indicator is turned off. On success parseJson hides the
    	// view, and on a non-success result it shows the server message instead.
    	mLoadingView.setShowLoading(true);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cid", "" + cid);

        WebAPI.getInstance(this).requestPost(Constant.GET_GROUPON_MY_COUPON, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                parseJson(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
            }
        });
    }

    private void parseJson(String jsonStr) {
        try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Only a result of 1 counts as success; any other value shows the message taken from
			// the response in the loading view.
			int m = CheckCallback.checkHttpResult(getApplicationContext(), jsonObject);
			if (m == 1){
				mLoadingView.setVisibility(View.GONE);
				sinaUrl = jsonObject.optString("sr");
				weixin = jsonObject.optString("wr");
				shareUrl = jsonObject.optString("wu");
				QQUrl = jsonObject.optString("au");
				// From here on jsonObject refers to the nested "d" object, so the share links must
				// be read before this reassignment.
				jsonObject = jsonObject.optJSONObject("d");
				gid = jsonObject.optInt("gid");
				oid = jsonObject.optInt("oid");
				grouponName = jsonObject.optString("t");
				mTicketNameText.setText(getResources().getString(
						R.string.my_groupon_tickets_activity_v2_goods) + grouponName);
				mTicketName.setText(jsonObject.optString("cn"));

				// 券类型
				int pt = jsonObject.optInt("pt");
				// 券状态
				cst = jsonObject.optInt("s");
				// Called after cst is set, because the response callback compares cst with 1; the
				// request runs while the rest of this method continues.
				isSupportVertify();
				String pn = jsonObject.optString("pn");
				String sn = jsonObject.optString("sn");
				vcode = jsonObject.optString("v");
				GrouponStatusUtil gsu = new GrouponStatusUtil(this);
				// qrText receives the text view and the header along with the raw fields, and its
				// return value replaces vcode for later use by vertifyPwd.
				vcode = gsu.qrText(mTicketNumText, pt, cst, pn, sn, vcode, mHeader);
				mUseRuleText.setText(getResources().getString(
				        R.string.my_groupon_tickets_activity_v2_use_explain) + "\n" + jsonObject.optString("cd"));
				mTotalPriceText.setText(getResources().getString(
						R.string.my_groupon_tickets_activity_v2_total_price)
						+ jsonObject.optString("p"));
				mEndTimeText.setText(getResources().getString(
						R.string.my_groupon_tickets_activity_v2_validity_period)
						+ jsonObject.optString("e"));
				// Encodes the "qrc" value as a 260 by 260 image.
				mTicketQRImg.setImageBitmap(new QRCode().create2DCode(jsonObject.optString("qrc"), 260, 260));
			} else {
				mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
			}
        } catch (JSONException e) {
            // Nothing on screen changes here, so the loading view stays as getData left it.
            e.printStackTrace();
        }
    }

	/**
	 * 是否支持口令核销
	 */
	private void isSupportVertify() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", "" + cid);
		// The same "type" value 4 is sent again in vertifyPwd.
		map.put("type", "4");	// 券类型
		WebAPI.getInstance(this).requestPost(Constant.PROMOTION_IS_SUPPORT_VERTIFY, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String res) {
				Common.println("优惠券-是否支持口令核销：" + res);
				try {
					JSONObject jsonObject = new JSONObject(res);
					int m = CheckCallback.checkHttpResult(MyGrouponTicketsActivityV2.this, jsonObject);
					if (m == 1) {
						// On a non-success result the button keeps whatever visibility it had
						// before.
						ih = jsonObject.optJSONObject("d").optBoolean("ih");
						// 支持口令核销且券状态为1时才显示口令核销按钮
						if (ih && cst == 1) {
							pwdVertifyBtn.setVisibility(View.VISIBLE);
						} else {
							pwdVertifyBtn.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
			}
		});
	}

    /**
     * Dispatches on view id. The detail text opens the order details using oid, and the title box
     * opens the group-buy page using gid; both are set by parseJson and are 0 before it runs.
     */
    @Override
    public void onClick (View v){
        if (v.getId() == R.id.new_back){
            finish();
        } else if (v.getId() == R.id.ticket_detail_txt){
            Intent intent = new Intent(this, MyGrouponDetailsActivityV2.class);
            intent.putExtra("oid", oid);
            startActivity(intent);
        } else if (v.getId() == R.id.ticket_title_box){
			Intent intent = new Intent(this, GrouponDetailsActivity.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
		} else if (v.getId() == R.id.groupon_ticket_detail_password_vertify_btn) {
			showDialog();
		}
    }

	/**
	 * 弹出对话框
	 */
	private void showDialog() {
		// The dialog's texts and mode are passed as a JSONObject. Status 1 is the plain prompt;
		// vertifyPwd later uses 2 for a retry prompt with an error message and 3 for a result
		// notice.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("title", getResources().getString(
					R.string.my_groupon_tickets_activity_v2_input_password_vertify));
			jsonObject.put("hint", getResources().getString(
					R.string.my_groupon_tickets_activity_v2_input_password_ticket));
			jsonObject.put("cancel", getResources().getString(
					R.string.my_groupon_tickets_activity_v2_cancel));
			jsonObject.put("ok", getResources().getString(
					R.string.my_groupon_tickets_activity_v2_validate));
			jsonObject.put("status", 1);
		} catch (JSONException e) {
			e.printStackTrace();
			Common.println("JSONException: " + e.getMessage());
		}

		// Kept in a field because vertifyPwd and mHandler reuse this instance to show the outcome
		// and to dismiss it later.
		mEditDialog = new EditDialog();
		mEditDialog.alertEditDialog(MyGrouponTicketsActivityV2.this, jsonObject,
				new EditDialog.OnChooseListener() {
					@Override
					public void onChoose(int type, EditText mEditText) {
						if (type == 1) {		//取消按钮
							mEditDialog.editDialogDismiss();
						} else if (type == 2) {	//确定按钮
							// The password is sent before the dialog is dismissed; the same
							// instance later shows the verification outcome.
							vertifyPwd(mEditText.getText().toString());
							mEditDialog.editDialogDismiss();
						}
					}
				});
	}

	/**
	 * 验证密码
	 * @param pwd：口令
	 */
	private void vertifyPwd(String pwd) {
		// A new progress dialog is created for each call and is closed in both the success and the
		// error callback.
		mLoadingDialog = new LoadingDialog();
		mLoadingDialog.progressDialogShow(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", "" + cid);
		map.put("type", "4");
		// vcode comes from parseJson; if this runs before that, the empty initial value is sent.
		map.put("vcode", vcode);
		map.put("pwd", pwd);
		WebAPI.getInstance(this).requestPost(Constant.PROMOTION_PWD_VERTIFY, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String res) {
				mLoadingDialog.progressDialogClose();
				Common.println("团购券-口令核销：" + res);
				try {
					JSONObject jsonObject = new JSONObject(res);
					int resultCode = CheckCallback.checkHttpResult(MyGrouponTicketsActivityV2.this, jsonObject);
					// On success, a status-3 dialog without a listener shows the result and the
					// button is hidden so it cannot be tapped again. A background thread then
					// waits 2000 ms before asking mHandler to close the dialog.
					if (resultCode == 1) {
						JSONObject json = new JSONObject();
						try {
							json.put("result", getResources().getString(
									R.string.my_groupon_tickets_activity_v2_validate_success));
							json.put("promt", getResources().getString(
									R.string.my_groupon_tickets_activity_v2_page_refreshing));
							json.put("close", getResources().getString(
									R.string.my_groupon_tickets_activity_v2_close));
							json.put("status", 3);
						} catch (JSONException e) {
							e.printStackTrace();
							Common.println("JSONException: " + e.getMessage());
						}
						mEditDialog.alertEditDialog(MyGrouponTicketsActivityV2.this, json, null);
						pwdVertifyBtn.setVisibility(View.GONE);
						// Sleeping on a separate thread keeps the UI thread free, and the
						// dismissal goes through mHandler so that it runs on the main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									mHandler.sendEmptyMessage(0);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						JSONObject json = new JSONObject();
						try {
							json.put("title", getResources().getString(
									R.string.my_groupon_tickets_activity_v2_input_password_vertify));
							json.put("msg", jsonObject.optString("_e"));
							json.put("hint", getResources().getString(
									R.string.my_groupon_tickets_activity_v2_input_password_ticket));
							json.put("cancel", getResources().getString(
									R.string.my_groupon_tickets_activity_v2_cancel));
							json.put("ok", getResources().getString(
									R.string.my_groupon_tickets_activity_v2_validate));
							json.put("status", 2);
						} catch (JSONException e) {
							e.printStackTrace();
							Common.println("JSONException: " + e.getMessage());
						}
						mEditDialog.alertEditDialog(MyGrouponTicketsActivityV2.this, json,
								new EditDialog.OnChooseListener() {
							@Override
							public void onChoose(int type, EditText mEditText) {
								if (type == 1) {		//取消按钮
									mEditDialog.editDialogDismiss();
								} else if (type == 2) {	//确定按钮
									vertifyPwd(mEditText.getText().toString());
									mEditDialog.editDialogDismiss();
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				mLoadingDialog.progressDialogClose();
				// A null error only closes the progress dialog; otherwise its message is also
				// logged and shown as a toast.
				if (err != null) {
					Common.println("error: " + err.getMessage());
					Toast.makeText(MyGrouponTicketsActivityV2.this, err.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so it handles messages there;
	 * any message dismisses the current edit dialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mEditDialog.editDialogDismiss();
		}
	};

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 1000 from a started activity is passed on to this screen's caller and
		// triggers a reload, which also repeats the password-support check.
		if (resultCode == 1000){
			setResult(1000);
			getData();	//重新获取数据
		}
	}
}
