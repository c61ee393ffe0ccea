/*
 * Opens the app's start screen against the test host and checks the home page: the banner slides,
 * the template item names read from the assets, the groupon and sale pictures, and the tab icons.
 * Pictures are found by walking the decor view for NetworkImageView instances whose url contains a
 * file name. The asset files are JSON arrays, and mall picks the entry with mid 12 out of each
 * one. The second test stores a banner answer with no picture list before start, and checks that
 * the home screen still opens and later fills its banner.
 */
package com.garravio.brinotra.widget.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.android.volley.toolbox.NetworkImageView;
import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.more.Main;
import com.garravio.brinotra.data.PromotionsData;
import com.garravio.brinotra.widget.areaPicker.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen's home page: banner (SCROLL_PICS_v2), template items (assets Module.json), groupon and sale
 * (GROUPON_AND_PRODUCT) and the tab bar (assets Tab.json), as the program shows them after the intro.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeModuleTest {

    @Test
    public void homeShowsBannerTemplateItemsGrouponAndTabs() throws Exception {
        Activity screen = TestHost.launch();
        // A first launch can stop on the intro screen; passIntro gets past it to the main screen.
        if (screen instanceof FristLoginActivity) {
            screen = TestHost.passIntro((FristLoginActivity) screen);
        }
        final Activity home = screen;
        assertTrue(home instanceof MainActivity);
        // The second banner picture showing up marks the answer as applied; the checks below
        // depend on it.
        assertTrue(TestHost.waitFor(5000, () -> images(home, "banner2.png").size() == 1));
        TestHost.png(home, "home");

        // Banner: one slide a picture of the answer, its image from the answer's url.
        ViewFlipper slides = (ViewFlipper) home.findViewById(R.id.view_flipper);
        // Two slides, and exactly one image view each for banner1 and banner2, so no picture is
        // duplicated.
        assertEquals(2, slides.getChildCount());
        assertEquals(1, images(home, "banner1.png").size());

        // Template items: the names of mall 12 in Module.json, in order.
        JSONArray items = mall(FileUtil.readAssets(home, "Module.json")).optJSONArray("d");
        List<String> texts = TestHost.texts(home);
        int from = 0;
        for (int i = 0; i < items.length(); i++) {
            // The search starts after the previous match, so names must appear in the asset's
            // order, with other texts allowed between them. For example, with from at 0 and a
            // match at 5, from becomes 6 and the next name is searched from index 6 on.
            int at = texts.subList(from, texts.size()).indexOf(items.optJSONObject(i).optString("n"));
            assertTrue(items.optJSONObject(i).optString("n"), at >= 0);
            from += at + 1;
        }

        // Groupon and sale: both pictures of the answer.
        assertEquals(1, images(home, "groupon.png").size());
        assertEquals(1, images(home, "product.png").size());

        // Tab bar: one tab a Tab.json entry, each showing its icon (a drawable id in "url").
        JSONArray tabs = mall(FileUtil.readAssets(home, "Tab.json")).optJSONArray("d");
        // The tab row is the lin view inside home_tab, with one child for each Tab.json entry.
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.home_tab).findViewById(R.id.lin);
        assertEquals(tabs.length(), bar.getChildCount());
        for (int i = 0; i < tabs.length(); i++) {
            // Each icon is looked up by a view id equal to its index, 0 to n-1.
            NetworkImageView icon = (NetworkImageView) bar.findViewById(i);
            assertTrue(icon.isShown() && icon.getWidth() > 0);
            // This fails if the icon has no drawable or the drawable is not a BitmapDrawable, and
            // passes only if the bitmap is set.
            assertNotNull("tab " + i + " icon", ((BitmapDrawable) icon.getDrawable()).getBitmap());
        }
    }

    @Test
    public void aKeptBannerAnswerWithoutPicturesStillOpensTheHome() throws Exception {
        // The last banner answer of mall 12 had no pictures ({"m":1} without "d"), and the app kept it.
        PromotionsData.setPromotionsData(RuntimeEnvironment.getApplication(), "[{\"m\":1,\"mid\":12}]");
        // The stored answer has m 1 and mid 12 but no d array, and it is in place before the main
        // screen starts.
        final Activity home = Main.start();
        assertTrue(home instanceof MainActivity);
        // The fresh answer then fills the banner.
        assertTrue(TestHost.waitFor(5000, () -> images(home, "banner2.png").size() == 1));
    }

    /**
     * Returns the first entry whose mid reads as 12; optString turns the number 12 into the string
     * as well, so both forms match.
     */
    private static JSONObject mall(String json) throws Exception {
        JSONArray all = new JSONArray(json);
        for (int i = 0; i < all.length(); i++) {
            if ("12".equals(all.optJSONObject(i).optString("mid"))) {
                return all.optJSONObject(i);
            }
        }
        // A missing entry fails as an assertion here instead of as a null pointer later.
        throw new AssertionError("no entry for mall 12");
    }

    /** The network images of the screen whose url names the given file. */
    private static List<NetworkImageView> images(Activity activity, String file) {
        List<NetworkImageView> out = new ArrayList<NetworkImageView>();
        collect(activity.getWindow().getDecorView(), file, out);
        return out;
    }

    private static void collect(View view, String file, List<NetworkImageView> out) {
        if (view instanceof NetworkImageView) {
            String url = ((NetworkImageView) view).getImageURL();
            // Matches on the slash plus the name, so banner1.png does not also match a name like
            // xbanner1.png. A null url, meaning no image has been set yet, is skipped.
            if (url != null && url.contains("/" + file)) {
                out.add((NetworkImageView) view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), file, out);
            }
        }
    }
}
