/*
 * On its first broadcast, registers one CustomPhoneStateListener for call-state changes, which
 * feeds that listener's static ringing flag; onDestroy unregisters it.
 */
package se.galvolin.rumble.phoneCallListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class IncomingCallReceiver extends BroadcastReceiver {
    
    private TelephonyManager telephony               = null;
    private CustomPhoneStateListener customPhoneListener = null;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        
        // The null check keeps later broadcasts to this receiver instance from registering a
        // second listener.
        if (customPhoneListener == null){
            customPhoneListener = new CustomPhoneStateListener();
            telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
    
    /**
     * Needs an earlier onReceive; before that, telephony is still null.
     */
    public void onDestroy(){
        telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_NONE);
    }
}
