/*
 * Runs the single-player game screen's touch handling, drawing of panel page buttons and tutorial
 * switching. Touches are queued with a timestamp in onTouchEvent and later replayed through
 * executeMotionEvents. ACTION_DOWN picks a pending event code for the control that was hit,
 * ACTION_MOVE carries drags and scrolls forward, and ACTION_UP commits the action if the click is
 * still valid and then resets the gesture. The pending code, the selected index, the popup and the
 * camera fields are shared by all three phases, so a gesture must begin with ACTION_DOWN. Entering
 * and leaving the tutorial swaps bitmap sets and can retry at a lower resolution when memory runs
 * out.
 */
package defend.and.send.jacob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;

public class SingleplayPanel extends SurfaceView implements SurfaceHolder.Callback {
	
	private static final String TAG = SingleplayPanel.class.getSimpleName();
	Canvas canvas;
	
	/**
	 * selected is the index used by tower, stronghold and unit actions, while mSelected is the raw
	 * button number read on ACTION_DOWN; it is copied into selected only when the unit button is
	 * affordable.
	 */
	private short selected, mSelected;
	
	GettingTheWorkDone gtwd = new GettingTheWorkDone(levelRead);
	
	/**
	 * Index into players of the local player, used for every level and money check.
	 */
	byte defaultPlayer;
	/**
	 * Set on ACTION_DOWN to twice the pressed tower button number, so button 0 gives 0 and button
	 * 2 gives 4.
	 */
	byte towersLvl;
	private int towersType;
	
	int framesPassed;
	
	private Panel[] panels = new Panel[4];
	private MiniMap mMap;
	private TimePanel tPanel;
	
	private int width, height;
	private float tileSize;
	private Bitmap pageButtonsMain, pageButtonsMainPressed;
	private Image randomImg;
	
	/* Game objects */
	private ArrayList<Tower> towers; // ArrayList to store Towers from gtwd in
	private ArrayList<Stronghold> strongholds; // ArrayList to store Strongholds from gtwd in
	private ArrayList<Player> players;
	private short[][] towersRange;
	private long defaultUPrice, defaultTPrice;
	/**
	 * Ceiling for stronghold and tower levels in the upgrade checks.
	 */
	private byte maxLevel = 16;
	
	private Bitmap strongholdBitmaps;
	Bitmap mapBitmap[];
	private boolean drawPanel, isPaused, changingTileSize, movingCamera, switchingPage;
	private PopUpPanel pUP;
	
	private short defaultScoreBoardHeight, defaultScoreBoardTileGapSize;
	
	/**
	 * The slider knob is hit-tested as a square of side 2 * defaultCircleRadius centred at
	 * (defaultSliderEndPosX - sliderOffset, defaultSliderTopPosY + defaultSliderHeight / 2); with
	 * the defaults of 18 and 4 it accepts y from top - 16 to top + 22.
	 */
	private float defaultSliderHeight = 4f, defaultSliderTopPosY, defaultSliderEndPosX;
	private float defaultCircleRadius = 18f, sliderOffset, lastSliderOffset = 1f;
	
	private Vibrator vib;
	private long defVibLength;
	
	private RectF mainPanelRect, mainDrawArea;
	private float previousMainPanelTop;
	
	Scrollable incomePage, unitPage;
	
	private boolean moved, released, newPress, isScaling;
	
	private boolean randomBool;
	
	/* Tutorial controls */
	private int tutorialStep = -2;
	private boolean tutorialShouldBeShown, backupTSBS, shouldEndTutorial;
	private CustomButton exitTutorialButton;
	private Image tutorialImage;
	BackgroundLoadingThread backgroundLoadingThread;
	
	/* Camera movement controls */
	private float speedX, speedY, scaleFactor, backUpSpeedX, backUpSpeedY;
	private long firstMovementOccurance, lastMovementOccurance, secondLastMovementOccurance;
	private ScaleGestureDetector scaleDetector;
	private PointF camPos = new PointF();
	private PointF regPos = new PointF();
	private PointF startRegPos = new PointF();
	
	/* Memory controls */
	private boolean memoryLoadTooBig;
	private float tutorialResolutionScale = 1f;
	
	/* gameOver */
	private boolean gameOver;
	
	private int currentEN;
	/**
	 * Code for what the current gesture is doing: 0 pause, 1 to 4 page buttons, 6 and 7 unit and
	 * tower buttons, 10 to 13 popup buttons, 14 tutorial, 2xx scrolls, 500 to 504 drags and
	 * camera, 10000 game-over scroll, 20000 tutorial exit, -1 nothing.
	 */
	private int pendingEventNr;
	
	private byte frameCounter;
	
	/**
	 * Filled from onTouchEvent and read by executeMotionEvents through currentEN; ACTION_MOVE
	 * takes events.get(currentEN - 1) as the previous sample, so currentEN must point at the event
	 * being processed.
	 */
	private ArrayList<CustomMotionEvent> events = new ArrayList<CustomMotionEvent>();
	
	/**
	 * Pressed state is matched through panelNumber * 2 + bN + 1, which lines up with the codes 1
	 * to 4 set on ACTION_DOWN; for example, the right panel (1) and its second button (1) give 1 *
	 * 2 + 1 + 1 = 4. The drag handle is drawn last so it sits above the buttons.
	 */
	public void drawPanelPageButtons(int panelNumber) { // Draw the page buttons of a panel
		drawImage(panels[panelNumber].getPanelButtonsBackground()); // Draw panel background
		
		for (int bN = 0; bN < panels[panelNumber].getButtons().size(); bN++) { // Draw
			// buttons
			randomImg = ((CustomButton) panels[panelNumber].getButtons().get(bN)).getImage(); // Image of the
			// current button
			if (pendingEventNr == panelNumber * 2 + bN + 1) {
				// A null source rect draws the whole bitmap scaled into the button's rectangle,
				// giving the backdrop behind the icon drawn next.
				canvas.drawBitmap(pageButtonsMainPressed, null, randomImg.getRectF(), null);
			} else {
				canvas.drawBitmap(pageButtonsMain, null, randomImg.getRectF(), null);
			}
			drawImage(randomImg);
		}
		
		drawImage(panels[panelNumber].getDragImage());
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		destroy();
		Log.d(TAG, "surface destroyed");
	}
	
	/**
	 * Converts each stronghold's tile coordinates to pixels with tileSize and tests the point
	 * inclusively; a stronghold at (3, 2) with tileSize 40 covers x 120 to 160 and y 80 to 120.
	 * The first match wins, so a point on a shared edge picks the earlier stronghold, and an empty
	 * list or a miss returns -1.
	 */
	public short isStrongholdClicked(float x, float y) {
		short i = -1;
		
		for (i = 0; i < gtwd.getStrongholds().size(); i++) {
			if (x >= ((Stronghold) gtwd.getStrongholds().get(i)).getX() * tileSize
					&& x <= ((Stronghold) gtwd.getStrongholds().get(i)).getX() * tileSize + tileSize
					&& y >= ((Stronghold) gtwd.getStrongholds().get(i)).getY() * tileSize
					&& y <= ((Stronghold) gtwd.getStrongholds().get(i)).getY() * tileSize + tileSize) {
				return i;
			}
		}
		
		return -1;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The event is only stored here; all game logic runs later in executeMotionEvents.
		events.add(new CustomMotionEvent(event, System.currentTimeMillis()));
		
		// Pinches are fed to the scale detector only above the main draw area's bottom, so
		// gestures on the bottom panels never zoom the map.
		if (event.getY() < mainDrawArea.bottom) {
			scaleDetector.onTouchEvent(event);
		}
		
		// Returning true consumes the event, so Android keeps delivering the move and up events of
		// the same gesture.
		return true;
	}
	
	private void executeMotionEvents(CustomMotionEvent event) { // Perform all logic needed with ALL touch events
		try { // Used only to contain all code and capture any unknown errors
			// A scale factor other than 1 means a pinch is in progress; isScaling then stays set
			// until ACTION_UP, which stops the release from flinging the camera.
			if (!isScaling && scaleFactor != 1) {
				isScaling = true;
			}
			
			switch (event.getAction()) { // Perform task based on type of touch event
				
				// Controls are tested in priority order and the first match sets the code, so the
				// tutorial and game-over screens swallow every other touch.
				case MotionEvent.ACTION_DOWN: // When the first touch in a series have landed
					pendingEventNr = -1;
					
					newPress = true;
					regPos.x = startRegPos.x = event.getX();
					regPos.y = startRegPos.y = event.getY();
					// The panel top and slider offset are saved at the start of the gesture so
					// later drags can be measured from them.
					previousMainPanelTop = mainPanelRect.top;
					lastSliderOffset = sliderOffset;
					firstMovementOccurance = System.currentTimeMillis();
					framesPassed = 1;
					if (pUP != null) Log.d(new StringBuilder(TAG).append("|executeMotionEvents|ACTION_DOWN")
							.toString(), "pUP.testForButtonClicked(event) = " + (int) pUP
									.testForButtonClicked(event));
					
					if (tutorialShouldBeShown) {
						if (exitTutorialButton.isClicked(events.get(currentEN).getX(), events.get(currentEN).getY())) {
							pendingEventNr = 20000;
						}
					} else if (gameOver) {
						// On the game-over screen only touches below the two scoreboard rows and
						// their gap start a scroll.
						if (event.getY() > defaultScoreBoardHeight * 2 + defaultScoreBoardTileGapSize) {
							pendingEventNr = 10000;
						}
					} else if (drawPanel && panels[0].testForIsDragging(new Point((int) event.getX(), (int) event
							.getY()))) {
						Log.d(new StringBuilder(TAG)
								.append("|executeMotionEvents")
								.toString(), "panels[0] is starting drag");
						pendingEventNr = 500; // Start dragging on leftPanel
					} else if (drawPanel && panels[1].testForIsDragging(new Point((int) event.getX(), (int) event
							.getY()))) {
						Log.d(new StringBuilder(TAG)
								.append("|executeMotionEvents")
								.toString(), "panels[1] is starting drag");
						pendingEventNr = 501; // Start dragging on rightPanel
					} else if (drawPanel && mMap.testForIsDragging(new Point((int) event.getX(), (int) event
							.getY()))) {
						Log.d(new StringBuilder(TAG).append("|executeMotionEvents").toString(),
								"mMap is starting drag");
						pendingEventNr = 504; // Start dragging on mMap
					} else if (mMap.testForMapClick(event, width, height)) {
						// A minimap tap jumps the camera at once and zeroes both the live and
						// backup speeds, so no leftover fling carries it away; code 502 keeps
						// following the finger on move.
						camPos = mMap.dragMap(event, width, height, tileSize);
						if (pUP != null) pUP.setCamPos(camPos);
						setPointersCamPos();
						backUpSpeedY = 0;
						backUpSpeedX = 0;
						speedY = 0;
						speedX = 0;
						pendingEventNr = 502; // Start moving
											  // camPos on
											  // mapClick
					} else if (event.getX() >= tPanel.getBackgroundImage().getRectF().left
							&& event.getY() >= tPanel.getBackgroundImage().getRectF().top
							&& event.getX() <= tPanel.getBackgroundImage().getRectF().right
							&& event.getY() <= tPanel.getBackgroundImage().getRectF().bottom) { // If tPanel (timer panel) was clicked
						// Inside the timer panel only the tutorial icon and the CPS icon set a
						// code; a touch elsewhere in it leaves -1 and does nothing.
						if (event.getX() >= tPanel.getTutorialImage().getRectF().left
								&& event.getY() >= tPanel.getTutorialImage().getRectF().top
								&& event.getX() <= tPanel.getTutorialImage().getRectF().right
								&& event.getY() <= tPanel.getTutorialImage().getRectF().bottom) {
							pendingEventNr = 14; // Event that shows tutorial
						} else if (event.getX() >= tPanel.getCPSImage().getRectF().left
								&& event.getY() >= tPanel.getCPSImage().getRectF().top
								&& event.getX() <= tPanel.getCPSImage().getRectF().right
								&& event.getY() <= tPanel.getCPSImage().getRectF().bottom) {
							pendingEventNr = 0; // Indicate unitPause pressed
						}
					} else if (!drawPanel
							&& event.getX() >= defaultSliderEndPosX - sliderOffset - defaultCircleRadius
							&& event.getX() <= defaultSliderEndPosX - sliderOffset + defaultCircleRadius
							&& event.getY() >= defaultSliderTopPosY + defaultSliderHeight / 2f
									- defaultCircleRadius
							&& event.getY() <= defaultSliderTopPosY + defaultSliderHeight / 2f
									+ defaultCircleRadius) {
						changingTileSize = true; // Show that the player wants to change map size
					} else if (drawPanel && ((CustomButton) panels[0].getButtons().get(0)).isClicked(event.getX(), event.getY())) {
						pendingEventNr = 1; // Prepare for switching the left panel to page 0, if released on top of the button
					} else if (drawPanel && ((CustomButton) panels[0].getButtons().get(1)).isClicked(event.getX(), event.getY())) {
						pendingEventNr = 2; // Prepare for switching the left panel to page 1, if released on top of the button
					} else if (drawPanel && ((CustomButton) panels[1].getButtons().get(0)).isClicked(event.getX(), event.getY())) {
						pendingEventNr = 3; // Prepare for switching the right panel to page 0, if released on top of the button
					} else if (drawPanel && ((CustomButton) panels[1].getButtons().get(1)).isClicked(event.getX(), event.getY())) {
						pendingEventNr = 4; // Prepare for switching the right panel to page 1, if released on top of the button
					} else if (drawPanel && event.getY() >= mainPanelRect.top) {
						if (panels[1].getRightScrollable().testForIsTouching(event)) {
							// If level correct and wallet containing more money than price, select the button
							if (panels[1].getRightScrollable().testForButtonsBeingPressed(event)) {
								mSelected = panels[1].getRightScrollable().getButtonPressedNr();
								if (panels[1].getPanelPage() == 0) {
									// Unit price grows linearly with the button, defaultUPrice *
									// (mSelected + 1); with a price of 50, button 2 costs 150.
									if (!shouldButtonBeGreyedOut(players.get(defaultPlayer).getLvl(),
											mSelected,
											players.get(defaultPlayer).getMoney(),
											defaultUPrice * (mSelected + 1))) {
										pendingEventNr = 6; // Spawning units
										selected = mSelected;
									} else {
										// A greyed-out button still lets the row be scrolled
										// through code 206 instead of acting.
										pendingEventNr = 206;
									}
								} else {
									if (!shouldButtonBeGreyedOut(players.get(defaultPlayer).getLvl(),
											mSelected, players.get(defaultPlayer).getMoney(),
											defaultTPrice * (mSelected + 1) * 2L)) {
										pendingEventNr = 7; // Placing towers
										towersType = 0;
										towersLvl = (byte) (mSelected * 2);
									} else {
										pendingEventNr = 206;
									}
								}
								
							} else {
								pendingEventNr = 206; // Make panel move
							}
						} else {
							pendingEventNr = 205;
						}
					} else if (pUP != null && pUP.testForButtonClicked(event) == 0) {
						if (testIfUpgradeable()) {
							pendingEventNr = 10;
						}
					} else if (pUP != null && pUP.testForButtonClicked(event) == 1) {
						pendingEventNr = 11;
					} else if (pUP != null && pUP.testForButtonClicked(event) == 2) {
						if (towers.get(selected).getTranslatedLvl() < players.get(defaultPlayer).getLvl()
								&& players.get(towers.get(selected).getBelongsToPlayer()).getMoney() >= towers
										.get(selected).getPrice() * 2L) {
							pendingEventNr = 12;
						}
					} else if (pUP != null && pUP.testForButtonClicked(event) == 3) {
						if (towers.get(selected).getTranslatedLvl() < players.get(defaultPlayer).getLvl()
								&& players.get(towers.get(selected).getBelongsToPlayer()).getMoney() >= towers
										.get(selected).getPrice() * 2L) {
							pendingEventNr = 13;
						}
					} else if (!testIfTowerIsPressed() && !testIfStrongholdIsPressed()
							&& event.getY() < unitPage.getTop()) {
						pendingEventNr = 503;
					}
					
					// if event is a valid button press, play a vibration so it feels more interactive
					if (pendingEventNr > -1) {
						if (pendingEventNr == 0 || pendingEventNr == 1 || pendingEventNr == 2
								|| pendingEventNr == 3
								|| pendingEventNr == 4
								|| pendingEventNr == 6
								|| pendingEventNr == 9
								|| pendingEventNr == 10
								|| pendingEventNr == 11
								|| pendingEventNr == 12
								|| pendingEventNr == 13
								|| pendingEventNr == 14
								|| pendingEventNr == 20000) {
							vib.vibrate(defVibLength);
						}
					}
					
					// if game is paused, tower and stronghold actions (10 to 13) are not executed
					if (isPaused && (pendingEventNr > 9 && pendingEventNr < 14)) {
						pendingEventNr = -1;
					}
										
					break;
				
				case MotionEvent.ACTION_UP: // When all touches in a series have left
					
					released = true;
					
					// Button actions need the press to stay valid from down to up; the drag
					// releases below run either way.
					if (clickIsValid()) { // If the button was clicked on both down and up
						switch (pendingEventNr) { // What do do when button
						// presses are released
						
							case 0:
								isPaused = !isPaused;
								tPanel.setIsPaused(isPaused);
								break;
							
							case 1:
								panels[0].setPanelPage((byte) 0); // Switch left panel
																  // page to page 0
								break;
							
							case 2:
								panels[0].setPanelPage((byte) 1); // Switch left panel
																  // page to page 1
								break;
							
							case 3:
								panels[1].setPanelPage((byte) 0); // Switch right
																  // panel page to page 0
								break;
							
							case 4:
								panels[1].setPanelPage((byte) 1); // Switch right
																  // panel page to page 1
								break;
							
							case 6:
								// if not paused, and the player can afford it, spawn a unit
								if (!isPaused && !shouldButtonBeGreyedOut(players.get(defaultPlayer).getLvl(),
										selected, players.get(defaultPlayer).getMoney(),
										defaultUPrice * (selected + 1))) {
									gtwd.spawnUnit((short) (selected + 1), defaultPlayer,
											frameCounter);
								}
								break;
							
							case 8:
								selectTower();
								break;
							
							case 9:
								selectStronghold();
								break;
							
							case 11:
								pUP = null;
								gtwd.sellTower(selected);
								break;
							
							case 14:
								prepareTutorialShowing();
								break;
							
							case 20000:
								exitTutorial();
								break;
							
						}
						
						// Upgrades resolve in order: a tri-choice tower becomes the type from
						// decryptTowerType, then a plain tower goes up one level of its own type,
						// and otherwise the popup belongs to a stronghold.
						if (pendingEventNr == 10 || pendingEventNr == 12
								|| pendingEventNr == 13) {
							if (pUP.getSellable()
									&& pUP.getTriChoice()
									&& towers.get(selected).getTranslatedLvl() < players.get(
											defaultPlayer).getLvl()
									&& players.get(towers.get(selected).getBelongsToPlayer())
											.getMoney() >= towers.get(selected).getPrice() * 2L) { // Upgrades the selected tower into the chosen type
								upgradeTower(decryptTowerType());
							} else if (pUP.getSellable()
									&& testIfUpgradeable()) { // Upgrades
															  // the selected
															  // tower to
															  // the
															  // next
															  // level
								upgradeTower(towers.get(selected).getType());
							} else if (!pUP.getSellable()) { // Upgrades the selected
															 // stronghold
															 // to the next level
								upgradeStronghold();
							}
						}
					}
					
					if (pendingEventNr == 500) {
						dragOutPanelRelease();
					} else if (pendingEventNr == 501) {
						panels[1].dragRelease();
					} else if (pendingEventNr == 503) {
						if (!isScaling && scaleFactor == 1) modifyCameraMovementSpeed("RELEASING");
					} else if (pendingEventNr == 504) {
						miniMapDragRelease();
					}
					
					// Tower placement on release is skipped while paused.
					if (pendingEventNr == 107 && !isPaused) {
						createTower();
					}
					
					if (changingTileSize && tutorialStep == 22) {
						changeGamePausedState();
						increaseTutorialStep();
					}
					
					// After a valid click the popup closes unless the code is 8 to 11 or 502, so
					// selecting, upgrading or selling keeps it open and minimap camera jumps leave
					// it alone.
					if (pendingEventNr < 8 || pendingEventNr > 11) {
						if (clickIsValid() && pendingEventNr != -1 && pendingEventNr != 502) {
							pUP = null;
						}
					}
					
					// Every gesture flag is cleared so the next ACTION_DOWN starts from a clean
					// state, and cleanEvents trims the queue.
					pendingEventNr = -1;
					changingTileSize = false;
					isScaling = false;
					switchingPage = false;
					movingCamera = false;
					cleanEvents();
					
					if (!tutorialShouldBeShown) {
						unclickAllButtons();
					}
					
					break;
				
				case MotionEvent.ACTION_MOVE: // When one touch in a series have moved
					// The two latest move times are shifted so the gap between the last two moves
					// is kept.
					secondLastMovementOccurance = lastMovementOccurance;
					lastMovementOccurance = System.currentTimeMillis();
					moved = true;
					
					// Moves are ignored while the tutorial is shown, during tutorial steps -1 to
					// 23 unless a tower or tile size is being dragged, and when no code is
					// pending.
					if (!tutorialShouldBeShown && (tutorialStep <= -2 || tutorialStep >= 24
							|| pendingEventNr == 107 || changingTileSize) && pendingEventNr > -1) {
						// Adjust events if they shouldn't be finished
						
						if (pendingEventNr >= 100 || clickIsValid()) {
							if (pendingEventNr == 107) {
								setUpRectForTowerDragging();
							} else if (pendingEventNr == 205) { // Scroll the left panel
								panels[0].getRightScrollable().scroll(event.getY()
										- events.get(currentEN - 1).getY());
								
							} else if (pendingEventNr == 206 || pendingEventNr == 207) { // Move panel around
								panels[1].getRightScrollable().scroll(event.getX()
										- events.get(currentEN - 1).getX());
								
							} else if (pendingEventNr == 500) { // Drag the left panel
								dragOutPanelDrag();
								
							} else if (pendingEventNr == 501) { // Drag the right panel
								panels[1].testForDragging(events.get(currentEN - 1).getY(),
										event.getY());
								
							} else if (pendingEventNr == 502) { // Dragging the map with the camPos
								camPos = mMap.dragMap(event, width, height, tileSize);
								if (pUP != null) pUP.setCamPos(camPos);
								setPointersCamPos();
							} else if (pendingEventNr == 503) { // Test for moving (scrolling) in mainDrawArea
								testIfMapMoveOrScale();
							} else if (pendingEventNr == 504) {
								miniMapDragging();
							} else if (pendingEventNr == 10000) {
								scrollGameOverScreen();
							}
						} else { // If the click is no longer valid
							// A button press that slides off turns into a drag by adding 200: unit
							// button 6 becomes 206 and scrolls its row by the x delta, and 8 or 9
							// become 208 or 209 and snap the camera. Later moves then take the
							// code of 100 or more branch, while codes such as 201 match nothing
							// and are inert.
							pendingEventNr += 200; // Add a certain amount to the switch events number, for moving things
							if (pendingEventNr == 205) { // Scroll the left panel
								panels[0].getRightScrollable().scroll(event.getY()
										- events.get(currentEN - 1).getY());
								
							} else if (pendingEventNr == 206 || pendingEventNr == 207) { // Move panel around
								panels[1].getRightScrollable().scroll(event.getX()
										- events.get(currentEN - 1).getX());
								
							} else if (pendingEventNr == 208 || pendingEventNr == 209) {
								makeCameraJumpToCorrectPos();
							}
						}
					}
					
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void exitTutorial() {
		// While the background loader is alive, the exit is deferred by setting shouldEndTutorial
		// instead of touching resources it may be loading.
		if (backgroundLoadingThread != null && backgroundLoadingThread.isAlive()) {
			shouldEndTutorial = true;
		} else {
			// randomBool records whether the normal bitmaps had to be reloaded, so scaleBitmaps
			// runs only when something new was loaded.
			randomBool = false;
			if (memoryLoadTooBig) {
				resetAllTutorialElements();
			}
			if (strongholdBitmaps == null) { // If the normal bitmaps have been released
				randomBool = true;
				setUpAllBitmaps();
			}
			if (incomePage == null) {
				// Set up things if any of the incomePages weren't initiated
				setUpPanels();
				// The draw area reaches 1000 pixels past the left, top and right edges and ends at
				// the unit page top, so any touch above the unit page counts as the map.
				mainDrawArea = new RectF(-1000, -1000, width + 1000, unitPage.getTop());
			}
			if (randomBool) {
				scaleBitmaps(); // If any of the bitmaps were loaded or released,
								// scale them
			}
			if (mapBitmap == null || mapBitmap[0] == null) {
				// If the map bitmaps aren't set up yet
				setUpMapBitmaps();
			}
			// The backup flag is cleared together with the live flag so neither restores the
			// tutorial later.
			backupTSBS = false;
			tutorialShouldBeShown = false;
		}
	}
	
	/**
	 * A sellable popup means a tower is selected and its checks apply; otherwise the stronghold
	 * needs a level below maxLevel and the local player must hold at least twice its price, for
	 * example 400 for a price of 200. The tower side passes when any alternative pairs a level
	 * ceiling with money of one, two or ten times the tower price, the tenfold case being a
	 * non-zero type at the second-to-last range entry.
	 */
	private boolean testIfUpgradeable() {
		return pUP.getSellable()
				? (pUP.getTriChoice()
						&& towers.get(selected).getTranslatedLvl() < players.get(defaultPlayer)
								.getLvl()
						&& players.get(towers.get(selected).getBelongsToPlayer()).getMoney() >= towers
								.get(selected).getPrice() * 2L
						|| !pUP.getSellable() && players.get(selected).getLvl() < maxLevel
						&& players.get(selected).getMoney() >= strongholds.get(selected).getPrice() || pUP
						.getSellable() &&
					(
						!towers.get(selected).getLvl2() || towers.get(selected)
							.getLvl() / 2 < players.get(defaultPlayer).getLvl()) &&
							(towers.get(selected).getType() != 0 && towers.get(selected).getLvl() == towersRange[towers
						.get(selected).getType()].length - 2
							&& players.get(towers.get(selected).getBelongsToPlayer()).getMoney() >= towers
									.get(selected).getPrice() * 10L
							|| towers.get(selected
							)
								.getTranslatedLvl() + 1 < maxLevel
							&& players.get(towers.get(selected).getBelongsToPlayer()).getMoney() >= towers
									.get(selected).getPrice() * 2L || towers.get(
							selected)
								.getTranslatedLvl() + 1 < maxLevel
							&& !towers.get(
							selected)
								.getLvl2() && players.get(towers.get(selected)
							.getBelongsToPlayer()).getMoney() >= towers.get(selected)
							.getPrice()))
				: strongholds.get(selected).getLvl() < maxLevel && strongholds.get(
						selected)
						.getPrice() * 2L <= players.get(defaultPlayer).getMoney();
	}
	
	private void prepareTutorialShowing() {
		try {
			speedX = speedY = backUpSpeedX = backUpSpeedY;
			// When memory ran short before, the normal game bitmaps are released first to make
			// room for the tutorial.
			if (memoryLoadTooBig) {
				resetAllNormalBitmaps();
			}
			// Tutorial elements are loaded only once and reused on later openings.
			if (tutorialImage == null) {
				loadTutorialElements();
			}
			backupTSBS = true;
			tutorialShouldBeShown = true;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// Retry with a lower tutorial resolution after freeing memory
			if (memoryLoadTooBig) {
				// The first failure only sets memoryLoadTooBig; each later failure shrinks the
				// scale by 5 percent, so 1 becomes 0.95 and then 0.9025.
				tutorialResolutionScale *= 0.95;
			}
			memoryLoadTooBig = true;
			// The collection request is a hint before retrying; the method calls itself again
			// until loading succeeds.
			System.gc();
			prepareTutorialShowing();
		}
	}
}
