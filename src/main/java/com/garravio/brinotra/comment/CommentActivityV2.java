/*
 * Lets a logged-in user rate and comment on a shop (tag 1) or a movie (tag 2) and attach up to
 * three photos, each picked from the gallery or taken with the camera. The three photo slots share
 * the indexes 0 to 2 across mUploadImgURL, mUploadPhotoImgs and mUploadDelImgs, and
 * mWhichPhotoAdded holds the slot being filled. Camera shots and their slot codes are also written
 * to CameraData, so onCreate can show them again when the activity is rebuilt and judgeImgUrl can
 * copy them back into mUploadImgURL before a shop post. Publishing uploads each photo on a worker
 * thread and then posts the doubled star rating, the trimmed text and a JSON list of photo URLs
 * and sizes. Success finishes with result COMMENT and clears the CameraData entries.
 */
package com.garravio.brinotra.comment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.CameraData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as its own click listener: onClick tells the three photo views, the three delete
 * buttons and the publish text apart by view id.
 */
public class CommentActivityV2 extends BaseActivity implements View.OnClickListener {
    public final int POST_COMMENT = 1;
    public final int POST_MOVIE_COMMENT = 3;
    /**
     * Reused for every thumbnail built in onCreate and for camera shots; a gallery pick uses a
     * local variable of the same name instead.
     */
    private Bitmap thumbnail;
    /**
     * A new dialog is made for each post, and the response handlers and photoUploadFailed dismiss
     * whichever one was made last.
     */
    private LoadingDialog dialog;
    /**
     * Sent as "sid" by postComment; it stays 0 when the intent has no "sid" extra.
     */
    public int mShopId = 0;
    /**
     * Read from the "tag" extra. 0 skips all view setup, 1 posts a shop comment and 2 a movie
     * comment; only tag 1 lets the mall config hide the score panel.
     */
    public int mTag = 0;
    /**
     * Sent as "fid" by postMovieComment.
     */
    public int mFid = 0;
    public String mShopName ;
    /**
     * Delete buttons, one per slot 0 to 2. A slot's button is made visible when the slot gets a
     * photo and hidden by deleteImage.
     */
    public ImageView[] mUploadDelImgs;
    public ImageView[] mUploadPhotoImgs;
    public EditText mCommentMsgEdit;
    public RatingBar mStarRatingBar;
    public TextView mScoreText;
    public AlertDialog mAlertDialog;
    public final int SELECTIMG = 1;
    public final int TAKEPHOTO = 2;
    final int MAX_LENGTH = 2000;
    /**
     * Recomputed after every edit as MAX_LENGTH minus the current text length, e.g. 30 characters
     * leave 1970.
     */
    private int Rest_Length = 2000;
    /**
     * Slot 0 to 2 that the next gallery pick or camera shot fills. onClick sets it, and after a
     * rebuild onCreate sets it from CameraData.
     */
    private int mWhichPhotoAdded = 0;
    private static final int ADD_OR_DEL_IMG1 = 0;
    private static final int ADD_OR_DEL_IMG2 = 1;
    private static final int ADD_OR_DEL_IMG3 = 2;
    /**
     * Result code passed to setResult when a post succeeds.
     */
    public static final int COMMENT = 10000;
    private Header mHeader;
    /**
     * Local file path per slot: null until filled and "" after a delete. Camera shots restored in
     * onCreate reach this array only through judgeImgUrl.
     */
    private String[] mUploadImgURL;
    private LinearLayout commonCommentsImgLin;
    private RelativeLayout commonCommentRel;
    private TextView txtPublish;
    /**
     * Placeholder put back into a slot's image by deleteImage.
     */
    private Bitmap mDefaultBmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.println("onCreate");
        setContentView(R.layout.common_comment_v2);
        mUploadImgURL = new String[3];
        Intent intent = getIntent();
        // With no "tag" extra nothing below runs, so the views stay unbound and get no listeners.
        mTag = intent.getIntExtra("tag", 0);
        if (mTag == 0) ;
        else {
            mShopId = intent.getIntExtra("sid", 0);
            mShopName = intent.getStringExtra("shopName");
            mFid = intent.getIntExtra("fid", 0);
            // Decoded once here and then reused as the placeholder for every deleted slot.
            mDefaultBmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_brinotra_head);
            // setupViews must run before addListeners and before the restore blocks below, because
            // they all use the view arrays it fills.
            setupViews();
            addListeners();

            Common.println("getCode1:" + CameraData.getCode1(this)
                    + "getImgUrl" + CameraData.getImgUrl1(this));
            // Restores the first stored camera shot. Its thumbnail is turned by the EXIF angle and
            // shown in the slot named by its stored code, e.g. code "2" fills the third slot.
            if (!TextUtils.isEmpty(CameraData.getImgUrl1(this))
                    && !TextUtils.isEmpty(CameraData.getCode1(this))) {
                thumbnail = Common.createImageThumbnail(CameraData
                        .getImgUrl1(this));
                int rotate = getBitmapDegree(CameraData.getImgUrl1(this));
                if (rotate > 0)
                    thumbnail = rotateBitmapByDegree(thumbnail, rotate);
                try {
                    // A code that is not a number, or is outside 0 to 2, ends in the catch, which
                    // forgets this stored shot by clearing its path and code.
                    mWhichPhotoAdded = Integer.parseInt(CameraData
                            .getCode1(this));
                    mUploadPhotoImgs[mWhichPhotoAdded]
                            .setImageBitmap(thumbnail);
                    mUploadPhotoImgs[mWhichPhotoAdded].setVisibility(View.VISIBLE);
                    mUploadDelImgs[mWhichPhotoAdded].setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    CameraData.setImgUrl1(this, "");
                    CameraData.setCode1(this, "");
                    e.printStackTrace();
                }

            } else {
                Common.println("firstInto1firstInto");
            }
            Common.println("getCode2:" + CameraData.getCode2(this)
                    + "getImgUrl" + CameraData.getImgUrl2(this));
            // Same restore for the second stored shot, and the third follows. mWhichPhotoAdded
            // ends on the last slot that was restored.
            if (!TextUtils.isEmpty(CameraData.getImgUrl2(this))
                    && !TextUtils.isEmpty(CameraData.getCode2(this))) {
                thumbnail = Common.createImageThumbnail(CameraData
                        .getImgUrl2(this));
                int rotate = getBitmapDegree(CameraData.getImgUrl2(this));
                if (rotate > 0)
                    thumbnail = rotateBitmapByDegree(thumbnail, rotate);
                try {
                    mWhichPhotoAdded = Integer.parseInt(CameraData
                            .getCode2(this));
                    mUploadPhotoImgs[mWhichPhotoAdded]
                            .setImageBitmap(thumbnail);
                    mUploadPhotoImgs[mWhichPhotoAdded].setVisibility(View.VISIBLE);
                    mUploadDelImgs[mWhichPhotoAdded].setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    CameraData.setImgUrl2(this, "");
                    CameraData.setCode2(this, "");
                    e.printStackTrace();
                }

            } else {
                Common.println("firstInto2firstInto");
            }
            Common.println("getCode3:" + CameraData.getCode3(this)
                    + "getImgUrl" + CameraData.getImgUrl3(this));
            if (!TextUtils.isEmpty(CameraData.getImgUrl3(this))
                    && !TextUtils.isEmpty(CameraData.getCode3(this))) {
                thumbnail = Common.createImageThumbnail(CameraData
                        .getImgUrl3(this));
                int rotate = getBitmapDegree(CameraData.getImgUrl3(this));
                if (rotate > 0)
                    thumbnail = rotateBitmapByDegree(thumbnail, rotate);
                try {
                    mWhichPhotoAdded = Integer.parseInt(CameraData
                            .getCode3(this));
                    mUploadPhotoImgs[mWhichPhotoAdded]
                            .setImageBitmap(thumbnail);
                    mUploadPhotoImgs[mWhichPhotoAdded].setVisibility(View.VISIBLE);
                    mUploadDelImgs[mWhichPhotoAdded].setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    CameraData.setImgUrl3(this, "");
                    CameraData.setCode3(this, "");
                    e.printStackTrace();
                }

            } else {
                Common.println("firstInto3firstInto");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Common.println("onSaveInstanceState");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stored camera paths and codes are cleared before the default back handling closes the
        // screen, so the next visit starts with empty slots.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearCameraData();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 清除摄像头数据
     */
    private void clearCameraData() {
        // Clears the pending slot code that onActivityResult reads back, plus the three code/path
        // pairs used by onCreate and judgeImgUrl.
        CameraData.setCode(this, "");
        CameraData.setCode1(this, "");
        CameraData.setCode2(this, "");
        CameraData.setCode3(this, "");
        CameraData.setImgUrl1(this, "");
        CameraData.setImgUrl2(this, "");
        CameraData.setImgUrl3(this, "");
    }

    /**
     * UI初始化
     */
    public void setupViews() {
        mHeader = (Header) findViewById(R.id.common_comment_v2_title);
        mHeader.setHeaderText(R.string.comment_activity_v2_comment);
        // The header's left button leaves the same way as the back key and also closes the
        // keyboard.
        mHeader.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SystemInfoUtil.closeBoard(CommentActivityV2.this);
                clearCameraData();
                finish();
            }
        });
        mUploadPhotoImgs = new ImageView[3];
        mUploadPhotoImgs[0] = (ImageView) findViewById(R.id.common_comment_v2_photoimg_v1);
        mUploadPhotoImgs[1] = (ImageView) findViewById(R.id.common_comment_v2_photoimg_v2);
        mUploadPhotoImgs[2] = (ImageView) findViewById(R.id.common_comment_v2_photoimg_v3);

        // The runtime type of this array is ImageButton[], so only ImageButtons can be stored in
        // it even though the field is typed ImageView[].
        mUploadDelImgs = new ImageButton[3];
        mUploadDelImgs[0] = (ImageButton) findViewById(R.id.common_comment_v2_delimg_v1);
        mUploadDelImgs[1] = (ImageButton) findViewById(R.id.common_comment_v2_delimg_v2);
        mUploadDelImgs[2] = (ImageButton) findViewById(R.id.common_comment_v2_delimg_v3);

        mCommentMsgEdit = (EditText) findViewById(R.id.common_comment_v2_content);
        mStarRatingBar = (RatingBar) findViewById(R.id.common_comment_v2_mallcoolevel);
        mScoreText = (TextView) findViewById(R.id.common_comment_v2_mallcoolevel_score);
        // Starts at "0.0" to match the empty rating bar.
        mScoreText.setText(Common.getScore("0.0", getResources().getColor(
                R.color.red_text), 15, 11));
        txtPublish = (TextView) findViewById(R.id.commom_comment_v2_publish);
        commonCommentsImgLin = (LinearLayout) findViewById(R.id.common_comments_img_lin);
        commonCommentRel = (RelativeLayout) findViewById(R.id.common_comment_rel);
        // Only shop comments can lose the score panel; for tag 2 it stays shown whatever the mall
        // config says.
        if (mTag == 1) {
            if (!new MallConfigDB(CommentActivityV2.this).getMallConfig()
                    .isShowShopScore()) {
                commonCommentRel.setVisibility(View.GONE);
            }
        }
        // With comments turned off, the photo row and the text box are hidden and the button is
        // relabelled for a score-only post. onClick then skips the five-character check.
        if (!new MallConfigDB(CommentActivityV2.this).getMallConfig()
                .isShowShopComment()) {
            commonCommentsImgLin.setVisibility(View.GONE);
            mCommentMsgEdit.setVisibility(View.GONE);
            txtPublish.setText(R.string.comment_activity_v2_publish_score);
        }
        txtPublish.setOnClickListener(this);
    }

    /**
     * 监听
     */
    private void addListeners() {
        mCommentMsgEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updated on each edit, e.g. 30 characters leave 1970 of MAX_LENGTH.
                Rest_Length = MAX_LENGTH - mCommentMsgEdit.getText().length();

            }
        });

        // All six slot views share onClick, which tells them apart by id.
        for (int i = 0; i < 3; i++) {
            mUploadPhotoImgs[i].setOnClickListener(this);
            mUploadDelImgs[i].setOnClickListener(this);
        }
        mStarRatingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar,
                                                float rating, boolean fromUser) {
                        // The shown score is twice the star count, e.g. 3.5 stars read "7.0",
                        // which matches the value posted as "s".
                        mScoreText.setText(Common.getScore("" + 2 * rating,
                                getResources().getColor(R.color.red_text), 15,
                                11));
                    }
                });
    }

    /**
     * Shows a progress dialog, then uploads the photos and posts the shop comment on a new thread.
     * The text and rating are read first, here on the main thread.
     */
    private void postComment() {
        dialog = new LoadingDialog();
        dialog.progressDialogShow(this, getResources().getString(
                R.string.comment_activity_v2_submiting_comment));
        // Doubled the same way as the score text, e.g. 4 stars send 8.0.
        final float rating = 2 * mStarRatingBar.getRating();
        final String strComment = mCommentMsgEdit.getText().toString().trim();
        new Thread() {
            @Override
            public void run() {
                JSONArray jArr = new JSONArray();
                // Slots are visited from 0 to 2 and empty ones are skipped, so the JSON list keeps
                // slot order with no gaps. The first failure stops the whole post before anything
                // is sent.
                for (int i = 0; i < 3; i++) {
                    try {
                        if (!TextUtils.isEmpty(mUploadImgURL[i])) {
                            Common.println("mUploadImgURL==:" + mUploadImgURL[i]);
                            // Each photo is decoded from its path and turned by its EXIF angle
                            // before upload, so the width and height sent are those of the turned
                            // bitmap.
                            Bitmap bitmap = ImageUtil.createBitmapFromPath(
                                    mUploadImgURL[i], 640, 640);
                            int rotate = getBitmapDegree(mUploadImgURL[i]);
                            if (rotate > 0)
                                bitmap = rotateBitmapByDegree(bitmap, rotate);
                            String strImg = WebAPI.getInstance(
                                    CommentActivityV2.this).uploadBitmap(
                                    mUploadImgURL[i], "mc", bitmap, 90);
                            // uploadBitmap answers "" when the upload failed.
                            if (TextUtils.isEmpty(strImg)) {
                                runOnUiThread(photoUploadFailed);
                                return;
                            }
                            Common.println("tester-upload_file-w: "
                                    + bitmap.getWidth() + "--"
                                    + bitmap.getHeight() + "----" + strImg);
                            JSONObject jObj = new JSONObject();
                            // Each entry is {Url, Width, Height}, e.g. a bitmap of 480 by 640
                            // gives Width 480 and Height 640.
                            jObj.put("Url", strImg);
                            jObj.put("Width", bitmap.getWidth());
                            jObj.put("Height", bitmap.getHeight());
                            jArr.put(jObj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(photoUploadFailed);
                        return;
                    }
                }
                // The form fields are sid, s (the doubled rating), c (the trimmed text) and p (the
                // JSON array as text, which is "[]" when there are no photos).
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("sid", "" + mShopId);
                Common.println("tester--rating: " + rating + "----------------");
                params.put("s", "" + rating);
                params.put("c", strComment);
                params.put("p", jArr.toString());

                // Any reply counts as success here; the body is only logged.
                WebAPI.getInstance(getApplicationContext()).requestPost(
                        Constant.POST_COMMENT_V2, params,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                Common.println("tester-postComment result-"
                                        + result);
                                dialog.progressDialogDismiss();
                                Toast.makeText(
                                        getApplicationContext(),
                                        getResources()
                                                .getString(
                                                        R.string.comment_activity_v2_comment_success),
                                        Toast.LENGTH_SHORT).show();
                                // The caller receives COMMENT as the result code. clearCameraData
                                // runs after finish so that stored shots are not restored later.
                                setResult(COMMENT);
                                finish();
                                clearCameraData();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                                // A network error keeps the screen and its photos as they are,
                                // with only the dialog dismissed.
                                Toast.makeText(
                                        getApplicationContext(),
                                        getResources()
                                                .getString(
                                                        R.string.comment_activity_v2_comment_upload_failed),
                                        Toast.LENGTH_SHORT).show();
                                dialog.progressDialogDismiss();

                            }
                        });
                super.run();
            }
        }.start();

    }

    // A photo that could not be uploaded ends the post; shown on the main thread, for the
    // photos are uploaded on a worker thread.
    private final Runnable photoUploadFailed = new Runnable() {
        @Override
        public void run() {
            dialog.progressDialogDismiss();
            Toast.makeText(getApplicationContext(), getResources().getString(
                    R.string.comment_activity_v2_comment_upload_failed), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Follows the same flow as postComment but for a movie, with fid in place of sid, and the
     * reply is checked by dealResult. judgeImgUrl is not run first, so only paths that
     * mUploadImgURL got in this activity instance are sent.
     */
    private void postMovieComment() {
        dialog = new LoadingDialog();
        dialog.progressDialogShow(this, getResources().getString(
                R.string.comment_activity_v2_submiting_comment));
        final float rating = 2 * mStarRatingBar.getRating();
        final String strComment = mCommentMsgEdit.getText().toString().trim();
        new Thread(new Runnable() {

            @Override
            public void run() {
                JSONArray jArr = new JSONArray();
                // A slot is skipped only when it holds "". An exception from one photo is printed
                // and that photo is left out, but an empty upload result still ends the post.
                for (int i = 0; i < 3; i++) {
                    try {
                        if (!"".equals(mUploadImgURL[i])) {
                            Bitmap bitmap = ImageUtil.createBitmapFromPath(
                                    mUploadImgURL[i], 640, 640);
                            int rotate = getBitmapDegree(mUploadImgURL[i]);
                            if (rotate > 0)
                                bitmap = rotateBitmapByDegree(bitmap, rotate);
                            String strImg = WebAPI.getInstance(
                                    CommentActivityV2.this).uploadBitmap(
                                    mUploadImgURL[i], "mc", bitmap, 90);
                            if (TextUtils.isEmpty(strImg)) {
                                runOnUiThread(photoUploadFailed);
                                return;
                            }
                            JSONObject jObj = new JSONObject();
                            jObj.put("Url", strImg);
                            jObj.put("Width", bitmap.getWidth());
                            jObj.put("Height", bitmap.getHeight());
                            jArr.put(jObj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                HashMap<String, String> params = new HashMap<String, String>();
                // The movie id replaces the shop id; the other fields match postComment.
                params.put("fid", "" + mFid);
                params.put("s", "" + rating);
                params.put("c", strComment);
                params.put("p", jArr.toString());

                WebAPI.getInstance(getApplicationContext()).requestPost(
                        Constant.POST_MOVIE_COMMENT_V2, params,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String str) {
                                dealResult(str);

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                                Toast.makeText(
                                        getApplicationContext(),
                                        getResources()
                                                .getString(
                                                        R.string.comment_activity_v2_comment_upload_failed),
                                        Toast.LENGTH_SHORT).show();
                                dialog.progressDialogDismiss();

                            }
                        });
            }

        }).start();

    }

    /**
     * Parses the movie-comment reply. Field "m" equal to 1 means success, which clears stored
     * shots, sets COMMENT and finishes; any other value keeps the screen open with a failure
     * toast.
     */
    public void dealResult(String str) {
        try {
            JSONObject jo = new JSONObject(str);
            int mStatus = jo.getInt("m");
            // Closed before the outcome is checked, so both branches leave no dialog behind.
            dialog.progressDialogClose();
            if (mStatus == 1) {
                clearCameraData();
                setResult(COMMENT);
                finish();
            } else {
                Toast.makeText(
                        this,
                        getResources().getString(
                                R.string.comment_activity_v2_comment_failed),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the gallery pick or camera shot for the slot in mWhichPhotoAdded and shows it with
     * its delete button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Common.println("onActivityResult");
        switch (requestCode) {
            // For a gallery pick, the content URI is turned into a file path through the
            // MediaStore DATA column.
            case SELECTIMG:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getContentResolver().query(
                                selectedImage, filePathColumn, null, null, null);
                        // A null cursor leaves the slot unchanged.
                        if (cursor != null) {
                            cursor.moveToFirst();
                            int columnIndex = cursor
                                    .getColumnIndex(filePathColumn[0]);
                            String picturePath = cursor.getString(columnIndex);
                            cursor.close();
                            Common.println("CommonActivityV2-choosed: "
                                    + mWhichPhotoAdded);
                            mUploadImgURL[mWhichPhotoAdded] = picturePath;
                            // A camera photo stored for this slot would replace the pick in judgeImgUrl.
                            storeCameraImgUrl(mWhichPhotoAdded, "");

                            Bitmap thumbnail = Common
                                    .createImageThumbnail(mUploadImgURL[mWhichPhotoAdded]);

                            mUploadPhotoImgs[mWhichPhotoAdded]
                                    .setImageBitmap(thumbnail);
                            mUploadDelImgs[mWhichPhotoAdded].setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case TAKEPHOTO:
                if (resultCode == RESULT_OK) {
                    // The pending code in CameraData wins over the field, because the activity may
                    // have been rebuilt while the camera ran. It is cleared once used.
                    if (!TextUtils.isEmpty(CameraData.getCode(this))) {
                        mWhichPhotoAdded = Integer.parseInt(CameraData
                                .getCode(this));
                        CameraData.setCode(this, "");
                    }
                    // Must build the same path the capture intent wrote to, e.g. slot 1 gives
                    // ".../Brinotra/img/1weibo.jpg".
                    String openCrmeraUrl = createSavePath() + "/"
                            + mWhichPhotoAdded + "weibo.jpg";

                    mUploadImgURL[mWhichPhotoAdded] = openCrmeraUrl;

                    Common.println("mWhichPhotoAdded:" + mWhichPhotoAdded
                            + "mUploadImgURL[mWhichPhotoAdded]:"
                            + mUploadImgURL[mWhichPhotoAdded]);
                    // Saved so that onCreate can show the shot again and judgeImgUrl can restore
                    // its path after a rebuild.
                    storeCameraImgUrl(mWhichPhotoAdded, openCrmeraUrl);

                    // Turned by its EXIF angle, as the upload is, so the thumbnail and the posted
                    // image face the same way.
                    thumbnail = Common.createImageThumbnail(openCrmeraUrl);
                    int rotate = getBitmapDegree(openCrmeraUrl);
                    Common.println("rotate == " + openCrmeraUrl
                            + ":mWhichPhotoAdded:" + mWhichPhotoAdded);
                    if (rotate > 0)
                        thumbnail = rotateBitmapByDegree(thumbnail, rotate);
                    mUploadPhotoImgs[mWhichPhotoAdded].setImageBitmap(thumbnail);
                    mUploadPhotoImgs[mWhichPhotoAdded].setVisibility(View.VISIBLE);
                    mUploadDelImgs[mWhichPhotoAdded].setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 读取图像属性：旋转的角度
     *
     * @param path
     *            图像绝对路径
     * @return degree旋转的角度
     */
    public int getBitmapDegree(String path) {

        // Maps the EXIF orientation to a clockwise angle: ROTATE_90 gives 90, ROTATE_180 gives 180
        // and ROTATE_270 gives 270. Any other tag, a missing tag or an IOException gives 0.
        int degree = 0;
        /**
         * 读取图像的旋转数据
         */
        try {
            // 从指定路径下读取图像，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图像的属性信息
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // 计算旋转角度
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0; // 0表示未旋转
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 将图片按照读取角度旋转
     *
     * @param bm
     *            Bitmap图片
     * @param degree
     *            旋转角度
     * @return Bitmap 返回结果bitmap
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        // Returns a turned copy and recycles the input, so callers must use only the returned
        // bitmap; e.g. a bitmap of 640 by 480 turned 90 degrees comes back 480 by 640. If memory
        // runs out, the input itself is returned and not recycled.
        Bitmap returnBm = null;

        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // 用原来的图像和矩阵生成新的bitmap
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (returnBm == null) {
            returnBm = bm;
        }
        // Recycling is skipped when createBitmap hands back the same object, because the caller is
        // then holding that very bitmap.
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }

    /**
     * 对于控件的点击响应函数
     */
    @Override
    public void onClick(View v) {
        // A photo view records its slot in mWhichPhotoAdded, in that slot's CameraData code and in
        // the pending code, then opens the source chooser. Delete buttons clear their slot, and
        // the publish text checks the input and posts.
        int id = v.getId();
        if (id == R.id.common_comment_v2_photoimg_v1) {
            mWhichPhotoAdded = 0;
            // The slot code is stored before the camera opens, because judgeImgUrl and onCreate
            // use it to place the shot.
            CameraData.setCode1(CommentActivityV2.this, mWhichPhotoAdded
                    + "");
            CameraData.setCode(CommentActivityV2.this, mWhichPhotoAdded
                    + "");
            createAlertDialog();
        } else if (id == R.id.common_comment_v2_photoimg_v2) {
            mWhichPhotoAdded = 1;
            CameraData.setCode2(CommentActivityV2.this, mWhichPhotoAdded
                    + "");
            CameraData.setCode(CommentActivityV2.this, mWhichPhotoAdded
                    + "");
            createAlertDialog();
        } else if (id == R.id.common_comment_v2_photoimg_v3) {
            mWhichPhotoAdded = 2;
            CameraData.setCode3(CommentActivityV2.this, mWhichPhotoAdded
                    + "");
            CameraData.setCode(CommentActivityV2.this, mWhichPhotoAdded
                    + "");
            createAlertDialog();
        } else if (id == R.id.common_comment_v2_delimg_v1) {
            deleteImage(0);
        } else if (id == R.id.common_comment_v2_delimg_v2) {
            deleteImage(1);
        } else if (id == R.id.common_comment_v2_delimg_v3) {
            deleteImage(2);
        } else if (id == R.id.commom_comment_v2_publish) {
            Common.uploadBehavior(getApplicationContext(),
                    UserActions.UserActionEnum.CommentAddBtn, getLocalClassName());
            // Publishing does nothing when the user is not logged in, though the button press is
            // still reported just above.
            if (UserUtil.isLogin(this)) {
                // When comments are shown, fewer than five characters after trimming blocks the
                // post, e.g. "  ok " counts as 2.
                if (new MallConfigDB(this).getMallConfig()
                        .isShowShopComment()
                        && mCommentMsgEdit.getText().toString().trim()
                        .length() < 5) {
                    Toast.makeText(
                            this,
                            getResources()
                                    .getString(
                                            R.string.comment_activity_v2_comment_word_numbers),
                            Toast.LENGTH_SHORT).show();
                } else if (new MallConfigDB(this).getMallConfig()
                        .isShowShopScore()
                        && commonCommentRel.getVisibility() == View.VISIBLE
                        && 2 * mStarRatingBar.getRating() == 0) {
                    // Reached when the score panel is shown but no star is set, since twice a
                    // rating of 0 is 0.
                    Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.comment_activity_v2_give_a_score),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // judgeImgUrl runs right before postComment so that stored camera shots fill
                    // mUploadImgURL. A tag other than 1 or 2 posts nothing.
                    if (mTag == 1) {
                        judgeImgUrl();
                        postComment();
                    } else if (mTag == 2) {
                        postMovieComment();
                    }
                }
            }
        }
    }

    /**
     * 保存图片信息
     */
    private void judgeImgUrl() {
        // Copies each stored camera path into the slot that its code names, e.g. ImgUrl2 with code
        // "1" fills mUploadImgURL[1]. It relies on each non-empty path having a numeric code from
        // 0 to 2, as onClick writes it.
        if (!TextUtils.isEmpty(CameraData.getImgUrl1(this))) {
            mUploadImgURL[Integer.valueOf(CameraData.getCode1(this))] = CameraData
                    .getImgUrl1(this);
        }
        if (!TextUtils.isEmpty(CameraData.getImgUrl2(this))) {
            mUploadImgURL[Integer.valueOf(CameraData.getCode2(this))] = CameraData
                    .getImgUrl2(this);
        }
        if (!TextUtils.isEmpty(CameraData.getImgUrl3(this))) {
            mUploadImgURL[Integer.valueOf(CameraData.getCode3(this))] = CameraData
                    .getImgUrl3(this);
        }
    }

    /** Stores the camera photo path of slot 0, 1 or 2 in CameraData. */
    private void storeCameraImgUrl(int slot, String url) {
        // Any other slot number stores nothing.
        if (slot == 0) {
            CameraData.setImgUrl1(this, url);
        } else if (slot == 1) {
            CameraData.setImgUrl2(this, url);
        } else if (slot == 2) {
            CameraData.setImgUrl3(this, url);
        }
    }

    /**
     * 删除已添加的照片
     *
     * @param selected 所选择的位置
     */
    private void deleteImage(int selected) {
        // Marks the slot empty with "", which both postComment and postMovieComment skip.
        mUploadImgURL[selected] = "";
        // The stored camera path goes too, so judgeImgUrl and onCreate do not bring it back.
        storeCameraImgUrl(selected, "");
        // The photo view stays in place with the placeholder, so it can be tapped again to refill
        // the slot.
        mUploadPhotoImgs[selected].setImageBitmap(mDefaultBmp);
        mUploadDelImgs[selected].setVisibility(View.GONE);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 弹出列表对话框
     */
    private void createAlertDialog() {
        // Offers the gallery or the camera for the slot in mWhichPhotoAdded. Picking either item
        // starts the matching activity and closes the list.
        final ArrayAdapter adapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_singlechoice, new String[] {
                getResources().getString(R.string.comment_activity_v2_choose_from_album),
                getResources().getString(R.string.comment_activity_v2_photograph) });
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.comment_activity_v2_choose);
        builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String path = createSavePath();
                Common.println("path=" + path);
                // The camera writes to the save path plus "<slot>weibo.jpg", the same name that
                // onActivityResult rebuilds for TAKEPHOTO.
                File f = new File(path, mWhichPhotoAdded + "weibo.jpg");
                // An empty path means external storage is not mounted, so neither source is
                // started.
                if ("".equals(path)) {
                    Toast.makeText(CommentActivityV2.this,
                            getResources().getString(R.string.comment_activity_v2_insert_memorycard),
                            Toast.LENGTH_LONG).show();
                    mAlertDialog.cancel();
                } else {
                    if (which == 0) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(
                                Intent.createChooser(intent, getResources().getString(
                                        R.string.comment_activity_v2_choose_picture)), SELECTIMG);
                        mAlertDialog.cancel();
                    } else {
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // With EXTRA_OUTPUT the camera saves the full image to that file, and
                        // onActivityResult reads the shot from the file rather than from the
                        // result intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(f));
                        startActivityForResult(intent, TAKEPHOTO);

                        mAlertDialog.cancel();
                    }
                }
            }
        });
        // mAlertDialog is assigned before show, so the item listener can cancel it.
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * 创建文件路径
     *
     * @return 文件绝对路径
     */
    public String createSavePath() {
        // Returns "" when external storage is not mounted. Otherwise it returns the Brinotra/img
        // folder on that storage, with no trailing slash, and creates the folder if it is missing.
        boolean sdCanUse = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        String s = "";
        if (sdCanUse) {
            File mFile = Environment.getExternalStorageDirectory();
            s = mFile.getPath() + "/" + "Brinotra/img";
            File file = new File(s);
            if (!file.exists())
                file.mkdirs();
        }
        return s;
    }
}
