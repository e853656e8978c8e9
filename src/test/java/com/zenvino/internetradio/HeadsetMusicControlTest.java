/*
 * Checks that media-button broadcasts are logged under the "KeyReceiver" tag. One test goes
 * through the broadcast path to the app's own receiver; the other calls
 * HeadsetMusicControl.onReceive directly with mixed input.
 */
package com.zenvino.internetradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeadsetMusicControlTest {

    /**
     * Builds an ACTION_MEDIA_BUTTON intent carrying a key-down event for the given key code.
     */
    private static Intent button(int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private static List<String> logged() {
        List<String> keys = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KeyReceiver")) {
            keys.add(item.msg);
        }
        return keys;
    }

    @Test
    public void headsetButtonReachesTheRegisteredReceiver() {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app, and idling the main looper runs the receiver
        // before the log is read.
        app.sendBroadcast(button(KeyEvent.KEYCODE_HEADSETHOOK).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("PLAY PAUSE"), logged());
    }

    @Test
    public void logsMediaKeysAndIgnoresEverythingElse() {
        Context app = RuntimeEnvironment.getApplication();
        HeadsetMusicControl receiver = new HeadsetMusicControl();
        receiver.onReceive(app, button(KeyEvent.KEYCODE_MEDIA_STOP));
        receiver.onReceive(app, button(KeyEvent.KEYCODE_A));
        receiver.onReceive(app, new Intent(Intent.ACTION_HEADSET_PLUG));
        // Only the stop key is logged; an ordinary key and a headset-plug intent leave no entry.
        assertEquals(List.of("STOP"), logged());
    }
}
