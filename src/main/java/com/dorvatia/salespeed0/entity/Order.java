/*
 * Parses a pushed or queried order and returns null when the signature, amount, trade times or
 * push time fail. The result maps onto table_order through xUtils annotations, with trade_key as
 * the id. Only status "00" fills the trade fields; otherwise just return_char and the two times
 * are set. trade_status, cancel_num and refund_num start with defaults, and parseJson never sets
 * the two counts.
 */
package com.dorvatia.salespeed0.entity;

import android.util.Log;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单信息。
 */
@Table(name = "table_order")
public class Order implements Serializable {

	private static final long serialVersionUID = -4241116161809317100L;

	public static final String ALIPAYCN = "ALIPAYCN";
	public static final String ALIPAYHK = "ALIPAYHK";
	public static final String ALIPAYPLUS = "APLUS"; // 国际支付宝

	/**
	 * 过程中返回的状态码。
	 */
	@Column(column = "return_status")
	public String return_status;

	/**
	 * 过程中返回的状态信息。
	 */
	@Column(column = "return_char")
	public String return_char;
	/**
	 * 订单标识。
	 */
	@Id(column = "trade_key")
	public String trade_key;
	/**
	 * 商户端自定义
	 */

	@Column(column = "out_trade_no")
	public String out_trade_no;

	/**
	 * 交易时间。
	 */
	@Column(column = "gmt_time")
	public String gmt_time;
	/**
	 * 本地解析订单时的时间。
	 */
	@Column(column = "time")
	public String time;

	/**
	 * 交易金额。
	 */

	@Column(column = "total_fee")
	public String total_fee;

	/**
	 * 签名。
	 */
	@Column(column = "sign")
	public String sign;

	/**
	 * 支付类型。
	 */

	@Column(column = "payType")
	public String payType;

	@Column(column = "gmt_payment")
	public String gmt_payment;

	@Column(column = "trade_no")
	public String trade_no; // 该交易在支付状态处的交易号

	@Column(column = "refer_no")
	public String refer_no; // 根据支付平台返回做定义

	@Column(column = "subject")
	public String subject; // 交易描述

	@Column(column = "push_time")
	public String push_time; // 订单信息的推送时间


	@Column(column = "date")
	public String date; // 解析自gmt_Time字段。

	@Column(column = "update_time")
	public String update_time; // 订单信息的更新时间

	@Column(column = "update_date")
	public String update_date; // 解析自update_time字段。


	/**
	 * Defaults to TRADE_SUCCESS and is overwritten only when the response carries a non-null
	 * Trade_Status.
	 */
	@Column(column = "trade_status")
	public String trade_status = "TRADE_SUCCESS";

	@Column(column = "cancel_num")
	public String cancel_num = "0";

	@Column(column = "refund_num")
	public String refund_num = "0";


	@Column(column = "payment_type")
	public String paymentType;

	@Column(column = "user_confirm_key")
	public String userConfirmKey;

	public static Order parseJson(String json) {

		try {

			JSONObject jo = new JSONObject(json);
			Order order = new Order();

			// Unlike the other result types here, a failed signature rejects the whole order at
			// once rather than setting a flag.
			if (!SignUtil.isSign(jo)) {
				Log.e("order", "sign error");
				return null;
			}

			order.return_status = jo.getString("Return_Status");

			if (!"00".equals(order.return_status)) {
				order.return_char = jo.getString("Return_Char");
			} else {

				order.trade_key = jo.getString("Trade_Key");

				try {
					// Reformats the amount through a double so equal amounts share one text form:
					// "10" becomes "10.0" and "1.50" becomes "1.5". A non-numeric Total_fee
					// rejects the order.
					order.total_fee = "" + Double.parseDouble(jo.getString("Total_fee")); // 统一金额格式。
				} catch (NumberFormatException e) {
					e.printStackTrace();
					Log.e("order", "Total_fee错误");
					return null;
				}

				order.out_trade_no = jo.getString("Out_trade_no");
				order.payType = jo.getString("PayType");
				order.sign = jo.getString("sign");
				order.trade_no = jo.getString("Trade_no");
				order.gmt_time = jo.getString("gmt_Time");

				order.refer_no = jo.getString("Refer_no");
				order.subject = jo.getString("Subject");

				try {
					// date keeps the first eight characters of the formatted gmt_Time; any failure
					// from formatting, or a result that is too short, rejects the order.
					order.date = TimeUtil.formatTime(order.gmt_time).substring(0, 8);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("order", "gmt_Time错误");
					return null;
				}

				if (!jo.isNull("Trade_Status"))
					order.trade_status = jo.getString("Trade_Status");

				// isNull is true for an absent key or a JSON null. In either case update_time
				// falls back to gmt_time, so update_date derives from the same value as date.
				if (!jo.isNull("Update_Time"))
					order.update_time = jo.getString("Update_Time");
				else
					order.update_time = order.gmt_time;

				try {
					order.update_date = TimeUtil.formatTime(order.update_time).substring(0, 8);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("order", "Update_Time错误");
					return null;
				}

			}

			// time records the local moment of parsing, while push_time keeps the server's Time,
			// which must pass TimeUtil.isTimeCorrect or the order is dropped.
			order.time = TimeUtil.getNowTime();

			order.push_time = jo.getString("Time");
			if (!TimeUtil.isTimeCorrect(order.push_time)) {
				Log.e("order", "时间错误");
				return null;
			}

			return order;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public String toString() {
		return "[trade_key:" + trade_key + ",time:" + time + "]";
	}

}
