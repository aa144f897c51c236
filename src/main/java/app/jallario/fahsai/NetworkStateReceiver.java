/*
 * Reacts to connectivity broadcasts by switching the boot-time registration path on or off. With a
 * connected network, it starts RegistrationIntentService if Google Play services is usable and
 * enables FahsaiBootReceiver. Without one, it sets the stored service hour and minute to "error",
 * resets the saved GCM times to "-" and disables FahsaiBootReceiver. The enabled state of
 * FahsaiBootReceiver therefore follows the last connectivity change seen here.
 */
package app.jallario.fahsai;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class NetworkStateReceiver extends BroadcastReceiver {

    private BroadcastReceiver tokenStatusReceiver;

    /**
     * True only when an active network exists and reports connected. A null active network, as in
     * airplane mode, gives false.
     */
    public boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isNetworkAvailable(context)) {

            // Get Shared Preferences
            SharedPreferences sessions = context.getSharedPreferences("SHARE_NAME", context.MODE_PRIVATE);
            // Missing entries read as "first", which sets a never-saved schedule apart from the
            // "error" marker that the offline branch writes.
            String sessions_hour = sessions.getString("session_fahsai_service_hour", "first");
            String sessions_minute = sessions.getString("session_fahsai_service_minute", "first");


            tokenStatusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reads sentTokenToServer from the default preferences rather than SHARE_NAME,
                    // defaulting to false.
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    boolean sentToken = sharedPreferences
                            .getBoolean("sentTokenToServer", false);
                    if (sentToken) {
                        Log.i("fahsai", "NetworkStateReceiver : " + "Token retrieved and sent to server! You can now use gcmsender to send downstream messages to this app.");
                    } else {
                        Log.i("fahsai", "NetworkStateReceiver : " + "ribing to the PubSub topic. Please try running the sample again");
                    }
                }
            };

            if (isPlayServicesAvailable(context)) {
                Intent registerIntent = new Intent(context, RegistrationIntentService.class);
                context.startService(registerIntent);
            } else {
                Log.i("fahsai", "NetworkStateReceiver : Start Fahsai Service Fail Because Error in Google Play Services");
            }


            ComponentName receiver2 = new ComponentName(context, FahsaiBootReceiver.class);
            PackageManager pm2 = context.getPackageManager();
            // Undoes the disable done in the offline branch, so FahsaiBootReceiver is active after
            // a connected change. DONT_KILL_APP keeps the app process running through the switch.
            pm2.setComponentEnabledSetting(receiver2, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        } else {

            SharedPreferences sessions = context.getSharedPreferences("SHARE_NAME", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sessions.edit();
            // "error" overwrites any saved hour and minute, so later reads get "error" instead of
            // a time or the "first" default.
            editor.putString("session_fahsai_service_hour", "error");
            editor.putString("session_fahsai_service_minute", "error");
            editor.putString("session_fahsai_gcm_time_save", "-");
            editor.putString("session_fahsai_gcm_time_alert", "-");
            // apply saves in the background, so onReceive returns without waiting for disk.
            editor.apply();

            ComponentName receiver2 = new ComponentName(context, FahsaiBootReceiver.class);
            PackageManager pm2 = context.getPackageManager();
            // Once disabled, FahsaiBootReceiver gets none of its broadcasts until a later
            // connected change enables it again.
            pm2.setComponentEnabledSetting(receiver2, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        }
    }


    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other code is logged and gives false,
     * which skips registration, but the caller still enables FahsaiBootReceiver.
     */
    private boolean isPlayServicesAvailable(Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Log.i("fahsai", "NetworkStateReceiver : This device is not supported.");
            } else {
                Log.i("fahsai", "NetworkStateReceiver : This device is not supported.");
            }
            return false;
        }
        return true;
    }
}
