/*
 * Signs in before each test, builds the home screen and goes from there to user info, the two
 * password changes, settings, the language switch and the trade report, all against the shared
 * gateway. fromUserInfo chains two link taps, text reads a label whatever view type holds it, and
 * ok fills password fields and waits for the resulting toast. login tries a fresh sign-in and
 * reports whether it moved on; voidTrade pays and then voids through NetWorkServer directly. Tests
 * that change a gateway password set it back before they end, because later tests sign in with the
 * original one.
 */
package com.dorvatia.salespeed0.activity;

import static com.dorvatia.salespeed0.TestGateway.OPERATOR_PASSWORD;
import static com.dorvatia.salespeed0.TestGateway.PASSWORD;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.TestGateway;
import com.dorvatia.salespeed0.entity.CancelResult;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.view.DataItemView;
import com.dorvatia.salespeed0.view.DataItemView2;

import gateway.GatewayServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12-14, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
    private GatewayServer gateway;
    /**
     * Keeping the controller lets a test pause and resume the home screen or build a new one.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        gateway = TestGateway.start();
        TestGateway.signIn();
        home = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private <T extends Activity> T fromUserInfo(int link, Class<T> screen) {
        // Opens user info from home, then the requested screen from user info.
        return TestGateway.open(TestGateway.open(home.get(), R.id.btn_user_info, UserInfoActivity.class), link, screen);
    }

    private static String text(Activity a, int id) {
        Object v = a.findViewById(id);
        // Any view that is neither a TextView nor a DataItemView2 is cast to DataItemView, whose
        // text loses its "HKD " prefix.
        return v instanceof TextView ? ((TextView) v).getText().toString()
                : v instanceof DataItemView2 ? ((DataItemView2) v).getText()
                : ((DataItemView) v).getText().replace("HKD ", "");
    }

    /** Types the passwords in order, taps OK and gives the toast that follows. */
    private static String ok(Activity a, String... passwords) {
        int[] ids = {R.id.et_password, R.id.et_password2, R.id.et_password3, R.id.et_password4};
        // Only as many fields as passwords given are set; the rest keep their text. After ok(a,
        // "", "", "", ""), ok(a, p) leaves fields two to four empty.
        for (int i = 0; i < passwords.length; i++) ((EditText) a.findViewById(ids[i])).setText(passwords[i]);
        ShadowToast.reset();
        a.findViewById(R.id.btn_ok).performClick();
        // Every path through OK, local or via the gateway, is expected to end in a toast.
        TestGateway.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String changeLogin(String old, String neu) {
        // The four fields take the old password, the new one twice and the operator password.
        return ok(fromUserInfo(R.id.btn_change_login_pwd, ChangeLoginPasswordActivity.class), old, neu, neu, OPERATOR_PASSWORD);
    }

    private boolean login(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText(TestGateway.LOGIN_NAME);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_privace)).setChecked(true);
        ShadowToast.reset();
        while (shadowOf(login).getNextStartedActivity() != null) ; // intents started before
        login.findViewById(R.id.btn_login).performClick();
        // Either outcome ends the wait: a started screen means success, a toast means rejection.
        TestGateway.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
        return shadowOf(login).peekNextStartedActivity() != null;
    }

    /** Pays 3.00 and voids it with the password; gives the gateway's status or "failed". */
    private String voidTrade(String password) {
        // Each call pays a new 3.00 trade, so every void has a trade of its own.
        String key = gateway.pay(User.get(home.get()).qrcode, "3.00");
        AtomicReference<String> result = new AtomicReference<>();
        NetWorkServer.cancelOrder(home.get(), NetWorkServer.getOrder(home.get(), key), password,
                new NetWorkServer.CancelOrderCallBack() {
                    @Override public void onSuccess(CancelResult r) { result.set(r.return_status); }
                    // Failure is mapped to the word "failed" so that it can be compared with the
                    // gateway's status codes.
                    @Override public void onFailure() { result.set("failed"); }
                });
        TestGateway.idleUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void userScreenShowsTheShop() {
        UserInfoActivity info = TestGateway.open(home.get(), R.id.btn_user_info, UserInfoActivity.class);
        // These are the shop details the gateway holds for the test account.
        assertEquals("Demo Shop", text(info, R.id.div_user_name));
        assertEquals("12345678", text(info, R.id.div_mid));
        assertEquals("10000001", text(info, R.id.div_tid));
        assertEquals(TestGateway.LOGIN_NAME, text(info, R.id.div_login_name));
    }

    @Test
    public void loginPasswordChangesAndTheNextLoginNeedsIt() {
        String success = home.get().getString(R.string.change_password_success);
        assertEquals(success, changeLogin(PASSWORD, "next5678"));
        // A successful change clears the saved password and finishes the screens, forcing a new
        // sign-in.
        assertEquals("", User.get(home.get()).password);
        assertTrue(home.get().isFinishing()); // every screen closes for a new login
        // The old password is now refused and the new one accepted.
        assertFalse(login(PASSWORD));
        assertTrue(login("next5678"));
        // The earlier home screen is finishing, so a new one is built before the password is
        // changed back.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(success, changeLogin("next5678", PASSWORD)); // one gateway serves every test
    }

    @Test
    public void eachCheckOfTheLoginPasswordStopsWithItsToast() {
        Activity a = fromUserInfo(R.id.btn_change_login_pwd, ChangeLoginPasswordActivity.class);
        String p = PASSWORD, op = OPERATOR_PASSWORD;
        assertEquals(a.getString(R.string.toast_input_old_password), ok(a, "", "", "", ""));
        assertEquals(a.getString(R.string.toast_input_new_password), ok(a, p));
        assertEquals(a.getString(R.string.toast_input_new_password_again), ok(a, p, "abcd"));
        assertEquals(a.getString(R.string.toast_input_operate_password), ok(a, p, "abcd", "abcd"));
        // Four characters pass the length check, so the wrong old password is what gets reported
        // here.
        assertEquals(a.getString(R.string.toast_input_old_password_error), ok(a, p + "x", "abcd", "abcd", op));
        // Three characters are too short, which is checked after the old password.
        assertEquals(a.getString(R.string.toast_input_new_password_too_short), ok(a, p, "abc", "abc", op));
        assertEquals(a.getString(R.string.toast_input_new_password_again_not_equal), ok(a, p, "abcd", "abce", op));
        // None of the failed checks closes the screen.
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.ok), text(a, R.id.btn_ok));
        assertEquals("顯示", text(a, R.id.cb_password4));
    }

    @Test
    public void operatorPasswordChangesAndAVoidThenNeedsIt() {
        Activity a = fromUserInfo(R.id.btn_change_operator_pwd, ChangeOperatorPasswordActivity.class);
        assertEquals(a.getString(R.string.ok), text(a, R.id.btn_ok));
        // A too-short new password is caught before any request is sent.
        assertEquals(a.getString(R.string.toast_input_new_password_too_short), ok(a, "1", "654", "654"));
        String success = a.getString(R.string.change_password_success);
        // The old operator password is checked by the gateway, so a wrong one fails and the screen
        // stays open.
        assertNotEquals(success, ok(a, "000000", "654321", "654321")); // the gateway checks the old one
        assertFalse(a.isFinishing());
        assertEquals(success, ok(a, OPERATOR_PASSWORD, "654321", "654321"));
        assertTrue(a.isFinishing());

        // After the change, the former operator password can no longer void and the new one can.
        assertEquals("failed", voidTrade(OPERATOR_PASSWORD));
        assertEquals("00", voidTrade("654321"));
        // Restores the original operator password for later tests.
        assertEquals(success, ok(fromUserInfo(R.id.btn_change_operator_pwd, ChangeOperatorPasswordActivity.class),
                "654321", OPERATOR_PASSWORD, OPERATOR_PASSWORD));
    }

    @Test
    public void eachSettingIsSavedAndReadBack() {
        SettingActivity s = TestGateway.open(home.get(), R.id.iv_setting, SettingActivity.class);
        // boxes and the saved fields in read are paired by index.
        int[] boxes = {R.id.cb_exchange_rate, R.id.cb_tip_fee, R.id.cb_refresh_qr, R.id.cb};
        for (int id : boxes) s.findViewById(id).performClick(); // each away from its default
        // rb0 picks a voice, which is saved as the soundPerson value checked below.
        s.findViewById(R.id.rb0).performClick();
        Setting saved = Setting.get(s);
        boolean[] read = {saved.exchangeRateEnable, saved.show_tip_fee, saved.qrcode_auto_refersh, saved.soundEnable};
        // Each saved flag must equal its box's on-screen state.
        for (int i = 0; i < boxes.length; i++) assertEquals(((CheckBox) s.findViewById(boxes[i])).isChecked(), read[i]);
        assertEquals("dalong", saved.soundPerson);
    }

    @Test
    public void englishRelabelsSettingsAtOnceAndHomeAfter() {
        // Remembers the home label in the current language so the switch can be detected.
        String chinese = text(home.get(), R.id.btn_user_info);
        SettingActivity s = TestGateway.open(home.get(), R.id.iv_setting, SettingActivity.class);
        assertEquals("設定", text(s, R.id.tv_title));
        s.findViewById(R.id.rb21).performClick();
        assertEquals("Settings", text(s, R.id.tv_title));
        assertEquals("Male", text(s, R.id.rb0));
        // Pausing and resuming the home screen is what makes it pick up the new language.
        home.pause().resume();
        assertNotEquals(chinese, text(home.get(), R.id.btn_user_info));
        assertEquals("Change login password",
                text(TestGateway.open(home.get(), R.id.btn_user_info, UserInfoActivity.class), R.id.btn_change_login_pwd));
    }

    private static double amount(Activity a, int id) {
        // Waits for the latest dialog to close, meaning the report has loaded, before reading a
        // value.
        TestGateway.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Thousands separators are removed before parsing: "1,234.50" becomes 1234.5.
        return Double.parseDouble(text(a, id).replace(",", ""));
    }

    @Test
    public void reportShowsTheGatewaysCountsAndSumsForADay() {
        TradeReportActivity r = TestGateway.open(home.get(), R.id.btn_trade_report, TradeReportActivity.class);
        assertTrue(r.findViewById(R.id.dataItem6).getParent().getParent() instanceof ScrollView);
        int[] ids = {R.id.dataItem1, R.id.dataItem2, R.id.dataItem6, R.id.tv_count};
        double[] before = new double[ids.length];
        // Baselines are taken first, because the shared gateway already holds trades from other
        // tests.
        for (int i = 0; i < ids.length; i++) before[i] = amount(r, ids[i]);
        gateway.pay(User.get(r).qrcode, "12.30");
        assertEquals("00", voidTrade(OPERATOR_PASSWORD)); // a sale of 3.00 and its void
        // Reloads the report after the new sale and the void.
        r.findViewById(R.id.btn_ok).performClick();
        // 12.30 plus the 3.00 sale gives 15.30. The count grows by 3: two sales and the void. The
        // other items grow by their paired numbers.
        double[] added = {15.30, 2, 1, 3};
        for (int i = 0; i < ids.length; i++) assertEquals(before[i] + added[i], amount(r, ids[i]), 0.001);

        r.findViewById(R.id.btn_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 1 is February because months are zero-based; 2000 is a leap year, so the 29th is
        // valid.
        picker.updateDate(2000, 1, 29);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Nothing was traded that day, so every count and sum reads zero.
        assertEquals(0, amount(r, R.id.tv_count), 0);
        assertEquals("2000-02-29", text(r, R.id.btn_date));
        assertEquals("0.00", text(r, R.id.tv_amount));
        for (int id : new int[]{R.id.dataItem1, R.id.dataItem3, R.id.dataItem5}) assertEquals("0.00", text(r, id));
    }
}
