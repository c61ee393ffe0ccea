/*
 * Lets the user type where the car is parked and posts a park-log record to the server, closing
 * with result code 200 and the new plid on success. onCreate reads pid and the car park type from
 * the launching intent. onClick checks that the trimmed position is not blank before calling the
 * static saveCar, which also serves the no-navigation save screen. Both network callbacks close
 * the loading dialog, but only a response that CheckCallback accepts sets the result and finishes
 * the activity.
 */
package com.garravio.brinotra.park;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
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
 * 室外停车场存车（cpt=0）：填写停车位置，记录停车信息。
 * 成功后返回 200，data 带新的停车记录 plid。
 */
public class ParkSaveCarOutdoorActivityV2 extends BaseActivity implements View.OnClickListener {
	private Header mHeader;
	private EditText position; // 停车位置
	private TextView save;
	/**
	 * Stays -1 when the launcher passes no "pid" extra, and -1 is then sent unchanged as the pid
	 * parameter.
	 */
	private int pid = -1;
	private int carParkType = -1; // 1 商场停车场，2 户外长期停车场

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_save_car_outdoor_v2);
		pid = getIntent().getIntExtra("pid", -1);
		// 旧版详情页传 pt，新版传 carPark
		carParkType = getIntent().getIntExtra("carPark", getIntent().getIntExtra("pt", -1));
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.park_save_car_outdoor_title);
		position = (EditText) findViewById(R.id.park_position);
		save = (TextView) findViewById(R.id.park_save);
		// onClick recognises the header's left button by the id new_back, so the Header layout
		// must keep that id.
		mHeader.setLeftClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			SystemInfoUtil.closeBoard(this);
			finish();
		} else if (v.getId() == R.id.park_save) {
			// Whitespace-only input counts as empty, and the same trimmed text is what gets sent.
			if (TextUtils.isEmpty(position.getText().toString().trim())) {
				Toast.makeText(this, R.string.park_save_car_outdoor_input_position, Toast.LENGTH_LONG).show();
			} else {
				saveCar(position.getText().toString().trim());
			}
		}
	}

	private void saveCar(String desc) {
		// The outdoor screen always sends gct "0", and the typed position becomes both pno and
		// desc; for example carParkType 2 with "B2 east" sends pt "2", pno "B2 east", desc "B2
		// east".
		saveCar(this, pid, carParkType + "", "0", desc);
	}

	/**
	 * 记录停车信息：pt 停车场类型，gct 存车方式，pno 车位号或停车位置（也作 desc）；成功后返回 200，data 带新的停车记录
	 * plid。无导航存车 ParkSaveCarNoNavigationActivity 也由此记录。
	 */
	static void saveCar(final Activity activity, int pid, String pt, String gct, String pno) {
		final LoadingDialog saveDialog = new LoadingDialog();
		saveDialog.progressDialogShow(activity);
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", pid + "");
		map.put("pt", pt);
		// iv is "1" when the stored mall config has indoor location switched on and "2" otherwise;
		// the config is read from the local database on every save.
		map.put("iv", new MallConfigDB(activity).getMallConfig().getIndoorLocation() ? 1 + "" : 2 + "");
		map.put("gct", gct);
		map.put("pno", pno);
		map.put("desc", pno);
		WebAPI.getInstance(activity).requestPost(Constant.PARKLOG_ADD, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				saveDialog.progressDialogClose();
				try {
					JSONObject jObj = new JSONObject(response);
					// Only an accepted response (checkHttpResult returns 1) finishes the caller,
					// so on any other result the screen stays open and the user can save again.
					if (CheckCallback.checkHttpResult(activity, jObj) == 1) {
						Intent data = new Intent();
						// plid falls back to -1 when the response has no "plid" field.
						data.putExtra("plid", jObj.optInt("plid", -1));
						activity.setResult(200, data);
						activity.finish();
					}
				} catch (JSONException e) {
					// A malformed response is only logged; the dialog is already closed and the
					// activity stays open.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure only closes the dialog; the typed position is kept and no
				// result is set.
				saveDialog.progressDialogClose();
			}
		});
	}
}
