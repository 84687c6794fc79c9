/*
 * Seeds the database with an order and a refund dated 40 days back plus an order from today, drops
 * the payment_type column as an older schema would lack it, and then runs the application's
 * onCreate again. The checks show that start-up removes the old rows, keeps today's order and adds
 * the column back. The purge runs on a timer thread, so the test polls the refund count for up to
 * 10 seconds before asserting.
 */
package com.dorvatia.salespeed0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.RefundOrder;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.lidroid.xutils.DbUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /**
     * Builds an order with only its key and its yyyyMMdd date set; the key is what findById looks
     * up below.
     */
    private static Order order(String key, String date) {
        Order o = new Order();
        o.trade_key = key;
        o.date = date;
        return o;
    }

    @Test
    public void startPurgesMonthOldRowsAndAddsAMissingPaymentType() throws Exception {
        Calendar c = Calendar.getInstance();
        // 40 days back is more than a month for any month length, so the row falls on the purged
        // side whatever today is.
        c.add(Calendar.DAY_OF_MONTH, -40);
        String old = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
        String today = TimeUtil.getNowDate();
        DbUtils db = MyApplication.dbUtil;
        db.saveOrUpdateAll(Arrays.asList(order("old", old), order("today", today)));
        RefundOrder refund = new RefundOrder();
        // refund_time is the date followed by a six-digit time of day.
        refund.refund_time = old + "120000";
        refund.refund_date = old;
        db.saveOrUpdate(refund);
        // a database from before payment_type
        db.execNonQuery("alter table table_order drop column payment_type");
        assertEquals(-1, paymentTypeColumn(db));

        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.onCreate(); // the purge task runs at once, on the timer's thread
        // The static is read again after onCreate instead of reusing db.
        DbUtils now = MyApplication.dbUtil;
        long end = System.currentTimeMillis() + 10000;
        // Loops until the refunds are gone or 10 s have passed; on a timeout it falls through to
        // the assertions, which then fail.
        while (now.count(RefundOrder.class) > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNull(now.findById(Order.class, "old"));
        assertNotNull(now.findById(Order.class, "today"));
        assertEquals(0, now.count(RefundOrder.class));
        assertNotEquals(-1, paymentTypeColumn(now));
    }

    private static int paymentTypeColumn(DbUtils db) {
        // WHERE 0 matches no row, so the query yields only the column layout; getColumnIndex
        // returns -1 when payment_type is absent.
        Cursor cursor = db.getDatabase().rawQuery("SELECT * FROM table_order WHERE 0", null);
        try {
            return cursor.getColumnIndex("payment_type");
        } finally {
            cursor.close();
        }
    }
}
