/*
 * Home screen after login. It shows the user name and buttons that open the shop barcode, amount
 * entry, trade report, trade list, settings and user-info screens. Button labels and barcode text
 * sizes are applied again in each onResume from string resources and the language setting. Leaving
 * goes through a confirmation dialog, reached from both the logout button and the back key.
 * Confirming saves the user and finishes the screen, and onDestroy then clears the static
 * reference and calls MyApplication.clearAllActivity. On creation it requests the notification
 * permission if it is not yet granted.
 */
package com.dorvatia.salespeed0.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.MyNotificationService;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.User;
import com.lidroid.xutils.ViewUtils;

public class MainActivity extends BaseActivity {
    // 按钮控件
    Button btn_trade_list, btn_trade_report, btn_user_info, btn_logout;

    // 标题控件
    TextView tv_title, tv_speed, tv_shop_barcode, tv_order_bardcode;
    /**
     * 当前界面对象
     */
    public static MainActivity activity;

    /**
     * 初始化View
     */
    private void injectView() {

        tv_title = findViewById(R.id.tv_title);
        btn_trade_list = findViewById(R.id.btn_trade_list);
        btn_trade_report = findViewById(R.id.btn_trade_report);
        btn_user_info = findViewById(R.id.btn_user_info);
        btn_logout = findViewById(R.id.btn_logout);
        tv_speed = findViewById(R.id.tv_speed);
        tv_shop_barcode = findViewById(R.id.tv_shop_barcode);
        tv_order_bardcode = findViewById(R.id.tv_order_barcode);

        findViewById(R.id.ll_shop_barcode).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showShopBarcode(view);
            }
        });
        findViewById(R.id.ll_order_barcode).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showOrderBarcode(view);
            }
        });
        findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                changeSetting(view);
            }
        });
        findViewById(R.id.btn_trade_report).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showTradeReport(view);
            }
        });
        findViewById(R.id.btn_trade_list).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showTradeList(view);
            }
        });
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                logout(view);
            }
        });
        findViewById(R.id.btn_user_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showUserInfo(view);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The static reference is set here and cleared in onDestroy, so code reading
        // MainActivity.activity sees null once this screen is destroyed.
        activity = MainActivity.this;
        ViewUtils.inject(this);
        injectView();

        User user = User.get(this);
        // Appending "" turns a null userName into the text "null" instead of passing null to
        // setText.
        tv_title.setText(user.userName + "");
        // The test notice is made visible on every creation, whatever the user or settings.
        findViewById(R.id.tv_local_test_notice).setVisibility(View.VISIBLE);
        // 請求推送通知權限
        askForNotificationPermission();

    }

    /**
     * 显示用户店铺二维码
     *
     * @param v
     */
    private void showShopBarcode(View v) {
        Intent it = new Intent(this, ShopBarcodeActivity.class);
        startActivity(it);
    }

    /**
     * 输入交易金额
     *
     * @param v
     */
    private void showOrderBarcode(View v) {
        Intent it = new Intent(this, InputAmountActivity.class);
        startActivity(it);
    }

    /**
     * 显示交易报告
     *
     * @param v
     */
    private void showTradeReport(View v) {
        Intent it = new Intent(this, TradeReportActivity.class);
        startActivity(it);
    }

    /**
     * 显示交易记录
     *
     * @param v
     */
    private void showTradeList(View v) {
        Intent it = new Intent(this, TradeListActivity.class);
        startActivity(it);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MyNotificationService.flag_getting_qrcode = false;
        // initView runs on every resume rather than once in onCreate, so labels and sizes are read
        // again each time the user returns to this screen.
        initView();

    }

    private void initView() {
        btn_trade_list.setText(R.string.trade_detail);
        btn_trade_report.setText(R.string.trade_report);
        btn_user_info.setText(R.string.user_info);
        btn_logout.setText(R.string.logout);
        tv_speed.setText(R.string.stop_info);
        tv_shop_barcode.setText(R.string.shop_barcode);
        tv_order_bardcode.setText(R.string.order_barcode);
        // Language value 1 gives 20sp barcode labels; any other value gives 14sp.
        if (Setting.getLanguage(MainActivity.this) == 1) {
            tv_shop_barcode.setTextSize(20);
            tv_order_bardcode.setTextSize(20);
        } else {
            tv_shop_barcode.setTextSize(14);
            tv_order_bardcode.setTextSize(14);
        }
    }

    @Override
    protected void onDestroy() {
        // The steps run in this order: the app-wide auto_refresh flag and the static reference are
        // cleared first, then the framework teardown runs, then MyApplication.clearAllActivity is
        // called, the same call ChangeLoginPasswordActivity makes after a password change.
        MyApplication.auto_refresh = false;
        activity = null;
        super.onDestroy();
        MyApplication.clearAllActivity();
    }

    /**
     * 修改设置
     * @param v
     */
    private void changeSetting(View v) {
        Intent it = new Intent(this, SettingActivity.class);
        startActivity(it);
    }

    /**
     * 退出当前用户
     *
     * @param v
     */
    private void logout(View v) {
        // 弹窗提示
        showExitDialog();
    }

    /**
     * 修改用户信息
     * @param v
     */
    private void showUserInfo(View v) {
        Intent it = new Intent(this, UserInfoActivity.class);
        startActivity(it);
    }

    @Override
    public void onBackPressed() {
        // The back key does not close this screen directly; it opens the same confirmation as the
        // logout button.
        showExitDialog();
    }

    /**
     * 退出确认
     */
    private void showExitDialog() {

        // Cancel only dismisses the dialog. OK re-reads the user, saves it with nothing changed in
        // between, then finishes, which leads to onDestroy above.
        new AlertDialog.Builder(this).setTitle(R.string.prompt)
                .setMessage(R.string.prompt_exit)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                User user = User.get(MainActivity.this);
                user.save(MainActivity.this);
                MainActivity.this.finish();
            }
        }).create().show();
    }

    private void askForNotificationPermission() {
        // This branch runs only while notifications are not allowed.
        if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            // The runtime request is made only on TIRAMISU and later; on older API levels nothing
            // is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Request code 200 is the value onRequestPermissionsResult matches below.
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.POST_NOTIFICATIONS"},
                        200);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The length check skips an empty result array, which the platform delivers when the
        // request is interrupted. Only the first entry is read, since one permission was
        // requested.
        if (requestCode == 200 && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

}
