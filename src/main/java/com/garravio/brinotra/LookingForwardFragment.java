/*
 * Placeholder screen with a header titled looking_forward_fragment_looking_forward and a message
 * chosen by Common.checkMall. The header's left button either closes the host activity or is
 * hidden.
 */
package com.garravio.brinotra;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.header.Header;

@SuppressLint("ValidFragment")
public class LookingForwardFragment extends Fragment implements View.OnClickListener{
	
	private TextView lookingForwardText;
	
	private View view;
	
	private Header mHeader;
	
	private boolean isShowBack = false;

	public LookingForwardFragment() {
		super();
	}
	
	/**
	 * isShowBack lives only in a field, not in arguments, so an instance the framework recreates
	 * through the no-argument constructor has it false and hides the back button.
	 */
	public LookingForwardFragment(boolean isShowBack) {
		super();
		this.isShowBack = isShowBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.looking_forward, container,false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mHeader = (Header) view.findViewById(R.id.header);
		lookingForwardText = (TextView) view.findViewById(R.id.looking_forward_text);

		mHeader.setHeaderText(R.string.looking_forward_fragment_looking_forward);
		if(isShowBack){
			mHeader.setLeftClickListener(this);
		}else{
			mHeader.setLeftVisibility(View.INVISIBLE);
		}

		if (Common.checkMall(getActivity()) == 37) {
			lookingForwardText.setText(R.string.looking_forward_fragment_developing);
		}else{
			lookingForwardText.setText(R.string.looking_forward_fragment_developing_for_provide_service);
		}
		lookingForwardText.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// Only a click on the new_back view finishes the host activity; clicks from any other view
		// are ignored.
		if(v.getId() == R.id.new_back){
			getActivity().finish();
		}
	}
}
