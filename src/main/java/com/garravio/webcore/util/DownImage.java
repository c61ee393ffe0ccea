/*
 * Wraps a shared Volley ImageLoader to fetch images and either put them into image views or hand
 * them to a caller's listener. Most methods first build a full URL through Common from a relative
 * image path, a width, a height and a scale or crop mode, then pass that URL to the loader from
 * ImageCacheManager. The singleton keeps one Context, which is used by the methods that build URLs
 * through Common.getNormalImgURL. The ImageView variants set the bitmap only when one arrives and
 * ignore errors. The NetworkImageView variants rely on the view itself to show a placeholder while
 * loading and on failure.
 */
package com.garravio.webcore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garravio.webcore.BrinotraApplication;
import com.garravio.webcore.R;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.cache.ImageCacheManager;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

public class DownImage {
	private static DownImage downImage;
	/**
	 * The context from the first getInstance call, or the application object, is stored here.
	 * Calls that build URLs with getNormalImgURL read it.
	 */
	private Context context;

	public DownImage(Context context) {
		this.context = context;
	}

	/**
	 * The application context of the first caller is kept. Contexts passed on later calls are ignored.
	 */
	public static DownImage getInstance(Context context) {
		if (downImage == null) {
			downImage = new DownImage(context.getApplicationContext());
		}
		return downImage;
	}

	public static DownImage getInstance() {
		if (downImage == null) {
			// Without a Context argument the application object itself is stored. Whichever
			// getInstance runs first decides the context for all later callers.
			downImage = new DownImage(BrinotraApplication.getInstance());
		}
		return downImage;
	}

	/**
	 * 计算缩放比例
	 */
	public Bitmap getDiaplayImg(Bitmap bm, int displayWidth, int imgWidth,
			int imgHight) {
		float scaleWidth = (float) 1.0;
		float scaleHeight = (float) 1.0;
		// Both axes use displayWidth / imgWidth, so the aspect ratio is kept. For example, a
		// 1080x720 region with displayWidth 540 scales by 0.5 to 540x360. imgWidth and imgHight
		// select the region read from bm, so they must fit inside the bitmap. The final true turns
		// on filtering while scaling.
		scaleWidth = (float) ((double) displayWidth / (double) imgWidth);
		scaleHeight = (float) ((double) displayWidth / (double) imgWidth);
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, imgWidth, imgHight, matrix, true);
	}

	/**
	 * 该方法将png格式的图片转换成jpg格式
	 * 
	 * @param imgURL
	 *            图片地址（不包含任何参数）
	 * @return
	 */
	public String getURLpng2jpg(String imgURL) {
		Common.println("getURLpng2jpg:" + imgURL);
		// An empty URL, or the literal text null, is returned unchanged.
		if (TextUtils.isEmpty(imgURL) || "null".equals(imgURL)) {
		} else {
			// Everything after the last dot is replaced, so photo.png becomes photo.jpg.
			imgURL = imgURL.substring(0, imgURL.lastIndexOf(".") + 1);
			imgURL += "jpg";
		}
		return imgURL;
	}

	/**
	 * 下载图片
	 * 
	 * @param mImageView
	 *            下载好的图片填充到view中
	 * @param imgURL
	 *            图片的相对URL
	 * @param type
	 *            模式：0:等比（imgHeight传0）,1:补边（背景图适用）,2:只按照长款最小值取大（中间切左右切边切）,3:跟进宽度取等比,4:根据高度取等比
	 */
	public void singleDownloadImg(final ImageView mImageView, String imgURL,
			int imgWidth, int imgHeight, int type) {
		// type is passed unchanged to Common.getFullImgURL, which decides how the mode shapes the
		// requested image.
		String url = Common.getFullImgURL(imgURL, imgWidth, imgHeight, type);
		ImageLoader mImageLoader = getImageLoader();
		mImageLoader.get(url, new ImageLoader.ImageListener() {

			// Errors are ignored, so the view keeps whatever it showed before.
			public void onErrorResponse(VolleyError error) {

			}

			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Volley's ImageLoader can call onResponse immediately with a null bitmap when the
				// image is not cached, then call it again once the image loads. Only a real bitmap
				// is applied.
				if (response.getBitmap() != null) {
					mImageView.setImageBitmap(response.getBitmap());
				}
			}
		});

	}

	/**
	 * 下载图片
	 * 
	 * @param mImageView
	 *            下载好的图片填充到view中
	 * @param imgURL
	 *            图片的相对URL
	 */
	public void singleDownloadImg(final ImageView mImageView, String imgURL,
			int imgWidth, int imgHeight) {
		// Behaves the same as the five-argument form, with the mode fixed at 1.
		String url = Common.getFullImgURL(imgURL, imgWidth, imgHeight, 1);
		ImageLoader mImageLoader = getImageLoader();
		mImageLoader.get(url, new ImageLoader.ImageListener() {

			public void onErrorResponse(VolleyError error) {

			}

			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					mImageView.setImageBitmap(response.getBitmap());
				}
			}
		});

	}

	/**
	 * 下载完整图片
	 * 
	 * @param mImageView
	 *            下载好的图片填充到view中
	 * @param imgURL
	 *            图片的相对URL
	 */
	public void singleDownloadImg(final ImageView mImageView, String imgURL) {
		// The URL is used as given, with no size or mode added.
		ImageLoader mImageLoader = getImageLoader();
		mImageLoader.get(imgURL, new ImageLoader.ImageListener() {

			public void onErrorResponse(VolleyError error) {

			}

			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					mImageView.setImageBitmap(response.getBitmap());
				}
			}
		});

	}

	/**
     * 下载图片
     * 
     * @param mImageView
     *            下载好的图片填充到view中
     * @param imgURL
     *            图片的相对URL
     * @param cst
     *            为2时图片转为黑白
     */
    public void singleDownloadImg(final NetworkImageView mImageView, String imgURL, int imgWidth, int imgHeight,
            final int cst) {
        // The bitmap is set directly on the NetworkImageView instead of through setImageUrl, so
        // the view's own placeholder handling is not used.
        String url = Common.getFullImgURL(imgURL, imgWidth, imgHeight, 1);
        ImageLoader mImageLoader = getImageLoader();
        mImageLoader.get(url, new ImageLoader.ImageListener() {

            public void onErrorResponse(VolleyError error) {

            }

            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    Bitmap b = null;
                    // Only a cst of 2 converts the bitmap to black and white. Any other value
                    // shows it as loaded.
                    if (cst == 2) {
                        b = Common.convertToBlackWhite(response.getBitmap());
                    } else {
                        b = response.getBitmap();
                    }
                    mImageView.setImageBitmap(b);
                }
            }
        });

    }

	/**
	 * 下载完整图片
	 * 
	 * @param url
	 *            图片的相对URL
	 */
	public void singleDownloadImg(String url, int imgWidth, int imgHeight,
			int type, com.android.volley.toolbox.ImageLoader.ImageListener listener) {
		String mUrl = Common.getFullImgURL(url, imgWidth, imgHeight, type);
		ImageLoader mImageLoader = getImageLoader();
		// The caller's listener receives both the possible immediate null-bitmap callback and the
		// final result, so it must handle a null bitmap.
		mImageLoader.get(mUrl, listener);

	}

	/**
	 * 下载完整图片
	 * 
	 * @param url
	 *            图片的相对URL
	 */
	public void singleDownloadImg(String url, int imgWidth, int imgHeight,
			com.android.volley.toolbox.ImageLoader.ImageListener listener) {
		String mUrl = Common.getFullImgURL(url, imgWidth, imgHeight, 1);
		ImageLoader mImageLoader = getImageLoader();
		mImageLoader.get(mUrl, listener);
	}

	/**
	 * 直接按URL下载图片
	 * 
	 * @param url
	 *            图片的URL
	 */
	public void singleDownloadImg(String url, com.android.volley.toolbox.ImageLoader.ImageListener listener) {
		ImageLoader mImageLoader = getImageLoader();
		// url must already be complete, because it goes to the loader unchanged.
		mImageLoader.get(url, listener);
	}

	/**
	 * 根据应用首选项图片设置下载完整图片
	 * 
	 * @param url
	 *            图片的相对URL
	 */
	public void singleDownloadImgFull(String url, com.android.volley.toolbox.ImageLoader.ImageListener listener){
		// The full URL comes from Common.getNormalImgURL with the stored context, not from a size
		// and a mode.
		String mUrl = Common.getNormalImgURL(context, url);
		ImageLoader mImageLoader = getImageLoader();
		mImageLoader.get(mUrl, listener);
	}
	/**
	 * 根据图片宽度保持比例下载完整图片
	 * @param url
	 * @param imgWidth
	 * @param listener
	 */
	public void singleDownloadImgFullByWidth(String url, int imgWidth,
			com.android.volley.toolbox.ImageLoader.ImageListener listener){
		// Height is passed as 1 with mode 3, so only the width drives the size. The height-based
		// method mirrors this with width 1 and mode 4.
		String mUrl = Common.getFullImgURL(url, imgWidth, 1, 3);
		ImageLoader mImageLoader = getImageLoader();
		mImageLoader.get(mUrl, listener);
	}
	/**
	 * 根据图片高度保持比例下载完整图片
	 * @param url
	 * @param imgHeight
	 * @param listener
	 */
	public void singleDownloadImgFullHeight(String url, int imgHeight,
			com.android.volley.toolbox.ImageLoader.ImageListener listener){
		String mUrl = Common.getFullImgURL(url, 1, imgHeight, 4);
		ImageLoader mImageLoader = getImageLoader();
		mImageLoader.get(mUrl, listener);
	}
	
	/**
	 * 批量下载图片
	 * 
	 * @param mImageView
	 *            下载好的图片填充到view中
	 * @param imgURL
	 *            图片的相对URL
	 * @param imgWidth
	 *            显示宽度
	 * @param imgHeight
	 *            显示高度
	 * @param type
	 *            模式：0:居中，1:居上（背景图适用）,2:只按照长度最小值取大（中间切左右切边切）
	 */
	public void batchDownloadImg(ImageLoader imageLoader,
			NetworkImageView mImageView, String imgURL, int imgWidth,
			int imgHeight, int type) {
		// The head drawable is set as both the loading and the error image before setImageUrl.
		// setImageUrl starts the load through the given loader, and on a reused view it replaces
		// any earlier request.
		String url = Common.getFullImgURL(imgURL, imgWidth, imgHeight, type);
		mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);
		mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
		mImageView.setImageUrl(url, imageLoader);
	}
	
	/**
	 * 批量下载图片
	 * 
	 * @param mImageView
	 *            下载好的图片填充到view中
	 * @param imgURL
	 *            图片的相对URL
	 * @param imgWidth
	 *            显示宽度
	 * @param imgHeight
	 *            显示高度
	 * @param type
	 *            模式：0:居中，1:居上（背景图适用）,2:只按照长度最小值取大（中间切左右切边切）
	 * @param quality
	 *            图片质量
	 */
	public void batchDownloadImg(ImageLoader imageLoader,
			NetworkImageView mImageView, String imgURL, int imgWidth,
			int imgHeight, int type, int quality) {
		// quality is passed on to the five-argument getFullImgURL overload.
		String url = Common.getFullImgURL(imgURL, imgWidth, imgHeight, type, quality);
		mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);
		mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
		mImageView.setImageUrl(url, imageLoader);
	}

	/**
	 * 批量下载图片，使用指定的默认图片
	 * 
	 * @param defaultImg
	 *            加载中及出错时显示的图片
	 * @param quality
	 *            图片质量
	 */
	public void batchDownloadImg(ImageLoader imageLoader,
			NetworkImageView mImageView, int defaultImg, String imgURL,
			int imgWidth, int imgHeight, int type, int quality) {
		String url = Common.getFullImgURL(imgURL, imgWidth, imgHeight, type, quality);
		// defaultImg is a drawable resource id, used for both the loading state and the failure
		// state.
		mImageView.setErrorImageResId(defaultImg);
		mImageView.setDefaultImageResId(defaultImg);
		mImageView.setImageUrl(url, imageLoader);
	}
	
	/**
	 * 批量下载图片
	 * 
	 * @param mImageView
	 *            下载好的图片填充到view中
	 * @param imgURL
	 *            图片的相对URL
	 * @param imgWidth
	 *            显示宽度
	 * @param imgHeight
	 *            显示高度
	 */
	public void batchDownloadImg(ImageLoader imageLoader,
			NetworkImageView mImageView, String imgURL, int imgWidth,
			int imgHeight) {
		String url = Common.getFullImgURL(imgURL, imgWidth, imgHeight, 1);
		mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);
		mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
		mImageView.setImageUrl(url, imageLoader);
	}
	
	/**
	 * 根据宽度，保持比例下载图片
	 * @param imageLoader
	 * @param mImageView
	 * @param imgURL
	 * @param imgWidth
	 */
	public void batchDownloadImgByWidth(ImageLoader imageLoader,
			NetworkImageView mImageView, String imgURL, int imgWidth) {
		// Width-driven mode 3 with a placeholder height of 1, as in singleDownloadImgFullByWidth.
		String url = Common.getFullImgURL(imgURL, imgWidth, 1, 3);
		mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);
		mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
		mImageView.setImageUrl(url, imageLoader);
	}

	/**
	 * 批量下载完整图片
	 * 
	 * @param mImageView
	 *            下载好的图片填充到view中
	 * @param imgURL
	 *            图片的相对URL
	 */
	public void batchDownloadImg(ImageLoader imageLoader,
			NetworkImageView mImageView, String imgURL) {
		// The URL is built by getNormalImgURL from the stored context instead of from a size and a
		// mode.
		String url = Common.getNormalImgURL(context, imgURL);
		mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);
		mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
		mImageView.setImageUrl(url, imageLoader);
	}
	
	/**
	 * 批量下载完整图片
	 * 
	 * @param mImageView
	 *            下载好的图片填充到view中
	 * @param imgURL
	 *            图片的相对URL
	 */
	public void batchDownloadImgNoProcessUrl(ImageLoader imageLoader,
			NetworkImageView mImageView, String imgURL) {
		// imgURL is used as given, with no URL building at all.
		mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);
		mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
		mImageView.setImageUrl(imgURL, imageLoader);
	}

	/**
	 * 批量下载图片
	 * 
	 * @param mImageView
	 *            下载好的图片填充到view中
	 * @param imgURL
	 *            图片的相对URL
	 * @param imgWidth
	 *            显示宽度
	 * @param imgHeight
	 *            显示高度
	 */
	public void batchDownloadImgSmall(ImageLoader imageLoader,
			NetworkImageView mImageView, String imgURL, int imgWidth,
			int imgHeight) {
		String url = Common.getFullImgURL(imgURL, imgWidth, imgHeight, 1);
		// Behaves the same as the size-only batch form, but shows the small head drawable while
		// loading and on error.
		mImageView.setErrorImageResId(R.drawable.ic_brinotra_head_small);
		mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head_small);
		mImageView.setImageUrl(url, imageLoader);
	}

	/**
	 * 批量下载完整图片
	 * 
	 * @param url
	 *            图片的相对URL
	 */
	public void batchDownloadImg(ImageLoader imageLoader, String url,
			int imgWidth, int imgHeight, ImageLoader.ImageListener listener) {
		String mUrl = Common.getFullImgURL(url, imgWidth, imgHeight, 1);
		// Uses the caller's loader instead of the shared one from getImageLoader.
		imageLoader.get(mUrl, listener);

	}

	/**
	 * 批量下载完整图片
	 * 
	 * @param url
	 *            图片的相对URL
	 * @param type
	 *            模式：0:居中，1:居上（背景图适用）,2:只按照长度最小值取大（中间切左右切边切）
	 */
	public void batchDownloadImg(ImageLoader imageLoader, String url,
			int imgWidth, int imgHeight, int type, ImageLoader.ImageListener listener) {
		String mUrl = Common.getFullImgURL(url, imgWidth, imgHeight, type);
		imageLoader.get(mUrl, listener);

	}

	public ImageLoader getImageLoader() {
		// Every method that is not given a loader goes through this single ImageLoader, so its
		// cache is shared across all calls.
		return ImageCacheManager.getInstance().getImageLoader();
	}

	private RequestQueue getRequestQueue() {
		return Volley.newRequestQueue(context);
	}
}
