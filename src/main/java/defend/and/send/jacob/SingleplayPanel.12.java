/*
 * Single-player game view that turns recorded touch events into camera panning and zooming,
 * side-panel and minimap dragging, a scrollable game-over scoreboard, tower building and tower
 * selection with a pop-up panel. Touches are kept in events, where index 0 is the first event of
 * the gesture and currentEN the latest. pendingEventNr holds a code that tells the next step what
 * the gesture means. camPos and tileSize turn screen pixels into tile positions, and every zoom
 * pushes the new tile size to gtwd and to all strongholds, towers and units.
 */
package defend.and.send.jacob;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;

public class SingleplayPanel extends SurfaceView implements SurfaceHolder.Callback
	{
	private final static String TAG = SingleplayPanel.class.getSimpleName();
	/**
	 * Game logic object that receives tile-size changes from scaleTileSize and builds towers in
	 * createTower; testIfTowerIsPressed reads its tower list again on every call.
	 */
	GettingTheWorkDone gtwd = new GettingTheWorkDone(levelRead);
	private float PPI;
	private RectF mainDrawArea;
	private RectF nonAllowedArea;
	private Player[] organizedPlayers;
	private float previousMainPanelTop;
	private PointF centerScalePoint;
	byte defaultPlayer;
	private int currentEN;
	private float xOnScreen;
	private float yOnScreen;
	private float currentPanelHidingOffset;
	private float scoreBoardOffset;
	private short defaultScoreBoardHeight;
	private short defaultScoreBoardTileGapSize;
	private int height;
	private float borderThickness;
	private RectF mainPanelRect;
	private MiniMap mMap;
	private Panel[] panels =new Panel[4];
	private RectF[] panelRect = new RectF [6];
	private short defaultPosX = 5;
	private float backUpSpeedX;
	private float backUpSpeedY;
	private boolean isPaused;
	private Paint popUpPanelTextPaint = new Paint();
	private boolean isScaling;
	private short mSelected;
	private short selected;
	private PopUpPanel pUP;
	private int tutorialStep = -2;
	private float speedX;
	private float speedY;
	//_________________________________________________________________________________________________________
	private short [][] towersRange;
	/**
	 * Code 7 also removes the two-second limit in clickIsValid, so a long press still counts as a
	 * click.
	 */
	private int pendingEventNr;
			/// 8 is a tower being clicked, 10 and above create a tower (10 gives type 1, otherwise the type is pendingEventNr-10),
			/// 503 makes the camera jump to the correct position
	private int towersType;
	byte towersLvl;
	private boolean belongsToPlayer;
	private ArrayList<Unit> units;
	/**
	 * Touch history for the current gesture; cleanEvents removes entries from currentEN down to
	 * index 0, so currentEN ends at -1 afterwards.
	 */
	private ArrayList<CustomMotionEvent> events = new ArrayList<CustomMotionEvent>();
	private ArrayList<Tower> towers;
	private ArrayList<Stronghold> strongholds;
	Unit u;
	private float tileSize;
	private	float scaleFactor;
	private boolean drawPanel;
	private Bitmap tree_tiles;
	private Bitmap tPanelBackround;
	private Bitmap pageButtonsMainPressed;
	private Bitmap pageButtonsMain;
	private Bitmap resumeButtonBitmap;
	private Bitmap pauseButtonBitmap;
	private Bitmap tutorialButtonBitmap;
	private Bitmap nextTutorialStepButton;
	private Bitmap rawTitles;
	private Bitmap randomB;
	private double randomD;
	private Bitmap unitBitmapsForMenu;
	private Bitmap unitsWalkingBitmap;
	private Bitmap unitsAttackingBitmap;
	private Bitmap p1Bitmap;
	private Bitmap playerBitmap;
	private Bitmap moneyBitmap;
	private Bitmap backgroundRoadBitmaps;
	private Bitmap mainRoadBitmaps;
	private Bitmap loadScreenBitmap;
	private Bitmap createBNormalBMapOverlay;
	private Bitmap createBPressedBMapOverlay;
	private Bitmap popUpPNormalBMapOverlay;
	private Bitmap popUpPPressedBMapOverlay;
	private Bitmap upgradeOverlay;
	private Bitmap panelPartsBorders;
	private Bitmap towerBitmaps;
	private Bitmap strongholdBitmaps;
	private Bitmap ammoBitmaps;
	private String [] pUStrings = new String[2];

	Bitmap[] towerBitmap;
	Bitmap[] strongholdBitmap;
	Bitmap[] ammoBitmap;
	Bitmap[] panelBitmap;
	Bitmap[] unitsMenuBitmaps;
	Bitmap[] towersMenuBitmaps;
	Bitmap[] upgradeBitmap;
	Bitmap[] popUpPanelButtonBitmaps;
	Bitmap[] popUpPanelTextBackgrounds;
	Bitmap[] pageButtonsBackgrounds;
	Bitmap[] militaryTitles;
	Bitmap[][] unitBitmap;
	Bitmap[] dragBitmap;
	private PointF camPos = new PointF(0,0);
	private Point camTilePos = new Point(0,0);
	private PointF extraOffset = new PointF(0f, 0f);
	/**
	 * Drops every bitmap reference so the images can be reclaimed, with a collection request both
	 * before and after the clearing.
	 */
	private void resetAllNormalBitmaps() 
		{ 
		System.gc();
		tree_tiles = null;
		playerBitmap = null;
		p1Bitmap = null;
		moneyBitmap = null;
		pageButtonsMainPressed = null;
		pageButtonsMain = null;
		randomB = null;
		tPanelBackround = null;
		nextTutorialStepButton = null;
		resumeButtonBitmap = null;
		pauseButtonBitmap = null;
		tutorialButtonBitmap = null;
		rawTitles = null;
		panelPartsBorders = null;
		upgradeOverlay = null;
		popUpPPressedBMapOverlay = null;
		popUpPNormalBMapOverlay = null;
		createBPressedBMapOverlay = null;
		createBNormalBMapOverlay = null;
		loadScreenBitmap = null;
		mainRoadBitmaps = null;
		backgroundRoadBitmaps = null;
		unitBitmapsForMenu = null;
		unitsAttackingBitmap = null;
		unitsWalkingBitmap = null;
		ammoBitmaps = null;
		towerBitmaps = null;
		strongholdBitmaps = null;
		militaryTitles = null;
		panelBitmap = null;
		towersMenuBitmaps = null;
		unitsMenuBitmaps = null;
		upgradeBitmap = null;
		ammoBitmap = null;
		towerBitmap = null;
		strongholdBitmap = null;	
		popUpPanelTextBackgrounds = null;
		popUpPanelButtonBitmaps = null;
		pageButtonsBackgrounds = null;
		dragBitmap = null;
		unitBitmap = null;
		System.gc(); }
	
	/**
	 * Only sets the flag and resets currentEN to 1; the camera itself moves wherever
	 * pendingEventNr is handled.
	 */
	private void makeCameraJumpToCorrectPos() 
		{ 
		pendingEventNr = 503;
		currentEN  = 1; }
	/**
	 * Adds the vertical finger movement since the previous event to scoreBoardOffset, keeping it
	 * between 0 and minus the overflow (rows*(H+G) minus the screen height left after 2H+G).
	 * Example with H=100, G=10, 8 rows and height 600: overflow is 880-390=490, so offset -480
	 * plus a move of -20 becomes -490. The offset is set to 0 when the rows fit. Needs currentEN
	 * >= 1.
	 */
	private void scrollGameOverScreen(){
		
		Log.d(TAG+"|scrollGameOverScreen", "scoreBoardOffset = "+scoreBoardOffset+ "(events.get(currentEN).getY()-events.get(currentEN-1).getY()) = "+(events.get(currentEN).getY()-events.get(currentEN-1).getY())+"     maxO = "+(((defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(organizedPlayers.length+2))+defaultScoreBoardHeight));
		if(scoreBoardOffset+events.get(currentEN).getY()-events.get(currentEN-1).getY()>0) { scoreBoardOffset = 0; }
		else if ((defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(organizedPlayers.length)-(height-(defaultScoreBoardHeight*2+defaultScoreBoardTileGapSize))>0) {
			// sqrt of the square is just the absolute value of the new offset.
			if(Math.sqrt(Math.pow(scoreBoardOffset+events.get(currentEN).getY()-events.get(currentEN-1).getY(),2))>(defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(organizedPlayers.length)-(height-(defaultScoreBoardHeight*2+defaultScoreBoardTileGapSize))) {
				scoreBoardOffset = -((defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(organizedPlayers.length)-(height-(defaultScoreBoardHeight*2+defaultScoreBoardTileGapSize)));
				}
			else { scoreBoardOffset += +events.get(currentEN).getY()-events.get(currentEN-1).getY(); } } 
		else { scoreBoardOffset = 0; } }
	
	/**
	 * The two conditions are exact opposites, so each call either pans or zooms, never both.
	 */
	private void testIfMapMoveOrScale()
		{ if(!isScaling && scaleFactor == 1){ modifyCameraMovementSpeed("MOVING"); }
			else if(isScaling || scaleFactor != 1) { scaleTileSize(); } }
	
	/**
	 * Zooms about centerScalePoint so the world point under it stays put. Example: camPos (0,0),
	 * camTilePos (0,0), centre 100 and factor 2 give extraOffset -100. A point that was at 100 is
	 * now at 200-100=100 on screen.
	 */
	private void scaleTileSize()
		{
		// Zeroing the speeds stops panning momentum from carrying on after a zoom.
		backUpSpeedY = 0f;
		backUpSpeedX = 0f;
		speedY = 0f;
		speedX = 0f;
		extraOffset = new PointF(camPos.x+(camTilePos.x*tileSize)-((centerScalePoint.x*scaleFactor)-centerScalePoint.x), camPos.y+(camTilePos.y*tileSize)-((centerScalePoint.y*scaleFactor)-centerScalePoint.y));
		tileSize = tileSize*scaleFactor;
		gtwd.setTileSize(tileSize);
		camPos = new PointF((-camTilePos.x*tileSize+extraOffset.x), (-camTilePos.y*tileSize+extraOffset.y));
		// Must run while scaleFactor still holds the applied factor, because zoomPUP divides by it
		// to get the old tile size.
		updateScaleableVars();
		// Reset so the factor is applied once and testIfMapMoveOrScale goes back to panning.
		scaleFactor = 1;
		}
	/**
	 * Pushes the new tileSize to every stronghold, tower and unit, and to u, so u must be set
	 * before any zoom.
	 */
	private void updateScaleableVars()
		{
		updateStrongholdsZoom();
		updateTowersZoom();
		updateUnitsZoom();
		
		u.setTileSize(tileSize);
		if(pUP != null) { zoomPUP(); } }
	private void updateStrongholdsZoom()
		{ for(int sN = 0; sN < strongholds.size(); sN++) { strongholds.get(sN).setTileSize(tileSize); } }
	private void updateTowersZoom()
		{ for(int tN = 0; tN < towers.size(); tN++) { towers.get(tN).setTileSize(tileSize); } }
	private void updateUnitsZoom()
		{ for(int uN = 0; uN < units.size(); uN++) { units.get(uN).setTileSize(tileSize); } }
	
	/**
	 * Works out whether the open pop-up belongs to a one-tile tower or a three-tile stronghold by
	 * checking which old size its width is closer to. Example: old tile 40 and width 42 give
	 * |42-40|=2 against |42-120|=78, so tower. It then rebuilds the rect from towers or
	 * strongholds at index selected.
	 */
	private void zoomPUP()
		{
		pUP.setCamPos(camPos);
		Log.d(TAG+"|zoomPUP", "pUP.getObjectRect().width() = "+pUP.getObjectRect().width()+"     tileSize = "+tileSize+"     scaleFactor = "+scaleFactor+"     tileSize/scaleFactor = "+tileSize/scaleFactor);
		if(Math.sqrt(Math.pow(pUP.getObjectRect().width()-(tileSize/scaleFactor),2)) < Math.sqrt(Math.pow(pUP.getObjectRect().width()-(tileSize*3)/scaleFactor,2))) {
			pUP.setObjectRect(new RectF((towers.get(selected).getRectF().left+camPos.x), (towers.get(selected).getRectF().top+camPos.y), (towers.get(selected).getRectF().left+tileSize)+camPos.x, ((towers.get(selected).getRectF().top+tileSize)+camPos.y)));
			} else {
				pUP.setObjectRect(new RectF((strongholds.get(selected).getRectF().left+camPos.x), (strongholds.get(selected).getRectF().top+camPos.y), (strongholds.get(selected).getRectF().left+tileSize*3)+camPos.x, ((strongholds.get(selected).getRectF().top+tileSize*3)+camPos.y)));
				} }
	
	/**
	 * Codes 10 and 11 both map to type 1, and 12 maps to 2.
	 */
	private int decryptTowerType()
		{ return pendingEventNr == 10 ? 1 : pendingEventNr-10; }
	/**
	 * Clears the pressed state of every button in panels[1]'s right scrollable; each entry is cast
	 * to CustomButton.
	 */
	private void unclickAllButtons()
		{ for(int bN = 0; bN < panels[1].getRightScrollable().getButtons().size(); bN++) { ((CustomButton)panels[1].getRightScrollable().getButtons().get(bN)).setIsBeingClicked(false); } }
	private void setUpRectForTowerDragging()
		{
		// Puts the dragged image's top-left half a tile left of and one and a half tiles above the
		// finger, keeping it visible above the touch.
		xOnScreen = events.get(currentEN).getX()-tileSize/2;
		yOnScreen = (float) (events.get(currentEN).getY()-(tileSize*1.5));
		setUpDragObjectRect(); }
	private void cleanEvents()
		{ while(currentEN >= 0) { events.remove(currentEN); currentEN--; }; }
	private void createTower()
		{
		// The panel comes back even when the spot is refused.
		setDrawPanel(true);
		if(testIfAllowedToBuildHere()) {
			if(tutorialStep == 14) { increaseTutorialStep(); }
			// Screen to tile: (x - camPos.x)/tileSize truncated, and the row is one less than the
			// one under the finger, matching the raised drag image. Example: x 250, camPos.x -50,
			// tile 100 gives column 3; y 420, camPos.y 20 gives row 4-1=3.
			gtwd.createTower(defaultPlayer, (short)(int)((events.get(currentEN).getX()-camPos.x)/tileSize), (short)(int)(((events.get(currentEN).getY()-camPos.y)/tileSize)-1), towersLvl);
			} }
	/**
	 * A tap only if the finger stayed within PPI/5 pixels (a fifth of an inch, 64 px at 320 PPI)
	 * of the first event on both axes and lifted within 2000 ms.
	 */
	private boolean clickIsValid()
		{ return (Math.sqrt(Math.pow(events.get(currentEN).getX()-events.get(0).getX(), 2)) < PPI/5 && Math.sqrt(Math.pow(events.get(currentEN).getY()-events.get(0).getY(), 2)) < PPI/5 && (events.get(currentEN).getEventTime()-events.get(0).getEventTime() < 2000 || pendingEventNr == 7)); }
	private void miniMapDragging() 
		{ 
		// Passes the previous and current Y so the minimap moves by the delta; the panel behind it
		// is then stretched to the minimap's right edge.
		mMap.testForDragging(events.get(currentEN-1).getY(), events.get(currentEN).getY());
		panels[1].xScaleTo(mMap.getPanelBorder().right); }
	private void miniMapDragRelease()
		{ 
		mMap.dragRelease(); 
		if(mMap.getDragImage().getRectF().bottom >= height) { panels[1].xScaleTo(panels[0].getRightScrollable().getAllowedArea().right+borderThickness*1.5f); } //makes the minimap Panel as wide as the mainPanel when it reaches the bottom of the screen
		else { panels[1].xScaleTo(mMap.getPanelBorder().right); } }
	/**
	 * Drags panels[0] sideways and keeps the minimap 1.5 border thicknesses to the right of its
	 * right scrollable. The log lines need panels[0] to have at least two scrollables, each with a
	 * TextBox.
	 */
	private void dragOutPanelDrag()
		{
		Log.d(TAG+"|dragOutPanelDrag"+"|"+"before", "panels[0].getScrollables().get(0).getTextBoxes().get(0).getLeft() = "+((TextBox)((Scrollable)panels[0].getScrollables().get(0)).getTextBoxes().get(0)).getLeft()+"     panels[0].getScrollables().get(1).getTextBoxes().get(0).getLeft() = "+((TextBox)((Scrollable)panels[0].getScrollables().get(1)).getTextBoxes().get(0)).getLeft());
		panels[0].testForDragging(events.get(currentEN-1).getX(), events.get(currentEN).getX());
		mMap.offsetTo((float) (panels[0].getRightScrollable().getRight()+borderThickness*1.5), mMap.getPanelBorder().top);
		if(mMap.getDragImage().getRectF().bottom >= height) { panels[1].xScaleTo(panels[0].getRightScrollable().getAllowedArea().right+borderThickness*1.5f); } //handles the minimap(panel) intersecting with the bottom of the screen.
		else { panels[1].xScaleTo(mMap.getPanelBorder().right); }
		Log.v(TAG+"|dragOutPanelDrag"+"|"+"after", "panels[0].getScrollables().get(0).getTextBoxes().get(0).getLeft() = "+((TextBox)((Scrollable)panels[0].getScrollables().get(0)).getTextBoxes().get(0)).getLeft()+"     panels[0].getScrollables().get(1).getTextBoxes().get(0).getLeft() = "+((TextBox)((Scrollable)panels[0].getScrollables().get(1)).getTextBoxes().get(0)).getLeft()); }
	private void dragOutPanelRelease()
		{ 
		// Saves the offset before dragRelease changes it.
		randomD = panels[0].getOffset();
		panels[0].dragRelease();
		mMap.offsetTo((float) (panels[0].getRightScrollable().getRight()+borderThickness*1.5), mMap.getPanelBorder().top);
		if(mMap.getDragImage().getRectF().bottom >= height) { panels[1].xScaleTo(panels[0].getRightScrollable().getAllowedArea().right+borderThickness*1.5f); } //handles the minimap(panel) intersecting with the bottom of the screen.
		else { panels[1].xScaleTo(mMap.getPanelBorder().right); } }
	/**
	 * Distance of the gesture's first touch below the main panel's previous top, less the first
	 * panel rect's height and defaultPosX (5 by default).
	 */
	private float clickedOffsetFromAllowedTop()
		{ return events.get(0).getY()-(previousMainPanelTop-panelRect[0].height()-defaultPosX); }
	/**
	 * Adds the Y change between the last two events and clamps the result to the range 0 to
	 * mainPanelRect.height(). Example: height 200, offset 190 and a move of 30 give 220, so the
	 * offset becomes 200.
	 */
	private void changePanelHidingOffset()
		{
		if(testIfInsideLegalRange() == 0) { currentPanelHidingOffset += events.get(currentEN).getY()-events.get(events.size()-2).getY(); }
		else if(testIfInsideLegalRange() == 1) { currentPanelHidingOffset = 0; }
		else { currentPanelHidingOffset = mainPanelRect.height(); } }
	/**
	 * 0 means strictly inside the range, 1 means at or below zero, and 2 means at or above the
	 * panel height.
	 */
	private float testIfInsideLegalRange()
		{ return currentPanelHidingOffset+events.get(currentEN).getY()-events.get(events.size()-2).getY()>0 && currentPanelHidingOffset+events.get(currentEN).getY()-events.get(events.size()-2).getY()<mainPanelRect.height() ? 0 : currentPanelHidingOffset+events.get(currentEN).getY()-events.get(events.size()-2).getY()<mainPanelRect.height() ? 1 : 2; }
	private void changeGamePausedState()
		{
		// The panel is drawn only while the game runs.
		if(isPaused) { resume(true); drawPanel = true; }
		else { pause(); drawPanel = false; } }
	private boolean testIfTowerIsPressed()
		{
		// Refreshes the list first, and the first tower in list order that reports a press wins.
		towers = gtwd.getTowers();
		for(int t = 0; t < towers.size(); t++)
			{
			if(towers.get(t).testForBeingPressed(events.get(currentEN), new PointF(camPos.x, camPos.y)))
				{
				Log.d(TAG, "Tower "+(t+1)+" pending select");
				// Only a pending choice; selectTower commits it to selected once the gesture is
				// known to be a click.
				mSelected = (short) t;
				pendingEventNr = 8;
				if(towers.get(t).getBelongsToPlayer() == defaultPlayer) { belongsToPlayer = true; } else { belongsToPlayer = false; }
				return true;
				} }
		return false; }
	/**
	 * Must follow a true testIfTowerIsPressed, since it reads towers at mSelected.
	 */
	private void selectTower()
		{
		selected =mSelected;
		towersType = towers.get(selected).getType();
		towersLvl = towers.get(selected).getLvl();
		createTowerPUP(); }
	private void createTowerPUP()
		{
		// First price string: ten times the price for a non-type-0 tower at the second-to-last
		// level of its towersRange row, double if getLvl2 is set, otherwise the plain price. Long
		// arithmetic avoids int overflow, so a price of 50 gives "500" or "100". The second string
		// is always the plain price.
		if(towers.get(selected).getType() != 0 && towers.get(selected).getLvl() == towersRange[towers.get(selected).getType()].length-2) { pUStrings[0] = ""+towers.get(selected).getPrice()*10L; } 
		else if(towers.get(selected).getLvl2()){ pUStrings[0] = ""+towers.get(selected).getPrice()*2L; }
		else { pUStrings[0] = ""+towers.get(selected).getPrice(); }
		pUStrings[1] = ""+towers.get(selected).getPrice();
		// At the tower's top level with getLvl2 set, the pop-up is built without the ownership
		// check. Otherwise the first two flags also need belongsToPlayer. The rect is the tower's
		// rect moved by camPos into screen space.
		if(towers.get(selected).getLvl() >= towers.get(selected).getTowersRange()[0].length-1 && towers.get(selected).getLvl2()) {
			pUP = new PopUpPanel(towers.get(selected).getType()==0 || towers.get(selected).getLvl() < towersRange[1].length-1, true, true, new RectF((towers.get(selected).getRectF().left+camPos.x), (towers.get(selected).getRectF().top+camPos.y), (towers.get(selected).getRectF().right+camPos.x), (towers.get(selected).getRectF().bottom+camPos.y)), popUpPanelTextBackgrounds, pUStrings, popUpPanelTextPaint, PPI, popUpPanelButtonBitmaps, mainDrawArea, nonAllowedArea, camPos);
			} else {
				pUP = new PopUpPanel(belongsToPlayer &&(towers.get(selected).getType()==0 || towers.get(selected).getLvl() < towersRange[1].length-1), belongsToPlayer, false, new RectF((towers.get(selected).getRectF().left+camPos.x), (towers.get(selected).getRectF().top+camPos.y), (towers.get(selected).getRectF().right+camPos.x), (towers.get(selected).getRectF().bottom+camPos.y)), popUpPanelTextBackgrounds, pUStrings, popUpPanelTextPaint, PPI, popUpPanelButtonBitmaps, mainDrawArea, nonAllowedArea, camPos);
				} }

}
