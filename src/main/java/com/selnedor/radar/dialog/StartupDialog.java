/*
 * show() reads one boolean in the "Settings" preferences and never sets it, so the dialog
 * reappears on every start until markShown() stores true.
 */
package com.selnedor.radar.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;

/**
 * Shows the rating dialog at start until the user has rated or cancelled it once.
 */
public class StartupDialog {

    private static final String PREFS = "Settings";
    private static final String KEY_SHOWN = "rating_dialog_shown";

    public void show(Activity activity, FragmentManager fragmentManager) {
        if (!activity.getSharedPreferences(PREFS, 0).getBoolean(KEY_SHOWN, false)) {
            RatingDialog.createInstance().show(fragmentManager, "rating_dialog");
        }
    }

    public static void markShown(Activity activity) {
        // apply writes in the background but updates the in-memory preferences at once, so a later
        // show() in the same process already sees the flag.
        activity.getSharedPreferences(PREFS, 0).edit().putBoolean(KEY_SHOWN, true).apply();
    }

    public static void rateApp(Activity activity) {
        // Opens this app's store page through a market: URI built from the package name.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
