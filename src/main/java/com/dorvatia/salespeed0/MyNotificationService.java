/*
 * Receives push messages passed in an intent extra and checks them. For payment-return notices it
 * fetches the matching order, stores it, and announces it by voice, system notification and toast,
 * then refreshes any open QR code screen. onStartCommand hands the message to getOrder, which
 * drops it on a failed parse, signature, time or duplicate trade key check before calling
 * NetWorkServer.getOrder. The static fields notifyids, latestMessage, timer and
 * flag_getting_qrcode are shared by all calls; the timer and flag keep a second QR code request
 * from starting while one is pending, for up to two seconds. Taps and dismissals of posted
 * notifications go as broadcasts to NotificationBroadcast.
 */
package com.dorvatia.salespeed0;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.dorvatia.salespeed0.activity.BaseActivity;
import com.dorvatia.salespeed0.activity.OrderBarcodeActivity;
import com.dorvatia.salespeed0.entity.NotifyInfo;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.OrderForSpeed;
import com.dorvatia.salespeed0.entity.QRCode;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.Filter;
import com.dorvatia.salespeed0.utils.SharedPreferenceUtil;
import com.dorvatia.salespeed0.utils.SpeedUtil;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MyNotificationService extends Service {

	/**
	 * Ids of notifications posted here, oldest first; cancelNotify keeps the list at no more than
	 * ten entries.
	 */
	private static List<Integer> notifyids = new ArrayList<>();
	//最新消息
	public static CPushMessage latestMessage = null;
	/**
	 * Clears flag_getting_qrcode after two seconds if no QR code callback does so first; it is
	 * cancelled and nulled whenever a request finishes.
	 */
	public static Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// A null intent throws here and is caught, and a missing "Msg" extra gives null, which
			// getOrder ignores, so neither stops the service.
			CPushMessage msg = intent.getParcelableExtra("Msg");
			getOrder(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void getOrder(final CPushMessage msg) {
		SharedPreferenceUtil last_time = new SharedPreferenceUtil(this, "###last_time");
		// The receipt time is saved before any check, so even messages that are later rejected
		// update it.
		last_time.saveLong("last_time", System.currentTimeMillis());
		Log.e("notify", "收到通知");
		if (msg != null && !TextUtils.isEmpty(msg.getContent())) {
			final NotifyInfo notify = NotifyInfo.parseJson(msg.getContent());
			if (notify == null) {
				Log.e("notify", "结果解析异常");
				return;
			}
			// Checks run in order (parse, signature, time); each failure logs and drops the
			// message.
			if (!notify.isSign) {
				Log.e("notify", "sign error");
				return;
			}
			if (!notify.isTimeCorrect) {
				Log.e("notify", "时间错误");
				return;
			}
			// A login notice only acts when its user_key matches the stored confirm key, and it
			// never reaches order handling.
			if ("New_Login_IN".equals(notify.notify_type)) {
				if (User.get(getApplicationContext()).userConfirmKey.equals(notify.user_key)) {
					MyApplication.newLoginIn();
				}
				return;
			}

			if ("Notify_Return".equals(notify.notify_type)) {
				// The notice is saved by trade_key so repeated pushes for the same trade are
				// dropped; if saving fails it is only logged, so a later repeat would be handled
				// again.
				if (Filter.isReceived(MyApplication.dbUtil, notify.trade_key)) {
					Log.e("notify", "已经接收过");
					return;
				} else {
					try {
						MyApplication.dbUtil.save(notify);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}

				NetWorkServer.getOrder(MyNotificationService.this, notify.trade_key, new NetWorkServer.GetOrderCallBack() {

					@Override
					public void onSuccess(final Order order) {
						// Second duplicate check at the order level, in case the same order is
						// fetched through another path.
						if (Filter.hasOrder(MyApplication.dbUtil, order.trade_key)) {
							Log.e("order", "已经存在此订单");
							return;
						} else {
							try {
								MyApplication.dbUtil.save(order);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
						Log.d("交易时间", "" + order.gmt_time);
						Log.d("推送时间", "" + order.push_time);
						// The time check gates voice, notification and toast only; getQrcode below
						// still runs for a mismatched order.
						if (TimeUtil.isPushTimeCorrect(order.push_time, order.gmt_time)) {
							//语音播报
							if (Setting.get(getApplicationContext()).soundEnable && MyApplication.activities.size() > 0) {
								OrderForSpeed orderForSpeed = OrderForSpeed.copyOrderToOrderForSpeed(order);
								try {
									MyApplication.dbUtil.save(orderForSpeed);
								} catch (DbException e) {
									e.printStackTrace();
								}
								SpeedUtil.startSpeed();
							}

							// The push message is rewritten for display, e.g. total_fee 12.5 gives
							// the content "收到12.5元", with payType as the title.
							msg.setTitle(order.payType + "");
							msg.setContent("收到" + order.total_fee + "元");
							//通知消息
							if (MyApplication.activities.size() > 0) {
								// API 26 and above need a notification channel, which
								// showNotification8 creates.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
									showNotification8(msg);
								} else {
									showNotification(msg);
								}

								if (BaseActivity.topActivity != null) {
									BaseActivity.topActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												// topActivity is checked again because it may have
												// changed before the runnable reaches the UI thread.
												if (BaseActivity.topActivity != null) {
													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
														Toast.makeText(BaseActivity.topActivity, msg.getTitle() + msg.getContent(),
																Toast.LENGTH_SHORT).show();
													} else {
														com.dorvatia.toast.Toast.makeText(BaseActivity.topActivity, msg.getTitle() + msg.getContent(),
																1500).show(1);
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});

								}
							}
						} else {
							Log.e("时间错误", "交易时间" + order.gmt_time + ",推送时间" + order.push_time);
						}
						// Runs for every order not already stored, so an open QR code screen is
						// refreshed after each new payment.
						getQrcode(getApplicationContext(), order);
					}

					@Override
					public void onFailure() {
						Log.e("order", "getOrder error");
					}
				});
			} else {
				Log.e("notify", "unknow notify_type");
			}
		}
	}

	/**
	 * True while a QR code request is in flight; cleared by the request callbacks or by the
	 * two-second timer, whichever comes first.
	 */
	public static boolean flag_getting_qrcode = false;

	/**
	 * Acts only while OrderBarcodeActivity is showing: it skips a screen showing another order's
	 * code, closes an amount-input screen, and otherwise requests a fresh code with the screen's
	 * own amount, tip, remark and wallet type.
	 */
	public static void getQrcode(final Context context, Order order) {
		if (OrderBarcodeActivity.getActivity() != null) {
			// A screen whose qrcode or out_trade_no is null falls through and is refreshed.
			if (OrderBarcodeActivity.getActivity().qrcode != null && OrderBarcodeActivity
					.getActivity().qrcode.out_trade_no != null && !OrderBarcodeActivity
					.getActivity().qrcode.out_trade_no.equals(order.out_trade_no)) {
				Log.e("qrcode", "展示的qrcode与通知获取到服务单qrcode不一样，不需更新");
				return;
			}
			if (OrderBarcodeActivity.getActivity().isInputAmount) {
				OrderBarcodeActivity.getActivity().finish();
				return;
			}
			if (flag_getting_qrcode) {
				Log.e("qrcode", "getting qrcode");
				return;
			}
			// The flag is set and the timer restarted before the request so a callback that never
			// arrives cannot leave the flag stuck.
			flag_getting_qrcode = true;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					flag_getting_qrcode = false;
					timer = null;
				}
			}, 2000l);
			NetWorkServer.getQRCode(context, StringUtil.dobleFormat(OrderBarcodeActivity.getActivity().getAmount()),
					StringUtil.dobleFormat(OrderBarcodeActivity.getActivity().tip_fee),
					OrderBarcodeActivity.getActivity().remark,
					OrderBarcodeActivity.getActivity().wallet_type,
					new NetWorkServer.GetQRCodeCallBack() {

						@Override
						public void onSuccess(final QRCode qrcode) {
							if (OrderBarcodeActivity.getActivity() != null) {
								// The flag is released only when the activity reports through
								// finish that it has applied the new code.
								OrderBarcodeActivity.getActivity().updateQRCode(qrcode, new UpdateQRCodeCallBack() {
									@Override
									public void finish() {
										if (timer != null) {
											timer.cancel();
											timer = null;
										}
										flag_getting_qrcode = false;
									}
								});
							} else {
								if (timer != null) {
									timer.cancel();
									timer = null;
								}
								flag_getting_qrcode = false;
							}
						}

						@Override
						public void onFailure() {
							Log.e("qrcode", "getqrcode error");
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							flag_getting_qrcode = false;
						}
					});
		}
	}

	/**
	 * Lets the activity signal when a QR code update is done so the in-flight flag can be cleared.
	 */
	public interface UpdateQRCodeCallBack {
		public void finish();
	}

	/**
	 * When ten or more ids are tracked, the oldest is removed and its notification cancelled; with
	 * addIds adding one after, at most ten stay tracked.
	 */
	private void cancelNotify(NotificationManager manager) {
		try {
			if (notifyids.size() >= 10) {
				int id = notifyids.remove(0);
				manager.cancel(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addIds(NotificationManager manager, int id) {
		cancelNotify(manager);
		notifyids.add(id);
	}

	private void showNotification(CPushMessage msg) {
		// The id is drawn from a Random seeded by nanoTime, so ids are not sequential and ordering
		// is kept only by notifyids.
		int id = new Random(System.nanoTime()).nextInt();
		latestMessage = msg;
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		addIds(manager, id);
		// The "its" channel id is ignored by NotificationCompat below API 26.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "its");

		mBuilder.setContentTitle(msg.getTitle())
				.setContentText(msg.getContent())
				.setTicker(msg.getTitle() + msg.getContent())
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true);

		Notification notification = mBuilder.getNotification();

		PendingIntent clickPendingIntent = getClickPendingIntent(this, msg);
		PendingIntent dismissPendingIntent = getDismissPendingIntent(this, msg);
		// Tap and dismissal both go through broadcasts carrying the message instead of opening an
		// activity directly.
		notification.deleteIntent = dismissPendingIntent;
		notification.contentIntent = clickPendingIntent;

		manager.notify(id, notification);
		Log.e("title", "" + msg.getTitle());
		Log.e("text", "" + msg.getContent());
	}

	@TargetApi(Build.VERSION_CODES.O)
	private void showNotification8(CPushMessage msg) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			LogUtils.e("xxxxxxxxxxxxxxxshowNotification8xxxxxxxxxxxxxxxxx");

			//消息通知栏
			//定义NotificationManager
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				int NOTIFICATION_ID = new Random(System.nanoTime()).nextInt();
				String CHANNEL_ID = "its";// The id of the channel.
				CharSequence name = "its_channel";// The user-visible name of the
				// channel.
				String Description = "its channel";// The user-visible
				// description of the channel.
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				addIds(notificationManager, NOTIFICATION_ID);
				//构建NotificationChannel

				int importance = NotificationManager.IMPORTANCE_HIGH;
				// High importance with lights, red color, vibration pattern and badge; the system
				// keeps the first registered settings for this id.
				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,
						name, importance);
				mChannel.setDescription(Description);
				mChannel.enableLights(true);
				mChannel.setLightColor(Color.RED);
				mChannel.enableVibration(true);
				mChannel.setVibrationPattern(new long[]{100, 200, 300, 400,
						500, 400, 300, 200, 400});
				mChannel.setShowBadge(true);
				//注册通道，注册后除非卸载再安装否则不改变

				notificationManager.createNotificationChannel(
						mChannel);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
						CHANNEL_ID)
						.setContentTitle(msg.getTitle())
						.setContentText(msg.getContent())
						.setTicker(msg.getTitle() + msg.getContent())
						.setWhen(System.currentTimeMillis())
						.setSmallIcon(R.drawable.ic_launcher)
						.setAutoCancel(true);
				Notification notification = builder.build();

				PendingIntent clickPendingIntent = getClickPendingIntent(this, msg);
				PendingIntent dismissPendingIntent = getDismissPendingIntent(this, msg);
				notification.deleteIntent = dismissPendingIntent;
				notification.contentIntent = clickPendingIntent;

				notificationManager.notify(NOTIFICATION_ID,
						notification);
			}
		}
	}

	public PendingIntent getClickPendingIntent(Context context, CPushMessage msg) {
		Intent clickIntent = new Intent();
		clickIntent.setClass(context, NotificationBroadcast.class);
		clickIntent.putExtra(NotificationBroadcast.EXTRA_KEY_MSG, msg);
		clickIntent.putExtra(NotificationBroadcast.EXTRA_KEY_ACTION, NotificationBroadcast.ACTION_CLICK);
		// The request code comes from the current time in milliseconds cast to int, so each call
		// usually gets its own PendingIntent; FLAG_CANCEL_CURRENT replaces any with the same code.
		return PendingIntent.getBroadcast(context,
				(int) System.currentTimeMillis(),
				clickIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public PendingIntent getDismissPendingIntent(Context context, CPushMessage msg) {
		Intent deleteIntent = new Intent();
		deleteIntent.setClass(context, NotificationBroadcast.class);
		deleteIntent.putExtra(NotificationBroadcast.EXTRA_KEY_MSG, msg);
		deleteIntent.putExtra(NotificationBroadcast.EXTRA_KEY_ACTION, NotificationBroadcast.ACTION_DISMISS);
		// Adding one keeps the dismiss request code apart from the click code made in the same
		// millisecond.
		return PendingIntent.getBroadcast(context,
				(int) (System.currentTimeMillis() + 1),
				deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

}
