/*
 * Builds a form of input widgets at runtime from the merchant settings JSON held by MallSettingDB,
 * reads the entered values back as one JSON string, and can prefill the widgets from saved values.
 * One of the four get*View methods must run first: each inflates a fresh LinearLayout and fills it
 * through initView, which turns each field descriptor ("t" widget code, "ph" hint, "fl" with name
 * "n" and label "desc") into a view tagged with that descriptor. Radio, drop-down, multiple-choice
 * and area choices are not read from the views; they are kept in four shared lists of option
 * objects stamped with a "type" field naming their field. getParameter and setValues walk the
 * layout's children, re-parse each tag and branch on "t", using those lists for the choice
 * widgets.
 */
package com.garravio.brinotra.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.SuggestActivity;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.user.util.EditTextByDataView;
import com.garravio.brinotra.user.util.MultipleChoiceByDataDialog;
import com.garravio.brinotra.user.util.MultipleChoiceByDataView;
import com.garravio.brinotra.user.util.RadioButtomByDataView;
import com.garravio.brinotra.user.util.RadioButtonPullDownDataDialog;
import com.garravio.brinotra.user.util.RadioButtonPullDownDataView;
import com.garravio.brinotra.user.util.SuggestTextViewByDataView;
import com.garravio.brinotra.util.AreaUtil;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.widget.EditTextCodeByDataView;
import com.garravio.brinotra.widget.EditTextNumberByDataView;
import com.garravio.brinotra.widget.TextViewByDataView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class VipCardSetting {
    private Activity mActivity;                         //activity
    /**
     * Root container that every generated field view is added to; it is replaced on each get*View
     * call, so getValues, setValues, getPhoneNumber, getIDCard and setSuggestText work only on the
     * most recently built form and need one of those calls first.
     */
    private LinearLayout settingLin;
    private DatePickerUtil dateUtil;                    //日期选择器对话框工具类
    /**
     * Id of the date field whose click opened the date dialog, so the shared date listener knows
     * which child to write into.
     */
    private int dateViewId = 0;
    /**
     * Selected multiple-choice options across all multiple-choice fields, told apart by each
     * option's "type" value; unlike the other lists, one field can hold several entries here.
     */
    private ArrayList<JSONObject> mMultipleChoiceaArrayList;    //多选类型的数据
    private ArrayList<JSONObject> mRadioPullDownArrayList;      //单选类型的下拉数据
    /**
     * Selected radio options; also handed to RadioButtomByDataView.init so the widget can see the
     * current selections.
     */
    private ArrayList<JSONObject> mRadioArrayList;      //单选类型的数据
    /**
     * Area picker records with "key", "value" and "type"; new picks are appended rather than
     * replacing older ones, so readers take the last record for a field.
     */
    private ArrayList<JSONObject> mPickerArrayList;     //省市区类型的数据
    private AreaUtil areaUtil;                          //省市区选择器对话框工具类
    /**
     * Set only by getViewByOpenCard; when true, widgets get no name label and the Mobile number
     * field is prefilled and locked.
     */
    private boolean isRegister = false;                 //是否注册
    /**
     * Phone number passed in by the open-card and bind-card builders; initView uses it to prefill
     * a field named "Mobile".
     */
    private String phone = "";
    /**
     * Date the picker opens on; starts at 1985-1-1 and is overwritten with each picked date, so
     * the next dialog opens on the last choice.
     */
    private int mYear = 1985, mMonth = 1, mDay = 1;
    /**
     * The four selection lists are created once here and are never cleared by the view builders,
     * so picks survive a rebuild of the form.
     */
    public VipCardSetting(Activity activity) {
        this.mActivity = activity;
        mMultipleChoiceaArrayList = new ArrayList<JSONObject>();
        mRadioPullDownArrayList = new ArrayList<JSONObject>();
        mRadioArrayList = new ArrayList<JSONObject>();
        mPickerArrayList = new ArrayList<JSONObject>();
    }

    /**
     * 根据开卡信息判断是否只有手机号必填项
     * true : 只有手机号
     * false : 其他情况
     */
    public boolean isShowMobileView() {
        //获取开卡商家信息
        JSONObject openCardJSONObject = new MallSettingDB(mActivity).getMallSetting();
        // Result is true only when the required list "rfl" has exactly one entry and that entry is
        // a number widget (t 9) named "Mobile"; missing settings show a toast and give false.
        boolean isShowMobileView = false;
        if (openCardJSONObject == null)
            Toast.makeText(mActivity, R.string.vip_card_setting_vip_info_is_null, Toast.LENGTH_LONG).show();
        else {
            //开卡必填字段
            JSONArray rflJsonArray = openCardJSONObject.optJSONArray("rfl");
            // A list with two entries, say Mobile and Name, gives false even if Mobile is among
            // them, because only the single-entry case counts.
            if (rflJsonArray != null && rflJsonArray.length() == 1) {
                JSONObject rflJSONObject = rflJsonArray.optJSONObject(0);
                int t = rflJSONObject.optInt("t");
                String type = rflJSONObject.optJSONObject("fl").optString("n");
                // Example: rfl = [{"t":9,"fl":{"n":"Mobile"}}] gives true; the same entry with t 1
                // gives false.
                if (t == 9 && type.equals("Mobile")) {
                    isShowMobileView = true;
                }
            }
        }
        return isShowMobileView;
    }

    /**
     * Builds the form for completing member details from the "mfl" list, with all fields treated
     * as optional.
     */
    public View getModifyView() {
        settingLin = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.vip_card_setting, null);
        initModifyView();
        return settingLin;
    }

    /**
     * Builds the supplementary-details form from the "hxmfl" list, with no field marked required.
     */
    public View getViewForSupply() {
        settingLin = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.vip_card_setting, null);
        getSupplyData();
        return settingLin;
    }

    /**
     * Stores the register flag and phone before building, because initView reads both while
     * creating every widget.
     */
    public View getViewByOpenCard(boolean isRegister, String phone) {
        this.isRegister = isRegister;
        this.phone = phone;
        settingLin = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.vip_card_setting, null);
        getSettingDataByOpenCard();
        return settingLin;
    }

    /**
     * Sets only the phone; isRegister keeps whatever value it already had.
     */
    public View getViewByBindCard(String phone) {
        this.phone = phone;
        settingLin = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.vip_card_setting, null);
        getSettingDataByBindCard();
        return settingLin;
    }

    private void getSupplyData() {
        JSONObject openCardData = new MallSettingDB(mActivity).getMallSetting();
        if (openCardData == null) {
            Toast.makeText(mActivity, R.string.vip_card_setting_vip_info_is_null, Toast.LENGTH_LONG).show();
            return;
        }
        // "hxmfl" is read from the settings once they are known to exist.
        JSONArray supplyJsonArray = openCardData.optJSONArray("hxmfl");
        // Fields here are built as non-required and non-bind, so they get plain hints and ids from
        // 200 upward.
        initView(supplyJsonArray, false, false);
    }

    private void getSettingDataByOpenCard() {
        JSONObject openCardJSONObject = new MallSettingDB(mActivity).getMallSetting();
        if (openCardJSONObject == null)
            Toast.makeText(mActivity, R.string.vip_card_setting_vip_info_is_null, Toast.LENGTH_LONG).show();
        else {
            // Required and optional fields go into the same layout; initView gives the required
            // ones ids from 100 and the optional ones ids from 200 so the two sets stay apart.
            JSONArray requiredJsonArray = openCardJSONObject.optJSONArray("rfl");
            JSONArray optionalJsonArray = openCardJSONObject.optJSONArray("ofl");
            if (requiredJsonArray != null && requiredJsonArray.length() > 0) {
                initRequiredView(requiredJsonArray);
            }
            if (optionalJsonArray != null && optionalJsonArray.length() > 0) {
                initOptionalView(optionalJsonArray);
            }
        }
    }

    private void getSettingDataByBindCard() {
        JSONObject bindCardJSONObject = new MallSettingDB(mActivity).getMallSetting();
        if (bindCardJSONObject == null)
            Toast.makeText(mActivity, R.string.vip_card_setting_vip_info_is_null, Toast.LENGTH_LONG).show();
        else {
            // Bind-card fields come from "rfbl" and are built with isBind true, which lets a
            // Mobile number field be prefilled yet stay editable.
            JSONArray rfblJsonArray = bindCardJSONObject.optJSONArray("rfbl");
            if (rfblJsonArray != null && rfblJsonArray.length() > 0) {
                initBindView(rfblJsonArray);
            }
        }
    }

    /**
     * Builds a descriptor for a verification-code field in the same shape initView reads: field
     * name "v", label and hint from the verification-code string, and t 100, which initView maps
     * to EditTextCodeByDataView.
     */
    private JSONObject getOpenCardJSONObject() {
        JSONObject openCardJSONObject = new JSONObject();
        JSONObject fl = new JSONObject();

        try {
            fl.put("n", "v");
            fl.put("desc", mActivity.getResources().getString(R.string.vip_card_setting_verification_code));
            openCardJSONObject.put("fl", fl);
            openCardJSONObject.put("t", 100);
            openCardJSONObject.put("ph", mActivity.getResources().getString(R.string.vip_card_setting_verification_code));
            // Both length limits are 0 here; initView reads minlen and maxlen but does not pass
            // them to any widget.
            openCardJSONObject.put("minlen", 0);
            openCardJSONObject.put("maxlen", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return openCardJSONObject;
    }

    /**
     * 商家必填项
     */
    private void initRequiredView(JSONArray jsonArray) {
        // Required fields get the required-style hint, ids from 100 and top and bottom margins of
        // 10 pixels.
        initView(jsonArray, true, false);
    }

    /**
     * 商家可选填项
     */
    private void initOptionalView(JSONArray jsonArray) {
        initView(jsonArray, false, false);
    }

    /**
     * 获取完善自项信息
     */
    private void initModifyView() {
        JSONObject settingData = new MallSettingDB(mActivity).getMallSetting();
        if (settingData == null)
            Toast.makeText(mActivity, R.string.vip_card_setting_vip_info_is_null, Toast.LENGTH_LONG).show();
        else {
            Common.println("SettingData:" + settingData);
            // Settings are logged before "mfl" is read; a missing "mfl" array reaches initView as
            // null and builds nothing.
            JSONArray perfectJsonArray = settingData.optJSONArray("mfl");
            initView(perfectJsonArray, false, false);
        }
    }

    /**
     * 商家绑卡必填项
     */
    private void initBindView(JSONArray jsonArray) {
        // isRequired is false, so bind fields use plain hints and ids from 200.
        initView(jsonArray, false, true);
    }

    private void initView(final JSONArray jsonArray, boolean isRequired, boolean isBind) {
        // The custom widgets need an AttributeSet in their constructors; one is built from the XML
        // of R.layout.register_setting_activity and shared by all views in this pass.
        XmlPullParser xmlResourceParser = mActivity.getResources()
                .getXml(R.layout.register_setting_activity);
        AttributeSet attributeSet = Xml.asAttributeSet(xmlResourceParser);
        Common.println("jsonArray ==== " + jsonArray);
        // Nothing is added for a missing list, leaving the layout as inflated.
        if (jsonArray == null)
            return;
        // The loop index i also sets the view id below, so an entry that makes no view still uses
        // up its id.
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject jsonObject = jsonArray.optJSONObject(i);
            // Descriptor keys: "t" picks the widget, "ph" is the hint, and "fl" holds "n" (the key
            // used in getParameter and setValues) and "desc" (the label and dialog title).
            int t = jsonObject.optInt("t");
            String ph = jsonObject.optString("ph");
            // Each entry must carry an "fl" object; without it optJSONObject returns null and the
            // optString call fails.
            final String desc = jsonObject.optJSONObject("fl").optString("desc");
            final String type = jsonObject.optJSONObject("fl").optString("n");
            Common.println("phone:" + phone + ":type:" + type + ":isRegister:" + isRegister + ":isBind:" + isBind);
            jsonObject.optInt("minlen");
            jsonObject.optInt("maxlen");
            View view = null;
            // 文本框
            if (t == 1) {
                EditTextByDataView mEditTextByDataView = new EditTextByDataView(mActivity, attributeSet);
                // Code 1 is the single-line text box; code 2 below uses the same widget without
                // setSingleLine, so it can take several lines.
                mEditTextByDataView.setSingleLine(true);
                if (isRequired)
                    mEditTextByDataView.setHintRequired(ph, isRegister);
                else
                    mEditTextByDataView.setHintText(ph, isRegister);
                // While registering, widgets show only their hint; in the other forms "desc" is
                // shown as a label.
                if (!isRegister) {
                    mEditTextByDataView.setName(desc);
                }
                view = mEditTextByDataView;
            }
            // 多行文本框
            else if (t == 2) {
                EditTextByDataView mEditTextByDataView = new EditTextByDataView(mActivity, attributeSet);
                if (isRequired)
                    mEditTextByDataView.setHintRequired(ph, isRegister);
                else
                    mEditTextByDataView.setHintText(ph, isRegister);
                if (!isRegister) {
                    mEditTextByDataView.setName(desc);
                }
                view = mEditTextByDataView;
            }
            // 建议信息控件
            else if (t == 3) {
                final SuggestTextViewByDataView mSuggestTextViewByDataWidget = new SuggestTextViewByDataView(mActivity, attributeSet);
                if (isRequired)
                    mSuggestTextViewByDataWidget.setHintRequired(ph, isRegister);
                else
                    mSuggestTextViewByDataWidget.setHintText(ph, isRegister);
                if (!isRegister) {
                    mSuggestTextViewByDataWidget.setName(desc);
                }
                // Clicking opens SuggestActivity with the label as title, the current text and
                // this view's id; the result comes back through setSuggestText, which finds the
                // view again by that id.
                mSuggestTextViewByDataWidget.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, SuggestActivity.class);
                        intent.putExtra("title", desc);
                        intent.putExtra("text", mSuggestTextViewByDataWidget.getValues());
                        // v.getId() is read at click time, after the loop has already assigned id
                        // i+100 or i+200, so the id sent is the real one.
                        intent.putExtra("id", v.getId());
                        mActivity.startActivityForResult(intent, SuggestActivity.SUGGEST_RESULT);
                    }
                });
                view = mSuggestTextViewByDataWidget;
            }
            // 单选自定义radio控件
            else if (t == 4) {
                RadioButtomByDataView mRadioButtomByDataWidget = new RadioButtomByDataView(mActivity, attributeSet);
                if (!isRegister) {
                    mRadioButtomByDataWidget.setName(desc);
                }
                // The radio widget gets this field's options, stamped with their type by
                // getListData, plus the shared selection list; each pick goes to addRadioArrayList
                // under this field's name.
                mRadioButtomByDataWidget.init(isRegister, getListData(type), mRadioArrayList, new RadioButtomByDataView.RadioSelectFinishListener() {

                    @Override
                    public void onSelectFinish(JSONObject jsonObject) {
                        addRadioArrayList(type, jsonObject);
                    }
                }, false);
                view = mRadioButtomByDataWidget;
            }
            // 多选控件
            else if (t == 5) {
                // The multiple-choice dialog receives the shared list mMultipleChoiceaArrayList;
                // the text shown afterwards is rebuilt from that list, not from the list handed to
                // the callback.
                final MultipleChoiceByDataView mMultipleChoiceByDataWidget = new MultipleChoiceByDataView(mActivity, attributeSet);
                if (isRequired)
                    mMultipleChoiceByDataWidget.setHintRequired(ph, isRegister);
                else
                    mMultipleChoiceByDataWidget.setHintText(ph, isRegister);
                if (!isRegister) {
                    mMultipleChoiceByDataWidget.setName(desc);
                }
                mMultipleChoiceByDataWidget.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MultipleChoiceByDataDialog mMultipleChoiceDialog = new MultipleChoiceByDataDialog(mActivity);
                        mMultipleChoiceDialog.showDialog(type, desc, getListData(type), mMultipleChoiceaArrayList, new MultipleChoiceByDataDialog.MultipleSelectFinishListener() {

                            @Override
                            public void onSelectFinish(ArrayList<JSONObject> mArrayList) {
                                // Entries for this field are gathered first, so in the second loop
                                // every item matches and the last-item test places commas
                                // correctly.
                                String showStr = "";
                                ArrayList<JSONObject> array = new ArrayList<JSONObject>();
                                for (int i = 0; i < mMultipleChoiceaArrayList.size(); i++) {
                                    JSONObject selectJsonObject = mMultipleChoiceaArrayList.get(i);
                                    if (type.equals(selectJsonObject.optString("type"))) {
                                        array.add(selectJsonObject);
                                    }
                                }
                                for (int i = 0; i < array.size(); i++) {
                                    JSONObject itemJsonObject = array.get(i);
                                    Common.println("type:" + type + ":itemType:" + itemJsonObject.optString("type"));
                                    if (type.equals(itemJsonObject.optString("type"))) {
                                        Common.println(":selectName:" + itemJsonObject.optString("name") + ":name:" + jsonObject.optString("name"));
                                        // Example: picks named Reading and Music for this field
                                        // give "Reading,Music" with no trailing comma.
                                        if (i == array.size() - 1)
                                            showStr += itemJsonObject.optString("name");
                                        else
                                            showStr += itemJsonObject.optString("name") + ",";
                                    }
                                }
                                mMultipleChoiceByDataWidget.setValues(showStr);
                            }
                        });
                    }
                });
                view = mMultipleChoiceByDataWidget;
            }
            // 日期选择控件
            else if (t == 6) {
                final TextViewByDataView mTextViewByDataWidget = new TextViewByDataView(mActivity, attributeSet);
                if (isRequired)
                    mTextViewByDataWidget.setHintRequired(ph, isRegister);
                else
                    mTextViewByDataWidget.setHintText(ph, isRegister);
                if (!isRegister) {
                    mTextViewByDataWidget.setName(desc);
                }
                mTextViewByDataWidget.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The id is saved before the dialog opens because the date listener is
                        // shared by all date fields and finds its target by this id.
                        dateViewId = v.getId();
                        showDateDialog();
                    }
                });
                view = mTextViewByDataWidget;
            }
            // 下拉控件
            else if (t == 7) {
                final RadioButtonPullDownDataView mRadioButtonPullDownDataWidget = new RadioButtonPullDownDataView(mActivity, attributeSet);
                if (isRequired)
                    mRadioButtonPullDownDataWidget.setHintRequired(ph, isRegister);
                else
                    mRadioButtonPullDownDataWidget.setHintText(ph, isRegister);
                if (!isRegister) {
                    mRadioButtonPullDownDataWidget.setName(desc);
                }
                mRadioButtonPullDownDataWidget.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RadioButtonPullDownDataDialog pullTextDialog = new RadioButtonPullDownDataDialog(mActivity);
                        pullTextDialog.showDialog(desc, getListData(type), mRadioPullDownArrayList, new RadioButtonPullDownDataDialog.RadioPullDownSelectFinishListener() {

                            @Override
                            public void onSelectFinish(JSONObject jsonObject) {
                                Common.println("jsonObject:" + jsonObject);
                                // The chosen option's name is shown through setHintText, and the
                                // option is stored so getParameter can later send its "id".
                                mRadioButtonPullDownDataWidget.setHintText(jsonObject.optString("name"), isRegister);
                                addRadioPullDownArrayList(type, jsonObject);
                            }
                        });
                    }
                });
                view = mRadioButtonPullDownDataWidget;
            }
            //省市区选择
            else if (t == 8) {
                final TextViewByDataView mTextViewByDataWidget = new TextViewByDataView(mActivity, attributeSet);
                if (isRequired)
                    mTextViewByDataWidget.setHintRequired(ph, isRegister);
                else
                    mTextViewByDataWidget.setHintText(ph, isRegister);
                if (!isRegister) {
                    mTextViewByDataWidget.setName(desc);
                }
                mTextViewByDataWidget.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The widget and field name are passed so the area callback can show the
                        // text and record the picked codes under this field.
                        showPickerDialog(mTextViewByDataWidget, type);
                    }
                });
                view = mTextViewByDataWidget;
            }
            // 数字输入
            else if (t == 9) {
                EditTextNumberByDataView mEditTextNumberByDataWidget = new EditTextNumberByDataView(mActivity, attributeSet);
                mEditTextNumberByDataWidget.setSingleLine(true);
                if (isRequired)
                    mEditTextNumberByDataWidget.setHintRequired(ph, isRegister);
                else
                    mEditTextNumberByDataWidget.setHintText(ph, isRegister);
                if (!isRegister) {
                    mEditTextNumberByDataWidget.setName(desc);
                }
                // Bind is checked first: with a phone and isBind the Mobile field is prefilled but
                // stays editable; with a phone while registering it is prefilled and disabled.
                if (type.equals("Mobile") && !TextUtils.isEmpty(phone) && isBind) {
                    mEditTextNumberByDataWidget.setVisibility(View.VISIBLE);
                    mEditTextNumberByDataWidget.setValues(phone);
                } else if (type.equals("Mobile") && !TextUtils.isEmpty(phone) && isRegister) {
                    mEditTextNumberByDataWidget.setVisibility(View.VISIBLE);
                    mEditTextNumberByDataWidget.setValuesEnabled(false);
                    mEditTextNumberByDataWidget.setValues(phone);
                } else if ("CardNo".equals(type)) {
                    mEditTextNumberByDataWidget.setVisibility(View.VISIBLE);
                    mEditTextNumberByDataWidget.setValues("");
                }
                view = mEditTextNumberByDataWidget;
            }
            // 验证码
            else if (t == 100) {
                final EditTextCodeByDataView mEditTextCodeByDataWidget = new EditTextCodeByDataView(mActivity, attributeSet);
                mEditTextCodeByDataWidget.setIsRegister(isRegister);
                // Clicking requests a code for the number currently typed into the Mobile field,
                // read through getPhoneNumber.
                mEditTextCodeByDataWidget.setOnClickLinstener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        mEditTextCodeByDataWidget.getCode(getPhoneNumber());
                    }
                });
                view = mEditTextCodeByDataWidget;
            }
            // Codes other than those above produce no view, and the entry is skipped.
            if (view == null)
                continue;
            // Example: the third required entry (i 2) gets id 102 and the third optional one gets
            // 202; date, suggest and lookup code find views by these ids.
            if (isRequired) {
                view.setId(i + 100);
            } else {
                view.setId(i + 200);
            }
            // The descriptor stored as tag is what getParameter, setValues, getPhoneNumber and
            // getIDCard read back to learn each child's code and name.
            view.setTag(jsonObject);
            // Only required fields get explicit full-width layout params with margins; the others
            // keep the defaults addView applies.
            if (isRequired) {
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp2.setMargins(0, 10, 0, 10);
                view.setLayoutParams(lp2);
            }
            settingLin.addView(view);
        }
    }

    // 单选控件获取数据
    private JSONArray getListData(String type) {
        // Looks up this field's option list in "ol" by matching "n" to the field name; gives null
        // when settings or a matching entry are missing.
        JSONObject settingData = new MallSettingDB(mActivity).getMallSetting();
        JSONArray jsonArray = null;
        if (settingData == null)
            Toast.makeText(mActivity, R.string.vip_card_setting_vip_info_is_null, Toast.LENGTH_LONG).show();
        else {
            JSONArray olJsonArray = settingData.optJSONArray("ol");
            Common.println("type:" + type + ":olJsonArray:" + olJsonArray);
            if (olJsonArray != null && olJsonArray.length() > 0) {
                for (int i = 0; i < olJsonArray.length(); i++) {
                    JSONObject jsonObject = olJsonArray.optJSONObject(i);
                    String n = jsonObject.optString("n");
                    Common.println("n:" + n);
                    // All entries are scanned without stopping, so if two share a name the later
                    // one's list is returned.
                    if (n.equals(type)) {
                        // Options are stamped with the field name so they can be told apart once
                        // stored in the shared selection lists.
                        jsonArray = modifyJSONArray(type, jsonObject.optJSONArray("d"));
                    }
                }
            }
        }
        return jsonArray;
    }

    /**
     * Writes "type" into each option object in place and returns the same array; a JSONException
     * stops the stamping partway and still returns the array.
     */
    private JSONArray modifyJSONArray(String type, JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonArray.optJSONObject(i).put("type", type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * 选择日期的弹出框
     */
    private void showDateDialog() {
        // A new DatePickerUtil is made per click, opened on the last chosen date, and given the
        // shared listener.
        dateUtil = new DatePickerUtil(mActivity);
        dateUtil.shareDialog(mYear, mMonth, mDay);
        dateUtil.setOnDateChangedListener(onDateChangedListener);
    }

    /**
     * 用于日期选择弹出框的监听事件 , 弹出框监听事件
     */
    DatePickerUtil.OnDateChangedListener onDateChangedListener = new DatePickerUtil.OnDateChangedListener() {
        @Override
        public void onDateTimeChanged(int year, int month, int day) {
            // Storing the date first makes the next dialog start from this choice even if no child
            // matches dateViewId.
            mYear = year;
            mMonth = month;
            mDay = day;
            Common.println("dateViewId:" + dateViewId);
            for (int i = 0; i < settingLin.getChildCount(); i++) {
                View view = settingLin.getChildAt(i);
                Common.println("tag:" + view.getTag());
                // Only the view whose id was saved at click time is updated; the method returns
                // after the first match.
                if (view.getId() == dateViewId) {
                    // No zero padding is added: year 1990, month 3, day 7 gives "1990-3-7"; the
                    // month is written as the picker reports it.
                    String settingState = mYear + "-" + mMonth + "-" + mDay;
                    ((TextViewByDataView) view).setValues(settingState);
                    view.requestFocus();
                    return;
                }
            }
            Common.println("mYear:" + mYear + ":mMonth:" + mMonth + ":mDay:" + mDay);
        }

    };

    /**
     * 显示省市区对话框
     */
    private void showPickerDialog(final TextViewByDataView mTextViewByDataWidget, final String type) {
        // A fresh AreaUtil is made per click; the field's "oll" entry is looked up and, if none is
        // found, a data-error toast is shown instead of the dialog.
        areaUtil = new AreaUtil(mActivity);
        JSONObject pickerDataJOSNObject = getPickerData(type);
        Common.println("getPickerData返回数据:" + pickerDataJOSNObject);
        if (pickerDataJOSNObject != null) {
            // getPickerData is called again here, so the settings are read a second time for the
            // dialog data.
            areaUtil.pickerDialog(getPickerData(type), new AreaUtil.OnItemChangeListener() {

                @Override
                public void onChange(String provinceCode, String cityCode, String counyCode, String provinceName,
                                     String cityName, String counyName) {
                    String str = "";
                    String keyStr = "";
                    // A level is skipped when its code is empty or the literal text "null", so
                    // picks with fewer than three levels still build a valid path.
                    if (!TextUtils.isEmpty(provinceCode) && !provinceCode.equals("null")) {
                        keyStr += provinceCode + "|";
                        str += provinceName + "-";
                    }
                    if (!TextUtils.isEmpty(cityCode) && !cityCode.equals("null")) {
                        keyStr += cityCode + "|";
                        str += cityName + "-";
                    }
                    if (!TextUtils.isEmpty(counyCode) && !counyCode.equals("null")) {
                        keyStr += counyCode + "|";
                        str += counyName + "-";
                    }
                    if (!TextUtils.isEmpty(str)) {
                        // Example: province code 11 named A and city code 1101 named B, with no
                        // county, give keyStr "11|1101|" and display text "A-B"; only the display
                        // text loses its trailing separator.
                        str = str.substring(0, str.length() - 1);
                        areaUtil.setText(str);
                        mTextViewByDataWidget.setValues(str);
                    }
                    // A new record is appended on every pick; getPickerValues takes the last
                    // record of a type, so the newest pick is the one sent.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("key", keyStr);
                        jsonObject.put("value", str);
                        jsonObject.put("type", type);
                        mPickerArrayList.add(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Common.println("provinceCode:" + provinceCode + ":cityCode:" + cityCode
                            + ":counyCode:" + counyCode + ":provinceName:" + provinceName + ":cityName:" + cityName + ":counyName:" + counyName + ":str:" + keyStr);
                }
            });
        } else {
            Toast.makeText(mActivity, R.string.vip_card_setting_data_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 拼装后台所需要的json数据格式
     */
    private String getParameter(String phone) {
        // Collects one key per field, named by the field's "n", and skips fields whose value is
        // empty; the result is a JSON object string.
        JSONObject jsonObject = new JSONObject();
        try {
            // Mobile is seeded from the argument first; a Mobile field in the form with a
            // non-empty value then overwrites it under the same key.
            if (!TextUtils.isEmpty(phone))
                jsonObject.put("Mobile", phone);
            for (int i = 0; i < settingLin.getChildCount(); i++) {
                View view = settingLin.getChildAt(i);
                // The tag is turned into text and parsed again, so a tag that is not valid JSON
                // raises JSONException and ends the loop.
                JSONObject object = new JSONObject(view.getTag().toString());
                int t = object.optInt("t");
                object.optString("ph");
                String n = object.optJSONObject("fl").optString("n");
                Common.println("t:" + t);
                // 文本框
                if (t == 1) {
                    String str = ((EditTextByDataView) view).getTextStr();
                    if (!TextUtils.isEmpty(str))
                        jsonObject.put(n, str);
                }
                // 多行文本框
                else if (t == 2) {
                    String str = ((EditTextByDataView) view).getTextStr();
                    if (!TextUtils.isEmpty(str))
                        jsonObject.put(n, str);
                }
                // 建议信息控件
                else if (t == 3) {
                    String str = ((SuggestTextViewByDataView) view).getTextStr();
                    if (!TextUtils.isEmpty(str))
                        jsonObject.put(n, str);
                }
                // 单选自定义radio控件
                else if (t == 4) {
                    // Radio, drop-down, multiple-choice and area fields are read from the
                    // selection lists by field name, not from the views.
                    String str = getRadioValues(n);
                    if (!TextUtils.isEmpty(str))
                        jsonObject.put(n, str);
                }
                // 多选控件
                else if (t == 5) {
                    // Multiple-choice values are ids joined by "|" with a trailing pipe, the
                    // format getMultipleChoiceValues splits when prefilling.
                    String str = getMultipleInfo(n);
                    if (!TextUtils.isEmpty(str))
                        jsonObject.put(n, str);
                }
                // 日期选择控件
                else if (t == 6) {
                    String str = ((TextViewByDataView) view).getTextStr();
                    if (!TextUtils.isEmpty(str))
                        jsonObject.put(n, str);
                }
                // 下拉控件
                else if (t == 7) {
                    String str = getRadioPullDownValues(n);
                    if (!TextUtils.isEmpty(str))
                        jsonObject.put(n, str);
                }
                // 省市区控件
                else if (t == 8) {
                    // Area values are sent as the pipe-joined code path, such as "11|1101|", not
                    // as the displayed names.
                    String str = getPickerValues(n);
                    if (!TextUtils.isEmpty(str))
                        jsonObject.put(n, str);
                }
                // 数字控件
                else if (t == 9) {
                    String str = ((EditTextNumberByDataView) view).getTextStr();
                    if (!TextUtils.isEmpty(str))
                        jsonObject.put(n, str);
                }
                //验证码
                else if (t == 100) {
                    String str = ((EditTextCodeByDataView) view).getTextStr();
                    if (!TextUtils.isEmpty(str))
                        jsonObject.put(n, str);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Common.println(":jo:" + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * 判断CRM是否勾选
     *
     * @return CRM勾选电话号码为true
     */
    public boolean isBindCardPhoneSelectCRM() {
        // True only when the bind list "rfbl" has exactly one entry named "Mobile"; unlike
        // isShowMobileView, its widget code is not checked.
        boolean isPhoneSelectFLJobject = false;
        //获取开卡商家信息
        JSONObject bindCardJSONObject = new MallSettingDB(mActivity).getMallSetting();
        if (bindCardJSONObject == null)
            Toast.makeText(mActivity, R.string.vip_card_setting_vip_info_is_null, Toast.LENGTH_LONG).show();
        else {
            JSONArray rfblJsonArray = bindCardJSONObject.optJSONArray("rfbl");
            if (rfblJsonArray != null && rfblJsonArray.length() == 1) {
                JSONObject rfblJSONObject = rfblJsonArray.optJSONObject(0);
                String type = rfblJSONObject.optJSONObject("fl").optString("n");
                if (type.equals("Mobile")) {
                    isPhoneSelectFLJobject = true;
                }
            }
        }
        return isPhoneSelectFLJobject;
    }

    /**
     * 判断CRM是否勾选
     *
     * @return CRM勾选电话号码为true
     */
    public boolean isOpenCardPhoneSelectCRM() {
        // Same test on "rfl": a single Mobile entry of any widget code gives true, whereas
        // isShowMobileView also requires code 9.
        boolean isPhoneSelectFLJobject = false;
        //获取开卡商家信息
        JSONObject openCardJSONObject = new MallSettingDB(mActivity).getMallSetting();
        if (openCardJSONObject == null)
            Toast.makeText(mActivity, R.string.vip_card_setting_vip_info_is_null, Toast.LENGTH_LONG).show();
        else {
            JSONArray rflJsonArray = openCardJSONObject.optJSONArray("rfl");
            if (rflJsonArray != null && rflJsonArray.length() == 1) {
                JSONObject rflJSONObject = rflJsonArray.optJSONObject(0);
                String type = rflJSONObject.optJSONObject("fl").optString("n");
                if (type.equals("Mobile")) {
                    isPhoneSelectFLJobject = true;
                }
            }
        }
        return isPhoneSelectFLJobject;
    }

    /**
     * 完善信息 需要获取手机号
     *
     * @param phone
     */
    public String getValues(String phone) {
        // The phone seeds the "Mobile" key before the form fields are added.
        return getParameter(phone);
    }

    /**
     * 开卡信息和绑卡信息 不需要手机号
     */
    public String getValues() {
        // An empty phone leaves out the seeded Mobile key, so only form fields are sent.
        return getParameter("");
    }

    /**
     * 往对应的控件里设值
     */
    public void setValues(JSONArray valueJsonArray) {
        // Input entries look like {"n": field name, "v": stored value}; a null or empty array
        // leaves the form unchanged.
        Common.println("valueJsonArray:" + valueJsonArray);
        if (valueJsonArray == null || valueJsonArray.length() == 0)
            return;
        try {
            for (int j = 0; j < settingLin.getChildCount(); j++) {
                View view = settingLin.getChildAt(j);
                // Each child's descriptor is re-parsed from its tag to get its widget code and
                // field name.
                JSONObject jsonObject = new JSONObject(view.getTag().toString());
                Common.println("jsonObject... = " + jsonObject);
                int t = jsonObject.optInt("t");
                Common.println("type:" + t);
                final String itemName = jsonObject.optJSONObject("fl").optString("n");
                jsonObject.optJSONObject("fl").optString("desc");
                // Every value entry is compared with each child, so when names repeat the last
                // matching entry is applied last.
                for (int i = 0; i < valueJsonArray.length(); i++) {
                    JSONObject valueJsonObject = valueJsonArray.optJSONObject(i);
                    final String name = valueJsonObject.optString("n");
                    String value = valueJsonObject.optString("v");
                    Common.println("value:" + value);
                    if (itemName.equals(name)) {
                        // 文本框
                        if (t == 1) {
                            ((EditTextByDataView) view).setValues(value);
                        }
                        // 多行文本框
                        else if (t == 2) {
                            ((EditTextByDataView) view).setValues(value);
                        }
                        // 建议信息控件
                        else if (t == 3) {
                            ((SuggestTextViewByDataView) view).setValues(value);
                        }
                        // 单选
                        else if (t == 4) {
                            // The stored value is an option id; it is recorded in mRadioArrayList
                            // before the widget is initialised again, so the widget receives a
                            // list that already holds the selection.
                            getRadioData(name, value);
                            ((RadioButtomByDataView) view
                            ).init(isRegister, getListData(name), mRadioArrayList, new RadioButtomByDataView.RadioSelectFinishListener() {

                                @Override
                                public void onSelectFinish(JSONObject jsonObject) {
                                    addRadioArrayList(name, jsonObject);
                                }
                            }, false);
                        }
                        // 多选
                        else if (t == 5) {
                            // The selection is rebuilt from the pipe-separated ids, then the
                            // joined option names are shown.
                            getMultipleChoiceValues(name, value);
                            ((MultipleChoiceByDataView) view).setValues(getMultipleName(name));
                        }
                        // 日期选择控件
                        else if (t == 6) {
                            ((TextViewByDataView) view).setValues(value);
                        }
                        // 下拉控件
                        else if (t == 7) {
                            // The option whose id equals the value is recorded, and its name is
                            // shown as the hint text, as after a manual pick.
                            getRadioPullDownData(name, value);
                            ((RadioButtonPullDownDataView) view).setHintText(getRadioPullDownName(name), isRegister);
                        }
                        // 省市区控件
                        else if (t == 8) {
                            // The pipe-separated codes are turned into "A-B-C" names by
                            // getPickerValue, which also records the key for getParameter.
                            String valueStr = getPickerValue(name, value);
                            ((TextViewByDataView) view).setValues(valueStr);
                        }
                        // 数字控件
                        else if (t == 9) {
                            ((EditTextNumberByDataView) view).setValues(value);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获得下拉数据
    private void getRadioPullDownData(String type, String key) {
        // Records the option of this field whose id equals key; nothing happens when the field has
        // no options or none match.
        JSONArray jsonArray = getListData(type);
        if (jsonArray == null || jsonArray.length() == 0)
            return;
        JSONObject jsonObject;
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.optJSONObject(i);
            String n = jsonObject.optString("type");
            String id = jsonObject.optString("id");
            Common.println("getRadioPullDownData:" + jsonObject);
            Common.println("type:" + type + ":n:" + n + ":key:" + key + ":id:" + id);
            // The search stops at the first match, so one option is recorded per call.
            if (n.equals(type) && id.equals(key)) {
                addRadioPullDownArrayList(type, jsonObject);
                break;
            }
        }
    }

    // 获得单选数据
    private void getRadioData(String type, String key) {
        // Same lookup as getRadioPullDownData, but the result goes into the radio list.
        JSONArray jsonArray = getListData(type);
        if (jsonArray == null)
            return;
        JSONObject jsonObject;
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.optJSONObject(i);
            String n = jsonObject.optString("type");
            String id = jsonObject.optString("id");
            Common.println("getRadioData:" + jsonObject);
            Common.println("type:" + type + ":n:" + n + ":key:" + key + ":id:" + id);
            if (n.equals(type) && id.equals(key)) {
                addRadioArrayList(type, jsonObject);
                break;
            }
        }
    }

    // 获得省市区对应的key
    private void getPickerKey(String type, String key) {
        // Records the first "oll" entry whose name equals type in the area list; the key argument
        // is only written to the log.
        JSONObject settingData = new MallSettingDB(mActivity).getMallSetting();
        if (settingData == null) {
            Toast.makeText(mActivity, R.string.vip_card_setting_vip_info_is_null, Toast.LENGTH_LONG).show();
            return;
        }
        JSONArray jsonArray = settingData.optJSONArray("oll");
        JSONObject jsonObject;
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.optJSONObject(i);
            String n = jsonObject.optString("n");
            String id = jsonObject.optString("id");
            Common.println("getPickerKey:" + jsonObject);
            Common.println("type:" + type + ":n:" + n + ":key:" + key + ":id:" + id);
            if (n.equals(type)) {
                addPickerArrayList(type, jsonObject);
                break;
            }
        }
    }

    // 获得省市区对应的value
    private String getPickerValue(String type, String key) {
        // Turns a stored area key such as "11|1101|110101" into display names through the "a", "b"
        // and "c" level arrays of this field's "oll" entry, and records the key for later sending.
        JSONObject settingData = new MallSettingDB(mActivity).getMallSetting();
        if (settingData == null) {
            Toast.makeText(mActivity, R.string.vip_card_setting_vip_info_is_null, Toast.LENGTH_LONG).show();
            return "";
        }
        // An empty key returns "" before the "oll" array is read.
        if (TextUtils.isEmpty(key))
            return "";
        JSONArray jsonArray = settingData.optJSONArray("oll");
        // The key holds level codes in province|city|district order. keys[0], keys[1] and keys[2]
        // are read only for levels that the matching "oll" entry actually has and the key contains.
        String keys[] = key.split("\\|");
        Common.println("keys:" + key);
        JSONObject jsonObject;
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.optJSONObject(i);
            String n = jsonObject.optString("n");
            Common.println("getPickerValue:" + jsonObject);
            Common.println("type:" + type + ":n:" + n + ":key:" + key);
            // Only the first "oll" entry whose name matches is used, because the method returns
            // inside this branch.
            if (n.equals(type)) {
                JSONObject d = jsonObject.optJSONObject("d");
                JSONArray a = d.optJSONArray("a");
                JSONArray b = d.optJSONArray("b");
                JSONArray c = d.optJSONArray("c");
                String keyStr = "";
                String valueStr = "";
                // Example: key "11|1101" splits into two parts, so only levels a and b are read,
                // giving valueStr "A-B-" and keyStr "11|1101|".
                if (a != null && a.length() > 0 && keys.length > 0) {
                    keyStr += keys[0] + "|";
                    valueStr += getValue(a, keys[0]) + "-";
                }
                if (b != null && b.length() > 0 && keys.length > 1) {
                    keyStr += keys[1] + "|";
                    valueStr += getValue(b, keys[1]) + "-";
                }
                if (c != null && c.length() > 0 && keys.length > 2) {
                    keyStr += keys[2] + "|";
                    valueStr += getValue(c, keys[2]) + "-";
                }
                // The record is appended to mPickerArrayList so getParameter sends the same key if
                // the user leaves the area field unchanged.
                JSONObject defaultDataJsonObject = new JSONObject();
                try {
                    defaultDataJsonObject.put("key", keyStr);
                    defaultDataJsonObject.put("value", valueStr);
                    defaultDataJsonObject.put("type", type);
                    mPickerArrayList.add(defaultDataJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Common.println("valueStr:" + valueStr + ":keyStr:" + keyStr);
                // Only the trailing "-" of the display text is removed before returning.
                valueStr = valueStr.substring(0, valueStr.length() - 1);
                keyStr.substring(0, keyStr.length() - 1);
                return valueStr;
            }
        }
        return "";
    }

    /**
     * Searches each group's "items" array in order and returns the name of the first item whose id
     * equals key, or "" when none does.
     */
    private String getValue(JSONArray jsonArray, String key) {
        JSONArray dataJsonArray;
        JSONObject dataJsonObject;
        for (int i = 0; i < jsonArray.length(); i++) {
            dataJsonArray = jsonArray.optJSONObject(i).optJSONArray("items");
            for (int j = 0; j < dataJsonArray.length(); j++) {
                dataJsonObject = dataJsonArray.optJSONObject(j);
                Common.println("jo:" + dataJsonObject + ":key:" + key);
                if (dataJsonObject.optString("id").equals(key)) {
                    return dataJsonObject.optString("name");
                }
            }
        }
        return "";
    }

    /**
     * Returns the text of the child whose field name is "Mobile", or "" when there is none; the
     * verification-code widget calls this on click.
     */
    public String getPhoneNumber() {
        String number = "";
        try {
            for (int i = 0; i < settingLin.getChildCount(); i++) {
                View view = settingLin.getChildAt(i);
                // 电话必须为Number 类型
                String n = new JSONObject(view.getTag().toString()).optJSONObject("fl").optString("n");
                // Every child is checked, so with several Mobile fields the last one's text is
                // returned.
                if ("Mobile".equals(n)) {
                    number = ((EditTextNumberByDataView) view).getTextStr();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(mActivity, R.string.vip_card_setting_server_error, Toast.LENGTH_SHORT).show();
        }
        return number;
    }

    /**
     * Same scan as getPhoneNumber, but for the field named "IDCard", expected to be an
     * EditTextByDataView.
     */
    public String getIDCard() {
        String idCard = "";
        try {
            for (int i = 0; i < settingLin.getChildCount(); i++) {
                View view = settingLin.getChildAt(i);
                String n = new JSONObject(view.getTag().toString()).optJSONObject("fl").optString("n");
                if ("IDCard".equals(n)) {
                    idCard = ((EditTextByDataView) view).getTextStr();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(mActivity, R.string.vip_card_setting_server_error, Toast.LENGTH_SHORT).show();
        }
        return idCard;
    }

    // 获得省市区数据
    private JSONObject getPickerData(String type) {
        // Returns the whole "oll" entry whose "n" equals type, or null when settings, the array or
        // a match are missing.
        Common.println("getPickerData:" + type);
        JSONObject jsonObject;
        JSONObject settingData = new MallSettingDB(mActivity).getMallSetting();
        if (settingData == null) {
            Toast.makeText(mActivity, R.string.vip_card_setting_vip_info_is_null, Toast.LENGTH_LONG).show();
        } else {
            // The settings are read again here instead of reusing settingData.
            JSONArray jsonArray = new MallSettingDB(mActivity).getMallSetting().optJSONArray("oll");
            if (jsonArray == null)
                return null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                String n = jsonObject.optString("n");
                if (type.equals(n)) {
                    return jsonArray.optJSONObject(i);
                }
            }
        }

        return null;
    }

    /**
     * Takes the id passed to SuggestActivity and the text it returned, and writes the text into
     * the first child with that id.
     */
    public void setSuggestText(int resultId, String data) {
        Common.println("resultJson:" + resultId + ":data:" + data);
        for (int i = 0; i < settingLin.getChildCount(); i++) {
            View view = settingLin.getChildAt(i);
            Common.println("tag:" + view.getTag());
            if (view.getId() == resultId) {
                Common.println("datadatadatadata:" + data);
                ((SuggestTextViewByDataView) view).setValues(data);
                view.requestFocus();
                break;
            }
        }
    }

    // 添加单选下拉数据
    private void addRadioPullDownArrayList(String type, JSONObject jsonObject) {
        // Drop-down picks are stored through addArrayList, which removes earlier entries for the
        // same field before adding the new one.
        addArrayList(type, jsonObject, mRadioPullDownArrayList);
        Common.println("mRadioPullDownArrayList:" + mRadioPullDownArrayList);
    }

    // 添加单选数据
    private void addRadioArrayList(String type, JSONObject jsonObject) {
        addArrayList(type, jsonObject, mRadioArrayList);
    }

    // 添加省市区数据
    private void addPickerArrayList(String type, JSONObject jsonObject) {
        addArrayList(type, jsonObject, mPickerArrayList);
    }

    /**
     * Removes entries whose "type" equals type, then appends the new option, so the newest pick
     * for a field is at the end, where the readers' last-match loops find it.
     */
    private void addArrayList(String type, JSONObject jsonObject, ArrayList<JSONObject> arrayList) {
        Common.println("type:" + type + ":addArrayList" + arrayList + ":jsonObject:" + jsonObject);
        if (arrayList != null && arrayList.size() > 0) {
            JSONObject dataJsonObject;
            for (int i = 0; i < arrayList.size(); i++) {
                dataJsonObject = arrayList.get(i);
                String n = dataJsonObject.optString("type");
                if (type.equals(n))
                    arrayList.remove(i);
            }
            // The new entry is added both when the list had entries and when it was empty.
            arrayList.add(jsonObject);
        } else {
            arrayList.add(jsonObject);
        }
    }

    /**
     * 获取单选相应的值
     *
     * @param type
     */
    private String getRadioValues(String type) {
        // Returns the "id" of the last radio selection stored for this field, or "" when there is
        // none.
        String str = "";
        String selectType;
        Common.println("mRadioArrayList == " + mRadioArrayList);
        if (mRadioArrayList != null && mRadioArrayList.size() > 0) {
            for (int i = 0; i < mRadioArrayList.size(); i++) {
                JSONObject jsonObject = mRadioArrayList.get(i);
                selectType = jsonObject.optString("type");
                Common.println("type:" + type + ":selectType:" + selectType);
                if (type.equals(selectType)) {
                    // The loop keeps going after a match, so a later entry for the same field
                    // wins.
                    str = "" + jsonObject.optString("id");
                }
            }
        }
        return str;
    }

    /**
     * 获取单选下拉相应的值
     *
     * @param type
     */
    private String getRadioPullDownValues(String type) {
        // Same last-match rule, but read from the drop-down list.
        String str = "";
        String selectType;
        Common.println("mRadioPullDownArrayList == " + mRadioPullDownArrayList);
        if (mRadioPullDownArrayList != null && mRadioPullDownArrayList.size() > 0) {
            for (int i = 0; i < mRadioPullDownArrayList.size(); i++) {
                JSONObject jsonObject = mRadioPullDownArrayList.get(i);
                selectType = jsonObject.optString("type");
                Common.println("type:" + type + ":selectType:" + selectType);
                if (type.equals(selectType)) {
                    str = "" + jsonObject.optString("id");
                }
            }
        }
        return str;
    }

    /**
     * 获取单选下拉相应的名称
     *
     * @param type
     */
    private String getRadioPullDownName(String type) {
        // Gives the display "name" of the chosen drop-down option, used by setValues to fill the
        // hint.
        String str = "";
        String selectType;
        Common.println("mRadioPullDownArrayList == " + mRadioPullDownArrayList);
        if (mRadioPullDownArrayList != null && mRadioPullDownArrayList.size() > 0) {
            for (int i = 0; i < mRadioPullDownArrayList.size(); i++) {
                JSONObject jsonObject = mRadioPullDownArrayList.get(i);
                selectType = jsonObject.optString("type");
                Common.println("type:" + type + ":selectType:" + selectType);
                if (type.equals(selectType)) {
                    str = "" + jsonObject.optString("name");
                }
            }
        }
        return str;
    }

    /**
     * 获取多选相应的数据
     *
     * @param type
     * @param key
     */
    private void getMultipleChoiceValues(String type, String key) {
        // Clears this field's old selections before adding the new ones, so prefilling replaces
        // rather than adds to them.
        if (mMultipleChoiceaArrayList != null && mMultipleChoiceaArrayList.size() > 0) {
            for (int i = 0; i < mMultipleChoiceaArrayList.size(); i++) {
                JSONObject jsonObject = mMultipleChoiceaArrayList.get(i);
                String selectType = jsonObject.optString("type");
                if (type.equals(selectType)) {
                    mMultipleChoiceaArrayList.remove(i);
                    // The index is stepped back after each removal so the element moved into slot
                    // i is still checked.
                    i--;
                }
            }
        }
        // Example: "3|5|" splits into ["3","5"], because split drops trailing empty strings, so
        // the form getMultipleInfo writes comes back intact.
        String[] keys = key.split("\\|");
        JSONArray jsonArray = getListData(type);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String n = jsonObject.optString("type");
                String id = jsonObject.optString("id");
                // Options are added in the order of the option list, not the order of the keys; a
                // repeated key adds the same option twice.
                for (int m = 0; m < keys.length; m++) {
                    if (n.equals(type) && id.equals(keys[m]))
                        mMultipleChoiceaArrayList.add(jsonObject);
                }
            }
        }
    }

    /**
     * 获取省市区相应的值
     *
     * @param type
     */
    private String getPickerValues(String type) {
        // Returns the "key" code path of the last area record for this field, or "" when there is
        // none.
        String str = "";
        if (mPickerArrayList != null && mPickerArrayList.size() > 0) {
            String pickerType;
            for (int i = 0; i < mPickerArrayList.size(); i++) {
                JSONObject jsonObject = mPickerArrayList.get(i);
                pickerType = jsonObject.optString("type");
                Common.println("type:" + type + ":selectType:" + pickerType);
                if (type.equals(pickerType)) {
                    str = "" + jsonObject.optString("key");
                }
            }
        }
        return str;
    }

    /**
     * Joins the ids of this field's selections with "|" and leaves a trailing pipe; ids 3 and 5
     * give "3|5|".
     */
    private String getMultipleInfo(String type) {
        String str = "";
        String selectType;
        for (int i = 0; i < mMultipleChoiceaArrayList.size(); i++) {
            JSONObject jsonObject = mMultipleChoiceaArrayList.get(i);
            selectType = jsonObject.optString("type");
            Common.println("type:" + type + ":selectType:" + selectType);
            if (type.equals(selectType)) {
                // optInt returns 0 for an id that is not numeric, so such an option is sent as 0.
                str += jsonObject.optInt("id") + "|";
            }
        }
        return str;
    }

    /**
     * Builds the comma-separated names shown in a multiple-choice widget, the same way as the
     * dialog callback in initView.
     */
    private String getMultipleName(String type) {
        String str = "";
        String selectType;
        ArrayList<JSONObject> array = new ArrayList<JSONObject>();
        for (int i = 0; i < mMultipleChoiceaArrayList.size(); i++) {
            JSONObject jsonObject = mMultipleChoiceaArrayList.get(i);
            selectType = jsonObject.optString("type");
            if (type.equals(selectType)) {
                array.add(jsonObject);
            }
        }
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.get(i);
            selectType = jsonObject.optString("type");
            Common.println("type:" + type + ":selectType:" + selectType);
            if (type.equals(selectType)) {
                if (i == array.size() - 1)
                    str += jsonObject.optString("name");
                else
                    str += jsonObject.optString("name") + ",";
            }
        }
        return str;
    }
}
