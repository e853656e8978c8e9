/*
 * Runs the main radio screen. It starts and binds a background player service, then sends play,
 * pause, stop and reset calls to it through the rService binder interface and shows the channel,
 * URL, elapsed time and progress that the service reports. Broadcasts from the player drive the
 * UI: a stream start opens a spinner, an error opens a retry dialog, and metadata or stream-end
 * events refresh the labels and restart a self-rescheduling progress loop on progressHandler.
 * Channel choices come back from three child activities through onActivityResult with request
 * codes 1, 3 and 5, and the options menu reuses these as its item ids. Several flags are static so
 * they outlive one activity instance, and the rest are saved and restored when the activity is
 * recreated.
 */
package com.zenvino.internetradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;

/**
 * Implements OnClickListener so that setButtonListeners can register this one object for all five
 * buttons, with onClick dispatching on the view id.
 */
public class InternetRadio extends Activity implements View.OnClickListener {
    private static String logTag = "radioplayer";
    /**
     * Static and shared across instances. It is set by serviceConnection only once the
     * asynchronous bind completes and is cleared on disconnect or shutdown, so it is still null
     * right after startPlayerService and every caller must null-check it.
     */
    private static RadioPlayerServiceInterface rService = null;

    /**
     * Static guard so onCreate starts the service at most once while it stays true; shutdown
     * clears it so a later launch starts the service again.
     */
    private static boolean initialized = false;
    /**
     * Set by startPlayerService and cleared by stopPlayerService; onStart and onStop bind or
     * unbind only while it is true.
     */
    private static boolean serviceStarted = false;
    private boolean bound = false; // Checks if this activity is bound to the
                                   // PlayerService

    // Dialogs
    private static boolean retryDialogShowing = false;
    /**
     * Kept as a field so showProgressDialog can dismiss a retry prompt that is still open when a
     * new stream begins.
     */
    private AlertDialog retryDialog;

    /**
     * lastChannel and lastUrl are filled by stopPlayback before it clears the current pair, and
     * the retry button replays them.
     */
    private static String lastChannel;
    private static String lastUrl;
    /**
     * After the live channel list has been opened once, later launches pass isStarted=true to it.
     */
    private static boolean channelListStarted = false;
    /**
     * Static copy of the spinner state. onStop dismisses the dialog but leaves this flag set, so
     * onResume can reopen the spinner if the service is still not playing.
     */
    private static boolean progressDialogShowing = false;

    private TextView channelLinkView, channelNameView;
    private ProgressDialog progressDialog;
    /**
     * Points at this instance and serves as the Context for dialogs and intents built inside
     * anonymous listener classes.
     */
    private InternetRadio activity;
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Range 0 to 1000 (set in onCreate); refreshProgress stores the elapsed share of the duration
     * in thousandths.
     */
    private static ProgressBar seekBar;
    private String streamUrl, channelName;
    /**
     * True only after pausePlayback paused a playing stream. While it is set, Play resumes instead
     * of opening the channel list, and the progress loop keeps ticking even though nothing plays.
     */
    private boolean paused;
    /**
     * Milliseconds as reported by the service; zero or less counts as unknown and disables the
     * seek bar.
     */
    private int duration;
    private static InterstitialAd interstitialAd;

    /**
     * Binding callbacks: the binder arrives here some time after bindService returns, which is the
     * only place rService becomes non-null.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Wraps the raw binder in the remote interface proxy, so every later call on rService
            // can throw RemoteException.
            rService = RadioPlayerServiceInterface.Stub.asInterface(service);
            Log.d(logTag, "Service connected");
        }

        public void onServiceDisconnected(ComponentName arg0) {
            Log.d(logTag, "Service disconnected");
            rService = null;
        }
    };

    /**
     * Receives the player's broadcasts; it is registered in onCreate and unregistered in
     * onDestroy, so it reacts for the whole lifetime of the activity, including while it is
     * stopped.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(logTag, "Received action = " + action);
            // New metadata refreshes the labels and restarts the progress loop, because
            // scheduleProgressUpdate stops rescheduling once nothing is playing.
            if (action.equals("com.zenvino.internetradio.metachanged")) {
                updateChannelInfo();
                long next = refreshProgress();
                scheduleProgressUpdate(next);
                Log.d(logTag, "updateinfo called from listener");
            } else if (action.equals("com.zenvino.internetradio.streamstart")) {
                Log.d(logTag, "streaming started");
                showProgressDialog();
            } else if (action.equals("com.zenvino.internetradio.erroroccured")) {
                // progressDialog is created in onCreate before the receiver is registered, so it
                // exists whenever a broadcast arrives here.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialogShowing = false;
                    Log.d(logTag, "isProgressDialogShowing = " +
                            progressDialogShowing);
                }
                // Stops the failed stream, which keeps it for the retry dialog
                stopPlayback();
                showRetryDialog();
                Log.d(logTag, "error received");
            } else if (action.equals("com.zenvino.internetradio.streamend")) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    Log.d(logTag, "isProgressDialogShowing = " +
                            progressDialogShowing);
                    progressDialogShowing = false;
                }
                // After the spinner closes, the duration is read again and one progress tick is
                // run immediately, which also queues the next tick.
                updateDuration();
                long next = refreshProgress();
                scheduleProgressUpdate(next);
                Log.d(logTag, "streaming end");
            } else if (action.equals("com.zenvino.internetradio.endofstream")) {
                // Stops first so updateChannelInfo then shows what the service reports after the
                // stop.
                stopPlayback();
                updateChannelInfo();
                Log.d(logTag, "end of stream");
            }
        }
    };

    /**
     * While negative, refreshProgress takes the position from the service; a value of zero or more
     * would be displayed instead.
     */
    private long seekPosition = -1;
    /**
     * Only message code 1 is handled. Each tick refreshes the display once and queues the next
     * tick after the delay that refreshProgress returns.
     */
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    long next = refreshProgress();
                    scheduleProgressUpdate(next);
                    break;
            }
        }
    };

    /**
     * Drops any queued code-1 tick before posting, so at most one tick is pending. The new message
     * is obtained but not yet queued, so removeMessages does not drop it. When the player is
     * neither playing nor paused, nothing is posted and the loop ends until the receiver restarts
     * it.
     */
    private void scheduleProgressUpdate(long next) {
        if (rService == null) {
            return;
        }
        try {
            if (paused || rService.isPlaying()) {
                Message msg = progressHandler.obtainMessage(1);
                progressHandler.removeMessages(1);
                progressHandler.sendMessageDelayed(msg, next);
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Order matters. The service is stopped, then resetPlayer runs while rService is still set (it
     * returns early on null), and only then is the state cleared. unbindPlayerService is a no-op
     * if stopPlayerService already unbound. The shouldExit extra is true when called from the Exit
     * menu item and false from Back.
     */
    private void shutdown(Boolean isExitButton) {
        if (serviceStarted) {
            stopPlayerService();
        }
        resetPlayer();
        unbindPlayerService();
        rService = null;
        initialized = false;
        Intent result = new Intent();
        result.putExtra("shouldExit", isExitButton);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * A null URL is skipped silently, and the service does the actual playing; the spinner appears
     * only when the service broadcasts streamstart.
     */
    private void playStream(String channelName, String url) {
        if (rService == null) {
            Log.d(logTag, "rService is " + rService);
            return;
        }
        try {
            Log.d(logTag, "play try " + url + "rService " + rService);
            if (url != null) {
                rService.mPlay(channelName, url);
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Probes writability by creating and deleting a temp file. A null directory or an IOException
     * leaves fail at true, so any failure counts as read-only.
     */
    private boolean isFilesDirReadOnly() {
        File dir = activity.getFilesDir();
        boolean fail = true;
        if (dir != null) {
            try {
                File f = File.createTempFile("upd", "check", dir);
                fail = !f.canWrite();
                f.delete();
            } catch (IOException ex) {
            }
        }
        return fail;
    }

    /**
     * While a stream plays, Back asks for confirmation and only "yes" shuts down, while "no" keeps
     * playing. Without a bound service or when idle, it shuts down at once.
     */
    private void handleBackPress() {

        if (rService == null) {
            Log.d(logTag, "rService is " + rService);
            shutdown(false);
            return;
        }
        try {
            if (rService.isPlaying()) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.warning_title)
                        .setMessage(R.string.music_stop_warning)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        Log.d("Music", "Stop warning");
                                        shutdown(false);
                                    }
                                })
                        .setCancelable(true)
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    dialog.dismiss();
                                }
                            }
                        }).create()
                        .show();
            } else {
                shutdown(false);
                super.onBackPressed();
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    private void setButtonListeners() {
        findViewById(R.id.play_button).setOnClickListener(this);
        findViewById(R.id.pause_button).setOnClickListener(this);
        findViewById(R.id.stop_button).setOnClickListener(this);
        findViewById(R.id.browse_net_button).setOnClickListener(this);
        findViewById(R.id.manual_input_button).setOnClickListener(this);
    }

    /**
     * Copies the current pair into lastChannel and lastUrl before clearing it, so the retry dialog
     * can replay it. If channelName is already null, for example on a second stop, the previously
     * saved pair is kept.
     */
    private void stopPlayback() {
        if (rService == null) {
            Log.d(logTag, "rService is " + rService);
            return;
        }
        if (channelName != null) {
            lastChannel = channelName;
        }
        if (channelName != null) {
            lastUrl = streamUrl;
        }
        channelName = null;
        streamUrl = null;
        if (progressDialogShowing) {
            progressDialogShowing = false;
        }
        try {
            rService.mStop();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        // Cleared so the next Play press opens the channel list instead of resuming.
        paused = false;
    }

    /**
     * Pauses only a stream that is currently playing, so paused never becomes true while idle.
     */
    private void pausePlayback() {
        if (rService == null) {
            Log.d(logTag, "rService is " + rService);
            return;
        }
        try {
            if (rService.isPlaying()) {
                rService.mPause();
                paused = true;
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the retry and pause flags before mReset, so the next stream starts without a stale
     * prompt guard or resume state.
     */
    private void resetPlayer() {
        if (rService == null) {
            Log.d(logTag, "rService is " + rService);
            return;
        }
        try {
            retryDialogShowing = false;
            paused = false;
            rService.mReset();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Labels are filled from the service, not from the local channelName and streamUrl fields.
     * Each label is set in its own try, so a failure on one still lets the other update.
     */
    private void updateChannelInfo() {
        if (rService == null) {
            Log.d(logTag, "service is null");
            channelLinkView.findViewById(R.id.channel_link);
            channelNameView.findViewById(R.id.channel_name);
            return;
        }
        // Refreshes the duration label as part of every channel info update.
        updateDuration();
        try {
            Log.d(logTag, " " + rService.getCurrentChannel() + " " +
                    rService.getCurrentUrl());
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        try {
            channelNameView.setText(rService.getCurrentChannel());
        } catch (Exception ex) {
            ex.printStackTrace();
            channelNameView.findViewById(R.id.channel_name);
        }
        try {
            channelLinkView.setText(rService.getCurrentUrl());
        } catch (Exception ex) {
            ex.printStackTrace();
            channelLinkView.findViewById(R.id.channel_link);
        }
    }

    /**
     * The action strings must match what the player service broadcasts; an action missing here is
     * never delivered to notificationReceiver.
     */
    private void registerNotificationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvino.internetradio.metachanged");
        filter.addAction("com.zenvino.internetradio.erroroccured");
        filter.addAction("com.zenvino.internetradio.streamstart");
        filter.addAction("com.zenvino.internetradio.streamend");
        filter.addAction("com.zenvino.internetradio.endofstream");
        registerReceiver(notificationReceiver, filter);
        Log.d(logTag, "Notification connected");
    }

    private void unregisterNotificationReceiver() {
        unregisterReceiver(notificationReceiver);
        Log.d(logTag, "Notification disconnected");
    }

    /**
     * Reuses one ProgressDialog and first closes any open retry prompt, so the two dialogs do not
     * stack.
     */
    private void showProgressDialog() {
        // Cancel if already showing
        if (retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
        }
        // Init and show
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(activity
                .getString(R.string.streaming_data_text));
        progressDialog.show();
        progressDialogShowing = true;
        Log.d(logTag, "Showing progressdialog = " + progressDialog.isShowing());
    }

    /**
     * The static retryDialogShowing guard keeps repeated error broadcasts from opening several
     * prompts. Both buttons clear the guard.
     */
    private void showRetryDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialogShowing = false;
        }
        Log.d(logTag, "dialog = " + retryDialogShowing);
        if (!retryDialogShowing) {
            retryDialogShowing = true;
            retryDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.retry_title)
                    .setMessage(R.string.retry_msg)
                    .setPositiveButton(R.string.retry_button_text,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    Log.d("InternetRadio", "Retry");
                                    // Replays the pair that stopPlayback saved; the error handler
                                    // calls stopPlayback just before showRetryDialog, which is
                                    // what fills lastChannel and lastUrl.
                                    playStream(lastChannel, lastUrl);
                                    retryDialogShowing = false;
                                }
                            })
                    .setCancelable(true)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            retryDialogShowing = false;
                            // Cancel stops and abandons the failed stream; the saved pair stays
                            // for a later retry prompt.
                            stopPlayback();
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                dialog.dismiss();
                            }
                        }
                    }).create();
            retryDialog.show();
        }
    }

    /**
     * Returns the delay in milliseconds until the next tick, aligned to the next whole second.
     * Example: position 12345 shows 12 seconds and returns 1000 - 345 = 655. With a duration of
     * 60000 and position 15000, the bar gets 1000*15000/60000 = 250. Without a service or after a
     * RemoteException the method returns 500.
     */
    private long refreshProgress() {
        if (rService == null) {
            return 500;
        }
        try {
            Log.d(logTag, "Refreshing duration, where total duration = " +
                    duration);

            long pos = seekPosition < 0 ? rService.position() : seekPosition;
            // Computed in long, so 1000*pos below does not overflow for long streams either.
            long remaining = 1000 - (pos % 1000);
            if (pos >= 0) {
                currentTimeView.setText(MusicUtils.makeTimeString(this,
                        pos / 1000));
                // A position is still reported when not playing, but the counter then shows
                // "--:--" and the loop slows to 500 ms.
                if (rService.isPlaying()) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setText("--:--");
                    remaining = 500;

                }
                if (duration > 0) {
                    if (!seekBar.isEnabled()) {
                        seekBar.setEnabled(true);
                    }
                    int progress = (int) (1000 * pos / duration);
                    seekBar.setProgress(progress);
                } else {
                    if (seekBar.isEnabled()) {
                        seekBar.setProgress(0);
                        seekBar.setEnabled(false);
                    }
                }
            } else {
                // A negative position means no usable position; while paused the counter toggles
                // visibility on each 500 ms tick, which makes it blink.
                if (paused) {
                    // blink the counter while paused
                    int visibility = currentTimeView.getVisibility();
                    currentTimeView.setVisibility(visibility == View.INVISIBLE
                            ? View.VISIBLE
                            : View.INVISIBLE);
                } else {
                    currentTimeView.setText("--:--");
                    seekBar.setProgress(0);
                    seekBar.setEnabled(false);
                }
                remaining = 500;
            }
            return remaining;
        } catch (RemoteException ex) {
        }
        return 500;
    }

    /**
     * Returns -1 without touching the label when there is no service. After a RemoteException the
     * previous duration is kept and shown. Example: 185000 ms is passed to makeTimeString as 185
     * seconds.
     */
    private int updateDuration() {
        try {
            if (rService == null) {
                return -1;
            }
            this.duration = rService.duration();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        if (duration > 0) {
            totalTimeView.setText(MusicUtils.makeTimeString(this,
                    (duration / 1000)));
        } else {
            totalTimeView.setText("--:--");
        }
        return duration;
    }

    /**
     * startService keeps the service running independently of the binding, so playback survives
     * onStop unbinding it.
     */
    private void startPlayerService() {
        startService(new Intent(InternetRadio.this, RadioPlayerService.class));
        if (!bound) {
            bindPlayerService();
        }
        serviceStarted = true;
    }

    /**
     * Unbinds before stopping, so the service is no longer bound when stopService is called.
     */
    private void stopPlayerService() {
        if (bound) {
            unbindPlayerService();
        }
        stopService(new Intent(InternetRadio.this, RadioPlayerService.class));
        serviceStarted = false;
    }

    /**
     * bound becomes true at once, although rService only arrives later through onServiceConnected.
     */
    void bindPlayerService() {
        if (!bound) {
            bindService(new Intent(InternetRadio.this,
                    RadioPlayerService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        bound = true;
    }

    void unbindPlayerService() {
        Log.d(logTag, "Unbind service is called mIsBound = " + bound);
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
            Log.d(logTag, "Service is unbound.");
        }
    }

    /**
     * Shows the ad only once it has loaded and otherwise returns without reloading. After showing,
     * or when no ad exists, a new one is requested. Right after loadInterstitial in onCreate, it
     * returns at the isLoaded check unless that load has already finished.
     */
    public void displayInterstitial() {
        if (interstitialAd != null) {
            if (!interstitialAd.isLoaded()) {
                return;
            }
            interstitialAd.show();
            Log.d(logTag, "Interstitial called!");
        }
        loadInterstitial();
    }

    /**
     * Replaces the static ad object on each call, so a load that is still pending is superseded.
     */
    public void loadInterstitial() {
        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
        Log.d(logTag, "Interstitial called!");
    }

    /**
     * Re-enables the buttons that onClick disabled to block double launches, whatever the result.
     * Cancelled or data-less results leave the current stream untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        findViewById(R.id.play_button).setEnabled(true);
        findViewById(R.id.manual_input_button).setEnabled(true);
        findViewById(R.id.browse_net_button).setEnabled(true);
        switch (requestCode) {

            case (1):
                if (resultCode != Activity.RESULT_OK || data == null) {
                    break;
                }
                // Result from the manual link screen: the pair is stored in the content provider
                // before playing.
                channelName = data.getStringExtra("channel");
                streamUrl = data.getStringExtra("url");
                // Keeps the custom link, so the Channel List offers it again.
                ContentValues values = new ContentValues();
                values.put(Constants.CHANNEL, channelName);
                values.put(Constants.LINK, streamUrl);
                getContentResolver().insert(Constants.CONTENT_URI, values);
                // Resets the service player before each new stream so it starts from a clean
                // state.
                resetPlayer();
                playStream(channelName, streamUrl);
                break;
            case (3):

                if (resultCode != Activity.RESULT_OK || data == null) {
                    break;
                }
                channelName = data.getStringExtra("channel");
                streamUrl = data.getStringExtra("url");
                // The check only decides the log line; null values still go to playStream, which
                // ignores a null URL.
                if (channelName != null && streamUrl != null) {
                    Log.d(logTag, "list clicked");
                }
                resetPlayer();
                playStream(channelName, streamUrl);
                break;
            case (5):

                if (resultCode != Activity.RESULT_OK || data == null) {
                    break;
                }
                channelName = data.getStringExtra("channel");
                streamUrl = data.getStringExtra("url");
                if (channelName != null && streamUrl != null) {
                    Log.d(logTag, "live list clicked");
                }
                resetPlayer();
                playStream(channelName, streamUrl);
                break;
            default:
                break;

        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a 32-bit RGBA surface format for the window.
        getWindow().setFormat(PixelFormat.RGBA_8888);

    }

    @Override
    public void onBackPressed() {
        try {
            // Any exception from the back handling is printed and swallowed, so Back never crashes
            // the screen.
            handleBackPress();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_button:
                // if the player is on pause mode, continue the playing
                if (paused) {
                    playStream(channelName, streamUrl);
                    paused = false;
                } else {
                    // Stays disabled until onActivityResult re-enables it.
                    findViewById(R.id.play_button).setEnabled(false);
                    Log.d(logTag, "Paused status = " + this.paused);
                    Intent intent = new Intent(activity, RadioChannelList.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 3);
                }
                break;
            case R.id.manual_input_button:
                findViewById(R.id.manual_input_button).setEnabled(false);
                Intent intent = new Intent(this, CreateCustomLink.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1);
                break;
            case R.id.pause_button:
                pausePlayback();
                break;
            case R.id.stop_button:
                stopPlayback();
                break;
            case R.id.browse_net_button:
                findViewById(R.id.browse_net_button).setEnabled(false);
                Intent i = new Intent(activity, LiveRadioChannelList.class);
                if (channelListStarted) {
                    i.putExtra("isStarted", channelListStarted);
                } else {
                    channelListStarted = true;
                }
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, 5);

                // The ad is requested after the live list has been launched.
                displayInterstitial();

                break;
        }

    }

    /**
     * Order matters: the layout is set before any findViewById, and the views and progressDialog
     * exist before the receiver is registered, because its handlers use them. The service start
     * comes last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.netradio);
        activity = this;
        // The licence agreement is asked for until it is accepted
        Eula.show(this);

        // Setup Adview
        MobileAds.initialize(getApplicationContext(),
                "ca-app-pub-0000000000000000/0000000000");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Interstitial
        loadInterstitial();
        displayInterstitial();

        // Warn and close if the files directory is not writable
        if (isFilesDirReadOnly()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.warning_title)
                    .setMessage(R.string.manually_remove_msg)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    finish();
                                }
                            })
                    .setCancelable(false).create()
                    .show();
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        
        channelNameView = (TextView) findViewById(R.id.channel_name);
        channelNameView.setSelected(true);
        channelLinkView = (TextView) findViewById(R.id.channel_link);

        seekBar = ((SeekBar) findViewById(R.id.seekbar_Horizontal));
        // Not saved or restored by the view itself; refreshProgress rebuilds its value. The max of
        // 1000 matches the scale refreshProgress uses.
        seekBar.setSaveEnabled(false);
        seekBar.setMax(1000);

        currentTimeView = ((TextView) findViewById(R.id.currenttime));
        totalTimeView = ((TextView) findViewById(R.id.totaltime));
        updateDuration();

        // Register notification
        registerNotificationReceiver();
        setButtonListeners();
        // Start + bind service
        if (!initialized) {
            initialized = true;
            if (!serviceStarted) {
                startPlayerService();
            }
        }
    }

    // Create Options Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Passing the groupid, itemid, ordering and title as values
        menu.add(1, 3, 0, "Channel List");
        // Item ids equal the request codes handled in onActivityResult (3, 1, 5); id 4 exits
        // through shutdown(true).
        menu.add(0, 1, 0, R.string.enter_link_menu_text);
        menu.add(0, 5, 0, R.string.live_channel_menu_text);
        menu.add(0, 4, 0, R.string.exit_label);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Removes pending ticks so the handler no longer updates this instance's views, and
     * unregisters the receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        Log.d(logTag, "Successfully destroyed");
        retryDialogShowing = false;
        progressHandler.removeMessages(1);
        super.onDestroy();
        unregisterNotificationReceiver();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only stores the new intent; nothing here reads it.
        setIntent(intent);
    }

    // on item selected logic
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike the buttons, menu launches do not disable anything; onActivityResult re-enables
        // the buttons either way.
        Intent intent = null;
        switch (item.getItemId()) {
            case 3:
                intent = new Intent(activity, RadioChannelList.class);
                startActivityForResult(intent, 3);
                break;
            case 1:
                intent = new Intent(this, CreateCustomLink.class);
                startActivityForResult(intent, 1);
                break;
            case 4:
                shutdown(true);
                break;
            case 5:
                intent = new Intent(activity, LiveRadioChannelList.class);
                if (channelListStarted) {
                    intent.putExtra("isStarted", channelListStarted);
                } else {
                    channelListStarted = true;
                }
                // Start the livechannel list activity
                startActivityForResult(intent, 5);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // The keys must match those written in onSaveInstanceState; the labels are then refreshed
        // from the service.
        channelName = inState.getString("channel");
        streamUrl = inState.getString("url");
        paused = inState.getBoolean("isPaused");
        initialized = inState.getBoolean("isStarted");
        retryDialogShowing = inState.getBoolean("isDialogShowing");
        bound = inState.getBoolean("mIsBound");
        serviceStarted = inState.getBoolean("serviceStarted");
        updateChannelInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The posted runnable runs after onResume returns. It reopens the spinner if the flag says
        // one was showing and the service is not yet playing, and otherwise just clears the flag.
        final Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                if (progressDialogShowing) {
                    try {
                        if (rService != null && rService.isPlaying()) {
                            progressDialogShowing = false;
                            Log.d(logTag, "OnPause is Playing = " +
                                    rService.isPlaying());
                        } else {
                            showProgressDialog();
                        }
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };

        handler.post(r);
        handler.postDelayed(new Runnable() {
            public void run() {
            }
        }, 1500);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // Saves the local stream pair and the lifecycle flags; the static flags are written
            // too, so they come back even if the process was restarted.
            outState.putString("channel", this.channelName);
            outState.putString("url", this.streamUrl);
            outState.putBoolean("isPaused", paused);
            outState.putBoolean("isStarted", initialized);
            outState.putBoolean("isDialogShowing", retryDialogShowing);
            outState.putBoolean("mIsBound", bound);
            outState.putBoolean("serviceStarted", serviceStarted);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebinds on each start while the service runs, mirroring the unbind in onStop.
        if (serviceStarted) {
            bindPlayerService();
        }

    }

    @Override
    protected void onStop() {
        // Only unbinds; the started service keeps playing in the background.
        if (serviceStarted) {
            unbindPlayerService();
        }
        super.onStop();
        // The dialog is dismissed, but progressDialogShowing is left as it is, so onResume can
        // show the spinner again.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            Log.d(logTag, "isProgressDialogShowing = " + progressDialogShowing);
        }
    }
}
