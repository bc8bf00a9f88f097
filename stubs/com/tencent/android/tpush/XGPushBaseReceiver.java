// Stand-in for Tencent XG push's receiver base: hands the push service's broadcasts to the app's callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_TEXT_MESSAGE = "com.tencent.android.tpush.action.TEXT_MESSAGE";
    public static final String ACTION_NOTIFICATION_SHOWED = "com.tencent.android.tpush.action.NOTIFICATION_SHOWED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.tencent.android.tpush.action.NOTIFICATION_CLICKED";
    public static final String ACTION_REGISTER = "com.tencent.android.tpush.action.REGISTER";
    public static final String ACTION_UNREGISTER = "com.tencent.android.tpush.action.UNREGISTER";
    /** Extras: custom_content (JSON text), msg_id (long), title, content, action_type, activity, token, error_code (int). */
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content", EXTRA_MSG_ID = "msg_id", EXTRA_TITLE = "title",
            EXTRA_CONTENT = "content", EXTRA_ACTION_TYPE = "action_type", EXTRA_ACTIVITY = "activity",
            EXTRA_TOKEN = "token", EXTRA_ERROR_CODE = "error_code";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        if (ACTION_TEXT_MESSAGE.equals(action)) {
            onTextMessage(context, new XGPushTextMessage(intent));
        } else if (ACTION_NOTIFICATION_SHOWED.equals(action)) {
            onNotifactionShowedResult(context, new XGPushShowedResult(intent));
        } else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
            onNotifactionClickedResult(context, new XGPushClickedResult(intent));
        } else if (ACTION_REGISTER.equals(action)) {
            onRegisterResult(context, errorCode, new XGPushRegisterResult(intent));
        } else if (ACTION_UNREGISTER.equals(action)) {
            onUnregisterResult(context, errorCode);
        }
    }

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    /** The app sets no tags, so this stand-in never reports tag results. */
    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    /**
     * This stub's onReceive never calls this either, whereas the real receiver reports the outcome
     * of deleting a tag here.
     */
    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
}
