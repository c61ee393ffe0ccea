/*
 * Holds a fill color, a border color and a border width for drawing, all given to the constructor
 * and changeable afterwards through setters.
 */
package com.jalbemex.common.style;

public class DrawStyle {

	public DrawStyle(int colorfill,int colorborder,float widthboder){
		this.colorfill = colorfill;
		this.colorborder = colorborder;
		this.widthborder = widthboder;
	}
	
	/**
	 * These -1 initializers run before the sole constructor's body, which always overwrites them,
	 * so they never survive construction.
	 */
	private int colorfill=-1;
	private int colorborder = -1;
	private float widthborder = -1;
	
	public int getColorfill() {
		return colorfill;
	}

	public void setColorfill(int colorfill) {
		this.colorfill = colorfill;
	}

	public int getColorborder() {
		return colorborder;
	}

	public void setColorborder(int colorborder) {
		this.colorborder = colorborder;
	}

	public float getWidthborder() {
		return widthborder;
	}

	public void setWidthborder(float widthborder) {
		this.widthborder = widthborder;
	}
}
