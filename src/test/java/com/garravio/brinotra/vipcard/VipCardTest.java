package com.garravio.brinotra.vipcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.park.ParkSteps;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.home.HomeTabWidget;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The VIP card jobs, each started from MainActivity's VIP tab against the mall-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h1280dp")
public class VipCardTest {

    static final String CARD_USER = "t2_test_10001";
    static final String NO_CARD_USER = "t2_nocard_10003";
    static final String NOTICE_USER = "t2_notice_10005";

    /** Stores the login as the login screen does, starts the program and taps the VIP tab (type 7). */
    static MainActivity vipTab(String token) throws Exception {
        TestHost.serve();
        Application app = RuntimeEnvironment.getApplication();
        UserData.setUserUID(app, token.replaceAll("\\D", ""));
        UserData.setUserToken(app, token);
        Activity first = TestHost.launch();
        final MainActivity main = (MainActivity) (first instanceof FristLoginActivity
                ? TestHost.passIntro((FristLoginActivity) first) : first);
        TestHost.idle(500);
        ViewGroup lin = (ViewGroup) find(main.getWindow().getDecorView(), HomeTabWidget.class).findViewById(R.id.lin);
        for (int i = 0; i < lin.getChildCount(); i++) {
            if (new JSONObject(lin.getChildAt(i).getTag().toString()).optInt("t") == 7) {
                lin.getChildAt(i).performClick();
            }
        }
        // loaded: the card's number or the no-card text (a tap before the answer finds no card)
        assertTrue(TestHost.waitFor(10000, () -> card(main) != null && (shows(main, "您还没有会员卡")
                || TestHost.texts(main).stream().anyMatch(t -> t.contains(" NO:")))));
        TestHost.idle(500);
        return main;
    }

    static View card(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("7") == null ? null
                : main.getSupportFragmentManager().findFragmentByTag("7").getView();
    }

    /** Taps a view of the card home and opens the screen that it starts. */
    static Activity tap(MainActivity main, int id) throws Exception {
        card(main).findViewById(id).performClick();
        return next();
    }

    static Activity next() throws Exception {
        Intent[] next = new Intent[1];
        assertTrue("nothing started", TestHost.waitFor(5000, () -> (next[0] = TestHost.nextStarted()) != null));
        return TestHost.open(next[0]);
    }

    static boolean shows(Activity a, String text) {
        a.getWindow().getDecorView().requestLayout();
        return TestHost.texts(a).contains(text);
    }

    static void waitShows(final Activity a, final String text) throws Exception {
        assertTrue(text + " not in " + TestHost.texts(a), TestHost.waitFor(5000, () -> shows(a, text)));
    }

    static void waitToast(final String text) throws Exception {
        assertTrue("toast " + ShadowToast.getTextOfLatestToast(),
                TestHost.waitFor(5000, () -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    static TextView dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(id);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type, int id) {
        if (type.isInstance(view) && view.getId() == id) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void tapRow(Activity a, final int position) throws Exception {
        final View root = a.getWindow().getDecorView();
        assertTrue(TestHost.waitFor(5000, () -> {
            ListView list = find(root, ListView.class);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > position + 1;
        }));
        ListView list = find(root, ListView.class);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    // V1: a bound card shows the card face, its level and number, and the points.
    @Test
    public void cardHomeShowsCardFaceWhenBound() throws Exception {
        MainActivity main = vipTab(CARD_USER);
        List<String> texts = TestHost.texts(main);
        assertTrue(texts.toString(), texts.contains("金卡 NO:880012340001"));
        assertTrue(texts.toString(), texts.contains("980"));
        assertEquals(View.GONE, card(main).findViewById(R.id.new_card_lin).getVisibility());
        assertFalse(texts.contains("您还没有会员卡"));
    }

    // V1 + V2: without a card the home offers apply and bind; apply submits the setting's form
    // (only the phone, filled from the user info) and returns 500 to the card home.
    @Test
    public void noCardHomeOffersApplyAndBindAndApplyRegisters() throws Exception {
        MainActivity main = vipTab(NO_CARD_USER);
        List<String> texts = TestHost.texts(main);
        assertTrue(texts.toString(), texts.contains("您还没有会员卡"));
        assertTrue(texts.toString(), texts.contains("申请会员卡"));
        assertTrue(texts.toString(), texts.contains("绑定会员卡"));
        assertFalse(texts.toString(), texts.contains("出示会员卡"));
        assertFalse(texts.toString(), texts.contains("解除绑定"));
        TestHost.png(main, "vip-no-card");

        final Activity apply = tap(main, R.id.apply);
        assertTrue(TestHost.waitFor(5000, apply::isFinishing));
        assertEquals(500, shadowOf(apply).getResultCode());
        assertEquals("我在城市广场购物中心办理了会员卡", shadowOf(apply).getResultIntent().getStringExtra("sr"));
    }

    // Rule: in the old-login form (openCard's Intent when is_old_login is 1) an empty required field stops the
    // apply: with the other checked fields filled and the name empty, the name shows the code's error and no
    // MALL_REGISTER_VIPCARD_V2 is sent.
    @Test
    public void oldApplyFormWithEmptyNameSendsNothing() throws Exception {
        MainActivity main = vipTab(NO_CARD_USER);
        final Activity apply = TestHost.open(new Intent(main, MallVipRegisterOrBindActivity.class).putExtra("isRegister", true));
        assertTrue(TestHost.waitFor(5000, () -> apply.findViewById(R.id.loadingpage).getVisibility() == View.GONE));
        EditText name = (EditText) apply.findViewById(R.id.name_input);
        name.setText("");
        ((TextView) apply.findViewById(R.id.birthday_input)).setText("1990-1-1");
        ((EditText) apply.findViewById(R.id.phone_input)).setText("13800138000");
        ((EditText) apply.findViewById(R.id.code_input)).setText("123456");
        apply.findViewById(R.id.get_card_lin).performClick();
        TestHost.idle(1000);
        assertEquals("姓名不能为空", String.valueOf(name.getError()));
        assertFalse(ParkSteps.requests("VIP_REGISTER_IS_CODE").isEmpty());
        assertTrue(ParkSteps.requests("MALL_REGISTER_VIPCARD_V2").isEmpty());
        assertFalse(apply.isFinishing());
    }

    // V3: bind with the card number; the phone comes filled in; success returns 600 and opens the info editor.
    @Test
    public void bindCardWithCardNumber() throws Exception {
        MainActivity main = vipTab(NO_CARD_USER);
        final Activity bind = tap(main, R.id.bind);
        waitShows(bind, "13800138000");
        EditText cardNo = find(bind.findViewById(R.id.setting_lin), EditText.class);
        cardNo.setText("880012340009");
        find(bind.findViewById(R.id.bind), TextView.class, R.id.bind).performClick();
        assertTrue(TestHost.waitFor(5000, bind::isFinishing));
        assertEquals(MallVipCardFragmentV2.CARD_BIND, shadowOf(bind).getResultCode());
        waitToast("绑定成功");
        assertEquals(ModifyVipCardInfoActivityV3.class.getName(), TestHost.nextStarted().getComponent().getClassName());
    }

    // Rule: the bind screen's 600 reaches the card home, which reloads and shows the card with its number, refresh and
    // unbind; after an unbind the no-card state holds and "积分" asks for a card.
    @Test
    public void bindReloadsCardAndUnbindLeavesNoCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = vipTab(NO_CARD_USER);
        final Activity bind = tap(main, R.id.bind);
        waitShows(bind, "13800138000");
        find(bind.findViewById(R.id.setting_lin), EditText.class).setText("880012340001");
        find(bind.findViewById(R.id.bind), TextView.class, R.id.bind).performClick();
        assertTrue(TestHost.waitFor(5000, bind::isFinishing));
        // the stand-in keeps no state: the card user's token stands for this user once the card is bound
        UserData.setUserToken(app, CARD_USER);
        shadowOf(main).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        waitShows(main, "金卡 NO:880012340001");
        assertTrue(card(main).findViewById(R.id.refresh).isShown() && card(main).findViewById(R.id.unbind).isShown());
        TestHost.png(main, "vip-after-bind");

        UserData.setUserToken(app, NO_CARD_USER);
        card(main).findViewById(R.id.unbind).performClick();
        dialogView(R.id.ok).performClick();
        waitShows(main, "您还没有会员卡");
        card(main).findViewById(R.id.pointlog).performClick();
        waitToast("请先申请或绑定会员卡");
    }

    // Rule: a refresh that finds the card gone (removed elsewhere) leaves the no-card state, and "积分" then asks for
    // a card instead of opening the old card's points.
    @Test
    public void refreshThatFindsNoCardAsksForCard() throws Exception {
        MainActivity main = vipTab(CARD_USER);
        UserData.setUserToken(RuntimeEnvironment.getApplication(), NO_CARD_USER);
        card(main).findViewById(R.id.refresh).performClick();
        waitShows(main, "您还没有会员卡");
        card(main).findViewById(R.id.pointlog).performClick();
        waitToast("请先申请或绑定会员卡");
    }

    // Rule: a refresh that the server refuses shows the code's message and closes its progress dialog, which would
    // otherwise stay over the card home.
    @Test
    public void refusedRefreshClosesItsDialog() throws Exception {
        MainActivity main = vipTab(CARD_USER);
        UserData.setUserToken(RuntimeEnvironment.getApplication(), "t2_fail_10007");
        card(main).findViewById(R.id.refresh).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitToast("会员卡查询失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Rule: a card answer with a message asks first; the bind screen opened from that dialog returns 600 to the card
    // home, which reloads and shows the card.
    @Test
    public void bindThroughMessageDialogReloadsCard() throws Exception {
        MainActivity main = vipTab(NOTICE_USER);
        card(main).findViewById(R.id.bind).performClick();
        assertEquals("绑定的会员卡须为本人在本商场办理的会员卡", dialogView(R.id.msg).getText().toString());
        dialogView(R.id.ok).performClick();
        final Activity bind = next();
        waitShows(bind, "13800138000");
        find(bind.findViewById(R.id.setting_lin), EditText.class).setText("880012340001");
        find(bind.findViewById(R.id.bind), TextView.class, R.id.bind).performClick();
        assertTrue(TestHost.waitFor(5000, bind::isFinishing));
        // the stand-in keeps no state: the card user's token stands for this user once the card is bound
        UserData.setUserToken(RuntimeEnvironment.getApplication(), CARD_USER);
        shadowOf(main).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        waitShows(main, "金卡 NO:880012340001");
    }

    // V4: switch to the other card of the list (confirmed in a dialog), then unbind the card.
    @Test
    public void switchCardThenUnbind() throws Exception {
        MainActivity main = vipTab(CARD_USER);
        final Activity change = tap(main, R.id.change);
        tapRow(change, 1);
        assertTrue(dialogView(R.id.msg).getText().toString().length() > 0);
        dialogView(R.id.ok).performClick();
        assertTrue(TestHost.waitFor(5000, change::isFinishing));
        assertEquals(MallVipCardChangeActivity.VIP_CARD_CHANGE, shadowOf(change).getResultCode());

        card(main).findViewById(R.id.unbind).performClick();
        assertTrue(dialogView(R.id.ok) != null);
        dialogView(R.id.ok).performClick();
        waitToast("解绑成功");
    }

    // V5: the card's QR screen shows the number and the dynamic code from the server.
    @Test
    public void cardQrShowsNumberAndCode() throws Exception {
        Activity qr = tap(vipTab(CARD_USER), R.id.mall_show_card_qr);
        waitShows(qr, "No: 880012340001");
        waitShows(qr, "动态验证码：7351");
    }

    // V6 + V8: points history (total and rows) and growth value.
    @Test
    public void pointsHistoryAndGrowthValue() throws Exception {
        MainActivity main = vipTab(CARD_USER);
        Activity points = tap(main, R.id.pointlog);
        waitShows(points, "980.0");
        waitShows(points, "星巴克咖啡");
        Activity growth = tap(main, R.id.vip_grow_up_value_rel);
        waitShows(growth, "1500");
        waitShows(growth, "再获得500成长值即可升级为钻石卡");
    }

    // V11: consumption history lists the purchases.
    @Test
    public void consumptionHistory() throws Exception {
        Activity consume = tap(vipTab(CARD_USER), R.id.consume_query_lin);
        waitShows(consume, "休闲外套");
    }

    // V12 + V13: exchange a gift after confirming the points; the new gift ticket opens.
    @Test
    public void exchangeGiftOpensTicket() throws Exception {
        Activity list = tap(vipTab(CARD_USER), R.id.giftexchange);
        tapRow(list, 0);
        Activity details = next();
        waitShows(details, "品牌保温杯");
        details.findViewById(R.id.exchange_now).performClick();
        assertTrue(TestHost.waitFor(5000, () -> dialogView(R.id.msg) != null));
        assertEquals("您当前积分为980.0，本次兑换需要300积分", dialogView(R.id.msg).getText().toString());
        dialogView(R.id.ok).performClick();
        assertTrue(TestHost.waitFor(5000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent ticket = TestHost.nextStarted();
        assertEquals(MallVipGiftTicketDetailActivityV2.class.getName(), ticket.getComponent().getClassName());
        assertEquals("7101", ticket.getStringExtra("cid"));
    }

    // Rule: a gift dearer than the points is refused with the code's message and nothing is exchanged.
    @Test
    public void exchangeWithTooFewPointsIsRefused() throws Exception {
        Activity list = tap(vipTab(CARD_USER), R.id.giftexchange);
        tapRow(list, 4);
        Activity details = next();
        waitShows(details, "蓝牙音箱");
        details.findViewById(R.id.exchange_now).performClick();
        assertTrue(TestHost.waitFor(5000, () -> dialogView(R.id.msg) != null));
        assertEquals("积分不足", dialogView(R.id.title).getText().toString());
        assertEquals("您当前积分为980.0，本次兑换需要2000积分", dialogView(R.id.msg).getText().toString());
        dialogView(R.id.ok).performClick();
        TestHost.idle(1000);
        assertNull(TestHost.nextStarted());
    }

    // V13: my gift tickets, from the exchange list's header.
    @Test
    public void myGiftTickets() throws Exception {
        Activity list = tap(vipTab(CARD_USER), R.id.giftexchange);
        list.findViewById(R.id.new_share).performClick();
        Activity tickets = next();
        waitShows(tickets, "品牌保温杯");
    }

    // V15: set the points payment password; the old and new ones go to the server encrypted only.
    @Test
    public void paymentPassword() throws Exception {
        final Activity pwd = tap(vipTab(CARD_USER), R.id.point_payment_password_lin);
        ((EditText) pwd.findViewById(R.id.old_password_input)).setText("123456");
        ((EditText) pwd.findViewById(R.id.new_password_input)).setText("654321");
        pwd.findViewById(R.id.save_password).performClick();
        waitToast("修改成功");
        assertTrue(pwd.isFinishing());
        String sent = ParkSteps.requests("UPDATE_CARD_PASSWORD_V3").get(0);
        assertTrue(sent, sent.contains("dop=") && sent.contains("dnp=") && !sent.contains("pwd="));
    }

    // V16 + V17 + V18: edit the card information, apply for the upgrade, save a referee.
    @Test
    public void editInfoUpgradeAndReferee() throws Exception {
        MainActivity main = vipTab(CARD_USER);
        final Activity edit = tap(main, R.id.new_share);
        waitShows(edit, "张三");
        edit.findViewById(R.id.next).performClick();
        assertTrue(TestHost.waitFor(5000, edit::isFinishing));

        final Activity upgrade = tap(main, R.id.vip_update);
        waitShows(upgrade, "身份证号");
        upgrade.findViewById(R.id.update).performClick();
        waitToast("提交成功");
        assertTrue(upgrade.isFinishing());

        final Activity referee = tap(main, R.id.vip_card_referee_lin);
        ((EditText) referee.findViewById(R.id.vip_card_num_edit)).setText("880012340005");
        referee.findViewById(R.id.conserve).performClick();
        waitToast("推荐人保存成功");
        assertTrue(referee.isFinishing());
    }

    // V17 without the mall's card settings (not loaded yet): the upgrade screen tells so and stays.
    @Test
    public void upgradeWithoutMallSettingsSaysSo() throws Exception {
        MainActivity main = vipTab(CARD_USER);
        new MallSettingDB(main).insertMallSetting(Common.getMid(main), "");
        final Activity upgrade = tap(main, R.id.vip_update);
        waitToast("未获取到会员卡配置信息");
        assertFalse(upgrade.isFinishing());
    }

    // WFJ day points: scrolling to the end of a full first page loads the second page, not the first again.
    @Test
    public void wfjDayPointsNextPageAddsOnlyItsRows() throws Exception {
        TestHost.serve();
        Activity days = TestHost.open(new Intent(RuntimeEnvironment.getApplication(),
                com.garravio.brinotra.vipcard.wfj.MallVipWfjPointsDetailsListActivityV2.class).putExtra("et", "2026-12-1"));
        waitShows(days, "第10笔积分");
        ListView list = ((com.garravio.brinotra.widget.pull.PullToRefreshListView) days.findViewById(R.id.list)).getRefreshableView();
        list.setSelection(list.getCount() - 1);
        TestHost.idle(200);
        android.widget.AbsListView.OnScrollListener scroll = (android.widget.AbsListView.OnScrollListener) days;
        scroll.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
        scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        android.widget.Adapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(TestHost.waitFor(5000, () -> rows.getCount() > 10));
        TestHost.idle(500);
        assertEquals(12, rows.getCount());
        assertEquals("第12笔积分", ((JSONObject) rows.getItem(11)).optString("n"));
    }
}
