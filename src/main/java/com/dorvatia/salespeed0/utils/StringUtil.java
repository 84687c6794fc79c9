package com.dorvatia.salespeed0.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

	/**
	 * 作用：格式化商户订单号： 规则为后8位商户代码 + 终端号 + 时间
	 * @param mid 商户代码
	 * @param tid 终端号
	 * @param time 时间，时间格式： yyyyMMddhhmmss
	 * @return string 商户订单号，出错时返回 null
	 */
	public static String formatOutTradeNo(String mid, String tid, String time) {
		try {
			// A null mid, or one shorter than 8 characters, throws and makes this return null.
			// Example: mid "000012345678" contributes "12345678".
			return mid.substring(mid.length() - 8, mid.length()) + tid + time;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 作用：格式化金额：默认精度为2
	 * @param str 原金额
	 * @return string 格式化后的金额，精度为2
	 */
	public static String dobleFormat(String str) {
		try {
			// A null or unparsable input returns "0.00". Half-up rounding applies to the double's
			// exact binary value, so "1.005" yields "1.00".
			Double db = Double.parseDouble(str);
			BigDecimal bd = new BigDecimal(db);
			db = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			return String.format("%.2f", db);
		} catch (Exception e) {
			e.printStackTrace();
			return "0.00";
		}
	}

	/**
	 * 作用：格式化金额（补0至精度为2）
	 * @param amount 原金额
	 * @return string 补零后的金额
	 */
	public static String formatAmount(String amount) {
		// This only pads and never rounds or truncates: "12" becomes "12.00", "12.0" becomes
		// "12.00", and "12.5" is returned unchanged. A null amount throws.
		if (!amount.contains(".")) {
			amount = amount + ".00";
		} else if (amount.endsWith(".0")) {
			amount = amount + "0";
		}
		return amount;
	}

	/**
	 * 作用：时间格式化 将 yyyyMMddHHmmss 格式化为 yyyy-MM-dd HH:mm:ss
	 * @param time 时间
	 * @return string 时间(yyyy-MM-dd HH:mm:ss)
	 */
	public static String formatTime(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(time, pos);// 将给定的字符串时间yyyyMMddHHmmss根据指定格式yyyyMMddHHmmss解析成日期格式
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(strtodate);// 将日期格式化为"yyyy-MM-dd HH:mm:ss"
	}

	/**
	 * 作用：时间类型转 String 类型 将 Date 类型转换为 yyyy-MM-dd 格式的 String 文本
	 * @param dateDate Date对象
	 * @return string 时间(yyyy-MM-dd)
	 */
	public static String dateToStr(Date dateDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(dateDate);
	}

	/**
	 * 作用：String 类型转 Date 类型 将  "yyyy-MM-dd" 格式 String 文本 转 Date 类型
	 * @param strDate "yyyy-MM-dd" 格式 String 文本
	 * @return Date类型(yyyy-MM-dd)
	 */
	public static Date strToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);

		// With a ParsePosition, parse returns null on unparsable text instead of throwing
		// ParseException.
		return formatter.parse(strDate, pos);
	}

	/**
	 * 作用：String 类型转换 将数字转换为钱币读法
	 * @param src 金额
	 * @return String 格式 例如对应:1.25->1个2豪5
	 */
	public static String getSpeakMoney(String src) {
		String result;
		// Only these exact spellings get the 两 wording. "2.00" or "0.20" go through the general
		// rules below.
		if ("0.02".equals(src)) {
			return "两分钱";
		} else if ("0.2".equals(src)) {
			return "两豪纸";
		} else if ("2".equals(src) || "2.0".equals(src)) {
			return "两蚊";
		}
		result = src;
		// Rules depend on the number of digits after '.': none, ".0", one or two. With three or
		// more decimals, src is returned unchanged.
		if (!src.contains(".")) {
			result = src + "蚊";
		} else if (src.endsWith(".0")) {
			result = src.substring(0, src.indexOf('.')) + "蚊";
		} else if (src.length() == src.indexOf('.') + 2) {
			if (src.startsWith("0.")) {
				result = src.substring(src.indexOf('.') + 1) + "豪纸";
			} else if ("5".equals(src.substring(src.indexOf('.') + 1))) {
				result = src.substring(0, src.indexOf('.')) + "个半";
			} else {
				result = src.substring(0, src.indexOf('.')) + "个"
						+ src.substring(src.indexOf('.') + 1);
			}
		} else if (src.length() == src.indexOf('.') + 3) {
			if (src.endsWith(".50")) {
				result = src.substring(0, src.indexOf('.')) + "个半";
			} else if (src.startsWith("0.0")) {
				result = src.substring(src.indexOf('.') + 2, src.indexOf('.') + 3) + "分钱";
			} else if (src.startsWith("0.")) {
				result = src.substring(src.indexOf('.') + 1, src.indexOf('.') + 2) + "豪"
						+ src.substring(src.indexOf('.') + 2, src.indexOf('.') + 3);
			} else if (src.contains(".0")) {
				result = src.substring(0, src.indexOf('.')) + "个零"
						+ src.substring(src.indexOf('.') + 2, src.indexOf('.') + 3);
			} else {
				result = src.substring(0, src.indexOf('.')) + "个"
						+ src.substring(src.indexOf('.') + 1, src.indexOf('.') + 2) + "豪"
						+ src.substring(src.indexOf('.') + 2, src.indexOf('.') + 3);
			}
		}
		return result;
	}

	/**
	 * 作用：String 类型转换 将数字金额转换为英文读法
	 * @param src 金额
	 * @return String 格式 例如对应:1.73->1 Hong Kong Dollar 73 Cent
	 */
	public static String getSpeakMoneyEn(String src) {
		String result = src;

		if (null != result) {
			// Null is returned as null. Text without '.' is not parsed, so any such string just
			// gets the suffix.
			if (!result.contains(".")) {
				return result + " Hong Kong Dollar";
			}
			try {
				double amount = Double.parseDouble(result.trim());
				// round to whole cents to avoid floating point truncation
				long total = Math.round(amount * 100);
				int dollor = (int) (total / 100);
				// Example: "1.73" gives total 173, dollor 1 and cent 73. On a parse failure, the
				// input is returned unchanged.
				int cent = (int) (total % 100);
				if (cent == 0) {
					result = dollor + " Hong Kong Dollar";
				} else if (dollor == 0) {
					result = cent + " Cent";
				} else {
					result = dollor + " Hong Kong Dollar " + cent + " Cent";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;

	}

	/**
	 * 作用：格式化金额：加入","分割，默认精度为2
	 * @param src 原金额
	 * @return string 格式化后的金额，精度为2
	 */
	public static String formatMoney(String src) {
		return insertComma(src, 2);
	}

	/**
	 * 去掉","
	 */
	public static String delComma(String s) {
		String formatString = "";
		// Null or empty input gives "".
		if (s != null && s.length() >= 1) {
			formatString = s.replaceAll(",", "");
		}
		return formatString;
	}

	/** @Description: 加入","分割，小数精确小数点后len位
	 */
	public static String insertComma(String s, int len) {
		if (s != null && s.length() >= 1) {
			NumberFormat formater = null;
			// A non-numeric s throws NumberFormatException here. Null or empty s gives "0.00" for
			// any len. Example with len 2: "1234567.891" becomes "1,234,567.89".
			double num = Double.parseDouble(s);
			if (len == 0) {
				formater = new DecimalFormat("###,###");
			} else {
				StringBuffer buff = new StringBuffer();
				buff.append("###,##0.");
				for (int i = 0; i < len; i++) {
					buff.append("0");
				}
				formater = new DecimalFormat(buff.toString());
			}
			return formater.format(num);
		}
		return "0.00";
	}
}
