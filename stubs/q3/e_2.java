// Stand-in for Google Mobile Ads' AdRequest: it holds nothing; a_2 is its builder, c() builds.
package q3;

public class e_2 {
    private e_2() {
    }

    public static class a_2 {
        public e_2 c() {
            return new e_2();
        }
    }
}
