/*
 * Opens the mall games screen over the map home. It checks that the screen lists games with their
 * date ranges, that tapping a row opens the game's web page, and that a failed load offers a retry
 * that fills the list. find() walks the view tree depth-first for a TextView whose text equals the
 * given string. It returns the first match in child order, or null when none matches.
 */
package com.garravio.brinotra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.map.MapTest;
import com.garravio.brinotra.widget.LoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The mall's games (GAME_LIST) and a game opened from the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallGameTest {

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsTheGamesAndOpensOne() throws Exception {
        Activity home = MapTest.home();
        final Activity games = TestHost.open(new Intent(home, MallGameActivity.class));
        // The first game name marks the end of the asynchronous load; the other texts are then
        // read once.
        assertTrue(TestHost.waitFor(3000, () -> TestHost.texts(games).contains("幸运大转盘")));
        List<String> texts = TestHost.texts(games);
        assertTrue(texts.contains("刮刮乐"));
        assertTrue(texts.contains("2026.12.01~2027.01.31"));
        TestHost.png(games, "mall_games");

        View row = find(games.getWindow().getDecorView(), "幸运大转盘");
        // The matched TextView sits inside its row, so parents are climbed until the first view
        // whose tag is a String, which is the view given the click.
        while (!(row.getTag() instanceof String)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent game = TestHost.nextStarted();
        assertEquals("com.garravio.brinotra.webview.NewWebViewActivity", game.getComponent().getClassName());
        // The url extra ends with the game's id, 31, which shows the tapped row opened its own
        // game.
        assertTrue(game.getStringExtra("url").endsWith("lapp/Game/Wheel?id=31"));
    }

    @Test
    public void aFailedLoadOffersARetry() throws Exception {
        Activity home = MapTest.home();
        // The server is down only while the screen opens and its failed view appears. The finally
        // block restarts it even when the wait fails, so the retry and later tests can reach it.
        TestHost.stopServer();
        final Activity games;
        final LoadingView loading;
        try {
            games = TestHost.open(new Intent(home, MallGameActivity.class));
            loading = (LoadingView) games.findViewById(R.id.loadingpage);
            assertTrue("no retry after a failed load", TestHost.waitFor(4000, () -> loading.loadfailedView.isShown()));
        } finally {
            TestHost.restartServer();
        }
        // With the server back, tapping the failed view must reload and fill the list.
        loading.loadfailedView.performClick();
        assertTrue(TestHost.waitFor(3000, () -> TestHost.texts(games).contains("幸运大转盘")));
    }
}
