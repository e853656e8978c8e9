package com.zenvino.internetradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The class is responsible for the dialog that allows the user to 
 * create a custom radio link.
 */
public class CreateCustomLink extends Activity {
	
	private TextView promptView;
	private EditText channelNameEdit;
	private EditText customLinkEdit;
	private Button saveButton;
	/**
	 * Set to this activity in onCreate and used as the context for toasts shown from the
	 * listeners.
	 */
	private Context activityContext;
	
	TextWatcher channelNameWatcher =
		new TextWatcher () {

			@Override
			public void afterTextChanged(Editable editValue) { 
				
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			// Reads the whole field rather than s. For example, "  " disables saving, while "Jazz
			// FM" enables it unless findChannelId finds a stored row with that exact name; then
			// saving is disabled again and a duplicate-name toast is shown.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String channelName = channelNameEdit.getText().toString();
				if(channelName.trim().length() == 0) {
					saveButton.setEnabled(false);
				}
				else {
					saveButton.setEnabled(true);
					int id = findChannelId(channelName);
					if(id >= 0) {	//there is a duplicate entry in database
						
						saveButton.setEnabled(false);
						Toast.makeText(activityContext, R.string.duplicate_channel_msg, Toast.LENGTH_SHORT).show();
					}
					else saveButton.setText(R.string.play_button);
				}
				
			}
			
		};
		
	/**
	 * Returns the _ID of the first row whose channel column equals the name, or -1 when the cursor
	 * is null or empty; any value of zero or more counts as a duplicate.
	 */
	private int findChannelId(String channelName) {
        Cursor cursor = MusicUtils.query(CreateCustomLink.this, Constants.CONTENT_URI, new String[]{Constants._ID},
        		Constants.CHANNEL + "=?", new String[]{channelName}, Constants.CHANNEL);
        int id = -1;
        if(cursor != null) {
        	cursor.moveToFirst();
        	if (!cursor.isAfterLast()) {
        		id = cursor.getInt(0);
        	}
        	cursor.close();
        }
        return id;
	}
	
	private View.OnClickListener saveClickListener = 
		new View.OnClickListener() {
			
			public void onClick(View v) {
				
				String channelName = channelNameEdit.getText().toString();
				String linkName = customLinkEdit.getText().toString();
				// Only the link's length is checked here, because the save button stays disabled
				// while the name is blank.
				if((linkName != null) && (channelName != null) && (linkName.length() > 0)) {
				
					if(!linkName.startsWith("http://") && !linkName.startsWith("https://")) {
						linkName = "http://" + linkName;
					}
					returnResult(channelName, linkName);
				}
				else {
					Toast.makeText(activityContext, R.string.empty_channel_name_msg, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
	/**
	 * The name goes back under the "channel" key and the link under "url", with RESULT_OK.
	 */
	private void returnResult(String channelName, String linkName) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(Constants.CHANNEL, channelName);
		resultIntent.putExtra("url", linkName);
        setResult(RESULT_OK, resultIntent);
        finish();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        activityContext = CreateCustomLink.this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_custom_link);
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        promptView = (TextView) findViewById(R.id.prompt);
        channelNameEdit = (EditText) findViewById(R.id.channel_name);
        customLinkEdit = (EditText) findViewById(R.id.custom_link);
        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(saveClickListener);
        // Stays disabled until the watcher sees a non-blank, unused channel name.
        saveButton.setEnabled(false);
        channelNameEdit.requestFocus();
        // Cancel button
        ((Button) findViewById(R.id.cancel)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                    	finish();
                    }
                });
        channelNameEdit.addTextChangedListener(channelNameWatcher);
        
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        channelNameEdit.removeTextChangedListener(channelNameWatcher);
    }
	
	@Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
	
	

}
