package com.dorvatia.salespeed0.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.OrderExtra;
import com.dorvatia.salespeed0.entity.RefundResult;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.AppUtil;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.dorvatia.salespeed0.utils.ToastUtil;

/**
 * Refunds part or all of the order passed in the "order" extra, with the operator password. On
 * success the updated order goes back to the caller under "order".
 */
public class InputRefundAmountActivity extends BaseActivity {
	private Order order;
	EditText et_amount;
	EditText et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_refund_amount);
		order = (Order) getIntent().getSerializableExtra("order");
		et_amount = findViewById(R.id.et_amount);
		et_password = findViewById(R.id.et_password);
		((TextView) findViewById(R.id.tv_total_amount)).setText("HKD " + StringUtil.formatMoney(order.total_fee));
		((TextView) findViewById(R.id.tv_trade_no)).setText(getString(R.string.trade_no) + " " + order.trade_no);
		((TextView) findViewById(R.id.tv_trade_time)).setText("" + order.gmt_time);
		((CheckBox) findViewById(R.id.cb_password)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				et_password.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refund(v);
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.activity_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.hideViewKeyBoard(InputRefundAmountActivity.this, v);
			}
		});
	}

	private void refund(View v) {
		String amount = et_amount.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(amount)) {
			ToastUtil.showToast(this, getString(R.string.toast_input_refund_amount));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtil.showToast(this, getString(R.string.toast_input_refund_password));
			return;
		}
		AppUtil.hideViewKeyBoard(this, v);
		NetWorkServer.refundOrder(this, order, password, amount, new NetWorkServer.RefundOrderCallBack() {
			@Override
			public void onSuccess(RefundResult result, OrderExtra extra) {
				order.trade_status = result.trade_status;
				order.refund_num = "" + extra.refund_num;
				try {
					MyApplication.dbUtil.update(order, "trade_status", "refund_num");
					MyApplication.dbUtil.saveOrUpdateAll(extra.refund_list);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// As after a void: the gateway's copy brings the update time of the refund.
				NetWorkServer.getOrder(InputRefundAmountActivity.this, order.trade_key, new NetWorkServer.GetOrderCallBack() {
					@Override
					public void onSuccess(Order updated) {
						try {
							updated.refund_num = order.refund_num;
							MyApplication.dbUtil.update(updated, "trade_status", "refund_num", "update_time", "update_date");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure() {
					}
				});
				ToastUtil.showToast(InputRefundAmountActivity.this, getString(R.string.refund_success));
				Intent it = new Intent();
				it.putExtra("order", order);
				setResult(RESULT_OK, it);
				finish();
			}

			@Override
			public void onFailure() {
			}
		});
	}
}
