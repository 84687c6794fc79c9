/*
 * Holds the app's user preferences and moves them to and from the shared-preferences store named
 * "###setting". The constructor values are the defaults. save writes each field, and get builds a
 * Setting from the stored values, falling back to the defaults for soundPerson, language,
 * qrcode_auto_refersh and show_tip_fee. Language is kept as an int through SharedPreferences
 * directly. The privacy-agreement flag lives in the same store but outside the Setting fields.
 */
package com.dorvatia.salespeed0.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvatia.salespeed0.utils.SharedPreferenceUtil;

public class Setting {
    public boolean exchangeRateEnable;
    public boolean soundEnable;
    public boolean qrcode_auto_refersh;
    public boolean show_tip_fee;
    public String soundPerson;
    public int language;
    public Setting(){
        exchangeRateEnable = false;
        soundEnable = true;
        qrcode_auto_refersh = false;
        show_tip_fee = true;
        soundPerson = "xiaomei";
        language = 1;
    }

    public void save(Context context) {
        SharedPreferenceUtil sp_setting = new SharedPreferenceUtil(context, "###setting");
        sp_setting.saveBoolean("exchangeRateEnable", exchangeRateEnable);
        sp_setting.saveBoolean("soundEnable", soundEnable);
        sp_setting.saveBoolean("show_tip_fee", show_tip_fee);
        sp_setting.saveBoolean("qrcode_auto_refersh", qrcode_auto_refersh);
        sp_setting.save("soundPerson", soundPerson);
        // Language is written through saveLanguage rather than the helper, so it is stored as an
        // int and read back by getLanguage.
        saveLanguage(context, language);
    }

    public static Setting get(Context context) {
        SharedPreferenceUtil sp_setting = new SharedPreferenceUtil(context, "###setting");
        Setting setting = new Setting();
        setting.exchangeRateEnable = sp_setting.getBooleanF("exchangeRateEnable");
        setting.soundEnable = sp_setting.getBoolean("soundEnable");
        setting.qrcode_auto_refersh = sp_setting.getBoolean("qrcode_auto_refersh", false);
        setting.show_tip_fee = sp_setting.getBoolean("show_tip_fee", true);
        setting.soundPerson = sp_setting.get("soundPerson");
        if (setting.soundPerson == null) {
            setting.soundPerson = "xiaomei";
        }
        setting.language = getLanguage(context);
        return setting;
    }

    public static void saveLanguage(Context context, int language){
        SharedPreferences share = context.getSharedPreferences("###setting",
                Context.MODE_PRIVATE); // 私有數據
        SharedPreferences.Editor editor = share.edit();// 取得編輯器
        editor.putInt("language", language);
        // commit writes synchronously, and its boolean result is ignored here.
        editor.commit();// 提交修改
    }

    public static int getLanguage(Context context) {
        SharedPreferences share = context.getSharedPreferences("###setting",
                Context.MODE_PRIVATE); // 私有數據
        // Falls back to 1, matching the constructor default, when no language has been saved.
        return share.getInt("language", 1);
    }

    public static void setAgreePrivace(Context context, boolean agree) {
        SharedPreferenceUtil sp_setting = new SharedPreferenceUtil(context, "###setting");
        sp_setting.saveBoolean("AgreePrivace", agree);
    }

    public static boolean isAgreePrivace(Context context) {
        SharedPreferenceUtil sp_setting = new SharedPreferenceUtil(context, "###setting");
        // Reads false until setAgreePrivace has stored a value.
        return sp_setting.getBoolean("AgreePrivace", false);
    }
}
