// Stand-in for Google Mobile Ads' AdView (no ads service can be had here): a plain empty view;
// setting its unit id and size, loading, pausing, resuming and destroying it change nothing.
package q3;

import android.content.Context;
import android.widget.FrameLayout;

public class h_2 extends FrameLayout {

    public h_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(f_2 adSize) {
    }

    /** loadAd. */
    public void b(e_2 request) {
    }

    /** destroy. */
    public void a() {
    }

    /** pause. */
    public void c() {
    }

    /** resume. */
    public void d() {
    }
}
