// Test support for the stand-in of the payment gateway and the update host (gateway.GatewayServer,
// written from the app's calls): an in-process server, reached through the JDK's HTTP proxy setting.
package com.dorvatia.salespeed0;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorvatia.salespeed0.activity.LoginActivity;
import com.dorvatia.salespeed0.activity.MainActivity;
import com.dorvatia.salespeed0.entity.QRCode;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import gateway.GatewayServer;

public final class TestGateway {

    /** The demo shop of stubs/gateway/demo-shop.json. */
    public static final String LOGIN_NAME = "demo";
    public static final String PASSWORD = "demo1234";
    public static final String OPERATOR_PASSWORD = "123456";

    private static GatewayServer server;

    private TestGateway() {
    }

    /**
     * Starts a fresh server from the data file (ephemeral loopback port), so no test sees another's
     * trades, passwords or version, and points the JDK's HTTP client at it. The app's statics
     * start as in a new process: no screens, not signed in, no logout dialog.
     */
    public static synchronized GatewayServer start() {
        if (server != null) {
            server.stop();
        }
        server = GatewayServer.start(0);
        MyApplication.activities.clear();
        MyApplication.auto_refresh = false;
        MyApplication.downLineNotify = null;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Taps a link on a screen and opens the screen that it starts, as Android would. */
    public static <T extends Activity> T open(Activity from, int link, Class<T> screen) {
        from.findViewById(link).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Asks the gateway for an order code through the app's own request, as the amount screen does. */
    public static QRCode orderCode(Context context, String amount, String remark) {
        AtomicReference<QRCode> got = new AtomicReference<>();
        NetWorkServer.getQRCode(context, amount, "0.00", remark, 1, new NetWorkServer.GetQRCodeCallBack() {
            public void onSuccess(QRCode qrcode) { got.set(qrcode); }
            public void onFailure() { }
        });
        idleUntil(() -> got.get() != null);
        return got.get();
    }

    /** A wallet pays an order code of the demo shop at the given time; returns the trade's key. */
    public static String payOrderCode(String amount, String remark, long timeMillis) {
        return server.payAt(orderCode(RuntimeEnvironment.getApplication(), amount, remark).qrcode, amount, timeMillis);
    }

    /** Idles the main looper until done holds or 10 s have passed. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Signs the demo shop in as a person would: fills LoginActivity, ticks the privacy box, taps
     * login and idles until MainActivity is started (its intent is left for the caller to build).
     */
    public static User signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText(LOGIN_NAME);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        CheckBox privace = login.findViewById(R.id.cb_privace);
        if (!privace.isChecked()) {
            privace.performClick();
        }
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        return User.get(login);
    }
}
