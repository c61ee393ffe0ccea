/*
 * Scans a QR code or barcode, either from live camera frames or from a picture chosen in the
 * album, and returns the decoded text to the caller. The camera is opened only when both a live
 * preview surface exists and the activity is resumed: hasSurface and the onResume/surfaceCreated
 * pair coordinate this, and onPause always releases it. Frames arrive one at a time through a
 * one-shot callback. Each frame is rotated, decoded, and either ends the activity with a result or
 * re-arms the callback for the next frame.
 */
package com.garravio.brinotra.qr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.vipcard.MallVipPointsPicturesActivity;
import com.garravio.brinotra.widget.header.Header;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 	功    能：扫描二维码/条码（相机预览或相册图片）。
 * 	识别到时以结果码 1234 返回，文字放在 extra "str"；返回键不带结果。
 * 	extra isPoints 为 true 时可以切到拍小票积分。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {

	/** 扫码结果码 */
	public static final int QR = 1234;
	/** 从相册选二维码图片的请求码 */
	private static final int REQUEST_CODE = 234;

	private Header header;
	private SurfaceView surfaceView;
	/**
	 * Non-null only while the camera is open; closeCamera relies on it being null otherwise.
	 */
	private Camera camera;
	/** 预览的 surface 是否已建好 */
	private boolean hasSurface = false;
	/**
	 * Comes from the isPoints extra and decides whether the receipt-points switch is shown and
	 * clickable.
	 */
	private boolean isPoints = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_merge_scan);
		isPoints = getIntent().getBooleanExtra("isPoints", false);
		header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.capture_activity_qr_code);
		header.setRightText(R.string.capture_activity_photo_album);
		header.setLeftClickListener(this);
		header.setRightTextClickListener(this);
		TextView pointsSelect = (TextView) findViewById(R.id.points_select);
		// 拍照积分模式：可以切到拍小票积分
		if (isPoints) {
			pointsSelect.setVisibility(View.VISIBLE);
			pointsSelect.setOnClickListener(this);
		} else {
			pointsSelect.setVisibility(View.GONE);
		}
		surfaceView = (SurfaceView) findViewById(R.id.capture_preview);

		// 扫描线在取景框内上下来回移动
		ImageView scanLine = (ImageView) findViewById(R.id.capture_scan_line);
		// X stays fixed. Y moves from the top of the parent to 90% of its height, and REVERSE mode
		// brings it back, each pass taking 1500 ms, forever.
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
		animation.setDuration(1500);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setInterpolator(new LinearInterpolator());
		scanLine.setAnimation(animation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = surfaceView.getHolder();
		if (hasSurface) {
			// 暂停后 surface 还在，不会再回调 surfaceCreated，在这里打开相机
			openCamera(holder);
		} else {
			// First resume: the camera is opened later in surfaceCreated, because
			// setPreviewDisplay needs a live surface.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing the camera on every pause frees it for other apps; onResume opens it again.
		closeCamera();
	}

	/**
	 * Opens the default camera, binds it to the surface, rotates the on-screen preview for
	 * portrait, and asks for exactly one frame.
	 */
	private void openCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// Rotates only what is displayed; the frame bytes given to onPreviewFrame stay
			// landscape, which is why that method rotates them itself.
			camera.setDisplayOrientation(90);
			camera.startPreview();
			// A one-shot callback rather than a continuous one, so the next frame is delivered
			// only after the current decode has finished.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// 没有相机或不能使用相机时只能从相册选图
			e.printStackTrace();
			// Releases a camera that opened but failed in a later step, leaving camera null.
			closeCamera();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps a repeated surfaceCreated from opening the camera a second time.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for a new surface instead of opening the camera on a
		// dead one.
		hasSurface = false;
	}

	/**
	 * 预览的一帧（NV21）：识别不到就等下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Dimensions of the NV21 frame. Its first width*height bytes are the luminance plane, the
		// only part that is decoded.
		Camera.Size size = camera.getParameters().getPreviewSize();
		int width = size.width;
		int height = size.height;
		// 竖屏预览时画面是横的：把亮度平面顺时针转 90 度，横放在屏幕上的条码才能读出
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Source pixel (x, y) lands at row x, column height-1-y of an image height pixels
				// wide. Example for a 4x2 frame: (0,0) goes to index 1 and (3,1) to index 6.
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		// Width and height are swapped to match the rotated buffer; the crop is the whole frame,
		// and the image is not mirrored.
		String result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
		if (result != null) {
			handleDecode(result);
		} else {
			// Nothing was found, so the next single frame is requested and the scan loop
			// continues.
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * 识别二维码和一维条码，识别不到时返回 null
	 */
	private String decode(LuminanceSource source) {
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		// TRY_HARDER trades speed for accuracy. With no list of formats given, MultiFormatReader
		// tries every format it supports.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	/**
	 * 识别相册里的图片，图片高度先缩到 800 像素左右
	 */
	private String decodePicture(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// The sample size is the integer ratio of the height to 800, at least 1. For example,
			// a photo 1600 pixels tall gives 2 and decodes 800 tall, while a 700-pixel photo gives
			// 1 and keeps its full size.
			options.inSampleSize = Math.max(1, options.outHeight / 800);
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap == null) {
				// Undecodable image data ends up here and is reported to the user just like an
				// image without a code.
				return null;
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			// Album pixels are passed unrotated, unlike camera frames.
			return decode(new RGBLuminanceSource(width, height, pixels));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 识别成功：结果码 QR，文字放在 "str"
	 */
	private void handleDecode(String result) {
		Common.println("resultString====" + result);
		Intent intent = new Intent();
		intent.putExtra("str", result);
		// The result is set before finish so that the code and extra reach the caller's
		// onActivityResult.
		setResult(QR, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.right_text) {
			// 从相册选二维码图片
			Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			innerIntent.setType("image/*");
			startActivityForResult(Intent.createChooser(innerIntent,
					getResources().getString(R.string.capture_activity_choose_qr_code_picture)), REQUEST_CODE);
		} else if (v.getId() == R.id.points_select) {
			// 切到拍小票积分，那里的左键再回到扫码
			startActivity(new Intent(this, MallVipPointsPicturesActivity.class));
			// Finishing here means the points screen replaces this one rather than stacking on top
			// of it.
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick with data is decoded. Cancelling the chooser does nothing, and
		// the camera scan resumes through onResume.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			String result = decodePicture(data.getData());
			if (result != null) {
				handleDecode(result);
			} else {
				Toast.makeText(this, R.string.capture_activity_not_find_qr_code, Toast.LENGTH_LONG).show();
			}
		}
	}
}
