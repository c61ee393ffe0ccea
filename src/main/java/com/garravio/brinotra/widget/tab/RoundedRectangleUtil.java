/*
 * Supplies the shared drawing parameters for the tab cell views: a fixed inset, density-scaled
 * corner size and stroke width, usable width and height, three style flags and colours from
 * resources. It also draws the centred label. All members are static, and each call looks up
 * density or resources again, so the results follow the current display. The rounded and frame
 * flags are true exactly when Common.checkMall is not 27, and the box flag is true exactly when it
 * is 27, so the box strip never appears together with a frame.
 */
package com.garravio.brinotra.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

public class RoundedRectangleUtil {
    
    private static int SELECT_TEXT_COLOR = R.color.tab_select_text;
    private static int UNSELECT_TEXT_COLOR = R.color.tab_unselect_text;
    private static int FRAME_COLOR = R.color.tab_frame;
    private static int SELECT_BG_COLOR = R.color.tab_select_bg;
    private static int UNSELECT_BG_COLOR = R.color.tab_unselect_bg;
    private static int SELECT_BOX_COLOR = R.color.tab_box;

    public RoundedRectangleUtil(Context context) {
        
    }
    
    /**
     * Reads the scale factor from the default display's metrics, for example 2.0 on a screen with
     * twice the baseline density; sizes below are multiplied by it.
     */
    private static float getDensity(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }
    
    public static float getGap(){
        return 1;
    }
    
    /**
     * Corner radius in pixels: 5 times density, so 10 px at density 2.
     */
    public static float getSize(Context context){
        return 5 * getDensity(context);
    }
    
    public static float getPaintSize(Context context){
        return 1 * getDensity(context);
    }
    
    /**
     * Usable right edge: the view width minus the 1 px gap, so 200 becomes 199.
     */
    public static float getWidth(View view){
        return view.getWidth() - getGap();
    }
    
    public static float getHeight(View view){
        return view.getHeight() - getGap();
    }
    
    public static boolean getIsRounded(Context context){
        return Common.checkMall(context) != 27;
    }
    
    public static boolean getIsFrame(Context context){
        return Common.checkMall(context) != 27;
    }
    
    /**
     * The opposite test to the two flags above, so box mode and rounded framing never happen
     * together.
     */
    public static boolean getIsBox(Context context){
        return Common.checkMall(context) == 27;
    }
    
    public static int getFrameColor(Context context){
        return context.getResources().getColor(FRAME_COLOR);
    }
    
    public static int getSelectColor(Context context){
        return context.getResources().getColor(SELECT_BG_COLOR);
    }
    
    public static int getBoxColor(Context context){
        return context.getResources().getColor(SELECT_BOX_COLOR);
    }
    
    /**
     * Draws str centred horizontally at getWidth/2 and centred vertically using the font metrics.
     * Text size is 15 times density, and isFill picks the selected or unselected text colour.
     */
    public static void drawText(Context context, View view, Canvas canvas, String str, boolean isFill){
        Paint p = new Paint();
        if(isFill){
            p.setColor(context.getResources().getColor(SELECT_TEXT_COLOR));
        }else{
            p.setColor(context.getResources().getColor(UNSELECT_TEXT_COLOR));
        }
        p.setAntiAlias(true);
        p.setStrokeWidth(getPaintSize(context));
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(getDensity(context)*15);
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // Places the baseline so the font box from top to bottom is centred in the height. For
        // example, height 99 with top -28 and bottom 8 gives fontHeight 36 and baseline 99 - 31.5
        // - 8 = 59.5, so the box spans y 31.5 to 67.5.
        float textBaseY = getHeight(view) - (getHeight(view) - fontHeight) / 2 - fontMetrics.bottom;
        
        Common.println("str:"+str+":isFill:"+isFill);

        canvas.drawText(str, getWidth(view) / 2, textBaseY, p);
    }

}
