/*
 * Resolves an image Uri to a file path string. A content Uri is answered by querying the content
 * resolver for the media store's DATA column. Any other scheme returns the Uri's own path.
 */
package com.zennero.Zennero.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageFileUtils {

    /**
     * The file path of an image Uri: the path of a file Uri, or the stored path of a content Uri
     * from the media store (null when it has none).
     */
    public static String getPath(Context context, Uri uri) {
        // With the literal first, a Uri whose scheme is null goes to the getPath branch instead of
        // throwing.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = null;
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                // An empty result leaves path null.
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
            return path;
        }
        return uri.getPath();
    }
}
