/*
 * Holds one stronghold's stats, its tile position, and the screen rectangle used for touch tests.
 * The combat values are set only when canAttack is true; otherwise range, damage and attackSpeed
 * stay 0, so dps is 0. upgrade doubles the money, life and damage values together.
 * choseUnitToAttack scans a unit list and returns the index of the target. The rectangle covers
 * the 3x3 tiles around the stronghold and is rebuilt whenever setTileSize runs.
 */
package defend.and.send.jacob;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

class Stronghold{
	private static final String TAG = Stronghold.class.getSimpleName();
	
	private long price; //Price of stronghold
	private long income; //Income money from stronghold
	private long maxLife;
	private long life;
	private long damage;
	private long dps;
	private short attackSpeed;
	private short range;
	private short type;
	private short lvl;
	
	private short tileX;
	private short tileY;
	
	private float tileSize;
	
	private RectF rectF;
	
	private short longestTraveledUnit;
	private short unitsDistanceTraveled;
	
	private boolean underAttack;
	private boolean canAttack;
	
	private Player[] players;
	
	private short timesRan;
	
	Stronghold(Point pos, short type, long strongholdPrice, long strongholdLife, boolean canAttack, long strongholdsDamage, Player[] players, float tileSize){
		tileX = (short)pos.x;
		tileY = (short)pos.y;
		this.type = type;
		this.price = strongholdPrice;
		this.maxLife = strongholdLife;
		this.life = strongholdLife;
		this.canAttack = canAttack;
		if(canAttack){
			this.range = 1;
			this.damage = strongholdsDamage;
			this.attackSpeed = 1;
		}
		// Uses attackSpeed, which is 0 unless canAttack set it to 1, so a stronghold that cannot
		// attack gets dps 0.
		this.dps = this.attackSpeed * strongholdsDamage;
		
		this.players = players;
		
		setTileSize(tileSize);
	}
	
	public void upgrade(){
		price = price * 2;
		lvl++; //The lvl tells which level of upgrade it is. 0 = base stronghold. 1 = first upgrade etc.
		maxLife *= 2;
		// Current life is doubled along with maxLife, so the stronghold keeps the same share of
		// its health.
		life *= 2;
		damage *= 2;
		this.dps = damage * attackSpeed; //How much damage it can inflict per second
		income *= 2;
	}
	
	public void reduceLife(long damage){
		life -= damage;
		// Damage larger than the remaining life leaves life at 0, never negative.
		if(life < 0){
			life = 0;
		}
	}
	
	public void increaseLife(long life){
		this.life += life;
	}

	public short choseUnitToAttack(ArrayList<Unit> units){
		// Starting at -1 lets any unit in range with zero or more tiles traveled qualify. For
		// example, with the stronghold at (5,5) and range 1, a unit at (6,4) with 3 tiles and a
		// unit at (4,6) with 7 tiles give the index of the second. With range 0, only units on the
		// stronghold's own tile count.
		unitsDistanceTraveled = -1;
		longestTraveledUnit = -1;
		// The range is a square: range 1 covers the 3x3 tiles around the stronghold. On equal
		// distance the earlier unit is kept.
		for (short i = 0; i < units.size(); i++) {
			//Picks the unit in range that has traveled the most tiles
			if(tileX + range >= units.get(i).getLastPos().x &&
               tileX - range <= units.get(i).getLastPos().x &&
               tileY + range >= units.get(i).getLastPos().y &&
               tileY - range <= units.get(i).getLastPos().y &&
               units.get(i).getTilesTraveled() > unitsDistanceTraveled){
				unitsDistanceTraveled = units.get(i).getTilesTraveled();
				longestTraveledUnit = i;
			}
		}

		//If no enemy units are close enough then -1 is returned.
		return longestTraveledUnit;

	}

	public long getMaxLife(){
		return maxLife;
	}
	
	public long getLife(){
		return life;
	}
	
	public long getDamage(){
		return damage;
	}
	
	public int getAttackSpeed(){
		return attackSpeed;
	}
	
	public long getDPS(){
		return dps;
	}
	
	public long getPrice(){
		return price;
	}
	
	public long getIncome(){
		return income;
	}
	
	public short getLvl(){
		return lvl;
	}
	
	public short getType(){
		return type;
	}
	
	public boolean getCanAttack(){
		return canAttack;
	}
	
	public Player[] getPlayers(){
		return players;
	}
	
	public short getX(){
		return tileX;
	}
	
	public short getY(){
		return tileY;
	}
	
	public short getRange(){
		return range;
	}
	
	public void setUnderAttack(boolean underAttack){
		this.underAttack = underAttack;
	}
	
	public boolean getUnderAttack(){
		return underAttack;
	}
	
	public void setLife(long life){
		this.life = life;
	}
	
	public boolean testForBeingPressed(CustomMotionEvent event, PointF camPos){
		// Removing the camera offset from the touch puts it in map coordinates, which are the
		// coordinates rectF uses; the edges are excluded.
		return event.getX() - camPos.x > rectF.left &&
			   event.getY() - camPos.y > rectF.top && 
			   event.getX() - camPos.x < rectF.right &&
			   event.getY() - camPos.y < rectF.bottom;
	}
	
	public RectF getRectF(){
		return rectF;
	}
	
	public void setTileSize(float tileSize){
		this.tileSize = tileSize;
		this.setUpRectF();
	}
	
	private void setUpRectF(){
		// For example, tileX 4 with tileSize 32 gives left 96 and right 192, covering tiles 3 to
		// 5.
		rectF = new RectF((tileX - 1) * tileSize, 
					      (tileY - 1) * tileSize, 
					      (tileX + 2) * tileSize, 
					      (tileY + 2) * tileSize);
	}
	
	public float getTileSize(){
		return tileSize;
	}
	
	public void setMaxLife(long maxLife){
		this.maxLife = maxLife;
	}
}
