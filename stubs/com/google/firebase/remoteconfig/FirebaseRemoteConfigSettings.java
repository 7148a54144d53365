// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which no registry serves here.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(long interval) {
        minimumFetchIntervalInSeconds = interval;
    }

    public static class Builder {
        /**
         * Starts at 0 here; Firebase's builder defaults to 12 hours.
         */
        private long interval;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            interval = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(interval);
        }
    }
}
