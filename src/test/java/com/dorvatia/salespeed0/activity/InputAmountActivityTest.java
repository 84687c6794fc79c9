/*
 * Exercises the amount entry and shop code screens against a fresh gateway, with the demo shop
 * signed in. Settings saved before a screen opens choose whether the tip field and the exchange
 * rate are used, and each screen is reached by tapping its link on the home screen. The tests
 * submit amounts and check the order code screen's intent extras. They also decode the drawn QR
 * image with ZXing and compare it with the issued code, pay it and read the trade back, convert
 * RMB to HKD, reject an empty amount, and save the shop code picture even after its screen is
 * closed.
 */
package com.dorvatia.salespeed0.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.TestGateway;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.QRCode;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputAmountActivityTest {

    /**
     * Both are set anew in setUp before each test.
     */
    private GatewayServer gateway;
    private User user;

    @Before
    public void setUp() {
        gateway = TestGateway.start();
        user = TestGateway.signIn();
    }

    /** Opens the home screen, taps the link and opens the screen it starts. */
    private <T extends Activity> T openFromHome(int linkId, Class<T> type) {
        // open asserts that the started intent names the given type, so a link that leads
        // elsewhere fails here.
        return TestGateway.open(Robolectric.buildActivity(MainActivity.class).setup().get(), linkId, type);
    }

    private InputAmountActivity openInputAmount(boolean tipFee, boolean exchangeRate) {
        // The settings are saved before the screen is built so that it starts with them.
        Setting setting = Setting.get(RuntimeEnvironment.getApplication());
        setting.show_tip_fee = tipFee;
        setting.exchangeRateEnable = exchangeRate;
        setting.save(RuntimeEnvironment.getApplication());
        return openFromHome(R.id.ll_order_barcode, InputAmountActivity.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps OK and waits for the order code screen to be started. */
    private static Intent submit(InputAmountActivity a) {
        a.findViewById(R.id.btn_ok).performClick();
        // peek leaves the intent queued, so the following get returns the same one.
        TestGateway.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent it = shadowOf(a).getNextStartedActivity();
        assertNotNull("no order code screen", it);
        return it;
    }

    private static String decode(ImageView iv) throws Exception {
        // Expects the ImageView to hold a BitmapDrawable; any other drawable fails the cast.
        Bitmap bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row by row with a stride equal to the width,
        // which is the layout RGBLuminanceSource reads.
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px);
        // HybridBinarizer turns luminance into black and white; decode throws when no QR code is
        // found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void amountWithTipAndRemarkGivesAPayableOrderCode() throws Exception {
        InputAmountActivity input = openInputAmount(true, false);
        type(input, R.id.et_amount, "12.5");
        type(input, R.id.et_tip_fee, "2");
        type(input, R.id.et_remark, "Table 5");
        Intent it = submit(input);
        assertEquals(OrderBarcodeActivity.class.getName(), it.getComponent().getClassName());
        QRCode issued = (QRCode) it.getSerializableExtra("qrcode");
        // The typed 12.5 comes back as 12.50 with two decimal places, and the tip of 2 comes back
        // as 2.00.
        assertEquals("12.50", issued.transaction_amount);
        assertEquals("2.00", it.getStringExtra("tip_fee"));
        assertEquals("Table 5", it.getStringExtra("remark"));
        // Auto refresh is off by default: the screen closes once the code is paid.
        assertTrue(it.getBooleanExtra("isInputAmount", false));

        ActivityController<OrderBarcodeActivity> screen = Robolectric.buildActivity(OrderBarcodeActivity.class, it).setup();
        OrderBarcodeActivity order = screen.get();
        // Idling runs the tasks the screen posted while it was set up, before its views are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The label is HKD followed by the amount with two decimal places.
        assertEquals("HKD 12.50", ((TextView) order.findViewById(R.id.tv_amount)).getText().toString());
        String content = decode((ImageView) order.findViewById(R.id.iv_barcode));
        assertEquals(issued.qrcode, content);
        // A long press saves the code.
        order.findViewById(R.id.iv_barcode).performLongClick();
        String saved = order.getString(R.string.save_order_finish_info);
        TestGateway.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());

        // The decoded text is what a wallet would scan, so paying it shows that the image carries
        // a payable code.
        String tradeKey = gateway.pay(content, "12.50");
        Order trade = NetWorkServer.getOrder(order, tradeKey);
        assertNotNull(trade);
        assertEquals(12.5, Double.parseDouble(trade.total_fee), 0.001);
        // The trade's subject starts with the remark and carries the tip amount; the subject
        // itself is the message on failure.
        assertTrue(trade.subject, trade.subject.startsWith("Table 5") && trade.subject.contains("2.00"));
        screen.pause().stop().destroy(); // stops its 15-minute timer
    }

    @Test
    public void rmbAmountIsSentAsItsHkdValue() {
        InputAmountActivity input = openInputAmount(false, true);
        // The rate is fetched after the screen opens, so the test waits for it before checking the
        // update-time label.
        TestGateway.idleUntil(() -> input.exchangeRate != null);
        assertNotNull("no exchange rate", input.exchangeRate);
        assertTrue(((TextView) input.findViewById(R.id.tv_time)).getText().toString()
                .contains(input.exchangeRate.forex_upadte_time));
        input.findViewById(R.id.rb_rmb).performClick();
        type(input, R.id.et_amount, "100");
        // The demo shop's rate: one HKD costs 0.9215 RMB, so RMB 100 is HKD 108.52.
        assertEquals(0.9215, input.exchangeRate.forex_map, 1e-9);
        // 100 / 0.9215 is about 108.517, which rounds to 108.52.
        String hkd = "108.52";
        assertEquals("HKD " + StringUtil.formatMoney(hkd),
                ((TextView) input.findViewById(R.id.tv_amount)).getText().toString());

        Intent it = submit(input);
        assertEquals(hkd, ((QRCode) it.getSerializableExtra("qrcode")).transaction_amount);
        // Both amounts travel as extras: the RMB amount as typed and its HKD value.
        assertEquals(100d, it.getDoubleExtra("amount_rmb", 0), 0.001);
        assertEquals(Double.parseDouble(hkd), it.getDoubleExtra("amount_hkd", 0), 0.001);
    }

    @Test
    public void emptyAmountStopsWithItsToast() {
        InputAmountActivity input = openInputAmount(true, false);
        // Drains every queued started intent, so the null check below sees only what the OK tap
        // started.
        while (shadowOf(input).getNextStartedActivity() != null) {
            // drops the home screen's permission request
        }
        input.findViewById(R.id.btn_ok).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(input.getString(R.string.toast_input_amount), ShadowToast.getTextOfLatestToast());
        // Nothing is started when the amount is empty.
        assertNull(shadowOf(input).getNextStartedActivity());
    }

    @Test
    public void shopCodeDecodesToTheShopsCodeAndIsSaved() throws Exception {
        ShopBarcodeActivity shop = openFromHome(R.id.ll_shop_barcode, ShopBarcodeActivity.class);
        // The shop's code image decodes to the qrcode string of the signed-in user.
        assertEquals(user.qrcode, decode((ImageView) shop.findViewById(R.id.iv_barcode)));

        File saved = new File(shop.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shopbarcode.png");
        // Deleted first so that the length check shows this save wrote the file.
        saved.delete();
        shop.findViewById(R.id.btn_save).performClick();
        String done = shop.getString(R.string.save_picture_finish_info);
        TestGateway.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertTrue(saved.length() > 0);

        // The screen is left before the picture is written: the save is still reported.
        ShadowToast.reset();
        ActivityController<ShopBarcodeActivity> again = Robolectric.buildActivity(ShopBarcodeActivity.class).setup();
        again.get().findViewById(R.id.btn_save).performClick();
        again.pause().stop().destroy();
        TestGateway.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
    }
}
