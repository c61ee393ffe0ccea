/*
 * Checks that an SMS arriving through the sms content provider fills the code box of the
 * code-login screen. Inbox is registered under the sms authority and keeps the last inserted body;
 * insert notifies observers of the URI, and query returns that single message. The test builds
 * SMSService and makes binding to it return the service's own binder, then opens
 * CodeLoginActivity. Inserting a message must then reach the screen's code box.
 */
package com.garravio.brinotra.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.more.Main;
import com.garravio.brinotra.user.CodeLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J17 the SMS code filled in from an incoming message: SMSService watches content://sms and hands the code to the screen that bound it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsCodeTest {

    /** The phone's SMS inbox, holding the messages a test delivers. */
    public static class Inbox extends ContentProvider {
        /**
         * The field is static, so it is shared by every Inbox instance and outlives a single test.
         * It holds only the latest body, and null means the inbox is empty.
         */
        static String body;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets this same single row, whatever URI, projection, selection or order
            // it names.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "address", "body"});
            if (body != null) {
                cursor.addRow(new Object[] {1, "106900001234", body});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            body = values.getAsString("body");
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void codeFromIncomingSmsFillsTheCodeBox() throws Exception {
        MainActivity main = Main.start();
        // The provider must be set up before the service and the screen start, so the sms
        // authority resolves when they use it.
        Robolectric.setupContentProvider(Inbox.class, "sms");
        Application app = RuntimeEnvironment.getApplication();
        SMSService service = Robolectric.buildService(SMSService.class).create().get();
        // Robolectric does not bind services on its own. This tells the shadow application to
        // return service.onBind's binder to any bindService with this intent, so the screen gets
        // the live service built above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(main, SMSService.class),
                new ComponentName(app, SMSService.class), service.onBind(null));
        // the login screen's "code login" opens this screen (UserUtil.startCodeLogin)
        CodeLoginActivity login = (CodeLoginActivity) TestHost.open(new Intent(main, CodeLoginActivity.class));

        ContentValues sms = new ContentValues();
        sms.put("body", "【城市广场】您的验证码为482913，5分钟内有效。");
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        TestHost.idle(500);
        assertEquals("482913", ((EditText) login.findViewById(R.id.code)).getText().toString());
    }
}
