/*
 * Builds and shows a title-less dialog with a transparent window background. Its content is a
 * centered vertical LinearLayout holding a ProgressBar and, only for a non-empty message, a white
 * TextView. show creates, configures and displays the dialog in one call and returns it, so the
 * caller can later call hideDialog; ShowDialog keeps the returned instance for that.
 */
package com.cyvaren.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A borderless progress dialog: a spinning ProgressBar with an optional message under it. The
 * view is built in code, so it needs no layout resource.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        // requestWindowFeature must come before setContentView, because Android rejects it once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        // Null and empty messages both skip the TextView, so ShowDialog's "" gives a spinner only.
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            layout.addView(text);
        }
        dialog.setContentView(layout);

        Window window = dialog.getWindow();
        if (window != null) {
            // Replacing the default dialog background leaves only the spinner and text visible;
            // getWindow may return null, hence the check.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * Dismisses the dialog if it is still showing; safe when its activity has already gone.
     */
    public void hideDialog() {
        // The isShowing check avoids a second dismiss, and the catch covers a dismiss whose window
        // has gone with its activity.
        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (IllegalArgumentException e) {
            // the window was already detached with its activity
        }
    }
}
