/*
 * Shows the user's movie orders in a pull-to-refresh list and lets them pay for one. onCreateView
 * must run first, because getViews fills the container it finds. A row's pay button fetches the
 * payment types for that order's sid and opens PaymentListActivityV2. When that screen returns,
 * the stored payment type, together with the oid, price and phone kept in fields by getPayList, is
 * passed to MoviePay. A successful payment asks the server to refresh that order's status and then
 * rebuilds the list.
 */
package com.garravio.brinotra.user.movie;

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
import com.garravio.brinotra.movie.MovieOrderDetailsActivityV2;
import com.garravio.brinotra.pay.MoviePay;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.BaiduPaymentWebViewActivity;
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
 * 购买列表
 */
@SuppressLint("ValidFragment")
public class MyMovieOrderListWaitFragment extends Fragment{
	private static final String TAG = "======== MyMovieOrderListWaitFragment ========\n";
	private View view;
	private MyMovieOrderListActivityV2 mActivity;
	private MyMovieOrderListAdapterV2 mAdapter;
	/**
	 * Backing list shared by the adapter and PullToRefresh. onDataLoaded may replace it, so click
	 * handlers read the field at click time and never capture it.
	 */
	private ArrayList<JSONObject> arrayList;
	
	private LoadingDialog mDialog;
	private LinearLayout lin;
	
	/**
	 * getPayList sets oid, price and phone before the payment list opens, and onActivityResult
	 * reads them afterwards, so only the last order tapped is paid.
	 */
	private int oid;
	private int price;
	private String phone;
	private JSONArray payJsonArray;
	private MoviePay moviePay;
	private int fid;
	
	/**
	 * 空的构造方法
	 */
	public MyMovieOrderListWaitFragment(){
	}
	
	/**
	 * 构造方法
	 */
	@SuppressLint("ValidFragment")
	public MyMovieOrderListWaitFragment(MyMovieOrderListActivityV2 activity){
		super();
		// When the system recreates the fragment through the empty constructor, mActivity stays
		// null until onActivityCreated takes it from getActivity().
		mActivity = activity;
		Common.println(TAG);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mActivity == null) {
			mActivity = (MyMovieOrderListActivityV2) getActivity();
		}
		getViews();
		// Only a successful payment triggers a refresh. The oid here is the string the payment
		// result reports, not the int field.
		moviePay = new MoviePay(mActivity, new PaymentV2.IPaymentResultListener() {
			@Override
			public void paymentResult(int payType, boolean isPayOk, String oid) {
				if (isPayOk) {
					refresh(oid);
				}
			}
		});
	}
	
	/**
	 * 刷新数据
	 */
	private void refresh(String oid){
		Common.println(TAG + "refresh");
		// Removing the list from itself empties it. The container is cleared too, so nothing shows
		// until the status refresh replies.
		arrayList.removeAll(arrayList);
		lin.removeAllViews();
		refreshOrderStatus(oid);
	}
	/**
	 * 刷新订单 oid:订单ID
	 */
	private void refreshOrderStatus(String oid){
		Map<String, String> map = new HashMap<String, String>();
		// The parameter oid shadows the int field of the same name.
		map.put("oid", oid);
		WebAPI.getInstance(mActivity).requestPost(Constant.SALE_REFRESH_ORDER_STATUS, map , new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					JSONObject jObject = new JSONObject(response);
					// Only a result of 1 rebuilds the list. Any other value leaves the container
					// that refresh cleared empty.
					if (CheckCallback.checkHttpResult(mActivity, jObject) == 1) {
						getViews();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					Common.println("error: "+error.getMessage());
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_movie_fragment_v2, container, false);
		lin = (LinearLayout) view.findViewById(R.id.my_movie_fragment_v2_lin);
		return view;
	}
	
	private void getViews(){
		lin.removeAllViews();
		// Each rebuild starts with a new list and adapter, so rows from an earlier load are not
		// kept.
		arrayList = new ArrayList<JSONObject>();
		mAdapter = new MyMovieOrderListAdapterV2(mActivity, arrayList, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the row index as text. For example, tag "2" pays for the third
				// entry of the current list.
				if (null != v.getTag()) {
					JSONObject object = arrayList.get(Integer.parseInt(v.getTag().toString()));
					getPayList(object);
				}
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "1");
		View view = new PullToRefresh(mActivity).getView(Constant.GET_MOVIE_ORDER_LIST, map, arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Common.println("arrayList.get(arg2) == "+arrayList.get(position));
				JSONObject jsonObject = arrayList.get(position);
				Intent intent = new Intent();
				intent.setClass(mActivity, MovieOrderDetailsActivityV2.class);
				intent.putExtra("oid", jsonObject.optString("oid"));
				intent.putExtra("type", 2);
				intent.putExtra("sid", jsonObject.optString("sid"));
				intent.putExtra("time", jsonObject.optString("st"));
				// The details screen is opened for a result. onActivityResult reloads the list
				// when it returns with UNLOCK_SEAT as its result code.
				startActivityForResult(intent, MovieOrderDetailsActivityV2.UNLOCK_SEAT);
			}
			@Override
			public void onDataLoaded(JSONObject jo, ArrayList<JSONObject> arr) {
				// Later clicks and pay taps index into the list PullToRefresh delivered, not the
				// one created in getViews.
				arrayList = arr;
				Common.println("onDataLoaded == "+jo);
			}
		});
		lin.addView(view);
	}

	/**
	 * 获取支付列表
	 */
	private void getPayList(JSONObject object){
		oid = object.optInt("oid");
		price = object.optInt("op");
		phone = object.optString("mp");
		mDialog = new LoadingDialog();
		mDialog.progressDialogShowIsCancelable(mActivity, getResources().getString(R.string.my_movie_order_list_wait_fragment_processing));
		Map<String, String> map = new HashMap<String, String>();
		// optInt gives 0 when "sid" is missing, so "0" would be sent.
		map.put("sid", "" + object.optInt("sid"));
		map.put("pt", "1");
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_PAYTYPE, map , new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The dialog is dismissed before parsing, so it closes even when the JSON is bad.
				mDialog.progressDialogDismiss();
				JSONObject jo;
				try {
					jo = new JSONObject(response);
					// If "d" is absent or not an array, payJsonArray is null and no list is shown.
					payJsonArray = jo.optJSONArray("d");
					if (payJsonArray == null) {
						return;
					}
					Intent intent = new Intent(mActivity, PaymentListActivityV2.class );
					String data = payJsonArray.toString();
					intent.putExtra("data", data);
					startActivityForResult(intent, PaymentListActivityV2.PAYMENT_SELECTED);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if(mDialog != null){
					mDialog.progressDialogDismiss();
				}
			}
		});
	}

	/**
	 * Branches on resultCode, not requestCode. For example, a details screen returning
	 * PAYMENT_SELECTED would also start a payment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Common.println("MyMovieOrderListActivity   resultCode:"+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==MovieOrderDetailsActivityV2.UNLOCK_SEAT){
			getViews();
		}else if(resultCode == PaymentListActivityV2.PAYMENT_SELECTED){
			String type = PaymentData.getPaymentType(mActivity);
			Common.println(TAG + "支付方式: " + type);
			// The stored type must be a decimal integer string, or parseInt throws
			// NumberFormatException.
			int pays = Integer.parseInt(type);
			// The int fields go out as text. For example, oid 123 and price 3500 are sent as "123"
			// and "3500".
			moviePay.payment(oid + "", price + "", phone, pays);
		}else if (resultCode == BaiduPaymentWebViewActivity.BAI_DU_PAYMENT) {
			if (data != null) {
				moviePay.baiduPayResult(data);
			}
		}else {
			// Any other result code that carries data is handled as a union-pay result.
			if (data != null) {
				moviePay.unionPayResult(data);
			}
		}
	}
	
}
