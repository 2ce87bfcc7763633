/*
 * Carries the app id, channel, version name and key given to the Builder. When built, it derives
 * both device server URLs from ApiConfig's base URL. The fields are package-private, so only
 * app.device code reads them. Both URLs are fixed at build time, so a later change to ApiConfig's
 * base URL needs a new InitConfig.
 */
package app.device;

import configs.ApiConfig;

/**
 * What DeviceReporter needs: the app's id, channel, version and key, and the device servers (the
 * app's server, see ApiConfig).
 */
public final class InitConfig {
    final String appId;
    final String channel;
    final String versionName;
    final String appKey;
    final String baseUrl;
    final String backupBaseUrl;

    private InitConfig(Builder builder) {
        appId = builder.appId;
        channel = builder.channel;
        versionName = builder.versionName;
        appKey = builder.appKey;
        // The trailing slash makes relative paths such as udi in ApiService resolve under /device/
        // rather than replacing its last segment.
        baseUrl = ApiConfig.INSTANCE.baseUrl() + "/device/";
        backupBaseUrl = ApiConfig.INSTANCE.baseUrl() + "/device/backup/";
    }

    public static final class Builder {
        private final String appId;
        private final String channel;
        private final String versionName;
        private final String appKey;

        public Builder(String appId, String channel, String versionName, String appKey) {
            this.appId = appId;
            this.channel = channel;
            this.versionName = versionName;
            this.appKey = appKey;
        }

        public InitConfig build() {
            return new InitConfig(this);
        }
    }
}
