/*
 * Shows four image tiles, turns one of them by a random number of quarter turns, and reports
 * success once the user has tapped every tile back upright. Each tile's source bitmap lives in
 * mOrigBmps and starts as a bundled picture. getImages posts a request for a photo list, and
 * loadImages downloads the first four entries into those slots. Each displayed image is a freshly
 * rotated copy of its slot, drawn by rotateBitmap from the quarter-turn count kept in
 * mImgRotateDegrees. Taps lower a tile's count and verifyImg checks for all zeros, while refresh
 * draws a new puzzle and fetches images again.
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
import android.widget.TextView;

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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageVerifyViewV2 extends LinearLayout {

	private Context context;
	private View mView;
	private NetworkImageView[] mNetImgs;
	
    private boolean mImgVerifyOk = false;
    private ImageView mImgOk;
    private TextView mRefreshTest;
    /**
     * Quarter turns each tile is currently shown at, from 0 to 3 once initView has run; a tile is
     * upright at 0.
     */
    private int[] mImgRotateDegrees;
    private int mCurrentRotatePos = 1;
    private int mRotateDegree = 0;
    /**
     * Unrotated source bitmap per tile. Every rotation is computed from these and not from the
     * displayed image, so turns do not pile up on each other.
     */
    private Bitmap[] mOrigBmps;
    /**
     * Static, so one value is shared by every instance. The mid constructor and setMallId
     * overwrite it for all of them, and the attribute constructor keeps whatever was set last.
     */
    private static int mMallId = 48;
    
	public ImageVerifyViewV2(Context context, int mid) {
		super(context);
		this.context = context;
		mMallId = mid;
		mView = LayoutInflater.from(context).inflate(
				R.layout.image_verify_v2, null);
		addView(mView);
		mImgRotateDegrees = new int[4];
		mNetImgs= new NetworkImageView[4];
		// Slots are filled before initView and getImages, so each slot holds a source before any
		// rotation or download callback reads it.
		initDefaultPic();
		initView();
		getImages();
	}


    public ImageVerifyViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mView = LayoutInflater.from(context).inflate(R.layout.image_verify_v2, null);
        addView(mView);
        mImgRotateDegrees = new int[4];
        mNetImgs= new NetworkImageView[4];
        initDefaultPic();
        initView();
        getImages();
    }
    
    
    private void initView(){
        // getRandomNumber(0, 4) yields a tile index from 0 to 3, and getRandomNumber(1, 3) yields
        // 1 to 3, so the chosen tile is off by 90, 180 or 270 degrees and never starts upright.
        // The rotation is not drawn here; it appears when a download finishes in loadImages.
        mCurrentRotatePos = getRandomNumber(0, 4);
        mRotateDegree = getRandomNumber(1, 3);
        for( int i=0; i< 4;i++){
            if( mCurrentRotatePos == i){
                mImgRotateDegrees[i] = mRotateDegree;
            }else{
                mImgRotateDegrees[i] = 0;
            }
        }
    
        mNetImgs[0] = (NetworkImageView) mView.findViewById(R.id.img_verify_1);
        mNetImgs[1] = (NetworkImageView) mView.findViewById(R.id.img_verify_2);
        mNetImgs[2] = (NetworkImageView) mView.findViewById(R.id.img_verify_3);
        mNetImgs[3] = (NetworkImageView) mView.findViewById(R.id.img_verify_4);
        mImgOk = (ImageView) mView.findViewById(R.id.img_verify_ok);
        mRefreshTest = (TextView) mView.findViewById(R.id.img_verify_refresh);
        
        mNetImgs[0].setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	clickRotate(0);
            }
        });
        
        mNetImgs[1].setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	 clickRotate(1);
            }
        });
        
        mNetImgs[2].setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	 clickRotate(2);
            }
        });
        
        mNetImgs[3].setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	 clickRotate(3);
            }
        });
        
        mRefreshTest.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        
        
        
    }

    private void initDefaultPic(){
        mOrigBmps = new Bitmap[4];
        for( int i =0 ;i<4;i++){
            mOrigBmps[i] = BitmapFactory.decodeResource(getResources(), R.drawable.umeng_socialize_share_pic);
        }
    }
  
    public static void setMallId(int mallId){
    	mMallId = mallId;
    }

    
    /**
     * Draws a new tile and angle, puts every other tile back upright, then requests a fresh image set;
     * the result icon is set to error since the new puzzle starts unsolved.
     */
    public void refresh(){
        mCurrentRotatePos = getRandomNumber(0, 4);
        mRotateDegree = getRandomNumber(1, 3);
        for( int i=0; i< 4;i++){
            if( mCurrentRotatePos == i){
                mImgRotateDegrees[i] = mRotateDegree;
            }else{
                mImgRotateDegrees[i] = 0;
            }
        }
        // Redraws every tile upright from its stored bitmap before the chosen one is turned. The
        // stored bitmaps stay the previous set until new downloads replace them.
        resetAllImgs();
        rotateBitmap(mCurrentRotatePos, mRotateDegree);
        getImages();
        mImgVerifyOk = false;
        mImgOk.setImageResource(R.drawable.ic_verify_error);
    }
    
    /**
     * Returns the flag last set by verifyImg or refresh, so it is false until a tap leaves all
     * four tiles upright.
     */
    public boolean getImgVerifyResult(){
        return mImgVerifyOk;
    }
    
    private void clickRotate( int pos){
        // Each tap turns the tile back one quarter: a count of 2 (180 degrees) becomes 1, then 0,
        // which is upright. An upright tile wraps from 0 to 4 and then down to 3, so tapping it
        // turns it 270 degrees and unsolves the puzzle.
        if( mImgRotateDegrees[pos] == 0){
            mImgRotateDegrees[pos] = 4;
        }
        mImgRotateDegrees[pos]--;
        rotateBitmap(pos, mImgRotateDegrees[pos]);
        
        if( verifyImg()){
            mImgOk.setImageResource(R.drawable.ic_verify_correct);
        }else{
            mImgOk.setImageResource(R.drawable.ic_verify_error);
        }
    }
    
    private boolean verifyImg(){
        if( mImgRotateDegrees[0] == 0 &&  mImgRotateDegrees[1] == 0 && mImgRotateDegrees[2] == 0 && mImgRotateDegrees[3] == 0){
            mImgVerifyOk = true;
        }else{
            mImgVerifyOk = false;
        }
        return mImgVerifyOk;
    }

    
    /**
     * A position outside 0 to 3 falls through every branch and changes nothing.
     */
    private void rotateBitmap(int pos, int degree){
    	Bitmap bmp;
    	if(pos == 0){
    		bmp = getRotateBitmap(pos, degree);
          	 mNetImgs[0].setImageBitmap(bmp);
          	
           } else if(pos == 1){
        	   bmp  = getRotateBitmap(pos, degree);
             	mNetImgs[1].setImageBitmap(bmp);
           } else if( pos == 2){
        	   bmp  = getRotateBitmap(pos, degree);
             	mNetImgs[2].setImageBitmap(bmp);
           } else if( pos == 3){
        	   bmp  = getRotateBitmap(pos, degree);
             	mNetImgs[3].setImageBitmap(bmp);
           }
      
    }

  //重置所有图片为原始图片并且不旋转
    private void resetAllImgs(){
        for( int i = 0; i< 4; i++){
        	mNetImgs[i].setImageResource(R.drawable.umeng_socialize_share_pic);
            rotateBitmap(i, 0);
        }
        
    }

    private Bitmap getRotateBitmap(int pos, int degree){
        Matrix matrix = new Matrix();
        // postRotate with a positive angle turns clockwise, so a count of 1 gives 90 degrees and a
        // count of 3 gives 270.
        matrix.postRotate(degree * 90);//设置图片角度
        // Builds a new filtered bitmap from the source on each call; for a source that is w by h
        // pixels, a 90 or 270 degree turn yields h by w.
        Bitmap bmp = Bitmap.createBitmap(mOrigBmps[pos], 0, 0, mOrigBmps[pos].getWidth(), mOrigBmps[pos].getHeight(), matrix, true);//图片旋转矩阵
        return bmp;
    }

    
    private int getRandomNumber(int min, int max){
        Random random = new Random();
        // For the two calls made here the modulo changes nothing: (0, 4) gives nextInt(4), which
        // is 0 to 3, and (1, 3) gives 0 to 2 plus 1, which is 1 to 3.
        int s = random.nextInt(max)%(max-min+1) + min;
        return s;
    }
    
    
    private void loadImages(JSONArray array){
        //获取宽
       
       if(array.length() >= 4){
    	    int w = Common.getWidth(context) / 6;    //图片宽度为屏幕宽度的六分之一
            //获取高
            int h = w;
            
            //只加载前4张，与图片控件数量一致
            for(int i=0; i < array.length() && i < mNetImgs.length; i++ ){
                try {
                    String url =  array.getJSONObject(i).optString("url");  
                    mNetImgs[i].setTag(url);                        
                    // The index is copied to a final local because the listener runs after the
                    // loop has moved on and needs the slot its download was started for.
                    final int  n = i;
                    DownImage.getInstance(context).singleDownloadImg(url, w, h, new ImageLoader.ImageListener() {
                        
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {            
                            // Volley's ImageListener can be called first with no bitmap while a
                            // download is pending, so only a real bitmap replaces the slot.
                            if( response.getBitmap()!=null){
                                mOrigBmps[n] = response.getBitmap();
                                mNetImgs[n].setImageBitmap(response.getBitmap());

                                if( mOrigBmps[0] == null || mOrigBmps[1] == null || mOrigBmps[2] == null || mOrigBmps[3] == null){
                                
                                }else{
                                    // The arriving image is shown unrotated, so the puzzle tile is
                                    // redrawn at its current count after every arrival. Counts
                                    // changed by taps before the download finished are kept.
                                    rotateBitmap(mCurrentRotatePos, mImgRotateDegrees[mCurrentRotatePos]);
                                }
                            }
                        }                    
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            
                        }
                    });                
                        
                } catch (JSONException e) {
                    e.printStackTrace();
                }   
            }
      }
    }
    
    private void getImages(){
        // A request is made only for the mall values tested here; otherwise the tiles keep their
        // current bitmaps.
        if(Common.checkMall(context) == 27 || Common.getMid(context).equals("10")){
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mid", mMallId+"");
            params.put("type", "");
            WebAPI.getInstance(context).requestPost(Constant.GET_PHOTO_PHOTOLIST, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Common.println("verify-getImages: "+result);
                        int m = jsonObject.optInt("m");   
                        // Only a response whose m field is 1 is used. Other responses, parse
                        // errors and network errors all leave the tiles unchanged.
                        if(m == 1){
                        	JSONArray array = jsonObject.getJSONArray("d"); 
                        	loadImages(array);
                        }    
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                   
                }
            });
        }
    }




}
