package com.qualedex.dots;

public class Move {
	private int row;
	private int column;
	private int border;
	
	/**
	 * Encodes column digit, row digit and border digit, the form fromString reads. An invalid move,
	 * one with column -1, encodes as "XXX".
	 */
	public String toString() {
		if (column == -1) return "XXX";
		return String.valueOf(column) + 
				String.valueOf(row) + 
				String.valueOf(border);
	}
	
	public boolean fromString(String _s) {
		boolean success = false;
		// An empty string clears the move but still returns false.
		if (_s.length() == 0) {
			column = -1;
			row = -1;
			border = -1;
		} else {
			try {
				// Each part is exactly one digit, so only 0..9 round-trips. A short string throws
				// and returns false, and a failure part way leaves the earlier fields already
				// overwritten.
				column = Integer.parseInt(_s.substring(0,1));
				row = Integer.parseInt(_s.substring(1,2));
				border = Integer.parseInt(_s.substring(2,3));
				success = true;
			} catch (Exception e) {}	
		}
		return success;
	}
	
	public Move() {
		this.row=-1;
		this.column=-1;
		this.border=-1;
	}
	
	public Move( int _column, int _row, int _border) {
		this.column = _column;
		this.row = _row;
		this.border = _border;
	}
	
	// compares two Moves in regard to equality
	public boolean equals(Move m) {
		int column1, column2, row1, row2;
		int border1, border2;
		
		// normalize column/row else comparison fails:
		// a bottom border (1) equals the top border (0) of the field below,
		// a right border (3) equals the left border (2) of the field to the right
		if (this.border == GameConstants.DOWN) {
				column1=this.column; row1=this.row+1; border1=GameConstants.UP;
		} else if (this.border == GameConstants.RIGHT) {
				column1=this.column+1; row1=this.row; border1=GameConstants.LEFT;
		} else {
			column1=this.column; row1=this.row; border1=this.border;
		}
		
		if (m.border == GameConstants.DOWN) {
				column2=m.column; row2=m.row+1; border2=GameConstants.UP;
		} else if (m.border == GameConstants.RIGHT) {
				column2=m.column+1; row2=m.row; border2=GameConstants.LEFT;
		} else {
			column2=m.column; row2=m.row; border2=m.border;
		}
			
		return column1 == column2	&& row1 == row2 && border1==border2;
	}
	
	public Move(Move m) { this.copyFrom(m);	}
	
	public void copyFrom(Move m) {
		if (m != null) {
			this.column = m.column;
			this.row = m.row;
			this.border = m.border;
		} else { this.clearMove(); }
	}
	
	public void setColumn(int _column) {this.column = _column;}
	public int getColumn() { return this.column;}
	public void setRow(int _row) { this.row = _row;}
	public int getRow() { return this.row;}
	public void setBorder(int _border) { this.border = _border;}
	public int getBorder() { return this.border;}
	
	/**
	 * Validity is decided by column alone.
	 */
	public boolean isValid() {return this.column != -1;}
	public void clearMove() {this.row=-1;this.column=-1;this.border=-1;}
}
