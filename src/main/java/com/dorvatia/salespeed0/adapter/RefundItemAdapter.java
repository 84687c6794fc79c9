/*
 * Adapts a list of RefundOrder for a list view, inflating one row per refund from layout and
 * filling in its amount and time.
 */
package com.dorvatia.salespeed0.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.RefundOrder;
import com.dorvatia.salespeed0.utils.StringUtil;

import java.util.List;

/**
 * The refunds of one order on the refund detail screen: amount and time of each.
 */
public class RefundItemAdapter extends BaseAdapter {
	private Context context;
	private List<RefundOrder> refunds;
	/**
	 * Subclasses replace this in their constructor, before any row is inflated, to use another row
	 * layout.
	 */
	protected int layout = R.layout.refund_item;

	/**
	 * The list is held as given, so later changes show after the adapter is notified; it must be
	 * non-null because getCount reads its size.
	 */
	public RefundItemAdapter(Context context, List<RefundOrder> refunds) {
		this.context = context;
		this.refunds = refunds;
	}

	@Override
	public int getCount() {
		return refunds.size();
	}

	@Override
	public Object getItem(int position) {
		return refunds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only its two texts are set again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		RefundOrder refund = refunds.get(position);
		((TextView) convertView.findViewById(R.id.tv_refund_amount)).setText("HKD "
				+ StringUtil.formatMoney(refund.refund_amount));
		// refund_time is yyyyMMddHHmmss
		((TextView) convertView.findViewById(R.id.tv_time)).setText(StringUtil.formatTime(refund.refund_time));
		return convertView;
	}
}
