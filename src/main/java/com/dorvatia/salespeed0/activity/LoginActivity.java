/*
 * Restores the saved login name, password and privacy choice into the form, then starts a version
 * check off the main thread while the user types. The login button validates the form and, on a
 * successful NetWorkServer.login, stores the user and opens MainActivity. The version check may
 * instead raise an update dialog whose OK downloads the package and hands it to the system
 * installer. The privacy box is state shared by the form, the agreement dialog and Setting: every
 * change to it is saved, and login will not proceed while it is clear.
 */
package com.dorvatia.salespeed0.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dorvatia.salespeed0.BuildConfig;
import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.entity.Version;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.LoadingDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Launcher: signs the shop in and offers a newer version of the app.
 */
public class LoginActivity extends BaseActivity {
    EditText et_user, et_password;
    /**
     * cb is the remember-password box, cb_password shows or hides the typed password, and
     * cb_privace is the agreement box.
     */
    CheckBox cb_password, cb, cb_privace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_user = findViewById(R.id.et_user);
        et_password = findViewById(R.id.et_password);
        cb_password = findViewById(R.id.cb_password);
        cb = findViewById(R.id.cb);
        cb_privace = findViewById(R.id.cb_privace);
        ((TextView) findViewById(R.id.tv_version)).setText(BuildConfig.VERSION_NAME);

        User user = User.get(this);
        // A missing login name leaves the field empty.
        et_user.setText(user.loginName == null ? "" : user.loginName);
        boolean remember = User.isRememberPassword(this);
        cb.setChecked(remember);
        // The password is filled in only when remember was chosen at the last successful login and
        // a password was stored.
        if (remember && user.password != null) {
            et_password.setText(user.password);
        }
        // This is restored before the listener below is attached, so setting the starting state
        // does not write it back.
        cb_privace.setChecked(Setting.isAgreePrivace(this));

        cb_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 显示或隐藏密码，光标置于末尾
                et_password.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                CharSequence text = et_password.getText();
                // getText normally returns an Editable, which is Spannable; the check only guards
                // the cast.
                if (text instanceof Spannable) {
                    Selection.setSelection((Spannable) text, text.length());
                }
            }
        });
        cb_privace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This fires for the user's taps and for the dialog's setChecked calls alike, so
                // accepting or declining the agreement is saved too.
                Setting.setAgreePrivace(LoginActivity.this, isChecked);
            }
        });
        findViewById(R.id.tv_privace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivaceDialog();
            }
        });
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // The check runs on its own thread and returns at once, so the form is usable while it
        // waits.
        checkVersion();
    }

    /** The privacy agreement: OK ticks the box, cancel clears it. */
    private void showPrivaceDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_privace_dialog);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked fires the listener attached in onCreate, which saves the choice.
                cb_privace.setChecked(true);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_privace.setChecked(false);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void login() {
        // Both fields are trimmed, so input of only spaces counts as empty, and a password typed
        // as " abc " is sent and stored as "abc".
        String name = et_user.getText().toString().trim();
        final String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.toast_input_user, Toast.LENGTH_SHORT).show();
            et_user.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.toast_input_pwd, Toast.LENGTH_SHORT).show();
            et_password.requestFocus();
            return;
        }
        // The agreement is checked last, so a missing name or password is reported first.
        if (!cb_privace.isChecked()) {
            Toast.makeText(this, R.string.toast_agree_private, Toast.LENGTH_SHORT).show();
            return;
        }
        NetWorkServer.login(this, name, password, new NetWorkServer.GetUserCallBack() {
            @Override
            public void onSuccess(User user) {
                // The typed password is kept on the user before it is saved, so onCreate can fill
                // it in next time if remember is ticked.
                user.password = password;
                user.save(LoginActivity.this);
                // The remember flag is stored as the box stands at login time; onCreate reads it
                // to decide whether to fill in the password.
                User.rememberPassword(LoginActivity.this, cb.isChecked());
                MyApplication.auto_refresh = true;
                MyApplication.app.registerPush();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // finish removes the login screen, so Back from MainActivity does not return to
                // it.
                finish();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /** Reads the update host off the main thread; a newer VersionCode is offered. */
    private void checkVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getVersion returns its result directly, so it is called on this worker thread
                // rather than on the main thread.
                final Version version = NetWorkServer.getVersion();
                // A null result offers nothing, and only a strictly higher code is offered: 12
                // against a build of 11 shows the dialog, while 11 does not.
                if (version != null && version.code > BuildConfig.VERSION_CODE) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The check can end after the activity has finished, for example after
                            // a quick login, and a dialog cannot be shown on a finishing activity.
                            if (!isFinishing()) {
                                showNewVersion(version);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private void showNewVersion(final Version version) {
        // The message is the prompt text, then the version name, then its description, each on its
        // own line; cancel has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.prompt)
                .setMessage(getString(R.string.prompt_new_version) + "\n" + version.name + "\n" + version.desp)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downLoad(version);
                    }
                }).create().show();
    }

    private void downLoad(Version version) {
        // getExternalFilesDir gives null when external storage is unavailable, so the app's
        // internal files folder is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getFilesDir();
        }
        File file = new File(dir, version.apk);
        // Any earlier file with this name is removed before the download writes to the same path;
        // deleting a missing file is not an error.
        file.delete();
        // Both callbacks cancel this dialog, so it does not outlive the request.
        final ProgressDialog dialog = LoadingDialog.showProgress(this, getString(R.string.toast_wail_amoment), false);
        NetWorkServer.downLoadNewVersion(version, file.getAbsolutePath(), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                dialog.cancel();
                // result is the downloaded File at the path passed above.
                install(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.cancel();
                Toast.makeText(LoginActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Hands the file to the system installer through the app's FileProvider. */
    private void install(File apk) {
        // The authority must match a FileProvider the app declares as package name plus
        // .fileprovider, and the file's folder must be among its paths; otherwise getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read-grant flag lets the installer open the content URI; NEW_TASK starts it as its
        // own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
