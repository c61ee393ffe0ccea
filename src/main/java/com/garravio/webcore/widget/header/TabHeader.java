/*
 * A header bar view that inflates one layout, keeps its child views in fields, and lets callers
 * fill them in. The centre shows either a tab strip built by a TabWidget or a plain title. The
 * left and right slots take images or HTML-formatted text, and a search box can take the place of
 * the tab area. The setters that put content into a slot also make that slot's container visible,
 * and the right-side content setters hide the station image. Edits in the search field come back
 * to this view, which shows or hides a clear button and passes the text on to an optional
 * EditTextChangedListener.
 */
package com.garravio.webcore.widget.header;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.webcore.R;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.widget.TabWidget;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

/**
 * Acts as the TextWatcher for searchEdit and as the click listener for cleanImg only, because no
 * other view registers this object.
 */
public class TabHeader extends LinearLayout implements TextWatcher, View.OnClickListener {
	private Context context;

	private LayoutInflater mInflater;

	/**
	 * 整个标题
	 */
	private RelativeLayout tabHeaderRel;

	/**
	 * 标题
	 */
	private LinearLayout tabHeaderLay;

	/**
	 * 标题图片
	 */
	private ImageView tabHeaderTextImg;

	/**
	 * 标题右侧图片
	 */
	private ImageView stationImg;

	/**
	 * 左侧部分
	 */
	private LinearLayout leftLin;
	private NetworkImageView leftImg;
	private ImageView leftImgTwo;
	private TextView leftText;
	private TextView leftTextTwo;

	/**
	 * 右侧部分
	 */
	private LinearLayout rightLin;
	private ImageView rightImg;
	private ImageView rightImgTwo;
	private TextView rightText;
	private TextView rightTextTwo;

	/**
	 * 中间部分
	 */
	private TextView tabText;
	private LinearLayout tabLin;

	/**
	 * 搜索
	 */
	private EditText searchEdit;
	private LinearLayout searchLin;
	private ImageView tabImageViewBack;
	private View view;
	/**
	 * Built in the constructor with the same attributes as the header and added to tabLin once in
	 * getView; the initTab overloads only fill it.
	 */
	private TabWidget tabWidget;
	private View searchView;
	private View tabView;
	private View line;
	/**
	 * Stays null until setEditTextChangedListener is called, so onTextChanged checks it before
	 * forwarding.
	 */
	private EditTextChangedListener listener;
	private ImageView cleanImg;

	/**
	 * Every field is assigned inside getView, so no other method may be used before this
	 * constructor has finished.
	 */
	public TabHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		tabWidget = new TabWidget(context, attrs);
		getView();
	}

	private void getView() {
		// Inflating with a null root means the root layout_* attributes in tab_header are ignored,
		// and addView below gives the view the default LinearLayout parameters.
		view = mInflater.inflate(R.layout.tab_header, null);
		searchView = view.findViewById(R.id.search_inc);
		tabView = view.findViewById(R.id.tab_inc);

		tabHeaderRel = (RelativeLayout) view.findViewById(R.id.tab_header_rel);

		leftLin = (LinearLayout) view.findViewById(R.id.tab_header_left_lin);
		rightLin = (LinearLayout) view.findViewById(R.id.tab_header_right_lin);

		rightText = (TextView) view.findViewById(R.id.tab_header_right_text);
		rightImg = (ImageView) view.findViewById(R.id.tab_header_right_img);
		rightImgTwo = (ImageView) view.findViewById(R.id.tab_header_right_img_two);
		rightTextTwo = (TextView) view.findViewById(R.id.tab_header_right_text_two);

		leftText = (TextView) view.findViewById(R.id.tab_header_left_text);
		leftImg = (NetworkImageView) view.findViewById(R.id.tab_header_left_img);
		leftImgTwo = (ImageView) view.findViewById(R.id.tab_header_left_img_two);
		leftTextTwo = (TextView) view.findViewById(R.id.tab_header_left_text_two);

		stationImg = (ImageView) view.findViewById(R.id.station);

		tabHeaderTextImg = (ImageView) view.findViewById(R.id.tab_header_text_img);
		tabImageViewBack = (ImageView) view.findViewById(R.id.tab_imageView_back);
		tabHeaderLay = (LinearLayout) view.findViewById(R.id.tab_header_lay);
		// 搜索
		cleanImg = (ImageView) view.findViewById(R.id.new_clean);
		// Because only cleanImg registers this listener, onClick treats every click as a request
		// to clear the search text.
		cleanImg.setOnClickListener(this);
		tabLin = (LinearLayout) view.findViewById(R.id.tab_header_lin);
		tabText = (TextView) view.findViewById(R.id.tab_header_text);

		line = view.findViewById(R.id.line);

		tabLin.addView(tabWidget);
		searchLin = (LinearLayout) view.findViewById(R.id.search_lin);
		searchEdit = (EditText) view.findViewById(R.id.search_edit);
		// Registering here means onTextChanged also fires when onClick clears the field, so the
		// listener then receives an empty string.
		searchEdit.addTextChangedListener(this);
		addView(view);

	}

	/**
	 * A one-entry array skips the tab strip: it shows the entry as a plain title and calls
	 * itemCilck(0) right away. For example, {"Home"} shows "Home" and reports index 0. Longer and
	 * empty arrays go to tabWidget.init, and a null array throws a NullPointerException at the
	 * length check.
	 */
	public void initTab(String[] tabStr, TabWidget.IOnItemClickListener linstener) {
		tabLin.setVisibility(View.VISIBLE);
		tabText.setVisibility(View.GONE);
		if (tabStr.length == 1) {
			initText(tabStr[0]);
			linstener.itemCilck(0);
		} else {
			tabWidget.init(tabStr, linstener);
		}
	}
	public void setHeaderBgColor(int color){
		tabHeaderRel.setBackgroundColor(color);
	}
	public void setHeaderTextColor(int color){
		tabText.setTextColor(color);
	}

	/**
	 * Same as the two-argument overload, but the index is passed to tabWidget. With a single entry
	 * the index is ignored and 0 is reported.
	 */
	public void initTab(int index, String[] tabStr, TabWidget.IOnItemClickListener linstener) {
		tabLin.setVisibility(View.VISIBLE);
		tabText.setVisibility(View.GONE);
		if (tabStr.length == 1) {
			initText(tabStr[0]);
			linstener.itemCilck(0);
		} else {
			tabWidget.init(index, tabStr, linstener);
		}
	}

	/**
	 * Unlike the array overloads, there is no single-entry shortcut; the JSON always goes to
	 * tabWidget.
	 */
	public void initTab(JSONObject tabJson, TabWidget.IOnItemClickListener linstener) {
		tabLin.setVisibility(View.VISIBLE);
		tabText.setVisibility(View.GONE);
		tabWidget.init(tabJson, linstener);
	}

	public void setLineVisibility(int visible) {
		line.setVisibility(visible);
	}

	/**
	 * Non-empty text is parsed as HTML, so tags such as <b> render and a literal '<' must be
	 * escaped. Null or empty text is set as is and clears the title.
	 */
	public void initText(String textStr) {
		tabLin.setVisibility(View.GONE);
		tabText.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(textStr) == false) {
			tabText.setText(Html.fromHtml(textStr));
		} else {
			tabText.setText(textStr);
		}
	}

	public void setHeaderText(String textStr) {
		tabLin.setVisibility(View.GONE);
		tabText.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(textStr) == false) {
			tabText.setText(Html.fromHtml(textStr));
		} else {
			tabText.setText(textStr);
		}
	}

	/**
	 * The id must name a string resource; getString throws Resources.NotFoundException for any
	 * other id.
	 */
	public void setHeaderText(int id) {
		tabLin.setVisibility(View.GONE);
		tabText.setVisibility(View.VISIBLE);
		tabText.setText(getResources().getString(id));
	}

	public TextView getCenterText() {
		return tabText;
	}

	/** 获取中央背景图片 */
	public ImageView getHeaderImg() {
		return tabHeaderTextImg;
	}

	/** 获取右侧文字 */
	public TextView getRightText() {
		return rightText;
	}

	/** 获取右侧图片 */
	public ImageView getRightImg() {
		return rightImg;
	}

	/** 获取右侧文字2 */
	public TextView getRightTextTwo() {
		return rightTextTwo;
	}

	/** 获取右侧图片2 */
	public ImageView getRightImgTwo() {
		return rightImgTwo;
	}

	/** 获取左侧文字 */
	public TextView getLeftText() {
		return leftText;
	}

	/** 获取左侧图片 */
	public NetworkImageView getLeftImg() {
		return leftImg;
	}

	/** 获取左侧文字2 */
	public TextView getLeftTextTwo() {
		return leftTextTwo;
	}

	/** 获取左侧图片 2*/
	public ImageView getLeftImgTwo() {
		return leftImgTwo;
	}

	/**
	 * 设置title点击事件
	 */
	public void setTextClickListener(OnClickListener listener) {
		tabText.setOnClickListener(listener);
	}

	public void setLineVisible(int visibility) {
		line.setVisibility(visibility);
	}

	public void setLineD(int id) {
		line.setBackgroundResource(id);
	}

	/**
	 * Expects hex digits without the leading '#', for example "FF0000" becomes "#FF0000".
	 * Color.parseColor throws IllegalArgumentException for anything it cannot parse, including
	 * input that already starts with '#'.
	 */
	public void setLineColor(String color) {
		line.setBackgroundColor(Color.parseColor("#" + color));
	}

	@SuppressWarnings("deprecation")
	public void setLineImgBg(Drawable drawable) {
		// View.setBackground only exists from API 16, so older devices fall back to the deprecated
		// call.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			line.setBackgroundDrawable(drawable);
		} else {
			line.setBackground(drawable);
		}
	}

	/**
	 * 设置选中标签序号
	 */
	public void setTabSelect(int index) {
		tabWidget.setTabSelect(index);
	}

	/**
	 * 设置标题可见性
	 */
	public void setHeaderLayVisibility(int visibility) {
		tabHeaderLay.setVisibility(visibility);
	}

	/**
	 * 设置左侧图片
	 */
	public void setLeftImage(int id) {
		// The container leftLin is made visible too; a visible child inside a GONE container would
		// still not appear.
		leftLin.setVisibility(View.VISIBLE);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(id);
	}

	/**
	 * 设置左侧图片
	 */
	public void setLeftImage(Bitmap bitmap) {
		leftLin.setVisibility(View.VISIBLE);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageBitmap(bitmap);
	}
	/**
	 * 设置背景图片
	 */
	public void setHeaderImage(Bitmap bitmap) {
		tabHeaderTextImg.setVisibility(View.VISIBLE);
		tabHeaderTextImg.setImageBitmap(bitmap);
	}

	/**
	 * 设置左侧文字
	 */
	public void setLeftText(String str) {
		leftLin.setVisibility(View.VISIBLE);
		leftText.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(str) == false) {
			leftText.setText(Html.fromHtml(str));
		} else {
			leftText.setText(str);
		}
	}
	/**
	 * 设置左侧文字
	 */
	public void setLeftTextWithImg(String str, Drawable img, String location) {
		leftLin.setVisibility(View.VISIBLE);
		leftText.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(str) == false) {
			leftText.setText(Html.fromHtml(str));
		} else {
			leftText.setText(str);
		}
		// The gap between the text and its drawable is Common.dip2px(context, 3).
		leftText.setCompoundDrawablePadding(Common.dip2px(context, 3));
		// Only "0" puts the drawable on the left. Any other value, for example "1", puts it on the
		// right, and a null location throws a NullPointerException.
		if (location.equals("0")) {
			leftText.setCompoundDrawablesWithIntrinsicBounds(img, null, null,
					null);
		} else {
			leftText.setCompoundDrawablesWithIntrinsicBounds(null, null, img,
					null);
		}
	}
	public void setLeftImageTwo(int id) {
		leftLin.setVisibility(View.VISIBLE);
		leftImgTwo.setVisibility(View.VISIBLE);
		// This overload sets the background, which stretches to the view bounds, while the Bitmap
		// overload sets the image content, which is drawn over any background.
		leftImgTwo.setBackgroundResource(id);
	}

	/**
	 * 设置左侧图片
	 */
	public void setLeftImageTwo(Bitmap bitmap) {
		leftLin.setVisibility(View.VISIBLE);
		leftImgTwo.setVisibility(View.VISIBLE);
		leftImgTwo.setImageBitmap(bitmap);
	}

	/**
	 * 设置左侧文字
	 */
	public void setLeftTextTwo(String str) {
		leftLin.setVisibility(View.VISIBLE);
		leftTextTwo.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(str) == false) {
			leftTextTwo.setText(Html.fromHtml(str));
		} else {
			leftTextTwo.setText(str);
		}
	}
	/**
	 * 设置左侧可见行
	 */
	public void setLeftImageVisibility(int visibility) {
		// Changes both the container and leftImg. Setting GONE hides every left child with it, and
		// setting VISIBLE brings back the other left children only if they are visible themselves.
		leftLin.setVisibility(visibility);
		leftImg.setVisibility(visibility);
	}

	/**
	 * 设置左侧图片点击监听
	 */
	public void setLeftImageClickListener(OnClickListener listener) {
		leftImg.setOnClickListener(listener);
	}
	/**
	 * 设置左侧图片点击监听
	 */
	public void setLeftImageTwoClickListener(OnClickListener listener) {
		leftImgTwo.setOnClickListener(listener);
	}

	/**
	 * 设置左侧文字点击监听
	 */
	public void setLeftTextClickListener(OnClickListener listener) {
		leftText.setOnClickListener(listener);
	}
	/**
	 * 设置左侧文字点击监听Two
	 */
	public void setLeftTextTwoClickListener(OnClickListener listener) {
		leftTextTwo.setOnClickListener(listener);
	}

	/**
	 * 设置右侧图片
	 */
	public void setRightImage(int id) {
		// Every right-side content setter hides the station image first; only
		// setStationImageVisibility can show it again.
		stationImg.setVisibility(View.GONE);
		rightLin.setVisibility(View.VISIBLE);
		rightImg.setVisibility(View.VISIBLE);
		rightImg.setImageResource(id);
	}

	/**
	 * 设置右侧图片
	 */
	public void setRightImage(Bitmap bitmap) {
		stationImg.setVisibility(View.GONE);
		rightLin.setVisibility(View.VISIBLE);
		rightImg.setVisibility(View.VISIBLE);
		rightImg.setImageBitmap(bitmap);
	}

	/**
	 * 设置右侧文字
	 */
	public void setRightText(String str) {
		stationImg.setVisibility(View.GONE);
		rightLin.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(str) == false) {
			rightText.setText(Html.fromHtml(str));
		} else {
			rightText.setText(str);
		}
	}

	/**
	 * 设置右侧文字
	 */
	public void setRightText(int id) {
		stationImg.setVisibility(View.GONE);
		rightLin.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(getResources().getString(id));
	}
	/**
	 * 设置右侧文字
	 */
	public void setRightTextWithImg(String str, Drawable img, String location) {
		stationImg.setVisibility(View.GONE);
		rightLin.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(str) == false) {
			rightText.setText(Html.fromHtml(str));
		} else {
			rightText.setText(str);
		}
		rightText.setCompoundDrawablePadding(Common.dip2px(context, 3));
		if (location.equals("0")) {
			rightText.setCompoundDrawablesWithIntrinsicBounds(img, null, null,
					null);
		} else {
			rightText.setCompoundDrawablesWithIntrinsicBounds(null, null, img,
					null);
		}
	}
	public void setRightImageTwo(int id) {
		stationImg.setVisibility(View.GONE);
		rightLin.setVisibility(View.VISIBLE);
		rightImgTwo.setVisibility(View.VISIBLE);
		rightImgTwo.setBackgroundResource(id);
	}

	/**
	 * 设置右侧图片
	 */
	public void setRightImageTwo(Bitmap bitmap) {
		stationImg.setVisibility(View.GONE);
		rightLin.setVisibility(View.VISIBLE);
		rightImgTwo.setVisibility(View.VISIBLE);
		rightImgTwo.setImageBitmap(bitmap);
	}

	/**
	 * 设置右侧文字
	 */
	public void setRightTextTwo(String str) {
		stationImg.setVisibility(View.GONE);
		rightLin.setVisibility(View.VISIBLE);
		rightTextTwo.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(str) == false) {
			rightTextTwo.setText(Html.fromHtml(str));
		} else {
			rightTextTwo.setText(str);
		}
	}

	/**
	 * 设置右侧火车站图片
	 */
	public void setStationImageVisibility(int visibility) {
		stationImg.setVisibility(visibility);
	}

	/**
	 * 设置右侧图片
	 */
	public void setRightImageVisibility(int visibility) {
		// The station image is hidden even when the argument is VISIBLE.
		stationImg.setVisibility(View.GONE);
		rightLin.setVisibility(visibility);
		rightImg.setVisibility(visibility);
	}
	/**
	 * 设置右侧图片点击监听
	 */
	public void setRightImageClickListener(OnClickListener listener) {
		rightImg.setOnClickListener(listener);
	}
	/**
	 * 设置右侧图片点击监听
	 */
	public void setRightImageTwoClickListener(OnClickListener listener) {
		rightImgTwo.setOnClickListener(listener);
	}

	/**
	 * 设置右侧文字点击监听
	 */
	public void setRightTextClickListener(OnClickListener listener) {
		rightText.setOnClickListener(listener);
	}
	/**
	 * 设置右侧文字点击监听Two
	 */
	public void setRightTextTwoClickListener(OnClickListener listener) {
		rightTextTwo.setOnClickListener(listener);
	}

	public void setSearchViewVisibility(int visibility){
		// The tab area is always hidden. VISIBLE swaps it for the search box, while GONE leaves
		// both hidden, and no method here shows tabView again.
		tabView.setVisibility(View.GONE);
		searchView.setVisibility(visibility);
	}

	public void setSearchEditOnTouchListener(OnTouchListener listener) {
		searchEdit.setOnTouchListener(listener);
	}

	public void setEditTextChangedListener(final EditTextChangedListener listener) {
		this.listener = listener;
	}

	public String getSearchEditText() {
		// Returns the whole current contents of the search field as a String, which is empty when
		// nothing has been typed.
		return searchEdit.getText().toString();
	}

	public void setSearchHint(String str){
		searchEdit.setHint(str);
	}
	public void  setSearchLinOnClickListener(OnClickListener listener){
		searchLin.setOnClickListener(listener);
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		searchEdit.setOnEditorActionListener(listener);
	}

	public EditText getEditText() {
		return searchEdit;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button is shown only while the field holds at least one character.
		if (s.toString().length() == 0) {
			cleanImg.setVisibility(View.GONE);
		} else {
			cleanImg.setVisibility(View.VISIBLE);
		}
		if (listener != null) {
			// The listener gets the full current text, not just the changed range.
			listener.onTextChanged(s.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public interface EditTextChangedListener {
		public void onTextChanged(String key);
	}

	@Override
	public void onClick(View v) {
		// Setting empty text triggers onTextChanged, which hides cleanImg as well and sends "" to
		// the listener.
		searchEdit.setText("");
		cleanImg.setVisibility(View.GONE);
	}

	/**
	 * Alpha ranges from 0, fully transparent, to 255, opaque. withAlpha replaces the alpha of
	 * every state colour in each text colour list. ImageView.setImageAlpha needs API 16, which is
	 * why the method is marked with that target.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setHeaderAlpha(int alpha){
		rightText.setTextColor(rightText.getTextColors().withAlpha(alpha));
		rightTextTwo.setTextColor(rightTextTwo.getTextColors().withAlpha(alpha));
		leftText.setTextColor(leftText.getTextColors().withAlpha(alpha));
		leftTextTwo.setTextColor(leftTextTwo.getTextColors().withAlpha(alpha));
		tabText.setTextColor(tabText.getTextColors().withAlpha(alpha));
		rightImg.setImageAlpha(alpha);
		rightImgTwo.setImageAlpha(alpha);
		leftImg.setImageAlpha(alpha);
		leftImgTwo.setImageAlpha(alpha);
		stationImg.setImageAlpha(alpha);
		cleanImg.setImageAlpha(alpha);

		// A container may have no background drawable, so each one is checked before its alpha is
		// set.
		if (leftLin.getBackground() != null) {
			leftLin.getBackground().setAlpha(alpha);
		}
		if (rightLin.getBackground() != null) {
			rightLin.getBackground().setAlpha(alpha);
		}
		if (tabLin.getBackground() != null) {
			tabLin.getBackground().setAlpha(alpha);
		}
		if (searchLin.getBackground() != null) {
			searchLin.getBackground().setAlpha(alpha);
		}
		if (line.getBackground() != null) {
			line.getBackground().setAlpha(alpha);
		}
		if (tabWidget.getBackground() != null) {
			tabWidget.getBackground().setAlpha(alpha);
		}
		if (tabHeaderRel.getBackground() != null) {
			tabHeaderRel.getBackground().setAlpha(alpha);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setShopHeardAlpha(int alpha) {
		// The back image fades the other way round: 0 makes it fully opaque, 255 makes it
		// invisible, and 100 gives 155. The rest of the header gets the alpha unchanged.
		tabImageViewBack.setImageAlpha(255 - alpha);
		setHeaderAlpha(alpha);
	}

	public void setTabImageViewBackVisbility(int visbility){
		tabImageViewBack.setVisibility(visbility);
	}
}
