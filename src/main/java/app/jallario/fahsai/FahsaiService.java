/*
 * Handles each start request in two stages. First onStartCommand, on the main thread, checks
 * Google Play services and starts RegistrationIntentService. The IntentService base then queues
 * the intent for onHandleIntent on a worker thread. The worker logs three steps three seconds
 * apart, about nine seconds in all, and then releases the wake lock that FahsaiReceiver took.
 * Requests that arrive while a run is going are queued and handled one at a time.
 */
package app.jallario.fahsai;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class FahsaiService extends IntentService {

    private BroadcastReceiver tokenStatusReceiver;


    public FahsaiService() {
        // The name labels the worker thread that IntentService creates.
        super("FahsaiService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Three passes of 3000 ms each, so every intent holds the wake lock for roughly 9 seconds.
        for (int i = 0; i < 3; i++) {
            Log.i("fahsai", "Working Old Service... " + (i + 1)
                    + "/3 @ " + SystemClock.elapsedRealtime());
            try {
                // An interrupt ends the current sleep early. The exception is swallowed and the
                // loop goes on to the next step.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
        }
        // Must run after the work, since it releases the wake lock that startWakefulService took;
        // leaving it out would keep the device awake. An intent that did not come through a
        // wakeful receiver carries no lock id, so the call just returns false.
        FahsaiReceiver.completeWakefulIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("fahsai","Close old Fahsai Service");

        // Reads the sentTokenToServer flag from the default preferences, defaulting to false, and
        // logs which outcome it found.
        tokenStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    Log.i("fahsai", "FROM REBOOT : " + "Token retrieved and sent to server! You can now use gcmsender to send downstream messages to this app.");
                } else {
                    Log.i("fahsai", "FROM REBOOT : " + "An error occurred while either fetching the InstanceID token, " +
                            "sending the fetched token to the server or subscribing to the PubSub topic. Please try running the sample again");
                }
            }
        };

        if (isPlayServicesAvailable()) {
            // Start IntentService to register this application with GCM.
            Intent registerIntent = new Intent(this, RegistrationIntentService.class);
            startService(registerIntent);
        }


        // The base call is required, because IntentService.onStartCommand is what queues the
        // intent for onHandleIntent and returns the restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. It logs a different message for a
     * user-resolvable error than for an unsupported device.
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Log.i("fahsai","FROM REBOOT : Found Error on Google Play Services.");
            } else {
                Log.i("fahsai", "FROM REBOOT : This device is not supported.");
            }
            return false;
        }
        return true;
    }
}
