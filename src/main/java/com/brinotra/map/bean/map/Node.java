/*
 * Graph vertex identified only by its float coordinates and holding its outgoing OneWayRoad edges.
 * Equality, hashing and ordering all depend on x and y alone, so separate Node instances at one
 * point act as the same key in maps and sorted sets.
 */
package com.brinotra.map.bean.map;

import android.graphics.PointF;

import java.util.ArrayList;

public class Node implements Comparable<Node> {
	private float mX;
	private float mY;
	private ArrayList<OneWayRoad> mRoads = new ArrayList<OneWayRoad>(4);

	public Node(float x, float y) {
		mX = x;
		mY = y;
	}

	/**
	 * Removes only the first matching road; addRoadTo keeps at most one per end, so this fully
	 * unlinks nodeEnd.
	 */
	public void removeRoadTo(Node nodeEnd) {
		for (int i = 0; i < mRoads.size(); i++) {
			OneWayRoad r = mRoads.get(i);
			if (r.getNodeEnd().equals(nodeEnd)) {
				mRoads.remove(i);
				break;
			}
		}
	}

	/**
	 * A second road to the same end is ignored even with a different distance, so the first
	 * distance recorded wins.
	 */
	public void addRoadTo(Node nodeEnd, float distance) {
		for (int i = 0; i < mRoads.size(); i++) {
			OneWayRoad r = mRoads.get(i);
			if (r.getNodeEnd().equals(nodeEnd)) {
				return;
			}
		}

		mRoads.add(new OneWayRoad(nodeEnd, distance));
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public ArrayList<OneWayRoad> getRoads() {
		return mRoads;
	}

	public PointF toPoint() {
		PointF p = new PointF(mX, mY);
		return p;
	}

	@Override
	public boolean equals(Object object) {
		boolean bSame = false;

		if (null != object) {
			if (object == this) {
				bSame = true;
			} else {
				if (object instanceof Node) {
					Node node = (Node) object;
					bSame = ((this.mX == node.mX) && (this.mY == node.mY));
				}
			}
		}

		return bSame;
	}

	@Override
	public int hashCode() {
		// XOR makes swapped coordinates collide, e.g. (1,2) and (2,1); equals still tells them
		// apart.
		return Float.valueOf(mX).hashCode() ^ Float.valueOf(mY).hashCode();
	}

	@Override
	public int compareTo(Node another) {
		// Orders by x, then by y, e.g. (1,5) before (2,0).
		int result = Float.compare(mX, another.mX);
		if (0 == result) {
			result = Float.compare(mY, another.mY);
		}

		return result;
	}
}
