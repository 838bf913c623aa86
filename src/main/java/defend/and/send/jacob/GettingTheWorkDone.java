package defend.and.send.jacob;

import android.graphics.Point;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

public class GettingTheWorkDone {
	private static final String TAG = GettingTheWorkDone.class.getSimpleName();

	// Game state
	private boolean gameOver;
	boolean tutorialShouldBeShown, playerKilled;
	private byte defaultPlayer;
	
	// Mechanics & time
	short FPS;
	boolean incomeTime = true;
	int startPosX, startPosY, endPosX, endPosY;
	float tileSize;
	boolean strongholdCanAttack;
	

	// Towers & routes
	long oldDamagePotential;
	private int bestRoute, currentRouteValue, bestRouteValue;
	private int[] bestRouteForPlayer;
	
	// Players
	private short winnerTeam = -1;
	public long playersIncome, playersScore;
	
	// AI tower placement
	private long heuristicValue, bestHeuristicValue;
	
	// Objects
	private Route[][] temporaryRoutes;
	Route[][] unitRoutes;
	LevelReader levelRead; 
	ArrayList<Stronghold> strongholds = new ArrayList<Stronghold>();
	ArrayList<Unit> units = new ArrayList<Unit>();
	ArrayList<Player> players = new ArrayList<Player>();
	ArrayList<Tower> towers = new ArrayList<Tower>();
	ArrayList<Ammo> projectiles = new ArrayList<Ammo>();
	ArrayList<LifeBundle> lifeBundles;
	Unit currentUnit;
	Tower currentTower;
	Stronghold currentStronghold;
	Ammo currentAmmo, towerAmmo[];
	Player currentPlayer, playerVar;
	
	// Map
	int mapWidth, mapHeight;
	String mapName;
	byte[][] levelLayout = null; // Used for absorbing what tiles that are what
	boolean[][][][] isPlayerAllowedToBuildHere = null;
	Player[] strongholdsPlayerArray1 = new Player[1]; // one player
	Player[] strongholdsPlayerArray2 = new Player[2]; // two players
	Player[] strongholdsPlayerArray3 = new Player[10]; // ten players
	
	// Temp variables
	byte chosenUnitLevel;
	private short[][] towersRange;
	short towerX, towerY, counter;
	private int tempIndex, defaultRange;
	short[][][] strongholdPositions;
	private long defaultTPrice, incomingStrength, cost, money, unitIncomePercentageInt, incomeIntervalInt, incomeAmountInt;
	short currentTeam, amountOfStrongholds, playersPerTeam, numberOnTeam, amountOfTeams, teamIndex;
	short playerLevel;
	public long randomL, defaultUDamage, defaultULife, defaultUPrice;
	private float unitKilledPercentageFloat;
	private byte maxLegalLevel;
	private short aIIntelligenceLvl;
	private boolean routeRemoved;
	
	// AI related
	int aIUpdateFrequency;
	
	
	
	public GettingTheWorkDone(LevelReader levelReader) {
		levelRead = levelReader;
		// update runs the AI on two frames, 15 and 29, and the payback test in updateAI uses this
		// factor.
		aIUpdateFrequency = 2;
	}
	
	// Create main components
	public void startGame(boolean gameInProgress, boolean tutorialShouldBeShown, short playerPerTeam, short teamCount, short aIIntelligenceLvl, short strongholdType, 
			long strongholdPrice, long strongholdLife, boolean strongholdCanAttack, 
			long strongholdsDamage, long towerPrice, long uDamage, long uLife, long uPrice, 
			long unitIncomePercentage, long unitKilledPercentage, long incomeInterval, long incomeAmount, byte playerNumber, 
			boolean[] isAI, byte maxLvl, ArrayList<Player> players, ArrayList<Tower> towers, 
			ArrayList<Unit> units, InputStream INPUTMapDesign, InputStream INPUTPlayerAllowedAreas, 
			InputStream INPUTStrongholdPos, InputStream INPUTUnitRoutes, InputStream INPUTMapInfo) {
		Log.d(TAG, "startGame reached");
		
		this.tutorialShouldBeShown = tutorialShouldBeShown;
		this.playersPerTeam = playerPerTeam;
		this.strongholdCanAttack = strongholdCanAttack;
		amountOfTeams = teamCount;
		this.aIIntelligenceLvl = aIIntelligenceLvl;
		Log.d(TAG, "aIIntelligenceLvl = " + (int) aIIntelligenceLvl);
		
		defaultTPrice = towerPrice;
		defaultUDamage = uDamage;
		defaultULife = uLife;
		this.defaultUPrice = uPrice;
		unitIncomePercentageInt = unitIncomePercentage;
		unitKilledPercentageFloat = unitKilledPercentage;
		incomeIntervalInt = incomeInterval;
		incomeAmountInt = incomeAmount;
		defaultPlayer = playerNumber;
		this.maxLegalLevel = maxLvl;
		gameOver = false;
		
		levelRead.initialize(INPUTMapDesign, INPUTPlayerAllowedAreas, INPUTStrongholdPos, INPUTUnitRoutes, INPUTMapInfo);
		
		createMap(strongholdType); // Reads map design, strongholds positions, player allowed areas and unit routes
		
		this.players = players;
		this.towers = towers;
		this.units = units;
		
		lifeBundles = new ArrayList<LifeBundle>();
		strongholds = new ArrayList<Stronghold>();
		
		// A placeholder tower built only to read the range table that findMaxLevel uses.
		currentTower = new Tower(towerX, towerY, (byte)0, (byte)0, (byte)0, towerPrice, (short)tileSize);
		towersRange = currentTower.getTowersRange();
		
		// A resumed game keeps the player list it was given. createPlayer fills this.players,
		// which has to be set first.
		if (!gameInProgress) {
			createPlayer(playerPerTeam, teamCount, isAI); // Fills the list of players
		}
		
		createStronghold(strongholdType, strongholdPrice, strongholdLife, strongholdCanAttack, strongholdsDamage, gameInProgress); // Fills the list of strongholds
		
		// Must run after createStronghold, because routes are matched against the strongholds list
		// and an empty list would remove every route.
		removeUselessRoutes();
		
		bestRouteForPlayer = new int[players.size()];
		mapHeight = levelLayout.length;
		mapWidth = levelLayout[0].length;
		
		if (gameInProgress) {
			this.players = players;
			this.towers = towers;
			this.units = units;
			
			// Kill players whose strongholds have no life left
			for (int sN = 0; sN < strongholds.size(); sN++) {
				if(strongholds.get(sN).getLife() <= 0) {
					killPlayer(sN);
				}
			}
		}
	}
	
	public void createMap(short type) {	
		Log.d(TAG, "createMap reached");
		levelLayout = levelRead.getMapDesign();
		Log.d(TAG, "Got mapDesign");
		strongholdPositions = levelRead.getStrongholdPositions(type);
		Log.d(TAG, "Got strongholdPositions");
		isPlayerAllowedToBuildHere = levelRead.getPlayerAllowedAreas();
		Log.d(TAG, "got playerAllowedAreas");
		unitRoutes = levelRead.getUnitRoutes();
		Log.d(TAG, "Map read");
		
		// With fewer players than player slots the unused build areas have to be handed out
		if (playersPerTeam < 3) { // Less than three players on each team
			modifyIsPlayerAllowedToBuildHere();
		}
	}
	
	// Gives every player on a team the build areas of the unused player slots (slot playersPerTeam up to 3)
	private void modifyIsPlayerAllowedToBuildHere() {
		// Move all distant areas to all players
		for (int y = 0; y < isPlayerAllowedToBuildHere[0][0].length; y++) {
			for (int x = 0; x < isPlayerAllowedToBuildHere[0][0][y].length; x++) {
				for (int t = 0; t < amountOfTeams; t++) {
					for (int p = 0; p < playersPerTeam; p++) {
						for (int extraPlayer = playersPerTeam; extraPlayer < 3; extraPlayer++) {
							if (isPlayerAllowedToBuildHere[t][extraPlayer][y][x]) {
								isPlayerAllowedToBuildHere[t][p][y][x] = true;
							}
						}
					}
				}
			}
		}
	}
	
	
	// Actions
	public void update(byte FPS, long secondCounter, short incomeCounter, byte frameCounter, float tileSize) {
		try {
			this.tileSize = tileSize;
			
			// AI Loop
			if (frameCounter == 15 || frameCounter == 29) {
				testIfAlive();
				if(gameOver) {
					return;
				}
				aILoop(secondCounter, frameCounter);
			}
			
			// Update duration on lifeBundles
			if (frameCounter == 29) {
				for (int lBN = 0; lBN < lifeBundles.size(); lBN++) {
					lifeBundles.get(lBN).defaultTilesTraveled++;
				}
			}
	
			// Income update.
			if (incomeCounter == incomeIntervalInt - 1 && incomeTime && frameCounter == 29) {
				income();
				incomeTime = false;
			} else {
				incomeTime = true;
			}
			
			// Update other things
			this.FPS = FPS;
			for (int i = 0; i < units.size(); i++) { // You can't move while attacking
				// Attack if not tutorial and at the right time
				if (units.get(i).isAttacking && frameCounter == (FPS - 1) / units.get(i).getAttackSpeed() && !tutorialShouldBeShown) {
					if (units.get(i).attack(strongholds) != -1) {
						// killPlayer removes units, this one among them, so it is held here.
						Unit attacker = units.get(i);
						if(killPlayer(attacker.getSelectedStronghold())) {
							return;
						} else {
							strongholds.get(attacker.cASN).setUnderAttack(true);
						}
					}
				} else
				
				// Move unit if neccesary
				if (!units.get(i).isAttacking){
					units.get(i).move(FPS, strongholds);
				}
			}
			towerAttackingLoop(FPS, secondCounter, incomeCounter, frameCounter);
			for (int i = 0; i < strongholds.size(); i++) {
				currentStronghold = strongholds.get(i);
				if (currentStronghold.getLife() > 0 && currentStronghold.getLife() < currentStronghold.getMaxLife() && !strongholds.get(i).getUnderAttack()) {
					// Regeneration per frame is maxLife / FPS / 120, at least 1. For maxLife 36000
					// at FPS 30 that is 10 per frame, so full recovery from zero takes about 120
					// seconds. It happens only while the stronghold is alive, below max and not
					// under attack.
					if ((currentStronghold.getMaxLife() / FPS) / 120 >= 1) {
					currentStronghold.increaseLife((currentStronghold.getMaxLife() / FPS) / 120);
					} else {
					currentStronghold.increaseLife(1);
					}
					if (currentStronghold.getLife() > currentStronghold.getMaxLife()) {
					currentStronghold.setLife(currentStronghold.getMaxLife());
					}
				}
			}
			for (int i = 0; i < projectiles.size(); i++) {
				if (projectiles.get(i).getFinished()) {
					// Removal shifts the next projectile into slot i, so it moves on the following
					// frame.
					projectiles.remove(i);
				} else {
					projectiles.get(i).move(FPS, tileSize);
				}
			}
			
			
			// Stronghold attacking area!
			if (strongholdCanAttack) {
				for (int i = 0; i < strongholds.size(); i++) {
					if (frameCounter == (FPS / strongholds.get(i).getAttackSpeed())) strongholdAttack(i);
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// To get tower attacking spread over the second
	private void towerAttackingLoop(int FPS, long secondCounter, int incomeCounter, int frameCounter) {
		for (int tN = 0; tN < towers.size(); tN++) {
			if (towers.get(tN).getSpeed() >= 1) {
				for (int aN = 1; aN <= towers.get(tN).getSpeed(); aN++) {
					// A tower with speed n fires on frames round(FPS/n) × 1…n. For FPS 30 and
					// speed 3 these are frames 10, 20 and 30.
					if (frameCounter == Math.round(FPS / towers.get(tN).getSpeed()) * aN) {
						towerAttack(tN, secondCounter);
						break;
					}
				}
			} else {
				// Slower towers shoot once enough time has passed since their last shot
				int aN = 1;
				// The test does not depend on aN, so the first pass decides; aN only bounds the
				// loop. A tower with speed 0.5 fires once 2 seconds have passed since its last
				// shot.
				while (true) {
					if (secondCounter >= (1 / towers.get(tN).getSpeed()) + towers.get(tN).getLastShot()) {
						towerAttack(tN, secondCounter);
						break;
					}
					if (aN > incomeIntervalInt * towers.get(tN).getSpeed()) {
						break;
					}
					aN += Math.ceil(incomeIntervalInt / (towers.get(tN).getSpeed() * 10));
				}
			}
		}
	}
	
	// tN = towerNumber
	public void towerAttack(int tN, long secondCounter) {
		try {
			// An IndexOutOfBoundsException from the tower's attack drops only this tower's shot.
			// Ammo is copied up to the first null entry.
			towerAmmo = towers.get(tN).attack(units, secondCounter, (short)tileSize);
			if (towerAmmo != null) {
				for (int aN = 0; aN < towerAmmo.length; aN++) {
					if (towerAmmo[aN] != null) {
						projectiles.add(towerAmmo[aN]);
					} else {
						break;
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			return;
		}
	}
	
	// sN = strongholdNumber
	public void strongholdAttack(int sN) {
		try {
			units.get(strongholds.get(sN).choseUnitToAttack(units)).reduceLife(strongholds.get(sN).getDamage());
		} catch (IndexOutOfBoundsException e) {
			return;
		}
	}

	public void testIfAlive() {
		// Test if units are alive and delete them if not
		for (int i = 0; i < units.size(); i++) {
			if (units.get(i).getLife() <= 0) {
				killUnit(i);
			}
		}
		// Test if strongholds are alive and delete them if not
		for (int i = 0; i < strongholds.size(); i++) {
			// Stronghold i is treated as belonging to player i. The alive check keeps killPlayer
			// from running twice.
			if (strongholds.get(i).getLife() <= 0 && players.get(i).getAlive()) {
				killPlayer(i);
			} else if (strongholds.get(i).getLife() > strongholds.get(i).getMaxLife()) {
				strongholds.get(i).setLife(strongholds.get(i).getMaxLife());
			}
		}
	}

	public void killUnit(int i) {		
		// Reward the owner of the first tower that had the unit selected
		towerLoop:
		for (int tN = 0; tN < towers.size(); tN++) {
			for (int sN = 0; sN < towers.get(tN).getSimultaneousShots(); sN++) {
				if (towers.get(tN).getSelectedUnits()[sN] == i) {
					// The reward is round(cost × percentage / 100), at least 1, and goes only to
					// the owner of the first tower in list order that has index i among its
					// selected units. For example, cost 200 at 15 gives 30.
					if (Math.round(units.get(i).getCost() * (unitKilledPercentageFloat / 100)) > 1) {
						players.get(towers.get(tN).getBelongsToPlayer()).increaseMoney(Math.round(units.get(i).getCost() * (unitKilledPercentageFloat / 100)));
						players.get(towers.get(tN).getBelongsToPlayer()).increaseScore(Math.round(units.get(i).getCost() * (unitKilledPercentageFloat / 100)));
					} else {
						players.get(towers.get(tN).getBelongsToPlayer()).increaseMoney(1);
						players.get(towers.get(tN).getBelongsToPlayer()).increaseScore(1);
					}
					break towerLoop;
				}
			}
		}
		
		if (units.get(i).isAttacking) {
			attackCheck:
			for (int turns = 0; turns < 1; turns++) {
				for (int uN = 0; uN < units.size(); uN++) {	// Stronghold stays under attack if another unit is attacking it
					if (uN != i && units.get(uN).isAttacking && units.get(uN).cASN == units.get(i).cASN) {
						break attackCheck;
					}
				}
				if (units.get(i).cASN != -1) {
					strongholds.get(units.get(i).cASN).setUnderAttack(false);
				}
				break;
			}
		}
		// Must run before remove, because the bundle update reads this unit.
		calculateLifeBundles(units.get(i), false);
		units.remove(i);
	}

	public boolean killPlayer(int i) {
		Log.e(TAG + "|killPlayer", "killPlayer reached, strongholds.get(" + i + ").getLife() = " + this.strongholds.get(i).getLife());
		
		// A negative max life is replaced by Long.MAX_VALUE for both max and current life.
		if (strongholds.get(i).getMaxLife() < 0) {
			strongholds.get(i).setMaxLife(Long.MAX_VALUE);
			strongholds.get(i).setLife(Long.MAX_VALUE);
		}
		
		// Routes and build areas are handled before the player is marked dead and before its
		// towers and units are removed.
		testForRouteRemoval(i);
		
		giveBuildability(i);
		
		players.get(i).killPlayer();
		for (int t = 0; t < towers.size(); t++) {
			if (towers.get(t).getBelongsToPlayer() == i) {
				towers.remove(t);
				t--;
			}
		}
		for (int u = 0; u < units.size(); u++) {
			if (units.get(u).getPlayerSending() == players.get(i)) {
				units.remove(u);
				u--;
			}
		}
		
		Log.v(TAG, "Player number " + (i + 1) + " lost");
		playerKilled = true;
		winnerTeam = -1;
		
		tempIndex = -1;
		
		// Set availableTiles = true for all players on the player's team 
		for (int pN = 0; pN < players.size(); pN++) {
				if (players.get(pN).getTeam() == players.get(i).getTeam()) {
					players.get(pN).availableTiles = true;
				}
			}
		
		// If defaultPlayer then end game!
		if (i == defaultPlayer) { 
			gameOver = true;
			winnerTeam = (short) (players.get(defaultPlayer).getTeam() + 1);
			Log.d(TAG + "|killPlayer", "Game over, team " + (winnerTeam + 1) + " won");
			return true;
		} else {
			// Play continues as long as two living players are on different teams.
			for (int pN = 0; pN < players.size(); pN++) {
				if (players.get(pN).getAlive()) {
					if (tempIndex == -1) {
						tempIndex = pN;
					} else {
						if (players.get(pN).getTeam() != players.get(tempIndex).getTeam()) {
							return false;
						}
					}
				}
			}
			
			// If the game didn't end from above then:
			winnerTeam = players.get(tempIndex).getTeam();
			gameOver = true;
			
			Log.d(TAG + "|killPlayer", "Game over, team " + (winnerTeam + 1) + " won");
			
			return true;
		}
	}
	
	private void testForRouteRemoval(int i) {
		Log.d(TAG, "i = " + i);
		for (int rN = 0; rN < unitRoutes[players.get(i).getTeam()].length; rN++) {
			Log.d(TAG, String.format("unitRoutes[%d][%d].belongsToPlayer = %d route is getting deleted", players.get(i).getTeam(), rN, unitRoutes[players.get(i).getTeam()][rN].belongsToPlayer));
			if (unitRoutes[players.get(i).getTeam()][rN].belongsToPlayer == i) {
				
				// Remove all units on the route
				for (int uN = 0; uN < units.size(); uN++) {
					// Only units on this route that attack the dead player's team are removed.
					if (units.get(uN).getSelectedRoute() == rN && units.get(uN).attackedTeam == players.get(i).getTeam()) {
						units.remove(uN);
						uN--;
					}
				}
				
				// Delete the actual route
				unitRoutes[players.get(i).getTeam()][rN].killRoute();
			}
		}
	}
	
	// Give the player's build areas to the whole team
	private void giveBuildability(int i) {
		// The player list is grouped team by team, so counter is the global index of this team's
		// first player. Each teammate slot 0…playersPerTeam−1 then receives the dead player's
		// tiles. For example, with two per team, player 3 gives its tiles to slots 0 and 1 of team
		// 1.
		counter = 0;
		
		// Count the players before the first player of this team
		for (int p = 0; p < players.size(); p++) {
			if (players.get(p).getTeam() != players.get(i).getTeam()) {
				counter++;
			} else {
				break;
			}
		}
		
		for (int p = counter; p < playersPerTeam + counter; p++) {
				for (int y = 0; y < isPlayerAllowedToBuildHere[0][0].length; y++) {
					for (int x = 0; x < isPlayerAllowedToBuildHere[0][0][0].length; x++) {
						if (isPlayerAllowedToBuildHere[players.get(i).getTeam()][players.get(i).getNumberOnTeam()][y][x]) {
							isPlayerAllowedToBuildHere[players.get(i).getTeam()][p - counter][y][x] = true;
						}
					}
				}
		}
	}

	public void income() {
		for (int i = 0; i < players.size(); i++) {
			if (players.get(i).getAlive()) {
				players.get(i).recieveIncome();
				// Score gains half the income, rounded down; 75 gives 37.
				players.get(i).increaseScore(players.get(i).getIncome() / 2);
			}
		}
	}

	
	
	// AI section
	public void aILoop(long secondCounter, byte frameCounter) {
		for (byte p = 0; p < players.size(); p++) {
			if (players.get(p).getAI() && players.get(p).getAlive()) {	// If the player is computer controlled and alive
				updateAI(p, secondCounter, frameCounter);
			}
		}
	}

	public void updateAI(byte p, long secondCounter, byte frameCounter) {
		// First test if any enemy is on the way
		incomingStrength = testIncomingStrength(players.get(p).getTeam(), p);
		
		// If enemies on the way and threateningly so, then either upgrade or build towers. 
		if (incomingStrength * (3 - aIIntelligenceLvl) > players.get(p).getTeamsTotalTowerDamage()) { // The more intelligent AI is, the earlier it acts against units
			for (short i = 0; i < towers.size(); i++) {
				// The player's level must exceed the tower's translated level by 2, or by 1 while
				// the tower is not lvl2. At intelligence 0 this applies only once availableTiles
				// is false. Money must cover twice the price, or the price alone while not lvl2.
				if(	(players.get(p).getLvl() > towers.get(i).getTranslatedLvl() + 1 || (players.get(p).getLvl() > towers.get(i).getTranslatedLvl() && !towers.get(i).getLvl2())) &&
					(!(aIIntelligenceLvl == 0 && (aIIntelligenceLvl != 0 || players.get(p).availableTiles)))&& 
					towers.get(i).getBelongsToPlayer() == p && (towers.get(i).getPrice() * 2 <= players.get(p).getMoney() || (!towers.get(i).getLvl2() && towers.get(i).getPrice() <= players.get(p).getMoney()))) {
					// The tower upgrades within its type until the last range entry; after that,
					// only type 0 moves on to type 1. Only one tower is handled per AI turn.
					if (towers.get(i).getLvl() < towers.get(i).getTowersRange()[towers.get(i).getType()].length - 1) {
						upgradeTower(i, towers.get(i).getType());
						
					} else {
						if (towers.get(i).getType() == 0) {
							upgradeTower(i, 1);
						}
					}
					return;
				}
			}
			if (players.get(p).availableTiles && findMaxLevel(p) > -1) {
				// The level found is doubled into a tower level; for example, 2 becomes 4.
				buildTowerAI(p, (byte) (findMaxLevel(p) * 2));
				return;
			}
		}
		// Upgrade check if it would pay back
		if (players.get(p).getIncome() > defaultUPrice * Math.pow(2, strongholds.get(p).getLvl() - 1) * incomeIntervalInt * aIUpdateFrequency) {
			if (strongholds.get(p).getLvl() < maxLegalLevel) {
				if (players.get(p).getMoney() >= strongholds.get(p).getPrice() * 2) {
					upgradeStronghold(p);
				}
				return;
			}
		}
		
		// Otherwise spawn the highest unit level the player can afford
		if (defaultUPrice <= players.get(p).getMoney()) {
			playerLevel = players.get(p).getLvl(); 
			cost = defaultUPrice;
			
			// Cost doubles per level while the player can still afford double. With price 10,
			// money 50 and player level 4, this picks level 3 at cost 40.
			for (chosenUnitLevel = 1; chosenUnitLevel < playerLevel && cost * 2 <= players.get(p).getMoney(); chosenUnitLevel++) {
				cost *= 2;
			}
			spawnUnit(chosenUnitLevel, p, frameCounter);
			return;
		} 
	}
	
	// Largest life bundle coming along the player's route
	private long testIncomingStrength(int team, int player) {
		tempIndex = -1;
		randomL = 0;
		for (int rN = 0; rN < unitRoutes[team].length; rN++) {
			if (unitRoutes[team][rN].belongsToPlayer == player) {
				tempIndex = rN;
				break;
			}
		}
		for (int lBN = 0; lBN < lifeBundles.size(); lBN++) {
			// If there are units from the enemy team on the correct route
			if (lifeBundles.get(lBN).getOwningTeam() == team && lifeBundles.get(lBN).getOwningRoute() == tempIndex) {
				if (lifeBundles.get(lBN).getAmountOfLife() > randomL) {
					randomL = lifeBundles.get(lBN).getAmountOfLife();
				}
			}
		}
		return randomL;
	}
	
	/**
	 * Returns the highest level whose (level+1) × defaultTPrice fits the money, capped by the
	 * player's level and by half the range table minus one. Price 100 and money 250 give 1.
	 * Returns −1 when even level 0 is unaffordable.
	 */
	private byte findMaxLevel(byte player) {
		money = players.get(player).getMoney();
		byte lvl;
		for (lvl = 0; lvl <= players.get(player).getLvl(); lvl++) {
			if ((lvl + 1) * defaultTPrice > money) {
				return --lvl;
			} else if (lvl == players.get(player).getLvl() || lvl >= towersRange[0].length / 2 - 1) {
				return lvl;
			}
		}
		return -1;
	}
	
	
	public void buildTowerAI(byte p, byte towerLvl) {
		if (towerLvl >= 0) {
			
			// Intelligence 2 scores positions with a tower one level higher, but still builds at
			// towerLvl.
			if (aIIntelligenceLvl == 2) {	// Search with a higher tower level than asked if on highest intelligence level
				findBestTowerPos(p, (byte) (towerLvl + 1));
			} else {
				findBestTowerPos(p, towerLvl);
			}
			if (towerX != -1) {
				createTower(p, towerX, towerY, towerLvl);
			} else {
				// With no free tile the AI stops building until killPlayer sets availableTiles
				// back to true for the team.
				players.get(p).availableTiles = false;
			}
		}
	}
	
	// For buildTowerAI
	public void findBestTowerPos(byte pN, byte lvl) {
		teamIndex = players.get(pN).getTeam();
		currentTower = new Tower((short) 0, (short) 0, (byte)0, lvl, pN, defaultTPrice, (short)tileSize);
		bestHeuristicValue = 0;
		heuristicValue = 0;
		towerX = -1; towerY = -1;
		
		for (short y = 0; y < mapHeight; y++) {
			for (short x = 0; x < mapWidth; x++) {
				
				if (isPlayerAllowedToBuildHere[teamIndex][players.get(pN).getNumberOnTeam()][y][x] && nothingFromBefore(x, y)) {
					for (short r = 0; r < unitRoutes[teamIndex].length; r++) {
						for (byte d = 0; d < unitRoutes[teamIndex][r].getLength(); d++) {
							
							// If road in range of tower
							if (currentTower.getRange() + x >= unitRoutes[teamIndex][r].getX(d) && x - currentTower.getRange() <= unitRoutes[teamIndex][r].getX(d)
								&& currentTower.getRange() + y >= unitRoutes[teamIndex][r].getY(d) && y - currentTower.getRange() <= unitRoutes[teamIndex][r].getY(d)) {
								
								
								// If the route doesn't belong to pN then:
								if (unitRoutes[teamIndex][r].belongsToPlayer != pN) {
									heuristicValue++;
								} else {
									heuristicValue += 1000;	// Prioritze protecting individual.
								}
							}
						}
					}
					if (heuristicValue > bestHeuristicValue) {
						bestHeuristicValue = heuristicValue;
						towerX = x; towerY = y;
					}
					heuristicValue = 0;
				}
			}
		}
	}
	
	
	public void createPlayer(short playerPerTeam, short teamCount, boolean[] isAI) {
		numberOnTeam = 0;
		// Players are numbered team by team. With 3 per team, index 7 is team 2, number 1.
		// giveTeam covers at most 10 teams.
		for (short playerIndex = 0; playerIndex < playerPerTeam * teamCount; playerIndex++) {
			giveTeam(playerIndex, playerPerTeam);
			numberOnTeam = (short) (playerIndex - (currentTeam * playersPerTeam));
			currentPlayer = new Player(currentTeam, numberOnTeam, this.incomeAmountInt, isAI[playerIndex]);
			players.add(currentPlayer);
			teamIndex = teamCount;
			Log.d(TAG, "Player created");
			numberOnTeam = 0;
		}
	}

	public void giveTeam(short playerIndex, short playersPerTeam) {
		if (playerIndex < playersPerTeam) {
			currentTeam = 0;
		} else if (playerIndex < playersPerTeam * 2) {
			currentTeam = 1;
		} else if (playerIndex < playersPerTeam * 3) {
			currentTeam = 2;	
		} else if (playerIndex < playersPerTeam * 4) {
			currentTeam = 3;	
		} else if (playerIndex < playersPerTeam * 5) {
			currentTeam = 4;	
		} else if (playerIndex < playersPerTeam * 6) {
			currentTeam = 5;
		} else if (playerIndex < playersPerTeam * 7) {
			currentTeam = 6;
		} else if (playerIndex < playersPerTeam * 8) {
			currentTeam = 7;
		} else if (playerIndex < playersPerTeam * 9) {
			currentTeam = 8;
		} else if (playerIndex < playersPerTeam * 10) {
			currentTeam = 9;
		}
	}

	public void createStronghold(short type, long price, long life, boolean canAttack, long damage, boolean gameInProgress) {
		teamIndex = 0;
		if (type == 1) {
			amountOfStrongholds = (short) players.size();
		} else if (type == 2) {
			amountOfStrongholds = (short) (players.size() / 2);
		} else if (type == 3 || type == 4) {
			// teamIndex is 0 at this point, so types 3 and 4 create no strongholds.
			amountOfStrongholds = teamIndex;
		}
		Log.d(TAG, "Strongholds type: " + type);
		Log.d(TAG, "Amount of strongholds: " + amountOfStrongholds);
	
		for (short i = 0; i < amountOfStrongholds; i++) {
			// For regular strongholds
			if (type == 1) {
				teamIndex = players.get(i).getTeam();
				numberOnTeam = (short) (i - (teamIndex * playersPerTeam));
				strongholdsPlayerArray1[0] = players.get(i);
				Log.d(TAG, "teamIndex = " + teamIndex + "     numberOnTeam = " + numberOnTeam);
				Log.d(TAG, "strongholdPositions[teamIndex][numberOnTeam][0] = " + strongholdPositions[teamIndex][numberOnTeam][0]);
				currentStronghold = new Stronghold(new Point(strongholdPositions[teamIndex][numberOnTeam][0], strongholdPositions[teamIndex][numberOnTeam][1]), 
						type, price, life, canAttack, damage, strongholdsPlayerArray1, (short)tileSize);
				
			// For duo strongholds
			} else if (type == 2 && players.get(2 * i).getTeam() == players.get(2 * i + 1).getTeam()) { // If following is of the same team
				teamIndex = players.get(2 * i).getTeam();
				numberOnTeam = (short) (2 * i - (teamIndex * playersPerTeam));
				
				strongholdsPlayerArray2[0] = players.get(2 * i);
				strongholdsPlayerArray2[1] = players.get(2 * i + 1);
				
				currentStronghold = new Stronghold(new Point(strongholdPositions[teamIndex][numberOnTeam][0], strongholdPositions[teamIndex][numberOnTeam][1]), 
						type, price, life, canAttack, damage, strongholdsPlayerArray2, (short)tileSize);
			}
			// A resumed game rebuilds the player's level through lvl upgrades, then restores the
			// saved life.
			if (gameInProgress) {
				for (int lvl = 0; lvl < players.get(i).getLvl(); lvl++) {
					currentStronghold.upgrade();
				}
				currentStronghold.setLife(players.get(i).life);
				Log.d(TAG, "players.get(i).life = " + players.get(i).life);
			}
			
			strongholds.add(currentStronghold);
			Log.d(TAG, "Strongholds created");
		}	
	}
	
	public void spawnUnit(short level, byte player, byte time) {
		playerVar = players.get(player);
		// Affordability is checked for one unit to every other team. Each unit is then charged
		// and added to the bundles.
		if (playerVar.getMoney() >= Math.pow(2, level - 1) * defaultUPrice * (amountOfTeams - 1)) {
			for (short i = 0; i < amountOfTeams; i++) {
				if (playerVar.getTeam() != i) {
					currentUnit = new Unit(i, level, playerVar, playerVar.getTeam(), unitRoutes, time, (short)tileSize, players, defaultUDamage, defaultULife, defaultUPrice, unitIncomePercentageInt);
					playerVar.removeMoney(currentUnit.getCost());
					playerVar.increaseIncome(currentUnit.getIncome());
					calculateLifeBundles(currentUnit, true);
					units.add(currentUnit);
				}
			}
		}
	}
	
	/**
	 * Bundles group units on one route of one attacked team. A unit belongs to a bundle once its
	 * tilesTraveled reaches the bundle's value minus 24; for example, a bundle at 30 takes units
	 * from tile 6 on.
	 */
	public void calculateLifeBundles(Unit unit, boolean newLifeBundle) {
		defaultRange = 24;
		for (int lBN = 0; lBN < lifeBundles.size(); lBN++) {
			if (unit.attackedTeam == lifeBundles.get(lBN).getOwningTeam() && unit.getSelectedRoute() == lifeBundles.get(lBN).getOwningRoute()) { // If bundle is already in the list go here
				// Only test bundles on same team and same route
				try {
					// If there are two bundles, one attached to the next unit, on the same route, then compare and use the bundle closest to the unit
					if (unit.attackedTeam == lifeBundles.get(lBN + 1).getOwningTeam() && lifeBundles.get(lBN).getOwningRoute() == lifeBundles.get(lBN + 1).getOwningRoute() && newLifeBundle) {
						continue;
					}
				} catch (IndexOutOfBoundsException e) {
				}
				if ((unit.getTilesTraveled() >= (lifeBundles.get(lBN).getDefaultTilesTraveled() - defaultRange))) { // If unit is within bundle
					if (newLifeBundle) {
						lifeBundles.get(lBN).increaseLife(unit.getLife());
						return;
					} else {
						// Before subtracting, the unit's life is reset to full, defaultUPrice × 10
						// × levelLifeDifference^(lvl−1). For example, price 10, difference 2 and
						// level 3 give 400. The bundle therefore loses the unit's full life and is
						// dropped once that covers it.
						unit.life = unit.getDefaultUPrice() * 10;
						for (int lvl = 1; lvl < unit.lvl; lvl++) {
							unit.life *= unit.levelLifeDifference;
						}
						if(lifeBundles.get(lBN).getAmountOfLife() <= unit.getLife()) {
							lifeBundles.remove(lBN);
							return;
						} else {
							lifeBundles.get(lBN).decreaseLife(unit.getLife());
							return;
						}
					}
				}
			}
		}
		if (newLifeBundle) {	// If no earlier life bundle for the unit has been clamed
			lifeBundles.add(new LifeBundle((byte)unit.attackedTeam, (byte) unit.getSelectedRoute(), unit.getLife(), unit.getTilesTraveled()));	
		}
	}

	public void createTower(byte player, short x, short y, byte lvl) {
		playerVar = players.get(player);
		counter = 0;
		// Building needs an allowed tile with layout value 1 and costs twice the price. Damage
		// potential is DPS times the number of route tiles in range.
		if (isPlayerAllowedToBuildHere[playerVar.getTeam()][playerVar.getNumberOnTeam()][y][x] && levelLayout[y][x] == 1) {
			currentTower = new Tower(x, y, (byte)0, lvl, player, defaultTPrice, tileSize);
			 if (playerVar.getMoney() >= currentTower.getPrice() * 2) {
				currentTower.setDamagePotential(currentTower.getDPS() * calculateTowersDamagePotential(playerVar, currentTower));
				towers.add(currentTower);
				players.get(player).removeMoney(currentTower.getPrice() * 2);
				players.get(player).increaseTotalTowersDamage(currentTower.getDamagePotential());
				// Only teammates with a lower index receive the builder's teamsTowerDamage.
				for (int pN = 0; pN < player; pN++) {
					if (players.get(pN).getTeam() == players.get(player).getTeam()) {
						players.get(pN).teamsTowerDamage = players.get(player).teamsTowerDamage;
					}
				}
			} else {
				currentTower = null;
			}
		}
	}

	public void upgradeTower(short i, int type) {
		currentTower = towers.get(i);
		
		playerVar = players.get(towers.get(i).getBelongsToPlayer());
		playerVar.removeMoney(towers.get(i).getUpgradePrice());
		oldDamagePotential = towers.get(i).getDamagePotential();
		
		// The upgrade price is charged before upgrading. Only the change in damage potential is
		// added to the player's total.
		currentTower.upgradeTower(type);
		towers.get(i).setDamagePotential(towers.get(i).getDPS() * calculateTowersDamagePotential(playerVar, currentTower));
		
		playerVar.increaseTotalTowersDamage(towers.get(i).getDamagePotential() - oldDamagePotential);
	}
	
	private long calculateTowersDamagePotential(Player p, Tower t) {
		counter = 0;
				
		for (int rN = 0; rN < unitRoutes[p.getTeam()].length; rN++) {
			
			for (byte d = 0; d < unitRoutes[p.getTeam()][rN].getLength(); d++) {
				
				if (t.getTileX() + t.getRange() >= unitRoutes[p.getTeam()][rN].getX(d) && t.getTileX() - t.getRange() <= unitRoutes[p.getTeam()][rN].getX(d)
					&& t.getTileY() + t.getRange() >= unitRoutes[p.getTeam()][rN].getY(d) && t.getTileY() - t.getRange() <= unitRoutes[p.getTeam()][rN].getY(d)) {
					
					counter++;
					
				}
			}
		}
		
		return counter;
	}
	
	public void sellTower(int i) {
		// Refunds getPrice(), while createTower charged twice that.
		players.get(towers.get(i).getBelongsToPlayer()).increaseMoney(towers.get(i).getPrice());
		players.get(towers.get(i).getBelongsToPlayer()).decreaseTotalTowersDamage(towers.get(i).getDamagePotential());
		towers.remove(i);
	}

	public void upgradeStronghold(short i) {
		if (strongholds.get(i).getLvl() < maxLegalLevel) {
			if (strongholds.get(i).getPrice() * 2 <= players.get(i).getMoney()) {
				// The price charged is read after upgrading, although the check used twice the old
				// price. Negative values from the upgrade are replaced by Long.MAX_VALUE.
				strongholds.get(i).upgrade();
				players.get(i).increaseLvl();
				players.get(i).removeMoney(strongholds.get(i).getPrice());
				
				if (strongholds.get(i).getMaxLife() < 0) {
					strongholds.get(i).setMaxLife(Long.MAX_VALUE);
				}
				if (strongholds.get(i).getLife() < 0) {
					strongholds.get(i).setLife(Long.MAX_VALUE);
				}
			}
		}
	}
	
	public void assignRoutesToPlayers() {
			currentRouteValue = 0;
			bestRouteValue = 0;
			
			// For each player
			for (short p = 0; p < players.size(); p++) {
				bestRouteValue = 0;
				
				// Check all routes
				for (short r = 0; r < unitRoutes[players.get(p).getTeam()].length; r++) {
					currentRouteValue = 0;
					
					// Check value of route
					for(short pos = 0; pos < unitRoutes[players.get(p).getTeam()][r].getLength(); pos++) {
						// y and x run from pos−1 up to pos, so each route tile marks a 2×2 block.
						for (int y = unitRoutes[players.get(p).getTeam()][r].getY(pos) - 1; y < unitRoutes[players.get(p).getTeam()][r].getY(pos) + 1; y++) {
							for (int x = unitRoutes[players.get(p).getTeam()][r].getX(pos) - 1; x < unitRoutes[players.get(p).getTeam()][r].getX(pos) + 1; x++) {
								isPlayerAllowedToBuildHere[players.get(p).getTeam()][players.get(p).getNumberOnTeam()][y][x] = true;
								currentRouteValue++;
							}
						}
					}
					
					// If better than last change, bestRoute. else do nothing
					if (currentRouteValue > bestRouteValue) {
						bestRoute = r;
						bestRouteValue = currentRouteValue;
					}
				}
				
				// At end of element remember the best route for future use
				bestRouteForPlayer[p] = bestRoute;
			}
	}
	
	// Removes routes that don't end next to a stronghold and gives the others to that stronghold's player
	public void removeUselessRoutes() {
		// Find usless routes
		for (int teamN = 0; teamN < unitRoutes.length; teamN++) {
			for (int rN = 0; rN < unitRoutes[teamN].length; rN++) {
				int sN;
				for (sN = 0; sN < strongholds.size(); sN++) {
					// The route's last tile must lie in the 3×3 square around a stronghold. The
					// stronghold's index is then stored as the route's owning player.
					if (unitRoutes[teamN][rN].getX( (short) (unitRoutes[teamN][rN].getLength() - 1) ) >= strongholds.get(sN).getX() - 1
							&& unitRoutes[teamN][rN].getX( (short) (unitRoutes[teamN][rN].getLength() - 1) ) <= strongholds.get(sN).getX() + 1
							&& unitRoutes[teamN][rN].getY( (short) (unitRoutes[teamN][rN].getLength() - 1) ) >= strongholds.get(sN).getY() - 1
							&& unitRoutes[teamN][rN].getY( (short) (unitRoutes[teamN][rN].getLength() - 1) ) <= strongholds.get(sN).getY() + 1) {
						unitRoutes[teamN][rN].belongsToPlayer = (byte) sN;
						break;
					}
				}
				// No stronghold lies within one tile of the route's last tile. After removal the
				// next route has shifted into slot rN, so rN is stepped back to test that slot
				// again, but only when a route was shifted there.
				if (sN >= strongholds.size()) {	// If no stronghold matches route remove it
					removeRoute(teamN, rN);
					if (rN < unitRoutes[teamN].length) {
						rN--;
					}
				}
			}
		}
		
		for (int teamN = 0; teamN < unitRoutes.length; teamN++) {
			for (int rN = 0; rN < unitRoutes[teamN].length; rN++) {
			}
		}
	}

	/**
	 * Rebuilds every team's row with its own route count, one less for the target team. In the
	 * target team, from routeToRemove on, each slot takes the route one place higher, so later
	 * routes shift down by one. Every kept route becomes a new Route built from the old position
	 * arrays, with its owner carried over.
	 */
	public void removeRoute(int teamToRemove, int routeToRemove) {
		routeRemoved = false;
		temporaryRoutes = unitRoutes;
		unitRoutes = new Route[unitRoutes.length][];
		
		for (int teamN = 0; teamN < unitRoutes.length; teamN++) {
			unitRoutes[teamN] = new Route[temporaryRoutes[teamN].length - (teamN == teamToRemove ? 1 : 0)];
			for (int rN = 0; rN < unitRoutes[teamN].length; rN++) {
				
				if ((rN != routeToRemove && !routeRemoved) || teamN != teamToRemove) {
					unitRoutes[teamN][rN] = new Route(temporaryRoutes[teamN][rN].yPositions, temporaryRoutes[teamN][rN].xPositions);
					unitRoutes[teamN][rN].belongsToPlayer = temporaryRoutes[teamN][rN].belongsToPlayer;
				} else {
					routeRemoved = true;
					unitRoutes[teamN][rN] = new Route(temporaryRoutes[teamN][rN + 1].yPositions, temporaryRoutes[teamN][rN + 1].xPositions);
					unitRoutes[teamN][rN].belongsToPlayer = temporaryRoutes[teamN][rN + 1].belongsToPlayer;
				}
			}
		}
		Log.d(TAG, String.format("Team %d's route nr. %d removed", teamToRemove, routeToRemove));
	}

	
	// GETTERS & SETTERS
	public ArrayList<Player> getPlayers() {
		return players;
	}

	public ArrayList<Unit> getUnits() {
		return units;
	}

	public ArrayList<Tower> getTowers() {
		return towers;
	}

	public ArrayList<Ammo> getProjectiles() {
		return projectiles;
	}

	public ArrayList<Stronghold> getStrongholds() {
		return strongholds;
	}

	public byte[][] getMapDesign() {
		return levelLayout;
	}

	public boolean nothingFromBefore(int x, int y) {
		for (int tN = 0; tN < towers.size(); tN++) {
			if (towers.get(tN).getX() == x && towers.get(tN).getY() == y) {
				return false;
			}
		}
		return true;
	}

	public void setGameOver(boolean newGameOver) {
		gameOver = newGameOver;
	}

	public boolean getGameOver() {
		return gameOver;
	}

	public boolean[][][][] getIsPlayerAllowedToBuildHere() {
		return isPlayerAllowedToBuildHere;
	}
	
	public short getWinnerTeam() {
		return winnerTeam;
	}
	
	public Route[][] getUnitRoutes() {
		return unitRoutes;
	}
	
	public short[][][] getStrongholdPositions() {
		return strongholdPositions;
	}
	
	/**
	 * Highest score, first on ties, −1 for no players.
	 */
	public int getBestPlayer() {
		tempIndex = -1;
		randomL = Long.MIN_VALUE;
		
		for (int pN = 0; pN < players.size(); pN++) {
			if (players.get(pN).getScore() > randomL) {
				randomL = players.get(pN).getScore();
				tempIndex = pN;
			}
		}
		
		return tempIndex;
	}
	
	// For when the screen is resized
	public void setTileSize(float tileSize) {
		this.tileSize = tileSize;
	}
}
