/*
 * Keeps the default activity style as an int in its own preferences file, and also offers a shared
 * 500 ms debounce for taps.
 */
package com.garravio.brinotra.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 商城默认活动风格数据存储类
 */
public class BrinotraAppStyleData {
	
	/**
	 * 保存移动会员默认活动风格
	 * @param context 上下文
	 * @param type 活动风格ID  
	 * @return void
	 */
	public static void setBrinotraAppStyle(Context context,int type){
		SharedPreferences appStylePreferences = context.getSharedPreferences(
				"mcAppStyle", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = appStylePreferences.edit();
		editor.putInt("style", type);
		// commit() writes synchronously, so the value is stored by the time this method returns.
		editor.commit();
	}
	/**
	 * 获取移动会员默认活动风格
	 * @param context 上下文
	 * @return int 默认活动风格ID
	 */
	public static int getBrinotraAppStyle(Context context){
	SharedPreferences	preferences = context.getSharedPreferences(
				"mcAppStyle", Context.MODE_PRIVATE);
	        // Returns 1 when no style has been saved yet.
	        return preferences.getInt("style", 1);
	}
	
    private static long lastClickTime;  
    /**
     * 两次点击间隔小于500毫秒视为快速点击
     */
    public synchronized static boolean isFastClick() {  
            long time = System.currentTimeMillis();    
            // lastClickTime starts at 0, so the first call returns false. A rejected tap does not
            // move the window: if a tap is accepted at 1000 ms, a tap at 1300 is fast and a tap at
            // 1600 is accepted.
            if ( time - lastClickTime < 500) {    
                    return true;    
            }    
            lastClickTime = time;    
            return false;    
        
    } 
}
