/*
 * Base activity that gives subclasses share entry points, all forwarding to one SNSUtil that
 * onCreate creates and initialises. The shareSNS overloads differ only in which arguments reach
 * shareDialog. A call made before onCreate finds no SNSUtil. onActivityResult lets the superclass
 * handle each result first, then passes it to the same SNSUtil.
 */
package com.garravio.webcore.sns;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garravio.webcore.base.BaseActivity;
import com.garravio.webcore.util.SystemInfoUtil;

public abstract class SNSActivity extends BaseActivity {

    private SNSUtil snsUtil=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        snsUtil=new SNSUtil();
        snsUtil.init(this);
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

    /**
     * Argument order changes here: this method takes the image URL first, but shareDialog receives
     * the description first.
     */
    public void shareSNS(String imgUrl, String smsContentDesc,String linkUrl,DialogInterface.OnDismissListener dismissListener) {
        snsUtil.shareDialog(smsContentDesc,imgUrl,linkUrl, dismissListener);
    }

    public void shareSNS(String imgUrl,String smsContentDesc,String linkUrl) {
        snsUtil.shareDialog(smsContentDesc,imgUrl,linkUrl);
    }
    public void shareSNS(String smsContentDesc,String linkUrl){
        // Passes an empty image URL and keeps description-first order.
        snsUtil.shareDialog(smsContentDesc, "",linkUrl);
    }
    public void shareSNS() {
        snsUtil.shareDialog();
    }

    public void shareSNS(String sr, String wr, String wu, String au, String imgUrl, String title,
                         SNSUtil.IShareCompleteListener listener){
        // These two overloads pass their arguments through in the same order; only the final
        // listener, or name and rid, differ.
        snsUtil.shareDialog(sr, wr, wu, au, imgUrl, title, listener);
    }

    public void shareSNS(String sr, String wr, String wu, String au, String imgUrl, String title, String name, String rid) {
        snsUtil.shareDialog(sr, wr, wu, au, imgUrl, title, name, rid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        snsUtil.activityResult(requestCode, resultCode, data);
    }
}
