/*
 * Drives the app's NetWorkServer calls from a Robolectric BaseActivity against a GatewayServer
 * obtained from TestGateway.start before each test, after logging in and saving the returned user.
 * Callback results are caught in an AtomicReference or a list, and TestGateway.idleUntil waits
 * until one arrives. The tests check that a paid order code comes back with its own amount, that a
 * second login makes the earlier key answer 101, that a reply whose sign no longer matches is
 * refused, that a void needs the operator password and answers 29 when repeated, and that a refund
 * above the amount left fails.
 */
package com.dorvatia.salespeed0.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dorvatia.salespeed0.TestGateway;
import com.dorvatia.salespeed0.activity.BaseActivity;
import com.dorvatia.salespeed0.entity.CancelResult;
import com.dorvatia.salespeed0.entity.ChangePasswordResult;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.OrderExtra;
import com.dorvatia.salespeed0.entity.QRCode;
import com.dorvatia.salespeed0.entity.RefundResult;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import gateway.GatewayServer;

/** NetWorkServer against the gateway stand-in: payments come back, and the statuses and signs the app rests on. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkServerTest {

    private GatewayServer gateway;
    private BaseActivity host;
    private User user;

    @Before
    public void setUp() {
        gateway = TestGateway.start();
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        user = login();
        user.password = TestGateway.PASSWORD;
        user.save(host);
    }

    private User login() {
        // Holds either the User or the string "failed", so idleUntil ends on either outcome; a
        // failed login then fails the test at the cast below.
        AtomicReference<Object> got = new AtomicReference<>();
        NetWorkServer.login(host, TestGateway.LOGIN_NAME, TestGateway.PASSWORD, new NetWorkServer.GetUserCallBack() {
            public void onSuccess(User u) { got.set(u); }
            public void onFailure() { got.set("failed"); }
        });
        TestGateway.idleUntil(() -> got.get() != null);
        return (User) got.get();
    }

    private Order paidOrder(String amount) {
        // pay returns the new trade's key, and getOrder returns the order directly rather than
        // through a callback.
        Order order = NetWorkServer.getOrder(host, gateway.pay(user.qrcode, amount));
        assertNotNull(order);
        return order;
    }

    @Test
    public void paidOrderCodeComesBackWithTheAmountPaid() {
        QRCode qrcode = TestGateway.orderCode(host.getApplicationContext(), "12.50", "");

        // The wallet pays what the order code holds; the amount it is given is not used.
        Order order = NetWorkServer.getOrder(host, gateway.pay(qrcode.qrcode, "1.00"));
        // The gateway sends the paid amount with two decimals, 12.50, and the order holds it as
        // 12.5.
        assertEquals("12.5", order.total_fee);
        assertEquals(qrcode.out_trade_no, order.out_trade_no);
        assertEquals(TimeUtil.getNowDate(), order.date);
        assertEquals("7.3", paidOrder("7.30").total_fee);
    }

    @Test
    public void aSecondLoginTurnsTheOldKeyAway() {
        // The gateway issues a new current key for the shop; user keeps the first one, which the
        // gateway still knows but no longer accepts.
        login(); // another device signs in with the same shop; this one keeps the old key
        AtomicReference<ChangePasswordResult> got = new AtomicReference<>();
        NetWorkServer.changePassword(host, "\u03b1", TestGateway.OPERATOR_PASSWORD, "9999", new NetWorkServer.ChangePasswordCallBack() {
            public void onSuccess(ChangePasswordResult r) { got.set(r); }
            public void onFailure() { }
        });
        TestGateway.idleUntil(() -> got.get() != null);
        // The key check comes before the sign type and operator password are looked at, so 101 is
        // the answer whatever those are.
        assertEquals("101", got.get().return_status);
    }

    @Test
    public void aReplyWhoseSignDoesNotMatchIsRefused() throws Exception {
        String key = gateway.pay(user.qrcode, "3.00");
        // Signs and posts a query by hand, so the raw reply text can be edited before
        // Order.parseJson reads it.
        JSONObject request = new JSONObject().put("Trade_Key", key).put("User_Key", user.userConfirmKey)
                .put("Time", TimeUtil.getNowTime());
        request.put("sign", SignUtil.getSign(request));
        String reply = post(NetWorkServer.URL_QUERY, request.toString());

        assertEquals("3.0", Order.parseJson(reply).total_fee);
        // The reply is changed after the gateway signed it, so its sign no longer matches and
        // parseJson gives null.
        assertNull(Order.parseJson(reply.replace("\"3.00\"", "\"30.00\"")));
        // a request whose sign is off is answered "10", in a reply the app can verify
        request.put("Trade_Key", key + "0");
        // The key is changed after sign was computed, so the gateway's sign check fails before any
        // trade is looked up.
        assertEquals("10", Order.parseJson(post(NetWorkServer.URL_QUERY, request.toString())).return_status);
    }

    @Test
    public void voidChecksTheOperatorPasswordAndAnswers29Once() {
        // The three voids below run on the same trade in this order; only the first one with the
        // right password closes it.
        Order order = paidOrder("20.00");
        assertNull(cancel(order, TestGateway.OPERATOR_PASSWORD + "0")); // "23": the app's failure path

        CancelResult done = cancel(order, TestGateway.OPERATOR_PASSWORD);
        assertEquals("00", done.return_status);
        assertEquals("TRADE_CLOSED", done.trade_status);
        CancelResult again = cancel(order, TestGateway.OPERATOR_PASSWORD);
        // A repeated void is answered 29 yet still reaches onSuccess with a CancelResult.
        assertEquals("29", again.return_status);
        assertEquals("TRADE_CLOSED", again.trade_status); // read back from the operation list
    }

    /** Voids through the app's request; the caller is told once, success or failure. */
    private CancelResult cancel(Order order, String password) {
        // A list rather than one slot, so a callback that fires twice fails the size check below.
        List<Object> got = new ArrayList<>();
        NetWorkServer.cancelOrder(host, order, password, new NetWorkServer.CancelOrderCallBack() {
            public void onSuccess(CancelResult r) { got.add(r); }
            public void onFailure() { got.add("failed"); }
        });
        // Waits also for NetWorkServer.dialog to be null, so one call has fully ended before the
        // next one begins.
        TestGateway.idleUntil(() -> !got.isEmpty() && NetWorkServer.dialog == null);
        assertEquals(got.toString(), 1, got.size());
        return got.get(0) instanceof CancelResult ? (CancelResult) got.get(0) : null;
    }

    @Test
    public void aRefundOverWhatIsLeftIsRefused() {
        Order order = paidOrder("20.00");
        // 20.01 is more than the 20.00 left, so the gateway answers 27 and onFailure fires.
        assertNull(refund(order, "20.01"));

        OrderExtra extra = refund(order, "5.00");
        // After 5.00 of 20.00 is refunded, 15.00 is still left, so the trade is TRADE_REFUND
        // rather than TRADE_CLOSED.
        assertEquals("TRADE_REFUND", extra.trade_status);
        assertEquals(1, extra.refund_num);
        assertEquals("5.00", extra.refund_list.get(0).refund_amount);
    }

    private OrderExtra refund(Order order, String amount) {
        AtomicReference<Object> got = new AtomicReference<>();
        NetWorkServer.refundOrder(host, order, TestGateway.OPERATOR_PASSWORD, amount, new NetWorkServer.RefundOrderCallBack() {
            public void onSuccess(RefundResult r, OrderExtra extra) { got.set(extra); }
            public void onFailure() { got.set("failed"); }
        });
        TestGateway.idleUntil(() -> got.get() != null);
        // Only the OrderExtra is handed back, or null on failure; the RefundResult is not checked.
        return got.get() instanceof OrderExtra ? (OrderExtra) got.get() : null;
    }

    /**
     * Posts body as UTF-8 and reads the whole reply as UTF-8; an HTTP error status makes
     * getInputStream throw.
     */
    private static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
