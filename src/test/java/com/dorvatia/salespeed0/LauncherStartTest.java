package com.dorvatia.salespeed0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorvatia.salespeed0.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (README): the app in its host Robolectric, at the activity that the
 * manifest names as launcher, started from the launch intent as Android starts it, its screen
 * saved to target/launcher.png. The gateway is the one that http.proxyPort names, or one
 * started here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest {

    @Test
    public void launcherShowsTheSignInScreen() throws Exception {
        if (System.getProperty("http.proxyPort") == null) {
            TestGateway.start();
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(LoginActivity.class, launcher);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        TestGateway.idleUntil(() -> activity.getWindow().getDecorView().getWidth() > 0);

        for (int id : new int[]{R.id.et_user, R.id.et_password, R.id.cb_privace, R.id.btn_login, R.id.tv_version}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/launcher.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }
}
