/*
 * Holds a road network as a list of nodes and a list of roads, builds it from drawn segments,
 * tidies it, and finds and samples routes across it. addRoad with coordinates splits any existing
 * road that the new segment crosses, so each crossing becomes a shared node. The Node-based
 * addRoad and the remove methods keep mRoads and each node's outgoing OneWayRoad entries in step.
 * calcRoute snaps both end points onto the nearest roads and splits those roads at the snapped
 * points for the duration of a Dijkstra search, then restores them. The two calcRoutePoint methods
 * turn the route, or a straight line when there is none, into evenly spaced points with headings.
 */
package com.brinotra.map;

import android.graphics.PointF;

import com.brinotra.map.bean.map.Node;
import com.brinotra.map.bean.map.OneWayRoad;
import com.brinotra.map.bean.map.Road;
import com.brinotra.map.bean.map.Route;
import com.brinotra.map.bean.map.RoutePoint;

import java.util.ArrayList;
import java.util.Collections;

public class MapInfo {
    private final static String TAG = MapInfo.class.getSimpleName();
    /**
     * Every node of the network: coordinate addRoad and trim add to it, removeNode and trim take
     * from it. onDestroy clears it and sets it to null.
     */
    ArrayList<Node> mNodes = null;
    /**
     * Every road; each entry has a matching outgoing OneWayRoad in its start node, and in its end
     * node too when two-way, as kept by addRoad, removeRoad and innerRemoveRoadAt.
     */
    ArrayList<Road> mRoads = null;

    public MapInfo()
    {
        mNodes = new ArrayList<Node>();
        mRoads = new ArrayList<Road>();
    }

    /**
     * Both getters return the live lists themselves, so a caller's changes alter the network.
     */
    public ArrayList<Node> getNodes() { return mNodes; }
    public ArrayList<Road> getRoads() { return mRoads; }

    /**
     * The network counts as present once one road exists; nodes alone do not count.
     */
    public boolean hasSkeleton() { return mRoads.size() >  0; }

    /**
     * 添加一个路段
     */
    public void addRoad(float x1, float y1, float x2, float y2, boolean twoWays) {
        // A zero-length segment is ignored, so no road of distance 0 is attempted.
        if (x1 == x2 && y1 == y2) return;
        Node n1 = null;
        Node n2 = null;
        // Looks up existing nodes with exactly the end points' coordinates, newest first, stopping
        // once both are found; float == means a point off by any rounding is treated as new.
        for (int nL = mNodes.size(); nL > 0; nL--) {
            if (n1 != null && n2 != null) break;
            Node node = mNodes.get(nL -1);
            if (n1 == null && node.getX() ==  x1 && node.getY() == y1) {
                n1 = node;
            }
            else if (n2 == null && node.getX() ==  x2 && node.getY() == y2) {
                n2 = node;
            }
        }
        // When both end points already exist no crossing check runs: they are only linked, unless
        // n1 already has an outgoing road ending at n2. Example: adding (0,0)-(10,0) twice leaves
        // one road.
        if (n1 != null && n2 != null) {
            for (OneWayRoad road : n1.getRoads()) {
                if (road.getNodeEnd().equals(n2)) {
                    //这两个点已经连起来了，不需要干别的什么了
                    return;
                }
            }
            addRoad(n1, n2, twoWays);
            return;
        }
        if (n1 == null) n1 = new Node(x1, y1);
        if (n2 == null) n2 = new Node(x2, y2);
        // Collects the new segment's end points plus every crossing point found below; 5 is only
        // an initial capacity.
        ArrayList<Node> nodesOfNewRoad = new ArrayList<Node>(5);
        nodesOfNewRoad.add(n1);
        nodesOfNewRoad.add(n2);

        // Scans backward so that removing road nL-1 and appending its two halves leaves the roads
        // still to visit at their indices; the appended halves are not tested against the new
        // segment again.
        for (int nL = mRoads.size(); nL > 0; nL--) {
            Road r = mRoads.get(nL -1);
            // calcPoi gives the crossing of the new segment with r, or null when they do not meet.
            PointF ptPoi = calcPoi(x1, y1, x2, y2
                    , r.getNodeStart().getX(), r.getNodeStart().getY()
                    , r.getNodeEnd().getX(), r.getNodeEnd().getY());
            if (ptPoi == null) continue;

            float x = ptPoi.x;
            float y = ptPoi.y;
            Node nPoi = null;
            boolean dividOldRoad = true;
            boolean addPoi = true;
            // A crossing at an end of r reuses that end node: r stays whole and the node is
            // already in mNodes, so neither flag stays set.
            if (r.getNodeStart().getX() == x &&  r.getNodeStart().getY() == y) {
                nPoi = r.getNodeStart();
                dividOldRoad = false;
                addPoi = false;
            }
            else if (r.getNodeEnd().getX() == x &&  r.getNodeEnd().getY() == y) {
                nPoi = r.getNodeEnd();
                dividOldRoad = false;
                addPoi = false;
            }
            // A crossing inside r gets a new node; if a node equal to it under Node.equals is
            // already among the new road's points, that one is reused and not added to mNodes
            // here.
            if (nPoi == null) nPoi = new Node(x, y);
            int n = nodesOfNewRoad.indexOf(nPoi);
            if (n < 0) {
                nodesOfNewRoad.add(nPoi);
            }
            else if (addPoi) {
                addPoi = false;
                nPoi = nodesOfNewRoad.get(n);
            }

            // r is replaced by two roads meeting at nPoi in r's direction; both halves take the
            // new segment's twoWays flag, not r's.
            if (dividOldRoad) {
                //交点在旧路段中间，把旧路段切成两段
                innerRemoveRoadAt(nL-1);
                addRoad(r.getNodeStart(), nPoi, twoWays);
                addRoad(nPoi, r.getNodeEnd(), twoWays);
            }

            if (addPoi) {
                mNodes.add(nPoi);
            }
        }

        // After sorting with Node's natural ordering, each pair of neighbouring entries becomes
        // one piece of the new road.
        Collections.sort(nodesOfNewRoad);

        int i = 0;
        int iSize = nodesOfNewRoad.size() - 1;
        //起点排序后不在最前面时，路段方向反过来
        boolean reverse = !n1.equals(nodesOfNewRoad.get(0));

        // Example: points A(0,0), P(5,0), B(10,0) with n1 = A give A→P and P→B; with n1 = B and A
        // sorted first, reverse gives P→A and B→P, so pieces still run from n1's side.
        while (i < iSize) {
            Node ns = nodesOfNewRoad.get(i++);
            Node ne = nodesOfNewRoad.get(i);
            if (reverse) addRoad(ne, ns, twoWays);
            else addRoad(ns, ne, twoWays);
        }

        // Adds end points and crossing nodes not yet in mNodes; contains matches with Node.equals.
        for (Node n : nodesOfNewRoad) {
            if (!mNodes.contains(n)) {
                mNodes.add(n);
            }
        }

    }

    /**
     * Records the road in mRoads and links n1 to n2 (and n2 to n1 when two-way) only when its
     * length is positive; the Road is returned either way, which calcRoute keeps for later
     * removal.
     */
    Road addRoad(Node n1, Node n2, boolean twoWays) {
        Road road = new Road(n1, n2, twoWays);
        if (road.getDistance() > 0) {
            mRoads.add(road);
            n1.addRoadTo(n2, road.getDistance());
            if (twoWays)
                n2.addRoadTo(n1, road.getDistance());
        }
        return road;
    }

    /**
     * Index-based removal lets the backward loops in addRoad and removeNode drop the current road
     * without a search; links are undone as in removeRoad.
     */
    private void innerRemoveRoadAt(int index) {
        Road r = mRoads.get(index);
        mRoads.remove(index);
        r.getNodeStart().removeRoadTo(r.getNodeEnd());
        if (r.isTwoWay()) {
            r.getNodeEnd().removeRoadTo(r.getNodeStart());
        }
    }

    /**
     * Removes by object, so List.remove matches with Road.equals; the start node loses its entry
     * to the end node, and for a two-way road the end node loses the reverse entry.
     */
    void removeRoad(Road r) {
        mRoads.remove(r);
        r.getNodeStart().removeRoadTo(r.getNodeEnd());
        if (r.isTwoWay()) {
            r.getNodeEnd().removeRoadTo(r.getNodeStart());
        }
    }

    /**
     * Drops every road for which isNode reports n's coordinates, then n itself; the backward loop
     * keeps the remaining indices valid while roads go.
     */
    void removeNode(Node n) {
        for (int nL = mRoads.size(); nL > 0; nL--) {
            Road r = mRoads.get(nL - 1);
            if (r.isNode(n.getX(), n.getY())) {
                innerRemoveRoadAt(nL - 1);
                continue;
            }
        }
        mNodes.remove(n);
    }

    /**
     * With no roads the input point comes back unchanged; otherwise the nearest point on the
     * network.
     */
    public PointF calcProjectedPoint(float x, float y) {
        CalcResult result = innerCalcProjectedPoint(x, y);
        Node n = result.node;
        if (n == null) {
            //不在路上
            return new PointF(x, y);
        }
        return n.toPoint();
    }

    /**
     * 整理路网：删除很短的末端点，去掉几乎共线的中间点，把靠近路段的点并到路段上
     * @return 是否有修改
     */
    public synchronized boolean trim() {
        // Ends no longer than this are removed, and nodes closer than this to a road are moved
        // onto it.
        final float MINIMUM_DISTANCE = 1.0f;
        // Largest turn, in radians, at which a node with two outgoing entries counts as a straight
        // pass.
        final double COLLINEAR_RADIAN = 0.3;
        boolean trimmed = false;
        // With two or fewer nodes nothing is trimmed and false is returned.
        if (mNodes.size() > 2) {
            for (int nL = mNodes.size(); nL > 0; nL--) {
                Node n = mNodes.get(nL - 1);
                // First pass: a node with one outgoing entry of length at most MINIMUM_DISTANCE is
                // removed; a node with no outgoing entries is kept, since the inner loop finds
                // nothing to flag.
                if (n.getRoads().size() < 2) {
                    boolean doRemove = false;
                    for (OneWayRoad r : n.getRoads()) {
                        if (r.getDistance() > MINIMUM_DISTANCE) {
                            continue;
                        }
                        doRemove = true;
                        break;
                    }

                    if (!doRemove) continue;
                    removeNode(n);
                    trimmed = true;
                }
            }
            //去掉两条路几乎共线的中间点，两条路合成一条
            for (int nL = mNodes.size(); nL > 0; nL--) {
                Node n = mNodes.get(nL - 1);
                if (n.getRoads().size() != 2) continue;
                Node n1 = n.getRoads().get(0).getNodeEnd();
                Node n2 = n.getRoads().get(1).getNodeEnd();
                if (calcAtanLines(n.getX(), n.getY(), n1.getX(), n1.getY(), n2.getX(), n2.getY()) > COLLINEAR_RADIAN)
                    continue;
                removeNode(n);
                // The merged road is always two-way, whatever the removed roads were.
                addRoad(n1, n2, true);
                trimmed = true;
            }

            // Third pass: the nearest road that does not end at the node and lies closer than
            // MINIMUM_DISTANCE is chosen; roadsWithNode collects the roads ending at the node so
            // they can be rerouted.
            for (int nL = mNodes.size(); nL > 0; nL--) {
                Node n = mNodes.get(nL - 1);
                ArrayList<Road> roadsWithNode = new ArrayList<Road>();
                float x = n.getX();
                float y = n.getY();
                float dm = MINIMUM_DISTANCE;
                Road r = null;
                float x2 = 0;
                float y2 = 0;
                for (Road road : getRoads()) {
                    if (road.isNode(x, y)) {
                        roadsWithNode.add(road);
                    }
                    else {
                        PointF pt = new PointF();
                        float d = MapUtil.calcDistance(x, y, road.getNodeStart().getX(), road.getNodeStart().getY()
                                , road.getNodeEnd().getX(), road.getNodeEnd().getY(), pt);
                        if (d < dm) {
                            dm = d;
                            r = road;
                            x2 = pt.x;
                            y2 = pt.y;
                        }
                    }
                }
                if (r != null) {
                    Node nProjected;
                    // The nearest point is the node itself, so n lies on r: r is split at n and n
                    // stays.
                    if (n.getX() == x2 && n.getY() == y2) {
                        nProjected = n;
                        removeRoad(r);
                        addRoad(r.getNodeStart(), nProjected, r.isTwoWay());
                        addRoad(nProjected, r.getNodeEnd(), r.isTwoWay());
                    }
                    else {
                        // Otherwise n moves to the projected point: an end node of r is reused, or
                        // a new node splits r and joins mNodes; each road ending at n is then
                        // re-created to end there instead, and n leaves mNodes.
                        if (r.getNodeStart().getX() == x2 && r.getNodeStart().getY() == y2) {
                            nProjected = r.getNodeStart();
                        } else if (r.getNodeEnd().getX() == x2 && r.getNodeEnd().getY() == y2) {
                            nProjected = r.getNodeEnd();
                        } else {
                            nProjected = new Node(x2, y2);
                            removeRoad(r);
                            addRoad(r.getNodeStart(), nProjected, r.isTwoWay());
                            addRoad(nProjected, r.getNodeEnd(), r.isTwoWay());
                            mNodes.add(nProjected);
                        }

                        for (Road road : roadsWithNode) {
                            removeRoad(road);
                            if (road.getNodeStart().equals(n)) {
                                addRoad(nProjected, road.getNodeEnd(), road.isTwoWay());
                            }
                            else {
                                addRoad(road.getNodeStart(), nProjected, road.isTwoWay());
                            }
                        }
                        mNodes.remove(n);
                    }
                }
            }


            for (int nL = getRoads().size(); nL > 0; nL--) {
                final Road r = mRoads.get(nL - 1);
                for (int nL2 = nL - 1; nL2 > 0; nL2--) {
                    Road r2 = mRoads.get(nL2 - 1);
                    if (r2.isTwoWay() != r.isTwoWay()) continue;
                    if (r.getNodeStart().equals(r2.getNodeStart()) && r.getNodeEnd().equals(r2.getNodeEnd())) {
                        mRoads.get(nL - 1);
                        break;
                    }
                    if (r.getNodeEnd().equals(r2.getNodeStart()) && r.getNodeStart().equals(r2.getNodeEnd())) {
                        mRoads.get(nL - 1);
                        break;
                    }
                }
            }
        }

        return trimmed;
    }

    /**
     * 计算到路网最近的点，以及所在的路及节点；
     * @return n==null表示没有路网，r表示所在的路，n表示所在的点；code为1表示点不在已有节点上
     */
    synchronized CalcResult innerCalcProjectedPoint(float x, float y) {
        // code stays -1, with node and road null, when there are no roads.
        CalcResult result = new CalcResult();
        result.code = -1;
        if (!hasSkeleton()) {
            return result;
        }
        //在有路网之后检查才是有效的
            //在路网上找一个距离最短的点
            float dm = Float.MAX_VALUE;
            Road r = null;
            float px = x;
            float py = y;
            // Only a strictly smaller distance replaces the best road, so ties keep the earlier
            // road; a distance of 0 ends the scan since nothing can be closer.
            for (Road road : mRoads) {
                PointF pt = new PointF();
                final float d = MapUtil.calcDistance(x, y, road.getNodeStart().getX(), road.getNodeStart().getY()
                        , road.getNodeEnd().getX(), road.getNodeEnd().getY(), pt);
                if (d >= dm) continue;
                dm = d;
                r = road;
                px = pt.x;
                py = pt.y;
                if (d <= 0) break;
            }
        Node n = null;
        // The snapped point reuses an end node of r only on an exact coordinate match; otherwise a
        // new Node is made that is neither in mNodes nor linked, and code 1 tells calcRoute to
        // splice it in.
        if (r.getNodeStart().getX() == px &&  r.getNodeStart().getY() == py) n = r.getNodeStart();
        else if (r.getNodeEnd().getX() == px &&  r.getNodeEnd().getY() == py) n = r.getNodeEnd();
        result.road = r;
        if (n == null) {
            n = new Node(px, py);
            result.code = 1;
        }
        else
            result.code = 0;
        result.node = n;
        return result;

    }

    /**
     * Returns null with no roads; otherwise the route between the snapped points, or null when
     * Dijkstra cannot reach the end along road directions.
     */
    public synchronized Route calcRoute(float x1, float y1, float x2, float y2) {
        Route route;
        if (!hasSkeleton()) {
            //没有路网
            return null;
        }
        // Roads made by the temporary splits, removed again after the search.
        ArrayList<Road> roadsAdded = new ArrayList<Road>(4);
        CalcResult result1 = innerCalcProjectedPoint(x1, y1);
        Road r1 = result1.road;
        Node n1 = result1.node;
        CalcResult result2 = innerCalcProjectedPoint(x2, y2);
        Road r2 = result2.road;
        Node n2 = result2.node;

        // The same Road object or the same node is found for both points, so no graph search runs;
        // the route is one straight leg from n1 to n2, even when that road is one-way.
        if (r1 == r2 || n1.equals(n2)) {
            //起点与终点在同一条路上
            route = new Route(n1);
            route.setTotalDistance(MapUtil.calcDistance(n1.getX(), n1.getY(), n2.getX(), n2.getY()));
            route.addRoad(new OneWayRoad(n2, route.getTotalDistance()));
            return route;
        }
        // An off-node start is spliced into its road as two halves, both two-way, so the search
        // can start there; the original road is removed meanwhile.
        if (result1.code == 1)
        {
            //点不在路上，要切成两条
            removeRoad(r1);
            roadsAdded.add(addRoad(r1.getNodeStart(), n1, true));
            roadsAdded.add(addRoad(n1, r1.getNodeEnd(), true));
        }

        // Same for the end; r1 and r2 differ here because the same-road case has already returned.
        if (result2.code == 1)
        {
            removeRoad(r2);
            roadsAdded.add(addRoad(r2.getNodeStart(), n2, true));
            roadsAdded.add(addRoad(n2, r2.getNodeEnd(), true));
        }

        // Dijkstra follows outgoing road entries from n1 until it takes a route ending at a node
        // equal to n2.
        route = Dijkstra(n1, n2);

        //恢复原来的路网
        if (result1.code == 1) {
            // Each split road is re-created as a new Road appended to mRoads with its original
            // direction flag, so mRoads order changes after such a call.
            addRoad(r1.getNodeStart(), r1.getNodeEnd(), r1.isTwoWay());
        }
        if (result2.code == 1) {
            addRoad(r2.getNodeStart(), r2.getNodeEnd(), r2.isTwoWay());
        }

        // Unlinks every temporary half, which leaves the snapped nodes with no links in the
        // network.
        for (Road r : roadsAdded) {
            removeRoad(r);
        }

        return route;
    }

    /**
     * Returns steps + 1 points with headings, spaced equally by distance from start to end: along
     * the route when there is one, else on the straight line. steps below 1 is raised to 1.
     */
    public synchronized RoutePoint[] calcRoutePointBySteps(float x1, float y1, float x2, float y2, int steps) {
        final Route route = calcRoute(x1, y1, x2, y2);

        if (steps < 1) steps = 1;
        RoutePoint[] points = new RoutePoint[steps + 1];
        // Without a route the straight line is cut into equal parts sharing one heading. Example:
        // (0,0) to (10,0) with steps 2 gives (0,0), (5,0), (10,0).
        if (route == null) {
            final float direction = MapUtil.calcAngle(x1, y1, x2, y2);
            float dx = (x2 - x1) / steps;
            float dy = (y2 - y1) / steps;
            for (int i = 0; i < steps; i++) {
                RoutePoint rp = new RoutePoint();
                rp.setPointF(x1 + i * dx, y1 + i * dy);
                rp.setDirection(direction);
                points[i] = rp;
            }
            RoutePoint rp = new RoutePoint();
            rp.setPointF(x2, y2);
            rp.setDirection(direction);
            points[steps] = rp;
        }
        else {
            // PieceLength is the spacing and leftLength how far the next point still lies ahead of
            // ptBeg. Example: total 10 over 4 steps gives spacing 2.5.
            float PieceLength = route.getTotalDistance() / steps;
            float leftLength = PieceLength;
            int k = 1;
            // The first point is the route start heading to the first road's end; the last is the
            // final road's end heading from the previous road's end, or from the start when there
            // is one road.
            PointF ptBeg = route.getNodeStart().toPoint();
            OneWayRoad r = route.getRoads().get(0);
            RoutePoint rp = new RoutePoint();
            rp.setPointF(ptBeg);
            rp.setDirection(MapUtil.calcAngle(ptBeg.x, ptBeg.y, r.getNodeEnd().getX(), r.getNodeEnd().getY()));
            points[0] = rp;
            final int nLen = route.getRoads().size();
            if (nLen > 1) {
                ptBeg = route.getRoads().get(nLen - 2).getNodeEnd().toPoint();
            }
            OneWayRoad r2 = route.getRoads().get(nLen - 1);
            RoutePoint rp2 = new RoutePoint();
            rp2.setPointF(r2.getNodeEnd().toPoint());
            rp2.setDirection(MapUtil.calcAngle(ptBeg.x, ptBeg.y, r2.getNodeEnd().getX(), r2.getNodeEnd().getY()));
            points[steps] = rp2;

            // The walk restarts at the route start to fill points 1 to steps - 1; k stops below
            // steps so the preset last point is never overwritten.
            ptBeg = route.getNodeStart().toPoint();

            for (int i = 0; i < route.getRoads().size() && k < steps; i++) {
                OneWayRoad road = route.getRoads().get(i);
                //每段长度
                float lenRoad = road.getDistance();
                // A road shorter than the remaining gap only shrinks the gap. Example: gap 2.5 and
                // roads of 1 and 4: after the first the gap is 1.5, and the second gets a point
                // 1.5 along it.
                if (leftLength > lenRoad) {
                    leftLength -= lenRoad;
                    ptBeg = road.getNodeEnd().toPoint();
                }
                else if (leftLength == lenRoad) {
                    RoutePoint rp3 = new RoutePoint();
                    rp3.setDirection(MapUtil.calcAngle(ptBeg.x, ptBeg.y, road.getNodeEnd().getX(), road.getNodeEnd().getY()));
                    ptBeg = road.getNodeEnd().toPoint();
                    rp3.setPointF(ptBeg);
                    points[k++] = rp3;
                    leftLength = PieceLength;
                }
                else {
                    // Points are placed every leftLength along this road until it runs out.
                    // Continuing the example: the road of 4 gets points at 1.5 and 4.0, leaving 0,
                    // so the gap stays 2.5 for the next road.
                    Node end = road.getNodeEnd();
                    float leftLenOfRoad = lenRoad;
                    float direction = MapUtil.calcAngle(ptBeg.x, ptBeg.y, end.getX(), end.getY());
                    do {
                        //求出本段上的下一个点
                        final RoutePoint rp3 = new RoutePoint();
                        rp3.setDirection(direction);
                        ptBeg = calcPointOfLine(ptBeg.x, ptBeg.y, end.getX(), end.getY(), leftLength);
                        rp3.setPointF(ptBeg);
                        points[k++] = rp3;
                        leftLenOfRoad -= leftLength;
                        leftLength = PieceLength;

                    }
                    while (leftLenOfRoad >= leftLength && k < steps);
                    // Spacing minus the unused tail of this road is the distance still needed on
                    // the following roads.
                    leftLength -= leftLenOfRoad;
                    ptBeg = end.toPoint();
                }
            }

        }

        return points;
    }

    /**
     * Same walk as calcRoutePointBySteps with spacing stepLen and ceil(length / stepLen) pieces;
     * stepLen of 0 or less gives one piece, so only the two ends are placed.
     */
    public synchronized RoutePoint[] calcRoutePointByLength(float x1, float y1, float x2, float y2, float stepLen) {
        final Route route = calcRoute(x1, y1, x2, y2);

        RoutePoint[] points = null;
        if (route == null) {
            final float direction = MapUtil.calcAngle(x1, y1, x2, y2);

            float len = MapUtil.calcDistance(x1, y1, x2, y2);
            int n = 1;
            // Example: length 10 with stepLen 3 gives n = 4 and points at 0, 2.5, 5, 7.5, 10, so
            // straight-line spacing shrinks to fit; coinciding points give n = 0 and an array
            // holding only the end point.
            if (stepLen > 0) n = (int) Math.ceil(len / stepLen);
            float dx = (x2 - x1) / n;
            float dy = (y2 - y1) / n;
            points = new RoutePoint[n + 1];
            for (int i = 0; i < n; i++) {
                final RoutePoint rp = new RoutePoint();
                rp.setPointF(x1 + i * dx, y1 + i * dy);
                rp.setDirection(direction);
                points[i] = rp;
            }
            RoutePoint rp = new RoutePoint();
            rp.setPointF(x2, y2);
            rp.setDirection(direction);
            points[n] = rp;
        }
        else {
            int n = 1;
            // On a route the spacing stays stepLen, so the last gap can be shorter. Example: total
            // 10, stepLen 3 gives n = 4, points at 3, 6 and 9 along the route, then the end.
            if (stepLen > 0) n = (int) Math.ceil(route.getTotalDistance() / stepLen);
            points = new RoutePoint[n + 1];
            float leftLength = stepLen;
            int k = 1;
            PointF ptBeg = route.getNodeStart().toPoint();
            OneWayRoad r = route.getRoads().get(0);
            RoutePoint rp = new RoutePoint();
            rp.setPointF(ptBeg);
            rp.setDirection(MapUtil.calcAngle(ptBeg.x, ptBeg.y, r.getNodeEnd().getX(), r.getNodeEnd().getY()));
            points[0] = rp;
            final int nLen = route.getRoads().size();
            if (nLen > 1) {
                ptBeg = route.getRoads().get(nLen - 2).getNodeEnd().toPoint();
            }
            OneWayRoad r2 = route.getRoads().get(nLen - 1);
            RoutePoint rp2 = new RoutePoint();
            rp2.setPointF(r2.getNodeEnd().toPoint());
            rp2.setDirection(MapUtil.calcAngle(ptBeg.x, ptBeg.y, r2.getNodeEnd().getX(), r2.getNodeEnd().getY()));
            points[n] = rp2;

            ptBeg = route.getNodeStart().toPoint();

            for (int i = 0; i < route.getRoads().size() && k < n; i++) {
                OneWayRoad road = route.getRoads().get(i);
                //每段长度
                float lenRoad = road.getDistance();
                //如果本段不够一个距离，就不出点
                if (leftLength > lenRoad) {
                    leftLength -= lenRoad;
                    ptBeg = road.getNodeEnd().toPoint();
                }
                else if (leftLength == lenRoad) {
                    RoutePoint rp3 = new RoutePoint();
                    rp3.setDirection(MapUtil.calcAngle(ptBeg.x, ptBeg.y, road.getNodeEnd().getX(), road.getNodeEnd().getY()));
                    ptBeg = road.getNodeEnd().toPoint();
                    rp3.setPointF(ptBeg);
                    points[k++] = rp3;
                    leftLength = stepLen;
                }
                else {
                    Node end = road.getNodeEnd();
                    float leftLenOfRoad = lenRoad;
                    float direction = MapUtil.calcAngle(ptBeg.x, ptBeg.y, end.getX(), end.getY());
                    do {
                        //求出本段上的下一个点
                        final RoutePoint rp3 = new RoutePoint();
                        rp3.setDirection(direction);
                        ptBeg = calcPointOfLine(ptBeg.x, ptBeg.y, end.getX(), end.getY(), leftLength);
                        rp3.setPointF(ptBeg);
                        points[k++] = rp3;
                        leftLenOfRoad -= leftLength;
                        leftLength = stepLen;

                    }
                    while (leftLenOfRoad >= leftLength && k < n);
                    leftLength -= leftLenOfRoad;
                    ptBeg = end.toPoint();
                }
            }
        }

        return points;
    }

    /**
     * Point at the given distance from (x1,y1) toward (x2,y2); a distance beyond the segment lands
     * past (x2,y2), and a zero-length segment returns the start. Example: (0,0) toward (10,0) at 4
     * gives (4,0).
     */
    static PointF calcPointOfLine(float x1, float y1, float x2, float y2, float distance) {
        float len = MapUtil.calcDistance(x1, y1, x2, y2);
        if (len == 0) return new PointF(x1, y1);
        float x = x1 + (x2 - x1) * distance / len;
        float y = y1 + (y2 - y1) * distance / len;
        return new PointF(x, y);
    }

    /**
     * Returns where segment (x1,y1)-(x2,y2) meets segment (x3,y3)-(x4,y4), or null; boxes that do
     * not overlap are rejected at once, and calcLineArgs returns null for a vertical segment.
     */
    public static PointF calcPoi(float x1, float y1, float x2, float y2
            , float x3, float y3, float x4, float y4) {
        float xmin1 = x1;
        float xmax1 = x2;
        if (x1 > x2) {
            xmin1 = x2;
            xmax1 = x1;
        }
        float ymin1 = y1;
        float ymax1 = y2;
        if (y1 > y2) {
            ymin1 = y2;
            ymax1 = y1;
        }

        float xmin2 = x3;
        float xmax2 = x4;
        if (x3 > x4) {
            xmin2 = x4;
            xmax2 = x3;
        }
        float ymin2 = y3;
        float ymax2 = y4;
        if (y3 > y4) {
            ymin2 = y4;
            ymax2 = y3;
        }

        if ((xmin1 > xmax2) || (xmax1 < xmin2) || (ymin1 > ymax2) || (ymax1 < ymin2))
            return null;

        LineArgs la1 = calcLineArgs(x1, y1, x2, y2);
        LineArgs la2 = calcLineArgs(x3, y3, x4, y4);

        float x,y;
        if (la1==null){
            if (la2==null){//两条直线都与Y平行
                // Both vertical: the box test has already made x1 equal x3, so only y ranges are
                // compared, and segment 1's lower end wins if it lies in segment 2.
                if (ymin1 >= ymin2 && ymin1 <= ymax2)
                {
                    x = x1;
                    y = ymin1;
                }
                else if (ymax1 >= ymin2 && ymax1 <= ymax2)
                {
                    x = x1;
                    y = ymax1;
                }
                else
                    return null;

                return new PointF(x,y);
            }
            else{//直线1与Y平行
                // Segment 1 vertical: segment 2's line is evaluated at x1, then checked against
                // both boxes below.
                x=x1;
                y=la2.k*x+la2.yo;
            }
        }else{
            if (la2 == null) {	//直线2与Y平行
                x = x3;
                y = la1.k * x + la1.yo;
            }
            else{//两条直线都不与Y平行
                // Equal slopes with different intercepts are parallel lines and return null. Equal
                // intercepts mean the lines overlap, and an endpoint of segment 1 that lies inside
                // segment 2's x and y ranges is returned.
                if(la1.k==la2.k){
                    if(la1.yo==la2.yo){
                        //直线1与2重叠,取中间区域的一个公共点
                        if(y1>=ymin2 && y1<=ymax2 && x1>=xmin2 && x1<=xmax2){
                            x = x1;
                            y = y1;
                        }
                        else if(y2>=ymin2 && y2<=ymax2 && x2>=xmin2 && x2<=xmax2){
                            x = x2;
                            y = y2;
                        }
                        else{
                            return null;
                        }
                        return new PointF(x, y);
                    }else{
                        return null;
                    }
                }
                // Crossing of y = k1·x + b1 and y = k2·x + b2. Example: y = x and y = -x + 2 give
                // x = (0 - 2)/(-1 - 1) = 1 and y = 1.
                x=(la1.yo-la2.yo)/(la2.k-la1.k);
                y=la1.k*x+la1.yo;
            }
        }

        // A line crossing outside either segment's box is not a segment crossing.
        if ((x>= xmin1)&&(x<= xmax1)&&(x>= xmin2)&&(x<= xmax2)&&(y>= ymin1)
                &&(y<= ymax1)&&(y>= ymin2)&&(y<= ymax2))
            return new PointF(x, y);
        return null;
    }

    /**
     * Line y = k·x + yo, with yo the y-intercept.
     */
    public static class LineArgs {
        public float yo;
        public float k;
    }
    /**
     * Example: (0,1) to (2,5) gives k = 2 and yo = (2·1 - 0·5)/2 = 1.
     */
    public static LineArgs calcLineArgs(float x1, float y1, float x2, float y2) {
        if(x2 == x1) return null;
        LineArgs la = new LineArgs();
        la.k = (y2-y1)/(x2-x1);
        la.yo =(x2*y1-x1*y2) / (x2-x1);
        return la;
    }

    /**
     * Direction in radians from Math.atan2; a zero-length vector yields 0.
     */
    public static double calcAtanLine(float x1, float y1, float x2, float y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double dTan;
        if (dx == 0 && dy == 0)
            dTan = 0;
        else
            dTan = Math.atan2(dy, dx);

        return dTan;
    }

    public static double calcAtanLines(float x0, float y0, float x1, float y1, float x2, float y2) {
        // This compares the direction into x0 with the direction out of it, then folds the result
        // into [0, π]. A straight pass gives 0, and a sharp turn back gives a value near π.
        double turn = Math.abs(calcAtanLine(x1, y1, x0, y0) - calcAtanLine(x0, y0, x2, y2));
        // Example: directions 3 and -3 differ by 6, which folds to 2π - 6 ≈ 0.28, a near-straight
        // pass.
        if (turn > Math.PI) {
            turn = 2 * Math.PI - turn;
        }
        return turn;

    }

    /*
     * 从n1出发逐步扩展路线，每次取总距离最短的路线，到达n2时返回；找不到返回null
     */
    public static Route Dijkstra(final Node n1, final Node n2) {
        // Every partial route waits in routes, sorted with Collections.sort so Route's ordering
        // picks the next one to extend; a route never revisits a node it already contains, which
        // keeps the search finite.
        Route routeStart = new Route(n1);
        ArrayList<Route> routes = new ArrayList<Route>(n1.getRoads().size());
        routes.add(routeStart);
        Route r;
        while (routes.size() > 0) {
            r = routes.get(0);
            Node nEnd = r.getNodeEnd();
            // The goal is tested when a route is taken from the front, not when it is created; n1
            // equal to n2 returns the empty start route.
            if (nEnd.equals(n2)) {
                return r;
            }
            boolean sortNeed = false;
            int nOldCount = routes.size();
            // Each outgoing entry to a new node yields a copy of r one road longer, with that
            // road's length added to the total.
            for (OneWayRoad rNew : nEnd.getRoads()) {
                if (!r.containsNode(rNew.getNodeEnd())) {
                    Route r2 = r.clone();
                    r2.addRoad(rNew);
                    r2.setTotalDistance(r2.getTotalDistance() + rNew.getDistance());
                    routes.add(r2);
                }
            }
            sortNeed = nOldCount < routes.size();

            // The expanded route is still at index 0 because new routes were appended behind it.
            routes.remove(0);

            // Sorting only after appending suffices, since removing the front leaves the rest in
            // order.
            if (sortNeed) Collections.sort(routes);
        }
        return null;
    }

    /**
     * After this getNodes and getRoads return null.
     */
    public void onDestroy() {
        if (mNodes != null) {
            mNodes.clear();
            mNodes = null;
        }
        if (mRoads != null) {
            mRoads.clear();
            mRoads = null;
        }
    }

    /**
     * Result of innerCalcProjectedPoint: code -1 means no roads, 0 means node is an existing end
     * of road, 1 means node is a new unlinked point on road.
     */
    public static class CalcResult {
        public int code;
        public Node node;
        public Road road;
    }

}
