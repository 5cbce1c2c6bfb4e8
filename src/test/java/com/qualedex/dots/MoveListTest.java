/*
 * Checks the string forms and list handling behind moves. Move is written as three digits for
 * column, row and border, and two moves are equal when they name the same shared line. MoveList is
 * a three-digit count followed by three digits per move, and removal shifts later moves down.
 * CoordinatesList puts points at the front or the back, and compares lists without regard to
 * order. assertMove compares all three parts of a move at once.
 */
package com.qualedex.dots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveListTest {

    private static void assertMove(int column, int row, int border, Move m) {
        assertEquals(column, m.getColumn());
        assertEquals(row, m.getRow());
        assertEquals(border, m.getBorder());
    }

    @Test
    public void moveFromStringReadsThreeDigitsAndRejectsOthers() {
        Move m = new Move();
        // A fresh move has no coordinates and prints as "XXX".
        assertEquals("XXX", m.toString());
        // The digits are read in order as column, row and border.
        assertTrue(m.fromString("123"));
        assertMove(1, 2, 3, m);
        assertFalse(m.fromString("12"));
        assertFalse(new Move().fromString("1x3"));
        assertFalse(m.fromString(""));
        // After the failed parses, the move that held 1,2,3 no longer counts as valid.
        assertFalse(m.isValid());
    }

    @Test
    public void moveListFromStringNeedsCountAndExactLength() {
        MoveList list = new MoveList();
        // "002" is the count, followed by exactly two three-digit moves, so the length must be 3 +
        // 3 × 2 = 9.
        assertTrue(list.fromString("002123450"));
        assertEquals(2, list.cardinality());
        assertMove(1, 2, 3, list.getMove(0));
        assertMove(4, 5, 0, list.getMove(1));
        // An empty list prints only its zero count.
        assertEquals("000", new MoveList().toString());
        assertEquals("002123450", list.toString());

        // Each failure leaves the list empty, never partly filled.
        for (String bad : new String[] {"00212345", "0021234501", "00212x450", "abc", ""}) {
            // A move is added before each attempt, so the empty check proves that the failed parse
            // cleared the list.
            list.addMove(new Move(0, 0, 0));
            assertFalse(bad, list.fromString(bad));
            assertTrue(bad, list.isEmpty());
        }
    }

    @Test
    public void sharedLineEqualsAcrossNeighbours() {
        // bottom of (1,1) is the top of (1,2), right of (1,1) is the left of (2,1)
        assertTrue(new Move(1, 1, 1).equals(new Move(1, 2, 0)));
        assertTrue(new Move(1, 2, 0).equals(new Move(1, 1, 1)));
        assertTrue(new Move(1, 1, 3).equals(new Move(2, 1, 2)));
        assertTrue(new Move(2, 1, 2).equals(new Move(1, 1, 3)));
        // Two different sides of the same box are different lines.
        assertFalse(new Move(1, 1, 1).equals(new Move(1, 1, 0)));
        // The right line of (1,1) and the left line of (1,2) lie in different rows.
        assertFalse(new Move(1, 1, 3).equals(new Move(1, 2, 2)));
        // The bottom of (1,1) and the top of (2,2) are in different columns.
        assertFalse(new Move(1, 1, 1).equals(new Move(2, 2, 0)));
    }

    @Test
    public void removeMoveShiftsLaterMovesAndCounts() {
        MoveList list = new MoveList();
        list.addMove(new Move(0, 0, 0));
        list.addMove(new Move(1, 1, 1));
        list.addMove(new Move(2, 2, 2));

        // Removing index 0 shifts both later moves down one place.
        assertTrue(list.removeMove(0));
        assertEquals(2, list.cardinality());
        assertMove(1, 1, 1, list.getMove(0));
        assertMove(2, 2, 2, list.getMove(1));
        assertTrue(list.removeMove(1));
        assertEquals(1, list.cardinality());
        assertMove(1, 1, 1, list.getMove(0));
        // An index equal to the count is out of range, so it is rejected and the count is
        // unchanged.
        assertFalse(list.removeMove(1));
        assertEquals(1, list.cardinality());

        list.addMove(new Move(3, 3, 3));
        list.addMove(new Move(4, 4, 0));
        assertTrue(list.removeMove(1));
        assertMove(1, 1, 1, list.getMove(0));
        assertMove(4, 4, 0, list.getMove(1));

        // Without an index, removal takes the last move, and gives null once the list is empty.
        assertMove(4, 4, 0, list.removeMove());
        assertMove(1, 1, 1, list.removeMove());
        assertNull(list.removeMove());
    }

    @Test
    public void coordinatesListTopContainsAndIdentical() {
        CoordinatesList a = new CoordinatesList();
        // False appends a point, while true puts it at index 0 ahead of the rest.
        a.addCoordinates(1, 2, false);
        a.addCoordinates(3, 4, false);
        a.addCoordinates(5, 6, true);
        assertEquals(5, a.elements[0].getX());
        assertEquals(6, a.elements[0].getY());
        assertEquals(1, a.elements[1].getX());
        assertEquals(3, a.elements[2].getX());
        // contains matches x and y in order, so (4,3) is not found.
        assertTrue(a.contains(3, 4));
        assertFalse(a.contains(4, 3));

        CoordinatesList b = new CoordinatesList();
        b.addCoordinates(3, 4, false);
        b.addCoordinates(1, 2, false);
        // b holds only two of a's three points, so the lists differ.
        assertFalse(a.isIdentical(b));
        b.addCoordinates(5, 6, false);
        // Once the same three points are present, order does not matter, and the check holds in
        // both directions.
        assertTrue(a.isIdentical(b));
        assertTrue(b.isIdentical(a));

        CoordinatesList c = new CoordinatesList();
        c.addCoordinates(3, 4, false);
        c.addCoordinates(1, 2, false);
        c.addCoordinates(6, 5, false);
        // (6,5) is not (5,6), so the points must match with x and y in order.
        assertFalse(a.isIdentical(c));
    }
}
