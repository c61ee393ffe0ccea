/*
 * Shows one group-buy order, fetched by the "oid" extra, and either offers payment for it or lists
 * its tickets with their refund states. onCreate reads the extras, builds a GrouponPay whose
 * success callback opens the pay-success screen, binds the views and starts requestOrderInfo. That
 * response builds mOrderInfo and calls initData, which fills the screen. For a pending order it
 * chains getPaysid into getPayList, which fills the payment list whose listener sets paymentType.
 * onClick reads the shared mOrderInfo, paymentType, point and totalPoint to pay, refund or open
 * the deal, and onActivityResult routes refund and payment results back in.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.groupon.GrouponPaySuccessActivity;
import com.garravio.brinotra.pay.GrouponPay;
import com.garravio.brinotra.pay.PayWayListView;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.pay.PaymentUtil;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.BaiduPaymentWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGrouponDetailsActivityV2 extends BaseActivity implements OnClickListener{

	/**
	 * Used as a prefix in requestOrderInfo's log line; the pay-click log repeats the same literal
	 * text.
	 */
	private static final String TAG = "======== MyGrouponDetailsActivityV2 ========\n";

	/**取消返回码*/
	public static final int CANCEL_ORDER = 111;
	/**订单信息*/
	private OrderInfo mOrderInfo = null;
	/**团购订单id*/
	private int mOid = -1;
	/** 传入的sid，用于获取支付方式 */
	private int sid = -1;
	/** 退款、取消 */
	private TextView mRefundText;
	/** 订单详细-团购单图片 */
	private NetworkImageView mImgView;
	/** 购买总价格 */
	private TextView mPrice;
	/** 原价 */
	private TextView mSinglePrice;
	/** 团购券名 */
	private TextView mTitle;
	/** 子订单号 */
	private TextView mOrderNumber;
	/** 下单时间 */
	private TextView mOrderTime;
	/** 购买数量 */
	private TextView mQuantity;
	/** 总价 */
	private TextView mPayPrice;
	/** 原价（支付页面使用） */
	private TextView mOriPayPrice;
	/** 消费人 */
	private TextView mBuyerName;
	/** 联系方式 */
	private TextView mBuyerPhone;
	/** 团购票 */
	private LinearLayout mTicketsView;
	/**header*/
	private Header mHeader;
	/** 加载页面 */
	private LoadingView mLoadingView;
	/** 团购券layout */
	private LinearLayout mTicketsLayout;
	/** 滚到view */
	private ScrollView scrollView;
	/** 去支付的layout */
	private View mPayLayout;
	/** 去支付 */
	private TextView mPayText;
	/** 支付方式 */
	private TextView payWays;
	/** 去支付提示 */
	private LinearLayout orderDetailTips;
	/** 点击进入团购详情*/
	private RelativeLayout titleBox;

	// 初始化支付
	private GrouponPay grouponPay;
	// 支付方式
	private JSONArray payJsonArray;
	/**
	 * Set from the groupon detail response in getPaysid. getPayList only tests whether it is above
	 * zero; the value it sends under "sid" is the sid extra, not this field.
	 */
	int paysid = -1;

	/** 支付类型 */
	private int paymentType = -1;
	/** 是否从订单详情  订单页面进入支付界面 */
	private boolean firstPay = false;

	/** 图片下载加载器 */
	private ImageLoader mImageLoader;

	// 支付方式列表创建
	private PayWayListView payWayListView;
	// 积分（前台）
	private String point;
	// 总积分（后台）   满足积分要求才能用积分支付
	private String totalPoint;

	/** Handler*/
	Handler mHandler = new Handler();

	
	/**
	 * The extras must be read before requestOrderInfo, and grouponPay must exist before the pay
	 * button can be tapped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//填充布局文件
		setContentView(R.layout.my_groupon_details_v2);
		//隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 取得传递参数
		// 订单Id
		mOid = getIntent().getIntExtra("oid", -1);
		// Stays -1 when the caller passes no "sid"; it is only sent to the payment-type query when
		// paysid came back positive.
		sid = getIntent().getIntExtra("sid", -1);
		// 去支付
		firstPay = getIntent().getBooleanExtra("firstpay", false);

		// Only a successful payment does anything here: grouponRefreshStatus opens the success
		// screen and finishes this one. A failed payment leaves the order screen as it is.
		grouponPay = new GrouponPay(this, new PaymentV2.IPaymentResultListener() {
					
					@Override
					public void paymentResult(int payType, boolean isPayOk, String oid) {
						Common.println("isPayOk: " + isPayOk + ", oid: " + oid);
						if (isPayOk) {
							grouponRefreshStatus(oid);
						}
					}
		});
		
		// 进行控件初始化
		getViews();
		// The oid is sent even when the extra was missing, as the string "-1".
		requestOrderInfo(mOid);
		
		// initData passes mImageLoader to the image download, so it relies on the order response
		// arriving after this assignment has run.
		mImageLoader = DownImage.getInstance(this).getImageLoader();
	}

	/**
	 * 进行控件取得
	 */
	private void getViews() {
		// Also called again from onActivityResult after a refund; a second call only looks up the
		// same views and sets the same listeners again.
		mHeader = (Header) findViewById(R.id.order_detail_header);
		mHeader.setHeaderText(R.string.my_groupon_details_activity_v2_order_detail);
		mHeader.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyGrouponDetailsActivityV2.this.finish();
            }
        });
		// Hidden until initData finds a pending order (payStatus 1) and turns the right side into
		// the cancel action.
		mHeader.setRightVisibility(View.GONE);
		
		// 去支付提示
		orderDetailTips = (LinearLayout) findViewById(R.id.order_detail_tips);
		// 订单详细-团购单图片
		mImgView = (NetworkImageView) findViewById(R.id.order_detail_img);
		// 团购券原价格
		mSinglePrice = (TextView) findViewById(R.id.order_detail_price);
		// 团购券名
		mTitle = (TextView) findViewById(R.id.order_detail_name);
		// 子订单号
		mOrderNumber = (TextView) findViewById(R.id.order_detail_number);
		// 下单时间
		mOrderTime = (TextView) findViewById(R.id.order_detail_order_time);
		// 购买数量
		mQuantity = (TextView) findViewById(R.id.order_detail_order_quantity);
		// 购买总价格（实际支付价格）
		mPrice = (TextView) findViewById(R.id.order_detail_order_price);
		// 消费人
		mBuyerName = (TextView) findViewById(R.id.order_detail_buyer_name);
		// 联系方式
		mBuyerPhone = (TextView) findViewById(R.id.order_detail_buyer_phone);
		// 团购票
		mTicketsView = (LinearLayout) findViewById(R.id.order_detail_order_tickets);
		// 退款、取消
		mRefundText = (TextView) findViewById(R.id.order_detail_refund);
		// Routed to this activity's onClick, which ignores the tap while mOrderInfo is still null.
		mRefundText.setOnClickListener(this);
		// 团购券Layout
		mTicketsLayout = (LinearLayout) findViewById(R.id.order_detail_tickets_layout);

		// 滚到view
		scrollView = (ScrollView) findViewById(R.id.order_detail_scrollView);
		
		// 去支付Layout
		mPayLayout = findViewById(R.id.order_detail_pay_layout);
		// 去支付
		mPayText = (TextView) findViewById(R.id.order_detail_pay);
		// The pay tap goes through onClick, which refuses to pay until a payment type has been
		// picked from payWayListView.
		mPayText.setOnClickListener(this);
		// 支付金额
		mPayPrice = (TextView) findViewById(R.id.order_detail_pay_price);
		// 原价（支付页面使用）
		mOriPayPrice = (TextView) findViewById(R.id.order_detail_pay_old_price);
		// 支付方式
		payWays = (TextView) findViewById(R.id.order_detail_payway);

		// Stays empty until getPayList gets a "d" array; its selection listener is what sets
		// paymentType.
		payWayListView = (PayWayListView) findViewById(R.id.order_detail_pay_way_list_view);

		mLoadingView = (LoadingView)findViewById(R.id.order_detail_loadingpage);
		// A retry reissues the same request with the same mOid, so a failed first load can be
		// repeated without leaving the screen.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新请求订单信息
                requestOrderInfo(mOid);
            }
		});


		titleBox = (RelativeLayout) findViewById(R.id.order_detail_title_box);
		// Tapping the title opens the deal's detail page by gid, again only once mOrderInfo is
		// loaded.
		titleBox.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Called only after requestOrderInfo has stored a new OrderInfo; all the visibility
		// choices below hinge on its payStatus and canRefund values.
		if (mOrderInfo != null) {
			// 进行图片下载
			DownImage.getInstance(this).batchDownloadImg(
						mImageLoader, mImgView, mOrderInfo.getImgUrl(),
						Common.dip2px(this, 180), Common.dip2px(this, 130));
			
			// 团购券名
			mTitle.setText(mOrderInfo.getGrouponName());
			// 子订单号
			mOrderNumber.setText(mOrderInfo.getNo() + "");
			// 订单时间
			mOrderTime.setText(mOrderInfo.getCreateTime());
			// 购买数量
			mQuantity.setText(mOrderInfo.getQuantity()
					+ getResources().
					getString(R.string.my_groupon_details_activity_v2_piece));
			// 联系方式
			mBuyerPhone.setText(mOrderInfo.getPhone());
			// 消费人
			mBuyerName.setText(mOrderInfo.getBuyerName());
			// 购买总价格（实际支付价格）
			mPrice.setText(Common.twoDecimal(mOrderInfo.getTotalPrice()) +
					getResources().getString(R.string.my_groupon_details_activity_v2_yuan));
			// 支付金额
			mPayPrice.setText(Common.twoDecimal(mOrderInfo.getTotalPrice()) +
					getResources().getString(R.string.my_groupon_details_activity_v2_yuan));
			// 原价
			mSinglePrice.setText(mOrderInfo.getSinglePrice() + "");
			
			// The original price gets the strike-through paint flag, while the amount actually
			// charged is shown in mPrice and mPayPrice, both formatted to two decimals.
			mOriPayPrice.setText(mOrderInfo.getOriginalPrice() +
					getResources().getString(R.string.my_groupon_details_activity_v2_yuan));
			// 实现删除线
			mOriPayPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG); 

			// Debug output only; the canRefund value it logs decides whether the refund entry is
			// shown below.
			Common.println("mOrderInfo.getCanRefund(): " + mOrderInfo.getCanRefund());

			// 已使用或者已使用部分退款或者退款失败的状态
			if (mOrderInfo.getPayStatus() == 2
					|| mOrderInfo.getPayStatus() == 3
					|| mOrderInfo.getPayStatus() == 4
					|| mOrderInfo.getPayStatus() == -3) {
				// Statuses 2, 3, 4 and -3 show the ticket list. For example, payStatus 3 with
				// canRefund 1 shows the refund entry and the tickets and hides the pay area. A
				// canRefund other than 0 or 1 leaves the refund entry as the layout set it.
				orderDetailTips.setVisibility(View.GONE);

				// 退款、取消
				if (mOrderInfo.getCanRefund() == 0) {
					// 退款、取消（不显示）
					mRefundText.setVisibility(View.GONE);
				} else if (mOrderInfo.getCanRefund() == 1) {
					mRefundText.setVisibility(View.VISIBLE);
				}

				// 支付方式(隐藏)
				payWays.setVisibility(View.GONE);
				// In these states the order is already paid, so both the label and the payment
				// list are hidden.
				payWayListView.setVisibility(View.GONE);
				// 显示团购券
				mTicketsLayout.setVisibility(View.VISIBLE);
				// 隐藏支付Layout
				mPayLayout.setVisibility(View.GONE);

				// 团购券状态
				setTicketInfo();
			}
			// 待支付
			if (mOrderInfo.getPayStatus() == 1) {
				// Only payStatus 1 (pending) shows the payment area; any status outside both
				// branches keeps the layout's default visibility.
				orderDetailTips.setVisibility(View.VISIBLE);

				// 支付方式(显示)
				payWays.setVisibility(View.VISIBLE);

				payWayListView.setVisibility(View.VISIBLE);
				// 隐藏团购券
				mTicketsLayout.setVisibility(View.GONE);

				// 退款、取消(不显示)
				mRefundText.setVisibility(View.GONE);
				// 显示支付Layout
				mPayLayout.setVisibility(View.VISIBLE);

				// 取消
				mHeader.setRightText(R.string.my_groupon_details_activity_v2_cancel);
				// The header's right action becomes "cancel", which asks for confirmation before
				// cancelOrder is sent.
				mHeader.setRightClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						cancel();
					}
				});
				// Made visible only here, so orders in other states never offer cancel from the
				// header.
				mHeader.setRightVisibility(View.VISIBLE);
				
				// Kept in fields because onClick compares point with totalPoint when the points
				// payment type (99) is chosen.
				point = mOrderInfo.getPoint();
				totalPoint = mOrderInfo.getTotalPoint();
				// On the first load payJsonArray is still null, because getPayList runs later;
				// this branch adds the points option only when the list was already loaded, as on
				// a reload after a refund.
				if (mOrderInfo.getIsSupportPointPay() && payJsonArray != null) {
					payWayListView.addScorePayment("" + totalPoint, "" + point);
				}
				// Starts the chain getPaysid → getPayList that fills the payment options for this
				// pending order.
				getPaysid();
			}
			
			// Runs after both branches, so canRefund 0 hides the refund entry whatever the status.
			if (mOrderInfo.getCanRefund() == 0) {
				mRefundText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取团购券的paysiD
	 */
	private void getPaysid(){
		// Depends on mOrderInfo already being set, which holds because only initData calls this.
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", "" + mOrderInfo.getGid());
		WebAPI.getInstance(this).requestPost(Constant.GET_GROUPONDETAILS_V2, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                Common.println("Groupon Detail: " + res);
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // Only a result code of 1 continues to getPayList. Any other code, a parse
                        // failure or a network error leaves the list empty, so paymentType stays
                        // -1 and paying shows the "choose a pay way" toast.
                        if(CheckCallback.checkHttpResult(MyGrouponDetailsActivityV2.this, jsonObject) == 1){
                            // optInt gives 0 when "paysid" is absent, which makes getPayList leave
                            // out the "sid" parameter.
                            paysid = jsonObject.optJSONObject("d").optInt("paysid");
                            Common.println("========== paysid: " + paysid);
                            getPayList();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
		}, new Response.ErrorListener() {
            // Network errors are ignored here; the payment list simply stays empty.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
		});
	}

	/**
	 * @param oid 订单id
	 * 请求订单信息
	 */
	private void requestOrderInfo(int oid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("oid", oid + "");
		// The loading view covers the screen until a successful response hides it; the retry click
		// listener reuses this same method.
		mLoadingView.setShowLoading(true);
		WebAPI.getInstance(this).requestPost(Constant.GET_GROUPON_MY_ORDER_V2,
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Common.println(TAG + "getOrderInfo: " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A non-1 result keeps the loading view up and shows the server's
                            // message on it instead of the order.
                            if(CheckCallback.checkHttpResult(MyGrouponDetailsActivityV2.this,
                                    jsonObject) == 1){
                                JSONObject obj = jsonObject.getJSONObject("d");
                                // Each response replaces mOrderInfo entirely, so a reload after a
                                // refund refreshes every field and ticket.
                                mOrderInfo = new OrderInfo(obj);
                                Common.println(mOrderInfo.toString());
                                initData();
                                // Hidden only after initData has filled the views, so the user
                                // never sees the half-filled layout.
                                mLoadingView.setVisibility(View.GONE);
                            } else {
                                mLoadingView.setMessage(CheckCallback.getMessage(
                                        MyGrouponDetailsActivityV2.this, jsonObject));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
				}, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the spinner stops but the loading view stays on
                        // screen, and the order views stay unfilled.
                        mLoadingView.setShowLoading(false);
                        if (error != null) {
                            Common.println("error: " + error.getMessage());
                        }
                    }
		});
	}

	/**
	 * 新支付方式列表获取
	 */
	private void getPayList(){
		// "pt" is always "3". Example: paysid 0 sends only pt=3, while paysid 7 also sends sid
		// with the intent's sid value.
		Map<String, String> params = new HashMap<String, String>();
		if(paysid > 0){
			params.put("sid", "" + sid);
		}
		params.put("pt", "3");

		WebAPI.getInstance(this).requestPost(Constant.GET_PAYTYPE,
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Common.println("getPayList: " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if(CheckCallback.checkHttpResult(MyGrouponDetailsActivityV2.this,
                                    jsonObject) == 1){
                                // A successful reply without a "d" array hides the list, so no
                                // payment type can be chosen.
                                if(jsonObject.optJSONArray("d") == null){
                                    payWayListView.setVisibility(View.GONE);
                                } else {
                                    payJsonArray = jsonObject.optJSONArray("d");
                                    // Stores the array for onActivityResult's PaymentUtil lookup
                                    // and wires the selection listener that sets paymentType.
                                    payWayListView.initView(payJsonArray,
                                            new PayWayListView.PaymentTypeListener() {
                                                @Override
                                                public void onPaymentTypeListener(int paymenttype) {
                                                    paymentType = paymenttype;
                                                }
                                            });

                                    // The points option is added after initView, here rather than
                                    // only in initData, because on the first load this response is
                                    // the one that arrives after the order.
                                    if (mOrderInfo != null && mOrderInfo.getIsSupportPointPay()) {
                                        payWayListView.addScorePayment("" +
                                                mOrderInfo.getTotalPoint(),
                                                "" + mOrderInfo.getPoint());
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            Common.println("error: " + error.getMessage());
                        }
                    }
		});
	}

	/**
	 * 取消该订单
	 */
	private void cancel() {
		// The dialog's callback gets type 1 on confirm; any other type leaves the order untouched.
		new LoadingDialog().alertDialogCallback(this, getResources().getString(R.string.my_groupon_details_activity_v2_message),
				getResources().getString(R.string.my_groupon_details_activity_v2_calcel_order),
				getResources().getString(R.string.my_groupon_details_activity_v2_confirm),
				getResources().getString(R.string.my_groupon_details_activity_v2_cancel),
				new LoadingDialog.CallbackListener() {
			@Override
			public void callback(int type) {
				if (type == 1) {
					cancelOrder();
				}
			}
		});
	}

	/**
	 * 取消订单请求
	 */
	private void cancelOrder(){
		// Sends mOrderInfo's oid rather than mOid; the cancel action only appears after the order
		// has loaded.
		Map<String, String> params = new HashMap<String, String>();
		params.put("oid", "" + mOrderInfo.getOid());
		
		// The behaviour record is uploaded before the request, so it is counted even when the
		// cancel later fails.
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.GrouponOrderCancel, getLocalClassName());

		WebAPI.getInstance(this).requestPost(Constant.PAY_CANCELORDER_V2,
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Common.println("cancel order: " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (CheckCallback.checkHttpResult(MyGrouponDetailsActivityV2.this,
                                    jsonObject) == 1) {
                                // 取消成功
                                Toast.makeText(MyGrouponDetailsActivityV2.this,
                                        getResources().getString(R.string.
                                                my_groupon_details_activity_v2_success_cancel_order)
                                        , Toast.LENGTH_SHORT).show();

                                // The caller receives CANCEL_ORDER with the cancelled oid, and
                                // this screen closes; a failed result code shows nothing and keeps
                                // the screen open.
                                Intent intent = new Intent();
                                intent.putExtra("oid", mOrderInfo.getOid());
                                setResult(CANCEL_ORDER, intent);
                                finish();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            Common.println("error: " + error.getMessage());
                        }
                    }
		});
	}

	/**
	 * 添加团购券
	 */
    private void setTicketInfo() {
        // Cleared first, so that calling this again after a reload rebuilds the ticket rows
        // instead of adding duplicates.
        mTicketsView.removeAllViews();
        ArrayList<TicketInfo> list = mOrderInfo.getmTicketInfo();
        // A null or empty ticket list leaves the section empty, though it stays visible.
        if (null != list && list.size() > 0) {
            for (final TicketInfo info : list) {
                View view = LayoutInflater.from(this).inflate(R.layout.my_groupon_order_ticket_item,
                        null);
                TextView mTicketIdCode = (TextView) view.
                        findViewById(R.id.identifying_code);
                TextView mTicketPwd = (TextView) view.findViewById(R.id.ticket_pwd);
                TextView mTicketStatus = (TextView) view.findViewById(R.id.ticket_pay_status);
                TextView mDeadLine = (TextView) view.findViewById(R.id.ticket_deadline);
                ImageView mImage = (ImageView) view.findViewById(R.id.ticket_right_img);

                // 取得团购券号码
                mTicketPwd.setText(info.getVcode());
            // Routing by state: status 1 with payStatus 0 opens the ticket detail with cid, and
            // status 1 with payStatus 1, 2 or 3 opens the refund detail with cid and oid. Any
            // other combination, such as status 2 or -1, builds no intent, so the tap does
            // nothing.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cid
                    Intent intent = null;
                    // info is final in the loop, so each row's listener keeps its own ticket.
                    if (info.getStatus() == 1 && info.getPayStatus() == 0) {
                        // cid 和 status 等于1时, payStatus 等于0, 到团购券详情
                        intent = new Intent(MyGrouponDetailsActivityV2.this,
                                MyGrouponTicketsActivityV2.class);
                        intent.putExtra("cid", info.getCid());
                    } else if (info.getStatus() == 1 && info.getPayStatus() == 1) {
                        // cid 和 status 等于1时, payStatus 等于1, 到退款详情,
                        // 1为正在退款
                        intent = new Intent(MyGrouponDetailsActivityV2.this,
                                MyRefundDetailsActivity.class);
                        intent.putExtra("cid", info.getCid());
                        intent.putExtra("oid", mOrderInfo.getOid());
                    } else if (info.getStatus() == 1 && info.getPayStatus() == 2) {
                        // cid 和 status 等于1时, payStatus 等于2, 到退款详情,
                        // 2为退款成功
                        intent = new Intent(MyGrouponDetailsActivityV2.this,
                                MyRefundDetailsActivity.class);
                        intent.putExtra("cid", info.getCid());
                        intent.putExtra("oid", mOrderInfo.getOid());
                    } else if (info.getStatus() == 1 && info.getPayStatus() == 3) {
                        // cid 和 status 等于1时, payStatus 等于3, 到退款详情,
                        // 3为退款失败
                        intent = new Intent(MyGrouponDetailsActivityV2.this,
                                MyRefundDetailsActivity.class);
                        intent.putExtra("cid", info.getCid());
                        intent.putExtra("oid", mOrderInfo.getOid());
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });

            // Display rules: status 1 splits on payStatus, where any value other than 0, 1 or 2
            // falls into the refund-failed style. For example, payStatus 5 is shown as failed even
            // though tapping that row opens nothing. Status 2 is used and -1 is expired; other
            // statuses keep the inflated defaults.
            Common.println("=============== info.getStatus(): "
                    + info.getStatus() + ", info.getPayStatus(): "
                    + info.getPayStatus());
            // 未使用状态
            if (info.getStatus() == 1) {
                // cid 和 status 等于1时, payStatus 等于0, 到团购券详情
                if (info.getPayStatus() == 0) {
                    // An unused ticket shows its validity label and passTime in dark text, with
                    // the ticket code in red so it stands out.
                    mTicketStatus.
                            setText(R.string.my_groupon_details_activity_v2_period_of_validity);
                    mTicketStatus.setTextColor(getResources()
                            .getColor(R.color.text_333333));
                    // 团购券有效期
                    mDeadLine.setText(info.getPassTime());
                    mDeadLine.setTextColor(getResources()
                            .getColor(R.color.text_333333));
                    mTicketIdCode.setTextColor(getResources()
                            .getColor(R.color.text_333333));
                    // 优惠券号码颜色
                    mTicketPwd.setTextColor(getResources()
                            .getColor(R.color.red_text));
                } else if (info.getPayStatus() == 1) {
                    // 正在退款
                    mTicketStatus
                            .setText(R.string.my_groupon_details_activity_v2_refunding);
                    // Refund rows turn the status grey and replace the deadline with a red "view
                    // refund detail" link, matching where the click goes.
                    mTicketStatus.setTextColor(getResources()
                            .getColor(R.color.text_999999));
                    mDeadLine
                            .setText(R.string.my_groupon_details_activity_v2_look_refund_detail);
                    mDeadLine.setTextColor(getResources().getColor(
                            R.color.red_text));
                } else if (info.getPayStatus() == 2) {
                    // 退款成功
                    mTicketStatus.
                            setText(R.string.my_groupon_details_activity_v2_refunded);
                    mTicketStatus.setTextColor(getResources()
                            .getColor(R.color.text_999999));
                    mDeadLine
                            .setText(R.string.my_groupon_details_activity_v2_look_refund_detail);
                    mDeadLine.setTextColor(getResources().getColor(
                            R.color.red_text));
                } else {
                    // 退款失败
                    mTicketStatus
                            .setText(R.string.my_groupon_details_activity_v2_refund_failed);
                    mTicketStatus.setTextColor(getResources()
                            .getColor(R.color.text_999999));
                    mDeadLine
                            .setText(R.string.my_groupon_details_activity_v2_look_refund_detail);
                    mDeadLine.setTextColor(getResources().getColor(
                            R.color.red_text));
                }
             // 已经使用
            } else if (info.getStatus() == 2) {
                // A used ticket greys every text, and its right-hand image is hidden because
                // tapping it leads nowhere.
                mTicketStatus.
                        setText(R.string.my_groupon_details_activity_v2_uesd);
                // 团购券使用时间
                mDeadLine.setText(info.getPassTime());
                mTicketStatus.setTextColor(getResources().getColor(
                        R.color.text_999999));
                mTicketIdCode.setTextColor(getResources().getColor(
                        R.color.text_999999));
                mTicketPwd.setTextColor(getResources().getColor(
                        R.color.text_999999));
                mDeadLine.setTextColor(getResources().getColor(
                        R.color.text_999999));
                mImage.setVisibility(View.GONE);
            } else if (info.getStatus() == - 1) {   // 已经超时
                // An expired ticket greys the status and deadline and also hides the right-hand
                // image, since it has no detail to open.
                mTicketStatus.
                        setText(R.string.my_groupon_details_activity_v2_overdue);
                // 团购券过期时间
                mTicketStatus.setTextColor(getResources().getColor(
                        R.color.text_999999));
                mDeadLine.setText(info.getPassTime());
                mDeadLine.setTextColor(getResources().getColor(
                        R.color.text_999999));
                mImage.setVisibility(View.GONE);
            }
            // 将团购券添加到layout中
            mTicketsView.addView(view);
            }
        }
    }

    /**
     * 点击事件监听
     */
	@Override
	public void onClick(View v) {
		// 退款、取消
		if (v.getId() == R.id.order_detail_refund && mOrderInfo != null) {
			// The refund text shows from the start; a tap before the order has loaded does
			// nothing.
			Intent intent = new Intent(this, MyRefundReasonActivityV2.class);
			// 订单Id
			intent.putExtra("oid", mOrderInfo.getOid());
			// 数量
			intent.putExtra("num", mOrderInfo.getQuantity());
			// 全退
			intent.putExtra("type", 0);
			// onActivityResult decides by result code only, not by this request code 1000.
			startActivityForResult(intent, 1000);
		} else if (v.getId() == R.id.order_detail_pay) { // 确认支付
			Common.println("======== MyGrouponDetailsActivityV2 ========\n" +
					"paymentType: " + paymentType);
			// paymentType keeps -1 until the user picks an option in payWayListView, so this toast
			// also appears whenever the payment list failed to load.
			if (paymentType == -1) {
				Toast.makeText(this,
						getResources().
								getString(R.string.
										my_groupon_details_activity_v2_choose_pay_way),
						Toast.LENGTH_LONG).
						show();
				return;
			}
			
			// Logged before the points check, so it is recorded even when the points dialog stops
			// the payment.
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.GrouponOrderPayBtn, getLocalClassName());
			// Example: point "500" with totalPoint "300", or any point with totalPoint "0", shows
			// a notice with both figures and does not pay. Point "200" with totalPoint "300" goes
			// to paymentForPoint.
			if (paymentType == 99) {	// 积分全额支付
				// 积分全额支付提示
				if (Double.parseDouble(totalPoint) == 0.0 || 
						Double.parseDouble(point) > Double.parseDouble(totalPoint)) {
					// Information only; its callback does nothing, so the user must pick another
					// type and tap pay again.
					new LoadingDialog().alertDialogCallback(this,
							getResources().
									getString(R.string.
											my_groupon_details_activity_v2_message),
							getResources().
									getString(R.string.
											my_groupon_details_activity_v2_need_price)
											+ point +
							getResources().
									getString(R.string.
											my_groupon_details_activity_v2_credit) +
							totalPoint + "。",
							getResources().
									getString(R.string.
											my_groupon_details_activity_v2_confirm), new LoadingDialog.CallbackListener() {

								@Override
								public void callback(int type) {
								}
							});
				} else {
					// Sends the price, quantity and gid as strings, with type 99 and the point
					// amount; the result comes back through the listener built in onCreate.
					grouponPay.paymentForPoint(mOid, "" + mOrderInfo.getSinglePrice(),
					"" + mOrderInfo.getQuantity(), mOrderInfo.getPhone(), ""
							+ mOrderInfo.getGid(),
					99, point);
				}
			} else {
				// Every other type goes through payment. Results arrive either through that
				// listener or, for screens it starts, through onActivityResult.
				grouponPay.payment(mOid, "" + mOrderInfo.getSinglePrice(),
						"" + mOrderInfo.getQuantity(), mOrderInfo.getPhone(), ""
										+ mOrderInfo.getGid(),
						paymentType);
			}
		} else if (v.getId() == R.id.order_detail_title_box && mOrderInfo != null) {	// 跳转到团购详情
			// The title box is clickable from the start; a tap before the order has loaded does
			// nothing.
			Intent intent = new Intent(this, GrouponDetailsActivity.class);
			// 团购Id
			intent.putExtra("gid", mOrderInfo.getGid());
			// 跳转到团购详情
			startActivity(intent);
		}
	}

	/**
	 * 支付成功后, 跳转到团购支付成功页面
	 * @param oid 订单id
	 */
	public void grouponRefreshStatus(String oid) {
		// Receives the oid string from the payment listener, not mOid.
		Intent intent = new Intent(this, GrouponPaySuccessActivity.class);
		// 订单Id
		intent.putExtra("oid", oid);
		startActivity(intent);

		// Finishing means Back does not return to this now-paid pending order.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 全退，编辑后的
		if (resultCode == MyRefundReasonActivityV2.REFUND_REASON) {
			mRefundText.setVisibility(View.GONE);
			setResult(MyRefundReasonActivityV2.REFUND_REASON, data);
			
			// Rebinding the views and reloading restores the loading view over stale content until
			// the new order data arrives.
			getViews();
			requestOrderInfo(mOid);
			
		} else if (resultCode == PaymentListActivityV2.PAYMENT_SELECTED) {
			// A selection from the payment list screen is only looked up and logged; paymentType
			// is not changed here.
			JSONObject payJsonObject = PaymentUtil.getSelectPayment(this, payJsonArray);
			Common.println("pay result: " + payJsonObject.toString());
		} else if (resultCode == BaiduPaymentWebViewActivity.BAI_DU_PAYMENT) { // 百度钱包支付结果
			// The Baidu result is only forwarded when there is data to read.
			if (data != null) {
				grouponPay.baiduPayResult(data);
			}
		} else {
			// Every other result code, including ones from the refund screen other than
			// REFUND_REASON, hands any non-null data to unionPayResult.
			if (data != null) {
				grouponPay.unionPayResult(data);
			}
		}
	}
}
