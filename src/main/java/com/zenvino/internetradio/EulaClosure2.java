/*
 * Handles the refuse button of the EULA dialog by finishing the stored activity, leaving
 * acceptance unrecorded.
 */
package com.zenvino.internetradio;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Click listener that finishes the activity.
 */
final class EulaClosure2 implements DialogInterface.OnClickListener 
{
    Activity activity;
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Eula.access$000(activity);
    }
}
