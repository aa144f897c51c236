/*
 * Reads a position from the network location provider. getLocation registers this object for
 * updates with no minimum time or distance, then returns the provider's cached last fix at once,
 * which can be null. The first callback of any kind unregisters the listener: a new location, the
 * provider being enabled or disabled, or a status change. So at most one fix is recorded in the
 * fields, and the text forms read "no" until then.
 */
package app.jallario.fahsai;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class AppLocationService extends Service implements LocationListener {

    /**
     * Taken from the context passed to the constructor, not from the service's own context.
     */
    protected LocationManager locationManager;
    private final Context context;

    private double latitude_d;
    private double longitude_d;
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    private static final long MIN_DISTANCE_FOR_UPDATE = 10; // 10 meters
    /**
     * 1000 * 60 * 1 = 60000 ms; the line below gives 120000 ms.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; //1000 * 60 * 1 = 1 คือ 1 นาที
    private static final long MIN_TIME_FOR_UPDATE = 1000 * 60 * 2; //1000 * 60 * 2 = 2 คือ 2 นาที

    Location location; // location
    private String latitude_text = "no";
    private String longitude_text = "no";

    public AppLocationService(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
    }

    public Location getLocation() {
        // With the network provider off, nothing is registered and null is returned.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            if (Build.VERSION.SDK_INT >= 23 &&
                    ContextCompat.checkSelfPermission( context, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
                ContextCompat.checkSelfPermission( context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            // Zero time and zero distance deliver every update; onLocationChanged unregisters
            // after the first.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 0, this);

            if (locationManager != null) {
                // This is the fix cached before this request; the new request's result arrives
                // later through onLocationChanged and does not change this return value.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                return location;
            }
        }

        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered: a bind request stops updates and returns no binder.
        locationManager.removeUpdates( this);
        Log.i("fahsai", "Stop Services Location");
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude_d = location.getLatitude();
        longitude_d = location.getLongitude();

        // These replace the "no" defaults once a fix arrives.
        latitude_text = String.valueOf(latitude_d);
        longitude_text = String.valueOf(longitude_d);

        locationManager.removeUpdates( this);
        Log.i("fahsai", "Stop Services Location");
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Disabling, enabling and status changes also end listening, with no position recorded.
        locationManager.removeUpdates( this);
        Log.i("fahsai", "Stop Services Location");
    }

    @Override
    public void onProviderEnabled(String provider) {
        locationManager.removeUpdates( this);
        Log.i("fahsai", "Stop Services Location");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        locationManager.removeUpdates( this);
        Log.i("fahsai", "Stop Services Location");
    }
}
