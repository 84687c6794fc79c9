/*
 * Exercises the trade list screen with trades created on the gateway. It covers pull-to-refresh,
 * search by reference number, opening a trade's detail, voiding through the swipe menu with the
 * operator password, sort order, and the refusals for a trade of another day or one paid by shop
 * code. The list opens empty: trades must be loaded with a refresh before find or row can locate
 * them. row narrows the list to one trade by search and returns that trade's view, which the swipe
 * and button helpers then act on. Waiting helpers clear toasts first and run the main looper until
 * a new toast arrives.
 */
package com.dorvatia.salespeed0.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.TestGateway;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import gateway.GatewayServer;

/** Jobs 8 and 9: the trade list, its detail and the void, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TradeListActivityTest {

    private GatewayServer gateway;
    private User user;

    @Before
    public void setUp() {
        gateway = TestGateway.start();
        // The signed-in user's qrcode is what the gateway's pay calls charge against.
        user = TestGateway.signIn();
    }

    /** The home screen's trade list link. */
    static TradeListActivity openList() {
        // Reaches the list through the home screen's link rather than building it directly.
        return TestGateway.open(Robolectric.buildActivity(MainActivity.class).setup().get(),
                R.id.btn_trade_list, TradeListActivity.class);
    }

    static void frames() {
        // Advances the main looper by 50 ms so that posted layout and list updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits for the toast that ends a request started by the given step. */
    static String toastAfter(Runnable step) {
        // Clearing first keeps a toast from an earlier step from ending the wait.
        ShadowToast.reset();
        step.run();
        TestGateway.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static String refresh(TradeListActivity list) {
        return toastAfter(() -> list.findViewById(R.id.refresh).performClick());
    }

    static void pickDate(TradeListActivity list, Calendar day) {
        list.findViewById(R.id.btn_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, and so are those of DatePickerDialog, so the fields pass
        // through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
    }

    /**
     * Linear search by trade key; it returns null if the trade is not loaded, and row then fails
     * with a NullPointerException.
     */
    static Order find(TradeListActivity list, String key) {
        for (Order o : list.orders) {
            if (o.trade_key.equals(key)) {
                return o;
            }
        }
        return null;
    }

    static void search(TradeListActivity list, String text) {
        ((EditText) list.findViewById(R.id.et_search)).setText(text);
        list.findViewById(R.id.btn_ok).performClick();
        frames();
    }

    /** Narrows the list to the trade by its reference number and returns its row. */
    static View row(TradeListActivity list, String key) {
        search(list, find(list, key).refer_no);
        // The reference number must match exactly one loaded trade.
        assertEquals(1, list.orders.size());
        // The single trade sits at adapter position 1, after position 0. Subtracting the first
        // visible position gives its child index: with position 0 visible, that is child 1.
        return list.rsmLv.getChildAt(1 - list.rsmLv.getFirstVisiblePosition());
    }

    static int label(View row) {
        // Gives the resource id the label drawable was created from, so the label can be compared
        // with R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_label)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends down, two moves and up events 10 ms apart, passing through the midpoint. drag(v, 100,
     * 20, 100, 300) moves to (100, 160) and then (100, 300), a downward pull.
     */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void pullToRefreshSearchAndOpenDetail() {
        // k1 is timed 2 seconds earlier than k2, so in the newest-first list it comes after k2.
        String k1 = gateway.payAt(user.qrcode, "12.50", System.currentTimeMillis() - 2000);
        String k2 = gateway.pay(user.qrcode, "3.00");
        TradeListActivity list = openList();
        assertEquals(0, list.orders.size());

        // A downward pull from near the top of the list starts the refresh; its toast wraps the
        // loaded count in two fixed strings.
        String toast = toastAfter(() -> drag(list.rsmLv, 100, 20, 100, 300));
        assertEquals(list.getString(R.string.update_info_head) + list.orders.size()
                + list.getString(R.string.update_info_end), toast);
        assertEquals(k2, list.orders.get(0).trade_key);
        assertEquals(k1, list.orders.get(1).trade_key);
        // The size label wraps the count in fixed text.
        assertEquals("共" + list.orders.size() + "筆", ((TextView) list.findViewById(R.id.tv_size)).getText().toString());

        ShadowToast.reset();
        // A leading character makes the reference number match nothing, which empties the list and
        // raises the no-trade toast.
        search(list, "x" + find(list, k1).refer_no);
        assertEquals(0, list.orders.size());
        assertEquals(list.getString(R.string.no_trade), ShadowToast.getTextOfLatestToast());
        // Clear and then OK runs an empty search, which brings the full list back for row().
        list.findViewById(R.id.btn_clear).performClick();
        list.findViewById(R.id.btn_ok).performClick();

        View row = row(list, k1);
        // Position 1 is the same adapter position row() reads, so the click opens that trade.
        assertTrue(list.rsmLv.performItemClick(row, 1, 0));
        Intent it = shadowOf(list).getNextStartedActivity();
        TradeDetailActivity detail = Robolectric.buildActivity(TradeDetailActivity.class, it).setup().get();
        assertEquals("12.50", ((TextView) detail.findViewById(R.id.tv_total_amount)).getText().toString());
        // After narrowing, orders.get(0) is k1, whose trade number the detail screen must show.
        assertEquals(list.orders.get(0).trade_no, ((TextView) detail.findViewById(R.id.div_trade_no)
                .findViewById(R.id.tv_value)).getText().toString());
    }

    @Test
    public void swipeMenuVoidsWithTheOperatorPasswordAndUpdateTimeOrderShowsItFirst() {
        long now = System.currentTimeMillis();
        // The order-code trade is older than the shop-code one, so the default order puts "later"
        // ahead of it.
        String key = TestGateway.payOrderCode("8.00", "Noodles x2", now - 3000);
        String later = gateway.payAt(user.qrcode, "2.00", now - 1500);
        TradeListActivity list = openList();
        refresh(list);
        assertTrue(list.orders.indexOf(find(list, later)) < list.orders.indexOf(find(list, key)));
        View row = row(list, key);
        // Child 1 of the row is the swipe menu, which a leftward swipe must make visible.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
        // Swipes left from x 250 to x 50, 20 pixels below the row's top, so the gesture stays on
        // that row.
        drag(list.rsmLv, 250, row.getTop() + 20, 50, row.getTop() + 20);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getChildAt(0).performClick();
        // The void asks for the operator password through a started-for-result screen with its own
        // request code.
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(TradeListActivity.REQUEST_CODE_INPUT_CANCEL_PASSWORD, asked.requestCode);

        InputPasswordActivity pwd = Robolectric.buildActivity(InputPasswordActivity.class, asked.intent).setup().get();
        ((EditText) pwd.findViewById(R.id.et_password)).setText("000000");
        assertEquals("操作密碼錯誤", toastAfter(() -> pwd.findViewById(R.id.btn_ok).performClick()));
        assertFalse(pwd.isFinishing());

        // A fresh screen is built from the same intent so the correct password is tried on a clean
        // instance.
        InputPasswordActivity again = Robolectric.buildActivity(InputPasswordActivity.class, asked.intent).setup().get();
        ((EditText) again.findViewById(R.id.et_password)).setText(TestGateway.OPERATOR_PASSWORD);
        again.findViewById(R.id.btn_ok).performClick();
        // The void shows up as TRADE_CLOSED on the order saved in the local database; the wait
        // polls that record.
        TestGateway.idleUntil(() -> "TRADE_CLOSED".equals(stored(key).trade_status));
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("TRADE_CLOSED", stored(key).trade_status);

        // Hands the password screen's result back to the list, which then updates the row's label.
        shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        frames();
        assertEquals(R.drawable.label_cancel, label(list.rsmLv.getChildAt(1)));

        list.findViewById(R.id.btn_clear).performClick();
        list.findViewById(R.id.iv_show).performClick();
        // Picks option 1 in the order dialog. The voided trade was updated last, so it moves to
        // the top.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(key, list.orders.get(0).trade_key);
    }

    /**
     * Reads the order from the local database. Checked exceptions are rethrown as AssertionError
     * so that a read failure fails the test.
     */
    static Order stored(String key) {
        try {
            return MyApplication.dbUtil.findById(Order.class, key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTradeOfAnotherDayCannotBeVoided() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A trade timed one day back, which the list only shows once that day is picked.
        String key = TestGateway.payOrderCode("5.00", "", yesterday.getTimeInMillis());
        TradeListActivity list = openList();
        pickDate(list, yesterday);
        refresh(list);
        View row = row(list, key);

        drag(list.rsmLv, 250, row.getTop() + 20, 50, row.getTop() + 20);
        // On another day's trade the swipe leaves the menu hidden.
        assertEquals(View.GONE, ((ViewGroup) row).getChildAt(1).getVisibility());
        // Empties the started-intent queue so the final null check concerns only the cancel tap.
        while (shadowOf(list).getNextStartedActivity() != null) {
            // drop what the screen started on opening (a permission request)
        }
        assertEquals(list.getString(R.string.cannot_cancel),
                toastAfter(() -> row.findViewById(R.id.ib_cancel).performClick()));
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aShopCodeTradeIsNeitherVoidedNorRefunded() {
        // Paying with the user's qrcode makes this a shop-code trade, which the buttons below must
        // refuse.
        String key = gateway.pay(user.qrcode, "6.00");
        TradeListActivity list = openList();
        refresh(list);
        View row = row(list, key);
        while (shadowOf(list).getNextStartedActivity() != null) {
            // drop what the screen started on opening (a permission request)
        }
        // Each of the three buttons answers with its own fixed message and starts no screen.
        assertEquals("不支持店鋪碼交易撤銷", toastAfter(() -> row.findViewById(R.id.ib_cancel).performClick()));
        assertEquals("不支持店鋪碼交易退款", toastAfter(() -> row.findViewById(R.id.ib_refund).performClick()));
        assertEquals("不支持查看店鋪碼退款詳情", toastAfter(() -> row.findViewById(R.id.ib_refund_detail).performClick()));
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
