package com.qualedex.dots;

public class MoveList {
	private int count; // number of moves in our list
	/**
	 * Fixed capacity of 900; each stored entry is its own copy of the added Move.
	 */
	private Move[] moves;
	
	public MoveList() {
		this.count=0;
		this.moves = new Move[GameConstants.MAX_TOTAL_MOVES];
	}
	
	public MoveList(MoveList m) {
		this.count=m.count;
		this.moves = new Move[GameConstants.MAX_TOTAL_MOVES];
		for (int _j=0;_j<count;_j++) {
			this.moves[_j]=new Move(m.moves[_j]);
		}
	}
	
	public void destroy() {
		for (int _j=0;_j<GameConstants.MAX_TOTAL_MOVES;_j++) {
			this.moves[_j]=null;	
		}
		this.moves = null;
	}
	
	/**
	 * Out-of-range indexes return a new cleared Move instead of null.
	 */
	public Move getMove(int _index) {
		if (_index < this.count && _index >=0)
			return this.moves[_index];
		else {
			return new Move();
		}
	}
	
	public void addMove(Move _m) {
		// Moves beyond 900 are dropped without notice.
		if (this.count<GameConstants.MAX_TOTAL_MOVES) {
			this.count+=1;
			this.moves[this.count-1] = new Move(_m);
		}				
	}
	
	public boolean addMove(String _s) {
		boolean success = false;
		if (this.count<GameConstants.MAX_TOTAL_MOVES) {
			this.moves[this.count] = new Move();
			// The slot is filled first, but count only advances when parsing succeeds.
			if ( this.moves[this.count].fromString(_s) ) {
				this.count += 1;
				success = true;
			}
		}				
		return success;
	}
	
	public String toString() {
		// The count is zero-padded to 3 digits, followed by 3 characters per move; two moves give
		// "002" plus 6 characters.
		String output = String.valueOf(count);
		while (output.length()<3) output = "0" + output;
		for (int _j=0;_j<count;_j++) {
			output += moves[_j].toString();
		}
		return output;
	}
	
	public boolean fromString(String _s) {
		boolean success = false;
		this.flush();
		
		// read the 3-digit move count
		int moveCount=0;
		try {
			moveCount = Integer.parseInt(_s.substring(0,3));
			success=true;
		} catch (Exception e) {}
		// The length must be exactly 3+3*count, so trailing or missing characters reject the whole
		// string.
		if (_s.length() != 3+3*moveCount) success=false;
		
		// parse each 3-character move; stop at the first one that fails
		if (success) {
			for (int _k=0; _k<moveCount && success; _k++) {
				if ( success && this.addMove(_s.substring(3+_k*3,3+(_k+1)*3)) ) success=true;
				else success=false;
			}
		}
		
		// On any failure the list is left empty, never partly filled.
		if (!success) this.flush();
		return success;
	}
	
	// flushes our list of moves
	public void flush() {while(!this.isEmpty())this.removeMove();}
	
	// is our list of moves empty ?
	public boolean isEmpty(){return this.count==0;}
	
	// removes one move at an arbitrary position
	public boolean removeMove(int _n) {
		// decrement moves if we erase last move
		// else move all moves down one position in the array of moves and drop the last one
		if (this.count==_n+1) {
			this.moves[_n].clearMove();
			this.count-=1; 
			return true;
		} else if (this.count>_n) {
			for(int _j=_n;_j<this.count-1;_j++){
				this.moves[_j].copyFrom( this.moves[_j+1] );
			}
			this.removeMove();
			return true;
		}
		return false;
	}

	// removes one move
	public Move removeMove() {	
		if (this.count>0) {
			// Returns a copy of the last move, because the stored slot is cleared and reused;
			// returns null when the list is empty.
			Move removedMove = new Move(this.moves[this.count-1]);
			this.moves[this.count-1].clearMove();
			this.count -= 1;
			return removedMove; 
		} else return null;	
	}

	public int cardinality() { return this.count;}
}
