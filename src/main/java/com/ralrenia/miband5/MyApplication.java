/*
 * Starts the app's shared services once per process and turns a tapped push notification into an
 * activity launch. onCreate sets up Firebase, vector drawables for AppCompat and Mobile Ads, then
 * configures OneSignal last. OneSignal's opened handler hands the tap to handleNotificationOpened,
 * which builds either a view intent for the notification's launch URL or an intent for
 * MainActivity.
 */
package com.ralrenia.miband5;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.onesignal.OneSignal;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.ralrenia.miband5.activities.MainActivity;

public class MyApplication extends MultiDexApplication {

    private void initOneSignal() {
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
        // The lambda runs for each notification the user taps, after initWithContext and setAppId
        // above have configured the SDK.
        OneSignal.setNotificationOpenedHandler(result -> MyApplication.this.handleNotificationOpened(result));
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true);
    }

    private void handleNotificationOpened(OSNotificationOpenedResult result) {
        if ((result == null) || (result.getNotification() == null)) {
            return;
        }
        OSNotification action = result.getNotification();
        String linkOpen = action.getLaunchURL();
        Intent i;
        // A URL sent with the notification wins and opens in whatever app handles it; without one,
        // MainActivity opens only when the additional data is non-null.
        if (linkOpen != null) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkOpen));
        } else {
            if (action.getAdditionalData() == null) {
                return;
            }
            i = new Intent(getApplicationContext(), MainActivity.class);
        }
        // NEW_TASK is required because startActivity is called on the Application, which is not an
        // Activity context; CLEAR_TASK discards any existing back stack so the opened screen
        // starts alone.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase is initialised here, before any activity exists, so MainActivity's later
        // FirebaseRemoteConfig.getInstance and FirebaseAnalytics.getInstance calls find it ready.
        FirebaseApp.initializeApp(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        MobileAds.initialize(this);
        initOneSignal();
    }
}
