/*
 * Starts the caller overlay service when a phone-state broadcast reports ringing and stops it on
 * idle or off-hook, but only while the inCall preference is true. The ringing number goes into a
 * static field that the service reads in onCreate, so it is set before startService.
 */
package brisavio.video.caller.ringtone.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {

    /**
     * Written on each ringing broadcast and read by DEV_ST_CallerService.onCreate; it is null
     * before any ringing broadcast.
     */
    public static String incomingNumber;
    SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        boolean inCall = prefs.getBoolean("inCall", false);
        if (inCall) {
            if (intent.getExtras() != null) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (state == null)
                    return;
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    Log.e("Jordan", "Jordan");
                    incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    Log.e("incomingNumber", "" + incomingNumber);

                    Intent service = new Intent(context, DEV_ST_CallerService.class);
                    service.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startService(service);
                } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                    Intent service = new Intent(context, DEV_ST_CallerService.class);
                    service.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.stopService(service);
                }
            }
        }
    }
}
