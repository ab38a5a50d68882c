// Stand-in for Umeng's analytics agent: an ad and analytics service that is not rebuilt here.
// It records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void openActivityDurationTrack(boolean track) {
    }

    /**
     * Installs no crash handler here, unlike Umeng, which reports uncaught exceptions.
     */
    public static void setCatchUncaughtExceptions(boolean catchExceptions) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
