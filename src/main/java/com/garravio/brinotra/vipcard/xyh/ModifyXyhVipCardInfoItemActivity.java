/*
 * Builds a list of checkboxes from the entries ModifyVipCardUtil.getInfo returns for the "groupId"
 * extra, pre-checks the ones named in the "id" extra, and returns the user's choice to the calling
 * screen. The checkbox listeners keep two parallel lists of checked tags and labels. On save,
 * getCheckBoxSelect joins those lists into selectTag and selectInfo, and submitCheckBox returns
 * them with the "tag" extra as the result code. The "isFirst" extra only chooses the header title.
 */
package com.garravio.brinotra.vipcard.xyh;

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
import com.garravio.brinotra.util.ModifyVipCardUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.widget.header.Header;

import java.util.ArrayList;
import java.util.List;

public class ModifyXyhVipCardInfoItemActivity extends BaseActivity implements View.OnClickListener {

    private Header header;

    /**
     * Key passed to ModifyVipCardUtil.getInfo; while it stays -1 the result intent is returned
     * without the "info" and "tag" extras.
     */
    private int groupId = -1;
    private LinearLayout checkboxLin;
    /**
     * Used as the result code in setResult rather than as data inside the intent.
     */
    private int modifyTag = -1;
    /**
     * Semicolon-separated tags to pre-check, replaced by the "id" extra, which may be null; null
     * or empty pre-checks nothing.
     */
    private String selectedIds = "-1";
    private boolean isFirst = false;
    private String selectTag = "";
    private String selectInfo = "";

    /**
     * Both lists are changed together in the same listener, so the tag and label of one checkbox
     * sit at the same position in each.
     */
    List<String> selectTagList = new ArrayList<>();
    List<String> selectInfoList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_vip_card_info_item);
        isFirst = getIntent().getBooleanExtra("isFirst", false);
        selectedIds = getIntent().getStringExtra("id");
        groupId = getIntent().getIntExtra("groupId", -1);
        modifyTag = getIntent().getIntExtra("tag", -1);
        // Must come after the extras are read, because getView uses isFirst, groupId and
        // selectedIds.
        getView();
        setOnClickListener();
    }

    private void getView() {
        header = (Header) findViewById(R.id.header);
        if (isFirst) {
            header.setHeaderText(R.string.modify_xyh_vipcard_info_item_activity_write_info);
        } else {
            header.setHeaderText(R.string.modify_xyh_vipcard_info_item_activity_modify_info);
        }
        header.setRightText(R.string.modify_xyh_vipcard_info_item_activity_save);

        checkboxLin = (LinearLayout) findViewById(R.id.checkbox_lin);
        checkboxLin.setVisibility(View.VISIBLE);
        setCheckBoxId(groupId, selectedIds);
    }

    private void setOnClickListener() {
        header.setLeftClickListener(this);
        header.setRightClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SystemInfoUtil.closeBoard(this);
        switch (v.getId()) {
            // Any click id other than these two only closes the keyboard.
            case R.id.new_share:
                submit();
                break;
            case R.id.new_back:
                finish();
                break;
        }
    }

    private void submit() {
        getCheckBoxSelect();
        submitCheckBox();
    }

    private void submitCheckBox() {
        // Both strings stay empty when nothing is checked, so saving an empty selection shows a
        // toast and keeps the screen open.
        if (!TextUtils.isEmpty(selectTag) && !TextUtils.isEmpty(selectInfo)) {
            Intent intent = new Intent();
            if (groupId != -1) {
                intent.putExtra("info", selectInfo);
                intent.putExtra("tag", selectTag);
            }
            Common.println("selectTag:" + selectTag);
            Common.println("selectInfo:" + selectInfo);
            setResult(modifyTag, intent);
            finish();
        } else {
            Toast.makeText(this, getResources().getString(R.string.modify_xyh_vipcard_info_item_activity_choose_one_kind), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each entry must have the form "tag#label", for example "3#Gold", which gives tag "3" and
     * text "Gold". An entry without "#" has no s[1] and throws. The listener is attached before
     * setCheckBoxSelect runs, so pre-checking a box fires it and adds that box to the selection
     * lists.
     */
    private void setCheckBoxId(int checkBoxId, String id) {
        List<String> list = ModifyVipCardUtil.getInfo(checkBoxId);
        for (int i = 0; i < list.size(); i++) {
            View raidoView = LayoutInflater.from(this)
                    .inflate(R.layout.modify_vip_card_info_dialog_item, null);
            RadioButton radio = (RadioButton) raidoView
                    .findViewById(R.id.radio);
            CheckBox cb = (CheckBox) raidoView.findViewById(R.id.checkbox);
            radio.setVisibility(View.GONE);
            cb.setVisibility(View.VISIBLE);
            String[] s = list.get(i).split("#");
            cb.setTag(s[0]);
            cb.setText(s[1]);
            checkboxLin.addView(raidoView);
            final CheckBox finalCb = cb;
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectTagList.add(finalCb.getTag().toString());
                        selectInfoList.add(finalCb.getText().toString());

                    } else {
                        // remove(Object) drops the first equal string, which is enough because
                        // equal strings are interchangeable.
                        selectTagList.remove(finalCb.getTag().toString());
                        selectInfoList.remove(finalCb.getText().toString());
                    }
                }
            });
            setCheckBoxSelect(cb, cb.getTag().toString(), cb.getText().toString(),
                    id);
        }
    }

    /**
     * For example, with ids "2;5" and id "5", the box is checked. The setTag and setText calls
     * write back the values the box already holds.
     */
    private void setCheckBoxSelect(CheckBox cb, String id, String info,
                                   String ids) {
        if (!TextUtils.isEmpty(ids)) {
            String[] str = ids.split(";");
            for (int i = 0; i < str.length; i++) {
                if (id.equals(str[i])) {
                    cb.setChecked(true);
                    cb.setTag(id);
                    cb.setText(info);
                }
            }
        }
    }

    /**
     * Items are joined in the order the boxes were checked. For example, tags ["5","2"] and labels
     * ["Silver","Gold"] give "5;2" and "Silver,Gold". The results are appended to the existing
     * field values rather than assigned.
     */
    private void getCheckBoxSelect() {
        for (int i = 0; i < selectTagList.size(); i++) {
            if (i == selectTagList.size() - 1) {
                selectTag += selectTagList.get(i);
            } else {
                selectTag += selectTagList.get(i) + ";";
            }
        }
        for (int i = 0; i < selectInfoList.size(); i++) {
            if (i == selectInfoList.size() - 1) {
                selectInfo += selectInfoList.get(i);
            } else {
                selectInfo += selectInfoList.get(i) + ",";
            }
        }
    }
}
