package com.zenvino.internetradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RadioPlayerServiceTest {

    private static final String URL = "http://streams.example.net/night-owl";

    private ServiceController<RadioPlayerService> service;
    private RadioPlayerServiceInterface local;

    @Before
    public void setUp() {
        service = RadioTestSupport.bindRealService();
        local = RadioPlayerServiceInterface.Stub.asInterface(service.get().onBind(new Intent()));
        RadioTestSupport.knowStream(URL, 60000);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void proxyDrivesTheServiceThroughParcels() throws Exception {
        Binder stub = (Binder) service.get().onBind(new Intent());
        // Another process's binder: not queried locally, so every call is a transact
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        RadioPlayerServiceInterface proxy = RadioPlayerServiceInterface.Stub.asInterface(remote);
        assertFalse(proxy instanceof RadioPlayerServiceInterface.Stub);

        proxy.mPlay("Night Owl", URL);
        RadioTestSupport.advance(2100);
        assertTrue(proxy.isPlaying());
        assertEquals("Night Owl", proxy.getCurrentChannel());
        assertEquals(URL, proxy.getCurrentUrl());
        assertEquals(60000, proxy.duration());
        assertTrue(proxy.position() >= 2000);

        assertEquals(-1, proxy.seek(-500));
        RadioTestSupport.idle();
        assertEquals(0, proxy.position());

        proxy.mPause();
        assertFalse(proxy.isPlaying());
        assertEquals(-1, proxy.position());
        proxy.mPlay("Night Owl", URL);
        assertTrue(proxy.isPlaying());
        // A seek past the end lands on it, and the stream ends
        proxy.seek(90000);
        RadioTestSupport.idle();
        assertFalse(proxy.isPlaying());
        assertNull(proxy.getCurrentChannel());
    }

    @Test
    public void unusableAddressFreesTheLocks() throws Exception {
        // The player knows nothing of this address, so setting it as the source fails
        local.mPlay("Dead Air", "http://streams.example.net/dead-air");
        assertFalse(ReflectionHelpers.<PowerManager.WakeLock>getStaticField(
                RadioPlayerService.class, "cpuWakeLock").isHeld());
    }

    @Test
    public void callPausesAndIdleResumesOnlyWhatTheCallPaused() throws Exception {
        ShadowTelephonyManager phone = shadowOf(service.get().getSystemService(TelephonyManager.class));
        local.mPlay("Night Owl", URL);
        RadioTestSupport.advance(200);

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(local.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(local.isPlaying());

        local.mPause();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(local.isPlaying());
    }
}
