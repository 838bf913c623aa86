/*
 * Runs the single-player game screen on a SurfaceView, drawing one frame per draw() call. Each
 * frame, updateDrawingVars first applies any pending pause change and updates the clock. It then
 * runs newly queued touch events, turns a held press into a drag, fits the panel text and clamps
 * the camera to the map. drawStuff then locks the canvas, paints the layers from back to front and
 * posts it. Most methods share state through fields: camPos and tileSize map tile coordinates to
 * the screen, currentEN tracks how far the events list has been run, and randomBool is a scratch
 * flag that several methods set and read. The tutorial helpers size the instruction text step by
 * step and move the camera along an Ammo path.
 */
package defend.and.send.jacob;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;

public class SingleplayPanel extends SurfaceView implements SurfaceHolder.Callback
{
	private static final String TAG = SingleplayPanel.class.getSimpleName();
	
    private ArrayList<Player> players;
    byte defaultPlayer;
    
	private Paint tutorialInstructionsPaint = new Paint();
	private Paint tutorialNotInterestingPaint = new Paint();
	private Paint blinkingPaint = new Paint();
	private Paint currentTutorialTextPaint = new Paint();
	private Paint placingTowerRangePaint = new Paint();
	private Paint scoreBoardHeaderPaint = new Paint();
	private Paint pauseBackgroundFadePaint = new Paint();
	private Paint backgroundPaint = new Paint();
	private Paint scoreBoardHalfHeaderTextPaint = new Paint();
	private Paint halfHeaderBackgroundPaint = new Paint();
	
	short panelPage = 0;
	
	private int tutorialStep = -2;
	/**
	 * Index of the last event in events that has been run; updateEvents moves it forward and
	 * leaves it on the newest event.
	 */
	private int currentEN;

	private short mSelected;
	private short selected;
	private long tSLastIncreasedMillis;
	private boolean changingTutorialStep;
	
	private static byte MAX_FPS;
	private long defVibLength;

	private boolean isPaused;
	private boolean buttonIsClickable;
	private boolean isTower;

	private short allowedWidth;

	/**
	 * Read with the index tutorialStep + 1, so step -2 maps to index -1 and step 23 to the last
	 * entry.
	 */
	private String[] tutorialInstructions = new String[25];

	Canvas canvas;
	SurfaceHolder surfaceHolder;

	private double randomD;
	private Rect pauseBoxRect;
	private Bitmap nextTutorialStepButton;
	private Rect nextTutorialPartRect;
	private boolean shouldChangeTSize;
	private boolean released;
	private boolean moved;
	private PointF lastDrawDragPoint;
	/**
	 * A value of 7 marks a press that has not finished yet. Once it becomes a drag, 100 is added,
	 * and drawStuff checks for the resulting 107.
	 */
	private int pendingEventNr;
	Bitmap[] towerBitmap;
	/**
	 * Scratch flag shared between methods: reduceTextSize sets it, the font check reads it, and
	 * the camera clamp reuses it. Each user resets it before use, so it must not be read across
	 * those calls.
	 */
	private boolean randomBool;
	private Rect dst;
	private float xOnScreen;
	private float yOnScreen;
	private RectF dragObjectRect;
	private RectF rectF;

	private float backUpSpeedX;
	private float backUpSpeedY;
	private float speedX;
	private float speedY;
	private RectF mainDrawArea;
	private int createTilesGapSize;
	private RectF mainPanelRect;
	private String winnerString;
	private short defaultScoreBoardHeight;
	private int width;
	private short defaultScoreBoardTileGapSize;
	private boolean gamePausedStateNeedsUpdate;
	private RectF nonAllowedArea;
	private short defaultScoreBoardXPos;
	private short defaultScoreBoardTextYPosWithinTile;
	private int columnSize;
	private short defaultPosX = 5;

	private Panel[] panels = new Panel[4];
	Scrollable unitPage;
	Scrollable incomePage;
	Scrollable scorePage;
	private ArrayList<Tower> towers;

	private ArrayList<CustomMotionEvent> events = new ArrayList<>();

	private TimePanel tPanel;
	private Vibrator vib;

	private long secondCounter;
	private long minuteCounter;
	private long hourCounter;
	private boolean drawPanel;

	private byte[][] levelLayout = null;
	private Ammo a;

	private PopUpPanel pUP;

	/**
	 * Camera offset in pixels, kept at or below zero by the clamp, so a tile's screen position is
	 * its tile coordinate times tileSize plus camPos.
	 */
	private PointF camPos = new PointF();
	private Point camTilePos = new Point();

	private float tileSize;
	
	boolean screenNeedsToBeRefreshed;

	/**
	 * Fills the top band of height plus gap with the background, then a second band of the same
	 * height below it. Five column labels go in that band, one per columnSize, each limited to 80%
	 * of a column: with columnSize 200 the labels start 200 px apart and are at most 160 px wide.
	 * The winner line sits one text height plus the tile gap below the top.
	 */
	public void drawScoreBoardOverLappingHeader() {
		canvas.drawRect(0, 0, width, defaultScoreBoardHeight + defaultScoreBoardTileGapSize, backgroundPaint);
		canvas.drawRect(0, defaultScoreBoardHeight + defaultScoreBoardTileGapSize, width, defaultScoreBoardHeight * 2 + defaultScoreBoardTileGapSize, halfHeaderBackgroundPaint);
		drawText("PLAYER", (defaultScoreBoardXPos + defaultPosX), defaultScoreBoardHeight + defaultScoreBoardTileGapSize + defaultScoreBoardTextYPosWithinTile, scoreBoardHalfHeaderTextPaint, columnSize / 1.25, -1);
		drawText("SCORE", (defaultScoreBoardXPos + defaultPosX) + columnSize * 1, defaultScoreBoardHeight + defaultScoreBoardTileGapSize + defaultScoreBoardTextYPosWithinTile, scoreBoardHalfHeaderTextPaint, columnSize / 1.25, -1);
		drawText("INCOME", (defaultScoreBoardXPos + defaultPosX) + columnSize * 2, defaultScoreBoardHeight + defaultScoreBoardTileGapSize + defaultScoreBoardTextYPosWithinTile, scoreBoardHalfHeaderTextPaint, columnSize / 1.25, -1);
		drawText("DEFENCE", (defaultScoreBoardXPos + defaultPosX) + columnSize * 3, defaultScoreBoardHeight + defaultScoreBoardTileGapSize + defaultScoreBoardTextYPosWithinTile, scoreBoardHalfHeaderTextPaint, columnSize / 1.25, -1);
		drawText("LVL", (defaultScoreBoardXPos + defaultPosX) + columnSize * 4, defaultScoreBoardHeight + defaultScoreBoardTileGapSize + defaultScoreBoardTextYPosWithinTile, scoreBoardHalfHeaderTextPaint, columnSize / 1.25, -1);

		canvas.drawText(winnerString , width / 2, scoreBoardHeaderPaint.getTextSize() + createTilesGapSize, scoreBoardHeaderPaint);

	}

	private void tryToAddNewBitmaps() {
		for (int pN = 0; pN < players.size(); pN++) {
			players.get(pN).getLvl();
		}
	}

	/**
	 * An invalid surface skips the frame and logs it. Any exception thrown while updating or
	 * drawing is printed and the frame is dropped, so the loop that calls this keeps running.
	 */
	private void draw() {
		if (surfaceHolder.getSurface().isValid()) {
			try {				
				updateDrawingVars();
				
				drawStuff();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			
			Log.e(TAG, "Invalid surface!");
			
		}

	}

	private void updateDrawingVars() {

		if (this.gamePausedStateNeedsUpdate) {
			changeGamePausedState();
		}

		setUpHourAndMinuteCounter(secondCounter);

		updateEvents();

		// Event 7 becomes a drag only when the game is not paused and the first queued event is
		// more than 400 ms old.
		if (pendingEventNr == 7) {
			if (!isPaused && System.currentTimeMillis() - events.get(0).getEventTime() > 400) { // selected event cannot be finished because panels get hidden
				vib.vibrate(defVibLength);
				// Turns 7 into 107. The selection is taken from mSelected, the pop-up is dropped
				// and all scrolling speed is zeroed, so the camera stays still while the tower is
				// dragged.
				pendingEventNr = pendingEventNr + 100;
				setDrawPanel(false);
				pUP = null;
				selected = mSelected;
				backUpSpeedY = 0;
				backUpSpeedX = 0;
				speedY = 0;
				speedX = 0;
			}
		}

		selectLeakType();

		// An empty rect excludes nothing while the panel is hidden; otherwise the income page's
		// area is excluded from map drawing.
		if (!drawPanel) {
			nonAllowedArea = new RectF();
		} else {
			nonAllowedArea = incomePage.getAllowedArea();
		}

		testForNecessaryDragOutPanelFontReduction();

		setUpCurrentCamTilePos();

		screenNeedsToBeRefreshed = true;
		// Example: width 1080 and tileSize 100 give 10.8 + 2 = 12.8, which the short cast
		// truncates to 12.
		allowedWidth = (short) ((width / tileSize) + 2); // number of tiles across the screen plus two

		// keep the camera inside the map
		randomBool = false;
		// The left and top edges are clamped first, then the right and bottom ones. If the map is
		// narrower than the screen, the second clamp wins: a 1000 px wide map on a 1080 px screen
		// leaves camPos.x at 80.
		if (camPos.x >= 0 || Float.isNaN(camPos.x)) {
			camPos.x = 0;
			speedX = 0;
			backUpSpeedX = 0;
			randomBool = true;
		}

		if (camPos.y >= 0 || Float.isNaN(camPos.y)) {
			camPos.y = 0;
			speedY = 0;
			backUpSpeedY = 0;
			randomBool = true;
		}

		if (-camPos.x + width > levelLayout[0].length * tileSize) {

			camPos.x = -((levelLayout[0].length * tileSize) - width);
			speedX = 0;
			randomBool = true;
		}

		// The vertical limit uses the unit page's top instead of the screen height, so the map's
		// bottom row can scroll up to the edge of that page but no further.
		if (-camPos.y + unitPage.getTop() > levelLayout.length * tileSize) {

			camPos.y = (float) -((levelLayout.length * tileSize) - unitPage.getTop());
			speedY = 0;
			randomBool = true;
		}

		if (randomBool) {
			setUpCurrentCamTilePos();
		}

		// These per-frame flags are cleared here, so a release or move is acted on in one frame
		// only.
		released = false;
		moved = false;
		gamePausedStateNeedsUpdate = false;
	}

	/**
	 * The odd-index boxes sit in the right column, as refreshTextBoxLocations places them. Each
	 * odd box that crosses the page's right edge shrinks every box on that page by one point, so
	 * two overflowing boxes cost two points in one frame. The check repeats every frame until all
	 * boxes fit.
	 */
	private void testForNecessaryDragOutPanelFontReduction() {
		randomBool = false;

		for (int tBN = 1; tBN < incomePage.getTextBoxes().size(); tBN = tBN + 2) {

			if (incomePage.getTextBoxes().get(tBN).getRight() >= incomePage.getRight()) {
				reduceTextSize(incomePage);
			}
		}

		for (int tBN = 1; tBN < scorePage.getTextBoxes().size(); tBN = tBN + 2) {

			if (scorePage.getTextBoxes().get(tBN).getRight() >= scorePage.getRight()) {
				reduceTextSize(scorePage);
			}
		}

		// After shrinking, the boxes are laid out again and the scroll limits recomputed.
		// sqrt(pow(v, 2)) is |v|. If the current scroll now goes past the limit, it is scrolled by
		// limit minus current: a value of -300 against a limit of -200 scrolls by 100.
		if (randomBool) {

			refreshTextBoxLocations(incomePage);
			refreshTextBoxLocations(scorePage);

			incomePage.setAllowedScroll();
			scorePage.setAllowedScroll();

			if (Math.sqrt(Math.pow(incomePage.getScrollValue(), 2)) > Math.sqrt(Math.pow(incomePage.getAllowedScroll(), 2))) {

				incomePage.scroll(incomePage.getAllowedScroll() - incomePage.getScrollValue());
			}

			if (Math.sqrt(Math.pow(scorePage.getScrollValue(), 2)) > Math.sqrt(Math.pow(scorePage.getAllowedScroll(), 2))) {

				scorePage.scroll(scorePage.getAllowedScroll() - scorePage.getScrollValue());
			}
		}
	}

	/**
	 * Lays out the boxes in label/value pairs, using box 0's text size as the unit s. Box 0 goes
	 * at left + 0.5s, top + 1.25s, and box 1 sits to its right, aligned on box 0's bottom. Pair k
	 * (boxes 2k and 2k+1) goes 1.25s·(k+1) below the top: with s = 20, boxes 2 and 4 land at top +
	 * 50 and top + 75. The pairing needs an even count of at least two boxes.
	 */
	private void refreshTextBoxLocations(Scrollable scrollable) {
		randomD = scrollable.getTextBoxes().get(0).getPaint().getTextSize();

		scrollable.getTextBoxes().get(0).offsetTo(scrollable.getLeft() + randomD * .5, scrollable.getTop() + randomD * 1.25);
		Log.d(TAG + "|refreshTextBoxLocations", "scrollable.getLeft() = " + scrollable.getLeft() + "     randomD * .5 = " + randomD * .5 + "     scrollable.getTextBoxes().get(0).getLeft()" + scrollable.getTextBoxes().get(0).getLeft());
		
		scrollable.getTextBoxes().get(1).offsetTo(scrollable.getTextBoxes().get(0).getRight() + randomD * .5, scrollable.getTextBoxes().get(0).getBottom());
		for (int tBN = 2; tBN < scrollable.getTextBoxes().size(); tBN = tBN + 2) {

			scrollable.getTextBoxes().get(tBN).offsetTo(scrollable.getTextBoxes().get(0).getLeft(), scrollable.getTop() + (randomD * 1.25 * (tBN / 2 + 1)));
			scrollable.getTextBoxes().get(tBN + 1).offsetTo(scrollable.getTextBoxes().get(1).getLeft(), scrollable.getTextBoxes().get(tBN).getBottom());
		}
		
		Log.v(TAG + "|refreshTextBoxLocations", "scrollable.getLeft() = " + scrollable.getLeft() + "     randomD * .5 = " + randomD * .5 + "     scrollable.getTextBoxes().get(0).getLeft()" + scrollable.getTextBoxes().get(0).getLeft());

	}

	/**
	 * Shrinks every text box and every button label by one unit, then sets randomBool so the
	 * caller knows to lay the page out again.
	 */
	private void reduceTextSize(Scrollable scrollable) {
		for (int tBN = 0; tBN < scrollable.getTextBoxes().size(); tBN++) { //reduce text size for all

			scrollable.getTextBoxes().get(tBN).setTextSize(scrollable.getTextBoxes().get(tBN).getPaint().getTextSize() - 1, true); 
		}

		for (int bN = 0; bN < scrollable.getButtons().size(); bN++) {

			scrollable.getButtons().get(bN).getTextPaint().setTextSize(scrollable.getButtons().get(bN).getTextPaint().getTextSize() - 1);
		}

		randomBool = true;
	}

	private void setDrawPanel(boolean bool) {
		drawPanel = bool;
	}

	/**
	 * Starts just after the last event that was run and runs every event queued since. The final
	 * decrement puts currentEN back on the newest event, so the next frame picks up from there.
	 */
	private void updateEvents() {
		currentEN++;
		while (currentEN < events.size()) { //check whether new events occured and if so execute them

			executeMotionEvents(events.get(currentEN));

			currentEN++;
		}
		currentEN--;

	}

	/**
	 * The panel updates read released and moved before lastDrawDragPoint is moved to the current
	 * event. The next frame therefore compares against this frame's touch point.
	 */
	private void updatePanelLocalications() {
		try {
			updateDragOutPanelLocation();

			updateMainPanelLocation();

			lastDrawDragPoint.set((int) events.get(currentEN).getX(), (int) events.get(currentEN).getY());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateDragOutPanelLocation() {
		if (panels[0].getIsDragging()) {
			if (released) {
				dragOutPanelRelease();
			} else if (moved) {
				dragOutPanelDrag();
			}
		}
	}

	private void updateMainPanelLocation() {
		try {

			if (panels[1].getIsDragging()) {
				if (released) {
					panels[1].dragRelease();
				} else if (moved) {
					// Passes the previous and the current event's Y, which needs at least two
					// events; with fewer, the exception is caught below.
					panels[1].testForDragging(events.get(currentEN - 1).getY(), events.get(currentEN).getY());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private void selectLeakType() {
	}

	/**
	 * Truncates to whole tiles; camPos is at or below zero, so the result is non-negative:
	 * camPos.x -250 with tileSize 100 gives column 2. The pop-up is given the same camPos object.
	 */
	private void setUpCurrentCamTilePos() {
		camTilePos.x = (int) (-camPos.x / tileSize);
		camTilePos.y = (int) (-camPos.y / tileSize);

		if (pUP != null) {
			pUP.setCamPos(camPos);
		}
	}

	/**
	 * Layers are drawn from back to front, with the panels and minimap only while drawPanel is
	 * set. Posting sits in its own try, so the canvas is still unlocked and posted after a drawing
	 * error.
	 */
	private void drawStuff() {
		try {
			
			canvas = surfaceHolder.lockCanvas();

			drawMap();
			drawExtraColorsForSelectedTower();
			drawTowers();
			drawUnits();
			drawStrongholds();
			drawProjectiles();

			drawPopUpPanel();

			if (drawPanel) {
				drawPointers();

				drawPanels();

				drawPanelPageButtons(0);
				drawMiniMap();
				drawPanelPageButtons(1);
			}

			drawTopPanel();
			// During a tower drag (107) the dragged tower is drawn where the clock would be.
			if (pendingEventNr == 107) {
				drawMovingTower();
			} else {
				drawTimePanel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			surfaceHolder.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawPointers() {
	}

	private void drawPointer(ObjectPointer pointer) {
		Log.d(TAG + "|drawPointer", "pointer.getMainRect().left = " + pointer.getMainRect().left + "     top = " + pointer.getMainRect().top + "     right = " + pointer.getMainRect().right 
				+"     bottom = " + pointer.getMainRect().bottom);	
		
		canvas.drawBitmap(tPanel.getBackgroundImage().getBitmap(), null, pointer.getMainRect(), null);
		
		canvas.drawBitmap(pointer.getMainBitmap(), null, pointer.getMainRect(), null);

	}

	private void drawTimePanel() {
		drawImage(tPanel.getBackgroundImage());

		// Seconds within the minute are total seconds minus the hour and minute parts: 3725 s with
		// hourCounter 1 and minuteCounter 2 prints 01:02:05.
		drawTextBox(tPanel.getTimeBox(), String.format("%02d:%02d:%02d", hourCounter, minuteCounter, secondCounter - (3600 * hourCounter) - (minuteCounter * 60)) , tPanel.getTimeBox().getPaint(), -1);

		drawImage(tPanel.getTutorialImage());

		drawImage(tPanel.getCPSImage());
	}

	private void drawExtraColorsForSelectedTower() {

		// Only shown on panel page 3 while a tower is selected.
		if (!(panelPage == 3 && isTower))
			return;

		try {
			xOnScreen = towers.get(selected).getX() * tileSize + camPos.x;
			yOnScreen = towers.get(selected).getY() * tileSize + camPos.y;

			setUpDragObjectRect();
		} catch (IndexOutOfBoundsException e) {
			// A selected index past the end of towers is reset to the last tower; the range is
			// still drawn this frame with the screen coordinates already held.
			selected = (short) (towers.size() - 1);
		}

		placingTowerRangePaint.setColor(Color.argb(150, 100, 100, 100));

		drawTowerRange(xOnScreen, yOnScreen);
	}

	/**
	 * Gives the dragged object one tile of size, with its bottom cut at the main panel's top so it
	 * never covers the panel.
	 */
	private void setUpDragObjectRect() {
		if (yOnScreen + tileSize < mainPanelRect.top) {
			dragObjectRect = new RectF(xOnScreen, yOnScreen, xOnScreen + tileSize, yOnScreen + tileSize);
		} else {
			// cut the rect off at the top of the main panel
			dragObjectRect = new RectF(xOnScreen, yOnScreen, xOnScreen + tileSize, mainPanelRect.top);
		}
	}

	private void runTutorial() {
	}

	/**
	 * Grows the text to its final size at once by calling increaseTextSize until it returns false.
	 * setUpTextSize does the same growth one step per call, and ends it when increaseTextSize
	 * reports no more room.
	 */
	private void setUpFirstTextSize(String tutorialTextCompleteString, Paint tPaint) {
		if (shouldChangeTSize) {
			setCurrentTTextAttributes(tPaint);

			setUpTextArrays(tutorialTextCompleteString, tPaint);
			
			while (increaseTextSize(tutorialTextCompleteString)) {
			}

			setUpTextArrays(tutorialTextCompleteString, currentTutorialTextPaint);

			shouldChangeTSize = false;
		}
	}

	private void setUpTextSize(String tutorialTextCompleteString, Paint tPaint) {
		if (shouldChangeTSize) {

			if (changingTutorialStep) {
				setCurrentTTextAttributes(tPaint);
				changingTutorialStep = false;
			}

			setUpTextArrays(tutorialTextCompleteString, currentTutorialTextPaint);

			shouldChangeTSize = increaseTextSize(tutorialTextCompleteString);

			setUpTextArrays(tutorialTextCompleteString, currentTutorialTextPaint);
		}
	}

	/**
	 * Copies the colour and typeface of tPaint. The white shadow is added whenever the size
	 * differs from the instruction paint and is never cleared here, so it carries over to later
	 * texts.
	 */
	private void setCurrentTTextAttributes(Paint tPaint) {
		currentTutorialTextPaint.setColor(tPaint.getColor());
		if (tPaint.getTextSize() != tutorialInstructionsPaint.getTextSize()) {

			currentTutorialTextPaint.setShadowLayer(1, 0, 0, Color.WHITE);
		}
		currentTutorialTextPaint.setTypeface(tPaint.getTypeface());

	}

	/**
	 * Dims the whole screen, then draws every tower again; only the default player's towers get
	 * the blinking paint and the lightUp step.
	 */
	private void drawLightedUpTower() {
		canvas.drawPaint(tutorialNotInterestingPaint);

		for (int tN = 0; tN < towers.size(); tN++) {

			xOnScreen = towers.get(tN).getRectF().left + camPos.x;
			yOnScreen = towers.get(tN).getRectF().top + camPos.y;
			rectF = new RectF(xOnScreen, yOnScreen, xOnScreen + tileSize, yOnScreen + tileSize);
			if (towers.get(tN).getBelongsToPlayer() == defaultPlayer) {
				drawMapTile(new Image(towerBitmap[towers.get(tN).getTranslatedLvl()], rectF), rectF, blinkingPaint, this.mainDrawArea, nonAllowedArea, 0);
			} else {
				drawMapTile(new Image(towerBitmap[towers.get(tN).getTranslatedLvl()], rectF), null, null, this.mainDrawArea, nonAllowedArea, 0);
			}

			if (towers.get(tN).getBelongsToPlayer() == defaultPlayer) { // lighten square
				lightUp(dst, towerBitmap[towers.get(tN).getTranslatedLvl()], defaultPlayer);
			}
		}
	}

	/**
	 * Builds one Ammo path from the camera's current tile to the target and moves it each call at
	 * MAX_FPS. When the path is finished it is dropped and the tutorial moves to the next step.
	 */
	private void moveCameraForTutorial(double endPosX, double endPosY) {

		if (a == null) {

			a = new Ammo((byte) 0, (byte) 0, camTilePos.x, camTilePos.y, new Point((int) (endPosX), (int) (endPosY)), (short) 40, (int) tileSize);
		}

		if (a.getFinished() != true) {
			a.move(MAX_FPS, tileSize);

		} else {
			a = null;
			increaseTutorialStep();
		}
		if (a != null) {
			camPos.x = (int) (a.getX() * tileSize);
			camPos.y = (int) (a.getY() * tileSize);
		}

	}

	private void drawTutorialInstuction() {
	
		canvas.drawRect(pauseBoxRect, pauseBackgroundFadePaint);

		drawTextInstruction(currentTutorialTextPaint);

		try {
			// The next button appears 20 ms per character of the next instruction after the step
			// began: a 150-character text waits 3000 ms. buttonIsClickable follows whether the
			// button was drawn.
			if (System.currentTimeMillis() > tSLastIncreasedMillis + tutorialInstructions[(int) (tutorialStep + 1)].length() * 20) { 

				buttonIsClickable = true;

				canvas.drawBitmap(nextTutorialStepButton, null, nextTutorialPartRect, null); //draw only if finished showing text
			} else {
				buttonIsClickable = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
