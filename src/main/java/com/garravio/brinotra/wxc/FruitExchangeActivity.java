/*
 * Shows the user's bonus and fruit counts and lets them pick how many to exchange. getData posts
 * to the details endpoint, fills the labels and the count and bigText fields, and resets the
 * picker to 0. onClick steps the picker up or down and switches the exchange button between
 * enabled red and disabled gray. doExchange posts the picked amount and, once the user confirms
 * the success alert, calls getData again to refresh. The loading view covers the screen until a
 * details response arrives, and tapping it after a failure calls getData again.
 */
package com.garravio.brinotra.wxc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.PlusMinusBox;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 兑换Ｘ果界面
 **/

public class FruitExchangeActivity extends SNSActivity implements View.OnClickListener {

	private Header header;
	private PlusMinusBox mPlusMinusBox;/*选择元素的个数的组件*/
	private TextView scoreText;/*现有元素的个数*/
	private TextView doExchangeText;/*兑换X果的控件*/
	private TextView xFruitText;/*兑换好之后Ｘ果的个数*/
	private LoadingDialog dialog;
	/**
	 * Taken from the "count" field of the response's "d" object; getData enables exchanging only
	 * when it is nonzero.
	 */
	private int count;/*兑换X果之后X果的个数*/
	/**
	 * Holds the top-level "bonus" of the last details response, not the "d" bonus shown in
	 * scoreText.
	 */
	private int bigText;/*现有元素的个数*/
	/**
	 * Set only in getData, from the picker text read back right after the picker is set to 0.
	 */
	private int editCount;/*选择的个数*/
	private LoadingView mLoadingView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_x_fruit);
		initUi();//初始化控件函数
		getData();
		setOnCilckListener();//设置监听事件
		getData();//获取数据
	}

	/**
	 * 初始化控件
	 */
	private void initUi() {
		header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.exchange_fruit);
		header.setLineGone();
		mPlusMinusBox = (PlusMinusBox) findViewById(R.id.plus_minus_box);
		scoreText = (TextView) findViewById(R.id.score);/*兑换X果前X果的个数*/
		xFruitText = (TextView) findViewById(R.id.x_fruit);/*兑换X果之后X果的个数*/
		doExchangeText = (TextView) findViewById(R.id.do_exchange);/*兑换X果*/
		mLoadingView = (LoadingView)findViewById(R.id.loadingpage);
		// Makes the loading view a retry button: tapping it reruns the details request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});

		mPlusMinusBox.setEditTextValue(0);
	}

	/**
	 * 设置监听事件的函数
	 */
	private void setOnCilckListener() {
		header.setLeftClickListener(this);
		doExchangeText.setOnClickListener(this);
		mPlusMinusBox.setPlusClickListener(this);
		mPlusMinusBox.setMinusClickListener(this);
		// When the picker fires this callback, the exchange button is turned off and grayed out.
		mPlusMinusBox.setIPlusMinusBoxEnabledListener(new PlusMinusBox.IPlusMinusBoxEnabledListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void PlusMinusBoxEnabled() {
				doExchangeText.setEnabled(false);
				doExchangeText.setBackgroundResource(R.drawable.gray_radius_2);
			}
		});
	}


	/**
	 * 获得兑换X果需要数据的函数
	 */
	private void getData() {
		// Shows the loading state while the request is in flight; the success handler hides the
		// view again.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<>();
		WebAPI.getInstance(this).requestPost(Constant.ACORN_DETAILS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					mLoadingView.setVisibility(View.GONE);
					JSONObject jsonObject = new JSONObject(response);
					// checkHttpResult returning 1 is the success path; any other value shows the
					// server's message instead.
					int m = CheckCallback.checkHttpResult(FruitExchangeActivity.this, jsonObject);
					if (m == 1) {
						bigText = jsonObject.optInt("bonus");
						// From here on jsonObject is the nested "d" object, so count and the
						// displayed bonus come from it.
						jsonObject = jsonObject.optJSONObject("d");
						count = jsonObject.optInt("count");
						scoreText.setText("" + jsonObject.optInt("bonus"));
						xFruitText.setText("" + jsonObject.optString("count"));
						mPlusMinusBox.setEditTextValue(0);//设置初始值为0
						String editTextValue = mPlusMinusBox.getEditTextValue();
						// Reads the value back as an int to drive the button check below.
						editCount = Integer.parseInt(editTextValue);
						// Example: the picker reads "0" and count is 5, so 0 <= 5 and 5 != 0
						// enables the red button; with count 0 it stays gray.
						if(editCount <= count&&count != 0){
							doExchangeText.setEnabled(true);
							doExchangeText.setBackgroundResource(R.drawable.radius_red);
						}else{
							doExchangeText.setEnabled(false);
							doExchangeText.setBackgroundResource(R.drawable.gray_radius_2);
						}
						mPlusMinusBox.setEditTextValue(editCount,count);
					} else {
						// On a non-success result the server's message is handed to the loading
						// view.
						mLoadingView.setMessage(CheckCallback.getMessage(FruitExchangeActivity.this, jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:" + error.getMessage());
				// The loading view leaves its loading state, and its click listener from initUi
				// can then retry getData.
				mLoadingView.setShowLoading(false);
			}
		});
	}

	/**
	 * 兑换Ｘ果的函数
	 */
	private void doExchange() {
		dialog = new LoadingDialog();
		// The dialog can be dismissed by the user, but that only closes it; the request still runs
		// and its handlers still fire.
		dialog.progressDialogShowIsCancelable(this, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.progressDialogClose();
			}
		});
		Map<String, String> map = new HashMap<>();
		map.put("type", "4");
		// Sends the picker's current text unchanged as the amount.
		map.put("c", mPlusMinusBox.getEditTextValue());
		WebAPI.getInstance(this).requestPost(Constant.DO_EXCHANGE_ACORN, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				dialog.progressDialogClose();
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (CheckCallback.checkHttpResult(FruitExchangeActivity.this, jsonObject) == 1) {
						// On success the user sees a confirmation, and only a callback with type 1
						// refreshes the counts through getData.
						new LoadingDialog().alertDialogCallback(FruitExchangeActivity.this, "提示", "兑换成功", "确定", new LoadingDialog.CallbackListener() {

							@Override
							public void callback(int type) {
								if (type == 1) {
									getData();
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
			public void onErrorResponse(VolleyError error) {
				// A network error just closes the progress dialog; nothing else is shown.
				dialog.progressDialogClose();
			}
		});
	}


	/**
	 * 设置监听函数
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.do_exchange) {//判断是否进行兑换
			doExchange();
		} else if (v.getId() == R.id.remove) {
			// An empty box counts as 1, as in the gift exchange.
			int iCount = TextUtils.isEmpty(mPlusMinusBox.getEditTextValue()) ? 1 : Integer.parseInt(mPlusMinusBox.getEditTextValue());//获取编辑框中的值
			if(iCount > 0){
				
				// Example: "3" becomes 2, so the button stays enabled and minus stays on; "1"
				// becomes 0, so minus and exchange are turned off.
				if (--iCount == 0){
					mPlusMinusBox.setMinusButtonOFF();
					doExchangeText.setEnabled(false);
					doExchangeText.setBackgroundResource(R.drawable.gray_radius_2);
				} else {
					doExchangeText.setEnabled(true);
					doExchangeText.setBackgroundResource(R.drawable.radius_red);
					mPlusMinusBox.setMinusButtonON();
				}
				mPlusMinusBox.setEditTextValue(iCount);
			}else{
				doExchangeText.setEnabled(false);
				doExchangeText.setBackgroundResource(R.drawable.gray_radius_2);
				mPlusMinusBox.setMinusButtonOFF();
			}
			
			
			
		} else if (v.getId() == R.id.add) {
			// Exchange is enabled before the new value is computed; this branch does not compare
			// it with count.
			doExchangeText.setEnabled(true);
			doExchangeText.setBackgroundResource(R.drawable.radius_red);
			mPlusMinusBox.setMinusButtonOFF();
			int iCount = TextUtils.isEmpty(mPlusMinusBox.getEditTextValue()) ? 1 : Integer.parseInt(mPlusMinusBox.getEditTextValue());
			if(iCount == 0){
				mPlusMinusBox.setMinusButtonOFF();
			}
			// Example: "0" becomes 1, and an empty box, counted as 1, becomes 2.
			iCount++;
			mPlusMinusBox.setEditTextValue(iCount);
			// Whatever the calls above set, every add leaves the minus button on.
			mPlusMinusBox.setMinusButtonON();
			
			
			
		}
	}
}
