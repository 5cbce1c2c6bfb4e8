/*
 * Stores up to MAX_COLUMNS*MAX_ROWS corridors in an array, with the first count entries in use.
 * addCorridor stores a copy made by the Corridor copy constructor. getCorridor and the search
 * methods return the stored objects themselves, so changes made through them alter the list.
 */
package com.qualedex.dots;

import android.util.Log;

public class CorridorList {

	private Corridor[] corridor;
	private int count;

	public CorridorList() {
		count = 0;
		corridor = new Corridor[GameConstants.MAX_COLUMNS * GameConstants.MAX_ROWS];
	}
	
	public void destroy() {
		for (int i = 0; i < (GameConstants.MAX_COLUMNS * GameConstants.MAX_ROWS); i++) {
			if (corridor[i] != null) {
				corridor[i].destroy();
				corridor[i] = null;
			}
		}
		corridor = null;
	}

	/**
	 * Returns a new list holding copies of the corridors flagged isActive, in their original
	 * order.
	 */
	public CorridorList getActiveCorridors() {
		CorridorList activeList = new CorridorList();
		for (int i = 0; i < count; i++) {
			if (corridor[i].isActive) {
				activeList.addCorridor(corridor[i]);
			}
		}
		return activeList;
	}
	
	/**
	 * An index outside 0..count-1 yields a fresh empty Corridor instead of null or an exception.
	 */
	public Corridor getCorridor(final int i) {
		if (i < count && i >= 0) {
			return corridor[i];
		}
		return new Corridor();
	}

	/**
	 * When the list is full, the corridor is dropped without notice.
	 */
	public void addCorridor(final Corridor c) {
		if (count < (GameConstants.MAX_COLUMNS * GameConstants.MAX_ROWS)) {
			count++;
			corridor[count - 1] = new Corridor(c);
		}
	}

	public void flush() {
		while (!isEmpty()) {
			removeCorridor();
		}
	}

	public boolean isEmpty() {
		return count == 0;
	}

	/**
	 * Ties keep the earliest corridor because the comparison is strict. If no score exceeds -9999,
	 * index 0 is returned.
	 */
	public Corridor getBiggestCorridor() {
		if (count == 0) {
			return null;
		}

		int biggestIndex = 0;
		int biggestScore = -9999;
		for (int i = 0; i < count; i++) {
			if (corridor[i].score > biggestScore) {
				biggestIndex = i;
				biggestScore = corridor[i].score;
			}
		}
		return corridor[biggestIndex];
	}

	/**
	 * Skips corridors whose moveList contains minus. Returns null when the list is empty or when
	 * every corridor contains that move.
	 */
	public Corridor getSmallestCorridor(Move minus) {
		if (count == 0) {
			return null;
		}
		int smallestIndex = -1;
		int smallestScore = 9999;
		for (int i = 0; i < count; i++) {
			if (GameConstants.SHOW_CALC_LOG)
				Log.i("DOTS2", "Corridor - Get smallest Score");
			if (GameConstants.SHOW_CALC_LOG)
				Log.i("DOTS2", "Corridor " + String.valueOf(i) + ". Score: " + String.valueOf(corridor[i].score) + " Move: "
						+ corridor[i].startingMoveList.getMove(0).toString());
			if (!corridor[i].containsMove(minus)) {
				if (corridor[i].score < smallestScore) {
					smallestIndex = i;
					smallestScore = corridor[i].score;
				}
			}
		}
		if (smallestIndex == -1) {
			return null;
		}
		return corridor[smallestIndex];
	}
	
	public Corridor getSmallestCorridor() {
		if (count == 0) {
			return null;
		}

		int smallestIndex = 0;
		int smallestScore = 9999;
		for (int i = 0; i < count; i++) {
			if (GameConstants.SHOW_CALC_LOG)
				Log.i("DOTS2", "Corridor - Get smallest Score");
			if (GameConstants.SHOW_CALC_LOG)
				Log.i("DOTS2", "Corridor " + String.valueOf(i) + ". Score: " + String.valueOf(corridor[i].score) + " Move: "
						+ corridor[i].startingMoveList.getMove(0).toString());
			if (corridor[i].score < smallestScore) {
				smallestIndex = i;
				smallestScore = corridor[i].score;
			}
		}
		return corridor[smallestIndex];
	}

	/**
	 * Shifts later entries down one place and puts a fresh Corridor in the freed last slot; for
	 * example, removing index 1 from [A,B,C] leaves [A,C]. Removing the last index hands over to
	 * removeCorridor().
	 */
	public void removeCorridor(final int i) {
		if (i != count - 1) {
			for (int j=i; j<count-1; j++) {
				corridor[j] = corridor[j+1];
			}
			corridor[count-1] = new Corridor();
			count--;
		} else {
			removeCorridor();
		}
	}

	/**
	 * The copy is taken before clear because clear nulls the stored corridor's lists. The stored
	 * object stays in the array for reuse.
	 */
	public Corridor removeCorridor() {
		if (count > 0) {
			final Corridor c = new Corridor(corridor[count - 1]);
			corridor[count - 1].clear();
			count--;
			return c;
		}
		return null;
	}

	public int cardinality() {
		return count;
	}
}
