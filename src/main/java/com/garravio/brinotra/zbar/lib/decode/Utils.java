/*
 * Turns a picture Uri into a file path by reading the media store's DATA column. file Uris need no
 * lookup, media-document Uris are mapped to an image row by id, other document Uris give null, and
 * any other Uri is queried as it stands.
 */
package com.garravio.brinotra.zbar.lib.decode;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class Utils {

    /**
     * Uri 对应的图片文件路径：file 地址直接取路径，媒体库和媒体文档地址查 DATA 列，其他文档地址返回 null
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        // Document Uris exist only from KitKat on, so older versions skip this branch and query
        // the Uri as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (!"com.android.providers.media.documents".equals(uri.getAuthority())) {
                return null;
            }
            // 文档id形如 "image:123"
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + "=?";
            // For "image:123" the split gives ["image", "123"], and the last part, "123", becomes
            // the _ID argument; an id with no colon is used whole.
            selectionArgs = new String[]{split[split.length - 1]};
        }
        String result = null;
        // Outside the document branch the selection and its arguments stay null, so the Uri itself
        // names the row whose DATA column is read.
        Cursor cursor = context.getContentResolver().query(contentUri,
                new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
        // A null cursor or one with no rows leaves the result null; getColumnIndexOrThrow throws
        // when the provider has no DATA column.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return result;
    }
}
