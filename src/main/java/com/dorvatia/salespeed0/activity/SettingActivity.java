/*
 * A settings screen that loads a Setting object and keeps it in step with its checkboxes and radio
 * groups. Each control's change listener writes its value into the object and saves it straight
 * away. The save button writes every control again, saves, applies the language and closes.
 * Changing the language also calls the inherited setLanguage and then initView, which rereads
 * every label so the open screen shows the new texts without being recreated.
 */
package com.dorvatia.salespeed0.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.Setting;
import com.lidroid.xutils.ViewUtils;

public class SettingActivity extends BaseActivity {

    CheckBox cb_exchange_rate;
    /**
     * Holds the sound on/off switch; rg selects the speaker through rb0 and rb1, and rg_language
     * selects the language through rb20 and rb21.
     */
    CheckBox cb;
    RadioGroup rg;
    RadioButton rb0;
    RadioButton rb1;
    /**
     * Loaded once in onCreate; every listener and save mutate and persist this same instance.
     */
    Setting setting;
    TextView tv_enable_exchange_rate;
    TextView tv_refresh_qr;
    TextView tv_enable_speak;
    TextView tv_select_speaker;
    TextView tv_title;
    TextView tv_support_info;
    RadioButton rb20;
    RadioButton rb21;

    CheckBox cb_tip_fee;
    TextView tv_tip_fee;
    CheckBox cb_refresh_qr;

    TextView tv_select_language;
    RadioGroup rg_language;

    private void injectView() {
        tv_title = findViewById(R.id.tv_title);
        tv_enable_exchange_rate = findViewById(R.id.tv_enable_exchange_rate);
        tv_tip_fee = findViewById(R.id.tv_tip_fee);
        tv_refresh_qr = findViewById(R.id.tv_refresh_qr);
        tv_enable_speak = findViewById(R.id.tv_enable_speak);
        tv_select_speaker = findViewById(R.id.tv_select_speaker);
        tv_select_language = findViewById(R.id.tv_select_language);
        rb0 = findViewById(R.id.rb0);
        rb1 = findViewById(R.id.rb1);
        rb20 = findViewById(R.id.rb20);
        rb21 = findViewById(R.id.rb21);
        tv_support_info = findViewById(R.id.tv_support_info);

        cb_exchange_rate = findViewById(R.id.cb_exchange_rate);
        cb = findViewById(R.id.cb);
        rg = findViewById(R.id.rg);
        rg_language = findViewById(R.id.rg_language);

        cb_tip_fee = findViewById(R.id.cb_tip_fee);
        cb_refresh_qr = findViewById(R.id.cb_refresh_qr);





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
        setContentView(R.layout.activity_setting);
        ViewUtils.inject(this);
        injectView();

        setting = Setting.get(this);
        cb_exchange_rate.setChecked(setting.exchangeRateEnable);
        cb_tip_fee.setChecked(setting.show_tip_fee);
        cb_refresh_qr.setChecked(setting.qrcode_auto_refersh);
        cb.setChecked(setting.soundEnable);
        // Any stored value other than "xiaomei", including null, selects rb0. Saving then writes
        // "dalong", so unknown values are normalized on the first change.
        if ("xiaomei".equals(setting.soundPerson)) {
            rg.check(R.id.rb1);
        } else {
            rg.check(R.id.rb0);
        }
        // Only 1 selects rb20; every other stored value shows rb21 and is saved back as 0.
        if (1 == setting.language) {
            rg_language.check(R.id.rb20);
        } else {
            rg_language.check(R.id.rb21);
        }

        // Listeners are attached only after the stored states have been set above, so loading the
        // screen triggers no saves.
        cb_exchange_rate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.exchangeRateEnable = isChecked;
                setting.save(SettingActivity.this);
            }
        });
        cb_tip_fee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.show_tip_fee = isChecked;
                setting.save(SettingActivity.this);
            }
        });
        cb_refresh_qr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.qrcode_auto_refersh = isChecked;
                setting.save(SettingActivity.this);
            }
        });
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.soundEnable = isChecked;
                setting.save(SettingActivity.this);
            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb1) {
                    setting.soundPerson = "xiaomei";
                } else {
                    setting.soundPerson = "dalong";
                }
                setting.save(SettingActivity.this);
            }
        });
        rg_language.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    // Reads the group's checked id instead of the checkedId argument; both
                    // describe the new selection.
                    if (rg_language.getCheckedRadioButtonId() == R.id.rb20) {
                        setting.language = 1;
                    } else {
                        setting.language = 0;
                    }
                    setting.save(SettingActivity.this);
                    // initView runs after setLanguage so the labels are fetched from resources
                    // only after the language has been applied.
                    setLanguage();
                    initView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets only text labels. Checked states are left untouched, so the user's selections survive
     * a language switch.
     */
    private void initView() {
        tv_title.setText(getResources().getString(R.string.setting_title));
        tv_enable_exchange_rate.setText(getResources().getString(R.string.enable_exchange_rate));

        tv_tip_fee.setText(getResources().getString(R.string.enable_tip_fee));
        tv_refresh_qr.setText(getResources().getString(R.string.order_amount_input_again));


        tv_enable_speak.setText(getResources().getString(R.string.enable_speak));
        tv_select_speaker.setText(getResources().getString(R.string.select_speaker));
        tv_select_language.setText(getResources().getString(R.string.select_language));
        rb0.setText(getResources().getString(R.string.male));
        rb1.setText(getResources().getString(R.string.female));
        rb20.setText(getResources().getString(R.string.chinese));
        rb21.setText(getResources().getString(R.string.english));
        tv_support_info.setText(getResources().getString(R.string.support_info));


    }


    /**
     * Rewrites every field from the controls even though the listeners already saved each change.
     * The stored values therefore match the screen when it closes.
     */
    private void save(View v) {
        setting.exchangeRateEnable = cb_exchange_rate.isChecked();
        setting.show_tip_fee = cb_tip_fee.isChecked();
        setting.qrcode_auto_refersh = cb_refresh_qr.isChecked();
        setting.soundEnable = cb.isChecked();
        if (rg.getCheckedRadioButtonId() == R.id.rb1) {
            setting.soundPerson = "xiaomei";
        } else {
            setting.soundPerson = "dalong";
        }
        if (rg_language.getCheckedRadioButtonId() == R.id.rb20) {
            setting.language = 1;
        } else {
            setting.language = 0;
        }
        setting.save(this);
        setLanguage();

        finish();
    }

    /**
     * Closes without another save; changes are already stored by the listeners, so they are kept.
     */
    private void back(View v) {
        finish();
    }
}
