/*
 * Shows the stored user's name, MID, TID and login name in four rows, and opens the two
 * password-change screens. onCreate loads the user with User.get and passes each row a label and a
 * value. The back button closes the screen.
 */
package com.dorvatia.salespeed0.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.view.DataItemView2;
import com.lidroid.xutils.ViewUtils;

public class UserInfoActivity extends BaseActivity {
    DataItemView2 div_user_name,div_mid,div_tid,div_login_name;
    User user;

    private void injectView() {
        div_user_name = findViewById(R.id.div_user_name);
        div_mid = findViewById(R.id.div_mid);
        div_tid = findViewById(R.id.div_tid);
        div_login_name = findViewById(R.id.div_login_name);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back(v);
            }
        });
        findViewById(R.id.btn_change_login_pwd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeLoginPwd(v);
            }
        });
        findViewById(R.id.btn_change_operator_pwd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeOperatorPwd(v);
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ViewUtils.inject(this);
        injectView();

        user = User.get(this);
        // The third argument is true for the first three rows and false for the login name; its
        // effect lies inside DataItemView2.
        div_user_name.setText(getString(R.string.user_name), user.userName, true);
        div_mid.setText("MID", user.mid, true);
        div_tid.setText("TID", user.tid, true);
        div_login_name.setText(getString(R.string.login_name), user.loginName, false);

    }
    private void back(View v){
        finish();
    }
    private void changeLoginPwd(View v){
        // The password screens are started without finishing this one, so returning from them
        // comes back here.
        Intent it=new Intent(this,ChangeLoginPasswordActivity.class);
        startActivity(it);
    }
    private void changeOperatorPwd(View v){
        Intent it=new Intent(this,ChangeOperatorPasswordActivity.class);
        startActivity(it);
    }
}
