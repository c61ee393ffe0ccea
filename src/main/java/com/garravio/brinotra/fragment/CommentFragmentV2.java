/*
 * Shows a comment summary for a shop: the total count, one comment with its author, date, rating,
 * text and photo thumbnails, and a link that opens the full comment list. The factories store the
 * mode and ids in the arguments. onCreateView binds the views, and onActivityCreated then reads
 * the arguments and starts the request, so the views exist before the response is applied.
 * setCommentInfo turns the server reply into view state and, if the host activity implements
 * IFragmentCallBack, passes the comment count up to it.
 */
package com.garravio.brinotra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.comment.CommentFallActivity;
import com.garravio.brinotra.comment.CommentInfo;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论(样式三)
 *
 */
public class CommentFragmentV2 extends Fragment implements View.OnClickListener {

    private View v;
    private Activity mActivity;
    private LinearLayout comment_photo_v2;// 评论照片
    private LinearLayout comment_layout_v2;// 评论详情
    private TextView comment_username_v2, comment_postdate_v2,
            comment_content_v2, comment_title_count, comment_title_more;// 评论信息
    private RatingBar comment_mallcoolevel;// 评星
    private RelativeLayout commentDetails;
    private JSONObject jsonObj = null;
    private JSONObject model = null;
    private int iCount = 0;// 评论总数量
    /**
     * 1 for shop mode and 2 for movie mode; read from the arguments, defaulting to 1.
     */
    private int iType;
    /**
     * Shop id sent as "sid" and passed on to the full list as "rid"; it is 0 when no argument
     * supplies it.
     */
    private int sid = 0;
    private int fid;

    private double dbScore = 0;
    private String strComment;// 评论内容
    private String strPhotoURL;// 照片信息
    /**
     * Holds the split entries of the latest "p" value and is overwritten on each response.
     */
    private String[] photoURLList = null;
    private ImageLoader imageLoader;

    private String shopName = "";
    private IFragmentCallBack callBack;
    private CommentInfo info;

    /**
     * Builds a shop-mode fragment: type 1, with the shop id under "sid" and the name for the
     * full-list screen.
     */
    public static CommentFragmentV2 newInstanceForShop(int iShopID, String shopName) {

        CommentFragmentV2 f = new CommentFragmentV2();

        Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putInt("sid", iShopID);
        args.putString("shopName", shopName);
        f.setArguments(args);

        return f;
    }

    /**
     * Builds a movie-mode fragment: type 2, with the id stored under "movieID".
     */
    public static CommentFragmentV2 newInstanceForMovie(int iMovieID,
                                                      String shopName) {

        CommentFragmentV2 f = new CommentFragmentV2();

        Bundle args = new Bundle();
        args.putInt("type", 2);
        args.putInt("movieID", iMovieID);
        args.putString("shopName", shopName);
        f.setArguments(args);

        return f;
    }

    /**
     * initData overwrites shopName from the arguments whenever they exist, so this call lasts only
     * if it comes later or the fragment has no arguments.
     */
    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageLoader = DownImage.getInstance(getActivity()).getImageLoader();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.common_comment_details_v3, container, false);
        initViews();
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_layout_v2:

                break;
            // Both this label and the comment_intent area open the full list, and only in shop
            // mode; the activity starts it, so the result for request code 10000 goes to the
            // activity and not to this fragment.
            case R.id.comment_title_more:
                // 查看全部评论
                if (iType == 1) {

                    Intent intent = new Intent(mActivity, CommentFallActivity.class);
                    Common.println("tracer-CommentFragmentV2: " + sid + "--" + shopName);
                    intent.putExtra("rid", sid);
                    intent.putExtra("tag", 1);
                    intent.putExtra("shopName", shopName);
                    mActivity.startActivityForResult(intent, 10000);

                }

                break;
            case R.id.comment_intent:

                    if (iType == 1) {

                        Intent intent = new Intent(mActivity, CommentFallActivity.class);
                        Common.println("tracer-CommentFragmentV2: " + sid + "--" + shopName);
                        intent.putExtra("rid", sid);
                        intent.putExtra("tag", 1);
                        intent.putExtra("shopName", shopName);
                        mActivity.startActivityForResult(intent, 10000);

                    }
                break;
            default:
                break;
        }

    }

    /**
     * Must run after inflation in onCreateView because every lookup goes through v; all three
     * clickable views route to onClick.
     */
    private void initViews() {

        comment_username_v2 = (TextView) v.findViewById(R.id.comment_username_v2);
        comment_postdate_v2 = (TextView) v.findViewById(R.id.comment_postdate_v2);
        comment_mallcoolevel = (RatingBar) v.findViewById(R.id.comment_mallcoolevel);
        comment_content_v2 = (TextView) v.findViewById(R.id.comment_content_v2);
        comment_title_count = (TextView) v.findViewById(R.id.comment_title_count);
        comment_photo_v2 = (LinearLayout) v.findViewById(R.id.comment_photo_v2);
        comment_layout_v2 = (LinearLayout) v.findViewById(R.id.comment_layout_v2);
        comment_title_more = (TextView) v.findViewById(R.id.comment_title_more);
        commentDetails = (RelativeLayout) v.findViewById(R.id.comment_intent);
        commentDetails.setOnClickListener(this);

        comment_layout_v2.setOnClickListener(this);
        comment_title_more.setOnClickListener(this);
    }

    /**
     * Reads type (default 1), sid (default 0) and shopName from the arguments, then chooses the
     * request by type; types other than 1 and 2 load nothing.
     */
    public void initData() {
        if (getArguments() != null) {
            iType = getArguments().getInt("type", 1);
            sid = getArguments().getInt("sid", 0);
            shopName = getArguments().getString("shopName");
        }

        mActivity = getActivity();
        // If the host activity does not implement IFragmentCallBack, the cast throws a
        // ClassCastException that is caught here; callBack stays null and the count is not passed
        // up.
        try {
            callBack = (IFragmentCallBack) mActivity;// 更新当前评论信息
        } catch (ClassCastException e) {

            System.out.print("如需要将评论条数传出，请实现接口IFragmentCallBack");
        }

        if (iType == 1) {// 处理商铺的评论
            getShopComment();

        } else if (iType == 2) {// 处理的是电影的评论
            getMovieComment();
        }
    }

    /**
     * Always requests shop comments, whatever iType is; views are rewritten in place, so repeated
     * calls do not pile up content.
     */
    public void refresh() {
        getShopComment();
    }



    public void getShopComment() {
        Map<String, String> map = new HashMap<String, String>();
        // The id is sent as a decimal string; for example sid 25 becomes "25".
        map.put("sid", sid + "");

        WebAPI.getInstance(mActivity).requestPost(Constant.GET_COMMENTINFO_V2, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                setCommentInfo(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, and the views keep their previous content.
                Common.println("error:" + error.getMessage());
            }
        });
    }

    /**
     * 获取电影评论
     */
    public void getMovieComment() {

    }

    /**
     * 返回获取的评论信息，并动态显示
     *
     * @param response
     */
    public void setCommentInfo(String response) {
        try {
            // A missing key or malformed reply throws JSONException and stops the rest of the
            // update: views already changed keep their new values and the count is not passed up.
            jsonObj = new JSONObject(response);

            // 获取相关评论信息
            int m = CheckCallback.checkHttpResult(mActivity, jsonObj);

            // Only a result of 1 from checkHttpResult updates anything; "d" holds the comment to
            // show and "c" the total count.
            if (m == 1) {
                Common.println("jsonObj===" + jsonObj);

                model = jsonObj.getJSONObject("d");
                this.iCount = jsonObj.getInt("c");

                // The count label is hidden at zero and shown again on a later refresh with
                // comments.
                if (iCount > 0) {
                    comment_title_count.setVisibility(View.VISIBLE);
                    comment_title_count
                            .setText(String
                                    .format(mActivity.getResources().getString(
                                            R.string.comment_fragment_v2_article),
                                            iCount));
                } else {
                    comment_title_count.setVisibility(View.GONE);
                }


                // An empty "d" object hides the comment block, but the count label and the
                // callback still update.
                if (model.length() > 0) {

                    comment_layout_v2.setVisibility(View.VISIBLE);

                    // 给TextView赋值
                    comment_username_v2.setText(model.getString("n"));// 用户名称

                    String time = Common.formatDateTime(model.getString("t"),
                            "yyyy.MM.dd");
                    comment_postdate_v2.setText(time);// 评论日期

                    dbScore = model.getDouble("s");

                    if (!Common.getMid(mActivity).equals("72") && new MallConfigDB(mActivity).getMallConfig().isShowShopScore()) {// mid 为 72 的商圈不显示评分
                        comment_mallcoolevel.setVisibility(View.VISIBLE);
                        // The score string is halved for the bar; for example "8" gives a rating
                        // of 4.0.
                        comment_mallcoolevel.setRating(Float.parseFloat(model.getString("s")) / 2);
                    } else {
                        comment_mallcoolevel.setVisibility(View.GONE);
                    }

                    if (dbScore > 0) {

                    }

                    // 评论
                    strComment = model.getString("c");
                    // An empty value or the text "null" counts as no comment and hides the text
                    // view.
                    if (strComment == null || "".equals(strComment) || "null".equals(strComment)) {
                        comment_content_v2.setVisibility(View.GONE);
                    } else {
                        comment_content_v2.setText(strComment);
                    }

                    // The mall setting is checked after the content, so hiding text comments wins
                    // even when text is present.
                    if (!new MallConfigDB(mActivity).getMallConfig()
                            .isShowShopComment()) {// 隐藏文字评论

                        comment_content_v2.setVisibility(View.GONE);
                    }


                    strPhotoURL = model.getString("p");

                    // Old thumbnails are removed first so that a refresh does not add a second
                    // set.
                    comment_photo_v2.removeAllViews();

                    if (strPhotoURL != null && !"".equals(strPhotoURL)
                            && !"null".equals(strPhotoURL)) {

                        // 显示图片信息
                        photoURLList = strPhotoURL.split(",");
                        comment_photo_v2.setVisibility(View.VISIBLE);

                        for (int i = 0; i < photoURLList.length; i++) {
                            if (photoURLList[i] != null
                                    && !"".equals(photoURLList[i])
                                    && !"null".equals(photoURLList[i])) {

                                NetworkImageView imageView = new NetworkImageView(
                                        mActivity);

                                // Each cell is a fixed 130 by 105 pixels with a 10 pixel gap on
                                // the right; LayoutParams take pixels, not dp.
                                LinearLayout.LayoutParams lp_ImageView = new LinearLayout.LayoutParams(
                                        130, 105);
                                lp_ImageView.setMargins(0, 0, 10, 0);

                                imageView.setPadding(1, 1, 1, 1);
                                imageView
                                        .setBackgroundResource(R.drawable.line_box);
                                // The click handler passes this tag to viewPhotos, so each
                                // thumbnail opens its own photo.
                                imageView.setTag(photoURLList[i]);
                                imageView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        DownImage.getInstance(mActivity)
                                                .viewPhotos(v.getTag());
                                    }
                                });
                                DownImage.getInstance(mActivity).batchDownloadImg(
                                        imageLoader, imageView, photoURLList[i],
                                        76, 60);
                                comment_photo_v2.addView(imageView,
                                        lp_ImageView);

                            }

                        }

                    } else {
                        // A null, empty or "null" "p" value hides the photo row.
                        comment_photo_v2.setVisibility(View.GONE);
                    }


                } else {
                    comment_layout_v2.setVisibility(View.GONE);
                }


                // Called after every successful response, including when iCount is 0 or "d" is
                // empty.
                if (null != callBack) {
                    callBack.CallBack(iCount);// 将评论数量传出，并在上级界面更新
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }


}
