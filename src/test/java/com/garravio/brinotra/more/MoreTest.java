package com.garravio.brinotra.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.ChangeApiData;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.language.LanguageControl;
import com.garravio.brinotra.language.LanguageSettingActivity;
import com.garravio.brinotra.mall.MallQAActivity;
import com.garravio.brinotra.message.MessageActivity;
import com.garravio.brinotra.update.UpdateAppService;
import com.garravio.brinotra.widget.MyEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J5 the More tab, J7 share the app, J8 language, J9 update: from the program's start through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreTest {

    /**
     * Set by more(); the login, mall and language calls in the tests use it, so every test calls
     * more() before touching it.
     */
    private MainActivity main;

    /**
     * Returns the More page only once the "版本更新" row shows its text, so the rows that later
     * lookups and taps rely on are already filled.
     */
    private View more() throws Exception {
        main = Main.start();
        Main.tab(main, 5);
        final View page = main.findViewById(R.id.main_more);
        assertTrue(TestHost.waitFor(5000, () -> Main.texts(page).contains("版本更新")));
        return page;
    }

    @Test
    public void moreTabShowsRowsAndBadgesAndOpensMessages() throws Exception {
        View page = more();
        List<String> texts = Main.texts(page);
        assertTrue(texts.toString(), texts.contains("更多"));
        assertTrue(texts.toString(), texts.contains("通知公告"));
        assertTrue(texts.toString(), texts.contains("2")); // GET_MORE unc: unread messages
        // The test logs in only after the badge check, so the badge is read while logged out.
        Main.login(main);
        page.findViewById(R.id.more_notice_layout_v2).performClick();
        Intent next = TestHost.nextStarted();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void feedbackRowOpensTheQuestions() throws Exception {
        View page = more();
        Main.login(main);
        page.findViewById(R.id.more_feedback_layout_v2).performClick();
        Intent next = TestHost.nextStarted();
        assertNotNull(next);
        assertEquals(MallQAActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void environmentSwitchAfterFourTitleTaps() throws Exception {
        View page = more();
        MallData.setMid(main, "66");
        View title = page.findViewById(R.id.text);
        // Four taps on the page title open the environment list as the latest dialog.
        for (int i = 0; i < 4; i++) {
            title.performClick();
        }
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(list);
        shadowOf(list).clickOnItem(1); // 测试
        // Picking an environment opens a second dialog for the host name, which is now the latest
        // dialog.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((MyEditText) edit.findViewById(R.id.edit)).setText("brinotra-test");
        edit.findViewById(R.id.ok).performClick();
        assertTrue(TestHost.waitFor(5000, () -> "切换成功请重启app".equals(ShadowToast.getTextOfLatestToast())));
        // Picking item 1 and confirming leaves "1" as the stored API choice, alongside the restart
        // toast.
        assertEquals("1", ChangeApiData.getChangeApi(main));
    }

    @Test
    public void shareTheAppShowsQrCodeAndShares() throws Exception {
        View page = more();
        page.findViewById(R.id.more_share_layout_v2).performClick();
        // The share screen is not started for the test, so the test opens it from the intent the
        // tap started.
        final ShareAppAcitivity_v2 share = (ShareAppAcitivity_v2) TestHost.open(TestHost.nextStarted());
        final ImageView code = (ImageView) share.findViewById(R.id.shareapp_code_v2);
        // The QR code is set some time after the screen opens, so the test waits for a drawable
        // rather than checking at once.
        assertTrue(TestHost.waitFor(5000, () -> code.getDrawable() != null));
        assertTrue(TestHost.texts(share).contains(share.getString(R.string.share_app_activity_v2_share_app_to_friends)));
        assertTrue(share.findViewById(R.id.shareapp_sms_v2).hasOnClickListeners());
    }

    @Test
    public void languageSettingTurnsTheTextsEnglishAndBack() throws Exception {
        View page = more();
        page.findViewById(R.id.new_share).performClick(); // the header's 语言设置 (is_open_language_setting 1)
        Intent open = TestHost.nextStarted();
        LanguageSettingActivity setting = (LanguageSettingActivity) TestHost.open(open);
        setting.findViewById(R.id.english_check_img).performClick();
        assertTrue(TestHost.texts(setting).toString(), TestHost.texts(setting).contains("Language"));
        setting.findViewById(R.id.new_back).performClick();
        // Tapping the English check and then back stores "2" as the language, read back here
        // through a new LanguageControl.
        assertEquals("2", new LanguageControl(main).getLanguage());
        // The setting screen's result reaches the main screen only through this call; the
        // following idle gives the tab time to redraw its texts in the new language.
        shadowOf(main).receiveResult(open, shadowOf(setting).getResultCode(), null);
        TestHost.idle(1500);
        final View english = main.findViewById(R.id.main_more);
        assertTrue(TestHost.waitFor(5000, () -> Main.texts(english).contains("Updates")));
        assertTrue(Main.texts(english).toString(), Main.texts(english).containsAll(java.util.Arrays.asList("More", "Notices", "Language")));
        TestHost.png(main, "more-english");

        english.findViewById(R.id.new_share).performClick(); // back to Chinese
        open = TestHost.nextStarted();
        // The way back to Chinese repeats the same steps, so the second half also checks that the
        // language can be switched more than once.
        setting = (LanguageSettingActivity) TestHost.open(open);
        setting.findViewById(R.id.chinese_check_img).performClick();
        setting.findViewById(R.id.new_back).performClick();
        shadowOf(main).receiveResult(open, shadowOf(setting).getResultCode(), null);
        TestHost.idle(1500);
        final View chinese = main.findViewById(R.id.main_more);
        assertTrue(TestHost.waitFor(5000, () -> Main.texts(chinese).containsAll(java.util.Arrays.asList("更多", "版本更新", "语言设置"))));
        TestHost.png(main, "more-chinese");
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloads() throws Exception {
        View page = more();
        page.findViewById(R.id.more_version_layout_v2).performClick();
        assertTrue(TestHost.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Main.texts(dialog.getWindow().getDecorView()).toString(),
                Main.texts(dialog.getWindow().getDecorView()).contains("1. 新增消息中心批量删除\n2. 修复已知问题"));
        assertEquals(main.getString(R.string.more_adapter_new_version),
                ((TextView) page.findViewById(R.id.more_version_content_v2)).getText().toString());
        dialog.findViewById(R.id.update_update).performClick();
        Intent service;
        // Other services may be started before the update service, so the loop skips started
        // intents until it reaches UpdateAppService.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!UpdateAppService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric does not run started services by itself, so the test builds the service and
        // runs one start command. That command is expected to queue the APK download with
        // DownloadManager, whose first request is checked next.
        Robolectric.buildService(UpdateAppService.class, service).create().startCommand(0, 1);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertTrue(request.getUri().toString(), request.getUri().toString().endsWith("web/download/brinotra-1.1.0.apk"));
    }

    @Test
    public void olderVersionOffersNoUpdate() throws Exception {
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // The installed version code is set before the app starts; at 3 it is above the server's
        // v=2, so the check must report the newest version.
        installed.versionCode = 3; // UPDATE_APP answers v=2
        View page = more();
        page.findViewById(R.id.more_version_layout_v2).performClick();
        final String newest = main.getString(R.string.more_adapter_newest_version);
        assertTrue(TestHost.waitFor(5000, () -> newest.equals(
                ((TextView) page.findViewById(R.id.more_version_content_v2)).getText().toString())));
        assertEquals(main.getString(R.string.update_helper_current_version_new), ShadowToast.getTextOfLatestToast());
        // A dialog may have been created and then dismissed, so the test fails only if an update
        // dialog is still showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
