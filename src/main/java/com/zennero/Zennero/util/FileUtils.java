/*
 * File path helpers: cache file names under a ZenneroCache folder on external storage, timestamped
 * picture Uris in the public pictures folder, and the app's internal cache directory.
 */
package com.zennero.Zennero.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.zennero.Zennero.R;
import com.zennero.Zennero.core.AppController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    public static File generateCacheFile(String fileName){
        // Only builds the path, appending ".jpg", so "abc" maps to ZenneroCache/abc.jpg; the file
        // itself is not created.
        File file = new File(mkCache() + File.separator + fileName +".jpg");

        return file;
    }

    public static String mkCache(){
        File file =new File( Environment.getExternalStorageDirectory() + File.separator + "ZenneroCache");
        // mkdirs runs on every call, and an existing folder is left as it is.
        file.mkdirs();

        return file.getAbsolutePath();
    }
    public static Bitmap decodeBitmapFromFilePath(String filepath)
    {
        Bitmap bitmap=null;

        new File(filepath);

        return bitmap;
    }

    /* Builds a Uri for a new timestamped image file in the public pictures directory */
    public static Uri getOutputMediaFileUri() {
        if (isExternalStorageAvailable()) {
            String appName = AppController.getInstance().getString(R.string.app_name);
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), appName);

            // Returns null when storage is not mounted or the folder cannot be made. Names have
            // second precision with Locale.US digits, so two calls in the same second give the
            // same Uri. The image file itself is not created here.
            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
                Date now = new Date();
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now);
                File mediaFile;
                String path = mediaStorageDir.getPath() + File.separator;
                mediaFile = new File(path + "IMG_"+ timeStamp + ".jpg");

                return Uri.fromFile(mediaFile);
            }
        }

        return null;
    }

    private static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        else {
            return false;
        }
    }

    public static File getCacheDir() {
        // This is the internal app cache, separate from the external folder built by mkCache.
        return AppController.getInstance().getCacheDir();
    }
}
