/*
 * Holds one map coordinate pair that is set once and never changed.
 */
package com.garvotro.loc.location;

/**
 * 吸附路径上的一个点（地图坐标）
 */
public class PathPoint {
	private float x;
	private float y;

	public PathPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
