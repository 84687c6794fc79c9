/*
 * Parses a change-password response into its status, error text and time, storing the signature
 * and time checks as flags that callers must inspect themselves.
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordResult implements Serializable {

    private static final long serialVersionUID = -8096429099761603947L;
    public String return_status;
    public String return_char;
    public String time;
    public boolean isTimeCorrect = false;
    public boolean isSign = false;

    public static ChangePasswordResult parseJson(String json) {

        try {

            JSONObject jo = new JSONObject(json);

            ChangePasswordResult result = new ChangePasswordResult();

            result.isSign = SignUtil.isSign(jo);

            result.return_status = jo.getString("Return_Status");

            // Return_Char is required only when the status is not "00"; on success it stays null.
            if (!"00".equals(result.return_status)) {
                result.return_char = jo.getString("Return_Char");
            }

            result.time = jo.getString("Time");

            result.isTimeCorrect = TimeUtil.isTimeCorrect(result.time);


            return result;

        } catch (JSONException e) {
            // A missing Return_Status or Time, or malformed JSON, ends here and yields null.
            e.printStackTrace();
        }


        return null;
    }
}
