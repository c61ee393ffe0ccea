/*
 * Gives the tests one way to run the app. It starts one server per JVM and advertises its URL
 * through a system property. It fakes the platform pieces the app expects, namely the bound
 * location service and the motion sensors. It opens the activities the app asks for, follows
 * chains of them, and advances the main looper while other threads deliver replies. The location
 * service is built in boot but only created in a later open, so boot must come before the first
 * open.
 */
package com.garravio.brinotra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivono.sdk.Config.LocationConfig;
import com.brivono.sdk.brinotra.BrinotraLocationService;
import com.garravio.brinotra.stub.StubServer;
import com.rallelio.jzxsj.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app's screens under Robolectric against the mall server stand-in: one server for the JVM,
 * which util.Constant reaches through the system property brinotra.server.
 */
public final class TestHost {

    /**
     * Null until serve starts a server, and again after stopServer; it also stays null when the
     * property was already set before serve first ran.
     */
    private static StubServer server;
    /**
     * Set by boot and cleared by the first open that finds LocationConfig configured, so its
     * onCreate runs at most once per boot.
     */
    private static BrinotraLocationService location;

    private TestHost() {
    }

    /** Starts the server stand-in once for the JVM and points the app at it. */
    public static synchronized void serve() throws Exception {
        // The property doubles as the once-per-JVM flag; later calls leave the running server
        // alone.
        if (System.getProperty("brinotra.server") == null) {
            server = StubServer.start(0);
            System.setProperty("brinotra.server", server.url());
        }
    }

    /** Stops the server stand-in. */
    public static synchronized void stopServer() throws Exception {
        // serve runs first, so a stop before any start still leaves the property naming the port
        // that restartServer will reuse.
        serve();
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Starts the stopped server stand-in again at the same address. */
    public static synchronized void restartServer() throws Exception {
        if (server == null) {
            // The regex keeps the digits between the last colon and the trailing slash, so a URL
            // ending ":41237/" gives port 41237; a URL without that ending is left whole and
            // parseInt throws.
            server = StubServer.start(Integer.parseInt(System.getProperty("brinotra.server").replaceAll(".*:(\\d+)/$", "$1")));
        }
    }

    /**
     * Starts the program as the launcher does: the server stand-in, the location service that the app binds
     * (the system would create it) with the phone's motion sensors, then the launcher activity, following the
     * activities it starts until one stays.
     */
    public static Activity launch() throws Exception {
        boot();
        // setup creates, starts and resumes the launcher activity before following what it starts.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return follow(splash, 6000);
    }

    /** What the launcher has before the first activity: the server stand-in, the location service, the sensors. */
    public static void boot() throws Exception {
        serve();
        Application app = RuntimeEnvironment.getApplication();
        // The service is built but not yet created; open calls its onCreate later.
        location = Robolectric.buildService(BrinotraLocationService.class).get();
        // Any bindService for this intent now receives the service's own binder, as if the system
        // had connected it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BrinotraLocationService.class),
                new ComponentName(app, BrinotraLocationService.class), location.onBind(null));
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registering these four sensor types lets the app find them through SensorManager.
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ORIENTATION,
                Sensor.TYPE_MAGNETIC_FIELD}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
    }

    /** Swipes through the intro pages and taps the enter button of the last one, as a person does. */
    public static Activity passIntro(FristLoginActivity intro) throws Exception {
        for (int i = 0; i < 10; i++) {
            // Each fling goes from x 300 to x 10 at velocity -1000, a leftward swipe; ten are
            // sent, and the button tapped is on whichever page is current afterwards.
            intro.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0),
                    MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0), -1000, 0);
        }
        // A second of idling lets the page animations finish before the current page is read.
        idle(1000);
        View page = ((android.widget.ViewFlipper) intro.findViewById(R.id.frist_view_flipper)).getCurrentView();
        page.findViewById(R.id.button).performClick();
        return follow(intro, 6000);
    }

    /** Lets the main looper run its posted and delayed work for ms of app time while the network answers. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // The loop is bounded by wall-clock time, while each round advances the looper's clock
            // by 100 ms. With rounds of about 10 ms, idle(300) gives up to about 30 rounds,
            // roughly 3 s of looper time. The short real sleep lets other threads post their work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early instead of failing.
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Idles until the condition holds or ms pass; returns whether it held. */
    public static boolean waitFor(long ms, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle(50);
            if (condition.call()) {
                return true;
            }
        }
        // One last check after the deadline means a condition that became true during the final
        // idle still counts; exceptions from the condition propagate.
        return condition.call();
    }

    /** The next activity that the app asked to start, or null. */
    public static Intent nextStarted() {
        // Each call removes the intent it returns from Robolectric's queue, so every started
        // activity is seen once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        // The intent must name its component explicitly, and that class must be an Activity for
        // the unchecked cast to hold.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        if (location != null && LocationConfig.getContext() != null) {
            // The app has configured location: the system creates the service it bound.
            location.onCreate();
            location = null;
        }
        idle(300);
        return activity;
    }

    /** Follows the activities that start one another from the given one, until one stays. */
    public static Activity follow(Activity activity, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        Activity current = activity;
        while (System.currentTimeMillis() < end) {
            idle(200);
            Intent next = nextStarted();
            if (next != null) {
                current = open(next);
                // Each new activity resets the deadline, so ms bounds the wait for each hop, not
                // for the whole chain.
                end = System.currentTimeMillis() + ms;
            } else if (!current.isFinishing()) {
                break;
            }
        }
        return current;
    }

    /** The texts that the screen shows, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Views that are not shown are skipped with all their children, so hidden sections add
        // nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Text is trimmed and blank entries are dropped, so contains checks compare against
            // trimmed text.
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static File png(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1, because a view not yet laid out reports 0 and a bitmap cannot
        // have a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file goes in the working directory's target folder, which is created if needed; an
        // existing file of that name is overwritten.
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
