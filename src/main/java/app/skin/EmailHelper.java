/*
 * Starts a mail app on a prefilled message. The address check, the optional cc and the caught
 * ActivityNotFoundException mean that a missing mail app or address never reaches the caller,
 * which gets only a log line.
 */
package app.skin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the user's mail app on a message to the app's makers.
 */
public class EmailHelper {
    private static EmailHelper instance;

    private EmailHelper() {
    }

    public static synchronized EmailHelper getInstance() {
        if (instance == null) {
            instance = new EmailHelper();
        }
        return instance;
    }

    /**
     * cc may be empty; without an address no mail is started.
     */
    public void sendEmail(Activity activity, String cc, String toEmail, String subject, String body) {
        if (activity == null || !StringHelper.getInstance().isNotEmpty(toEmail)) {
            return;
        }
        // ACTION_SENDTO with a bare mailto: URI lets only mail apps answer, so the recipients
        // travel in extras instead.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // EXTRA_EMAIL and EXTRA_CC take string arrays, so each single address is wrapped in one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail});
        if (StringHelper.getInstance().isNotEmpty(cc)) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.getInstance().error("No mail app: " + e.getMessage());
        }
    }
}
