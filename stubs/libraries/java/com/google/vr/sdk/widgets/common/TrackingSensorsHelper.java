// STAND-IN for Google VR's com.google.vr.sdk.widgets.common.TrackingSensorsHelper (the Google VR
// SDK is not served; this is not the real code): tells whether the device has the motion sensors
// a panorama needs to follow the head.
package com.google.vr.sdk.widgets.common;

import android.content.pm.PackageManager;

public class TrackingSensorsHelper {
    private final PackageManager packageManager;

    public TrackingSensorsHelper(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    /** True when the device has both a gyroscope and an accelerometer. */
    public boolean areTrackingSensorsAvailable() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)
                && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
    }

    /** A test-only switch of the SDK; always off here. */
    public boolean showStereoModeButtonForTesting() {
        return false;
    }
}
