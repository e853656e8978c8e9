/*
 * Receives media-button broadcasts, maps the key code of the attached key event to a command name,
 * and writes that name to the debug log under the tag KeyReceiver.
 */
package com.zenvino.internetradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class HeadsetMusicControl extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String intentAction = intent.getAction();
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) 
		{
		    return;
		}
		
		KeyEvent keyEvent = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
		int keyCode = keyEvent.getKeyCode();
		String data = null;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP :
				data = "VOL UP";
				break;
				
			case KeyEvent.KEYCODE_VOLUME_DOWN :
				data = "VOL DOWN";
				break;
				
			// The headset hook and the play/pause key share one command name.
			case KeyEvent.KEYCODE_HEADSETHOOK : 
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				data = "PLAY PAUSE";
				break;
				
			case KeyEvent.KEYCODE_MEDIA_STOP:
				data = "STOP";
				break;
				
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				data = "NEXT";
				break;
				
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				data = "PREVIOUS";
				break;

			// Any other key code returns without logging, so data is never null at the log call.
			default:
				return;
		}
		
		Log.d("KeyReceiver", data);
		
	}
	
	
	

}
