package com.qualedex.dots;

public class MoveList {
	private int count; // number of moves in our list
	/**
	 * Fixed capacity of 900; each stored entry is its own copy of the added Move.
	 */
	private Move[] movex;
	
	public MoveList() {
		this.count=0;
		this.movex = new Move[900];
	}
	
	public MoveList(MoveList m) {
		this.count=m.count;
		this.movex = new Move[900];
		for (int _j=0;_j<count;_j++) {
			this.movex[_j]=new Move(m.movex[_j]);
		}
	}
	
	public void destroy() {
		for (int _j=0;_j<900;_j++) {
			this.movex[_j]=null;	
		}
		this.movex = null;
	}
	
	/**
	 * Out-of-range indexes return a new cleared Move instead of null.
	 */
	public Move getMove(int _index) {
		if (_index < this.count && _index >=0)
			return this.movex[_index];
		else {
			Move m = new Move(); 
			m.clearMove();
			return m;
		}
	}
	
	public void addMove(Move _m) {
		// Moves beyond 900 are dropped without notice.
		if (this.count<900) {
			this.count+=1;
			this.movex[this.count-1] = new Move(_m);
		}				
	}
	
	public boolean addMove(String _s) {
		boolean success = false;
		if (this.count<900) {
			this.movex[this.count] = new Move();
			// The slot is filled first, but count only advances when parsing succeeds.
			if ( this.movex[this.count].fromString(_s) ) {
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
			output += movex[_j].toString();
		}
		return output;
	}
	
	public boolean fromString(String _s) {
		boolean success = false;
		this.flush();
		
		// read the 3-digit move count
		int c=0;
		try {
			c = Integer.parseInt(_s.substring(0,3));
			success=true;
		} catch (Exception e) {}
		// The length must be exactly 3+3*count, so trailing or missing characters reject the whole
		// string.
		if (_s.length() != 3+3*c) success=false;
		
		// parse each 3-character move; stop at the first one that fails
		if (success) {
			for (int _k=0; _k<c && success; _k++) {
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
			this.movex[_n].clearMove();
			this.count-=1; 
			return true;
		} else if (this.count>_n) {
			for(int _j=_n;_j<this.count-1;_j++){
				this.movex[_j].copyFrom( this.movex[_j+1] );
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
			Move temp = new Move(this.movex[this.count-1]);
			this.movex[this.count-1].clearMove();
			this.count -= 1;
			return temp; 
		} else return null;	
	}

	public int cardinality() { return this.count;}
}
