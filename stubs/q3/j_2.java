// Stand-in for Google Mobile Ads' FullScreenContentCallback: b() when the ad is dismissed, c()
// when it fails to show.
package q3;

public abstract class j_2 {
    public void b() {
    }

    public void c(a_2 adError) {
    }
}
