package defend.and.send.jacob;

class Builder {
	
	/********************************CONSTRUCTOR - START**************************************/
	Builder(){
		
	}
	/********************************CONSTRUCTOR - END**************************************/
	
	
	/**Returns true if the tower does not exceed the given level
	 */
	public boolean checkIfValid(int lvl, int tower){
		// Equal values pass: tower 3 at level 3 is valid.
		return tower<=lvl;
	}
	
	
}
