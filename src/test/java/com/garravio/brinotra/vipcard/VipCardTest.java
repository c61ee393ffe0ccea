package com.garravio.brinotra.vipcard;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipCardTest {

    static MainActivity vipTab(String token) throws Exception {
        TestHost.serve();
        Application app = RuntimeEnvironment.getApplication();
        UserData.setUserUID(app, token.replaceAll("\\D", ""));
        UserData.setUserToken(app, token);
        MainActivity main = (MainActivity) TestHost.passIntro((FristLoginActivity) TestHost.launch());
        TestHost.idle(1000);
        ViewGroup lin = (ViewGroup) main.findViewById(R.id.lin);
        for (int i = 0; i < lin.getChildCount(); i++) {
            View item = lin.getChildAt(i);
            if (new JSONObject(item.getTag().toString()).optInt("t") == 7) {
                item.performClick();
            }
        }
        TestHost.idle(1500);
        return main;
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = vipTab("t2_test_10001");
        System.out.println("TEXTS " + TestHost.texts(main));
        TestHost.png(main, "vip_home");
    }
}
