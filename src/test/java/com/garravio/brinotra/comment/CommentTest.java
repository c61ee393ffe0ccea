/*
 * Drives shop 601's page and its comment screen under Robolectric. The tests check that comments
 * load, that publishing refuses empty content, that a photo can be attached through a captured
 * camera intent, that a failed upload stops the comment, and that a details screen given no
 * comment id closes. Each test reaches the page through shop(), moves between screens with click
 * and next, and reads what reached the server through Shopping.sent and lastRequest.
 * writeWithAPhoto builds on shop(), so the two photo tests share its route to the comment screen.
 */
package com.garravio.brinotra.comment;

import static com.garravio.brinotra.shop.Shopping.click;
import static com.garravio.brinotra.shop.Shopping.next;
import static com.garravio.brinotra.shop.Shopping.waitShows;
import static com.garravio.brinotra.shop.Shopping.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.RatingBar;

import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.shop.Shopping;
import com.garravio.brinotra.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

/** Comments on a shop, from the shop's page: reading them and writing one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentTest {

    /**
     * Shopping.start() runs before the page opens. Waiting for the shop name means callers get a
     * page whose details have already arrived.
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
        // shop() has already waited for the name, so this waits for the comment text itself to
        // appear on the page.
        waitShows(shop, "环境很好，服务周到，咖啡味道不错。");
    }

    @Test
    public void writeACommentButNotAnEmptyOne() throws Exception {
        ShopDetailsActivityV5 shop = shop();
        click(shop, R.id.common_footer_details_comment_layout_v2);
        Activity write = next();
        assertEquals(CommentActivityV2.class, write.getClass());
        // Publishing with no content must be refused on the screen: the toast appears and no
        // POST_COMMENT_V2 request goes out.
        click(write, R.id.commom_comment_v2_publish);
        waitToast("评论内容不能少于5个字");
        assertFalse(Shopping.sent("POST_COMMENT_V2"));

        // Ten characters of content and a four-star rating pass the check, so the second publish
        // is sent and carries sid=601 from the page's intent extra.
        Shopping.type(write, R.id.common_comment_v2_content, "咖啡很好喝，环境安静。");
        RatingBar stars = (RatingBar) write.findViewById(R.id.common_comment_v2_mallcoolevel);
        stars.setRating(4);
        click(write, R.id.commom_comment_v2_publish);
        waitToast("评论成功");
        assertTrue(Shopping.lastRequest("POST_COMMENT_V2").contains("sid=601"));
    }

    /** The comment screen with a photo taken in its first slot. */
    static Activity writeWithAPhoto() throws Exception {
        // External storage must read as mounted before the photo flow runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShopDetailsActivityV5 shop = shop();
        click(shop, R.id.common_footer_details_comment_layout_v2);
        Activity write = next();
        click(write, R.id.common_comment_v2_photoimg_v1);
        // The photo slot opens an item dialog; item 1 starts an image-capture activity for a
        // result.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 拍照
        IntentForResult camera = shadowOf(write).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes its photo to the file the screen named
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Robolectric runs no camera, so the test writes a 300 by 400 JPEG to the EXTRA_OUTPUT
        // path itself. mkdirs is needed because the parent folder may not exist yet.
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Delivering RESULT_OK for the captured intent lets the screen read the file as if the
        // camera had returned it.
        shadowOf(write).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return write;
    }

    @Test
    public void aDeletedCameraPhotoIsNotSent() throws Exception {
        Activity write = writeWithAPhoto();
        // The photo in slot one is deleted before publishing, so the sent request must not contain
        // Width.
        click(write, R.id.common_comment_v2_delimg_v1);

        Shopping.type(write, R.id.common_comment_v2_content, "咖啡很好喝，环境安静。");
        ((RatingBar) write.findViewById(R.id.common_comment_v2_mallcoolevel)).setRating(4);
        click(write, R.id.commom_comment_v2_publish);
        waitToast("评论成功");
        assertFalse(Shopping.lastRequest("POST_COMMENT_V2"), Shopping.lastRequest("POST_COMMENT_V2").contains("Width"));
    }

    @Test
    public void aPhotoThatCannotBeUploadedStopsTheComment() throws Exception {
        Activity write = writeWithAPhoto();
        Shopping.type(write, R.id.common_comment_v2_content, "咖啡很好喝，环境安静。");
        ((RatingBar) write.findViewById(R.id.common_comment_v2_mallcoolevel)).setRating(4);
        // The upload URL is a static field, so it is saved here and restored in finally; without
        // that, later tests would post to the dead port.
        String upload = Constant.BRINOTRA_UPLOAD_ROOT_URL;
        // Binding port 0 and closing the socket at once yields a local port with nothing
        // listening, so the upload connection is refused quickly.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Constant.BRINOTRA_UPLOAD_ROOT_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/upload/";
        try {
            click(write, R.id.commom_comment_v2_publish);
            waitToast("评论提交失败");
        } finally {
            Constant.BRINOTRA_UPLOAD_ROOT_URL = upload;
        }
        // A failed upload must stop before any comment request, and the screen must not be
        // finishing.
        assertFalse(Shopping.sent("POST_COMMENT_V2"));
        assertFalse(write.isFinishing());
    }

    @Test
    public void aCommentWithoutAnIdClosesItsDetails() throws Exception {
        Shopping.start();
        // The first argument, the comment id, is empty. The details screen is expected to finish
        // on its own within the 1.5 s idle.
        CommentInfo info = new CommentInfo("", "601", "星巴克咖啡", "小林", "2024.05.01", "8", "环境很好", false);
        Activity details = TestHost.open(new Intent(RuntimeEnvironment.getApplication(), CommentDetailsActivity.class)
                .putExtra(CommentDetailsActivity.PAR_KEY, info));
        TestHost.idle(1500);
        assertTrue(details.isFinishing());
    }
}
