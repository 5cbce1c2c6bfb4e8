/*
 * Holds the analysis of one corridor on the board: its score and field count, the moves that start
 * it, the moves and cells it covers, and its break values. The copy constructor builds new lists
 * rather than sharing the original's, while clear and destroy release them.
 */
package com.qualedex.dots;

public class Corridor {

	public int score;
	public int highestTotalSubScore;
	public int numberOfFields;
	public MoveList startingMoveList;
	public Move breakMove;
	public CoordinatesList coordinatesList;
	public MoveList moveList;
	public boolean canBeBroken;
	public boolean hasPositiveSubCorridor;
	public int breakValue;
	public int breakCost;
	public boolean isActive;

	public Corridor() {
		score = 0;
		highestTotalSubScore = -10000;
		numberOfFields = 0;
		startingMoveList = new MoveList();
		breakMove = null;
		coordinatesList = new CoordinatesList();
		moveList = new MoveList();
		canBeBroken = false;
		hasPositiveSubCorridor = false;
		breakValue = 0;
		breakCost = 0;
		isActive = false;
	}
	
	/**
	 * The null checks let this run after clear, or more than once.
	 */
	public void destroy() {
		if (startingMoveList != null) {
			startingMoveList.destroy();
			startingMoveList = null;
		}
		if (moveList != null) {
			moveList.destroy();
			moveList = null;
		}
		if (coordinatesList != null) {
			coordinatesList.destroy();
			coordinatesList = null;
		}
	}
	
	/**
	 * A linear scan of moveList that relies on Move.equals; moveList must not be null.
	 */
	public boolean containsMove(Move m) {
		for (int i = 0; i < moveList.cardinality(); i++) {
			if (moveList.getMove(i).equals(m)) {
				return true;
			}
		}
		return false;
	}
	
	public Corridor(final Corridor original) {
		score = original.score;
		highestTotalSubScore = original.highestTotalSubScore;
		numberOfFields = original.numberOfFields;
		startingMoveList = new MoveList(original.startingMoveList);
		coordinatesList = new CoordinatesList(original.coordinatesList);
		moveList = new MoveList(original.moveList);
		canBeBroken = original.canBeBroken;
		hasPositiveSubCorridor = original.hasPositiveSubCorridor;
		breakValue = original.breakValue;
		breakCost = original.breakCost;
		isActive = original.isActive;
	}
	
	/**
	 * Drops startingMoveList and coordinatesList but keeps moveList. Because startingMoveList is
	 * now null, hasStartingMove returns false afterwards.
	 */
	public void clear() {
		score = 0;
		highestTotalSubScore = -10000;
		numberOfFields = 0;
		startingMoveList = null;
		breakMove = null;
		coordinatesList = null;
		canBeBroken = false;
		hasPositiveSubCorridor = false;
		breakValue = 0;
		breakCost = 0;
		isActive = false;
	}
	
	public boolean hasStartingMove() {
		if (startingMoveList == null) {
			return false;
		}
		return !startingMoveList.isEmpty();
	}
	

}
