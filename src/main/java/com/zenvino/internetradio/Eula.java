package com.zenvino.internetradio;

import android.app.Activity;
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
