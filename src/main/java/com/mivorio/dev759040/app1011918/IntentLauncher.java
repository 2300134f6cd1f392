/*
 * Starts an activity from the given activity with the caller's intent; the private constructor
 * leaves only the static call.
 */
package com.mivorio.dev759040.app1011918;

import android.app.Activity;
import android.content.Intent;

public final class IntentLauncher {
    private IntentLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
