/*
 * Runs a portrait camera screen that captures a photo, or takes one from the gallery, and uploads
 * it to the points-image endpoint. surfaceCreated opens the camera and initCamera configures it;
 * stopCamera releases it, and reSetCamera reopens it after a retake, a camera error or an upload
 * result. The JPEG callback and the gallery worker thread both leave the processed image in the
 * shared bitmap field, which uploadImg saves to a fixed file and sends. The takeSuccessed flag
 * switches the left and right buttons between leave/none and retake/upload. The upload result
 * sends the user to the success screen, to a register-or-bind screen, or back to capturing.
 */
package com.garravio.brinotra.vipcard;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.qr.QrPointsActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.zbar.lib.decode.Utils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(14)
public class MallVipPointsPicturesActivityV2 extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, Camera.PreviewCallback{
	/**
	 * Created while the activity is constructed, so it runs on that thread; the gallery worker
	 * thread posts PHOTO here so that uploadImg, which shows a dialog and changes views, does not
	 * run on the worker thread.
	 */
	Handler mHandler = new Handler(){  
		@Override  
		public void handleMessage(Message msg) {  
			switch (msg.what) {  
			case PHOTO:  
				uploadImg();
				break;  
			default:  
				break;  
			}  
		} 
	};
	/**
	 * PHOTO is the only message mHandler acts on; REQUEST_CODE tags the gallery chooser so
	 * onActivityResult can recognise its result.
	 */
	private final static int PHOTO = 2; 
	private final static int REQUEST_CODE = 234;
	private Header header;
	private LoadingDialog dialog;
	private SurfaceView mySurfaceView;
	private LinearLayout photographLayout;
	private TextView qrSelect;
	private TextView pointsSelect;
	private TextView photoegraphNotice;
	private ImageView photographBtn;
	SurfaceHolder mySurfaceHolder;
	private FrameLayout autoFocusArea;
	Camera myCamera;
	private View photographLine;
	private View rightBt;
	private View leftBt;
	private ImageUtil util;
	private Camera.AutoFocusCallback myAutoFocusCallback = null;
	/**
	 * Latest processed image, written by the JPEG callback or the gallery thread and read by
	 * uploadImg; each new capture or pick replaces it.
	 */
	private Bitmap bitmap;

	/**
	 * Every upload first writes the image to this same path and name, so each save replaces the
	 * previous file.
	 */
	private String pathName = "/Brinotra/img";
	private String imageName = "points.jpg";
	/**
	 * True from a capture until its retake or upload result; onClick uses it to decide what
	 * left_bt and right_bt do.
	 */
	private boolean takeSuccessed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_points_pictures_v2);
		util = new ImageUtil();
		init();
	}
	
	/**
	 * Clears the preview callback before stopping and releasing so no more frames reach a released
	 * camera; nulling the field is what lets surfaceCreated and reSetCamera open a new one. Does
	 * nothing when no camera is held.
	 */
	private void stopCamera(){
		if(myCamera != null){
			myCamera.setPreviewCallback(null);
				
			myCamera.stopPreview();
			myCamera.release();
			myCamera=null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init(){
		mySurfaceView = (SurfaceView)findViewById(R.id.preview_view);
		photographLayout = (LinearLayout)findViewById(R.id.photograph_layout);
		qrSelect = (TextView)findViewById(R.id.qr_select);
		pointsSelect = (TextView)findViewById(R.id.points_select);
		photoegraphNotice = (TextView)findViewById(R.id.photoegraph_notice);
		photographBtn = (ImageView)findViewById(R.id.photograph_btn);
		photographLine = findViewById(R.id.photograph_line);
		autoFocusArea = (FrameLayout)findViewById(R.id.auto_focus_area);
		leftBt = findViewById(R.id.left_bt);
		rightBt = findViewById(R.id.right_bt);
		header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.mall_vip_points_pictures_activity_v2_photograph_points);
		header.setRightText(R.string.mall_vip_points_pictures_activity_v2_album);

		mySurfaceHolder = mySurfaceView.getHolder();
		// The push-buffers type lets the camera draw into this surface on older platform versions;
		// registering the callback makes surface creation open the camera.
		mySurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mySurfaceHolder.addCallback(this);

		qrSelect.setOnClickListener(this);
		autoFocusArea.setOnClickListener(this);
		mySurfaceView.setOnClickListener(this);
		photographBtn.setOnClickListener(this);
		leftBt.setOnClickListener(this);
		rightBt.setOnClickListener(this);
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
		
		// Returning false leaves the touch unconsumed so the area's click listener still runs and
		// starts an autofocus; this listener only draws the focus marker.
		autoFocusArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Common.println("x == " + event.getX() + "y == " + event.getY());
				addAutoFocusImg(event.getX(), event.getY());
				return false;
			}
		});
	}
	
	private boolean isFocusNow = false;

	/**
	 * Draws a 60 dp marker centred on the touch by offsetting its top-left margin by 30 dp; at
	 * density 2 a touch at (200, 300) gives margins (140, 240). isFocusNow ignores further touches
	 * until the marker is removed 1000 ms later, and removeAllViews clears every child of the
	 * area, not just this marker.
	 */
	private void addAutoFocusImg(float x, float y){
		if(!isFocusNow){
			isFocusNow = true;//防止多次添加
			ImageView autoFocusImg = new ImageView(this);
			autoFocusImg.setImageResource(R.drawable.ic_autofocus_img);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Common.dip2px(this, 60), Common.dip2px(this, 60));

			int pointX = new Float(x).intValue(); //根据手指输入的触发点
			int pountY  = new Float(y).intValue();//根据手指输入的触发点

			params.setMargins(pointX - Common.dip2px(this, 30), pountY - Common.dip2px(this, 30), 0, 0);//找到手指输入的触发点，就会显示在对应的位置，实时跟着手走
			autoFocusImg.setLayoutParams(params);
			autoFocusArea.addView(autoFocusImg);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					autoFocusArea.removeAllViews();
					isFocusNow = false;
				}
			}, 1000);
		}
	}

	/**
	 * Does nothing without an open camera. It applies the chosen picture size and auto focus mode,
	 * starts the preview and turns the display 90 degrees for portrait; the 320/480 defaults
	 * survive only when the size lists are empty.
	 */
	public void initCamera() {
		if (null != myCamera) {
			int PictureWidth = 320;
			int PictureHeight = 480;
			int PreviewWidth = 320;
			int PreviewHeight = 480;
			int FirstPreviewWidth = 480;
			int FristPreviewHeight = 320;

			List<Camera.Size> PictureSizelist = myCamera.getParameters().getSupportedPictureSizes();
			List<Camera.Size> previewSizelist = myCamera.getParameters().getSupportedPreviewSizes();
			int i = 0;
			// Keeps the first and last supported preview sizes; the last wins unless its width is
			// smaller than the first's.
			for (i = 0; i < previewSizelist.size(); i++) {
				Camera.Size s = previewSizelist.get(i);
				if (i == 0) {
					FirstPreviewWidth = s.width;
					FristPreviewHeight = s.height;
				} else {
					PreviewWidth = s.width;
					PreviewHeight = s.height;
				}
			}

			if (PreviewWidth < FirstPreviewWidth) {
				PreviewWidth = FirstPreviewWidth;
				PreviewHeight = FristPreviewHeight;
			}

			// flag ends up describing the last adjacent pair whose widths differ: 1 for ascending,
			// -1 for descending, 0 when there is one size or all widths match, in which case the
			// first size is kept.
			int flag = 0;
			for (i = 0; i < PictureSizelist.size(); i++) {
				Camera.Size s = PictureSizelist.get(i);
				if (i == 0) {
					PictureWidth = s.width;
					PictureHeight = s.height;
					flag = 0;
				} else if (i > 0) {
					System.out.println(s.width + ":" + s.height);
					if (PictureSizelist.get(i).width > PictureSizelist.get(i - 1).width) {
						flag = 1;
					} else if (PictureSizelist.get(i).width < PictureSizelist.get(i - 1).width) {
						flag = -1;
					}
				}
			}
			// Both scans start at the small end, so they pick the smallest size of at least
			// 640x480: for 320x240, 640x480, 1280x960 (flag 1) or the reverse order (flag -1) the
			// result is 640x480. If none qualifies, the first entry stays.
			if (flag != 0) {
				if (flag == 1) {
					for (i = 0; i < PictureSizelist.size(); i++) {
						Camera.Size s = PictureSizelist.get(i);
						if (s.width >= 640 && s.height >= 480) {
							PictureWidth = s.width;
							PictureHeight = s.height;
							break;
						}
					}
				} else if (flag == -1) {
					for (i = PictureSizelist.size() - 1; i >= 0; i--) {
						Camera.Size s = PictureSizelist.get(i);
						if (s.width >= 640 && s.height >= 480) {
							PictureWidth = s.width;
							PictureHeight = s.height;
							break;
						}
					}
				}
			}

			System.out.println(PictureWidth + ":" + PictureHeight);
			System.out.println(PreviewWidth + ":" + PreviewHeight);

			Camera.Parameters parameters = myCamera.getParameters();

			parameters.setPictureSize(PictureWidth, PictureHeight);
			parameters.setFocusMode("auto");

			myCamera.setParameters(parameters);
			myCamera.startPreview();
			// Only the on-screen preview is rotated; captured JPEG data is rotated separately in
			// myjpegCallback.
			myCamera.setDisplayOrientation(90);
			// On a camera error the camera is closed and reopened through reSetCamera and the user
			// is asked to take the photo again.
			myCamera.setErrorCallback(new Camera.ErrorCallback() {
				@Override
				public void onError(int error, Camera camera) {
					Common.println("error == " + error);
					reSetCamera();
					Toast.makeText(MallVipPointsPicturesActivityV2.this, getResources()
							.getString(R.string.mall_vip_points_pictures_activity_v2_please_re_photograph),
							Toast.LENGTH_SHORT).show();
				}
			});
			myCamera.setPreviewCallback(this);
		}
	}

	/**
	 * stopCamera leaves the field null, so a new camera is opened here every time; initCamera
	 * already starts the preview before the second startPreview. If setPreviewDisplay throws, the
	 * exception is only printed and the camera stays open without a preview.
	 */
	private void reSetCamera(){
		stopCamera();
		
		if(myCamera == null){
			myCamera = Camera.open();

			//以SurfaceHolder为参数
			try {
				myCamera.setPreviewDisplay(mySurfaceHolder);
				initCamera();
				myCamera.startPreview();
			}
			catch (IOException e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// With a photo pending, the left button discards it and restarts the camera; otherwise it
		// releases the camera and leaves for the QR points screen.
		if(v.getId() == R.id.left_bt){
			if(takeSuccessed){
				setTakePictureUnSuccessedInfo();
				Common.println(getResources().getString(R.string.mall_vip_points_pictures_activity_v2_re_photograph));
				reSetCamera();
			}else{
				stopCamera();
				finish();
				Intent intent = new Intent(this, QrPointsActivity.class);
				// For the malls matched by these checks, the QR screen is opened in points mode
				// through the isPoints extra.
				if(TjdycUtil.isTjdycByMid(this) || CydycUtil.isCydycByMid(this) || Common.getMid(this).equals("106")
						|| Common.checkMall(this) == 119){
					intent.putExtra("isPoints", true);
				}
				startActivity(intent);
			}
		}else if(v.getId() == R.id.right_bt){
			// Upload runs only when a capture is pending; the retake and confirm labels are hidden
			// and the capture layout shown while the request runs.
			if (takeSuccessed) {
				uploadImg();
				qrSelect.setVisibility(View.GONE);
				pointsSelect.setVisibility(View.GONE);
				photographLayout.setVisibility(View.VISIBLE);
			}
		}else if (v.getId() == R.id.new_back) {
			finish();
		}else if(v.getId() == R.id.new_share){
			// The picked gallery image is uploaded straight away, without the retake/confirm step
			// a camera capture gets.
			photo();
		}else if (v.getId() == R.id.lamp) {
			//闪光灯开关
			if (flashState == 0) {
				Camera.Parameters parameters = myCamera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				myCamera.setParameters(parameters);
				flashState += 1;
			} else {
				Camera.Parameters parameters = myCamera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				myCamera.setParameters(parameters);
				flashState -= 1;
			}
		}else if(v.getId() == R.id.auto_focus_area){
			// The focus result is ignored; this click only asks the camera to refocus.
			if (myCamera != null){
				myCamera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						
					}
				});
			}
		}else if (v.getId() == R.id.photograph_btn) {
			// 拍照
			if (myCamera != null) {
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MallCardBonusPhotoAddBtn,
						getLocalClassName());
				// Only a JPEG callback is passed. The camera stops its preview after capture,
				// which is why a retake or an upload result reopens it through reSetCamera.
				myCamera.takePicture(null, null, myjpegCallback);
			}
		}
	}

	private int flashState = 0;

	Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	//图像数据生成完毕调用的方法
	Camera.PictureCallback myRawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	/**
	 * Decodes as RGB_565, two bytes per pixel instead of four, rotates 90 degrees to match the
	 * portrait preview, passes the result through ImageUtil.comp and switches the screen to the
	 * retake/confirm state. The unrotated decode is recycled once the rotated copy exists.
	 */
	Camera.PictureCallback myjpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap originalImg = BitmapFactory.decodeByteArray(data, 0,
					data.length, options);
			// 旋转为竖屏
			Matrix matrix = new Matrix();
			matrix.preRotate(90);
			bitmap = Bitmap.createBitmap(originalImg, 0, 0,
					originalImg.getWidth(), originalImg.getHeight(), matrix,
					true);
			bitmap = ImageUtil.comp(bitmap, 50);
			setTakePictureSuccessedInfo();
			originalImg.recycle();
		}
	};

	/**
	 * Reuses qrSelect and pointsSelect as the retake and confirm-upload labels, dropping their
	 * icons, and hides the capture controls.
	 */
	private void setTakePictureSuccessedInfo(){
		photoegraphNotice.setText(getResources().getString(R.string.mall_vip_points_pictures_activity_v2_photograph_need_clear));
		qrSelect.setText(getResources().getString(R.string.mall_vip_points_pictures_activity_v2_re_photograph));
		qrSelect.setVisibility(View.VISIBLE);
		qrSelect.setCompoundDrawables(null, null, null, null);
		pointsSelect.setText(getResources().getString(R.string.mall_vip_points_pictures_activity_v2_confirm_upload));
		pointsSelect.setVisibility(View.VISIBLE);
		pointsSelect.setCompoundDrawables(null, null, null, null);
		photographLayout.setVisibility(View.GONE);
		photographLine.setVisibility(View.GONE);
		takeSuccessed = true;
	}

	/**
	 * Restores the capture state: the two labels get their icons back but stay hidden, and the
	 * capture layout is shown again.
	 */
	private void setTakePictureUnSuccessedInfo(){
		photoegraphNotice.setText(getResources().getString(R.string.mall_vip_points_pictures_activity_v2_photograph_clear));
		qrSelect.setVisibility(View.GONE);
		qrSelect.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.ic_qr_white), null, null);
		pointsSelect.setVisibility(View.GONE);
		pointsSelect.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.ic_poster_red), null, null);
		photographLayout.setVisibility(View.VISIBLE);
		photographLine.setVisibility(View.GONE);
		takeSuccessed = false;
	}

	int httpResult = 0;
	/**
	 * Shows a cancelable loading dialog whose cancel action restarts the preview, then saves and
	 * uploads bitmap. Result 1 resets the screen and camera and opens the success screen; 14108
	 * opens the register-or-bind screen in register mode, the V2 one unless ReleaseConfig reports
	 * the old login; any other result or a network error resets the screen and camera. A response
	 * that is not JSON only prints the exception after the dialog closes.
	 */
	private void uploadImg(){
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this, getResources().getString(
				R.string.mall_vip_points_pictures_activity_v2_picture_uploading), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.progressDialogDismiss();
				myCamera.startPreview();
			}
		});
		// The upload reads the image from disk, so it must be saved before util.uploadImg is
		// called.
		ImageUtil.saveBitmap(bitmap, pathName, imageName);
		util.uploadImg(MallVipPointsPicturesActivityV2.this, pathName, imageName, "p",
				Constant.UPLOAD_POINT_IMG, new Response.Listener<String>() {
					@Override
					public void onResponse(String obj) {
						dialog.progressDialogClose();
						try {
							JSONObject jsonObject = new JSONObject(obj);
							Common.println("jsonObject:" + jsonObject);
							// 检查网络返回code
							int httpResult = CheckCallback.checkHttpResult(MallVipPointsPicturesActivityV2.this,
									jsonObject);
							if (httpResult == 1) {
								Toast.makeText(MallVipPointsPicturesActivityV2.this, getResources().getString(
										R.string.mall_vip_points_pictures_activity_v2_upload_success), Toast.LENGTH_LONG).show();
								setTakePictureUnSuccessedInfo();
								reSetCamera();
								Intent intent = new Intent(MallVipPointsPicturesActivityV2.this, MallVipPointsPicturesUploadSuccessActivity.class);
								startActivity(intent);
							} else if (httpResult == 14108) {
								if(ReleaseConfig.isOldLogin(MallVipPointsPicturesActivityV2.this)){
									Intent intent = new Intent(MallVipPointsPicturesActivityV2.this, MallVipRegisterOrBindActivity.class);
									intent.putExtra("isRegister", true);
									startActivityForResult(intent, 500);
								}else{
									Intent intent = new Intent(MallVipPointsPicturesActivityV2.this, MallVipRegisterOrBindActivityV2.class);
									intent.putExtra("isRegister", true);
									startActivityForResult(intent, 500);
								}
							} else {
								setTakePictureUnSuccessedInfo();
								reSetCamera();
							}
						}
						catch (JSONException e){
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error){
						dialog.progressDialogClose();
						setTakePictureUnSuccessedInfo();
						reSetCamera();
					}
				});
	}

	/**
	 * Once the surface has a size, an autofocus is requested and, only if it succeeds, initCamera
	 * reapplies the settings and restarts the preview.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		System.out.println("surfaceChanged:" + width + ":height:" + height);
		
		myCamera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				Common.println("autoFocus:success:" + success);
				if(success){
					initCamera();
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreated:");
		if(myCamera == null){
			myCamera = Camera.open();
			try {
				myCamera.setPreviewDisplay(mySurfaceHolder);
				initCamera();
				myCamera.startPreview();
			}
			catch (IOException e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing here lets the next surfaceCreated, such as after returning to the screen, open
		// the camera again.
		stopCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

	}

	/**
	 * Before API 19 the chooser uses ACTION_GET_CONTENT, afterwards the document picker action;
	 * the result comes back to onActivityResult under REQUEST_CODE.
	 */
	private void photo() {
		Intent innerIntent = new Intent();
		if (Build.VERSION.SDK_INT < 19) {
			innerIntent.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			innerIntent.setAction("android.intent.action.OPEN_DOCUMENT");
		}

		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, getResources().getString(
				R.string.mall_vip_points_pictures_activity_v2_choose_picture));
		startActivityForResult(wrapperIntent, REQUEST_CODE);
	}

	/**
	 * 获取系统图片
	 */
	public void downImgByPhoto(final Intent data) {
		// Runs off the main thread: resolves the picked Uri through the MediaStore DATA column,
		// falling back to Utils.getPath when that column is null, reads and compresses the image
		// into bitmap and posts PHOTO so the upload starts via mHandler. With no row, no path or
		// no bitmap it returns without posting, so nothing is uploaded.
		new Thread(new Runnable() {
			String photo_pathString;

			@Override
			public void run() {
				// 获取图片的路径：
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
				if (cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					photo_pathString = cursor.getString(column_index);
					if (photo_pathString == null) {
						photo_pathString = Utils.getPath(getApplicationContext(), data.getData());
					}
					Common.println("123path" + photo_pathString);
				}

				cursor.close();
				// readBitmap throws on a null path, so a picture without a path is skipped too.
				bitmap = photo_pathString == null ? null : ImageUtil.readBitmap(MallVipPointsPicturesActivityV2.this, photo_pathString);
				if (bitmap == null) {
					return;
				}
				Matrix matrix = new Matrix();
				bitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix,
						true);
				bitmap = ImageUtil.comp(bitmap, 50);
				mHandler.sendEmptyMessage(PHOTO);
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the gallery chooser is handled; a cancelled pick leaves
		// the screen unchanged.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case REQUEST_CODE:
				Toast.makeText(this, getResources().getString(
						R.string.mall_vip_points_pictures_activity_v2_loading_picture), Toast.LENGTH_LONG).show();
				downImgByPhoto(data);
				break;
			}
		}
	}
}
