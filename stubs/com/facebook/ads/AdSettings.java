// Stand-in for Audience Network's AdSettings: test devices are accepted and ignored (no ad is served).
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceHash) {
    }
}
