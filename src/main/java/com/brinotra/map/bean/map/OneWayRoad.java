/*
 * Directed edge held in a Node's road list, so it stores only the end node and a length.
 */
package com.brinotra.map.bean.map;

public class OneWayRoad {
	private Node mNodeEnd;
	private float mDistance;

	public OneWayRoad(Node nodeEnd, float distance) {
		mNodeEnd = nodeEnd;
		mDistance = distance;
	}

	public float getDistance() {
		return mDistance;
	}

	public Node getNodeEnd() {
		return mNodeEnd;
	}
}
