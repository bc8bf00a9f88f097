// Stand-in for Tencent XG push's clicked-notification result: action type 0 clicked, 2 cleared.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {
    private final Intent intent;

    XGPushClickedResult(Intent intent) {
        this.intent = intent;
    }

    public String getCustomContent() {
        return intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
    }

    public long getActionType() {
        return intent.getLongExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0L);
    }
}
