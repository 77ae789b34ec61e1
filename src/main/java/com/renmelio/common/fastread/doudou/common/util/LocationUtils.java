/*
 * Finds the device's most recent cached position among the enabled location providers. The other
 * two methods build on getLocation and turn that position into a "lat,long" string or, through the
 * Geocoder, a city name. Missing permission, provider or fix gives null or "" instead of an
 * exception.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import java.util.List;
import java.util.Locale;

/**
 * Last known position of the device, when the app may read it.
 */
public class LocationUtils {

    /**
     * The newest last-known location of the enabled providers, or null.
     */
    public static Location getLocation(Context context) {
        // Either the fine or the coarse permission is enough; the method gives up only when both
        // are missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are asked, and the fix with the largest getTime wins, e.g. a
            // fix at 1000 ms loses to one at 2000 ms. No new fix is requested, so the result can
            // be old or null.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /**
     * "latitude,longitude", or "" without a location.
     */
    public static String getLatLong(Context context) {
        Location location = getLocation(context);
        return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
    }

    /**
     * City name of the last-known location, or "".
     */
    public static String getCity(Context context) {
        Location location = getLocation(context);
        if (location == null || !Geocoder.isPresent()) {
            return "";
        }
        try {
            // getFromLocation runs synchronously and may wait on the network, so this call blocks
            // its caller. Names come back in the Chinese locale, and at most one address is
            // requested.
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // An address without a locality also ends in "".
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                return addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
