package in.app.symphony.symphonychat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Opens the screen a notification names in its "click_action_console" value. The value is an
 * activity class name, either fully qualified or relative to this package, such as
 * "HomeScreen.MyMainActivity" or ".ProfileFeature.ProfileActivity".
 */
public class ClickActionConsoleHelper {
    private static final String TAG = "ClickActionConsole";
    private static final String BASE_PACKAGE = "in.app.symphony.symphonychat";

    /**
     * Starts the named activity with the given extras. An unknown class name starts nothing.
     */
    public static void startActivity(String clickAction, Bundle extras, Activity activity) {
        if (clickAction == null || clickAction.trim().isEmpty()) {
            return;
        }
        String name = clickAction.trim();
        Class<?> target;
        try {
            if (name.startsWith(".")) {
                target = Class.forName(BASE_PACKAGE + name);
            } else {
                try {
                    target = Class.forName(name);
                } catch (ClassNotFoundException e) {
                    target = Class.forName(BASE_PACKAGE + "." + name);
                }
            }
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "No activity for click action " + clickAction);
            return;
        }
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            Bundle forwarded = new Bundle(extras);
            // Dropped so that a target that checks for it (MyMainActivity) does not route again.
            forwarded.remove("click_action_console");
            intent.putExtras(forwarded);
        }
        activity.startActivity(intent);
    }
}
