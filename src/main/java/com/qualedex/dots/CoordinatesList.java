/*
 * Keeps an ordered list of grid coordinates in a fixed array sized for every cell of the largest
 * board. Only the first numberOfElements slots are in use. Slots are allocated once and then
 * overwritten in place, never replaced.
 */
package com.qualedex.dots;

public class CoordinatesList {

	private final int MAX_ELEMENTS = GameConstants.MAX_COLUMNS * GameConstants.MAX_ROWS;
	Coordinates[] elements;
	private int numberOfElements = 0;

	public CoordinatesList() {
		elements = new Coordinates[MAX_ELEMENTS];
		for (int i = 0; i < MAX_ELEMENTS; i++) {
			elements[i] = new Coordinates();
		}
	}

	/**
	 * Copies the count and builds a new Coordinates from every slot of the original, unused slots
	 * included.
	 */
	public CoordinatesList(CoordinatesList original) {
		numberOfElements = original.numberOfElements;
		elements = new Coordinates[MAX_ELEMENTS];
		for (int i = 0; i < MAX_ELEMENTS; i++) {
			elements[i] = new Coordinates(original.elements[i]);
		}
	}
	
	public void clearList() {
		numberOfElements = 0;
		for (int i = 1; i < MAX_ELEMENTS; i++) {
			elements[i].clear();
		}
	}

	public boolean contains(final int col, final int row) {
		for (int i = 0; i < numberOfElements; i++) {
			if (elements[i].getX() == col && elements[i].getY() == row) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With toTop, the used entries are shifted one slot up, starting from the end, before the new
	 * one goes into slot 0; for example, [A,B] plus C gives [C,A,B]. There is no bounds check, so
	 * adding beyond MAX_ELEMENTS throws ArrayIndexOutOfBoundsException.
	 */
	public void addCoordinates(final int col, final int row, final boolean toTop) {
		if (!toTop) {
			elements[numberOfElements].set(col, row);
			numberOfElements++;
		} else {
			for (int i = numberOfElements; i > 0; i--) {
				elements[i].set(elements[i - 1].getX(), elements[i - 1].getY());
			}
			elements[0].set(col, row);
			numberOfElements++;
		}
	}

	public int getNumberOfElements() {
		return numberOfElements;
	}

	/**
	 * Compares the lists as sets, ignoring order. Lists of equal length match when every reference
	 * entry falls on a cell marked from this list, so [(0,0),(1,0)] and [(1,0),(0,0)] count as
	 * identical.
	 */
	public boolean isIdentical(final CoordinatesList refCoordinatesList) {
		if (refCoordinatesList.numberOfElements == numberOfElements) {
			boolean isTheSame = true;
			final boolean[][] ownCells = new boolean[GameConstants.MAX_COLUMNS][GameConstants.MAX_ROWS];
			for (int i = 0; i < GameConstants.MAX_COLUMNS; i++) {
				for (int j = 0; j < GameConstants.MAX_ROWS; j++) {
					ownCells[i][j] = false;
				}
			}
			for (int i = 0; i < numberOfElements; i++) {
				ownCells[elements[i].getX()][elements[i].getY()] = true;
			}
			for (int i = 0; i < numberOfElements && isTheSame; i++) {
				if (!ownCells[refCoordinatesList.elements[i].getX()][refCoordinatesList.elements[i].getY()]) {
					isTheSame = false;
				}
			}
			return isTheSame;
		} else {
			return false;
		}
	}
	
	public void destroy() {
		for (int i = 0; i < MAX_ELEMENTS; i++) {
			elements[i] = null;
		}
		elements = null;
	}
}
