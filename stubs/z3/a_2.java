// Stand-in for Google Mobile Ads' InterstitialAd (no ads service can be had here): a load
// succeeds on the main thread, and a shown ad is dismissed at once, so the callbacks run.
package z3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import q3.e_2;
import q3.j_2;

public class a_2 {
    private j_2 fullScreenCallback;

    private a_2() {
    }

    /** load. */
    public static void a(Context context, String adUnitId, e_2 request, b_2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.b(new a_2()));
    }

    /** setFullScreenContentCallback. */
    public void b(j_2 callback) {
        fullScreenCallback = callback;
    }

    /** show. */
    public void d(Activity activity) {
        if (fullScreenCallback != null) {
            fullScreenCallback.b();
        }
    }
}
