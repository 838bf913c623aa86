/*
 * Runs a single-player game on a SurfaceView with two loops that share this panel's fields. An
 * update thread advances the game model in gtwd at a fixed frame period, counting frames into
 * seconds and income intervals. A drawing thread renders the tutorial screen, the running game or
 * the game-over scoreboard, chosen each pass by tutorialShouldBeShown and gameOver. A background
 * thread loads and scales bitmaps and builds the panels before play. Both loops call updateVars to
 * refresh the entity lists from gtwd, and touches open pop-up panels placed by adding camPos to
 * screen coordinates.
 */
package defend.and.send.jacob;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;

/**
 * The loops below keep running only while isRunning is true and leave on their next pass once it
 * turns false.
 */
public class SingleplayPanel extends SurfaceView implements SurfaceHolder.Callback {

	private static byte MAX_FPS;			//desired fps
	/**
	 * Each loop subtracts its measured work time from this and sleeps only a positive remainder,
	 * so an overlong frame starts the next one at once.
	 */
	private static int FRAME_PERIOD; //desired value of frame time in ms

	/**
	 * Used only by the drawing loop; the update thread declares its own sleepTime, beginTime and
	 * timeDiff, so the two loops never overwrite each other's timing.
	 */
	int sleepTime;
	/**
	 * Incremented by both the drawing and the update loops, so it counts their passes together.
	 */
	long tickCount;
	int framesSkipped;
	/**
	 * Locked from surfaceHolder for each drawn frame and posted back with unlockCanvasAndPost
	 * before the next lock.
	 */
	Canvas canvas;

	private static final String TAG = SingleplayPanel.class.getSimpleName();

	/**
	 * Holds the game model; update() advances it, and its getters supply the lists that updateVars
	 * copies into this panel.
	 */
	GettingTheWorkDone gtwd = new GettingTheWorkDone(levelRead);

	private byte[][] levelLayout = null;
	private Bitmap strongholdBitmaps; //This is the bitmap for all types of stronghold bitmaps (selected & deselected)
	Bitmap[] upgradeBitmap; //This is the bitmap for all types of lifeTB bitmaps, indexed by the stronghold level
	Bitmap[] mapBitmap; //This is the bitmap all tile types on the map
	Bitmap[] popUpPanelTextBackgrounds; //This is the bitmap for all text backgrounds for pop up panels
	Bitmap[] popUpPanelButtonBitmaps; //This is the bitmaps for the pop up panel buttons
	private Bitmap exitTutorialOverlay;
	private Paint popUpPanelTextPaint = new Paint();
	private Paint currentTutorialTextPaint = new Paint();
	private Paint backgroundPaint = new Paint();

	private float iA;

	private boolean randomBool;	//true if the bitmaps were freshly loaded and still need to be scaled
	private boolean pauseForTutorial;
	private boolean isPaused;
	private boolean tutorialShouldBeShown;
	private boolean belongsToPlayer;
	private boolean gameOver = false;
	private boolean memoryLoadTooBig; //will be true if device doesn't have enough memory for what the level wants to do
	
	
	/**
	 * Stronghold upgrades stay offered only while the player's level is below this.
	 */
	private byte maxLevel = 16;

	/**
	 * -1 means no team won and the best player is named, 0 means the local player's team won, and
	 * any other value is shown as a loss.
	 */
	short winnerTeam = -1;
	private String winnerString;

	/**
	 * Index into events of the touch event being handled, read when testing for stronghold
	 * presses.
	 */
	private int currentEN;	//Short for currentEventNumber

	byte defaultPlayer;

	private byte frameCounter;		//frames counted within the current second
	private short incomeCounter;		//seconds passed since the income interval last ended

	private int width; //Width of the device the game is running on

	private float PPI;

	boolean[][][][] isPlayerAllowedToBuildHere = null; //This array holds booleans for all players on all locations on the map

	Scrollable 	incomePage;	//This is the first of two pages the main panel has
	Scrollable 	unitPage; //This is the second of two pages the main panel has

	private ArrayList<Player> players; //Primary ArrayList of our players
	private ArrayList<Stronghold> strongholds; //Primary ArrayList of our strongholds
	private ArrayList<Tower> towers; //Primary ArrayList of our towers
	private ArrayList<Unit> units; //Primary ArrayList of our units
	private ArrayList<Ammo> projectiles; //Primary ArrayList of our projectiles

	private ArrayList<CustomMotionEvent> events = new ArrayList<CustomMotionEvent>();	//Primary ArrayList of our CustomMotionEvents (self explanatory)

	/**
	 * increaseTutorialStep loads tutorialInstructions[tutorialStep + 1], so with 25 entries the
	 * last step that loads text is 23, which reads index 24.
	 */
	private int tutorialStep = -2;
	private String[] tutorialInstructions = new String[25];
	private long tSLastIncreasedMillis; //stores the TIME in milliseconds that the step was last increased, needed to calculate
	//the elapsed time while showing tutorial screens...
	private boolean shouldChangeTSize;
	private long tSLastIncreasedAbsoluteFrameCount; //Same goes for this one, as an absolute frame count
	private boolean shouldEndTutorial;
	private boolean changingTutorialStep; //needed for displaying the images differently (and also the text)
	private Image tutorialImage;


	private String[] pUStrings = new String[2];

	private PopUpPanel pUP;
	private float panelHidingOffset, currentPanelHidingOffset, defaultSliderStartPosX, defaultSliderEndPosX;

	private float currentTileSize;
	/**
	 * Used as an index into both strongholds and towers, depending on which pop-up is open.
	 */
	private short selected; //used for finding out which tower or stronghold is currently selected
	private short mSelected; //holds the pressed stronghold until the press gets released
	/**
	 * 9 marks a pending stronghold press; 20000 makes the tutorial screen draw the exit overlay
	 * over the exit button.
	 */
	private int pendingEventNr; //will store an int with the event number if we need to process the event on an upcoming update
	private int towersType;		//stores the type of the tower (0 if there is no tower yet)
	byte towersLvl;		//stores the level of the tower
	/**
	 * The length of row 1 minus one is treated as the highest tower level when deciding whether to
	 * offer an upgrade.
	 */
	private short[][] towersRange; //stores the range values of the towers

	private long secondCounter; //seconds elapsed in the game
	long beginTime; //Needed for sleeptime
	long timeDiff; //Needed for sleeptime

	UpdateThread updateThread;
	SurfaceHolder surfaceHolder;
	private boolean isRunning;

	private RectF mainDrawArea; //holds all drawing space that's not covered by towers or the slider
	private TextBox lifeTB;

	private CustomButton exitTutorialButton;

	private PointF centerScalePoint;	//this PointF holds the center of the 2-fingers
	private float scaleFactor; //needed for zooming
	private RectF nonAllowedArea;	//Constantly updated rectangle that holds the area that can't be moved to because it's blocked by the towerPUP

	private float sliderOffset;

	private float maxSize; 	//largest tile size when zooming in
	private float minSize; 	//smallest tile size when zooming out

	private float speedX = 0;	//final speed of the sliders in X direction
	private float speedY = 0;	//final speed of the sliders in Y direction

	private float tileSize;

	private float allowedCharsPerLine; //this will hold the allowed chars per line, needed for auto-linebreaks on tutorial

	private PointF camPos = new PointF(0,0); //needed for zooming out, to know where to go

	private long incomeIntervalInt; //how long you have to wait to receive income (in seconds)
	private long gameDuration; //for how long the game runs (in seconds)

	private Route[][] unitRoutes; //This holds the outcoming Routes of all players (if, of course, a Route is currently existing)

	private float tS;

	public void setTutorialStep(int i) {
		tutorialStep = i;
	}

	public boolean getGameOver() {
		return gameOver;
	}

	public int getTutorialStep() {
		return tutorialStep;
	}

	public boolean getTutorialShouldBeShown() {
		return tutorialShouldBeShown;
	}

	public ArrayList<Tower> getTowers() {
		return towers;
	}

	/**
	 * After this, getLevelLayout returns null until a layout is assigned again.
	 */
	public void wipeLevelLayout() {
		levelLayout = null;
	}

	public byte[][] getLevelLayout() {
		return levelLayout;
	}
	
	public long getSecondCounter() {
		return secondCounter;
	}
	
	/**
	 * Does nothing except set the tutorial flag when memoryLoadTooBig is already true or
	 * strongholdBitmaps is already loaded; panels and map tiles are built only if they are still
	 * missing.
	 */
	private class BackgroundLoadingThread extends Thread {

		@Override
		public void run() {


			try {

				if (!memoryLoadTooBig) {

					if (strongholdBitmaps == null) {
						randomBool = false;

						if (strongholdBitmaps == null) {
							randomBool = true;
							setUpAllBitmaps();
						}

						if (incomePage == null) {
							setUpPanels();		//creates & sets up all content for the panel
							// setUpPanels must run first because unitPage supplies the bottom
							// edge; the area reaches 1000 px past the other three screen edges and
							// ends above the panel.
							mainDrawArea = new RectF(-1000, -1000, width + 1000, unitPage.getTop());

						}

						if (randomBool) {	//only freshly loaded bitmaps get scaled

							scaleBitmaps();		//scale all bitmaps to fit the screen

						}

						if (mapBitmap == null || mapBitmap[0] == null)
							setUpMapBitmaps(); //loads all bitmaps the map needs
					}

				}

			} catch (OutOfMemoryError ex) {
				
				ex.printStackTrace();
				// Setting the flag makes any later run skip loading entirely, then
				// resetAllNormalBitmaps is called.
				memoryLoadTooBig = true;
				resetAllNormalBitmaps();
				
			}

			// Set after the load attempt, even after running out of memory, so the drawing loop
			// enters the tutorial screen only once loading has finished, unless shouldEndTutorial
			// is set.
			tutorialShouldBeShown = !shouldEndTutorial ? true : false;

		}

	}
	
	/**
	 * Renders in one of three modes per pass: tutorial screen, live game with frame pacing, or the
	 * game-over scoreboard; any exception is printed and the loop carries on.
	 */
	private class DrawingThread extends Thread {

		private final String TAG = DrawingThread.class.getSimpleName();

		@Override
		public void run() {

			sleepTime = 0;
			tickCount = 0L;

			while (isRunning) {		//This is the infinite game loop

				try {

					if (tutorialShouldBeShown) {

						beginTime = System.currentTimeMillis();

						drawTutorialScreen();

						try {
							Thread.sleep(System.currentTimeMillis() - beginTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					} else if (!gameOver) {

						beginTime = System.currentTimeMillis();

						framesSkipped = 0;		//resetting the number of skipped frames to 0

						updateVars();

						// Camera speed is adjusted only while both speeds are nonzero; movement
						// along a single axis skips this.
						if (speedX != 0 && speedY != 0)
							modifyCameraMovementSpeed("UPDATING");

						tryToAddNewBitmaps();

						draw();

						timeDiff = System.currentTimeMillis() - beginTime;

						// For example, with a 33 ms period and a 40 ms frame, sleepTime is -7 and
						// the sleep is skipped.
						sleepTime = (int) (FRAME_PERIOD - timeDiff);	//setting a value for my sleepTime

						tickCount++;

						if (sleepTime > 0) {
							try {
								Thread.sleep(sleepTime);
							} catch (InterruptedException e) {
							}
						}

					} else {

						// Game-over mode: events are still processed, the update thread is ended,
						// and only the scoreboard is drawn.
						updateEvents(); // Update some variables / make sure that our surface is ready

						if (updateThread != null)
							endUpdateThread(); // Save time by killing the updateThread

						// Without a valid surface the pass is skipped rather than locking a
						// canvas.
						if (surfaceHolder.getSurface().isValid()) {	//need this if for landscape mode (takes some time to change)
							canvas = surfaceHolder.lockCanvas();

							// Clear the screen before rendering ...
							canvas.drawPaint(backgroundPaint);

							drawGameOverScoreBoard();

							surfaceHolder.unlockCanvasAndPost(canvas);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}


			}
		}

		/**
		 * Events are processed between locking and posting the canvas, so a press on the exit
		 * button shows its overlay in the same frame.
		 */
		private void drawTutorialScreen() {

				try {

					canvas = surfaceHolder.lockCanvas();

					updateEvents();

					drawImage(tutorialImage);

					drawImage(exitTutorialButton.getImage());

					if (pendingEventNr == 20000) {

						canvas.drawBitmap(exitTutorialOverlay, null, exitTutorialButton.getImage().getRectF(), null);

					}

					surfaceHolder.unlockCanvasAndPost(canvas);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

	/**
	 * Clamps the accumulated zoom relative to tileSize; e.g. with tileSize 50, minSize 25 and
	 * maxSize 100, scaleFactor stays between 0.5 and 2.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			centerScalePoint = new PointF(detector.getFocusX(), detector.getFocusY());

			scaleFactor *= detector.getScaleFactor();

			//keeps the zoom between minSize and maxSize
			scaleFactor = Math.max(minSize / tileSize, Math.min(scaleFactor, maxSize / tileSize));

			return true;
		}
	}

	/**
	 * Runs until isRunning is false or gameOver is set; while the tutorial is shown it polls every
	 * 33 ms without touching the counters.
	 */
	private class UpdateThread extends Thread {

		private long beginTime;
		private long sleepTime;
		private long timeDiff;
		private final String TAG = UpdateThread.class.getSimpleName();

		@Override
		public void run() {

			sleepTime = 0L;

			while (isRunning && !gameOver) {

				try {
					if (tutorialShouldBeShown) {	//nothing gets updated while the tutorial is shown
						Thread.sleep(33L);
						continue;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				updateVars();

				beginTime = System.currentTimeMillis();

				// While paused, the model isn't updated and frameCounter doesn't advance, so game
				// time also stops.
				if (!isPaused && !pauseForTutorial)
					gtwd.update(MAX_FPS, secondCounter, incomeCounter, frameCounter, tileSize);

				// A gameDuration of 0 disables the time limit.
				if (gameDuration > 0L && secondCounter >= gameDuration && !tutorialShouldBeShown) {	//time is up
					Log.d(TAG, "gameDuration = " + gameDuration + "     secondCounter = " + secondCounter + "     tutorialShouldBeShown = " + tutorialShouldBeShown);
					gtwd.setGameOver(true);
				}

				if (gtwd.getGameOver()) {

					Log.v(TAG, "Game is over, it's time to finish up");

					// Built before gameOver is set, because the drawing loop starts drawing the
					// scoreboard as soon as it sees gameOver.
					createScoreBoardArray();

					winnerTeam = gtwd.getWinnerTeam();
					gameOver = true;

					currentPanelHidingOffset = 0;
					panelHidingOffset = 0;

					// getBestPlayer is zero-based, so 1 is added for display.
					if (winnerTeam == -1)	//no winning team, so the best player is named
						winnerString = String.format("Player nr. %d ended up with the highest score!", gtwd.getBestPlayer() + 1);
					else if (winnerTeam != 0)
						winnerString = "You lost!";
					else
						winnerString = "Your team won!";

				}

				timeDiff = System.currentTimeMillis() - beginTime;

				sleepTime = (int) (FRAME_PERIOD - timeDiff);

				// Thirty update passes count as one second of game time.
				if (frameCounter == 30) {	//a second has passed
					secondCounter++;
					incomeCounter++;
					frameCounter = 0;
				}

				// For example, with incomeIntervalInt 10 the build-permission grid and unit routes
				// are refreshed from gtwd every 10 game seconds.
				if (incomeCounter >= incomeIntervalInt) {
					incomeCounter = 0;
					isPlayerAllowedToBuildHere = gtwd.getIsPlayerAllowedToBuildHere();
					unitRoutes = gtwd.getUnitRoutes();
				}

				tickCount++;

				if (!isPaused)
					frameCounter++;

				if (sleepTime > 0L) {
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
					}
				}

			}
		}
	}

	/**
	 * Stronghold i is tested against player i, so strongholds of dead players are ignored; the
	 * first hit wins and only records a pending selection, which selectStronghold completes on
	 * release.
	 */
	private boolean testIfStrongholdIsPressed() {

		for (int i = 0; i < strongholds.size(); i++) {

			if (players.get(i).getAlive() && strongholds.get(i).testForBeingPressed(events.get(currentEN), new PointF(camPos.x, camPos.y))) {

				Log.d(TAG, "Stronghold " +(i+1) + " pending select");
				mSelected = (short) i;
				pendingEventNr = 9;		//9 = stronghold selection|press

				if (i == defaultPlayer)
					belongsToPlayer = true;
				else
					belongsToPlayer = false;

				return true;
			}

		}

		return false;	//no stronghold was pressed

	}

	/**
	 * Relies on mSelected having been set by testIfStrongholdIsPressed.
	 */
	private void selectStronghold() {	//once released, the touchEvent gets processed
		selected = mSelected;

		createStrongholdPUP();
	}

	private void createStrongholdPUP() {

		// The label shows twice the stronghold's price.
		pUStrings[0] = "" + strongholds.get(selected).getPrice() * 2L;
		boolean canUpgrade;

		if (belongsToPlayer && players.get(defaultPlayer).getLvl() < maxLevel) //only upgradable if it belongs to the player, and his lvl is less than max
			canUpgrade = true;
		else
			canUpgrade = false;

		pUP = new PopUpPanel(canUpgrade, false, false,
				new RectF(	strongholds.get(selected).getRectF().left + camPos.x, //gets PUP right location by figuring in camera position
						strongholds.get(selected).getRectF().top + camPos.y,
						strongholds.get(selected).getRectF().right + camPos.x,
						strongholds.get(selected).getRectF().bottom + camPos.y), 
						popUpPanelTextBackgrounds, pUStrings, popUpPanelTextPaint, PPI,
						popUpPanelButtonBitmaps, mainDrawArea, nonAllowedArea, camPos);
	}

	/**
	 * Records when the step changed as an absolute frame count; e.g. secondCounter 12 and
	 * frameCounter 5 give 365. Resetting tS and iA to 4 makes the text size get recalculated for
	 * the new instruction.
	 */
	private void increaseTutorialStep() {

		tutorialStep++;

		if (tutorialStep < 24) {

			tSLastIncreasedAbsoluteFrameCount = secondCounter * 30 + frameCounter;
			tSLastIncreasedMillis = System.currentTimeMillis();

			changingTutorialStep = true;

			setUpTextArrays(tutorialInstructions[tutorialStep + 1], currentTutorialTextPaint);	//sets allowedCharsPerLine

			Log.d(TAG + "|calculatePaintTextSize", "allowedCharsPerLine = " + allowedCharsPerLine);

			shouldChangeTSize = true;

			tS = 4; //resetting the text size to 4, so it can be re-calculated

			iA = 4;

		}

	}

	/**
	 * The model is upgraded first, then the local copy: keeping the type raises towersLvl by one,
	 * changing it resets it to 0; a towersType of 0 means no tower yet.
	 */
	private void upgradeTower(int whichTower) {

		gtwd.upgradeTower(selected, whichTower);

		if (towersType == whichTower) { //if tower type stays the same, lvl increases
			towersLvl++;
		} else { //if tower type changes, resets to lvl 0
			towersLvl = 0;
		}

		towersType = whichTower; //changes the int that holds the type of the tower

		createTowerPUP();

		// For example, if row 1 has 4 entries, a tower at level 3 or higher gets no upgrade
		// button.
		if (towersType != 0 && towers.get(selected).getLvl() >= towersRange[1].length - 1) 	//If there's already the highest lvl tower present, then you
			pUP.setUpgradable(false);				//don't want the upgrade button to show up there

		Log.d(TAG + "|upgradeTower", "towers.get(selected).getLvl() = " + towers.get(selected).getLvl() + "     towersRange[1].length-1 = " + (towersRange[1].length-1));

	}

	private void upgradeStronghold() {	//Upgrades the stronghold

		gtwd.upgradeStronghold(defaultPlayer);

		// The life box bitmap is picked by the stronghold's new level, so upgradeBitmap needs an
		// entry for each reachable level.
		lifeTB.setBitmap(upgradeBitmap[gtwd.getStrongholds().get(defaultPlayer).getLvl()]);

		Log.d(TAG + "|upgradeStronghold", "players.get(defaultPlayer).getLvl() = " + players.get(defaultPlayer).getLvl() + "     maxLevel = " + maxLevel);

		//Changes PUP (Pop-up Panel)
		if (players.get(defaultPlayer).getLvl() < maxLevel)	//Is player's stronghold still upgradable?
			createStrongholdPUP();
		else
			pUP.setUpgradable(false);

	}

	/**
	 * Maps the slider offset to a tile size between minSize and maxSize; e.g. maxSize 100, minSize
	 * 20, slider span 400 and sliderOffset 100 give 100 - 80 / 4 = 80, and the cast to short drops
	 * any fraction.
	 */
	private void changeZoom() {

		try {
			currentTileSize = (short) (maxSize - ((maxSize - minSize) / ((defaultSliderEndPosX - defaultSliderStartPosX) / sliderOffset)));
		} catch (ArithmeticException e) {
			Log.d(TAG, "ArithmeticException|changeZoom()");
		}

	}

	/**
	 * Replaces the list references each call, so values read from the old lists may not match the
	 * model after the next update.
	 */
	public void updateVars() {

		players = gtwd.getPlayers();
		strongholds = gtwd.getStrongholds();
		towers = gtwd.getTowers();
		units = gtwd.getUnits();
		projectiles = gtwd.getProjectiles();

	}

}
