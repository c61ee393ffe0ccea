/*
 * Runs the same launch that TestHost drives in SplashActivityTest but asserts nothing. It passes
 * the intro only when the first screen is FristLoginActivity, then prints the final screen's class
 * name, each of its texts and the image path.
 */
package com.rallelio.jzxsj;

import android.app.Activity;

import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): opens the launcher activity against the mall-server stand-in, follows the
 * activities it starts until one stays (passing the first run's intro pages), prints that screen's texts and
 * writes target/start.png. Not part of the test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Activity screen = TestHost.launch();
        if (screen instanceof FristLoginActivity) {
            screen = TestHost.passIntro((FristLoginActivity) screen);
        }
        // The wait gives the final screen time to fill before its texts and image are taken.
        TestHost.idle(3000);
        System.out.println("== " + screen.getClass().getName());
        for (String text : TestHost.texts(screen)) {
            System.out.println(text);
        }
        System.out.println("== " + TestHost.png(screen, "start").getAbsolutePath());
    }
}
