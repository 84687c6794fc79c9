package com.dorvatia.salespeed0.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.entity.NotifyInfo;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.RefundRequest;
import com.dorvatia.salespeed0.entity.TradeQuery;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5, 6, 10: what the app stores in its database is found again by its filters. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    private DbUtils db;

    @Before
    public void setUp() {
        db = MyApplication.dbUtil; // opened by MyApplication.onCreate
    }

    static Order order(String tradeKey) {
        Order order = new Order();
        order.trade_key = tradeKey;
        order.total_fee = "10.0";
        order.refer_no = "000111";
        order.date = TimeUtil.getNowDate(); // today's, so the start-up purge leaves it
        return order;
    }

    /** A push is handled once: its stored notify, or the order stored for it, marks it received. */
    @Test
    public void aNotifyOrOrderMarksTheTradeReceived() throws Exception {
        NotifyInfo notify = new NotifyInfo();
        notify.notify_type = "Notify_Return";
        notify.trade_key = "T1";
        assertFalse(Filter.isReceived(db, "T1"));
        db.save(notify);
        assertTrue(Filter.isReceived(db, "T1"));

        assertFalse(Filter.isReceived(db, "T2"));
        assertFalse(Filter.hasOrder(db, "T2"));
        db.save(order("T2"));
        assertTrue(Filter.isReceived(db, "T2"));
        assertTrue(Filter.hasOrder(db, "T2"));
    }

    /** The refresh skips an order stored with the state the server lists, and fetches one whose state changed. */
    @Test
    public void anOrderWhoseStatusChangedIsFetchedAgain() throws Exception {
        db.save(order("T3"));
        TradeQuery.TradeQueryOrder listed = new TradeQuery.TradeQueryOrder();
        listed.trade_key = "T3";
        assertTrue(Filter.hasOrder(db, listed));

        listed.cancel_num = "1";
        listed.trade_status = "TRADE_CLOSED";
        assertFalse(Filter.hasOrder(db, listed));

        // as the refresh stores it: the row is replaced, not added
        Order voided = order("T3");
        voided.cancel_num = "1";
        voided.trade_status = "TRADE_CLOSED";
        db.saveOrUpdate(voided);
        assertTrue(Filter.hasOrder(db, listed));
        assertEquals(1, db.findAll(Selector.from(Order.class)).size());

        // a refund from the list writes only the named columns
        Order refunded = order("T3");
        refunded.total_fee = "99.0";
        refunded.cancel_num = "1";
        refunded.trade_status = "TRADE_CLOSED";
        refunded.refund_num = "1";
        db.update(refunded, "trade_status", "cancel_num", "refund_num");
        assertEquals("10.0", db.findById(Order.class, "T3").total_fee);
        assertFalse(Filter.hasOrder(db, listed));
        listed.refund_num = "1";
        assertTrue(Filter.hasOrder(db, listed));
    }

    /** A refund request counts for a minute; a newer one for the same trade replaces the older. */
    @Test
    public void aRefundRequestCountsForOneMinute() throws Exception {
        RefundRequest old = new RefundRequest();
        old.trade_key = "T4";
        old.request_time = TimeUtil.getTime(-90);
        old.refund_no = "OLD";
        db.saveOrUpdate(old);
        assertNull(RefundRequest.getRefund(db, "T4"));

        RefundRequest now = new RefundRequest();
        now.trade_key = "T4";
        now.request_time = TimeUtil.getNowTime();
        now.refund_no = "NEW";
        db.saveOrUpdate(now);
        assertEquals("NEW", RefundRequest.getRefund(db, "T4").refund_no);
        assertNull(RefundRequest.getRefund(db, "T5"));

        db.deleteById(RefundRequest.class, "T4");
        assertNull(RefundRequest.getRefund(db, "T4"));
    }
}
