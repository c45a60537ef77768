/*
 * build copies the Builder's one flag into a final field.
 */
package com.umeng.cconfig;

/**
 * Stand-in for Umeng remote config's settings (not served on Maven Central).
 */
public class RemoteConfigSettings {
    final boolean autoUpdateModeEnabled;

    private RemoteConfigSettings(boolean autoUpdateModeEnabled) {
        this.autoUpdateModeEnabled = autoUpdateModeEnabled;
    }

    public static class Builder {
        private boolean autoUpdateModeEnabled;

        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            this.autoUpdateModeEnabled = enabled;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(autoUpdateModeEnabled);
        }
    }
}
