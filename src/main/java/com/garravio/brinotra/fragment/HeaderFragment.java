/*
 * Builds a title bar with a back button, a title and a right-hand button, and decides what the
 * right-hand button does. The static factories store "share", "change" and "title" in the
 * arguments. onCreateView inflates the layout and wires the back button. onActivityCreated then
 * reads the arguments. In share mode the button calls the host's SNSFragmentActivity.share with
 * the values stored by SetShare. In change mode the button is handed to a host that implements
 * IChangeHeadRightButton. SetShare must run before the share button is tapped, or null values are
 * passed.
 */
package com.garravio.brinotra.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.user.action.UserActions;

/*
 * 自定义头部
 */
public class HeaderFragment extends Fragment implements View.OnClickListener {

	private View v;
	private TextView text;
	private LinearLayout new_back;
	private LinearLayout new_share;
	private Activity mActivity;

	/**
	 * Set only in share mode, and only when the host is an SNSFragmentActivity; otherwise it stays
	 * null and share taps do nothing.
	 */
	private SNSFragmentActivity snsActivity;
	/**
	 * Set only in change mode, when the host implements IChangeHeadRightButton.
	 */
	private IChangeHeadRightButton rightButtonListener;
	private String strTitle;
	// 0.不显示分享按钮，1.显示分享
	private int iShare = 0;
	// 0.不修改右按钮，1.修改右按钮
	private int iChange = 0;
	/**
	 * These share values are written by SetShare and read only when the share button is clicked,
	 * so they stay null until SetShare is called.
	 */
	private String sina;
	private String shareUrl;
	private String weixin;
	private String QQUrl;
	private int shareType;
	private String id_2;
	private String name;
	private UserActions.UserActionEnum action;

	public HeaderFragment() {
		super();
	}

	/**
	 * initData tests iShare == 0, so any non-zero mShare selects share mode, not just 1.
	 */
	public static HeaderFragment newInstanceForShare(int mShare, String mTitle) {
		HeaderFragment f = new HeaderFragment();
		Bundle args = new Bundle();
		args.putInt("share", mShare);
		args.putString("title", mTitle);
		f.setArguments(args);
		return f;
	}

	/**
	 * Share is forced to 0 so that the change flag is consulted; only a change value of exactly 1
	 * hands the button to the host.
	 */
	public static HeaderFragment newInstanceForChange(int mChange, String mTitle) {
		HeaderFragment f = new HeaderFragment();
		Bundle args = new Bundle();
		args.putInt("share", 0);
		args.putInt("change", mChange);
		args.putString("title", mTitle);
		f.setArguments(args);
		return f;
	}

	/**
	 * Neither flag is stored, so both default to 0 and the right-hand button stays invisible.
	 */
	public static HeaderFragment newInstance(String mTitle) {
		HeaderFragment f = new HeaderFragment();
		Bundle args = new Bundle();
		args.putString("title", mTitle);
		f.setArguments(args);
		return f;
	}

	/**
	 * 设置分享内容
	 * 
	 * @param strSina
	 *            新浪分享
	 * @param strWeixin
	 *            微信分享
	 * @param QQUrl
	 *            腾讯分享内容
	 */
	public void SetShare(String strSina, String shareUrl, String strWeixin, String QQUrl, int shareType, String id,
			String name, UserActions.UserActionEnum action) {
		// Only stores the values; they are read at click time, so this can be called before or
		// after the view exists.
		this.sina = strSina;
		this.shareUrl = shareUrl;
		this.weixin = strWeixin;
		this.QQUrl = QQUrl;
		this.shareType = shareType;
		this.id_2 = id;
		this.name = name;
		this.action = action;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so initViews has already filled the view fields and
		// getActivity() is available.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.new_title, container, false);
		initViews();
		return v;
	}

	@Override
	public void onClick(View v) {
		// The share listener is attached only in share mode, so this branch is reached only there.
		if (v.getId() == R.id.new_share) {
			if (snsActivity != null) {
				snsActivity.share(sina, weixin, shareUrl, QQUrl, shareType, id_2, name, action);
			}
		} else if (v.getId() == R.id.new_back) {
			mActivity.finish();
		}
	}

	public void initViews() {
		new_back = (LinearLayout) v.findViewById(R.id.new_back);
		text = (TextView) v.findViewById(R.id.text);
		new_share = (LinearLayout) v.findViewById(R.id.new_share);
		// Only the back button gets a listener here; the share listener is added in initData and
		// only in share mode.
		new_back.setOnClickListener(this);
	}

	public void initData() {
		// With no arguments both flags stay 0 and strTitle stays null.
		if (getArguments() != null) {
			iShare = getArguments().getInt("share", 0);
			iChange = getArguments().getInt("change", 0);
			strTitle = getArguments().getString("title");
		}

		mActivity = getActivity();
		if (iShare == 0) {
			// INVISIBLE keeps the button's layout space even though it is hidden.
			new_share.setVisibility(View.INVISIBLE);
			if (iChange == 1) {
				new_share.setVisibility(View.VISIBLE);
				try {
					// If the cast fails, the message is printed and the listener stays null, so
					// the button is shown but left as the layout defines it.
					rightButtonListener = ((IChangeHeadRightButton) mActivity);
				} catch (ClassCastException e) {
					System.out.print("如需要修改右边的分享按钮，请实现接口com.brinotra.fragment.IChangeHeadRightButton");
				}
				if (rightButtonListener != null) {
					rightButtonListener.SetButton(new_share);
				}
			}
		} else {
			new_share.setVisibility(View.VISIBLE);
			new_share.setOnClickListener(this);
			try {
				// A failed cast leaves snsActivity null, so onClick skips the share call.
				snsActivity = (SNSFragmentActivity) getActivity();
			} catch (ClassCastException e) {
				System.out.print("如需要添加的分享按钮的点击事件，请将Activity继承com.brinotra.sns.SNSFragmentActivity");
			}
		}

		text.setText(strTitle);
	}
}
