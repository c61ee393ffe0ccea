/*
 * Tests that SVGParser turns a floor drawing into areas. Only shapes with an id become areas, in
 * document order and including those inside a group. Each keeps its outline as a Path, its
 * data-type mapped to Poi.TPoiType, and its data-name. Outlines are checked by rasterising them
 * into a Region and probing points on both sides of each edge.
 */
package com.brinotra.map.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Region;

import com.brinotra.map.bean.Poi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** A floor's SVG, as the map server sends it: every shape with an id becomes an area with its outline and type. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SVGParserTest {

    /** Whether the area's outline covers the map point. */
    static boolean inside(Area area, int x, int y) {
        Region region = new Region();
        // The 1000 by 1000 clip bounds the region, so any point outside it counts as outside every
        // area.
        region.setPath(area.getPath(), new Region(0, 0, 1000, 1000));
        return region.contains(x, y);
    }

    @Test
    public void keepsEachAreasIdOutlineAndType() throws Exception {
        // The path spans x 65 to 115 and y 10 to 46. The polygon cuts its lower left corner along
        // the line from (140, 46) to (120, 30). The circle's bounds span 164 to 190 by 79 to 105.
        SVG svg = SVGParser.getSVGFromString("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200\" height=\"120\">"
                + "<rect x=\"0\" y=\"0\" width=\"200\" height=\"120\" fill=\"#eeeeee\"/>"
                + "<g fill=\"#f9d9a8\"><path id=\"a102\" data-type=\"merchant\" d=\"M65 10 h50 v36 h-50 z\"/>"
                + "<polygon id=\"a103\" data-type=\"merchant\" points=\"120,10 190,10 190,46 140,46 120,30\"/></g>"
                + "<circle id=\"f103\" data-type=\"service\" data-name=\"服务台\" cx=\"177\" cy=\"92\" r=\"13\"/>"
                + "<rect id=\"x1\" data-type=\"fountain\" x=\"10\" y=\"74\" width=\"20\" height=\"20\"/></svg>");

        assertEquals(200, svg.getBounds().width(), 0.01);
        List<Area> areas = svg.getAreas();
        assertEquals(4, areas.size()); // the unnamed background is no area
        // Areas come back in document order, so the two grouped shapes precede the circle and the
        // rectangle.
        Area shop = areas.get(0), cut = areas.get(1), desk = areas.get(2), other = areas.get(3);
        assertEquals("a102", shop.getId());
        assertEquals(Poi.TPoiType.merchant, shop.getType());
        assertTrue(inside(shop, 90, 28));
        // x 120 lies 5 past the path's right edge at 115.
        assertFalse(inside(shop, 120, 28));
        assertTrue("the polygon keeps its cut corner", inside(cut, 180, 40));
        // On the cut edge at x 122, y is 30 + 16 × 2 / 20 = 31.6, so (122, 44) lies below that
        // edge and outside.
        assertFalse(inside(cut, 122, 44));
        assertEquals("f103", desk.getId());
        assertEquals(Poi.TPoiType.service, desk.getType());
        assertEquals("服务台", desk.getName());
        assertTrue(inside(desk, 177, 100));
        // (166, 82) is 11 left of and 10 above the centre, about 14.9 away and beyond the radius
        // 13, while (177, 100) is only 8 below it.
        assertFalse(inside(desk, 166, 82)); // inside the bounds, outside the circle
        assertEquals("an unknown type is none", Poi.TPoiType.none, other.getType());
    }
}
