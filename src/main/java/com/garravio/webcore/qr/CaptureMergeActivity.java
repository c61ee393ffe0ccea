/*
 * Scans a QR code from the live camera preview or from a picture picked from the gallery, and
 * hands the decoded text back to the caller in the "str" extra under result code QR. onResume
 * opens the camera at once if the preview surface already exists, or else waits for
 * surfaceCreated. initCamera then maps the on-screen crop frame into camera coordinates and
 * creates the decode handler, and onPause tears both down. Gallery pictures go through photo,
 * onActivityResult, a worker thread that downsamples and converts the image, and finally scan. A
 * second mode, switched by setPoint, hides the frame and saves a rotated camera photo to storage
 * instead of decoding.
 */
package com.garravio.webcore.qr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.webcore.R;
import com.garravio.webcore.base.BaseActivity;
import com.garravio.webcore.dialog.LoadingDialog;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.util.DownImage;
import com.garravio.webcore.util.ImageUtil;
import com.garravio.webcore.webview.NewWebViewActivity;
import com.garravio.webcore.widget.header.TabHeader;
import com.garravio.webcore.zbarlib.camera.CameraManager;
import com.garravio.webcore.zbarlib.decode.CaptureActivityHandlerV2;
import com.garravio.webcore.zbarlib.decode.InactivityTimer;
import com.garravio.webcore.zbarlib.decode.Utils;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.json.JSONObject;

/**
 * Acts as its own surface callback and as the shared click listener for the header, the mode tabs,
 * the help buttons and the shutter button.
 */
@SuppressLint("ResourceAsColor")
public class CaptureMergeActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener {

	private TabHeader mHeader;
	private NetworkImageView tabHeaderBottom;
	private View tabLine;
	private ImageLoader mImageLoader;
	private String photo_path;
	private Bitmap bmp;// 要解析的图片
    /**
     * Result code used for every exit that sets a result: a live decode, a gallery decode and the
     * back paths that return "0".
     */
    public static final int QR = 1234;
    public static final int SKY_RING_LOGIN = 7685;
	private LinearLayout actionArea;
	private TextView posterSelect, pointsSelect, tjdycMessage, qrSelect;
	private RelativeLayout helpBgOut, helpBgIn;
	private Button helpClose, helpTry;
	private ImageView flash;
	private ImageView topMask, bottomMask, leftMask, rightMask;
	private ImageView photographBtn;
	private Intent intent;
	/**
	 * Becomes true only after initCamera has opened the camera driver and stored the crop
	 * rectangle.
	 */
	public boolean isNeedCapture() {
		return isNeedCapture;
	}

	public void setNeedCapture(boolean isNeedCapture) {
		this.isNeedCapture = isNeedCapture;
	}

	private boolean isNeedCapture = false;
	/**
	 * Mode switches read from the launching intent in onCreate, before initViews, which decides
	 * visibility and texts from them.
	 */
	private boolean isPoster = false, isPoints = false , isQrPoint = false;
	private ImageScanner mImageScanner = null;
	private boolean isHomeHeaderRight = false;
	private boolean isCapturePoint = false;

	/** 是否有预览 */
	private boolean hasSurface;
	/** 扫描处理 */
	private CaptureActivityHandlerV2 handler;
	/** 活动监控 */
	private InactivityTimer inactivityTimer;
	/** 声音播放 */
	private MediaPlayer mediaPlayer;
	/** 是否播放声音 */
	private boolean playBeep;
	/** 是否震动 */
	private boolean vibrate;

	/**
	 * Vibration length in milliseconds on a successful live decode.
	 */
	private static final long VIBRATE_DURATION = 200L;

	// x坐标轴，从左到右的数值，手机屏幕竖立时候的左上角
	private int x = 0;
	// y坐标轴，从上到下的数值 ，手机屏幕竖立时候的左上角
	private int y = 0;
	// 裁剪框的宽度，小于屏幕宽度
	private int cropWidth = 0;
	// 裁剪框的高度，小于屏幕高度
	private int cropHeight = 0;
	private RelativeLayout mContainer = null;
	private RelativeLayout mCropLayout = null;

	private String title = "";

	/**
	 * Torch state for light(): true means the light is currently off, so the next toggle turns it
	 * on.
	 */
	boolean flag = true;
	/**
	 * Used for both left and right channels of the beep player.
	 */
	private final static float BEEP_VOLUME = 0.50f;
	/**
	 * Rewinds the beep after each play so the next start() plays it from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.seekTo(0);
		}
	};

	/**
	 * x, y, cropWidth and cropHeight hold the crop frame in camera-resolution pixels, as computed
	 * in initCamera, not in screen pixels.
	 */
	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getCropWidth() {
		return cropWidth;
	}

	public void setCropWidth(int cropWidth) {
		this.cropWidth = cropWidth;
	}

	public int getCropHeight() {
		return cropHeight;
	}

	public void setCropHeight(int cropHeight) {
		this.cropHeight = cropHeight;
	}

	static {
		// Loaded once when the class is first initialized, so it is in place before onCreate runs.
		System.loadLibrary("iconv");
	}

	/**
	 * The intent extras are read before initViews because the view setup branches on them, and
	 * CameraManager.init must run before onResume calls CameraManager.get().
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_qr_merge_scan);
		mImageLoader = new DownImage(CaptureMergeActivity.this).getImageLoader();
		title = getIntent().getStringExtra("title");
		isPoints = getIntent().getBooleanExtra("isPoints", false);
		isCapturePoint = getIntent().getBooleanExtra("isCapturePoint", false);
		isPoster = getIntent().getBooleanExtra("isPoster", false);
		isHomeHeaderRight = getIntent().getBooleanExtra("isHomeHeaderRight", false);
		isQrPoint = getIntent().getBooleanExtra("isQrPoint", false);
		if(getIntent().getIntExtra("tag", 0) ==1){
			findViewById(R.id.tag).setVisibility(View.VISIBLE);
		}
		// 初始化 CameraManager
		CameraManager.init(getApplication());
		// Starts false so the first onResume registers the surface callback instead of opening the
		// camera on a surface that does not exist yet.
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		initViews();
		initHeader();
		setOnClickListener();
	}

	/**
	 * Binds the views, picks the header text, sets up the scan-line animation and the guide link,
	 * and applies the photograph mode when requested.
	 */
	private void initViews() {
		mHeader = (TabHeader) findViewById(R.id.header);
		tabHeaderBottom = (NetworkImageView) findViewById(R.id.tab_header_bootom);
		tabLine =  findViewById(R.id.tab_line);
		mHeader.setLineVisibility(View.GONE);
		// Header text depends on the value from Common.getMid unless the screen was opened from
		// the home header; any other value gets the plain QR title.
		if (Common.getMid(this).equals("110") && !isHomeHeaderRight) {
			mHeader.setHeaderText(R.string.capture_activity_qr_self_point);
		} else if (Common.getMid(this).equals("188") && !isHomeHeaderRight) {
			mHeader.setHeaderText(R.string.capture_activity_photograph_points);
		} else {
			mHeader.setHeaderText(R.string.capture_activity_qr_code);
		}
		mHeader.setRightText(R.string.capture_activity_photo_album);
		actionArea = (LinearLayout) findViewById(R.id.action_area);
		posterSelect = (TextView) findViewById(R.id.poster_select);
		pointsSelect = (TextView) findViewById(R.id.points_select);
		tjdycMessage = (TextView) findViewById(R.id.tjdyc_message);
		helpBgOut = (RelativeLayout) findViewById(R.id.help_bg_out);
		helpBgIn = (RelativeLayout) findViewById(R.id.help_bg_in);
		helpClose = (Button) findViewById(R.id.help_close);
		helpTry = (Button) findViewById(R.id.help_try);
		qrSelect = (TextView) findViewById(R.id.qr_select);
		topMask = (ImageView) findViewById(R.id.top_mask);
		bottomMask = (ImageView) findViewById(R.id.bottom_mask);
		leftMask = (ImageView) findViewById(R.id.left_mask);
		rightMask = (ImageView) findViewById(R.id.right_mask);
		photographBtn = (ImageView) findViewById(R.id.photograph_btn);
		// A non-empty "title" extra overrides whichever header text was chosen above.
		if (!TextUtils.isEmpty(title)) {
			mHeader.setHeaderText(title);
		}
		// The action area and its two tabs are shown only in poster mode.
		if (isPoster) {
			posterSelect.setVisibility(View.VISIBLE);
			qrSelect.setVisibility(View.VISIBLE);
			actionArea.setVisibility(View.VISIBLE);
		} else {
			actionArea.setVisibility(View.GONE);
			posterSelect.setVisibility(View.GONE);
			qrSelect.setVisibility(View.GONE);
		}
		mContainer = (RelativeLayout) findViewById(R.id.capture_containter);
		mCropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
		flash = (ImageView) findViewById(R.id.flash);

		ImageView mQrLineView = (ImageView) findViewById(R.id.capture_scan_line);
		// Moves the scan line from the top of its parent down to 90% of the parent height over
		// 1500 ms, then back, repeating forever with constant speed.
		TranslateAnimation mAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
		mAnimation.setDuration(1500);
		mAnimation.setRepeatCount(-1);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		mQrLineView.setAnimation(mAnimation);

		// The guide hint is hidden when opened from the home header or in QR-point mode; otherwise
		// it shows the text with an underlined colored link part.
		if(isHomeHeaderRight || isQrPoint){
			tjdycMessage.setVisibility(View.GONE);
		}else{
			tjdycMessage.setVisibility(View.VISIBLE);
			tjdycMessage
			.setText(Html.fromHtml(
					getResources().getString(R.string.capture_activity_scan_code_points)+
					"<font color=\"#DF380F\"> <u>"
							+ getResources().getString(R.string.capture_activity_check_selfservice_integral_guide)
							+ "</u> </font>"));
			// Opens the guide page in the in-app web view, passing only a title extra.
			tjdycMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					intent = new Intent(CaptureMergeActivity.this,NewWebViewActivity.class);
					intent.putExtra("title", getResources().getString(R.string.qr_points_activity_guide));
					startActivity(intent);
				}
			});
		}
		helpBgOut.setVisibility(View.GONE);

		// Switches the initial layout to photo mode or scan mode only when the caller asked for
		// it; otherwise the layout's own defaults stay.
		if (isCapturePoint) {
			setPoint(isPoints);
		}
	}

	/**
	 * Styles the header from the tab JSON configuration: a bottom image or a plain divider, a
	 * downloaded back icon, and background and text colors.
	 */
	private void initHeader() {
		JSONObject json = Common.getTabJsonObject(CaptureMergeActivity.this);
		Common.println("tabheaderJson = " + json);
		// optString yields an empty string for a missing key, so each TextUtils.isEmpty check
		// below skips settings that are absent.
		String headerLine = json.optString("headerLine");
		String headerBg = json.optString("headerbg");
		String headerTextColor = json.optString("headerTextColor");
		String headerBackBt = json.optString("headerBackBt");
		// With a header line image the image fills the screen width; without one the image view is
		// hidden and the plain divider line is shown.
		if (!TextUtils.isEmpty(headerLine)) {
			DownImage
			.getInstance(CaptureMergeActivity.this)
			.batchDownloadImg(mImageLoader,tabHeaderBottom,
					headerLine,Common.getWidth(this)
						,Common.getWidth(this),3);
		} else {
			tabHeaderBottom.setVisibility(View.GONE);
			tabLine.setVisibility(View.VISIBLE);
		}
		// A custom back icon is laid out as a centered 30 dp square with padding and loaded as a
		// 20 dp image.
		if (!TextUtils.isEmpty(headerBackBt)) {
			RelativeLayout.LayoutParams rl = null;
			rl = new RelativeLayout.LayoutParams(
					Common.dip2px(CaptureMergeActivity.this, 30),
					Common.dip2px(CaptureMergeActivity.this, 30));
			rl.addRule(RelativeLayout.CENTER_IN_PARENT);
			mHeader.getLeftImg().setLayoutParams(rl);
			mHeader.getLeftImg().setPadding(
					Common.dip2px(CaptureMergeActivity.this, 3),
					Common.dip2px(CaptureMergeActivity.this, 5),
					Common.dip2px(CaptureMergeActivity.this, 5),
					Common.dip2px(CaptureMergeActivity.this, 5));
			DownImage
					.getInstance(CaptureMergeActivity.this).batchDownloadImg(
							mImageLoader, mHeader.getLeftImg(), headerBackBt,
							Common.dip2px(CaptureMergeActivity.this, 20),
							Common.dip2px(CaptureMergeActivity.this, 20), 3);
		}
		// If the value does not parse as given, it is retried with a leading "#", so "FF0000"
		// becomes "#FF0000"; a second parse failure is not caught here.
		if (!TextUtils.isEmpty(headerBg)) {
			try {
				mHeader.setHeaderBgColor(Color.parseColor(headerBg));
			} catch (Exception e) {
				String colorStr = "#" + headerBg;
				mHeader.setHeaderBgColor(Color.parseColor(colorStr));
			}
		}
		if (!TextUtils.isEmpty(headerTextColor)) {
			try {
				mHeader.setHeaderTextColor(Color.parseColor(headerTextColor));
			} catch (Exception e) {
				String colorStr = "#" + headerTextColor;
				mHeader.setHeaderTextColor(Color.parseColor(colorStr));
			}
		}
	}

	/**
	 * Registers this activity as the click listener for all controls handled in onClick.
	 */
	private void setOnClickListener() {
		mHeader.setLeftImageClickListener(this);
		mHeader.setRightTextClickListener(this);
		// The flash gets this listener only if it is visible at this point; initCamera later sets
		// its own listener, and both paths call light().
		if (flash.getVisibility() == View.VISIBLE) {
			flash.setOnClickListener(this);
		}
		posterSelect.setOnClickListener(this);
		pointsSelect.setOnClickListener(this);
		helpClose.setOnClickListener(this);
		helpTry.setOnClickListener(this);
		qrSelect.setOnClickListener(this);
		photographBtn.setOnClickListener(this);
	}

	// 判断是否开关已经打开，从而切换显示不同的图片，提示用户点击关闭
	protected void light() {
		// Toggles the torch through CameraManager and swaps the icon to match the new state.
		if (flag == true) {
			flag = false;
			// 开闪光灯
			CameraManager.get().openLight();
			flash.setImageResource(R.drawable.ic_flash_pressed);

		} else {
			flag = true;
			// 关闪光灯
			CameraManager.get().offLight();
			flash.setImageResource(R.drawable.ic_flash);
		}
	}

	protected void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// activity在paused时但不会stopped,因此surface仍旧存在；
			// surfaceCreated()不会调用，因此在这里初始化camera
			initCamera(surfaceHolder);
		} else {
			// 重置callback，等待surfaceCreated()来初始化camera
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// 铃声和震动均favtivity处理跟预览没关系
		playBeep = true;
		// Beeping is allowed only in normal ringer mode, so silent and vibrate modes get no sound.
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		// Vibration is enabled on every resume, whatever the ringer mode.
		vibrate = true;
	}

	protected void onPause() {
		super.onPause();
		// Stops the decode thread and drops the handler, so the next initCamera creates a fresh
		// one, then releases the camera.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	protected void onDestroy() {
		// Stops the inactivity timer created in onCreate.
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * Called with the decoded text from a live scan; it signals the user, then returns the text
	 * under result code QR rather than RESULT_OK and closes the screen.
	 */
	public void handleDecode(String result) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		Common.println("resultString====" + result);
		Intent intent = new Intent();
		intent.putExtra("str", result);
		setResult(QR, intent);
		finish();
	}

	/**
	 * Opens the camera on the given surface and scales the crop frame from screen layout
	 * coordinates into camera preview coordinates.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
			Point point = CameraManager.get().getCameraResolution();
			// Camera resolution is reported in landscape while the screen is portrait, so its y
			// becomes the width and its x the height.
			int width = point.y;
			int height = point.x;
			// Example: a 1920x1080 camera gives width 1080 and height 1920; with a 720x1280
			// container and a crop at left 160, top 320, size 400x400, this gives x 240, y 480,
			// crop 600x600, with integer division truncating.
			int x = mCropLayout.getLeft() * width / mContainer.getWidth();
			int y = mCropLayout.getTop() * height / mContainer.getHeight();
			int cropWidth = mCropLayout.getWidth() * width / mContainer.getWidth();
			int cropHeight = mCropLayout.getHeight() * height / mContainer.getHeight();
			setX(x);
			setY(y);
			setCropWidth(cropWidth);
			setCropHeight(cropHeight);
			// Set only after every value above has been stored.
			setNeedCapture(true);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Reused if it already exists, so only one decode handler runs per camera session.
		if (handler == null) {
			handler = new CaptureActivityHandlerV2(this);
		}
		// Replaces any earlier flash listener with one that toggles the light directly.
		flash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				light();
			}
		});
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice when the surface is created while hasSurface is
		// already true.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for a new surface instead of using a gone one.
		hasSurface = false;
	}

	/**
	 * Returns null between onPause and the next successful initCamera.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Builds the beep player once; later resumes reuse it while mediaPlayer stays non-null.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// 当ringer mode 不是internal的时候，control stream无效
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				// The descriptor can be closed once the player has taken its source.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// A failed setup leaves the player null, which turns off the beep but not the
				// vibration.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		// The beep needs both the ringer check and a prepared player.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Every key press turns the torch off, returns "0" under result code QR and finishes, before
	 * the key is passed on.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键结束本页面
		CameraManager.get().offLight();
        Intent intent = new Intent();
        intent.putExtra("str", "0");
        setResult(QR, intent);
		finish();
		// Version string parsed as an integer; on releases below 7 with a first back press it
		// calls onBackPressed, which is empty here.
		if (Integer.valueOf(Build.VERSION.SDK) < 7
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Empty, so the system back action does nothing by itself; leaving goes through onKeyDown or
	 * the header back image.
	 */
	public void onBackPressed() {
	}

	/**
	 * true hides the crop frame and masks, shows the shutter button and highlights the points tab;
	 * false restores the scan frame and highlights the QR tab, also resetting the header and hint
	 * texts.
	 */
	private void setPoint(boolean isPoint) {
		if (isPoint) {
			mCropLayout.setVisibility(View.GONE);
			topMask.setVisibility(View.GONE);
			bottomMask.setVisibility(View.GONE);
			leftMask.setVisibility(View.GONE);
			rightMask.setVisibility(View.GONE);
			photographBtn.setVisibility(View.VISIBLE);
			qrSelect.setTextColor(getResources().getColor(R.color.white_text));
			pointsSelect.setTextColor(getResources().getColor(
					R.color.text_qr_df380f));
			qrSelect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.ic_qr_white), null, null);
			pointsSelect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.ic_poster_red), null, null);
			mHeader.setHeaderText(R.string.mall_vip_points_pictures_activity_photograph_points);
			if (!isHomeHeaderRight) {
				tjdycMessage
						.setText(Html
								.fromHtml(getResources().getString(
												R.string.mall_vip_points_pictures_activity_photograph_clear)
												+ getResources().getString(
												R.string.mall_vip_points_pictures_activity_picture_click_look)
										+ "<font color=\"#DF380F\"> <u>"
										+ getResources()
												.getString(
														R.string.mall_vip_points_pictures_activity_picture_point_guide)
										+ "</u> </font>"));
			}
		} else {
			mCropLayout.setVisibility(View.VISIBLE);
			topMask.setVisibility(View.VISIBLE);
			bottomMask.setVisibility(View.VISIBLE);
			leftMask.setVisibility(View.VISIBLE);
			rightMask.setVisibility(View.VISIBLE);
			photographBtn.setVisibility(View.GONE);
			qrSelect.setTextColor(getResources().getColor(
					R.color.text_qr_df380f));
			pointsSelect.setTextColor(getResources().getColor(
					R.color.white_text));
			mHeader.setHeaderText(R.string.capture_activity_qr_self_point);
			qrSelect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.ic_qr_red), null, null);
			pointsSelect.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.ic_poster_white), null, null);
			if (!isHomeHeaderRight) {
				tjdycMessage
				.setText(Html
						.fromHtml(
								getResources().getString(R.string.capture_activity_scan_code_points)+
								"<font color=\"#DF380F\"> <u>"
										+ getResources().getString(R.string.capture_activity_check_selfservice_integral_guide)
										+ "</u> </font>"));
			}

		}
	}

	/**
	 * The header back image does the same as onKeyDown; the right header text opens the gallery
	 * picker.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.tab_header_left_img) {
			// 返回键结束本页面
			CameraManager.get().offLight();
	        Intent intent = new Intent();
	        intent.putExtra("str", "0");
	        setResult(QR, intent);
			finish();
		} else if (v.getId() == R.id.flash) {
			light();
		} else if (v.getId() == R.id.tab_header_right_text) {
				photo();
		} else if (v.getId() == R.id.photograph_btn) {
			// The shutter stays disabled and a loading dialog is shown until the picture callback
			// ends, which blocks repeated taps.
			photographBtn.setClickable(false);
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(CaptureMergeActivity.this);
			Common.println("点击拍照");
			// The handler is told about the capture before the camera is asked to take the
			// picture.
			handler.sendEmptyMessage(R.id.take_picture);
			CameraManager.get().takePicture(myjpegCallback);
		}
	}
	/**
	 * Decodes the JPEG, rotates it to portrait and writes it to the fixed file under getPath().
	 */
	Camera.PictureCallback myjpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel instead of four, halving memory for the full-size
			// photo.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length,
					options);
			Matrix matrix = new Matrix();
			// Rotates 90 degrees to undo the landscape orientation of the camera sensor.
			matrix.preRotate(90);
			Bitmap bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
					b.getHeight(), matrix, true);
			File dir = new File(getPath());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Missing folders and the file are created first; a failure to create the file is only
			// logged.
			File hdfile = new File(getPath() + "/" + imgName);
			if (!hdfile.exists()) {
				try {
					hdfile.createNewFile();
					Common.println("createNewFile");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			FileOutputStream fOut = null;
			try {
				// If the stream cannot be opened, the dialog is closed and the shutter re-enabled
				// before returning, so the screen does not stay blocked.
				fOut = new FileOutputStream(getPath() + "/" + imgName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				dialog.progressDialogClose();
				photographBtn.setClickable(true);
				return;
			}

			// Written at JPEG quality 100.
			if (bitmap != null)
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			try {
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			String s = getPath() + "/" + imgName;
			// Closing the dialog and re-enabling the shutter here ends the blocked state begun in
			// onClick.
			dialog.progressDialogClose();
			photographBtn.setClickable(true);
		}
	};

	/**
	 * Fixed file name, so each new photo overwrites the previous one.
	 */
	private String imgName = "takePhoto.jpg";
	LoadingDialog dialog;

	private String getPath() {
		String path = null;
		// Falls back to the app's own files folder when external storage is not mounted.
		if (CaptureMergeActivity.externalMemoryAvailable()) {
			path = Environment.getExternalStorageDirectory() + "/Brinotra/qr";
		} else {
			path = getFilesDir() + "/Brinotra/qr";
		}
		return path;
	}

	/**
	 * Counts external storage as available only in the fully mounted state, not read-only or
	 * absent.
	 */
	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Opens a chooser for any image; the pick comes back to onActivityResult under REQUEST_CODE.
	 */
	private void photo() {
		Intent innerIntent = new Intent();
		// Below API 19 the older GET_CONTENT action is used; from 19 on, OPEN_DOCUMENT.
		if (Build.VERSION.SDK_INT < 19) {
			innerIntent.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			innerIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
		}
		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, getResources().getString(R.string.capture_activity_choose_qr_code_picture));
		this.startActivityForResult(wrapperIntent, REQUEST_CODE);
	}

	/**
	 * Request code that tells the gallery result apart in onActivityResult.
	 */
	private static final int REQUEST_CODE = 234;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == -1) { // 结果码为-1时表示请求成功
			switch (requestCode) {
			case REQUEST_CODE:
				// 获取选中图片的路径
				String[] proj = { MediaStore.Images.Media.DATA };
				// Asks the content resolver for the file path column of the picked image.
				Cursor cursor = getContentResolver().query(data.getData(),
						proj, null, null, null);
				if (cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					photo_path = cursor.getString(column_index);
					Common.println("222222222:" + photo_path);
					// If that column holds no path, Utils.getPath resolves the URI another way.
					if (photo_path == null) {
						photo_path = Utils.getPath(getApplicationContext(),
								data.getData());
						Common.println("1111111:" + photo_path);
					}
				}
				cursor.close();

				// Decoding and scanning run off the main thread so large pictures do not block the
				// UI.
				new Thread(new Runnable() {
					@Override
					public void run() {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// First pass reads only the dimensions into options, without allocating
						// pixels.
						options.inJustDecodeBounds = true;
						bmp = BitmapFactory.decodeFile(photo_path, options);
						options.inJustDecodeBounds = false;
						// Example: a 3000-pixel-tall picture gives 3000 / 800 = 3.75, truncated to
						// 3; a 600-pixel one gives 0, raised to 1 so the picture is decoded at
						// full size.
						int be = (int) (options.outHeight / (float) 800);
						if (be <= 0)
							be = 1;
						options.inSampleSize = be;
						bmp = BitmapFactory.decodeFile(photo_path, options);
						// A picture whose file path could not be found cannot be read, so it is
						// treated like a picture without a code.
						if (bmp == null) {
							runOnUiThread(notFoundToast);
							return;
						}
						// 获取到这个图片的宽度和高度
						int picWidth = bmp.getWidth();
						int picHeight = bmp.getHeight();
						// Converted to a luminance byte array for the grayscale scanner below.
						byte[] datas = ImageUtil.rgb2YUV(bmp);
						scan(datas, picWidth, picHeight);
					}
				}).start();
				break;
			}
		}
	}

	// Shown on the main thread, for the scan runs on a worker thread without a Looper.
	private final Runnable notFoundToast = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(CaptureMergeActivity.this, getResources().getString(R.string.capture_activity_not_find_qr_code), Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Scans the converted picture with a new ZBar scanner and either returns the text or shows the
	 * not-found toast.
	 */
	private void scan(byte[] rotatedData, int picWidth, int picHeight) {
		mImageScanner = new ImageScanner();
		// Y800 is ZBar's 8-bit grayscale format, one byte per pixel, matching the data from
		// rgb2YUV.
		Image barcode = new Image(picWidth, picHeight, "Y800");
		barcode.setData(rotatedData);
		// ZBar returns the number of symbols found, so 0 means no code in the picture.
		int result = mImageScanner.scanImage(barcode);

		String resultStr = null;

		if (result != 0) {

			SymbolSet syms = mImageScanner.getResults();

			// When several symbols are found, each overwrites resultStr, so the last one is
			// returned.
			for (Symbol sym : syms) {
				resultStr = sym.getData();
			}
			Common.println("resultStr====" + resultStr);
			// Returned the same way as a live decode: "str" extra under result code QR, then the
			// screen closes.
			Intent intent = new Intent();
			intent.putExtra("str", resultStr);
			setResult(QR, intent);
			finish();
		} else {
			// scan runs on the worker thread, which has no Looper, and Toast needs one, so the
			// Toast is shown on the main thread and the worker thread ends.
			runOnUiThread(notFoundToast);
		}
	}
}
