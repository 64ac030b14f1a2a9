// Stand-in for image-chooser's ImageChooserManager (com.kbeanie.imagechooser is not served).
// choose() starts the gallery (291) or camera (294) intent; submit() puts the picked image in a local file for the listener.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

    private static final int CHOOSE_IMAGE = 291;
    private static final int CAPTURE_PICTURE = 294;

    private final Activity activity;
    private final int type;
    private final String folderName;
    private ImageChooserListener listener;
    private String filePath;

    /**
     * @param type 291 picks an image from the gallery, 294 takes a picture with the camera
     * @param folderName folder (under the app's pictures folder) that receives the image files
     * @param shouldCreateThumbnails no thumbnails are made by this stand-in
     */
    public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
        this.folderName = folderName;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the chooser for result with the chooser type as request code. For the camera it
     * returns the path submit() will write the picture to (keep it for reinitialize()); for the
     * gallery it returns null.
     */
    public String choose() {
        if (listener == null) {
            throw new IllegalArgumentException("ImageChooserListener cannot be null");
        }
        if (type != CHOOSE_IMAGE && type != CAPTURE_PICTURE) {
            throw new IllegalArgumentException("Cannot choose an image with chooser type " + type);
        }
        if (type == CHOOSE_IMAGE) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, CHOOSE_IMAGE);
            filePath = null;
        } else {
            // No EXTRA_OUTPUT: a file: Uri may not leave the app and there is no FileProvider, so
            // the camera returns its picture as a Bitmap in the "data" extra, saved by submit().
            File picture = newImageFile(".jpg");
            try {
                picture.createNewFile(); // holds the name until submit() fills it
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot create " + picture, e);
            }
            filePath = picture.getAbsolutePath();
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE_PICTURE);
        }
        return filePath;
    }

    /** Restores the camera output path that choose() returned before the activity was recreated. */
    public void reinitialize(String path) {
        this.filePath = path;
    }

    /**
     * Takes the result of the chooser started by choose(). An image Uri (content: or file:, from
     * the gallery or a camera that returns one) is copied into a new file; the camera's "data"
     * Bitmap is saved as JPEG to the path choose() returned. The listener hears onImageChosen or
     * onError before this returns.
     */
    public void submit(int requestCode, Intent data) {
        if (requestCode != type) {
            fail("Request code " + requestCode + " does not match chooser type " + type);
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri != null) {
            copy(uri);
            return;
        }
        if (type == CAPTURE_PICTURE) {
            Object extra = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
            if (extra instanceof Bitmap) {
                save((Bitmap) extra);
            } else {
                fail("The camera returned no picture");
            }
            return;
        }
        fail("No image was chosen");
    }

    private void copy(Uri uri) {
        String extension = ".jpg";
        String mimeType = activity.getContentResolver().getType(uri);
        if (mimeType != null) {
            String known = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (known != null) {
                extension = "." + known;
            }
        }
        File target = newImageFile(extension);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                fail("Cannot open " + uri);
                return;
            }
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            out = null;
        } catch (IOException | SecurityException e) {
            target.delete();
            fail("Cannot read the chosen image: " + e.getMessage());
            return;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        filePath = target.getAbsolutePath();
        chosen(filePath);
    }

    private void save(Bitmap picture) {
        File target = filePath != null ? new File(filePath) : newImageFile(".jpg");
        File folder = target.getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            if (!picture.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("JPEG encoding failed");
            }
            out.close();
            out = null;
        } catch (IOException e) {
            target.delete();
            fail("Cannot save the picture: " + e.getMessage());
            return;
        } finally {
            closeQuietly(out);
        }
        filePath = target.getAbsolutePath();
        chosen(filePath);
    }

    private File newImageFile(String extension) {
        File base = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            base = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        File folder = new File(base, folderName == null ? "" : folderName);
        folder.mkdirs();
        String name = "IMG_" + System.currentTimeMillis();
        File file = new File(folder, name + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "_" + i + extension);
        }
        return file;
    }

    private void chosen(String path) {
        if (listener != null) {
            listener.onImageChosen(new ChosenImage(path));
        }
    }

    private void fail(String reason) {
        if (listener != null) {
            listener.onError(reason);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing more to do
            }
        }
    }
}
