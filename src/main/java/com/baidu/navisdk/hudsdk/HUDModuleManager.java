/*
 * Keeps one Context and one Activity in static fields so code without its own reference can fetch
 * them later; each setter replaces the previous value, and each getter returns null until its
 * setter runs.
 */
package com.baidu.navisdk.hudsdk;

import android.app.Activity;
import android.content.Context;

public class HUDModuleManager {
    private static Context sCachedContext;
    private static Activity sCachedActivity;

    public static void setContext(Context context) {
        sCachedContext = context;
    }

    public static Context getContext() {
        return sCachedContext;
    }

    public static void setActivity(Activity activity) {
        sCachedActivity = activity;
    }

    public static Activity getActivity() {
        return sCachedActivity;
    }
}
