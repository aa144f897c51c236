// Stand-in for the SmartLocation library (accuracy setting): not served by any registry here.
package io.nlopez.smartlocation.location.config;

public enum LocationAccuracy {
    HIGH, LOW
}
