/*
 * Static helpers for short messages. show displays a toast only when the activity state allows it.
 * afterRewardedAdShown always shows a fixed string resource for the long duration.
 */
package app.cards.core.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.selronix.birthdaycards.R;

/**
 * The app's short messages.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    /** Shows the message unless the activity is already going away. */
    public static void show(String message, Context context, Activity activity, int duration) {
        // A null activity still gets the toast; only a finishing activity suppresses it. The toast
        // itself is built on the given context, not on the activity.
        if (activity == null || !activity.isFinishing()) {
            Toast.makeText(context, message, duration).show();
        }
    }

    /** Tells the user, as the rewarded video starts, that the reward comes at its end. */
    public static void afterRewardedAdShown(Context context) {
        Toast.makeText(context, R.string.toast_reward_after_video, Toast.LENGTH_LONG).show();
    }
}
