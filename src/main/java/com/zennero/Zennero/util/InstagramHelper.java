/*
 * Builds share intents aimed at the Instagram package, guarded by verificaInstagram, which asks
 * the package manager whether that package exists. When it is not installed, both share methods
 * return without doing anything.
 */
package com.zennero.Zennero.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zennero.Zennero.R;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.network.SBUser;

import java.io.File;

public class InstagramHelper {

    public static void promoteOnInstagram(Context context) {

        if (verificaInstagram()) {

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The caption includes the username of SBUser.currentUser(). The image is a bundled
            // drawable addressed by its resource id through an android.resource Uri.
            String captionText = "Come join and follow me on #Zennero now! @" + SBUser.currentUser().getUsername();
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, captionText);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Meet new friends on Zennero, #zennero");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.instagram_share_image));
            // setPackage restricts the send to that one app, and startActivity is reached only
            // after the install check above.
            shareIntent.setPackage("com.instagram.android");
            context.startActivity(shareIntent);

        }
    }

    public static void shareVideo(Context context, File file, String captionText)
    { String type = "video/*";
        String mediaPath = file.getAbsolutePath();
        Intent share = new Intent(Intent.ACTION_SEND);

        if (verificaInstagram()) {

            share.setType(type);
            share.setPackage("com.instagram.android");
            File media = new File(mediaPath);
            Uri uri = Uri.fromFile(media);

            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_TEXT, captionText);

            // The chooser wraps an intent already bound to Instagram by setPackage. The video is
            // passed as a file Uri of the given file.
            context.startActivity(Intent.createChooser(share, "Share to"));
        }

    }

    public static boolean verificaInstagram() {
        boolean instalado = false;
        try {
            // throws NameNotFoundException if Instagram is not installed
            AppController.getInstance().getPackageManager().getApplicationInfo("com.instagram.android", 0);
            instalado = true;
        } catch (PackageManager.NameNotFoundException e) {
            instalado = false;
        }
        return instalado;

    }
}
