package mx.nortavel.frame;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent counter of app launches, kept in the "launchesCount" preferences. MainActivity
 * increments it on each start and resets it after the rate prompt's launch.
 */
public class LaunchesCount {

    private static final String PREFS_NAME = "launchesCount";
    private static final String KEY_LAUNCH_COUNT = "LAUNCH_COUNT";

    private static LaunchesCount instance;

    private final Context appContext;
    private final SharedPreferences preferences;

    private LaunchesCount(Context appContext) {
        this.appContext = appContext;
        preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application; a new application (a new process) gets a new instance.
     */
    public static synchronized LaunchesCount getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new LaunchesCount(appContext);
        }
        return instance;
    }

    public void incrementLaunchCount() {
        preferences.edit().putInt(KEY_LAUNCH_COUNT, getLaunchCount() + 1).apply();
    }

    public int getLaunchCount() {
        return preferences.getInt(KEY_LAUNCH_COUNT, 0);
    }

    public void resetLaunchCount() {
        preferences.edit().putInt(KEY_LAUNCH_COUNT, 0).apply();
    }
}
