/*
 * Shows a fixed screen for a failed scan: it inflates the layout, titles the header, and closes
 * itself when the header's left button is clicked.
 */
package com.garravio.brinotra.qr;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.widget.header.Header;

/**
 * 	功    能：扫码失败显示界面 
 */
public class QRCodeErrorActivity extends BaseActivity implements View.OnClickListener
{

	private Header header;
	private ImageView errorIcon;
	private TextView codeError;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code_error);
		// Views are looked up only after setContentView, and listeners are attached only after
		// getView, because header must be assigned before it can take a listener.
		getView();
		setOnClickListener();
	}

	/**
	 * 添加监听器
	 */
	private void setOnClickListener()
	{
		header.setLeftClickListener(this);
	}

	/**
	 * 获得实例
	 */
	private void getView()
	{
		header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.qr_code_error_activity_scan_code_failed);
		errorIcon = (ImageView) findViewById(R.id.error_icon);
		codeError = (TextView) findViewById(R.id.code_error);
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.new_back)
		{
			finish();
		}
	}

}
