// Stand-in for the SmartLocation library: not served by any registry here. A small replacement
// that hands the work on to Android's LocationManager.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.LocationManager;

import java.util.Map;
import java.util.WeakHashMap;

import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

/**
 * Covers only location control, unlike the library's SmartLocation, which also offers geocoding,
 * activity recognition and geofencing through the same with(context) builder.
 */
public class SmartLocation {

    /** The provider started for each context, so that a later with(context)...stop() ends it. */
    private static final Map<Context, LocationGooglePlayServicesWithFallbackProvider> running =
            new WeakHashMap<Context, LocationGooglePlayServicesWithFallbackProvider>();

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return location(new LocationGooglePlayServicesWithFallbackProvider(context));
    }

    public LocationControl location(LocationGooglePlayServicesWithFallbackProvider provider) {
        return new LocationControl(provider);
    }

    public class LocationControl {

        private final LocationGooglePlayServicesWithFallbackProvider provider;
        private LocationParams params = new LocationParams.Builder().build();
        private boolean oneFix;

        LocationControl(LocationGooglePlayServicesWithFallbackProvider provider) {
            this.provider = provider;
        }

        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        public void start(OnLocationUpdatedListener listener) {
            synchronized (running) {
                LocationGooglePlayServicesWithFallbackProvider previous = running.put(context, provider);
                if (previous != null && previous != provider) {
                    previous.stop();
                }
            }
            provider.start(listener, params, oneFix);
        }

        public void stop() {
            LocationGooglePlayServicesWithFallbackProvider started;
            synchronized (running) {
                started = running.remove(context);
            }
            if (started != null) {
                started.stop();
            }
            provider.stop();
        }

        public LocationState state() {
            return new LocationState((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        }
    }

    public static class LocationState {

        private final LocationManager locationManager;

        LocationState(LocationManager locationManager) {
            this.locationManager = locationManager;
        }

        /** True when any location provider (GPS or network) is switched on. */
        public boolean locationServicesEnabled() {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        /** True when the network location provider is switched on. */
        public boolean isNetworkAvailable() {
            return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }
}
