/*
 * Turns a cancel response in JSON into a CancelResult, storing the SignUtil.isSign and
 * TimeUtil.isTimeCorrect verdicts as flags rather than rejecting the response. When Return_Status
 * is "00" the trade fields are read. For any other status only Return_Char is read and the trade
 * fields stay null.
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelResult implements Serializable {

    private static final long serialVersionUID = -5340251830506191565L;

    public String return_status;
    public String return_char;
    public String trade_type;
    public String trade_key;
    public String trade_status;
    public String payType;
    public String cancel_time;
    public String time;

    public boolean isTimeCorrect = false;
    public boolean isSign = false;

    public static CancelResult parseJson(String json) {

        try {

            JSONObject jo = new JSONObject(json);
            CancelResult cancel = new CancelResult();

            cancel.isSign = SignUtil.isSign(jo);

            cancel.return_status = jo.getString("Return_Status");

            // The status check is exact string equality, so only "00" counts as success.
            if (!"00".equals(cancel.return_status)) {
                cancel.return_char = jo.getString("Return_Char");
            } else {
                cancel.trade_type = jo.getString("Trade_Type");
                cancel.trade_key = jo.getString("Trade_Key");
                cancel.trade_status = jo.getString("Trade_Status");
                cancel.payType = jo.getString("PayType");
                cancel.cancel_time = jo.getString("Cancel_Time");
            }

            cancel.time = jo.getString("Time");
            cancel.isTimeCorrect = TimeUtil.isTimeCorrect(cancel.time);

            return cancel;

        } catch (JSONException e) {
            // Any missing key, such as Trade_Key on a "00" response, or malformed JSON ends here,
            // and the method returns null, so callers must null-check.
            e.printStackTrace();
        }

        return null;
    }
}
