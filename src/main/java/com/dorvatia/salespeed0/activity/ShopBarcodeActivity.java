/*
 * Shows the shop's stored QR code from User.qrcode in a square sized from the screen width, keeps
 * the screen on, and saves a snapshot of the ll_save layout to the gallery on a button press. On
 * API 23 to 28, save first checks write permission; if it is missing, save requests it and
 * returns. onRequestPermissionsResult then calls save again once request code 1 is granted. Like
 * the order screen, a static field exposes the live instance through getActivity.
 */
package com.dorvatia.salespeed0.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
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
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.utils.BitmapUtil;
import com.dorvatia.salespeed0.utils.ImageUtils;
import com.dorvatia.salespeed0.utils.PermissionUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;

public class ShopBarcodeActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared at the start of onDestroy; getActivity returns null outside that
     * span.
     */
    private static ShopBarcodeActivity activity;
    PowerManager powerManager;
    User user;
    TextView tv_status;
    ImageView iv_barcode;
    /**
     * Holds the drawn code at first. A successful save replaces it with the snapshot of ll_save.
     */
    Bitmap bmp;
    Bitmap logoBmp;
    RelativeLayout rl_barcode;
    LinearLayout ll_alipay_plus;
    LinearLayout ll_save;
    TextView tv_shop_name;

    public static ShopBarcodeActivity getActivity() {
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
        iv_barcode = findViewById(R.id.iv_barcode);
        rl_barcode = findViewById(R.id.rl_barcode);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        ll_alipay_plus = findViewById(R.id.ll_alipay_plus);
        ll_save = findViewById(R.id.ll_save);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(v);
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
        activity = this;
        setContentView(R.layout.activity_shop_barcode);
        powerManager = (PowerManager) ShopBarcodeActivity.this.getSystemService(Context.POWER_SERVICE);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        user = User.get(this);
        ViewUtils.inject(this);
        injectView();
        tv_shop_name.setText(User.get(ShopBarcodeActivity.this).userName + "");

        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);//得到屏幕宽高像素
        int width = outSize.x;
        int height = outSize.y;
        // The constructor size is overwritten. A 1080-pixel-wide screen gets a 720-by-720 box with
        // 180-pixel margins on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(3 * width / 4, 3 * width / 4);
        params.width = 2 * width / 3;
        params.height = params.width;
        params.leftMargin = width / 6;
        params.rightMargin = width / 6;
        rl_barcode.setLayoutParams(params);

        logoBmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_alipay);

        if (user.PlusFlag) {
            ll_alipay_plus.setVisibility(View.VISIBLE);
        } else {
            ll_alipay_plus.setVisibility(View.GONE);
        }

        // An empty or null stored code only shows a toast and leaves bmp null, so a later save
        // shows the failure toast.
        if (!TextUtils.isEmpty(User.get(ShopBarcodeActivity.this).qrcode)) {
            bmp = BitmapUtil.createColorQRImage(ShopBarcodeActivity.this, User.get(ShopBarcodeActivity.this).qrcode, logoBmp);
            iv_barcode.setImageBitmap(bmp);
        } else {
            Toast.makeText(ShopBarcodeActivity.this, R.string.qrcode_error, Toast.LENGTH_SHORT).show();
        }

        setStatus();
    }


    private void save(View v) {
        LogUtils.i("检查权限,保存图片");
        try {
            // The permission check runs only for SDK levels 23 to 28. Any exception during the
            // check ends the save silently with no toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (!PermissionUtil.hasWritePermission(this)) {
                    LogUtils.i("请授权,保存图片");
                    PermissionUtil.verifyStoragePermissions(this);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        LogUtils.i("获取完权限,保存图片");
        // bmp is only a guard here; the saved image is a fresh capture of ll_save taken on the
        // worker thread. Success and failure toasts are both posted back to the UI thread.
        if (bmp != null) {
            new Thread() {
                public void run() {
                    try {
                        bmp = BitmapUtil.getBitmap(ll_save);
                        ImageUtils.saveImageToGallery(getApplicationContext(), bmp, "shopbarcode", "");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.save_picture_finish_info, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.save_picture_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }.start();
        } else {
            Toast.makeText(ShopBarcodeActivity.this, R.string.save_picture_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. A grant retries save with a null view, which save never
        // reads. A denial is only logged.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                save(null);
            } else {
                LogUtils.i("没有获取到存储权限");
            }
        }
    }


    @Override
    protected void onDestroy() {
        activity = null;
        super.onDestroy();
        // The code bitmap is only dropped, not recycled, while the logo is recycled if it is still
        // live.
        if (bmp != null) {
            bmp = null;
        }
        if (logoBmp != null) {
            if (!logoBmp.isRecycled()) {
                logoBmp.recycle();
            }
            logoBmp = null;
        }
    }

    private void back(View v) {
        finish();
    }
}
