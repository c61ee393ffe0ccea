/*
 * Opens the help page from the More tab of MainActivity and feeds links straight into the
 * WebViewClient that Robolectric's shadow recorded, standing in for a tap inside the page. Each
 * test then checks what follows: the next started intent, the header text, a dialog, or the
 * WebView's last loaded URL. openHelp sets the shared page and web fields, so any test that uses
 * them calls it first. Two more tests open LetterWebViewActivity and GrouponWebViewActivity
 * directly from intents.
 */
package com.garravio.brinotra.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.more.Main;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.shop.ShopListActivityV2;
import com.garravio.brinotra.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * In-app web pages and their page-to-app links. Robolectric's WebView loads no page and runs no script, so a
 * tapped link is handed to the WebViewClient that WebViewAchieve installs, as the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewTest {

    /**
     * Set by openHelp. JUnit builds a fresh test instance for each test, so these never carry over
     * from one test to the next.
     */
    private NewWebViewActivity page;
    private WebView web;

    /** The More tab's help row opens the help page in NewWebViewActivity. */
    private void openHelp() throws Exception {
        MainActivity main = Main.start();
        // Selects the tab at index 5. The help row is then looked up inside that tab's view,
        // R.id.main_more.
        Main.tab(main, 5);
        View more = main.findViewById(R.id.main_more);
        // Polls until the help row is shown and fails the test if waitFor gives up, so the click
        // below lands on a visible row.
        assertTrue(TestHost.waitFor(5000, () -> more.findViewById(R.id.more_help_layout_v2).isShown()));
        more.findViewById(R.id.more_help_layout_v2).performClick();
        // Opens the intent the click started. The cast fails unless the help row targets
        // NewWebViewActivity.
        page = (NewWebViewActivity) TestHost.open(TestHost.nextStarted());
        web = (WebView) page.findViewById(R.id.webView);
    }

    private void tapLink(String link) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // {root} becomes APP_LAPP_URL with a trailing "lapp/" cut off; the $ anchors the cut to
        // the end. For example, if APP_LAPP_URL is X/lapp/, then {root}web/links turns into
        // X/web/links. The client must return true for every tapped link, plain http links
        // included.
        assertTrue(client.shouldOverrideUrlLoading(web, link.replace("{root}", Constant.APP_LAPP_URL.replaceAll("lapp/$", ""))));
        // Lets the work the client posted run before the test reads any results.
        TestHost.idle(1000);
    }

    @Test
    public void helpPageLoadsAndNativeScreenLinkOpensThatScreen() throws Exception {
        openHelp();
        // The URL doubles as the failure message, so a wrong page shows up in the report.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("lapp/Mall/Help"));
        assertTrue(TestHost.texts(page).contains(page.getString(R.string.more_fragment_use_help)));
        // %2F decodes to "/", so host shop with path /list has to route to ShopListActivityV2.
        tapLink("mallcooapp://app?host=shop&path=%2Flist");
        Intent next = TestHost.nextStarted();
        assertEquals(ShopListActivityV2.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void callShareHeaderAndPlainLinks() throws Exception {
        openHelp();
        tapLink("mallcooapp://app?host=device&path=%2Fcall&number=4008001234");
        Intent call = TestHost.nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());

        // The title is percent-encoded UTF-8, and the assertion expects the header TextView to
        // show its decoded text.
        tapLink("mallcooapp://app?host=webview&path=%2FinitHeader&title=%E5%95%86%E5%9C%BA%E6%9C%8D%E5%8A%A1");
        assertEquals("商场服务", ((TextView) page.findViewById(R.id.text)).getText().toString());

        // A share link carries sr, wr, wu, au and title. The test checks only that a dialog is
        // showing afterwards.
        tapLink("mallcooapp://app?host=webview&path=%2Fshare&sr=abc&wr=abc&wu={root}web/download&au={root}web/download&title=x");
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // An ordinary page under {root} stays in the same WebView and starts no new screen.
        tapLink("{root}lapp/article/detail?id=120");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("lapp/article/detail?id=120"));
    }

    @Test
    public void outsideLinkWithAnAnchorGetsItsQueryBeforeTheAnchor() throws Exception {
        openHelp();
        tapLink("http://www.example.com/guide#parking");
        // The expected URL gains an empty "?" right before "#parking", so the query comes ahead of
        // the anchor.
        assertEquals("http://www.example.com/guide?#parking", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void payLinkLeavesThePageUnpaidAndLoginLinkGoesOnAfterLogin() throws Exception {
        openHelp();
        String before = shadowOf(web).getLastLoadedUrl();
        // payurl's own ?oid= is percent-encoded so that its ? and = do not split the outer link's
        // query.
        tapLink("mallcooapp://app?host=pay&path=%2Falipay&payurl={root}api/WEB_ALIPAY%3Foid%3D9101&_url={root}web/paid");
        TestHost.idle(2000);
        assertEquals(before, shadowOf(web).getLastLoadedUrl()); // the payment stand-in answers unpaid: no redirect

        // This login link's _url is the page the WebView should load once login is reported.
        tapLink("mallcooapp://app?host=user&path=%2Flogin&_url={root}web/links");
        // the login screen announces the login; the page then goes on to the link's _url
        page.sendBroadcast(new Intent(Receiver.BRINOTRA_LOGIN));
        TestHost.idle(500);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("web/links"));
    }

    @Test
    public void letterPageClosesOnBack() throws Exception {
        MainActivity main = Main.start();
        Activity letter = TestHost.open(new Intent(main, LetterWebViewActivity.class)
                .putExtra("url", Constant.APP_LAPP_URL + "Mall/Help").putExtra("preActivity", "MainActivity"));
        // Sends a full back press, down and then up, so either key action can close the activity.
        letter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        letter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(letter.isFinishing());
    }

    @Test
    public void grouponDealOpensItsTermsPage() throws Exception {
        MainActivity main = Main.start();
        // The gid 101 set here comes back as id=101 in the terms URL checked below.
        Activity deal = TestHost.open(new Intent(main, DetailsActivity_v2.class).putExtra("gid", 101));
        deal.findViewById(R.id.groupon_return_content_v2).performClick();
        Intent next = TestHost.nextStarted();
        assertEquals(GrouponWebViewActivity.class.getName(), next.getComponent().getClassName());
        Activity terms = TestHost.open(next);
        WebView page = (WebView) terms.findViewById(R.id.webView);
        // Checks only the URL's ending, so the server root in front of it can vary.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("webview/groupon/terms?mid=12&id=101&t=1"));
        assertTrue(TestHost.texts(terms).contains(terms.getString(R.string.groupon_webview_activity_group_buy_process)));
    }
}
