/*
 * Lists the user's unpaid sale orders in a pull-to-refresh list and starts payment for them.
 * onActivityCreated builds the list through getViews and creates a SalePay whose listener calls
 * refresh only after a successful payment. refresh clears the list and asks the server to refresh
 * that order's status; getViews rebuilds the list only if that request succeeds. A tap on a row's
 * tagged button stores the order's oid, sid, name and phone, and getPayList then fetches payment
 * types and opens PaymentListActivityV2. The host later calls payTypeResult, which pays with those
 * stored fields, so a button tap must come before it.
 */
package com.garravio.brinotra.user.sale;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.PaymentData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.pay.SalePay;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MySaleWaitFragmentV2 extends Fragment {
	private static final String TAG = "MySaleWaitFragmentV2（未付款订单列表）";
	/**
	 * Passed as the "whetherPaid" extra to the details screen, so every order opened from this
	 * list is marked unpaid.
	 */
	private static final boolean WHETHER_PAID = false;
	private MySaleMainActivityV2 activity;
	private View view;
	private LoadingDialog mDialog;
	private LinearLayout lin;
	private ArrayList<JSONObject> arrayList;
	private MySaleAdapterV2 adapter;
	/**
	 * Both are overwritten by the latest row click or row-button click: getPayList reads sid, and
	 * payTypeResult sends oid.
	 */
	private int oid,sid;
	private String paymentType = null;
    private SalePay salePay;
    /**
     * Taken from the tapped row's "un" and "mb" fields and passed unchanged into salePay.payment.
     */
    private String userName, userPhoneNumber;
    private JSONArray payJsonArray;

	public MySaleWaitFragmentV2() {	
	}
	
	/**
	 * Fragment keeps this activity for every request and for starting activities; the
	 * no-argument constructor leaves it null until onActivityCreated takes the host activity.
	 */
	public MySaleWaitFragmentV2(MySaleMainActivityV2 activity) {
		this.activity = activity;
		Common.println(TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_sale_fragment_v2, container, false);
		return view;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (activity == null) {
			// The cast assumes the host is a MySaleMainActivityV2; any other host throws
			// ClassCastException here.
			activity = (MySaleMainActivityV2) getActivity();
		}
		// onActivityCreated runs after onCreateView, so view is already inflated when getViews
		// looks up the container.
		getViews();
		
		salePay = new SalePay(activity, new PaymentV2.IPaymentResultListener() {
            @Override
            public void paymentResult(int payType, boolean isPayOk, String oid) {
                Common.println(TAG + "刷新订单列表isPayOk: " + isPayOk);
                if (isPayOk) {
                    // The oid here is the one SalePay reports back, not necessarily the oid field
                    // of this fragment.
                    refresh(oid);
                }
            }
        });
	}
	
	private void getViews(){
		Common.println(TAG + "getViews()");
		lin = (LinearLayout) view.findViewById(R.id.my_sale_fragment_v2_lin);
		// getViews also runs after every status refresh, and each call creates a new list, adapter
		// and PullToRefresh view. The old view must already be gone from lin so that only one list
		// is shown.
		arrayList = new ArrayList<JSONObject>();
		adapter = new MySaleAdapterV2(activity, arrayList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the row position as text, for example "3" selects
                // arrayList.get(3); a click on a view with no tag is ignored.
                if(v.getTag() != null) {
                    JSONObject jsonObject = arrayList.get(Integer.parseInt(v.getTag().toString()));
                    oid = jsonObject.optInt("oid") ;
                    sid = jsonObject.optInt("sid");
                    userName = jsonObject.optString("un");
                    userPhoneNumber =jsonObject.optString("mb") ;
                    getPayList();
                }
            }
        });
		Map<String, String> map = new HashMap<String, String>();
		// Sent with every page request to SALE_GET_MY_ORDER as the "t" query value.
		map.put("t", "1");
		PullToRefresh ptr = new PullToRefresh(activity);
		View pull = ptr.getView(Constant.SALE_GET_MY_ORDER, map, arrayList, adapter, new PullToRefresh.IPullToRefreshListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject jsonObject = arrayList.get(position);
				oid = jsonObject.optInt("oid");
				sid = jsonObject.optInt("sid");
				Intent intent = new Intent(activity, MySaleDetailsActivityV2.class);
				intent.putExtra("oid", oid);
				intent.putExtra("sid", sid);
				intent.putExtra("whetherPaid", WHETHER_PAID);
				intent.putExtra("pay", jsonObject.optInt("pay"));
				// Started through the host activity with request code 5000, so that activity's
				// onActivityResult gets the result first.
				activity.startActivityForResult(intent, 5000);
			}
			
			@Override
			public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
				// PullToRefresh hands back its own list, and the click handlers index into this
				// field, so it must track the loaded rows.
				arrayList = mArrayList;
				Common.println(TAG + "arrayList_onDataLoaded: " + String.valueOf(arrayList));
			}
		});
		lin.addView(pull);
	}
	
	private void refresh(String oid) {
		Common.println(TAG + "refresh");
		// Empties the list and removes the list view before the network call, so the area stays
		// blank until refreshOrderStatus gets a success and calls getViews.
		arrayList.removeAll(arrayList);
		lin.removeAllViews();
		refreshOrderStatus(oid);
	}

	private void refreshOrderStatus(String oid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid);
        WebAPI.getInstance(activity).requestPost(Constant.SALE_REFRESH_ORDER_STATUS, map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Common.println(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = CheckCallback.checkHttpResult(activity, jsonObject);
                            // Only result 1 rebuilds the list; any other result, a JSON parse
                            // error or a network error leaves lin empty.
                            if (result == 1) {
                                getViews();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            Common.println("error: " + error.getMessage());
                        }

                    }
                });
    }

    private void getPayList() {
        // Orders whose sid equals MY_SALE_TICKETS_SID open no payment list and show no dialog.
        if (sid == MySaleTicketsActivityV2.MY_SALE_TICKETS_SID) {
            return;
        }
        mDialog = new LoadingDialog();
        // The dialog is dismissed in both the success and error listeners, so it never outlives
        // the request.
        mDialog.progressDialogShowIsCancelable(activity, getResources().getString(R.string.my_sale_wait_fragment_v2_handling));
        Map<String, String> map = new HashMap<>();
        map.put("sid", "" + sid);
        // The type list is requested for the tapped order's sid with "pt" fixed at "4".
        map.put("pt", "4");
        WebAPI.getInstance(activity).requestPost(Constant.GET_PAYTYPE, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mDialog.progressDialogDismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    payJsonArray = json.optJSONArray("d");
                    // A response with no "d" array opens no payment list.
                    if (payJsonArray == null) {
                        return;
                    }
                    Intent intent = new Intent(activity, PaymentListActivityV2.class);
                    String data = payJsonArray.toString();
                    intent.putExtra("data", data);
                    // The payment types travel as a JSON string under "data", and the activity is
                    // started through the host with request code 2222.
                    activity.startActivityForResult(intent, 2222);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mDialog != null) mDialog.progressDialogDismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.println(TAG + "onActivityResult()");
        // The switch is on resultCode, not requestCode, so a CALCEN_ORDER result from any started
        // activity removes an order.
        switch (resultCode) {
            case MySaleDetailsActivityV2.CALCEN_ORDER:
                //取消订单
                cancleOrderResult(data);
                break;
        }

    }

    public void cancleOrderResult(Intent data) {
        Common.println(TAG + " 取消订单后的回调");
        for (int i = 0; i < arrayList.size(); i++) {
            // The "oid" extra defaults to -1 when absent, and a row whose "oid" matches is removed
            // before the adapter is notified.
            if (data.getIntExtra("oid", -1) == arrayList.get(i).optInt("oid"))
                arrayList.remove(i);
        }
        adapter.notifyDataSetChanged();
    }

    public void payTypeResult() {
        paymentType = PaymentData.getPaymentType(activity);
        Common.println(TAG + "支付方式: " + paymentType);
        // The stored payment type must be a numeric string, or parseInt throws
        // NumberFormatException before any payment starts.
        int pt = Integer.parseInt(paymentType);
        // The class name has its "class " prefix stripped, for example
        // "com.garravio.brinotra.user.sale.MySaleWaitFragmentV2".
        Common.uploadBehavior(activity, UserActions.UserActionEnum.ProductPayBtn, getClass().toString().replace("class ", ""));

        // Uses the oid, name and phone stored by the last row-button tap; before any tap, oid is 0
        // and both strings are null.
        salePay.payment(oid + "", userName, userPhoneNumber, pt);
    }

    public void unionPayResult(Intent data) {
        // A null result Intent is ignored, so SalePay never sees one.
        if (data != null) salePay.unionPayResult(data);
    }

    public void baiduPayResult(Intent data) {
        if (data != null) salePay.baiduPayResult(data);
    }
}
