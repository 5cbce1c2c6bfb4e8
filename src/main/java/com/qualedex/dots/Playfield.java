package com.qualedex.dots;

import android.os.Bundle;
import android.util.Log;

import java.util.Date;
import java.util.Random;

public class Playfield {

    public Field[][] playfield;
    public int columns;
    public int rows;
    public int pointsP1;
    public int pointsP2;
    public boolean isInitialized = false;
    private int size;
    private Random random = new Random();

    private Move bestListMove;      // getBestScoringMove(MoveList)
    private int  bestListScore;     // getBestScoringMove(MoveList)
    private int  listMoveScore;     // getBestScoringMove(MoveList)

    private GraphicsConstants gc;

    Playfield(int size, GraphicsConstants gc) {
        this.gc = gc;
        random.setSeed(new Date().getTime());
        init(size);
    }

    public Bundle saveState() {
        Bundle b = new Bundle();

        b.putBoolean("isInitialized", isInitialized);
        b.putInt("pointsP1", pointsP1);
        b.putInt("pointsP2", pointsP2);
        b.putInt("columns", columns);
        b.putInt("rows", rows);
        b.putInt("size", size);

        // All 15x15 fields are stored under keys "PTx-y", whatever the current board size.
        for (int x=0; x<GameConstants.MAX_COLUMNS; x++) {
            for (int y = 0; y<GameConstants.MAX_ROWS; y++) {
                b.putBundle("PT"+String.valueOf(x)+"-"+String.valueOf(y), playfield[x][y].saveState());
            }
        }
        return b;
    }

    public void restoreState(Bundle b) {
        if (b != null) {
            isInitialized = b.getBoolean("isInitialized");
            pointsP1 = b.getInt("pointsP1");
            pointsP2 = b.getInt("pointsP2");
            columns = b.getInt("columns");
            rows = b.getInt("rows");
            size = b.getInt("size");
            for (int x = 0; x < GameConstants.MAX_COLUMNS; x++) {
                for (int y = 0; y < GameConstants.MAX_ROWS; y++) {
                    Bundle fieldBundle = b.getBundle("PT"+String.valueOf(x)+"-"+String.valueOf(y));
                    // Entries are restored in place, so playfield must already be allocated by
                    // init.
                    playfield[x][y].restoreState(fieldBundle);
                }
            }
        }
        else reset();
    }

    public void setSize(int size) {

        // -1 means keep the current size. Sizes 0 to 5 give square boards of 3, 4, 5, 7, 9 and 12
        // columns.
        if (size == -1) size = this.size;

        if (size >= 0 && size < 6) {

            switch (size) {
                case 0:  columns = GameConstants.LEVEL_0_ROWS;
                    break;
                case 1:  columns = GameConstants.LEVEL_1_ROWS;
                    break;
                case 2:  columns = GameConstants.LEVEL_2_ROWS;
                    break;
                case 3:  columns = GameConstants.LEVEL_3_ROWS;
                    break;
                case 4:  columns = GameConstants.LEVEL_4_ROWS;
                    break;
                case 5:  columns = GameConstants.LEVEL_5_ROWS;
                    break;
            }
            rows=columns;
        }
        else this.size = 1;

        this.size = size;
        // reset clears only the columns x rows area of the 15x15 array.
        reset();
    }

    /** Closes all borders of the given field, marks it with content 5 and
     * sets the matching borders of all existing neighbor fields.
     *
     * @param playfield
     * @param x
     * @param y
     */
    public void setAllBorders(Field playfield[][], int x, int y) {
        // Content 5 marks the field as taken without crediting player 1 or 2.
        playfield[x][y].setAllBorders();
        playfield[x][y].setContent(GameConstants.NEUTRAL_PLAYER, false);

        for (int border=0;border<4; border++) {
            int dx = GameConstants.getXDir(border);
            int dy = GameConstants.getYDir(border);
            int neighborBorder = GameConstants.getNeighborBorder(border);
            // Each shared edge is stored on both fields, so the neighbor gets the mirrored border.
            // At the board edge there is no neighbor.
            if (x+dx>=0 && x+dx<columns && y+dy>=0 && y+dy<rows) {
                playfield[x+dx][y+dy].setBorder(neighborBorder, true, GameConstants.NEUTRAL_PLAYER, false);
            }
        }
    }

    /**
     * Adds the starting move of a two-field corridor to that corridor.
     *
     * @param c
     */
    public void setCorridorStartingMove(Corridor c) {

        // Only two-field corridors get a starting move here. Other corridors are left unchanged.
        if (c.numberOfFields == 2) {
            int x1 = c.coordinatesList.elements[0].getX();
            int y1 = c.coordinatesList.elements[0].getY();
            int x2 = c.coordinatesList.elements[1].getX();
            int y2 = c.coordinatesList.elements[1].getY();

            // Per the comments below, 3 is the right edge and 2 is the left edge. 1 is used when
            // the second field has the larger y, and 0 when it has the smaller y.
            int border = GameConstants.UP;

            if (x1 < x2) {
                // starting move is right
                border = GameConstants.RIGHT;
            }
            else if (x1 > x2) {
                // starting move is left
                border = GameConstants.LEFT;
            }
            else if (x1 == x2) {
                if (y1 < y2) {
                    border = GameConstants.DOWN;
                }
                else if (y1 > y2) {
                    border = GameConstants.UP;
                }
            }

            c.startingMoveList.addMove(new Move(x1, y1, border));
        }


    }

    /**
     * Calculates the highest subcorridor score that can be reached from a starting move.
     *
     * @param move
     * @return highest possible score in this corridor from given move
     */
    public int highestCorridorSubscore(Move move) {
        Corridor corridor = new Corridor();

        int x = move.getColumn();
        int y = move.getRow();

        // The walk closes borders as it goes, so it runs on a copy and the live board stays
        // untouched.
        Field playfieldCopy[][] = copyPlayfield(this.playfield);
        int dx = GameConstants.getXDir(move.getBorder());
        int dy = GameConstants.getYDir(move.getBorder());

        // A field with two open borders cannot start the walk after its first field, so the walk
        // starts from the neighbor the move points to.
        if (playfieldCopy[x][y].getNumberOfOpenBorders()>1) {
            // target field has more than one open border,
            // so the corridor is followed from the neighbor field
            completeCorridor(corridor, x+dx, y+dy, playfieldCopy);
        }
        else {
            completeCorridor(corridor, x, y, playfieldCopy);
        }

        // destroy the temporary playfieldCopy
        destroyPlayfield(playfieldCopy);

        if (GameConstants.SHOW_CALC_LOG) {
            Log.i("DOTS2","Move: "+ move.toString()+" - Highest Corridor Subscore: "+ String.valueOf(corridor.highestTotalSubScore));
        }
        return corridor.highestTotalSubScore;
    }

    /**
     * Starting from a given field this method searches all remaining possible moves of the corridor
     * and adds them to the corridor.
     *
     * Recursive
     *
     * @param c
     * @param x
     * @param y
     */
    public void completeCorridor(Corridor c, int x, int y, Field playfield[][]) {
        int d;

        // A field joins the corridor only if it is on the board, unfilled and has at most one open
        // border. The first field may have two, so a search can start in the middle of a chain and
        // run both ways.
        if (x>=0 && x<columns && y>=0 && y<rows && playfield[x][y].isFilled()==false && (playfield[x][y].getNumberOfOpenBorders()<=1 || (c.numberOfFields==0 && playfield[x][y].getNumberOfOpenBorders()==2))) {

            c.score += playfield[x][y].getScore();
            if (c.score>c.highestTotalSubScore) {
                c.highestTotalSubScore = c.score;
            }

            c.numberOfFields++;
            c.coordinatesList.addCoordinates(x, y, false);

            // The copy is taken before setAllBorders closes the field, so the loop below still
            // sees which borders were open.
            Field fieldCopy = new Field(playfield[x][y]);

            //    place all borders around this field temporarily
            //    this is due to calculation reasons only
            //
            setAllBorders(playfield, x,y);

            for (d = 0; d < 4; d++) {
                // check if this border may be added to corridor startingMoves
                if (!fieldCopy.getBorder(d)) {
                    // wouldFillField reads this.playfield, not the working array, so "active"
                    // means a field of the corridor can be filled on the real board right now.
                    if (wouldFillField(x,y,d)==false) {
                        c.startingMoveList.addMove(new Move(x,y,d));
                    }
                    else {
                        c.isActive = true;
                    }
                    int dx = GameConstants.getXDir(d);
                    int dy = GameConstants.getYDir(d);

                    // check if there is a coordinate pair x+dx,y+dy
                    if (!c.coordinatesList.contains(x+dx,y+dy)) {
                        c.moveList.addMove(new Move(x,y,d));
                        completeCorridor(c, x+dx, y+dy, playfield);
                    }
                }
            }
        }
    }

    private void destroyPlayfield(Field playfield[][]) {
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                playfield[x][y].destroy();
                playfield[x][y] = null;
            }
        }
    }

    private Field[][] copyPlayfield(Field original[][]) {
        Field copy[][] = new Field[columns][rows];

        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                copy[x][y] = new Field(original[x][y]);
            }
        }
        return copy;
    }

    /**
     * Gets a list of all inactive corridors within the playfield.
     * Inactive corridors cannot be scored immediately.
     *
     * @return list of inactive corridors in playfield
     */
    public CorridorList getInactiveCorridors() {
        CorridorList cl = getCorridors();
        Corridor c;

        // Removal runs from the last index down, so removing an element does not shift the ones
        // still to be checked.
        for (int i=cl.cardinality()-1; i>=0;i--) {
            c = cl.getCorridor(i);
            // remove all active corridors
            if (c.isActive) cl.removeCorridor(i);
        }
        return cl;
    }

    public CorridorList getCorridorsWithNoScoringMoves() {
        CorridorList cl = getCorridors();
        Corridor c;

        for (int i=cl.cardinality()-1; i>=0;i--) {
            c = cl.getCorridor(i);
            // remove all corridors without starting moves
            if (c.startingMoveList.isEmpty()) cl.removeCorridor(i);
        }
        return cl;
    }

    /**
     * Gets a list of all active corridors within the playfield.
     * An active corridor can be scored immediately.
     *
     * @return list of active corridors in playfield
     */
    public CorridorList getActiveCorridors() {
        CorridorList cl = getCorridors();
        Corridor c;

        for (int i=cl.cardinality()-1; i>=0;i--) {
            c = cl.getCorridor(i);
            // remove all corridors without active status
            if (c.isActive == false) cl.removeCorridor(i);
        }
        return cl;
    }

    public CorridorList getCorridors() {
        CorridorList cl = new CorridorList();
        Corridor c;

        // scan all fields for corridor start
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {

                if (playfield[x][y].isFilled()==false && playfield[x][y].getNumberOfOpenBorders()<=2) {
                    // create a temporary playfield
                    Field tempPlayfield[][] = copyPlayfield(playfield);

                    // A corridor start candidate was found
                    // create a new corridor
                    c = new Corridor();

                    completeCorridor(c, x, y, tempPlayfield);

                    // destroy the temporary playfield
                    destroyPlayfield(tempPlayfield);

                    // add the corridor to the list
                    cl.addCorridor(c);
                }
            }
        }

        // remove corridors that are identical
        for (int i = cl.cardinality()-1; i >= 0; i--) {
            boolean isDuplicate = false;
            for (int j = i-1; j >= 0 && !isDuplicate; j--) {
                if (cl.getCorridor(i).coordinatesList.isIdentical(cl.getCorridor(j).coordinatesList)) {
                    cl.removeCorridor(i);
                    isDuplicate = true;
                }
            }
        }

        // Break values are computed on a throwaway Playfield per corridor, because
        // setCorridorBreakValues plays moves on the board it is called on.
        for (int i=0; i<cl.cardinality(); i++) {

            Playfield tempPlayfield = new Playfield(size, gc);

            tempPlayfield.init(size);
            tempPlayfield.copyFrom(this);

            tempPlayfield.setCorridorBreakValues(cl.getCorridor(i));
        }
        return cl;
    }

    public int setNoInfluencePhase0Moves() {
        int noOfNoInfluenceMoves = 0;
        MoveList list = getPossiblePhase0Moves();

        if (list.cardinality()>0) {
            int neighborX;
            int c,r,b;
            int dx,dy;
            int count[][] = new int[columns][rows];

            boolean singleNoInfluenceFound = false;
            for (int x=0; x<columns; x++) {
                for (int y=0; y<rows; y++) {
                    count[x][y] = 0;
                }
            }

            // count holds how many phase-0 moves touch each field, counting only the field the
            // move is listed under.
            for (int i=0; i<list.cardinality(); i++) {
                count[list.getMove(i).getColumn()][list.getMove(i).getRow()]++;
            }

            for (int i=0; i<list.cardinality(); i++) {
                c = list.getMove(i).getColumn();
                r = list.getMove(i).getRow();
                b = list.getMove(i).getBorder();
                singleNoInfluenceFound = false;

                // A move qualifies if its field has exactly one candidate move and its neighbor is
                // either off the board or also has exactly one. Example: a lone free edge on the
                // outer rim qualifies.
                if (count[c][r]==1) {
                    dx = GameConstants.getXDir(b);
                    dy = GameConstants.getYDir(b);
                    neighborX = c+dx;
                    if (neighborX>=0 && neighborX<columns && r+dy>=0 && (r+dy)<rows && count[neighborX][r+dy]!=1) {
                        // no no-influence move
                    }
                    else singleNoInfluenceFound = true;
                }

                if (singleNoInfluenceFound) {
                    noOfNoInfluenceMoves++;
                    // The list and counts are computed before any move is played. Player 5 fills
                    // fields without giving points to either player.
                    executeMove(c, r, b, GameConstants.NEUTRAL_PLAYER, false, false);
                }
            }
        }
        return noOfNoInfluenceMoves;
    }

    /**
     * Calculates the break values of the given corridor on this playfield:
     * breakMove, breakValue, breakCost, canBeBroken and hasPositiveSubCorridor.
     * The playfield is modified, so this is called on a temporary copy.
     *
     * @param corridor
     */
    public void setCorridorBreakValues(Corridor corridor) {
        boolean done = false;
        boolean undoAndReverse = !corridor.isActive;
        boolean hasPositiveSubCorridor = false;
        boolean canBeBroken = false;
        Move breakMove;
        Move captureMove;
        int subScoreSUM = 0;
        int breakCost = 0;

        // An inactive corridor cannot be captured yet. Playing its first starting move as the
        // neutral player 5 opens it. This needs at least one starting move.
        if (undoAndReverse) {
            executeMove(corridor.startingMoveList.getMove(0).getColumn(), corridor.startingMoveList.getMove(0).getRow(), corridor.startingMoveList.getMove(0).getBorder(), GameConstants.NEUTRAL_PLAYER, false, false);
        }

        while (done==false) {
            // get the next breakMove
            breakMove = getNonFillingMove(corridor.moveList);
            if (breakMove==null) {
                done = true;
            }
            else {
                // save the last break cost
                breakCost = corridor.score-subScoreSUM;

                // save the break move of the next iteration
                corridor.breakMove = breakMove;

                // add the possible scoring move to the corridor
                captureMove = getBestScoringMove(corridor.moveList);
                if (captureMove!=null) {
                    subScoreSUM += getScore(captureMove);
                    // Each capture adds a border to the board, so the set of non-filling moves
                    // shrinks and the loop ends.
                    executeMove(captureMove.getColumn(), captureMove.getRow(), captureMove.getBorder(), GameConstants.NEUTRAL_PLAYER, false, false);
                    if (subScoreSUM>0) hasPositiveSubCorridor = true;
                    canBeBroken = true;
                }
                else {
                    done = true;     // otherwise this is an endless loop!
                    canBeBroken = true;
                }
            }
        }

        // breakCost and breakValue always add up to corridor.score.
        corridor.breakValue = corridor.score-breakCost;
        corridor.breakCost = breakCost;
        corridor.canBeBroken = canBeBroken;
        corridor.hasPositiveSubCorridor = hasPositiveSubCorridor;
    }

    /**
     * Checks if the corridor reachable with move m has a positive subscore
     * @param m move from move list
     * @return m if its corridor has a positive subscore, otherwise null
     */
    public Move easyExploit(Move m) {
        if (highestCorridorSubscore(m) > 0) return m;
        return null;
    }

    /**
     * Returns the best direct scoring move, or else the first scoring move
     * whose corridor has a positive subscore, or null if there is none.
     */
    public Move easyExploit() {
        // check if there is any move leading directly to scoring move
        Move m = getBestScoringMove(0);
        if (m!=null) {
            if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "+++ Easy exploit - direct scoring move: "+ m.toString()+" +++");
            return m;
        }

        MoveList scoringMoves = getAllScoringMoves();

        if (scoringMoves.isEmpty()) return null;

        for (int i=0; i<scoringMoves.cardinality(); i++) {
            Move scoringMove = scoringMoves.getMove(i);

            // if there is a scoring corridor move, execute this move
            if (highestCorridorSubscore(scoringMoves.getMove(i)) > 0) {
                if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2", "+++ Easy exploit - positive corridor move: "+ scoringMove.toString()+" +++");
                scoringMoves.destroy();
                return scoringMove;
            }
        }
        scoringMoves.destroy();
        if (GameConstants.SHOW_CALC_LOG) Log.i("DOTS2","Easy exploit did not find a scoring move");
        return null;
    }

    /**
     * Calculates which move would give the highest score above bestScore.
     *
     * @return move with highest score in possible moves list
     */
    public Move getBestScoringMove(int bestScore) {
        Move bestScoringMove = null;
        for (int x=0; x<columns; x++) {
            for (int y=0; y<rows; y++) {
                // Each edge is visited once. Borders 0 and 2 are checked for every field, border 3
                // only in the last column and border 1 only in the last row. Because the
                // comparison is strict, the first of equal scores wins.
                if (wouldFillField(x,y,GameConstants.UP) && (getScore(x,y,GameConstants.UP) > bestScore)) {
                    bestScore = getScore(x,y,GameConstants.UP);
                    bestScoringMove = new Move(x, y, GameConstants.UP);
                }
                if (wouldFillField(x,y,GameConstants.LEFT) && (getScore(x,y,GameConstants.LEFT) > bestScore)) {
                    bestScore = getScore(x,y,GameConstants.LEFT);
                    bestScoringMove = new Move(x, y, GameConstants.LEFT);
                }
                if (x==columns-1) {
                    if (wouldFillField(x,y,GameConstants.RIGHT) && getScore(x,y,GameConstants.RIGHT) > bestScore) {
                        bestScore = getScore(x,y,GameConstants.RIGHT);
                        bestScoringMove = new Move(x, y, GameConstants.RIGHT);
                    }
                }
                if (y==rows-1) {
                    if (wouldFillField(x,y,GameConstants.DOWN) && getScore(x,y,GameConstants.DOWN) > bestScore) {
                        bestScore = getScore(x,y,GameConstants.DOWN);
                        bestScoringMove = new Move(x, y, GameConstants.DOWN);
                    }
                }
            }
        }
        return bestScoringMove;
    }

    /**
     * Gets the first valid move from given moveList that doesnt fill a field.
     *
     * @param moveList
     * @return first possible valid move from moveList that doesnt fill a field
     */
    public Move getNonFillingMove(MoveList moveList) {

        Move m = null;
        for (int i=0; i<moveList.cardinality(); i++) {
            if (m==null && (wouldFillField(moveList.getMove(i).getColumn(),
                                            moveList.getMove(i).getRow(),
                                            moveList.getMove(i).getBorder()) == false)) {
                if (isValidMove(moveList.getMove(i).getColumn(),
                        moveList.getMove(i).getRow(),
                        moveList.getMove(i).getBorder()) == true) {
                    // Later list entries are still looped over but never replace the first match.
                    // A copy is returned, not the list's own Move.
                    m = new Move(moveList.getMove(i));
                }
            }
        }
        return m;
    }

    public MoveList getAllScoringMoves() {
        MoveList scoringMoveList = new MoveList();

        for (int x=0; x<columns; x++) {
            for (int y=0; y<rows; y++) {
                if (wouldFillField(x, y, GameConstants.UP)) {
                    scoringMoveList.addMove(new Move(x,y,GameConstants.UP));
                }
                if (wouldFillField(x, y, GameConstants.LEFT)) {
                    scoringMoveList.addMove(new Move(x,y,GameConstants.LEFT));
                }
                if (x==columns-1) {
                    if (wouldFillField(x, y, GameConstants.RIGHT)) {
                        scoringMoveList.addMove(new Move(x,y,GameConstants.RIGHT));
                    }
                }
                if (y==rows-1) {
                    if (wouldFillField(x, y, GameConstants.DOWN)) {
                        scoringMoveList.addMove(new Move(x,y,GameConstants.DOWN));
                    }
                }
            }
        }
        return scoringMoveList;
    }

    /**
     * Gets all possible moves that have no influence on the opponent player.
     * A no influence move is a move on a field surrounded by less than 2 borders
     * whose neighbor field, if there is one, is also surrounded by less than 2 borders.
     *
     * @return MoveList with all possible no influence moves
     */
    public MoveList getPossiblePhase0Moves() {

        MoveList NoInfluenceMoves = new MoveList();

        for (int x=0; x<columns; x++) {
            for (int y=0; y<rows; y++) {
                if (playfield[x][y].getBorder(GameConstants.UP)==false) {
                    if (isNoInfluenceMove(x, y, GameConstants.UP)) NoInfluenceMoves.addMove(new Move(x,y,GameConstants.UP));
                }
                if (playfield[x][y].getBorder(GameConstants.LEFT)==false) {
                    if (isNoInfluenceMove(x, y, GameConstants.LEFT)) NoInfluenceMoves.addMove(new Move(x,y,GameConstants.LEFT));
                }
                if (x==columns-1) {
                    if (playfield[x][y].getBorder(GameConstants.RIGHT)==false) {
                        if (isNoInfluenceMove(x, y, GameConstants.RIGHT)) NoInfluenceMoves.addMove(new Move(x,y,GameConstants.RIGHT));
                    }
                }
                if (y==rows-1) {
                    if (playfield[x][y].getBorder(GameConstants.DOWN)==false) {
                        if (isNoInfluenceMove(x, y, GameConstants.DOWN)) NoInfluenceMoves.addMove(new Move(x,y,GameConstants.DOWN));
                    }
                }
            }
        }
        return NoInfluenceMoves;
    }

    public MoveList getPossibleMoves() {
        MoveList possibleMoves = new MoveList();

        for (int x=0; x<columns; x++) {
            for (int y=0; y<rows; y++) {
                if (playfield[x][y].getBorder(GameConstants.UP)==false) {
                    possibleMoves.addMove(new Move(x,y,GameConstants.UP));
                }
                if (playfield[x][y].getBorder(GameConstants.LEFT)==false) {
                    possibleMoves.addMove(new Move(x,y,GameConstants.LEFT));
                }
                if (x==columns-1) {
                    if (playfield[x][y].getBorder(GameConstants.RIGHT)==false) {
                        possibleMoves.addMove(new Move(x,y,GameConstants.RIGHT));
                    }
                }
                if (y==rows-1) {
                    if (playfield[x][y].getBorder(GameConstants.DOWN)==false) {
                        possibleMoves.addMove(new Move(x,y,GameConstants.DOWN));
                    }
                }
            }
        }
        return possibleMoves;
    }

    public void copyFrom(Playfield source) {

        for (int x=0; x< columns; x++) {
            for (int y=0; y< rows; y++) {
                this.playfield[x][y].copyFrom(source.playfield[x][y]);
            }
        }
    }

    public void init(int size) {

        // The array is always 15x15, larger than the biggest 12x12 board. Only the first columns x
        // rows entries take part in play, but every entry exists, so saveState and restoreState
        // can always walk all 225.
        playfield = new Field[GameConstants.MAX_COLUMNS][GameConstants.MAX_ROWS];

        for (int x=0; x<GameConstants.MAX_COLUMNS; x++) {
            for (int y = 0; y<GameConstants.MAX_ROWS; y++) {
                playfield[x][y] = new Field(x, y, gc);
            }
        }
        setSize(size);
        isInitialized = true;
    }

    public boolean isCompleted() {
        boolean completed = true;

        for (int x=0; x<columns; x++) {
            for (int y=0; y<rows; y++) {
                // Void fields count as finished, since they can never be filled.
                completed = completed && (playfield[x][y].isFilled() || playfield[x][y].isVoid());
            }
        }
        return completed;
    }

    public void markForRepaint() {
        for (int x=0; x<columns; x++) {
            for (int y=0; y<rows; y++) {
                playfield[x][y].needsRepaint=true;
            }
        }
    }

    public void reset() {
        for (int x=0; x<columns; x++) {
            for (int y=0; y<rows; y++) {
                playfield[x][y].clear();
            }
        }
        pointsP1 = 0;
        pointsP2 = 0;
    }

    public void setSpecialFields() {
        // About 10% of the fields, rounded up to an even count. Example: 5x5 gives ceil(2.5 / 2) =
        // 2, doubled to 4. 3x3 gives 2.
        int specialFieldCount = (int) Math.ceil(columns * rows * GameConstants.SPECIAL_FIELD_PERCENTAGE / 2);
        specialFieldCount *= 2;

        int r;
        int c;
        int i = 0;
        boolean placeStar = true;

        while (i<specialFieldCount) {
            r=random.nextInt(rows);
            c=random.nextInt(columns);

            // This indexes [r][c] and works because the board is square. The loop repeats until
            // enough fields with special content 0 are found, so that many must exist.
            if (playfield[r][c].getSpecialContent()==GameConstants.EMPTY) {
                if (placeStar) {
                    playfield[r][c].setSpecialContent(GameConstants.STAR);
                }
                else {
                    playfield[r][c].setSpecialContent(GameConstants.BOMB);
                }
                // Alternating gives equal numbers of content 3 and content 4.
                placeStar = !placeStar;
                i++;
            }
        }
    }

    public boolean wouldFillField(int x, int y, int border) {

        // check if target field would be filled by the move
        if (playfield[x][y].getNumberOfSurroundingBorders()==3 &&
                (playfield[x][y].getBorder(border)==false)) {
            return true;
        }

        // check if neighbor field would be filled by the move
        int dx = GameConstants.getXDir(border);
        int dy = GameConstants.getYDir(border);
        int neighborBorder = GameConstants.getNeighborBorder(border);
        if ((x+dx>=0) && (x+dx<columns) && (y+dy>=0) && (y+dy<rows)) {

            // The neighbor is checked through its mirrored border, because one edge can close two
            // fields.
            if ((playfield[x+dx][y+dy].getNumberOfSurroundingBorders() == 3) &&
                    (playfield[x+dx][y+dy].getBorder(neighborBorder) == false)) {

                return true;
            }
        }
        return false;
    }

    public int getScore(Move m) {
        return getScore(m.getColumn(), m.getRow(), m.getBorder());
    }

    /**
     * returns possible score this move would get if executed
     *
     * @param x
     * @param y
     * @param border
     * @return score a move with x,y,border would get if executed
     */
    public int getScore(int x, int y, int border) {
        int score = 0;

        // check if target field would be filled by the move
        if (playfield[x][y].getNumberOfSurroundingBorders() == 3 &&
                (playfield[x][y].getBorder(border) == false)) {
            score += playfield[x][y].getScore();
        }

        // check if neighbor field would be filled by the move
        int dx = GameConstants.getXDir(border);
        int dy = GameConstants.getYDir(border);
        int neighborBorder = GameConstants.getNeighborBorder(border);

        if ((x + dx >=0) && (x + dx < columns) && (y + dy >=0) && (y + dy < rows)) {

            if ((playfield[x + dx][y + dy].getNumberOfSurroundingBorders() == 3) &&
                    (playfield[x + dx][y + dy].getBorder(neighborBorder) == false)) {

                // A move that closes two fields scores the sum of both.
                score += playfield[x + dx][y + dy].getScore();
            }
        }
        return score;
    }

    public int getRemainingScore() {
        int score = 0;
        for (int x=0; x<columns; x++) {
            for (int y=0; y<rows; y++) {
                if (playfield[x][y].isFilled() == false) {
                    score += playfield[x][y].getScore();
                }
            }
        }
        return score;
    }

    /**
     * returns true if a move leads to a possible scoring for opposite player
     *
     * @param x
     * @param y
     * @param border
     * @return true if a move leads to a possible scoring for opposite player
     */
    public boolean wouldEnablePositiveScoring(int x, int y, int border) {
        boolean enables = false;             // returning false as default
        int     score = 0;

        // A field with two borders now would reach three after this move, which leaves the
        // opponent a capture.
        if (playfield[x][y].getNumberOfSurroundingBorders() == 2) {
            score = playfield[x][y].getScore();
        }
        // check if neighbor field is surrounded by 2 borders
        int dx = GameConstants.getXDir(border);
        int dy = GameConstants.getYDir(border);

        if ((x+dx>=0) && (x+dx<columns) && (y+dy>=0) && (y+dy<rows)) {
            if (playfield[x+dx][y+dy].getNumberOfSurroundingBorders() == 2) {
                score += playfield[x+dx][y+dy].getScore();
            }
        }
        if (score>0) enables=true;
        return enables;
    }

    public boolean isNoInfluenceMove(int x, int y, int border) {
        boolean noInfluence = false;             /* false as default */

        if (playfield[x][y].getNumberOfSurroundingBorders() < 2) {
            // check if neighbor field is surrounded by less than 2 borders
            int dx = GameConstants.getXDir(border);
            int dy = GameConstants.getYDir(border);

            if ((x+dx>=0) && (x+dx<columns) && (y+dy>=0) && (y+dy<rows)) {
                if (playfield[x+dx][y+dy].getNumberOfSurroundingBorders() >= 2) {
                    noInfluence=false;
                }
                else {
                    noInfluence=true;
                }
            }
            else {
                // An off-board neighbor cannot be affected, so only the target field's borders
                // matter.
                noInfluence=true;
            }
        }
        return noInfluence;
    }

    public Move getBestScoringMove(MoveList list) {
        // The start value of -100 lets a negative score win. A result of 0 is skipped. The
        // returned Move is the list's own instance. The state lives in fields, so concurrent calls
        // would interfere.
        bestListScore = -100;
        bestListMove = null;

        for (int i=0; i<list.cardinality(); i++) {
            listMoveScore = getScore(list.getMove(i).getColumn(),
                    list.getMove(i).getRow(),
                    list.getMove(i).getBorder());

            if ((listMoveScore!=0) && (listMoveScore>bestListScore)) {   // ignore 0 return values
                bestListScore = listMoveScore;
                bestListMove = list.getMove(i);
            }
        }
        return bestListMove;
    }

    /**
     *
     * @param x
     * @param y
     * @param border
     * @param playerNumber
     * @param scoringOnly
     * @param drawOnly
     * @return true if the move filled at least one field
     */
    public boolean executeMove(int x, int y, int border, int playerNumber, boolean scoringOnly, boolean drawOnly) {
        if (scoringOnly && GameConstants.SHOW_LOG) Log.i("DOTS2", "playfield executeMove - x:"+String.valueOf(x)+" y:"+String.valueOf(y)+" Border: "+GameConstants.getBorderString(border));
        boolean fieldFilled = false;
        boolean scored = false;

        // isValidMove checks array boundaries and existing border and void field
        if (isValidMove(x, y, border)) {

            // place border on target field
            playfield[x][y].setBorder(border, true, playerNumber, scoringOnly);

            // check if the target field is now completely surrounded
            if (playfield[x][y].isSurrounded()) {
                // drawOnly is passed as fillField's "scoring" flag.
                fillField(x, y, playerNumber, drawOnly);
                scored = true;
                fieldFilled = true;
            }

            // get the neighbor field and border
            int dx = GameConstants.getXDir(border);
            int dy = GameConstants.getYDir(border);
            int neighborBorder = GameConstants.getNeighborBorder(border);

            // isValidMove checks array boundaries and existing border and void field
            if (isValidMove(x+dx, y+dy, neighborBorder)) {

                playfield[x+dx][y+dy].setBorder(neighborBorder, true, playerNumber, scoringOnly);

                if (playfield[x+dx][y+dy].isSurrounded()) {
                    fillField(x+dx, y+dy, playerNumber, drawOnly);
                    scored = true;
                    fieldFilled = true;
                }
            }

            // Sounds are flagged only for moves that are drawn. Calculation moves stay silent.
            if (drawOnly) {
                if (!scored) gc.playClickSound = true;
                else if (fieldFilled) gc.playClingSound = true;
            }
        }
        else {
            if (GameConstants.SHOW_LOG) Log.i("DOTS2", "Execute Move: Move was not executed as it was invalid!");
            if (drawOnly) {
                gc.playConflictSound = true;
            }
        }
        // True if at least one field was filled. An invalid move changes nothing and returns
        // false.
        return scored;
    }

    public boolean isValidMove(int x, int y, int border) {
        boolean valid = true;      // true as default

        if ((x<0) || (x>=columns) || (y<0) || (y>=rows)) {
            valid = false;
        }
        else if (playfield[x][y].getBorder(border)==true) {
            valid = false;
        }
        else if (playfield[x][y].isVoid()) {
            valid = false;
        }
        return valid;
    }

    public boolean fillField(int x, int y, int content, boolean scoring) {
        boolean valid = true; // default: no error

        // field content must be between 0 and 5
        if ((x>=0) && (x<columns) && (y>=0) && (y<rows) && (content>=GameConstants.MIN_TYPE && content<=GameConstants.MAX_TYPE)) {
            playfield[x][y].setContent(content, scoring);

            // Only contents 1 and 2 add points. Marker contents such as 5 fill the field without
            // scoring. Case 2 falls into default, which does nothing.
            switch (content) {
                case GameConstants.PLAYER1:
                    pointsP1+=playfield[x][y].getScore();
                    break;
                case GameConstants.PLAYER2:
                    pointsP2+=playfield[x][y].getScore();
                default:
                    break;
            }
        }
        else valid = false;

        return valid;
    }
}
