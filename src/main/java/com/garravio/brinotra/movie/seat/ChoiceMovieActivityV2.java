/*
 * Shows a zoomable, pannable seat map for one screening, lets the user tap seats to pick them, and
 * passes the picked seats on to order submission. Screening details arrive as a JSON string in the
 * launching Intent. getData then posts sid, pid and ut to the server, and on success its callback
 * builds a row-by-column SeatMo grid, sizes the zoom to fit the screen width, and wires
 * SeatTableView to the touch handler only when isBooking is set. onTouch turns taps into seat
 * toggles kept in buySeatList, and turns pinch and drag gestures into a clamped scale and offset
 * that it pushes to SeatTableView and to the row-label strip. The booking button checks for a lone
 * gap between picked seats before opening MovieOrderSubmit, and the header's right button switches
 * a member-payment mode on or off.
 */
package com.garravio.brinotra.movie.seat;

import com.garravio.brinotra.movie.MovieListActivityV3;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.MovieData;
import com.garravio.brinotra.movie.MovieOrderSubmit;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.VipPaymentWebViewActivity;
import com.garravio.brinotra.widget.AutoNewlineView;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the touch listener for the seat view and as the click listener for the booking button
 * and both header buttons.
 */
public class ChoiceMovieActivityV2 extends BaseActivity implements
		OnTouchListener, OnClickListener {

	private Header header;
	/**
	 * Recomputed on every touch event as the number of pixels by which the scaled grid, plus one
	 * spare column, is wider than the screen; a positive value allows panning left by that much.
	 */
	private int minLeft;
	/**
	 * Vertical counterpart of minLeft: the scaled grid height minus the seat view's measured
	 * height.
	 */
	private int minTop;
	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private MoveGestureDetector mMoveDetector;
	/**
	 * Zoom shared with SeatTableView; on load it is replaced by a fit-to-width value, after which
	 * ScaleListener keeps it between minScaleFactor and 2.0.
	 */
	private float mScaleFactor = 1.f;
	private float minScaleFactor = 1.f;
	/**
	 * Pan offsets in pixels. MoveListener adds raw drag deltas, onTouch clamps them after each
	 * event, and getClickPoint subtracts them to map a touch back into grid space.
	 */
	private float mFocusX = 0.f;
	private float mFocusY = 0.f;
	/**
	 * Horizontal offset chosen at load time so that the right edge of the scaled grid lines up
	 * with the screen edge.
	 */
	private float mFirstX = 0.f;
	private SeatTableView seatTableView;
	private LinearLayout rowView;
	private TextView movieTime;
	private TextView movieMaxNotice;
	private TextView movieTotalPrice;
	private TextView movieBooking;
	private TextView movieScreen;
	private LinearLayout movieSelectedSeat;
	/**
	 * Indexed [y][x] with server coordinates; null cells are gaps or type-5 entries. Status 1
	 * marks a free seat, 100 marks one picked here, and a status of zero or less cannot be tapped.
	 */
	private SeatMo[][] seatTable;
	private int sid = 0;
	private int fid = 0;
	private int cinemaId = -1;
	/**
	 * Price of one ticket, read from "p"; the total shown is this times the number of picked
	 * seats.
	 */
	private double uniTprice = 0;
	private String pid = "";
	private String ut = "";
	private String movieName = "";
	/**
	 * Picked seats, each stored as a JSONObject with seatName, id, sno, r, c and t. Here r and c
	 * hold the seat's row and column names, which checkLovers and checkBuySeat read back as
	 * integers.
	 */
	private List<JSONObject> buySeatList = new ArrayList<JSONObject>();
	/**
	 * Filled by buildDate with every server entry whose s is 0.
	 */
	private List<JSONObject> soldSeatList = new ArrayList<JSONObject>();
	private JSONObject jsonObjectInfo;
	private boolean isVipPay = false;
	private boolean smc = false;
	private boolean isHaveInterval = false;
	private boolean isBooking = false;
	private LinearLayout sellLin;
	private LinearLayout tipsLin;
	private int screenWidth;
	private int partnerType;
	/**
	 * Grid cell under ACTION_DOWN, compared with the cell under ACTION_UP so that a tap only
	 * counts when it starts and ends on the same seat.
	 */
	int oldClick[] = new int[2];
	int newClick[] = new int[2];
	/**
	 * Set when a touch turns into a drag, pinch or cancel; while it is true, ACTION_UP does not
	 * toggle a seat.
	 */
	boolean eatClick = true;
	/**
	 * Side length of one seat cell at scale 1, in pixels. It drives the fit-to-width zoom, the pan
	 * limits and the row-label height.
	 */
	private int defWidth;
	private LoadingView loadingPage;
	private JSONArray jsonArray;
	private AlphaAnimation alpha;
	/**
	 * Defaults that the server response replaces: buildDate sets maxRow, and getData sets
	 * maxColumn and maxCount.
	 */
	private int maxRow = 8;
	private int maxColumn = 20;
	private int maxCount = 5;
	/**
	 * Sentinel returned by getClickPoint for a miss. The same array is returned each time, so
	 * callers only read it.
	 */
	int[] noSeat = new int[] { -1, -1 };
	/**
	 * Number of times member mode was switched on minus the number of times it was switched off.
	 * onClick checks it for zero to decide which way the right header button toggles.
	 */
	private int vipPayCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_choice_movie_v2);
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		screenWidth = dm.widthPixels;
		// Taken as the seat cell size, so every layout computation scales from this dimension.
		defWidth = resources.getDimensionPixelSize(R.dimen.padding_20dp);
		isBooking = getIntent().getBooleanExtra("isBooking", false);
		// Views must be bound before setIntentInfo, which writes into the header and the time and
		// screen labels; getData runs last because it posts the sid, pid and ut that setIntentInfo
		// reads.
		getView();
		setIntentInfo(getIntent());
		getData();
	}

	private void getView() {
		header = (Header) findViewById(R.id.header);
		movieTime = (TextView) findViewById(R.id.movie_time);
		movieMaxNotice = (TextView) findViewById(R.id.movie_max_notice);
		movieTotalPrice = (TextView) findViewById(R.id.movie_total_price);
		movieBooking = (TextView) findViewById(R.id.movie_booking);
		movieScreen = (TextView) findViewById(R.id.movie_screen);
		movieSelectedSeat = (LinearLayout) findViewById(R.id.movie_selected_seat);
		sellLin = (LinearLayout) findViewById(R.id.sell_lin);
		tipsLin = (LinearLayout) findViewById(R.id.tips_lin);
		loadingPage = (LoadingView) findViewById(R.id.loadingpage);
		
		header.setRightVisibility(View.GONE);
		header.setRightText(R.string.choice_movie_activity_v2_cinema_members);
		movieBooking.setOnClickListener(this);
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
		// Starts disabled and greyed out; onTouch enables it when the first seat is picked and
		// disables it again when the list empties.
		movieBooking.setClickable(false);
		
		loadingPage.setShowLoading(true);
		// A failed load shows a retry area on the loading view, and tapping it simply repeats the
		// whole request.
		loadingPage.setOnLoadFailClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getData();
			}
		});

		// Booking mode shows the price and booking bar; otherwise a tips bar replaces it, and
		// getData leaves the seat map without a touch listener.
		if (isBooking) {
			sellLin.setVisibility(View.VISIBLE);
			tipsLin.setVisibility(View.GONE);
		} else {
			sellLin.setVisibility(View.GONE);
			tipsLin.setVisibility(View.VISIBLE);
		}
	}

	private void setIntentInfo(Intent intent) {
		try {
			// All screening details come from the "info" extra; a parse failure is only logged,
			// which leaves sid, fid, pid and price at their defaults.
			jsonObjectInfo = new JSONObject(intent.getStringExtra("info"));
			Common.println("jsonObjectInfo == " + jsonObjectInfo);
			sid = jsonObjectInfo.optInt("sid");
			fid = jsonObjectInfo.optInt("fid");
			pid = jsonObjectInfo.optString("pid");
			uniTprice = jsonObjectInfo.optDouble("p");
			ut = jsonObjectInfo.optString("ut");
			movieName = jsonObjectInfo.optString("n");
			header.setHeaderText(movieName);
			String st = jsonObjectInfo.optString("st");
			// Builds a label such as month-day, weekday, then hour:minute from the single start
			// time string "st".
			movieTime.setText(Common.formatDateTime(st, "MM-dd")
					+ Common.getWeek(st, this)
					+ Common.formatDateTime(st, "  HH:mm"));
			movieScreen.setText(jsonObjectInfo.optString("c")
					+ jsonObjectInfo.optString("h")
					+ getResources().getString(R.string.choice_movie_activity_v2_screen));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// The mask strips the pointer index so that secondary-finger events still match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Only a DOWN on a tappable seat yields real coordinates; a miss yields -1,-1, which
			// never equals a seat cell at UP.
			oldClick = getClickPoint(event);
			eatClick = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		// A second finger or a cancel means a gesture rather than a tap, so the pending click is
		// dropped.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			eatClick = true;
			break;
		case MotionEvent.ACTION_UP:
			newClick = getClickPoint(event);
			int newClickR = newClick[0];
			int newClickC = newClick[1];

			// A tap toggles a seat only when no gesture happened and the finger lifts on the same
			// seat it went down on.
			if (!eatClick && newClickR != -1
					&& newClickC != -1) {
				if (newClickR == oldClick[0]
						&& newClickC == oldClick[1]) {
					try {

						// Status 1 is a free seat, so this branch picks it. Any other status that
						// reached here is above zero, such as 100, and goes to the unpick branch
						// below.
						if (seatTable[newClickR][newClickC].status == 1) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("seatName", seatTable[newClickR][newClickC].seatName);
							jsonObject.put("id", seatTable[newClickR][newClickC].id);
							jsonObject.put("sno", seatTable[newClickR][newClickC].sno);
							jsonObject.put("r", seatTable[newClickR][newClickC].rowName);
							jsonObject.put("c", seatTable[newClickR][newClickC].columnName);
							jsonObject.put("t", seatTable[newClickR][newClickC].typeBackup);
							// 检查座位选座数量
							if (!buySeatList.contains(jsonObject)) {

								// maxCount comes from the server field "c". With maxCount 5 and
								// five seats already picked, a sixth tap shows the limit toast and
								// changes nothing.
								if (buySeatList.size() + 1 > maxCount) {
									Toast.makeText(this,
											getResources().getString(R.string.choice_movie_activity_v2_not_more_than_order)
													+ maxCount + getResources().getString(R.string.choice_movie_activity_v2_ticket),
											Toast.LENGTH_SHORT).show();
								} else if (checkLovers(jsonObject)) {
									// Marking the cell as type 0 and status 100 makes
									// SeatTableView draw it as picked and sends the next tap on it
									// to the unpick branch.
									buySeatList.add(jsonObject);
									// BigDecimal keeps the total exact in decimal: a price of 35.5
									// with 3 seats shows 106.5 rather than a binary floating-point
									// product.
									movieTotalPrice.setText("￥"
											+ BigDecimal.valueOf(uniTprice).multiply(BigDecimal.valueOf(buySeatList
													.size())).toPlainString());
									seatTable[newClickR][newClickC].type = 0;
									seatTable[newClickR][newClickC].status = 100;
									movieBooking
											.setBackgroundResource(R.drawable.ff_radius_2);
									movieBooking
											.setTextColor(getResources().getColor(R.color.red_text));
									movieBooking.setClickable(true);
									movieMaxNotice.setVisibility(View.GONE);
									movieSelectedSeat.setVisibility(View.VISIBLE);
									setTagData();
								}
							}
						} else {
							// Unpicking restores status 1 and the seat's original type from
							// typeBackup, then removes every list entry whose id matches.
							String id = seatTable[newClickR][newClickC].id;
							seatTable[newClickR][newClickC].status = 1;
							seatTable[newClickR][newClickC].type = seatTable[newClickR][newClickC].typeBackup;
							for (int i = 0; i < buySeatList.size(); i++) {
								if (buySeatList.get(i).optString("id").equals(id)) {
									buySeatList.remove(i);
									setTagData();
								}
							}
							// Once the last seat is removed, the booking button goes back to its
							// disabled look and the max-seats notice replaces the picked-seat
							// tags.
							if (buySeatList.size() == 0) {
								movieBooking
										.setBackgroundResource(R.drawable.f3_radius_2);
								movieBooking
										.setTextColor(getResources().getColor(R.color.text_cccccc));
								movieBooking.setClickable(false);
								movieMaxNotice.setVisibility(View.VISIBLE);
								movieSelectedSeat.setVisibility(View.GONE);
								Common.println("movieMaxNotice.setVisibility(View.VISIBLE)");
							}
							movieTotalPrice.setText("￥"
									+ BigDecimal.valueOf(uniTprice).multiply(BigDecimal.valueOf(buySeatList.size())).toPlainString());
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			Common.println("buySeatList == " + buySeatList);
			break;
		default:
			break;
		}

		// The gesture detectors run on every event, taps included, so their listeners can change
		// the scale and offsets before the clamping below.
		mScaleDetector.onTouchEvent(event);
		mMoveDetector.onTouchEvent(event);
		mMatrix.reset();
		mMatrix.postScale(mScaleFactor, mScaleFactor);

		// Example: defWidth 60, scale 1 and 20 columns give a grid of 1260 px; on a 1080 px screen
		// minLeft is 180, so mFocusX is clamped to the range -180 to 60.
		minLeft = (int) (defWidth * mScaleFactor * (maxColumn + 1))
				- screenWidth;
		mFocusX = minLeft > 0 ? Math
				.max(-minLeft, Math.min(mFocusX, defWidth * mScaleFactor))
				: Math.max(0, Math.min(mFocusX, defWidth * mScaleFactor));

		minTop = (int) (defWidth * mScaleFactor * maxRow)
				- seatTableView.getMeasuredHeight();
		// When the scaled rows fit inside the view, vertical panning is fixed at 0; otherwise the
		// offset may only go negative, down to -minTop.
		mFocusY = minTop > 0 ? Math.max(-minTop, Math.min(mFocusY, 0)) : 0;

		// The clamped values are pushed directly into SeatTableView's fields, and onChanged then
		// redraws the row labels so they stay aligned with the seats.
		seatTableView.mScaleFactor = mScaleFactor;
		seatTableView.mPosX = mFocusX;
		seatTableView.mPosY = mFocusY;
		seatTableView.invalidate();
		onChanged();
		return true;
	}

	private void setTagData() {
		movieSelectedSeat.removeAllViews();
		AutoNewlineView autoLineView = new AutoNewlineView(this, 0, 10);
		// Rebuilds all tags from scratch each time, adding a separator after every seat name
		// except the last.
		for (int i = 0; i < buySeatList.size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.movie_tag_text_bg, null);
			TextView tv = (TextView) view.findViewById(R.id.tag_text);
			String seatName;
			if (i == buySeatList.size() - 1) {
				seatName = buySeatList.get(i).optString("seatName");
			} else {
				seatName = buySeatList.get(i).optString("seatName") + "、";
			}
			tv.setText(seatName);
			autoLineView.addView(view);
		}
		movieSelectedSeat.addView(autoLineView);
	}

	/**
	 * Decides whether the candidate seat may be added. It takes r and c from the last type-2 entry
	 * in buySeatList; if there is none, or its column name parses to 0, any seat is allowed.
	 */
	private boolean checkLovers(JSONObject jsonObject) {

		if (buySeatList.size() == 0)
			return true;

		int c = 0;
		int r = 0;

		for (int i = 0; i < buySeatList.size(); i++) {
			if (buySeatList.get(i).optInt("t") == 2) {
				c = buySeatList.get(i).optInt("c");
				r = buySeatList.get(i).optInt("r");
			}
		}
		if (c == 0)
			return true;

		// A type-2 candidate in the same row must sit one column from that entry. With a picked
		// type-2 seat at row 5 column 7, a candidate at column 8 passes and one at column 9 is
		// rejected; a type-2 candidate in another row passes.
		for (int i = 0; i < buySeatList.size(); i++) {
			if (buySeatList.get(i).optInt("t") == 2) {
				int t = jsonObject.optInt("t");
				int selectR = jsonObject.optInt("r");
				int selectC = jsonObject.optInt("c");

				if (t == 2) {
					if (selectR == r) {
						Common.println("c:" + c + ":selectC:"
								+ selectC + ":r:" + r + ":selectR:" + selectR
								+ ":(selectC + 1):" + (selectC + 1)
								+ ":(selectC - 1):" + (selectC - 1));
						if (selectC + 1 == c || selectC - 1 == c) {
							continue;
						} else {
							Toast.makeText(
									this,
									getResources().getString(R.string.choice_movie_activity_v2_couples_seat_not_split),
									Toast.LENGTH_LONG).show();
							return false;
						}
					}
				}
			}
		}
		return true;

	}

	/**
	 * Sets isHaveInterval when two picked seats in the same row are exactly two columns apart and
	 * the seat between them is not picked. For example, columns 3 and 5 without 4 set it; adding
	 * column 4 clears it.
	 */
	private void checkBuySeat() {

		isHaveInterval = false;

		for (int i = 0; i < buySeatList.size(); i++) {
			for (int j = 0; j < buySeatList.size(); j++) {
				int referR = buySeatList.get(i).optInt("r");
				int compareR = buySeatList.get(j).optInt("r");

				int referC = buySeatList.get(i).optInt("c");
				int compareC = buySeatList.get(j).optInt("c");

				if (referR == compareR) {
					if (referC + 2 == compareC || referC - 2 == compareC) {
						isHaveInterval = true;

						// Scans the picked list for the middle seat, on the side that faces the
						// partner seat, and clears the flag if it is found.
						for (int k = 0; k < buySeatList.size(); k++) {

							if (buySeatList.get(k).optInt("r") == referR) {

								if (referC < compareC) {
									if (buySeatList.get(k).optInt("c") == referC + 1) {
										isHaveInterval = false;
									}
								} else {
									if (buySeatList.get(k).optInt("c") == referC - 1) {
										isHaveInterval = false;
									}
								}
							}
						}

						// Stops at the first uncleared gap, so the flag stays true for onClick.
						if (isHaveInterval)
							return;
					}
				}
			}
		}

	}

	/**
	 * Rebuilds the row-label column on the left so that it matches the current zoom and vertical
	 * pan.
	 */
	public void onChanged() {
		rowView.removeAllViews();
		// Using mFocusY as the top padding scrolls the labels up and down together with the seat
		// grid.
		rowView.setPadding(
				getResources().getDimensionPixelSize(R.dimen.padding_1dp),
				(int) mFocusY, 0, 0);
		rowView.setBackgroundColor(getResources().getColor(R.color.bg_000000));
		// Alpha 20 out of 255 gives the label strip a faint dark tint.
		rowView.getBackground().setAlpha(20);
		for (int i = 0; i < seatTableView.getRowSize(); i++) {
			TextView textView = new TextView(this);
			// Each label shows the rowName of the first non-null seat in that grid row; a row with
			// no seats gets an empty label, which still keeps its height.
			for (int j = 0; j < seatTableView.getColumnSize(); j++) {
				if (seatTable[i][j] != null) {
					textView.setText(seatTable[i][j].rowName);
					break;
				}
			}
			textView.setTextSize(8 * mScaleFactor);
			textView.setTextColor(getResources().getColor(R.color.dark_grey_text));
			textView.setGravity(Gravity.CENTER);
			// Each label is one cell tall at the current scale, which keeps it level with its seat
			// row.
			textView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, (int) (defWidth * mScaleFactor)));
			textView.setPadding(
					getResources().getDimensionPixelSize(R.dimen.padding_2dp),
					0,
					getResources().getDimensionPixelSize(R.dimen.padding_2dp),
					0);
			rowView.addView(textView);
		}
	}

	/**
	 * Multiplies in the per-event pinch ratio; the clamp below keeps the zoom between the
	 * fit-to-width value from load and 2.0.
	 */
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			mScaleFactor *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			mScaleFactor = Math.max(minScaleFactor,
					Math.min(mScaleFactor, 2.0f));

			return true;
		}
	}

	private class MoveListener extends
			MoveGestureDetector.SimpleOnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			PointF d = detector.getFocusDelta();

			// Marks the gesture as a pan when the focus delta in x or y is above 1 in size, so lifting
			// the finger does not toggle a seat.
			if (Math.abs(d.x) > 1 || Math.abs(d.y) > 1) eatClick = true;

			// Deltas are added without limits here; onTouch clamps the sum right after the
			// detectors return.
			mFocusX += d.x;
			mFocusY += d.y;
			return true;
		}
	}

	/**
	 * Called from onCreate and from the load-failure retry. Every view setup that depends on the
	 * seat data happens inside the success callback.
	 */
	public void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", "" + sid);
		params.put("pid", "" + pid);
		params.put("ut", ut);
		WebAPI.getInstance(this).requestPost(Constant.GET_CHOICE_LIST,
				params, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							// If any required field read with getInt is missing, a JSONException
							// is thrown; it is only logged, and everything after that point in the
							// callback is skipped.
							boolean m = obj.getInt("m") == 1;
							loadingPage.setVisibility(View.GONE);
							if(m){
								maxColumn = obj.getInt("x");
								//座位上限
								maxCount = obj.getInt("c");
								
								movieMaxNotice.setText(getResources().getString(R.string.choice_movie_activity_v2_current_not_choose_seat) + maxCount + getResources().getString(R.string.choice_movie_activity_v2_seats));
								
								partnerType = obj.getInt("partnerType");
								cinemaId = obj.getInt("cid");
								// A zero or negative size in either x or y shows an error toast,
								// and the seat map is left uninitialized.
								if (maxColumn <= 0 || obj.getInt("y") <= 0) {
									Toast.makeText(
											ChoiceMovieActivityV2.this,
											getResources().getString(R.string.choice_movie_activity_v2_seats_info_exception),
											Toast.LENGTH_LONG).show();
								} else {
									jsonArray = obj.getJSONArray("d");
									Common.println("jsonArray == " + jsonArray);
									// When checkMovieExpires reports true, member mode is switched
									// on at load time, the total price is hidden, and vipPayCount
									// is raised to 1.
									if (checkMovieExpires()) {
										header.setRightText(getResources().getString(R.string.choice_movie_activity_v2_not_use_members));
										isVipPay = true;
										movieTotalPrice.setVisibility(View.GONE);
										vipPayCount++;
									}
									// buildDate has to run first because it derives maxRow, which
									// initSeatTable then uses to size the grid.
									buildDate();
									initSeatTable();
									Common.println("length == " + seatTable.length);
									seatTableView = (SeatTableView) findViewById(R.id.seatviewcont);
									seatTableView.setDefWidth(defWidth);
									rowView = (LinearLayout) findViewById(R.id.seatraw);
									Paint paint = new Paint();
									paint.setAntiAlias(true);
									paint.setStrokeWidth(2);
									paint.setColor(Color.LTGRAY);
									paint.setStyle(Style.STROKE);
									paint.setStrokeJoin(Join.ROUND);

									// Fits all columns to the screen width, minus 0.03 for a small
									// margin. Example: width 1080, 20 columns and defWidth 60 give
									// 1080/1200 = 0.9, so the scale is 0.87.
									mScaleFactor = Float
											.valueOf(screenWidth
													/ (Float.valueOf(
															maxColumn)
															* Float.valueOf(defWidth)))
											- 0.03f;

									// The fit-to-width zoom is also the smallest zoom that
									// ScaleListener allows.
									minScaleFactor = mScaleFactor;
									// With the example above, the grid plus one spare column is 60
									// × 0.87 × 21 = 1096.2 px, so mFirstX is -16.2.
									mFirstX = -(defWidth * mScaleFactor
											* (maxColumn + 1) - screenWidth);
									mFocusX = mFirstX;
									seatTableView.setSeatTable(seatTable);
									seatTableView.setRowSize(maxRow);
									seatTableView.setColumnSize(maxColumn);
									seatTableView.setScaleFactor(mScaleFactor);
									seatTableView.setPosX(mFirstX);
									seatTableView.setLinePaint(paint);
									// Without booking mode the map is view-only, because no touch
									// events reach onTouch.
									if (isBooking) {
										seatTableView.setOnTouchListener(ChoiceMovieActivityV2.this);
									} else {
										seatTableView.setOnTouchListener(null);
									}
									seatTableView.invalidate();
									onChanged();

									// The detectors are created after the listener is attached;
									// both belong to this callback run and are replaced on every
									// successful reload.
									mScaleDetector = new ScaleGestureDetector(
											ChoiceMovieActivityV2.this,
											new ScaleListener());
									mMoveDetector = new MoveGestureDetector(
											ChoiceMovieActivityV2.this,
											new MoveListener());
								}
								// "smc" controls whether the member button appears at all.
								smc = obj.optInt("smc") == 1;
								if (smc) {
									header.setRightVisibility(View.VISIBLE);
									// For long movie names both header texts are made smaller.
									if (movieName.length() >= 10) {
										header.setRightTextSize(TypedValue.COMPLEX_UNIT_PX, 
												getResources().getDimension(R.dimen.size_13));
										header.setHeaderTextSize(TypedValue.COMPLEX_UNIT_PX, 
												getResources().getDimension(R.dimen.size_16));
									}
								} else {
									header.setRightVisibility(View.INVISIBLE);
								}
							}else{
								// When m is not 1, the loading view comes back with its retry
								// area, and CheckCallback shows the server's message.
								loadingPage.setVisibility(View.VISIBLE);
								loadingPage.setShowLoading(false);
								CheckCallback.Toast(ChoiceMovieActivityV2.this, obj);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error shows the same retry area, with no toast.
						loadingPage.setVisibility(View.VISIBLE);
						loadingPage.setShowLoading(false);
					}
				});
	}

	/**
	 * Scans the seat entries once to find the grid height and to collect entries with s 0; the
	 * name does not match what it builds.
	 */
	private void buildDate() throws JSONException {

		//座位拥有最大值
		soldSeatList.clear();
		Common.println("jsonArray.length() == " + jsonArray.length());
		int lastY = -1;
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			int y = obj.optInt("y");
			String r = obj.optString("r");
			String c = obj.optString("c");
			// Entries with row name or column name "0" do not count toward the row total and are
			// not checked for s.
			if (c.equals("0") || r.equals("0")) continue;
			// maxRow is taken from the largest y among entries whose r and c are not "0".
			lastY = Math.max(lastY, y);
			//座位拥有类别
			int s = obj.optInt("s");
			if (s == 0)
				soldSeatList.add(obj);
		}
		// Example: a largest y of 9 gives maxRow 10. If every entry is skipped, maxRow keeps its
		// previous value.
		if (lastY >= 0) maxRow = lastY + 1;

	}

	/**
	 * The grid has one extra row and column, so that coordinates equal to maxRow or maxColumn
	 * still fit; getClickPoint scans these same inclusive bounds.
	 */
	private void initSeatTable() throws JSONException {
		int row = maxRow + 1;
		int column = maxColumn + 1;
		Common.println("maxRow == " + maxRow);
		Common.println("maxColumn == " + maxColumn);
		seatTable = new SeatMo[row][column];
		for (int i = 0; i < jsonArray.length(); i++) {

			JSONObject obj = jsonArray.getJSONObject(i);
			int x = obj.optInt("x");
			int y = obj.optInt("y");
			String r = obj.optString("r");
			String c = obj.optString("c");
			int s = obj.optInt("s");
			int t = obj.optInt("t");
			String id = obj.optString("id");
			String sno = obj.optString("sno");
			SeatMo seat = new SeatMo();
			seat.row = y;
			seat.column = x;
			seat.rowName = r;
			seat.columnName = c;
			seat.seatName = (r + getResources().getString(R.string.choice_movie_activity_v2_row) + c + getResources().getString(R.string.choice_movie_activity_v2_seat));
			seat.status = s;
			seat.type = t;
			seat.typeBackup = t;
			seat.id = id;
			seat.sno = sno;
			// Type-5 entries are never placed, so their cells stay null and cannot be tapped.
			// Entries with name "0" are placed here, even though buildDate skipped them.
			if (seat.type != 5)
				seatTable[y][x] = seat;
		}
	}

	/**
	 * Converts a touch into a [row, column] cell by undoing the pan offsets and testing each cell
	 * square of side getSeatWidth. Points exactly on a cell border match no cell.
	 */
	public int[] getClickPoint(MotionEvent event) {
		float currentXPosition = event.getX() - mFocusX;
		float currentYPosition = event.getY() - mFocusY;
		float area = seatTableView.getSeatWidth();
		for (int i = 0; i <= seatTableView.getRowSize(); i++)
			for (int j = 0; j <= seatTableView.getColumnSize(); j++)
				if (j * area < currentXPosition
						&& currentXPosition < j * area + area) {
					if (i * area < currentYPosition
							&& currentYPosition < i * area + area) {
						// Empty cells, and seats whose status is 0 or less, count as misses.
						if (seatTable[i][j] == null || seatTable[i][j].status <= 0)
							return noSeat;
						return new int[] { i, j };
					}
				}
		return noSeat;
	}

	/**
	 * Invoked only from the right header button while member mode is off.
	 */
	private void vipPay() {
		if (!checkMovieExpires()) {
			Intent intent = new Intent(this, VipPaymentWebViewActivity.class);
			intent.putExtra("cinema_id", cinemaId);
			intent.putExtra("sid", sid);
			// Request code 100 opens the payment page; onActivityResult turns member mode on only
			// when that page returns PAYMENT.
			startActivityForResult(intent, 100);
		} else {
			header.setRightText(getResources().getString(R.string.choice_movie_activity_v2_not_use_members));
			isVipPay = true;
			movieTotalPrice.setVisibility(View.GONE);
			vipPayCount++;
		}
	}

	/**
	 * 检查是否过期
	 */
	private boolean checkMovieExpires() {
		// Returns true only when a stored value exists and Common.checkTime returns a negative
		// result for it; an empty value gives false.
		if (!TextUtils.isEmpty(MovieData.getMovieExpires(this))) {
			int expires = Common.checkTime(MovieData.getMovieExpires(this));
			if (expires == 0 || expires > 0) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.movie_booking) {
			if (buySeatList.size() == 0) {
				Toast.makeText(this, getResources().getString(R.string.choice_movie_activity_v2_not_choose_seats), Toast.LENGTH_SHORT)
						.show();
			} else {
				// Runs the gap check right before submitting, so the check is made on the final
				// set of picked seats.
				checkBuySeat();
				if (!isHaveInterval) {
					Intent intent = new Intent(this, MovieOrderSubmit.class);
					JSONArray array = new JSONArray();
					for (int i = 0; i < buySeatList.size(); i++) {
						array.put(buySeatList.get(i));
					}
					try {
						// Picked seats are added to the original screening info under "list", and
						// that whole object is passed on as movieJson.
						jsonObjectInfo.put("list", array);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtra("movieJson", jsonObjectInfo.toString());
					intent.putExtra("partnerType", partnerType);
					intent.putExtra("isVipPay", isVipPay);
					startActivity(intent);
				} else {
					Toast.makeText(this, getResources().getString(R.string.choice_movie_activity_v2_not_have_empty_seats),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			// The button does nothing until the server has supplied a positive cinema id.
			if(cinemaId > 0){
				// With no member mode active, it starts the payment flow; otherwise it switches
				// back to normal pricing and shows the total again.
				if (vipPayCount == 0) {
					vipPay();
				} else {
					header.setRightText(getResources().getString(R.string.choice_movie_activity_v2_cinema_members));
					isVipPay = false;
					movieTotalPrice.setVisibility(View.VISIBLE);
					vipPayCount--;
				}
			}
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("ChoiceMovieActivity:resultCode:" + resultCode);
		// A completed payment turns member mode on in the same way as the expiry check in getData.
		if (resultCode == VipPaymentWebViewActivity.PAYMENT) {
			header.setRightText(getResources().getString(R.string.choice_movie_activity_v2_not_use_members));
			isVipPay = true;
			vipPayCount++;
			movieTotalPrice.setVisibility(View.GONE);
		} else if (resultCode == MovieListActivityV3.CLOSE_ALL) {
			setResult(MovieListActivityV3.CLOSE_ALL);
			finish();
		}
	}

}
