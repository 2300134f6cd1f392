/*
 * Resolves the app's primary colour resource to a colour int for the given context through
 * ContextCompat.
 */
package com.mivorio.dev759040.app1011918;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public final class AppConfigReader {
    private AppConfigReader() {
    }

    /**
     * The app's colour theme, its primary colour.
     */
    public static int getColorTheme(Context context) {
        return ContextCompat.getColor(context, R.color.colorPrimary);
    }
}
