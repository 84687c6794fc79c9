/*
 * Binds orders to rows of the trade list and wires each row's refund, void and refund-detail
 * buttons. Rows are recycled through a view holder, so every visibility and label is set on each
 * bind. Refund and void first require a barcode order, then check the status and whether the order
 * is from today. They then store the order as the activity's selectOrder and start an input screen
 * for a result. The detail button fetches the order's extra data and, if the status or counters
 * changed, updates the in-memory order and the database before opening the detail screen.
 */
package com.dorvatia.salespeed0.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.activity.InputPasswordActivity;
import com.dorvatia.salespeed0.activity.InputRefundAmountActivity;
import com.dorvatia.salespeed0.activity.TradeListActivity;
import com.dorvatia.salespeed0.activity.TradeRefundDetailActivity;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.OrderExtra;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import java.util.List;

public class OrderItemAdapter extends BaseAdapter {

	/**
	 * Typed as TradeListActivity because rows read its order_by and write its selectOrder, and
	 * results return to it through startActivityForResult.
	 */
	private TradeListActivity context;
	private List<Order> orders;
	private User user;
	private int language;

	public OrderItemAdapter(TradeListActivity context, List<Order> orders) {
		this.context = context;
		this.orders = orders;
		user = User.get(context);
		language = Setting.getLanguage(context);
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHodler viewHolder;
		// Child views are looked up once per inflated row and cached in the tag; recycled rows
		// reuse that holder.
		if (convertView == null) {
			viewHolder = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.order_item, null);
			viewHolder.icon = convertView.findViewById(R.id.icon);
			viewHolder.tv_amount = convertView.findViewById(R.id.tv_amount);
			viewHolder.tv_time = convertView.findViewById(R.id.tv_time);
			viewHolder.tv_trade_no = convertView.findViewById(R.id.tv_trade_no);
			viewHolder.tv_info = convertView.findViewById(R.id.tv_info);
			viewHolder.tv_ref_no = convertView.findViewById(R.id.tv_ref_no);
			viewHolder.iv_label = convertView.findViewById(R.id.iv_label);
			viewHolder.ib_cancel = convertView.findViewById(R.id.ib_cancel);
			viewHolder.ib_refund = convertView.findViewById(R.id.ib_refund);
			viewHolder.ib_refund_detail = convertView.findViewById(R.id.ib_refund_detail);
			viewHolder.ll_front = convertView.findViewById(R.id.ll_front);
			viewHolder.ll_back = convertView.findViewById(R.id.ll_back);
			viewHolder.iv_more_opera = convertView.findViewById(R.id.iv_more_opera);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHodler) convertView.getTag();
		}

		final Order order = orders.get(position);
		if (user.PlusFlag) {
			// Payment type APLUS gets the Plus icon and ALIPAYHK gets the HK icon; any other
			// value, including null, gets the CN icon.
			if ("APLUS".equals(order.paymentType)) {
				viewHolder.icon.setImageResource(R.drawable.ic_alipay_plus);
			} else {
				if ("ALIPAYHK".equals(order.paymentType)) {
					viewHolder.icon.setImageResource(R.drawable.ic_alipay_hk);
				} else {
					viewHolder.icon.setImageResource(R.drawable.ic_alipay_cn);
				}
			}

		}

		viewHolder.tv_amount.setText("HKD " + StringUtil.formatMoney(order.total_fee));

		String time;
		// The activity's sort key decides which timestamp is shown, so rows display the field they
		// are ordered by.
		if ("update_time".equals(context.order_by)) {
			time = TimeUtil.formatTimeAmPm(order.update_time);
		} else {
			time = TimeUtil.formatTimeAmPm(order.gmt_time);
		}
		// Language 0 gets English AM/PM in place of the Chinese markers formatTimeAmPm may produce.
		if(Setting.getLanguage(context)==0){
			time=time.replace("上午","AM").replace("下午","PM");
		}
		viewHolder.tv_time.setText("" + time);
		viewHolder.tv_trade_no.setText(context.getString(R.string.trade_no)+" " + order.trade_no);
		viewHolder.tv_info.setText("" + order.subject);
		viewHolder.tv_ref_no.setText("#" + order.refer_no);
		// Hidden on every bind and shown only for an open sale from today that is a barcode order,
		// so a recycled row never keeps an earlier row's visibility.
		viewHolder.iv_more_opera.setVisibility(View.INVISIBLE);
		// A closed order with cancel_num "0" gets the refund label, and any other cancel_num gets
		// the cancel label; any status other than TRADE_CLOSED or TRADE_REFUND counts as a sale.
		if ("TRADE_CLOSED".equals(order.trade_status)) {
			if ("0".equals(order.cancel_num)) {
				viewHolder.iv_label.setImageResource(R.drawable.label_refund);
			} else {
				viewHolder.iv_label.setImageResource(R.drawable.label_cancel);
			}

		} else if ("TRADE_REFUND".equals(order.trade_status)) {
			viewHolder.iv_label.setImageResource(R.drawable.label_refund);
		} else {
			viewHolder.iv_label.setImageResource(R.drawable.label_sale);
			if (TimeUtil.getNowDate().equals(order.date)&&isOrderBarcode(order)) {
				viewHolder.iv_more_opera.setVisibility(View.VISIBLE);
			}
		}

		// The listeners are replaced on every bind so that each one captures the order now shown
		// in this row.
		viewHolder.ib_refund.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isOrderBarcode(order)) {
					// selectOrder is overwritten even when the checks below reject the tap.
					context.selectOrder = order;
					Intent it = new Intent(context, InputRefundAmountActivity.class);
					if ("TRADE_CLOSED".equals(order.trade_status)) {
						Toast.makeText(context, context.getString(R.string.toast_voided), Toast.LENGTH_SHORT).show();
						return;
					}
					// Orders from today can only be voided, not refunded
					if (TimeUtil.getNowDate().equals(order.date)) {
						Toast.makeText(context, R.string.cannot_refund, Toast.LENGTH_SHORT).show();
						return;
					}
					it.putExtra("type", "refund");
					it.putExtra("order", order);
					context.startActivityForResult(it, TradeListActivity.REQUEST_CODE_INPUT_AMOUNT);
				}else{
					Toast.makeText(context, "不支持店鋪碼交易退款", Toast.LENGTH_SHORT).show();
				}

			}
		});
		viewHolder.ib_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isOrderBarcode(order)) {
					context.selectOrder = order;
					Intent it = new Intent(context, InputPasswordActivity.class);
					if ("TRADE_CLOSED".equals(order.trade_status)) {
						Toast.makeText(context, context.getString(R.string.toast_voided), Toast.LENGTH_SHORT).show();
						return;
					}
					// Only orders from today can be voided
					if (!TimeUtil.getNowDate().equals(order.date)) {
						Toast.makeText(context, R.string.cannot_cancel, Toast.LENGTH_SHORT).show();
						return;
					}
					it.putExtra("type", "cancel");
					it.putExtra("order", order);
					context.startActivityForResult(it, TradeListActivity.REQUEST_CODE_INPUT_CANCEL_PASSWORD);
				}else{
					Toast.makeText(context, "不支持店鋪碼交易撤銷", Toast.LENGTH_SHORT).show();
				}

			}
		});
		viewHolder.ib_refund_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isOrderBarcode(order)) {
					NetWorkServer.getOrderExtra(context, order, new NetWorkServer.GetOrderExtraCallBack() {
						@Override
						public void onSuccess(OrderExtra result) {

							try {
								// Any difference in status, cancel count or refund count triggers
								// a sync; cancel_num is stored collapsed to "0" or "1", while
								// refund_num keeps the count, so a cancel count of 2 is stored as
								// "1".
								if (!order.trade_status.equals(result.trade_status) || !order.cancel_num.equals("" + result.cancel_num) || !order.refund_num.equals("" + result.refund_num)) {
									order.trade_status = result.trade_status;
									if (result.cancel_num == 0) {
										order.cancel_num = "0";
									} else {
										order.cancel_num = "1";
									}
									if (result.refund_num == 0) {
										order.refund_num = "0";
									} else {
										order.refund_num = result.refund_num + "";
									}
									// Only the three changed columns are written back for this
									// order.
									MyApplication.dbUtil.update(order, "trade_status", "cancel_num", "refund_num");
									if (result != null && result.refund_list != null) {
										MyApplication.dbUtil.saveOrUpdateAll(result.refund_list);
									}
									// Redraws the list so the row's label reflects the new status.
									notifyDataSetChanged();
								}
							}catch(Exception e){
								e.printStackTrace();
							}



						// This runs outside the try, so the detail screen opens even if the sync
						// above threw.
						Intent it=new Intent(context, TradeRefundDetailActivity.class);
						it.putExtra("order",order);
						it.putExtra("extra",result);
						context.startActivity(it);

						}

						@Override
						public void onFailure() {
						}
					}, true);
				}else{
					Toast.makeText(context, "不支持查看店鋪碼退款詳情", Toast.LENGTH_SHORT).show();
				}

			}
		});
		return convertView;
	}

	// Barcode orders (made by this merchant) can be voided, refunded and queried; shop code orders cannot
	public boolean isOrderBarcode(Order order){
		// True when out_trade_no starts with the merchant's mid, or the trimmed subject starts
		// with "Re", or the untrimmed subject starts with "Merchant"; anything else is treated as
		// a shop code order.
		if((order.out_trade_no!=null&&order.out_trade_no.startsWith(user.mid))
				||(!TextUtils.isEmpty(order.subject)&&(order.subject.trim().startsWith("Re")||order.subject.startsWith("Merchant"))))
			return true;
		return false;
	}

	/**
	 * Holds the row's child views, stored as the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHodler {
		public ImageView icon;
		public TextView tv_amount;
		public TextView tv_time;
		public TextView tv_trade_no;
		public TextView tv_info;
		public TextView tv_ref_no;
		public ImageView iv_label;
		public ImageButton ib_cancel;
		public ImageButton ib_refund;
		public ImageButton ib_refund_detail;
		public ImageView iv_more_opera;
		public RelativeLayout ll_front;
		public LinearLayout ll_back;
	}

}
