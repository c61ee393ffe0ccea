/*
 * Bitmap helpers for saving JPEG files, shrinking and re-encoding images, Base64 export, loading
 * from files, assets or HTTP, and clipping to rounded or circular shapes. getFolder resolves every
 * storage location, so saveBitmap and uploadImg agree on where a file lives. Network reads go
 * through openUrl with 15-second timeouts and block the calling thread. uploadImg runs its upload
 * on its own thread and reports failure on the main looper.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片工具：保存、压缩、读取、圆角、网络图片、上传
 */
public class ImageUtil {

    /** 压缩时长边的最大像素 */
    private static final int MAX_SIDE = 1024;

    /**
     * 存储目录：有SD卡时在SD卡下，否则在系统数据目录下，path需以"/"开头，例如"/Brinotra/img"
     */
    private static String getFolder(String path) {
        // Only the mounted state selects external storage; a read-only or absent card falls back
        // to the data directory. The path is joined by plain string concatenation, so
        // "/Brinotra/img" becomes the chosen root followed by "/Brinotra/img".
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory() + path;
        }
        return Environment.getDataDirectory() + path;
    }

    /**
     * The result comes only from getFolder; the context argument does not change it.
     */
    public static String getPath(Context context, String path) {
        return getFolder(path);
    }

    /**
     * 把图片以JPEG保存到 存储目录+pathName/imageName，已有文件被覆盖
     */
    public static void saveBitmap(Bitmap bitmap, String pathName, String imageName) {
        File folder = new File(getFolder(pathName));
        if (!folder.exists()) {
            // If the folder still cannot be created, opening the stream below throws an
            // IOException, which is caught and printed, and nothing is written.
            folder.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, imageName));
            // Quality 100 is the highest JPEG setting; compress writes straight into the file
            // stream.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle even when compress or flush fails.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 上传 存储目录+dir/name 文件，成功后把返回的文件地址作为参数field提交到url
     */
    public void uploadImg(final Context context, final String dir, final String name, final String field,
            final String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        // uploadFile returns its result directly, so it runs on a fresh thread to keep it off the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The local file path is rebuilt with the same getFolder rule as saveBitmap, so
                // dir and name must match what was passed there.
                String p = WebAPI.getInstance(context).uploadFile(getFolder(dir) + "/" + name, "mc");
                Common.println("uploadImg:" + p);
                // A null or empty result counts as failure. On success the returned string is sent
                // under the key field to url, and the caller's listeners are handed on to
                // requestPost.
                if (!TextUtils.isEmpty(p)) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put(field, p);
                    WebAPI.getInstance(context).requestPost(url, map, listener, errorListener);
                } else {
                    // The failure callback is posted to the main looper so errorListener runs on
                    // the UI thread, where Volley normally delivers responses.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            errorListener.onErrorResponse(new VolleyError("upload failed"));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 缩小到长边不超过MAX_SIDE，再以quality(0-100)压缩为JPEG
     */
    public static Bitmap comp(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        // Example: a 2048x1536 image has side 2048 > 1024, so scale is 0.5 and the result is
        // 1024x768. An image whose long side is at most 1024 keeps its size and is only
        // re-encoded.
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap scaled = bitmap;
        if (side > MAX_SIDE) {
            float scale = (float) MAX_SIDE / side;
            scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The returned bitmap is decoded from the compressed bytes, so it carries the JPEG quality
        // loss and has no transparency.
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
    }

    public static Bitmap comp(Bitmap bitmap) {
        // Default quality is 80.
        return comp(bitmap, 80);
    }

    /**
     * 图片转成Base64(PNG)
     */
    public static String bitmaptoString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect; NO_WRAP yields a single line
        // without line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 读取本地图片文件，失败返回null
     */
    public static Bitmap getDiskBitmap(String pathString) {
        File file = new File(pathString);
        // decodeFile also returns null for a file that exists but cannot be decoded.
        return file.exists() ? BitmapFactory.decodeFile(pathString) : null;
    }

    /**
     * 读取图片(RGB_565省内存)：先按文件路径，文件不存在时按assets中的路径，都没有返回null
     */
    public static Bitmap readBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and keeps no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (new File(path).exists()) {
            return BitmapFactory.decodeFile(path, options);
        }
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            return BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 按不超过maxWidth x maxHeight的尺寸读取图片文件
     */
    public static Bitmap createBitmapFromPath(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles sample while one more halving still leaves either side at or above the limit.
        // Example: 4000x3000 into 800x600 goes 1 to 2 (2000 >= 800) to 4 (1000 >= 800), then stops
        // because 500 < 800 and 375 < 600, so 1000x750 is decoded.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // One factor for both sides keeps the aspect ratio; continuing the example, min(0.8, 0.8)
        // gives 800x600. Smaller images are never enlarged because only scale < 1 is applied.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        return bitmap;
    }

    /**
     * 圆角图片，radius为圆角半径(像素)
     */
    public static Bitmap getCornerBitmap(Bitmap bitmap, int radius) {
        // ARGB_8888 gives the output an alpha channel so the cut-off corners can stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as a mask. The order matters, because SRC_IN below
        // keeps source pixels only where the destination already has alpha.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 圆形图片(头像)：取中间的正方形，圆角半径为边长一半
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Center crop. Example: 300x200 gives side 200 with an x offset of 50 and a y offset of 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        // A radius of half the side turns the rounded square into a circle.
        return getCornerBitmap(square, side / 2);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned as is; no new bitmap is created.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1. Clamping to 1 keeps createBitmap from
        // getting a zero or negative size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into whatever bounds it had
        // before.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static InputStream openUrl(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Both connecting and reading give up after 15 seconds; failures reach the caller as
        // IOException from getInputStream.
        con.setConnectTimeout(15000);
        con.setReadTimeout(15000);
        return con.getInputStream();
    }

    /**
     * 下载网络图片(须在非主线程调用)
     */
    public static Bitmap getBitmapFromUrl(String url) throws IOException {
        InputStream is = openUrl(url);
        try {
            // decodeStream returns null when the data is not an image; the stream is closed in
            // finally either way.
            return BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
    }

    public static Drawable getDrawableFromUrl(String url) throws IOException {
        InputStream is = openUrl(url);
        try {
            return Drawable.createFromStream(is, url);
        } finally {
            is.close();
        }
    }

    /**
     * 下载网络图片并做成圆角，radius为圆角半径(像素)
     */
    public static Bitmap getRoundBitmapFromUrl(String url, int radius) throws IOException {
        Bitmap bitmap = getBitmapFromUrl(url);
        // A failed decode returns null here instead of passing null into getCornerBitmap.
        return bitmap == null ? null : getCornerBitmap(bitmap, radius);
    }
}
