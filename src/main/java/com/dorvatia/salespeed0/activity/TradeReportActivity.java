/*
 * Shows a one-day trade summary: overall totals, plus amount and count pairs for trades, refunds
 * and cancellations, for a date the user picks. onCreate sets the date to today and calls
 * updateView. updateView resets every figure to zero, then requests the report for that day's
 * start-to-end range and fills the views from the callback. The date field is the query key, while
 * btn_date shows the dashed display form that selectDate parses back to seed the picker. A static
 * reference to the live instance lets addOrder be called from other threads to refresh when an
 * order for the shown date arrives, and onDestroy clears that reference.
 */
package com.dorvatia.salespeed0.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.TradeReport;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.dorvatia.salespeed0.view.DataItemView;
import com.lidroid.xutils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TradeReportActivity extends BaseActivity {


    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no report screen is alive;
     * callers must check it before calling addOrder.
     */
    public static TradeReportActivity activity;
    Button btn_date;
    TextView tv_amount,tv_count;
    TextView tv_date;
    DataItemView dataItem1,dataItem2,dataItem3,dataItem4,dataItem5,dataItem6;
    /**
     * These defaults are overwritten from string resources in onCreate before updateView first
     * reads them.
     */
    String key_trade_amount="交易金额";
    String key_trade_count="交易笔数";
    User user;

    /**
     * The picker sets this in compact yyyyMMdd form, and addOrder compares it with order.date by
     * plain string equality, so both must use the same format.
     */
    String date;

    private void injectView() {
        btn_date = findViewById(R.id.btn_date);
        tv_date = findViewById(R.id.tv_date);
        tv_amount = findViewById(R.id.tv_amount);
        tv_count = findViewById(R.id.tv_count);
        dataItem1 = findViewById(R.id.dataItem1);
        dataItem2 = findViewById(R.id.dataItem2);
        dataItem3 = findViewById(R.id.dataItem3);
        dataItem4= findViewById(R.id.dataItem4);
        dataItem5 = findViewById(R.id.dataItem5);
        dataItem6 = findViewById(R.id.dataItem6);
        findViewById(R.id.btn_date).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectDate(v);
            }
        });
        // Re-runs the query for the current date without changing it.
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateView(v);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back(v);
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_report);
        activity = this;
        ViewUtils.inject(this);
        injectView();
        user = User.get(this);
        key_trade_amount = getResources().getString(R.string.trade_amount);
        key_trade_count = getResources().getString(R.string.trade_count);

        // date is the query key and the button shows the display form. selectDate parses the
        // button text back with getCalendarFromDate, so that text must stay in the format that
        // parser accepts.
        date = TimeUtil.getNowDate();
        btn_date.setText(TimeUtil.getNowDateLabel());
        // The first load happens before any user action; the view argument is unused, so null is
        // passed.
        updateView(null);
    }

    private void selectDate(View v) {
        try {


            // If the button text cannot be parsed, the catch below only logs it and no dialog
            // appears.
            Calendar calendar = TimeUtil.getCalendarFromDate(btn_date.getText().toString());
            DatePickerDialog dialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    // Only year, month and day are overwritten, so the time of day stays at the
                    // current time; monthOfYear is zero-based like Calendar.MONTH and is set as
                    // is.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // Two forms are kept: the compact one is the query and match key, and the
                    // dashed one goes on the button, where the next selectDate parses it again.
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                    date = format.format(calendar.getTime());

                    format = new SimpleDateFormat("yyyy-MM-dd");
                    btn_date.setText(format.format(calendar.getTime()));

                    updateView(null);

                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            dialog.getWindow().setBackgroundDrawableResource(R.drawable.none);
            dialog.setTitle(R.string.select_trade_date);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateView(View v) {
        try{
            Log.d("date","" +date);
            // A formatting failure only logs; the zero reset and the request still run.
            tv_date.setText(TimeUtil.formatDate(date));
        }catch(Exception e){
            e.printStackTrace();
        }


        // Placeholders are written before the request so figures from a previously shown date
        // never remain while it is pending, or after it fails, since onFailure does nothing.
        tv_amount.setText("0.00");
        tv_count.setText("0");
        // Odd items hold amounts and even items hold counts: 1 and 2 for trades, 3 and 4 for
        // refunds, 5 and 6 for cancellations.
        dataItem1.setText(key_trade_amount, "HKD 0.00");
        dataItem2.setText(key_trade_count, "0");
        dataItem3.setText(key_trade_amount, "HKD 0.00");
        dataItem4.setText(key_trade_count, "0");
        dataItem5.setText(key_trade_amount, "HKD 0.00");
        dataItem6.setText(key_trade_count, "0");

        // The query range is built from the selected date by TimeUtil.getDayStartTime and getDayEndTime.
        NetWorkServer.getTradeReport(this, TimeUtil.getDayStartTime(date), TimeUtil.getDayEndTime(date), new NetWorkServer.TradeReportCallBack() {

            @Override
            public void onSuccess(TradeReport tradeReport) {

                // The numeric amount is turned into a string by concatenation before formatMoney
                // formats it.
                dataItem1.setText(key_trade_amount, "HKD " + StringUtil.formatMoney(tradeReport.trade_amount + ""));
                if (tradeReport.trade_count == 0) {
                    dataItem2.setText(key_trade_count, "0");
                } else {
                    dataItem2.setText(key_trade_count, tradeReport.trade_count + "");
                }
                dataItem3.setText(key_trade_amount, "HKD " + StringUtil.formatMoney(tradeReport.refund_amount + ""));
                if (tradeReport.refund_count == 0) {
                    dataItem4.setText(key_trade_count, "0");
                } else {
                    dataItem4.setText(key_trade_count, tradeReport.refund_count + "");
                }
                dataItem5.setText(key_trade_amount, "HKD " + StringUtil.formatMoney(tradeReport.cancel_amount + ""));
                if (tradeReport.cancel_count == 0) {
                    dataItem6.setText(key_trade_count, "0");
                } else {
                    dataItem6.setText(key_trade_count, tradeReport.cancel_count + "");
                }


                // Any total within ±0.001 is shown as "0.00"; for example, -0.0004 shows "0.00"
                // instead of being passed to formatMoney.
                if (tradeReport.total_amount>-0.001&&tradeReport.total_amount<0.001) {
                    tv_amount.setText("0.00");
                } else {
                    tv_amount.setText(StringUtil.formatMoney(tradeReport.total_amount + ""));
                }
                if (tradeReport.total_count == 0) {
                    tv_count.setText("0");
                } else {
                    tv_count.setText(tradeReport.total_count + "");
                }



            }

            @Override
            public void onFailure() {

            }
        });

    }

    /**
     * This may run off the UI thread, so the refresh is posted with runOnUiThread; an order with a
     * null date, or one for another date, is ignored, and a match re-queries the whole report
     * rather than adding the order's figures.
     */
    public synchronized void addOrder(final Order order) {
        Log.d("date","" +date);
        Log.d("order.date","" +order.date);
        if (order.date != null && order.date.equals(date)) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateView(null);
                }
            });

        }
    }

    private void refresh(View v) {
        updateView(null);
    }

    private void back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so that later addOrder callers see null instead of a
        // finishing activity.
        activity = null;
        super.onDestroy();
    }

}
