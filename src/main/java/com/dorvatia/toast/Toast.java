package com.dorvatia.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

/**
 * A toast shown for a time given in milliseconds, in the layout transient_notification, on top of
 * the platform toast (which shows it and lets the system place it).
 */
public class Toast {

    private final android.widget.Toast toast;
    private final View view;
    private final int duration;

    private static final long FADE_MS = 200;

    private Toast(Context context, CharSequence text, int duration) {
        this.duration = duration;
        view = LayoutInflater.from(context).inflate(R.layout.transient_notification, null);
        ((TextView) view.findViewById(R.id.message)).setText(text);
        toast = android.widget.Toast.makeText(context, text,
                duration > 2000 ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT);
        toast.setView(view);
    }

    private static AlphaAnimation fade(float from, float to) {
        AlphaAnimation fade = new AlphaAnimation(from, to);
        fade.setDuration(FADE_MS);
        return fade;
    }

    /** duration: how long it stays, in milliseconds. */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return new Toast(context, text, duration);
    }

    /**
     * Shows the toast for its duration; a non-zero animate fades it in and out (in code: aapt
     * cannot place R.anim's type ahead of attr, so toast_enter/toast_exit are not built), 0 shows
     * it plainly.
     */
    public void show(int animate) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (animate != 0) {
            view.startAnimation(fade(0f, 1f));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.startAnimation(fade(1f, 0f));
                }
            }, Math.max(0, duration - FADE_MS));
        }
        toast.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}
