/*
 * Applies string-driven options to a TabHeader. Each non-empty string sets the title, a right
 * text, a right image or the divider line. Image URLs are fetched asynchronously through the
 * DownImage singleton and applied later in Volley listener callbacks. Click listeners are attached
 * only when the matching callback string is non-empty; that string is only logged, and the
 * behaviour comes from the OnClickListener arguments. Null or empty strings leave that part of the
 * header untouched.
 */
package com.garravio.webcore.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.garravio.webcore.R;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.util.Constant;
import com.garravio.webcore.util.DownImage;
import com.garravio.webcore.widget.header.TabHeader;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

/**
 * Holds only static helpers with no state of its own; the download listeners capture the context
 * and header passed in and update them when images arrive.
 */
public class WebUtils {

   /**
    *
    * headerInit(初始化头部)
    *
    * @param context
    * @param tabHeader
    * @param title
    * @param rightBtnTxt
    * @param rightBtnTxtImg
    * @param rightBtnImgLocation
    * @param rightBtnImg
    * @param rightBtn2Txt
    * @param rightBtn2Img
    * @param rightBtnCallback
    * @param rightBtn2Callback
    * @param titleBtnCallback
    * @param rightBtnCallbackListener
    * @param rightBtnCallbackListenerTwo
    * @param titleBtnCallbackListener
    */
   public static void headerInit(final Context context,
                                 final TabHeader tabHeader, String title, final String rightBtnTxt,
                                 String rightBtnTxtImg, final String rightBtnImgLocation,
                                 String rightBtnImg, String rightBtn2Txt, String rightBtn2Img,
                                 String haveLine, String lineColor, String lineImg,
                                 String rightBtnCallback, String rightBtn2Callback,
                                 String titleBtnCallback, OnClickListener rightBtnCallbackListener,
                                 OnClickListener rightBtnCallbackListenerTwo,
                                 OnClickListener titleBtnCallbackListener){
      if (!TextUtils.isEmpty(title)) {
         tabHeader.initText(title);
      }
      if (!TextUtils.isEmpty(rightBtnTxt)) {
         tabHeader.setRightText(rightBtnTxt);
      }
      // Both the image URL and its placement are required. The combined text and image are set
      // only once the download returns, so any plain text set just above is shown until then.
      if (!TextUtils.isEmpty(rightBtnTxtImg)
            && !TextUtils.isEmpty(rightBtnImgLocation)) {

         DownImage.getInstance(context).singleDownloadImg(rightBtnTxtImg,
               new ImageListener() {

                  @Override
                  public void onErrorResponse(VolleyError error) {
                  }

                  @Override
                  public void onResponse(ImageContainer response,
                        boolean isImmediate) {
                     // Volley's ImageLoader can call onResponse first with a null bitmap when the
                     // image is not cached, and again once it loads, so this check skips that
                     // first call.
                     if (response.getBitmap() != null) {
                        Bitmap bitmap = response.getBitmap();
                        Drawable drawable = new BitmapDrawable(context
                              .getResources(), bitmap);
                        tabHeader.setRightTextWithImg(rightBtnTxt,
                              drawable, rightBtnImgLocation);
                     }
                  }
               });

      }
      if (!TextUtils.isEmpty(rightBtn2Txt)) {
         tabHeader.setRightTextTwo(rightBtn2Txt);
      }

      // The right image URLs must also pass Constant.getUrlWhiteList before they are fetched; a
      // URL that fails it leaves the image unset.
      if (!TextUtils.isEmpty(rightBtnImg)
            && Constant.getUrlWhiteList(rightBtnImg)) {
         int imgwidth = Common.getWidth(context)/14;
         DownImage.getInstance(context).singleDownloadImg(rightBtnImg,
               new ImageListener() {

                  @Override
                  public void onErrorResponse(VolleyError error) {
                     Common.println("singleDownloadImg:rightBtnImg:"+error.getMessage());
                  }

                  @Override
                  public void onResponse(ImageContainer response,
                        boolean isImmediate) {
                     Common.println("singleDownloadImg:rightBtnImg:"+response.getBitmap());
                     if (response.getBitmap() != null) {
                        tabHeader.setRightImage(response.getBitmap());
                     }
                  }
               });
      }

      // Same whitelist gate as the first right image, applied to the second right button.
      if (!TextUtils.isEmpty(rightBtn2Img)
            && Constant.getUrlWhiteList(rightBtn2Img)) {
         int imgwidth = Common.getWidth(context)/14;
         DownImage.getInstance(context).singleDownloadImg(rightBtn2Img,
               new ImageListener() {

                  @Override
                  public void onErrorResponse(VolleyError error) {
                  }

                  @Override
                  public void onResponse(ImageContainer response,
                        boolean isImmediate) {
                     Common.println("singleDownloadImg:rightBtn2Img:"+response.getBitmap());
                     if (response.getBitmap() != null) {
                        tabHeader.setRightImageTwo(response.getBitmap());
                     }
                  }
               });
      }
      setHeaderLine(context, tabHeader,haveLine,lineColor,lineImg);

      // The image and the text of the first right button get the same listener, so a tap on either
      // runs rightBtnCallbackListener.
      if(!TextUtils.isEmpty(rightBtnCallback)){
         Common.println("rightBtnCallback == "+rightBtnCallback);
         tabHeader.setRightImageClickListener(rightBtnCallbackListener);
         tabHeader.setRightTextClickListener(rightBtnCallbackListener);
      }
      if(!TextUtils.isEmpty(rightBtn2Callback)){
         Common.println("rightBtn2Callback == "+rightBtn2Callback);
         tabHeader.setRightImageTwoClickListener(rightBtnCallbackListenerTwo);
         tabHeader.setRightTextTwoClickListener(rightBtnCallbackListenerTwo);
      }
      // A non-empty title callback marks the title as tappable. It places ic_bottom_pressed to the
      // right of the center text, with 5dp padding converted to pixels by Common.dip2px, and then
      // attaches the title listener.
      if(!TextUtils.isEmpty(titleBtnCallback)){
         Common.println("titleBtnUrl == "+titleBtnCallback);
         Drawable drawable= context.getResources().getDrawable(R.drawable.ic_bottom_pressed);
         TextView textView = tabHeader.getCenterText();
         textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
         textView.setCompoundDrawablePadding(Common.dip2px(context,5));
         tabHeader.setTextClickListener(titleBtnCallbackListener);
      }

   }

   /**
    * Only "0" shows the line and "1" hides it as GONE; any other non-empty value leaves visibility
    * as it was. The colour string is passed through unchanged, and lineImg becomes the line
    * background once its bitmap arrives.
    */
   private static void setHeaderLine(final Context context, final TabHeader tabHeader, String isHaveLine,String lineColor,String lineImg){
      if(!TextUtils.isEmpty(isHaveLine)){
         if(isHaveLine.equals("0")){ //Visible
            tabHeader.setLineVisibility(View.VISIBLE);
         }else if(isHaveLine.equals("1")){
            tabHeader.setLineVisibility(View.GONE);
         }
      }
      if(!TextUtils.isEmpty(lineColor)){
         tabHeader.setLineColor(lineColor);
      }
      if(!TextUtils.isEmpty(lineImg)){
         DownImage.getInstance(context).singleDownloadImg(lineImg,
            new ImageListener() {

               @Override
               public void onErrorResponse(VolleyError error) {
               }

               @Override
               public void onResponse(ImageContainer response,
                  boolean isImmediate) {
                  Common.println("lineImg:"+response.getBitmap());
                  // As in headerInit, the first null-bitmap response is ignored.
                  if (response.getBitmap() != null) {
                     Bitmap bitmap = response.getBitmap();
                     Drawable drawable = new BitmapDrawable(context
                        .getResources(), bitmap);
                     tabHeader.setLineImgBg(drawable);
                  }
               }
            });
      }
   }
}
