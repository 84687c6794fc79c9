/*
 * Builds gateway-style replies signed with SignUtil and passes them to Order.parseJson, which must
 * refuse a reply whose sign doesn't match, whose Time is far from now, or whose gmt_Time or
 * Update_Time is not in the dashed display form.
 */
package com.dorvatia.salespeed0.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvatia.salespeed0.entity.Order;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign and time rules that every gateway reply passes, through Order.parseJson. */
@RunWith(RobolectricTestRunner.class)
public class SignRulesTest {

    private static JSONObject reply(String time) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("Return_Status", "00");
        jo.put("Trade_Key", "TK1");
        jo.put("Total_fee", "12.5");
        jo.put("Out_trade_no", "12345678T1240305235958");
        jo.put("PayType", "ALIPAYHK");
        jo.put("Trade_no", "2024030522001");
        jo.put("gmt_Time", "2024-03-05 23:59:58");
        jo.put("Refer_no", "000123");
        jo.put("Subject", "Merchant:Demo");
        jo.put("Trade_Status", "TRADE_SUCCESS");
        jo.put("Update_Time", "2024-03-06 00:00:01");
        jo.put("Time", time);
        // sign covers every field put above, Time included; any later put needs a fresh getSign,
        // as the last test does.
        jo.put("sign", SignUtil.getSign(jo));
        return jo;
    }

    @Test
    public void signedReplyGivesOrderDatesAndChangedReplyIsRefused() throws Exception {
        JSONObject jo = reply(TimeUtil.getNowTime());
        Order order = Order.parseJson(jo.toString());
        assertNotNull(order);
        // date and update_date are the yyyyMMdd part of gmt_Time and Update_Time; they differ here
        // because the update falls just after midnight.
        assertEquals("20240305", order.date);
        assertEquals("20240306", order.update_date);
        assertEquals("12.5", order.total_fee);

        jo.put("Total_fee", "125");
        assertFalse(SignUtil.isSign(jo));
        assertNull(Order.parseJson(jo.toString()));
    }

    @Test
    public void replyTimeMustBeCloseToNow() throws Exception {
        // One minute back is accepted; ten minutes back or ahead is refused.
        assertNotNull(Order.parseJson(reply(TimeUtil.getNowTimeAddMinute(-1)).toString()));
        assertNull(Order.parseJson(reply(TimeUtil.getNowTimeAddMinute(-10)).toString()));
        assertNull(Order.parseJson(reply(TimeUtil.getNowTimeAddMinute(10)).toString()));
    }

    @Test
    public void gmtTimeOrUpdateTimeNotInDisplayFormIsRefused() throws Exception {
        for (String field : new String[]{"gmt_Time", "Update_Time"}) {
            JSONObject jo = reply(TimeUtil.getNowTime());
            // The reply is re-signed after the change and isSign holds, so only the compact time
            // form makes parseJson refuse it.
            jo.put(field, "20240305235958");
            jo.put("sign", SignUtil.getSign(jo));
            assertTrue(SignUtil.isSign(jo));
            assertNull(field, Order.parseJson(jo.toString()));
        }
    }
}
