/*
 * Holds paths and version data for rebuilding an APK from the installed one plus a patch file,
 * with the merge done by a native library loaded when the class initializes. getInstance lazily
 * creates one instance. Its constructor takes the package name, APK name and version from
 * ApkUtils, builds the target path under external storage, stores the installed APK path in the
 * static oldApkSource, and then calls getDownloadUrl. getDownloadUrl posts an empty parameter map
 * to UPDATE_APP and only logs the reply when its "m" field is 1.
 */
package com.garravio.brinotra.patchapk;

import android.content.Context;
import android.os.Environment;

import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchUtils {

    static {
        // System.loadLibrary throws UnsatisfiedLinkError when the library cannot be found, so the
        // class fails to initialize before any member can be used.
        System.loadLibrary("ApkPatchLibrary");//加载c动态库
    }
    public static final String PATH = Environment.getExternalStorageDirectory() + File.separator;
    public static String oldApkSource = "";
    public static PatchUtils mInstance = null;
    private Context mContext = null;

    public String APK_NAME = ""; // old版本App名字
    public String PACKAGE_NAME = ""; //包名
    public String NEW_APK_PATH = ""; //新版本App路径
    public String PATCH_PATH = ""; //补丁包路径
    public String VERSION_NO = ""; //版本号

    public boolean usePatchUpdate = false;

    private String patchUrl = "";
    private String apkUrl = "";

    private PatchUtils(Context cxt) {
        mContext = cxt;
        PACKAGE_NAME = ApkUtils.getPackageName(mContext);
        APK_NAME = ApkUtils.getApkName(PACKAGE_NAME);
        VERSION_NO = ApkUtils.getVersionNo(mContext)+"";
        // The target file name is the APK name and version joined by an underscore; for APK_NAME
        // "app" and VERSION_NO "12" it is PATH + "app_12.apk".
        NEW_APK_PATH = PATH+APK_NAME+"_"+VERSION_NO+".apk";
        oldApkSource = ApkUtils.getSourceApkPath(mContext, PACKAGE_NAME);
        Common.println("patchdev2015 - PatchUtils "+oldApkSource+" - "+NEW_APK_PATH);

        getDownloadUrl();
    }

    /**
     * The class lock means concurrent first calls create only one instance. Later calls ignore cxt
     * and return the instance built with the first context.
     */
    public static PatchUtils getInstance(Context cxt) {
        synchronized (PatchUtils.class) {
            if (mInstance == null) {
                mInstance = new PatchUtils(cxt);
            }
            return mInstance;
        }
    }


    public void getDownloadUrl(){
        Map<String, String> map = new HashMap<String, String>();
        WebAPI.getInstance(mContext).requestPost(Constant.UPDATE_APP, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // optInt gives 0 when "m" is missing, so such replies are not logged.
                    if (jObj.optInt("m") == 1){
                        System.out.println("patchdev - getDownloadUrl - "+response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("error:" + error.getMessage());
            }
        });
    }

    /** 用旧版本apk与补丁包合成新版本apk（native实现） */
    public static native int patch(String oldApkPath, String newApkPath, String patchPath);

}
