/*
 * Checks the card code screen: the rotating QR built from a server salt, the card number and a
 * time block; its cycling through formats; the fallback to a fixed code; and the card info screen.
 * Every test signs up on a fresh server first. decodeCode reads the rendered image back with
 * ZXing, which relies on native graphics so that the bitmap holds real pixels. The hashing test
 * builds the presenter directly with a stub view and reads or writes its private time block by
 * reflection.
 */
package com.zalderia.ui.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalderia.App;
import com.zalderia.TestServer;
import com.zalderia.bmstest.R;
import com.zalderia.host.Device;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.helpers.prefs.PreferencesHelper.SettingsKeys;
import com.zalderia.staff.models.Card;
import com.zalderia.stub.server.StubServer;
import com.zalderia.ui.barcode.countdown.CountdownTask;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.EnumMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The card's barcode / rotating QR for the cashier and the card info (jobs C7, C8). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeTest {

    private final Device device = new Device();
    /**
     * Reads and writes the app's preferences directly to set the salt and the old-credentials flag
     * that decide the code.
     */
    private final PreferencesHelper preferences = new PreferencesHelper(RuntimeEnvironment.getApplication());
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = TestServer.startForInstalledApp();
        // Signs up before each test so that a card exists; only the first test boots the device
        // afterwards.
        TestServer.signUp(server, "79001234567");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theBarcodeScreenShowsTheRotatingQrCyclesFormatsAndOpensTheCardInfo() throws Exception {
        device.boot();
        device.run("drawer Моя карта");
        Card card = App.getContainer().getCardUseCase().getCard();
        // The salt is stored under buildCheck and must be non-empty after boot for the QR form to
        // be used.
        String salt = preferences.getString2(SettingsKeys.buildCheck, "");
        assertTrue("the salt was fetched", !salt.isEmpty());

        // The block is the network time divided by 120000; the expected text assumes the code was
        // built in the same block as this reading.
        long block = App.getContainer().getNetworkTimeClock().getNetworkTime() / 120000;
        Result qr = decodeCode();
        assertEquals(BarcodeFormat.QR_CODE, qr.getBarcodeFormat());
        // The QR text is a prefix, then the MD5 hex of salt, card number and block concatenated,
        // then the card id and a trailing 0 while the switch is off.
        assertEquals("BMSQR_" + md5(salt + card.getCardNum() + block) + card.getId() + "0", qr.getText());
        // Each tap on the code moves to the next format: QR, then PDF417, then Data Matrix, then
        // back to QR.
        device.run("tap code");
        assertEquals(BarcodeFormat.PDF_417, decodeCode().getBarcodeFormat());
        device.run("tap code");
        assertEquals(BarcodeFormat.DATA_MATRIX, decodeCode().getBarcodeFormat());
        device.run("tap code");
        assertEquals(BarcodeFormat.QR_CODE, decodeCode().getBarcodeFormat());

        device.run("tap barCodeInfoIcon");
        assertTrue(device.screen(), device.screen().startsWith("== CardInfoActivity"));
        assertEquals(card.getCardNum(), text(R.id.cardInfoCardNumber));
        assertTrue(text(R.id.cardInfoOwnerName), text(R.id.cardInfoOwnerName).contains("Anna"));
        assertTrue(text(R.id.cardInfoOwnerName), text(R.id.cardInfoOwnerName).contains("Petrova"));
    }

    @Test
    public void withoutASaltOrWithOldCredentialsTheCodeIsThePrefixAndTheCardNumber() throws Exception {
        // The prefix comes from config; the fallback code is that prefix followed by the card
        // number.
        String prefix = preferences.getConfigValue(RuntimeEnvironment.getApplication(), PreferencesHelper.ParamKeys.barcodePrefix, "");
        String cardNum = App.getContainer().getCardUseCase().getCard().getCardNum();

        // An empty salt on its own selects the fallback.
        preferences.putString2(SettingsKeys.buildCheck, "");
        device.start(new android.content.Intent(RuntimeEnvironment.getApplication(), BarcodeActivity.class));
        assertEquals(prefix + cardNum, decodeCode().getText());

        // A salt is set, but the old-credentials flag still selects the fallback.
        preferences.putString2(SettingsKeys.buildCheck, "salt");
        preferences.putBoolean2(SettingsKeys.oldCreditional, true);
        device.start(new android.content.Intent(RuntimeEnvironment.getApplication(), BarcodeActivity.class));
        assertEquals(prefix + cardNum, decodeCode().getText());
    }

    @Test
    public void theQrContentHashesSaltCardNumberAndTimeBlockAndChangesWithTheBlock() throws Exception {
        preferences.putString2(SettingsKeys.buildCheck, "s4lt");
        Card card = App.getContainer().getCardUseCase().getCard();
        boolean[] extra = {false};
        // The view stub reads its switch from the one-element array, so the test can flip it after
        // the presenter is built.
        BarcodeView view = new BarcodeView() {
            @Override public void updateTimer(long remainingMillis) {}
            @Override public void refreshBarcode() {}
            @Override public float getDensity() { return 1f; }
            @Override public boolean isSwitchChecked() { return extra[0]; }
        };
        CountdownTask countdown = new CountdownTask(view);
        BarcodePresenter presenter = new BarcodePresenter(view, countdown, card);

        // Network time is read on both sides of the push because the block may roll over between
        // the two readings; the presenter's block must match one of them.
        long before = App.getContainer().getNetworkTimeClock().getNetworkTime();
        presenter.pushRemainingTime();
        long after = App.getContainer().getNetworkTimeClock().getNetworkTime();
        long block = timeBlock(presenter);
        assertTrue(block == before / 120000 || block == after / 120000);
        // The countdown holds what is left of the current block: more than zero and at most a full
        // block.
        assertTrue(countdown.getRemainingMillis() > 0 && countdown.getRemainingMillis() <= 120000);
        // The block's end must match before + remaining within one block; e.g. before = 1000050000
        // gives block 8333, an end of 1000080000 and 30000 remaining.
        assertEquals((block + 1) * 120000, before + countdown.getRemainingMillis(), 120000 - 1);

        // Fixing the block makes the content independent of the clock.
        setTimeBlock(presenter, 1000);
        String first = presenter.buildQrContent();
        assertEquals("BMSQR_" + md5("s4lt" + card.getCardNum() + 1000) + card.getId() + "0", first);
        setTimeBlock(presenter, 1001);
        assertEquals("BMSQR_" + md5("s4lt" + card.getCardNum() + 1001) + card.getId() + "0", presenter.buildQrContent());
        assertNotEquals(first, presenter.buildQrContent());
        // Turning the switch on changes the last character to 1.
        extra[0] = true;
        assertTrue(presenter.buildQrContent().endsWith(card.getId() + "1"));
    }

    private String text(int id) {
        return ((TextView) device.current().findViewById(id)).getText().toString();
    }

    /** Reads the code image as a cashier's scanner would, on a white quiet zone. */
    private Result decodeCode() throws Exception {
        // Assumes that the code view holds a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) device.current().findViewById(R.id.code)).getDrawable()).getBitmap();
        // Adds 16 white pixels on every side, so a 200×200 code becomes a 232×232 buffer.
        int pad = 16;
        int width = bitmap.getWidth() + 2 * pad;
        int height = bitmap.getHeight() + 2 * pad;
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // Pixels with alpha below 128 become white and the others keep their colour at
                // full alpha, so transparent areas read as quiet zone.
                pixels[(y + pad) * width + x + pad] = (pixel >>> 24) < 128 ? 0xFFFFFFFF : pixel | 0xFF000000;
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader spend more effort on the rendered image.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
    }

    private static String md5(String text) throws Exception {
        // BigInteger with signum 1 reads the digest as unsigned, and %032x pads to 32 hex digits
        // with leading zeros, so a digest that starts with a zero byte is not shortened.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static long timeBlock(BarcodePresenter presenter) throws Exception {
        // timeBlock is private to the presenter, so both helpers go through reflection and fail if
        // the field is renamed.
        Field field = BarcodePresenter.class.getDeclaredField("timeBlock");
        field.setAccessible(true);
        return field.getLong(presenter);
    }

    private static void setTimeBlock(BarcodePresenter presenter, long block) throws Exception {
        Field field = BarcodePresenter.class.getDeclaredField("timeBlock");
        field.setAccessible(true);
        field.setLong(presenter, block);
    }
}
