/*
 * An immutable settings object made through Builder. Auto-update defaults to false, and the field
 * is visible only inside the package.
 */
package com.zenratra.sdk.cconfig;

public class RemoteConfigSettings {
    final boolean autoUpdateModeEnabled;

    private RemoteConfigSettings(boolean autoUpdateModeEnabled) {
        this.autoUpdateModeEnabled = autoUpdateModeEnabled;
    }

    public static class Builder {
        private boolean autoUpdate;

        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            autoUpdate = enabled;
            return this;
        }

        /**
         * Each build returns a new object, so the builder can be reused.
         */
        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(autoUpdate);
        }
    }
}
