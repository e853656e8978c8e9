/*
 * Displays the nosd layout when created and has no other behaviour.
 */
package com.zenvino.internetradio;

import android.app.Activity;
import android.os.Bundle;

// Shows the no-SD-card screen
public class InsertSD extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nosd);
	}
}
