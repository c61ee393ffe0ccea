/*
 * Checks the search screen in each of its modes, which the tests pick through the int type extra:
 * 2 gives shop suggestions, 1 restaurant suggestions and 5 offer suggestions. Each test starts the
 * main screen, opens SearchActivity by intent and waits for a first suggestion. It then types into
 * new_edit and taps either a suggestion row or the search_right_text button. A row tap must start
 * the matching details screen with its id extra, and the button must start the mode's result list
 * carrying the typed keywords. Main.requests() lists what the app sent, so a test can check a
 * query's parameters or that nothing went out.
 */
package com.garravio.brinotra.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.more.Main;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;

import com.iflytek.cloud.ui.RecognizerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J11 search: shops and offers with suggestions, through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    /** Opens the search screen with the extras that the shop list, food list or offers tab give it. */
    private SearchActivity search(MainActivity main, int type, String hint) throws Exception {
        // The hint extra may be null, as the shop test passes it. Only type and hint are set, so
        // the screen must work without any other extras.
        Intent intent = new Intent(main, SearchActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("hint", hint);
        return (SearchActivity) TestHost.open(intent);
    }

    /**
     * This is an exact match on a whole text, unlike Shopping.shows, which accepts any text
     * containing the string.
     */
    private static boolean shows(Activity screen, String text) {
        return TestHost.texts(screen).contains(text);
    }

    @Test
    public void searchShopsWithSuggestions() throws Exception {
        MainActivity main = Main.start();
        final SearchActivity search = search(main, 2, null);
        // The suggestion list must fill before anything is typed, with no keyword in the box.
        assertTrue(TestHost.waitFor(5000, () -> shows(search, "悦享咖啡")));
        ((EditText) search.findViewById(R.id.new_edit)).setText("星");
        search.findViewById(R.id.search_right_text).performClick();
        // The button does not filter in place. It starts the shop result screen, and the
        // one-character word travels in the keywords extra.
        Intent next = TestHost.nextStarted();
        assertEquals(ShopListSearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("星", next.getStringExtra("keywords"));
        // The started intent is opened by hand, so the result screen runs its own query with that
        // keyword.
        final Activity result = TestHost.open(next);
        assertTrue(TestHost.waitFor(5000, () -> shows(result, "星巴克咖啡")));
    }

    @Test
    public void searchOffersWithSuggestions() throws Exception {
        MainActivity main = Main.start();
        final SearchActivity offers = search(main, 5, main.getString(R.string.preferential_fragment_search_hint));
        assertTrue(TestHost.waitFor(5000, () -> shows(offers, "星巴克新品第二杯半价")));
        ListView offerList = (ListView) offers.findViewById(R.id.search_list);
        // A tap on row 0 opens that offer's details with its pid, which is 1501 for the first
        // suggestion listed.
        offerList.performItemClick(offerList.getChildAt(0), 0, 0);
        Intent offer = TestHost.nextStarted();
        assertEquals(PreferentialDetailsActivityV3.class.getName(), offer.getComponent().getClassName());
        assertEquals(1501, offer.getIntExtra("pid", 0));
        ((EditText) offers.findViewById(R.id.new_edit)).setText("星巴克");
        offers.findViewById(R.id.search_right_text).performClick();
        Intent promotions = TestHost.nextStarted();
        assertEquals(PromotionListSearchActivity.class.getName(), promotions.getComponent().getClassName());
        final Activity result = TestHost.open(promotions);
        assertTrue(TestHost.waitFor(5000, () -> shows(result, "星巴克新品第二杯半价")));
        // The request to MALL_PROMOTION_LIST must carry n= with the typed word. On failure the
        // message prints every request made.
        assertTrue(Main.requests().toString(), Main.requests().stream().anyMatch(r -> r.contains("/MALL_PROMOTION_LIST?") && r.contains("n=星巴克")));
        // The result must leave out an offer whose title lacks the word, which shows the list is
        // filtered by the keyword rather than returned whole.
        assertFalse(TestHost.texts(result).toString(), shows(result, "优衣库夏季新品满300减50"));
    }

    @Test
    public void searchFoodWithSuggestions() throws Exception {
        MainActivity main = Main.start();
        final SearchActivity food = search(main, 1, "搜索餐厅");
        assertTrue(TestHost.waitFor(5000, () -> shows(food, "鼎泰丰")));
        ((EditText) food.findViewById(R.id.new_edit)).setText("海");
        // Typing alone, with no button press, narrows the list to one row. The ListView is looked
        // up anew on each poll.
        assertTrue(TestHost.waitFor(5000, () -> ((ListView) food.findViewById(R.id.search_list)).getCount() == 1));
        ListView list = (ListView) food.findViewById(R.id.search_list);
        // The short idle lets the list lay out its rows before getChildAt(0) is read.
        TestHost.idle(300);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent shop = TestHost.nextStarted();
        assertEquals(ShopDetailsActivityV5.class.getName(), shop.getComponent().getClassName());
        // The first row of the narrowed list is shop 603, passed on as sid.
        assertEquals(603, shop.getIntExtra("sid", 0));
        // The button press after a row tap still searches with the text left in the box.
        food.findViewById(R.id.search_right_text).performClick();
        Intent result = TestHost.nextStarted();
        assertEquals(FoodListSearchActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("海", result.getStringExtra("keywords"));
    }

    @Test
    public void foodSuggestionWithACommaInItsName() throws Exception {
        MainActivity main = Main.start();
        final SearchActivity food = search(main, 1, "搜索餐厅");
        assertTrue(TestHost.waitFor(5000, () -> shows(food, "鼎泰丰")));
        ((EditText) food.findViewById(R.id.new_edit)).setText("湘");
        // This character must bring back two suggestions, one of whose names holds a comma.
        // Finding both whole names shows the comma did not split a name in two.
        assertTrue(TestHost.waitFor(5000, () -> ((ListView) food.findViewById(R.id.search_list)).getCount() == 2));
        TestHost.idle(300);
        assertTrue(TestHost.texts(food).toString(), shows(food, "湘,鄂情") && shows(food, "湘菜馆"));
    }

    @Test
    public void emptyWordSendsNoSearch() throws Exception {
        MainActivity main = Main.start();
        SearchActivity search = search(main, 2, null);
        ((EditText) search.findViewById(R.id.new_edit)).setText("");
        TestHost.idle(500);
        ShadowLog.clear();
        search.findViewById(R.id.search_right_text).performClick();
        TestHost.idle(500);
        // An empty word must only show the search_activity_input toast: no next screen starts, the
        // search screen stays open and no request is sent.
        assertEquals(main.getString(R.string.search_activity_input), ShadowToast.getTextOfLatestToast());
        assertNull(TestHost.nextStarted());
        assertFalse(search.isFinishing());
        assertTrue(Main.requests().toString(), Main.requests().isEmpty());
    }

    @Test
    public void voiceSearchTypesAndSearchesWhatIsHeard() throws Exception {
        MainActivity main = Main.start();
        final SearchActivity food = search(main, 1, "搜索餐厅");
        assertTrue(TestHost.waitFor(5000, () -> shows(food, "鼎泰丰")));
        // The voice button opens the recognizer dialog, and feedResult delivers the result as
        // final through its true argument. The fed JSON holds two word entries, the second a
        // punctuation mark.
        food.findViewById(R.id.new_voice).performClick();
        RecognizerDialog.feedResult("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"海\"}]},"
                + "{\"cw\":[{\"w\":\"。\"}]}]}", true);
        // The box must hold only the first word, so the punctuation entry is not typed.
        assertEquals("海", ((EditText) food.findViewById(R.id.new_edit)).getText().toString());
        // The heard word then drives the same suggestion filtering as typing, down to one row.
        assertTrue(TestHost.waitFor(5000, () -> ((ListView) food.findViewById(R.id.search_list)).getCount() == 1));
        assertTrue(TestHost.texts(food).toString(), shows(food, "海底捞火锅"));
    }
}
