// Stand-in for Google Mobile Ads' AdView (no ads service can be had here): a plain view that
// keeps its unit id and size; a load succeeds at once, and pause, resume and destroy are kept.
package q3;

import android.content.Context;
import android.widget.FrameLayout;

public class h_2 extends FrameLayout {
    private String adUnitId;
    private f_2 adSize;
    private boolean loaded;
    private boolean paused;
    private boolean destroyed;

    public h_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(f_2 adSize) {
        this.adSize = adSize;
    }

    /** loadAd. */
    public void b(e_2 request) {
        loaded = !destroyed;
    }

    /** destroy. */
    public void a() {
        destroyed = true;
        loaded = false;
    }

    /** pause. */
    public void c() {
        paused = true;
    }

    /** resume. */
    public void d() {
        paused = false;
    }
}
