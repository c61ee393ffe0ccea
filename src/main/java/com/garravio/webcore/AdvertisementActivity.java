/*
 * Shows a full-screen advertisement image at startup and then opens MainActivity. onCreate reads
 * the ad link, the image address and an isWebHome flag from the launching Intent, wires both views
 * to onClick, and calls setAdverIMG. That method races a five-second fallback thread against an
 * image download. The isShow and isClicked flags, shared by these callbacks, decide whether a
 * timer may still open the main screen. Tapping the image opens the link in NewWebViewActivity,
 * and the return from that page goes through onActivityResult to the main screen.
 */
package com.garravio.webcore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.webcore.base.BaseActivity;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.util.DownImage;
import com.garravio.webcore.webview.NewWebViewActivity;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * 启动广告页面
 *
 */
public class AdvertisementActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Link opened when the image is tapped; if it is empty, a tap on the image does nothing.
     */
    private String url = "";
    private String imgUrl = "";
    private boolean isWebHome = false;
    private ImageView advertisementImage;
    private TextView advertisementSkip;
    /**
     * Set once the image loads or fails, so the five-second fallback thread no longer opens the
     * main screen.
     */
    private boolean isShow = false;
    /**
     * Set by a tap on skip, or on the image when a link exists; it stops the close scheduled after
     * a successful load from opening the main screen.
     */
    private boolean isClicked = false;
    /**
     * Request code that onActivityResult matches to recognise the return from the ad page.
     */
    private static int ADVERTI = 12345; // 点击广告

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertisement);
        url = getIntent().getStringExtra("url");
        imgUrl = getIntent().getStringExtra("imgUrl");
        // Keeps false when the launching Intent has no such extra.
        isWebHome = getIntent().getBooleanExtra("isWebHome", isWebHome);
        advertisementImage = (ImageView) findViewById(R.id.advertisement_image);
        advertisementSkip = (TextView) findViewById(R.id.advertisement_skip);
        advertisementImage.setOnClickListener(this);
        advertisementSkip.setOnClickListener(this);
        setAdverIMG();

    }

    /**
     * 设置广告图
     */
    private void setAdverIMG() {
        // Taken before the download starts, so onResponse can measure how long the image took to
        // arrive.
        final long startTime = System.currentTimeMillis();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Fallback: if nothing has set isShow within 5000 ms, because there is no
                    // image address or the download is slow, the main screen opens anyway.
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!isShow)
                    startMain();
            }
        }).start();

        // With no image address only the fallback thread runs, so the screen closes after about
        // five seconds.
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        // Asks for the image at the screen's width and height.
        DownImage.getInstance(this).singleDownloadImg(imgUrl, Common.getWidth(this), Common.getHeight(this),
                new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Marked as shown so the fallback thread does not open the main screen a
                        // second time.
                        isShow = true;
                        startMain();
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isimmediate) {
                        // A response without a bitmap changes nothing and leaves the decision to
                        // the fallback thread.
                        if (response.getBitmap() != null) {
                            advertisementSkip.setVisibility(View.VISIBLE);
                            advertisementImage.setVisibility(View.VISIBLE);
                            Bitmap bitmap = response.getBitmap();
                            advertisementImage.setImageBitmap(bitmap);
                            isShow = true;

                            final long endTime = System.currentTimeMillis();
                            long time = endTime - startTime;
                            // Keeps the ad up about 4 s from the request: an image ready at 1500
                            // ms gets a further 2500 ms. Loads that finish under 4000 ms
                            // schedule a delayed close; later loads close at once.
                            if (time < 4000) {
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (!isClicked)
                                            startMain();
                                    }
                                }, 4000 - time);
                            } else if (!isClicked) {
                                startMain();
                            }
                        }
                    }
                });
    }

    /**
     * 启动主页
     */
    private void startMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the ad screen, so Back from the main screen does not return to it.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.advertisement_image) { // 点击广告
            if (!TextUtils.isEmpty(url)) {
                // Set only when a link exists, so a tap with no link leaves both timers running.
                isClicked = true;
                Intent i = new Intent(AdvertisementActivity.this, NewWebViewActivity.class);
                i.putExtra("preActivity", AdvertisementActivity.this.getLocalClassName());
                i.putExtra("url", url);
                startActivityForResult(i, AdvertisementActivity.ADVERTI);
            }
        } else if (v.getId() == R.id.advertisement_skip) { // 跳过
            isClicked = true;
            startMain();
        }
    }

    @Override
    protected void onActivityResult(int reuqestCode, int resultCode, Intent intent) {
        super.onActivityResult(reuqestCode, resultCode, intent);

        // Any result code from the ad page leads to the main screen.
        if (reuqestCode == ADVERTI) { // 点击推广回调,广告跳转进主页
            startMain();
        }
    }

}
