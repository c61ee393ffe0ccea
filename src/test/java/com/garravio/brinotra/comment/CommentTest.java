/*
 * Drives shop 601's page under Robolectric and checks both sides of its comments: the page shows a
 * comment it fetched, and the comment form refuses a too-short text without sending anything, then
 * accepts a rated text and posts it. shop() is the shared entry point. It starts the app through
 * Shopping, opens the page with the sid extra and waits for the shop name, so each test begins on
 * a page whose data has arrived.
 */
package com.garravio.brinotra.comment;

import static com.garravio.brinotra.shop.Shopping.click;
import static com.garravio.brinotra.shop.Shopping.next;
import static com.garravio.brinotra.shop.Shopping.waitShows;
import static com.garravio.brinotra.shop.Shopping.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RatingBar;

import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.shop.Shopping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Comments on a shop, from the shop's page: reading them and writing one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentTest {

    /**
     * Shopping.start must run before the page opens. The name wait keeps taps and reads from
     * racing the page's first load.
     */
    static ShopDetailsActivityV5 shop() throws Exception {
        Shopping.start();
        ShopDetailsActivityV5 shop = (ShopDetailsActivityV5) TestHost.open(new Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), ShopDetailsActivityV5.class).putExtra("sid", 601));
        waitShows(shop, "星巴克咖啡");
        return shop;
    }

    @Test
    public void readAShopsComments() throws Exception {
        ShopDetailsActivityV5 shop = shop();
        waitShows(shop, "环境很好，服务周到，咖啡味道不错。");
    }

    @Test
    public void writeACommentButNotAnEmptyOne() throws Exception {
        ShopDetailsActivityV5 shop = shop();
        click(shop, R.id.common_footer_details_comment_layout_v2);
        Activity write = next();
        assertEquals(CommentActivityV2.class, write.getClass());
        click(write, R.id.commom_comment_v2_publish);
        waitToast("评论内容不能少于5个字");
        // This is checked before any text is typed, which proves the refusal happens locally and
        // no POST_COMMENT_V2 request goes out.
        assertFalse(Shopping.sent("POST_COMMENT_V2"));

        Shopping.type(write, R.id.common_comment_v2_content, "咖啡很好喝，环境安静。");
        RatingBar stars = (RatingBar) write.findViewById(R.id.common_comment_v2_mallcoolevel);
        // The rating is set on the view directly, so the form reads it at publish time without a
        // touch.
        stars.setRating(4);
        click(write, R.id.commom_comment_v2_publish);
        waitToast("评论成功");
        // The posted comment carries the same sid that shop() put in the page's extras, which ties
        // it to this shop.
        assertTrue(Shopping.lastRequest("POST_COMMENT_V2").contains("sid=601"));
    }
}
