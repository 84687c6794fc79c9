/*
 * Parses a trade-query reply into the query window, the user key and a map of orders keyed by
 * trade key, along with the isSign and isTimeCorrect flags. Each Trade_Key array entry is a
 * pipe-separated string that becomes a TradeQueryOrder. Fields missing from an entry keep that
 * class's defaults.
 */
package com.dorvatia.salespeed0.entity;

import android.util.Log;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeQuery {

    public String return_status;
    public String return_char;
    public String start_time;
    public String end_time;
    public String time;
    public String user_key;
    /**
     * Filled only when Return_Status is "00", otherwise null; iteration follows the order of the
     * reply's array.
     */
    public LinkedHashMap<String,TradeQueryOrder> trade_keys;

    //for verify
    public boolean isTimeCorrect = false;
    public boolean isSign = false;

    public static TradeQuery parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            TradeQuery tq = new TradeQuery();
            tq.isSign = SignUtil.isSign(jsonObject);
            tq.return_status = jsonObject.getString("Return_Status");
            if ("00".equals(tq.return_status)) {
                tq.start_time = jsonObject.getString("Start_Time");
                tq.end_time = jsonObject.getString("End_Time");
                tq.user_key = jsonObject.getString("User_Key");

                LinkedHashMap<String, TradeQueryOrder> tradeKeys = new LinkedHashMap<>();
                JSONArray ja = jsonObject.getJSONArray("Trade_Key");
                for (int i = 0; i < ja.length(); i++) {
                    // entry format: trade_key|trade_status|cancel_num|refund_num
                    TradeQueryOrder order = new TradeQueryOrder();
                    // The bar is escaped because split takes a regex. split drops trailing empty
                    // strings: "K1|TRADE_CLOSED||" gives two fields, so both counts stay "0",
                    // while "K1||2" gives three fields with an empty status.
                    String[] fields = ja.getString(i).split("\\|");
                    Log.d("fields", Arrays.asList(fields).toString());
                    order.trade_key = fields[0];
                    if (fields.length > 1) order.trade_status = fields[1];
                    if (fields.length > 2) order.cancel_num = fields[2];
                    if (fields.length > 3) order.refund_num = fields[3];
                    // A repeated trade_key replaces the earlier order but keeps its first position
                    // in the map.
                    tradeKeys.put(order.trade_key, order);
                }
                tq.trade_keys = tradeKeys;
            } else {
                tq.return_char = jsonObject.getString("Return_Char");
            }

            //all return status has
            tq.time = jsonObject.getString("Time");

            tq.isTimeCorrect = TimeUtil.isTimeCorrect(tq.time);

            return tq;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class TradeQueryOrder {
        public String trade_key;
        public String trade_status = "TRADE_SUCCESS";
        public String cancel_num = "0";
        public String refund_num = "0";
    }
}
