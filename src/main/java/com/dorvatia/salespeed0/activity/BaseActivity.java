package com.dorvatia.salespeed0.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.network.NetWorkServer;

import java.util.Locale;

/**
 * Parent of every screen: keeps MyApplication.activities, the screen in front (topActivity), the
 * chosen language, and the timeout of the void and refund requests.
 */
public class BaseActivity extends Activity {
    /** The screen in front, or null while none of the app's screens is. */
    public static BaseActivity topActivity;

    /** Longest wait for a void or refund answer, as long as the HTTP timeout. */
    private static final long REQUEST_TIMEOUT = 60000;

    private final Handler timerHandler = new Handler(Looper.getMainLooper());

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (NetWorkServer.dialog != null) {
                NetWorkServer.dialog.cancel();
                NetWorkServer.dialog = null;
                Toast.makeText(BaseActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLanguage();
        MyApplication.activities.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        topActivity = this;
    }

    @Override
    protected void onPause() {
        if (topActivity == this) {
            topActivity = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        cancelTimer();
        MyApplication.activities.remove(this);
        super.onDestroy();
    }

    /** Applies Setting.getLanguage (1 Traditional Chinese, 0 English) to this screen and the app. */
    public void setLanguage() {
        Locale locale = Setting.getLanguage(this) == 1 ? Locale.TRADITIONAL_CHINESE : Locale.ENGLISH;
        apply(getResources(), locale);
        apply(getApplicationContext().getResources(), locale);
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** Closes the request's progress dialog if no answer comes in time. */
    public void startTimer() {
        timerHandler.removeCallbacks(timeout);
        timerHandler.postDelayed(timeout, REQUEST_TIMEOUT);
    }

    public void cancelTimer() {
        timerHandler.removeCallbacks(timeout);
    }
}
