/*
 * Holds a level's description string and six integers, all set once in the constructor and read
 * only through getters. The class has no setters. levelFromDescription is a static factory that
 * passes its arguments to the constructor unchanged.
 */
package com.prirario.cyberbox.core;

public class Level {

	String initialStatus;
	int w,h,xStart,yStart,xEnd,yEnd;
	
	public String getInitialStatus() {
		return initialStatus;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}

	public int getxStart() {
		return xStart;
	}

	public int getyStart() {
		return yStart;
	}

	public int getxEnd() {
		return xEnd;
	}

	public int getyEnd() {
		return yEnd;
	}

	public Level(String initialStatus,int w,int h,int xStart,int yStart,int xEnd,int yEnd) {
		super();
		this.initialStatus=initialStatus;
		this.w=w;
		this.h=h;
		this.xStart = xStart;
		this.yStart = yStart;
		this.xEnd = xEnd;
		this.yEnd = yEnd;
	}

	/**
	 * The description argument becomes initialStatus as it is, with no parsing.
	 */
	public static Level levelFromDescription(String descr,int w,int h,int xStart,int yStart,int xEnd,int yEnd) {
		return new Level(descr,w, h, xStart, yStart, xEnd, yEnd);
	}	
	
	
}
