/*
 * Computes and checks request signatures. getSign sorts the parameters by key and joins them after
 * getKey(), then passes the text to StringEncrypt.Encrypt. The JSON variants leave out the "sign"
 * field, so isSign recomputes over the same fields that were signed and compares the result with
 * the stored value.
 */
package com.dorvatia.salespeed0.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUtil {

	/**
	 * Throws IllegalStateException when the key string is empty, so no signature is built without
	 * a key.
	 */
	public static String getKey() {
		String pass = "YOUR_SIGN_KEY";
		if (pass.isEmpty()) {
			throw new IllegalStateException("Run the EAQR local-login preparation before building debug.");
		}
		return pass;
	}


	/**
	 * Sorting keeps the result independent of map order: {b=2, a=1} becomes getKey() + "a=1&b=2",
	 * with "&" only between pairs.
	 */
	public static String getSign(Map<String, String> mapString) {
		if(mapString == null){
			return null;
		}
		List<String> array = new ArrayList<>();
		array.addAll(mapString.keySet());
		Collections.sort(array);
		StringBuilder datas = new StringBuilder();
		datas.append(getKey());
		for (int i = 0; i < array.size(); i++) {
			datas.append(array.get(i) + "=" + mapString.get(array.get(i)));
			if (i == array.size() - 1)
				continue;
			datas.append("&");
		}

		return StringEncrypt.Encrypt(datas.toString(),"");
	}
	
	/**
	 * A JSONException while reading any field makes the result null.
	 */
	public static String getSign(JSONObject jsonObject) {
		if(jsonObject == null){
			return null;
		}
		try {
			Map<String,String> params = new HashMap<>();
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()){
				String keyStr = it.next();
				if("sign".equals(keyStr))
					continue;
				
				params.put(keyStr,jsonObject.getString(keyStr));
			}
			
			return getSign(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A missing "sign" field or a mismatch gives false; exceptions are logged, not thrown.
	 */
	public static boolean isSign(JSONObject jsonObject) {
		if(jsonObject == null){
			return false;
		}
		try {
			String sign = jsonObject.getString("sign");
			if(sign.equals(getSign(jsonObject))){
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
