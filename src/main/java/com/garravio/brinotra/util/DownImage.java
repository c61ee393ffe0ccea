/*
 * Wraps image loading for views and the full-size image viewer. The singleDownloadImg variants
 * build a URL through Common, fetch it with the shared ImageLoader from ImageCacheManager and
 * apply or forward the bitmap. The batchDownloadImg variants hand the URL and a caller-supplied
 * loader to a NetworkImageView, with placeholder and error drawables. viewPhotos starts
 * LookImgActivityV2 for one URL or a JSON array, and two helpers rescale a bitmap to a display
 * width and change a URL's extension to jpg.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garravio.brinotra.LookImgActivityV2;
import com.garravio.brinotra.R;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.cache.ImageCacheManager;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;

public class DownImage
{
    /**
     * With getInstance this is the application context, which is why the viewPhotos methods add
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    /**
     * Holds the application context of the first getInstance caller; later callers get that same instance,
     * whatever context they pass.
     */
    private static DownImage downImage = null;

    public DownImage(Context context)
    {
        super();
        this.context = context;
    }

    /**
     * The first caller's application context is kept; later calls return that same instance.
     */
    public static DownImage getInstance(Context context)
    {
        if (downImage == null)
            downImage = new DownImage(context.getApplicationContext());
        return downImage;
    }

    /**
     * 
     * 根据设备宽度长度计算缩放比。<br/>
     * 该方法是针对计算 宽度 和 图片宽度。
     * 
     * @param img
     * @param displayW
     * @param imgW
     * @param imgH
     * @return
     */
    public Bitmap getDiaplayImg(Bitmap img, int displayW, final int imgW, final int imgH)
    {
        // Both factors use displayW / imgW, so the aspect ratio is kept: displayW 1080, imgW 540
        // and imgH 300 give a factor of 2 and a 1080x600 bitmap. imgW and imgH must lie within
        // img's bounds.
        float scaleW = 1;
        float scaleH = 1;
        scaleW *= displayW / (double) imgW;
        scaleH *= displayW / (double) imgW;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH); // 长和宽放大缩小的比例
        return Bitmap.createBitmap(img, 0, 0, imgW, imgH, matrix, true);
    }

    /**
     * 查看大图
     * 
     * @param objUrl
     */
    public void viewPhotos(Object objUrl)
    {
        Common.println("objUrl:" + objUrl);
        // null, empty and the literal "null" are skipped, and only URLs containing "brinotra" open
        // the viewer; other URLs are ignored without notice.
        if (objUrl != null)
        {
            String url = objUrl.toString();
            if (!TextUtils.isEmpty(url) && !url.equals("null"))
            {
                Intent intent = new Intent(context, LookImgActivityV2.class);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (url.contains("brinotra"))
                {
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            }
        }

    }

    public void viewPhotos(JSONArray jsonArray, int position)
    {
        Common.println("jsonArray:=====" + jsonArray);
        // Empty or null arrays are ignored; the viewer receives the array as a JSON string plus
        // the index to open first.
        if (jsonArray != null && jsonArray.length() >= 1)
        {
            Intent intent = new Intent(context, LookImgActivityV2.class);
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("json", jsonArray.toString());
            intent.putExtra("position", position);
            context.startActivity(intent);
        }
    }

    /**
     * 将png图片转化为jpg
     * 
     * @param url
     * @return
     */
    public String getURLpng2jpg(String url)
    {
        Common.println("getURLpng2jpg:" + url);
        // Null, empty and "null" are returned unchanged.
        if (!TextUtils.isEmpty(url) && !"null".equals(url))
        {
            // Keeps everything up to and including the last dot: "a/b.png" becomes "a/b." and then
            // "a/b.jpg". With no dot, lastIndexOf gives -1, so the result is just "jpg".
            url = url.substring(0, url.lastIndexOf(".") + 1);
            url += "jpg";
        }
        return url;
    }

    /**
     * Errors are ignored and leave the view as it was. A response without a bitmap is skipped,
     * which covers the immediate callback Volley's ImageLoader makes before the image has arrived.
     */
    public void singleDownloadImg(final ImageView mImageView, String imgURL, int imgWidth, int imgHight, int nScale)
    {
        String url = Common.getFullImgURL(imgURL, imgWidth, imgHight, nScale);
        getImageLoader().get(url, new ImageLoader.ImageListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
            {
                if (response.getBitmap() != null)
                    mImageView.setImageBitmap(response.getBitmap());
            }
        });
   
    }

    /**
     * Same as above, with 1 passed as the last URL argument.
     */
    public void singleDownloadImg(final ImageView mImageView, String imgURL, int imgWidth, int imgHight)
    {
        String url = Common.getFullImgURL(imgURL, imgWidth, imgHight, 1);
        getImageLoader().get(url, new ImageLoader.ImageListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
            {
                if (response.getBitmap() != null)
                    mImageView.setImageBitmap(response.getBitmap());
            }
        });

    }

    /**
     * The URL is used as given, without going through Common.
     */
    public void singleDownloadImg(final ImageView mImageView, String imgURL)
    {
        getImageLoader().get(imgURL, new ImageLoader.ImageListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
            {
                if (response.getBitmap() != null)
                    mImageView.setImageBitmap(response.getBitmap());
            }
        });

    }

    /**
     * cst only selects the rendering (2 means Common.convertToBlackWhite); it is not passed to the
     * URL, which always uses 1.
     */
    public void singleDownloadImg(final NetworkImageView mImageView, String imgURL, int imgWidth, int imgHight, final int cst)
    {
        String url = Common.getFullImgURL(imgURL, imgWidth, imgHight, 1);
        getImageLoader().get(url, new ImageLoader.ImageListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
            {
                if (response.getBitmap() != null)
                {
                    Bitmap bitmap;
                    if (cst == 2)
                    {
                        bitmap = Common.convertToBlackWhite(response.getBitmap());
                    }
                    else
                    {
                        bitmap = response.getBitmap();
                    }
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });

    }

    /**
     * Unlike the NetworkImageView variant, cst here goes into the URL builder, and the caller's
     * listener handles the result.
     */
    public void singleDownloadImg(String imgURL, int imgWidth, int imgHight, int cst, ImageLoader.ImageListener listener)
    {
        String url = Common.getFullImgURL(imgURL, imgWidth, imgHight, cst);
        getImageLoader().get(url, listener);
    }
    
    public void singleDownloadImg(String imgURL, int imgWidth, int imgHight, ImageLoader.ImageListener listener)
    {
        String url = Common.getFullImgURL(imgURL, imgWidth, imgHight, 1);
        getImageLoader().get(url, listener);
    }

    /**
     * Builds the URL with Common.getNormalImgURL, which takes this instance's context.
     */
    public void singleDownloadImgFull(String imgURL, ImageLoader.ImageListener listener)
    {
        String url = Common.getNormalImgURL(context, imgURL);
        getImageLoader().get(url, listener);
    }

    /**
     * Passes 1 as the height and 3 as the last argument to Common.getFullImgURL.
     */
    public void singleDownloadImgFullByWidth(String imgURL, int imgWidth, ImageLoader.ImageListener listener)
    {
        String url = Common.getFullImgURL(imgURL, imgWidth, 1, 3);
        getImageLoader().get(url, listener);

    }

    /**
     * Passes 1 as the width and 4 as the last argument to Common.getFullImgURL.
     */
    public void singleDownloadImgFullHeight(String imgURL, int imgHeight, ImageLoader.ImageListener listener)
    {
        String url = Common.getFullImgURL(imgURL, 1, imgHeight, 4);
        getImageLoader().get(url, listener);
    }

    /**
     * 1.重设系统默认错误图标
     * 2.重设系统默认初始化图标
     * @param mImageView
     */
    public void batchDownloadImg(ImageLoader imageLoader, NetworkImageView mImageView, String imgURL, int imgWidth, int imgHight, int nScale)
    {
        // The default and error drawables are set before setImageUrl so that they already apply to
        // this load.
        String url = Common.getFullImgURL(imgURL, imgWidth, imgHight, nScale);
        mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);
        mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
        mImageView.setImageUrl(url, imageLoader);
    }

    public void batchDownloadImg(ImageLoader imageLoader, NetworkImageView mImageView, String imgURL, int imgWidth, int imgHight, int nScale, int quantity)
    {
        String url = Common.getFullImgURL(imgURL, imgWidth, imgHight, nScale, quantity);
        mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);
        mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
        mImageView.setImageUrl(url, imageLoader);
    }

    /**
     * Same as the variant above, but the caller chooses the drawable used for both the default and
     * the error image.
     */
    public void batchDownloadImg(ImageLoader imageLoader, NetworkImageView mImageView, int idResId, String imgURL, int imgWidth, int imgHight, int nScale, int quantity)
    {
        String url = Common.getFullImgURL(imgURL, imgWidth, imgHight, nScale, quantity);
        mImageView.setErrorImageResId(idResId);
        mImageView.setDefaultImageResId(idResId);
        mImageView.setImageUrl(url, imageLoader);
    }

    /**
     * 批量下载图片
     * 
     * @param mImageView
     */
    public void batchDownloadImg(ImageLoader imageLoader, NetworkImageView mImageView, String imgURL, int imgWidth, int imgHight)
    {
        String url = Common.getFullImgURL(imgURL, imgWidth, imgHight, 1);
        //设置网络错误自显
        mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);
        mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
        mImageView.setImageUrl(url, imageLoader);
    }

    public void batchDownloadImgByWidth(ImageLoader imageLoader, NetworkImageView mImageView, String imgURL, int imgWidth)
    {
        String url = Common.getFullImgURL(imgURL, imgWidth, 1, 3);
        //设置网络错误自显
        mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);
        mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
        mImageView.setImageUrl(url, imageLoader);
    }

    public void batchDownloadImg(ImageLoader imageLoader, NetworkImageView mImageView, String imgURL)
    {
        String url = Common.getNormalImgURL(context, imgURL);
        //设置网络错误自显
        mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);
        mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
        mImageView.setImageUrl(url, imageLoader);
    }

    /**
     * The URL goes straight to the view, with no call to Common.
     */
    public void batchDownloadImgNoProcessUrl(ImageLoader imageLoader, NetworkImageView mImageView, String imgURL)
    {
        //设置网络错误自显
        mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);
        mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
        mImageView.setImageUrl(imgURL, imageLoader);
    }

    /**
     * Uses the small head drawable for both the default and the error image.
     */
    public void batchDownloadImgSmall(ImageLoader imageLoader, NetworkImageView mImageView, String imgURL, int imgWidth, int imgHight)
    {
        String url = Common.getFullImgURL(imgURL, imgWidth, imgHight, 1);
        //设置网络错误自显
        mImageView.setErrorImageResId(R.drawable.ic_brinotra_head_small);
        mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head_small);
        mImageView.setImageUrl(url, imageLoader);
    }

    /**
     * 实现资源的加载
     * @param listener
     */
    public void batchDownloadImg(ImageLoader imageLoader, String imgURL, int imgWidth, int imgHight, ImageLoader.ImageListener listener)
    {
        // Uses the caller's loader rather than getImageLoader.
        imageLoader.get(Common.getFullImgURL(imgURL, imgWidth, imgHight, 1), listener);
    }

    /**
     * 获取ImageLoader实例
     * @return
     */
    public ImageLoader getImageLoader()
    {
        // Every singleDownloadImg variant goes through this shared loader, so they share
        // ImageCacheManager's cache.
        return ImageCacheManager.getInstance().getImageLoader();
    }

    /**
     * 创建自定义的RequestQueue
     * @return
     */
    private RequestQueue getRequestQueue()
    {
        return Volley.newRequestQueue(context);
    }
}
