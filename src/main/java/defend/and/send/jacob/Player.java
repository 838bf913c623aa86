/*
 * Keeps one player's economy, score and tower damage. recieveIncome adds income to money. Money,
 * income and score additions go through testIfAboveLegal and stop at Long.MAX_VALUE instead of
 * wrapping. Tower damage changes update the player's own tally and the team tally together, and
 * killPlayer marks the player as no longer alive.
 */
package defend.and.send.jacob;

class Player {
	private static final String TAG = Player.class.getSimpleName();
	
	long income;
	long money;
	byte lvl;
	long score;
	short team;
	short numberOnTeam;
	boolean availableTiles = true;
	boolean isAI;
	private boolean isAlive = true;
	long towerDamage;
	long teamsTowerDamage;
	long life;
	
	
	/**
	 * Money, level and score start at 0, the damage and life fields at the default 0, and
	 * availableTiles and isAlive at true.
	 */
	Player(short inputTeam, short inputNumberThatIsOnThatTeamAlready, long incomeAmountInt, boolean isAI) {
		this.income = incomeAmountInt;
		this.money = 0;
		this.lvl = 0;
		this.score = 0;
		this.team = inputTeam;
		this.numberOnTeam = inputNumberThatIsOnThatTeamAlready;
		this.isAI = isAI;
	}
	
	public void recieveIncome() {
		increaseMoney(income);
	}
	
	public void removeMoney(long m) {
		money -= m;
	}
	
	public void increaseIncome(long i) {
		if (testIfAboveLegal(income, i)) income += i;
		else income = Long.MAX_VALUE;
	}
	
	public void increaseMoney(long m) {
		if (testIfAboveLegal(money, m)) money += m;
		else money = Long.MAX_VALUE;
	}
	
	public void increaseLvl() {
		lvl++;
	}
	
	/**
	 * The player's own tally and the team tally always change by the same amount in both this
	 * method and decreaseTotalTowersDamage.
	 */
	public void increaseTotalTowersDamage(long d) {
		towerDamage += d;
		teamsTowerDamage += d;
	}
	
	public void decreaseTotalTowersDamage(long d) {
		towerDamage -= d;
		teamsTowerDamage -= d;
	}
	
	public void increaseScore(long p) {
		if (testIfAboveLegal(score, p)) score += p;
		else score = Long.MAX_VALUE;
	}
	
	/**
	 * Any addition of zero or less passes at once. Otherwise the sum is tested without computing
	 * it: with originalValue Long.MAX_VALUE-5 and addLong 10, the right side is MAX-10, which is
	 * smaller, so the result is false.
	 */
	public boolean testIfAboveLegal(long originalValue, long addLong) {
		// Only a sum past Long.MAX_VALUE fails, and the callers then set Long.MAX_VALUE.
		if (addLong <= 0 || originalValue <= Long.MAX_VALUE - addLong)  {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void killPlayer() {
		isAlive = false;
	}
	
	public long getIncome() {
		return income;
	}
	
	public long getMoney() {
		return money;
	}
	
	/**
	 * The byte level is widened to short on return.
	 */
	public short getLvl() {
		return lvl;
	}
	
	public long getScore() {
		return score;
	}
	
	public short getTeam() {
		return team;
	}
	
	@SuppressWarnings("unused")
	public int getNumberOnTeam() {
		return numberOnTeam;
	}
	
	public long getTotalTowerDamage() {
		return towerDamage;
	}
	
	public long getTeamsTotalTowerDamage() {
		return teamsTowerDamage;
	}
	
	public boolean getAI() {
		return isAI;
	}
	
	public boolean getAlive() {
		return isAlive;
	}
}
