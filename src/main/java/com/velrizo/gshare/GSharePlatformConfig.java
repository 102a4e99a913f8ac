/*
 * The platforms an engine shares to: each has its type, and WeChat's also holds its app id.
 */
package com.velrizo.gshare;

public class GSharePlatformConfig {

    public static class GSharePlatform {
        private final GSharePlatformType platformType;

        public GSharePlatform(GSharePlatformType platformType) {
            this.platformType = platformType;
        }

        public GSharePlatformType getPlatformType() {
            return platformType;
        }
    }

    public static class GShareWeiXinPlatform extends GSharePlatform {
        private String appID;

        public GShareWeiXinPlatform(GSharePlatformType platformType) {
            super(platformType);
        }

        public String getAppID() {
            return appID;
        }

        public void setAppID(String appID) {
            this.appID = appID;
        }
    }
}
