/*
 * Integer coordinate pair compared by value. hashCode is 31*x+y, for example (2,3) gives 65, so
 * equal points always hash alike.
 */
package com.prirario.cyberbox.core;

public class Point {

	int x,y;
	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Point point = (Point) o;
		if (x != point.x) return false;
		if (y != point.y) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = x;
		result = 31 * result + y;
		return result;
	}
}
