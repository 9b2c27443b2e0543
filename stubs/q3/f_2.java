// Stand-in for Google Mobile Ads' AdSize: a() gives the anchored adaptive banner size for a width
// in dp, 50 dp high.
package q3;

import android.content.Context;

public class f_2 {
    private final int width;
    private final int height;

    private f_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static f_2 a(Context context, int width) {
        return new f_2(width, 50);
    }
}
