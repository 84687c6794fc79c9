/*
 * Shows a QR code for one order amount passed in the launching intent, keeps the screen on, and
 * saves the drawn code to a file on a long press. onCreate reads the intent extras, sizes the code
 * area and calls updateQRCode, which restarts a fifteen-minute timer and passes the code to
 * updateView to redraw on the UI thread. When the timer fires, the screen closes if the amount was
 * typed in; otherwise update asks NetWorkServer for a new code with the same amount and redraws.
 * Other code can reach the open instance through getActivity and push a code into updateQRCode
 * with a callback.
 */
package com.dorvatia.salespeed0.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.MyNotificationService;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.QRCode;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.BitmapUtil;
import com.dorvatia.salespeed0.utils.FileUtil;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

public class OrderBarcodeActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so getActivity returns null whenever no instance
     * is between those two calls.
     */
    private static OrderBarcodeActivity activity;
    PowerManager powerManager;
    User user;
    TextView tv_status;
    ImageView iv_barcode;
    TextView tv_amount;
    Bitmap bmp;
    Bitmap logo;
    RelativeLayout rl_barcode;
    LinearLayout ll_alipay_plus;
    TextView tv_shop_name;

    /**
     * Replaced by updateView on every redraw; update and getAmount read transaction_amount from
     * whatever code was shown last.
     */
    public QRCode qrcode;
    public double amount_hkd;
    public double amount_rmb;
    /**
     * Defaults to true when the extra is absent. It decides whether the timer closes the screen or
     * refreshes the code, and whether a call to updateQRCode with a callback redraws or finishes.
     */
    public boolean isInputAmount = true;
    public String remark;
    public String tip_fee;
    /**
     * Defaults to 1 when the extra is absent and is passed unchanged to every code request in
     * update.
     */
    public int wallet_type;

    /**
     * Reads the app-wide MyApplication.auto_refresh flag rather than any state of this screen, so
     * it must be called again after that flag changes.
     */
    public void setStatus() {
        if (MyApplication.auto_refresh) {
            tv_status.setText(R.string.status_online);
        } else {
            tv_status.setText(R.string.status_offline);
        }
    }

    private void injectView() {
        tv_status = findViewById(R.id.tv_status);
        iv_barcode = findViewById(R.id.iv_barcode);
        rl_barcode = findViewById(R.id.rl_barcode);
        tv_amount = findViewById(R.id.tv_amount);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        ll_alipay_plus = findViewById(R.id.ll_alipay_plus);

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
        activity = this;
        setContentView(R.layout.activity_order_barcode);
        powerManager = (PowerManager) OrderBarcodeActivity.this.getSystemService(Context.POWER_SERVICE);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        user = User.get(this);
        ViewUtils.inject(this);
        injectView();
        // Concatenating with an empty string turns a null userName into the text "null" rather
        // than throwing.
        tv_shop_name.setText(User.get(OrderBarcodeActivity.this).userName + "");
        qrcode = (QRCode) getIntent().getSerializableExtra("qrcode");
        isInputAmount = getIntent().getBooleanExtra("isInputAmount", true);
        amount_hkd = getIntent().getDoubleExtra("amount_hkd", 0);
        amount_rmb = getIntent().getDoubleExtra("amount_rmb", 0);
        remark = getIntent().getStringExtra("remark");
        tip_fee = getIntent().getStringExtra("tip_fee");
        wallet_type = getIntent().getIntExtra("wallet_type", 1);
        // Only the HKD amount is displayed, formatted by StringUtil.formatMoney from its string
        // form.
        tv_amount.setText("HKD " + StringUtil.formatMoney(amount_hkd + ""));

        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);//得到屏幕宽高像素
        int width = outSize.x;
        int height = outSize.y;
        // The size given to the constructor is overwritten below. For a 1080-pixel-wide screen the
        // box becomes 720 by 720, with 180-pixel margins on each side, which fills the width
        // exactly.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(3 * width / 4, 3 * width / 4);
        params.width = 2 * width / 3;
        params.height = params.width;
        params.leftMargin = width / 6;
        params.rightMargin = width / 6;
        rl_barcode.setLayoutParams(params);

        // Decoded once and reused as the overlay for every redrawn code; onDestroy recycles it.
        logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_alipay);

        if (user.PlusFlag) {
            ll_alipay_plus.setVisibility(View.VISIBLE);
        } else {
            ll_alipay_plus.setVisibility(View.GONE);
        }

        // The first draw uses a null callback, so it redraws in both modes and also starts the
        // timer.
        updateQRCode(qrcode, null);

        iv_barcode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                save();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
        setStatus();
    }

    Timer timer;

    /**
     * Cancels any earlier timer so that only one countdown is pending. Each call restarts the full
     * wait: the first run comes 900000 ms (15 × 60 × 1000) after the last code update and repeats
     * at the same interval.
     */
    private void initTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isInputAmount) {//录入金额,直接结束
                    finish();
                } else {//扫描下一个
                    update();
                }
            }
        }, 15 * 60 * 1000, 15 * 60 * 1000);
    }


    @Override
    protected void onDestroy() {
        // Cancelling the timer here stops a pending tick from calling finish or update after the
        // screen is gone.
        activity = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Both bitmaps are recycled only if they are still live; any exception is printed so that
        // super.onDestroy still runs.
        try {
            if (bmp != null) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                bmp = null;
            }
            if (logo != null) {
                if (!logo.isRecycled()) {
                    logo.recycle();
                }
                logo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * The request reuses the amount of the code currently shown, together with the tip, remark and
     * wallet type from the intent. A success goes through updateQRCode, which also restarts the
     * timer. A failure leaves the old code on screen until the next tick.
     */
    private void update() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NetWorkServer.getQRCode(OrderBarcodeActivity.this, qrcode.transaction_amount,
                        tip_fee, remark,wallet_type, new NetWorkServer.GetQRCodeCallBack() {
                    @Override
                    public void onSuccess(QRCode qrcode) {
                        updateQRCode(qrcode, null);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        });
    }

    /**
     * Synchronized, so concurrent callers (timer refresh and outside pushes) enter one at a time.
     * The timer is restarted first in every case. In scan mode the code is always redrawn and the
     * callback is passed on. In amount-entered mode a null callback redraws, while a non-null
     * callback is told to finish and the screen closes.
     */
    public synchronized void updateQRCode(QRCode qrcode, MyNotificationService.UpdateQRCodeCallBack callBack) {
        initTimer();
        if (!isInputAmount) {
            if (callBack == null) {
                updateView(qrcode, callBack);
            } else {
                updateView(qrcode, callBack);
            }
        } else {
            if (callBack == null) {
                updateView(qrcode, callBack);
            } else {
                if (callBack != null) {
                    callBack.finish();
                }
                finish();
            }
        }
    }

    private void updateView(QRCode qrcode, MyNotificationService.UpdateQRCodeCallBack callBack) {
        // The field is updated at once on the calling thread, but the bitmap is built later on the
        // UI thread.
        this.qrcode = qrcode;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty code string only shows a toast; the old image stays and the callback is
                // not called.
                if (!TextUtils.isEmpty(qrcode.qrcode)) {
                    try {
                        // The previous bitmap is recycled before a new one is built, so only one
                        // code bitmap is held at a time.
                        if (bmp != null) {
                            if (!bmp.isRecycled()) {
                                bmp.recycle();
                            }
                            bmp = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        bmp = BitmapUtil.createColorQRImage(OrderBarcodeActivity.this, qrcode.qrcode, logo);
                        iv_barcode.setImageBitmap(bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The callback runs after the drawing attempt even if building the bitmap
                    // threw.
                    if (callBack != null) {
                        callBack.finish();
                    }
                } else {
                    Toast.makeText(OrderBarcodeActivity.this, R.string.qrcode_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void save() {
        // Saves whatever code bitmap is currently drawn, under the fixed name "orderbarcode.jpg".
        // The success toast is posted back to the UI thread.
        if (bmp != null) {
            // Writes the file off the UI thread. An error is only logged and shows no toast.
            new Thread() {
                public void run() {
                    try {
                        FileUtil.saveFile(getApplicationContext(), bmp, "orderbarcode.jpg");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.save_order_finish_info, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            // Reached before any code has been drawn, or after the bitmap was cleared.
            Toast.makeText(OrderBarcodeActivity.this, R.string.save_picture_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the amount string of the code shown last, not the amount_hkd intent extra.
     */
    public String getAmount() {
        return qrcode.transaction_amount;
    }

    public static OrderBarcodeActivity getActivity() {
        return activity;
    }

    private void back(View v) {
        finish();
    }
}
