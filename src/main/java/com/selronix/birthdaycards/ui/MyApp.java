/*
 * The Application subclass. It creates Firebase Analytics once in onCreate and publishes it
 * through a static field. Any screen can reach it through getInstance to ask two preference
 * questions. Both answers are read fresh from the default SharedPreferences on every call, so they
 * reflect a change at once.
 */
package com.selronix.birthdaycards.ui;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.google.firebase.Firebase;
import com.google.firebase.analytics.FirebaseAnalyticsKt;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selronix.birthdaycards.R;

/**
 * The application: analytics for every screen, and the state of the app (full version, ads).
 */
public class MyApp extends Application {

    /**
     * A plain static field, null until onCreate assigns it.
     */
    public static FirebaseAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = FirebaseAnalyticsKt.getAnalytics(Firebase.INSTANCE);
    }

    public static MyApp getInstance(Context context) {
        // The cast succeeds only when the application context is a MyApp; otherwise it throws
        // ClassCastException.
        return (MyApp) context.getApplicationContext();
    }

    /** True once the full version was bought. */
    public boolean isFullVersion() {
        // A missing key reads as false, so a fresh install counts as not bought.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.preference_fullVersion), false);
    }

    /** True unless the user switched personalized ads off in the settings. */
    public boolean allowsPersonalizedAds() {
        // A missing key reads as true, so personalized ads are allowed until the setting is
        // stored.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.sConsent), true);
    }
}
