/*
 * Resolves per-app folders under the external storage root, and writes or reads whole files
 * through AsyncTask subclasses. The three path getters join root, package name and subfolder,
 * creating the folder when absent. saveFile and readFileInBytes store their arguments in instance
 * fields and start a task that reads those fields when it runs. The read task hands its bytes to
 * the stored ReadListener from onPostExecute.
 */
package com.brivono.sdk.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.brivono.sdk.Config.LocationConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private static String TAG = FileUtils.class.getSimpleName();
    //外部存储根路径
    public static String getExternalStorageRootPath() {
        // Ends with a slash so the getters below can append the package name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    //存储蓝牙配置路径
    public static String getBtConfPath() {
        // Each of the three getters calls mkdirs on first use and returns a path ending in a
        // slash, ready for a file name to be appended.
        String btConfPath = getExternalStorageRootPath() + getPackName() + "/bluetooth/";
        File file = new File(btConfPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return btConfPath;
    }

    //存储吸附路径
    public static String getAbsorbPath() {
        String absorbPath = getExternalStorageRootPath() + getPackName() + "/absorbpath/";
        File file = new File(absorbPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return absorbPath;
    }

    //存储惯性路径
    public static String getInertialPath() {
        String inertialPath = getExternalStorageRootPath() + getPackName() + "/inertial/";
        File file = new File(inertialPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return inertialPath;
    }

    /**
     * Looks up the app's own package through PackageManager, which needs LocationConfig's context
     * to be set; on NameNotFoundException the stack trace is printed and the initial name is
     * returned.
     */
    private static String getPackName() {
        String packName = "";
        try {
            PackageInfo packageInfo = LocationConfig.getContext().getApplicationContext().getPackageManager().getPackageInfo(LocationConfig.getContext().getPackageName(), 0);
            packName = String.valueOf(packageInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packName;
    }

    /**
     * Hold the single pending save; the task reads them when it runs, so a second saveFile call
     * before then replaces what the earlier task writes.
     */
    private File saveFile = null;
    private String saveContent = "";

    public void saveFile(File file, String content) {
        this.saveFile = file;
        this.saveContent = content;
        new SaveAsyncTask().execute();
    }

    public class SaveAsyncTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            // Does no work here; the write happens in onPostExecute after this returns.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            FileOutputStream fos = null;
            try {
                // FileOutputStream replaces any existing contents, and getBytes encodes with the
                // platform default charset; failures are only printed, so the caller gets no
                // signal.
                fos = new FileOutputStream(saveFile);
                fos.write(saveContent.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null)
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

        }
    }

    // 待读取文件路径
    private String readFilepath = "";

    // 异步读取文件，结果以 byte 形式通过 ReadListener 回调
    public void readFileInBytes(String params, ReadListener listener) {
        // The read request also lives in fields, and each call replaces the listener, so a
        // finishing task reports to the most recently given listener.
        readFilepath = params;
        this.listener = listener;
        new ReadAsyncTask().execute();
    }

    public boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    private ReadListener listener;

    public class ReadAsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Stays null when the file is missing or cannot be opened or read, and that null is what
         * the listener receives.
         */
        byte[] bytes = null;

        @Override
        protected Boolean doInBackground(String... strings) {
            Common.println(TAG, "readFilepath:" + readFilepath + ":fileExists(readFilepath):" + fileExists(readFilepath));
            if (fileExists(readFilepath)) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(readFilepath);
                    // The buffer is sized from available() and filled by one read call; the task
                    // returns true whatever happened.
                    bytes = new byte[fis.available()];
                    fis.read(bytes);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null)
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Common.println(TAG, "onPostExecute:");
            // onPostExecute runs on the main thread, so onRead is called there; a listener must
            // have been passed to readFileInBytes.
            listener.onRead(bytes);
        }
    }

    public interface ReadListener {
        void onRead(byte[] bytes);
    }
}
