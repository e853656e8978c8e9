/*
 * Starts the main screen with the real player service bound and checks that it builds fully: the
 * five control buttons are shown with a non-empty label, and the channel name, link, seek bar and
 * both time fields exist.
 */
package com.zenvino.internetradio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class InternetRadioStartTest {

    @Test
    public void startShowsTheMainScreen() {
        ServiceController<RadioPlayerService> service = RadioTestSupport.bindRealService();
        ActivityController<InternetRadio> radio = RadioTestSupport.startRadio();
        InternetRadio activity = radio.get();

        int[] buttons = {R.id.play_button, R.id.pause_button, R.id.stop_button,
                R.id.browse_net_button, R.id.manual_input_button};
        // isShown needs the button and all its parents to be visible, so a hidden container fails
        // the check too.
        for (int id : buttons) {
            Button button = activity.findViewById(id);
            assertTrue(button.isShown());
            assertTrue(button.getText().length() > 0);
        }
        assertNotNull((TextView) activity.findViewById(R.id.channel_name));
        assertNotNull((TextView) activity.findViewById(R.id.channel_link));
        assertNotNull((SeekBar) activity.findViewById(R.id.seekbar_Horizontal));
        assertNotNull((TextView) activity.findViewById(R.id.currenttime));
        assertNotNull((TextView) activity.findViewById(R.id.totaltime));
        // Shuts the activity and the service down through the shared helper.
        RadioTestSupport.exit(radio, service);
    }
}
