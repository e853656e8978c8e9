package com.zenvino.internetradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Plays the host's part for the tests: hands the real RadioPlayerService's binder to bindService
 * and tells the media player which streams exist.
 */
final class RadioTestSupport {

    private RadioTestSupport() {
    }

    static ServiceController<RadioPlayerService> bindRealService() {
        ServiceController<RadioPlayerService> service =
                Robolectric.buildService(RadioPlayerService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        // The phone is on wifi, as a real network reports its type name
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RadioPlayerService.class),
                service.get().onBind(new Intent()));
        return service;
    }

    /** Makes the stream at url known to the media player; it prepares in 100 ms. */
    static ShadowMediaPlayer.MediaInfo knowStream(String url, int durationMs) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 100);
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), info);
        return info;
    }

    /**
     * Hands an activity's result to the main screen, as the host does, and returns the channel
     * that the service then plays.
     */
    static String handOver(ActivityController<InternetRadio> radio,
                           ServiceController<RadioPlayerService> service,
                           Intent started, Intent result) throws RemoteException {
        knowStream(result.getStringExtra("url"), 60000);
        shadowOf(radio.get()).receiveResult(started, Activity.RESULT_OK, result);
        idle();
        return RadioPlayerServiceInterface.Stub.asInterface(service.get().onBind(new Intent()))
                .getCurrentChannel();
    }

    /** Starts the main screen with the real service bound, accepting the licence agreement. */
    static ActivityController<InternetRadio> startRadio() {
        ActivityController<InternetRadio> radio =
                Robolectric.buildActivity(InternetRadio.class).setup();
        AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (eula != null && eula.isShowing()) {
            eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
        return radio;
    }

    /**
     * Stops and leaves through the app's own exit menu, which stops the service and resets the
     * state that the app keeps in static fields.
     */
    static void exit(ActivityController<InternetRadio> radio,
                     ServiceController<RadioPlayerService> service) {
        if (!radio.get().isFinishing()) {
            radio.get().findViewById(R.id.stop_button).performClick();
            shadowOf(radio.get()).clickMenuItem(4);
        }
        radio.destroy();
        service.destroy();
        idle();
    }

    /** The showing dialog with this message, or null. */
    static Dialog shownDialog(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    /** Lets the given time pass on the main looper, running what falls due. */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
