/*
 * Tests whether a longitude/latitude point lies inside a fixed closed outline. The private
 * constructor turns consecutive BORDER entries into scaled edges once, and W hands out that shared
 * instance. for_ walks every edge and returns true at once for a point on an edge. Otherwise it
 * sums signed upward and downward crossings into a winding number, with if_ supplying a 1.0E-8
 * tolerance to every sign test.
 */
package com.baidu.location.b;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Point-in-polygon test against a coarse border outline (longitude/latitude pairs),
 * using the winding number on coordinates scaled by 100000.
 */
public class h implements f {

	// A point: x (longitude), y (latitude)
	class a {
		double x = 0.0;
		double y = 0.0;

		a(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

	// A segment from point start to point end
	class b {
		a start;
		a end;

		b(a start, a end) {
			this.start = start;
			this.end = end;
		}

		// Cross product of (end - start) and (point - start)
		double cross(a point) {
			// Both vectors start at start, so a positive result means point is left of the
			// direction start to end, and zero means collinear.
			a vs = new a(end.x - start.x, end.y - start.y);
			a ps = new a(point.x - start.x, point.y - start.y);
			return vs.x * ps.y - ps.x * vs.y;
		}

		// Whether the point lies on this segment
		boolean contains(a point) {
			// Collinearity alone is not enough: the bounding-box checks keep a point on the
			// extended line but past either end from counting as on the segment.
			if ((if_(cross(point)) == 0)
					&& (point.x < Math.max(start.x, end.x) + 1.0E-008D)
					&& (point.x > Math.min(start.x, end.x) - 1.0E-008D)
					&& (point.y < Math.max(start.y, end.y) + 1.0E-008D)
					&& (point.y > Math.min(start.y, end.y) - 1.0E-008D)) {
				return true;
			}

			return false;
		}
	}

	/**
	 * The last entry repeats the first, which closes the ring, so the constructor can join each
	 * entry to the next without wrapping around.
	 */
	private static final double[][] BORDER = {{120.0618433387417, 52.99310228080341},
			{114.4030602114635, 47.79652316426919}, {119.3643163114595, 47.0727538006688},
			{111.7970645774334, 45.24511711870672}, {104.9683464256928, 41.86250415619769},
			{97.59908065334047, 43.22977087596662}, {90.17261155579693, 47.84045461669},
			{87.0887631003547, 49.35214107249469}, {83.03712288618132, 47.19159646925913},
			{72.99264485060895, 39.20573694893438}, {78.45303593116243, 31.72421462055291},
			{85.9177987174293, 27.93063907621388}, {92.09912961486889, 27.71669293109786},
			{95.27333193620382, 28.98784762533811}, {98.44114544032976, 27.28076394915907},
			{97.50681546607404, 24.71427385929992}, {97.52260341956044, 23.71326829445317},
			{100.0708944887605, 21.1767365339876}, {101.9206763604854, 21.13303015980818},
			{105.2746400703396, 23.11902125989214}, {107.2643282303716, 21.45413888071461},
			{108.3761342632019, 17.31459516935326}, {113.0483020881062, 16.81442875978696},
			{122.2284167146931, 21.66374045582697}, {123.9556508773411, 35.66412873804383},
			{124.2746994608336, 39.77355430531934}, {130.842836734007, 42.33514430285174},
			{132.9368688827846, 44.59499883995769}, {135.3461562047301, 48.60080399436555},
			{131.7265723825281, 48.00330291274656}, {124.4850194031389, 54.244770450984},
			{120.0618433387417, 52.99310228080341}};
	private static h instance = null;
	private LinkedList edges = null;

	private h() {
		edges = new LinkedList();
		int len = BORDER.length;
		// Stops at len - 1 because edge i uses entries i and i + 1; for example 120.0618433387417
		// scales to 12006184.33387417.
		for (int i = 0; i < len - 1; i++)
			edges.add(new b(new a(BORDER[i][0] * 100000.0D,
					BORDER[i][1] * 100000.0D), new a(
					BORDER[(i + 1)][0] * 100000.0D, BORDER[(i + 1)][1] * 100000.0D)));
	}

	/**
	 * Built on the first call and returned unchanged afterwards.
	 */
	public static h W() {
		if (instance == null) {
			instance = new h();
		}
		return instance;
	}

	public boolean for_(double longitude, double latitude) {
		int wn = 0;

		try {
			a point = new a(longitude * 100000.0D, latitude * 100000.0D);

			Iterator iterator = edges.iterator();
			while (iterator.hasNext()) {
				b s = (b) iterator.next();
				if (s.contains(point)) {
					return true;
				}
				// The cross-product sign and each endpoint's height relative to the point decide
				// crossings; using <= at one end and > at the other counts a vertex shared by two
				// edges once.
				int k = if_(s.cross(point));
				int _y1 = if_(s.start.y - point.y);
				int _y2 = if_(s.end.y - point.y);
				// An upward edge with the point on its left adds one and a downward edge with the
				// point on its right subtracts one, so a point outside nets zero.
				if ((k > 0) && (_y1 <= 0) && (_y2 > 0)) {
					wn++;
				}
				if ((k < 0) && (_y2 <= 0) && (_y1 > 0))
					wn--;
			}
		} catch (Exception e) {
			// Any exception during the walk is reported as inside.
			return true;
		}

		return wn != 0;
	}

	/**
	 * Maps to -1, 0 or 1; both 5.0E-9 and -5.0E-9 give 0, while 2.0E-8 gives 1.
	 */
	int if_(double value) {
		if (value < -1.0E-008D) {
			return -1;
		}

		if (value > 1.0E-008D) {
			return 1;
		}

		return 0;
	}
}
