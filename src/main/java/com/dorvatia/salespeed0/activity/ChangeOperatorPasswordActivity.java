package com.dorvatia.salespeed0.activity;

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
import android.widget.Toast;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.ChangePasswordResult;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.AppUtil;

/**
 * Screen for changing the operator password, the one voids and refunds ask for. The old operator
 * password is not kept on the device, so the gateway checks it; the checks here stop at the first
 * failure, focusing the field that caused it.
 */
public class ChangeOperatorPasswordActivity extends BaseActivity {
    // 旧操作密码输入框
    EditText et_password;
    // 新操作密码输入框
    EditText et_password2;
    // 再次新操作密码输入框
    EditText et_password3;

    // 密码显示开关
    CheckBox cb_password;
    CheckBox cb_password2;
    CheckBox cb_password3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_operator_password);
        injectView();

        showPassword(cb_password, et_password);
        showPassword(cb_password2, et_password2);
        showPassword(cb_password3, et_password3);

        // 再次新密码回车键监听
        et_password3.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    inputPasswordOk(v);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 初始化View
     */
    private void injectView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                inputPasswordOk(view);
            }
        });
        findViewById(R.id.activity_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppUtil.hideViewKeyBoard(ChangeOperatorPasswordActivity.this, view);
            }
        });

        et_password = findViewById(R.id.et_password);
        et_password2 = findViewById(R.id.et_password2);
        et_password3 = findViewById(R.id.et_password3);

        cb_password = findViewById(R.id.cb_password);
        cb_password2 = findViewById(R.id.cb_password2);
        cb_password3 = findViewById(R.id.cb_password3);
    }

    /**
     * 密码显示开关：选中时显示密码，切换后光标置于末尾
     */
    private void showPassword(CheckBox checkBox, final EditText editText) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                editText.postInvalidate();
                CharSequence charSequence = editText.getText();
                if (charSequence instanceof Spannable) {
                    Selection.setSelection((Spannable) charSequence, charSequence.length());
                }
            }
        });
    }

    /**
     * 确定
     */
    private void inputPasswordOk(View v) {
        // 1.旧操作密码
        String oldPassword = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            Toast.makeText(this, R.string.toast_input_operate_password, Toast.LENGTH_SHORT).show();
            et_password.requestFocus();
            return;
        }
        // 2.新密码
        String newPassword = et_password2.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(this, R.string.toast_input_new_password, Toast.LENGTH_SHORT).show();
            et_password2.requestFocus();
            return;
        }
        // 3.再次新密码
        String newPasswordAgain = et_password3.getText().toString().trim();
        if (TextUtils.isEmpty(newPasswordAgain)) {
            Toast.makeText(this, R.string.toast_input_new_password_again, Toast.LENGTH_SHORT).show();
            et_password3.requestFocus();
            return;
        }
        // 4.新密码太短
        if (newPassword.length() < 4) {
            Toast.makeText(this, R.string.toast_input_new_password_too_short, Toast.LENGTH_SHORT).show();
            et_password2.requestFocus();
            return;
        }
        // 5.两次新密码不一样
        if (!newPassword.equals(newPasswordAgain)) {
            Toast.makeText(this, R.string.toast_input_new_password_again_not_equal, Toast.LENGTH_SHORT).show();
            et_password3.requestFocus();
            return;
        }
        changePassword(oldPassword, newPasswordAgain);
    }

    /**
     * 修改操作密码
     * @param oldPassword 旧操作密码
     * @param newPassword 新操作密码
     */
    private void changePassword(String oldPassword, String newPassword) {
        NetWorkServer.changePassword(this, "\u03b1", oldPassword, newPassword, new NetWorkServer.ChangePasswordCallBack() {
            @Override
            public void onSuccess(ChangePasswordResult result) {
                if ("00".equals(result.return_status)) {
                    Toast.makeText(ChangeOperatorPasswordActivity.this, R.string.change_password_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (NetWorkServer.LOGOUT_CODE.equals(result.return_status)) {
                    // 登录过期，重新登录
                    MyApplication.newLoginIn(ChangeOperatorPasswordActivity.this);
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }
}
