/*
 * Pays a 10.00 order code with yesterday's time, shows that day in the trade list and refunds the
 * trade in parts through the refund screen. Each refund screen is opened from the row's refund
 * button with a request code, and its result is handed back to the list by hand. The test checks
 * the toasts for a missing amount, a missing password, a success and an amount above what is left.
 * It then checks the refund detail list, newest first, and finally that the refunded trade appears
 * in today's list by update time.
 */
package com.dorvatia.salespeed0.activity;

import static com.dorvatia.salespeed0.activity.TradeListActivityTest.label;
import static com.dorvatia.salespeed0.activity.TradeListActivityTest.row;
import static com.dorvatia.salespeed0.activity.TradeListActivityTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.TestGateway;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.RefundOrder;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** Jobs 10 and 11: refunds of an earlier day's trade from its row, and the refund detail. */
@RunWith(RobolectricTestRunner.class)
public class InputRefundAmountActivityTest {

    /**
     * Shared by the helpers below; the test sets both before it calls openRefund or returnTo.
     */
    private TradeListActivity list;
    private String key;

    private InputRefundAmountActivity openRefund() {
        row(list, key).findViewById(R.id.ib_refund).performClick();
        // The row starts the refund screen for a result, and its request code is what the list
        // uses to route the answer back.
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(TradeListActivity.REQUEST_CODE_INPUT_AMOUNT, asked.requestCode);
        return Robolectric.buildActivity(InputRefundAmountActivity.class, asked.intent).setup().get();
    }

    private static String submit(InputRefundAmountActivity screen, String amount, String password) {
        ((EditText) screen.findViewById(R.id.et_amount)).setText(amount);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        // toastAfter returns the text of the toast that the tap produced.
        return toastAfter(() -> screen.findViewById(R.id.btn_ok).performClick());
    }

    /** Hands the finished screen's result back to the list, as Android would. */
    private void returnTo(InputRefundAmountActivity screen) {
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The screen's own intent is the one the list started for a result, which lets Robolectric
        // match it to its request code; the result intent carries the updated order.
        shadowOf(list).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    @Test
    public void partRefundsOverRefundAndTheirDetail() throws Exception {
        TestGateway.start();
        TestGateway.signIn();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Paid with yesterday's time so the trade belongs to an earlier day; picking that date
        // then shows it.
        key = TestGateway.payOrderCode("10.00", "", yesterday.getTimeInMillis());
        list = TradeListActivityTest.openList();
        TradeListActivityTest.pickDate(list, yesterday);
        TradeListActivityTest.refresh(list);

        InputRefundAmountActivity refund = openRefund();
        // Each submit fills both fields anew, so a missing amount and a missing password are
        // checked one at a time on the same screen.
        assertEquals(list.getString(R.string.toast_input_refund_amount), submit(refund, "", TestGateway.OPERATOR_PASSWORD));
        assertEquals(list.getString(R.string.toast_input_refund_password), submit(refund, "4.00", ""));
        assertEquals(list.getString(R.string.refund_success), submit(refund, "4.00", TestGateway.OPERATOR_PASSWORD));
        Order updated = (Order) shadowOf(refund).getResultIntent().getSerializableExtra("order");
        assertEquals("TRADE_REFUND", updated.trade_status);
        returnTo(refund);
        TradeListActivityTest.frames();
        // Once the result is back, the list row shows the refund label.
        assertEquals(R.drawable.label_refund, label(list.rsmLv.getChildAt(1)));

        Thread.sleep(1000); // refunds are told apart by their time, to the second
        refund = openRefund();
        // 7.00 is more than the 6.00 left of the 10.00 trade after the 4.00 refund, so the screen
        // stays open for another amount.
        assertEquals("退款金額超過可退金額", submit(refund, "7.00", TestGateway.OPERATOR_PASSWORD));
        assertFalse(refund.isFinishing());
        assertEquals(list.getString(R.string.refund_success), submit(refund, "3.00", TestGateway.OPERATOR_PASSWORD));
        returnTo(refund);

        while (shadowOf(list).getNextStartedActivity() != null) {
            // drop what the screen started on opening (a permission request)
        }
        row(list, key).findViewById(R.id.ib_refund_detail).performClick();
        TestGateway.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent it = shadowOf(list).getNextStartedActivity();
        TradeRefundDetailActivity detail = Robolectric.buildActivity(TradeRefundDetailActivity.class, it).setup().get();
        ListView lv = detail.findViewById(R.id.lv);
        // Two refunds are listed, newest first: 3.00 and then 4.00.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("3.00", ((RefundOrder) lv.getAdapter().getItem(0)).refund_amount);
        assertEquals("4.00", ((RefundOrder) lv.getAdapter().getItem(1)).refund_amount);
        RefundOrder last = (RefundOrder) lv.getAdapter().getItem(0);
        String at = ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_time)).getText().toString();
        // refund_time is yyyyMMddHHmmss; the regex splits it into six groups and rebuilds it as a
        // date and a time, which is how the row shows it.
        assertEquals(last.refund_time.replaceAll("(....)(..)(..)(..)(..)(..)", "$1-$2-$3 $4:$5:$6"), at);
        // A fixed input shows the same reformatting applied to a literal value.
        assertEquals("2026-12-16 21:40:16", StringUtil.formatTime("20261216214016"));

        // The refunds updated the trade today: the list by update time for today shows it.
        TestGateway.idleUntil(() -> TimeUtil.getNowDate().equals(TradeListActivityTest.stored(key).update_date));
        TradeListActivityTest.pickDate(list, Calendar.getInstance());
        list.findViewById(R.id.iv_show).performClick();
        // Item 1 of the dialog chooses listing by update time.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(R.drawable.label_refund, label(row(list, key)));
    }
}
