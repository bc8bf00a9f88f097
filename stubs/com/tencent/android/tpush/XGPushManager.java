// Stand-in for Tencent XG push's XGPushManager (push service, not rebuilt): registration
// succeeds at once, with the account as its data.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (callback != null) {
            // Answers at once with the account, whereas the real service answers later with the
            // device token.
            callback.onSuccess(account, 0);
        }
    }
}
