/*
 * Lets the user pick a start and an end point for route planning and returns both to the caller.
 * Points can arrive as saved strings in the launch intent or come back from MapSearchActivity,
 * which is opened when either input is tapped. mStartPoint and mDestPoint hold the state; each
 * path that changes a point's presence calls setStartBtnState. When both points are set, the start
 * button returns them with asSaveString under "start_point" and "end_point" and finishes.
 */
package com.garravio.brinotra.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.widget.header.Header;

/**
 * 选择路径规划起点终点界面 Activity
 */
public class StartPathPlanningActivity extends BaseActivity implements
        View.OnClickListener {
    private Header mHeader;
    private ImageView exchangeBtn;
    private ImageView startPointImg;
    private ImageView endPointImg;
    private EditText startInput;
    private EditText endInput;
    private TextView startBtn;
    private MapPoint mDestPoint = null;
    private MapPoint mStartPoint = null;
    /**
     * Used both as the request code for MapSearchActivity and as the result code returned to the
     * caller, in place of RESULT_OK.
     */
    public static int PLANNING_CODE = 2001;
    private LoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_path_planning_activity);
        // Both points exist before any intent or click handling, so isNull checks never meet a
        // null reference.
        mStartPoint = new MapPoint();
        mDestPoint = new MapPoint();
        getView();
        String deststr="", startstr="";
        Intent it = getIntent();
        deststr = it.getStringExtra("map_choosed_point");// 终点
        startstr = it.getStringExtra("map_start_point");// 起点
        if (!TextUtils.isEmpty(deststr)) {
            // setParams takes the same string form that asSaveString produces, which is what
            // exchangeMapPoint relies on to copy points.
            mDestPoint.setParams(deststr);
        }
        if (!TextUtils.isEmpty(startstr)) {
            mStartPoint.setParams(startstr);
            startInput.setHint(R.string.start_path_planning_activity_my_position);
        }
        endInput.setText(mDestPoint.getName());
        if (!mStartPoint.isNull()) {
            startInput.setText(mStartPoint.getName());
        }

        // Must run after getView, because setOnClickListener makes the button clickable again.
        setStartBtnState();
    }

    private void getView() {
        mHeader = (Header) findViewById(R.id.header_start_path_planning_activity);
        exchangeBtn = (ImageView) findViewById(R.id.exchange_start_end_btn_start_path_planning_activity);
        startPointImg = (ImageView) findViewById(R.id.start_point_image_start_path_planning_activity);
        startInput = (EditText) findViewById(R.id.input_start_point_edit_start_path_planning_activity);
        endPointImg = (ImageView) findViewById(R.id.end_point_image_start_path_planning_activity);
        endInput = (EditText) findViewById(R.id.input_end_point_edit_start_path_planning_activity);
        startBtn = (TextView) findViewById(R.id.start_btn_start_path_planning_activity);
        mHeader.setHeaderText(R.string.start_path_planning_activity_path);
        // The inputs cannot take focus, so no keyboard appears and a tap reaches onClick, which
        // opens the search screen.
        startInput.setFocusable(false);
        endInput.setFocusable(false);
        mHeader.setLeftClickListener(this);
        exchangeBtn.setOnClickListener(this);
        startBtn.setOnClickListener(this);
        startInput.setOnClickListener(this);
        endInput.setOnClickListener(this);
    }

    private void setStartBtnState() {
        if (mStartPoint.isNull() || mDestPoint.isNull()) {
            startBtn.setClickable(false);
            startBtn.setBackgroundResource(R.drawable.gray_radius_2);
        } else {
            startBtn.setClickable(true);
            startBtn.setBackgroundResource(R.drawable.blue_radius_solid_2);
        }
    }

    @Override
    public void onClick(View v) {
        // The header's back control arrives here with the id R.id.new_back.
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.exchange_start_end_btn_start_path_planning_activity) {
            exchangeMapPoint();
        } else if (v.getId() == R.id.start_btn_start_path_planning_activity) {// 路径规划

            // The start is checked first, so when both points are missing only the start message
            // appears.
            if (mStartPoint.isNull()) {
                Toast.makeText(this,
                        R.string.start_path_planning_activity_input_my_position,
                        Toast.LENGTH_SHORT).show();
            } else if (mDestPoint.isNull()) {
                Toast.makeText(this,
                        R.string.start_path_planning_activity_input_destination_position,
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent it = new Intent();
                it.putExtra("start_point", mStartPoint.asSaveString());
                it.putExtra("end_point", mDestPoint.asSaveString());
                setResult(PLANNING_CODE, it);
                finish();
            }

        } else if (v.getId() == R.id.input_start_point_edit_start_path_planning_activity) {

            // onActivityResult decides which field to fill from the isStart or isEnd extra in the
            // returned data.
            Intent intent = new Intent(this, MapSearchActivity.class);
            intent.putExtra("choosePoint", true);
            intent.putExtra("isStart", true);
            startActivityForResult(intent, PLANNING_CODE);
        } else if (v.getId() == R.id.input_end_point_edit_start_path_planning_activity) {

            Intent intent = new Intent(this, MapSearchActivity.class);
            intent.putExtra("choosePoint", true);
            intent.putExtra("isEnd", true);
            startActivityForResult(intent, PLANNING_CODE);
        }
    }

    /**
     * With one point set it moves to the other side and the source is cleaned; with both set they
     * swap; with neither, nothing happens. The button state needs no refresh, because the number
     * of set points stays the same.
     */
    private void exchangeMapPoint() {
        if (mStartPoint.isNull() && !mDestPoint.isNull()) {
            mStartPoint.setParams(mDestPoint.asSaveString());
            mDestPoint.clean();
            startInput.setText(mStartPoint.getName());
            endInput.setText("");
        } else if (!mStartPoint.isNull() && mDestPoint.isNull()) {
            mDestPoint.setParams(mStartPoint.asSaveString());
            mStartPoint.clean();
            endInput.setText(mDestPoint.getName());
            startInput.setText("");
        } else if (!mStartPoint.isNull() && !mDestPoint.isNull()) {
            // The start is saved as a string first, because setParams overwrites mStartPoint
            // before the destination takes the old value.
            String startStr = mStartPoint.asSaveString();
            mStartPoint.setParams(mDestPoint.asSaveString());
            mDestPoint.setParams(startStr);
            startInput.setText(mStartPoint.getName());
            endInput.setText(mDestPoint.getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either result code is accepted, and a cancelled search with no data is ignored.
        if ((resultCode == PLANNING_CODE || resultCode == MapSearchActivity.MAP_SEARCH ) && data != null) {
            String name = data.getStringExtra("name");
            boolean isEnd = data.getBooleanExtra("isEnd", false);
            boolean isStart = data.getBooleanExtra("isStart", false);
            if (isStart) {
                if (!TextUtils.isEmpty(endInput.getText().toString())) {
                    String endString = endInput.getText().toString();
                    // A start whose name matches the current end is dropped and leaves the start
                    // unchanged. An end that matches the start instead clears the start below and
                    // is accepted.
                    if (name.equals(endString)) {
                        return;
                    }
                }
                startInput.setText(name);
                startPointImg.setImageResource(R.drawable.ic_start_point_image);
                setMapPoint(mStartPoint, data);
            } else if (isEnd) {
                if (!TextUtils.isEmpty(startInput.getText().toString())) {
                    String startString = startInput.getText().toString();
                    if (name.equals(startString)) {
                        startInput.setText("");
                        mStartPoint.clean();
                    }
                }
                endInput.setText(name);
                setMapPoint(mDestPoint, data);
            }
        }
    }

    /**
     * Copies fid, name, x and y from the result; an empty coordinate becomes 0.0, for example x
     * "12.5" and y "" give (12.5, 0.0). A non-numeric value makes Float.parseFloat throw
     * NumberFormatException. Industry and address are always set to the "unknown" string.
     */
    private void setMapPoint(MapPoint point, Intent data) {
        String name = data.getStringExtra("name");
        String fid = data.getStringExtra("fid");
        String x = data.getStringExtra("x");
        String y = data.getStringExtra("y");
        point.setFid(fid);
        point.setName(name);
        if (!TextUtils.isEmpty(x)) {
            point.setX(Float.parseFloat(x));
        } else {
            point.setX(0.0f);
        }
        if (!TextUtils.isEmpty(y)) {
            point.setY(Float.parseFloat(y));
        } else {
            point.setY(0.0f);
        }
        point.setIndustry(StringUtil.getInstance(this).getString(
                R.string.start_path_planning_activity_unknown));
        point.setAddr(StringUtil.getInstance(this).getString(
                R.string.start_path_planning_activity_unknown));
        setStartBtnState();
    }

}
