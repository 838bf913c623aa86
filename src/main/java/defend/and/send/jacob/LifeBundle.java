/*
 * Holds an amount of life owned by a team and a route, together with a tiles-traveled count set at
 * construction. increaseLife and decreaseLife change the amount with no bounds check. defaultTileX
 * and defaultTileY are never assigned in this class, so getX and getY return 0 unless same-package
 * code sets those fields.
 */
package defend.and.send.jacob;

public class LifeBundle {
	byte owningTeam, owningRoute;
	long amountOfLife;
	short defaultTileX, defaultTileY, defaultTilesTraveled;
	
	public LifeBundle(byte teamNumber, byte routeNumber, long amountOfLifeV, short defaultTilesTraveled){
		owningTeam = teamNumber;
		owningRoute = routeNumber;
		amountOfLife = amountOfLifeV;
		this.defaultTilesTraveled = defaultTilesTraveled;
	}
	
	/**Adds life to this bundle**/
	public void increaseLife(long amountOfLifeV){
		amountOfLife += amountOfLifeV;
	}
	
	/**Removes life from this bundle**/
	public void decreaseLife(long amountOfLifeV){
		amountOfLife -= amountOfLifeV;
	}
	
	/*******************************************************************gets*******************************************/
	public byte getOwningTeam(){
		return owningTeam;
	}
	
	public byte getOwningRoute(){
		return owningRoute;
	}
	
	public long getAmountOfLife(){
		return amountOfLife;
	}
	
	public short getX(){
		return defaultTileX;
	}
	
	public short getY(){
		return defaultTileY;
	}
	
	public short getDefaultTilesTraveled(){
		return defaultTilesTraveled;
	}
}
