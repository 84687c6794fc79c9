/*
 * Shows one order and the refunds recorded against it, both read from the launching intent under
 * the keys order and extra. The header fields come from the order, with the payment icon chosen by
 * payType. The refund entries are sorted newest first into the list the adapter displays.
 */
package com.dorvatia.salespeed0.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.adapter.RefundItemAdapter;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.OrderExtra;
import com.dorvatia.salespeed0.entity.RefundOrder;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TradeRefundDetailActivity extends BaseActivity {
	Order order;
	OrderExtra extra;
	ImageView icon;
	TextView tv_amount;
	TextView tv_time;
	TextView tv_trade_no;
	TextView tv_info;
	TextView tv_ref_no;
	ListView lv;
	RefundItemAdapter adapter;
	/**
	 * Same instance the adapter receives; it stays empty when extra or its refund_list is null.
	 */
	List<RefundOrder> refund_list=new ArrayList<RefundOrder>();

	private void back(View v){
		finish();
	}

	private void injectView() {
		icon = findViewById(R.id.icon);
		tv_amount = findViewById(R.id.tv_amount);
		tv_time = findViewById(R.id.tv_time);
		tv_trade_no = findViewById(R.id.tv_trade_no);
		tv_info = findViewById(R.id.tv_info);
		tv_ref_no = findViewById(R.id.tv_ref_no);
		lv = findViewById(R.id.lv);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back(view);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_refund_detail);
		ViewUtils.inject(this);
		injectView();
		Intent it=getIntent();
		order=(Order) it.getSerializableExtra("order");
		extra=(OrderExtra) it.getSerializableExtra("extra");
		// Only the exact value Alipay shows the Alipay icon; any other payType, including null,
		// shows the WeChat icon.
		if("Alipay".equals(order.payType)){
			icon.setImageResource(R.drawable.ic_alipay);
		}else{
			icon.setImageResource(R.drawable.ic_wechat);
		}
		tv_amount.setText("HKD "+StringUtil.formatMoney(order.total_fee));
		tv_time.setText(""+TimeUtil.formatTimeAmPm(order.gmt_time));
		tv_trade_no.setText(getString(R.string.trade_no)+order.trade_no);
		tv_info.setText(""+order.subject);
		tv_ref_no.setText("#"+order.refer_no);
		if(extra!=null){
			if(extra.refund_list!=null){
				// newest refund first
				Collections.sort(extra.refund_list, new Comparator<RefundOrder>() {
					@Override
					public int compare(RefundOrder lhs, RefundOrder rhs) {
						// Comparing rhs to lhs reverses the natural order of refund_time. If the
						// comparison throws, for example on a null time, the pair is treated as
						// equal.
						try{
							return rhs.refund_time.compareTo(lhs.refund_time);
						}catch (Exception e) {
							e.printStackTrace();
							return 0;
						}
					}
				});
			// Copied into the field list, which is the list the adapter is built from below.
			refund_list.addAll(extra.refund_list);
			}
		}
		adapter=new RefundItemAdapter(this, refund_list);
		lv.setAdapter(adapter);
	}

}
