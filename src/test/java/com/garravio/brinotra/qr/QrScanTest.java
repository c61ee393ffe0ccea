/*
 * Opens the scanner from the home header, feeds it a picture of a generated QR code through the
 * gallery picker, and checks where MainActivity goes with the text. openScanner stores the home
 * activity and the scanner request in fields. scanAndReturn then uses them to hand the scanner's
 * result to MainActivity, since the test must pass results between activities itself. pickPicture
 * is package-visible and is shared with QrPointsTest. Other tests cover a picture with no code and
 * leaving through back.
 */
package com.garravio.brinotra.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.webview.NewWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The home page's scan button: the scanner (CaptureActivity) reads a gallery picture, hands the text back with
 * result 1234 / "str", and MainActivity routes it through MultiQRUtil.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest {

	/**
	 * Set by openScanner and read by scanAndReturn and backFromScannerHandsNoText, so openScanner
	 * must run before either field is used.
	 */
	private MainActivity main;
	private IntentForResult scan;

	/** From the program's start: home page, header right (scan) → the scanner, asked for request 1234. */
	private CaptureActivity openScanner() throws Exception {
		Activity screen = TestHost.launch();
		if (screen instanceof FristLoginActivity) {
			screen = TestHost.passIntro((FristLoginActivity) screen);
		}
		main = (MainActivity) screen;
		// The scan button sits inside the header_home include, under the id new_share.
		main.findViewById(R.id.header_home).findViewById(R.id.new_share).performClick();
		scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(1234, scan.requestCode);
		TestHost.nextStarted(); // the same start, from the application's list
		return (CaptureActivity) TestHost.open(scan.intent);
	}

	/** Picks a picture of a QR code (drawn by the app's QRCode.create2DCode) from the gallery. */
	static void pickPicture(CaptureActivity capture, String text) throws Exception {
		// right_text asks the system for a chooser rather than starting the gallery directly. Its
		// answer is faked below with a file URI.
		capture.findViewById(R.id.right_text).performClick();
		IntentForResult gallery = shadowOf(capture).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
		// The code is drawn at 300 by 300 and saved as PNG, which is lossless, so the scanner
		// decodes exactly the text the test encoded.
		Bitmap bitmap = new QRCode().create2DCode(text, 300, 300);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(capture).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// Runs the looper for 200 ms so the scanner can decode the picture and set its result
		// before callers check it.
		TestHost.idle(200);
	}

	/** The scanner's answer handed to MainActivity, as the system does when it finishes. */
	private Intent scanAndReturn(String text) throws Exception {
		CaptureActivity capture = openScanner();
		pickPicture(capture, text);
		assertTrue(capture.isFinishing());
		// The scanner finishes with result code 1234 rather than RESULT_OK. MainActivity is handed
		// that same code along with the "str" text.
		assertEquals(1234, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals(text, result.getStringExtra("str"));
		shadowOf(main).receiveResult(scan.intent, 1234, result);
		TestHost.idle(500);
		// Returns whatever MainActivity started after routing the text, or null if it started
		// nothing.
		return TestHost.nextStarted();
	}

	@Test
	public void scannedShopCodeOpensThatShop() throws Exception {
		// The sid and mid query values reach the shop page as int extras 101 and 12, which the
		// page then uses to load the shop's name.
		Intent next = scanAndReturn("http://mall.example/qr?m=2002&sid=101&mid=12");
		assertEquals(ShopDetailsActivityV5.class.getName(), next.getComponent().getClassName());
		assertEquals(101, next.getIntExtra("sid", 0));
		assertEquals(12, next.getIntExtra("mid", 0));
		final Activity shop = TestHost.open(next);
		assertTrue(TestHost.waitFor(3000, () -> TestHost.texts(shop).contains("悦享咖啡")));
	}

	@Test
	public void scannedUrlOpensTheWebPage() throws Exception {
		// A URL under APP_LAPP_URL opens the web view with the whole URL, query included, as its
		// "url" extra.
		String url = Constant.APP_LAPP_URL + "event/index?id=7";
		Intent next = scanAndReturn(url);
		assertEquals(NewWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra("url"));
	}

	@Test
	public void pictureWithoutCodeKeepsScanning() throws Exception {
		CaptureActivity capture = openScanner();
		capture.findViewById(R.id.right_text).performClick();
		IntentForResult gallery = shadowOf(capture).getNextStartedActivityForResult();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.png");
		FileOutputStream out = new FileOutputStream(file);
		// An empty 200 by 200 bitmap holds no code. The scanner must toast
		// capture_activity_not_find_qr_code and stay open for another try.
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(capture).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		TestHost.idle(200);
		assertEquals(main.getString(R.string.capture_activity_not_find_qr_code), ShadowToast.getTextOfLatestToast());
		assertTrue(!capture.isFinishing());
	}

	@Test
	public void backFromScannerHandsNoText() throws Exception {
		CaptureActivity capture = openScanner();
		capture.findViewById(R.id.new_back).performClick();
		assertTrue(capture.isFinishing());
		// Back finishes with RESULT_CANCELED and no intent. Handing that to MainActivity starts
		// nothing.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		assertNull(shadowOf(capture).getResultIntent());
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		TestHost.idle(300);
		assertNull(TestHost.nextStarted());
	}
}
