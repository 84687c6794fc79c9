/*
 * Parses a trade's extra state: its status, its refund entries and one cancel record, each packed
 * as pipe-separated text. Refund entries become RefundOrder objects that inherit the trade's
 * trade_key and user_key. The two lookup methods then search that list by refund number. Because
 * the catch takes every Exception, any missing key, bad number or short time string yields null.
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交易额外附加信息。
 */
public class OrderExtra implements Serializable {

    private static final long serialVersionUID = 3950098164213321500L;

    public String return_status;
    public String return_char;
    public String trade_key;
    public String trade_status = "TRADE_SUCCESS";
    public int refund_num;
    public int cancel_num;
    public String time;
    public List<RefundOrder> refund_list;
    public String cancel_no;
    public String cancel_time;
    public String user_key;

    public boolean isTimeCorrect = false;
    public boolean isSign = false;

    public static OrderExtra parseJson(String json) {

        try {

            JSONObject jo = new JSONObject(json);

            OrderExtra extra = new OrderExtra();

            extra.isSign = SignUtil.isSign(jo);

            extra.return_status = jo.getString("Return_Status");

            if (!"00".equals(extra.return_status)) {
                extra.return_char = jo.getString("Return_Char");
            } else {
                extra.trade_key = jo.getString("Trade_Key");
                extra.trade_status = jo.getString("Trade_Status");
                extra.refund_num = jo.getInt("Refund_Num");
                extra.user_key = jo.getString("User_Key");
                extra.refund_list = new ArrayList<RefundOrder>();
                JSONArray ja = jo.getJSONArray("Refund_List");

                for (int i = 0; i < ja.length(); i++) {
                    RefundOrder refund = new RefundOrder();
                    refund.trade_key = extra.trade_key;
                    refund.user_key = extra.user_key;
                    // Each entry is split on "|" into refund number, refund time and amount. Fewer
                    // parts leave the later fields null, so an entry "A" sets only refund_no.
                    String[] fields = ja.getString(i).split("\\|");

                    if (fields.length > 0)
                        refund.refund_no = fields[0];

                    if (fields.length > 1) {
                        refund.refund_time = fields[1];
                        // refund_date is the first eight characters of the refund time; a shorter
                        // time throws, and the whole parse returns null.
                        refund.refund_date = refund.refund_time.substring(0, 8);
                    }

                    if (fields.length > 2) {
                        refund.refund_amount = fields[2];
                        if (refund.refund_amount != null
                                && refund.refund_amount.startsWith(".")) {
                            refund.refund_amount = "0" + refund.refund_amount;
                        }
                    }

                    extra.refund_list.add(refund);
                }

                extra.cancel_num = jo.getInt("Cancel_Num");
                // Cancel_No uses the same pipe format for a cancel number and its time.
                // String.split drops trailing empty parts, so "X|" sets only cancel_no.
                String[] fields = jo.getString("Cancel_No").split("\\|");
                if (fields.length > 0)
                    extra.cancel_no = fields[0];
                if (fields.length > 1)
                    extra.cancel_time = fields[1];
            }

            extra.time = jo.getString("Time");
            extra.isTimeCorrect = TimeUtil.isTimeCorrect(extra.time);

            return extra;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns true only when extra and its refund_list are non-null and an entry's refund_no
     * equals the given number; a null refund_no never matches.
     */
    public static boolean isRefundFinished(OrderExtra extra, String refund_no) {
        if (extra != null) {
            if (extra.refund_list != null) {
                for (RefundOrder refund : extra.refund_list) {
                    if (refund_no != null && refund_no.equals(refund.refund_no)) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * For the matching entry, builds a RefundResult marked signed, time-correct and status "00".
     * It copies refund_time from the entry and trade_status and trade_key from this object.
     * Returns null when the list or refund_no is null or nothing matches.
     */
    public RefundResult findRefund(String refund_no) {
        if (refund_list != null) {
            for (RefundOrder refund : refund_list) {
                if (refund_no != null && refund_no.equals(refund.refund_no)) {
                    RefundResult r = new RefundResult();
                    r.isSign = true;
                    r.isTimeCorrect = true;
                    r.return_status = "00";
                    r.refund_time = refund.refund_time;
                    r.trade_status = trade_status;
                    r.trade_key = trade_key;
                    return r;
                }
            }
        }

        return null;
    }


}
