package com.mivorio.dev759040.app1011918;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev759040.app1011918.ads.AdPlacement;

/**
 * Stand-in for the ad service, which is not part of this build: it loads no ad and leaves the ad
 * layout empty.
 */
public final class AdHelper {
    private AdHelper() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdPlacement placement) {
    }
}
