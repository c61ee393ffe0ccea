/*
 * Builds a two-column mosaic of large and small coloured tiles, each placed at absolute
 * coordinates inside an AbsoluteLayout. Tile sizes come from the screen width, and the isFood and
 * isMovie flags given to the constructor decide which tile fills each slot. creatItem sizes the
 * container to the height of the taller column, clears it, then runs the ten placement methods in
 * turn. Each placement method computes one slot's coordinates and passes them to setItemLocation,
 * which inflates, styles and adds the tile. All tiles share one click listener and carry one of
 * the static ids as their view id.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class HomeUtil {

	private AbsoluteLayout abs;
	private Context context;
	/**
	 * Gap in pixels between tiles and around the grid edges: 8 by default, and 4 on screens
	 * exactly 320 pixels wide.
	 */
	private int size = 8;
	
	
	private boolean isFood;
	private boolean isMovie;
	private View.OnClickListener clickListener;
	
	/**
	 * Tile ids, used as view ids. No id appears twice in any one flag combination, so getId() on a
	 * clicked view identifies the tile.
	 */
	public static int shop=1,food=2,customers=3,park=4,vip=5,acvtivities=6,promotion=7,sale=8,movie=9,navigation=10;
	
	/**
	 * Tile background colours, resolved once from resources in the constructor.
	 */
	private int PINK,DARK_PINK,ORANGE,LIGHT_ORANGE,BLUE,VIOLET,OLIVE,LIGHT_BLUE,GREEN,LIGHT_GREEN;
	
	public HomeUtil(Context context,boolean isMovie,boolean isFood,AbsoluteLayout abs,View.OnClickListener clickListener) {
		super();
		this.abs = abs;
		this.context = context;
		this.isMovie = isMovie;
		this.isFood = isFood;
		this.clickListener = clickListener;
		
		PINK = context.getResources().getColor(R.color.home_pink);
		DARK_PINK = context.getResources().getColor(R.color.home_dark_pink);
		ORANGE = context.getResources().getColor(R.color.home_orange);
		LIGHT_ORANGE = context.getResources().getColor(R.color.home_light_orange);
		BLUE = context.getResources().getColor(R.color.home_blue);
		VIOLET = context.getResources().getColor(R.color.home_violet);
		OLIVE = context.getResources().getColor(R.color.home_olive);
		LIGHT_BLUE = context.getResources().getColor(R.color.home_light_blue);
		GREEN = context.getResources().getColor(R.color.home_green);
		LIGHT_GREEN = context.getResources().getColor(R.color.home_light_green);
		
		if(Common.getWidth(context) == 320){
			size = 4;
		}
	}

	public void creatItem(){
		int width = Common.getWidth(context);
		int height = 0;
		// The container height is the taller column's tiles plus its gaps, written out for each
		// flag combination. At a width of 720 with size 8, big tiles are 348 square and small
		// tiles are 348 by 170. With both flags this gives 348*3 + 170*2 + 8*6 = 1432, which is
		// where the left column's last tile (y 1254, height 170) ends plus one gap.
		if(isFood && isMovie){
			height = getBigItemHeight() * 3 + getSmallItemHeight() * 2 + size * 6;
		}else if(!isFood && !isMovie){
			height = getBigItemHeight() * 2 + getSmallItemHeight() * 2 + size * 5;
		}else if(isFood && !isMovie){
			height = getBigItemHeight() * 3 + getSmallItemHeight() + size * 5;
		}else if(!isFood && isMovie){
			height = getBigItemHeight() * 3 + getSmallItemHeight() + size * 5;
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		abs.setLayoutParams(lp);
		// Clearing first lets creatItem run again without stacking a second set of tiles.
		abs.removeAllViews();
		
		// Methods 1 to 5 fill the left column at x = size, and methods 6 to 10 fill the right
		// column at x = width - size - small width.
		creatItem1();
		creatItem2();
		creatItem3();
		creatItem4();
		creatItem5();
		creatItem6();
		creatItem7();
		creatItem8();
		creatItem9();
		creatItem10();
	}
	//商家list
	private void creatItem1(){
		// Each slot's y is one gap per tile above it plus one, added to the heights of the tiles
		// above it.
		int x = size;
		int y = size;
		int w = getBigItemWidth();
		int h = getBigItemHeight();
		setItemLocation(shop, 1, context.getResources().getString(R.string.home_util_business), PINK, -1, R.drawable.ic_home_big_shop_default, x, y, w, h);
	}
	//组图
	private void creatItem2(){
		// With both flags, the second left slot is a small food tile. In the other three
		// combinations it is the big group-buying tile, so those three branches are identical.
		if(isFood && isMovie){
			int x = size;
			int y = size * 2 + getBigItemHeight();
			int w = getSmallItemWidth();
			int h = getSmallItemHeight();
			setItemLocation(food, -1, context.getResources().getString(R.string.home_util_food), ORANGE, -1, R.drawable.ic_home_small_food_default, x, y, w, h);
		}else if(isFood && !isMovie){
			int x = size;
			int y = size * 2 + getBigItemHeight();
			int w = getBigItemWidth();
			int h = getBigItemHeight();
			setItemLocation(customers, 1, context.getResources().getString(R.string.home_util_group_buying), BLUE, R.drawable.ic_home_new_default, R.drawable.ic_home_big_customers, x, y, w, h);
		}else if(!isFood && isMovie){
			int x = size;
			int y = size * 2 + getBigItemHeight();
			int w = getBigItemWidth();
			int h = getBigItemHeight();
			setItemLocation(customers, 1, context.getResources().getString(R.string.home_util_group_buying), BLUE, R.drawable.ic_home_new_default, R.drawable.ic_home_big_customers, x, y, w, h);
		}else if(!isFood && !isMovie){
			int x = size;
			int y = size * 2 + getBigItemHeight();
			int w = getBigItemWidth();
			int h = getBigItemHeight();
			setItemLocation(customers, 1, context.getResources().getString(R.string.home_util_group_buying), BLUE, R.drawable.ic_home_new_default, R.drawable.ic_home_big_customers, x, y, w, h);
		}
	}
	//组图
	private void creatItem3(){
		if(isFood && isMovie){
			int x = size;
			// Below the big shop tile and the small food tile: at a width of 720 this is y = 24 +
			// 348 + 170 = 542.
			int y = size * 3 + getBigItemHeight() + getSmallItemHeight();
			int w = getBigItemWidth();
			int h = getBigItemHeight();
			setItemLocation(customers, 1, context.getResources().getString(R.string.home_util_group_buying), BLUE, R.drawable.ic_home_new_default, R.drawable.ic_home_big_customers, x, y, w, h);
		}else if(isFood && !isMovie){
			int x = size;
			int y = size * 3 + getBigItemHeight() * 2;
			int w = getBigItemWidth();
			int h = getBigItemHeight();
			setItemLocation(food, 1, context.getResources().getString(R.string.home_util_food), LIGHT_BLUE, -1, R.drawable.ic_home_big_food_default, x, y, w, h);
		}else if(!isFood && isMovie){
			int x = size;
			int y = size * 3 + getBigItemHeight() * 2;
			int w = getBigItemWidth();
			int h = getBigItemHeight();
			setItemLocation(park, 1, context.getResources().getString(R.string.home_util_parking_lot), LIGHT_GREEN, -1, R.drawable.ic_home_big_park_default, x, y, w, h);
		}else if(!isFood && !isMovie){
			// With neither flag, the left column ends in two small tiles (park, then vip), which
			// matches the two small heights in creatItem's height for that case.
			int x = size;
			int y = size * 3 + getBigItemHeight() * 2;
			int w = getSmallItemWidth();
			int h = getSmallItemHeight();
			setItemLocation(park, -1, context.getResources().getString(R.string.home_util_parking_lot), LIGHT_GREEN, -1, R.drawable.ic_home_big_park_default, x, y, w, h);
		}
	}
	//组图
	private void creatItem4(){
		if(isFood && isMovie){
			int x = size;
			int y = size * 4 + getBigItemHeight() * 2 + getSmallItemHeight();
			int w = getBigItemWidth();
			int h = getBigItemHeight();
			setItemLocation(park, 1, context.getResources().getString(R.string.home_util_parking_lot), LIGHT_GREEN, -1, R.drawable.ic_home_big_park_default, x, y, w, h);
		}else if(isFood && !isMovie){
			int x = size;
			// Below three big tiles: y = 32 + 3*348 = 1076 at a width of 720. The tile ends at
			// 1246, one gap above the container height of 1254.
			int y = size * 4 + getBigItemHeight() * 3;
			int w = getSmallItemWidth();
			int h = getSmallItemHeight();
			setItemLocation(vip, -1, context.getResources().getString(R.string.home_util_membership_card), GREEN, -1, R.drawable.ic_home_small_vip_default, x, y, w, h);
		}else if(!isFood && isMovie){
			int x = size;
			int y = size * 4 + getBigItemHeight() * 3;
			int w = getSmallItemWidth();
			int h = getSmallItemHeight();
			setItemLocation(vip, -1, context.getResources().getString(R.string.home_util_membership_card), GREEN, -1, R.drawable.ic_home_small_vip_default, x, y, w, h);
		}else if(!isFood && !isMovie){
			int x = size;
			int y = size * 4 + getBigItemHeight() * 2 + getSmallItemHeight();
			int w = getSmallItemWidth();
			int h = getSmallItemHeight();
			setItemLocation(vip, -1, "会员卡", GREEN, -1, R.drawable.ic_home_small_vip_default, x, y, w, h);
		}
	}
	//组图
	private void creatItem5(){
		if(isFood && isMovie){
			int x = size;
			int y = size * 5 + getBigItemHeight() * 3 + getSmallItemHeight();
			int w = getSmallItemWidth();
			// Only this tile uses (big height - size)/2 instead of the small height. For a
			// 720-pixel screen both give 170, but for a 320-pixel screen with size 4 this gives 75
			// against a small height of 73.
			int h = (getBigItemHeight() - size)/2; 
					
			setItemLocation(vip, -1, "会员卡", GREEN, -1, R.drawable.ic_home_small_vip_default, x, y, w, h);
		}
	}
	private void creatItem6(){
		// Right column x, for example 720 - 8 - 348 = 364. This leaves an 8-pixel gap after the
		// left tiles, which end at 356, and another 8 pixels at the right edge.
		int x = Common.getWidth(context) - size - getSmallItemWidth();
		int y = size;
		int w = getSmallItemWidth();
		int h = getSmallItemHeight();
		setItemLocation(acvtivities, -1, context.getResources().getString(R.string.home_util_mall_activity), LIGHT_ORANGE, -1, R.drawable.ic_home_small_activities_default, x, y, w, h);
	}
	private void creatItem7(){
		int x = Common.getWidth(context) - size - getSmallItemWidth();
		// The right column runs small, big, small from the top, so its y values add small heights
		// where the left column's add big ones.
		int y = size * 2 + getSmallItemHeight();
		int w = getBigItemWidth();
		int h = getBigItemHeight();
		setItemLocation(promotion, 1, context.getResources().getString(R.string.home_util_discount_promotion), DARK_PINK, -1, R.drawable.ic_home_big_promotion_default, x, y, w, h);
	}
	private void creatItem8(){
		int x = Common.getWidth(context) - size - getSmallItemWidth();
		int y = size * 3 + getSmallItemHeight() + getBigItemHeight();
		int w = getSmallItemWidth();
		int h = getSmallItemHeight();
		setItemLocation(sale, -1, context.getResources().getString(R.string.home_util_sale), VIOLET, -1, R.drawable.ic_home_small_sale_default, x, y, w, h);
	}
	//组图
	private void creatItem9(){
		// The fifth right slot, at y = 32 + 340 + 348 = 720 for a 720-pixel screen, is big in
		// every case. It shows movie whenever isMovie is set, park for food only, and navigation
		// when neither flag is set.
		if(isFood && isMovie){
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 4 + getSmallItemHeight() * 2 + getBigItemHeight();
			int w = getBigItemWidth();
			int h = getBigItemHeight();
			setItemLocation(movie, 1, context.getResources().getString(R.string.home_util_movie), LIGHT_BLUE, -1, R.drawable.ic_home_big_movie_default, x, y, w, h);
		}else if(isFood && !isMovie){
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 4 + getSmallItemHeight() * 2 + getBigItemHeight();
			int w = getBigItemWidth();
			int h = getBigItemHeight();
			setItemLocation(park, 1, context.getResources().getString(R.string.home_util_parking_lot), LIGHT_GREEN, -1, R.drawable.ic_home_big_park_default, x, y, w, h);
		}else if(!isFood && isMovie){
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 4 + getSmallItemHeight() * 2 + getBigItemHeight();
			int w = getBigItemWidth();
			int h = getBigItemHeight();
			setItemLocation(movie, 1, context.getResources().getString(R.string.home_util_movie), LIGHT_BLUE, -1, R.drawable.ic_home_big_movie_default, x, y, w, h);
		}else if(!isFood && !isMovie){
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 4 + getSmallItemHeight() * 2 + getBigItemHeight();
			int w = getBigItemWidth();
			int h = getBigItemHeight();
			setItemLocation(navigation, 1, context.getResources().getString(R.string.home_util_map_nav), OLIVE, -1, R.drawable.ic_home_big_navigation_default, x, y, w, h);
		}
	}
	//组图
	private void creatItem10(){
		// Navigation fills the last right slot: big with both flags and small with one flag. With
		// neither flag the slot stays empty, because navigation already took the slot above.
		if(isFood && isMovie){
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 5 + getSmallItemHeight() * 2 + getBigItemHeight() * 2;
			int w = getBigItemWidth();
			int h = getBigItemHeight();
			setItemLocation(navigation, 1, context.getResources().getString(R.string.home_util_map_nav), OLIVE, -1, R.drawable.ic_home_big_navigation_default, x, y, w, h);
		}else if(isFood && !isMovie){
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 5 + getSmallItemHeight() * 2 + getBigItemHeight() * 2;
			int w = getSmallItemWidth();
			int h = getSmallItemHeight();
			setItemLocation(navigation, -1, context.getResources().getString(R.string.home_util_map_nav), OLIVE, -1, R.drawable.ic_home_small_navigation_default, x, y, w, h);
		}else if(!isFood && isMovie){
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 5 + getSmallItemHeight() * 2 + getBigItemHeight() * 2;
			int w = getSmallItemWidth();
			int h = getSmallItemHeight();
			setItemLocation(navigation, -1, context.getResources().getString(R.string.home_util_map_nav), OLIVE, -1, R.drawable.ic_home_small_navigation_default, x, y, w, h);
		}else if(!isFood && !isMovie){
			
		}
	}
	/**
	 * tag must be 1, which inflates the big layout, or -1, which inflates the small one; no view
	 * is inflated for any other value. The tile's size on screen comes from w and h, not from the
	 * layout.
	 */
	private void setItemLocation(int id,int tag,String str,int color,int textRightImg,int resId,int x,int y,int w,int h){
		View view = null;
		if(tag == 1){
			view = LayoutInflater.from(context).inflate(R.layout.home_big_item, null);
		}else if(tag == -1){
			view = LayoutInflater.from(context).inflate(R.layout.home_small_item, null);
		}
		view.setId(id);
		TextView text = (TextView) view.findViewById(R.id.item_text);
		ImageView img = (ImageView) view.findViewById(R.id.item_img);
		text.setText(str);
		// textRightImg is the drawable shown to the right of the text, -1 for none
		if(textRightImg != -1){
			text.setCompoundDrawablePadding(5);
			Drawable drawable = context.getResources().getDrawable(textRightImg);  
			// setCompoundDrawables draws using the drawable's current bounds, so the bounds are
			// first set to the drawable's intrinsic size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());   
			text.setCompoundDrawables(null, null, drawable, null);  
		}
		img.setImageResource(resId);
		view.setBackgroundColor(color);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(w,h,x,y);
		view.setLayoutParams(lp);
		// The shared listener tells tiles apart by the id set above.
		view.setOnClickListener(clickListener);
		abs.addView(view);
	}
	/**
	 * Three gaps (left edge, middle and right edge) are taken from the width, and the rest is
	 * split into two columns: a 720-pixel width with size 8 gives (720 - 24) / 2 = 348. Big tiles
	 * are square, and small tiles share this width.
	 */
	private int getBigItemWidth(){
		return (Common.getWidth(context) - (size*2 + size))/2;
	}
	private int getBigItemHeight(){
		return getBigItemWidth();
	}
	private int getSmallItemWidth(){
		return getBigItemWidth();
	}
	private int getSmallItemHeight(){
		// Half the column width minus 4, with integer division first: 348 / 2 - 4 = 170.
		return getSmallItemWidth()/2 - 4;
	}
}
