/*
 * Handles the accept button of the EULA dialog: it stores the accepted flag in the preferences,
 * then calls onEulaAgreedTo if the activity implements Eula.OnEulaAgreedTo.
 */
package com.zenvino.internetradio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Click listener that records the EULA as accepted.
 */
final class EulaClosure implements DialogInterface.OnClickListener
{
    Activity activity;
	SharedPreferences preferences;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Eula.access$100(preferences);
        if (activity instanceof Eula.OnEulaAgreedTo) {
    		((Eula.OnEulaAgreedTo) activity).onEulaAgreedTo();
    	}
    }
    
}
