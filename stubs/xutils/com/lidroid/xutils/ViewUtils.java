// A small stand-in for the xUtils 2 ViewUtils, written from this app's calls.
package com.lidroid.xutils;

import android.app.Activity;

public class ViewUtils {
    /** A no-op: the app's screens bind their views by hand with findViewById, no field is injected. */
    public static void inject(Activity activity) {
    }
}
