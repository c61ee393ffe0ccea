/*
 * Holds the geometry, flag and color helpers shared by the tab widgets, plus their common text
 * drawing. Colors live in four static strings that setTabColorJson overwrites; every getter and
 * drawText reads them, so all widgets share whichever JSON was applied last. An empty string falls
 * back to a color resource; otherwise "#" is prepended and the string is parsed. Sizes scale with
 * display density, while the gap is a fixed 1px. The constructor does nothing, and every helper is
 * static.
 */
package com.garravio.webcore.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.garravio.webcore.R;
import com.garravio.webcore.util.Common;

import org.json.JSONObject;

public class RoundedRectangleUtil {
	public RoundedRectangleUtil(Context context) {

	}


	/**
	 * Resource ids used as fallbacks when the matching JSON color is empty.
	 */
	private static int SELECT_TEXT_COLOR = R.color.tab_select_text;
	private static int UNSELECT_TEXT_COLOR = R.color.tab_unselect_text;
	private static int FRAME_COLOR  = R.color.tab_frame;
	private static int SELECT_BG_COLOR = R.color.tab_select_bg;
	private static int UNSELECT_BG_COLOR = R.color.tab_unselect_bg;
	private static int SELECT_BOX_COLOR = R.color.tab_box;

	/**
	 * Hex color text without a leading "#"; empty means use the resource fallback.
	 */
	private static String selectTextColor = "";
	private static String unselectTextColor = "";
	private static String frameColor = "";
	private static String selectBgColor = "";
	/**
	 * Reads the default display's metrics on each call; most size getters call it again instead of
	 * caching the result.
	 */
	private static float getDensity(Context context){
		WindowManager wm = (WindowManager)context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}



	/**
	 * A missing key resets that color to empty, so it falls back to the resource. A null argument
	 * changes nothing, so the previous widget's colors remain.
	 */
	public static void setTabColorJson(JSONObject tabJson) {
		if(tabJson != null) {
			selectTextColor = tabJson.has("selectTextColor") ? tabJson.optString("selectTextColor") : "";
			unselectTextColor = tabJson.has("unselectTextColor") ? tabJson.optString("unselectTextColor") : "";
			frameColor = tabJson.has("frameColor") ? tabJson.optString("frameColor") : "";
			selectBgColor = tabJson.has("selectBgColor") ? tabJson.optString("selectBgColor") : "";
		}
	}

	/**
	 * 边距
	 */
	public static float getGap(){
		// Fixed 1px inset from the view edge; not scaled by density.
		return 1f;

	}

	/**
	 * Corner inset and box-strip height: 5dp, e.g. 10px at density 2.
	 */
	public static float getSize(Context context){
		return 5f * getDensity(context);
	}

	public static float getPaintSize(Context context){
		return 1f * getDensity(context);
	}

	/**
	 * The drawable right edge sits one gap in from the view edge, so a 200px-wide view gives 199.
	 */
	public static float getWidth(View view){
		return view.getWidth() - getGap();
	}

	public static float getHeight(View view){
		return view.getHeight() - getGap();
	}

	/**
	 * getIsRounded and getIsFrame use the same test and getIsBox its opposite, so box mode never
	 * coincides with a frame or rounded corners.
	 */
	public static boolean getIsRounded(Context context){
		return Common.checkMall(context) != 27; 
	}

	public static boolean getIsFrame(Context context){
		return Common.checkMall(context) != 27; 
	}

	public static boolean getIsBox(Context context){
		return Common.checkMall(context) == 27; 
	}

	public static int getFrameColor(Context context){

		// Color.parseColor throws IllegalArgumentException if "#" plus the stored string is not a
		// valid color.
		return TextUtils.isEmpty(frameColor) == false ? Color.parseColor("#" + frameColor) : context.getResources().getColor(FRAME_COLOR); 
	}

	public static int getSelectColor(Context context){
		return TextUtils.isEmpty(selectBgColor) == false ? Color.parseColor("#" + selectBgColor) : context.getResources().getColor(SELECT_BG_COLOR);
	}

	public static int getBoxColor(Context context){
		// The box color has no JSON override and always comes from the resource.
		return context.getResources().getColor(SELECT_BOX_COLOR);
	}
	public static void drawText(Context context, View view, Canvas canvas, String str, boolean isFill) {



		Paint p = new Paint();

		// The fill flag selects the text color: select text color when filled, unselect when not,
		// each with its own resource fallback.
		if (isFill){
			if (TextUtils.isEmpty(selectTextColor) == false) {
				p.setColor(Color.parseColor("#" + selectTextColor));
			} else {
				p.setColor(context.getResources().getColor(SELECT_TEXT_COLOR));
			}
		}else{

			if (TextUtils.isEmpty(unselectTextColor) == false){
				p.setColor(Color.parseColor("#" + unselectTextColor));
			}else{
				p.setColor(context.getResources().getColor(UNSELECT_TEXT_COLOR));
			}
		}



		p.setAntiAlias(true);
		p.setStrokeWidth(getPaintSize(context));
		p.setTextAlign(Paint.Align.CENTER);
		// 15dp text, e.g. 30px at density 2.
		p.setTextSize(getDensity(context) * 15f);


		Paint.FontMetrics fontMetrics = p.getFontMetrics();
		float fontHeight = fontMetrics.bottom - fontMetrics.top;
		// Centers the font box vertically. With height 79, top -30 and bottom 8, fontHeight is 38
		// and the baseline is 79-20.5-8 = 50.5, leaving 20.5px above and below the glyph box.
		float textBaseY = getHeight(view) 
				- (getHeight(view) - fontHeight) / 2 - fontMetrics.bottom;
		Common.println("str:"+str+":isFill:"+isFill);
		// With CENTER alignment, x is the horizontal middle of the drawable width.
		canvas.drawText(str, getWidth(view) / 2, textBaseY, p);
	}

}
