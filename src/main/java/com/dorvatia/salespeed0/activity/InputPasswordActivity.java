/*
 * Asks for a password to cancel the single order passed in the launching Intent under "order", and
 * shows that order's amount, trade number and time. Submitting with the OK button or Enter runs
 * inputPasswordOk, which rejects an empty entry, hides the keyboard, and applies a 3-second
 * repeat-tap guard before cancleOrder sends the request. On any server reply, selectOrder is
 * updated in memory and the order is fetched again from the server to update the local database.
 * The CancelResult then goes back to the caller under "result" with RESULT_OK, and the screen
 * finishes.
 */
package com.dorvatia.salespeed0.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.CancelResult;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.AppUtil;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.dorvatia.salespeed0.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

public class InputPasswordActivity extends BaseActivity {
    // 密码输入框
    EditText et_password;
    // 选择的订单数据，取消订单用
    private Order selectOrder;
    // 密码显示开关
    CheckBox cb_password;
    /**
     * Time in milliseconds of the last submit attempt that passed the empty check. It starts at 0,
     * so the first attempt is measured against a very large gap and passes the guard.
     */
    long last_click_time = 0;
    TextView tv_total_amount;
    TextView tv_trade_no;
    TextView tv_trade_time;
    TextView tv_title;
    TextView tv_label;

    /**
     * 初始化View
     */
    private void injectView() {
        tv_total_amount = findViewById(R.id.tv_total_amount);
        tv_trade_no = findViewById(R.id.tv_trade_no);
        tv_trade_time = findViewById(R.id.tv_trade_time);
        tv_title = findViewById(R.id.tv_title);
        tv_label = findViewById(R.id.tv_label);
        et_password = findViewById(R.id.et_password);
        cb_password = findViewById(R.id.cb_password);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消订单确定处理
                inputPasswordOk(v);
            }
        });
        findViewById(R.id.activity_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyBoard(v);
            }
        });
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
        setContentView(R.layout.activity_input_password);
        ViewUtils.inject(this);
        injectView();

        // The launcher must supply an Order under "order". It is dereferenced just below for the
        // amount, trade number and time, and used again when cancelling.
        selectOrder = (Order) getIntent().getSerializableExtra("order");


        cb_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    //如果选中，显示密码
                    et_password.setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                } else {
                    //否则隐藏密码
                    et_password.setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                }
                et_password.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = et_password.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });


        et_password.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 如果是按下动作，且按下的是回车键，就提交
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    inputPasswordOk(v);
                    return true;
                }
                return false;
            }
        });
        tv_total_amount.setText(""+ StringUtil.formatMoney(selectOrder.total_fee));
        // Language value 1 shows Traditional Chinese labels, and any other value shows English.
        // Trade number and time are set as hints, not as text.
        if (Setting.getLanguage(this) == 1){
            tv_trade_no.setHint("交易號："+selectOrder.trade_no);
            tv_trade_time.setHint("交易時間："+selectOrder.gmt_time);
        } else {
            tv_trade_no.setHint("Trade No.:"+selectOrder.trade_no);
            tv_trade_time.setHint("Trade Time:"+selectOrder.gmt_time);
        }
    }


    /**
     * 返回按钮触发方法
     * @param view
     */
    private void back(View view) {
        finish();
    }

    /**
     * 点击空白处关闭键盘
     *
     * @param v
     */
    public void hideKeyBoard(View v) {
        AppUtil.hideViewKeyBoard(this, v);
    }

    /**
     * 密码输入确定
     *
     * @param v
     */
    private void inputPasswordOk(View v) {
        String password = et_password.getText().toString().trim();
        // Whitespace-only input trims to empty and is rejected before the repeat-tap guard, so it
        // does not update last_click_time.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(this, getResources().getString(R.string.toast_input_cancel_password));
            return;
        }

        // The keyboard is hidden on every non-empty attempt, including one that is then blocked as
        // a repeat.
        AppUtil.hideViewKeyBoard(this, v);

        if (isDoubleClick()) {
            ToastUtil.showToast(this, getResources().getString(R.string.toast_wail_amoment));
        } else {
            cancleOrder(password);
        }
    }

    /**
     * 取消订单
     * @param password 密码
     */
    private void cancleOrder(String password) {
        // Only the toast depends on the status ("00" shows a success message and "23" shows the
        // server's return_char). For every status, the in-memory order takes the returned
        // trade_status and cancel_num "1", and the screen closes with RESULT_OK.
        NetWorkServer.cancelOrder(InputPasswordActivity.this, selectOrder, password, new NetWorkServer.CancelOrderCallBack() {
            @Override
            public void onSuccess(CancelResult result) {

                if ("00".equals(result.return_status)) {
                    ToastUtil.showToast(InputPasswordActivity.this, getString(R.string.cancel_success));
                } else if ("23".equals(result.return_status)) {
                    ToastUtil.showToast(InputPasswordActivity.this, result.return_char);
                }
                // 更改本地订单记录取消状态
                selectOrder.trade_status = result.trade_status;
                selectOrder.cancel_num = "1";
                // 更新到本地数据库
                NetWorkServer.getOrder(InputPasswordActivity.this, selectOrder.trade_key, new NetWorkServer.GetOrderCallBack() {
                    @Override
                    public void onSuccess(Order order) {
                        // The database row is written from the order returned for
                        // selectOrder.trade_key, not from selectOrder, so cancel_num is set to "1"
                        // on this fetched copy too. Only the four named columns are updated, and a
                        // DbException is only printed.
                        try {
                            order.cancel_num = "1";
                            MyApplication.dbUtil.update(order, "trade_status", "cancel_num", "update_time", "update_date");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
                // 设置存储订单记录返回状态
                Intent it = new Intent();
                // The CancelResult goes back to the caller under the key "result". finish runs
                // right after the getOrder call, without waiting for its callback.
                it.putExtra("result", result);
                setResult(RESULT_OK, it);
                finish();
            }

            @Override
            public void onFailure() {

            }
        });
    }


    /**
     * 判断是否双击
     */
    public boolean isDoubleClick() {

        // Two attempts less than 3000 ms apart count as a repeat: with last_click_time 10000 and
        // now 12500 the gap is 2500, so the result is true. The timestamp is updated even when an
        // attempt is blocked, so a tap at 14000 is measured from 12500 and is blocked too. Steady
        // tapping therefore stays blocked until there is a 3-second pause.
        long now_time = System.currentTimeMillis();

        LogUtils.d("last click time:" + last_click_time);
        LogUtils.d("now time:" + now_time);
        boolean result = now_time - last_click_time < 3000;
        LogUtils.d("is double:" + result);
        last_click_time = now_time;

        return result;
    }
}
