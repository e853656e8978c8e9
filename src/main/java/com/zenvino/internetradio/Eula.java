package com.zenvino.internetradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

/**
 * Helpers for the EULA dialog.
 */
class Eula {

    /**
     * Callback for when the user interacts with the EULA dialog.
     */
    interface OnEulaAgreedTo {
        /**
         * Called when the user has accepted the EULA and wants to proceed.
         */
        public abstract void onEulaAgreedTo();
    }

    /**
     * Shows the EULA dialog unless it was accepted before; returns whether it was accepted.
     */
    static boolean show(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("eula", Activity.MODE_PRIVATE);
        if (preferences.getBoolean("eula.accepted", false)) {
            return true;
        }
        EulaClosure accept = new EulaClosure();
        accept.activity = activity;
        accept.preferences = preferences;
        EulaClosure2 refuse = new EulaClosure2();
        refuse.activity = activity;
        EulaClosure3 cancel = new EulaClosure3();
        cancel.activity = activity;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.eula_title)
                .setMessage(R.string.eula_text)
                .setCancelable(true)
                .setPositiveButton(R.string.eula_accept, accept)
                .setNegativeButton(R.string.eula_refuse, refuse)
                .setOnCancelListener(cancel)
                .create()
                .show();
        return false;
    }

    /**
     * Lets the EULA listener classes finish the activity through a package-visible entry point.
     */
    static void access$000(Activity activity) {
        finishActivity(activity);
    }

    /**
     * Lets the accept listener persist acceptance through a package-visible entry point.
     */
    static void access$100(SharedPreferences preferences) {
        saveEulaAccepted(preferences);
    }
    
    private static void saveEulaAccepted(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        // Records acceptance under the "eula.accepted" preference key; reads of this flag must use
        // the same key.
        editor.putBoolean("eula.accepted", true);
        editor.commit();
    }

    private static void finishActivity(Activity activity) {
        activity.finish();
    }

}
