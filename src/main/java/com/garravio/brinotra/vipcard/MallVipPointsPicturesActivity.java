/*
 * Runs a full-screen camera preview so the user can photograph an image and upload it for points.
 * The activity is its own surface callback, and it ties the camera's lifetime to the preview
 * surface: surfaceCreated opens the camera and applies the settings from initCamera, and
 * surfaceDestroyed releases it. The shutter button captures a JPEG, and myjpegCallback decodes and
 * rotates it into the bitmap field. It then sets takeSuccessed, which turns the left and right
 * buttons into retake and use. Use saves the bitmap to a file and uploads it through ImageUtil.
 * Retake, a camera error and every upload reply reopen the camera through reSetCamera.
 */
package com.garravio.brinotra.vipcard;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles its own surface, click and preview callbacks. myCamera is non-null only
 * between an open in surfaceCreated or reSetCamera and the next stopCamera.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MallVipPointsPicturesActivity extends BaseActivity implements
		SurfaceHolder.Callback, OnClickListener, PreviewCallback {

	/**
	 * A new dialog is made on each upload and is closed by both the response and the error
	 * listener.
	 */
	private LoadingDialog dialog;

	private SurfaceView mySurfaceView;

	private FrameLayout autoFocusArea;

	private LinearLayout photographLayout;

	private TextView qrSelect, pointsSelect, photoegraphNotice;

	private AutoFocusCallback myAutoFocusCallback = null;

	private Header header;

	private View photographLine;

	private ImageView photographBtn;

	/**
	 * Holds the rotated capture from myjpegCallback until uploadImg saves it; each new shot
	 * replaces it.
	 */
	private Bitmap bitmap;

	private View leftBt, rightBt;

	Camera myCamera;

	SurfaceHolder mySurfaceHolder;

	private ImageUtil util;

	/**
	 * The same directory and file name go to both saveBitmap and util.uploadImg, so the upload
	 * reads the file that was just written.
	 */
	private String pathName = "/Brinotra/img";

	private String imageName = "points.jpg";

	/**
	 * takeSuccessed is true from a capture until a retake or an upload reply. isFocusNow blocks a
	 * second focus marker while one is shown.
	 */
	private boolean takeSuccessed = false, isFocusNow = false;

	/**
	 * Alternates between 0 (flash off) and 1 (torch on) on each lamp click.
	 */
	private int torchState = 0;

	int m = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_points_pictures);

		util = new ImageUtil();

		init();

	}

	/**
	 * Clears the preview callback before stopping, so no frame arrives for a released camera. It
	 * then nulls the field so the null checks in surfaceCreated and reSetCamera reopen the camera;
	 * calling it twice does nothing.
	 */
	private void stopCamera() {

		if (myCamera != null) {
			myCamera.setPreviewCallback(null);
			myCamera.stopPreview();
			myCamera.release();
			myCamera = null;
		}

	}

	private void init() {

		mySurfaceView = (SurfaceView) findViewById(R.id.preview_view);

		photographLayout = (LinearLayout) findViewById(R.id.photograph_layout);

		qrSelect = (TextView) findViewById(R.id.qr_select);

		pointsSelect = (TextView) findViewById(R.id.points_select);

		photoegraphNotice = (TextView) findViewById(R.id.photoegraph_notice);

		photographBtn = (ImageView) findViewById(R.id.photograph_btn);

		photographLine = (View) findViewById(R.id.photograph_line);

		autoFocusArea = (FrameLayout) findViewById(R.id.auto_focus_area);

		leftBt = (View) findViewById(R.id.left_bt);

		rightBt = (View) findViewById(R.id.right_bt);

		header = (Header) findViewById(R.id.header);

		header.setHeaderText(R.string.mall_vip_points_pictures_activity_photograph_points);

		mySurfaceHolder = mySurfaceView.getHolder();

		// Push buffers are required for camera preview on older platform versions; newer ones
		// ignore this and set the type themselves.
		mySurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// With this callback the camera is opened only once the surface exists, in surfaceCreated.
		mySurfaceHolder.addCallback(this);

		qrSelect.setOnClickListener(this);

		autoFocusArea.setOnClickListener(this);

		mySurfaceView.setOnClickListener(this);

		photographBtn.setOnClickListener(this);

		leftBt.setOnClickListener(this);

		rightBt.setOnClickListener(this);

		header.setLeftClickListener(this);

		// Returning false leaves the touch unconsumed, so the click listener on the same area
		// still runs autoFocus after the marker is drawn.
		autoFocusArea.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				Common.println("x == " + arg1.getX() + "y == " + arg1.getY());

				addAutoFocusImg(arg1.getX(), arg1.getY());

				return false;
			}
		});
		//定制化数据
		if (Common.checkMall(this) == 185) {
			// For this one mall check, an underlined link is added to the notice that opens the
			// guide page in a web view.
			photoegraphNotice.setText(Html.fromHtml(getResources().getString(R.string.mall_vip_points_pictures_activity_photograph_clear) + "<font color=\"#DF380F\"> <u>"+getResources().getString(R.string.mall_vip_points_pictures_activity_check_selfservice_integral_guide)+"</u> </font>"));
			photoegraphNotice.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MallVipPointsPicturesActivity.this, NewWebViewActivity.class);
					// Builds the guide address from the app base URL with the current mall id as a
					// query parameter.
					String url = Constant.APP_LAPP_URL
							+ "Bonus/GetExplanation?_mid="+MallData.getMid(MallVipPointsPicturesActivity.this);
					intent.putExtra("url", url);
					intent.putExtra("title", getResources().getString(R.string.qr_points_activity_guide));
					startActivity(intent);
				}
			});
		}

	}

	/**
	 * Centres a 60dp marker on the touch point by using the point minus 30dp as its margins. With
	 * 30dp equal to 90px, a touch at (200,300) gives margins (110,210), so the marker spans
	 * 110–290 horizontally. Touches during the 1000 ms display are ignored. The timed
	 * removeAllViews clears every child of the area, then re-enables the marker.
	 */
	private void addAutoFocusImg(float x, float y) {

		if (!isFocusNow) {

			isFocusNow = true;

			ImageView autoFocusImg = new ImageView(this);

			autoFocusImg.setImageResource(R.drawable.ic_autofocus_img);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					Common.dip2px(this, 60), Common.dip2px(this, 60));

			// intValue truncates the fraction, so 200.9 becomes 200.
			int pointX = new Float(x).intValue();

			int pountY = new Float(y).intValue();

			params.setMargins(pointX - Common.dip2px(this, 30), pountY
					- Common.dip2px(this, 30), 0, 0);

			autoFocusImg.setLayoutParams(params);

			autoFocusArea.addView(autoFocusImg);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					autoFocusArea.removeAllViews();

					isFocusNow = false;
				}
			}, 1000);
		}

	}

	/**
	 * Does nothing if the camera is not open. The preview loop keeps the first listed size and the
	 * last one, then takes the wider of the two. For a list from 1920x1080 down to 176x144, the
	 * last (176) is narrower, so 1920x1080 wins; that choice is only printed here. If either list
	 * is empty, the 320/480 defaults stay.
	 */
	public void initCamera() {
		if (myCamera != null) {
			int PictureWidth = 320, PictureHeight = 480, PreviewWidth = 320, PreviewHeight = 480, firstPreviewWidth = 480, fristPreviewHeight = 320;

			List<Size> pictureSizelist = myCamera.getParameters()
					.getSupportedPictureSizes();

			List<Size> previewSizelist = myCamera.getParameters()
					.getSupportedPreviewSizes();

			for (int i = 0; i < previewSizelist.size(); i++) {
				Size size = previewSizelist.get(i);

				if (i == 0) {
					firstPreviewWidth = size.width;
					fristPreviewHeight = size.height;
				} else {
					PreviewWidth = size.width;
					PreviewHeight = size.height;
				}
			}

			if (PreviewWidth < firstPreviewWidth) {
				PreviewWidth = firstPreviewWidth;
				PreviewHeight = fristPreviewHeight;
			}

			// type records the direction of the last change in width between neighbours (1 rising,
			// -1 falling), and stays 0 when every width is equal or there is one entry.
			int type = 0;

			for (int i = 0; i < pictureSizelist.size(); i++) {

				Size size = pictureSizelist.get(i);

				if (i == 0) {
					PictureWidth = size.width;

					PictureHeight = size.height;

					type = 0;
				} else if (i > 0) {

					System.out.println(size.width + ":" + size.height);

					if (pictureSizelist.get(i).width > pictureSizelist.get(
							i - 1).width) {
						type = 1;
					} else if (pictureSizelist.get(i).width < pictureSizelist
							.get(i - 1).width) {
						type = -1;
					}
				}
			}

			// Both scans start from the small end of the list, so they pick the smallest size of
			// at least 640x480. For 2560x1920, 1280x960, 640x480, 320x240, type is -1, the scan
			// runs from the end, skips 320x240 and takes 640x480. With no match, or type 0, the
			// first listed size is kept.
			if (type != 0) {
				if (type == 1) {
					for (int i = 0; i < pictureSizelist.size(); i++) {

						Size size = pictureSizelist.get(i);

						if (size.width >= 640 && size.height >= 480) {
							PictureWidth = size.width;

							PictureHeight = size.height;

							break;
						}
					}
				} else if (type == -1) {
					for (int i = pictureSizelist.size() - 1; i >= 0; i--) {

						Size size = pictureSizelist.get(i);

						if (size.width >= 640 && size.height >= 480) {
							PictureWidth = size.width;

							PictureHeight = size.height;

							break;
						}
					}
				}
			}

			System.out.println(PictureWidth + ":" + PictureHeight);

			System.out.println(PreviewWidth + ":" + PreviewHeight);

			Parameters parameters = myCamera.getParameters();

			parameters.setPictureSize(PictureWidth, PictureHeight);

			parameters.setFocusMode("auto");

			myCamera.setParameters(parameters);

			myCamera.startPreview();

			// Turns the on-screen preview to portrait only. Captured JPEG bytes are not rotated by
			// this, which is why myjpegCallback rotates them itself.
			myCamera.setDisplayOrientation(90);

			// On any camera error, reopens the camera from scratch and asks the user to take the
			// picture again.
			myCamera.setErrorCallback(new ErrorCallback() {

				@Override
				public void onError(int error, Camera camera) {

					Common.println("error == " + error);

					reSetCamera();

					Toast.makeText(
							MallVipPointsPicturesActivity.this,
							getResources()
									.getString(
											R.string.mall_vip_points_pictures_activity_please_re_photograph),
							Toast.LENGTH_SHORT).show();
				}
			});

			// Preview frames are delivered to onPreviewFrame, which ignores them.
			myCamera.setPreviewCallback(this);
		}

	}

	/**
	 * Releases and reopens the default camera on the same surface holder. stopCamera always leaves
	 * myCamera null, so the open always runs. If setPreviewDisplay throws, the camera stays open
	 * but shows no preview and initCamera is skipped.
	 */
	private void reSetCamera() {

		stopCamera();

		if (myCamera == null) {
			myCamera = Camera.open();

			try {

				myCamera.setPreviewDisplay(mySurfaceHolder);

				initCamera();

				myCamera.startPreview();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The left and right buttons change meaning with takeSuccessed: after a capture they mean
	 * retake and use; before, left leaves for the scanner and right does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_bt) {
			if (takeSuccessed) {
				setTakePictureUnSuccessedInfo();

				Common.println(getResources().getString(
						R.string.mall_vip_points_pictures_activity_re_photograph));

				reSetCamera();
			} else {
				// Releases the camera before starting the scanner screen, since a device camera
				// can be held by only one client at a time.
				stopCamera();
				
				finish();
				
				Intent intent = new Intent(this, CaptureActivity.class);
				// Certain malls, picked by these id checks, open the scanner in points mode.
				if (TjdycUtil.isTjdycByMid(this) || CydycUtil.isCydycByMid(this)
						|| Common.getMid(this).equals("106")
						|| Common.checkMall(this) == 119) {
					intent.putExtra("isPoints", true);
				}
				startActivity(intent);
			}

		} else if (v.getId() == R.id.right_bt) {
			if (takeSuccessed)
				uploadImg();
		} else if (v.getId() == R.id.new_back)
			finish();
		else if (v.getId() == R.id.lamp) {
			if (torchState == 0) {
				Parameters parameters = myCamera.getParameters();
				parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				myCamera.setParameters(parameters);
				torchState += 1;
			} else {
				Parameters parameters = myCamera.getParameters();
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				myCamera.setParameters(parameters);
				torchState -= 1;
			}
		} else if (v.getId() == R.id.auto_focus_area) {
			// Runs a single autofocus pass; its result is ignored.
			if (myCamera != null) {
				myCamera.autoFocus(new AutoFocusCallback() {

					@Override
					public void onAutoFocus(boolean success, Camera camera) {

					}
				});
			}
		} else if (v.getId() == R.id.photograph_btn) {
			if (myCamera != null) {

				// Records the shutter tap as a user action before the capture starts.
				Common.uploadBehavior(getApplicationContext(), UserActionEnum.MallCardBonusPhotoAddBtn, getLocalClassName());
				
				// Only a JPEG callback is passed, so there is no shutter sound hook or raw data.
				// The preview stops after the capture and stays stopped until a later startPreview
				// or reSetCamera.
				myCamera.takePicture(null, null, myjpegCallback);
			}
		}
	}

	ShutterCallback mShutterCallback = new ShutterCallback() {
		public void onShutter() {

		}
	};

	PictureCallback myRawCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};

	/**
	 * Decodes in RGB_565, which uses 2 bytes per pixel instead of ARGB_8888's 4 and so halves the
	 * bitmap's memory. It rotates by 90 degrees with filtering to match the portrait preview and
	 * recycles the unrotated decode once the copy exists.
	 */
	PictureCallback myjpegCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inPreferredConfig = Bitmap.Config.RGB_565;

			Bitmap originalImg = BitmapFactory.decodeByteArray(data, 0, data.length,
					options);

			Matrix matrix = new Matrix();

			matrix.preRotate(90);

			bitmap = Bitmap.createBitmap(originalImg, 0, 0, originalImg.getWidth(), originalImg.getHeight(),
					matrix, true);

			setTakePictureSuccessedInfo();

			originalImg.recycle();

		}
	};

	/**
	 * Turns the screen into confirm mode: new labels, icons removed, shutter row hidden and
	 * divider shown. takeSuccessed is set last.
	 */
	private void setTakePictureSuccessedInfo() {
		photoegraphNotice.setText(getResources().getString(
				R.string.mall_vip_points_pictures_activity_photograph_need_clear));

		qrSelect.setText(getResources().getString(R.string.mall_vip_points_pictures_activity_re_photograph));

		qrSelect.setCompoundDrawables(null, null, null, null);

		pointsSelect.setText(getResources().getString(
				R.string.mall_vip_points_pictures_activity_use_picture));

		pointsSelect.setCompoundDrawables(null, null, null, null);

		photographLayout.setVisibility(View.GONE);

		photographLine.setVisibility(View.VISIBLE);

		takeSuccessed = true;
	}

	/**
	 * Undoes confirm mode. The icons are restored with their intrinsic bounds so they get a size
	 * when set.
	 */
	private void setTakePictureUnSuccessedInfo() {
		photoegraphNotice.setText(getResources().getString(
				R.string.mall_vip_points_pictures_activity_photograph_clear));

		qrSelect.setText(getResources().getString(R.string.mall_vip_points_pictures_activity_scan_code_points));

		qrSelect.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.drawable.ic_qr_white), null, null);

		pointsSelect.setText(getResources().getString(
				R.string.mall_vip_points_pictures_activity_photograph_points));

		pointsSelect.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.drawable.ic_poster_red), null, null);

		photographLayout.setVisibility(View.VISIBLE);

		photographLine.setVisibility(View.GONE);

		takeSuccessed = false;
	}

	/**
	 * Shows a cancellable progress dialog; cancelling restarts the preview, which stopped after
	 * takePicture. The bitmap is written to disk before the upload, which sends that file under
	 * the field name "p".
	 */
	private void uploadImg() {

		dialog = new LoadingDialog();
		
		dialog.progressDialogShowIsCancelable(this, getResources().getString(R.string.mall_vip_points_pictures_activity_picture_uploading),
				new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.progressDialogDismiss();
				
				myCamera.startPreview();
				
			}
		});
		
		ImageUtil.saveBitmap(bitmap, pathName, imageName);
		
		util.uploadImg(this, pathName, imageName, "p", Constant.UPLOAD_POINT_IMG,
				new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						
						dialog.progressDialogClose();
						
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(arg0);
							
							Common.println("jsonObject:"+jsonObject);
							
							// A result of 1 opens the success screen. Any other result goes
							// straight back to shooting mode. Both branches reopen the camera for
							// the next shot.
							if(CheckCallback.checkHttpResult(MallVipPointsPicturesActivity.this, jsonObject) == 1){
								
								setTakePictureUnSuccessedInfo();
								reSetCamera();
								
								Intent intent = new Intent(MallVipPointsPicturesActivity.this, MallVipPointsPicturesUploadSuccessActivity.class);
								
								startActivity(intent);
								
							}else{
								setTakePictureUnSuccessedInfo();
								reSetCamera();
							}
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network error only closes the dialog. takeSuccessed stays true, so the
						// user can press use again to retry.
						dialog.progressDialogClose();
					}
				});
	}

	/**
	 * Each surface change starts an autofocus pass. Only a successful focus reruns initCamera,
	 * which reapplies the picture size and focus mode and restarts the preview.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		System.out.println("surfaceChanged:" + width + ":height:" + height);

		myCamera.autoFocus(new AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				Common.println("autoFocus:success:" + success);

				if (success) {
					initCamera();
				}

			}
		});

	}

	/**
	 * Opens the camera only when none is held, so a surface recreated while the camera is still
	 * open does not open it twice.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		System.out.println("surfaceCreated:");

		if (myCamera == null) {

			myCamera = Camera.open();

			try {

				myCamera.setPreviewDisplay(mySurfaceHolder);

				initCamera();

				myCamera.startPreview();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releasing here ties the camera to the surface's lifetime. A new surface reopens it through
	 * surfaceCreated.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		stopCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
	}
}
