/*
 * Builds a two-column grid of colored tiles on an AbsoluteLayout, choosing which tiles appear and
 * where from two flags, isFood and isMovie. The constructor resolves the tile colors and picks the
 * gap size from the screen width. creatItem then sizes the container for the chosen flag
 * combination, clears it and calls the slot builders in order. Each builder computes x, y, width
 * and height from the big and small tile sizes plus multiples of the gap, and passes them to
 * setItemLocation. That method inflates a big or small item layout, fills it, positions it and
 * adds it to the container with the shared click listener.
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

public class HomeUtilNoSale {
	/**
	 * View ids given to the tiles through setItemLocation, so the shared click listener can tell
	 * which tile was pressed from the clicked view's id.
	 */
	public static int shop = 1;
	public static int food = 2;
	public static int customers = 3;
	public static int park = 4;
	public static int vip = 5;
	public static int acvtivities = 6;
	public static int promotion = 7;
	public static int sale = 8;
	public static int movie = 9;
	public static int navigation = 10;

	/**
	 * Gap between tiles and around the grid edges, in the same units as Common.getWidth; it is 8
	 * unless the constructor sees a width of exactly 320, which makes it 4.
	 */
	private int size = 8;
	private Context context;
	private AbsoluteLayout abs;
	private View.OnClickListener clickListener;
	/**
	 * Together with isMovie this selects one of four layouts; both flags are fixed at
	 * construction, so a different layout needs a new instance.
	 */
	private boolean isFood;
	private boolean isMovie;

	/**
	 * Tile background colors, resolved once from resources in the constructor and reused by every
	 * builder.
	 */
	private int PINK;
	private int DARK_PINK;
	private int ORANGE;
	private int LIGHT_ORANGE;
	private int BLUE;
	private int VIOLET;
	private int OLIVE;
	private int LIGHT_BLUE;
	private int GREEN;
	private int LIGHT_GREEN;

	public HomeUtilNoSale(Context context, boolean isMovie, boolean isFood,
			AbsoluteLayout abs, View.OnClickListener clickListener) {
		this.abs = abs;
		this.context = context;
		this.isMovie = isMovie;
		this.isFood = isFood;
		this.clickListener = clickListener;
		PINK = context.getResources().getColor(R.color.home_pink);
		DARK_PINK = context.getResources().getColor(R.color.home_dark_pink);
		ORANGE = context.getResources().getColor(R.color.home_orange);
		LIGHT_ORANGE = context.getResources()
				.getColor(R.color.home_light_orange);
		BLUE = context.getResources().getColor(R.color.home_blue);
		VIOLET = context.getResources().getColor(R.color.home_violet);
		OLIVE = context.getResources().getColor(R.color.home_olive);
		LIGHT_BLUE = context.getResources().getColor(R.color.home_light_blue);
		GREEN = context.getResources().getColor(R.color.home_green);
		LIGHT_GREEN = context.getResources()
				.getColor(R.color.home_light_green);

		// Narrow screens get a smaller gap: at width 320 the gap becomes 4, so a big tile is (320
		// - 12) / 2 = 154 wide instead of shrinking further.
		if (Common.getWidth(context) == 320) {
			size = 4;
		}
	}

	/**
	 * 创建首页各个不同大小的控件
	 * */
	public void creatItem() {
		// The container spans the full reported width; only its height depends on the flags.
		int width = Common.getWidth(context);
		int height = 0;
		// The height has to cover the tallest column for the chosen flags. Example at width 320
		// with gap 4 (big 154, small 73): both flags give 2*154 + 3*73 + 6*4 = 551, which is
		// exactly where the right column's last big tile ends (16 + 2*154 + 73 + 154).
		if (isFood && isMovie) {
			height = getBigItemHeight() * 2 + getSmallItemHeight() * 3 + size
					* 6;
		} else if (!isFood && !isMovie) {
			// With neither flag the left column is three big tiles and four gaps: 3*154 + 16 = 478
			// at width 320.
			height = getBigItemHeight() * 3 + size * 4;
		} else if (isFood && !isMovie) {
			height = getBigItemHeight() * 2 + getSmallItemHeight() * 2 + size
					* 5;
		} else if (!isFood && isMovie) {
			height = getBigItemHeight() * 3 + getSmallItemHeight() + size * 5;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				height);
		abs.setLayoutParams(lp);
		// Old tiles are removed first, so calling creatItem again rebuilds the grid instead of
		// stacking a second set of views with the same ids.
		abs.removeAllViews();
		// Slots 1 to 5 fill the left column from top to bottom and slots 6 to 9 the right column;
		// each slot decides from the flags which tile, if any, it holds.
		creatItem1();
		creatItem2();
		creatItem3();
		creatItem4();
		creatItem5();
		creatItem6();
		creatItem7();
		creatItem8();
		creatItem9();
	}

	/**
	 * The top of the left column always holds the big shop tile at (size, size), whatever the
	 * flags.
	 */
	private void creatItem1() {
		int x = size;
		int y = size;
		int width = getBigItemWidth();
		int height = getBigItemHeight();
		setItemLocation(shop, 1, context.getResources().getString(
				R.string.home_util_no_sale_business), PINK,
				-1, R.drawable.ic_home_big_shop_default, x, y, width, height);
	}

	private void creatItem2() {
		// The second left slot sits one big tile plus two gaps down. With food on it holds the
		// small food tile; otherwise it holds the big customers tile, which also gets an icon to
		// the right of its text.
		if (isFood && isMovie) {
			int x = size;
			int y = size * 2 + getBigItemHeight();
			int width = getSmallItemWidth();
			int height = getSmallItemHeight();
			setItemLocation(food, -1, context.getResources().getString(
					R.string.home_util_no_sale_food), ORANGE, -1,
					R.drawable.ic_home_small_food_default, x, y, width,
					height);
		} else if (isFood && !isMovie) {
			int x = size;
			int y = size * 2 + getBigItemHeight();
			int width = getSmallItemWidth();
			int height = getSmallItemHeight();
			setItemLocation(food, -1, context.getResources().getString(
					R.string.home_util_no_sale_food), ORANGE, -1,
					R.drawable.ic_home_small_food_default, x, y, width,
					height);
		} else if (!isFood && isMovie) {
			int x = size;
			int y = size * 2 + getBigItemHeight();
			int width = getBigItemWidth();
			int height = getBigItemHeight();
			setItemLocation(customers, 1, context.getResources().getString(
					R.string.home_util_no_sale_group_buying), BLUE,
					R.drawable.ic_home_new_default,
					R.drawable.ic_home_big_customers, x, y, width, height);
		} else if (!isFood && !isMovie) {
			int x = size;
			int y = size * 2 + getBigItemHeight();
			int width = getBigItemWidth();
			int height = getBigItemHeight();
			setItemLocation(customers, 1, context.getResources().getString(
					R.string.home_util_no_sale_group_buying), BLUE,
					R.drawable.ic_home_new_default,
					R.drawable.ic_home_big_customers, x, y, width, height);
		}
	}

	/**
	 * The third left slot holds customers, pushed below the food tile when food is on. Without
	 * food the park tile takes this place, at 3 gaps plus 2 big heights (12 + 308 = 320 at width
	 * 320).
	 */
	private void creatItem3() {
		if (isFood && isMovie) {
			int x = size;
			int y = size * 3 + getBigItemHeight() + getSmallItemHeight();
			int width = getBigItemWidth();
			int height = getBigItemHeight();
			setItemLocation(customers, 1, context.getResources().getString(
					R.string.home_util_no_sale_group_buying), BLUE,
					R.drawable.ic_home_new_default,
					R.drawable.ic_home_big_customers, x, y, width, height);
		} else if (isFood && !isMovie) {
			int x = size;
			int y = size * 3 + getBigItemHeight() + getSmallItemHeight();
			int width = getBigItemWidth();
			int height = getBigItemHeight();
			setItemLocation(customers, 1, context.getResources().getString(
					R.string.home_util_no_sale_group_buying), BLUE,
					R.drawable.ic_home_new_default,
					R.drawable.ic_home_big_customers, x, y, width, height);
		} else if (!isFood && isMovie) {
			int x = size;
			int y = size * 3 + getBigItemHeight() * 2;
			int width = getBigItemWidth();
			int height = getBigItemHeight();
			setItemLocation(park, 1, context.getResources().getString(
					R.string.home_util_no_sale_parking_lot), LIGHT_GREEN, -1,
					R.drawable.ic_home_big_park_default, x, y, width, height);
		} else if (!isFood && !isMovie) {
			int x = size;
			int y = size * 3 + getBigItemHeight() * 2;
			int width = getBigItemWidth();
			int height = getBigItemHeight();
			setItemLocation(park, 1, context.getResources().getString(
					R.string.home_util_no_sale_parking_lot), LIGHT_GREEN, -1,
					R.drawable.ic_home_big_park_default, x, y, width, height);
		}
	}

	private void creatItem4() {
		if (isFood && isMovie) {
			int x = size;
			int y = size * 4 + getBigItemHeight() * 2 + getSmallItemHeight();
			int width = getSmallItemWidth();
			// With both flags the park and vip tiles split one big tile's height minus a gap, so
			// the pair plus the gap between them matches one big tile: (154 - 4) / 2 = 75 each at
			// width 320.
			int height = (getBigItemHeight() - size) / 2;
			setItemLocation(park, -1, context.getResources().getString(
					R.string.home_util_no_sale_parking_lot), LIGHT_GREEN, -1,
					R.drawable.ic_home_small_park_default, x, y, width, height);
		} else if (isFood && !isMovie) {
			int x = size;
			int y = size * 4 + getBigItemHeight() * 2 + getSmallItemHeight();
			int width = getSmallItemWidth();
			int height = getSmallItemHeight();
			setItemLocation(park, -1, context.getResources().getString(
					R.string.home_util_no_sale_parking_lot), LIGHT_GREEN, -1,
					R.drawable.ic_home_small_park_default, x, y, width, height);
		} else if (!isFood && isMovie) {
			// Food off and movie on: the vip tile goes below three big tiles, at 16 + 462 = 478 at
			// width 320.
			int x = size;
			int y = size * 4 + getBigItemHeight() * 3;
			int width = getSmallItemWidth();
			int height = getSmallItemHeight();
			System.out.println("会员卡：" + height);
			setItemLocation(vip, -1, context.getResources().getString(
					R.string.home_util_no_sale_membership_card), GREEN, -1,
					R.drawable.ic_home_small_vip_default, x, y, width, height);
		} else if (!isFood && !isMovie) {

		}
	}

	private void creatItem5() {
		if (isFood && isMovie) {
			int x = size;
			// The tile starts right under the half-height park tile: that tile's top, plus its
			// height (big - gap) / 2, plus one more gap. At width 320 that is 20 + 308 + 73 + 75 =
			// 476, and the tile ends at 551, the container height.
			int y = size * 5 + getBigItemHeight() * 2 + getSmallItemHeight()
					+ (getBigItemHeight() - size) / 2;
			int width = getSmallItemWidth();
			int height = (getBigItemHeight() - size) / 2;
			setItemLocation(vip, -1, context.getResources().getString(
					R.string.home_util_no_sale_membership_card), GREEN, -1,
					R.drawable.ic_home_small_vip_default, x, y, width, height);
		} else if (!isFood && isMovie) {
			int x = size;
			int y = size * 5 + getBigItemHeight() * 3 + getSmallItemHeight();
			int width = getSmallItemWidth();
			int height = getSmallItemHeight();
			setItemLocation(vip, -1, context.getResources().getString(
					R.string.home_util_no_sale_membership_card), GREEN, -1,
					R.drawable.ic_home_small_vip_default, x, y, width, height);
		}
	}

	private void creatItem6() {
		// The right column's x is the full width minus one gap and one tile width, here 320 - 4 -
		// 154 = 162 at width 320. Small and big widths are equal, so big tiles placed at this x
		// line up as well.
		int x = Common.getWidth(context) - size - getSmallItemWidth();
		int y = size;
		int width = getSmallItemWidth();
		int height = getSmallItemHeight();
		setItemLocation(acvtivities, -1, context.getResources().getString(
				R.string.home_util_no_sale_mall_activity), LIGHT_ORANGE, -1,
				R.drawable.ic_home_small_activities_default, x, y, width, height);
	}

	/**
	 * Promotion sits one gap below the small activities tile in every layout.
	 */
	private void creatItem7() {
		int x = Common.getWidth(context) - size - getSmallItemWidth();
		int y = size * 2 + getSmallItemHeight();
		int width = getBigItemWidth();
		int height = getBigItemHeight();
		setItemLocation(promotion, 1, context.getResources().getString(
				R.string.home_util_no_sale_discount_promotion), DARK_PINK, -1,
				R.drawable.ic_home_big_promotion_default, x, y, width, height);
	}

	private void creatItem8() {
		// The third right slot holds the movie tile when movie is on and the map navigation tile
		// otherwise; the food flag makes no difference here.
		if (isFood && isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 3 + getSmallItemHeight() + getBigItemHeight();
			int width = getBigItemWidth();
			int height = getBigItemHeight();
			setItemLocation(movie, 1, context.getResources().getString(
					R.string.home_util_no_sale_movie), LIGHT_BLUE, -1,
					R.drawable.ic_home_big_movie_default, x, y, width, height);
		} else if (isFood && !isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 3 + getSmallItemHeight() + getBigItemHeight();
			int width = getBigItemWidth();
			int height = getBigItemHeight();
			setItemLocation(navigation, 1, context.getResources().getString(
					R.string.home_util_no_sale_map_nav), OLIVE, -1,
					R.drawable.ic_home_big_navigation_default, x, y, width,
					height);
		} else if (!isFood && isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 3 + getSmallItemHeight() + getBigItemHeight();
			int width = getBigItemWidth();
			int height = getBigItemHeight();
			setItemLocation(movie, 1, context.getResources().getString(
					R.string.home_util_no_sale_movie), LIGHT_BLUE, -1,
					R.drawable.ic_home_big_movie_default, x, y, width, height);
		} else if (!isFood && !isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 3 + getSmallItemHeight() + getBigItemHeight();
			int width = getBigItemWidth();
			int height = getBigItemHeight();
			setItemLocation(navigation, 1, context.getResources().getString(
					R.string.home_util_no_sale_map_nav), OLIVE, -1,
					R.drawable.ic_home_big_navigation_default, x, y, width,
					height);
		}
	}

	private void creatItem9() {
		// In the fourth right slot, the big navigation tile moves here when movie is on, because
		// the third slot is taken by movie. With movie off, the small vip tile fills this slot.
		if (isFood && isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 4 + getBigItemHeight() * 2 + getSmallItemHeight();
			int width = getBigItemWidth();
			int height = getBigItemHeight();
			setItemLocation(navigation, 1, context.getResources().getString(
					R.string.home_util_no_sale_map_nav), OLIVE, -1,
					R.drawable.ic_home_big_navigation_default, x, y, width,
					height);
		} else if (isFood && !isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 4 + getBigItemHeight() * 2 + getSmallItemHeight();
			int width = getSmallItemWidth();
			int height = getSmallItemHeight();
			setItemLocation(vip, -1, context.getResources().getString(
					R.string.home_util_no_sale_membership_card), GREEN, -1,
					R.drawable.ic_home_small_vip_default, x, y, width, height);
		} else if (!isFood && isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 4 + getBigItemHeight() * 2 + getSmallItemHeight();
			int width = getBigItemWidth();
			int height = getBigItemHeight();
			setItemLocation(navigation, 1, context.getResources().getString(
					R.string.home_util_no_sale_map_nav), OLIVE, -1,
					R.drawable.ic_home_big_navigation_default, x, y, width,
					height);
		} else if (!isFood && !isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 4 + getBigItemHeight() * 2 + getSmallItemHeight();
			int width = getSmallItemWidth();
			int height = getSmallItemHeight();
			setItemLocation(vip, -1, context.getResources().getString(
					R.string.home_util_no_sale_membership_card), GREEN, -1,
					R.drawable.ic_home_small_vip_default, x, y, width, height);
		}
	}

	private void creatItem10() {
		if (isFood && isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 5 + getSmallItemHeight() * 2 + getBigItemHeight()
					* 2;
			int width = getBigItemWidth();
			int height = getBigItemHeight();
			setItemLocation(navigation, 1, context.getResources().getString(
					R.string.home_util_no_sale_map_nav), OLIVE, -1,
					R.drawable.ic_home_big_navigation_default, x, y, width,
					height);
		} else if (isFood && !isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 5 + getSmallItemHeight() * 2 + getBigItemHeight()
					* 2;
			int width = getSmallItemWidth();
			int height = getSmallItemHeight();
			setItemLocation(navigation, -1, context.getResources().getString(
					R.string.home_util_no_sale_map_nav), OLIVE, -1,
					R.drawable.ic_home_big_navigation_default, x, y, width,
					height);
		} else if (!isFood && isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 5 + getSmallItemHeight() * 2 + getBigItemHeight()
					* 2;
			int width = getSmallItemWidth();
			int height = getSmallItemHeight();
			setItemLocation(navigation, -1, context.getResources().getString(
					R.string.home_util_no_sale_map_nav), OLIVE, -1,
					R.drawable.ic_home_big_navigation_default, x, y, width,
					height);
		} else if (!isFood && !isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth();
			int y = size * 5 + getSmallItemHeight() * 2 + getBigItemHeight()
					* 2;
			int width = getBigItemWidth();
			int height = getBigItemHeight();
			setItemLocation(navigation, 1, context.getResources().getString(
					R.string.home_util_no_sale_map_nav), OLIVE, -1,
					R.drawable.ic_home_big_navigation_default, x, y, width,
					height);
		}
	}

	/**
	 * 
	 * @param id
	 *            控件编号
	 * @param tag
	 *            控件类型，1：大图标，-1：小图标
	 * @param strText
	 *            控件文字
	 * @param bgColor
	 *            背景颜色
	 * @param textRightImg
	 *            文字右边小图标资源，-1表示无
	 * @param resId
	 *            图片资源
	 * @param x
	 *            控件左侧坐标X
	 * @param y
	 *            控件顶部坐标Y
	 * @param width
	 *            控件宽
	 * @param height
	 *            控件高
	 */
	@SuppressWarnings("deprecation")
	private void setItemLocation(int id, int tag, String strText, int bgColor,
			int textRightImg, int resId, int x, int y, int width, int height) {
		View view = null;
		// tag must be 1 (big layout) or -1 (small layout); any other value leaves view null, and
		// setId then throws a NullPointerException.
		if (tag == 1) {
			view = LayoutInflater.from(context).inflate(R.layout.home_big_item,
					null);
		} else if (tag == -1) {
			view = LayoutInflater.from(context).inflate(
					R.layout.home_small_item, null);
		}
		view.setId(id);
		// Both inflated layouts must contain item_text and item_img, or these lookups return null
		// and the setters below fail.
		TextView text = (TextView) view.findViewById(R.id.item_text);
		ImageView img = (ImageView) view.findViewById(R.id.item_img);
		text.setText(strText);
		// The value -1 means no extra icon. Otherwise the drawable gets its intrinsic size as
		// bounds, because setCompoundDrawables uses the bounds already set, and it is placed to
		// the right of the text.
		if (textRightImg != -1) {
			text.setCompoundDrawablePadding(5);
			Drawable drawable = context.getResources().getDrawable(
					textRightImg);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			text.setCompoundDrawables(null, null, drawable, null);
		}
		img.setImageResource(resId);
		view.setBackgroundColor(bgColor);
		// AbsoluteLayout params carry the absolute x and y, so each tile lands exactly at the
		// computed coordinates and does not move relative to its neighbours.
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width,
				height, x, y);
		view.setLayoutParams(lp);
		view.setOnClickListener(clickListener);
		abs.addView(view);
	}

	/**
	 * 获取大图标的宽
	 * */
	private int getBigItemWidth() {
		// Two tiles and three gaps span the width, and integer division drops any remainder.
		// Examples: (320 - 12) / 2 = 154, and at width 360 with gap 8, (360 - 24) / 2 = 168.
		return (Common.getWidth(context) - (size * 2 + size)) / 2;
	}

	/**
	 * 获取大图标的高
	 * */
	private int getBigItemHeight() {
		// Big tiles are square.
		return getBigItemWidth();
	}

	/**
	 * 获取小图标的宽
	 * */
	private int getSmallItemWidth() {
		// Small tiles share the big tile's width, which keeps both columns the same width whatever
		// mix of tiles they hold.
		return getBigItemWidth();
	}

	/**
	 * 获取小图标的高
	 * */
	private int getSmallItemHeight() {
		// Half the width minus 4, e.g. 154 / 2 - 4 = 73 at width 320.
		return getSmallItemWidth() / 2 - 4;
	}
}
