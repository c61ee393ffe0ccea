/*
 * Splits a list of photo JSON strings into ViewPager pages, each one a ShopDetailsPhotoFragment_v2
 * that shows a fixed number of photos side by side. The constructor works out how many photos fit
 * across the screen, how wide each one is and how many pages are needed. Every fragment receives
 * these numbers.
 */
package com.garravio.brinotra.shop;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;

import com.garravio.brinotra.util.Common;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailsPhotoAdapter_v2 extends FragmentPagerAdapter {

    private ArrayList<String>            mArr;

    private Activity                     activity;

    private List<ShopDetailsPhotoFragment_v2> mFragmentList;

    private ShopDetailsPhotoFragment_v2 mFragment = null;

    private int  iCount=0;                //判断图片个数(换页)的变量
    private int  iMarginWidth = 20;       //横向padding
    private int  iMinWidth = 0;           //最小宽度
    private int  iItem=0;                 //Page显示图片个数
    private int  iWidth =0;               //屏幕宽度
    private int  iItemWidth = 0;          //Page的每一个图片宽度
    
    public ShopDetailsPhotoAdapter_v2(FragmentManager fm, ArrayList<String> mArr, Context context) {

        super(fm);
        this.mArr = mArr;
        activity = (Activity)context;
        
        iMarginWidth = 20;
        // Example: if both width sources report 1080, iMinWidth is 1080/4 - 20 = 250, iItem is
        // (1080 - 20)/250 = 4 and iItemWidth is 1060/4 = 265.
        iMinWidth = Common.getWidth(context) / 4 - iMarginWidth;
        
        mFragmentList = new ArrayList<ShopDetailsPhotoFragment_v2>();
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        iWidth = metric.widthPixels;
        
        iItem = (iWidth - iMarginWidth) / iMinWidth;
        iItemWidth = (iWidth - iMarginWidth) / iItem;
        
        // The page count rounds up: 10 photos at 4 per page give 3 pages, and an empty list gives
        // 0.
        if((mArr.size() % iItem) == 0)
        {
            iCount = mArr.size() / iItem;
        }else{
            iCount = (mArr.size() / iItem) + 1;
        }
    }

    @Override
    public Fragment getItem(int arg0) {

        // Returns the fragment already held in mFragmentList at that index. Otherwise it creates
        // one and appends it.
        if (mFragmentList.size() > arg0) {
            mFragment = mFragmentList.get(arg0);
        } else {
            mFragment = ShopDetailsPhotoFragment_v2.newInstance(arg0, mArr, iMarginWidth, iCount, iItem, iItemWidth);
            mFragmentList.add(mFragment);
        }
        return mFragment;
    }

    @Override
    public int getCount() {
        return iCount;
    }
    
}
