/*
 * Collects a parking-space number and, when it is not blank, passes it with the intent's pid to
 * ParkSaveCarOutdoorActivityV2.saveCar, which performs the save. The header's back button hides
 * the soft keyboard and closes the screen.
 */
package com.garravio.brinotra.park;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.widget.header.Header;

/**
 * 无导航存车（cpt=3）：输入车位号，记录停车信息；取车时由服务器按车位号给出位置。
 * 成功后返回 200，data 带新的停车记录 plid。
 */
public class ParkSaveCarNoNavigationActivity extends BaseActivity implements View.OnClickListener {
	private Header mHeader;
	private EditText parkNumber; // 车位号
	private TextView save;
	/**
	 * -1 when the intent has no pid; the value is passed to saveCar unchanged.
	 */
	private int pid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_save_car_no_navigation);
		pid = getIntent().getIntExtra("pid", -1);
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.park_save_car_no_navigation_title);
		parkNumber = (EditText) findViewById(R.id.park_number);
		save = (TextView) findViewById(R.id.park_save);
		mHeader.setLeftClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			// The soft keyboard is hidden before the activity finishes.
			SystemInfoUtil.closeBoard(this);
			finish();
		} else if (v.getId() == R.id.park_save) {
			// Whitespace-only input counts as empty and shows a toast; otherwise the trimmed text
			// is what gets saved.
			if (TextUtils.isEmpty(parkNumber.getText().toString().trim())) {
				Toast.makeText(this, R.string.park_save_car_no_navigation_input_number, Toast.LENGTH_LONG).show();
			} else {
				// The literal arguments "1" and "3" are always passed as they are; only the space
				// number comes from user input.
				ParkSaveCarOutdoorActivityV2.saveCar(this, pid, "1", "3", parkNumber.getText().toString().trim());
			}
		}
	}
}
