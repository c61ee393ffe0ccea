/*
 * A form for filling in missing member card details as part of an upgrade. onCreate binds the
 * views and adds the supply view of a VipCardSetting into the layout. The update button shows a
 * cancelable progress dialog and posts the setting's values as "mcSetting" to the upgrade
 * endpoint. On result 1 it shows a toast, sets CARD_SUPPLY as the result and closes; back closes
 * without setting a result.
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.VipCardSetting;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SupplyVipCardInfoActivity extends BaseActivity implements View.OnClickListener {

    /** 更新按钮 */
    private RewriteTextView update;

    /** 设置相关 */
    private VipCardSetting setting;

    /**
     * 布局
     */
    private LinearLayout settingLin;

    private LoadingDialog modifyDialog;

    /** 页头 标题重写 */
    private Header mHeader;

    /**
     * Result code of a successful supply; the card home reloads the card when it comes back.
     */
    public static final int CARD_SUPPLY = 199;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supply_vip_card_info);

        getView();
        setOnClickListener();
        // The setting is created once here, and submit later reads its values.
        getSettingView();
    }

    /**
     * 方法介绍：获取控件
     */
    private void getView() {
        update = (RewriteTextView) findViewById(R.id.update);
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.supply_vipcard_info_activity_supply_member_info);
        settingLin = (LinearLayout) findViewById(R.id.setting_lin);
    }

    /**
     * 方法介绍：设置监听事件
     */
    private void setOnClickListener() {
        /* 更新按钮设置监听 */
        update.setOnClickListener(this);
        /* 标题栏设置监听 */
        mHeader.setLeftClickListener(this);
    }

    /**
     * 方法介绍：监听回掉函数
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.new_back) {
            finish();
        } else if (id == R.id.update) {
            submit();
        }
    }

    /**
     * 方法介绍：改变会员信息
     */
    private void submit() {
        modifyDialog = new LoadingDialog();
        // Cancelling closes only the dialog; the request still runs, and a later success still
        // sets the result and closes the screen.
        modifyDialog.progressDialogShowIsCancelable(
                SupplyVipCardInfoActivity.this, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        modifyDialog.progressDialogDismiss();
                    }
                });
        /* 准备http map */
        Map<String, String> map = new HashMap<String, String>();
        // No local checks are made here; the string comes straight from the setting.
        String data = setting.getValues();
        map.put("mcSetting", data);
        /*上传用户行为*/
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MallCardUpgrade, getLocalClassName());
        /* 创建http 对象并 联网 WebAPI 升级接口 */
        WebAPI.getInstance(SupplyVipCardInfoActivity.this).requestPost(Constant.UPGRADE, map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        modifyDialog.progressDialogDismiss();
                        try {
                            /* JSONObject HTTP返回信息 */
                            JSONObject jsonObject = new JSONObject(arg0);
                            // Any result other than 1 just leaves the form open after the dialog
                            // closes.
                            int result = CheckCallback.checkHttpResult(SupplyVipCardInfoActivity.this, jsonObject);
                            if (result == 1) {
                                Toast.makeText(SupplyVipCardInfoActivity.this, getResources().getString(R.string.supply_vipcard_info_activity_update_success),
                                        Toast.LENGTH_LONG).show();
                                setResult(CARD_SUPPLY);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // A network error only closes the dialog, so the user can press update
                        // again.
                        modifyDialog.progressDialogDismiss();
                    }
                });
    }

    private void getSettingView() {
        setting = new VipCardSetting(this);
        // The supply view, not the modify view used by the edit screen, is what the form shows
        // here.
        settingLin.addView(setting.getViewForSupply());
    }
}
