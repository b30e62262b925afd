package com.king.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.king.logging.Logging;
import com.king.sdk.core.KsdkCoreActivityHelper;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Wraps GCM registration. The registration ID is cached in the private "RegistrationId"
 * preferences, together with the app version code it was obtained under.
 */
public class GCMSystem
{
	static private final String REG_ID_PREFERENCES = "RegistrationId";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
  	private static final String TAG = GCMSystem.class.getSimpleName();
	public static String GCM_SENDER_ID = "";

	private static GCMServiceLifeCycleHelper mLifeCycleHelper = null;
  	  
	@UsedByNativeCode
	public static synchronized void initialize(String senderId)
	{		
		// Stored before anything else because registerInBackground reads it later, on a background
		// thread.
		GCM_SENDER_ID = senderId;
		
		if(isSupported())
		{
			// Check if app was updated; if so, it must clear the registration ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			String regId = getRegistrationId();
			// Empty means nothing is stored or the app version changed. Registration then runs
			// asynchronously, so onDeviceIdRegistered fires later from a worker thread.
			if (regId.isEmpty())
			{
				registerInBackground();
			}
			else
			{
				// A cached ID is reported at once, the same way a fresh registration is.
				GCMIntentService.regId = regId;
				PushNotificationSystem.onDeviceIdRegistered(regId);
			}

			// initialize can run more than once; only the first call creates the helper.
			if (null == mLifeCycleHelper)
			{
				mLifeCycleHelper = new GCMServiceLifeCycleHelper();  // Keep life cycle support
			}
			else
			{
				Logging.logInfo(TAG, "GCMServiceLifeCycleHelper already created");
			}
		}
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private static String getRegistrationId()
	{
		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty())
		{
			Logging.logInfo(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion) {
			Logging.logInfo(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}
	
	/**
	   * @return Application's {@code SharedPreferences}.
	   */
	private static SharedPreferences getGCMPreferences()
	{
		// Needs the core activity to be set; every preference read and write goes through this
		// file.
		return KsdkCoreActivityHelper.getInstance().getActivity().getSharedPreferences(REG_ID_PREFERENCES, Context.MODE_PRIVATE);
	}

	@UsedByNativeCode
	public static boolean isSupported()
	{
		// A failed reflective lookup yields -1, which is not SUCCESS, so this reports unsupported.
		int result = isGooglePlayServicesAvailable();
		if (result != ConnectionResult.SUCCESS)
		{
			String logString = "GMS is not supported on this device. Result Code: " + result;
			Logging.logInfo(TAG, logString);
		}
		return (result == ConnectionResult.SUCCESS);
	}

	@UsedByNativeCode
	public static boolean areNotificationsEnabled()
	{
		return Notifier.areNotificationsEnabled(KsdkCoreActivityHelper.getInstance().getActivity());
	}

	/**
	 * The ID is stored with the current version code so that getRegistrationId discards it after
	 * an app update. commit() blocks, but it only runs on the AsyncTask worker thread.
	 */
	private static void storeRegistrationId(String regId)
	{
		final SharedPreferences prefs = getGCMPreferences();
		int appVersion = getAppVersion();
		Logging.logInfo(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	private static int isGooglePlayServicesAvailable()
	{
		// Looked up by reflection so builds without Play Services still run; any failure leaves
		// the result at -1.
		final String GPS_UTILS_CLASS = "com.google.android.gms.common.GooglePlayServicesUtil";
		int returnCode = -1;
		try
		{
			Class<?> gpsUtil = Class.forName(GPS_UTILS_CLASS);
	        Method getIsGooglePlayServicesAvailableMethod = gpsUtil.getMethod("isGooglePlayServicesAvailable", Context.class);
			// The method is static, so the receiver passed to invoke is ignored.
			returnCode = (Integer)getIsGooglePlayServicesAvailableMethod.invoke(gpsUtil, KsdkCoreActivityHelper.getInstance().getActivity());
			if (returnCode != ConnectionResult.SUCCESS) {
				Logging.logInfo(TAG, "Google Play Services is not available. Return Code: " + returnCode);
			}
		}
		catch(Exception e)
		{
			Logging.logException("Google Play Services is not available or is not properly configured for the game. " +
					"So can't be used. Should not a problem for devices without google play services installed or version that don't need google play, like China or Amazon builds.", e);
		}
		return returnCode;
	}

	private static void registerInBackground()
	{
		// On older Android versions an AsyncTask must be created and executed on the main thread,
		// hence the hop.
		KsdkCoreActivityHelper.getInstance().getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params)
					{
						try
						{
						    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(KsdkCoreActivityHelper.getInstance().getActivity());
	
					    	// Blocking network call; it must stay off the main thread.
					    	String registrationId = gcm.register(GCM_SENDER_ID);

							// The ID is published before it is persisted. On IOException nothing
							// is stored, so the next initialize registers again.
							GCMIntentService.regId = registrationId;
							PushNotificationSystem.onDeviceIdRegistered(registrationId);

							storeRegistrationId(registrationId);

						}
						catch (IOException e)
						{
							// Failure is only logged; no retry is scheduled here.
							String logString = "Fail to get the RegistrationId";
							Logging.logInfo(TAG, logString);
						}
				        return null;
				    }
				}.execute(null, null, null);
			}
		});

	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion()
	{
		// A missing entry for the app's own package is turned into an unchecked exception.
		try
		{
			PackageInfo packageInfo =
				KsdkCoreActivityHelper.getInstance().getActivity().getPackageManager().getPackageInfo(KsdkCoreActivityHelper.getInstance().getActivity().getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	  
}
