/*
 * Shows one order passed in the launching intent under the key "order". It displays the order's
 * formatted total, a closed or success status, and labelled rows for the trade number, subject and
 * time. All views are bound in onCreate before any of them is filled, and the back button finishes
 * the screen. A refund list is attached through its adapter after the header fields are set.
 */
package com.dorvatia.salespeed0.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.adapter.RefundItemAdapter2;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.RefundOrder;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.dorvatia.salespeed0.view.DataItemView2;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TradeDetailActivity extends BaseActivity {
	TextView tv_status;
	TextView tv_total_amount;
	DataItemView2 div_trade_no;
	DataItemView2 div_trade_subject;
	DataItemView2 div_trade_time;
	ImageView iv;
	ListView lv;
	RefundItemAdapter2 adapter;
	/**
	 * Backing list handed to the adapter in onCreate; the adapter reads this same instance.
	 */
	List<RefundOrder> refund_list=new ArrayList<RefundOrder>();

	private void back(View v){
		finish();
	}

	private void injectView() {
		tv_status = findViewById(R.id.tv_status);
		tv_total_amount = findViewById(R.id.tv_total_amount);
		div_trade_no = findViewById(R.id.div_trade_no);
		div_trade_subject = findViewById(R.id.div_trade_subject);
		div_trade_time = findViewById(R.id.div_trade_time);
		iv = findViewById(R.id.iv);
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
		setContentView(R.layout.activity_trade_detail);
		ViewUtils.inject(this);
		injectView();
		// The extra must be present, because the order is dereferenced immediately after this
		// line.
		Order order=(Order) getIntent().getSerializableExtra("order");
		tv_total_amount.setText(""+StringUtil.formatMoney(order.total_fee));
		// Only the exact status TRADE_CLOSED shows the closed text; every other status, including
		// null, shows success.
		if("TRADE_CLOSED".equals(order.trade_status)){
			tv_status.setText(R.string.trade_detail_closed);
		}else {
			tv_status.setText(R.string.trade_detail_success);
		}
		div_trade_no.setText(getResources().getString(R.string.trade_detail_no),""+order.trade_no, true);
		div_trade_subject.setText(getResources().getString(R.string.trade_detail_info),""+order.subject, true);
		div_trade_time.setText(getResources().getString(R.string.trade_detail_timex),""+order.gmt_time, true);
		adapter=new RefundItemAdapter2(this, refund_list);
		lv.setAdapter(adapter);
	}

}
