/*
 * Drives the notification service through both ways a payment reaches the app: a poll of recent
 * trades and a pushed message. Each test starts a fresh gateway and signs in, asks for an order
 * code, has the gateway pay it and checks the outcome. The outcomes checked are the stored order,
 * the spoken amount's file, the order screen closing or refreshing its code, a single notification
 * whose tap brings the front screen forward, a dropped message with a bad key, and logout on a new
 * login for the same user.
 */
package com.dorvatia.salespeed0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.dorvatia.salespeed0.activity.BaseActivity;
import com.dorvatia.salespeed0.activity.OrderBarcodeActivity;
import com.dorvatia.salespeed0.entity.NotifyInfo;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.QRCode;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.SpeedUtilTest;
import com.dorvatia.salespeed0.utils.TimeUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import gateway.GatewayServer;

/** Jobs 5 and 6: a payment reported by polling and by push. */
@RunWith(RobolectricTestRunner.class)
public class MyNotificationServiceTest {
    /**
     * Recreated by setUp before each test, so trades and sign-in never carry over between tests.
     */
    private GatewayServer gateway;
    private Application app;
    private User user;

    @Before
    public void setUp() {
        gateway = TestGateway.start();
        // The signed-in user's confirm key is what the new-login test builds its messages from.
        user = TestGateway.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    private QRCode orderCode() {
        return TestGateway.orderCode(app, "12.50", "");
    }

    /**
     * isInputAmount chooses how the screen reacts to the payment: with true it closes, with false
     * it shows a new code, as the two polling tests show.
     */
    private OrderBarcodeActivity openOrderScreen(QRCode qrcode, boolean isInputAmount) {
        Intent intent = new Intent(app, OrderBarcodeActivity.class).putExtra("qrcode", qrcode)
                .putExtra("isInputAmount", isInputAmount).putExtra("amount_hkd", 12.5)
                .putExtra("tip_fee", "0.00").putExtra("wallet_type", 1);
        return Robolectric.buildActivity(OrderBarcodeActivity.class, intent).setup().get();
    }

    private void poll() {
        // Asks for trades from 15 minutes ago up to now, a window that covers a payment just made.
        NetWorkServer.refresh(app, 0, TimeUtil.getNowTimeAddMinute(-15), TimeUtil.getNowTime(), false);
    }

    /** Starts the service as the push SDK would, with the text under "Msg". */
    private void push(String text) {
        CPushMessage msg = new CPushMessage();
        msg.setContent(text);
        // startCommand runs onStartCommand with flags 0 and start id 1; idling the main looper
        // then runs whatever the service posted to it.
        Robolectric.buildService(MyNotificationService.class, new Intent().putExtra("Msg", msg)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Order stored(String key) {
        try {
            // findById can throw; any failure reads as not stored, which is what the idleUntil
            // conditions wait on.
            return MyApplication.dbUtil.findById(Order.class, key);
        } catch (Exception e) {
            return null;
        }
    }

    private List<Notification> notifications() {
        // Lists the notifications currently posted through the shadow of the notification manager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    @Config(shadows = SpeedUtilTest.RecordingExtractor.class) // the clips have their audio track
    public void pollingStoresSpeaksAndClosesTheOrderScreen() {
        QRCode qrcode = orderCode();
        OrderBarcodeActivity screen = openOrderScreen(qrcode, true);
        // pay returns the trade key under which the order must later be found.
        String key = gateway.pay(qrcode.qrcode, "12.50");
        poll();
        // idleUntil keeps running main-looper tasks until the screen finishes or 10 s pass.
        TestGateway.idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertNotNull(stored(key));
        // The queued order was taken for speech: its clips were joined into the amount's file.
        File music = app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // The file name carries the amount with two decimal places, matching the 12.50 paid.
        assertTrue(new File(music, "xiao_mei_12.50.mp3").exists());
    }

    @Test
    public void pollingRefreshesTheCodeOfAScreenThatScansOn() {
        QRCode qrcode = orderCode();
        OrderBarcodeActivity screen = openOrderScreen(qrcode, false);
        // Keeps the QRCode object shown before payment; the check below compares by reference, so
        // any new code object counts as a refresh.
        QRCode shown = screen.qrcode;
        gateway.pay(qrcode.qrcode, "12.50");
        poll();
        TestGateway.idleUntil(() -> screen.qrcode != shown);
        assertTrue(screen.qrcode != shown);
        // The replacement code keeps the same amount, and the screen stays open.
        assertEquals("12.50", screen.qrcode.transaction_amount);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void pushStoresTheOrderOnceNotifiesAndATapBringsTheAppForward() throws Exception {
        String key = gateway.pay(orderCode().qrcode, "12.50");
        String text = gateway.notifyText(key);
        push(text);
        // Work may still be pending after the single idle in push, so the test waits for the
        // notification.
        TestGateway.idleUntil(() -> notifications().size() == 1);
        Order order = stored(key);
        assertNotNull(order);
        Notification notification = notifications().get(0);
        assertEquals("its", notification.getChannelId());
        String shown = notification.extras.getString(Notification.EXTRA_TITLE) + notification.extras.getString(Notification.EXTRA_TEXT);
        // The shown text is built from the stored order's payType and total_fee, and the toast
        // carries the same text.
        assertEquals(order.payType + "收到" + order.total_fee + "元", shown);
        assertEquals(shown, ShadowToast.getTextOfLatestToast());

        // Pushing the same text again must not add a second notification; the sleep leaves time
        // for any background work before the looper is idled.
        push(text);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());

        // topActivity is read before the tap because the started intent should name that class
        // with ACTION_MAIN.
        Class<?> front = BaseActivity.topActivity.getClass();
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals(front.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aNotifyWithABadSignIsDropped() throws Exception {
        String key = gateway.pay(orderCode().qrcode, "12.50");
        JSONObject notify = new JSONObject(gateway.notifyText(key));
        // Appending one character spoils the key, so the sign no longer matches.
        notify.put("Notify_Key", notify.getString("Notify_Key") + "0");
        push(notify.toString());
        // No NotifyInfo row is kept for the rejected text, which is why the genuine text below is
        // still processed.
        assertNull(MyApplication.dbUtil.findById(NotifyInfo.class, key));
        assertTrue(notifications().isEmpty());
        // Not marked as received: the genuine text still gets through.
        push(gateway.notifyText(key));
        TestGateway.idleUntil(() -> stored(key) != null);
        assertNotNull(stored(key));
    }

    @Test
    public void newLoginForThisUserLogsOut() {
        // A key that differs from the user's leaves auto refresh on; only the exact confirm key
        // leads to logout.
        push(gateway.newLoginText(user.userConfirmKey + "0"));
        assertTrue(MyApplication.auto_refresh);

        push(gateway.newLoginText(user.userConfirmKey));
        assertFalse(MyApplication.auto_refresh);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the dialog clears the stored password and empties the list of tracked
        // screens.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", User.get(app).password);
        assertTrue(MyApplication.activities.isEmpty());
    }
}
