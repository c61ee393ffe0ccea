/*
 * Hosts three auction tabs (participant, end and successful), each in its own FrameLayout. A radio
 * group picks the tab. setFragment lazily creates that tab's fragment and keeps it in a field for
 * reuse. It then replaces the fragment into the tab's container and shows only that container. The
 * header's left button is routed to onClick, which finishes the activity for R.id.new_back.
 */
package com.garravio.brinotra.user.auction;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.widget.header.Header;

public class MyAuctionMainActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Header mHeader;
	private RadioGroup mRadioGroup;
	private FrameLayout participantFra, endFra, successfulFra;
	/**
	 * Tab keys, compared case-insensitively in setFragment and setFrameLayoutVisibility; they also
	 * serve as the fragment tags in each replace.
	 */
	private String participant = "participant", end = "end", successful = "successful";
	private MyAuctionParticipantFragment participantFragment;
	private MyAuctionEndFragment endFragment;
	private MyAuctionSuccessfulFragment successfulFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_auction_main_activity);

		getView();
		setOnClickListener();
		initRadioGroup();
		// Runs after getView so the containers exist; the participant tab is the one shown first.
		setFragment(participant);
	}

	private void getView() {
		mHeader = (Header) findViewById(R.id.my_auction_main_activity_header);
		participantFra = (FrameLayout) findViewById(R.id.my_auction_main_activity_participant_fra);
		endFra = (FrameLayout) findViewById(R.id.my_auction_main_activity_end_fra);
		successfulFra = (FrameLayout) findViewById(R.id.my_auction_main_activity_successful_fra);
		mRadioGroup = (RadioGroup) findViewById(R.id.my_auction_main_activity_radio_group);
		mHeader.setHeaderText(R.string.header_string);
	}

	private void initRadioGroup() {
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the participant, end and successful buttons are mapped; any other checked id
				// changes nothing.
				if (checkedId == R.id.my_auction_main_activity_radio_button_participant) {
					setFragment(participant);
				} else if (checkedId == R.id.my_auction_main_activity_radio_button_end) {
					setFragment(end);
				} else if (checkedId == R.id.my_auction_main_activity_radio_button_successful) {
					setFragment(successful);
				}
			}
		});
	}

	private void setFragment(String tab) {
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		// An unknown tab matches no branch, so an empty transaction is committed and
		// setFrameLayoutVisibility leaves all three containers hidden.
		if (tab.equalsIgnoreCase(participant)) {
			if (participantFragment == null) {
				participantFragment = new MyAuctionParticipantFragment();
			}
			mFragmentTransaction.replace(R.id.my_auction_main_activity_participant_fra, participantFragment, participant);
		} else if (tab.equalsIgnoreCase(end)) {
			if (endFragment == null) {
				endFragment = new MyAuctionEndFragment();
			}
			mFragmentTransaction.replace(R.id.my_auction_main_activity_end_fra, endFragment, end);
		} else if (tab.equalsIgnoreCase(successful)) {
			if (successfulFragment == null) {
				successfulFragment = new MyAuctionSuccessfulFragment();
			}
			mFragmentTransaction.replace(R.id.my_auction_main_activity_successful_fra, successfulFragment, successful);
		}
		// commitAllowingStateLoss lets the commit proceed even after the activity's state has been
		// saved, in which case the change may not be restored.
		mFragmentTransaction.commitAllowingStateLoss();
		
		setFrameLayoutVisibility(tab);
	}
	
	private void setFrameLayoutVisibility(String tab) {
		// Hiding all three first and then showing one leaves exactly one container visible for any
		// known tab.
		participantFra.setVisibility(View.GONE);
		endFra.setVisibility(View.GONE);
		successfulFra.setVisibility(View.GONE);
		if (tab.equalsIgnoreCase(participant)) {
			participantFra.setVisibility(View.VISIBLE);
		} else if (tab.equalsIgnoreCase(end)) {
			endFra.setVisibility(View.VISIBLE);
		} else if (tab.equalsIgnoreCase(successful)) {
			successfulFra.setVisibility(View.VISIBLE);
		}
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Any other view id is ignored.
		case R.id.new_back:
			finish();
			break;
		}
	}

}
