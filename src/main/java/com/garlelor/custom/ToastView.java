package com.garlelor.custom;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** The app's toast: a short message shown in the middle of the screen. */
public class ToastView {
    public static void showToast(Context context, String text, int duration) {
        // The application context, so the toast does not hold the activity.
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        // Centred instead of the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
