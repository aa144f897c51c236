// Stand-in for the SmartLocation library (provider): not served by any registry here. Play
// services location is absent, so this always takes the fallback: Android's LocationManager.
package io.nlopez.smartlocation.location.providers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

public class LocationGooglePlayServicesWithFallbackProvider {

    private final LocationManager locationManager;
    private LocationListener locationListener;

    public LocationGooglePlayServicesWithFallbackProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Asks LocationManager for one fix or for updates, from GPS for HIGH accuracy or the network
     * for LOW, taking the other one when the preferred provider is off. Nothing is asked when both are off.
     */
    public void start(final OnLocationUpdatedListener listener, LocationParams params, final boolean oneFix) {
        stop();
        boolean high = params.getAccuracy() == LocationAccuracy.HIGH;
        String provider = high ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (!locationManager.isProviderEnabled(provider)) {
            provider = high ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            if (!locationManager.isProviderEnabled(provider)) {
                return;
            }
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (oneFix && locationListener == this) {
                    // a single update is already over: nothing is left to remove
                    locationListener = null;
                }
                listener.onLocationUpdated(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        if (oneFix) {
            locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
        } else {
            locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
        }
    }

    public void stop() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }
}
