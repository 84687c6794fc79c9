// A small stand-in for the xUtils 2 BitmapUtils, written from this app's calls.
package com.lidroid.xutils;

import android.content.Context;

/** The app only constructs one (MyApplication.bitmapUtils) and loads no image through it. */
public class BitmapUtils {
    public BitmapUtils(Context context) {
    }
}
