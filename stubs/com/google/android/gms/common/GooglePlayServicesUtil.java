// Stand-in for the Google Play services availability checks (Play services cannot run on the JVM): the stand-in map needs no service, so it answers available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    public static final int SUCCESS = 0;

    private GooglePlayServicesUtil() {}

    public static int isGooglePlayServicesAvailable(Context context) { return SUCCESS; }

    /** Every failure code may be shown to the user. */
    public static boolean isUserRecoverableError(int code) { return code != SUCCESS; }

    public static Dialog getErrorDialog(int code, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services unavailable (code " + code + ")")
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
