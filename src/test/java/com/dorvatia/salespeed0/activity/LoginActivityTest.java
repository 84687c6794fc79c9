/*
 * Drives the sign-in and home screens under Robolectric against the gateway that
 * TestGateway.start() returns before each test. The tests cover input checks, remembered
 * credentials, the upgrade offer, the forced sign-out when a saved key goes stale, and the timer
 * that closes the request dialog. Each test either launches LoginActivity through the package's
 * launch intent or calls TestGateway.signIn and then builds MainActivity directly. It taps views
 * by id and runs the main looper until the expected intent, toast or dialog shows up. Side effects
 * are checked through static fields on MyApplication and NetWorkServer and through the saved User
 * and Setting.
 */
package com.dorvatia.salespeed0.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvatia.salespeed0.BuildConfig;
import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.TestGateway;
import com.dorvatia.salespeed0.entity.ExchangeRate;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.LoadingDialog;

import gateway.GatewayServer;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Kept so the upgrade test can publish a version on the same gateway the app talks to.
     */
    private GatewayServer gateway;
    private Application app;

    @Before
    public void setUp() {
        gateway = TestGateway.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The screen the launcher opens, as the manifest declares it. */
    private LoginActivity launch() {
        // Resolving the launcher intent, instead of naming the class, ties the test to what the
        // manifest declares.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails at once if the launcher entry moves to another screen, so later steps are never
        // run against the wrong activity.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist and its
        // listeners are attached.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Fills name and password, brings the privacy box to the wanted state, then taps login. Each
     * call overwrites both fields, so the tests below can run one check after another on a single
     * screen.
     */
    private static void type(LoginActivity login, String name, String password, boolean privace) {
        ((EditText) login.findViewById(R.id.et_user)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        CheckBox cb = login.findViewById(R.id.cb_privace);
        // The box is clicked only when its state differs, so a call never untoggles it.
        // performClick goes through the same path as a tap by the user.
        if (cb.isChecked() != privace) {
            cb.performClick();
        }
        login.findViewById(R.id.btn_login).performClick();
    }

    private static Intent started(LoginActivity login) {
        // peek leaves the intent queued, so a later getNextStartedActivity still sees it. The
        // lambdas used for waiting rely on this.
        return shadowOf(login).peekNextStartedActivity();
    }

    @Test
    public void demoShopSignsInAndHomeShowsItsName() {
        LoginActivity login = launch();
        assertEquals(BuildConfig.VERSION_NAME, ((TextView) login.findViewById(R.id.tv_version)).getText().toString());
        type(login, TestGateway.LOGIN_NAME, TestGateway.PASSWORD, true);
        // Sign-in answers asynchronously, so the looper is run until the login screen has started
        // something.
        TestGateway.idleUntil(() -> started(login) != null);
        // Takes the intent off the queue and uses it below to build the home screen exactly as it
        // was started.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        User user = User.get(app);
        assertEquals(TestGateway.PASSWORD, user.password);
        assertEquals(TestGateway.LOGIN_NAME, user.loginName);
        assertTrue(MyApplication.auto_refresh);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Guards the title check, which would otherwise pass if both the saved name and the title
        // were empty.
        assertFalse(user.userName.isEmpty());
        assertEquals(user.userName, ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void homeLinksOpenTheirScreensAndExitAsksFirst() {
        TestGateway.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // links and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] links = {R.id.ll_shop_barcode, R.id.ll_order_barcode, R.id.btn_trade_list, R.id.btn_trade_report,
                R.id.btn_user_info, R.id.iv_setting};
        Class<?>[] screens = {ShopBarcodeActivity.class, InputAmountActivity.class, TradeListActivity.class,
                TradeReportActivity.class, UserInfoActivity.class, SettingActivity.class};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            // getNextStartedActivity removes each intent, so the next pass reads the one started
            // by the next click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Back asks first: the negative button must close the dialog and leave the home screen
        // running.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs whatever the dialog's button posted to the main looper before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        // Logout shows its own confirmation; its positive button is what finishes the screen.
        main.findViewById(R.id.btn_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachMissingOrWrongInputStopsWithItsMessage() {
        LoginActivity login = launch();
        // The checks run in a fixed order (name, then password, then privacy agreement). Each call
        // leaves only one of them failing.
        type(login, "", TestGateway.PASSWORD, true);
        assertEquals(login.getString(R.string.toast_input_user), ShadowToast.getTextOfLatestToast());
        type(login, TestGateway.LOGIN_NAME, "", true);
        assertEquals(login.getString(R.string.toast_input_pwd), ShadowToast.getTextOfLatestToast());
        type(login, TestGateway.LOGIN_NAME, TestGateway.PASSWORD, false);
        assertEquals(login.getString(R.string.toast_agree_private), ShadowToast.getTextOfLatestToast());
        // agreeing in the privacy dialog ticks the box and is kept
        login.findViewById(R.id.tv_privace).performClick();
        // Taps OK inside the privacy dialog that the text link opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(((CheckBox) login.findViewById(R.id.cb_privace)).isChecked());
        assertTrue(Setting.isAgreePrivace(app));

        // Cleared so that the wait below cannot be satisfied by the privacy toast from before.
        ShadowToast.reset();
        // The password with an extra character passes every local check, so the rejection has to
        // come from the gateway.
        type(login, TestGateway.LOGIN_NAME, TestGateway.PASSWORD + "x", true);
        TestGateway.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // A failed sign-in starts no screen and leaves auto refresh off.
        assertNull(started(login));
        assertFalse(MyApplication.auto_refresh);
    }

    @Test
    public void rememberedPasswordIsFilledInOnTheNextStart() {
        // cb is the remember-password box, set before the first sign-in so that the password gets
        // stored.
        LoginActivity login = launch();
        ((CheckBox) login.findViewById(R.id.cb)).setChecked(true);
        type(login, TestGateway.LOGIN_NAME, TestGateway.PASSWORD, true);
        TestGateway.idleUntil(() -> started(login) != null);
        shadowOf(login).getNextStartedActivity(); // taken, so the wait below is for the next sign-in

        // A second launch shows what the first sign-in saved: name, password and the privacy
        // agreement.
        LoginActivity next = launch();
        assertEquals(TestGateway.LOGIN_NAME, ((EditText) next.findViewById(R.id.et_user)).getText().toString());
        assertEquals(TestGateway.PASSWORD, ((EditText) next.findViewById(R.id.et_password)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.cb_privace)).isChecked());

        // not remembered: only the name comes back
        ((CheckBox) next.findViewById(R.id.cb)).setChecked(false);
        // The fields still hold the filled-in values, so this sign-in runs with the same
        // credentials but without remembering.
        next.findViewById(R.id.btn_login).performClick();
        TestGateway.idleUntil(() -> started(next) != null);
        // A third launch shows an empty password field once remembering was turned off.
        assertEquals("", ((EditText) launch().findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void newerVersionIsOfferedAndHandedToTheInstaller() throws Exception {
        // Arbitrary bytes serve as the package body; they are compared byte for byte after the
        // download.
        byte[] apk = "PK-new-version".getBytes("UTF-8");
        // A version code one above the build's own makes the gateway report a newer version on
        // launch.
        gateway.publishVersion(BuildConfig.VERSION_CODE + 1, "9.9", "fixes", "new.apk", apk);
        LoginActivity login = launch();
        TestGateway.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // Only the start of the message is checked against the prompt string; whatever follows it
        // is not checked.
        assertTrue(shadowOf(offer).getMessage().toString().startsWith(login.getString(R.string.prompt_new_version)));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The download is asynchronous, so the looper is run until the installer intent has been
        // started.
        TestGateway.idleUntil(() -> started(login) != null);
        Intent install = started(login);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver proves the file behind the URI holds exactly the
        // bytes that were published.
        try (InputStream in = login.getContentResolver().openInputStream(install.getData())) {
            assertTrue(Arrays.equals(apk, in.readAllBytes()));
        }
        // Publishes the build's own version code again so that later launches get no upgrade
        // offer.
        gateway.publishVersion(BuildConfig.VERSION_CODE, "same", "", "new.apk", apk);
    }

    @Test
    public void a101ReplyClosesTheScreensAndClearsThePassword() {
        User user = TestGateway.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // another device signs in with the same account: the saved key is now stale
        AtomicBoolean elsewhere = new AtomicBoolean();
        // A second sign-in with the same account replaces the key the app holds, as another device
        // would.
        NetWorkServer.login(main, user.loginName, TestGateway.PASSWORD, new NetWorkServer.GetUserCallBack() {
            public void onSuccess(User u) { elsewhere.set(true); }
            public void onFailure() { }
        });
        TestGateway.idleUntil(elsewhere::get);
        assertTrue(elsewhere.get());
        // Any request that uses the stale key will do. The callbacks stay empty because the
        // outcome is seen through MyApplication.downLineNotify.
        NetWorkServer.getExchangeRate(main, new NetWorkServer.GetExchangeRate() {
            public void onSuccess(ExchangeRate r) { }
            public void onFailure() { }
        });
        // The looper is run until the app has stored the sign-out notice it shows.
        TestGateway.idleUntil(() -> MyApplication.downLineNotify != null);
        AlertDialog notice = (AlertDialog) MyApplication.downLineNotify;
        assertEquals(main.getString(R.string.prompt_new_login), shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming the notice clears the saved password, finishes the screen, empties the
        // activity list and stops auto refresh.
        assertEquals("", User.get(app).password);
        assertTrue(main.isFinishing());
        assertTrue(MyApplication.activities.isEmpty());
        assertFalse(MyApplication.auto_refresh);
    }

    @Test
    public void timerClosesTheRequestDialogWhenNoAnswerComes() {
        // No sign-in is needed here, because only the timer and the dialog field are exercised.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Puts a progress dialog into NetWorkServer.dialog, as if a request were waiting for its
        // answer.
        NetWorkServer.dialog = LoadingDialog.showProgress(main, "void", false);
        main.startTimer();
        // After 59 seconds the dialog is still open; after 2 more (61 in all) it is gone. The
        // timeout therefore falls in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(NetWorkServer.dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The timer both closes the dialog and clears the field, then shows the network error
        // toast.
        assertNull(NetWorkServer.dialog);
        assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
