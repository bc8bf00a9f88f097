/*
 * Builds a dialog whose title, text, cancel visibility and listeners come from chained setters.
 * The stored values are applied in onCreate, and a button press either calls its listener or
 * dismisses the dialog.
 */
package com.garlelor.update.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elvarex.bly.R;

/** An alert with a title, a text, a confirm button and an optional cancel button. */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
    /**
     * Only this type shows the warning frame; every other value hides it.
     */
    public static final int WARNING_TYPE = 3;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final int type;
    private String title, content;
    private boolean showCancel;
    private OnSweetClickListener confirmListener, cancelListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        type = alertType;
    }

    /**
     * Dialog.onCreate runs the first time the dialog is shown, so the setters must be called
     * before show() for their values to appear.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sweet_alert_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Views marked GONE take no space, so a hidden frame or cancel button does not leave a
        // gap.
        findViewById(R.id.warning_frame).setVisibility(type == WARNING_TYPE ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.title_text)).setText(title);
        ((TextView) findViewById(R.id.content_text)).setText(content);
        findViewById(R.id.cancel_button).setVisibility(showCancel ? View.VISIBLE : View.GONE);
        findViewById(R.id.confirm_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    public SweetAlertDialog setTitleText(String text) {
        title = text;
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        content = text;
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean isShow) {
        showCancel = isShow;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the confirm button is treated as cancel.
        OnSweetClickListener listener = v.getId() == R.id.confirm_button ? confirmListener : cancelListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            // When a listener is set, the dialog stays open until that listener dismisses it.
            dismiss();
        }
    }
}
