/*
 * Runs the startup update check and keeps first-install state. Constructing it reads the installed
 * version code and asks GeneralService for the latest version. The callback either posts an
 * AppUpdateAvailableEvent on the app event bus, forced or optional, or increments the pending
 * update counter to skip this prompt. Optional prompts appear only when that counter is -1 or at
 * least 3, and VersionUpdateDialogFragment changes it through Pref when the user answers. Static
 * helpers expose the version code, the version name and a combined label.
 */
package com.zennero.Zennero.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.events.AppUpdateAvailableEvent;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.GeneralService;
import com.zennero.Zennero.network.endpoint.VersionEndPoint;
import com.zennero.Zennero.unit.ZenneroError;

import timber.log.Timber;

public class InstallManager {

    private final SharedPreferences pref;
    private static final String FIRST_INSTALL_KEY = "first_install_33";

    public InstallManager(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);

        final int installedVersion = getVersionCode();

        Timber.tag(getClass().getSimpleName());
        Timber.i("Current Version : %d", installedVersion);
        Timber.i("checking any update version from server...");

        // -1 means the package info lookup failed, and then no request is made.
        if (installedVersion != -1) {
            GeneralService.with().checkVersion(installedVersion, new ApiServiceDelegate<VersionEndPoint>() {
                @Override
                public void success(VersionEndPoint object) {

                    // A forced update is announced whatever version the server returns. An
                    // optional one is announced only when the server version is above the
                    // installed one.
                    if (object.forceUpdate) {
                        notifyForceUpdate(object.version, object.changeLog);
                    } else if (object.version > installedVersion){
                        int counter = Pref.getPendingUpdateCounter();
                        // Example: with counter 1, one check skips and raises it to 2, the next
                        // raises it to 3, and the check after that posts the event.
                        if (counter >= 3 || counter == -1) {
                            notifyUpdateAvailable(object.version, object.changeLog);
                        } else {
                            skipUpdate();
                        }
                    }
                }

                @Override
                public void error(ZenneroError error) {
                    // ignore the error
                }
            });
        }
    }

    private void skipUpdate() {
        Pref.incrementPendingUpdateCounter();
    }

    private void notifyForceUpdate(int latestVersionCode, String changeLog) {
        AppController.getInstance().getEventBus().post(
                new AppUpdateAvailableEvent(latestVersionCode, changeLog, true));
    }

    private void notifyUpdateAvailable(int latestVersionCode, String changeLog) {
        AppController.getInstance().getEventBus().post(
                new AppUpdateAvailableEvent(latestVersionCode, changeLog));
    }

    public boolean isFirstInstall(){
        // Reads true until install() has stored false; apply writes to disk asynchronously, but
        // later reads through pref see the new value at once.
        return pref.getBoolean(FIRST_INSTALL_KEY, true);
    }

    public void install(){
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(FIRST_INSTALL_KEY, false);
        edit.apply();
    }

    public static int getVersionCode() {
        int versionCode;
        try {
            versionCode = AppController.getInstance().getPackageManager()
                    .getPackageInfo(AppController.getInstance().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e,"exception in version code");
            versionCode = -1;
        }
        return versionCode;
    }


    public static String getVersionName() {
        String versionName;
        try {
            versionName = AppController.getInstance().getPackageManager()
                    .getPackageInfo(AppController.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "exception in version name");
            versionName = "";
        }

        return versionName;
    }

    public static String getFormatedVersionIdentifier() {
        // Example: name "1.4" and code 12 give "1.4 Build 12"; on a lookup failure the label
        // becomes " Build -1".
        return getVersionName() + " Build " + getVersionCode();
    }

}
