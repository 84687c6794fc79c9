/*
 * Maps server error codes to English messages, one lazily built table per kind of request: login,
 * list, report, cancel, QR code and password. Each getter first asks Setting.getLanguage; when it
 * returns 1, the server's own message is passed back untouched. Otherwise the code is looked up
 * and any code missing from that table falls back to the server message, so a non-null msg always
 * yields a usable string. The same code can mean different things per table, e.g. "21" is a login
 * failure, a database enquiry error or a database access error.
 */
package com.dorvatia.salespeed0.network;

import android.content.Context;
import android.text.TextUtils;

import com.dorvatia.salespeed0.entity.Setting;

import java.util.HashMap;
import java.util.Map;

public class ErrorCodeParse {

    /**
     * Public static tables, built on the first call of their getter and shared by all later calls
     * for the life of the process.
     */
    public static Map<String,String> qrcodeErrorMap;
    public static Map<String,String> loginErrorMap;
    public static Map<String,String> listErrorMap;
    public static Map<String,String> cancelErrorMap;
    public static Map<String,String> reportErrorMap;
    public static Map<String,String> passwordErrorMap;

    /**
     * Example: with a language other than 1, code "22" gives "token error, pls retry", while an
     * unlisted code such as "99" returns msg.
     */
    public static String getLoginErrorStr(Context context, String code,String msg) {

        // Language setting 1 skips every table, so no map is built in that case.
        if(Setting.getLanguage(context) == 1) {
            return msg;
        }
        String result = "";
        // Codes are matched as exact strings, so "06" matches but "6" does not.
        if(loginErrorMap == null) {
            loginErrorMap = new HashMap<String,String>();
            loginErrorMap.put("22","token error, pls retry");
            loginErrorMap.put("20","paytype parameters error");
            loginErrorMap.put("21","login failed, pls retry");
            loginErrorMap.put("30","connection failed");
            loginErrorMap.put("12","time matching failed, pls check client time or contact service provider");
            loginErrorMap.put("13","time format error, visit not allowed");
            loginErrorMap.put("10","signature error, visit not allowed");
            loginErrorMap.put("06", "JSON request error, pls check related content");
            loginErrorMap.put("08", "output connection error");
            loginErrorMap.put("09", "return connection error");


        }
        // HashMap.get returns null for unknown or null codes, and isEmpty treats null as empty, so
        // both fall back to msg.
        result = loginErrorMap.get(code);
        if(TextUtils.isEmpty(result)) {
            result = msg;
        }
        return result;
    }

    /**
     * Same lookup as for login, with a table that holds list-query codes such as "07" and "01".
     */
    public static String getListErrorStr(Context context, String code,String msg) {
        if(Setting.getLanguage(context) == 1) {
            return msg;
        }

        String result = "";
        if(listErrorMap == null) {
            listErrorMap = new HashMap<String,String>();
            listErrorMap.put("07","data access error, pls retry");
            listErrorMap.put("01","Json creation error");
            listErrorMap.put("12","time error");
            listErrorMap.put("13","time format error, visit not allowed");
            listErrorMap.put("10","signature error, visit not allowed");
            listErrorMap.put("06", "JSON request error, pls check related content");
            listErrorMap.put("08", "output connection error");
            listErrorMap.put("09", "return connection error");
        }
        result = listErrorMap.get(code);
        if(TextUtils.isEmpty(result)) {
            result = msg;
        }
        return result;
    }

    /**
     * The report table holds the same entries as the list table but is a separate map built on its
     * own first call.
     */
    public static String getReportErrorStr(Context context, String code,String msg) {
        if(Setting.getLanguage(context) == 1) {
            return msg;
        }

        String result = "";
        if(reportErrorMap == null) {
            reportErrorMap = new HashMap<String,String>();
            reportErrorMap.put("07","data access error, pls retry");
            reportErrorMap.put("01","Json creation error");
            reportErrorMap.put("12","time error");
            reportErrorMap.put("13","time format error, visit not allowed");
            reportErrorMap.put("10","signature error, visit not allowed");
            reportErrorMap.put("06", "JSON request error, pls check related content");
            reportErrorMap.put("08", "output connection error");
            reportErrorMap.put("09", "return connection error");
        }
        result = reportErrorMap.get(code);
        if(TextUtils.isEmpty(result)) {
            result = msg;
        }
        return result;
    }

    /**
     * Adds void-specific codes, e.g. "29" for a transaction already voided, to the shared
     * signature and connection codes.
     */
    public static String getCancelErrorStr(Context context, String code,String msg) {
        if(Setting.getLanguage(context) == 1) {
            return msg;
        }

        String result = "";
        if(cancelErrorMap == null) {
            cancelErrorMap = new HashMap<String,String>();
            cancelErrorMap.put("26","void error");
            cancelErrorMap.put("23","Payment password error");
            cancelErrorMap.put("29","This transaction has performed void");
            cancelErrorMap.put("21","database enquiry error.");
            cancelErrorMap.put("24","Incorrect transaction type.");

            cancelErrorMap.put("12","time error");
            cancelErrorMap.put("13","time format error, visit not allowed");
            cancelErrorMap.put("10","signature error, visit not allowed");
            cancelErrorMap.put("06", "JSON request error, pls check related content");
            cancelErrorMap.put("08", "output connection error");
            cancelErrorMap.put("09", "return connection error");
        }
        result = cancelErrorMap.get(code);
        if(TextUtils.isEmpty(result)) {
            result = msg;
        }
        return result;
    }

    /**
     * The QR code table gives "01" and "07" meanings that differ from the list table, so the right
     * getter must be used for each request.
     */
    public static String getQrcodeErrorStr(Context context, String code,String msg) {
        if(Setting.getLanguage(context) == 1) {
            return msg;
        }

        String result = "";
        if(qrcodeErrorMap == null) {
            qrcodeErrorMap = new HashMap<String,String>();
            qrcodeErrorMap.put("01","timestamp error");
            qrcodeErrorMap.put("22","write error, pls retry");
            qrcodeErrorMap.put("07","Get QR code request failed and return QR code not matched");
            qrcodeErrorMap.put("04","Get QR code request failed, return error");
            qrcodeErrorMap.put("03","Get QR code request failed, connection error");
            qrcodeErrorMap.put("02","Get return XMLformat or parameter error");
            qrcodeErrorMap.put("05","connection error");
            qrcodeErrorMap.put("24","Get timestamp error");
            qrcodeErrorMap.put("23","M_ID or T_ID transmission error");
            qrcodeErrorMap.put("11","User Confirm Key error, can\u2019t locate user");
            qrcodeErrorMap.put("21","Database access error");

            qrcodeErrorMap.put("12","time error");
            qrcodeErrorMap.put("13","time format error, visit not allowed");
            qrcodeErrorMap.put("10","signature error, visit not allowed");
            qrcodeErrorMap.put("06", "JSON request error, pls check related content");
            qrcodeErrorMap.put("08", "output connection error");
            qrcodeErrorMap.put("09", "return connection error");
        }
        result = qrcodeErrorMap.get(code);
        if(TextUtils.isEmpty(result)) {
            result = msg;
        }
        return result;
    }

    /**
     * Here "07" means update failed and the three-digit code "101" means login timeout, unlike in
     * every other table.
     */
    public static String getPasswordErrorStr(Context context, String code,String msg) {
        if(Setting.getLanguage(context) == 1) {
            return msg;
        }

        String result = "";
        if(passwordErrorMap == null) {
            passwordErrorMap = new HashMap<String,String>();
            passwordErrorMap.put("07","update failed");
            passwordErrorMap.put("20","payment type error");
            passwordErrorMap.put("23","payment password error");
            passwordErrorMap.put("101","login timeout");
            passwordErrorMap.put("10","signature error, visit not allowed");
            passwordErrorMap.put("06", "JSON request error, pls check related content");
            passwordErrorMap.put("08", "output connection error");
            passwordErrorMap.put("09", "return connection error");
        }
        result = passwordErrorMap.get(code);
        if(TextUtils.isEmpty(result)) {
            result = msg;
        }
        return result;
    }


}
