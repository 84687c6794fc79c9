/*
 * Seeds orders straight into the local database under a saved user with key K1, then opens the
 * trade list. The test checks that the list keeps only that user's orders of the current day,
 * newest first, and that a search keeps only matching reference numbers.
 */
package com.dorvatia.salespeed0.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trade list shows the signed-in shop's orders of the day, newest first, and finds one by reference number. */
@RunWith(RobolectricTestRunner.class)
public class TradeListSearchTest {

    /**
     * Saves an order whose creation and update fields share one date and one time, so either field
     * can decide the filter and the order. Every order gets the same total.
     */
    private static Order order(String key, String user, String date, String time, String referNo) throws Exception {
        Order order = new Order();
        order.trade_key = key;
        order.userConfirmKey = user;
        order.date = date;
        order.update_date = date;
        order.gmt_time = time;
        order.update_time = time;
        order.refer_no = referNo;
        order.total_fee = "1.0";
        MyApplication.dbUtil.save(order);
        return order;
    }

    @Test
    public void searchByReferenceNumber() throws Exception {
        // The activity list is a static field that outlives each test, so it is emptied first.
        MyApplication.activities.clear();
        User user = new User();
        user.userConfirmKey = "K1";
        user.save(RuntimeEnvironment.getApplication());
        // today uses TimeUtil's date format, and day is that date reformatted for the time strings
        // the orders carry.
        String today = TimeUtil.getNowDate();
        String day = TimeUtil.formatDate(today);
        order("A", "K1", today, day + " 09:00:00", "000111");
        order("B", "K1", today, day + " 10:00:00", "000222");
        order("C", "K2", today, day + " 11:00:00", "000111"); // another shop
        // D has the same user and reference number as A but is dated one day back, so only the
        // date filter removes it.
        order("D", "K1", TimeUtil.getTime(-86400).substring(0, 8), "2000-01-01 09:00:00", "000111"); // another day

        TradeListActivity list = Robolectric.buildActivity(TradeListActivity.class).setup().get();
        // Only A and B remain: C belongs to another key and D to another day.
        assertEquals(2, list.orders.size());
        // B at 10:00 is later than A at 09:00, so it comes first.
        assertEquals("B", list.orders.get(0).trade_key);

        ((EditText) list.findViewById(R.id.et_search)).setText("111");
        list.findViewById(R.id.btn_ok).performClick();
        assertEquals(1, list.orders.size());
        assertEquals("A", list.orders.get(0).trade_key);
    }
}
