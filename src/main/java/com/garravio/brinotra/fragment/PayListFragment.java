/*
 * Shows the payment options returned by the server, one row per entry, inside a RadioGroup. The
 * host calls getPayList with the order values and a listener, after the view exists, because the
 * response uses mLoadingView and group. The request is posted with WebAPI, and a successful
 * result's "d" array is turned into rows by intitPayType. Tapping a row hands that row's JSON to
 * the listener. When CheckCallback reports -1, the loading view switches to its failure state, and
 * tapping it replays getPayList with the stored arguments.
 */
package com.garravio.brinotra.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <支付列表>
 */
public class PayListFragment extends Fragment {

	public final int PAY_LIST = 0;
	private Activity mActivity;
	private View view;
	private LoadingView mLoadingView;
	private RadioGroup group;
	/**
	 * These fields keep the last getPayList arguments so the retry click can resend the same
	 * request.
	 */
	private String price;
	private int number;
	private int pt;
	private String biztoken;
	private boolean isRadio;
	private String sid;
	private IPayTypeCallBackListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.pay_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getViews();
	}

	private void getViews() {
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		// Starts in the loading state until a response arrives.
		mLoadingView.setShowLoading(true);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored biztoken is passed back as mp, so the retry sends an identical
				// request.
				getPayList(sid, price, number, pt, isRadio, biztoken, listener);
			}
		});
		group = (RadioGroup) view.findViewById(R.id.radio_group);
	}

	@SuppressWarnings("deprecation")
	public void getPayList(String sid, String price, int number, int pt, boolean isRadio, String mp,
			IPayTypeCallBackListener listener) {
		// The arguments are stored before the request is sent, so a retry repeats exactly this
		// call.
		this.price = price;
		this.number = number;
		this.pt = pt;
		this.isRadio = isRadio;
		this.biztoken = mp;
		this.sid = sid;
		this.listener = listener;
		Map<String, String> map = new HashMap<String, String>();
		map.put("p", price);
		map.put("c", number + "");
		map.put("ptt", pt + "");
		map.put("sid", sid);
		// The string "-1" means no mp is sent; biztoken must be non-null, because equals is called
		// on it.
		if (!biztoken.equals("-1"))
			map.put("mp", mp);
		WebAPI.getInstance(mActivity).requestPost(Constant.PAY_LIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only 1 (hide the loader and build rows) and -1 (show the failure state) are
					// handled; any other value leaves the loading view as it is.
					int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
					if (m == 1) {
						mLoadingView.setVisibility(View.GONE);
						intitPayType(jsonObject.optJSONArray("d"));
					} else if (m == -1) {
						mLoadingView.setShowLoading(false);
					}
				} catch (JSONException e) {
					// A malformed body is only logged, and the loading view keeps its current
					// state.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error is only logged; the loading view is not switched to its failure
				// state.
				Common.println("error:" + error.getMessage());
			}
		});
	}

	private void intitPayType(final JSONArray jsonArray) {
		// Clears the previous rows so that a reload does not append duplicates.
		group.removeAllViews();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				View view = LayoutInflater.from(mActivity).inflate(R.layout.pay_list_item, null);
				ImageView radio = (ImageView) view.findViewById(R.id.radio);
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView pText = (TextView) view.findViewById(R.id.price);
				LinearLayout priceLin = (LinearLayout) view.findViewById(R.id.price_lin);
				TextView service = (TextView) view.findViewById(R.id.service);
				ImageView right = (ImageView) view.findViewById(R.id.right);

				// The last row hides its divider line.
				if (i == jsonArray.length() - 1) {
					view.findViewById(R.id.line).setVisibility(View.GONE);
				}

				// In radio mode each row shows a selection icon; otherwise it shows the right-hand
				// arrow.
				if (isRadio) {
					radio.setVisibility(View.VISIBLE);
					right.setVisibility(View.GONE);
				} else {
					radio.setVisibility(View.GONE);
					right.setVisibility(View.VISIBLE);
				}

				JSONObject jsonObject = jsonArray.getJSONObject(i);

				pText.setText("￥" + jsonObject.getString("p"));
				// The price row is shown only when "p" read as an int is above 0; for example "12"
				// shows it and "0" hides it.
				if (jsonObject.getInt("p") > 0) {
					priceLin.setVisibility(View.VISIBLE);
				} else {
					priceLin.setVisibility(View.GONE);
				}
				String dec = jsonObject.getString("dec");
				service.setText(dec);
				String pn = jsonObject.getString("pn");
				name.setText(pn);
				// The row tag and the radio id are both the index i. For the third row, tag 2 lets
				// the click find jsonArray[2], and id 2 lets selectPayType and the click find that
				// row's radio.
				view.setTag(i);
				radio.setId(i);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						JSONObject jsonObject = jsonArray.optJSONObject(Integer.parseInt(v.getTag().toString()));
						Common.println("jsonObject:" + jsonObject);
						// The listener from the latest getPayList call is notified before the
						// icons change.
						listener.payTypeCallBack(jsonObject);
						ImageView radio = (ImageView) v.findViewById(Integer.parseInt(v.getTag().toString()));
						// In radio mode every icon is first reset to "false", so the toggle below
						// always leaves the tapped row selected. Otherwise the tapped row simply
						// flips between selected and unselected.
						selectPayType();
						if ("true".equals(radio.getTag())) {
							radio.setTag("false");
							radio.setImageResource(R.drawable.btn_unselected);
						} else {
							radio.setTag("true");
							radio.setImageResource(R.drawable.btn_selected);
						}
					}
				});
				group.addView(view);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up radios by ids 0 to childCount-1, which relies on intitPayType giving each radio its
	 * row index as its id.
	 */
	private void selectPayType() {
		if (isRadio) {
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView r = (ImageView) group.findViewById(i);
				r.setImageResource(R.drawable.btn_unselected);
				r.setTag("false");
			}
		}
	}

	/**
	 * Receives the JSON object of the row the user tapped.
	 */
	public interface IPayTypeCallBackListener {
		public void payTypeCallBack(JSONObject jsonObject);
	}

}
