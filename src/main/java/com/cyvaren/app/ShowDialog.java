/*
 * Shows and hides one shared ProgressHUD for the app. show finds the Activity behind the given
 * Context and creates a HUD there unless one is already showing. hide dismisses whatever HUD the
 * static field holds, so show and hide may run on different ShowDialog instances. Both do nothing
 * when passed false.
 */
package com.cyvaren.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * The app-wide progress HUD. A screen shows it through one instance and hides it through
 * another, so the shown HUD is kept in the static progressHUD.
 */
public class ShowDialog {

    public static ProgressHUD progressHUD;

    private final Context context;

    public ShowDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows the HUD when showProgress is true, unless one is already showing or there is no live
     * activity to show it on.
     */
    public void show(boolean showProgress) {
        if (!showProgress) {
            return;
        }
        // Overlapping show calls therefore share one HUD, and the first hide dismisses it.
        if (progressHUD != null && progressHUD.isShowing()) {
            return;
        }
        // A dialog needs an activity window, so ProgressHUD.show gets the activity found here, not
        // the raw context.
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        progressHUD = ProgressHUD.show(activity, "", false, null);
    }

    public void hide(boolean showProgress) {
        if (!showProgress) {
            return;
        }
        // The field keeps the last HUD even when dismissed: some screens call
        // ShowDialog.progressHUD.hideDialog() directly.
        if (progressHUD != null) {
            progressHUD.hideDialog();
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers, such as a theme wrapper, until it reaches an Activity; an
        // application context or a plain Context ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
