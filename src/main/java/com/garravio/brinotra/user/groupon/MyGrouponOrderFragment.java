/*
 * Shows one tab of the user's groupon orders as a pull-to-refresh list, with the order type sent
 * as parameter "t" so the server filters paid or unpaid orders. Tapping a row makes gotoDetails
 * copy that order's gid, oid, sid, count and price into fields, then open a details screen through
 * the host activity. The host then forwards its activity results to the public methods here
 * (payTypeResult, baiduPayResult, unionPayResult, cancleOrderResult, refundResult). payTypeResult
 * pays with the fields the last gotoDetails stored, so a row must be chosen first. A successful
 * payment triggers refreshOrderStatus, which rebuilds the list when the server confirms.
 */
package com.garravio.brinotra.user.groupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.PaymentData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.GrouponPay;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.pay.PaymentV2;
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

/**
 * Lint check turned off because the fragment has a constructor with arguments.
 */
@SuppressLint("ValidFragment")
public class MyGrouponOrderFragment extends Fragment{
	private final static String TAG = "========= MyGrouponOrderFragment ========";
	private Activity mActivity;
	private View view;
	private MyGrouponAdapterV2 mAdapter;
	private LinearLayout  lin;
	/**未付款*/
	public final static int UNPAYED_ORDER_TYPE = 1;
	/**已付款*/
	public final static int PAYED_ORDER_TYPE = 2;
	/**
	 * Used when the no-arg constructor is used, since only the two-argument constructor sets
	 * mType.
	 */
	private int mType = PAYED_ORDER_TYPE;
	private ArrayList<JSONObject> arrayList;
    /**
     * Details of the order last opened by gotoDetails, kept for the later payment call.
     */
    private int gid,oid,count,position,sid;
    private float tp;
    private JSONArray payJsonArray;
    private LoadingDialog mDialog;
	
	/**
	 * Sets nothing, so mActivity stays null; getViews and the GrouponPay helper need the activity
	 * given to the other constructor.
	 */
	public MyGrouponOrderFragment ()
	{
		
	}
	
	public MyGrouponOrderFragment (Activity activty,int type)
	{
		this.mActivity = activty;
		this.mType = type;
		Common.println(TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 view = inflater.inflate(R.layout.my_customers_list_v2, container,false);
		 return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The payment callback refreshes only when isPayOk is true; a failed or cancelled payment
		// leaves the list as it is.
		grouponPay = new GrouponPay(mActivity, new PaymentV2.IPaymentResultListener() {
			
			@Override
			public void paymentResult(int payType, boolean isPayOk, String oid) {
				Common.println("isPayOk:"+isPayOk+":oid:"+oid);
				if (isPayOk) {
					refreshOrderStatus(oid);
				}
			}
		});
		getViews();
	}
	
	private void getViews()
	{
		lin = (LinearLayout) view.findViewById(R.id.my_groupon_fragment_v2_lin);
		// A new list each time getViews runs, so a reload starts from empty rows.
		arrayList = new ArrayList<JSONObject>();
		arrayList.removeAll(arrayList);
		// Removes the previous pull-to-refresh view, so repeated reloads replace the list instead
		// of stacking lists.
		lin.removeAllViews();
		
		mAdapter = new MyGrouponAdapterV2(mActivity, arrayList, mType, new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (view.getTag() != null) {
					// The adapter's clickable views carry their row index as tag, parsed here back
					// to an int.
					gotoDetails(Integer.parseInt(view.getTag().toString()));
				}
			}
		});
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("t", ""+mType);
		PullToRefresh mPull = new PullToRefresh(mActivity);
		View view = mPull.getView(Constant.GET_CUSTOMERS_LIST, parameter,arrayList, mAdapter,
				new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> mAdapterView,
							View view, int index, long id) {
						gotoDetails(index);
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject,ArrayList<JSONObject>  mArrayList) {
						// Follows the list the pull view actually loaded into, so indexes from
						// clicks point into the same rows.
						arrayList = mArrayList;
						Common.println("arrayList loaded: " + arrayList);
					}
				});
		lin.addView(view);
	}

	private void gotoDetails(int index) {
		// optInt returns 0 for a missing key, while sid falls back to -1, so the new details
		// screen can tell "no sid" apart.
		position = index;
		JSONObject jsonObject = arrayList.get(index);
		Common.println(TAG+jsonObject);
		gid = jsonObject.optInt("gid");
		oid = jsonObject.optInt("oid");
        sid = jsonObject.optInt("sid",-1);
		count = jsonObject.optInt("c");
		tp =  Float.parseFloat(jsonObject.optString("tp"));
		// Rows without a positive gid and oid are ignored and open nothing.
		if (gid > 0 && oid > 0) {
			Intent intent = null;
			if(!ReleaseConfig.isOldGroupon(mActivity)){
				 intent = new Intent(mActivity,MyGrouponDetailsActivityV2.class);
				 intent.putExtra("gid", gid);
				 intent.putExtra("oid", oid);
				 intent.putExtra("sid", sid);
			} else {
				 intent = new Intent(mActivity,MyGrouponDetailsActivity.class);
				 intent.putExtra("gid", gid);
				 intent.putExtra("oid", oid);
			}

			// Started on the activity, so the result reaches the host activity's onActivityResult,
			// not this fragment.
			mActivity.startActivityForResult(intent, 111);
		}

	}
	
	private GrouponPay grouponPay;
	private void refreshOrderStatus(String oid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);
		WebAPI.getInstance(mActivity).requestPost(Constant.GROUPON_REFRESH_STATUS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject objs = new JSONObject(arg0);
					// Only a result of 1 reloads the list; other results and unparsable replies
					// leave it unchanged.
					int m = CheckCallback.checkHttpResult(mActivity, objs);
					if (m == 1) {
						getViews();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				if(error != null)
				Common.println("error: "+error.getMessage());
			}
		});
	}
	
	private void getPayList() {
        mDialog = new LoadingDialog();
        mDialog.progressDialogShowIsCancelable(mActivity,getResources().getString(R.string.my_groupon_order_fragment_handling));
        Map<String, String> map = new HashMap<>();
        map.put("sid", "" + sid);
        // Sends the stored sid together with a fixed pt of "3".
        map.put("pt", "3");
        WebAPI.getInstance(mActivity).requestPost(Constant.GET_PAYTYPE, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mDialog.progressDialogDismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    payJsonArray = json.optJSONArray("d");
                    Intent i = new Intent(mActivity, PaymentListActivityV2.class);
                    // The server's "d" array goes to the payment list screen as one JSON string.
                    String data = payJsonArray.toString();
                    i.putExtra("data", data);
                    mActivity.startActivityForResult(i, 2222);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null)
                    Common.println("error: " + error.getMessage());
            }
        });
    }

    private String userPhoneNumber;

		public void payTypeResult() {

            String paymentType = PaymentData.getPaymentType(mActivity);
            // The stored payment type is a string and is parsed to the int that GrouponPay
            // expects.
            int pt = Integer.parseInt(paymentType);
            Common.println(TAG+" paymentType:"+pt+" oid:"+oid+" count:"+count+" userPhoneNumber:"+userPhoneNumber+" gid:"+gid+" tp:"+tp);
            // Amount, count and gid are turned into strings for the payment call.
            grouponPay.payment(oid, "" + tp, ""+count, userPhoneNumber, ""+gid, pt);
	}

	public void baiduPayResult(Intent data) {
			grouponPay.baiduPayResult(data);
	}

	public void unionPayResult(Intent data) {
		// A null Intent is not forwarded to the helper.
		if(data != null) {
			grouponPay.unionPayResult(data);
		}
	}

	public void cancleOrderResult(Intent data) {
		for(int i=0;i<arrayList.size();i++){
			Common.println("oid == "+arrayList.get(i).optInt("oid"));
			// -1 when the Intent carries no "oid".
			int lastOid = data.getIntExtra("oid",-1);
			int mOid = arrayList.get(i).optInt("oid");
			if (lastOid == mOid) {
				// Only the first row with the returned oid is removed; the break stops the loop
				// before the shifted index could skip or revisit a row.
				arrayList.remove(i);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	public void refundResult(Intent data) {
		getViews();
	}

}
