package com.qualedex.dots;

/**
 * One board cell, column x and row y. A cleared cell holds -1, -1.
 */
public class Coordinates {
	private int x;
	private int y;

	public Coordinates() {
		clear();
	}

	public Coordinates(Coordinates original) {
		x = original.x;
		y = original.y;
	}

	public void set(final int col, final int row) {
		x = col;
		y = row;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void clear() {
		x = -1;
		y = -1;
	}

	public String toString() {
		return String.valueOf(x) + "," + String.valueOf(y);
	}
}
