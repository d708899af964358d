package com.alrolix.supervise.gty;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;

/**
 * Every geocoder answers {@link #address}: Robolectric's own Geocoder shadow keeps its addresses per
 * instance, while the location stand-in makes a new Geocoder for each fix.
 */
@Implements(Geocoder.class)
public class FixedGeocoder {

    public static Address address;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return Collections.singletonList(address);
    }
}
