// Part of the stand-in for Play services' fused location provider (com.google.android.gms.location);
// not the real library. Reads the place this device "is" at from the Java system property
// location.latlng = "lat,lng" (decimal degrees, e.g. "25.0330,121.5654"), read at each request. Without
// the property (or with an unreadable value) there is no place: no last location and no updates.
package com.google.android.gms.location;

import android.location.Location;

final class FusedPlace {
    static final String PROPERTY = "location.latlng";

    private FusedPlace() {
    }

    /** A fresh fix at the configured place, or null when no place is set. */
    static Location current() {
        String value = System.getProperty(PROPERTY);
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            Location location = new Location("fused");
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.setAccuracy(10f);
            location.setTime(System.currentTimeMillis());
            return location;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
