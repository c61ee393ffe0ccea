/*
 * Starts the device camera or an image picker for a host Activity, with or without the system crop
 * screen, and turns the chosen image into a base64 string for a listener. The host calls
 * opendCamera or openAlbum first, then forwards its own onActivityResult here; a crop request adds
 * a second round trip that comes back as IMAGE_CUT_RESULT. The fields isNeedCut, bitmap,
 * base64Str, imageUri and listener are shared between these calls. The result reaches the listener
 * through message 1 on a main-looper Handler. A second, synchronous onActivityResult returns an
 * upright Bitmap instead and never touches the listener.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.zbar.lib.decode.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PhotographUtil {

    private Context context;
    /**
     * Kept between calls: isNeedCut(type) changes it only for a non-empty type.
     */
    private boolean isNeedCut = false;//是否需要裁剪
    /**
     * Name of the single temp file in the path directory; camera output and crop output both use
     * it.
     */
    private String imageName = "webcamera.jpg";
    private String path = "/web";
    private Bitmap bitmap = null;
    private String base64Str = "";

    public static final int OPEN_CRMERA = 123;//打开摄像头
    public static final int OPEN_CRMERA_WITH_CUT = 345;//打开摄像头,有裁剪
    public static final int OPEN_ALBUM = 234;//打开相册
    public static final int OPEN_ALBUM_WITH_CUT = 456;//打开相册，有裁剪
    public static final int IMAGE_CUT_RESULT = 567;//裁剪结果

    private String IMAGE_FILE_LOCATION = "";//temp file
    private Uri imageUri = null;//The Uri to store the big bitmap

    private BitmapCompleteListener listener;

    public interface BitmapCompleteListener {
        void onBitmapComplete(String base64Str);
    }

    /**
     * Bound to the main looper, so the callback runs on the UI thread even when the camera branch
     * posts from its worker thread. It reads base64Str when the message is handled, so that field
     * must be set before message 1 is sent.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                listener.onBitmapComplete(base64Str);
            }
            // Clears any other queued message with the same code, so callbacks queued back to back
            // collapse into the one being handled.
            mHandler.removeMessages(msg.what);
        }
    };

    public PhotographUtil(Context context) {
        this.context = context;
    }

    /**
     * The context must be an Activity, because it is cast for getPath and startActivityForResult.
     * The capture is written to path/imageName through EXTRA_OUTPUT, so the result Intent is not
     * used to carry the picture.
     */
    public void opendCamera(String type) {
        isNeedCut(type);
        // The directory is created first because the camera app writes straight into it.
        File hdfile = new File(ImageUtil.getPath((Activity) context, path));
        if (!hdfile.exists()) {
            hdfile.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                .fromFile(new File(ImageUtil.getPath((Activity) context, path), imageName)));
        if (isNeedCut) {
            ((Activity) context).startActivityForResult(intent, OPEN_CRMERA_WITH_CUT);
        } else {
            ((Activity) context).startActivityForResult(intent, OPEN_CRMERA);
        }
    }

    /**
     * 拍照，不裁剪（WebViewAchieve 用）
     */
    public void opendCamera() {
        // A null type leaves isNeedCut as it was, so this runs uncropped only if no earlier call
        // set it to true.
        opendCamera(null);
    }

    /**
     * 从相册选择，不裁剪（WebViewAchieve 用）
     */
    public void openAlbum() {
        openAlbum(null);
    }

    private void isNeedCut(String type) {
        if (!TextUtils.isEmpty(type)) {
            // Only the exact string "1" turns cropping on; any other non-empty value turns it off.
            isNeedCut = type.equals("1");
        }
        Common.println("type == " + type + ", isNeedCut == " + isNeedCut);
    }

    public void openAlbum(String type) {
        File hdfile = new File(ImageUtil.getPath((Activity) context, path));
        if (!hdfile.exists()) {
            hdfile.mkdirs();
        }
        Intent innerIntent = new Intent();

        isNeedCut(type);
        // Cropping uses ACTION_PICK on the media store, so its result URI can be handed straight
        // to the crop Intent.
        if (isNeedCut) {
            innerIntent.setAction(Intent.ACTION_PICK);
            innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            ((Activity) context).startActivityForResult(innerIntent, OPEN_ALBUM_WITH_CUT);
        } else {
            // Below KitKat the plain content chooser is used; from KitKat on the document picker
            // is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                innerIntent.setAction(Intent.ACTION_GET_CONTENT);
            } else {
                innerIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            }
            innerIntent.setType("image/*");
            ((Activity) context).startActivityForResult(innerIntent, OPEN_ALBUM);
        }
    }

    /**
     * Recomputes imageUri on every call, before any branch. IMAGE_CUT_RESULT reads the crop from
     * imageUri, and startPhotoZoom writes its output there, so this must run first. Every branch
     * ends by sending message 1, except the two that start a crop.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, BitmapCompleteListener listener) {
        IMAGE_FILE_LOCATION = ImageUtil.getPath((Activity) context, path) + "/" + imageName;
        imageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));
        this.listener = listener;
        if (requestCode == OPEN_CRMERA) {
            // The warning is only shown; the decode below still runs.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.photograph_util_insert_sd_card),
                        Toast.LENGTH_LONG).show();
            }

            // Reading EXIF, decoding and encoding the full-size file happen off the UI thread; the
            // Handler carries the result back.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The EXIF angle is read from the file, because the decoded bitmap carries no
                    // orientation.
                    int rotate = getBitmapDegree(
                            ImageUtil.getPath((Activity) context, path) + "/" + imageName);
                    bitmap = ImageUtil.getDiskBitmap(
                            ImageUtil.getPath((Activity) context, path) + "/" + imageName);
                    encodeBitmap(rotate);
                    mHandler.sendEmptyMessage(1);
                    // The temp file is removed only after base64Str is set and the message is
                    // sent, so the next capture writes the same name afresh.
                    File hdfile = new File(
                            ImageUtil.getPath((Activity) context, path) + "/" + imageName);
                    if (hdfile.exists()) {
                        hdfile.delete();
                    }
                }
            }).start();

        } else if (requestCode == OPEN_ALBUM) {
            // Asks the provider for the file-system path of the picked image.
            String[] proj = {MediaStore.Images.Media.DATA};
            if (data != null) {
                Cursor cursor = context.getContentResolver().query(data.getData(), proj, null, null,
                        null);
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String photo_path = cursor.getString(column_index);
                    cursor.close();
                    Common.println("photo_path:" + photo_path);
                    // When the provider gives no DATA path, Utils.getPath resolves one from the
                    // URI instead.
                    if (photo_path == null) {
                        photo_path = Utils.getPath(context, data.getData());
                        Common.println("1111111:" + photo_path);
                    }
                    // Sample size 1 decodes at full resolution; encodeBitmap then compresses it.
                    bitmap = photo_path == null ? null
                            : BitmapFactory.decodeFile(photo_path, getBitmapOption(1));
                    encodeBitmap(bitmap == null ? 0 : getBitmapDegree(photo_path));
                    mHandler.sendEmptyMessage(1);
                } else {
                    Common.println("333333");
                    base64Str = "";
                    mHandler.sendEmptyMessage(1);
                }
            } else {
                Common.println("44444444444");
                base64Str = "";
                mHandler.sendEmptyMessage(1);
            }
        } else if (requestCode == OPEN_CRMERA_WITH_CUT) {
            Common.println("resultCode = " + resultCode);
            if (resultCode != Activity.RESULT_CANCELED) {
                File file = new File(ImageUtil.getPath((Activity) context, path) + "/" + imageName);
                // Crops the captured file in place: the crop input and output (imageUri) are the
                // same path/imageName file.
                startPhotoZoom(Uri.fromFile(file));
            } else {
                base64Str = "";
                mHandler.sendEmptyMessage(1);
            }
        } else if (requestCode == OPEN_ALBUM_WITH_CUT) {
            Common.println("resultCode = " + resultCode);
            if (resultCode != Activity.RESULT_CANCELED) {
                if (data != null) {
                    startPhotoZoom(data.getData());
                } else {
                    base64Str = "";
                    mHandler.sendEmptyMessage(1);
                }
            } else {
                base64Str = "";
                mHandler.sendEmptyMessage(1);
            }
        } else if (requestCode == IMAGE_CUT_RESULT) {
            if (data != null) {
                Common.println("IMAGE_CUT_RESULT:path:" + data);
                Common.println("IMAGE_CUT_RESULT:path:" + data.getAction());
                // This local bitmap shadows the field, so the field keeps its earlier value.
                Bitmap bitmap = decodeUriAsBitmap(imageUri);
                Common.println("uri" + imageUri);
                if (bitmap != null) {
                    base64Str = ImageUtil.bitmaptoString(bitmap);
                } else {
                    Common.println("转换后为空数据为空");
                    base64Str = "";
                }
                mHandler.sendEmptyMessage(1);
            } else {
                Common.println("数据为空");
                base64Str = "";
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 同步取回拍照（OPEN_CRMERA）或相册选择（OPEN_ALBUM）的图片，按exif角度转正；
     * 取消、其他请求或读不到图片时为null（WebViewAchieve 用，由它压缩并转成Base64）
     */
    public Bitmap onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns null for a cancelled capture, for any other request code (including the crop
        // codes), and when no path can be resolved.
        String photo_path = null;
        if (requestCode == OPEN_CRMERA && resultCode != Activity.RESULT_CANCELED) {
            photo_path = ImageUtil.getPath((Activity) context, path) + "/" + imageName;
        } else if (requestCode == OPEN_ALBUM && data != null && data.getData() != null) {
            photo_path = Utils.getPath(context, data.getData());
        }
        Common.println("photo_path:" + photo_path);
        if (photo_path == null) {
            return null;
        }
        int rotate = getBitmapDegree(photo_path);
        Bitmap bitmap = BitmapFactory.decodeFile(photo_path, getBitmapOption(1));
        // Angle 0 skips rotation, which saves a full bitmap copy.
        if (bitmap != null && rotate > 0) {
            bitmap = rotateBitmapByDegree(bitmap, rotate);
        }
        return bitmap;
    }

    /**
     * 从Uri中加载图片
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Returns null when the URI cannot be opened; a stream that cannot be decoded also yields
        // null from decodeStream.
        Common.println("decodeUriAsBitmap:getPath:" + uri.getPath());
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Common.println(e.getMessage());
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * 启动系统裁剪，结果写入imageUri
     */
    public void startPhotoZoom(Uri uri) {
        Common.println("startPhotoZoom:path:" + uri.getPath());
        Common.println("imageUri:" + imageUri);
        // Needs imageUri to be set, which happens at the start of the listener onActivityResult.
        // Called directly before that, the output extra is null.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 frame with a 500 by 500 output gives a square result of fixed size.
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500); // 输出图片大小
        intent.putExtra("outputY", 500);
        intent.putExtra("output", imageUri);
        intent.putExtra("return-data", false);// 若为false则表示不返回数据
        // 压缩格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // 关闭人脸识别
        ((Activity) context).startActivityForResult(intent, IMAGE_CUT_RESULT);
    }

    /**
     * 生成解码图片用的Options
     *
     * @param inSampleSize 采样率
     * @return Options
     */
    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        // Asks for a collection before a large decode, to free memory held by earlier bitmaps.
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * Compresses the decoded bitmap, turns it by rotate and keeps it as base64; no bitmap gives "".
     * EXIF rotation is read from the file before decoding, because the decoded bitmap carries no
     * orientation. It is applied after comp, so the matrix rotates the smaller bitmap.
     */
    private void encodeBitmap(int rotate) {
        if (bitmap != null) {
            Common.println("size:" + bitmap.getByteCount());
            // Compresses before rotating, so the rotation matrix works on the smaller bitmap.
            bitmap = ImageUtil.comp(bitmap);
            Common.println("size:" + bitmap.getByteCount());
            if (rotate > 0) {
                bitmap = rotateBitmapByDegree(bitmap, rotate);
            }
            base64Str = ImageUtil.bitmaptoString(bitmap);
        } else {
            base64Str = "";
        }
    }

    /**
     * 读取照片exif信息中的旋转角度
     *
     * @param path 照片路径
     * @return 角度
     */
    public int getBitmapDegree(String path) {
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to an angle; normal, missing, flipped and
            // transposed orientations fall to 0. For example, ORIENTATION_ROTATE_270 gives 270,
            // and encodeBitmap then turns the bitmap 270 degrees clockwise.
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
                    break;
            }
        } catch (IOException e) {
            // An unreadable file or EXIF block is treated as 0 degrees, so the image is used
            // unrotated.
            e.printStackTrace();
        }
        Common.println("degree = " + degree);
        return degree;
    }

    /**
     * 将图片按照某个角度进行旋转
     *
     * @param bm     需要旋转的图片
     * @param degree 旋转角度
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        // Returns a bitmap turned clockwise by degree. If memory runs out, it returns bm
        // unchanged.
        Bitmap returnBm = null;

        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // createBitmap failed with OutOfMemoryError, so the caller keeps the unrotated original.
        if (returnBm == null) {
            returnBm = bm;
        }
        // createBitmap can return the source itself (for instance with an identity matrix at 0
        // degrees), so recycling only when the instances differ avoids freeing the returned
        // bitmap. Callers must not use bm after a rotation produced a new bitmap.
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }
}
