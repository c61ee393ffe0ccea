/*
 * Plain data holder for one path segment: an id, an angle in radians, start and end link ids, and
 * start and end vertex coordinates. Setters store the array references and getters return them as
 * they are, so a caller that changes a returned array changes this Path. toString prints the
 * contents of each array.
 */
package com.garvotro.loc.location;

import java.util.Arrays;

public class Path {

	private int id;
	private double radian; // 弧度
	private int[] iLink; // 起点link
	private int[] jLink; // 终点link
	private float[] iVertex; // 起点坐标
	private float[] jVertex; // 终点坐标
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public double getRadian() {
		return radian;
	}
	public void setRadian(double radian) {
		this.radian = radian;
	}
	public int[] getiLink() {
		return iLink;
	}
	public void setiLink(int[] iLink) {
		this.iLink = iLink;
	}
	public int[] getjLink() {
		return jLink;
	}
	public void setjLink(int[] jLink) {
		this.jLink = jLink;
	}
	public float[] getiVertex() {
		return iVertex;
	}
	public void setiVertex(float[] iVertex) {
		this.iVertex = iVertex;
	}
	public float[] getjVertex() {
		return jVertex;
	}
	public void setjVertex(float[] jVertex) {
		this.jVertex = jVertex;
	}
	@Override
	public String toString() {
		return "Path [id=" + id + ", radian=" + radian + ", iLink=" + Arrays.toString(iLink) + ", jLink="
				+ Arrays.toString(jLink) + ", iVertex=" + Arrays.toString(iVertex) + ", jVertex="
				+ Arrays.toString(jVertex) + "]";
	}

	
}
