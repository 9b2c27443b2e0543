// Stand-in for Google Mobile Ads' AdSize: a() gives the anchored adaptive banner size for a width
// in dp, which the stand-in banner does not use.
package q3;

import android.content.Context;

public class f_2 {

    private f_2() {
    }

    public static f_2 a(Context context, int width) {
        return new f_2();
    }
}
