// Stand-in for UMeng's social SDK configuration (a sign-in/share service that can't be had here):
// it takes the app keys that MyApplication hands it and does nothing with them.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
