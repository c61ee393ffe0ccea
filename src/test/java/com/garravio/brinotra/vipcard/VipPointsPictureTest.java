/*
 * Follows the receipt-photo path from the card home's check-in entry to the success screen. The
 * gallery answer is produced by a local content provider registered under the "media" authority.
 * That provider returns one row whose DATA column is the path of a JPEG written to the cache dir.
 * The result is fed back to the pictures screen as the chooser's result, so the screen resolves
 * the content Uri through the provider and reads the file at that path. The test then waits for
 * the upload toast and opens the next started screen.
 */
package com.garravio.brinotra.vipcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.qr.QrPointsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * V19 receipt photo for points: the VIP tab's row "签到" → QrPointsActivity's picture entry → MallVipPointsPicturesActivityV2;
 * a receipt picked from the gallery is uploaded (uploadstream/uploadimages, then UPLOAD_POINT_IMG) and the success
 * screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipPointsPictureTest {

	/** The system gallery (media store): answers the DATA column, the picked picture's file path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself. It must be set before
		 * the provider is queried.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets the same single row, whatever the Uri, projection or selection.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void galleryReceiptIsUploadedForPoints() throws Exception {
		// On the card home, checkin opens QrPointsActivity, not a VIP screen.
		Activity points = VipCardTest.tap(VipCardTest.vipTab(VipCardTest.CARD_USER), R.id.checkin);
		assertEquals(QrPointsActivity.class, points.getClass());
		// the picture entry and its hint show only while is_open_photograph_points is 1
		assertTrue(TestHost.texts(points).toString(), TestHost.texts(points).contains("上传小票照片积分"));
		assertTrue(points.findViewById(R.id.pic).isShown());
		points.findViewById(R.id.pic).performClick();
		// The picture entry starts its screen directly, so the Intent is already there without
		// waiting.
		Intent next = TestHost.nextStarted();
		assertEquals(MallVipPointsPicturesActivityV2.class.getName(), next.getComponent().getClassName());
		Activity photo = TestHost.open(next);

		// header right "相册": the gallery chooser, whose answer is a media-store picture
		photo.findViewById(R.id.new_share).performClick();
		// The gallery is asked for through a chooser started for a result, which is read back here
		// to answer it.
		IntentForResult gallery = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
		FileOutputStream out = new FileOutputStream(file);
		// A blank 300 by 400 bitmap saved as JPEG at quality 90 gives the upload a real image file
		// to read.
		Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Gallery.path = file.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		shadowOf(photo).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		// The expected text is read from the app's string resource, so the check follows the shown
		// language.
		assertTrue("toast " + ShadowToast.getTextOfLatestToast(), TestHost.waitFor(5000,
				() -> photo.getString(R.string.mall_vip_points_pictures_activity_v2_upload_success)
						.equals(ShadowToast.getTextOfLatestToast())));
		next = TestHost.nextStarted();
		assertEquals(MallVipPointsPicturesUploadSuccessActivity.class.getName(), next.getComponent().getClassName());
		Activity done = TestHost.open(next);
		assertTrue(TestHost.texts(done).contains("上传成功"));
	}
}
