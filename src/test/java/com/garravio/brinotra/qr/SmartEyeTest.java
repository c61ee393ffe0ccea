/*
 * Drives the smart-eye screen under Robolectric. Each test launches the app, opens the screen
 * through StartActivityUtil with the SMART_EYE type, feeds the camera one grey preview frame and a
 * successful focus, then checks the result panel. JpegYuvImage replaces YuvImage's JPEG encoding
 * with a pure-Java NV21 conversion, so the cropped frame can be encoded in the JVM before the
 * server's answer appears. The two tests differ in the external storage state set before
 * focusedEye runs. The second test checks that, with storage unmounted, the frame is written under
 * the app's files directory.
 */
package com.garravio.brinotra.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The home item "智眼": a focused camera frame is cut to its centre, uploaded, and the server's reading
 * (GET_PHOTO_INFO) is shown; "rescan" hides it again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SmartEyeTest.JpegYuvImage.class)
public class SmartEyeTest {

	/** Robolectric's YuvImage cannot encode JPEG (compressToJpeg answers false): encode the NV21 frame here. */
	@Implements(YuvImage.class)
	public static class JpegYuvImage {
		/**
		 * The YuvImage being shadowed; its getters supply the NV21 bytes and the full frame width
		 * and height used for indexing.
		 */
		@RealObject
		private YuvImage real;

		@Implementation
		protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
			// The frame is NV21: a width×height luma plane, followed by one interleaved V/U plane
			// at half resolution in both directions.
			byte[] yuv = real.getYuvData();
			int width = real.getWidth();
			int height = real.getHeight();
			// Only the requested rect is converted, so the bitmap has the rect's size rather than
			// the frame's.
			int[] pixels = new int[rect.width() * rect.height()];
			for (int y = rect.top; y < rect.bottom; y++) {
				for (int x = rect.left; x < rect.right; x++) {
					int luma = yuv[y * width + x] & 0xff;
					// Index of the V/U pair shared by a 2×2 pixel block: each chroma row is width
					// bytes and covers two luma rows, and (x / 2) * 2 keeps the even byte. For
					// example, with width 4, height 2 and pixel (3,1): 8 + 0*4 + 1*2 = 10, so V is
					// at 10 and U at 11.
					int uv = width * height + (y / 2) * width + (x / 2) * 2;
					// NV21 stores V before U, both centred on 128. The all-128 frame from
					// focusedEye therefore gives u = v = 0 and a plain grey pixel of luma 128.
					int v = (yuv[uv] & 0xff) - 128;
					int u = (yuv[uv + 1] & 0xff) - 128;
					// Standard BT.601 full-range YUV to RGB coefficients; clamp keeps each channel
					// within 0..255.
					int r = clamp(luma + 1.402f * v);
					int g = clamp(luma - 0.344f * u - 0.714f * v);
					int b = clamp(luma + 1.772f * u);
					// Packs an opaque ARGB pixel; subtracting rect.top and rect.left makes the
					// crop start at index 0 of the array.
					pixels[(y - rect.top) * rect.width() + x - rect.left] = 0xff000000 | (r << 16) | (g << 8) | b;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
			// Returns whatever Bitmap.compress reports, so the caller sees false if encoding
			// fails.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		}

		private static int clamp(float value) {
			// Rounds to the nearest integer and pins the result to 0..255; for example, 128 +
			// 1.402*127 ≈ 306 becomes 255.
			return Math.max(0, Math.min(255, Math.round(value)));
		}
	}

	@Test
	public void focusedFrameShowsTheServersReading() throws Exception {
		// Set before focusedEye runs, because that call opens the screen and drives the capture
		// that writes the frame.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final SmartEyeActivity eye = focusedEye();

		final TextView content = (TextView) eye.findViewById(R.id.content_txt);
		// The panel appears only after the upload round trip, so the test polls for up to five
		// seconds instead of asserting at once.
		assertTrue(TestHost.waitFor(5000, () -> eye.findViewById(R.id.content_lay).isShown()));
		assertEquals("识别结果：示例店铺 满200减20", content.getText().toString());

		// Rescan must both hide the panel and empty the text, so no earlier reading stays behind.
		eye.findViewById(R.id.rescan).performClick();
		assertTrue(!eye.findViewById(R.id.content_lay).isShown());
		assertEquals("", content.getText().toString());
	}

	@Test
	public void withoutExternalStorageTheFrameIsKeptInTheAppsFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		final SmartEyeActivity eye = focusedEye();

		assertTrue(TestHost.waitFor(5000, () -> eye.findViewById(R.id.content_lay).isShown()));
		// A non-zero length shows the JPEG was actually written, which depends on the JpegYuvImage
		// encoding.
		assertTrue(new File(eye.getFilesDir(), "Brinotra/smarteye/photo.jpg").length() > 0);
	}

	/** Opens 智眼 from the home item and lets the camera deliver one frame and focus on it. */
	private static SmartEyeActivity focusedEye() throws Exception {
		// A fresh start may land on the intro screen, which is passed first so the dispatch runs
		// from the main screen.
		Activity main = TestHost.launch();
		if (main instanceof FristLoginActivity) {
			main = TestHost.passIntro((FristLoginActivity) main);
		}
		// Opening goes through the same JSON type dispatch the home items use; the empty listener
		// ignores sign-in completion.
		new StartActivityUtil(main).startActivity(new JSONObject().put("type", HomeWidgetUtil.SMART_EYE),
				new StartActivityUtil.SignSuccessLinstener() {
					@Override
					public void onSignSuccess() {
					}
				});
		// Robolectric only records started intents, so the intent is checked and then opened by
		// hand.
		Intent next = TestHost.nextStarted();
		assertEquals(SmartEyeActivity.class.getName(), next.getComponent().getClassName());
		final SmartEyeActivity eye = (SmartEyeActivity) TestHost.open(next);

		// The system lays out the preview surface; the camera then delivers a frame and focuses.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) eye.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// Robolectric never lays out the SurfaceView itself, so each registered callback is
			// told of a 720×1280 surface by hand before eye.myCamera is read.
			callback.surfaceChanged(holder, 0, 720, 1280);
		}
		Camera camera = eye.myCamera;
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 needs 1.5 bytes per pixel (640×480 gives 460800 bytes). Filling with 128 makes a
		// uniform grey frame with neutral chroma.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		shadowOf(camera).invokePreviewCallback(frame);
		// The delivered frame must have led the screen to ask for autofocus; only then is the
		// focus result sent back.
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		// A successful focus is what sends the frame on to be cut and uploaded.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		return eye;
	}
}
