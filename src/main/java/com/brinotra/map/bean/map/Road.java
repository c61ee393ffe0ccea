/*
 * Edge between two Nodes with a direction flag; its length is computed once at construction by
 * MapUtil.calcDistance from the endpoints' coordinates and never changes later.
 */
package com.brinotra.map.bean.map;

import com.brinotra.map.MapUtil;

public class Road {
	private Node mNodeStart;
	private Node mNodeEnd;
	private boolean mIsTwoWay = false;
	private float mDistance = 0;

	public Node getNodeStart() {
		return mNodeStart;
	}

	public Node getNodeEnd() {
		return mNodeEnd;
	}

	public Road(Node start, Node end, boolean isTwoWay) {
		mNodeStart = start;
		mNodeEnd = end;
		mIsTwoWay = isTwoWay;

		mDistance = MapUtil.calcDistance(mNodeStart.getX(), mNodeStart.getY(),
				mNodeEnd.getX(), mNodeEnd.getY());

	}

	/**
	 * Returns the other endpoint regardless of direction, or null when node is neither end.
	 */
	public Node getPeer(Node node) {
		Node nodePeer = null;
		if (node.equals(mNodeStart)) {
			nodePeer = mNodeEnd;
		} else if (node.equals(mNodeEnd)) {
			nodePeer = mNodeStart;
		}

		return nodePeer;
	}

	/**
	 * Matches either endpoint by exact coordinates, ignoring direction.
	 */
	public boolean isNode(float x, float y) {
		return ((mNodeEnd.getX() == x && mNodeEnd.getY() == y) || (mNodeStart
				.getX() == x && mNodeStart.getY() == y));
	}

	/**
	 * A one-way road accepts only its end node, a two-way road also its start, e.g. one-way A to B
	 * gives true only for B's coordinates.
	 */
	public boolean isEndNode(float x, float y) {

		boolean bNodeEnd = ((mNodeEnd.getX() == x && mNodeEnd.getY() == y));

		if (mIsTwoWay && !bNodeEnd) {
			bNodeEnd = ((mNodeStart.getX() == x && mNodeStart.getY() == y));
		}

		return bNodeEnd;
	}

	public float getDistance() {
		return mDistance;
	}

	public boolean isTwoWay() {
		return mIsTwoWay;
	}
}
