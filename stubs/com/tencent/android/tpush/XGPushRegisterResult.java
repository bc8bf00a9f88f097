// Stand-in for Tencent XG push's registration result: the device token the broadcast held.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushRegisterResult {
    private final Intent intent;

    XGPushRegisterResult(Intent intent) {
        this.intent = intent;
    }

    public String getToken() {
        return intent.getStringExtra(XGPushBaseReceiver.EXTRA_TOKEN);
    }
}
