/*
 * Checks that a phone-state broadcast to IncomingCallReceiver registers a phone-state listener
 * with the telephony manager. A ringing state then sets a call flag, read through
 * CustomPhoneStateListener, which stays set until ResetCallState. One receiver registers its
 * listener only once, however many broadcasts arrive, and onDestroy stops it. The flag is reset in
 * setup so each test starts with it clear.
 */
package se.galvolin.rumble.phoneCallListener;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallReceiverTest {
    /**
     * The intent has no extras; the tests need only its action.
     */
    private static final Intent PHONE_STATE = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    private Application app;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        CustomPhoneStateListener.ResetCallState();
    }

    /**
     * Sets the ringing state with a caller number and idles the looper so the listener's callback
     * runs.
     */
    private void ring() {
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void ringingAfterAPhoneStateBroadcastSetsTheFlagUntilReset() {
        app.sendBroadcast(PHONE_STATE);
        shadowOf(getMainLooper()).idle();
        // The broadcast alone does not set the flag; only a ringing state does.
        assertFalse(CustomPhoneStateListener.IsCallState());

        ring();
        assertTrue(CustomPhoneStateListener.IsCallState());
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(getMainLooper()).idle();
        // Going back to idle does not clear the flag; only the explicit reset below does.
        assertTrue(CustomPhoneStateListener.IsCallState());
        CustomPhoneStateListener.ResetCallState();
        assertFalse(CustomPhoneStateListener.IsCallState());
    }

    @Test
    public void oneReceiverListensOnceAndStopsOnDestroy() {
        IncomingCallReceiver receiver = new IncomingCallReceiver();
        receiver.onReceive(app, PHONE_STATE);
        PhoneStateListener listener = telephony.getListener();
        assertNotNull(listener);
        receiver.onReceive(app, PHONE_STATE);
        // A second broadcast to the same receiver keeps the very same listener registered rather
        // than adding a new one.
        assertSame(listener, telephony.getListener());

        receiver.onDestroy();
        // After onDestroy, ringing must not reach the listener, so the flag stays false.
        ring();
        assertFalse(CustomPhoneStateListener.IsCallState());
    }
}
