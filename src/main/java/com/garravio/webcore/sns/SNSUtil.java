/*
 * Shows a bottom share sheet and sends content to Sina Weibo, WeChat, WeChat Moments or SMS
 * through the Umeng ShareAction API. The public shareDialog overloads store the caller's text,
 * link, image and title in fields, then open the sheet. Tapping a platform copies that platform's
 * text field into the share* fields and calls share(), which dismisses the sheet and builds a
 * request for that platform. The SHARE_MEDIA overload skips the sheet and shares at once. init
 * must be called first, because every path uses the stored activity, and activityResult should be
 * fed from the host's onActivityResult; a success reaches the optional IShareCompleteListener
 * through a Handler.
 */
package com.garravio.webcore.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.webcore.R;
import com.garravio.webcore.util.Common;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 分享工具类
 */

public class SNSUtil {
    /**
     * Host activity set by init and used for the dialog, the image, toasts and UMShareAPI, so it
     * must be set before any share call.
     */
    private Activity activity;
    private String title;
    private String imgUrl;
    /**
     * sr is the text sent to SINA and SMS, wr the text sent to WEIXIN and WEIXIN_CIRCLE, and wu
     * the link for all four; the short overloads set sr and wr to the same description.
     */
    private String sr;
    private String wr;
    private String wu;
    private String au;
    private String name;
    private String sid;
    private String rid;
    /**
     * Current sheet, kept so share() can dismiss it; it stays null when only the SHARE_MEDIA
     * overload has been used.
     */
    private Dialog dialog;
    /**
     * Attached to the sheet at the end of shareDialog(); because share() dismisses the sheet, it
     * also fires after each platform tap, not only on back or outside touches.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public static int SHOP = 4, ACTIVITY = 5, PROMOTION = 6, MOVIE = 7, GROUPON = 8, APP = 9, SALE = 10, GIFT = 11;

    private SHARE_MEDIA shareMedia;  //分享平台

    /**
     * The values share() actually sends, filled from the stored inputs once a platform is picked.
     */
    private String shareImgUrl;
    private String shareTitle;
    private String shareStr;
    private String shareUrl;
    /**
     * Only the two overloads that take a listener assign this, so once set it stays in place for
     * later shares made through the other overloads on this instance.
     */
    private IShareCompleteListener iShareCompleteListener;

    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * 带分享框
     */
    public void shareDialog(String desc, String imgUrl, String linkUrl, DialogInterface.OnDismissListener dismissListener) {
        share(desc, imgUrl, linkUrl, dismissListener);
    }

    public void shareDialog(String desc, String imgUrl, String linkUrl) {
        share(desc, imgUrl, linkUrl, null);
    }

    public void shareDialog(String desc, String imgUrl, String linkUrl, IShareCompleteListener iShareCompleteListener) {
        this.iShareCompleteListener = iShareCompleteListener;
        share(desc, imgUrl, linkUrl, null);
    }

    /**
     * Short form: one description serves as both sr and wr and the link as wu, while title keeps
     * whatever value an earlier call left.
     */
    private void share(String desc, String imgUrl, String linkUrl, DialogInterface.OnDismissListener dismissListener) {
        this.sr = desc;
        this.wr = desc;
        this.imgUrl = imgUrl;
        this.wu = linkUrl;
        this.dismissListener = dismissListener;
        shareDialog();
    }

    /**
     * 外部调用，仅带分享框
     */
    public void shareDialog(String sr, String wr, String wu, String au, String imgUrl, String title, DialogInterface.OnDismissListener dismissListener) {
        this.sr = sr;
        this.wr = wr;
        this.wu = wu;
        this.au = au;
        this.imgUrl = imgUrl;
        this.title = title;
        this.dismissListener = dismissListener;
        this.shareDialog();
    }

    /**
     * 外部调用，仅带分享框
     */
    public void shareDialog(String sr, String wr, String wu, String au, String imgUrl, String title, IShareCompleteListener iShareCompleteListener) {
        this.iShareCompleteListener = iShareCompleteListener;
        this.sr = sr;
        this.wr = wr;
        this.wu = wu;
        this.au = au;
        this.imgUrl = imgUrl;
        this.title = title;
        this.shareDialog();
    }

    /**
     * 外部调用，仅带分享框
     */
    public void shareDialog(String sr, String wr, String wu, String au, String imgUrl, String title, String name, String rid) {
        this.rid = rid;
        this.sr = sr;
        this.wr = wr;
        this.wu = wu;
        this.au = au;
        this.imgUrl = imgUrl;
        this.title = title;
        this.name = name;
        this.shareDialog();
    }

    /**
     * 外部调用，仅带分享框
     */
    public void shareDialog(String sr, String wr, String wu, String au, String imgUrl, String title) {
        this.sr = sr;
        this.wr = wr;
        this.wu = wu;
        this.au = au;
        this.imgUrl = imgUrl;
        this.title = title;
        this.shareDialog();
    }

    /**
     * Bypasses the sheet by picking the same fields a tap on that platform would pick, then
     * sharing at once. For any other SHARE_MEDIA value the share* fields keep their previous
     * values and share() sends nothing.
     */
    public void shareDialog(SHARE_MEDIA shareMedia, String sr, String wr, String wu, String au, String imgUrl, String title) {
        this.shareMedia = shareMedia;
        if (shareMedia == SHARE_MEDIA.SINA) { //新浪
            this.shareImgUrl = imgUrl;
            this.shareTitle = title;
            this.shareStr = sr;
            this.shareUrl = wu;
        } else if (shareMedia == SHARE_MEDIA.WEIXIN) { //微信
            this.shareImgUrl = imgUrl;
            this.shareTitle = title;
            this.shareStr = wr;
            this.shareUrl = wu;
        } else if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) { // 微信朋友圈
            this.shareImgUrl = imgUrl;
            this.shareTitle = title;
            this.shareStr = wr;
            this.shareUrl = wu;
        } else if (shareMedia == SHARE_MEDIA.SMS) { //短信
            this.shareImgUrl = imgUrl;
            this.shareTitle = title;
            this.shareStr = sr;
            this.shareUrl = wu;
        }
        this.share();
    }

    //分享提示框
    public void shareDialog() {
        // The FullScreenDialog style together with bottom gravity places the sheet along the
        // bottom edge of the screen.
        dialog = new Dialog(activity, R.style.FullScreenDialog);
        LayoutInflater mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.sns_alert, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.addContentView(view, params);
        dialog.show();
        // The width is set to Common.getWidth(activity) after show(), and the height wraps the
        // sns_alert layout.
        dialog.getWindow().setLayout(Common.getWidth(activity), LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the sheet; returning false leaves the key unconsumed, so the
                // dialog's own back handling still runs.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        TextView sina = (TextView) view.findViewById(R.id.sina);
        TextView weixin = (TextView) view.findViewById(R.id.weixin);
        TextView cricle = (TextView) view.findViewById(R.id.cricle);
        TextView sms = (TextView) view.findViewById(R.id.sms);

        //新浪
        sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sina and SMS taps send sr, while WeChat and Moments taps send wr; all four use
                // wu and the same image and title.
                shareMedia = SHARE_MEDIA.SINA;
                shareImgUrl = imgUrl;
                shareTitle = title;
                shareStr = sr;
                shareUrl = wu;
                share();
            }
        });
        //微信
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMedia = SHARE_MEDIA.WEIXIN;
                shareImgUrl = imgUrl;
                shareTitle = title;
                shareStr = wr;
                shareUrl = wu;
                share();
            }
        });
        //微信朋友圈
        cricle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                shareImgUrl = imgUrl;
                shareTitle = title;
                shareStr = wr;
                shareUrl = wu;
                share();
            }
        });
        //短信
        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMedia = SHARE_MEDIA.SMS;
                shareImgUrl = imgUrl;
                shareTitle = title;
                shareStr = sr;
                shareUrl = wu;
                share();
            }
        });
        dialog.setOnDismissListener(dismissListener);
    }

    private void share() {
        // Closing the sheet first also fires dismissListener; on the SHARE_MEDIA path dialog is
        // null if no sheet was ever shown.
        if (dialog != null) {
            dialog.dismiss();
        }
        UMImage mUMImgBitmap;
        // A null or empty image URL falls back to the app icon resource, so every request carries
        // an image.
        if (TextUtils.isEmpty(shareImgUrl)) {
            mUMImgBitmap = new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon));
        } else {
            mUMImgBitmap = new UMImage(activity, shareImgUrl);
        }
        Common.println("shareStr:" + shareStr + ", shareTitle:" + shareTitle + ", shareUrl:" + shareUrl + ", shareImgUrl:" + shareImgUrl);

        // For Moments the title and the text both get shareStr, or shareTitle when shareStr is
        // empty; for example, shareStr "" and shareTitle "Sale" give title and text "Sale".
        if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {  //微信朋友圈分享
            ShareContent sc = new ShareContent();
            sc.mTargetUrl = shareUrl;
            if (TextUtils.isEmpty(shareStr)) {
                sc.mTitle = shareTitle;
                sc.mText = shareTitle;
            } else {
                sc.mTitle = shareStr;
                sc.mText = shareStr;
            }
            new ShareAction(activity).setShareContent(sc).setPlatform(shareMedia)
                    .withMedia(mUMImgBitmap).setCallback(umShareListener).share();
        } else if (shareMedia == SHARE_MEDIA.WEIXIN) {  //微信分享
            // WeChat gets the text, title, image and link as separate parts.
            new ShareAction(activity).setPlatform(shareMedia).withText(shareStr).withTitle(shareTitle)
                    .withMedia(mUMImgBitmap).withTargetUrl(shareUrl).setCallback(umShareListener).share();
        } else if (shareMedia == SHARE_MEDIA.SINA) {// 新浪微博
            // Sina gets the text, image and link, but not the title.
            new ShareAction(activity).setPlatform(shareMedia).withText(shareStr).withMedia(mUMImgBitmap)
                    .withTargetUrl(shareUrl).setCallback(umShareListener).share();
        } else if (shareMedia == SHARE_MEDIA.SMS) {// 短信
            // SMS gets no separate link part, so the link is appended to the text after a space:
            // shareStr "Hi" and shareUrl "u" give "Hi u".
            new ShareAction(activity).setPlatform(shareMedia).withText(shareStr + " " + shareUrl).withMedia(mUMImgBitmap)
                    .setCallback(umShareListener).share();
        }
    }

    /**
     * Must be called from the host activity's onActivityResult; it hands the result to UMShareAPI
     * for this activity.
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the outcome of every ShareAction built in share().
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA arg0) {
            if (iShareCompleteListener != null) {
                // The success callback goes through mHandler instead of being called here, and a
                // message is posted only when a listener is set.
                mHandler.sendEmptyMessage(1);
            }
            // An SMS success shows no toast; the other platforms show one.
            if (arg0 != SHARE_MEDIA.SMS) {
                Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA arg0, Throwable arg1) {
            // Errors are only logged, with no toast and no completion callback.
            Common.println("分享错误 -- " + arg1.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA arg0) {
            // Cancelling shows a toast but does not call the completion listener.
            Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Bound to the looper of the thread that creates this object; it runs onShareComplete for
     * message 1.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    iShareCompleteListener.onShareComplete();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
            // Clearing pending message 1 after handling collapses a burst: if two results are
            // queued, handling the first removes the second, so onShareComplete runs once.
            mHandler.removeMessages(1);
        }
    };

    /**
     * 分享完成监听
     */
    public interface IShareCompleteListener {
        /**
         * Called once per handled success message, on mHandler's thread.
         */
        void onShareComplete();
    }
}
