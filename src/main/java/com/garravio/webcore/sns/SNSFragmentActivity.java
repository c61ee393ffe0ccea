/*
 * Base fragment activity that gives subclasses share entry points, all forwarding to one SNSUtil
 * that onCreate creates and initialises. It also keeps the soft keyboard hidden, both when the
 * window first shows and on each resume. It offers a helper that inflates a layout with no parent.
 * onActivityResult passes each result to the same SNSUtil after the superclass has handled it.
 */
package com.garravio.webcore.sns;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.garravio.webcore.base.BaseFragmentActivity;
import com.garravio.webcore.util.SystemInfoUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class SNSFragmentActivity extends BaseFragmentActivity {
    private SNSUtil snsUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        snsUtil = new SNSUtil();
        snsUtil.init(this);
        // Together with closeBoard in onResume, this keeps the keyboard closed on first show and
        // on every return to the activity.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//软键盘始终隐藏
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        SystemInfoUtil.closeBoard(this);
        super.onResume();


    }

    protected View getViewByLayoutId(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // With a null parent, the root element's XML layout parameters are not applied until the
        // caller adds the view to a container.
        return inflater.inflate(layoutId, null);
    }


    public void shareSNS(String imgUrl, String smsContentDesc,String linkUrl,DialogInterface.OnDismissListener dismissListener) {
        // This method takes the image URL first, but shareDialog receives the description first.
        snsUtil.shareDialog(smsContentDesc,imgUrl,linkUrl, dismissListener);
    }

    public void shareSNS(String imgUrl,String smsContentDesc,String linkUrl) {
        snsUtil.shareDialog(smsContentDesc,imgUrl,linkUrl);
    }
    public void shareSNS(String smsContentDesc,String linkUrl){
        snsUtil.shareDialog(smsContentDesc,  "", linkUrl);
    }
    public void shareSNS() {
        // This overload calls the three-string shareDialog with empty strings, not the no-argument
        // shareDialog.
        snsUtil.shareDialog("", "", "");
    }
    public void shareSNS(SHARE_MEDIA shareMedia, String sid, String name, String linkUrl, String imgUrl, String couponId, String content) {
        // content fills both text arguments after shareMedia, and the order differs from this
        // method's own: linkUrl, then couponId, then imgUrl, then name.
        snsUtil.shareDialog(shareMedia, content, content, linkUrl, couponId, imgUrl, name);
    }
    public void shareSNS(String sid, String name, String linkUrl, String imgUrl, String couponId, String content) {
        // Same mapping as the overload above, without a platform argument.
        snsUtil.shareDialog(content, content, linkUrl, couponId, imgUrl, name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        snsUtil.activityResult(requestCode, resultCode, data);
    }
}
