package com.zennero.Zennero.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.UserService;
import com.zennero.Zennero.network.endpoint.StandardEndPoint;
import com.zennero.Zennero.unit.ZenneroError;

import java.io.IOException;

import timber.log.Timber;

/**
 * Keeps this app's GCM registration ID in private preferences, tied to the app version code, and
 * reports it with a device ID to the backend.
 */
public class GcmManager {

	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "1.0.0";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private Context context;

	private GoogleCloudMessaging gcm;

	private String regid;

	public GcmManager(Context appContext) {
		this.context = appContext;
	}

	public void onCreate() {
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(context);
			regid = getRegistrationId(context);

			// Empty means no ID was stored or it belongs to another app version. A valid ID is
			// still resent to the backend on every start.
			if (regid.isEmpty()) {
				registerInBackground();
			} else {
				sendRegistrationIdToBackend();
			}
		} else {
			Timber.i("No valid Google Play Services APK found.");
		}
	}

	public void onResume() {
	}

	public void tryRegisterAgain() {
		// Same as at start: checks Play Services, then registers or resends the stored ID.
		onCreate();
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Timber.i("Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Timber.i("App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Timber.i("Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit() writes synchronously; here it runs on the registration task's worker thread.
		editor.commit();
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The preferences file is named after this class, so renaming the class starts from empty
		// preferences and forces a new registration.
		return context.getSharedPreferences(GcmManager.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		// Recoverable and unsupported results both return false, so no registration happens; only
		// the unsupported case is logged.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Timber.i("This device is not supported.");
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	@SuppressWarnings("unchecked")
	private void registerInBackground() {
		new AsyncTask<Void, Void, Void>() {
			String msg = "";

			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// register() blocks on the network, hence the background task. On IOException
					// nothing is stored, so the next onCreate still finds no ID and tries again.
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;

					// The backend receives the new ID before it is saved locally.
					sendRegistrationIdToBackend();

					// Persist the regID - no need to register again.
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void nothing) {
				Timber.i(msg);
			}
		}.execute(null, null, null);
	}

	private void sendRegistrationIdToBackend() {
		Timber.i("sendRegistration %s", "success");
		String unique_id = getDeviceUniqueId();
		UserService.with().registerNotification(regid, unique_id,
				new ApiServiceDelegate<StandardEndPoint>() {

					@Override
					public void success(StandardEndPoint object) {
						Timber.i("success register notification id");
					}

					@Override
					public void error(ZenneroError error) {
						Timber.e(error, "fail to register notification id");
					}
				});
	}

	private String getDeviceUniqueId() {
		String device_unique_id = "";

		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice;
			// Any exception, or no device ID (null), leaves the empty string: a null form field
			// would fail the request.
			tmDevice = tm.getDeviceId();
			if (tmDevice != null) {
				device_unique_id = tmDevice;
			}

		} catch (Exception e) {
			Timber.e(e, "exception to get device unique id");
		}

		return device_unique_id;
	}

}
