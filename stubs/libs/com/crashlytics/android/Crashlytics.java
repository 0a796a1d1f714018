// Stand-in for Fabric Crashlytics (library not served by any registry): a no-op kit.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserName(String name) {
    }

    public static void setString(String key, String value) {
    }

    public static void logException(Throwable throwable) {
    }
}
