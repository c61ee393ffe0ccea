/*
 * Path through the graph as a start Node plus an ordered list of OneWayRoads, each leading to the
 * next node. addRoad does not update the total distance; callers set it, and routes sort by it.
 */
package com.brinotra.map.bean.map;

import java.util.ArrayList;

public class Route implements Comparable<Route> {
	private Node mNodeStart;
	private ArrayList<OneWayRoad> mRoads;
	private float mTotalDistance;

	public Route(Node start) {
		mNodeStart = start;
		mRoads = new ArrayList<OneWayRoad>(6);
	}

	/**
	 * Checks the start and every road's end, which together cover each node on the path.
	 */
	public boolean containsNode(Node node) {
		boolean bContains = false;

		if (node.equals(mNodeStart)) {
			bContains = true;

		} else {
			for (OneWayRoad r : mRoads) {
				if (node.equals(r.getNodeEnd())) {
					bContains = true;
					break;
				}
			}
		}

		return bContains;
	}

	public OneWayRoad[] toArray() {
		OneWayRoad[] roads = new OneWayRoad[mRoads.size()];
		roads = mRoads.toArray(roads);
		return roads;
	}

	public ArrayList<OneWayRoad> getRoads() {
		return mRoads;
	}

	public void addRoad(OneWayRoad road) {
		mRoads.add(road);
	}

	public Node getNodeStart() {
		return mNodeStart;
	}

	/**
	 * An empty route ends where it starts.
	 */
	public Node getNodeEnd() {
		Node node = null;
		if (mRoads.size() > 0) {
			OneWayRoad r = mRoads.get(mRoads.size() - 1);
			node = r.getNodeEnd();
		} else {
			node = mNodeStart;
		}

		return node;
	}

	@Override
	public Route clone() {
		Route r = new Route(this.mNodeStart);
		r.mRoads.addAll(this.mRoads);
		r.setTotalDistance(this.mTotalDistance);
		return r;
	}

	@Override
	public int compareTo(Route another) {
		// Shorter routes sort first, e.g. 12.5 before 30.
		return Float.compare(mTotalDistance, another.mTotalDistance);
	}

	public void setTotalDistance(float distance) {
		mTotalDistance = distance;
	}

	public float getTotalDistance() {
		return mTotalDistance;
	}
}
