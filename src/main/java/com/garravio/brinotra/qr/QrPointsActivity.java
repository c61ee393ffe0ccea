/*
 * Offers the ways to earn points from a receipt: scanning its QR code, opening the picture upload
 * screen, opening the points query list, or reading a guide web page. Scanning starts
 * CaptureActivity for a result, and the scanned text is passed to MultiQRUtil.checkQR together
 * with mCallBack. That callback stores the message it receives in promptMsg and shows a dialog
 * that leads to either the event page or the shop details page. When the activity later restarts,
 * the stored message replaces the prompt text.
 */
package com.garravio.brinotra.qr;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.MallVipPointsPicturesActivityV2;
import com.garravio.brinotra.vipcard.MallVipPointsQureyListActivityV2;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import org.json.JSONObject;

/**
 * 	功    能：二维码积分
 */
public class QrPointsActivity extends BaseActivity implements View.OnClickListener
{

	private Header header;
	private TextView def;// 提示文字
	private TextView qr;// 小票二维码
	private TextView pic;// 小票图片
	private LinearLayout qr_left;
	private LinearLayout qr_right;
	private RelativeLayout interalSearch;
	private RelativeLayout interalCompass;
	private TextView promptTxt;

	/**
	 * Starts empty, so onRestart keeps the default prompt until a scan callback supplies a
	 * message.
	 */
	private String promptMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_points);
		getView();
		setOnClickListener();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// An empty or null message leaves the current prompt unchanged. onRestart runs only after
		// the activity has been stopped, so the text is never replaced on first launch.
		if(!TextUtils.isEmpty(promptMsg))
		{
			promptTxt.setText(promptMsg);
		}
	}
	
	/**
	 * 获得实例
	 */
	private void getView()
	{
		header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.qr_points_activity_points);
		interalSearch = (RelativeLayout)findViewById(R.id.interal_search);
		interalCompass = (RelativeLayout)findViewById(R.id.interal_compass);
		qr_left = (LinearLayout) findViewById(R.id.qr_left);
		qr_right = (LinearLayout) findViewById(R.id.qr_right);
		qr = (TextView) findViewById(R.id.qr);
		pic = (TextView) findViewById(R.id.pic);
		def = (TextView) findViewById(R.id.default_text);
		// 扫码活动的提示回到本页时显示在提示文字处
		promptTxt = def;
		// The photo-upload entry is shown only when ReleaseConfig enables photographed points, and
		// the prompt text is chosen to match.
		if (ReleaseConfig.isOpenPhotographPoints(this))
		{
			qr_right.setVisibility(View.VISIBLE);
			def.setText(getResources().getString(R.string.qr_points_activity_upload_tickets_picture));
		}
		else
		{
			qr_right.setVisibility(View.GONE);
			def.setText(getResources().getString(R.string.qr_points_activity_scan_tickets));
		}
		// The query entry is hidden for mall id "188". This check reads Common.getMid, while the
		// guide URL below uses MallData.getMid.
		if(Common.getMid(this).equals("188"))
		{
			interalSearch.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加监听器
	 */
	private void setOnClickListener()
	{
		qr.setOnClickListener(this);
		pic.setOnClickListener(this);
		header.setLeftClickListener(this);
		interalCompass.setOnClickListener(this);
		interalSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.qr)
		{
			Intent intent = new Intent(this, CaptureActivity.class);
			// Request code 1234 is not checked in onActivityResult, which keys only on the result
			// code.
			startActivityForResult(intent, 1234);
		}
		else if (v.getId() == R.id.pic)
		{
			// The picture and query screens open only when UserUtil.isLogin returns true;
			// otherwise the click does nothing here.
			if (UserUtil.isLogin(this))
			{
				Intent intent = new Intent(this, MallVipPointsPicturesActivityV2.class);
				startActivity(intent);
			}
		}
		else if (v.getId() == R.id.new_back)
		{
			finish();
		}
		else if(v.getId() == R.id.interal_search)
		{
			if(UserUtil.isLogin(this))
			{
				Intent intent = new Intent(this, MallVipPointsQureyListActivityV2.class);
				startActivity(intent);
			}
		}
		else if(v.getId() == R.id.interal_compass)
		{
			Intent intent = new Intent(this, NewWebViewActivity.class);
			String url = Constant.APP_LAPP_URL + "Bonus/GetExplanation?_mid=" + MallData.getMid(this);
			intent.putExtra("url", url);
			intent.putExtra("title", getResources().getString(R.string.qr_points_activity_guide));
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code equal to CaptureActivity.QR is handled. That result is expected to
		// carry an intent whose "str" extra holds the decoded text.
		if (resultCode == CaptureActivity.QR)
		{
			String str = data.getStringExtra("str");
			Common.println("str==" + str);

			MultiQRUtil multiQrUtil = new MultiQRUtil(this);
			// The second listener only logs the JSON it receives, so within this class only
			// mCallBack reacts to the scan.
			multiQrUtil.checkQR(str, mCallBack, new HomeWidgetUtil.IClickListener()
			{
				@Override
				public void clickListener(JSONObject jsonObject)
				{
					Common.println("jsonObject == " + jsonObject);
				}
			});
		}
	}
	
	MultiQRUtil.MultiQRCallBack mCallBack = new MultiQRUtil.MultiQRCallBack()
	{
		
		@Override
		public void MultiCallBack(final String url, final String message, final String name, final int eventID, final int eventSid)
		{
			// Saved before the dialog opens, so onRestart can show it once the user comes back
			// from whichever screen they pick.
			promptMsg = message;
			LoadingDialog ld = new LoadingDialog();
			ld.alertDialogCallback(QrPointsActivity.this, getResources().getString(R.string.qr_points_activity_message), message, 
					getResources().getString(R.string.qr_points_activity_enter_activity_detail), getResources().getString(R.string.qr_points_activity_enter_commercial_tenant_detail), new LoadingDialog.CallbackListener()
			{
				
				@Override
				public void callback(int position)
				{
					// Position 1 opens the event page in the web view with its url, message, name
					// and id. Every other position opens the shop details for eventSid.
					if(position == 1)
					{
						Intent intent = new Intent(QrPointsActivity.this, NewWebViewActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("msg", message);
						intent.putExtra("n", name);
						intent.putExtra("id", eventID);
						intent.putExtra("preActivity", QrPointsActivity.this.getLocalClassName());
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(QrPointsActivity.this, ShopDetailsActivityV5.class);
						intent.putExtra("sid", eventSid);
						startActivity(intent);
					}
				}
			});
		}
	};

}
