/*
 * Parses an exchange-rate response. On status "00" it takes the rate and its formatted update time
 * from the nested ForexMap object.
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询汇率返回体
 *
 */
public class ExchangeRate {

    public String return_status;
    public String return_char;
    public double forex_map;
    public String forex_upadte_time;
    public String time;
    public boolean isTimeCorrect = false;
    public boolean isSign = false;

    public static ExchangeRate parseJson(String json) {
        try {

            JSONObject jo = new JSONObject(json);

            ExchangeRate rate = new ExchangeRate();

            // The signature check runs on a second copy with ForexMap removed, so the nested map
            // is left out of what SignUtil.isSign sees while jo still holds it for reading below.
            JSONObject signedPart = new JSONObject(json);
            if (signedPart.has("ForexMap")) {
                signedPart.remove("ForexMap");
            }
            rate.isSign = SignUtil.isSign(signedPart);

            rate.return_status = jo.getString("Return_Status");

            if (!"00".equals(rate.return_status)) {
                rate.return_char = jo.getString("Return_Char");
            } else {
                // FOREX is read as a string and then parsed; a non-numeric value throws
                // NumberFormatException, which is not a JSONException and so reaches the caller.
                rate.forex_map = Double.parseDouble(jo.getJSONObject("ForexMap").getString("FOREX"));
                rate.forex_upadte_time = TimeUtil.formatTimeToMinute(jo.getJSONObject("ForexMap").getString("UPDATE_TIME"));
            }

            rate.time = jo.getString("Time");
            rate.isTimeCorrect = TimeUtil.isTimeCorrect(rate.time);

            return rate;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
