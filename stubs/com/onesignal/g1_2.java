// Stand-in for OneSignal's opened-notification result: d() is the notification that was tapped.
package com.onesignal;

public class g1_2 {
    private final a1_2 notification;

    public g1_2(a1_2 notification) {
        this.notification = notification;
    }

    public a1_2 d() {
        return notification;
    }
}
