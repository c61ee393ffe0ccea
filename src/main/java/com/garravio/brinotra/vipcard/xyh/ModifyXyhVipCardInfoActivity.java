/*
 * Lets a member view and edit the profile stored on a mall membership card. It fetches the current
 * values from the server, shows them in editable fields and picker rows, and posts the edited set
 * back. getView starts the fetch and setVipCardInfo fills the views. Single-choice answers are
 * picked in an in-page radio overlay built by setRadioInfo, multi-choice answers in
 * ModifyXyhVipCardInfoItemActivity, whose result returns through onActivityResult, and the
 * anniversary through a date dialog. A view's tag holds the server id(s) of a choice while its
 * text holds the readable label, and submit reads those tags to build the request.
 */
package com.garravio.brinotra.vipcard.xyh;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.util.ModifyVipCardUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public MODIFY_* ints are used as the request codes for the item picker and as the result
 * codes onActivityResult switches on. In this class only the hobby, attention and receive-info
 * values take part in that exchange.
 */
public class ModifyXyhVipCardInfoActivity extends BaseActivity implements View.OnClickListener {
    //修改地区
    public static int MODIFY_AREA = 100;
    //修改手机号
    public static int MODIFY_PHONE = 200;
    //修改办公室电话
    public static int MODIFY_MOBILE = 300;
    //修改邮箱地址
    public static int MODIFY_ADDRESS_MAILBOX = 400;
    //修改通讯地址
    public static int MODIFY_ADDRESS = 500;
    //修改邮编号码
    public static int MODIFY_ZIP_CODE = 600;
    //修改入商场时间
    public static int MODIFY_REACH_TIME = 700;
    //修改家庭名字
    public static int MODIFY_FAMILY_NAME = 800;
    //修改正规学历
    public static int MODIFY_RECORD_OF_FORMAL_SCHOOLING = 900;
    //修改婚姻纪念日
    public static int MODIFY_WEDDING_ANNIVERSARY = 1000;
    //修改就职单位
    public static int MODIFY_WORK_UNIT = 1100;
    //修改职业
    public static int MODIFY_PROFESSION = 1200;
    //修改个人月收入
    public static int MODIFY_INCOME = 1300;
    //修改交通工具
    public static int MODIFY_TRANSPORT = 1400;
    //修改车牌号
    public static int MODIFY_LICENSE_PLATE = 1500;
    //修改备注
    public static int MODIFY_REMARK = 1600;
    //兴趣爱好
    public static int MODIFY_HOBBY = 1700;
    //最近产品、服务资讯
    public static int MODIFY_ATTENTION = 1800;
    //希望收到的信息方式
    public static int MODIFY_RECEIVE_INFO = 1900;
    //地区
    private RelativeLayout areaRel;
    //姓名
    private RelativeLayout nameRel;
    //手机号
    private RelativeLayout phoneRel;
    //办公室电话
    private RelativeLayout mobileRel;
    //邮箱地址
    private RelativeLayout mailboxRel;
    //通讯地址
    private RelativeLayout addressRel;
    //邮编号码
    private RelativeLayout zipCodeRel;
    //入商场时间
    private RelativeLayout reachTimeRel;
    //家庭名字
    private RelativeLayout familyNameRel;
    //正规学历
    private RelativeLayout recordOfFormalSchoolingRel;
    //婚姻纪念日
    private RelativeLayout weddingAnniversaryRel;
    //就职单位
    private RelativeLayout workUnitRel;
    //职业
    private RelativeLayout professionRel;
    //个人月收入
    private RelativeLayout incomeRel;
    //交通工具
    private RelativeLayout transportRel;
    //车牌号
    private RelativeLayout licensePlateNumberRel;
    //备注
    private RelativeLayout remarkRel;
    //兴趣爱好
    private RelativeLayout hobbyRel;
    //最近产品、服务资讯
    private RelativeLayout attentionRel;
    //希望收到的信息方式
    private RelativeLayout receiveInfoRel;
    //地区
    private EditText areaText;
    //姓名
    private EditText nameText;
    //手机号
    private EditText phoneText;
    //办公室电话
    private EditText mobileText;
    //邮箱地址
    private EditText mailboxText;
    //通讯地址
    private EditText addressText;
    //邮编号码
    private EditText zipCodeText;
    //入商场时间
    private TextView reachTimeText;
    //正规学历
    private TextView recordOfFormalSchoolingText;
    //婚姻纪念日
    private TextView weddingAnniversaryText;
    //就职单位
    private TextView workUnitText;
    //职业
    private TextView professionText;
    //个人月收入
    private TextView incomeText;
    //交通工具
    private TextView transportText;
    //车牌号
    private TextView licensePlateNumberText;
    //备注
    private TextView remarkText;
    //兴趣爱好
    private TextView hobbyText;
    //最近产品、服务资讯
    private TextView attentionText;
    //希望收到的信息方式
    private TextView receiveInfoText;
    
    /**
     * Overlay container that setRadioInfo refills with one radio row per option of a single-choice
     * field. Its visibility also decides what the back key does in onKeyDown.
     */
    private LinearLayout radioLin;
    /**
     * Date dialog helper for the wedding anniversary, created in onCreate before any click can
     * reach showDateDialog.
     */
    private DatePickerUtil dateUtil;
    //头部
    private Header header;
    /**
     * Full-page loading view. getVipCardInfo shows its loading state, hides it once a reply
     * arrives, and switches it to the failure state on errors, where a tap retries the fetch.
     */
    private LoadingView mLoadingView;
    
    /**
     * Last date fed to or returned by the date dialog, so reopening the dialog starts from the
     * previous pick. initDate seeds these with 1985, 1, 1.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    
    private final int DATE_DIALOG_ID = 1;
    //判断是否是首次填写
    private boolean isFirst = false;
    
    /**
     * Order matters here. isFirst must be read before getView, because getView picks the header
     * title from it. setOnClickListener must follow getView, since it uses the fields that getView
     * assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xyh_modify_vip_card_info);
        dateUtil = new DatePickerUtil(this);
        initDate();
        isFirst = getIntent().getBooleanExtra("isFirst", false);
        getView();
        setOnClickListener();
    }
    
    /**
     * Binds every row and field, then sets the header title: the fill-in title when isFirst is
     * true, the modify title otherwise. It also sets the save label, wires the retry action and
     * finally triggers the first fetch.
     */
    private void getView() {
        radioLin = (LinearLayout) findViewById(R.id.radio_lin);
        areaRel = (RelativeLayout) findViewById(R.id.area_rel);
        nameRel = (RelativeLayout) findViewById(R.id.name_rel);
        phoneRel = (RelativeLayout) findViewById(R.id.phone_rel);
        mobileRel = (RelativeLayout) findViewById(R.id.mobile_rel);
        mailboxRel = (RelativeLayout) findViewById(R.id.mailbox_rel);
        addressRel = (RelativeLayout) findViewById(R.id.address_rel);
        zipCodeRel = (RelativeLayout) findViewById(R.id.zip_code_rel);
        reachTimeRel = (RelativeLayout) findViewById(R.id.reach_time_rel);
        familyNameRel = (RelativeLayout) findViewById(R.id.family_name_rel);
        recordOfFormalSchoolingRel = (RelativeLayout) findViewById(R.id.record_of_formal_schooling_rel);
        weddingAnniversaryRel = (RelativeLayout) findViewById(R.id.wedding_anniversary_rel);
        workUnitRel = (RelativeLayout) findViewById(R.id.work_unit_rel);
        professionRel = (RelativeLayout) findViewById(R.id.profession_rel);
        incomeRel = (RelativeLayout) findViewById(R.id.income_rel);
        transportRel = (RelativeLayout) findViewById(R.id.transport_rel);
        licensePlateNumberRel = (RelativeLayout) findViewById(R.id.license_plate_number_rel);
        remarkRel = (RelativeLayout) findViewById(R.id.remark_rel);
        hobbyRel = (RelativeLayout) findViewById(R.id.hobby_rel);
        attentionRel = (RelativeLayout) findViewById(R.id.attention_rel);
        receiveInfoRel = (RelativeLayout) findViewById(R.id.receive_info_rel);
        
        areaText = (EditText) findViewById(R.id.area_text);
        nameText = (EditText) findViewById(R.id.name_text);
        phoneText = (EditText) findViewById(R.id.phone_text);
        mobileText = (EditText) findViewById(R.id.mobile_text);
        mailboxText = (EditText) findViewById(R.id.mailbox_text);
        addressText = (EditText) findViewById(R.id.address_text);
        zipCodeText = (EditText) findViewById(R.id.zip_code_text);
        reachTimeText = (TextView) findViewById(R.id.reach_time_text);
        recordOfFormalSchoolingText = (TextView) findViewById(R.id.record_of_formal_schooling_text);
        weddingAnniversaryText = (TextView) findViewById(R.id.wedding_anniversary_text);
        workUnitText = (TextView) findViewById(R.id.work_unit_text);
        professionText = (TextView) findViewById(R.id.profession_text);
        incomeText = (TextView) findViewById(R.id.income_text);
        transportText = (TextView) findViewById(R.id.transport_text);
        licensePlateNumberText = (TextView) findViewById(R.id.license_plate_number_text);
        remarkText = (TextView) findViewById(R.id.remark_text);
        hobbyText = (TextView) findViewById(R.id.hobby_text);
        attentionText = (TextView) findViewById(R.id.attention_text);
        receiveInfoText = (TextView) findViewById(R.id.receive_info_text);
        header = (Header) findViewById(R.id.header);
        if (isFirst) {
            header.setHeaderText(R.string.modify_xyh_vipcard_info_activity_write_info);
        }else {
            header.setHeaderText(R.string.modify_xyh_vipcard_info_activity_modify_info);
        }
        header.setRightText(R.string.modify_xyh_vipcard_info_activity_save);
        
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // A failed load leaves the retry state. Tapping it repeats the same request and resets
        // nothing else.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getVipCardInfo();
            }
        });
        // The fetch runs only after mLoadingView is bound, because getVipCardInfo uses it at once.
        getVipCardInfo();
    }
    
    /**
     * The header's left and right buttons share this activity's handler with the rows, and onClick
     * tells them apart by view id.
     */
    private void setOnClickListener() {
        areaRel.setOnClickListener(this);
        phoneRel.setOnClickListener(this);
        mobileRel.setOnClickListener(this);
        mailboxRel.setOnClickListener(this);
        addressRel.setOnClickListener(this);
        zipCodeRel.setOnClickListener(this);
        reachTimeRel.setOnClickListener(this);
        familyNameRel.setOnClickListener(this);
        recordOfFormalSchoolingRel.setOnClickListener(this);
        weddingAnniversaryRel.setOnClickListener(this);
        workUnitRel.setOnClickListener(this);
        professionRel.setOnClickListener(this);
        incomeRel.setOnClickListener(this);
        transportRel.setOnClickListener(this);
        licensePlateNumberRel.setOnClickListener(this);
        remarkRel.setOnClickListener(this);
        hobbyRel.setOnClickListener(this);
        attentionRel.setOnClickListener(this);
        receiveInfoRel.setOnClickListener(this);
        header.setLeftClickListener(this);
        header.setRightClickListener(this);
    }
    
    /**
     * Posts an empty parameter map to the card-info endpoint and lets
     * CheckCallback.checkHttpResult classify the reply. A code of 1 fills the form from the "d"
     * object and -2 shows the failure state. Any other code leaves the page with the loading view
     * already hidden, and a network error also shows the failure state.
     */
    private void getVipCardInfo(){
        mLoadingView.setShowLoading(true);
        WebAPI.getInstance(this).requestPost(Constant.XYH_GET_VIPCARD_INFO, new HashMap<String, String>(), new Response.Listener<String>() {

            @Override
            public void onResponse(String str) {
                Common.println("str" + str);
                // The loading view is hidden before parsing; if the JSON is malformed the retry
                // state is shown.
                mLoadingView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int result = CheckCallback.checkHttpResult(ModifyXyhVipCardInfoActivity.this, jsonObject);
                    if(result == 1){
                        setVipCardInfo(jsonObject.optJSONObject("d"));
                    }else if(result == -2){
                        mLoadingView.setShowLoading(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLoadingView.setShowLoading(false);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingView.setShowLoading(false);
            }

        });
    }
    
    /**
     * Copies the server record into the views; optString yields an empty string for an absent key,
     * so a missing field shows blank. For single-choice fields the label comes from
     * ModifyVipCardUtil.getInfoById. The raw id is stored as a tag on both the text view, which
     * submit reads, and the row.
     */
    private void setVipCardInfo(JSONObject jsonObject){
        phoneText.setText(jsonObject.optString("PHONE"));
        mobileText.setText(jsonObject.optString("BGDH"));
        mailboxText.setText(jsonObject.optString("E_MAIL"));
        addressText.setText(jsonObject.optString("TXDZ"));
        zipCodeText.setText(jsonObject.optString("YZBM"));
        workUnitText.setText(jsonObject.optString("GZDW"));
        licensePlateNumberText.setText(jsonObject.optString("CPH"));
        remarkText.setText(jsonObject.optString("BZ"));
        // The anniversary is reformatted to yyyy-MM-dd by Common.formatDateTime, and submit later
        // sends the text in that form.
        weddingAnniversaryText.setText(Common.formatDateTime(jsonObject.optString("JHJNR"),"yyyy-MM-dd"));
        professionText.setText(ModifyVipCardUtil.getInfoById(ModifyVipCardUtil.PROFESSION,jsonObject.optString("ZYID")));
        professionText.setTag(jsonObject.optString("ZYID"));
        professionRel.setTag(jsonObject.optString("ZYID"));
        reachTimeText.setText(ModifyVipCardUtil.getInfoById(ModifyVipCardUtil.REACH_MALL_TIME,jsonObject.optString("ZSCSJID")));
        reachTimeText.setTag(jsonObject.optString("ZSCSJID"));
        reachTimeRel.setTag(jsonObject.optString("ZSCSJID"));
        recordOfFormalSchoolingText.setText(ModifyVipCardUtil.getInfoById(ModifyVipCardUtil.RECOR_OF_FORMAL_SCHOOLING,jsonObject.optString("XLID")));
        recordOfFormalSchoolingText.setTag(jsonObject.optString("XLID"));
        recordOfFormalSchoolingRel.setTag(jsonObject.optString("XLID"));
        incomeText.setText(ModifyVipCardUtil.getInfoById(ModifyVipCardUtil.REVENUE,jsonObject.optString("JTSRID")));
        incomeText.setTag(jsonObject.optString("JTSRID"));
        incomeRel.setTag(jsonObject.optString("JTSRID"));
        transportText.setText(ModifyVipCardUtil.getInfoById(ModifyVipCardUtil.TRANSPORT,jsonObject.optString("JTGJID")));
        transportText.setTag(jsonObject.optString("JTGJID"));
        transportRel.setTag(jsonObject.optString("JTGJID"));
        // Multi-choice answers arrive as ids each followed by ';', for example "3;5;". getString
        // builds the label, and the tag drops the last character to give "3;5", the form submit
        // sends and the item picker receives as its preselection. An empty value is skipped, so
        // substring never runs on an empty string and the tags stay null.
        if(!TextUtils.isEmpty(jsonObject.optString("CBL_YYAH"))){
            hobbyText.setText(getString(ModifyVipCardUtil.HOBBY,jsonObject.optString("CBL_YYAH")));
            hobbyText.setTag(jsonObject.optString("CBL_YYAH").substring(0,jsonObject.optString("CBL_YYAH").length()-1));
            hobbyRel.setTag(jsonObject.optString("CBL_YYAH").substring(0,jsonObject.optString("CBL_YYAH").length()-1));
        }
        if(!TextUtils.isEmpty(jsonObject.optString("CBL_CXXX"))){
            attentionText.setText(getString(ModifyVipCardUtil.ATTENTION_INFO,jsonObject.optString("CBL_CXXX")));
            attentionText.setTag(jsonObject.optString("CBL_CXXX").substring(0,jsonObject.optString("CBL_CXXX").length()-1));
            attentionRel.setTag(jsonObject.optString("CBL_CXXX").substring(0,jsonObject.optString("CBL_CXXX").length()-1));
        }
        if(!TextUtils.isEmpty(jsonObject.optString("CBL_XXFS"))){
            receiveInfoText.setText(getString(ModifyVipCardUtil.RECEIVE_INFO,jsonObject.optString("CBL_XXFS")));
            receiveInfoText.setTag(jsonObject.optString("CBL_XXFS").substring(0,jsonObject.optString("CBL_XXFS").length()-1));
            receiveInfoRel.setTag(jsonObject.optString("CBL_XXFS").substring(0,jsonObject.optString("CBL_XXFS").length()-1));
        }
    }
    
    /**
     * Turns a ';'-separated id list into comma-separated labels. String.split drops trailing empty
     * strings, so "3;5;" yields ["3","5"] and the result is label(3) + "," + label(5), with no
     * comma after the last item. Calls with (int, String) resolve to this method rather than
     * Activity.getString(int, Object...), because a non-varargs match wins overload resolution.
     */
    private String getString(int tag,String checkboxStr){
        String value = "";
        String[] ids = checkboxStr.split(";");
        for(int i =0;i<ids.length;i++){
            if(i == ids.length-1){
                value += ModifyVipCardUtil.getInfoById(tag,ids[i]);
            }else {
                value += ModifyVipCardUtil.getInfoById(tag,ids[i])+",";
            }
        }
        return value;
    }
    
    /**
     * Collects every field into the request map and posts it. If the email is non-empty and fails
     * CheckParams.isE_mail, the email field gets focus and an error instead, and nothing is sent.
     * An empty email passes. The phone and bgdh entries put before the check are simply dropped
     * with the map on failure.
     */
    private void submit(){
        Map<String,String> map = new HashMap<String, String>();
        map.put("phone", phoneText.getText().toString());
        map.put("bgdh", mobileText.getText().toString());
        if(!TextUtils.isEmpty(mailboxText.getText().toString()) && !new CheckParams(this).isE_mail(mailboxText.getText().toString())){
            mailboxText.requestFocus();
            mailboxText.setError(getResources().getString(R.string.modify_xyh_vipcard_info_activity_input_right_mailbox));
        }else {
            map.put("e_mail", mailboxText.getText().toString());
            map.put("txdz", addressText.getText().toString());
            map.put("yzbm", zipCodeText.getText().toString());
            map.put("jhjnr", weddingAnniversaryText.getText().toString());
            map.put("gzdw", workUnitText.getText().toString());
            map.put("cph", licensePlateNumberText.getText().toString());
            map.put("bz", remarkText.getText().toString());
            // Single-choice ids are added only when a tag exists, that is, when a value was loaded
            // or picked. A null tag leaves the key out of the request entirely.
            if(professionText.getTag() != null){
                map.put("zyid", professionText.getTag().toString());
            }
            if(reachTimeText.getTag() != null){
                map.put("zscsjid",reachTimeText.getTag().toString());
            }
            if(recordOfFormalSchoolingText.getTag() != null){
                map.put("xlid",recordOfFormalSchoolingText.getTag().toString());
            }
            if(incomeText.getTag() != null){
                map.put("jtsrid",incomeText.getTag().toString());
            }
            if(transportText.getTag() != null){
                map.put("jtgjid",transportText.getTag().toString());
            }
            // Multi-choice ids are always sent, as an empty string when nothing was loaded or
            // picked.
            if(hobbyText.getTag() != null){
                map.put("cbl_yyah",hobbyText.getTag().toString());
            }else {
                map.put("cbl_yyah","");
            }
            if(attentionText.getTag() != null){
                map.put("cbl_cxxx",attentionText.getTag().toString());
            }else {
                map.put("cbl_cxxx","");
            }
            if(receiveInfoText.getTag() != null){
                map.put("cbl_xxfs",receiveInfoText.getTag().toString());
            }else {
                map.put("cbl_xxfs","");
            }
            submitUrl(map, Constant.XYH_MODIFY_VIPCARD_INFO);
        }
    }
    
    /**
     * Shows a cancelable progress dialog; cancelling closes it and cancels pending requests tagged
     * with the url. It then logs the modify action through Common.uploadBehavior and posts the
     * map. Result code 1 finishes the activity, while any other code, a JSON parse error or a
     * network error only closes the dialog, leaving the form intact for another try.
     */
    private void submitUrl(Map<String,String> map,final String url){
        final LoadingDialog dialog = new LoadingDialog();
        dialog.progressDialogShowIsCancelable(this, getResources().getString(R.string.modify_xyh_vipcard_info_activity_submiting), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.progressDialogClose();
                WebAPI.getInstance(ModifyXyhVipCardInfoActivity.this).cancelAllByTag(url);
                
            }
        });
        Common.uploadBehavior(getApplicationContext(),UserActions.UserActionEnum.MallCardInfoModify,getLocalClassName());
        WebAPI.getInstance(this).requestPost(url, map, new Response.Listener<String>() {
            
            @Override
            public void onResponse(String str) {
                dialog.progressDialogClose();
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int result = CheckCallback.checkHttpResult(ModifyXyhVipCardInfoActivity.this, jsonObject);
                    if(result == 1){
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.progressDialogClose();
            }
        });
    }
    
    /**
     * Dispatches taps by view id: new_share submits and new_back finishes. Only the three
     * multi-choice rows launch the picker, sending the option group, their MODIFY_* code as both
     * the "tag" extra and the request code, and the row's tag as "id" when one exists.
     * Single-choice rows open the in-page radio overlay instead, and the anniversary row opens the
     * date dialog.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, ModifyXyhVipCardInfoItemActivity.class);
        intent.putExtra("isFirst",isFirst);
        if (v.getId() == R.id.new_share) {
            submit();
        }else if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.reach_time_rel) {
            setRadioInfo(ModifyVipCardUtil.REACH_MALL_TIME);
        } else if (v.getId() == R.id.record_of_formal_schooling_rel) {
            setRadioInfo(ModifyVipCardUtil.RECOR_OF_FORMAL_SCHOOLING);
        } else if (v.getId() == R.id.wedding_anniversary_rel) {
            showDateDialog();
        } else if (v.getId() == R.id.profession_rel) {
            setRadioInfo(ModifyVipCardUtil.PROFESSION);
        } else if (v.getId() == R.id.income_rel) {
            setRadioInfo(ModifyVipCardUtil.REVENUE);
        } else if (v.getId() == R.id.transport_rel) {
            setRadioInfo(ModifyVipCardUtil.TRANSPORT);
        } else if (v.getId() == R.id.hobby_rel) {
            intent.putExtra("groupId", ModifyVipCardUtil.HOBBY);
            intent.putExtra("tag", MODIFY_HOBBY);
            if(v.getTag() != null){
                intent.putExtra("id", v.getTag().toString());
            }
            startActivityForResult(intent, MODIFY_HOBBY);
        } else if (v.getId() == R.id.attention_rel) {
            intent.putExtra("groupId", ModifyVipCardUtil.ATTENTION_INFO);
            intent.putExtra("tag", MODIFY_ATTENTION);
            if(v.getTag() != null){
                intent.putExtra("id", v.getTag().toString());
            }
            startActivityForResult(intent, MODIFY_ATTENTION);
        } else if (v.getId() == R.id.receive_info_rel) {
            intent.putExtra("groupId", ModifyVipCardUtil.RECEIVE_INFO);
            intent.putExtra("tag", MODIFY_RECEIVE_INFO);
            if(v.getTag() != null){
                intent.putExtra("id", v.getTag().toString());
            }
            startActivityForResult(intent, MODIFY_RECEIVE_INFO);
        } 
    }
    
    /**
     * Branches on resultCode rather than requestCode, so the item screen must finish with the
     * matching MODIFY_* value. A null data intent or any other code changes nothing. The returned
     * "info" extra becomes the label and the "tag" extra becomes the id string.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null){
            Common.println("info:"+data.getStringExtra("info")+":tag:"+data.getStringExtra("tag")+"resultCode:"
                    +resultCode);
            if(resultCode == MODIFY_HOBBY){
                hobbyText.setText(data.getStringExtra("info"));
                // Both the text view's and the row's tags are updated, so reopening the picker
                // pre-selects the latest choice.
                hobbyText.setTag(data.getStringExtra("tag"));
                hobbyRel.setTag(data.getStringExtra("tag"));
            }else if(resultCode == MODIFY_ATTENTION){
                attentionText.setText(data.getStringExtra("info"));
                attentionText.setTag(data.getStringExtra("tag"));
                attentionRel.setTag(data.getStringExtra("tag"));
            }else if(resultCode == MODIFY_RECEIVE_INFO){
                receiveInfoText.setText(data.getStringExtra("info"));
                receiveInfoText.setTag(data.getStringExtra("tag"));
                receiveInfoRel.setTag(data.getStringExtra("tag"));
            }
        }
    }
    
    /**
     * Fills and shows the dimmed option overlay for one single-choice group. removeAllViews clears
     * the options from an earlier opening so they never stack, and setAlpha(80) out of 255 on the
     * background drawable gives the dim. Setting a click listener, even null, makes the overlay
     * clickable, so taps on it are consumed instead of reaching the rows underneath.
     */
    private void setRadioInfo(final int infoType){
        radioLin.setVisibility(View.VISIBLE);
        radioLin.removeAllViews();
        radioLin.getBackground().setAlpha(80);
       radioLin.setOnClickListener(null);
        List<String> list = ModifyVipCardUtil.getInfo(infoType);
        RadioButton radio;
        LinearLayout.LayoutParams lp;
        for(int i=0;i<list.size();i++){
            View raidoView = LayoutInflater.from(this).inflate(
                    R.layout.modify_vip_card_info_dialog_item,
                    null);
            radio = (RadioButton) raidoView.findViewById(R.id.radio);
            // each entry is "id#text"
            String[] parts = list.get(i).split("#");
            // An entry with no '#' gives a one-element array, so parts[1] would throw. The id goes
            // in the tag because radioClick matches options by it.
            radio.setTag(parts[0]);
            radio.setText(parts[1]);
            radioLin.addView(raidoView);
            lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            radio.setLayoutParams(lp);
            radio.setPadding(10, 15, 10, 15);
            // infoType is captured as final so each button's listener knows which field to update.
            radio.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    RadioButton radioButton = (RadioButton)v;
                    radioClick(radioButton.getTag().toString(), infoType);
                }
            });
        }
    }
    
    /**
     * The buttons are not in a RadioGroup, so exclusivity is handled by hand. Every option is
     * unchecked and given the unselected icon; the one whose tag equals the tapped id is then
     * passed to select, checked and given the selected icon, and the overlay is hidden. Each child
     * of radioLin is cast to LinearLayout, so the item layout's root must be one.
     */
    private void radioClick(String tag,int infoType){
        for(int i=0;i<radioLin.getChildCount();i++){
            LinearLayout lin = (LinearLayout) radioLin.getChildAt(i);
            RadioButton radioButton = (RadioButton)lin.findViewById(R.id.radio);
            radioButton.setChecked(false);
            radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_unselected), null);
            Common.println("radioButton.getText():"+radioButton.getText()+":tag:"+tag);
            if(radioButton.getTag().toString().equals(tag)){
                String selectTag = radioButton.getTag().toString();
                String selectInfo = radioButton.getText().toString();
                select(infoType, selectInfo,selectTag);
                radioButton.setChecked(true);
                radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_selected), null);
                // Hiding happens inside the loop, but the loop still runs to the end and resets
                // the remaining options.
                radioLin.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Writes the chosen label and id to the text view of the given group. Only the text view's tag
     * changes, and submit reads that tag. An unknown group id does nothing.
     */
    private void select(int id,String text,String tag){
        if(id == ModifyVipCardUtil.PROFESSION){
            professionText.setText(text);
            professionText.setTag(tag);
        }else if(id == ModifyVipCardUtil.REACH_MALL_TIME){
            reachTimeText.setText(text);
            reachTimeText.setTag(tag);
        }else if(id == ModifyVipCardUtil.RECOR_OF_FORMAL_SCHOOLING){
            recordOfFormalSchoolingText.setText(text);
            recordOfFormalSchoolingText.setTag(tag);
        }else if(id == ModifyVipCardUtil.REVENUE){
            incomeText.setText(text);
            incomeText.setTag(tag);
        }else if(id == ModifyVipCardUtil.TRANSPORT){
            transportText.setText(text);
            transportText.setTag(tag);
        }
    }
    
    /**
     * Starting date offered the first time the anniversary dialog opens.
     */
    private void initDate() {
        mYear = 1985;
        mMonth = 1;
        mDay = 1;
    }
    /**
     * The listener is registered again on every opening, and the dialog starts at the last picked
     * date.
     */
    private void showDateDialog() {
        dateUtil.shareDialog(mYear,mMonth,mDay);
        dateUtil.setOnDateChangedListener(onDateChangedListener);
    }

    /**
     * Stores the pick so the next opening starts there, and writes it as year-month-day without
     * zero padding. For example, 2010, 3, 5 gives "2010-3-5", which submit sends unchanged as
     * jhjnr. Clearing the error and setting the calendar icon again restores the field's normal
     * look.
     */
    DatePickerUtil.OnDateChangedListener onDateChangedListener = new DatePickerUtil.OnDateChangedListener() {

        @Override
        public void onDateTimeChanged(int year, int month, int day) {
            mYear = year;
            mMonth = month;
            mDay = day;
            weddingAnniversaryText.setText(mYear + "-" + mMonth + "-" + mDay);
                weddingAnniversaryText.requestFocus();
                weddingAnniversaryText.setFocusable(true);
                weddingAnniversaryText.setError(null,null);
                weddingAnniversaryText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.ic_calendar), null);
        }
    };
    /**
     * Back first closes the option overlay and consumes the key. Only when the overlay is hidden
     * does the default handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK && radioLin.getVisibility() == View.VISIBLE) {
            //先隐藏选项列表
            radioLin.setVisibility(View.GONE);
            handled = true;
            return handled;
        }else {
            handled = super.onKeyDown(keyCode, event);
            return handled;
        }
    }
}
