/*
 * Plays a channel through the main screen against the real RadioPlayerService and checks the
 * outcome on the screen and through the service's binder interface. The tests cover preparing and
 * timing, pause, resume and stop, retry after a media error or an unplayable source, shutdown on
 * back, exit from the menu and reopening. Streams are registered with RadioTestSupport.knowStream
 * before playback, and time is moved on with RadioTestSupport.advance, so each step's waits are
 * explicit.
 */
package com.zenvino.internetradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private static final String URL = "http://streams.example.net/night-owl";

    private ServiceController<RadioPlayerService> service;
    private ActivityController<InternetRadio> radio;
    private InternetRadio activity;
    private RadioPlayerServiceInterface player;

    @Before
    public void setUp() {
        service = RadioTestSupport.bindRealService();
        radio = RadioTestSupport.startRadio();
        activity = radio.get();
        // Wrapping the service's own binder with the AIDL stub lets the test query its playing
        // state directly.
        player = RadioPlayerServiceInterface.Stub.asInterface(service.get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        RadioTestSupport.exit(radio, service);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns true while a ProgressDialog with the streaming_data_text message is up, that is,
     * while the stream is still being prepared.
     */
    private boolean connectingShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()
                    && activity.getString(R.string.streaming_data_text)
                            .equals(shadowOf((ProgressDialog) dialog).getMessage().toString())) {
                return true;
            }
        }
        return false;
    }

    private void playFromList() {
        playFromList("Night Owl", URL);
    }

    /** Plays the channel as the Channel List's result (request code 3) hands it over. */
    private void playFromList(String channel, String url) {
        // With nothing playing, the play button opens the channel list for a result; its started
        // intent is answered here instead of running the list.
        activity.findViewById(R.id.play_button).performClick();
        Intent result = new Intent().putExtra("channel", channel).putExtra("url", url);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, result);
        RadioTestSupport.idle();
    }

    @Test
    public void resultIsPreparedThenPlayedWithItsTimes() throws Exception {
        // Taken as milliseconds, 3725000 is 3725 s; makeTimeString gives 3725/3600 = 1 hour,
        // (3725/60)%60 = 2 minutes and 3725%60 = 5 seconds, so 1:02:05.
        RadioTestSupport.knowStream(URL, 3725000);
        playFromList();
        assertTrue(connectingShown());

        // After 3.1 s, preparation is over and the position of 3 s reads 0:03 (0 minutes, 3
        // seconds).
        RadioTestSupport.advance(3100);
        assertFalse(connectingShown());
        assertTrue(player.isPlaying());
        assertEquals("Night Owl", text(R.id.channel_name));
        assertEquals(URL, text(R.id.channel_link));
        assertEquals("1:02:05", text(R.id.totaltime));
        assertEquals("0:03", text(R.id.currenttime));
    }

    @Test
    public void pausePlayResumesAndStopClears() throws Exception {
        RadioTestSupport.knowStream(URL, 60000);
        playFromList();
        RadioTestSupport.advance(200);

        // Pause holds the stream; play then resumes it on the same URL instead of opening the
        // list.
        activity.findViewById(R.id.pause_button).performClick();
        assertFalse(player.isPlaying());
        activity.findViewById(R.id.play_button).performClick();
        assertTrue(player.isPlaying());
        assertEquals(URL, player.getCurrentUrl());

        // Stop must clear the current channel in the service and blank the name on screen.
        activity.findViewById(R.id.stop_button).performClick();
        RadioTestSupport.idle();
        assertFalse(player.isPlaying());
        assertNull(player.getCurrentChannel());
        assertEquals("", text(R.id.channel_name));
    }

    @Test
    public void mediaErrorOffersRetryThenCancelStops() throws Exception {
        // The stream fails with MEDIA_ERROR_SERVER_DIED 1000 ms in, so advancing 1500 ms passes
        // the error.
        RadioTestSupport.knowStream(URL, 60000)
                .scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        playFromList();
        RadioTestSupport.advance(1500);
        AlertDialog retry = (AlertDialog) RadioTestSupport.shownDialog(activity.getString(R.string.retry_msg));
        assertNotNull(retry);
        assertFalse(player.isPlaying());

        // Retry restarts the same channel.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RadioTestSupport.advance(200);
        assertTrue(player.isPlaying());
        assertEquals("Night Owl", player.getCurrentChannel());

        // The test expects the scheduled error to fire again on the retried stream; cancelling
        // this time stops playback and leaves no retry dialog.
        RadioTestSupport.advance(1500);
        retry = (AlertDialog) RadioTestSupport.shownDialog(activity.getString(R.string.retry_msg));
        retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RadioTestSupport.idle();
        assertNull(player.getCurrentChannel());
        assertNull(RadioTestSupport.shownDialog(activity.getString(R.string.retry_msg)));
    }

    @Test
    public void unplayableStreamOffersRetryOfThatStream() throws Exception {
        RadioTestSupport.knowStream(URL, 60000);
        playFromList();
        RadioTestSupport.advance(200);
        activity.findViewById(R.id.stop_button).performClick();

        // The player knows nothing of this address, so setting it as the source fails
        String unknown = "http://streams.example.net/dead-air";
        playFromList("Dead Air", unknown);
        AlertDialog retry = (AlertDialog) RadioTestSupport.shownDialog(activity.getString(R.string.retry_msg));
        assertNotNull(retry);

        // Registering the address now makes the retry succeed where the first attempt did not.
        RadioTestSupport.knowStream(unknown, 60000);
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RadioTestSupport.advance(200);
        assertEquals("Dead Air", player.getCurrentChannel());
    }

    @Test
    public void backWhilePlayingAsksThenShutsDown() throws Exception {
        RadioTestSupport.knowStream(URL, 60000);
        playFromList();
        RadioTestSupport.advance(200);

        // Back while playing asks first; confirming finishes with shouldExit false and stops
        // RadioPlayerService.
        activity.onBackPressed();
        RadioTestSupport.idle();
        AlertDialog warning = (AlertDialog) RadioTestSupport.shownDialog(
                activity.getString(R.string.music_stop_warning));
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RadioTestSupport.idle();
        assertTrue(activity.isFinishing());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("shouldExit", true));
        assertEquals(RadioPlayerService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void reopenedAfterExitPlaysAndRecreatedShowsTheChannel() throws Exception {
        RadioTestSupport.knowStream(URL, 60000);
        playFromList();
        RadioTestSupport.advance(200);
        // Menu item 4 exits; a fresh InternetRadio must then show its controls and play again with
        // the same service.
        shadowOf(activity).clickMenuItem(4);
        radio.destroy();

        radio = RadioTestSupport.startRadio();
        activity = radio.get();
        assertTrue(activity.findViewById(R.id.play_button).isShown());
        playFromList();
        RadioTestSupport.advance(200);
        assertTrue(player.isPlaying());

        // After recreate, the new instance must show the channel that is still playing.
        radio.recreate();
        activity = radio.get();
        assertEquals("Night Owl", text(R.id.channel_name));
    }

    @Test
    public void exitMenuFinishesWithShouldExit() {
        // With nothing playing, exit finishes at once, with shouldExit true in the result.
        shadowOf(activity).clickMenuItem(4);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("shouldExit", false));
    }
}
