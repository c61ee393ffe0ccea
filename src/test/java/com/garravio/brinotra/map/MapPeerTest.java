package com.garravio.brinotra.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.widget.TextView;

import com.brinotra.map.MapView;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.location.SingleLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/**
 * Companions on the map (SHLF_GET_PEER_LOC_LIST): a companion is drawn with its marker at its position. Nothing in the
 * app starts MapPeerActivity, so the test opens it with its plain Intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapPeerTest {

    /** The colour that the map shows just above a map point (markers stand on their point). */
    static int shownAbove(MapView view, Bitmap drawn, float x, float y) {
        Point p = view.mapPointToScreen(new PointF(x, y));
        return drawn.getPixel(p.x, p.y - 6);
    }

    static int colourOf(Activity activity, int drawable) {
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), drawable);
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    // Rule: every companion shows with its own marker, also once my own position is fixed (drawn apart).
    @Test
    public void companionsShowWithTheirMarkers() throws Exception {
        Activity home = MapTest.home();
        final Activity peers = TestHost.open(new Intent(home, MapPeerActivity.class));
        final MapView view = MapTest.mapView(peers);
        final Field coordinate = SingleLocation.class.getDeclaredField("coordinate");
        coordinate.setAccessible(true);
        final SingleLocation single = SingleLocation.getInstance(peers);
        assertTrue("my position is fixed", MapTest.feedBeaconsUntil(10000, new int[] {2, 3, 4}, new int[] {-80, -75, -59},
                30000, () -> coordinate.get(single) != null)); // near (170, 60) on GF
        assertTrue(TestHost.waitFor(8000, () -> view.isMapReady()));
        TestHost.idle(1000);
        Bitmap drawn = MapTest.drawn(view);
        TestHost.png(peers, "map_peers");
        assertEquals("first companion at (60, 60)", colourOf(peers, R.drawable.ic_peer_blue), shownAbove(view, drawn, 60, 60));
        assertEquals("second companion at (130, 62)", colourOf(peers, R.drawable.ic_peer_red), shownAbove(view, drawn, 130, 62));
    }

    // Rule: the companions map is no point picker: it opens following my position (the mall has indoor location).
    @Test
    public void companionsMapFollowsMyPositionOnOpen() throws Exception {
        Activity home = MapTest.home();
        Activity peers = TestHost.open(new Intent(home, MapPeerActivity.class));
        TestHost.idle(1000);
        assertEquals("停止跟随", ((TextView) peers.findViewById(R.id.map_follow_text)).getText().toString());
    }
}
