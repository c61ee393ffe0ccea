/*
 * A rotation puzzle: four images are shown, one turned by a random number of quarter turns, and
 * the user taps images to turn them until all are upright. The constructor seeds placeholder
 * bitmaps, picks the rotated slot, wires the taps and requests real images; each tap lowers that
 * slot's quarter-turn count and redraws it from the stored original. The per-slot counts in
 * mImgRotateDegrees decide everything: the result is true only when all four are zero, and refresh
 * rerolls them and calls the image request again.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageVerifyView extends LinearLayout {

	private View mView;
	private NetworkImageView[] mNetImgs;

	private boolean mImgVerifyOk = false;

	/**
	 * Quarter-turn count per slot, 0..3; each drawn bitmap is the original rotated by count × 90
	 * degrees.
	 */
	private int[] mImgRotateDegrees; // 图片的旋转次数
	private int mCurrentRotatePos = 1;
	private int mRotateDegree = 0;

	private ImageView mImgOk;

	private Bitmap[] mOrigBmps; // 原始图片

	/**
	 * Sent as the "mid" request parameter; the constructor already requests with 48, so a later
	 * setMallId takes effect on the next refresh.
	 */
	private int mMallId = 48; 
	
	private Context context;

	public ImageVerifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mView = LayoutInflater.from(context).inflate(R.layout.image_verify,
				null);
		addView(mView);
		mImgRotateDegrees = new int[4];
		mNetImgs = new NetworkImageView[4];
		// Originals must exist before any rotation is drawn, so placeholders are decoded first.
		initDefaultPic();
		initView();
		getImages();
	}
	
	private void initView() {
		// getRandomNumber(0, 4) yields 0..3, one slot index; getRandomNumber(1, 3) yields 1..3, so
		// the chosen slot always starts turned.
		mCurrentRotatePos = getRandomNumber(0, 4);
		mRotateDegree = getRandomNumber(1, 3);

		for (int i = 0; i < 4; ++i) {
			if (mCurrentRotatePos == i) {
				mImgRotateDegrees[i] = mRotateDegree;
			} else {
				mImgRotateDegrees[i] = 0;
			}
		}

		mNetImgs[0] = (NetworkImageView) mView.findViewById(R.id.img_verify_1);
		mNetImgs[1] = (NetworkImageView) mView.findViewById(R.id.img_verify_2);
		mNetImgs[2] = (NetworkImageView) mView.findViewById(R.id.img_verify_3);
		mNetImgs[3] = (NetworkImageView) mView.findViewById(R.id.img_verify_4);

		mImgOk = (ImageView) findViewById(R.id.img_verify_ok);
		
		mNetImgs[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				clickRotate(0);
			}
		});

		mNetImgs[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				clickRotate(1);
			}
		});

		mNetImgs[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				clickRotate(2);
			}
		});

		mNetImgs[3].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				clickRotate(3);
			}
		});
	}

	private void initDefaultPic() {
		mOrigBmps = new Bitmap[4];
		for (int i = 0; i < 4; ++i) {
			mOrigBmps[i] = BitmapFactory.decodeResource(getResources(),
					R.drawable.umeng_socialize_share_pic);
		}
	}

	public void setMallId(int mallId) {
		mMallId = mallId;
	}

	public void refresh() {
		mCurrentRotatePos = getRandomNumber(0, 4);
		mRotateDegree = getRandomNumber(1, 3);

		for (int i = 0; i < 4; ++i) {
			if (mCurrentRotatePos == i) {
				mImgRotateDegrees[i] = mRotateDegree;
			} else {
				mImgRotateDegrees[i] = 0;
			}
		}

		// resetAllImgs draws every slot upright from its stored original, so previously downloaded
		// images show until new ones arrive; then the newly chosen slot is drawn turned.
		resetAllImgs();
		rotateBitmap(mCurrentRotatePos, mRotateDegree);
		getImages();
		mImgVerifyOk = false;
		mImgOk.setImageResource(R.drawable.ic_verify_error);
	}

	public boolean getImgVerifyResult() {
		return mImgVerifyOk;
	}

	private void clickRotate(int pos) {
		// Counts wrap downward: a slot at 1 needs one tap, a slot at 3 needs three, and tapping an
		// upright slot turns it to 3.
		if (mImgRotateDegrees[pos] == 0)
			mImgRotateDegrees[pos] = 4;
		--mImgRotateDegrees[pos];
		rotateBitmap(pos, mImgRotateDegrees[pos]);
		if (verifyImg()) {
			mImgOk.setImageResource(R.drawable.ic_verify_correct);
		} else {
			mImgOk.setImageResource(R.drawable.ic_verify_error);
		}
	}

	private boolean verifyImg() {
		if (mImgRotateDegrees[0] == 0 && mImgRotateDegrees[1] == 0
				&& mImgRotateDegrees[2] == 0 && mImgRotateDegrees[3] == 0) {
			mImgVerifyOk = true;
		} else {
			mImgVerifyOk = false;
		}
		return mImgVerifyOk;
	}

	private void rotateBitmap(int pos, int degree) {
		Bitmap bmp = null;
		if (pos == 0) {
			bmp = getRotateBitmap(pos, degree);
			mNetImgs[0].setImageBitmap(bmp);
		} else if (pos == 1) {
			bmp = getRotateBitmap(pos, degree);
			mNetImgs[1].setImageBitmap(bmp);
		} else if (pos == 2) {
			bmp = getRotateBitmap(pos, degree);
			mNetImgs[2].setImageBitmap(bmp);
		} else if (pos == 3) {
			bmp = getRotateBitmap(pos, degree);
			mNetImgs[3].setImageBitmap(bmp);
		} else {
			return;
		}
	}

	private void resetAllImgs() {
		for (int i = 0; i < 4; ++i) {
			mNetImgs[i].setImageResource(R.drawable.umeng_socialize_share_pic);
			rotateBitmap(i, 0);
		}
	}

	private Bitmap getRotateBitmap(int pos, int degree) {
		Matrix matrix = new Matrix();
		// The degree argument is a quarter-turn count, so 2 gives 180 degrees.
		matrix.postRotate(degree * 90);
		Bitmap bmp = Bitmap.createBitmap(mOrigBmps[pos], 0, 0,
				mOrigBmps[pos].getWidth(), mOrigBmps[pos].getHeight(), matrix,
				true);
		return bmp;
	}

	private int getRandomNumber(int min, int max) {
		Random random = new Random();
		// nextInt(max) returns 0..max-1; with min 1 and max 3 that is 0..2, the modulo by 3 keeps
		// it, and adding 1 gives 1..3.
		int s = random.nextInt(max) % (max - min + 1) + min;
		return s;
	}

	/** 下载图片 */
	private void loadImages(JSONArray array) {
		// Fewer than four entries leaves the current images unchanged; only the first four entries
		// are used.
		if (array.length() >= 4) {
			int w = Common.getWidth(context) / 6;
			int h = w;
			for (int i = 0; i < mNetImgs.length; i++) {
				try {
					String url = array.getJSONObject(i).optString("url");
					mNetImgs[i].setTag(url);
					final int n = i;
					DownImage.getInstance(context).singleDownloadImg(url, w, h,
							new ImageLoader.ImageListener() {

								@Override
								public void onErrorResponse(VolleyError arg0) {
								}

								@Override
								public void onResponse(ImageLoader.ImageContainer arg0,
										boolean arg1) {
									// Responses without a bitmap are skipped; each arriving image
									// replaces that slot's original and is first shown upright.
									if (arg0.getBitmap() != null) {
										mOrigBmps[n] = arg0.getBitmap();
										mNetImgs[n].setImageBitmap(arg0
												.getBitmap());
										// Redrawing the rotated slot here restores its turn, since
										// the plain setImageBitmap above shows every new image
										// upright.
										if (mOrigBmps[0] != null
												&& mOrigBmps[1] != null
												&& mOrigBmps[2] != null
												&& mOrigBmps[3] != null) {
											rotateBitmap(mCurrentRotatePos,
													mImgRotateDegrees[mCurrentRotatePos]);
										}
									}

								}
							});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void getImages() {
		// Images are requested only when Common.checkMall returns 27; otherwise the placeholders
		// remain.
		if (Common.checkMall( context) == 27) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("mid", mMallId + "");
			params.put("type", "");
			WebAPI.getInstance(context).requestPost(
					Constant.GET_PHOTO_PHOTOLIST, params, new Response.Listener<String>() {

						@Override
						public void onResponse(String result) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.optInt("m") == 1) {
									JSONArray array = jsonObject
											.getJSONArray("d");
									loadImages(array);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
						}
					});
		}
	}
}
