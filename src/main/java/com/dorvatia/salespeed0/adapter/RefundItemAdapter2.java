package com.dorvatia.salespeed0.adapter;

import android.content.Context;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.RefundOrder;

import java.util.List;

/**
 * The refunds listed on the trade detail screen: amount and time of each, in its own row layout.
 */
public class RefundItemAdapter2 extends RefundItemAdapter {

	public RefundItemAdapter2(Context context, List<RefundOrder> refunds) {
		super(context, refunds);
		layout = R.layout.refund_item2;
	}
}
