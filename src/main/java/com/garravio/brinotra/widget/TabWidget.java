/*
 * Builds a segmented tab bar from an array of labels and reports which tab is selected. The
 * constructor inflates the outer layout and keeps its inner LinearLayout; an init overload then
 * stores the labels and listener, initTab rebuilds one child per label, and setTabSelect fills one
 * child and calls the listener. Each child's click handler calls setTabSelect with its view id,
 * which equals its index, so taps and calls from code take the same path and both fire the
 * callback. An init overload must run before setTabSelect, because the labels and listener are
 * null until then.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.tab.CenterRectangleWidget;
import com.garravio.brinotra.widget.tab.LeftRoundedRectangleWidget;
import com.garravio.brinotra.widget.tab.RightRoundedRectangleWidget;

public class TabWidget extends LinearLayout{

	private Context context;
	private AttributeSet attrs;
	private int margin = 1;//1dp分割线
	// 参数列表
	private String[] textStr;//显示文字
	private LinearLayout tab;
	public IOnItemClickListener onItemClickListenerCallBack = null;


	public TabWidget(Context context, AttributeSet attrs) {
		super(context, attrs); // 注意这里，不是LayoutInflater.from(context).inflate(resourceId, this);
		this.context=context;
		// Inflated with a null parent, so the XML root's layout params are dropped; the next line
		// sets match-parent width and wrap-content height before the view is added.
		View view  = LayoutInflater.from(context).inflate(R.layout.tab_widget_v3, null);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tab = (LinearLayout) view.findViewById(R.id.tab_lin);
		this.addView(view);
	}

	/*
	 * 有外边距时 必须调用该方法 自定义 tab
	 */
	public void init(int length,int txtMargin, String[] textStr, IOnItemClickListener onItemClickListenerCallBack) {
		this.onItemClickListenerCallBack = onItemClickListenerCallBack;
		// The combined value is stored in margin.
		this.margin = length+txtMargin;
		this.textStr = textStr;
		initTab();
		// Selecting tab 0 here also calls the listener, so the callback fires once during init.
		setTabSelect(0);
	}
	/*
	 * 没有外边距时 必须调用该方法 默认 tab
	 */
	public void init(String[] textStr, IOnItemClickListener onItemClickListenerCallBack) {
		this.onItemClickListenerCallBack = onItemClickListenerCallBack;
		this.textStr = textStr;
		initTab();
		setTabSelect(0);
	}
	/**
	 * 初始化界面 并选中指定位置
	 */
	public void init(int select, String[] textStr,IOnItemClickListener onItemClickListenerCallBack) {
		this.onItemClickListenerCallBack = onItemClickListenerCallBack;
		this.textStr = textStr;
		initTab();
		// select must lie in 0..textStr.length-1; outside that range getChildAt returns null and
		// setViewFill throws.
		setTabSelect(select);
	}
	private void initTab(){
		// Clearing first lets a repeated init replace the tabs instead of adding a second set.
		tab.removeAllViews();

		// With three labels the children are left, center, right. With one label only the first
		// branch runs, giving a single left piece. With two labels there is no center piece.
		for (int i = 0; i < textStr.length; i++) {
			if(i==0){
				LeftRoundedRectangleWidget left = (LeftRoundedRectangleWidget) getLeftView(i);
				left.setTag("left");
				left.setText(textStr[i]);
				tab.addView(left);
			}else if(i==textStr.length-1){
				RightRoundedRectangleWidget right = (RightRoundedRectangleWidget) getRightView(i);
				right.setTag("right");
				right.setText(textStr[i]);
				tab.addView(right);
			}else{
				CenterRectangleWidget center = (CenterRectangleWidget) getCenterView(i);
				center.setTag("center");
				center.setText(textStr[i]);
				center.setViewFill(false);
				tab.addView(center);
			}
		}
	}

	/**
	 * 选中状态 //第几个选中
	 */
	public void setTabSelect(int index) {
		// Every piece is unfilled first, so at most one stays filled after this call.
		setTabUnSelect();
		Common.println("setTabSelect:"+index);
		// The branch mirrors initTab's layout. With one label, index 0 is also the last index, and
		// the first branch handles it.
		if(index==0){
			LeftRoundedRectangleWidget left = (LeftRoundedRectangleWidget) tab.getChildAt(0);
			left.setViewFill(true);
		}else if(index == textStr.length-1){
			RightRoundedRectangleWidget right = (RightRoundedRectangleWidget) tab.getChildAt(tab.getChildCount()-1);
			right.setViewFill(true);
		}else{
			CenterRectangleWidget center = (CenterRectangleWidget) tab.getChildAt(index);
			center.setViewFill(true);
		}
		// The listener is called unconditionally, so it must not be null.
		onItemClickListenerCallBack.itemCilck(index);
	}
	
	/**
	 * tab全部非选中状态
	 */
	public void setTabUnSelect() {
		Common.println("setTabUnSelect:");
		for (int i = 0; i < tab.getChildCount(); i++) {

			// Every child here comes from initTab and carries one of three tags, so getTag is
			// never null for them.
			String tag = tab.getChildAt(i).getTag().toString();
			if(tag.equals("left")){
				LeftRoundedRectangleWidget left = (LeftRoundedRectangleWidget) tab.getChildAt(i);
				left.setViewFill(false);
			}else if(tag.equals("right")){
				RightRoundedRectangleWidget right = (RightRoundedRectangleWidget) tab.getChildAt(i);
				right.setViewFill(false);
			}else if(tag.equals("center")){
				CenterRectangleWidget center = (CenterRectangleWidget) tab.getChildAt(i);
				center.setViewFill(false);
			}
		}
	}
	
	/**
	 * 接口
	 */
	public interface IOnItemClickListener {
		/**
		 * position is the index of the newly selected tab.
		 */
		public void itemCilck(int position);
	}

	private View getLeftView(int index) {
		LeftRoundedRectangleWidget left = new LeftRoundedRectangleWidget(context,attrs);
		// Every piece gets weight 1, so in a horizontal parent they share the row equally.
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1);
		left.setLayoutParams(lp);
		// The id doubles as the tab index that the click handler passes to setTabSelect.
		left.setId(index);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.println("index" + v.getId());
				setTabSelect(v.getId());
			}
		});
		left.setTag("left");
		return left;
	}
	
	private View getRightView(int index) {
		RightRoundedRectangleWidget right = new RightRoundedRectangleWidget(context,attrs);
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1);
		right.setLayoutParams(lp);
		right.setId(index);
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.println("index" + v.getId());
				// setTabSelect 会回调监听
				setTabSelect(v.getId());
			}
		});
		right.setTag("right");
		return right;
	}
	
	private View getCenterView(int index) {
		CenterRectangleWidget center = new CenterRectangleWidget(context,attrs);
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1);
		center.setLayoutParams(lp);
		center.setId(index);
		center.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.println("index" + v.getId());
				// setTabSelect 会回调监听
				setTabSelect(v.getId());
			}
		});
		// Only the center piece just before the right piece drops its right line. With four
		// labels, center 1 keeps its line and center 2 does not.
		if(index == textStr.length-2){
			center.setIsRightLine(false);
		}else{
			center.setIsRightLine(true);
		}
		center.setTag("center");
		return center;
	}


}
