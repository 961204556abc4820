/*
 * Records in a static flag, shared by every instance, that the phone started ringing. The flag
 * stays true until ResetCallState clears it, so callers poll IsCallState.
 */
package se.galvolin.rumble.phoneCallListener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CustomPhoneStateListener extends PhoneStateListener {

    private static boolean isIncomingCallState = false;
    
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Only RINGING sets the flag; IDLE and OFFHOOK leave it as it was.
        switch (state){
            case TelephonyManager.CALL_STATE_RINGING:
                isIncomingCallState = true;
                break;
        }
    }

    public static boolean IsCallState() {
        return isIncomingCallState;
    }

    public static void ResetCallState() {
        isIncomingCallState = false;
    }
}
