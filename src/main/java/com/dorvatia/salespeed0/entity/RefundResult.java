/*
 * Parses a refund reply into public fields plus the isSign and isTimeCorrect flags. When
 * Return_Status is not "00", only Return_Char and Time are filled.
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundResult {

    public String return_status;
    public String return_char;
    public String trade_key;
    public String trade_status;
    public String trade_type;
    public String refund_time;
    public String time;
    public String payType;

    //for verify
    public boolean isTimeCorrect = false;
    public boolean isSign = false;

    /**
     * Only JSONException is caught, unlike the parsers that catch Exception. A missing key or bad
     * JSON gives null, but any other exception thrown by SignUtil or TimeUtil reaches the caller.
     */
    public static RefundResult parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            RefundResult re = new RefundResult();
            re.isSign = SignUtil.isSign(jsonObject);
            re.return_status = jsonObject.getString("Return_Status");
            if (!"00".equals(re.return_status)) {
                re.return_char = jsonObject.getString("Return_Char");
            } else {
                re.trade_type = jsonObject.getString("Trade_Type");
                re.trade_key = jsonObject.getString("Trade_Key");
                re.trade_status = jsonObject.getString("Trade_Status");
                re.payType = jsonObject.getString("PayType");
                re.refund_time = jsonObject.getString("Refund_Time");
            }

            //all return status has
            re.time = jsonObject.getString("Time");

            // Time is read for every status, so a reply without it fails the whole parse and gives
            // null.
            re.isTimeCorrect = TimeUtil.isTimeCorrect(re.time);

            return re;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
