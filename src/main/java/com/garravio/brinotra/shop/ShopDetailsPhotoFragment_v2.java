/*
 * Renders one page of shop photos. From its arguments it takes the page number, the full list of
 * photo JSON strings and the layout numbers computed by ShopDetailsPhotoAdapter_v2. It then adds
 * up to iItem square thumbnails with captions to a horizontal LinearLayout, loading each image
 * through DownImage. Tapping a thumbnail rebuilds the whole list as name, url and details objects,
 * records a behavior event and opens the photo viewer at the tapped photo.
 */
package com.garravio.brinotra.shop;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailsPhotoFragment_v2 extends Fragment {

    private View v;
    private Activity mActivity;
    private ArrayList<String> mArr;
    private LinearLayout shopdetails_pohoto_layout_v2;
    private LinearLayout shopdetails_pohotoitem_layout_v2;

    private int    mNum           = 1;
    private int    iCount = 0;
    private int    iMarginWidth = 0;
    private int    iItemWidth = 0;
    private int    iItem = 0;
    private int    iWidth = 0;
    
    /**
     * All inputs go into the argument bundle so onCreate can read them back, including when the
     * framework recreates the fragment.
     */
    static ShopDetailsPhotoFragment_v2 newInstance(int num, ArrayList<String> mArr, int iMarginWidth, int iCount, int iItem, int iItemWidth) {

        ShopDetailsPhotoFragment_v2 f = new ShopDetailsPhotoFragment_v2();

        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putStringArrayList("data", mArr);
        args.putInt("iMarginWidth", iMarginWidth);
        args.putInt("iCount", iCount);
        args.putInt("iItem", iItem);
        args.putInt("iItemWidth", iItemWidth);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mActivity = this.getActivity();
        // Without arguments the defaults stay at mNum 1 and iCount 0, so onCreateView adds no
        // photos.
        if (getArguments() != null) {
            mNum = getArguments().getInt("num");
            mArr = getArguments().getStringArrayList("data");
            Common.println("marr===="+mArr);
            iMarginWidth = getArguments().getInt("iMarginWidth");
            iCount = getArguments().getInt("iCount");
            iItem = getArguments().getInt("iItem");
            iItemWidth = getArguments().getInt("iItemWidth");
            
            
        
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @SuppressWarnings({ "static-access" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.shop_shopdetails_photo_v2, container, false);

        shopdetails_pohoto_layout_v2 = (LinearLayout) v.findViewById(R.id.shopdetails_pohoto_layout_v2);

        ImageLoader loader = DownImage.getInstance(mActivity).getImageLoader();

        // Only pages below iCount with a non-empty list are filled; any other page returns the
        // inflated layout empty.
        if(mArr != null && mArr.size() > 0 && mNum < iCount)
        {
            shopdetails_pohoto_layout_v2.removeAllViews();
            // The page shows photos from index mNum*iItem onward, capped at iItem. With 10 photos
            // and iItem 4, page 0 loops 10 times but adds only 4, while page 2 loops twice and
            // adds photos 8 and 9.
            for(int i=0; i< mArr.size() - (mNum * iItem); i++)
            {
                if(i < iItem)
                {
                    View itemView = LayoutInflater.from(mActivity).inflate(R.layout.shop_shopdetails_photoitem_v3, null);
                    final NetworkImageView shopdetails_pohotoitem_photo_v2 = (NetworkImageView)itemView.findViewById(R.id.shopdetails_pohotoitem_photo_v2);
                    TextView shopdetails_pohotoitem_photoname_v2 = (TextView)itemView.findViewById(R.id.shopdetails_pohotoitem_photoname_v2);
                    
                    shopdetails_pohotoitem_layout_v2 = (LinearLayout)itemView.findViewById(R.id.shopdetails_pohotoitem_layout_v2);
                    
                    // A weight of 1 lets the slots share any spare width equally.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    
                    ViewGroup.LayoutParams para = shopdetails_pohotoitem_photo_v2.getLayoutParams();
                    
                    // The image is square. With iItemWidth 265 and a margin of 20, each side comes
                    // to 247 pixels, and the same size is passed to the download.
                    para.height = lp.width - iMarginWidth + 2;
                    para.width = lp.width - iMarginWidth + 2;
                    
                    shopdetails_pohotoitem_photo_v2.setLayoutParams(para);
                    
                    shopdetails_pohotoitem_layout_v2.setLayoutParams(lp);
                    
                    try {
                        JSONObject jObj = new JSONObject(mArr.get(mNum * iItem +i));
                        DownImage.getInstance(mActivity).batchDownloadImg(loader, shopdetails_pohotoitem_photo_v2, jObj.getString("p"), para.width, para.height);
                        // The click handler matches this id tag to find the photo's index in the
                        // full list.
                        shopdetails_pohotoitem_photo_v2.setTag(jObj.optString("id"));
                        shopdetails_pohotoitem_photoname_v2.setText(jObj.getString("n"));
                    } catch (JSONException e) {
                       e.printStackTrace();
                    }
                    
                    shopdetails_pohotoitem_photo_v2.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Built on each tap from the whole list, not just this page, so the
                            // viewer can page through every photo.
                            JSONArray imgJsonArray = new JSONArray();
                            int position = 0;
                            for (int i = 0; i < mArr.size(); i++) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    // An entry missing n, p or d is left out of the array, because
                                    // the exception is thrown before put.
                                    JSONObject jObject = new JSONObject(mArr.get(i));
                                    jsonObject.put("name", jObject.getString("n"));
                                    jsonObject.put("url", jObject.getString("p"));
                                    jsonObject.put("details", jObject.getString("d"));
                                    imgJsonArray.put(jsonObject);
                                    // If no entry matches the tag, position stays 0 and the viewer
                                    // opens at the first photo.
                                    if(jObject.optString("id").equals(shopdetails_pohotoitem_photo_v2.getTag())){
                                        position = i;
                                    }
                                    
                                    Common.println(""+position);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Records the enlarge action with the activity's class name before the
                            // viewer opens.
                            Common.uploadBehavior(mActivity, UserActions.UserActionEnum.ShowBigPicAdd
                    					,mActivity.getLocalClassName());
                            DownImage.getInstance(mActivity).viewPhotos(imgJsonArray, position);
                        }
                    });
                    
                    shopdetails_pohoto_layout_v2.addView(itemView, lp);
                }
            }
        }
        
        return v;
    }

    /**
     * Returns the page count that the adapter passed in.
     */
    public int getCount(){
        
        return iCount;
    }
}
