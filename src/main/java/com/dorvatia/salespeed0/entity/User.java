/*
 * Represents the logged-in user. parseJson fills it from a login-style reply, and save and get
 * keep it in the "###user" shared-preferences store. parseJson sets only the reply fields and
 * leaves loginName, password and token null, so these must be assigned before save if they are to
 * be stored. get restores only the stored fields, so status, time and the verification flags come
 * back at their defaults. A separate "###rememberpassword" store holds the remember-password
 * choice.
 */
package com.dorvatia.salespeed0.entity;

import android.content.Context;

import com.dorvatia.salespeed0.utils.SharedPreferenceUtil;
import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable {
    private static final long serialVersionUID = 362911793136900176L;

    public String loginName;
    public String userName;
    public String password;
    public String userConfirmKey;
    public String tid;
    public String mid;
    public String qrcode;
    public String qrcodeAddress;
    public String return_status;
    public String return_char;
    public String token;
    public String time;
    public boolean PlusFlag = false;

    //for verify
    public boolean isTimeCorrect = false;
    public boolean isSign = false;

    /**
     * Bad JSON or a missing required key makes the parse return null. When Return_Status is not
     * "00", only Return_Char, Time and the optional flag are read, so the account fields stay
     * null.
     */
    public static User parseJson(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            User user = new User();
            user.isSign = SignUtil.isSign(jsonObject);
            user.return_status = jsonObject.getString("Return_Status");
            if (!"00".equals(user.return_status)) {
                user.return_char = jsonObject.getString("Return_Char");
            } else {
                user.userName = jsonObject.getString("User_Name");
                user.userConfirmKey = jsonObject.getString("User_Confirm_Key");
                user.tid = jsonObject.getString("Terminal_ID");
                user.mid = jsonObject.getString("Merchant_ID");
                user.qrcode = jsonObject.getString("QR_Code");
                user.qrcodeAddress = jsonObject.getString("QR_Code_Address");
            }

            //all return status has
            user.time = jsonObject.getString("Time");

            user.isTimeCorrect = TimeUtil.isTimeCorrect(user.time);

            // The flag is optional: isNull is true when the key is absent or JSON null, which
            // leaves PlusFlag false. Otherwise getString returns the value as text, so only a JSON
            // true or the string "true" sets it.
            if (!jsonObject.isNull("VMP_Plus_Flag")){
                user.PlusFlag = "true".equals(jsonObject.getString("VMP_Plus_Flag"));
            }

            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void save(Context context) {
        SharedPreferenceUtil sp_user = new SharedPreferenceUtil(context, "###user");
        sp_user.save("loginName", loginName);
        sp_user.save("userName", userName);
        sp_user.save("password", password);
        // The stored key differs from the field name, and get reads it back under the same
        // "User_Confirm_Key" key.
        sp_user.save("User_Confirm_Key", userConfirmKey);
        sp_user.save("tid", tid);
        sp_user.save("mid", mid);
        sp_user.save("qrcode", qrcode);
        sp_user.save("qrcodeAddress", qrcodeAddress);
        sp_user.save("token", token);
        sp_user.saveBoolean("PlusFlag", PlusFlag);
    }

    public static User get(Context context) {
        SharedPreferenceUtil sp_user = new SharedPreferenceUtil(context, "###user");
        User user = new User();
        user.loginName = sp_user.get("loginName");
        user.userName = sp_user.get("userName");
        user.password = sp_user.get("password");
        user.userConfirmKey = sp_user.get("User_Confirm_Key");
        user.tid = sp_user.get("tid");
        user.mid = sp_user.get("mid");
        user.qrcode = sp_user.get("qrcode");
        user.qrcodeAddress = sp_user.get("qrcodeAddress");
        user.token = sp_user.get("token");
        // Defaults to false when nothing was stored.
        user.PlusFlag = sp_user.getBoolean("PlusFlag",false);
        return user;
    }

    public static void rememberPassword(Context context, boolean remember) {
        SharedPreferenceUtil sp_user = new SharedPreferenceUtil(context, "###rememberpassword");
        sp_user.saveBoolean("rememberPassword",remember);
    }

    public static boolean isRememberPassword(Context context) {
        SharedPreferenceUtil sp_user = new SharedPreferenceUtil(context, "###rememberpassword");
        // Reads false until rememberPassword has stored a value.
        return  sp_user.getBoolean("rememberPassword",false);
    }
}
