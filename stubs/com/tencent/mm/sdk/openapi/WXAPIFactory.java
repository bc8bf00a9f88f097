// Stand-in for the old WeChat SDK's WXAPIFactory (billing, not rebuilt): its IWXAPI pays nothing,
// answers unpaid (false) and keeps the last request for a test to read.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static Object lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return req -> {
            lastReq = req;
            return false;
        };
    }
}
