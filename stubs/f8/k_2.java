// Stand-in for Firebase's FirebaseRemoteConfigSettings (the SDK is not served here): the
// settings hold nothing the remote config stand-in uses; b_2 is its builder, c() builds.
package f8;

public class k_2 {
    private k_2() {
    }

    public static class b_2 {
        public k_2 c() {
            return new k_2();
        }
    }
}
