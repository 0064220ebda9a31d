/*
 * Turns a Uri into a file-system path. file Uris give their path. On KitKat and later, document
 * Uris from the external storage, downloads and media providers are decoded from their document
 * id. Content Uris and the downloads and media cases are resolved through the _data column of the
 * content resolver.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 由选择文件返回的Uri得到本地文件路径, 得不到时为null
 */
public class PathUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "type:rest", e.g. "primary:DCIM/a.jpg" splits into "primary"
            // and "DCIM/a.jpg".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume is mapped; other volumes fall through to null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // "raw:" ids carry the full path after the colon.
                if ("raw".equals(split[0]) && split.length > 1) {
                    return split[1];
                }
                // Otherwise the last part must be a numeric download id for Long.valueOf.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(split[split.length - 1]));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri;
                // Any media type other than image or video is looked up as audio.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Selects the row whose _id is the part after the colon.
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        // Non-document content Uris query the resolver directly.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Asks only for the _data column and returns the first row's value.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (RuntimeException e) {
            LogUtils.d("getPath " + uri + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
