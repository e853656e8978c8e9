/*
 * Handles cancelling of the cancelable EULA dialog, such as by the back key, by finishing the
 * stored activity.
 */
package com.zenvino.internetradio;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel listener that finishes the activity.
 */
final class EulaClosure3 implements DialogInterface.OnCancelListener
{
	Activity activity;
		
    @Override
    public void onCancel(DialogInterface dialog) {
	    Eula.access$000(activity);
	}
}
