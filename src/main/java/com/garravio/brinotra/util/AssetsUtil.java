/*
 * Copies every image from the app's "img" asset folder into a storage folder named after the
 * package. Each image is decoded, rescaled to 720x720 unless it is already 720 wide, and
 * re-encoded as JPEG. getPath decides the base folder, on external storage when it is mounted and
 * under the data directory otherwise, and every file method builds on it. copyPicture skips names
 * that already exist in the target, so repeated runs only copy new assets. When deleteDefault is
 * set, the folder is emptied first so that everything is copied again.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class AssetsUtil {

    private Context context;

    // 是否要删除已有的图片
    private boolean deleteDefault = false;

    /**
     * Holds the names from the latest am.list("img") call. Each entry is used both as the asset
     * name and as the target file name.
     */
    private List<String> image_filenames;

    public AssetsUtil(Context context) {
        this.context = context;
    }

    /**
     * 复制默认图片
     */
    public void copyPicture() {

        if (deleteDefault) {
            deleteDefaultImg();
        }

        // The base directory must exist before any FileOutputStream is opened in it.
        this.makeDirs("");

        try {
            AssetManager am = context.getAssets();

            image_filenames = Arrays.asList(am.list("img"));

            for (int i = 0; i < image_filenames.size(); i++) {

                // Only assets whose file is missing from the target folder are decoded and
                // written.
                if (!fileIsExists(image_filenames.get(i))) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves
                    // the memory used by each decode.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;

                    try {
                        // The field is looked up by reflection so decoding still works where it
                        // does not exist. Every failure is ignored and the other options still
                        // apply.
                        Field inNativeAlloc = BitmapFactory.Options.class
                                .getField("inNativeAlloc");
                        inNativeAlloc.setBoolean(options, true);
                    } catch (IllegalArgumentException e) {
                    } catch (SecurityException e) {
                    } catch (NoSuchFieldException e) {
                    } catch (IllegalAccessException e) {
                    }

                    // Asset paths are relative to the assets root, so the folder name passed to
                    // list must be prefixed here.
                    InputStream is = am.open("img/" + image_filenames.get(i));
                    Bitmap image = BitmapFactory.decodeStream(is, null,
                            options);
                    // An empty folder writes the file straight into the base directory, under its
                    // asset name.
                    this.saveCoverBitmap(image, "", image_filenames.get(i));
                    is.close();

                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Any exception while building or checking the path counts as "not present", so copyPicture
     * will try to write that file.
     */
    public boolean fileIsExists(String imgName) {
        boolean b = false;
        try {
            File f = new File(getPath() + imgName);
            if (f.exists()) {
                b = true;
            }

        } catch (Exception e) {
            b = false;
        }

        return b;
    }

    /**
     * 缩放图片
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 得到图片的宽，高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Common.println("zoomImg");
        Matrix matrix = new Matrix();
        // Each axis is scaled independently. For example, 1080x540 to 720x720 gives factors 0.667
        // and 1.333, so the aspect ratio is not kept.
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        return newbm;
    }

    /**
     * 删除默认图片
     */
    public void deleteDefaultImg() {
        File defaultFile = new File(getPath());
        if (defaultFile.exists()) {
            File[] defaultList = defaultFile.listFiles();
            // listFiles returns null when the path is not a readable directory, and then nothing
            // is deleted.
            if (defaultList == null || defaultList.length == 0) {
                return;
            }
            for (int i = 0; i < defaultList.length; i++) {
                File file = new File(defaultList[i].getAbsolutePath());
                if (file.exists()) {
                    // Only direct children are removed. File.delete fails on a non-empty
                    // subdirectory, and its result is ignored.
                    file.delete();
                }
            }
        }
    }

    /**
     * 新建文件夹
     */
    private void makeDirs(String folder) {
        // folder is appended after getPath's trailing slash, so "" means the base directory
        // itself.
        File f = new File(getPath() + folder);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * 保存图片
     */
    public void saveCoverBitmap(Bitmap bitmap, String folder, String imgName) {

        FileOutputStream fOut;
        try {

            this.makeDirs(folder);

            Common.println("bitmap.getWidth()1 == " + bitmap.getWidth());

            // Any width other than 720 triggers a 720x720 rescale. A bitmap that is already 720
            // wide is kept at whatever height it has.
            if (bitmap.getWidth() != 720) {
                bitmap = zoomImg(bitmap, 720, 720);
            }

            Common.println("bitmap.getWidth()2 == " + bitmap.getWidth());

            fOut = null;
            try {
                // If the file cannot be opened, fOut stays null. The calls below then throw, the
                // outer catch takes it, and nothing is saved.
                fOut = new FileOutputStream(getPath() + folder + imgName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // The output is always JPEG at quality 90, whatever the asset's original format or
            // file extension.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            try {
                fOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * 获取路径
     */
    public String getPath() {

        String folder = "/Brinotra/cover/";
        String path = null;

        String pkName = context.getPackageName();

        // The last package segment names the subfolder. For example, "x.y.shop" gives
        // "/Brinotra/cover/shop/". A name with no dot is used whole, because lastIndexOf returns
        // -1.
        folder = folder + pkName.substring(pkName.lastIndexOf(".") + 1) + "/";

        if (externalMemoryAvailable()) {
            path = Environment.getExternalStorageDirectory() + folder;
        } else {
            path = Environment.getDataDirectory() + folder;
        }

        return path;

    }

    /**
     * 判断sdcard存储空间是否可用
     */
    public static boolean externalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts. A read-only mount reports a different state, so the data
        // directory is used instead.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

}
