// Stand-in for Firebase's FirebaseRemoteConfigSettings (the SDK is not served here): the
// settings hold nothing the remote config stand-in uses.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
