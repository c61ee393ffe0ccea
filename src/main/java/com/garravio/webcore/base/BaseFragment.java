/*
 * Abstract base fragment whose view comes from the layout id each subclass supplies. It adds a
 * typed view lookup that fails loudly, posting of work through a Handler held by the fragment, and
 * replacement of child fragments inside this fragment's own views.
 */
package com.garravio.webcore.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * posted runnables run on that thread.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int layoutId = getLayoutId();
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself; container only supplies layout parameters.
		View view = inflater.inflate(layoutId, container, false);
		return view;
	}

	protected abstract int getLayoutId();

	public <T extends View> T findViewById(int id) {
		// getView() is null before onCreateView returns and after the view is destroyed, so calls
		// outside that span throw NullPointerException.
		View view = this.getView().findViewById(id);
		if (view == null) {
			throw new IllegalArgumentException("id is not existe in this layout");
		}
		// Unchecked cast: asking for the wrong view type fails with ClassCastException at the
		// caller.
		return (T) view;
	}

	public void post(Runnable r) {
		handler.post(r);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		handler.postDelayed(r, delayMillis);
	}

	public void replace(int id, Fragment fragment) {
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction beginTransaction = manager.beginTransaction();
		beginTransaction.replace(id, fragment);
		// Unlike commit(), this does not throw after state is saved, but the change can be lost if
		// the activity is recreated.
		beginTransaction.commitAllowingStateLoss();
	}
}
