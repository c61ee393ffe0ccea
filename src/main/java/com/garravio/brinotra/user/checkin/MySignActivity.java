/*
 * Shows a check-in confirmation screen built from a JSON string passed in the launching intent's
 * "data" extra, and links to the check-in history page. onCreate binds views in getView first,
 * because setData writes into those fields, then parses the extra and hands it to setData, which
 * fills the texts, starts an avatar download and hides the loading page. A parse failure is only
 * printed, so setData does not run. Clicks from the history text and the header's left button both
 * arrive at onClick.
 */
package com.garravio.brinotra.user.checkin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到签到确认页 用来显示签到日志
 */
public class MySignActivity extends BaseActivity implements View.OnClickListener {

    private TextView checkinInName;//签到名字
    private TextView checkinTitle;//签到标题
    private TextView checkinNotice;//签到公告
    private TextView checkinShowLog;//历史签到记录
    private TextView checkinInfo;//签到信息
    private Header header;
    private ImageView avatar;
    private LoadingView loadingView;
    /**
     * Raw JSON text taken from the "data" extra; kept as a field but read only in onCreate.
     */
    String dataStr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sign_activity);
        // Must run before setData, otherwise the TextView fields are still null when their texts
        // are set.
        getView();
        dataStr = getIntent().getStringExtra("data");

        try {
            JSONObject data = new JSONObject(dataStr);
            setData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getView(){
        header = (Header) findViewById(R.id.header);
        avatar = (ImageView) findViewById(R.id.avatar);
        checkinInName = (TextView) findViewById(R.id.name);
        checkinTitle = (TextView) findViewById(R.id.checkin_title);
        checkinNotice = (TextView) findViewById(R.id.checkin_notice);
        checkinShowLog = (TextView) findViewById(R.id.checkin_show_log);
        checkinInfo = (TextView) findViewById(R.id.checkin_info);
        loadingView = (LoadingView) findViewById(R.id.loadingpage);
        header.setHeaderText(getResources().getString(R.string.my_sign_activity_checkin));
        checkinShowLog.setOnClickListener(this);
        header.setLeftClickListener(this);
    }


    /**
     * Missing keys read as empty strings through optString, so absent fields show blank text
     * rather than failing.
     */
    private void setData(JSONObject jObj){
        String photo = jObj.optString("photo");
        String msg = jObj.optString("msg");
        String notice = jObj.optString("notice");
        String title = jObj.optString("title");
        checkinInName.setText(jObj.optString("nickname"));
        checkinInfo.setText(msg);
        checkinNotice.setText(notice);
        checkinTitle.setText(title);
        // An empty or missing photo skips the download and leaves the avatar as laid out.
        if (!TextUtils.isEmpty(photo)){
            DownImage.getInstance(this).singleDownloadImg(photo, 100, 100, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer container,
                                       boolean flag) {
                    // The listener can be called without a bitmap, for example before the image
                    // has arrived, so only a non-null bitmap is rounded and shown.
                    if (container.getBitmap() != null) {
                        Bitmap bitmap = container.getBitmap();
                        bitmap = ImageUtil.getRoundedCornerBitmap(bitmap);
                        avatar.setImageBitmap(bitmap);
                    }
                }
            });
        }
        // Hidden right after starting the download, not in its callback, so the page appears while
        // the avatar may still be loading.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 点击历史签到
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.checkin_show_log){
            // String.format fills the three query values in order: mid from Common.getMid, m from
            // the user's UID and type from Common.checkMall. The preActivity extra passes this
            // activity's local class name to the web view screen.
            String url = Constant.APP_LAPP_URL + "user/checkinlist";
            url = String.format(url + "?mid=%s&m=%s&type=%s", Common.getMid(this), UserData.getUserUID(this), Common.checkMall(this));
            Intent intent = new Intent(this, NewWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("preActivity", getLocalClassName());
            startActivity(intent);
        }else if (v.getId() == R.id.new_back){
            finish();
        }
    }
}
