// Stand-in for InMobi 9.x (com.inmobi.sdk): SDK init and the targeting values the app sets.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

/**
 * Calls just store values; the real SDK sends gender and location with ad requests.
 */
public final class InMobiSdk {
    private static Context sContext;
    private static String sAccountId;
    private static Gender sGender;
    private static Location sLocation;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId) {
        sContext = context.getApplicationContext();
        sAccountId = accountId;
    }

    public static boolean isSDKInitialized() {
        return sContext != null;
    }

    public static void setGender(Gender gender) {
        sGender = gender;
    }

    public static void setLocation(Location location) {
        sLocation = location;
    }

    public enum Gender {
        FEMALE,
        MALE
    }
}
