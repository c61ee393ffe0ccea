/*
 * Declares the callback through which a host activity customises the header's right-hand button.
 */
package com.garravio.brinotra.fragment;

import android.widget.LinearLayout;

/*
 * 改变右边按钮
 */
public interface IChangeHeadRightButton {
	public void SetButton(LinearLayout button);
}
