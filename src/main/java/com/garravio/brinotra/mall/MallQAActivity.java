/*
 * Shows a paged question-and-answer feed, lets the user post text and photos to it, and appends
 * each accepted post to the list locally. onCreate wires the views, requests page 1 through
 * getList and binds MallQAAdapter to the shared mData list. Pulling the list requests the next
 * page, whose items are inserted above the existing ones. Text goes out through postComment;
 * photos come from the camera or gallery, are staged in one file under getPath, and postPicture
 * uploads them on a worker thread before posting the result. After a successful post,
 * creatCommentData adds a matching item and scrolls the list to the end.
 */
package com.garravio.brinotra.mall;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.comment.CommentActivityV2;
import com.garravio.brinotra.data.CameraData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallQAActivity extends BaseActivity implements OnClickListener{

	public LinearLayout btnGoBack;
	public TextView txtTitle;
	
	public ListView listView;
	/**
	 * Page number sent as "pi", starting at 1; onRefresh raises it and the error handler lowers it
	 * again so a failed page is asked for again.
	 */
	public int pageIndex = 1;
	/**
	 * Sent as "ps"; a page shorter than this marks the end of the data.
	 */
	public int pageSize = 10;
	public List<JSONObject> mData;
	public MallQAAdapter mAdapter;
	/**
	 * Set from the last page's size; when true, a pull only ends the refresh animation and sends
	 * no request.
	 */
	private boolean noMoreData = false;
	
	private LoadingDialog dialog;
	// 向上拉加载更多的控件
	private PullToRefreshListView mPullRefreshView;
	private EditText mEdit;

	public LoadingView mLoadingView;

	private View mQaPictureChooseMenu;

	private ImageView mQaPictureMenu;
	private boolean isMenuVisible = false;
	
	private View mQaCameraView;
	private View mPictureChooseView;
	
	/**
	 * Path of the staged image handed to postPicture; both picture sources set it to the same file
	 * under getPath.
	 */
	private String imgPostUrl = "";
	
	/**
	 * Request codes that onActivityResult switches on to tell camera results from gallery results.
	 */
	private static final int request_code_camera = 1001;
	private static final int request_code_gallery = 1002;
	private static final int request_code_final = 1003;
	
	private boolean isOnce = false;
	
	/**
	 * Taken from "mp" and "up" of each successful page response, and passed to the adapter and
	 * into every locally built item.
	 */
	public String mall_url;
	public String my_url;
	
	/**
	 * Starts true and turns false for good once any loaded item has "mt" equal to 2; the adapter
	 * is told after each non-empty page.
	 */
	private boolean isDefaultQA = true;
	
	/**
	 * Single file name for the staged picture, so each new photo replaces the previous one.
	 */
	private String imgName = "upload.jpg"; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mall_qa);
        
		// getList(true) at page 1 only switches on the loading view and leaves mData untouched;
		// the list its response handler fills is created in setAdpater.
		setupViews();
		setClickListener();
		getList(true);
		setAdpater();
	}
	
	public void setupViews(){
		mEdit = (EditText) findViewById(R.id.qa_edit);
		mQaPictureMenu = (ImageView) findViewById(R.id.qa_picture_choose_menu);
		mQaCameraView = findViewById(R.id.qa_take_photo);
		mPictureChooseView = findViewById(R.id.qa_picture_choose);
		mQaPictureChooseMenu = findViewById(R.id.qa_picture_menu_list);
		
		mLoadingView = (LoadingView)findViewById(R.id.loadingpage);
		// Tapping the failure view requests again with the loading view shown.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getList(true);
			}
		});
		
		btnGoBack = (LinearLayout)findViewById(R.id.new_back);
		btnGoBack.setOnClickListener(this);
		
		txtTitle = (TextView)findViewById(R.id.text);
		txtTitle.setText(getResources().getString(R.string.feedback));
		
		mPullRefreshView = (PullToRefreshListView)
				findViewById(R.id.qa_pulllistview);
		//取listview
		listView = mPullRefreshView.getRefreshableView();
		
		//设置提示 
		mPullRefreshView.setPullLabel(getResources().getString(R.string.mall_qa_activity_down_pull_load));
		mPullRefreshView.setReleaseLabel(getResources().getString(R.string.mall_qa_activity_loosen_load));
		
		//上拉刷新
	    mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
	        	
	        	@Override
	            public void onRefresh() {
	        		
	        		Common.println("noMoreData:"+noMoreData);
	        		
	        		// With no more pages, pageIndex is left unchanged and only the pull animation
	        		// is closed, so repeated pulls send no requests.
	        		if(noMoreData){
	        			mPullRefreshView.onRefreshComplete();
	        			return;
	        		}
	        		
	           	    // The increment happens before the request; on failure the error listener
	           	    // takes it back.
	           	    pageIndex++;
	           	    getList(false);
	            }
		    });
	}
	
	private void setAdpater(){
		// The adapter keeps a reference to this list, so getList and the creat methods change
		// mData and then call notifyDataSetChanged to redraw.
		mData = new ArrayList<JSONObject>();
		if(null == mAdapter){
	        mAdapter = new MallQAAdapter(this,
	        		R.layout.mall_qa_item, 
	        		mData,
	        		listView);
	        
		}

        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        
	}
	
	private void setClickListener(){
		
		mQaPictureMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips the flag, shows or hides the camera/gallery menu, and swaps the
				// icon to match.
				isMenuVisible = !isMenuVisible;
				if(isMenuVisible) {
					mQaPictureChooseMenu.setVisibility(View.VISIBLE);
					mQaPictureMenu.setImageResource(R.drawable.ic_qa_hide_pic_choose);
				} else {
					mQaPictureChooseMenu.setVisibility(View.GONE);
					mQaPictureMenu.setImageResource(R.drawable.ic_qa_show_pic_choose);
				}
			}
		});
		
		mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				// Only the IME "Go" action posts; returning true consumes it, while other actions
				// fall through to default handling.
				if(actionId == EditorInfo.IME_ACTION_GO) {

					postComment();

					
					handled = true;
				}
				return handled;
			}
		});
		
		mQaCameraView.setOnClickListener(this);
		mPictureChooseView.setOnClickListener(this);
		
	}
	
	public void getList(final boolean isShowLoading){
		// With isShowLoading true the loading view covers the list; with it false the list is
		// cleared first so page 1 replaces what was there.
		if(pageIndex==1){
			if(isShowLoading){
				mLoadingView.setShowLoading(true);
			}else{
				mData.clear();
			}
			
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", pageIndex+"");
		map.put("ps", pageSize+"");
		WebAPI.getInstance(this).requestPost(
				Constant.GET_MALL_QA, 
				map, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						
						// Any response, even one the server rejects, hides the loading view here.
						mLoadingView.setVisibility(View.GONE);
						
						try {
							
							JSONObject jObj = new JSONObject(response);
							
							Common.println("response==:"+response);
							
							// A value of 1 means the server accepted the request; other values go
							// to the else branch.
							int m = CheckCallback.checkHttpResult(MallQAActivity.this, jObj);
							
							if(m==1){
								
								mall_url = jObj.optString("mp");
								my_url = jObj.optString("up");
								
								JSONArray listData = jObj.getJSONArray("d");
								
								if(listData.length()>0){
									// 正序显示
									for (int i = 0; i < listData.length(); i++) {
										if(listData.optJSONObject(i).optInt("mt")==2){
											isDefaultQA = false;
										}
										// Each item is inserted at index 0, which reverses the
										// page and places it above earlier ones: with mData [X]
										// and a page [A, B, C], the list becomes [C, B, A, X].
										mData.add(0,listData.getJSONObject(i));
									}

									
									mAdapter.setInfo(mall_url, my_url);
									mAdapter.isDefaultQA(isDefaultQA);
									mAdapter.notifyDataSetChanged();
									
								}
								
								// With pageSize 10, a page of 7 items sets noMoreData and a full
								// page of 10 clears it.
								if(listData.length()<pageSize
										|| listData.length() == 0){
									noMoreData = true;
								}else{
									noMoreData = false;
								}
								
								mPullRefreshView.onRefreshComplete();
								
							}else{
								// Same call the network error path makes for a first load, leaving
								// the failure view whose tap retries.
								mLoadingView.setShowLoading(false);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:"+error.getMessage());
						// A first load shows the failure view; a failed pull of page 2 or later
						// steps pageIndex back so the next pull asks for the same page.
						if(isShowLoading){
							mLoadingView.setShowLoading(false);
						}else if(pageIndex > 1){
							pageIndex--;
						}
						mPullRefreshView.onRefreshComplete();
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		
		// Hides the soft keyboard before handling any of the clicks.
		SystemInfoUtil.closeBoard(this);
		
		if(v.getId() == R.id.new_back){
			// Leaving clears the image URL and code kept in CameraData, as a successful upload
			// also does.
			CameraData.setImgUrl1(this, "");
			CameraData.setCode(this, "");
			MallQAActivity.this.finish();
		}else if (v.getId() == R.id.qa_take_photo) {
			openCamera();
		}else if (v.getId() == R.id.qa_picture_choose) {
			openLibrary();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clears the same CameraData values as the back button before finishing, then still lets
		// the superclass handle the key.
		if(keyCode == KeyEvent.KEYCODE_UNKNOWN){
			CameraData.setImgUrl1(this, "");
			CameraData.setCode(this, "");
			MallQAActivity.this.finish();
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	public void postComment(){
		// The text is captured before sending because the response handler empties the field and
		// then appends this captured text.
		final String strComment = mEdit.getText().toString();
		Map<String, String> map = new HashMap<String, String>();
        map.put("c", strComment );
        WebAPI.getInstance(this).requestPost(
                Constant.POST_MALL_QA,
                map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // The field is emptied on every response, before the result is checked.
                        mEdit.setText("");
                        JSONObject jObj;

                        try {
                            jObj = new JSONObject(response);
                            int m = CheckCallback.checkHttpResult(MallQAActivity.this, jObj);
                            if(m == 1) {
                                Toast.makeText(MallQAActivity.this,
                                        getResources().getString(R.string.mall_qa_activity_submit_success),
                                        Toast.LENGTH_LONG).show();
                                // The local item carries no pictures; nothing but the result code
                                // is read from the response.
                                creatCommentData(strComment, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Common.println("error:" + error.getMessage());
                    }
                });
	}
	
	/**
	 * Builds an item with "mt" 3 that carries only the two URLs.
	 */
	private void creatMallData(){
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("mt", 3);
			jsonObject.put("mp", mall_url);
			jsonObject.put("up", my_url);
			
			if(null != mData){
				// Appending at size() puts this item after every other one.
				mData.add(mData.size(), jsonObject);
			}
			
			
			if (null != listView) {
				listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
			
			if (null != mAdapter) {
				mAdapter.setInfo(mall_url, my_url);
				mAdapter.notifyDataSetChanged();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void creatCommentData(String str,JSONArray imgJsonArray){
		JSONObject jsonObject = new JSONObject();
		
		try {
			
			// Empty or null text and a null picture array become "" and an empty array, so the
			// adapter finds both keys in every local item.
			if(!TextUtils.isEmpty(str)){
				jsonObject.put("a", str);
			}else{
				jsonObject.put("a", "");
			}
			
			if(imgJsonArray != null){
				jsonObject.put("plist", imgJsonArray);
			}else{
				jsonObject.put("plist", new JSONArray());
				
			}

			// Fields mirror a server item, with "mt" 1 and today's date from Common.getToday. If a
			// put throws, the partly filled object is still appended below.
			jsonObject.put("at", Common.getToday());
			jsonObject.put("mt", 1);
			jsonObject.put("mp", mall_url);
			jsonObject.put("up", my_url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(null != mData){
			// The new item goes in at the end of the list.
			mData.add(jsonObject);
		}
		
		if (null != listView) {
			// ALWAYS_SCROLL makes the list jump to its last row on the next data change, so the
			// new post comes into view.
			listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
		
		if (null != mAdapter) {
			mAdapter.setInfo(mall_url, my_url);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	//打开相机
	public void openCamera() {

		// If the folder exists the staged image in it is deleted here. Otherwise it is created,
		// and the camera then writes into that folder.
		File hdfile=new File(getPath());
		if(!hdfile.exists()){
			hdfile.mkdirs();
		}else{
			new File(getPath(), imgName).delete();
		}
		
		// EXTRA_OUTPUT makes the camera app write the full picture to the staged file, which
		// onActivityResult reads back from the same path.
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getPath(),imgName)));
		// startActivityForResult throws if no app handles the intent; the exception is only
		// logged.
		try{
			startActivityForResult(getImageByCamera, request_code_camera);
		}

		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void openLibrary() {

		// ACTION_PICK over external images returns the chosen item's content Uri in the result's
		// getData.
		Intent getImageBylibrary = new Intent(Intent.ACTION_PICK, null);
		getImageBylibrary.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

		try{
			startActivityForResult(getImageBylibrary, request_code_gallery);
		}

		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private String getPath(){
        String headPath;
        // External storage is used only while mounted; otherwise the folder sits under the data
        // directory. The result has no trailing slash, so callers add "/" before the file name.
        if(externalMemoryAvailable()){
        	headPath = Environment.getExternalStorageDirectory()+"/Brinotra/mallqa";
        }else{
        	headPath = Environment.getDataDirectory()+"/Brinotra/mallqa";
        }
        
        return headPath;
    }
	
    public static boolean externalMemoryAvailable() {
    	return android.os.Environment.getExternalStorageState().equals(
    	android.os.Environment.MEDIA_MOUNTED);
    }
    
    @SuppressWarnings("deprecation")
	private void postPicture(){
    	
        // The dialog stays up until the response or error listener dismisses it.
        dialog = new LoadingDialog();
		dialog.progressDialogShow(this, getResources().getString(R.string.mall_qa_activity_uploading_picture));
		// Decoding, rotating and uploading block, so they run on a new thread, and the follow-up
		// post is started from that thread.
		new Thread() {
			
			@Override
			public void run() {
				
				final JSONArray jArr = new JSONArray();
				try {
					
					Common.println("imgPostUrl:"+imgPostUrl);
					// Decodes the staged file with bounds 640 by 640, then rotates it by the EXIF
					// angle read from the same file so the uploaded image stands upright.
					Bitmap bitmap = ImageUtil.createBitmapFromPath(imgPostUrl, 640, 640);

					int rotate = getBitmapDegree(getPath() + "/" + imgName);
					if(rotate > 0)
					{
						bitmap = CommentActivityV2.rotateBitmapByDegree(bitmap, rotate);
					} 
					// uploadBitmap is passed the path, "mc", the bitmap and 90, and its result is
					// stored under "Url"; width and height are read after rotation, so a 90-degree
					// turn swaps them.
					String strImg = WebAPI.getInstance(MallQAActivity.this).uploadBitmap(imgPostUrl,"mc", bitmap, 90);
					Common.println("qadev-upload_file-w: "+bitmap.getWidth()+"--"+bitmap.getHeight()+"----"+strImg);
					JSONObject jObj = new JSONObject();
					jObj.put("Url", strImg);
					jObj.put("Width", bitmap.getWidth());
					jObj.put("Height", bitmap.getHeight());
					jArr.put(jObj);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If any step above throws, jArr stays empty and "p" is still posted as "[]".
				final HashMap<String, String> params = new HashMap<String, String>();
				String postStr = jArr.toString();
				
				params.put("p", postStr);
				WebAPI.getInstance(getApplicationContext()).requestPost(
						Constant.POST_MALL_QA,
						params,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String result) {

								dialog.progressDialogDismiss();
								
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(result);
									// On success the CameraData values are cleared and the "plist"
									// from the server response becomes the local item's pictures.
									if (CheckCallback.checkHttpResult(MallQAActivity.this, jsonObject) == 1) {
										Toast.makeText(getApplicationContext(), 
												getResources().getString(R.string.mall_qa_activity_upload_success), 
												Toast.LENGTH_SHORT).show();
										CameraData.setImgUrl1(MallQAActivity.this, "");
										CameraData.setCode(MallQAActivity.this, "");
										Common.println("jsonObject::::::::::::"+jsonObject.toString());
										creatCommentData("",jsonObject.optJSONArray("plist"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						},
						new Response.ErrorListener() {

							// Failure shows a toast and closes the dialog; nothing is added to the
							// list.
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(getApplicationContext(), 
										getResources().getString(R.string.mall_qa_activity_upload_failed), 
										Toast.LENGTH_SHORT).show();
								dialog.progressDialogDismiss();
							}
						}
				);
				super.run();
			}
		}.start();
    }
	
	/**
	 * 读取图片的旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return 图片的旋转角度
	 */
	public int getBitmapDegree(String path) {
	    // Stays 0 for a normal or unknown orientation and when the EXIF data cannot be read.
	    int degree = 0;
	    try {

	        // 从指定路径下读取图片，并获取其EXIF信息

	        ExifInterface exifInterface = new ExifInterface(path);

	        // 获取图片的旋转信息

	        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,

	                ExifInterface.ORIENTATION_NORMAL);

	        // Only the three plain rotations map to angles of 90, 180 and 270; mirrored
	        // orientations fall through and keep 0.
	        switch (orientation) {

	        case ExifInterface.ORIENTATION_ROTATE_90:

	            degree = 90;

	            break;

	        case ExifInterface.ORIENTATION_ROTATE_180:

	            degree = 180;

	            break;

	        case ExifInterface.ORIENTATION_ROTATE_270:

	            degree = 270;

	            break;

	        }

	    } catch (IOException e) {

	        e.printStackTrace();

	    }

	    return degree;

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bitmap bmp = null;
		
		Common.println("MallQAActivity:onActivityResult");
		
		switch (requestCode) {
		case request_code_camera:
			// openCamera told the camera to write here, so this path is uploaded directly without
			// reading the result Intent.
			imgPostUrl = getPath() + "/" + imgName;

			Common.println("MallQAActivity:"+isOnce+"resultCode:"+resultCode+":imgPostUrl:"+imgPostUrl);
			postPicture();
			
			break;

		case request_code_gallery:
			
			// A cancelled pick does nothing; otherwise the picked image is decoded, rewritten to
			// the staged file and uploaded.
			if(resultCode != RESULT_CANCELED){
				Common.println("qadev - camera: "+data.getData().toString());
				
				
				Uri uri = data.getData();  
				ContentResolver cr = this.getContentResolver();  
				
				try {  
					// The whole image is decoded at full size; on FileNotFoundException bmp stays
					// null.
					bmp = BitmapFactory.decodeStream(cr.openInputStream(uri));  
				} catch (FileNotFoundException e) {  
					e.printStackTrace();  
				}  
				
				//压缩图片
				File dir = new File(getPath());
				if (!dir.exists()) {
					dir.mkdirs();
				}
				
				imgPostUrl =  getPath() + "/" + imgName;
				
				File hdfile=new File(getPath()+"/" + imgName);
				if(!hdfile.exists()){
					try {
						hdfile.createNewFile();
						Common.println("createNewFile");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				
				FileOutputStream fOut = null;
				
				try {
					// Opening the stream truncates the staged file, so if bmp is null the file is
					// left empty and postPicture still runs.
					fOut = new FileOutputStream(getPath() + "/" + imgName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				if (bmp != null && fOut != null) {
					// Re-encoding as JPEG at quality 100 lets postPicture handle gallery and
					// camera pictures alike through one file path.
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				}
				
				try {  
					if (fOut != null) {
						fOut.flush();  
						fOut.close();  
					}
				} catch (IOException e) {  
					e.printStackTrace();  
				}  
				
				postPicture();
				
			}
			
			break;
		default:
			break;
		}
		
		
	}
	
}
