/*
 * Parses a trade-report reply and totals it. Each entry of the Trade_Key, Refund_Key and
 * Cancel_Key arrays is a pipe-separated string that adds one to its count and its amount field to
 * its sum. The net total subtracts refunds and cancels from sales. Like the other reply parsers,
 * it records isSign and isTimeCorrect and returns null on any failure.
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeReport {

    public String return_status;
    public String return_char;
    public String start_time;
    public String end_time;
    public String time;
    public String user_key;
    public int trade_count;
    public double trade_amount;
    public int cancel_count;
    public double cancel_amount;
    public int refund_count;
    public double refund_amount;
    public int total_count;
    public double total_amount;


    //for verify
    public boolean isTimeCorrect = false;
    public boolean isSign = false;

    /**
     * Counters start at zero so parseJson can add to them; they stay zero for a reply whose status
     * is not "00".
     */
    public TradeReport() {
        trade_count = 0;
        trade_amount = 0;
        cancel_count = 0;
        cancel_amount = 0;
        refund_count = 0;
        refund_amount = 0;
        total_count = 0;
        total_amount = 0;
    }

    public static TradeReport parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            TradeReport re = new TradeReport();
            re.isSign = SignUtil.isSign(jsonObject);
            re.return_status = jsonObject.getString("Return_Status");
            if (!"00".equals(re.return_status)) {
                re.return_char = jsonObject.getString("Return_Char");
            } else {
                re.start_time = jsonObject.getString("Start_Time");
                re.end_time = jsonObject.getString("End_Time");
                re.user_key = jsonObject.getString("User_Key");

                // All three arrays must be present, or getJSONArray throws and the parse returns
                // null.
                JSONArray ja = jsonObject.getJSONArray("Trade_Key");
                for (int i = 0; i < ja.length(); i++) {
                    String[] fields = ja.getString(i).split("\\|");
                    re.trade_count++;
                    // The amount is at index 2 in trade entries but at index 3 in refund and
                    // cancel entries. A short entry throws ArrayIndexOutOfBoundsException and a
                    // non-numeric amount throws NumberFormatException; both are caught, and the
                    // whole report becomes null.
                    re.trade_amount = re.trade_amount + Double.parseDouble(fields[2]);
                }
                ja = jsonObject.getJSONArray("Refund_Key");
                for (int i = 0; i < ja.length(); i++) {
                    String[] fields = ja.getString(i).split("\\|");
                    re.refund_count++;
                    re.refund_amount = re.refund_amount + Double.parseDouble(fields[3]);
                }
                ja = jsonObject.getJSONArray("Cancel_Key");
                for (int i = 0; i < ja.length(); i++) {
                    String[] fields = ja.getString(i).split("\\|");
                    re.cancel_count++;
                    re.cancel_amount = re.cancel_amount + Double.parseDouble(fields[3]);
                }
                re.total_count = re.trade_count + re.refund_count + re.cancel_count;
                // Example: trades of 100 and 50, one refund of 30 and no cancels give total_count
                // 3 and total_amount 120. The sums are doubles, so 0.1 plus 0.2 yields
                // 0.30000000000000004.
                re.total_amount = re.trade_amount - re.refund_amount - re.cancel_amount;
            }

            //all return status has
            re.time = jsonObject.getString("Time");

            re.isTimeCorrect = TimeUtil.isTimeCorrect(re.time);

            return re;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
