// Local stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics, not on Maven Central): no crash reports are sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
