/*
 * Runs a camera preview on a surface and turns focused frames into square JPEG snapshots that go
 * to a server, showing the text the server returns. The surface callbacks open and release the
 * camera, and each preview frame starts an autofocus pass. A successful focus decodes the frame,
 * rotates and scales it, crops a centre square and writes it to storage. A background thread then
 * uploads that file and posts the returned value, and the isScan flag keeps only one frame in
 * flight until the result is shown, rejected or cleared by the rescan button.
 */
package com.garravio.brinotra.qr;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is its own surface, click and preview-frame listener, so the camera lifecycle
 * follows the surface rather than onResume or onPause.
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class SmartEyeActivity extends BaseActivity implements
        SurfaceHolder.Callback ,View.OnClickListener, Camera.PreviewCallback{

    private Header header;
    private SurfaceView mySurfaceView;
    /**
     * True once initCamera has configured and started the preview; it blocks a second setup on
     * repeated surfaceChanged calls, and stopCamera clears it.
     */
    private boolean isView = false;
    Camera myCamera;
    SurfaceHolder mySurfaceHolder;
    private TextView rescan ,exit ,contentTxt;
    int scanCount = 0;
    /**
     * Reset to false on focus failure, file-open failure, a server reply whose m is not 1, a
     * network error, or a rescan click; a shown result leaves it true.
     */
    boolean isScan = false;//有界面不执行扫描
    private ImageView smartEyeBg;
    private LinearLayout contentLay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_eye);
        init();
    }

    /**
     * The preview callback is removed before stopping and releasing, so no frame arrives for a
     * released camera; nulling myCamera lets initCamera open a new one.
     */
    private void stopCamera() {
        if (myCamera != null) {
            isView = false;
            myCamera.setPreviewCallback(null);
            myCamera.stopPreview();
            myCamera.release();
            myCamera = null;
        }
    }

    private void init() {
        mySurfaceView = (SurfaceView) findViewById(R.id.preview_view);
        header = (Header) findViewById(R.id.header);
        contentLay = (LinearLayout) findViewById(R.id.content_lay);
        smartEyeBg = (ImageView) findViewById(R.id.smart_eye_bg);
        contentTxt = (TextView) findViewById(R.id.content_txt);
        contentTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
        rescan = (TextView) findViewById(R.id.rescan);
        exit = (TextView) findViewById(R.id.exit);
        // Fixes the background image at 100 by 100 dip-converted pixels, centred in its parent.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Common.dip2px(this, 100) ,Common.dip2px(this, 100));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        smartEyeBg.setLayoutParams(lp);
        header.setHeaderText(R.string.smart_eye_activity_header);
        mySurfaceHolder = mySurfaceView.getHolder();
        // Push-buffer type is set before the callback is added so the surface is ready for camera
        // preview.
        mySurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mySurfaceHolder.addCallback(this);
        header.setLeftClickListener(this);
        rescan.setOnClickListener(this);
        exit.setOnClickListener(this);
    }

    /**
     * Opens the default camera if none is held, then sets the preview size, display, orientation,
     * frame callback and error callback once per open camera.
     */
    public void initCamera() {
        if (myCamera == null && !isView) {
            myCamera = Camera.open();
        }

        if (myCamera != null && !isView) {
            int PreviewWidth = 320;
            int PreviewHeight = 480;

            int firstPreviewWidth = 480;
            int fristPreviewHeight = 320;

            try {

                List<Camera.Size> previewSizelist = myCamera.getParameters()
                        .getSupportedPreviewSizes();

                // The first listed size is kept apart and every later size overwrites the other
                // pair, so the loop ends with the last listed size; with one entry, the 320 by 480
                // default stays as the second candidate.
                for (int i = 0; i < previewSizelist.size(); i++) {
                    Camera.Size size = previewSizelist.get(i);
                    if (i == 0) {
                        firstPreviewWidth = size.width;
                        fristPreviewHeight = size.height;
                    } else {
                        PreviewWidth = size.width;
                        PreviewHeight = size.height;
                    }
                }
                // The last size is used unless its width is smaller than the first's; for a list
                // ending 176 wide that starts 1920 wide, the first size wins.
                if (PreviewWidth < firstPreviewWidth) {
                    PreviewWidth = firstPreviewWidth;
                    PreviewHeight = fristPreviewHeight;
                }

                System.out.println(PreviewWidth + ":" + PreviewHeight);

                Camera.Parameters parameters = myCamera.getParameters();

                parameters.setPreviewSize(PreviewWidth, PreviewHeight);

                myCamera.setParameters(parameters);

                myCamera.setPreviewDisplay(mySurfaceHolder);

                myCamera.startPreview();

                myCamera.setDisplayOrientation(90);

                myCamera.setPreviewCallback(this);

                // On a camera error the camera is released and reopened; stopCamera clears isView,
                // which lets initCamera run its setup again.
                myCamera.setErrorCallback(new Camera.ErrorCallback() {

                    @Override
                    public void onError(int error, Camera camera) {
                        Common.println("error == " + error);
                        stopCamera();
                        initCamera();
                        Toast.makeText(
                                SmartEyeActivity.this,
                                getResources().getString(
                                        R.string.smart_eye_activity_redistinguish),
                                0).show();
                    }
                });
                isView = true;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * The header back view and the exit button both close the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_back:
            case R.id.exit:{
                finish();
                break;
            }
            // Hides the result panel and clears isScan, so the next preview frame starts a new
            // scan.
            case R.id.rescan:
                contentLay.setVisibility(View.GONE);
                contentTxt.setText("");
                isScan = false;
                break;
        }
    }

    /**
     * Setup runs here, not in surfaceCreated, because the surface size is known by this point;
     * isView keeps later size changes from reconfiguring.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        initCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();

    }

    /**
     * Only one frame at a time gets through: isScan is set before autofocus starts, so frames
     * arriving during focus or upload return at once.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if(isScan){
            return;
        }
        isScan = true;
        Common.println("onPreviewFrame");
        if(myCamera == null){
            return;
        }
        // The frame bytes are captured by the focus callback and are decoded only if focus
        // succeeds; otherwise isScan is cleared to accept the next frame.
        myCamera.autoFocus(new Camera.AutoFocusCallback() {

            @Override
            public void onAutoFocus(boolean success, Camera camera) {

                Common.println("success = " + success);

                if (success) {
                    scanBitmap(data, camera);
                }else{
                    isScan = false;
                }
            }
        });

    }

    /**
     * Returns a centred edgeLength square when both sides are larger than edgeLength, otherwise
     * the bitmap unchanged; for a 562 by 1000 bitmap and edge 300, the crop starts at x 131, y
     * 350.
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap,
            int edgeLength) {
        if (null == bitmap || edgeLength <= 0) {
            return null;
        }

        Bitmap result = bitmap;
        Common.println("edgeLength = " + edgeLength);
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();

        if (widthOrg > edgeLength && heightOrg > edgeLength) {
            // 从图中截取正中间的正方形部分。
            int xTopLeft = (widthOrg - edgeLength) / 2;
            int yTopLeft = (heightOrg - edgeLength) / 2;

            result = Bitmap.createBitmap(bitmap, xTopLeft, yTopLeft,
                    edgeLength, edgeLength);
        }

        return result;
    }

    /**
     * The file name is fixed, so each scan overwrites the previous snapshot in the same directory.
     */
    private String imgName = "photo.jpg";

    /**
     * Converts the preview frame to a cropped JPEG on disk, then uploads it on a new thread; runs
     * from the autofocus callback.
     */
    private void scanBitmap(byte[] data, Camera camera) {

        Camera.Parameters parameters = camera.getParameters();

        int imageFormat = parameters.getPreviewFormat();

        int w = parameters.getPreviewSize().width;

        int h = parameters.getPreviewSize().height;

        Common.println("w == " + w + ",h == " + h);

        Rect rect = new Rect(0, 0, w, h);

        // The raw preview bytes are wrapped using the camera's own preview format and size, then
        // compressed in full at quality 100 so BitmapFactory can decode them.
        YuvImage yuvImg = new YuvImage(data, imageFormat, w, h, null);

        ByteArrayOutputStream outputstream = new ByteArrayOutputStream();

        yuvImg.compressToJpeg(rect, 100, outputstream);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;


        Bitmap bitmap = BitmapFactory.decodeByteArray(
                outputstream.toByteArray(), 0, outputstream.size(), options);

        Matrix matrix = new Matrix();

        // The 90 degree turn matches the display orientation set in initCamera, so the saved image
        // is upright like the preview.
        matrix.preRotate(90);

        int mWidth, mHeight;

        // Width is capped at 1000 with height scaled to match; a 1920 by 1080 frame gives 1000 by
        // 562, since 1080 * 1000 / 1920 truncates from 562.5.
        if (bitmap.getWidth() > 1000) {
            mWidth = 1000;
            mHeight = bitmap.getHeight()* mWidth / bitmap.getWidth();
        } else {
            mWidth = bitmap.getWidth();
            mHeight = bitmap.getHeight();
        }

        float scaleWidth = ((float) mWidth) / bitmap.getWidth();

        float scaleHeight = ((float) mHeight) / bitmap.getHeight();

        matrix.postScale(scaleWidth, scaleHeight);

        Common.println("mWidth == " + mWidth + ",mHeight == " + mHeight);

        Bitmap bb = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // The crop side shrinks by the same ratio as the image; for a 1920-wide frame, 200 * 1000
        // / 1920 truncates to 104 before conversion.
        int edgeLength = Common.dip2px(this, 200);
        if (mWidth == 1000) {
            edgeLength = Common.dip2px(this, 200 * mWidth
                    / bitmap.getWidth());
        }

        Bitmap b = centerSquareScaleBitmap(bb, edgeLength);

        Common.println("bw == " + b.getWidth() + ",bh == " + b.getHeight());

        // Storage is chosen by getPath on each call, so a change in mount state between calls can
        // send the directory and the file to different roots.
        File dir = new File(getPath());

        if (!dir.exists()) {
            dir.mkdirs();
        }
        File hdfile = new File(getPath() + "/" + imgName);
        if (!hdfile.exists()) {
            try {
                hdfile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(getPath() + "/" + imgName);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            isScan = false;
            return;
        }
        // 把位图输出到指定的文件中
        if (b != null) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        }
        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Network work runs off the calling thread; prepare and loop give this thread a message
        // loop that blocks until a listener calls looper.quit().
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                // The string returned by the upload is sent as the p parameter of the photo-info
                // request.
                String p = new WebAPI(SmartEyeActivity.this).uploadFile(getPath()+"/"+imgName, "mc");
                Common.println("p == " + p);
                Map<String, String> map = new HashMap<>();
                map.put("p", p);
                WebAPI.getInstance(SmartEyeActivity.this).requestPost(Constant.GET_PHOTO_INFO, map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        looper.quit();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Common.println("scanresponse == " + response);
                            // Only m equal to 1 counts as a hit, and the text is read from d.c; a
                            // JSON parse error leaves isScan true until rescan.
                            if(jsonObject.optInt("m") == 1){
                                String c = jsonObject.optJSONObject("d").optString("c");
                                showContent(c);
                            }else{
                                isScan = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Common.println("error:" + error.getMessage());
                        looper.quit();
                        isScan = false;
                    }
                });
                Looper.loop();
            }
        }).start();

    }

    /**
     * Uses external storage when it is mounted, otherwise the app's internal files directory, both
     * under the same subpath.
     */
    private String getPath() {
        String headPath;
        if (externalMemoryAvailable()) {
            headPath = Environment.getExternalStorageDirectory() + "/Brinotra/smarteye";

        } else {
            headPath = getFilesDir() + "/Brinotra/smarteye";

        }
        return headPath;
    }

    public static boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Posts to the UI thread because it is called from the network listener, which may not run on
     * the main thread.
     */
    private void showContent(final String c){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentLay.setVisibility(View.VISIBLE);
                contentTxt.setText(c);
            }
        });
    }


}
