/*
 * Checks the licence dialog that InternetRadio shows on start. Accepting stores "eula.accepted" in
 * the "eula" preferences and stops the dialog from coming back. Refusing or cancelling finishes
 * the activity and shows a new dialog on the next start. setUp binds only the service, because
 * each test starts the activity itself through start().
 */
package com.zenvino.internetradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EulaTest {

    private ServiceController<RadioPlayerService> service;
    private ActivityController<InternetRadio> radio;

    @Before
    public void setUp() {
        service = RadioTestSupport.bindRealService();
    }

    @After
    public void tearDown() {
        RadioTestSupport.exit(radio, service);
    }

    /**
     * Starts InternetRadio and returns the dialog it showed, after checking that the dialog is on
     * screen with the eula_text message.
     */
    private AlertDialog start() {
        radio = Robolectric.buildActivity(InternetRadio.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(radio.get().getString(R.string.eula_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void acceptedAgreementIsNotAskedAgain() {
        AlertDialog dialog = start();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RadioTestSupport.idle();
        assertFalse(dialog.isShowing());
        assertFalse(radio.get().isFinishing());
        assertTrue(radio.get().getSharedPreferences("eula", 0).getBoolean("eula.accepted", false));

        radio.pause().stop().destroy();
        radio = Robolectric.buildActivity(InternetRadio.class).setup();
        // The latest dialog is still the accepted one, so the second start showed none.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusingClosesTheAppAndAsksAgain() {
        start().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RadioTestSupport.idle();
        assertTrue(radio.get().isFinishing());

        radio.destroy();
        // Kept so the dialog from the next start can be told apart from this one.
        AlertDialog previous = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(previous, start());
    }

    @Test
    public void dismissingClosesTheAppAndAsksAgain() {
        AlertDialog dialog = start();
        // cancel counts as a dismissal, which must act like refusing.
        dialog.cancel();
        RadioTestSupport.idle();
        assertTrue(radio.get().isFinishing());

        radio.destroy();
        assertNotSame(dialog, start());
    }
}
