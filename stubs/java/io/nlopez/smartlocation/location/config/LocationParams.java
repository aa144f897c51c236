// Stand-in for the SmartLocation library (request settings): not served by any registry here.
package io.nlopez.smartlocation.location.config;

/**
 * Holds only accuracy; the library's version also carries interval and distance.
 */
public class LocationParams {

    private final LocationAccuracy accuracy;

    private LocationParams(LocationAccuracy accuracy) {
        this.accuracy = accuracy;
    }

    public LocationAccuracy getAccuracy() {
        return accuracy;
    }

    public static class Builder {

        private LocationAccuracy accuracy = LocationAccuracy.HIGH;

        public Builder setAccuracy(LocationAccuracy accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public LocationParams build() {
            return new LocationParams(accuracy);
        }
    }
}
