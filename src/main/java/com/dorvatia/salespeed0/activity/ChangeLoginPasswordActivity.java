/*
 * Lets a logged-in user change the login password. Four masked fields take the old password, the
 * new password twice, and an operation password, and each field has a checkbox that shows or hides
 * its text. Submitting with the OK button or with Enter in the operation field runs
 * inputPasswordOk. It checks the fields in a fixed order, stops at the first failure with a toast
 * and focus on that field, and only then calls changePassword. The User loaded in onCreate is the
 * shared state: its stored password is the reference for the old-password check, and after a
 * successful change it is blanked, saved, and all activities are cleared so the user logs in
 * again.
 */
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
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.AppUtil;
import com.lidroid.xutils.ViewUtils;

public class ChangeLoginPasswordActivity extends BaseActivity {
    // 旧密码输入框
    EditText et_password;
    // 新密码输入框
    EditText et_password2;
    // 再次新密码输入框
    EditText et_password3;
    // 操作密码输入框
    EditText et_password4;

    // 旧密码开关
    CheckBox cb_password;
    // 新密码开关
    CheckBox cb_password2;
    // 再次新密码开关
    CheckBox cb_password3;
    // 操作密码开关
    CheckBox cb_password4;

    // 用户信息
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_login_password);
        ViewUtils.inject(this);
        // injectView must run before the listeners below are attached, because it is what assigns
        // the EditText and CheckBox fields; without it each setOnCheckedChangeListener call would
        // act on a null field.
        injectView();

        // The user is read once here; inputPasswordOk compares against this object's password and
        // changePassword modifies and saves this same object.
        user = User.get(this);

        // 旧密码开关
        cb_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checked shows plain text through HideReturnsTransformationMethod, and unchecked
                // masks it with PasswordTransformationMethod. The other three switches below
                // repeat this pattern, each for its own field.
                if (isChecked) {
                    //如果选中，显示密码
                    et_password.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    //否则隐藏密码
                    et_password.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                // postInvalidate asks for a redraw so the newly set transformation is shown.
                et_password.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = et_password.getText();
                // Selection.setSelection needs a Spannable, so the instanceof check guards the
                // cast; with a six-character entry the caret goes to index 6, after the last
                // character.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        // 新密码开关
        cb_password2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Same show and hide logic as the old-password switch, applied to the first
                // new-password field.
                if (isChecked) {
                    //如果选中，显示密码
                    et_password2.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    //否则隐藏密码
                    et_password2.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                et_password2.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = et_password2.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        // 再次新密码开关
        cb_password3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    //如果选中，显示密码
                    et_password3.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    //否则隐藏密码
                    et_password3.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                et_password3.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = et_password3.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        // 操作密码开关
        cb_password4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    //如果选中，显示密码
                    et_password4.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    //否则隐藏密码
                    et_password4.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                et_password4.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = et_password4.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        // 操作密码回车键监听
        et_password4.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 如果是按下动作，且按下的是回车键，就提交
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Only the ACTION_DOWN of Enter submits, so one press (down plus up) makes one
                    // attempt. Returning true consumes the event so the field does not also handle
                    // it, while every other key returns false and types normally.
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
        // Back only finishes this screen; nothing typed here is kept.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                back(view);
            }
        });
        // The OK button and Enter in the operation field both lead to inputPasswordOk, so
        // validation is the same either way.
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 确定修改
                inputPasswordOk(view);
            }
        });
        // A tap on the root layout hides the soft keyboard.
        findViewById(R.id.activity_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideKeyBoard(view);
            }
        });

        et_password = findViewById(R.id.et_password);
        et_password2 = findViewById(R.id.et_password2);
        et_password3 = findViewById(R.id.et_password3);
        et_password4 = findViewById(R.id.et_password4);

        cb_password = findViewById(R.id.cb_password);
        cb_password2 = findViewById(R.id.cb_password2);
        cb_password3 = findViewById(R.id.cb_password3);
        cb_password4 = findViewById(R.id.cb_password4);
    }

    /**
     * 返回按钮触发方法
     *
     * @param v
     */
    private void back(View v) {
        finish();
    }

    /**
     * 点击空白地方，收起软键盘
     *
     * @param v
     */
    public void hideKeyBoard(View v) {
        AppUtil.hideViewKeyBoard(this, v);
    }

    /**
     * 确定
     *
     * @param v
     */
    private void inputPasswordOk(View v) {
        // 1.判断密码输入框是否输入了密码
        String oldPassword = et_password.getText().toString().trim();
        // Values are trimmed before checking, so an entry of only spaces counts as empty, and "
        // abcd " is compared and sent as "abcd". The emptiness checks run in screen order, so when
        // several fields are empty only the first one is reported.
        if (TextUtils.isEmpty(oldPassword)) {
            // 如果密码时空的，提醒用户
            Toast.makeText(this, R.string.toast_input_old_password, Toast.LENGTH_SHORT).show();
            et_password.requestFocus();
            return;
        }
        // 2.判断新密码
        String newPassword = et_password2.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            // 如果密码是空的，提醒用户
            Toast.makeText(this, R.string.toast_input_new_password, Toast.LENGTH_SHORT).show();
            et_password2.requestFocus();
            return;
        }
        // 3.判断再次新密码
        String newPasswordAgain = et_password3.getText().toString().trim();
        if (TextUtils.isEmpty(newPasswordAgain)) {
            // 如果密码是空的，提醒用户
            Toast.makeText(this, R.string.toast_input_new_password_again, Toast.LENGTH_SHORT).show();
            et_password3.requestFocus();
            return;
        }
        // 4.判断操作密码
        String operatorPassword = et_password4.getText().toString().trim();
        if (TextUtils.isEmpty(operatorPassword)) {
            // 如果密码是空的，提醒用户
            Toast.makeText(this, R.string.toast_input_operate_password, Toast.LENGTH_SHORT).show();
            et_password4.requestFocus();
            return;
        }
        // 5. 验证旧密码是否正确
        if(!oldPassword.equals(user.password)){
            // The old password is checked against the password stored in the local User, not by
            // the server. If user.password is null, equals returns false and this error is shown.
            Toast.makeText(this, R.string.toast_input_old_password_error, Toast.LENGTH_SHORT).show();
            et_password.requestFocus();
            return;
        }
        // 6.判断新密码是否太短
        if (newPassword.length() < 4) {
            // The minimum is 4 characters after trimming: "abc" is rejected and "abcd" passes.
            // This check runs before the match check, so a short, mismatched pair reports only the
            // length error.
            Toast.makeText(this, R.string.toast_input_new_password_too_short, Toast.LENGTH_SHORT).show();
            et_password2.requestFocus();
            return;
        }
        // 7.判断两次新输入的密码是不是一样
        if (!newPassword.equals(newPasswordAgain)) {
            // The comparison is exact and case-sensitive on the trimmed values, so "Abcd" and
            // "abcd" do not match.
            Toast.makeText(this, R.string.toast_input_new_password_again_not_equal, Toast.LENGTH_SHORT).show();
            et_password3.requestFocus();
            return;
        }
        // The operation password goes first and the new password second. newPasswordAgain is sent,
        // which equals newPassword at this point.
        changePassword(operatorPassword, newPasswordAgain);
    }

    /**
     * 修改密码
     * @param operatorPassword 操作密码
     * @param newPassword 新密码
     */
    private void changePassword(String operatorPassword, String newPassword) {
        // The request carries only the operation password, the new password, and a fixed literal
        // as the second argument; the old password is not part of it.
        NetWorkServer.changePassword(this, "\u03b2", operatorPassword, newPassword, new NetWorkServer.ChangePasswordCallBack() {
            @Override
            public void onSuccess(ChangePasswordResult result) {

                // Status "00" is the only success case. The cached password is set to an empty
                // string and saved, so the stored login no longer holds the old value. A
                // LOGOUT_CODE status starts a new login instead, and any other status takes no
                // action.
                if ("00".equals(result.return_status)) {
                    Toast.makeText(ChangeLoginPasswordActivity.this, R.string.change_password_success, Toast.LENGTH_SHORT).show();
                    user.password = "";
                    user.save(getApplicationContext());
                    // 重新登录
                    MyApplication.clearAllActivity();
                } else if (NetWorkServer.LOGOUT_CODE.equals(result.return_status)) {
                    // 登录过期，重新登录
                    MyApplication.newLoginIn(ChangeLoginPasswordActivity.this);
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }
}
