// Stand-in for Tencent XG push's pass-through message: what the text-message broadcast held.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushTextMessage {
    private final Intent intent;

    XGPushTextMessage(Intent intent) {
        this.intent = intent;
    }

    public String getCustomContent() {
        return intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
    }
}
