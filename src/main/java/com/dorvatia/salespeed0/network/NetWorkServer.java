/*
 * Client side of a payment-terminal backend. Each public method builds a JSON body from the stored
 * User, signs it with SignUtil and POSTs it through the shared MyApplication.httpUtil. Every
 * `onSuccess` handler first checks for a null result, a parse failure and the
 * `isSign`/`isTimeCorrect` flags, then `LOGOUT_CODE` and status "00", before reporting to a small
 * callback interface. Asynchronous variants show a LoadingDialog and toast errors; blocking
 * variants return null on any failure and serve the background refresh thread. Cancel, refund,
 * order-extra, password and exchange-rate calls share the static `dialog`, while refresh also uses
 * `flag_refresh` and `refresh_count`.
 */
package com.dorvatia.salespeed0.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.MyNotificationService;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.activity.BaseActivity;
import com.dorvatia.salespeed0.activity.TradeListActivity;
import com.dorvatia.salespeed0.activity.TradeReportActivity;
import com.dorvatia.salespeed0.entity.CancelResult;
import com.dorvatia.salespeed0.entity.ChangePasswordResult;
import com.dorvatia.salespeed0.entity.ExchangeRate;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.OrderExtra;
import com.dorvatia.salespeed0.entity.OrderForSpeed;
import com.dorvatia.salespeed0.entity.QRCode;
import com.dorvatia.salespeed0.entity.RefundRequest;
import com.dorvatia.salespeed0.entity.RefundResult;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.TradeQuery;
import com.dorvatia.salespeed0.entity.TradeReport;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.entity.Version;
import com.dorvatia.salespeed0.utils.DeviceTokenUtil;
import com.dorvatia.salespeed0.utils.Filter;
import com.dorvatia.salespeed0.utils.LoadingDialog;
import com.dorvatia.salespeed0.utils.NetworkUtil;
import com.dorvatia.salespeed0.utils.SharedPreferenceUtil;
import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.SpeedUtil;
import com.dorvatia.salespeed0.utils.StringEncrypt;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.dorvatia.salespeed0.utils.ToastUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class NetWorkServer {
	
	/**
	 * Server `return_status` that ends the session. Most interactive handlers react with
	 * `MyApplication.newLoginIn()` plus `onFailure`; login, the Context `getQRCode` and `getOrder`
	 * treat it as an ordinary error, and `changePassword` accepts it like "00".
	 */
	public static final String LOGOUT_CODE = "101";
	
	/**
	 * Sent as the "PayType" field of every QR code request.
	 */
	public static final String PAYTYPE = "Alipay";
	
	/**
	 * Base for the `/QRPay/Servlet` endpoints below; they are concatenated once at class
	 * initialisation, so changing HOST or PATH moves all of them together.
	 */
	public static final String HOST = "http://pay-gateway.example";
	
	public static final String PATH = "/QRPay";

	public static final String URL_LOGIN = HOST + PATH + "/Servlet/LoginIn.do";

	public static final String URL_QRCODE = HOST + PATH + "/Servlet/TestQRCodeRecetion.do";

	public static final String URL_QUERY = HOST + PATH + "/Servlet/QueryTradeRecetion.do";

	public static final String URL_CANCEL_ORDER = HOST + PATH + "/Servlet/TestCancelTrade.do";

	public static final String URL_ORDER_EXTRA = HOST + PATH + "/Servlet/TradeOperateListQuery.do";

	public static final String URL_REFUND_ORDER = HOST + PATH + "/Servlet/TestRefundTrade.do";

	public static final String URL_CHANGE_PASSWORD = HOST + PATH + "/Servlet/AlterUserSign.do";

	public static final String URL_EXCHANGE_RATE = HOST + PATH + "/Servlet/QueryForex.do";

	public static final String URL_SYNCHRONIZE = HOST + PATH + "/Servlet/TradeListDateQuery.do";
	public static final String URL_SYNCHRONIZE_UPDATE_TIME = HOST + PATH + "/Servlet/TradeListUpdateDateQuery.do";
	
	public static final String URL_REPORT = HOST + PATH + "/Servlet/AllTradeListDateQuery.do";
	
	public static final String URL_GET_BALANCE = HOST + PATH + "/Servlet/MerchantBalanceQuery.do";
	
	/**
	 * Update server, separate from the payment host; `getVersion` reads version.txt here, and
	 * `downLoadNewVersion` appends the apk name from that file.
	 */
	public static final String URL_VERSION_HOST = "http://app-update.example:8099";
	public static final String URL_VERSION_TXT = URL_VERSION_HOST + "/version.txt";

	/**
	 * True while a refresh worker runs. The refresh dialog's dismiss listener clears it so the
	 * worker stops at its next trade key, and the worker's finally clears it as well.
	 */
	public static boolean flag_refresh = false;
	/**
	 * Progress dialog shared by refresh, cancel, refund, order extra, password change and exchange
	 * rate. Each starter cancels any existing one before showing its own, and completion paths
	 * cancel it and null it. `getQRCode`, `login` and `getTradeReport` use local dialogs instead.
	 */
	public static ProgressDialog dialog;
	/**
	 * Orders saved or updated by the latest refresh. It is reset at the start of the worker and
	 * read by the summary toast on the UI thread.
	 */
	public static int refresh_count = 0;

	/**
	 * Interactive QR code request. It shows a cancellable dialog, toasts every failure, and
	 * re-logs in on `LOGOUT_CODE`. The `callBack` receives the parsed QRCode only after the server
	 * echoes back the same terminal, merchant and amount.
	 */
	public static void getQRCode(final Activity activity, final String amount, String tip_fee,String remark, int wallet_type,
			final GetQRCodeCallBack callBack) {
		// `networkCheck` is used here with an Activity; the Context overload uses the quieter
		// `isNetworkConnected`.
		if (!NetworkUtil.networkCheck(activity)) {
			callBack.onFailure();
			return;
		}
		
		final User user = User.get(activity);
		// The merchant order number is built from merchant id, terminal id and a 12-character
		// time; a null result means it could not be formed, and no request is sent.
		String out_trade_no = StringUtil.formatOutTradeNo(user.mid, user.tid, TimeUtil.getNowTime12());
		if(out_trade_no == null){
			Log.e("getQRCode", "out_trade_no error");
			callBack.onFailure();
			return;
		}
		final JSONObject map = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			map.put("Terminal_ID", user.tid);
			map.put("Merchant_ID", user.mid);
			map.put("Transaction_Amount", amount);
			map.put("Out_trade_no", out_trade_no);
			map.put("Token", user.token);
			map.put("User_Confirm_Key", user.userConfirmKey);
			map.put("PayType", PAYTYPE);
			map.put("BuyerType", "android");
			String tip = "";
			// A tip is appended to the subject only when `tip_fee` is not empty and not a zero
			// form, bare or with an HKD/RMB prefix. For example "HKD5.00" becomes "[Tip
			// Fee:HKD5.00]" when language is not 1, while "RMB0.0" adds nothing.
			if (!TextUtils.isEmpty(tip_fee) && !"0.00".equals(tip_fee) && !"0".equals(tip_fee) && !"0.0".equals(tip_fee)
					&& !"0.".equals(tip_fee) && !"HKD".equals(tip_fee)&& !"HKD0.00".equals(tip_fee)&& !"HKD0".equals(tip_fee)&& !"HKD0.0".equals(tip_fee)&& !"HKD0.".equals(tip_fee)
					&& !"RMB".equals(tip_fee)&& !"RMB0.00".equals(tip_fee)&& !"RMB0".equals(tip_fee)&& !"RMB0.0".equals(tip_fee)&& !"RMB0.".equals(tip_fee)) {
				if (Setting.getLanguage(activity) == 1)
					tip = "[小費金額:" + tip_fee + "]";
				else
					tip = "[Tip Fee:" + tip_fee + "]";
			}
			// An empty remark falls back to `getSubject`, which also advances the stored counter.
			if(TextUtils.isEmpty(remark)){
				map.put("Subject", getSubject(activity) + tip);
			}else{
				map.put("Subject", remark + tip);
			}
			map.put("Time", TimeUtil.getNowTime());
			// The signature is taken over the map as filled so far, so every field the server
			// should verify must be put before this line.
			map.put("sign", SignUtil.getSign(map));
			Log.d("request json",map.toString());
			params.setBodyEntity(new StringEntity(map.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure();
			return;
		}
		// The dialog is cancellable, and `setHandler` below links it to the request handle
		// returned by `send`.
		final ProgressDialog dialog = LoadingDialog.showProgress(activity, activity.getResources().getText(R.string.getting_qrcode), true);
		final HttpHandler<String> handler = MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST, URL_QRCODE, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try{
							if (responseInfo == null || responseInfo.result == null) {
								Log.e("getQRCode", "result is null");
								Toast.makeText(activity, R.string.result_is_null, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							Log.d("result", "" + responseInfo.result);
							QRCode qrcode = QRCode.parseJson(responseInfo.result);
							
							if (qrcode == null) {
								Log.e("getQRCode", "结果解析错误");
								Toast.makeText(activity, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if(!qrcode.isSign){
								Log.e("getQRCode", "sign error");
								Toast.makeText(activity, R.string.result_sign_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if(!qrcode.isTimeCorrect){
								Log.e("getQRCode", "时间错误");
								Toast.makeText(activity, R.string.result_time_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if (LOGOUT_CODE.equals(qrcode.return_status)) {
								MyApplication.newLoginIn();
								callBack.onFailure();
								return;
							}
							if (!"00".equals(qrcode.return_status)) {
								Log.e("getQRCode", "" + qrcode.return_char);
								Toast.makeText(activity, ""+ErrorCodeParse.getQrcodeErrorStr(activity, qrcode.return_status,qrcode.return_char), Toast.LENGTH_SHORT)
										.show();
								callBack.onFailure();
								return;
							}
							// Fields the server echoes back are compared with the request map as
							// strings. If "10.00" was sent and "10.0" comes back, the amounts do
							// not match and the call fails with a parse-error toast.
							if (!map.get("Terminal_ID").equals(qrcode.terminal_id)) {
								Log.e("Terminal_ID", "Terminal_ID校验错误");
								Toast.makeText(activity, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if (!map.get("Merchant_ID").equals(qrcode.merchant_id)) {
								Log.e("Merchant_ID", "Merchant_ID校验错误");
								Toast.makeText(activity, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if (!map.get("Transaction_Amount").equals(
									qrcode.transaction_amount)) {
								Log.e("Transaction_Amount",
										"Transaction_Amount校验错误");
								Toast.makeText(activity, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
		
							callBack.onSuccess(qrcode);
						}catch(Exception e){
							e.printStackTrace();
							callBack.onFailure();
						}finally{
							// Runs on every return path above, so each early `return` still closes
							// the dialog.
							dialog.cancel();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.e("net work error", "" + msg);
						callBack.onFailure();
						dialog.cancel();
						Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
		// Registered after `send` returns, because the handle does not exist before the request is
		// queued.
		LoadingDialog.setHandler(dialog,handler);
	}

	/**
	 * Silent variant for callers holding only a Context: no dialog, no toasts and no re-login. A
	 * `LOGOUT_CODE` status fails like any other non-"00" status. The echo checks match the
	 * Activity overload.
	 */
	public static void getQRCode(final Context context, final String amount, String tip_fee,String remark, int wallet_type,
			final GetQRCodeCallBack callBack) {
		if (!NetworkUtil.isNetworkConnected(context)) {
			callBack.onFailure();
			return;
		}
		final User user = User.get(context);
		String out_trade_no = StringUtil.formatOutTradeNo(user.mid, user.tid, TimeUtil.getNowTime12());
		if(out_trade_no == null){
			Log.e("getQRCode", "out_trade_no error");
			callBack.onFailure();
			return;
		}
		final JSONObject map = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			map.put("Terminal_ID", user.tid);
			map.put("Merchant_ID", user.mid);
			map.put("Transaction_Amount", amount);
			map.put("Out_trade_no", out_trade_no);
			map.put("Token", user.token);
			map.put("User_Confirm_Key", user.userConfirmKey);
			map.put("PayType", PAYTYPE);
			map.put("BuyerType", "android");
			String tip = "";
			if (!TextUtils.isEmpty(tip_fee) && !"0.00".equals(tip_fee) && !"0".equals(tip_fee) && !"0.0".equals(tip_fee)
					&& !"0.".equals(tip_fee) && !"HKD".equals(tip_fee)&& !"HKD0.00".equals(tip_fee)&& !"HKD0".equals(tip_fee)&& !"HKD0.0".equals(tip_fee)&& !"HKD0.".equals(tip_fee)
					&& !"RMB".equals(tip_fee)&& !"RMB0.00".equals(tip_fee)&& !"RMB0".equals(tip_fee)&& !"RMB0.0".equals(tip_fee)&& !"RMB0.".equals(tip_fee)) {
				if (Setting.getLanguage(context) == 1)
					tip = "[小費金額:" + tip_fee + "]";
				else
					tip = "[Tip Fee:" + tip_fee + "]";
			}
			if(TextUtils.isEmpty(remark)){
				map.put("Subject", getSubject(context) + tip);
			}else{
				map.put("Subject", remark + tip);
			}
			map.put("Time", TimeUtil.getNowTime());
			map.put("sign", SignUtil.getSign(map));
			Log.d("request json",map.toString());
			params.setBodyEntity(new StringEntity(map.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure();
			return;
		}
		MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST, URL_QRCODE, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try{
							if (responseInfo == null || responseInfo.result == null) {
								Log.e("getQRCode", "result is null");
								callBack.onFailure();
								return;
							}
							Log.d("result", "" + responseInfo.result);
							QRCode qrcode = QRCode.parseJson(responseInfo.result);
							
							if (qrcode == null) {
								Log.e("getQRCode", "结果解析错误");
								callBack.onFailure();
								return;
							}
							if(!qrcode.isSign){
								Log.e("getQRCode", "sign error");
								callBack.onFailure();
								return;
							}
							if(!qrcode.isTimeCorrect){
								Log.e("getQRCode", "时间错误");
								callBack.onFailure();
								return;
							}
							if (!"00".equals(qrcode.return_status)) {
								Log.e("getQRCode", "" + qrcode.return_char);
								callBack.onFailure();
								return;
							}
							if (!map.get("Terminal_ID").equals(qrcode.terminal_id)) {
								Log.e("Terminal_ID", "Terminal_ID校验错误");
								callBack.onFailure();
								return;
							}
							if (!map.get("Merchant_ID").equals(qrcode.merchant_id)) {
								Log.e("Merchant_ID", "Merchant_ID校验错误");
								callBack.onFailure();
								return;
							}
							if (!map.get("Transaction_Amount").equals(
									qrcode.transaction_amount)) {
								Log.e("Transaction_Amount",
										"Transaction_Amount校验错误");
								callBack.onFailure();
								return;
							}
							callBack.onSuccess(qrcode);
						}catch(Exception e){
							e.printStackTrace();
							callBack.onFailure();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						callBack.onFailure();
						Log.e("net work error", "" + msg);
					}
				});
	}
	
	/**
	 * Asynchronous single-order query by trade key, with no dialog or toast. Only null, parse and
	 * status "00" are checked before `onSuccess`.
	 */
	public static void getOrder(final Context context,String trade_key,final GetOrderCallBack callBack){
		if(!NetworkUtil.networkCheck(context)){
			callBack.onFailure();
			return;
		}
		final User user = User.get(context);
		RequestParams params = new RequestParams();
		JSONObject map = new JSONObject();
		try {
			map.put("Trade_Key", trade_key);
			map.put("User_Key", user.userConfirmKey);
			map.put("Time", TimeUtil.getNowTime());
			map.put("sign", SignUtil.getSign(map));
			Log.d("request json",map.toString());
			params.setBodyEntity(new StringEntity(map.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure();
			return;
		}
		MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST, URL_QUERY, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try{
							if (responseInfo == null || responseInfo.result == null) {
								Log.e("getOrder", "result is null");
								callBack.onFailure();
								return;
							}
							Log.d("result", "" + responseInfo.result);
							Order order = Order.parseJson(responseInfo.result);
							if (order == null) {
								Log.e("order", "结果解析错误");
								callBack.onFailure();
								return;
							}
							// The user's confirm key is copied onto the order before the status
							// check, so the order the callback receives carries it.
							order.userConfirmKey = user.userConfirmKey;
		
							if (!"00".equals(order.return_status)) {
								Log.e("order", "" + order.return_char);
								callBack.onFailure();
								return;
							}
		
							callBack.onSuccess(order);
						}catch(Exception e){
							e.printStackTrace();
							callBack.onFailure();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.e("net work error", "" + msg);
						callBack.onFailure();
					}
				});
	}
	
	/**
	 * Blocking version of the order query, used by the refresh worker thread; Android forbids this
	 * network call on the main thread. Each failure, including an empty body or a thrown
	 * exception, yields null.
	 */
	public static Order getOrder(final Context context,String trade_key){
		if(!NetworkUtil.isNetworkConnected(context)){
			return null;
		}
		final User user = User.get(context);
		RequestParams params = new RequestParams();
		JSONObject map = new JSONObject();
		ResponseStream response = null;
		try {
			map.put("Trade_Key", trade_key);
			map.put("User_Key", user.userConfirmKey);
			map.put("Time", TimeUtil.getNowTime());
			map.put("sign", SignUtil.getSign(map));
			Log.d("request json",map.toString());
			params.setBodyEntity(new StringEntity(map.toString(), "UTF-8"));
			response = MyApplication.httpUtil.sendSync(HttpRequest.HttpMethod.POST, URL_QUERY, params);
			String ret = response.readString();
			if(TextUtils.isEmpty(ret)){
				Log.e("getOrder", "result is null");
				return null;
			}
			Log.d("result", "" + ret);
			Order order = Order.parseJson(ret);
			if (order == null) {
				Log.e("order", "结果解析错误");
				return null;
			}
			order.userConfirmKey = user.userConfirmKey;

			if (!"00".equals(order.return_status)) {
				Log.e("order", "" + order.return_char);
				return null;
			}

			return order;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			// The response stream is closed on every exit, including the early null returns inside
			// the try.
			if (response != null) {
				try {
					response.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Advances a counter kept in shared preferences and returns "Merchant:" followed by the stored
	 * user name. The counter wraps so that a stored 9999 becomes 10000 and is saved as 1; a
	 * missing value is read by `getInt`, then incremented.
	 */
	private static String getSubject(Context context){
		SharedPreferenceUtil sp_ref_num = new SharedPreferenceUtil(context,"###ref_num");
		int ref_num = sp_ref_num.getInt("num");
		ref_num ++;
		if(ref_num==10000){
			ref_num = 1;
		}
		sp_ref_num.saveInt("num", ref_num);
		Log.d("ref_num", ""+ref_num);
		return "Merchant:" + User.get(context).userName;
	}

	/**
	 * Logs in and hands the parsed User to the callback. The password is never sent as typed; it
	 * is encrypted together with the SignUtil key and the login name, and the device push token
	 * goes along.
	 */
	public static void login(final Activity activity,String loginName,String password,
			final GetUserCallBack callBack) {
		if (!NetworkUtil.networkCheck(activity)) {
			callBack.onFailure();
			return;
		}

		String pwd = StringEncrypt.Encrypt(SignUtil.getKey()+loginName+password, "");
		final JSONObject map = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			map.put("Login_Name", loginName);
			map.put("Login_Key", pwd);
			map.put("User_Type", "android");
			map.put("Token", DeviceTokenUtil.getToken());
			map.put("Time", TimeUtil.getNowTime());
			map.put("sign",SignUtil.getSign(map));
			params.setBodyEntity(new StringEntity(map.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure();
			return;
		}
		final ProgressDialog dialog = LoadingDialog.showProgress(activity, activity.getResources().getText(R.string.logining), true);
		final HttpHandler<String> handler = MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST, URL_LOGIN, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try{
							if (responseInfo == null || responseInfo.result == null) {
								Log.e("login", "result is null");
								Toast.makeText(activity, R.string.result_is_null, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							Log.d("result", "" + responseInfo.result);
							User user = User.parseJson(responseInfo.result);

							if (user == null) {
								Log.e("login", "结果解析错误");
								Toast.makeText(activity, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							
							// Login name and token come from the request map, not the response, so
							// they are set on the user before the checks and the callback's user
							// carries them.
							user.loginName = map.getString("Login_Name");
							user.token = map.getString("Token");
							
							if(!user.isSign){
								Log.e("login", "sign error");
								Toast.makeText(activity, R.string.result_sign_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if(!user.isTimeCorrect){
								Log.e("login", "时间错误");
								Toast.makeText(activity, R.string.result_time_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							
							// Only "00" succeeds; any other status, including `LOGOUT_CODE`, is
							// shown through ErrorCodeParse's login messages.
							if ("00".equals(user.return_status)) {
								callBack.onSuccess(user);
								return;
							} else {
								Log.e("login", "" + user.return_char);
								Toast.makeText(activity, ""+ErrorCodeParse.getLoginErrorStr(activity, user.return_status,user.return_char), Toast.LENGTH_SHORT)
										.show();
								callBack.onFailure();
							}
						}catch(Exception e){
							e.printStackTrace();
							callBack.onFailure();
						}finally{
							dialog.cancel();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.e("net work error", "" + msg);
						callBack.onFailure();
						dialog.cancel();
						Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
		LoadingDialog.setHandler(dialog,handler);
	}
	
	/**
	 * Blocking fetch of the trade keys changed in a time window. Type 1 selects the update-time
	 * endpoint, and any other value the trade-date endpoint. It returns the parsed TradeQuery
	 * without checking status, sign or time, leaving that to `refresh`; it returns null when
	 * offline or on failure.
	 */
	private static TradeQuery getDateTradeQuery(final Context context,int type,String start_time,String end_time){
		if(!NetworkUtil.isNetworkConnected(context)){
			return null;
		}
		final User user = User.get(context);
		RequestParams params = new RequestParams();
		JSONObject map = new JSONObject();
		ResponseStream response = null;
		try {
			map.put("Start_Time", start_time);
			map.put("End_Time", end_time);
			map.put("User_Key", user.userConfirmKey);
			map.put("Time", TimeUtil.getNowTime());
			map.put("sign", SignUtil.getSign(map));
			Log.d("request json",map.toString());
			params.setBodyEntity(new StringEntity(map.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			String url = URL_SYNCHRONIZE;
			if(type==1)
				url = URL_SYNCHRONIZE_UPDATE_TIME;
			// Sent in a second try, so a request-building error and a network error both end in
			// null but log differently.
			response = MyApplication.httpUtil.sendSync(HttpRequest.HttpMethod.POST, url, params);
			String ret = response.readString();
			Log.d("result", "" + ret);
			return TradeQuery.parseJson(ret);
		} catch (Exception e) {
			Log.e("getDateTradeQuery", "network error");
			e.printStackTrace();
			return null;
		}finally{
			if (response != null) {
				try {
					response.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Pulls changed trades into the local database on a new thread. With `showDialog` and an
	 * Activity context, it shows a dismissible dialog and a summary toast when done. Otherwise it
	 * runs silently and announces newly seen orders by speech and notification. `synchronized`
	 * only serialises the start; the worker thread runs outside the lock.
	 */
	public static synchronized void refresh(final Context context,final int type, final String start_time,final String end_time, final boolean showDialog) {
		if (showDialog && context instanceof Activity){
			if(!NetworkUtil.networkCheck(context)){
				return;
			}
			final Activity activity = (Activity) context;
			// Replaces any shared dialog still showing, so its later cancel in another flow hits
			// null instead of this one.
			if(dialog!=null){
				dialog.cancel();
				dialog = null;
			}
			dialog = LoadingDialog.showProgress(activity, context.getString(R.string.refreshing), true);
			// Dismissing the dialog, by the user or by the worker's finally, clears
			// `flag_refresh`; the loop checks that flag before each key.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Log.d("dialog", "cancle");
					flag_refresh = false;
				}
			});
		}else{
			if(!NetworkUtil.isNetworkConnected(context)){
				return;
			}
		}
		flag_refresh = true;
		new Thread(){
			public void run() {
				TradeQuery tradeQuery = getDateTradeQuery(context, type,start_time, end_time);
				boolean stopped = false;

				try{
					refresh_count = 0;
					// The loop runs only for a signed, time-correct "00" reply with at least one
					// key. For other replies it is skipped, and the summary block below explains
					// why.
					if(tradeQuery!=null && "00".equals(tradeQuery.return_status) && tradeQuery.isSign && tradeQuery.isTimeCorrect && tradeQuery.trade_keys!=null && tradeQuery.trade_keys.size()>0){
						for (String trade_key : tradeQuery.trade_keys.keySet()) {
							if(!flag_refresh){
								// cancelled (the loading dialog was dismissed): stop without reporting
								stopped = true;
								break;
							}
							// The map value describes the trade's current state; if an order in
							// that state is already stored, it is skipped before any network call.
							if(Filter.hasOrder(MyApplication.dbUtil, tradeQuery.trade_keys.get(trade_key))){
								Log.e("refresh", "已经存在此状态的订单" + trade_key);
								continue;
							}
							try{
								Order order = getOrder(context,trade_key);
								
								// Extra is fetched before order is null-checked. With a null
								// order, the blocking `getOrderExtra` throws inside its own try
								// and returns null, and the check below skips the key.
								OrderExtra extra = getOrderExtra(context,order);
								
								if(order==null){
									Log.e("order", "获取订单错误");
									continue;
								}
								if(extra==null){
									Log.e("extra", "操作同步错误");
									continue;
								}
								// `cancel_num` comes from the query entry and `refund_num` from
								// the operation list, so both reflect the server at this moment.
								order.cancel_num = tradeQuery.trade_keys.get(trade_key).cancel_num;
								order.refund_num = "" + extra.refund_num;

								if (!"00".equals(order.return_status)) {
									Log.e("order", "" + order.return_char);
									continue;
								}
								// A known trade key means an update. The state is re-checked, then
								// the order and its refund rows are upserted, with no sound or
								// notification.
								if(Filter.hasOrder(MyApplication.dbUtil, trade_key)){
									if(Filter.hasOrder(MyApplication.dbUtil, tradeQuery.trade_keys.get(trade_key))){
										Log.e("refresh", "已经存在此状态的订单" + trade_key);
										continue;
									}
									try{
										MyApplication.dbUtil.saveOrUpdate(order);
										if(extra.refund_list!=null && extra.refund_list.size()>0)
											MyApplication.dbUtil.saveOrUpdateAll(extra.refund_list);
									}catch(DbException e){
										e.printStackTrace();
									}
									// Counted even if the database write threw, because
									// `DbException` is only printed.
									refresh_count ++;
									// The order goes to the trade list screen if it is open,
									// otherwise to the report screen if that one is.
									if(TradeListActivity.activity!=null){
										TradeListActivity.activity.addOrder(order);
									}else{
										if(TradeReportActivity.activity!=null)
											TradeReportActivity.activity.addOrder(order);
									}
								}else{
									// First time this trade key is seen: plain insert of the order
									// and its refund list.
									try{
										MyApplication.dbUtil.save(order);
										if(extra.refund_list!=null && extra.refund_list.size()>0)
											MyApplication.dbUtil.saveAll(extra.refund_list);
									}catch(DbException e){
										e.printStackTrace();
									}
									// Only background refreshes announce new orders. A copy is
									// queued for speech when sound is enabled, and the
									// notification service is always called.
									if(!showDialog){
										if(Setting.get(context).soundEnable){
											OrderForSpeed orderForSpeed = OrderForSpeed.copyOrderToOrderForSpeed(order);
											try{
												MyApplication.dbUtil.save(orderForSpeed);
											}catch(DbException e){
												e.printStackTrace();
											}
											SpeedUtil.startSpeed();
										}
										MyNotificationService.getQrcode(context, order);
									}
									refresh_count ++;
									if(TradeListActivity.activity!=null){
										TradeListActivity.activity.addOrder(order);
									}else{
										if(TradeReportActivity.activity!=null)
											TradeReportActivity.activity.addOrder(order);
									}
								}
							}catch(Exception e2){
								e2.printStackTrace();
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// Cancelling here also fires the dismiss listener. `flag_refresh` is set false
					// anyway so the next refresh can start cleanly.
					if(showDialog && dialog!=null){
						dialog.cancel();
						dialog = null;
					}
					flag_refresh = false;
				}
				if(stopped)
					return;
				// Only an interactive refresh reports its result, and it must do so on the UI
				// thread because toasts and view updates follow.
				if (showDialog && context instanceof Activity){
					final Activity activity = (Activity) context;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (tradeQuery != null) {

								// Checks run in the same order as elsewhere: sign, time, logout,
								// then status, with one message per failed check.
								if (!tradeQuery.isSign) {
									Toast.makeText(activity, R.string.result_sign_error, Toast.LENGTH_SHORT).show();
									return;
								}
								if (!tradeQuery.isTimeCorrect) {
									Toast.makeText(activity, R.string.result_time_error, Toast.LENGTH_SHORT).show();
									return;
								}
								if (LOGOUT_CODE.equals(tradeQuery.return_status)) {
									MyApplication.newLoginIn();
									return;
								}
								if (!"00".equals(tradeQuery.return_status)) {
									Toast.makeText(activity, ""+ErrorCodeParse.getListErrorStr(activity, tradeQuery.return_status,tradeQuery.return_char), Toast.LENGTH_SHORT).show();
									return;
								}
								// Language 1 builds the text from head and end resources around
								// the count. Otherwise a count of 0 shows "no transaction updated"
								// and 3 shows "3 " plus the end string.
								if (Setting.getLanguage(context) == 1) {
									ToastUtil.showToast(context, context.getString(R.string.update_info_head) + refresh_count + context.getString(R.string.update_info_end));
								} else {
									if(refresh_count > 0){
										ToastUtil.showToast(context, refresh_count + " " + context.getString(R.string.update_info_end));
									}else{
										ToastUtil.showToast(context, "no transaction updated");
									}
								}
								// The list view is redrawn only when something changed and the
								// caller is the trade list itself.
								if(refresh_count>0 && context instanceof TradeListActivity){
									((TradeListActivity)context).updateView(null);
								}
							}else{
								// A null TradeQuery means offline or a failed request in
								// `getDateTradeQuery`.
								Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * Outcome of the asynchronous `getOrder`; failure carries no detail because reasons are only
	 * logged.
	 */
	public interface GetOrderCallBack{
		void onSuccess(Order order);
		void onFailure();
	}
	
	/**
	 * Result of `getQRCode`; `onSuccess` receives a QR code whose echoed ids and amount already
	 * match the request.
	 */
	public static interface GetQRCodeCallBack{
		void onSuccess(QRCode qrcode);
		void onFailure();
	}
	
	/**
	 * Result of `login`; the user passed to `onSuccess` has passed sign, time and status checks.
	 */
	public static interface GetUserCallBack{
		void onSuccess(User user);
		void onFailure();
	}

	/**
	 * Cancels an order after the operator re-enters the password. It shows a non-cancellable
	 * dialog and starts the activity's timer. Every completion path must close the shared dialog
	 * and call `cancelTimer()`, including the extra lookup for status "29".
	 */
	public static void cancelOrder(final BaseActivity activity, Order order,String password,
			final CancelOrderCallBack callBack) {
		if(!NetworkUtil.networkCheck(activity)){
			callBack.onFailure();
			return;
		}
		final User user = User.get(activity);

		String pwd = StringEncrypt.Encrypt(SignUtil.getKey()+user.loginName+password, "");
		JSONObject map = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			map.put("Trade_Key", order.trade_key);
			map.put("Trade_Type", "Trade_Cancel");
			map.put("User_Key", user.userConfirmKey);
			// The cancel number is the last six characters of `trade_no` followed by HHmmss. A
			// trade number ending "123456" at 14:05:09 gives "123456140509". A `trade_no` shorter
			// than six characters throws here and ends in `onFailure`.
			map.put("Cancel_No",order.trade_no.substring(order.trade_no.length()-6,order.trade_no.length())+TimeUtil.getNowTime("HHmmss"));
			map.put("User_Operate_Key", pwd);
			map.put("Time", TimeUtil.getNowTime());
			map.put("sign", SignUtil.getSign(map));
			params.setBodyEntity(new StringEntity(map.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure();
			return;
		}
		if(dialog!=null){
			dialog.cancel();
			dialog = null;
		}
		// `false` makes the dialog non-cancellable, so only the callbacks below can close it.
		dialog = LoadingDialog.showProgress(activity, activity.getResources().getText(R.string.cancel_order), false);
		activity.startTimer();
		final HttpHandler<String> handler = MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST, URL_CANCEL_ORDER,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CancelResult cancel = null;
						try{
							if (responseInfo == null || responseInfo.result == null) {
								Log.e("cancelOrder", "result is null");
								Toast.makeText(activity, R.string.result_is_null, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							Log.d("result", "" + responseInfo.result);
							cancel = CancelResult.parseJson(responseInfo.result);

							if (cancel == null) {
								Log.e("cancelOrder", "结果解析错误");
								Toast.makeText(activity, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if(!cancel.isSign){
								Log.e("cancelOrder", "sign error");
								Toast.makeText(activity, R.string.result_sign_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if(!cancel.isTimeCorrect){
								Log.e("cancelOrder", "时间错误");
								Toast.makeText(activity, R.string.result_time_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if (LOGOUT_CODE.equals(cancel.return_status)) {
								MyApplication.newLoginIn();
								callBack.onFailure();
								return;
							}
							if (!"00".equals(cancel.return_status)) {
								Log.e("cancelOrder", "" + cancel.return_char);
								Toast.makeText(activity, ""+ErrorCodeParse.getCancelErrorStr(activity, cancel.return_status,cancel.return_char), Toast.LENGTH_SHORT).show();
								// "29" is reported once, from the finally block below
								if(!"29".equals(cancel.return_status))
									callBack.onFailure();
								return;
							}

							// The callback is told before the finally block closes the dialog and
							// timer.
							callBack.onSuccess(cancel);
						}catch(Exception e){
							e.printStackTrace();
							callBack.onFailure();
						}finally{
							// status "29": read the cancel result back from the order's operation list
							if(cancel!=null && "29".equals(cancel.return_status)){
								final CancelResult cancelCopy = cancel;
								// `showDialog` is false so the lookup does not replace the cancel
								// dialog; the dialog and timer are closed inside its callbacks
								// instead of here.
								getOrderExtra(activity, order, new GetOrderExtraCallBack() {
									@Override
									public void onSuccess(OrderExtra result) {
										// The lookup's `cancel_time` and `trade_status` overwrite
										// those of the "29" reply before it is passed on as a
										// success.
										cancelCopy.cancel_time = result.cancel_time;
										cancelCopy.trade_status = result.trade_status;
										callBack.onSuccess(cancelCopy);
										if(dialog!=null){
											dialog.cancel();
											dialog = null;
										}
										activity.cancelTimer();
									}
									@Override
									public void onFailure() {
										callBack.onFailure();
										if(dialog!=null){
											dialog.cancel();
											dialog = null;
										}
										activity.cancelTimer();
									}
								},false);
							}else{
								if(dialog!=null){
									dialog.cancel();
									dialog = null;
								}
								activity.cancelTimer();
							}
						}
					}

					// Transport failure: the callback is told first, then the dialog and timer are
					// closed and the network toast is shown.
					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.e("net work error", "" + msg);
						callBack.onFailure();
						if(dialog!=null){
							dialog.cancel();
							dialog = null;
						}
						activity.cancelTimer();
						Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
		LoadingDialog.setHandler(dialog,handler);
	}
	
	/**
	 * Result of `cancelOrder`. For status "29", `onSuccess` receives the reply completed with the
	 * time and status from the operation list.
	 */
	public static interface CancelOrderCallBack{
		void onSuccess(CancelResult result);
		void onFailure();
	}
	
	/**
	 * Asynchronous operation-list query for one order, keyed by trade key and GMT time. Cancel and
	 * refund call it with `showDialog` false as a sub-step, so the shared dialog stays theirs to
	 * close. A non-"00" status toasts the server's raw `return_char`.
	 */
	public static void getOrderExtra(final Activity activity, Order order ,final GetOrderExtraCallBack callBack,final boolean showDialog) {
		if (!NetworkUtil.networkCheck(activity)) {
			callBack.onFailure();
			return;
		}
		final User user = User.get(activity);
		JSONObject map = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			map.put("Query_Type", "Operate_Query");
			map.put("Trade_Key", order.trade_key);
			map.put("GMT_Time", order.gmt_time);
			map.put("User_Key", user.userConfirmKey);
			map.put("Time", TimeUtil.getNowTime());
			map.put("sign", SignUtil.getSign(map));
			Log.d("request json",map.toString());
			params.setBodyEntity(new StringEntity(map.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure();
			return;
		}
		if(showDialog){
			if(dialog!=null){
				dialog.cancel();
				dialog = null;
			}
			dialog = LoadingDialog.showProgress(activity, activity.getString(R.string.getting_order_extra), true);
		}
		final HttpHandler<String> handler = MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST,
				URL_ORDER_EXTRA, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try{
							if (responseInfo == null || responseInfo.result == null) {
								Log.e("getOrderExtra", "result is null");
								Toast.makeText(activity, R.string.result_is_null, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							Log.d("result", "" + responseInfo.result);
							OrderExtra extra = OrderExtra.parseJson(responseInfo.result);

							if (extra == null) {
								Log.e("getOrderExtra", "结果解析错误");
								Toast.makeText(activity, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if(!extra.isSign){
								Log.e("getOrderExtra", "sign error");
								Toast.makeText(activity, R.string.result_sign_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if(!extra.isTimeCorrect){
								Log.e("getOrderExtra", "时间错误");
								Toast.makeText(activity, R.string.result_time_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if (LOGOUT_CODE.equals(extra.return_status)) {
								MyApplication.newLoginIn();
								callBack.onFailure();
								return;
							}
							if (!"00".equals(extra.return_status)) {
								Log.e("getOrderExtra", "" + extra.return_char);
								Toast.makeText(activity, ""+extra.return_char, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							callBack.onSuccess(extra);
						}catch(Exception e){
							e.printStackTrace();
							callBack.onFailure();
						}finally{
							// The shared dialog is touched only when this call created it.
							if(showDialog && dialog!=null){
								dialog.cancel();
								dialog = null;
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.e("net work error", "" + msg);
						callBack.onFailure();
						if(showDialog && dialog!=null){
							dialog.cancel();
							dialog = null;
						}
						Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
		// No handler link when no dialog was shown, since `dialog` may belong to the calling flow.
		if(showDialog){
			LoadingDialog.setHandler(dialog,handler);
		}
	}
	
	/**
	 * Blocking operation-list query for the refresh worker. Unlike the blocking `getOrder`, it
	 * also rejects a bad sign or time. A null order throws at the first field and returns null.
	 */
	public static OrderExtra getOrderExtra(final Context context, Order order) {
		if (!NetworkUtil.isNetworkConnected(context)) {
			return null;
		}
		final User user = User.get(context);
		JSONObject map = new JSONObject();
		RequestParams params = new RequestParams();
		ResponseStream response = null;
		try {
			map.put("Query_Type", "Operate_Query");
			map.put("Trade_Key", order.trade_key);
			map.put("GMT_Time", order.gmt_time);
			map.put("User_Key", user.userConfirmKey);
			map.put("Time", TimeUtil.getNowTime());
			map.put("sign", SignUtil.getSign(map));
			Log.d("request json",map.toString());
			params.setBodyEntity(new StringEntity(map.toString(), "UTF-8"));
			response = MyApplication.httpUtil.sendSync(HttpRequest.HttpMethod.POST, URL_ORDER_EXTRA, params);
			String ret = response.readString();
			if(TextUtils.isEmpty(ret)){
				Log.e("getOrderExtra", "result is null");
				return null;
			}
			Log.d("result", "" + ret);
			OrderExtra extra = OrderExtra.parseJson(ret);
			if (extra == null) {
				Log.e("getOrderExtra", "结果解析错误");
				return null;
			}
			if(!extra.isSign){
				Log.e("getOrderExtra", "sign error");
				return null;
			}
			if(!extra.isTimeCorrect){
				Log.e("getOrderExtra", "时间错误");
				return null;
			}
			if (!"00".equals(extra.return_status)) {
				Log.e("getOrderExtra", "" + extra.return_char);
				return null;
			}
			
			return extra;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(response!=null){
				try {
					response.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Result of the asynchronous `getOrderExtra`; the OrderExtra holds the order's operation
	 * history, such as refund and cancel details.
	 */
	public static interface GetOrderExtraCallBack{
		void onSuccess(OrderExtra orderExtra);
		void onFailure();
	}
	
	/**
	 * Entry point for refunds. It opens the shared dialog and the timer before anything else, so
	 * every branch below must close both. A RefundRequest stored for this trade key marks an
	 * earlier refund whose outcome was never confirmed.
	 */
	public static void refundOrder(final BaseActivity activity, final Order order,String password,final String amount,final RefundOrderCallBack callBack) {
		if(!NetworkUtil.networkCheck(activity)){
			callBack.onFailure();
			return;
		}
		if(dialog!=null){
			dialog.cancel();
			dialog = null;
		}
		dialog = LoadingDialog.showProgress(activity, activity.getResources().getText(R.string.refund_order), false);
		activity.startTimer();
		final RefundRequest request = RefundRequest.getRefund(MyApplication.dbUtil, order.trade_key);
		if(request!=null){
			getOrderExtra(activity, order, new GetOrderExtraCallBack() {
				@Override
				public void onSuccess(OrderExtra result) {
					// A new refund proceeds only when the operation list shows the pending
					// `refund_no` as finished; otherwise the throttle message is shown and the
					// flow ends.
					if(OrderExtra.isRefundFinished(result, request.refund_no)){
						refund(activity, order, password, amount, callBack);
					}else{
						Toast.makeText(activity, "請勿過於頻繁操作退款，1分鐘後重試", Toast.LENGTH_SHORT).show();
						callBack.onFailure();
						if(dialog!=null){
							dialog.cancel();
							dialog = null;
						}
						activity.cancelTimer();
					}
				}
				@Override
				public void onFailure() {
					callBack.onFailure();
					if(dialog!=null){
						dialog.cancel();
						dialog = null;
					}
					activity.cancelTimer();
					Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}, false);
		}else{
			// With no pending request, the refund is sent directly.
			refund(activity, order, password, amount, callBack);
		}
	}
		
	/**
	 * Sends the refund and confirms it from the operation list. The RefundRequest row is written
	 * before sending and deleted once the result is known. A reply that is lost or unconfirmed
	 * leaves the row, so the next `refundOrder` waits for the server to show it finished.
	 */
	private static void refund(final BaseActivity activity, final Order order,String password,final String amount,final RefundOrderCallBack callBack){
		try{
			final RefundRequest request = new RefundRequest();
			request.trade_key = order.trade_key;
			String time = TimeUtil.getNowTime();
			// `refund_no` is the last six characters of `trade_no` plus the six characters from
			// index 8 of the request time. The same time string is sent as Time, so the number and
			// the signed timestamp agree.
			request.refund_no = order.trade_no.substring(order.trade_no.length()-6,order.trade_no.length())+ time.substring(8,14);
			request.request_time = time;
			// Saved before the network call so a crash or timeout after sending still leaves a
			// record for `refundOrder` to check.
			MyApplication.dbUtil.saveOrUpdate(request);
			final User user = User.get(activity);
			
			String pwd = StringEncrypt.Encrypt(SignUtil.getKey()+user.loginName+password, "");
			JSONObject map = new JSONObject();
			RequestParams params = new RequestParams();

			map.put("Trade_Key", order.trade_key);
			map.put("Trade_Type", "Trade_Refund");
			map.put("Refund_No", request.refund_no);
			map.put("Amount", amount);
			map.put("User_Key", user.userConfirmKey);
			map.put("User_Operate_Key", pwd);
			map.put("Time", request.request_time);
			
			map.put("sign", SignUtil.getSign(map));
			params.setBodyEntity(new StringEntity(map.toString(), "UTF-8"));
			MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST, URL_REFUND_ORDER, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// True on every early failure, so the finally block closes the dialog and
					// timer and deletes the pending request; it is cleared only once the server
					// accepts the refund.
					boolean to_finally = true;
					try{
						if (responseInfo == null || responseInfo.result == null) {
							Log.e("refund", "result is null");
							Toast.makeText(activity, R.string.result_is_null, Toast.LENGTH_SHORT).show();
							callBack.onFailure();
							return;
						}
						Log.d("result", "" + responseInfo.result);
						RefundResult result = RefundResult.parseJson(responseInfo.result);

						if (result == null) {
							Log.e("refund", "结果解析错误");
							Toast.makeText(activity, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
							callBack.onFailure();
							return;
						}
						if(!result.isSign){
							Log.e("refund", "sign error");
							Toast.makeText(activity, R.string.result_sign_error, Toast.LENGTH_SHORT).show();
							callBack.onFailure();
							return;
						}
						if(!result.isTimeCorrect){
							Log.e("refund", "时间错误");
							Toast.makeText(activity, R.string.result_time_error, Toast.LENGTH_SHORT).show();
							callBack.onFailure();
							return;
						}
						if (LOGOUT_CODE.equals(result.return_status)) {
							MyApplication.newLoginIn();
							callBack.onFailure();
							return;
						}
						if (!"00".equals(result.return_status)) {
							Log.e("refund", "" + result.return_char);
							Toast.makeText(activity, ""+result.return_char, Toast.LENGTH_SHORT).show();
							callBack.onFailure();
							return;
						}
						to_finally = false;//当成功时才清除退款请求到数据库
						getOrderExtra(activity, order, new GetOrderExtraCallBack() {
							@Override
							public void onSuccess(OrderExtra result) {
								try{
									// Only a refund entry carrying this `refund_no` counts as
									// success. Its row is then deleted; a missing entry reports
									// failure and keeps the row.
									RefundResult refund = result.findRefund(request.refund_no);
									if(refund != null){
										callBack.onSuccess(refund, result);
										MyApplication.dbUtil.deleteById(RefundRequest.class, request.trade_key);
									}else{
										callBack.onFailure();
										Toast.makeText(activity, "退款失敗", Toast.LENGTH_SHORT).show();
									}
								}catch(Exception e){ 
									e.printStackTrace();
								}finally{
									if(dialog!=null){
										dialog.cancel();
										dialog = null;
									}
									activity.cancelTimer();
								}
							}
							
							@Override
							public void onFailure() {
								if(dialog!=null){
									dialog.cancel();
									dialog = null;
								}
								activity.cancelTimer();
								callBack.onFailure();
								Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
							}
						}, false);
					}catch(Exception e){
						e.printStackTrace();
						callBack.onFailure();
					}finally{
						if(to_finally){
							if(dialog!=null){
								dialog.cancel();
								dialog = null;
							}
							activity.cancelTimer();
							try{
								MyApplication.dbUtil.deleteById(RefundRequest.class, request.trade_key);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					error.printStackTrace();
					// When the device is offline, the pending row is kept and the flow ends. When
					// online, the operation list is read, because the refund may have gone through
					// even though the reply failed.
					if(!NetworkUtil.networkCheck(activity)){
						callBack.onFailure();
						if(dialog!=null){
							dialog.cancel();
							dialog = null;
						}
						activity.cancelTimer();
						return;
					}
					getOrderExtra(activity, order, new GetOrderExtraCallBack() {
						@Override
						public void onSuccess(OrderExtra result) {
							try{
								RefundResult refund = result.findRefund(request.refund_no);
								if(refund != null){
									callBack.onSuccess(refund, result);
									MyApplication.dbUtil.deleteById(RefundRequest.class, request.trade_key);
								}else{
									callBack.onFailure();
									Toast.makeText(activity, "退款失敗", Toast.LENGTH_SHORT).show();
								}
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								if(dialog!=null){
									dialog.cancel();
									dialog = null;
								}
								activity.cancelTimer();
							}
						}
						
						@Override
						public void onFailure() {
							if(dialog!=null){
								dialog.cancel();
								dialog = null;
							}
							activity.cancelTimer();
							callBack.onFailure();
							Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
						}
					}, false);
				}
			});
		}catch(Exception e){
			// Reached when building or saving the request throws before anything is sent, for
			// example with a short `trade_no`. The dialog and timer opened by `refundOrder` are
			// closed here.
			e.printStackTrace();
			if(dialog!=null){
				dialog.cancel();
				dialog = null;
			}
			activity.cancelTimer();
			callBack.onFailure();
		}
	}
	
	/**
	 * Result of `refund`; `onSuccess` gets the matching refund entry and the full operation list
	 * it was found in.
	 */
	public static interface RefundOrderCallBack{
		void onSuccess(RefundResult result, OrderExtra extra);
		void onFailure();
	}
	
	/**
	 * Fetches the report for a time window behind a local cancellable dialog. Failures are
	 * toasted, with ErrorCodeParse's report messages for non-"00" statuses.
	 */
	public static void getTradeReport(Activity activity, String start_time,String end_time,final TradeReportCallBack callBack) {
		if (!NetworkUtil.networkCheck(activity)) {
			callBack.onFailure();
			return;
		}
		final User user = User.get(activity);
		RequestParams params = new RequestParams();
		JSONObject map = new JSONObject();
		try {
			map.put("Start_Time", start_time);
			map.put("End_Time", end_time);
			map.put("User_Key", user.userConfirmKey);
			map.put("Time", TimeUtil.getNowTime());
			map.put("sign", SignUtil.getSign(map));
			Log.d("request json",map.toString());
			params.setBodyEntity(new StringEntity(map.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		final ProgressDialog dialog = LoadingDialog.showProgress(activity, activity.getResources().getText(R.string.getting_report), true);
		final HttpHandler<String> handler = MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST, URL_REPORT,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try{
							if (responseInfo == null || responseInfo.result == null) {
								Log.e("getDateTradeQuery", "result is null");
								Toast.makeText(activity, R.string.result_is_null, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							Log.d("result", "" + responseInfo.result);
							TradeReport tradeReport = TradeReport.parseJson(responseInfo.result);

							if (tradeReport == null) {
								Log.e("getDateTradeQuery", "结果解析错误");
								Toast.makeText(activity, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if(!tradeReport.isSign){
								Log.e("getDateTradeQuery", "sign error");
								Toast.makeText(activity, R.string.result_sign_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if(!tradeReport.isTimeCorrect){
								Log.e("getDateTradeQuery", "时间错误");
								Toast.makeText(activity, R.string.result_time_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if (LOGOUT_CODE.equals(tradeReport.return_status)) {
								MyApplication.newLoginIn();
								callBack.onFailure();
								return;
							}
							if (!"00".equals(tradeReport.return_status)) {
								Log.e("getDateTradeQuery", "" + tradeReport.return_char);
								Toast.makeText(activity, ""+ErrorCodeParse.getReportErrorStr(activity, tradeReport.return_status, tradeReport.return_char), Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}

							callBack.onSuccess(tradeReport);
						}catch(Resources.NotFoundException e){
							e.printStackTrace();
							callBack.onFailure();
						}finally{
							// The local dialog is closed on every return path of `onSuccess`.
							if(dialog!=null)
								dialog.cancel();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.e("net work error", "" + msg);
						callBack.onFailure();
						if(dialog!=null)
							dialog.cancel();
						Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
		LoadingDialog.setHandler(dialog,handler);
	}
	
	/**
	 * Result of `getTradeReport`; `onSuccess` receives a report that passed sign, time and status
	 * checks.
	 */
	public static interface TradeReportCallBack{
		void onSuccess(TradeReport tradeReport);
		void onFailure();
	}
	
	/**
	 * Blocking GET of version.txt from the update host, parsed into a Version. It returns null on
	 * any error and closes the stream in every case.
	 */
	public static Version getVersion(){
		ResponseStream response = null;
		try {
			response = MyApplication.httpUtil.sendSync(HttpRequest.HttpMethod.GET,URL_VERSION_TXT);
			String ret = response.readString();
			Log.e("version", ""+ret);
			return Version.parseJson(ret);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if (response != null) {
				try {
					response.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The download URL is the update host plus the apk name from the parsed version. The file is
	 * written to `path`, and progress and completion go to `callBack`.
	 */
	public static void downLoadNewVersion(Version version,String path,RequestCallBack<File> callBack){
		String url = URL_VERSION_HOST + "/" + version.apk;
		MyApplication.httpUtil.download(url, path, callBack);
	}
	
	/**
	 * Changes a password of the kind named by `typeStr`. Old and new passwords are each encrypted
	 * with the SignUtil key and login name, and the token is sent for the server to match.
	 */
	public static void changePassword(BaseActivity activity,String typeStr,String old_password,String new_password,final ChangePasswordCallBack callBack){
		if(!NetworkUtil.networkCheck(activity)){
			callBack.onFailure();
			return;
		}
		final User user = User.get(activity);
		JSONObject map = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			map.put("Token", user.token);
			map.put("User_Key", user.userConfirmKey);
			map.put("SignType", typeStr);
			map.put("Operate_Key", StringEncrypt.Encrypt(SignUtil.getKey()+user.loginName+old_password, ""));
			map.put("Time", TimeUtil.getNowTime());
			map.put("NewSign", StringEncrypt.Encrypt(SignUtil.getKey()+user.loginName+new_password, ""));
			map.put("sign", SignUtil.getSign(map));
			params.setBodyEntity(new StringEntity(map.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure();
			return;
		}
		if(dialog!=null){
			dialog.cancel();
			dialog = null;
		}
		dialog = LoadingDialog.showProgress(activity, activity.getResources().getText(R.string.update_password), true);
		final HttpHandler<String> handler = MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST, URL_CHANGE_PASSWORD,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try{
							if (responseInfo == null || responseInfo.result == null) {
								Log.e("changePassword", "result is null");
								Toast.makeText(activity, R.string.result_is_null, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							Log.d("result", "" + responseInfo.result);
							ChangePasswordResult result = ChangePasswordResult.parseJson(responseInfo.result);

							if (result == null) {
								Log.e("changePassword", "结果解析错误");
								Toast.makeText(activity, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if(!result.isSign){
								Log.e("changePassword", "sign error");
								Toast.makeText(activity, R.string.result_sign_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if(!result.isTimeCorrect){
								Log.e("changePassword", "时间错误");
								Toast.makeText(activity, R.string.result_time_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							// Both "00" and `LOGOUT_CODE` reach `onSuccess`; every other status is
							// shown through ErrorCodeParse's password messages.
							if (!"00".equals(result.return_status) && !LOGOUT_CODE.equals(result.return_status)) {
								Log.e("changePassword", "" + result.return_char);
								Toast.makeText(activity, ""+ErrorCodeParse.getPasswordErrorStr(activity, result.return_status, result.return_char), Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}

							callBack.onSuccess(result);
						}catch(Exception e){
							e.printStackTrace();
							callBack.onFailure();
						}finally{
							if(dialog!=null){
								dialog.cancel();
								dialog = null;
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.e("net work error", "" + msg);
						callBack.onFailure();
						if(dialog!=null){
							dialog.cancel();
							dialog = null;
						}
						Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
		LoadingDialog.setHandler(dialog,handler);
	}
	
	/**
	 * Result of `changePassword`; `onSuccess` may receive a result whose status is "00" or
	 * `LOGOUT_CODE`.
	 */
	public static interface ChangePasswordCallBack{
		void onSuccess(ChangePasswordResult result);
		void onFailure();
	}
	
	/**
	 * Fetches the exchange rate behind the shared dialog. It needs only the user key and time, and
	 * fails on a bad sign, bad time, logout, a non-"00" status or a zero rate.
	 */
	public static void getExchangeRate(final BaseActivity activity,final GetExchangeRate callBack){
		if(!NetworkUtil.networkCheck(activity)){
			callBack.onFailure();
			return;
		}
		final User user = User.get(activity);
		JSONObject map = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			map.put("User_Key", user.userConfirmKey);
			map.put("Time", TimeUtil.getNowTime());
			map.put("sign", SignUtil.getSign(map));
			Log.d("request json",map.toString());
			params.setBodyEntity(new StringEntity(map.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure();
			return;
		}
		if(dialog!=null){
			dialog.cancel();
			dialog = null;
		}
		dialog = LoadingDialog.showProgress(activity, activity.getResources().getText(R.string.get_exchange_rate), true);
		final HttpHandler<String> handler = MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST, URL_EXCHANGE_RATE,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try{
							if (responseInfo == null || responseInfo.result == null) {
								Log.e("getExchangeRate", "result is null");
								Toast.makeText(activity, R.string.result_is_null, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							Log.d("result", "" + responseInfo.result);
							ExchangeRate result = ExchangeRate.parseJson(responseInfo.result);

							if (result == null) {
								Log.e("getExchangeRate", "结果解析错误");
								Toast.makeText(activity, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if(!result.isSign){
								Log.e("getExchangeRate", "sign error");
								Toast.makeText(activity, R.string.result_sign_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if(!result.isTimeCorrect){
								Log.e("getExchangeRate", "时间错误");
								Toast.makeText(activity, R.string.result_time_error, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							if (LOGOUT_CODE.equals(result.return_status)) {
								MyApplication.newLoginIn();
								callBack.onFailure();
								return;
							}
							if (!"00".equals(result.return_status)) {
								Log.e("getExchangeRate", "" + result.return_char);
								// Language 1 shows the server's text; other languages show the raw
								// status as "error code:" followed by it.
								if(Setting.getLanguage(activity) == 1)
									Toast.makeText(activity, ""+result.return_char, Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(activity, "error code:"+result.return_status, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}
							// A rate of exactly 0 is rejected, so `onSuccess` never receives a
							// zero `forex_map`.
							if (0d == result.forex_map) {
								Log.e("getExchangeRate", "" + result.forex_map);
								Toast.makeText(activity, "exchange rate error", Toast.LENGTH_SHORT).show();
								callBack.onFailure();
								return;
							}

							callBack.onSuccess(result);
						}catch(Exception e){
							e.printStackTrace();
							callBack.onFailure();
						}finally{
							if(dialog!=null){
								dialog.cancel();
								dialog = null;
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.e("net work error", "" + msg);
						callBack.onFailure();
						if(dialog!=null){
							dialog.cancel();
							dialog = null;
						}
						Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
		LoadingDialog.setHandler(dialog,handler);
	}
	
	/**
	 * Result of `getExchangeRate`; `onSuccess` receives a non-zero rate.
	 */
	public static interface GetExchangeRate{
		void onSuccess(ExchangeRate result);
		void onFailure();
	}
}
