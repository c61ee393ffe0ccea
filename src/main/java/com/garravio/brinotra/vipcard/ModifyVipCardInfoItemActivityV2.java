/*
 * Multi-select picker for one option of the card profile. The caller passes a JSON object, the key
 * of an array in it, and a result code. Each array entry becomes a checkbox whose tag is the
 * entry's "id" and whose text is its "name". Checking or unchecking a box writes "select" back
 * into the JSON and updates two lists of chosen ids and names together. Saving joins those lists
 * with ";" and "," and returns them with the updated JSON under the caller's result code.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.widget.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * cardInfoOption holds an array under optionName whose entries carry id, name and a select flag.
 * selectTagList and selectInfoList are added to and removed from together, so they stay the same
 * size. selectTag and selectInfo start empty and are filled only by getCheckBoxSelect.
 */
public class ModifyVipCardInfoItemActivityV2 extends BaseActivity implements View.OnClickListener {
	/** 选项数据 */
	private JSONObject cardInfoOption;

	/** 选项名称 */
	private String optionName;
	private LinearLayout checkboxLin;

	/** 页面标题 */
	private Header header;
	/** 返回结果时使用的结果码 */
	private int modifyTag = -1;

	/** 选择的TAG值串成字符串 */
	private String selectTag = "";
	/** 选择的选项串成字符串 */
	private String selectInfo = "";

	/** tag标签数组 */
	List<String> selectTagList = new ArrayList<String>();
	/** 信息标签数组 */
	List<String> selectInfoList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_vip_card_info_item);

		// If the extra cannot be parsed, the empty object stays; setCheckBoxId then finds no
		// array, catches the exception, and adds no boxes.
		cardInfoOption = new JSONObject();
		try {
			cardInfoOption = new JSONObject(getIntent().getStringExtra("cardInfoOption"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// optionName must be set before getView, because setCheckBoxId reads the array under this
		// key.
		optionName = getIntent().getStringExtra("optionName");
		// The result code is taken from the caller; the default -1 equals Activity.RESULT_OK.
		modifyTag = getIntent().getIntExtra("tag", -1);
		/* 获取控件 */
		getView();
		/* 设置监听器 */
		setOnClickListener();
	}

	/** 方法介绍：获取控件并添加选项 */
	private void getView() {
		header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.modify_vipcard_info_item_activity_v2_modify_info);
		header.setRightText(R.string.modify_vipcard_info_item_activity_v2_save);
		checkboxLin = (LinearLayout) findViewById(R.id.checkbox_lin);
		checkboxLin.setVisibility(View.VISIBLE);
		setCheckBoxId();
	}

	/** 方法介绍：设置监听器 */
	private void setOnClickListener() {
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
	}

	/** 方法介绍：监听回调函数 */
	@Override
	public void onClick(View v) {
		/* 关闭软键盘 */
		SystemInfoUtil.closeBoard(this);
		int id = v.getId();
		// new_share is the header's right button, labelled save here.
		if (id == R.id.new_share) {
			submit();
		} else if (id == R.id.new_back) {
			finish();
		}
	}

	/** 方法介绍：提交信息处理 */
	private void submit() {
		/* checkbox 修改 */
		getCheckBoxSelect();
		// getCheckBoxSelect must run first, since submitCheckBox only reads the strings it builds.
		submitCheckBox();
	}

	/** 方法介绍：checkbox 信息提交过来的处理 */
	private void submitCheckBox() {
		// Nothing chosen leaves both strings empty, so a toast asks for at least one choice and
		// the screen stays open.
		if (TextUtils.isEmpty(selectTag) || TextUtils.isEmpty(selectInfo)) {
			Toast.makeText(
					ModifyVipCardInfoItemActivityV2.this,
					getResources().getString(R.string.modify_vipcard_info_item_activity_v2_choose_one_kind),
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("info", selectInfo);
			intent.putExtra("tag", selectTag);
			// The JSON goes back as text, carrying the select flags as the user left them.
			intent.putExtra("cardInfoOption", "" + cardInfoOption);
			Common.println("selectTag:" + selectTag);
			Common.println("selectInfo:" + selectInfo);
			// The caller tells results apart by this code, not by RESULT_OK.
			setResult(modifyTag, intent);
			finish();
		}
	}

	/** 方法介绍：添加 checkbox 选项 */
	private void setCheckBoxId() {
		try {
			/* 添加每个 checkbox 项 */
			for (int i = 0; i < cardInfoOption.getJSONArray(optionName).length(); i++) {

				// n is a final copy of i so the listener updates the same array entry as its
				// checkbox.
				final int n = i;
				/* checkbox 布局 */
				View raidoView = LayoutInflater.from(ModifyVipCardInfoItemActivityV2.this).inflate(
						R.layout.modify_vip_card_info_dialog_item, null);
				/* 单选按钮 */
				RadioButton radio = (RadioButton) raidoView.findViewById(R.id.radio);
				/* checkbox */
				final CheckBox cb = (CheckBox) raidoView.findViewById(R.id.checkbox);
				/* 单选隐掉，复选显示 */
				radio.setVisibility(View.GONE);
				// Boxes marked "select" in the JSON are checked and added to the lists here,
				// before the listener is attached below. This way setChecked does not add them a
				// second time.
				cb.setVisibility(View.VISIBLE);

				/* 取得tag */
				cb.setTag(cardInfoOption.getJSONArray(optionName).getJSONObject(i).optString("id"));
				/* 取得项的值 */
				cb.setText(cardInfoOption.getJSONArray(optionName).getJSONObject(i).optString("name"));
				/* 默认选中 */
				if (cardInfoOption.getJSONArray(optionName).getJSONObject(i).optBoolean("select")) {
					/* 设置已选择 */
					cb.setChecked(true);
					/* 已选tag 赋值 */
					selectTagList.add(cb.getTag().toString());
					/* 已选项 赋值 */
					selectInfoList.add(cb.getText().toString());
				} else {
					/* 设置 未选择 */
					cb.setChecked(false);
				}

				checkboxLin.addView(raidoView);
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						try {
							if (arg1) // 被选中时
							{
								// Writing the flag back keeps the returned JSON in step with the
								// boxes.
								cardInfoOption.getJSONArray(optionName).getJSONObject(n).put("select", true);
								/* 已选tag 赋值 */
								selectTagList.add(cb.getTag().toString());
								/* 已选项 赋值 */
								selectInfoList.add(cb.getText().toString());
							} else // 没被选中时
							{
								// List.remove(Object) drops only the first equal string, so two
								// entries with the same name or id would share one slot.
								cardInfoOption.getJSONArray(optionName).getJSONObject(n).put("select", false);
								/* 移除已选tag */
								selectTagList.remove(cb.getTag().toString());
								/* 移除已选项 */
								selectInfoList.remove(cb.getText().toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 方法介绍：checkbox的 选择项处理过程 */
	private void getCheckBoxSelect() {
		/* 串接tag */
		for (int i = 0; i < selectTagList.size(); i++) {
			// The separator goes only between items; for example ids ["3","7"] become "3;7", and
			// names ["A","B"] become "A,B" in the next loop.
			if (i == selectTagList.size() - 1) {
				selectTag = selectTag + selectTagList.get(i);
			} else {
				selectTag = selectTag + selectTagList.get(i) + ";";
			}
		}
		/* 串接 已选项 */
		for (int i = 0; i < selectInfoList.size(); i++) {
			if (i == selectInfoList.size() - 1) {
				selectInfo = selectInfo + selectInfoList.get(i);
			} else {
				selectInfo = selectInfo + selectInfoList.get(i) + ",";
			}
		}
	}

}
