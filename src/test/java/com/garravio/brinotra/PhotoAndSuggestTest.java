/*
 * Drives two screens from their real entry points and checks what they show and return. The photo
 * test builds a JSON list of two photos under the test server's root and asks DownImage to show it
 * from the second. It then pages the viewer and reads its texts. The suggestion test opens
 * SuggestActivity with its extras, types a prefix, picks the offered name and checks the result
 * handed back.
 */
package com.garravio.brinotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garravio.brinotra.more.Main;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J13 the photo viewer (DownImage.viewPhotos → LookImgActivityV2) and J14 the community-name suggestion box (SuggestActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAndSuggestTest {

    @Test
    public void photoViewerPagesThroughPhotosWithTheirNames() throws Exception {
        MainActivity main = Main.start();
        // Removing the trailing "lapp/" from the app URL leaves the server root, so both image
        // URLs sit under its web/img path.
        String root = Constant.APP_LAPP_URL.replaceAll("lapp/$", "");
        JSONArray photos = new JSONArray("[{\"url\":\"" + root + "web/img/a.png\",\"name\":\"一楼大厅\",\"details\":\"中庭\"},"
                + "{\"url\":\"" + root + "web/img/b.png\",\"name\":\"二楼\",\"details\":\"\"}]");
        // Index 1 opens the viewer on the second photo, which the asserts check through the
        // pager's current item and the name 二楼.
        new DownImage(main).viewPhotos(photos, 1);
        // The viewer is not started directly: the intent DownImage asked for is taken from the
        // started-activity queue and opened.
        final LookImgActivityV2 viewer = (LookImgActivityV2) TestHost.open(TestHost.nextStarted());
        ViewPager pager = (ViewPager) findPager(viewer.getWindow().getDecorView());
        assertEquals(1, pager.getCurrentItem());
        // The first argument prints the screen's texts if the wait of up to 3 s fails.
        assertTrue(TestHost.texts(viewer).toString(), TestHost.waitFor(3000, () -> TestHost.texts(viewer).contains("二楼")));
        pager.setCurrentItem(0);
        // A 500 ms idle lets the page change settle before the first photo's name and details are
        // read.
        TestHost.idle(500);
        assertTrue(TestHost.texts(viewer).toString(), TestHost.texts(viewer).contains("一楼大厅"));
        assertTrue(TestHost.texts(viewer).contains("中庭"));
    }

    /**
     * Searches depth first in child order and returns the first ViewPager, or null when the tree
     * has none.
     */
    private static View findPager(View view) {
        if (view instanceof ViewPager) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void communityNameSuggestions() throws Exception {
        MainActivity main = Main.start();
        // the VIP card form's community field opens this screen (VipCardSetting)
        Intent intent = new Intent(main, SuggestActivity.class);
        // The extras set the screen title, the starting text and an id that must come back
        // unchanged in the result.
        intent.putExtra("title", "小区名称");
        intent.putExtra("text", "");
        intent.putExtra("id", 7);
        final SuggestActivity suggest = (SuggestActivity) TestHost.open(intent);
        EditText box = (EditText) suggest.findViewById(R.id.suggest);
        // Only typing is done here; the wait then allows up to 5 s for 阳光新城 to appear.
        box.setText("阳光");
        assertTrue(TestHost.waitFor(5000, () -> TestHost.texts(suggest).contains("阳光新城")));
        // findList accepts suggest_list being either the ListView itself or a group that contains
        // one.
        ListView list = findList(suggest.findViewById(R.id.suggest_list));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Main.texts(list.getChildAt(i)).contains("阳光新城")) {
                // Adding the first visible position turns the child index into an adapter
                // position, since rows are recycled child views.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                break;
            }
        }
        // Picking a suggestion must copy it into the box and hide the list.
        assertEquals("阳光新城", box.getText().toString());
        assertEquals(View.GONE, suggest.findViewById(R.id.suggest_list).getVisibility());
        suggest.findViewById(R.id.new_share).performClick();
        // The new_share tap must set the SUGGEST_RESULT code, put the chosen text under "data" and
        // return the same id, 7.
        assertEquals(SuggestActivity.SUGGEST_RESULT, shadowOf(suggest).getResultCode());
        assertEquals("阳光新城", shadowOf(suggest).getResultIntent().getStringExtra("data"));
        assertEquals(7, shadowOf(suggest).getResultIntent().getIntExtra("id", 0));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
