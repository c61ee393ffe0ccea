/*
 * Lets the user view, edit and save a member card profile. On create, rows that
 * ModifyVipCardConfig turns off are hidden, and getVipCardInfo starts two requests: one loads the
 * option lists into cardInfoOption, the other loads the saved profile into the fields. Each
 * option-backed row stores its chosen id string as the tag of its text view, and submit sends
 * those tags. Single-choice lists open an inline radio overlay in radioLin. Multi-choice lists
 * launch ModifyVipCardInfoItemActivityV2 with cardInfoOption serialised as a string, and
 * onActivityResult takes back a label, a tag and an updated option object. The header's save click
 * calls submit, which posts only visible rows and finishes the screen when the server reports
 * success.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.ModifyVipCardConfig;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.RegisterInfoSuggestAdapter;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.util.ModifyVipCardUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.garravio.brinotra.widget.pull.PullToRefresh.IPullToRefreshListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every row and header button, and its own text watcher
 * for the community field. onClick dispatches on the clicked view's id, and onTextChanged decides
 * whether to request community suggestions.
 */
public class ModifyVipCardInfoActivityV2 extends BaseActivity implements OnClickListener, TextWatcher {

    private Header header;

    private RelativeLayout nameRel;

    private RelativeLayout documentNumberRel;

    private RelativeLayout sexRel;

    private RelativeLayout phoneRel;

    private RelativeLayout mailboxRel;

    private RelativeLayout communityRel;

    private RelativeLayout addressRel;

    private RelativeLayout zipCodeRel;

    private RelativeLayout recordOfFormalSchoolingRel;

    private RelativeLayout birthdayRel;

    private RelativeLayout professionRel;

    private RelativeLayout transportRel;

    private RelativeLayout remarkRel;

    private RelativeLayout hobbyRel;

    private RelativeLayout attentionRel;

    private RelativeLayout receiveInfoRel;

    private RelativeLayout areaRel;

    private EditText nameEdit;

    private EditText documentNumberEdit;

    private EditText phoneEdit;

    private EditText mailboxEdit;

    private EditText addressEdit;

    private EditText zipCodeEdit;

    private EditText professionEdit;

    private EditText remarkEdit;

    private EditText communityEdit;

    private TextView sexText;

    private TextView recordOfFormalSchoolingText;

    private TextView birthdayText;

    private TextView transportText;

    private TextView hobbyText;

    private TextView attentionText;

    private TextView receiveInfoText;

    private TextView phoneText;

    private LoadingView mLoadingView;

    /**
     * Holds option arrays keyed by names such as XL_Options. Each entry has an id, a name and a
     * select flag, which getNameOne, getNameList, radioClick and the item screen set. The overlay
     * and the item screen read this flag to show which entries are already chosen.
     */
    private JSONObject cardInfoOption;

    /**
     * Overlay filled by setRadioInfo with one radio item per option. The back key and a choice in
     * radioClick are the only paths in this class that hide it again.
     */
    private LinearLayout radioLin;

    /**
     * Each of these values is both the request code and the tag extra passed to the item screen.
     * onActivityResult compares them against resultCode, so a reply is applied only when the item
     * screen returns the same value as its result code.
     */
    public static int MODIFY_HOBBY = 1700;

    public static int MODIFY_ATTENTION = 1800;

    public static int MODIFY_RECEIVE_INFO = 1900;

    /**
     * Sex code read from UserData at create time. "1" selects the first label and anything else
     * the second. It seeds sexText's tag until a profile reply with a gender replaces it.
     */
    private String mSex;

    private DatePickerUtil dateUtil;

    /**
     * Date the picker opens at. initDate seeds these fields and each pick overwrites them, so
     * reopening the picker shows the last chosen date.
     */
    private int mYear;

    private int mMonth;

    private int mDay;

    private TextView areaText;

    /**
     * The region codes are filled only from the profile reply (provinceId, cityId, areaId). submit
     * sends them back unchanged as province, city and area when the area and community rows are
     * visible.
     */
    private String provinceCodeStr = "";

    private String cityCodeStr = "";

    private String counyCodeStr = "";

    private String provinceNameStr = "";

    private String cityNameStr = "";

    private String counyNameStr = "";

    /**
     * Container for the community suggestion view; suggest empties it and adds a new list on each
     * qualifying keystroke.
     */
    private LinearLayout mList;

    private RegisterInfoSuggestAdapter mAdapter;

    private ArrayList<JSONObject> arrayList;

    /**
     * The last community name set by a suggestion tap or by the profile reply. onTextChanged
     * requests no suggestions while the field's text equals it, so text filled in by code does not
     * reopen the list.
     */
    private String cilckStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_vip_card_info);
        // getView reads mSex to pick the sex label, so mSex must be set before it runs.
        mSex = UserData.getUserSex(ModifyVipCardInfoActivityV2.this);
        // getView must run before setView and setOnClickListener, because both of them use the
        // view fields it assigns.
        getView();
        setView();
        setOnClickListener();
        initDate();
        // Starts the network requests. dateUtil is created afterwards, and it is only used once
        // the birthday row is tapped.
        getVipCardInfo();
        dateUtil = new DatePickerUtil(ModifyVipCardInfoActivityV2.this);
        if (Common.checkMall(ModifyVipCardInfoActivityV2.this) == 77) {

        }

    }

    private void getView() {
        header = (Header) findViewById(R.id.header);
        header.setHeaderText(R.string.modify_vipcard_info_activity_v2_modify_info);
        header.setRightText(R.string.modify_vipcard_info_activity_v2_save);
        mList = (LinearLayout) findViewById(R.id.search_list);
        phoneText = (TextView) findViewById(R.id.phone_text);
        // When Common.checkMall returns 89, the phone row's label is replaced by a different
        // string resource.
        if (Common.checkMall(ModifyVipCardInfoActivityV2.this) == 89) {
            phoneText.setText(R.string.modify_vipcard_info_activity_v2_tel_number);
        }
        radioLin = (LinearLayout) findViewById(R.id.radio_lin);
        nameRel = (RelativeLayout) findViewById(R.id.name_rel);
        documentNumberRel = (RelativeLayout) findViewById(R.id.document_number_rel);
        sexRel = (RelativeLayout) findViewById(R.id.sex_rel);
        phoneRel = (RelativeLayout) findViewById(R.id.phone_rel);
        mailboxRel = (RelativeLayout) findViewById(R.id.mailbox_rel);

        areaRel = (RelativeLayout) findViewById(R.id.area_rel);
        communityRel = (RelativeLayout) findViewById(R.id.community_rel);

        addressRel = (RelativeLayout) findViewById(R.id.address_rel);
        zipCodeRel = (RelativeLayout) findViewById(R.id.zip_code_rel);
        recordOfFormalSchoolingRel = (RelativeLayout) findViewById(R.id.record_of_formal_schooling_rel);
        birthdayRel = (RelativeLayout) findViewById(R.id.birthday_rel);
        professionRel = (RelativeLayout) findViewById(R.id.profession_rel);
        transportRel = (RelativeLayout) findViewById(R.id.transport_rel);
        remarkRel = (RelativeLayout) findViewById(R.id.remark_rel);
        hobbyRel = (RelativeLayout) findViewById(R.id.hobby_rel);
        attentionRel = (RelativeLayout) findViewById(R.id.attention_rel);
        receiveInfoRel = (RelativeLayout) findViewById(R.id.receive_info_rel);

        nameEdit = (EditText) findViewById(R.id.name_edit);

        communityEdit = (EditText) findViewById(R.id.community_edit);

        documentNumberEdit = (EditText) findViewById(R.id.document_number_edit);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        mailboxEdit = (EditText) findViewById(R.id.mailbox_edit);
        addressEdit = (EditText) findViewById(R.id.address_edit);
        zipCodeEdit = (EditText) findViewById(R.id.zip_code_edit);
        professionEdit = (EditText) findViewById(R.id.profession_edit);
        remarkEdit = (EditText) findViewById(R.id.remark_edit);
        areaText = (TextView) findViewById(R.id.area_edit);

        sexText = (TextView) findViewById(R.id.sex_text);
        recordOfFormalSchoolingText = (TextView) findViewById(R.id.record_of_formal_schooling_text);
        birthdayText = (TextView) findViewById(R.id.birthday_text);
        transportText = (TextView) findViewById(R.id.transport_text);
        hobbyText = (TextView) findViewById(R.id.hobby_text);
        attentionText = (TextView) findViewById(R.id.attention_text);
        receiveInfoText = (TextView) findViewById(R.id.receive_info_text);
        // This is only the starting value; setVipCardInfo replaces both text and tag if the
        // profile reply carries a gender.
        if (mSex.equals("1")) {
            sexText.setText(R.string.modify_vipcard_info_activity_v2_boy);
        } else {
            sexText.setText(R.string.modify_vipcard_info_activity_v2_girl);
        }
        // The tag holds the code that submit sends under g; the text is only the visible label.
        sexText.setTag(mSex);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // A tap on the failure view repeats both requests, because getVipCardInfo also restarts
        // the option load.
        mLoadingView.setOnLoadFailClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getVipCardInfo();

            }
        });
    }

    /**
     * Hides each row whose config flag is off. submit checks these same visibilities to decide
     * which keys to send, so hiding a row here also leaves its value out of the update request.
     */
    private void setView() {
        if (!ModifyVipCardConfig.isShowName(ModifyVipCardInfoActivityV2.this)) {
            nameRel.setVisibility(View.GONE);
        }
        if (!ModifyVipCardConfig.isShowDocumentNumber(ModifyVipCardInfoActivityV2.this)) {
            documentNumberRel.setVisibility(View.GONE);
        }

        if (!ModifyVipCardConfig.isShowSex(ModifyVipCardInfoActivityV2.this)) {
            sexRel.setVisibility(View.GONE);
        }

        if (!ModifyVipCardConfig.isShowPhone(ModifyVipCardInfoActivityV2.this)) {
            phoneRel.setVisibility(View.GONE);
        }

        if (!ModifyVipCardConfig.isShowMail(ModifyVipCardInfoActivityV2.this)) {
            mailboxRel.setVisibility(View.GONE);
        }

        if (!ModifyVipCardConfig.isShowAddress(ModifyVipCardInfoActivityV2.this)) {
            addressRel.setVisibility(View.GONE);
        }

        if (!ModifyVipCardConfig.isShowZipCode(ModifyVipCardInfoActivityV2.this)) {
            zipCodeRel.setVisibility(View.GONE);
        }

        if (!ModifyVipCardConfig.isShowRecordOfFormalSchooling(ModifyVipCardInfoActivityV2.this)) {
            recordOfFormalSchoolingRel.setVisibility(View.GONE);
        }

        if (!ModifyVipCardConfig.isShowBirthday(ModifyVipCardInfoActivityV2.this)) {
            birthdayRel.setVisibility(View.GONE);
        }

        if (!ModifyVipCardConfig.isShowProfession(ModifyVipCardInfoActivityV2.this)) {
            professionRel.setVisibility(View.GONE);
        }

        if (!ModifyVipCardConfig.isShowTransport(ModifyVipCardInfoActivityV2.this)) {
            transportRel.setVisibility(View.GONE);
        }

        if (!ModifyVipCardConfig.isShowRemark(ModifyVipCardInfoActivityV2.this)) {
            remarkRel.setVisibility(View.GONE);
        }

        if (!ModifyVipCardConfig.isShowHobbies(ModifyVipCardInfoActivityV2.this)) {
            hobbyRel.setVisibility(View.GONE);
        }

        if (!ModifyVipCardConfig.isShowAttention(ModifyVipCardInfoActivityV2.this)) {
            attentionRel.setVisibility(View.GONE);
        }

        if (!ModifyVipCardConfig.isShowReceiveInfo(ModifyVipCardInfoActivityV2.this)) {
            receiveInfoRel.setVisibility(View.GONE);
        }
        // The area and community rows appear only when checkMall returns 77. The same visibility
        // check in submit decides whether province, city, area and rname are sent.
        if (Common.checkMall(ModifyVipCardInfoActivityV2.this) == 77) {
            areaRel.setVisibility(View.VISIBLE);
            communityRel.setVisibility(View.VISIBLE);
        } else {
            areaRel.setVisibility(View.GONE);
            communityRel.setVisibility(View.GONE);
        }

    }

    /**
     * Every row is routed to onClick, but only the ids tested there trigger an action; a tap on
     * any other row only closes the keyboard. Header taps arrive in the same handler and are
     * matched by the ids new_share and new_back.
     */
    private void setOnClickListener() {
        header.setLeftClickListener(this);
        header.setRightClickListener(this);
        nameRel.setOnClickListener(this);
        documentNumberRel.setOnClickListener(this);
        sexRel.setOnClickListener(this);
        phoneRel.setOnClickListener(this);
        mailboxRel.setOnClickListener(this);
        addressRel.setOnClickListener(this);
        zipCodeRel.setOnClickListener(this);
        recordOfFormalSchoolingRel.setOnClickListener(this);
        birthdayRel.setOnClickListener(this);
        professionRel.setOnClickListener(this);
        transportRel.setOnClickListener(this);
        remarkRel.setOnClickListener(this);
        hobbyRel.setOnClickListener(this);
        attentionRel.setOnClickListener(this);
        receiveInfoRel.setOnClickListener(this);
        areaRel.setOnClickListener(this);
        mList.setOnClickListener(this);

        // Each edit of the community field reaches onTextChanged, which may start a suggestion
        // search.
        communityEdit.addTextChangedListener(this);
        mList.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closes the soft keyboard before handling any tap, so the overlay, dialog or list that
        // follows is not hidden behind it.
        SystemInfoUtil.closeBoard(ModifyVipCardInfoActivityV2.this);
        // The intent is built on every tap, but it is started only for the three multi-choice
        // rows.
        Intent intent = new Intent(ModifyVipCardInfoActivityV2.this, ModifyVipCardInfoItemActivityV2.class);
        // Appending "" turns the option object into its JSON text. The item screen edits that
        // copy, and onActivityResult parses the returned string back into cardInfoOption.
        intent.putExtra("cardInfoOption", cardInfoOption + "");
        if (v.getId() == R.id.new_share) {
            submit();
        } else if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.record_of_formal_schooling_rel) {
            // Single-choice lists open the in-page radio overlay instead of a new screen; the list
            // name tells setRadioInfo which array to draw.
            setRadioInfo("XL_Options");
        } else if (v.getId() == R.id.birthday_rel) {
            showDateDialog();
        } else if (v.getId() == R.id.transport_rel) {
            setRadioInfo("JTGJ_Options");
        } else if (v.getId() == R.id.hobby_rel) {
            // Multi-choice lists open the item screen with the list name. The same constant is
            // passed as the request code and as the tag extra.
            intent.putExtra("optionName", "YYAH_Options");
            intent.putExtra("tag", MODIFY_HOBBY);
            startActivityForResult(intent, MODIFY_HOBBY);
        } else if (v.getId() == R.id.attention_rel) {
            intent.putExtra("optionName", "CXXX_Options");
            intent.putExtra("tag", MODIFY_ATTENTION);
            startActivityForResult(intent, MODIFY_ATTENTION);
        } else if (v.getId() == R.id.receive_info_rel) {
            intent.putExtra("optionName", "XXFS_Options");
            intent.putExtra("tag", MODIFY_RECEIVE_INFO);
            startActivityForResult(intent, MODIFY_RECEIVE_INFO);
        } else if (v.getId() == R.id.sex_rel) {
            setRadioInfo("XB_Options");
        } else if (v.getId() == R.id.area_rel) {
            showAreaDialog();
        } else if (v.getId() == R.id.lin) {
            // A tap on the lin view shows the suggestion list again without starting a new search.
            mList.setVisibility(View.VISIBLE);
        }
    }

    private void getVipCardInfoOption() {
        // Shows the loading spinner. A failed result or an error hides it here; on success it
        // stays until the profile reply hides the whole loading view.
        mLoadingView.setShowLoading(true);
        Map<String, String> mPar = new HashMap<String, String>();
        // The option lists are replaced before the request runs, so until a successful reply
        // arrives every optJSONArray lookup on it returns null; getNameOne, getNameList and
        // setRadioInfo then skip the missing list.
        cardInfoOption = new JSONObject();
        WebAPI.getInstance(ModifyVipCardInfoActivityV2.this).requestPost(Constant.GET_VIPCARD_OPTIONS, mPar,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A checkHttpResult value of 1 counts as success; any other value only
                            // stops the spinner.
                            if (CheckCallback.checkHttpResult(ModifyVipCardInfoActivityV2.this, jsonObject) == 1) {
                                cardInfoOption = jsonObject.optJSONObject("d");
                                // Each known list has every entry's select flag reset to false.
                                // After this, only getNameOne, getNameList, radioClick or the item
                                // screen mark an entry as chosen.
                                if (cardInfoOption.optJSONArray("XL_Options") != null) {
                                    for (int i = 0; i < cardInfoOption.optJSONArray("XL_Options").length(); i++) {
                                        cardInfoOption.optJSONArray("XL_Options").getJSONObject(i).put("select", false);
                                    }
                                }
                                if (cardInfoOption.optJSONArray("JTGJ_Options") != null) {
                                    for (int i = 0; i < cardInfoOption.optJSONArray("JTGJ_Options").length(); i++) {
                                        cardInfoOption.optJSONArray("JTGJ_Options").getJSONObject(i).put("select",
                                                false);
                                    }
                                }
                                if (cardInfoOption.optJSONArray("YYAH_Options") != null) {
                                    for (int i = 0; i < cardInfoOption.optJSONArray("YYAH_Options").length(); i++) {
                                        cardInfoOption.optJSONArray("YYAH_Options").getJSONObject(i).put("select",
                                                false);
                                    }
                                }
                                if (cardInfoOption.optJSONArray("CXXX_Options") != null) {
                                    for (int i = 0; i < cardInfoOption.optJSONArray("CXXX_Options").length(); i++) {
                                        cardInfoOption.optJSONArray("CXXX_Options").getJSONObject(i).put("select",
                                                false);
                                    }
                                }
                                if (cardInfoOption.optJSONArray("XXFS_Options") != null) {
                                    for (int i = 0; i < cardInfoOption.optJSONArray("XXFS_Options").length(); i++) {
                                        cardInfoOption.optJSONArray("XXFS_Options").getJSONObject(i).put("select",
                                                false);
                                    }
                                }
                                if (cardInfoOption.optJSONArray("XB_Options") != null) {
                                    for (int i = 0; i < cardInfoOption.optJSONArray("XB_Options").length(); i++) {
                                        cardInfoOption.optJSONArray("XB_Options").getJSONObject(i).put("select", false);
                                    }
                                }
                                Common.println("cardInfoOption:  " + cardInfoOption);
                            } else {
                                mLoadingView.setShowLoading(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingView.setShowLoading(false);
                    }
                });
    }

    private void showAreaDialog() {

    }

    /**
     * Starts a new suggestion search for keyword. It clears mList, creates a fresh list and
     * adapter, and hands PullToRefresh the keyword under key n for COMMUNITY_SUGGEST. The returned
     * view goes into mList.
     */
    private void suggest(String keyword) {
        mList.removeAllViews();
        arrayList = new ArrayList<JSONObject>();
        mAdapter = new RegisterInfoSuggestAdapter(ModifyVipCardInfoActivityV2.this, arrayList);

        Map<String, String> par = new HashMap<String, String>();
        par.put("n", keyword);
        View view = new PullToRefresh(ModifyVipCardInfoActivityV2.this).getView(Constant.COMMUNITY_SUGGEST, par,
                arrayList, mAdapter, new IPullToRefreshListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // cilckStr is set before setText, so the onTextChanged call that setText
                        // causes sees matching text. It then hides the list instead of searching
                        // again.
                        JSONObject jsonObject = arrayList.get(position);
                        cilckStr = jsonObject.optString("rname");
                        communityEdit.setText(cilckStr);

                        // Places the cursor after the chosen name so further typing appends to it.
                        communityEdit.setSelection(cilckStr.length());
                        mList.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
                        // arrayList is pointed at the delivered rows so that onItemClick indexes
                        // the same data that was loaded.
                        arrayList = mArrayList;
                        Common.println(":::::::::::" + arrayList);
                        if (arrayList != null && arrayList.size() > 0) {
                            mList.setVisibility(View.VISIBLE);
                            // Sizes the list to the screen width and to the screen height minus
                            // the community row's bottom edge minus 100, anchored to the bottom.
                            // For example, a height of 1920 with the row ending at 800 gives 1020.
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Common
                                    .getWidth(ModifyVipCardInfoActivityV2.this), Common
                                    .getHeight(ModifyVipCardInfoActivityV2.this)
                                    - communityRel.getBottom() - 100);
                            lp.gravity = Gravity.BOTTOM;
                            mList.setLayoutParams(lp);
                        } else {
                            // An empty or missing result hides the list instead of showing an
                            // empty box.
                            mList.setVisibility(View.GONE);
                        }
                    }
                });
        mList.addView(view);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Common.println("cilckStr:" + cilckStr + ":s:" + s);
        // Searches only for non-empty text that differs from cilckStr. After picking "Park", the
        // field holds "Park" and nothing is requested; typing on to "Parks" requests suggestions
        // for "Parks". Clearing the field hides the list.
        if (!TextUtils.isEmpty(s) && !cilckStr.equals(s.toString())) {
            suggest(s.toString());
        } else {
            mList.setVisibility(View.GONE);
        }

    }

    /**
     * Starts the option request first and the profile request second, without waiting for either
     * reply.
     */
    private void getVipCardInfo() {
        getVipCardInfoOption();
        Map<String, String> mPar = new HashMap<String, String>();
        WebAPI.getInstance(ModifyVipCardInfoActivityV2.this).requestPost(Constant.GET_VIPCARD_INFO, mPar,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Hides the loading view on any reply. On a failed result the server's
                        // message is passed to the loading view instead of filling the form.
                        mLoadingView.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (CheckCallback.checkHttpResult(ModifyVipCardInfoActivityV2.this, jsonObject) == 1) {
                                setVipCardInfo(jsonObject.optJSONObject("d"));
                            } else {
                                mLoadingView.setMessage(CheckCallback.getMessage(ModifyVipCardInfoActivityV2.this,
                                        jsonObject));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
     * Copies the profile reply into the form. Plain fields get optString values, which become ""
     * for missing keys. Option-backed rows get a label looked up in cardInfoOption as their text
     * and the raw id string as their tag, and submit later sends that tag.
     */
    private void setVipCardInfo(JSONObject jsonObject) {
        Common.println("setVipCardInfo:" + jsonObject);
        // realName is skipped when it is empty or the literal text "null", so the name field keeps
        // its current content in those cases.
        if (!TextUtils.isEmpty(jsonObject.optString("realName"))
                && !jsonObject.optString("realName").equals("null")) {

            nameEdit.setText(jsonObject.optString("realName"));
        }
        documentNumberEdit.setText(jsonObject.optString("idCard"));
        phoneEdit.setText(jsonObject.optString("fixedPhone"));
        mailboxEdit.setText(jsonObject.optString("email"));
        addressEdit.setText(jsonObject.optString("add"));
        zipCodeEdit.setText(jsonObject.optString("postCode"));
        birthdayText.setText(jsonObject.optString("birthday"));
        professionEdit.setText(jsonObject.optString("business"));
        remarkEdit.setText(jsonObject.optString("remark"));
        provinceCodeStr = jsonObject.optString("provinceId");
        cityCodeStr = jsonObject.optString("cityId");
        counyCodeStr = jsonObject.optString("areaId");
        // cilckStr is set before setText so that filling the community field with the server's
        // value does not trigger a suggestion search.
        cilckStr = jsonObject.optString("rname");
        communityEdit.setText(cilckStr);
        // A gender of 1 gives the first label and tag "1". Any other non-empty value gives tag
        // "2"; this includes non-numeric text, for which optInt returns 0.
        if (!TextUtils.isEmpty(jsonObject.optString("gender"))) {
            if (jsonObject.optInt("gender") == 1) {
                sexText.setText(getResources().getString(R.string.modify_vipcard_info_activity_v2_boy));
                sexText.setTag("1");
            } else {
                sexText.setText(getResources().getString(R.string.modify_vipcard_info_activity_v2_girl));
                sexText.setTag("2");
            }
        }
        if (!TextUtils.isEmpty(jsonObject.optString("edu"))) {
            // edu is compared as an int with the option ids. getNameOne also marks the matching
            // entry as selected, so the radio overlay opens with it checked. If the options have
            // not loaded yet, the label is "".
            recordOfFormalSchoolingText.setText(getNameOne("XL_Options", jsonObject.optInt("edu")));
            recordOfFormalSchoolingText.setTag(jsonObject.optString("edu"));
            recordOfFormalSchoolingRel.setTag(jsonObject.optString("edu"));
        }
        if (!TextUtils.isEmpty(jsonObject.optString("veh"))) {
            transportText.setText(getNameOne("JTGJ_Options", jsonObject.optInt("veh")));
            transportText.setTag(jsonObject.optString("veh"));
            transportRel.setTag(jsonObject.optString("veh"));
        }
        if (!TextUtils.isEmpty(jsonObject.optString("hob"))
                && !TextUtils.isEmpty(jsonObject.optString("hob"))) {
            hobbyText.setText(getNameList("YYAH_Options", jsonObject.optString("hob")));
            // hob is a ";"-separated id list, and the tag drops its last character. For example,
            // "2;5;" gives a label built from ids 2 and 5 and the tag "2;5", so the stored text is
            // expected to end with a separator.
            hobbyText.setTag(jsonObject.optString("hob").substring(0,
                    jsonObject.optString("hob").length() - 1));
            hobbyRel.setTag(jsonObject.optString("hob").substring(0, jsonObject.optString("hob").length() - 1));
        }
        if (!TextUtils.isEmpty(jsonObject.optString("careMsg"))
                && !TextUtils.isEmpty(jsonObject.optString("careMsg"))) {
            // careMsg follows the same format as hob: its ids are resolved against CXXX_Options,
            // and the tag keeps the list without its final character.
            attentionText.setText(getNameList("CXXX_Options", jsonObject.optString("careMsg")));
            attentionText.setTag(jsonObject.optString("careMsg").substring(0,
                    jsonObject.optString("careMsg").length() - 1));
            attentionRel
                    .setTag(jsonObject.optString("careMsg").substring(0, jsonObject.optString("careMsg").length() - 1));
        }
        if (!TextUtils.isEmpty(jsonObject.optString("accept"))
                && !TextUtils.isEmpty(jsonObject.optString("accept"))) {
            // accept is handled the same way, against the XXFS_Options list.
            receiveInfoText.setText(getNameList("XXFS_Options", jsonObject.optString("accept")));
            receiveInfoText.setTag(jsonObject.optString("accept").substring(0,
                    jsonObject.optString("accept").length() - 1));
            receiveInfoRel
                    .setTag(jsonObject.optString("accept").substring(0, jsonObject.optString("accept").length() - 1));
        }
    }

    /**
     * Scans the named list for entries whose integer id equals id. It returns the name of the last
     * match, or "" when there is no match or the list is missing, and sets select to true on every
     * match. It never clears flags that are already set.
     */
    private String getNameOne(String optionName, int id) {
        String name = "";
        if (cardInfoOption.optJSONArray(optionName) == null) {
            return name;
        }
        for (int i = 0; i < cardInfoOption.optJSONArray(optionName).length(); i++) {
            try {
                if (id == cardInfoOption.optJSONArray(optionName).getJSONObject(i).optInt("id")) {
                    name = cardInfoOption.optJSONArray(optionName).getJSONObject(i).optString("name");
                    cardInfoOption.optJSONArray(optionName).getJSONObject(i).put("select", true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return name;
    }

    /**
     * Splits id on ";" and sorts the pieces. For each list entry whose id string equals one of the
     * pieces, it appends that entry's name and sets select to true on it. Names come out in list
     * order, and a comma follows each name except the one matching the last sorted piece. For
     * example, "3;1" sorts to ["1","3"], and entries 1 then 3 give "name1,name3".
     */
    private String getNameList(String optionName, String id) {

        String name = "";
        String[] ids = id.split(";");
        // The sort compares strings, so "10" sorts before "9".
        Arrays.sort(ids);
        if (cardInfoOption.optJSONArray(optionName) == null) {
            return name;
        }
        for (int i = 0; i < cardInfoOption.optJSONArray(optionName).length(); i++) {

            try {
                for (int n = 0; n < ids.length; n++) {
                    if (cardInfoOption.optJSONArray(optionName).getJSONObject(i).optString("id").equals(ids[n])) {
                        if (n == ids.length - 1) {
                            name += cardInfoOption.optJSONArray(optionName).getJSONObject(i).optString("name");
                        } else {
                            name += cardInfoOption.optJSONArray(optionName).getJSONObject(i).optString("name") + ",";
                        }

                        cardInfoOption.optJSONArray(optionName).getJSONObject(i).put("select", true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return name;
    }

    /**
     * Splits checkboxStr on ";", maps each piece through ModifyVipCardUtil.getInfoById with tag,
     * and joins the results with commas. For example, "1;2" gives the text for 1, a comma, then
     * the text for 2.
     */
    private String getString(int tag, String checkboxStr) {
        String value = "";
        String[] str = checkboxStr.split(";");
        for (int i = 0; i < str.length; i++) {
            if (i == str.length - 1) {
                value += ModifyVipCardUtil.getInfoById(tag, str[i]);
            } else {
                value += ModifyVipCardUtil.getInfoById(tag, str[i]) + ",";
            }
        }
        return value;
    }

    /**
     * Builds the update request from visible rows only. Text rows send their current text even
     * when it is empty. Option rows send their tag only when one has been set, from the profile
     * reply, an overlay choice or an item-screen result.
     */
    private void submit() {

        Map<String, String> map = new HashMap<String, String>();
        if (nameRel.getVisibility() == View.VISIBLE) {
            map.put("n", nameEdit.getText().toString());
        }
        if (documentNumberRel.getVisibility() == View.VISIBLE) {
            map.put("c", documentNumberEdit.getText().toString());
        }
        if (sexRel.getVisibility() == View.VISIBLE && sexText.getTag() != null) {

            map.put("g", sexText.getTag().toString());
        }
        if (phoneRel.getVisibility() == View.VISIBLE) {
            map.put("fp", phoneEdit.getText().toString());
        }
        // An empty email is sent as an empty value. A non-empty one must pass
        // CheckParams.isE_mail; otherwise the error is shown on the field and the method returns
        // before anything is sent, including the fields already collected.
        if (mailboxRel.getVisibility() == View.VISIBLE) {

            if (!TextUtils.isEmpty(mailboxEdit.getText().toString())) {
                if (new CheckParams(ModifyVipCardInfoActivityV2.this).isE_mail(mailboxEdit.getText().toString())) {
                    map.put("eml", mailboxEdit.getText().toString());
                } else {
                    mailboxEdit.requestFocus();
                    mailboxEdit.setError(getResources().getString(
                            R.string.modify_vipcard_info_activity_v2_input_right_mailnox));

                    return;
                }

            } else {
                map.put("eml", mailboxEdit.getText().toString());
            }

        }
        if (addressRel.getVisibility() == View.VISIBLE) {

            map.put("add", addressEdit.getText().toString());

        }
        if (zipCodeRel.getVisibility() == View.VISIBLE) {
            map.put("pc", zipCodeEdit.getText().toString());
        }
        if (recordOfFormalSchoolingRel.getVisibility() == View.VISIBLE && recordOfFormalSchoolingText.getTag() != null) {

            map.put("edu", recordOfFormalSchoolingText.getTag().toString());
        }
        // Sends the birthday text exactly as displayed: either the profile's value or the
        // year-month-day text that the date listener writes.
        if (birthdayRel.getVisibility() == View.VISIBLE) {
            map.put("b", birthdayText.getText().toString());
        }
        if (professionRel.getVisibility() == View.VISIBLE) {
            map.put("bu", professionEdit.getText().toString());
        }
        if (transportRel.getVisibility() == View.VISIBLE && transportText.getTag() != null) {

            map.put("veh", transportText.getTag().toString());
        }
        if (remarkRel.getVisibility() == View.VISIBLE) {
            map.put("r", remarkEdit.getText().toString());
        }
        if (hobbyRel.getVisibility() == View.VISIBLE && hobbyText.getTag() != null) {

            map.put("hob", hobbyText.getTag().toString());
        }
        if (attentionRel.getVisibility() == View.VISIBLE && attentionText.getTag() != null) {
            map.put("careMsg", attentionText.getTag().toString());
        }
        if (receiveInfoRel.getVisibility() == View.VISIBLE && receiveInfoText.getTag() != null) {
            map.put("accept", receiveInfoText.getTag().toString());
        }
        // The region codes and community name are sent together, and only when both the area and
        // community rows are visible.
        if (areaRel.getVisibility() == View.VISIBLE && communityRel.getVisibility() == View.VISIBLE) {
            map.put("province", provinceCodeStr);
            map.put("city", cityCodeStr);
            map.put("area", counyCodeStr);
            map.put("rname", communityEdit.getText().toString());
        }

        submitUrl(map, Constant.UPDATE_CARDINFO);
    }

    private void submitUrl(Map<String, String> map, final String url) {
        // Shows a cancelable progress dialog. Its cancel button closes the dialog and asks WebAPI
        // to cancel requests under the url tag. A success result closes the screen; any other
        // reply or an error only closes the dialog.
        final LoadingDialog dialog = new LoadingDialog();
        dialog.progressDialogShowIsCancelable(ModifyVipCardInfoActivityV2.this, getResources().getString(
                R.string.modify_vipcard_info_activity_v2_submiting), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.progressDialogClose();
                WebAPI.getInstance(ModifyVipCardInfoActivityV2.this).cancelAllByTag(url);
            }
        });
        // 上报埋点数据
        Common.uploadBehavior(getApplicationContext(),
                UserActions.UserActionEnum.MallCardInfoModify, getLocalClassName());
        WebAPI.getInstance(ModifyVipCardInfoActivityV2.this).requestPost(url, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Common.println(response);
                dialog.progressDialogClose();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The screen finishes only when checkHttpResult returns 1; otherwise the user
                    // stays on the form with their edits.
                    if (CheckCallback.checkHttpResult(ModifyVipCardInfoActivityV2.this, jsonObject) == 1) {
                        ModifyVipCardInfoActivityV2.this.finish();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, such as when the item screen is left without a result, leaves every
        // field unchanged.
        if (data != null) {
            try {
                Common.println("info:" + data.getStringExtra("info") + ":tag:" + data.getStringExtra("tag")
                        + "resultCode:" + resultCode);
                Common.println("cardInfoOption:" + data.getStringExtra("cardInfoOption"));
                // Dispatch uses resultCode, not requestCode. Each branch sets the label and tag,
                // then replaces cardInfoOption with the returned JSON so that the item screen's
                // select flags carry over to later visits. A malformed option string throws
                // JSONException after the label and tag are already set, and the previous object
                // is kept.
                if (resultCode == MODIFY_HOBBY) {
                    hobbyText.setText(data.getStringExtra("info"));
                    hobbyText.setTag(data.getStringExtra("tag"));
                    cardInfoOption = new JSONObject(data.getStringExtra("cardInfoOption"));
                } else if (resultCode == MODIFY_ATTENTION) {
                    attentionText.setText(data.getStringExtra("info"));
                    attentionText.setTag(data.getStringExtra("tag"));
                    cardInfoOption = new JSONObject(data.getStringExtra("cardInfoOption"));
                } else if (resultCode == MODIFY_RECEIVE_INFO) {
                    receiveInfoText.setText(data.getStringExtra("info"));
                    receiveInfoText.setTag(data.getStringExtra("tag"));
                    cardInfoOption = new JSONObject(data.getStringExtra("cardInfoOption"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns without showing anything when the named list is missing, for example before the
     * options have loaded. Otherwise it fills radioLin with one inflated item per option, tags
     * each button with its id, and checks it with the selected drawable when its select flag is
     * true.
     */
    private void setRadioInfo(final String optionName) {
        if (cardInfoOption.optJSONArray(optionName) == null) {
            return;
        }
        radioLin.setVisibility(View.VISIBLE);
        radioLin.removeAllViews();
        // Sets the background drawable's alpha to 80 out of 255, so the overlay is dimmed rather
        // than opaque.
        radioLin.getBackground().setAlpha(80);
        // Nothing in this class hides the overlay on a tap outside the buttons; a choice or the
        // back key does.
        radioLin.setOnClickListener(null);
        for (int i = 0; i < cardInfoOption.optJSONArray(optionName).length(); i++) {
            try {
                View raidoView = LayoutInflater.from(ModifyVipCardInfoActivityV2.this).inflate(
                        R.layout.modify_vip_card_info_dialog_item, null);
                RadioButton radio = (RadioButton) raidoView.findViewById(R.id.radio);
                // The id string in the tag is what radioClick matches and what select later stores
                // as the row's tag.
                radio.setTag(cardInfoOption.optJSONArray(optionName).getJSONObject(i).optString("id"));
                radio.setText(cardInfoOption.optJSONArray(optionName).getJSONObject(i).optString("name"));
                if (cardInfoOption.optJSONArray(optionName).getJSONObject(i).optBoolean("select")) {
                    radio.setChecked(true);
                    radio.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                            R.drawable.btn_selected), null);
                } else {
                    radio.setChecked(false);
                    radio.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                            R.drawable.btn_unselected), null);
                }

                radioLin.addView(raidoView);
                // The button's layout params are set only after its item has been added to
                // radioLin.
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                radio.setLayoutParams(lp);
                radio.setPadding(10, 15, 10, 15);
                // Each button passes its id tag and the list name captured here to radioClick.
                radio.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RadioButton radioButton = (RadioButton) v;
                        if (radioButton.getTag() != null) {
                            radioClick(radioButton.getTag().toString(), optionName);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the overlay's items, unchecking each one. When a button's tag equals tag, it copies
     * that button's text and tag into the row via select, checks it and hides the overlay. The
     * walk stops at the first button without a tag.
     */
    private void radioClick(String tag, String optionName) {
        for (int i = 0; i < radioLin.getChildCount(); i++) {
            // Each child is the root of an inflated item layout, cast to LinearLayout so its radio
            // button can be found.
            LinearLayout lin = (LinearLayout) radioLin.getChildAt(i);
            RadioButton radioButton = (RadioButton) lin.findViewById(R.id.radio);
            radioButton.setChecked(false);
            radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                    R.drawable.btn_unselected), null);
            if (radioButton.getTag() != null) {

                Common.println("radioButton.getText():" + radioButton.getText() + ":tag:" + tag);
                Common.println("radioButton.getTag().toString():" + radioButton.getTag().toString());
                if (radioButton.getTag().toString().equals(tag)) {
                    String selectTag = radioButton.getTag().toString();
                    String selectInfo = radioButton.getText().toString();
                    select(optionName, selectInfo, selectTag);
                    radioButton.setChecked(true);
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                            R.drawable.btn_selected), null);
                    radioLin.setVisibility(View.GONE);

                    // Rewrites every select flag in the list so that only the chosen id is true.
                    // The next time setRadioInfo opens this list, it shows exactly that choice.
                    for (int n = 0; n < cardInfoOption.optJSONArray(optionName).length(); n++) {
                        try {
                            if (cardInfoOption.optJSONArray(optionName).getJSONObject(n).optString("id")
                                    .equals(selectTag)) {
                                cardInfoOption.optJSONArray(optionName).getJSONObject(n).put("select", true);
                            } else {
                                cardInfoOption.optJSONArray(optionName).getJSONObject(n).put("select", false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Common.println("cardInfoOption==== " + cardInfoOption);
                }
            } else {
                break;
            }
        }

    }

    /**
     * Maps list names to rows: XB_Options to sex, XL_Options to the formal-schooling row and
     * JTGJ_Options to transport. Any other name changes no row.
     */
    private void select(String optionName, String text, String tag) {
        if (optionName.equals("XB_Options")) {
            sexText.setText(text);
            sexText.setTag(tag);
        } else if (optionName.equals("XL_Options")) {
            recordOfFormalSchoolingText.setText(text);
            recordOfFormalSchoolingText.setTag(tag);
        } else if (optionName.equals("JTGJ_Options")) {
            transportText.setText(text);
            transportText.setTag(tag);
        }
    }

    /**
     * The picker first opens at 1985-1-1. A birthday loaded from the profile changes only the
     * displayed text, not these start values.
     */
    private void initDate() {
        mYear = 1985;
        mMonth = 1;
        mDay = 1;
    }

    // 显示日期
    private void showDateDialog() {
        // The listener is attached after the dialog is shown; each pick goes to
        // onDateChangedListener.
        dateUtil.shareDialog(mYear, mMonth, mDay);
        dateUtil.setOnDateChangedListener(onDateChangedListener);

    }

    private final int DATE_DIALOG_ID = 1;

    /**
     * Writes the picked date as year-month-day without zero padding; for example, year 1990, month
     * 3, day 7 gives "1990-3-7". It also saves the values as the next start date and clears any
     * error shown on the field.
     */
    DatePickerUtil.OnDateChangedListener onDateChangedListener = new DatePickerUtil.OnDateChangedListener() {
        @Override
        public void onDateTimeChanged(int year, int month, int day) {
            mYear = year;
            mMonth = month;
            mDay = day;
            birthdayText.setText(new StringBuilder().append(mYear).append("-").append(mMonth).append("-")
                    .append(mDay));
            birthdayText.requestFocus();
            birthdayText.setFocusable(true);
            birthdayText.setError(null, null);
            // Puts the calendar icon back on the right, replacing any drawable that the cleared
            // error left there.
            birthdayText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_calendar), null);
        }
    };

    /**
     * Back closes the radio overlay first, then the suggestion list. Only when neither is showing
     * does it fall through to the default handling, which leaves the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (radioLin.getVisibility() == View.VISIBLE) {
                radioLin.setVisibility(View.GONE);
                return true;
            } else if (mList.getVisibility() == View.VISIBLE) {
                mList.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
