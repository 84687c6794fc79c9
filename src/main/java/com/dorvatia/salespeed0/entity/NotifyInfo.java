/*
 * Parses a push notification and maps it onto table_notify_info through xUtils annotations, with
 * trade_key as the id column. Notify_Type decides which key is read: "Notify_Return" fills
 * trade_key, "New_Login_IN" fills user_key, and any other type fills neither. Notify_Key, sign and
 * Time are read for every type.
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送信息。
 */
@Table(name = "table_notify_info")
public class NotifyInfo {

	@Column(column = "notify_type")
	public String notify_type;

	@Id(column = "trade_key")
	public String trade_key;

	@Column(column = "user_key")
	public String user_key;

	@Column(column = "sign")
	public String sign;

	@Column(column = "time")
	public String time;

	@Column(column = "notify_key")
	public String notify_key;

	@Column(column = "date")
	public String date; // 解析自time字段的前8位。

	public boolean isSign = false;
	public boolean isTimeCorrect = false;


	/**
	 * Signature and time checks are only recorded as flags, so a notification that fails them is
	 * still returned.
	 */
	public static NotifyInfo parseJson(String json) {

		try {

			JSONObject jo = new JSONObject(json);
			NotifyInfo notify = new NotifyInfo();

			notify.isSign = SignUtil.isSign(jo);

			notify.notify_type = jo.getString("Notify_Type");

			if ("Notify_Return".equals(notify.notify_type)) {
				notify.trade_key = jo.getString("Trade_Key");
			} else if ("New_Login_IN".equals(notify.notify_type)) {
				notify.user_key = jo.getString("User_Key");
			}

			notify.notify_key = jo.getString("Notify_Key");
			notify.sign = jo.getString("sign");

			notify.time = jo.getString("Time");
			// date keeps the first eight characters of Time. A Time shorter than eight characters
			// throws StringIndexOutOfBoundsException, which the JSONException handler does not
			// catch.
			notify.date = notify.time.substring(0, 8);

			notify.isTimeCorrect = TimeUtil.isTimeCorrect(notify.time);


			return notify;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}


	@Override
	public String toString() {
		return "[notify_key:" + notify_key + ",trade_key:" + trade_key + ",time:" + time + "]";
	}

}
