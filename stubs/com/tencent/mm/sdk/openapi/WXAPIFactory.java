// Stand-in for the old WeChat SDK's WXAPIFactory (billing, not rebuilt): its IWXAPI pays nothing and
// answers unpaid (false).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return req -> false;
    }
}
