/*
 * Shows a single-choice list of sort options, each a JSON object with a localized "name" and a
 * "tag" code, with the first option checked at start. getData picks the option set from
 * MallConfigDB. With indoor location and shop score on, there are eight options. With indoor
 * location but no score, there are seven, and the evaluation option is dropped. Otherwise there
 * are seven, and the distance option is dropped. A tap moves the check mark and, 100 ms later,
 * passes the chosen object to the listener. Built with the no-argument constructor, the listener
 * is null and taps only move the check mark.
 */
package com.garravio.brinotra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.db.MallConfigDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <排序>
 */
@SuppressLint("ValidFragment")
public class SequenceFragment extends Fragment {
	private Activity mActivity;
	private LinearLayout sequence;
	private View view;
	/**
	 * Set only by the one-argument constructor; null otherwise.
	 */
	private IItmeClickCallBackListener listener;

	public SequenceFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public SequenceFragment(IItmeClickCallBackListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// onCreateView has already filled sequence, and mActivity must be set before getData reads
		// MallConfigDB.
		getData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sequence_list, container, false);
		// Each sort option becomes one child view of this container, in list order.
		sequence = (LinearLayout) view.findViewById(R.id.sequence);
		return view;
	}

	@SuppressLint("InflateParams")
	private void setData(final JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			final JSONObject jsonObject = jsonArray.optJSONObject(i);
			View item = LayoutInflater.from(mActivity).inflate(R.layout.sequence_list_item, null);
			ImageView check = (ImageView) item.findViewById(R.id.check);
			// Only the check mark at index 0 starts visible.
			check.setVisibility(View.INVISIBLE);
			TextView tag = (TextView) item.findViewById(R.id.tag);
			tag.setText(jsonObject.optString("name"));
			if (i == 0) {
				check.setVisibility(View.VISIBLE);
			}
			// Keeps a final copy of the index so the click listener can tell which row it belongs
			// to.
			final int m = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds each check mark as the first child of the row's first child
					// LinearLayout. This relies on the sequence_list_item layout shape; a
					// different shape would make these casts fail.
					for (int n = 0; n < sequence.getChildCount(); n++) {
						LinearLayout view = (LinearLayout) sequence.getChildAt(n);
						LinearLayout lin = (LinearLayout) view.getChildAt(0);
						ImageView check = (ImageView) lin.getChildAt(0);
						if (n == m) {
							check.setVisibility(View.VISIBLE);
						} else {
							check.setVisibility(View.INVISIBLE);
						}
					}
					// The check marks change at once, and the callback runs 100 ms later on a
					// Handler. The listener is null-checked at that point.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (listener != null) {
								listener.onItmeClickCallBackListener(jsonObject);
							}
						}
					}, 100);
				}
			});
			sequence.addView(item);
		}
	}

	/**
	 * Always checks index 1. In the indoor layouts that is the distance option; otherwise it is
	 * the evaluation option.
	 */
	public void setSequenceSelect() {
		for (int n = 0; n < sequence.getChildCount(); n++) {
			LinearLayout view = (LinearLayout) sequence.getChildAt(n);
			LinearLayout lin = (LinearLayout) view.getChildAt(0);
			ImageView check = (ImageView) lin.getChildAt(0);
			if (n == 1) {
				check.setVisibility(View.VISIBLE);
			} else {
				check.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void getData() {
		JSONArray jsonArray = new JSONArray();
		// A null config takes the else branch, the non-indoor list.
		if (new MallConfigDB(mActivity).getMallConfig() != null
				&& new MallConfigDB(mActivity).getMallConfig().getIndoorLocation()) {
			if (!new MallConfigDB(mActivity).getMallConfig().isShowShopScore()) {
				addFilter(jsonArray);
			} else {
				// Eight options with tags 1, 2, 3, 5, 6, 7, 8 and 9 in that order.
				for (int i = 1; i <= 8; i++) {
					JSONObject jsonObject = new JSONObject();
					// The default name and tag are always overwritten, because every i from 1 to 8
					// has a branch.
					String name = getResources().getString(R.string.sequence_fragment_default_sort);
					String tag = "1";
					if (i == 1) {
						name = getResources().getString(R.string.sequence_fragment_default_sort);
						tag = "1";
					} else if (i == 2) {
						name = getResources().getString(R.string.sequence_fragment_distance_closer_merchant);
						tag = "2";
					} else if (i == 3) {
						name = getResources().getString(R.string.sequence_fragment_evaluation_higher_merchant);
						tag = "3";
					} else if (i == 4) {
						name = getResources().getString(R.string.sequence_fragment_preferential_business_priority);
						tag = "5";
					} else if (i == 5) {
						name = getResources().getString(R.string.sequence_fragment_buy_priority);
						tag = "6";
					} else if (i == 6) {
						name = getResources().getString(R.string.sequence_fragment_membership_card_priority);
						tag = "7";
					} else if (i == 7) {
						name = getResources().getString(R.string.sequence_fragment_name_a_z);
						tag = "8";
					} else if (i == 8) {
						name = getResources().getString(R.string.sequence_fragment_name_z_a);
						tag = "9";
					}
					try {
						jsonObject.put("name", name);
						jsonObject.put("tag", tag);
					} catch (JSONException e) {
						// If put fails, the error is logged and the object is still appended,
						// possibly without its fields.
						e.printStackTrace();
					}
					jsonArray.put(jsonObject);
				}
			}
		} else {
			// Seven options with tags 1, 3, 5, 6, 7, 8 and 9, with no distance entry.
			for (int i = 1; i <= 7; i++) {
				JSONObject jsonObject = new JSONObject();
				String name = getResources().getString(R.string.sequence_fragment_default_sort);
				String tag = "1";
				if (i == 1) {
					name = getResources().getString(R.string.sequence_fragment_default_sort);
					tag = "1";
				} else if (i == 2) {
					name = getResources().getString(R.string.sequence_fragment_evaluation_higher_merchant);
					tag = "3";
				} else if (i == 3) {
					name = getResources().getString(R.string.sequence_fragment_preferential_business_priority);
					tag = "5";
				} else if (i == 4) {
					name = getResources().getString(R.string.sequence_fragment_buy_priority);
					tag = "6";
				} else if (i == 5) {
					name = getResources().getString(R.string.sequence_fragment_membership_card_priority);
					tag = "7";
				} else if (i == 6) {
					name = getResources().getString(R.string.sequence_fragment_name_a_z);
					tag = "8";
				} else if (i == 7) {
					name = getResources().getString(R.string.sequence_fragment_name_z_a);
					tag = "9";
				}
				try {
					jsonObject.put("name", name);
					jsonObject.put("tag", tag);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray.put(jsonObject);
			}
		}
		// All three option sets are rendered by the same setData path.
		setData(jsonArray);
	}

	/**
	 * Appends seven options with tags 1, 2, 5, 6, 7, 8 and 9: distance is kept and evaluation is
	 * left out. The two if chains test disjoint values of i, so at most one branch sets the entry.
	 */
	private void addFilter(JSONArray jsonArray) {
		for (int i = 1; i <= 7; i++) {
			JSONObject jsonObject = new JSONObject();
			String name = getResources().getString(R.string.sequence_fragment_default_sort);
			String tag = "1";
			if (i == 1) {
				name = getResources().getString(R.string.sequence_fragment_default_sort);
				tag = "1";
			} else if (i == 2) {
				name = getResources().getString(R.string.sequence_fragment_distance_closer_merchant);
				tag = "2";
			}

			if (i == 3) {
				name = getResources().getString(R.string.sequence_fragment_preferential_business_priority);
				tag = "5";
			} else if (i == 4) {
				name = getResources().getString(R.string.sequence_fragment_buy_priority);
				tag = "6";
			} else if (i == 5) {
				name = getResources().getString(R.string.sequence_fragment_membership_card_priority);
				tag = "7";
			} else if (i == 6) {
				name = getResources().getString(R.string.sequence_fragment_name_a_z);
				tag = "8";
			} else if (i == 7) {
				name = getResources().getString(R.string.sequence_fragment_name_z_a);
				tag = "9";
			}
			try {
				jsonObject.put("name", name);
				jsonObject.put("tag", tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
		}
	}

	/**
	 * Receives the chosen option's object with its "name" and "tag".
	 */
	public interface IItmeClickCallBackListener {
		public void onItmeClickCallBackListener(JSONObject jsonObject);
	}
}
