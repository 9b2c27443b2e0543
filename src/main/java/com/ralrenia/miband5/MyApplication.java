package com.ralrenia.miband5;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.onesignal.OneSignal;
import com.onesignal.a1_2;
import com.onesignal.g1_2;
import com.ralrenia.miband5.activities.MainActivity;

import q3.m_2;

/**
 * Application entry point that sets up Firebase and push notifications once per process.
 */
public class MyApplication extends MultiDexApplication {

    private void initOneSignal() {
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
        OneSignal.setNotificationOpenedHandler(result -> MyApplication.this.handleNotificationOpened(result));
        OneSignal.E1(true);
    }

    private void handleNotificationOpened(g1_2 result) {
        if ((result == null) || (result.d() == null)) {
            return;
        }
        a1_2 action = result.d();
        String linkOpen = action.e();
        Intent i;
        // A URL sent with the notification wins and opens in whatever app handles it; without one,
        // MainActivity opens only when action.b() is non-null.
        if (linkOpen != null) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkOpen));
        } else {
            if (action.b() == null) {
                return;
            }
            i = new Intent(getApplicationContext(), MainActivity.class);
        }
        // NEW_TASK is required because this starts from the application context; CLEAR_TASK drops
        // the existing task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        m_2.a(this);
        initOneSignal();
    }
}
