package com.dorvatia.salespeed0.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.ExchangeRate;
import com.dorvatia.salespeed0.entity.QRCode;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.AppUtil;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.dorvatia.salespeed0.utils.ToastUtil;

/**
 * Takes the amount of one order (with tip fee, remark, currency and wallet), asks the gateway for
 * its QR code and shows it on OrderBarcodeActivity. An RMB amount is sent as its HKD value:
 * ExchangeRate.forex_map is the RMB price of one HKD, so HKD = RMB / forex_map.
 */
public class InputAmountActivity extends BaseActivity {

    /** Set in onCreate and cleared in onDestroy; null when no instance exists. */
    private static InputAmountActivity activity;
    Setting setting;
    ExchangeRate exchangeRate;
    TextView tv_status;
    TextView tv_input_label;
    TextView tv_amount;
    TextView tv_time;
    EditText et_amount;
    EditText et_tip_fee;
    EditText et_remark;
    RadioGroup rg_currency_type;
    RadioGroup rg_wallet;

    public static InputAmountActivity getActivity() {
        return activity;
    }

    public void setStatus() {
        if (MyApplication.auto_refresh) {
            tv_status.setText(R.string.status_online);
        } else {
            tv_status.setText(R.string.status_offline);
        }
    }

    private void injectView() {
        tv_status = findViewById(R.id.tv_status);
        tv_input_label = findViewById(R.id.tv_input_label);
        tv_amount = findViewById(R.id.tv_amount);
        tv_time = findViewById(R.id.tv_time);
        et_amount = findViewById(R.id.et_amount);
        et_tip_fee = findViewById(R.id.et_tip_fee);
        et_remark = findViewById(R.id.et_remark);
        rg_currency_type = findViewById(R.id.rg_currency_type);
        rg_wallet = findViewById(R.id.rg_wallet);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputAmountOk(v);
            }
        });
        findViewById(R.id.activity_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.hideViewKeyBoard(InputAmountActivity.this, v);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_input_amount);
        injectView();
        setting = Setting.get(this);

        int tipVisibility = setting.show_tip_fee ? View.VISIBLE : View.GONE;
        findViewById(R.id.tv_tip_fee).setVisibility(tipVisibility);
        et_tip_fee.setVisibility(tipVisibility);

        if (setting.exchangeRateEnable) {
            rg_currency_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    showAmount();
                }
            });
            et_amount.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    showAmount();
                }
            });
            getExchangeRate();
        } else {
            findViewById(R.id.tv_currency_type).setVisibility(View.GONE);
            rg_currency_type.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
        }
        showAmount();
        setStatus();
    }

    private void getExchangeRate() {
        NetWorkServer.getExchangeRate(this, new NetWorkServer.GetExchangeRate() {
            @Override
            public void onSuccess(ExchangeRate result) {
                exchangeRate = result;
                tv_time.setText(getString(R.string.exchange_rate_update_time) + result.forex_upadte_time);
                showAmount();
            }

            @Override
            public void onFailure() {
                tv_time.setText(R.string.exchange_rate_update_failed);
            }
        });
    }

    private boolean isRmb() {
        return setting.exchangeRateEnable && rg_currency_type.getCheckedRadioButtonId() == R.id.rb_rmb;
    }

    /** The amount label follows the currency; an RMB amount also shows its HKD value. */
    private void showAmount() {
        if (!setting.exchangeRateEnable) {
            tv_input_label.setText(R.string.text_input_amount);
            tv_amount.setVisibility(View.GONE);
        } else if (!isRmb()) {
            tv_input_label.setText(R.string.text_input_amount_hkd);
            tv_amount.setVisibility(View.GONE);
        } else {
            tv_input_label.setText(R.string.text_input_amount_rmb);
            tv_amount.setVisibility(View.VISIBLE);
            String amount = et_amount.getText().toString().trim();
            tv_amount.setText(exchangeRate == null || amount.isEmpty() ? ""
                    : "HKD " + StringUtil.formatMoney(toHkd(amount)));
        }
    }

    private String toHkd(String rmb) {
        return StringUtil.dobleFormat("" + Double.parseDouble(StringUtil.dobleFormat(rmb)) / exchangeRate.forex_map);
    }

    private void inputAmountOk(View v) {
        AppUtil.hideViewKeyBoard(this, v);
        String amount = et_amount.getText().toString().trim();
        if (TextUtils.isEmpty(amount) || "0.00".equals(StringUtil.dobleFormat(amount))) {
            ToastUtil.showToast(this, getResources().getString(R.string.toast_input_amount));
            return;
        }
        String tip = setting.show_tip_fee ? et_tip_fee.getText().toString().trim() : "";
        final double amount_rmb;
        final String amount_hkd;
        final String tip_fee;
        if (isRmb()) {
            if (exchangeRate == null) {
                ToastUtil.showToast(this, getResources().getString(R.string.exchange_rate_update_failed));
                getExchangeRate();
                return;
            }
            amount_rmb = Double.parseDouble(StringUtil.dobleFormat(amount));
            amount_hkd = toHkd(amount);
            tip_fee = TextUtils.isEmpty(tip) ? "" : toHkd(tip);
        } else {
            amount_rmb = 0;
            amount_hkd = StringUtil.dobleFormat(amount);
            tip_fee = TextUtils.isEmpty(tip) ? "" : StringUtil.dobleFormat(tip);
        }
        final String remark = et_remark.getText().toString().trim();
        final int wallet_type = rg_wallet.getCheckedRadioButtonId() == R.id.rb_wallet_cn ? 2 : 1;
        NetWorkServer.getQRCode(this, amount_hkd, tip_fee, remark, wallet_type, new NetWorkServer.GetQRCodeCallBack() {
            @Override
            public void onSuccess(QRCode qrcode) {
                Intent it = new Intent(InputAmountActivity.this, OrderBarcodeActivity.class);
                it.putExtra("qrcode", qrcode);
                // With auto refresh a paid code is replaced by a new one; otherwise the screen closes.
                it.putExtra("isInputAmount", !setting.qrcode_auto_refersh);
                it.putExtra("amount_hkd", Double.parseDouble(amount_hkd));
                it.putExtra("amount_rmb", amount_rmb);
                it.putExtra("remark", remark);
                it.putExtra("tip_fee", tip_fee);
                it.putExtra("wallet_type", wallet_type);
                startActivity(it);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        activity = null;
        super.onDestroy();
    }
}
