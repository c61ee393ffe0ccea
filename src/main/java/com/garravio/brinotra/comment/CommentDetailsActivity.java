/*
 * Shows one comment that arrives as a Parcelable CommentInfo under PAR_KEY. The text fields come
 * straight from it, and a POST by comment id then fetches the image URLs and the avatar. onCreate
 * finishes at once when the comment id is missing. Otherwise setupViews fills the views and hides
 * some, depending on mall id, score value, movie tag and mall config, and getCommentDetails loads
 * the rest. Taps open the shop page or the comment page, with the shop id passed as sid or fid
 * depending on the movie tag.
 */
package com.garravio.brinotra.comment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CommentDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which callers must put the CommentInfo Parcelable.
     */
    public static final String PAR_KEY = "com.garravio.brinotra.CommentInfo";

    private static final String TAG = "CommentDetailsActivity";

    private Context mContext;
    private View mLoadingView;
    private View mShopHomeLayout;
    private Header mHeader;
    private TextView mShopHomeText, mUserNameText, mPublishTimeText, mScoreText, mCommentsText, mAddCommentText;
    private NetworkImageView mUserIconImg;
    private LinearLayout mImgContainerLayout;

    private CommentInfo mCommentInfo;
    private String[] mUrls;

    /**
     * Defaults to -1 when the extra is absent. The value 2 hides the shop link and sends the id as
     * fid with tag 2 to the comment page.
     */
    private int mMovieTag = -1;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments_details);

        mMovieTag = getIntent().getIntExtra("movie_tag", -1);

        // Application context, used for Toasts, MallConfigDB and image loading.
        mContext = getApplicationContext();
        // The next line dereferences the result, so callers must always supply this extra.
        mCommentInfo = (CommentInfo)getIntent().getParcelableExtra(PAR_KEY);
        Common.println("tracer-commentInfo: " + mCommentInfo.toString());

        // A null or empty id shows a Toast and finishes, so no views are set up and no request is
        // made.
        if (mCommentInfo.getCommentId() == null || mCommentInfo.getCommentId().isEmpty()) {
            Toast.makeText(mContext, R.string.comment_details_activity_comment_data_worry, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            setupViews();
            getCommentDetails();
        }

    }

    private void setupViews() {

        mHeader = (Header)findViewById(R.id.comments_details_header);
        mHeader.setHeaderText(mCommentInfo.getShopName());
        mHeader.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();
            }
        });

        mShopHomeText = (TextView)findViewById(R.id.comments_details_check_shop);
        mUserIconImg = (NetworkImageView)findViewById(R.id.comments_details_icon);

        mUserNameText = (TextView)findViewById(R.id.comments_details_name);
        mUserNameText.setText(mCommentInfo.getAuthor());

        mPublishTimeText = (TextView)findViewById(R.id.comments_details_time);
        mPublishTimeText.setText(mCommentInfo.getTime());

        mScoreText = (TextView)findViewById(R.id.comments_details_score);

        // 商场 72 不显示评分
        if (Common.getMid(CommentDetailsActivity.this).equals("72")) {

            mScoreText.setVisibility(View.GONE);
        } else {

            // The score strings "-1", "0" and "0.0" count as no score and hide the view. Any other
            // string, such as "4.5", is rendered by Common.getScore in red with sizes 15 and 11.
            if (!mCommentInfo.getScore().equals("-1") && !mCommentInfo.getScore().equals("0")
                && !mCommentInfo.getScore().equals("0.0")) {
                mScoreText.setText(Common.getScore(mCommentInfo.getScore(),
                    getResources().getColor(R.color.red_text),
                    15,
                    11));
            } else {
                mScoreText.setVisibility(View.GONE);
            }
        }

        mCommentsText = (TextView)findViewById(R.id.comments_details_msg);
        mCommentsText.setText(mCommentInfo.getCommentMsg());

        mAddCommentText = (TextView)findViewById(R.id.comments_details_comment);
        mImgContainerLayout = (LinearLayout)findViewById(R.id.comments_details_img_container);
        mLoadingView = findViewById(R.id.comments_details_loadingpage);
        mShopHomeLayout = findViewById(R.id.comments_details_goto_layout);

        if (mMovieTag == 2) {
            mShopHomeLayout.setVisibility(View.GONE);
        }

        mShopHomeText.setOnClickListener(this);
        mAddCommentText.setOnClickListener(this);

        // Runs after the checks above, so the mall config can hide the score even when they would
        // show it. Each check builds a new MallConfigDB.
        if (!(new MallConfigDB(mContext).getMallConfig().isShowShopScore())) {
            mScoreText.setVisibility(View.GONE);
        }

        // With comments disabled, the message is hidden and the add-comment button is relabeled
        // with the my-score string.
        if (!(new MallConfigDB(mContext).getMallConfig().isShowShopComment())) {

            mCommentsText.setVisibility(View.GONE);
            mAddCommentText.setText(mContext.getResources().getString(R.string.comment_details_activity_my_score));
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.comments_details_check_shop) {
            // goto 门店主页面
            Intent intent = new Intent(this, ShopDetailsActivityV5.class);
            Common.println("tracer-CommentDetail-goto-shop-id: " + mCommentInfo.getShopId());
            // The shop id must be integer text, or Integer.valueOf throws NumberFormatException.
            intent.putExtra("sid", Integer.valueOf(mCommentInfo.getShopId()));
            startActivity(intent);
        } else if (viewId == R.id.comments_details_comment) {
            // 展开添加评论页面
            Intent intent2 = new Intent(this, CommentActivityV2.class);

            // In movie mode the id is sent as fid with tag 2. Otherwise it is sent as sid with tag
            // 1.
            if (mMovieTag == 2) {
                intent2.putExtra("fid", Integer.valueOf(mCommentInfo.getShopId()));
                intent2.putExtra("tag", 2); // 1：查看门店信息，2:查看电影信息
            } else {
                intent2.putExtra("sid", Integer.valueOf(mCommentInfo.getShopId()));
                intent2.putExtra("tag", 1); // 1：查看门店信息，2:查看电影信息
            }

            intent2.putExtra("shopName", mCommentInfo.getShopName());
            startActivity(intent2);
        }

    }

    private void getCommentDetails() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cid", mCommentInfo.getCommentId());

        Common.println("mCommentInfo==" + mCommentInfo.getCommentId());

        WebAPI.getInstance(getApplicationContext()).requestPost(Constant.GET_COMMENTLIST_DETAILS,
            params,
            new Response.Listener<String>() {

                @Override
                public void onResponse(String result) {

                    // Hidden for every response before parsing, so a failure below leaves only the
                    // text fields.
                    mLoadingView.setVisibility(View.GONE);

                    Common.println("tracer-getCommentDetails: " + result);
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // optInt gives 0 when "m" is missing, so only an explicit 1 counts as
                        // success.
                        if (jsonObj.optInt("m") == 1) {
                            // analysis data
                            JSONObject obj = jsonObj.getJSONObject("d");

                            String imgStr = obj.optString("p");
                            if (imgStr != null && !imgStr.isEmpty()) {
                                // "p" is a comma-separated URL list. Empty pieces are skipped, so
                                // "a,,b" adds two images.
                                mUrls = imgStr.split(",");
                                for (int i = 0; i < mUrls.length; ++i) {
                                    Common.println("tracer-getCommentDetails-url[" + i + "]: " + mUrls[i]);
                                    if (!mUrls[i].isEmpty()) {
                                        addNetworkImageView(mUrls[i]);
                                    }
                                }
                            }

                            // Set avatar
                            String avatar = obj.optString("avatar");
                            // optString gives an empty string for a missing key, so the avatar
                            // keeps its layout image.
                            if (avatar != null && !avatar.isEmpty()) {
                                loadImage(mUserIconImg, avatar);
                            }

                        } else {

                            // Any other "m" value shows an error and closes the page.
                            Toast
                                .makeText(mContext,
                                    mContext.getResources()
                                        .getString(R.string.comment_details_activity_get_comment_detail_worry),
                                    Toast.LENGTH_SHORT)
                                .show();
                            finish();
                        }
                    } catch (JSONException e) {
                        // A JSON error is only printed; the page stays open with the fields taken
                        // from CommentInfo.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    mLoadingView.setVisibility(View.GONE);
                    Common.println("tracer-getCommentDetails-response: " + error.toString());
                }
            });
    }

    private void addNetworkImageView(String url) {
        // Images are added only when CommentInfo says the comment has any, whatever URLs the
        // server returned.
        if (mCommentInfo.isHaveImg()) {
            int mScreenWidth = Common.getWidth(this);
            Common.getHeight(this);

            NetworkImageView imgView = new NetworkImageView(mContext);

            // Each image gets 80% of the screen width as width and 70% as height, with weight 1.
            // For example, a 1080 px screen gives 864×756.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams((int)(mScreenWidth * 0.8),
                (int)(mScreenWidth * 0.7),
                1);
            // Placeholder shown until the download finishes.
            imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_empty_photo));
            imgView.setLayoutParams(mParams);

            loadImage(imgView, url);

            mImgContainerLayout.addView(imgView);
        }

    }

    private void loadImage(NetworkImageView imageView, String url) {

        // Init image loader and load image
        ImageLoader mImageLoader = new DownImage(mContext).getImageLoader();
        DownImage.getInstance(mContext).batchDownloadImg(mImageLoader, imageView, url);
    }
}
