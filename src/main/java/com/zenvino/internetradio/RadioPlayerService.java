/*
 * Streams an internet radio URL through one MediaPlayer kept in a static field, controlled by
 * clients through the binder returned from onBind. mPlay resets the player, takes a CPU wake lock
 * (plus a Wi-Fi lock on Wi-Fi), sets the data source and prepares asynchronously; playback starts
 * once preparation completes. mStop resets the player, clears channel and URL, and drops the locks
 * and the call listener. State changes go out as broadcasts, some sticky with channel and URL
 * extras. A call-state listener pauses on ringing and resumes on idle only playback it paused;
 * onCreate builds the player and attaches listeners before any client can bind.
 */
package com.zenvino.internetradio;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;

public class RadioPlayerService extends Service {
    public final static String STREAM_START = "com.zenvino.internetradio.streamstart";

    // radioplayer specific actions
    public final static String STREAM_END = "com.zenvino.internetradio.streamend";
    public final static String END_OF_STREAM = "com.zenvino.internetradio.endofstream";
    public final static String META_CHANGED = "com.zenvino.internetradio.metachanged";
    public final static String ERROR_OCCURED = "com.zenvino.internetradio.erroroccured";
    public static int WIFI_SETTINGS;
    /**
     * Static, so it is shared by every instance; onCreate creates it if absent, and onDestroy
     * releases it and sets it back to null.
     */
    private static MediaPlayer player;
    private static WakeLock cpuWakeLock;
    private static WifiLock wifiLock;
    /**
     * True between acquirePowerLocks and releasePowerLocks; each checks it, so repeated acquires
     * take the locks once and repeated releases do nothing.
     */
    private static boolean powerModeSet = false;
    /**
     * Tracks the telephony registration so register and unregister each act once per cycle.
     */
    private static boolean phoneListenerActive = false;
    /**
     * Marks that the current pause came from a ringing call, so returning to idle restarts only
     * playback this listener paused, not a pause the user asked for.
     */
    private static boolean pausedByCall = false;
    private RadioPlayerService service;
    private String channel;
    private String url;
    /**
     * Set only when pausePlayback actually paused a playing stream; mPlay then resumes instead of
     * restarting, and resetPlayer and resumePlayback clear it.
     */
    private boolean paused = false;
    private NotificationManager mNotifyMgr;
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The flag is set only if audio was playing, but pausePlayback runs either way; it
            // does nothing when the player is not playing.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                //Ringing
                if (player.isPlaying()) // music is playing
                    pausedByCall = true;
                pausePlayback();

                Log.d("radioplayerservice", "paused on call");
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                // Call finished -> Start playing again (if stopped due to incoming call)
                if (pausedByCall && paused) {
                    resumePlayback();

                    broadcastStatus(META_CHANGED);
                    Log.d("radioplayerservice",
                            "Resumed after call");
                    pausedByCall = false;
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
    /**
     * For a live stream, completion means the connection ended; if the player is no longer playing
     * it announces END_OF_STREAM and resets, which clears channel and URL and releases the locks.
     * No restart happens in this method.
     */
    private OnCompletionListener completionListener = new OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer arg0) {

            if (!player.isPlaying()) {

                broadcastAction(END_OF_STREAM);
                resetPlayer();
                Log.d("InternetRadio", "Stream Ended. Retrying to connect");

            } else {
                broadcastStatus(META_CHANGED);
            }
        }
    };
    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // Server death is only broadcast; unknown errors also reset the player, but only if it
            // has stopped playing. Returning false lets MediaPlayer go on to call the completion
            // listener.
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                broadcastAction(ERROR_OCCURED);
            } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {

                if (!(mediaPlayer.isPlaying())) {
                    broadcastAction(ERROR_OCCURED);
                    Log.d("InternetRadio", "MEDIA_ERROR_UNKNOWN");
                    resetPlayer();
                }

            }
            return false;
        }
    };
    /**
     * Runs on binder threads for remote callers; every method acts on the shared static player.
     */
    private final RadioPlayerServiceInterface.Stub binder = new RadioPlayerServiceInterface.Stub() {

        @Override
        public void mPlay(String ch, String streamURL)
                throws RemoteException {

            // A paused stream is resumed whatever channel or URL is passed; the arguments are used
            // only when not paused.
            if (paused) {
                resumePlayback();
            } else {
                Log.d("radioplayerservice", "playing " + streamURL);
                startStream(ch, streamURL);
                // Registered after the stream starts so a ringing call can pause it; repeated
                // registration is ignored.
                registerPhoneListener();

            }
        }

        @Override
        public void mStop() throws RemoteException {
            resetPlayer();
            // resetPlayer has just cleared channel and URL, so this sticky status carries null
            // extras, which tells receivers nothing is playing.
            broadcastStatus(META_CHANGED);
            paused = false;
            releasePowerLocks();
            unregisterPhoneListener();
        }

        @Override
        public void mPause() throws RemoteException {
            pausePlayback();

        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return player.isPlaying();
        }

        @Override
        public void mReset() throws RemoteException {
            resetPlayer();
        }

        @Override
        public String getCurrentChannel() throws RemoteException {
            Log.d("radioplayerservice", "channel returned from service " + channel);
            return getChannel();
        }

        @Override
        public String getCurrentUrl() throws RemoteException {
            Log.d("radioplayerservice", "channel returned from service " + url);
            return getUrl();
        }

        @Override
        public int seek(int position) throws RemoteException {
            // Clamps into 0..duration: with a duration of 120000 ms, a request for 150000 seeks to
            // 120000 and -5 seeks to 0. The result is -1 in every case, so callers can't learn the
            // new position from it.
            if (player != null) {
                if (position < 0) {
                    position = 0;
                }
                if (position > player.getDuration()) {
                    position = player.getDuration();
                }
                player.seekTo(position);

            }
            return -1;
        }

        @Override
        public int position() throws RemoteException {
            // Only a playing stream reports a position; paused, preparing and stopped all give -1,
            // so -1 does not tell these cases apart.
            if (player.isPlaying()) {
                Log.d("radioplayerservice", "Current duration = " + player.getCurrentPosition());
                return player.getCurrentPosition();

            } else {
                Log.d("radioplayerservice", "Current duration not fetchable.");
                return -1;
            }
        }

        @Override
        public int duration() throws RemoteException {
            // Same rule as position: -1 whenever the player is not playing.
            if (player.isPlaying()) {
                Log.d("radioplayerservice", "Total duration = " + player.getDuration());
                return player.getDuration();

            } else {
                return -1;
            }
        }


    };

    /**
     * Sticky, so a receiver registered later still gets the last status with channel and URL
     * extras; broadcastAction sends plain, non-sticky intents without extras.
     */
    private void broadcastStatus(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("channel", getChannel());
        intent.putExtra("url", getUrl());
        sendStickyBroadcast(intent);
        Log.d("radioplayerservice", "sent action = " + action);
    }

    /**
     * The order matters: the reset returns the player to Idle so setDataSource is allowed, and the
     * locks are held before buffering starts.
     */
    private void startStream(String ch, String streamURL) {
        resetPlayer();
        acquirePowerLocks();
        try {
            player.setDataSource(this, Uri.parse(streamURL));
            // Stored only after setDataSource succeeds, so a bad URL leaves channel and URL null
            // from the reset.
            channel = ch;
            url = streamURL;
            broadcastAction(META_CHANGED);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once; STREAM_START goes out while buffering, and the
            // prepared callback later sends status and starts playback.
            player.prepareAsync();
            Log.d("radioplayerservice", "preparing " + streamURL);
            broadcastAction(STREAM_START);
            player.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.d("radioplayerservice", "prepared to play.");
                    broadcastStatus(META_CHANGED);
                    // Sent when preparation succeeds, with channel and URL, just before playback
                    // starts.
                    broadcastStatus(STREAM_END);
                    mp.start();

                }
            });

        } catch (IllegalArgumentException | IOException | NullPointerException e) {
            // On failure the locks taken above are dropped and ERROR_OCCURED is broadcast; the
            // player stays in the state setDataSource left it in.
            Log.e(getClass().getName(), "Error initializing the MediaPlayer.", e);
            releasePowerLocks();
            broadcastAction(ERROR_OCCURED);
        }
    }

    private void broadcastAction(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
        Log.d("radioplayerservice", "sent action = " + action);
    }

    private void registerPhoneListener() {
        if (!phoneListenerActive) {
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            // Without a telephony service the flag stays false, so a later call tries again.
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

                phoneListenerActive = true;
                Log.d("radioplayerservice",
                        "Phone state listener successfully started in service.");
            }
        }
    }

    private void unregisterPhoneListener() {
        if (phoneListenerActive) {
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                phoneListenerActive = false;

                Log.d("radioplayerservice",
                        "Phone state listener successfully released in service");
            }
        }
    }

    /**
     * Both locks are made non-reference-counted, so one release frees each however many times it
     * was acquired. The player's own wake mode is set only when an active network exists: full on
     * HTC devices on Wi-Fi, partial otherwise.
     */
    private void acquirePowerLocks() {
        if (!powerModeSet) {
            cpuWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());

            cpuWakeLock.setReferenceCounted(false);
            cpuWakeLock.acquire();

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                // The Wi-Fi lock is taken only when the active network reports the type name WIFI
                // and is available.
                if (networkInfo.isAvailable() && networkInfo.getTypeName().equals("WIFI")) {
                    Log.d("radioplayerservice", "On wifi network");

                    wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                            .createWifiLock(WifiManager.WIFI_MODE_FULL,
                                    getClass().getName());
                    wifiLock.setReferenceCounted(false);
                    wifiLock.acquire();

                    Log.d("radioplayerservice", "Manufacturer is " + Build.MANUFACTURER);

                    // HTC devices get a full wake lock for the player
                    if (Build.MANUFACTURER.equals("HTC"))
                    {
                        player.setWakeMode(service, PowerManager.FULL_WAKE_LOCK);
                        Log.d("radioplayerservice", "Full wake lock mode");
                    } else {
                        player.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
                    }
                } else {
                    player.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
                }
            }

            powerModeSet = true;

            Log.d("radioplayerservice", "Power mode successfully set");
        }
    }

    private void releasePowerLocks() {
        if (powerModeSet) {
            // wifiLock keeps its last object after release, so it is released again on later calls
            // even if no Wi-Fi lock was taken this time.
            if (cpuWakeLock != null)
                cpuWakeLock.release();
            if (wifiLock != null)
                wifiLock.release();

            Log.d("radioplayerservice", "Power mode successfully released");
            powerModeSet = false;
        }
    }

    private String getChannel() {
        return channel;
    }

    private String getUrl() {
        return url;
    }

    /**
     * Creates the player on first use, or returns an existing one to Idle. Only the reset path
     * drops locks and clears channel, URL and paused; the create path leaves them untouched.
     */
    private void resetPlayer() {
        try {
            if (player != null) {
                releasePowerLocks();

                player.reset();
                channel = null;
                url=null;
                paused=false;

            } else {
                player = new MediaPlayer();
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from reset is only logged, and channel, URL and paused keep
            // their old values.
            e.printStackTrace();
        }
    }

    private void pausePlayback() {
        try {
            // Only a playing player is paused, so paused stays false when this is called while
            // buffering or stopped.
            if (player.isPlaying()) {
                player.pause();
                paused = true;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void resumePlayback() {
        // Both callers reach this only while paused is true, that is, after a successful pause.
        player.start();
        paused = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        service = this;

        // The static player is reused if it already exists, but the listeners are attached each
        // time because they belong to this instance.
        if (player == null) {

            player = new MediaPlayer();
            Log.d("radioplayerservice", "initilized mp.");

        }

        player.setOnErrorListener(errorListener);
        player.setOnCompletionListener(completionListener);
    }

    @Override
    public void onDestroy() {

        // Release frees the native player, and the null lets the next onCreate build a fresh one;
        // locks and the call listener are dropped afterwards.
        player.release();
        player = null;
        releasePowerLocks();
        unregisterPhoneListener();
        super.onDestroy();
    }
}
