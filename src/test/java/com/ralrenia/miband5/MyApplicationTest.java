/*
 * Drives the app's notification-opened handling through OneSignal.openNotification, then reads
 * which activity Robolectric recorded as started to check which target each kind of notification
 * opens.
 */
package com.ralrenia.miband5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.onesignal.OneSignal;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.ralrenia.miband5.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    /**
     * Robolectric's application shadow records each started activity in order, and every
     * getNextStartedActivity call consumes one.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aTappedNotificationOpensItsLinkElseTheAppWhenItCarriesData() {
        // A notification carrying a launch URL starts a view intent for exactly that URL.
        OneSignal.openNotification(new OSNotificationOpenedResult(new OSNotification("https://faces.test/new", null)));
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://faces.test/new", link.getDataString());

        // With no URL but a data object, even an empty one, MainActivity is started instead.
        OneSignal.openNotification(new OSNotificationOpenedResult(new OSNotification(null, new JSONObject())));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With neither URL nor data nothing is started, so the next started activity is null.
        OneSignal.openNotification(new OSNotificationOpenedResult(new OSNotification(null, null)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
