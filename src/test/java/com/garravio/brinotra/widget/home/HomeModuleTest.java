package com.garravio.brinotra.widget.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeModuleTest {

    @Test
    public void dump() throws Exception {
        Activity screen = TestHost.launch();
        if (screen instanceof FristLoginActivity) {
            screen = TestHost.passIntro((FristLoginActivity) screen);
        }
        TestHost.idle(3000);
        dump(screen.getWindow().getDecorView(), "");
        TestHost.png(screen, "home");
    }

    private static void dump(View v, String ind) {
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "" + v.getId(); } catch (Exception e) { id = "" + v.getId(); }
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight()
                + (v.getVisibility() != View.VISIBLE ? " VIS=" + v.getVisibility() : "")
                + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "")
                + (v instanceof android.widget.ImageView ? " d=" + ((android.widget.ImageView) v).getDrawable() : ""));
        if (v instanceof ViewGroup && v.getVisibility() != View.GONE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
        }
    }
}
