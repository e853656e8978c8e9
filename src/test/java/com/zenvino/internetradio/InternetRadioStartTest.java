package com.zenvino.internetradio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InternetRadioStartTest {

    @Test
    public void startShowsTheMainScreen() {
        InternetRadio activity = Robolectric.buildActivity(InternetRadio.class).setup().get();

        int[] buttons = {R.id.play_button, R.id.pause_button, R.id.stop_button,
                R.id.browse_net_button, R.id.manual_input_button};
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
    }
}
