/*
 * Resets stored notification state and starts token registration again when it fires. It writes
 * "-" over the saved GCM times and token in the SHARE_NAME preferences. If Google Play services
 * reports success it then starts RegistrationIntentService, and otherwise it only logs. Last, it
 * enables its own component; NetworkStateReceiver enables or disables this same receiver as
 * connectivity changes.
 */
package app.jallario.fahsai;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class FahsaiBootReceiver extends BroadcastReceiver {

    private BroadcastReceiver tokenStatusReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences sessions = context.getSharedPreferences("SHARE_NAME",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sessions.edit();
        editor.putString("session_fahsai_gcm_time_save", "-");
        editor.putString("session_fahsai_gcm_time_alert", "-");
        editor.putString("session_fahsai_gcm_token", "-");
        // apply makes the reset visible in memory at once and writes it to disk in the background,
        // so onReceive does not wait on storage.
        editor.apply();

        tokenStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads sentTokenToServer from the default preferences file, not SHARE_NAME. A
                // missing key counts as false, so the failure message is logged.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    Log.i("fahsai", "REBOOT : " + "Token retrieved and sent to server! You can now use gcmsender to send downstream messages to this app.");
                } else {
                    Log.i("fahsai", "REBOOT : " + "An error occurred while either fetching the InstanceID token, " +
                            "sending the fetched token to the server or subscribing to the PubSub topic. Please try running the sample again");
                }
            }
        };

        if (isPlayServicesAvailable(context)) {
            Intent registerIntent = new Intent(context, RegistrationIntentService.class);
            context.startService(registerIntent);
        }
        else {
            Log.i("fahsai","REBOOT : Start Fahsai Service Fail Because Error in Google Play Services");
        }


        ComponentName receiver = new ComponentName(context, FahsaiBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        // Enabling a component that is already enabled leaves it enabled. DONT_KILL_APP keeps the
        // running process alive while the state changes.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other code is logged and gives false,
     * and no resolution dialog is shown.
     */
    private boolean isPlayServicesAvailable(Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Log.i("fahsai", "REBOOT : This device is not supported.");
            } else {
                Log.i("fahsai", "REBOOT : This device is not supported.");
            }
            return false;
        }
        return true;
    }

}
