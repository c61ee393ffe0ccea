/*
 * Drives the group-buy payment flow end to end under Robolectric. openPayScreen starts the app,
 * steps past the intro, stores a token and opens a deal page, then presses buy to reach a pay
 * screen with a phone number filled in. choose runs the pay-type chooser as its own activity and
 * feeds its result back by hand, because Robolectric does not deliver results between activities
 * by itself. The deal page is kept in a field, so later calls in the same test reuse it and only
 * press buy again. Each test then submits through the wallets and checks what the pay screen does
 * afterwards.
 */
package com.garravio.brinotra.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.PaymentData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.groupon.GrouponPaymentActivity;
import com.garravio.brinotra.user.groupon.MyGrouponMainActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.rallelio.jzxsj.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying a group-buy order (GrouponPaymentActivity, opened by the deal page's buy button): the pay-type chooser
 * (PaymentListActivityV2) and the Alipay, WeChat and UnionPay stand-ins through PaymentV2.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentTest {

	/**
	 * Set by the first openPayScreen call in a test, so a second pay screen comes from the same
	 * deal page. JUnit builds a new instance for each test, so this starts null every time.
	 */
	private DetailsActivity_v2 deal;

	/** From the program's start, logged in: a deal page, then its buy button opens the order's pay screen. */
	private GrouponPaymentActivity openPayScreen() throws Exception {
		// Only the first call launches the app. TestHost.launch may land on the first-run intro,
		// which passIntro steps past to reach the next screen.
		if (deal == null) {
			Activity screen = TestHost.launch();
			if (screen instanceof FristLoginActivity) {
				screen = TestHost.passIntro((FristLoginActivity) screen);
			}
			UserData.setUserToken(screen, "test-token");
			deal = (DetailsActivity_v2) TestHost.open(new Intent(screen, DetailsActivity_v2.class).putExtra("gid", 101));
			// The buy button is polled for up to 3000 ms until it is enabled, so the click below
			// acts on a page that has finished loading.
			assertTrue(TestHost.waitFor(3000, () -> deal.findViewById(R.id.groupon_details_footer_buy_v2).isEnabled()));
		}
		deal.findViewById(R.id.groupon_details_footer_buy_v2).performClick();
		// nextStarted takes the next intent from TestHost's record of started activities, so the
		// class check shows that the buy button started the pay screen.
		Intent next = TestHost.nextStarted();
		assertEquals(GrouponPaymentActivity.class.getName(), next.getComponent().getClassName());
		final GrouponPaymentActivity pay = (GrouponPaymentActivity) TestHost.open(next);
		// The pay-type row being shown marks the pay screen as loaded. Only then is the phone
		// field filled, so that submit has a contact number.
		assertTrue(TestHost.waitFor(3000, () -> pay.findViewById(R.id.payment_type).isShown()));
		((TextView) pay.findViewById(R.id.phone)).setText("13800138000");
		return pay;
	}

	/** Pays a new order with Alipay, which answers success: the pay screen closes. */
	private void paidWithAlipay() throws Exception {
		final GrouponPaymentActivity ali = openPayScreen();
		choose(ali, 0);
		// The result is queued before submit, so the PayTask call made by the pay screen returns a
		// success status. With nothing queued, the wallet answers cancelled, which
		// eachWalletEndsUnpaidAndTheOrderStaysOpen relies on.
		PayTask.setNextResultForTest("resultStatus={9000};memo={};result={success=\"true\"}");
		ali.findViewById(R.id.submit).performClick();
		// Success is seen only as the pay screen finishing. Callers then read the intent it
		// started with nextStarted.
		assertTrue(TestHost.waitFor(3000, () -> ali.isFinishing()));
	}

	/** Taps the pay type, picks row index in the chooser and hands its answer back to the pay screen. */
	private void choose(GrouponPaymentActivity pay, int index) throws Exception {
		pay.findViewById(R.id.payment_type).performClick();
		IntentForResult chooser = shadowOf(pay).getNextStartedActivityForResult();
		// The start is read twice: the shadow copy keeps the request needed by receiveResult, and
		// this call keeps TestHost's queue in step for later nextStarted calls.
		TestHost.nextStarted();
		assertEquals(PaymentListActivityV2.class.getName(), chooser.intent.getComponent().getClassName());
		Activity list = TestHost.open(chooser.intent);
		((ViewGroup) list.findViewById(R.id.pay_list)).getChildAt(index).performClick();
		// A row tap must finish the chooser at once. Its result code and intent are then passed to
		// the pay screen's onActivityResult through receiveResult.
		assertTrue(list.isFinishing());
		shadowOf(pay).receiveResult(chooser.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/**
	 * Returns the drawable resource id that the row's radio image was created from, so a test can
	 * compare it with btn_selected or btn_unselected.
	 */
	private int radio(ViewGroup rows, int index) {
		ImageView radio = (ImageView) rows.getChildAt(index).findViewById(R.id.payment_list_item_radio);
		return shadowOf(radio.getDrawable()).getCreatedFromResId();
	}

	private String payTypeText(GrouponPaymentActivity pay) {
		return ((TextView) pay.findViewById(R.id.payment_type)).getText().toString();
	}

	@Test
	public void chooserReturnsTheChosenPayType() throws Exception {
		GrouponPaymentActivity pay = openPayScreen();
		pay.findViewById(R.id.payment_type).performClick();
		IntentForResult chooser = shadowOf(pay).getNextStartedActivityForResult();
		TestHost.nextStarted();
		// The pay screen starts the chooser under request code 2222, and receiveResult must use
		// that same request.
		assertEquals(2222, chooser.requestCode);
		Activity list = TestHost.open(chooser.intent);
		assertTrue(TestHost.texts(list).containsAll(java.util.Arrays.asList("支付宝", "微信支付", "银联支付")));
		((ViewGroup) list.findViewById(R.id.pay_list)).getChildAt(1).performClick();
		// Tapping row 1 ends the chooser with PAYMENT_SELECTED and also saves "9" through
		// PaymentData. That saved value is how the next pay screen knows the last choice.
		assertEquals(PaymentListActivityV2.PAYMENT_SELECTED, shadowOf(list).getResultCode());
		assertEquals("9", PaymentData.getPaymentType(list));
		shadowOf(pay).receiveResult(chooser.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("微信支付", payTypeText(pay));

		// The next pay screen starts with the last choice, and the chooser marks it.
		GrouponPaymentActivity again = openPayScreen();
		assertEquals("微信支付", payTypeText(again));
		again.findViewById(R.id.payment_type).performClick();
		TestHost.nextStarted();
		Activity list2 = TestHost.open(shadowOf(again).getNextStartedActivityForResult().intent);
		ViewGroup rows = (ViewGroup) list2.findViewById(R.id.pay_list);
		// Row 1 shows the selected radio and row 0 the unselected one, so the saved "9" maps back
		// to the second row.
		assertEquals(R.drawable.btn_selected, radio(rows, 1));
		assertEquals(R.drawable.btn_unselected, radio(rows, 0));
	}

	@Test
	public void eachWalletEndsUnpaidAndTheOrderStaysOpen() throws Exception {
		GrouponPaymentActivity pay = openPayScreen();

		choose(pay, 0); // 支付宝: the SDK answers "cancelled"
		pay.findViewById(R.id.submit).performClick();
		// With no queued result, the Alipay call fails. The pay screen only toasts 支付失败 and stays
		// open for another try.
		assertTrue(TestHost.waitFor(3000, () -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));

		choose(pay, 1); // 微信支付: WeChat opens the app's WXPayEntryActivity with the result
		pay.findViewById(R.id.submit).performClick();
		// Runs the looper for 1000 ms so the WeChat start has happened before nextStarted reads
		// it.
		TestHost.idle(1000);
		Intent wx = TestHost.nextStarted();
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		Activity entry = TestHost.open(wx);
		// The entry activity finishes as soon as it is opened. Nothing else is started, because no
		// success result was queued.
		assertTrue(entry.isFinishing());

		choose(pay, 2); // 银联支付: the plug-in's pay screen answers "cancel"
		pay.findViewById(R.id.submit).performClick();
		TestHost.idle(1000);
		IntentForResult union = shadowOf(pay).getNextStartedActivityForResult();
		TestHost.nextStarted();
		Activity plugin = TestHost.open(union.intent);
		// With no queued result, the plug-in screen sets pay_result to "cancel" in its result
		// intent.
		assertEquals("cancel", shadowOf(plugin).getResultIntent().getStringExtra("pay_result"));
		shadowOf(pay).receiveResult(union.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());

		TestHost.idle(1000);
		// After three unpaid attempts nothing more has been started and the pay screen is still
		// open, so the order can still be paid.
		assertEquals(null, TestHost.nextStarted());
		assertFalse(pay.isFinishing());
	}

	@Test
	public void myGrouponsOpenedOfflineOfferARetry() throws Exception {
		paidWithAlipay();
		// The intent started by the successful payment is opened only after the server stops, so
		// the paid tab's first request fails.
		Intent next = TestHost.nextStarted();
		TestHost.stopServer();
		final LoadingView page;
		final Activity mine;
		try {
			mine = TestHost.open(next);
			page = (LoadingView) mine.findViewById(R.id.fra_already).findViewById(R.id.loadingpage);
			// The paid tab's first page fails: the retry pane replaces the spinner.
			assertTrue(TestHost.waitFor(5000, () -> page.loadfailedView.isShown()));
		} finally {
			// Restarting in finally means a failed wait cannot leave the server down for other
			// tests.
			TestHost.restartServer();
		}
		// Tapping the failure pane retries the load. With the server back, the loading page hides
		// and a paid deal's title appears.
		page.loadfailedView.performClick();
		assertTrue(TestHost.waitFor(5000, () -> !page.isShown() && TestHost.texts(mine).contains("海鲜自助午餐")));
	}

	@Test
	public void paidOrderOpensMyGroupons() throws Exception {
		paidWithAlipay();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		Intent next = TestHost.nextStarted();
		assertEquals(MyGrouponMainActivity.class.getName(), next.getComponent().getClassName());
		// A successful payment opens my groupons with the status extra set to true.
		assertTrue(next.getBooleanExtra("status", false));

		final GrouponPaymentActivity wx = openPayScreen();
		choose(wx, 1);
		// Result code 0 is queued for WeChat, so the entry activity opened below reports success
		// and the pay screen finishes.
		WXAPIFactory.setNextPayResultForTest(0);
		wx.findViewById(R.id.submit).performClick();
		TestHost.idle(1000);
		TestHost.open(TestHost.nextStarted());
		assertTrue(TestHost.waitFor(3000, () -> wx.isFinishing()));
		assertEquals(MyGrouponMainActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());

		final GrouponPaymentActivity union = openPayScreen();
		choose(union, 2);
		// With "success" queued, the plug-in's result makes the pay screen finish and open my
		// groupons, just as the other two wallets do.
		PayActivity.setNextResultForTest("success");
		union.findViewById(R.id.submit).performClick();
		TestHost.idle(1000);
		IntentForResult plugin = shadowOf(union).getNextStartedActivityForResult();
		TestHost.nextStarted();
		Activity payScreen = TestHost.open(plugin.intent);
		shadowOf(union).receiveResult(plugin.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
		assertTrue(TestHost.waitFor(3000, () -> union.isFinishing()));
		assertEquals(MyGrouponMainActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
	}
}
