/*
 * A full-screen Android game view: the constructor hands the match settings, the shared player,
 * tower and unit lists and five raw input streams to initialize, then to gtwd.startGame, then
 * calls updateVars, and loads all drawing bitmaps unless the tutorial is to be shown. Bitmap
 * loading is a fixed chain of steps, each writing into the panel's Bitmap fields, with System.gc
 * requests between the heavy steps. setUpAllBitmaps has a busy flag so it cannot run twice at
 * once, and it retries with a smaller defaultSize when memory runs out. The per-level bitmap
 * arrays are sized from maxLevel, so that value must be settled before
 * setUpElementaryTriLvlBitmaps runs.
 */
package defend.and.send.jacob;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Draws onto its own SurfaceView and also acts as the SurfaceHolder.Callback of that surface.
 * Nearly all game, layout, paint and bitmap state lives in the instance fields below, and the
 * worker threads and helper objects reach the package-private ones directly.
 */
public class SingleplayPanel extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Resolves to the plain class name "SingleplayPanel" and prefixes every log line written here.
	 */
	/**
     * Used as a log tag prefix; some calls append "|" and a method name to it.
     */
	private static final String TAG = SingleplayPanel.class.getSimpleName();
	
	/**
	 * Locked from surfaceHolder for each drawn frame and posted back with unlockCanvasAndPost
	 * before the next lock.
	 */
	Canvas canvas;
	
	SurfaceHolder surfaceHolder;
	
	//Update- and physics-thread
	UpdateThread updateThread;
	
	//DrawingThread
	// threads
	DrawingThread drawingThread;
	
	//load not so important Bitmaps;
	BackgroundLoadingThread backgroundLoadingThread;
	
	private Context context;
	
	private ScaleGestureDetector scaleDetector;
	
	private Vibrator vib;
	
	Tower t;
	//(Doesn't really matter now)
	/**
     * Supplies the default unit price for the unit page and must be non-null before
     * addElementsToUnitPage.
     */
	Unit u;
	private Image randomImg;
	private Image tutorialImage;
	
	//Width of the device the game is running on
	private int width;
	private int height;
	
	/**
	 * Set on each calculateAllBitmapsUsage call and used as the unit every other image is measured
	 * against.
	 */
	private int defaultSize;
	
	/**
     * Both tile sizes are set together in setUpMinSize; only tileSize is used there for the fit
     * counts.
     */
	private float currentTileSize;
	
	/**
     * Upper bound on tile size; setUpMinSize starts tiles halfway between minSize and this value.
     */
	//largest tile size when zooming in
	private float maxSize;
	//smallest tile size when zooming out
	private float minSize;
	//needed for zooming
	private float scaleFactor;	//The scale factor that is needed to change tiles size accordingly
	private boolean isScaling;	//Is only true if scaling of the tiles is taking place
	/**
	 * Scratch screen coordinates shared between a drawing method and the helpers it calls.
	 */
	private float xOnScreen;		//The x position in the panel where the scaling currently takes place
	private float yOnScreen;		//The y position in the panel where the scaling currently takes place
	private short defaultPosX = 5;
	//size of a normal tower; in pixels
	// used for scaling
	private float tileSize;		//The size of the tiles to display
	private short tileX;				//The x position in tiles to which to scroll
	private short tileY;				//The y position in tiles to which to scroll
	/**
	 * Stays null until something assigns it; nothing in the constructor itself sets it.
	 */
	/**
     * Filled from gtwd.getMapDesign() on the first surface creation.
     */
	/**
     * Indexed as [row][column]: length is the row count and [0].length the column count; it must
     * be non-null with at least one row before setUpMiniMap or setUpMinSize runs.
     */
	/**
	 * levelLayout 1 = Free for building 2 = Main road
	 */
	private byte[][] levelLayout = null;
	private int currentLvl;
	/**
   * Index of the newest sample in events.
   */
	/**
	 * Index of the last event in events that has been run; updateEvents moves it forward and
	 * leaves it on the newest event.
	 */
	/**
	 * Index into events of the touch event being handled, read when testing for stronghold
	 * presses.
	 */
	//Short for currentEventNumber
	private int currentEN;
	//holds the pressed stronghold until the press gets released
	private short mSelected;
	/**
     * Taken as-is from gtwd during the first surface creation.
     */
	/**
	 * Indexed as [team][number on team][row][column], as drawBuildableColor reads it.
	 */
	//This array holds booleans for all players on all locations on the map
	boolean[][][][] isPlayerAllowedToBuildHere = null;
	/**
   * Axis lock for dragging: 0 means both axes follow the finger, 1 stops vertical updates and 2
   * stops horizontal updates; see testForStraightCameraDirection.
   */
	private int cameraDirectionState;
	
	private PopUpPanel pUP;
	
	private MiniMap mMap;
		
	//my-troops panel
	private RectF[] panelRect = new RectF[6];
	/**
     * Only indexes 0 (left, income/score) and 1 (right, units/towers) are filled here.
     */
	/**
	 * Only panels 0 and 1 are drawn by this class.
	 */
	private Panel[] panels = new Panel[4];
	
	/* Game objects */
	// ArrayList to store Towers from gtwd in
	//Primary ArrayList of our towers
	private ArrayList<Tower> towers;
	//Primary ArrayList of our units
	private ArrayList<Unit> units;
	// ArrayList to store Strongholds from gtwd in
	//Primary ArrayList of our strongholds
	private ArrayList<Stronghold> strongholds;
	/**
   * Players in their original order; organizedPlayers holds the same players ranked by score.
   */
	//Primary ArrayList of our players
	private ArrayList<Player> players;
	/// 8 is a tower being clicked, 10 and above create a tower (10 gives type 1, otherwise the type is pendingEventNr-10),
	/// 503 makes the camera jump to the correct position
	//stores the type of the tower (0 if there is no tower yet)
	private int towersType;
	
	private TimePanel tPanel;
	
	private Bitmap pauseButtonBitmap;
	private Bitmap resumeButtonBitmap;
	private RectF pauseButtonRect;	
	private Rect pauseBoxRect;
	private Rect pauseTextRect;
		
	private boolean drawPanel;
	private boolean panelHidden;
	private float panelHidingOffset;
	private float currentPanelHidingOffset;
	
	/**
	 * A one-element array rather than a plain short.
	 */
	private short[] currentLandscapeType = new short[1];
	private short[][][] strongholdPositions;
	//height and width of one tile currently in the panel
	private float panelTileSize;
	
	/**
	 * Package-private, so other classes in this package can read or set the flag directly.
	 */
	boolean screenNeedsToBeRefreshed;
	
	private Paint defaultText = new Paint();
	
	/**
	 * Filled by setUpFullDrawRects or setUpPartlyDrawRects; a null src means the whole bitmap is
	 * used.
	 */
	private Rect src;
	private Rect dst;
	
	private float textWidths[];
	private float textWidthReciever[];
	private float totalTextWidth;
	//this PointF holds the center of the 2-fingers
	private PointF centerScalePoint;
	
	private int bitmapSize;
	private Paint defaultTPText = new Paint();
	private Paint warningTPText = new Paint();
	private Paint timeTextPaint = new Paint();
	private Paint createButtonTextPaint = new Paint();
	private Paint popUpPanelTextPaint = new Paint();
	private Paint tutorialText = new Paint();
	private Paint tutorialWarningPaint = new Paint();
	private Paint tutorialInstructionsPaint = new Paint();
	private Paint tutorialNotInterestingPaint = new Paint();
	private Paint panelBackgroundPaint = new Paint();
	private Paint blinkingPaint = new Paint();
	private Paint currentTutorialTextPaint = new Paint();
	private Paint dragOutBorderPaint = new Paint();
	private Paint placingTowerCurrentTilePaint = new Paint();
	private Paint placingTowerRangePaint = new Paint();
	private Paint circleSliderPaint = new Paint();
	private Paint sliderPaint = new Paint();
	private Paint isPlayerAllowedPaint = new Paint();
	private Paint scoreBoardHeaderPaint = new Paint();
	private Paint scoreBoardTextPaint = new Paint();
	private Paint pauseBackgroundFadePaint = new Paint();
	private Paint backgroundPaint = new Paint();
	private Paint scoreBoardHalfHeaderTextPaint = new Paint();
	private Paint halfHeaderBackgroundPaint = new Paint();
	private Paint upgradeButtonBackgroundPaint = new Paint();
	private Paint selectedPaint = new Paint();
	private Paint selectedHelpPaint = new Paint();
	private Paint unclickableButtonOverlay = new Paint();
	private Paint topBarPaint = new Paint();
	private Paint randomP = new Paint();
	private Paint redPaint = new Paint();
	private Paint greenPaint = new Paint();
	/**
	 * Minimap paint grid: the first index is the row (y), the second the column (x); [0][0] also
	 * paints the minimap frame.
	 */
	private Paint[][] lLPaint;
	/**
	 * One Paint per player, sized amountOfTeams × playersPerTeam.
	 */
	/**
	 * One tint per player slot, filled by setUpPlayerColors at alpha 150; the array must already
	 * hold six slots.
	 */
	/**
     * Indexed by player position, so it needs at least players.size() entries.
     */
	/**
	 * Indexed by player number, both for the sending player of units and the owner of towers.
	 */
	private Paint playerColor[];
	Typeface monoSpaceFont;

	private boolean resumed;
	
	/*multiply the width and height with this for the bitmaps of the tutorial*/
	private float tutorialResolutionScale = 1.0f;

	/**
	 * Starts at 0 and becomes 1 only when a new game (not one in progress) should show the
	 * tutorial.
	 */
	short panelPage = 0;
	short selectedNumber = 0;
	
	private Bitmap mainRoadBitmaps;
	private Bitmap backgroundRoadBitmaps;
	private Bitmap ammoBitmaps;	//Contains the bitmaps of all ammo
	//This is the bitmap for all types of stronghold bitmaps (selected & deselected)
	private Bitmap strongholdBitmaps;	//Contains the bitmaps of all strongholds
	private Bitmap towerBitmaps;	//Contains the bitmaps of all towers
	private Bitmap unitsWalkingBitmap;
	private Bitmap unitsAttackingBitmap;
	private Bitmap unitBitmapsForMenu;
	private boolean allreadyLoaded;
	private boolean settingUpBitmaps;
	/* Memory controls */
	//will be true if device doesn't have enough memory for what the level wants to do
	private boolean memoryLoadTooBig;
	private Bitmap tree_tiles;
	private Bitmap moneyBitmap;
	
	private Bitmap pageButtonsMain;
	private Bitmap pageButtonsMainPressed;
	private float pageButtonsWidth;
	private Bitmap panelPartsBorders;
	
	private Bitmap loadScreenBitmap;
	
	private Bitmap createBPressedBMapOverlay;
	private Bitmap createBNormalBMapOverlay;
	private short createTilePressed;
	private int createTilesGapSize;
	private int createTilesLeftPos;
	private float createTilesSize;
	
	private Bitmap popUpPPressedBMapOverlay;
	private Bitmap popUpPNormalBMapOverlay;
	
	private Bitmap upgradeOverlay;

	private TextBox lifeTB;
	private TextBox moneyTB;
	
	Scrollable scorePage;
	//menu page
	Scrollable towerPage;
	// resources
	//This is the second of two pages the main panel has
	Scrollable unitPage;
	//This is the first of two pages the main panel has
	Scrollable incomePage;
	private boolean switchingPage;
	
	private Bitmap rawTitles;
	
	Bitmap[] ammoBitmap;
	Bitmap[] strongholdBitmap;
	/**
	 * Indexed by level 0..maxLevel (17 rows with maxLevel 16) and 12 columns; allocated empty in
	 * initialize.
	 */
	Bitmap[][] unitBitmap;	//Different levels of all possible customized units
	Bitmap[] towerBitmap;
	//This is the bitmap for all types of lifeTB bitmaps, indexed by the stronghold level
	Bitmap[] upgradeBitmap;
	// they carry all small bitmaps (not the menu-panel points,...)
	Bitmap[] unitsMenuBitmaps;	//The colored bitmaps for all possible multiplecustomized units
	Bitmap[] towersMenuBitmaps;	//The colored bitmaps for the towers
	Bitmap[] pageButtonsBackgrounds;
	Bitmap[] panelBitmap;
	/**
     * Must have at least five slots before setUpMilitaryTitles fills them.
     */
	Bitmap[] militaryTitles;
	/**
	 * Two drag handles: index 0 is bitmapSize wide and a quarter as tall, index 1 is the same
	 * shape turned on its side.
	 */
	Bitmap[] dragBitmap;	//Contains the bitmap of the icon to be dragged
	//This is the bitmap all tile types on the map
	Bitmap[] mapBitmap;
	//This is the bitmap for all text backgrounds for pop up panels
	Bitmap[] popUpPanelTextBackgrounds;
	/*attached to pop up panel as buttons*/
	//This is the bitmaps for the pop up panel buttons
	Bitmap[] popUpPanelButtonBitmaps;
	/**
	 * Holds the five streams passed to initialize in a fixed order: 0 vis, 1 buildable, 2
	 * headquarters1, 3 route, 4 info.
	 */
	InputStream[] inStream;
	/**
	 * Shared by both measuring methods and replaced by a fresh instance on every call, so it only
	 * holds the bounds of the last image measured.
	 */
	/**
	 * Shared and replaced on every decode, so it only describes the most recent call.
	 */
	BitmapFactory.Options options;
	private AssetManager manager;
	
	private float defaultMainPanelTop;
	private float horizontalPanelOffset;
	private float previousMainPanelTop;
	
	private Bitmap tutorialButtonBitmap;
	private boolean backupTSBS;
	
	//needed for displaying the images differently (and also the text)
	private boolean changingTutorialStep;
	//the elapsed time while showing tutorial screens...
	private boolean shouldChangeTSize;
	private boolean tileSizeNeedsUpdate;
	//stores the TIME in milliseconds that the step was last increased, needed to calculate
	private long tSLastIncreasedMillis;
	//Same goes for this one, as an absolute frame count
	private long tSLastIncreasedAbsoluteFrameCount;
	private float tS;
	
	private CustomButton scoreButton;
	private CustomButton unitButton;
	private CustomButton towerButton;
	private CustomButton incomeButton;
	
	private PointF lastDrawDragPoint;
	private RectF dragObjectRect;
	private int defaultElementMargins;	//This variable stores the default distance to put margins around elements
			
	private float defaultSliderEndPosX;	//The end of the slider to tell how far should the slider drag be allowed to
	private float defaultSliderStartPosX;
	private float defaultSliderTopPosY;

	/**
	 * The slider knob is hit-tested as a square of side 2 * defaultCircleRadius centred at
	 * (defaultSliderEndPosX - sliderOffset, defaultSliderTopPosY + defaultSliderHeight / 2); with
	 * the defaults of 18 and 4 it accepts y from top - 16 to top + 22.
	 */
	private float defaultSliderHeight = 4.0f;
	private float defaultCircleRadius = 18.0f;
	private float currentSpeedX;	//The current scrolling speed for the filling circle
	private float currentSpeedY;	//The current scrolling speed for the filling circle
	/* Camera movement controls */
	//final speed of the sliders in X direction
	private float speedX;
	//final speed of the sliders in Y direction
	private float speedY;
	private float sliderOffset;
	private float lastSliderOffset = 1.0f;
	
	/**
  	 * Vertical shift added to every scoreboard row and text baseline.
  	 */
	private float scoreBoardOffset;	//Height to set away from top on screen
	
	private short defaultScoreBoardHeight;
	private float defaultScoreBoardTextSize;
	private short defaultScoreBoardTextYPosWithinTile;
	private short defaultScoreBoardTileGapSize;
	
	private short defaultScoreBoardXPos;
	private short allowedWidth;
	private short allowedHeight;
	private int absoluteLetterN;
	private short currentAllowedWidth;
	/**
     * Number of whole tiles that fit above mainPanelRect, minus one; it is truncated to short.
     */
	private short currentAllowedHeight;
	//this will hold the allowed chars per line, needed for auto-linebreaks on tutorial
	private float allowedCharsPerLine;
	private float allowedArea;
	
	/**
	 * These three are static but not final and are not assigned in the code here. Every instance
	 * therefore shares one copy, and a value set for one panel is seen by all others.
	 */
	/**
	 * Static, so every call to initialize overwrites it for all instances; FRAME_PERIOD and
	 * MAX_FRAME_SKIPS are shared the same way.
	 */
	//desired fps
	private static byte MAX_FPS;
	  //the frame period
	/**
	 * Milliseconds per frame, derived as 1000 / MAX_FPS with integer division, e.g. 30 FPS gives
	 * 33 ms.
	 */
	/**
	 * Each loop subtracts its measured work time from this and sleeps only a positive remainder,
	 * so an overlong frame starts the next one at once.
	 */
	//desired value of frame time in ms
	private static int FRAME_PERIOD;
	private static int MAX_FRAME_SKIPS;
	   
	private RectF upgradeRect;
	//Representing height of the main-panel ("My troops" and so)
	private RectF mainPanelRect;
	//holds all drawing space that's not covered by towers or the slider
	private RectF mainDrawArea;
	private RectF backupMainDrawArea;
	/**
     * Scratch rectangle that setUpTimePanel and setUpMiniMap replace and other methods read, so
     * its meaning depends on which setUp method ran last.
     */
	private RectF rectF;
	//Constantly updated rectangle that holds the area that can't be moved to because it's blocked by the towerPUP
	private RectF nonAllowedArea;
	private RectF backupNonAllowedArea;
	private RectF[] mapShortcutsRect;
	
	/**
	 * Tile column and row where drawMap starts its scan.
	 */
	private Point camTilePos = new Point();	//Position of the camera shown directly above the map
	
	/**
	 * Wrapped lines of the current tutorial text, rebuilt by `setUpTextArrays` and trimmed by
	 * `redoLineStrings`.
	 */
	private String[] lineStrings;
	/**
   * Distance in pixels between a sample and the one two steps back that forces a new speed
   * reference; a quarter of it is the drift allowed for an axis lock.
   */
	private float requiredChangeForSpeedStop;
	/**
   * How long, in ms after the last movement, a fling keeps its full speed before modifySpeeds
   * starts slowing it; set on each release.
   */
	private long CONSTANT_SCROLL_DURATION;

	/**
	 * getMinuteCounter reads hourCounter, so the hours must be computed before the minutes.
	 */
	private long hourCounter;
	private long minuteCounter;
	/**
	 * Together with `frameCounter` this gives an absolute frame number of `secondCounter * 30 +
	 * frameCounter` in the blink code.
	 */
	//seconds elapsed in the game
	private long secondCounter;
	//seconds passed since the income interval last ended
	private short incomeCounter;
	
	/**
	 * backUpGameDuration keeps the starting value passed to initialize, so gameDuration can change
	 * while the original remains available.
	 */
	//for how long the game runs (in seconds)
	private long gameDuration;
	
	private boolean gamePausedStateNeedsUpdate;
	
	byte maxTowerLvlsType0 = 12;	 //The maximum level a tower can achieve
	/**
     * Index into gtwd.strongholds used to pick the life icon.
     */
	/**
	 * Index into players and strongholds for the local player's money, income, level and
	 * stronghold health.
	 */
	/**
	 * Index into players of the local player, used for every level and money check.
	 */
	byte defaultPlayer;	//Determines which team should be controlled by controller
	/**
	 * Upper bound used to size the per-level arrays in setUpElementaryTriLvlBitmaps, so 16 gives
	 * 17 slots, indices 0 through 16. The same value is passed to gtwd.startGame, so both sides
	 * use the same level limit.
	 */
	/**
	 * Highest level index; every per-level array gets maxLevel+1 = 17 entries, one per sheet row,
	 * indexed 0..16.
	 */
	/**
     * Per-level menu arrays get maxLevel + 1 slots (17), which matches the 17-tile-tall tower
     * sheet decoded in setUpTowersMenuBitmaps.
     */
	/**
     * Highest level used as the exponent when measuring the widest price text: prices are tested
     * at 2^16 times their base.
     */
	/**
	 * Ceiling for stronghold and tower levels in the upgrade checks.
	 */
	/**
	 * Stronghold upgrades stay offered only while the player's level is below this.
	 */
	private byte maxLevel = 16;
		
	private int defaultScortcutRectsDistToScreenEdge;
	private int shortcutRectsWidth;
	private int shortcutsRectsDistanceToBoxEdge = 25;
	private byte startFrame;
	//frames counted within the current second
	private byte frameCounter;
	private int helpFrames;
	private float helpTileSize;
	
	private Player[] organizedPlayers;
	
	private boolean newPress;
	private boolean released;
	
	private String winnerString;
	private PointF regPos = new PointF();
	private PointF startRegPos = new PointF();
	/**
	 * Starts at -1 before any team value has been assigned.
	 */
	/**
	 * -1 means no team won and the best player is named, 0 means the local player's team won, and
	 * any other value is shown as a loss.
	 */
	short winnerTeam = -1;
	
	Stronghold s;
	private ObjectPointer strongholdPointer;
	
	private String[] momentaryStringArray;
	private String currentText;
	private char[] momentaryChar;
	private String[] pUStrings = new String[2];
	
	/**
     * Reset to the origin every time the surface is created, including resumes.
     */
	/**
   * camPos is the camera offset, regPos is the reference touch point for speed estimates, and
   * startRegPos is the touch point where the current movement series began.
   */
	/**
	 * Camera offset in pixels, kept at or below zero by the clamp, so a tile's screen position is
	 * its tile coordinate times tileSize plus camPos.
	 */
	/**
	 * Pixel offset added to world positions of towers and units; `camTilePos` is instead
	 * subtracted for the stronghold highlight.
	 */
	/**
	 * Pixel offset added to every world coordinate to get its screen position.
	 */
	/**
	 * Screen offset in pixels: a world position in tiles times tileSize plus camPos gives screen
	 * coordinates, and its negation is the top-left of the view in world pixels.
	 */
	//needed for zooming out, to know where to go
	private PointF camPos = new PointF();
	private boolean moved;
	private boolean movingCamera;
	private PointF extraOffset = new PointF();
	/*
	 * Variables pertaining to ScoreBoard:
	 * 
	 */
	private int columnSize;
	//Primary ArrayList of our projectiles
	private ArrayList<Ammo> projectiles;
	Ammo currentAmmo;
	private Bitmap randomB;
	private Ammo a;
	/**
	 * Taken from the throwaway Tower built in initialize rather than computed here.
	 */
	/**
     * Half the length of row 0 gives the number of tower buttons.
     */
	/**
	 * Range in tiles, indexed [tower type][level]; half the length of row 0 is also used as an
	 * offset into ammoBitmap.
	 */
	//_________________________________________________________________________________________________________
	/**
	 * The length of row 1 minus one is treated as the highest tower level when deciding whether to
	 * offer an upgrade.
	 */
	//stores the range values of the towers
	private short[][] towersRange;
	//This holds the outcoming Routes of all players (if, of course, a Route is currently existing)
	private Route[][] unitRoutes;
	private double randomD;
	private double randomD1;
	private float randomF;
	/**
	 * 1 for group 5, whose unit sheets have two rows instead of three; it shrinks the decoded
	 * sheet height by one cell.
	 */
	/**
     * Holds the panel top in setUpPageRects, the crop unit in setUpMapBitmaps and a running width
     * in getTextWidth.
     */
	//has multiple purposes
	/**
     * Scratch integer; setUpMinSize keeps the larger per-axis tile fit in it.
     */
	private int randomI;
	private int randomI1;
	/**
	 * Scratch flag shared between methods: reduceTextSize sets it, the font check reads it, and
	 * the camera clamp reuses it. Each user resets it before use, so it must not be read across
	 * those calls.
	 */
	//true if the bitmaps were freshly loaded and still need to be scaled
	private boolean randomBool;
	private String randomS;
	/**
     * Used as a margin around panels and buttons, and as the thickness of the drag handles.
     */
	private float borderThickness;
	private float borderTop;
	private short amountOfTeams;
	private short playersPerTeam;
	private short aIIntelligenceLvl;
	private boolean[] isAI;
	private boolean isTower;
	private boolean belongsToPlayer;
	private boolean anyBuildablePositions;
	/**
   * Touch history read by index: currentEN is the newest sample, and currentEN-1 and currentEN-2
   * are the ones before it.
   */
	/**
	 * Filled from onTouchEvent and read by executeMotionEvents through currentEN; ACTION_MOVE
	 * takes events.get(currentEN - 1) as the previous sample, so currentEN must point at the event
	 * being processed.
	 */
	/**
	 * Touch history for the current gesture; cleanEvents removes entries from currentEN down to
	 * index 0, so currentEN ends at -1 afterwards.
	 */
	//Primary ArrayList of our CustomMotionEvents (self explanatory)
	private ArrayList<CustomMotionEvent> events = new ArrayList<>();
	/**
	 * A value of 7 marks a press that has not finished yet. Once it becomes a drag, 100 is added,
	 * and drawStuff checks for the resulting 107.
	 */
	/**
	 * When this equals 107, the buildable overlay and the dragged tower are drawn.
	 */
	/**
	 * Code for what the current gesture is doing: 0 pause, 1 to 4 page buttons, 6 and 7 unit and
	 * tower buttons, 10 to 13 popup buttons, 14 tutorial, 2xx scrolls, 500 to 504 drags and
	 * camera, 10000 game-over scroll, 20000 tutorial exit, -1 nothing.
	 */
	/**
	 * Code 7 also removes the two-second limit in clickIsValid, so a long press still counts as a
	 * click.
	 */
	/**
	 * 9 marks a pending stronghold press; 20000 makes the tutorial screen draw the exit overlay
	 * over the exit button.
	 */
	//will store an int with the event number if we need to process the event on an upcoming update
	private int pendingEventNr;
	
	private long backUpGameDuration;
	
	/**
	 * Set on ACTION_DOWN to twice the pressed tower button number, so button 0 gives 0 and button
	 * 2 gives 4.
	 */
	//stores the level of the tower
	byte towersLvl;

	short selectedType;
	/**
	 * Index into strongholds, compared with the loop index in drawStrongholds.
	 */
	/**
	 * selected is the index used by tower, stronghold and unit actions, while mSelected is the raw
	 * button number read on ACTION_DOWN; it is copied into selected only when the unit button is
	 * affordable.
	 */
	/**
	 * Used as an index into both strongholds and towers, depending on which pop-up is open.
	 */
	//used for finding out which tower or stronghold is currently selected
	private short selected;
	private short strongholdType;
	private long strongholdLife;
	private long strongholdPrice;
	/**
     * backupTSBS is copied back into tutorialShouldBeShown when the surface is recreated. It is
     * cleared when even the tutorial cannot be loaded into memory, so later resumes skip the
     * tutorial too.
     */
	private boolean tutorialShouldBeShown;
	/**
	 * Begins at -2. The constructor's tutorialStep argument goes to initialize and is not written
	 * to this field directly.
	 */
	/**
	 * Default of -2 is replaced by whatever initialize receives.
	 */
	/* Tutorial controls */
	/**
	 * increaseTutorialStep loads tutorialInstructions[tutorialStep + 1], so with 25 entries the
	 * last step that loads text is 23, which reads index 24.
	 */
	private int tutorialStep = -2;
	private long defaultTPrice;
	private long defaultUDamage;
	private long defaultULife;
	private long defaultUPrice;
	private long unitIncomePercentageInt;
	private long unitKilledPercentageInt;
	/**
	 * The top bar shows incomeIntervalInt minus incomeCounter as the seconds left until the next
	 * income.
	 */
	//how long you have to wait to receive income (in seconds)
	private long incomeIntervalInt;
	private long incomeAmountInt;
	private boolean strongholdCanAttack;
	private long strongholdsDamage;
	private boolean isPaused;
	private boolean isRunning;
	int framesPassed;
	int framesSkipped;
	/**
	 * Used only by the drawing loop; the update thread declares its own sleepTime, beginTime and
	 * timeDiff, so the two loops never overwrite each other's timing.
	 */
	int sleepTime;
	//Needed for sleeptime
	long beginTime;
	//Needed for sleeptime
	long timeDiff;
	/**
	 * Incremented by both the drawing and the update loops, so it counts their passes together.
	 */
	long tickCount;
	private long firstMovementOccurance;
	/**
   * Time of the latest accepted drag step. Subtracting firstMovementOccurance from it gives the
   * span that all speed formulas divide by.
   */
	private long lastMovementOccurance;
	private long secondLastMovementOccurance;
	/**
	 * Read with the index tutorialStep + 1, so step -2 maps to index -1 and step 23 to the last
	 * entry.
	 */
	private String[] tutorialInstructions = new String[25];
	private float buttonsPartBlinkingDuration;
	private float backUpMainPanelTop;
	private Bitmap nextTutorialStepButton;
	private boolean pauseForTutorial;
	private Rect nextTutorialPartRect;
	private CustomButton exitTutorialButton;
	/*overlays the tutorialExitButton*/
	private Bitmap exitTutorialOverlay;
	/**
	 * Frames in one full blink cycle of the overlay; each quarter is 90 / 4 = 22 frames by integer
	 * division.
	 */
	private int buttonsFullBlinkTime = 90;
	private boolean buttonIsClickable;

	private long defVibLength;
	private boolean gameInProgress;
	/* gameOver */
	private boolean gameOver;

	/**
     * Most physical sizes are fractions of this value: the main panel is PPI / 2 tall and borders
     * are PPI / 15 thick.
     */
	private float PPI;

	private Bitmap p1Bitmap;

	private Bitmap playerBitmap;

	private Bitmap tPanelBackround;

	/**
	 * Both coordinates are reset to 0 in initialize.
	 */
	private double x;

	private double y;

	private short currentHighestLevel;

	private boolean changingTileSize;
	private FileOutputStream fos;
	private float currentTextSize;
	private float defaultTextSize;
	private boolean shouldEndTutorial;
	
	private int pauseBoxDistToScreenEdge;
	/**
   * Fling speed saved from the previous release, added into the next release speed so repeated
   * flicks add up; cleared when a new series starts or the direction reverses.
   */
	private float backUpSpeedX;
	private float backUpSpeedY;
	
	private short bL;
	//level of the currently checked player
	private short cL;
	//lowest level of all players
	private int wL;
	/**
	 * Step added to `tS` by each `increaseTextSize` call; it is halved whenever the text
	 * overshoots its box.
	 */
	private float iA;
	
	int startPosX;
	int startPosY;
	int endPosX;
	int endPosY;
	
	/**
	 * Created during field initialization, before the constructor body runs.
	 */
	LevelReader levelRead = new LevelReader();
	/**
	 * Receives the very LevelReader held in levelRead, so the panel and gtwd read through one
	 * shared reader instance.
	 */
	/**
     * Created with the panel, before surfaceCreated asks it for the map, unit routes, players and
     * build permissions.
     */
	/**
     * Holds the strongholds and towers lists that setUpTopPanel reads and setUpMinSize updates.
     */
	/**
   * Supplies the mapWidth and mapHeight used for the camera bounds; built with levelRead when the
   * panel is created.
   */
	/**
	 * gtwd is built around the same LevelReader instance, so resetBuildableAreas can re-read the
	 * level through levelRead and copy the new areas into gtwd.
	 */
	/**
	 * drawProjectiles reads its projectile list from here each frame and replaces that list on a
	 * null failure.
	 */
	/**
	 * Game logic object that receives tile-size changes from scaleTileSize and builds towers in
	 * createTower; testIfTowerIsPressed reads its tower list again on every call.
	 */
	/**
	 * Holds the game model; update() advances it, and its getters supply the lists that updateVars
	 * copies into this panel.
	 */
	GettingTheWorkDone gtwd = new GettingTheWorkDone(levelRead);

	/**
	 * The order of work is fixed: initialize takes every argument, gtwd.startGame then starts the
	 * match using the inStream entries, updateVars follows, and bitmaps are loaded last. Each
	 * later step relies on fields that the earlier steps leave behind.
	 */
	public SingleplayPanel(Context context
			, long gameDuration
			, boolean gameInProgress
			, boolean tutorialShouldBeShown
			, int tutorialStep
			, short amountOfTeams
			, short playersPerTeam
			, short aIIntelligenceLvl
			, byte defaultPlayer
			, short strongholdType
			, long strongholdPrice
			, long strongholdLife
			, boolean strongholdCanAttack
			, long strongholdsDamage
			, long defaultTPrice
			, long defaultUDamage
			, long defaultULife
			, long defaultUPrice
			, long unitIncomePercentageInt
			, long unitKilledPercentageInt
			, long incomeIntervalInt
			, long incomeAmountInt
			, byte FPS
			, boolean[] isAI
			, ArrayList<Player> players
			, ArrayList<Tower> towers
			, ArrayList<Unit> units
			, long secondCounter
			, AssetManager manager
			, InputStream visStream
			, InputStream buildableStream
			, InputStream headquarters1Stream
			, InputStream routeStream
			, InputStream infoStream
			, float PPI
			, Vibrator vib)
	{
		// super(context) has to come first. Once it returns, the field initializers run, creating
		// levelRead and gtwd and all the Paint objects. The panel then adds itself as the holder's
		// callback, so the SurfaceHolder.Callback methods of this class hear about surface
		// creation, change and destruction.
		super(context);
		Log.d(TAG, "-----------------------------------------------------");
		Log.d(TAG, "SingleplayPanel reached");
		// add callback
		getHolder().addCallback(this);

		// make sure we get key events
		setFocusable(true);
		Log.d(TAG, "SingleplayPanel has gotten focus");
		// maxMemory returns bytes, and dividing twice by 1024 in long arithmetic gives whole
		// megabytes. For example, 268435456 bytes is logged as 256.
		Log.i("Utils", "Max Mem in MB: " + Runtime.getRuntime()
		    .maxMemory() / 1024 / 1024);
		Log.d(TAG + "|" + "SingleplayPanel", "defaultUPrice = " + defaultUPrice);
		// The same holder object the callback was just added to, cached in a field.
		surfaceHolder = getHolder();		
		
		// Note the argument order here: playersPerTeam is passed before amountOfTeams, which
		// differs from the constructor's own parameter order.
		initialize(context
				, gameDuration
				, gameInProgress
				, tutorialShouldBeShown
				, tutorialStep 
				, playersPerTeam
				, amountOfTeams
				, aIIntelligenceLvl
				, defaultPlayer 
				, strongholdType
				, strongholdPrice
				, strongholdLife
				, strongholdCanAttack
				, strongholdsDamage
				, defaultTPrice
				, defaultUDamage
				, defaultULife
				, defaultUPrice
				, unitIncomePercentageInt
				, unitKilledPercentageInt
				, incomeIntervalInt
				, incomeAmountInt
				, FPS 
				, isAI
				, players 
				, towers
				, units 
				, secondCounter 
				, manager							
				, visStream							
				, buildableStream						
				, headquarters1Stream					
				, routeStream
				, infoStream
				, PPI
				, vib);
		Log.d(TAG, "Initialization finished");
		// startGame reads inStream[0] through inStream[4], so those five entries must already
		// exist when this line runs. The constructor never assigns inStream itself, and the only
		// call that runs before this one is initialize.
		gtwd.startGame(gameInProgress
				, tutorialShouldBeShown
				, playersPerTeam
				, amountOfTeams
				, aIIntelligenceLvl
				, strongholdType
				, strongholdPrice
				, strongholdLife
				, strongholdCanAttack
				, strongholdsDamage
				, defaultTPrice
				, defaultUDamage
				, defaultULife
				, defaultUPrice
				, unitIncomePercentageInt
				, unitKilledPercentageInt
				, incomeIntervalInt
				, incomeAmountInt
				, defaultPlayer
				, isAI
				, maxLevel
				, players
				, towers
				, units
				, inStream[0]
				, inStream[1]
				, inStream[2]
				, inStream[3]
				, inStream[4]);
		Log.d(TAG, "The game is now started");
		Log.d(TAG, "tutorialShouldBeShown = " + tutorialShouldBeShown);
		
		// Runs after the game has been started. setUpElementaryTriLvlBitmaps calls updateVars
		// again before it builds the level bitmaps.
		updateVars();
		
		// When the tutorial is to be shown, the constructor finishes without loading any bitmaps,
		// and all the bitmap fields keep whatever state initialize left them in.
		if(tutorialShouldBeShown == false)
		{
			setUpAllBitmaps();
			
			Log.d(TAG, "All bitmaps set up");
		}
				
		Log.d(TAG, "Panel is created");
	}	
	
	/**
	 * Runs the loading chain in a fixed order: reset the normal bitmaps, load the default and main
	 * sheets, then the AnT bitmaps, then the menu bitmaps, then the military titles. If any step
	 * throws OutOfMemoryError, the whole chain starts again from the reset with defaultSize shrunk
	 * by ten percent.
	 */
	private void setUpAllBitmaps()
	{
		try
		{
			// Re-entry guard. A call made while a load is already running returns at once and does
			// nothing.
			if(settingUpBitmaps == true)
			{
				return;
			}
			
			settingUpBitmaps = true;
			
			// Resetting comes before loading, so each attempt, including a retry after running out
			// of memory, starts from a cleared set of normal bitmaps.
			resetAllNormalBitmaps();
			
			loadInDefaultAndMainBitmaps();
			
			setUpAnTBitmaps();
			
			Log.d(TAG, "setUpAnSnTBitmap() is finished");
			
			setUpMenuBitmaps();
			
			// Only a request to the VM to collect garbage. It is placed after the menu bitmaps are
			// built, so memory freed by the earlier steps can be reclaimed before the titles load.
			System.gc();
			
			Log.d(TAG, "setUpMenuBitmaps() is finished");
			
			// A fresh five-slot array is created on every run, just before setUpMilitaryTitles, so
			// that method never sees titles left over from an earlier attempt.
			militaryTitles = new Bitmap[5];
			
			setUpMilitaryTitles();
		}
		catch (OutOfMemoryError e)
		{
			//Retry with smaller bitmaps
			e.printStackTrace();
			// The compound assignment multiplies the int by a double and then truncates. For
			// example, 100 becomes 90, and 95 becomes 85 (from 85.5). Each retry therefore asks
			// for bitmaps about ten percent smaller.
			defaultSize *= 0.9;
			// The flag has to be cleared before the recursive call, or the guard at the top would
			// make the retry return straight away.
			settingUpBitmaps = false;
			setUpAllBitmaps();				
		}
		// Also runs after a successful retry returns. The flag is already false by then, and
		// setting it again does no harm.
		settingUpBitmaps = false;
	}
	
	/**
	 * Builds the per-level stronghold, unit and upgrade bitmap tables from their source sheets. It
	 * then drops the references to the source sheets so that only the cut-out per-level bitmaps
	 * stay reachable from these fields.
	 */
	private void setUpElementaryTriLvlBitmaps()
	{
		System.gc();
		// maxLevel + 1 slots, so levels 0 through maxLevel each have an entry. With the default 16
		// that makes 17 slots.
		strongholdBitmap = new Bitmap[maxLevel + 1];
		// 17 rows of 12 unit bitmaps each when maxLevel is 16. Only the row count depends on
		// maxLevel.
		unitBitmap = new Bitmap[maxLevel + 1][12];
		upgradeBitmap = new Bitmap[maxLevel + 1];
		
		// Called after the three arrays are allocated and before any of them is filled.
		updateVars();
		
		// Indices 0 through 5 are handled one call at a time, with a garbage-collection request
		// after each, rather than in one pass.
		setUpTriLvlBitmaps(0);		
		System.gc();
		
		setUpTriLvlBitmaps(1);
		System.gc();

		setUpTriLvlBitmaps(2);
		System.gc();

		setUpTriLvlBitmaps(3);
		System.gc();

		setUpTriLvlBitmaps(4);
		System.gc();

		setUpTriLvlBitmaps(5);
		System.gc();
		
		// These fields are cleared only after all six setUpTriLvlBitmaps calls have run. Once
		// nothing else holds them, the source sheets can be reclaimed by the gc request that
		// follows.
		unitsWalkingBitmap = null;
		unitsAttackingBitmap = null;
		strongholdBitmaps = null;
		System.gc();
	}

	/*
	 * Sets up the single-player game surface. initialize copies the match settings, shared lists,
	 * asset streams and device values into fields, styles every Paint, and ends by choosing bitmapSize
	 * from the heap limit. That last step runs initialize → calculateAllBitmapsUsage →
	 * getDefaultBitmapSize and calculateBitmapsSizeComparedToMainSize. Each of those reads only image
	 * bounds through the shared options field, so no pixel data is loaded while measuring. None of
	 * these fields hold usable values until initialize has run.
	 */
	/*
	 * Acts as its own SurfaceHolder.Callback, so surface lifecycle events and the state prepared in
	 * initialize live in one object.
	 */

	/**
	 * Must be called before the panel is used. The order inside matters: MAX_FPS must be set
	 * before FRAME_PERIOD is divided by it, playerColor must be allocated before
	 * setUpPlayerColors, and bitmapSize is computed last because it reads drawable bounds through
	 * getResources.
	 */
	public void initialize(Context context, long gameDuration, boolean gameInProgress, boolean tutorialShouldBeShown, 
			int tutorialStep, short playersPerTeam, short amountOfTeams, short aIIntelligenceLvl, byte defaultPlayer,
			short strongholdType, long strongholdPrice, long strongholdsLife, boolean strongholdCanAttack, long strongholdsDamage,
			long defaultTPrice, long defaultUDamage, long defaultUlife, long defaultUPrice,
			long unitIncomePercentageInt, long unitKilledPercentageInt, long incomeIntervalInt, long incomeAmountInt, byte FPS, 
			boolean[] isAI, ArrayList<Player> players, ArrayList<Tower> towers, ArrayList<Unit> units, 
			long secondCounter, AssetManager manager, InputStream visStream, InputStream buildableStream, InputStream headquarters1Stream, 
			InputStream routeStream, InputStream infoStream, float PPI, Vibrator vib) {

		this.context = context;
		this.manager = manager;
		
		// Both fields get the same starting duration in one chained assignment.
		this.gameDuration = backUpGameDuration = gameDuration;
		this.gameInProgress = gameInProgress;
		this.tutorialShouldBeShown = tutorialShouldBeShown;
		this.tutorialStep = tutorialStep;
		this.playersPerTeam = playersPerTeam;
		this.amountOfTeams = amountOfTeams;
		this.aIIntelligenceLvl = aIIntelligenceLvl;
		this.defaultPlayer = defaultPlayer;
		this.strongholdType = strongholdType;
		this.strongholdPrice = strongholdPrice;
		this.strongholdLife = strongholdsLife;
		this.strongholdCanAttack = strongholdCanAttack;
		this.strongholdsDamage = strongholdsDamage;
		this.isAI = isAI; 
		
		this.defaultTPrice = defaultTPrice;
		this.defaultUDamage = defaultUDamage;
		this.defaultULife = defaultUlife;
		this.defaultUPrice = defaultUPrice;
			
		this.unitIncomePercentageInt = unitIncomePercentageInt;
		this.unitKilledPercentageInt = unitKilledPercentageInt;
		
		this.incomeIntervalInt = incomeIntervalInt;
		this.incomeAmountInt = incomeAmountInt;
		
		// FPS must be nonzero, because FRAME_PERIOD divides 1000 by it a few lines below.
		MAX_FPS = FPS;
		
		this.PPI = PPI;
		this.vib = vib;
		defVibLength = 40;
		
		// Loads the font from the app assets through the passed Context, not the stored
		// AssetManager.
		monoSpaceFont = Typeface.createFromAsset(context.getAssets(), "MonospaceTypewriter.ttf");
		
		bL = cL = 0;
		
		// A game in progress reuses the caller's player and tower lists, so both sides see the
		// same list objects. A new game starts with empty lists instead.
		if (gameInProgress) {
			this.players = players;
			this.towers = towers;
		} else {
			this.players = new ArrayList<Player>();
			this.towers = new ArrayList<Tower>();
			
			if (tutorialShouldBeShown) panelPage = 1;
		}
		// Units are never carried over, even when the game is in progress.
		this.units = new ArrayList<Unit>();
		
		FRAME_PERIOD = 1000 / MAX_FPS;
		MAX_FRAME_SKIPS = 5;
		
		y = x = 0;
		
		// The index order here is the only record of which stream is which, so anything reading
		// inStream must use these positions.
		inStream = new InputStream[5];
		inStream[0] = visStream;
		inStream[1] = buildableStream;
		inStream[2] = headquarters1Stream;
		inStream[3] = routeStream;
		inStream[4] = infoStream;

		placingTowerCurrentTilePaint.setColor(Color.argb(200, 84, 84, 84));
		placingTowerRangePaint.setColor(Color.argb(150, 100, 100, 100));
		
		createTilesGapSize = 5;
		defaultElementMargins = 5;
		
		Log.d(TAG, "(Runtime.getRuntime().maxMemory()-500000) = "+(Runtime.getRuntime().maxMemory()-500000));

		// a default tower is only created to read the towers' ranges
		this.t = new Tower((short)0, (short)0, (byte)0, (byte)1, (byte)0, this.defaultTPrice, tileSize);
		towersRange = this.t.getTowersRange();

		pauseBackgroundFadePaint.setColor(Color.argb(200,45,45,45));
		circleSliderPaint.setColor(Color.argb(255,255,0,0));
		sliderPaint.setColor(Color.argb(255, 0, 255, 0));
		
		scoreBoardHeaderPaint.setColor(Color.argb(255, 0, 0, 0));
		scoreBoardHeaderPaint.setTextSize(30);
		scoreBoardTextPaint.setColor(Color.argb(255, 0, 0, 0));
		
		// Text size scales with screen density, e.g. PPI 320 gives 32 px.
		defaultTextSize = PPI/10f;
		defaultText.setColor(Color.BLACK);
		defaultText.setTextSize(defaultTextSize);
		defaultText.setShadowLayer(1, 0, 0, Color.WHITE);
		defaultText.setTypeface(monoSpaceFont);
		defaultText.setTextAlign(Paint.Align.LEFT);
		
		defaultTPText.setColor(Color.rgb(0, 112, 207));
		defaultTPText.setTextSize(defaultTextSize);
		defaultTPText.setTypeface(monoSpaceFont);
		warningTPText.setColor(Color.RED);
		warningTPText.setTextSize(defaultTextSize);
		warningTPText.setTypeface(monoSpaceFont);
		
		tutorialText.setColor(Color.RED);
		tutorialText.setShadowLayer(1, 0, 0, Color.WHITE);
		tutorialText.setTypeface(Typeface.DEFAULT_BOLD);
		tutorialInstructionsPaint.setColor(Color.WHITE);
		tutorialInstructionsPaint.setTextSize(defaultTextSize);
		tutorialInstructionsPaint.setTypeface(monoSpaceFont);
		tutorialNotInterestingPaint.setColor(Color.argb(200, 45, 45, 45));
		
		// Copies the colour from tutorialText, so both are red.
		tutorialWarningPaint.setColor(tutorialText.getColor());
		tutorialWarningPaint.setShadowLayer(1, 0, 0, Color.WHITE);
		tutorialWarningPaint.setTypeface(monoSpaceFont);
		tutorialWarningPaint.setTextSize(defaultTextSize);
		
		// maxLevel+1 rows so that level maxLevel itself has a slot.
		unitBitmap = new Bitmap[maxLevel+1][12];
		
		this.secondCounter = secondCounter;
		
		// For example, 2 teams of 3 players gives 6 entries.
		playerColor = new Paint[amountOfTeams*playersPerTeam];
		setUpPlayerColors();
		
		panelBackgroundPaint.setColor(Color.rgb(255, 255, 255));
		backgroundPaint.setColor(Color.argb(255, 255, 255, 255));
		halfHeaderBackgroundPaint.setColor(Color.argb(255, 150, 150, 150));
		scoreBoardHalfHeaderTextPaint.setColor(Color.argb(255, 255, 255, 255));
		scoreBoardHalfHeaderTextPaint.setTextSize(10f);
		scoreBoardHalfHeaderTextPaint.setShadowLayer(2, 0, 0, Color.BLACK);
		upgradeButtonBackgroundPaint.setColor(Color.argb(255, 255, 255, 255));
		selectedPaint.setColor(Color.argb(100, 168, 63, 0));
		selectedHelpPaint.setColor(Color.argb(50, 168, 63, 0));

		dragOutBorderPaint.setColor(Color.rgb(50, 50, 50));
		topBarPaint.setColor(Color.argb(230, 0, 0, 0));
		redPaint.setColor(Color.RED);
		greenPaint.setColor(Color.rgb(111, 190, 111));
		
		// bitmap size chosen so that all bitmaps fit into the available memory
		bitmapSize = (int)
		(Math.sqrt(
		(Runtime.getRuntime().maxMemory()-500000)/
		(calculateAllBitmapsUsage())
		)/4);
		
		// Worked example of the value logged here: if maxMemory is 64,500,000 and the usage sum is
		// 100, then (64,000,000 / 100) = 640,000, its square root is 800, and dividing by 4 gives
		// bitmapSize 200 after the int cast.
		Log.i(TAG, "bitmapSize = "+bitmapSize);
	}
	
	/**
	 * With inJustDecodeBounds set, decodeResource fills outWidth and outHeight without allocating
	 * the bitmap. Only the tilesheet height is used.
	 */
	public int getDefaultBitmapSize() {
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		// the road tilesheet is two default bitmaps high
		BitmapFactory.decodeResource(getResources(), R.drawable.road_tilesheet, options);
	
		// For example, a tilesheet 128 px high gives a default size of 64.
		return (options.outHeight/2);
	}
	
	/**
	 * Returns the total image area in default-sized cells. Most images count fully. The sum of the
	 * fifteen numbered stronghold and unit sheets is multiplied by 3/11, the two sheets numbered 6
	 * are divided by 5, and a fixed 5 cells are added at the end.
	 */
	private double calculateAllBitmapsUsage() {
		defaultSize = getDefaultBitmapSize();
		
		Log.d(TAG, "defaultSize = "+defaultSize);
	
		return
		// simple:
		calculateBitmapsSizeComparedToMainSize(R.drawable.units_in_menu, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.all_ammos, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.all_towers, defaultSize) +
		// not simple:
		(
		calculateBitmapsSizeComparedToMainSize(R.drawable.all_strongholds1, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.units_walking1, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.units_attacking1, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.all_strongholds2, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.units_walking2, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.units_attacking2, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.all_strongholds3, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.units_walking3, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.units_attacking3, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.all_strongholds4, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.units_walking4, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.units_attacking4, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.all_strongholds5, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.units_walking5, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.units_attacking5, defaultSize)
		)/(11.0/3.0) +
		// not simple 2:
		(calculateBitmapsSizeComparedToMainSize(R.drawable.units_walking6, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.units_attacking6, defaultSize))/(10/2.0) +
		// back to simple:
		calculateBitmapsSizeComparedToMainSize(R.drawable.income_button_text, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.score_button_text, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.page_buttons_main, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.units_button_text, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.towers_button_text, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.upgrade_overlay, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.panel_parts_border, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.military_titles, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.pause_button, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.time_panel_background, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.button_backgrounds, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.road_tilesheet, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.road_for_background, defaultSize) +
		calculateBitmapsSizeComparedToMainSize(R.drawable.money_icon, defaultSize) +
		// direct:
		3+
		2;
	}
	
	/**
	 * Counts how many whole mainSize × mainSize cells fit in the image, using only its decoded
	 * bounds.
	 */
	private double calculateBitmapsSizeComparedToMainSize(int id, int mainSize) {
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), id, options);
		// Both divisions are integer divisions done before the product is widened to double. A 640
		// × 130 image with mainSize 64 gives 10 × 2 = 20, since partial cells are dropped.
		return (options.outWidth / mainSize) *
			   (options.outHeight / mainSize);
	}

	/*
	 * Loads and slices the sprite sheets for a single-player game surface into per-level bitmap
	 * arrays, and builds the player tint paints and tutorial images. The main loader decodes every
	 * shared sheet at a multiple of bitmapSize. The tri-level steps then decode unit and stronghold
	 * sheets in groups of three levels (two for the last group). They cut them into frames indexed by
	 * level, so level n always uses row n of towerBitmap, ammoBitmap, unitBitmap, strongholdBitmap and
	 * upgradeBitmap. Every decode goes through decodeBitmapFromAssets, which returns null on failure;
	 * each slicing method catches the resulting NullPointerException, re-decodes its sheets and
	 * retries.
	 */
	
	/**
	 * Decodes every sheet at a size derived from bitmapSize, so bitmapSize must be set before this
	 * runs. The four arrays are allocated first so later steps can fill them. randomB is a reused
	 * scratch reference for sheets that are cut up right away.
	 */
	private void loadInDefaultAndMainBitmaps() {
		dragBitmap = new Bitmap[2];
		pageButtonsBackgrounds = new Bitmap[2];
		popUpPanelButtonBitmaps = new Bitmap[3];
		popUpPanelTextBackgrounds = new Bitmap[3];
		
		setUpElementaryTriLvlBitmaps();
		Log.d(TAG, "elementary tri-lvl bitmaps now setup");
		
		// Ammo sheet is one cell wide and 17 cells tall, one row per level, matching maxLevel+1.
		ammoBitmaps = decodeBitmapFromAssets(R.drawable.all_ammos, bitmapSize, bitmapSize*17);
		Log.d(TAG, "allAmmosBitmap setUp");
		
		unitsWalkingBitmap = decodeBitmapFromAssets(R.drawable.units_walking1, 30*bitmapSize*3, bitmapSize*3);
		Log.d(TAG, "unitsWalkingBitmap setUp");
		unitsAttackingBitmap = decodeBitmapFromAssets(R.drawable.units_attacking1, 31*bitmapSize, bitmapSize*3);
		Log.d(TAG, "unitsAttackingBitmap setUp");
		unitBitmapsForMenu = decodeBitmapFromAssets(R.drawable.units_in_menu, bitmapSize, bitmapSize*17);
		Log.d(TAG, "unitsBitmapsForMenu setUp");
		
		strongholdBitmaps = decodeBitmapFromAssets(R.drawable.all_strongholds1, 6*bitmapSize, 12*bitmapSize);
		Log.d(TAG, "strongholdBitmaps setUp");
		
		towerBitmaps = decodeBitmapFromAssets(R.drawable.all_towers, 2*bitmapSize, 17*bitmapSize);
		Log.d(TAG, "towerBitmaps setUp");
		
		backgroundRoadBitmaps = decodeBitmapFromAssets(R.drawable.road_for_background, 6*bitmapSize, 6*bitmapSize);
		mainRoadBitmaps = decodeBitmapFromAssets(R.drawable.road_tilesheet, 38*bitmapSize, 2*bitmapSize);
		Log.d(TAG, "Tiles set-up");
		
		tPanelBackround = decodeBitmapFromAssets(R.drawable.time_panel_background, 2*bitmapSize, 2*bitmapSize);
		pageButtonsMain = decodeBitmapFromAssets(R.drawable.page_buttons_main, 2*bitmapSize, 2*bitmapSize);
		pageButtonsMainPressed = decodeBitmapFromAssets(R.drawable.page_buttons_main_pressed, 2*bitmapSize, 2*bitmapSize);
		
		panelBitmap = new Bitmap[4];
		
		panelBitmap[0] = decodeBitmapFromAssets(R.drawable.income_button_text, 3*bitmapSize, 3*bitmapSize);
		panelBitmap[1] = decodeBitmapFromAssets(R.drawable.score_button_text, 3*bitmapSize, 3*bitmapSize);
		panelBitmap[2] = decodeBitmapFromAssets(R.drawable.units_button_text, 3*bitmapSize, 3*bitmapSize);
		panelBitmap[3] = decodeBitmapFromAssets(R.drawable.towers_button_text, 3*bitmapSize, 3*bitmapSize);
		
		// Cut into a left half, a two-pixel strip straddling the centre and a right half; with
		// bitmapSize 40 these cover x 0–19, 19–20 and 20–39.
		randomB = decodeBitmapFromAssets(R.drawable.pop_up_panel_text_background, bitmapSize, bitmapSize);
		popUpPanelTextBackgrounds[0] = Bitmap.createBitmap(randomB, 0, 0, randomB.getWidth()/2, randomB.getHeight());
		popUpPanelTextBackgrounds[1] = Bitmap.createBitmap(randomB, randomB.getWidth()/2-1, 0, 2, randomB.getHeight());
		popUpPanelTextBackgrounds[2] = Bitmap.createBitmap(randomB, randomB.getWidth()/2, 0, randomB.getWidth()/2, randomB.getHeight());
		
		popUpPanelButtonBitmaps[0] = decodeBitmapFromAssets(R.drawable.pop_up_panel_button_bitmap, 2*bitmapSize, 2*bitmapSize);
		popUpPanelButtonBitmaps[1] = decodeBitmapFromAssets(R.drawable.upgrade_overlay, bitmapSize, bitmapSize);
		popUpPanelButtonBitmaps[2] = decodeBitmapFromAssets(R.drawable.sell_icon, bitmapSize, bitmapSize);
		
		createBNormalBMapOverlay = decodeBitmapFromAssets(R.drawable.create_button_normal_overlay, 2*bitmapSize, 2*bitmapSize);
        createBPressedBMapOverlay = decodeBitmapFromAssets(R.drawable.create_button_pressed_overlay, 2*bitmapSize, 2*bitmapSize);
        popUpPNormalBMapOverlay = decodeBitmapFromAssets(R.drawable.pop_up_panel_button_normal_overlay, 3*bitmapSize, 3*bitmapSize);
        popUpPPressedBMapOverlay = decodeBitmapFromAssets(R.drawable.pop_up_panel_button_pressed_overlay, 3*bitmapSize, 3*bitmapSize);
		
		upgradeOverlay = decodeBitmapFromAssets(R.drawable.upgrade_overlay, 3*bitmapSize, 3*bitmapSize);
		
		// Width rounds to 333 px when bitmapSize is 40; the sheet is split into its top and bottom
		// halves below.
		randomB = decodeBitmapFromAssets(R.drawable.button_backgrounds, (int) Math.round(8.325*bitmapSize), 4*bitmapSize);
		pageButtonsBackgrounds[0] = Bitmap.createBitmap(randomB, 0, 0, randomB.getWidth(), randomB.getHeight()/2);
		pageButtonsBackgrounds[1] = Bitmap.createBitmap(randomB, 0, randomB.getHeight()/2, randomB.getWidth(), randomB.getHeight()/2);
		
		panelPartsBorders = decodeBitmapFromAssets(R.drawable.panel_parts_border, bitmapSize, bitmapSize);
		
		rawTitles = decodeBitmapFromAssets(R.drawable.military_titles_for_towers, 3*bitmapSize, 15*bitmapSize);
		
		dragBitmap[0] = decodeBitmapFromAssets(R.drawable.drag_image, bitmapSize, bitmapSize/4);
		dragBitmap[1] = decodeBitmapFromAssets(R.drawable.drag_image_rotated, bitmapSize/4, bitmapSize);
		tutorialButtonBitmap = decodeBitmapFromAssets(R.drawable.tutorial_button, bitmapSize, bitmapSize);
		
		// Decoded at a fixed 20×20 pixels, unlike the other icons, which follow bitmapSize.
		pauseButtonBitmap = decodeBitmapFromAssets(R.drawable.pause_button, 20, 20);
		resumeButtonBitmap = decodeBitmapFromAssets(R.drawable.resume_button, bitmapSize, bitmapSize);
		moneyBitmap = decodeBitmapFromAssets(R.drawable.money_icon, bitmapSize, bitmapSize);
		p1Bitmap = decodeBitmapFromAssets(R.drawable.player_1_icon, bitmapSize, bitmapSize);
		playerBitmap = decodeBitmapFromAssets(R.drawable.player_icon, bitmapSize, bitmapSize);
		
		tree_tiles = decodeBitmapFromAssets(R.drawable.tree_tiles, bitmapSize*9, bitmapSize*3);
		
		System.gc();
		Log.d(TAG, "All main-bitmaps setUp");
	}
	
	/**
	 * Sizes the exit button as a square of side PPI/2.5 in the top-right corner; with PPI 320 that
	 * is 128 px, drawn from x = width−128 to width and y 0–128. The bitmaps are decoded at that
	 * size times tutorialResolutionScale, so a scale of 1 gives one bitmap pixel per screen pixel.
	 * This must run again after resetAllTutorialElements before the tutorial is drawn.
	 */
	private void loadTutorialElements() {
		System.gc();
		
		exitTutorialButton = new CustomButton(new Image(decodeBitmapFromAssets(R.drawable.tutorial_exit_button, (int) (PPI/2.5*tutorialResolutionScale), (int) (PPI/2.5*tutorialResolutionScale)), new RectF(width-PPI/2.5f, 0, width, PPI/2.5f)),
				new RectF(0, 0, width, height), new RectF(), null, 0, null);
		exitTutorialOverlay = decodeBitmapFromAssets(R.drawable.tutorial_exit_button_overlay, (int) (PPI/2.5*tutorialResolutionScale), (int) (PPI/2.5*tutorialResolutionScale));
		tutorialImage = new Image(decodeBitmapFromAssets(R.drawable.tutorial_picture, (int)(width*tutorialResolutionScale), (int)(height*tutorialResolutionScale)), new RectF(0, 0, width, height));
		
		System.gc();
	}
	
	/**
	 * Drops the only references held here to the tutorial bitmaps and button so they can be
	 * collected. Anything that draws the tutorial must check for null or reload first.
	 */
	private void resetAllTutorialElements() {
		System.gc();
		
		tutorialImage  = null;
		exitTutorialButton  = null;
		exitTutorialOverlay = null;
		
		System.gc();
	} 
	/**
	 * Decodes a drawable resource, then rescales it to exactly reqWidth × reqHeight with filtering
	 * off, so the caller always gets the requested pixel size whatever the source was. Any
	 * exception is printed and turns into a null return. The slicing methods below rely on that
	 * null: it surfaces as a NullPointerException that triggers their reload-and-retry path.
	 */
	public Bitmap decodeBitmapFromAssets(int bitmap, int reqWidth, int reqHeight) {
		
		Bitmap bmp = null;
		
	      options = new BitmapFactory.Options();
	      options.inJustDecodeBounds = true;
	      BitmapFactory.decodeResource(getResources(), bitmap, options);
	      options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	      options.inPurgeable = true;
	      options.inJustDecodeBounds = false; 

	      try {
	         System.gc();
	         bmp = BitmapFactory.decodeResource(getResources(), bitmap, options);
	         bmp = Bitmap.createScaledBitmap(bmp, reqWidth, reqHeight, false);
	      }
	      catch(Exception e) {
	         e.printStackTrace(); 
	         bmp = null;
	      }
	      
	      return bmp;
	}
	
	/**
	 * Picks a power-free sample factor from the bounds already stored in options: the smaller of
	 * the rounded height and width ratios, so the decoded image stays at least about as large as
	 * requested on the tighter axis. For a 300×600 source and a 100×100 request the ratios are 6
	 * and 3, giving 3. A source no larger than the request on both axes returns 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		
		final int height = options.outHeight; 
		final int width = options.outWidth; 
		int inSampleSize = 1;
		
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		
		return inSampleSize; 
		
	}
	
	private void setUpPlayerColors() {
		// If the array holds fewer than six slots, the assignments past its end are skipped
		// without any message.
		try {
			playerColor[0] = new Paint(); playerColor[0].setColor(Color.argb(150, 0, 50, 255));/* Blue */
			playerColor[1] = new Paint(); playerColor[1].setColor(Color.argb(150, 255, 255, 0));/* Yellow */
			playerColor[2] = new Paint(); playerColor[2].setColor(Color.argb(150, 255, 0, 0));/*Red*/
			playerColor[3] = new Paint(); playerColor[3].setColor(Color.argb(150, 255, 165, 0));/* Orange */
			playerColor[4] = new Paint(); playerColor[4].setColor(Color.argb(150, 0, 255, 255));/*Cyan*/
			playerColor[5] = new Paint(); playerColor[5].setColor(Color.argb(150, 0, 255, 0));/* Green */
		} catch(ArrayIndexOutOfBoundsException e) {
		}
	}
	
	/**
	 * Slices the leftmost column of the tower and ammo sheets into one bitmapSize square per
	 * level, taking level bit from y = bitmapSize*bit; with bitmapSize 40, level 3 starts at y
	 * 120. Both sheets must therefore be at least 17 cells tall.
	 */
	private void setUpAnTBitmaps() {
		towerBitmap = new Bitmap[maxLevel+1];
		ammoBitmap = new Bitmap[maxLevel+1];
		
		Log.d(TAG, "stronghold, tower and bitmap -arrays setup");
		
		for(int bit = 0; (bit < maxLevel + 1);bit++) {
			try {
				towerBitmap[bit] = Bitmap.createBitmap(towerBitmaps, 0, bitmapSize*bit, bitmapSize, bitmapSize);
				ammoBitmap[bit] = Bitmap.createBitmap(ammoBitmaps, 0, bitmapSize*bit, bitmapSize, bitmapSize);
			} catch(NullPointerException nullex) {
				nullex.printStackTrace();
				// A null sheet means an earlier decode failed; both sheets are decoded again
				// before the loop repeats.
				towerBitmaps = decodeBitmapFromAssets(R.drawable.all_towers, 2*bitmapSize, 17*bitmapSize);
				ammoBitmaps = decodeBitmapFromAssets(R.drawable.all_ammos, bitmapSize, 17*bitmapSize);
				
				// retry the same level with the reloaded sheets, while they decode
				if (towerBitmaps != null && ammoBitmaps != null) bit--;
				continue;
			}
		}
		
		// Only the ammo sheet is released once sliced; towerBitmaps stays referenced.
		ammoBitmaps = null;
	}
	
	/**
	 * Runs the steps for one group of levels in a fixed order: decode that group's sheets, cut the
	 * unit frames, and, except for group 5, cut stronghold frames. It then calls deleteUseless.
	 * Any exception is printed and stops the remaining steps for that group.
	 */
	public void setUpTriLvlBitmaps(int bit) {
		try {
			System.gc();
			
			decodeResourcesTriLvlResources(bit);
			
			System.gc();
			
			setUpUnitBitmaps(bit);
			
			System.gc();
			
			if(bit != 5) {
				addStrongholdBitmaps(bit);
				System.gc();
			}
			
			deleteUseless();
			System.gc();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	// the sheets for each tri-level follow each other in the resource ids
	private void decodeResourcesTriLvlResources(int bit) {
		randomI = bit==5 ? 1 : 0;
		
		unitsWalkingBitmap = decodeBitmapFromAssets(R.drawable.units_walking+(bit+1), 30*bitmapSize, bitmapSize*(3-randomI));
		unitsAttackingBitmap = decodeBitmapFromAssets(R.drawable.units_attacking+(bit+1), 31*bitmapSize, bitmapSize*(3-randomI));
		
		// Groups 0 and 4 have four stronghold rows (12 cells tall); groups 1–3 have three (9 cells
		// tall); group 5 has no stronghold sheet.
		if(bit==0 || bit==4)
			strongholdBitmaps = decodeBitmapFromAssets(R.drawable.all_strongholds+(bit+1), 6*bitmapSize, 12*bitmapSize);
		else if(bit!=5)
			strongholdBitmaps = decodeBitmapFromAssets(R.drawable.all_strongholds+(bit+1), 6*bitmapSize, 9*bitmapSize);
	}

	/**
	 * Maps sheet row rowNum of group bit to level bit*3+rowNum: groups 0–4 fill levels 0–14, and
	 * group 5 fills levels 15 and 16 from its two rows. Columns 0–5 take every fifth attacking
	 * frame (x = 0, 5, …, 25 cells). Columns 6–11 take walking frames through (frames+30)/5.
	 * Several walking frames land in the same column, and the last one written stays: column 6
	 * ends with cell 4, column 7 with 8, column 8 with 14, column 9 with 18, column 10 with 24 and
	 * column 11 with 28.
	 */
	private void setUpUnitBitmaps(int bit) {
		int rowNum;
		
		if(bit != 5) {
			try {
				for(rowNum = 0; rowNum < (3); rowNum++) {
					currentLvl = bit * 3 + rowNum;
					
					for(int frames = 0; frames < (30); frames+=5) {
						unitBitmap[currentLvl][frames / 5] =
								Bitmap.createBitmap(unitsAttackingBitmap, frames*bitmapSize, rowNum*bitmapSize, bitmapSize, bitmapSize);
					}
					
					for(int frames = 0; frames < (30); frames+=2) {
						unitBitmap[currentLvl][(frames + 30) / 5] =
								Bitmap.createBitmap(unitsWalkingBitmap, frames*bitmapSize, rowNum*bitmapSize, bitmapSize, bitmapSize);
					}
				}
			} catch(NullPointerException fail) {
				fail.printStackTrace();
				// On failure all of this group's sheets are decoded again and a missing frame grid
				// is allocated at 17×12. The method then calls itself once more for the same group,
				// while its sheets decode.
				unitsWalkingBitmap = decodeBitmapFromAssets(R.drawable.units_walking+(bit+1), 30*bitmapSize, bitmapSize*(3-randomI));
				unitsAttackingBitmap = decodeBitmapFromAssets(R.drawable.units_attacking+(bit+1), 31*bitmapSize, bitmapSize*(3-randomI));
				if(bit==0 || bit == 4)
					strongholdBitmaps = decodeBitmapFromAssets(R.drawable.all_strongholds+(bit+1), 6*bitmapSize, 12*bitmapSize);
				else strongholdBitmaps = decodeBitmapFromAssets(R.drawable.all_strongholds+(bit+1), 6*bitmapSize, 9*bitmapSize);
				if (unitBitmap == null) unitBitmap = new Bitmap[maxLevel+1][12];
				if (unitsWalkingBitmap != null && unitsAttackingBitmap != null) setUpUnitBitmaps(bit);
				return;
			}
		} else {
			try {
				for(rowNum = 0; rowNum < (2); rowNum++) {
					currentLvl = bit * 3 + rowNum;
					
					for(int frames = 0; frames < (30); frames+=5) {
						unitBitmap[currentLvl][frames / 5] =
								Bitmap.createBitmap(unitsAttackingBitmap, frames*bitmapSize, rowNum*bitmapSize, bitmapSize, bitmapSize);
					}
					
					for(int frames = 0; frames < (30); frames+=2) {
						unitBitmap[currentLvl][(frames + 30) / 5] =
								Bitmap.createBitmap(unitsWalkingBitmap, frames*bitmapSize, rowNum*bitmapSize, bitmapSize, bitmapSize);
					}
				}
			} catch(NullPointerException fail) {
				fail.printStackTrace();
				unitsWalkingBitmap = decodeBitmapFromAssets(R.drawable.units_walking+(bit+1), 30*bitmapSize, bitmapSize*(3-randomI));
				unitsAttackingBitmap = decodeBitmapFromAssets(R.drawable.units_attacking+(bit+1), 31*bitmapSize, bitmapSize*(3-randomI));
				if (unitBitmap == null) unitBitmap = new Bitmap[maxLevel+1][12];
				if (unitsWalkingBitmap != null && unitsAttackingBitmap != null) setUpUnitBitmaps(bit);
				return;
			}
		}
	}
	
	/**
	 * For groups other than 5, rescales the frames of that group's three levels to maxSize
	 * squares. Group 5 rescales every cell of the whole grid, so it touches all 17 levels at once.
	 */
	private void scaleUnitBitmaps(int bit) {
		int rowNum;
		
		if(bit!=5) {
			for(rowNum = 0; rowNum < (3); rowNum++) {
				currentLvl = bit * 3 + rowNum;
				
				for(int frames = 0; frames < (6); frames++)
					unitBitmap[currentLvl][frames] = 
								Bitmap.createScaledBitmap(unitBitmap[bit*3 + rowNum][frames], (int)(maxSize), (int)(maxSize), false);
				
				for(int frames = 0; frames < (6); frames++)
					unitBitmap[currentLvl][frames + 6] = 
								Bitmap.createScaledBitmap(unitBitmap[bit*3 + rowNum][frames + 6], (int)(maxSize), (int)(maxSize), false);
			}
		} else {
			for(int row = 0; row < unitBitmap.length; row++)
				for(int col = 0; col < unitBitmap[row].length; col++)
					unitBitmap[row][col] = 
							Bitmap.createScaledBitmap(unitBitmap[row][col], (int)(maxSize), (int)(maxSize), false);
		}
	}
	
	/**
	 * Each stronghold row is three cells square: the left half (x 0) becomes strongholdBitmap and
	 * the right half (x 3*bitmapSize) becomes upgradeBitmap for the same level. Level numbering
	 * gives group 0 levels 0–3, then group g starts at 4+(g−1)*3. That yields 4–6, 7–9, 10–12 and,
	 * with its four rows, 13–16 for group 4. The loop has no bound: it stops when a row beyond the
	 * sheet's height makes createBitmap throw IllegalArgumentException. A trace is printed only if
	 * that happens in the first two rows.
	 */
	private void addStrongholdBitmaps(int bit) {
		
		for(int bitRows = 0;; bitRows++) {
			if(bit == 0) currentLvl = bitRows;
			else currentLvl = 4 + (bit - 1)*3 + bitRows;
			
			try {
				strongholdBitmap[currentLvl] = Bitmap.createBitmap(strongholdBitmaps, 0, bitRows*bitmapSize*3, bitmapSize*3, bitmapSize*3);
				upgradeBitmap[currentLvl] = Bitmap.createBitmap(strongholdBitmaps, bitmapSize*3, bitRows*bitmapSize*3, bitmapSize*3, bitmapSize*3);
			} catch(IllegalArgumentException e) {
				Log.i(TAG, "currentLvl = " + currentLvl);
				
				if(bitRows < 2)
					e.printStackTrace();
				
				return;
			} catch(NullPointerException nullPoint) {
				nullPoint.printStackTrace();
				
				// A missing level array is allocated and the sheet is decoded again. The row index
				// is stepped back so the same row is retried; a sheet that does not decode ends it.
				if (strongholdBitmap == null) strongholdBitmap = new Bitmap[maxLevel+1];
				
				if(bit==0 || bit==4)
					strongholdBitmaps = decodeBitmapFromAssets(R.drawable.all_strongholds+(bit+1), 6*bitmapSize, 12*bitmapSize);
				else if(bit!=5)
					strongholdBitmaps = decodeBitmapFromAssets(R.drawable.all_strongholds+(bit+1), 6*bitmapSize, 9*bitmapSize);
				
		
				if (upgradeBitmap == null) upgradeBitmap = new Bitmap[maxLevel+1];
				
				if (strongholdBitmaps == null) return;
				bitRows--;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the same level numbering as addStrongholdBitmaps and rescales each stronghold and
	 * upgrade frame to a maxSize square. Like that method it has no loop bound: an
	 * IllegalArgumentException ends it, and any other exception reaches the outer catch and ends
	 * it as well.
	 */
	private void scaleStrongholdBitmaps(int bit) {
		try {
			for(int bitRows = 0;; bitRows++) {
				if(bit == 0) currentLvl = bitRows;
				else currentLvl = 4 + (bit - 1)*3 + bitRows;
				
				try {
					strongholdBitmap[currentLvl] = Bitmap.createScaledBitmap(strongholdBitmap[currentLvl], (int)(maxSize), (int)(maxSize), false);
					upgradeBitmap[currentLvl] = Bitmap.createScaledBitmap(upgradeBitmap[currentLvl], (int)(maxSize), (int)(maxSize), false);
				} catch(IllegalArgumentException e) {
					Log.i(TAG, "currentLvl = " + currentLvl);
					
					if(bitRows < 2)
						e.printStackTrace();
					
					return;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Sets up and runs a single-player game surface: when the surface is created it reads the map from
	 * gtwd, derives layout sizes from the view's height, width and PPI, cuts sprite sheets into
	 * per-tile and per-level bitmaps, scales them to fit the panel rects, and then starts an update
	 * thread and a drawing thread. Layout must come before any bitmap work, because setUpPageRects
	 * reads mainPanelRect and panelTileSize, and scaleBitmaps reads the page buttons and upgradeRect
	 * built earlier. A non-null mainPanelRect marks a surface being recreated; in that case only the
	 * threads are restarted. Many helpers reuse the scratch field randomI, so its value only means
	 * something right after it is written.
	 */
	/*
	 * A SurfaceView that registers itself as its own holder callback, so surfaceCreated drives all
	 * setup.
	 */

    /**
     * Each scale step multiplies the running zoom, which is then clamped to minSize / tileSize ..
     * maxSize / tileSize. For example, with maxSize 180 and tileSize 90 the zoom can never exceed
     * 2.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Stores the pinch focus on the outer panel on every scale step.
            SingleplayPanel.this.centerScalePoint =
                    new PointF(detector.getFocusX(), detector.getFocusY());

            // Gesture factors are relative to the previous step, so they compound: 1.0, then ×1.1,
            // then ×1.1 gives 1.21.
            scaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            scaleFactor = Math.max(minSize / tileSize, Math.min(scaleFactor, maxSize / tileSize));

            // Returning true marks the step as consumed, so the detector measures the next factor
            // from this point.
            return true;
        }
    }

    /**
     * Drops bitmaps for levels below the lowest player level. With wL = 3 it clears
     * strongholdBitmap[0] and [1] and upgradeBitmap[1] and [2]. Any exception, such as a null
     * array, is printed and stops the loop early.
     */
    private void deleteUseless() {
        try {
            wL = findLowestLevel();
            Log.d(TAG, "wL = " + wL);

            for (int i = 1; i < wL; i++) {
                strongholdBitmap[i - 1] = null;
                upgradeBitmap[i] = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses 1000 as the starting minimum, so an empty players list returns 1000. The fields cL and
     * wL are overwritten as a side effect. If players is null, the exception is printed and the
     * current wL is returned.
     */
    private int findLowestLevel() {
        try {
            int pN;
            wL = 1000;
            Log.d(TAG, "players.size() = " + players.size());
            for (pN = 0; pN < players.size(); pN++) {

                cL = players.get(pN).getLvl();
                Log.d(TAG, "pN = " + pN + "     cL = " + cL);

                if (cL < wL)
                    wL = cL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wL;
    }

    private void setUpMenuBitmaps() {
        //sets up unit-menu-bitmaps
        setUpUnitsMenuBitmaps();
        Log.d(TAG, "setUpUnitsMenuBitmaps finished");
        //sets up Tower-menu-bitmaps
        setUpTowersMenuBitmaps();
        Log.d(TAG, "setUpTowersMenuBitmaps finished");
    }

    /**
     * Builds six square slots of panelTileSize whose bottoms sit defaultPosX above
     * mainPanelRect.top: three from the left edge and three mirrored from the right. With
     * defaultPosX 5, panelTileSize 100 and width 1000, the x ranges are 5–105, 110–210, 215–315,
     * 685–785, 790–890 and 895–995. mainPanelRect must already exist, so this runs after
     * setUpMapLayout.
     */
    private void setUpPageRects() {
        // The panel top is truncated to whole pixels before use.
        randomI = (int) (mainPanelRect.top);
        panelRect[0] = new RectF(defaultPosX, randomI - panelTileSize - defaultPosX,
                defaultPosX + panelTileSize, randomI - defaultPosX);
        panelRect[1] = new RectF(defaultPosX * 2 + panelTileSize,
                randomI - panelTileSize - defaultPosX, defaultPosX * 2 + panelTileSize * 2,
                randomI - defaultPosX);
        panelRect[2] = new RectF(defaultPosX * 3 + panelTileSize * 2,
                randomI - panelTileSize - defaultPosX, defaultPosX * 3 + panelTileSize * 3,
                randomI - defaultPosX);
        panelRect[3] = new RectF(width - (defaultPosX * 3 + panelTileSize * 3),
                randomI - panelTileSize - defaultPosX, width - (defaultPosX * 3 + panelTileSize * 2),
                randomI - defaultPosX);
        panelRect[4] = new RectF(width - (defaultPosX * 2 + panelTileSize * 2),
                randomI - panelTileSize - defaultPosX, width - (defaultPosX * 2 + panelTileSize * 1),
                randomI - defaultPosX);
        panelRect[5] = new RectF(width - (defaultPosX * 1 + panelTileSize * 1),
                randomI - panelTileSize - defaultPosX, width - defaultPosX * 1,
                randomI - defaultPosX);
    }

    /**
     * The unit sheet is one column of squares; slot i is cropped at y = bitmapSize * i, giving 17
     * icons.
     */
    private void setUpUnitsMenuBitmaps() {

        unitsMenuBitmaps = new Bitmap[maxLevel + 1];
        for (int i = 0; i < unitsMenuBitmaps.length; i++) {
            unitsMenuBitmaps[i] = Bitmap.createBitmap(unitBitmapsForMenu,
                    0, bitmapSize * i, bitmapSize, bitmapSize);
        }
        // The sheet reference is released once sliced, so calling this again without reloading the
        // sheet would crop from null.
        unitBitmapsForMenu = null;
    }

    /**
     * Crops the second column (x = bitmapSize) of the tower sheet, one square per level. If the
     * sheet is null, the sheet is decoded at 2 × 17 tiles and the loop continues with the next
     * level; the slot that failed stays null.
     */
    private void setUpTowersMenuBitmaps() {
        towersMenuBitmaps = new Bitmap[maxLevel + 1];
        for (int i = 0; i < towersMenuBitmaps.length; i++) {
            try {
                towersMenuBitmaps[i] = Bitmap.createBitmap(towerBitmaps,
                        bitmapSize, bitmapSize * i, bitmapSize, bitmapSize);
            } catch (NullPointerException e) {
                e.printStackTrace();
                towerBitmaps = decodeBitmapFromAssets(R.drawable.all_towers,
                        bitmapSize * 2, bitmapSize * 17);
            }
        }
        unitBitmapsForMenu = null;
    }

    /**
     * Must run once the surface has a size, because everything here is derived from getHeight(),
     * getWidth() and PPI. With height 1080 and PPI 400, the panel top is 880 and both maxSize and
     * panelTileSize are 180.
     */
    public void setUpMapLayout() {
        height = getHeight();
        width = getWidth();

        // A drag must change by half an inch before the speed is stopped.
        requiredChangeForSpeedStop = PPI / 2;

        borderThickness = PPI / 15;

        defaultMainPanelTop = height - PPI / 2;
        mainPanelRect = new RectF(0, defaultMainPanelTop, width, height);

        maxSize = height / 6;

        // The short cast drops any fraction of height / 6.
        panelTileSize = (short) (height / 6);

        // Map tiles are only cut when the normal game, not the tutorial, will be drawn.
        if (!tutorialShouldBeShown)
            setUpMapBitmaps();
    }

    /**
     * Slices the road, background and tree sheets into mapBitmap using randomI as the unit. Road
     * and background tiles are 2 units square, tree tiles 3 units, and the grass tile is decoded
     * at 1.5 units.
     */
    private void setUpMapBitmaps() {
        System.gc();
        if (mapBitmap == null) {
            mapBitmap = new Bitmap[34];
        }

        // randomI becomes the crop unit for every tile below.
        if (bitmapSize * 0 > maxSize) {
            randomI = (int) maxSize;
        } else {
            randomI = bitmapSize;
        }

        // set up road-tiles
        for (int i = 0; i < 15; i++)
            mapBitmap[i] = Bitmap.createBitmap(mainRoadBitmaps, randomI * 2 * i, 0, randomI * 2, randomI * 2);
        // Index 18 reads sheet column 15 and index 21 reads column 18, so the road sheet is one
        // row of 19 tiles.
        for (int i = 18; i < 22; i++)
            mapBitmap[i] = Bitmap.createBitmap(mainRoadBitmaps, randomI * 2 * (i - 3), 0, randomI * 2, randomI * 2);
        Log.d(TAG, "road-tiles set-up");

        // set up grass-tile
        mapBitmap[15] = decodeBitmapFromAssets(R.drawable.grass_tile, randomI * 3 / 2, randomI * 3 / 2);
        Log.d(TAG, "Gras tile set-up");

        // set up background-tiles (not the tiles that fill up the background)
        mapBitmap[22] = Bitmap.createBitmap(backgroundRoadBitmaps, 0, 0, randomI * 2, randomI * 2); // top left
        mapBitmap[23] = Bitmap.createBitmap(backgroundRoadBitmaps, randomI * 2, 0, randomI * 2, randomI * 2); // top middle
        mapBitmap[24] = Bitmap.createBitmap(backgroundRoadBitmaps, randomI * 4, 0, randomI * 2, randomI * 2); // top right
        mapBitmap[25] = Bitmap.createBitmap(backgroundRoadBitmaps, 0, randomI * 2, randomI * 2, randomI * 2); // middle left
        mapBitmap[26] = Bitmap.createBitmap(backgroundRoadBitmaps, randomI * 2, randomI * 2, randomI * 2, randomI * 2); // middle middle
        mapBitmap[27] = Bitmap.createBitmap(backgroundRoadBitmaps, randomI * 4, randomI * 2, randomI * 2, randomI * 2); // middle right
        mapBitmap[28] = Bitmap.createBitmap(backgroundRoadBitmaps, 0, randomI * 4, randomI * 2, randomI * 2); // bottom left
        mapBitmap[29] = Bitmap.createBitmap(backgroundRoadBitmaps, randomI * 2, randomI * 4, randomI * 2, randomI * 2); // bottom middle
        mapBitmap[30] = Bitmap.createBitmap(backgroundRoadBitmaps, randomI * 4, randomI * 4, randomI * 2, randomI * 2); // bottom right

        // set up background-tree-tiles
        mapBitmap[31] = Bitmap.createBitmap(tree_tiles, 0, 0, randomI * 3, randomI * 3);
        mapBitmap[32] = Bitmap.createBitmap(tree_tiles, randomI * 3, 0, randomI * 3, randomI * 3);
        mapBitmap[33] = Bitmap.createBitmap(tree_tiles, randomI * 6, 0, randomI * 3, randomI * 3);
        Log.d(TAG, "tree-tile set up");

        Log.d(TAG, "Background-tiles setUp");

        System.gc();
    }

    /**
     * Needs towerPage, unitPage, upgradeRect and pageButtonsBackgrounds to be built first, so it
     * runs after setUpPanels. It loops over levels 0..maxLevel. Each level has its own try, so one
     * failure does not stop the rest.
     */
    public void scaleBitmaps() {
        //scales menu-bitmaps
        for (byte sL = 0; sL <= maxLevel; sL++) {
            try {
                System.gc();

                if (bitmapSize > maxSize)
                    towerBitmap[sL] = Bitmap.createScaledBitmap(towerBitmap[sL],
                            (int) maxSize, (int) (maxSize), false);

                // Menu icons become 60% of the first button's image rect; a 150-pixel-wide image
                // gives 150 / 10 * 6 = 90.
                towersMenuBitmaps[sL] = Bitmap.createScaledBitmap(towersMenuBitmaps[sL],
                        (int) (towerPage.getButtons().get(0).getImage().getRectF().width() / 10 * 6),
                        (int) (towerPage.getButtons().get(0).getImage().getRectF().height() / 10 * 6), false);
                unitsMenuBitmaps[sL] = Bitmap.createScaledBitmap(unitsMenuBitmaps[sL],
                        (int) (unitPage.getButtons().get(0).getImage().getRectF().width() / 10 * 6),
                        (int) (unitPage.getButtons().get(0).getImage().getRectF().height() / 10 * 6), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Unit and stronghold sprites are only shrunk when the source tiles are larger than
        // maxSize.
        if (bitmapSize > maxSize) {
            scaleUnitsAndStrongholdsBitmaps();
        }
        System.gc();

        //scale upgradeOverlay
        upgradeOverlay = Bitmap.createScaledBitmap(upgradeOverlay,
                (int) upgradeRect.width(), (int) upgradeRect.height(), false);

        System.gc();


        // Both page backgrounds become panelTileSize + 2 * defaultPosX tall, with their width set
        // from the aspect ratio of entry 0. With 180 and 5 the height is 190, and a 300 × 100
        // source becomes 570 wide. Entry 1 uses the already rescaled entry 0, whose ratio is
        // nearly the same.
        for (byte pB = 0; pB < 2; pB++) {
            pageButtonsBackgrounds[pB] = Bitmap.createScaledBitmap
                    (pageButtonsBackgrounds[pB],
                            (int) ((panelTileSize + defaultPosX * 2) * pageButtonsBackgrounds[0].getWidth()
                                    / pageButtonsBackgrounds[0].getHeight()),
                            (int) (panelTileSize + defaultPosX * 2), false);
        }
        System.gc();
    }

    private void scaleUnitsAndStrongholdsBitmaps() {
        // Scales unit and stronghold sprites for indices 0 to 2, with a collection hint after each
        // pass.
        for (int triLY = 0; triLY < 3; triLY++) {
            scaleUnitBitmaps(triLY);
            scaleStrongholdBitmaps(triLY);
            System.gc();
        }
    }

    /**
     * Sizes the score board from a fixed 75-pixel row. Short division gives a text size of 37 and
     * a detail size of 18. The half-header uses width / 25 when that is under 25; with width 500
     * it is 20, and the detail size stays 18 because 20 is not under 18. The text baseline sits at
     * 37 + 37 / 2 = 55 within a row. columnSize splits the width left after both side gaps into
     * five columns.
     */
    private void setUpScoreBoard() {
        defaultScoreBoardXPos = (short) createTilesGapSize;
        defaultScoreBoardTileGapSize = (short) createTilesGapSize;
        defaultScoreBoardHeight = 75;

        // Creates TextFont paint & TextSize
        scoreBoardTextPaint.setTextSize(defaultScoreBoardHeight / 2);
        scoreBoardHeaderPaint.setTextSize(defaultScoreBoardHeight / 2);
        scoreBoardHeaderPaint.setTextAlign(Paint.Align.CENTER);

        //size of the half-header;
        if (((width) / 25) < defaultScoreBoardHeight / 3) {
            scoreBoardHalfHeaderTextPaint.setTextSize((width) / 25);
            if (((width) / 25) < defaultScoreBoardHeight / 4)
                defaultScoreBoardTextSize = (width) / 25;
            else
                defaultScoreBoardTextSize = (defaultScoreBoardHeight / 4);
        } else {
            scoreBoardHalfHeaderTextPaint.setTextSize(defaultScoreBoardHeight / 3);
            defaultScoreBoardTextSize = (defaultScoreBoardHeight / 4);
        }

        defaultScoreBoardTextYPosWithinTile = (short) ((int) ((defaultScoreBoardHeight / 2) +
                (scoreBoardTextPaint.getTextSize() / 2)));
        columnSize = (width - defaultScoreBoardXPos - defaultScoreBoardXPos) / 5;
    }

    /**
     * Takes one of two paths: a recreated surface, where only the threads are restarted, or a
     * first creation, where the full setup runs and then the threads are started.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {

            Log.d(TAG, "surfaceCreated reached");

            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            camPos.x = 0;
            camPos.y = 0;

            // mainPanelRect is only assigned during setup, so a non-null value means the bitmaps
            // and rects survived from an earlier surface.
            if (mainPanelRect != null) {
                //resuming: everything is already set up

                tutorialShouldBeShown = backupTSBS;

                resumed = true;
                isRunning = true;

                // New thread objects are needed each time, because a Java Thread cannot be started
                // twice.
                updateThread = new UpdateThread();
                drawingThread = new DrawingThread();

                updateThread.start();
                drawingThread.start();

            } else {
                levelLayout = gtwd.getMapDesign();

                setUpMapLayout();
                Log.d(TAG, "MapLayout set up");

                //creates and sets the rectF's of the "PanelPageElements"
                setUpPageRects();
                Log.d(TAG, "setUpPageRects finished");

                //sets GtWD's tileSize
                gtwd.tileSize = tileSize;

                //Not really of importance I guess ...
                u = new Unit((short) 1, (short) 1, null,
                        (short) 0, gtwd.unitRoutes,
                        (byte) 0,
                        tileSize, gtwd.getPlayers(),
                        defaultUDamage, defaultULife,
                        defaultUPrice, unitIncomePercentageInt);

                setUpMinSize();

                isPlayerAllowedToBuildHere = gtwd.getIsPlayerAllowedToBuildHere();

                s =
                        new Stronghold(new Point(0, 0), (short) 0, 1L, 1L,
                                false, 1L, null, tileSize);

                // A square from height / 20 to 4 * height / 20; with height 1080 that is 54 to
                // 216.
                pauseButtonRect = new RectF(height / 20, height / 20,
                        (height / 20) * 4, (height / 20) * 4);
                lastDrawDragPoint = new PointF();

                setUpUpgradeRect();

                Log.d(TAG, "main rects set up");

                //if no tutorial should be shown
                if (!tutorialShouldBeShown) {
                    setUpPanels();
                    if (!resumed) {
                        scaleBitmaps();
                    }
                    // The drawable area reaches 1000 pixels past the left, right and top edges of
                    // the screen and ends at the top of the unit page.
                    mainDrawArea = new RectF(-1000, -1000, width + 1000, (float) unitPage.getTop());
                } //else we don't need any mentioned rect and others
                else {
                    mainDrawArea = new RectF();
                }
                // On OutOfMemoryError with the tutorial wanted, normal bitmaps are freed and the
                // tutorial is retried. If that also fails, the tutorial is turned off for good and
                // the normal bitmaps are loaded instead. Without a tutorial, only the tutorial
                // elements are dropped.
                try {
                    if (tutorialImage == null) {
                        loadTutorialElements();
                    }

                    backgroundLoadingThread = new BackgroundLoadingThread();
                    // The thread object is always created, but it is only started while the
                    // stronghold sheet is still unloaded.
                    if (strongholdBitmaps == null)
                        backgroundLoadingThread.start();

                } catch (OutOfMemoryError e) {
                    memoryLoadTooBig = true;

                    if (tutorialShouldBeShown) {
                        try {
                            resetAllNormalBitmaps();
                            loadTutorialElements();
                        } catch (OutOfMemoryError e1) {
                            e1.printStackTrace();
                            backupTSBS = false;
                            tutorialShouldBeShown = false;
                            resetAllTutorialElements();

                            setUpAllBitmaps();
                        }
                    } else {
                        resetAllTutorialElements();
                    }
                }

                // Runs after the panels because it reads width and createTilesGapSize.
                setUpScoreBoard();

                Log.i(TAG, "All Bitmaps setup");


                // Per-session values are set before the threads start, so the threads never read
                // stale values.
                currentEN = -1;
                scaleFactor = 1f;
                resumed = true;
                isRunning = true;

                updateThread = new UpdateThread();
                drawingThread = new DrawingThread();

                Log.d(TAG, "Thread set up");
                updateThread.start();
                drawingThread.start();

                Log.e(TAG, "PPI = " + PPI + "     defaultMainPanelTop = " + defaultMainPanelTop);
                Log.d(TAG, "-------------------------------------------------------");
                Log.d(TAG, "threads started");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies its size from createButtonTextPaint, so setUpCRTextPaint must run first, as
     * setUpPanels ensures.
     */
    private void setUpPopUpPanelPaint() {
        popUpPanelTextPaint.setColor(Color.BLACK);
        popUpPanelTextPaint.setTextSize(createButtonTextPaint.getTextSize());
        popUpPanelTextPaint.setShadowLayer(1, 0, 0, Color.WHITE);

        popUpPanelTextPaint.setTypeface(monoSpaceFont);
        popUpPanelTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The side length is half of the space below the panel top minus the gap. With height 1080,
     * panel top 880 and gap 10, that is 95: the rect spans from width − 95 to width − margins
     * across, and from the panel top + margins down to 880 + 95.
     */
    private void setUpUpgradeRect() {
        upgradeRect = new RectF(width - ((height - createTilesGapSize - defaultMainPanelTop) / 2), mainPanelRect.top + defaultElementMargins,
                width - defaultElementMargins, mainPanelRect.top + (height - createTilesGapSize - defaultMainPanelTop) / 2);
    }

    /**
     * The order matters: paints before the text-size check, the left strip before the page buttons
     * and mini-map, and the scroll pages before they are added to the panels.
     */
    private void setUpPanels() {
        setUpTimePanel();

        unclickableButtonOverlay.setColor(Color.argb(150, 100, 100, 100));

        // Create tiles take 5/7 of the panel height left after the gap; for example, (1080 − 880 −
        // 10) * 5 / 7 ≈ 135.7.
        createTilesSize = (height - defaultMainPanelTop - createTilesGapSize)
                * 5 / 7;

        setUpCRTextPaint();

        setUpPopUpPanelPaint();

        //checks if the textSize must be adjusted
        testForAdjustCRTextSize();

        // setUpPageButtons and setUpMiniMap run while rectF still holds this first left strip,
        // which ends 1.5 border widths right of the edge.
        rectF = new RectF(-width / 4, defaultMainPanelTop, (float) (borderThickness * 1.5),
                height);

        setUpPageButtons();

        setUpMiniMap();

        // The main panel is rebuilt to start where the left strip ends, and rectF is then replaced
        // by the strip inset by borderThickness.
        mainPanelRect = new RectF(rectF.right, defaultMainPanelTop, width, height);
        rectF = new RectF(-width / 4 + borderThickness, defaultMainPanelTop + borderThickness,
                0, height - borderThickness);

        constructScrollPages();
        addScrollPageElements();

        addPagesToPanels();

        setUpTopPanel();

        // Shows the way to the player's own stronghold while it is out of view.
        strongholdPointer = new ObjectPointer(gtwd.strongholds.get(defaultPlayer).getRectF(),
                upgradeBitmap[gtwd.strongholds.get(defaultPlayer).getLvl()], camPos, 0,
                (float) unitPage.getTop(), width, PPI);
    }

    /**
     * Sums the per-character advances that Paint.getTextWidths fills in, using the int field
     * randomI as the total, so the result is a whole number of pixels. An empty string returns 0.
     */
    private float getTextWidth(String text, Paint paint) {
        randomI = 0;
        textWidths = new float[text.length()];
        paint.getTextWidths(text, textWidths);
        for (int i = 0; i < textWidths.length; i++)
            randomI += textWidths[i];
        return randomI;
    }

	/*
	 * Lays out the single-player game screen and its heads-up display: a time panel with tutorial and
	 * pause/resume buttons, money and life counters, a minimap, four page buttons, two sliding panels,
	 * and scrollable pages listing income, score, unit prices and tower prices. It also sizes the map
	 * tiles from the level grid and the view size. The setUp and add methods share their results
	 * through fields, most of all the scratch rectangle rectF, which several of them replace and
	 * others read. Call order therefore matters: the page buttons need rectF, the minimap needs
	 * incomeButton, and addPagesToPanels needs the buttons, the pages and mainPanelRect to exist
	 * already. pause and destroy only flip flags and stop threads.
	 */
	/*
	 * Most fields hold layout results that one setUp method computes and a later one reads, so they
	 * stay zero or null until the method that fills them has run.
	 */

    /**
     * Builds the time panel at the top-left, below the space reserved for the top text row (two
     * text sizes plus two borders). Its width fits " 00:00:00 " at 1.5 times the default size, and
     * its height is three space widths plus two text heights. The tutorial button sits left of
     * centre and pause/resume sit right of centre, each offset by a fifth of (box width minus one
     * space width). For example, a 200 px box with a 10 px space gives an offset of 38 px. Each
     * button is one text size wide.
     */
    private void setUpTimePanel() {
        // Multiplies the text size to reserve two lines of time text in the box height.
        int textHeight = 2;

        timeTextPaint.setTextSize( (float) (defaultTextSize * 1.5) );
        timeTextPaint.setColor(Color.WHITE);
        timeTextPaint.setTextAlign(Paint.Align.CENTER);

        // Replaces the shared rectF, so later reads of rectF see this box unless another setUp
        // method replaces it first.
        rectF = new RectF(
                borderThickness * 2,
                (defaultTPText.getTextSize() * 2 + borderThickness * 2),
                borderThickness * 2 + getTotalTextWidth(" 00:00:00 ", timeTextPaint),
                (defaultTPText.getTextSize() * 2 + borderThickness * 2) +
                        getTotalTextWidth("   ", timeTextPaint) +
                        timeTextPaint.getTextSize() * textHeight);

        // Pause and resume get identical rectangles, so they occupy the same spot.
        tPanel = new TimePanel(
                new Image(
                        tPanelBackround,
                        rectF
                ),
                new Image(
                        tutorialButtonBitmap,
                        new RectF(
                                rectF.centerX() -
                                        (rectF.width()
                                                - getTotalTextWidth(" ", timeTextPaint))/5
                                        - timeTextPaint.getTextSize()/2,
                                rectF.centerY() + (getTotalTextWidth(" ", timeTextPaint)/2),
                                rectF.centerX() -
                                        (rectF.width()
                                                - getTotalTextWidth(" ", timeTextPaint))/5
                                        + timeTextPaint.getTextSize()/2,
                                rectF.bottom - (getTotalTextWidth(" ", timeTextPaint))
                        )
                ),
                new Image(
                        pauseButtonBitmap,
                        new RectF(
                                rectF.centerX() +
                                        (rectF.width()
                                                - getTotalTextWidth(" ", timeTextPaint))/5
                                        - timeTextPaint.getTextSize()/2,
                                rectF.centerY() + (getTotalTextWidth(" ", timeTextPaint)/2),
                                rectF.centerX() +
                                        (rectF.width()
                                                - getTotalTextWidth(" ", timeTextPaint))/5
                                        + timeTextPaint.getTextSize()/2,
                                rectF.bottom - (getTotalTextWidth(" ", timeTextPaint))
                        )
                ),
                new Image(
                        resumeButtonBitmap,
                        new RectF(
                                rectF.centerX() +
                                        (rectF.width()
                                                - getTotalTextWidth(" ", timeTextPaint))/5
                                        - timeTextPaint.getTextSize()/2,
                                rectF.centerY() + (getTotalTextWidth(" ", timeTextPaint)/2),
                                rectF.centerX() +
                                        (rectF.width()
                                                - getTotalTextWidth(" ", timeTextPaint))/5
                                        + timeTextPaint.getTextSize()/2,
                                rectF.bottom - (getTotalTextWidth(" ", timeTextPaint))
                        )
                ),
                new TextBox(
                        rectF.centerX(),
                        rectF.centerY() - getTotalTextWidth(" ", timeTextPaint)/2
                                + timeTextPaint.getTextSize() * .33 -
                                timeTextPaint.getTextSize() / 2,
                        "",
                        timeTextPaint,
                        null,
                        0,
                        0,
                        0,
                        false,
                        Color.WHITE
                )
        );
    }

    /**
     * Places the minimap with its left edge at rectF.right, its top one border above the income
     * button and its bottom at the view bottom. Its width keeps the level's column-to-row ratio: a
     * 1000 px view with the income top at 700 and a border of 10 gives 290 px of height. A level
     * of 20 rows by 40 columns then gives 580 + 20 = 600 px. The inner rectangle is inset by one
     * border, and the last argument is that inner height.
     */
    private void setUpMiniMap() {
        // Any exception, such as an empty levelLayout or a null incomeButton, is caught and
        // printed; mMap then keeps its previous value.
        try {
            rectF = new RectF(
                    rectF.right, incomeButton.getImage().getRectF().top - borderThickness,
                    rectF.right +
                            (height - incomeButton.getImage().getRectF().top - borderThickness)
                                    * levelLayout[0].length // scale the width by the level's proportions
                                    / levelLayout.length
                            + borderThickness * 2, // give the buttons a border to grab
                    height
            );

            // The drag handle is centred on the top border strip, one border tall, with its width
            // scaled by the bitmap's aspect ratio.
            mMap = new MiniMap(
                    rectF,
                    borderThickness,
                    new RectF(
                            rectF.left + borderThickness,
                            rectF.top + borderThickness,
                            rectF.right - borderThickness,
                            rectF.bottom - borderThickness
                    ),
                    new Image(
                            dragBitmap[0],
                            new RectF(
                                    rectF.centerX()
                                            - borderThickness/2
                                            * dragBitmap[0].getWidth() / dragBitmap[0].getHeight(),
                                    rectF.top,
                                    rectF.centerX()
                                            + borderThickness/2
                                            * dragBitmap[0].getWidth() / dragBitmap[0].getHeight(),
                                    rectF.top + borderThickness
                            )
                    ),
                    levelLayout, height - (rectF.top + borderThickness)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Both counters sit at the same y, 1.5 text sizes down: money at the far left and life at
     * mid-width. Each has an icon two text sizes square with a half-text-size gap.
     */
    private void setUpTopPanel() {
        try {
            moneyTB = new TextBox(
                    0, // money textbox is on the far left
                    defaultTPText.getTextSize() * 2
                            - defaultTPText.getTextSize() / 2,
                    "",
                    defaultTPText,
                    moneyBitmap,
                    defaultTPText.getTextSize() * 2,
                    defaultTPText.getTextSize() * 2,
                    defaultTPText.getTextSize() / 2,
                    true,
                    Color.WHITE
            );
            // The life icon is upgradeBitmap indexed by the default player's stronghold level. A
            // missing stronghold or an out-of-range level throws; the exception is caught and
            // printed, leaving lifeTB unchanged while moneyTB is already set.
            lifeTB = new TextBox(
                    width / 2, // life textbox is in the middle
                    defaultTPText.getTextSize() * 2
                            - defaultTPText.getTextSize() / 2,
                    "",
                    defaultTPText,
                    upgradeBitmap[gtwd.strongholds.get(defaultPlayer).getLvl()],
                    defaultTPText.getTextSize() * 2,
                    defaultTPText.getTextSize() * 2,
                    defaultTPText.getTextSize() / 2,
                    true,
                    Color.WHITE
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Places four buttons in one row whose bottom is one border above rectF.top, each half as tall
     * as it is wide. Income and score sit at rectF.left with a 2 px gap between them. Towers is
     * flush with the right edge of the view and units sits 2 px left of it.
     */
    private void setUpPageButtons() {
        setPageButtonsWidth();

        // The labels are decoded only on the first call, so later calls reuse them even if
        // bitmapSize has changed.
        if (panelBitmap == null) {
            panelBitmap = new Bitmap[4];
            panelBitmap[0] = decodeBitmapFromAssets(
                    R.drawable.income_button_text,
                    bitmapSize*3,
                    bitmapSize*3
            );
            panelBitmap[1] = decodeBitmapFromAssets(
                    R.drawable.score_button_text,
                    bitmapSize*3,
                    bitmapSize*3
            );
            panelBitmap[2] = decodeBitmapFromAssets(
                    R.drawable.units_button_text,
                    bitmapSize*3,
                    bitmapSize*3
            );
            panelBitmap[3] = decodeBitmapFromAssets(
                    R.drawable.towers_button_text,
                    bitmapSize*3,
                    bitmapSize*3
            );
        }

        // Every button also gets the full view rectangle as its second argument.
        incomeButton = new CustomButton(
                new Image(
                        panelBitmap[0],
                        new RectF(
                                rectF.left,
                                rectF.top - borderThickness - pageButtonsWidth/2,
                                rectF.left + pageButtonsWidth,
                                rectF.top - borderThickness
                        )
                ),
                new RectF(
                        0,
                        0,
                        width,
                        height
                ),
                null,
                null,
                0,
                null
        );

        scoreButton = new CustomButton(
                new Image(
                        panelBitmap[1],
                        new RectF(
                                incomeButton.getImage().getRectF().right + 2, // puts it two pixels
                                // away from the income button
                                rectF.top - borderThickness - pageButtonsWidth/2,
                                incomeButton.getImage().getRectF().right + 2 + pageButtonsWidth,
                                rectF.top - borderThickness
                        )
                ),
                new RectF(
                        0,
                        0,
                        width,
                        height
                ),
                null,
                null,
                0,
                null
        );

        towerButton = new CustomButton(
                new Image(
                        panelBitmap[3],
                        new RectF(
                                width - pageButtonsWidth,
                                rectF.top - borderThickness - pageButtonsWidth/2,
                                width,
                                rectF.top - borderThickness
                        )
                ),
                new RectF(
                        0,
                        0,
                        width,
                        height
                ),
                null,
                null,
                0,
                null
        );

        // The left edge is computed from towerButton, so towerButton must be built before this.
        unitButton = new CustomButton(
                new Image(
                        panelBitmap[2],
                        new RectF(
                                towerButton.getImage().getRectF().left - 2 // puts it two pixels away
                                        - pageButtonsWidth, // this takes it back to the left by a button width
                                rectF.top - borderThickness - pageButtonsWidth/2,
                                towerButton.getImage().getRectF().left - 2,
                                rectF.top - borderThickness
                        )
                ),
                new RectF(
                        0,
                        0,
                        width,
                        height
                ),
                null,
                null,
                0,
                null
        );
    }

    /**
     * Fits two buttons and a 2 px gap into rectF's width after 2.5 borders are taken off. For
     * example, a 400 px width with a 20 px border gives (400 - 50 - 2) / 2 = 174.
     */
    private void setPageButtonsWidth() {
        pageButtonsWidth = (float) (rectF.width()
                        - borderThickness*2.5
                        - 2) / 2;
        // height / 3 is integer division, so a 500 px height caps the width at 166.
        if (pageButtonsWidth > height / 3) {
            pageButtonsWidth = height / 3; // cap at height/3 in case the pageButtons extend beyond the view
        }
    }

    /**
     * Builds the two sliding panels and binds each page to its button. Each background keeps its
     * bitmap's aspect ratio, with the width scaled from the height between mainPanelRect.top and
     * the button row: 300 px of height over a 60x120 bitmap gives 300 / 120 * 60 = 150 px. The
     * pages and buttons must already exist, or null is passed to addPage.
     */
    private void addPagesToPanels() {

        // The left panel's right edge is one border past the score button, and its width is
        // derived leftward from the aspect ratio. Its drag handle is 1.5 borders wide on rectF's
        // right edge, vertically centred.
        panels[0] = new Panel(
                new Image(
                        pageButtonsBackgrounds[0],
                        new RectF(
                                (scoreButton.getImage().getRectF().right + borderThickness)
                                        - ((mainPanelRect.top - (incomeButton.getImage().getRectF().top
                                        - borderThickness))
                                        / pageButtonsBackgrounds[0].getHeight()
                                        * pageButtonsBackgrounds[0].getWidth()),
                                incomeButton.getImage().getRectF().top - borderThickness,
                                scoreButton.getImage().getRectF().right + borderThickness,
                                rectF.top - borderThickness
                        )
                ),
                new Image(
                        dragBitmap[1],
                        new RectF(
                                rectF.right,
                                (float) (rectF.centerY() -
                                        borderThickness * .75 * dragBitmap[1].getHeight() /
                                                dragBitmap[1].getWidth()),
                                rectF.right + borderThickness * 1.5f,
                                (float) (
                                        rectF.centerY()
                                        + borderThickness * .75 * dragBitmap[1].getHeight() /
                                                dragBitmap[1].getWidth()
                                )
                        )
                ),
                panelBackgroundPaint,
                true,
                -1 * (
                        rectF.left - borderThickness
                )
        );

        // The right panel grows rightward from one border left of the unit button and reaches down
        // to mainPanelRect.top. Its handle is centred near the unit button's right edge across the
        // border strip above it.
        panels[1] = new Panel(
                new Image(
                        pageButtonsBackgrounds[1],
                        new RectF(
                                unitButton.getImage().getRectF().left - borderThickness,
                                unitButton.getImage().getRectF().top - borderThickness,
                                unitButton.getImage().getRectF().left - borderThickness
                                        + ((mainPanelRect.top - (unitButton.getImage().getRectF().top
                                        - borderThickness))
                                        / pageButtonsBackgrounds[1].getHeight()
                                        * pageButtonsBackgrounds[1].getWidth()),
                                mainPanelRect.top
                        )
                ),
                new Image(
                        dragBitmap[0],
                        new RectF(
                                unitButton.getImage().getRectF().right + 1 - borderThickness/2
                                        - borderThickness *
                                            dragBitmap[0].getWidth() / dragBitmap[0].getHeight() / 2,
                                unitButton.getImage().getRectF().top - borderThickness,
                                unitButton.getImage().getRectF().right + 1 - borderThickness/2
                                        + borderThickness *
                                            dragBitmap[0].getWidth() / dragBitmap[0].getHeight() / 2,
                                unitButton.getImage().getRectF().top
                        )
                ),
                panelBackgroundPaint,
                false,
                mainPanelRect.height()
        );

        panels[0].addPage(
                incomeButton,
                incomePage
        );

        panels[0].addPage(
                scoreButton,
                scorePage
        );

        panels[1].addPage(
                unitButton,
                unitPage
        );

        panels[1].addPage(
                towerButton,
                towerPage
        );
    }

    /**
     * Black, monospace, centred text with a 1 px white shadow; the size comes from the remaining
     * vertical space.
     */
    private void setUpCRTextPaint() {
        createButtonTextPaint.setColor(Color.BLACK);

        calculateCRTextSize();

        createButtonTextPaint.setShadowLayer(1, 0, 0, Color.WHITE);
        createButtonTextPaint.setTypeface(monoSpaceFont);
        createButtonTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Half the height left below one row of create tiles: height - mainPanelTop - gap - tile size.
     * For example, (1000 - 700 - 10 - 150) / 2 = 70.
     */
    private void calculateCRTextSize() {
        createButtonTextPaint.setTextSize( (height
                - defaultMainPanelTop - createTilesGapSize
                - createTilesSize)
                / 2 );
    }

    /**
     * Tests the widest tower price (base doubled, matching the first tower tile) and the widest
     * unit price, each scaled by 2^maxLevel.
     */
    private void testForAdjustCRTextSize() {
        adjustCRTextSize(defaultTPrice * 2);
        adjustCRTextSize(defaultUPrice);
    }

    /**
     * If the price at 2^16 times the base is wider than a tile, the tile grows by twice the
     * overflow scaled by textSize/textWidth. For example, a 200 px text, a 150 px tile and a 40 px
     * size give 2 * (50 * 40 / 200) = 20, so the tile becomes 170. calculateCRTextSize then
     * shrinks the text because the tile grew. The width is not measured again after that.
     */
    private void adjustCRTextSize(long defPrice) {
        if (getTextWidth(
                "" + (long) (defPrice * Math.pow(2, maxLevel)),
                createButtonTextPaint
        ) > createTilesSize) {

            createTilesSize += ((getTextWidth("" + (long) (defPrice * Math.pow(2, maxLevel)),
                        createButtonTextPaint)
                        - createTilesSize) * createButtonTextPaint.getTextSize() /
                        getTextWidth("" + (long) (defPrice * Math.pow(2, maxLevel)),
                                createButtonTextPaint)
            ) * 2;

            calculateCRTextSize();
        }
    }

    /**
     * Income and score pages copy rectF as it stands when this runs, while unit and tower pages
     * copy mainPanelRect. Fresh copies keep the pages from moving if those rectangles are mutated
     * later.
     */
    private void constructScrollPages() {
        // construct the pages
        incomePage = new Scrollable(
                new RectF(
                        rectF.left,
                        rectF.top,
                        rectF.right,
                        rectF.bottom
                ),
                false,
                panelBackgroundPaint
        );

        scorePage = new Scrollable(
                new RectF(
                        rectF.left,
                        rectF.top,
                        rectF.right,
                        rectF.bottom
                ),
                false,
                panelBackgroundPaint
        );

        unitPage = new Scrollable(
                new RectF(
                        mainPanelRect.left,
                        mainPanelRect.top,
                        mainPanelRect.right,
                        mainPanelRect.bottom
                ),
                true,
                panelBackgroundPaint
        );

        towerPage = new Scrollable(
                new RectF(
                        mainPanelRect.left,
                        mainPanelRect.top,
                        mainPanelRect.right,
                        mainPanelRect.bottom
                ),
                true,
                panelBackgroundPaint
        );
    }

    /**
     * Must run after constructScrollPages, since each method writes into a page object.
     */
    private void addScrollPageElements() {
        addElementsToIncomePage();
        addElementsToScorePage();
        addElementsToUnitPage();
        addElementsToTowerPage();
    }

    /**
     * Text box indexes 0 and 1 must be the "Player" and "Income" headers, because every row aligns
     * to them, so they are added first. Row p sits at top + 1.25 * textSize * (p + 2), one line
     * below the header at factor 1. With a text size of 40 and top at 100, the header is at 150,
     * player 1 at 200 and player 2 at 250.
     */
    private void addElementsToIncomePage() {
        // add the first two (Player and Income) textboxes
        incomePage.addText(
                "Player",
                new Point(
                        (int) (
                            incomePage.getLeft()
                                    + defaultText.getTextSize() * .5
                        ),
                        (int) (incomePage.getTop()
                                + defaultText.getTextSize() * 1.25)
                ),
                defaultText,
                null,
                0,
                false,
                Color.WHITE
        );

        incomePage.addText(
                "Income",
                new Point(
                        (int) (
                                incomePage.getTextBoxes().get(0).getRight()
                                        + defaultText.getTextSize()*.5
                        ),
                        (int) (
                                incomePage.getTextBoxes().get(0).getBottom()
                        )
                ),
                defaultText,
                null,
                0,
                false,
                Color.WHITE
        );

        // add each player's income
        for (int p = 0; p < players.size(); p++) {
            // The first player gets p1Bitmap and every other player shares playerBitmap; each is
            // tinted with its playerColor entry.
            if (p == 0) {
                randomB = p1Bitmap;
            } else {
                randomB = playerBitmap;
            }

            incomePage.addText(
                    "" + (p + 1), // player
                    new Point(
                            (int) (incomePage.getTextBoxes().get(0).getLeft()),
                            (int) (incomePage.getTop()
                                    + defaultText.getTextSize() * 1.25
                                    * (p+2))
                    ),
                    defaultText,
                    randomB,
                    defaultText.getTextSize() / 2,
                    true,
                    playerColor[p].getColor()
            );

            incomePage.addText( // player income
                    String.format("%d", players.get(p).getIncome()), // income
                    new Point(
                            (int) (incomePage.getTextBoxes().get(1).getLeft()),
                            (int) (incomePage.getTop()
                                    + defaultText.getTextSize() * 1.25
                                    * (p+2))
                    ),
                    defaultText,
                    null,
                    0,
                    false,
                    Color.WHITE
            );
        }

        // Logs the header position against the page's left edge.
        Log.i(TAG + "|addElementsToScorePage",
                "incomePage.getLeft() = " +
                        incomePage.getLeft() +
                        "     defaultText.getTextSize() * .5 = " +
                        defaultText.getTextSize() * .5 +
                        "     incomePage.getTextBoxes().get(0).getLeft() = " +
                        incomePage.getTextBoxes().get(0).getLeft()
        );
    }

    /**
     * Uses the same layout as the income page, with score values in the second column aligned to
     * the "Score" header at index 1.
     */
    private void addElementsToScorePage() {
        // add the first two (Player and Score) textboxes
        scorePage.addText(
                "Player",
                new Point(
                        (int) (
                            scorePage.getLeft()
                                    + defaultText.getTextSize() * .5
                        ),
                        (int) (scorePage.getTop()
                                + defaultText.getTextSize() * 1.25)
                ),
                defaultText,
                null,
                0,
                false,
                Color.WHITE
        );

        scorePage.addText(
                "Score",
                new Point(
                        (int) (
                                scorePage.getTextBoxes().get(0).getRight()
                                        + defaultText.getTextSize()*.5
                        ),
                        (int) (
                                scorePage.getTextBoxes().get(0).getBottom()
                        )
                ),
                defaultText,
                null,
                0,
                false,
                Color.WHITE
        );

        // add each player's score
        for (int p = 0; p < players.size(); p++) {
            // As on the income page, player one gets its own icon.
            if (p == 0) {
                randomB = p1Bitmap;
            } else {
                randomB = playerBitmap;
            }

            scorePage.addText(
                    "" + (p + 1), // player
                    new Point(
                            (int) (scorePage.getTextBoxes().get(0).getLeft()),
                            (int) (scorePage.getTop()
                                    + defaultText.getTextSize() * 1.25
                                    * (p+2))
                    ),
                    defaultText,
                    randomB,
                    defaultText.getTextSize() / 2,
                    true,
                    playerColor[p].getColor()
            );

            scorePage.addText( // player score
                    String.format("%d", players.get(p).getScore()), // score
                    new Point(
                            (int) (scorePage.getTextBoxes().get(1).getLeft()),
                            (int) (scorePage.getTop()
                                    + defaultText.getTextSize() * 1.25
                                    * (p+2))
                    ),
                    defaultText,
                    null,
                    0,
                    false,
                    Color.WHITE
            );
        }

        // Logs the header position against the page's left edge.
        Log.i(TAG + "|addElementsToScorePage",
                "scorePage.getLeft() = " +
                        scorePage.getLeft() +
                        "     defaultText.getTextSize() * .5 = " +
                        defaultText.getTextSize() * .5 +
                        "     scorePage.getTextBoxes().get(0).getLeft() = " +
                        scorePage.getTextBoxes().get(0).getLeft()
        );
    }

    /**
     * Lays tiles left to right: left = pageLeft + gap + (tile + gap) * i. With a gap of 10 and a
     * tile of 150, the left edges are 10, 170 and 330. The price is half the default times
     * 2^(i+1), so each tile costs twice the one before it.
     */
    private void addElementsToUnitPage() {
        // Dereferences u, so u must be set before this runs.
        Log.d(TAG + "|addElementsToUnitPage", "u.getDefaultUPrice() = " + u.getDefaultUPrice());

        for (int i = 0; i < unitsMenuBitmaps.length; i++) {
            createTilesLeftPos = (int) (
                    unitPage.getLeft()
                            + createTilesGapSize +
                            (createTilesSize + createTilesGapSize) * i
            );

            unitPage.addButton(
                    new RectF(
                            createTilesLeftPos, (float) (unitPage.getTop() + createTilesGapSize),
                            createTilesLeftPos + createTilesSize,
                            (float) (unitPage.getTop() + createTilesGapSize + createTilesSize)
                    ),
                    unitsMenuBitmaps[i],
                    String.format(
                            "%d", (long) (u.getDefaultUPrice()/2 * Math.pow(2, i+1))
                    ),
                    7,
                    createButtonTextPaint // used for all
            );
        }
    }

    /**
     * The tile count is half of towersRange[0]'s length, rounded down (10 gives 5, 7 gives 3), and
     * towersMenuBitmaps needs that many entries. The price is defaultTPrice * 2^(i+1), so the
     * first tower costs twice the default.
     */
    private void addElementsToTowerPage() {
        for (int i = 0; i < towersRange[0].length/2; i++) {
            createTilesLeftPos = (int) (
                    towerPage.getLeft()
                            + createTilesGapSize + (createTilesSize + createTilesGapSize)
                            * i
            );

            towerPage.addButton(
                    new RectF(
                            createTilesLeftPos, (float) (towerPage.getTop() + createTilesGapSize),
                            createTilesLeftPos + createTilesSize,
                            (float) (towerPage.getTop() + createTilesGapSize + createTilesSize)
                    ),
                    towersMenuBitmaps[i],
                    String.format("%d", (long) (defaultTPrice * Math.pow(2, i+1))),
                    7,
                    createButtonTextPaint
            );
        }

    }

    /**
     * The smallest tile is the larger of height/rows and width/columns (integer division) plus
     * one, so the level covers the view on both axes. For example, a 1080x1920 view with 20 rows
     * and 40 columns gives max(54, 48) + 1 = 55. With maxSize 120, the start size is 55 + 32.5 =
     * 87.5.
     */
    private void setUpMinSize() {
        if (height / levelLayout.length > width / levelLayout[0].length) {
            randomI = height / levelLayout.length;
        } else {
            randomI = width / levelLayout[0].length;
        }
        minSize = randomI;

        minSize++;
        currentTileSize = tileSize = (minSize + (maxSize - minSize) / 2);

        // With mainPanelRect.top at 700 and a tile of 87.5, this gives 700 / 87.5 - 1 = 7; a width
        // of 1920 gives 21.9 + 2, truncated to 23.
        currentAllowedHeight = (short) ((mainPanelRect.top) / tileSize - 1);
        currentAllowedWidth = (short) (width / tileSize + 2);

        // The loop bounds come from this panel's own lists, while the updates go to gtwd's lists,
        // so gtwd's lists need at least as many entries.
        for (int sN = 0; sN < strongholds.size(); sN++) {
            gtwd.strongholds.get(sN).setTileSize(tileSize);
        }

        for (int tN = 0; tN < towers.size(); tN++) {
            gtwd.towers.get(tN).setTileSize(tileSize);
        }
    }

    /**
     * Slices five squares with sides of bitmapSize * 3 from a vertical strip. With a bitmapSize of
     * 32, the tiles are 96 px at y = 0, 96, ... 384, so the strip must be at least 480 px tall.
     */
    private void setUpMilitaryTitles() {
        for (int mN = 0; mN < 5; mN++) {
            militaryTitles[mN] = Bitmap.createBitmap(
                    rawTitles,
                    0,
                    bitmapSize * mN*3,
                    bitmapSize*3,
                    bitmapSize*3
            );
        }

        // Drops the strip reference after slicing, so a second call would pass null to
        // createBitmap.
        rawTitles = null;
    }

    /**
     * Only sets the flag and logs; no thread is stopped here.
     */
    public void pause() {
        Log.d(TAG, "pause");
        isPaused = true;
    }

    /**
     * Clears isRunning first, then ends the update thread before the drawing thread.
     */
    public void destroy() {
        isRunning = false;
        endUpdateThread();
        endDrawingThread();
    }

	/*
	 * Drives touch-based scrolling of a tile map camera, and also ranks and draws a final scoreboard
	 * and stops the two worker threads. Touch samples collect in events, with currentEN pointing at
	 * the newest one. modifyCameraMovementSpeed routes each event string. "MOVING" drags camPos
	 * directly and tracks speed. "RELEASING" turns the drag into a fling speed and a coasting time.
	 * "UPDATING" applies that speed every tick and lets it decay. The camera methods share camPos,
	 * regPos, startRegPos, the speed pairs and the movement timestamps. createScoreBoardArray must run
	 * before drawGameOverScoreBoard, which reads organizedPlayers and draws onto canvas.
	 */
	/*
	 * End of Variables pertaining to ScoreBoard
	 ***************************************************/
  
  private void modifyCameraMovementSpeed(String currentEvent){
    //State when the player has moved from the originally pressed location
    if(movingCamera && beginTime	>	lastMovementOccurance + 100l){	//ifStarts a new "movement series" evolved from the player.
	  // More than 100 ms since the last movement while still marked as moving starts a new series,
	  // so all old speeds are dropped.
	  backUpSpeedY	= 0;
	  backUpSpeedX	= 0;
	  speedY		= 0;
	  speedX		= 0;
      // Starts the series span at the previous series' last time, so the first speed estimate has
      // a nonzero divisor.
      firstMovementOccurance	=	lastMovementOccurance;

      startRegPos.x	=	events.get(currentEN).getX();
      startRegPos.y	=	events.get(currentEN).getY();
    }
    if(currentEvent.equals("UPDATING")){
      refreshCameraMovementSpeeds();
    }
    if(currentEvent.equals("MOVING")){
    	// The first drag after a fling keeps the coasting speed as a backup and stops the camera,
    	// so the finger takes control at once.
    	if(!movingCamera){
    		overrideCameraMovementSpeeds();
    	}
  		changeCameraPositions();
    }
    else if(currentEvent.equals("RELEASING")){
      setNewCameraMovementSpeeds();
    }
    // The pop-up gets the current camPos so it stays aligned with the camera.
    if(pUP	!=	null){
      pUP.setCamPos(camPos);
    } 
    setPointersCamPos();
  }
	  
  private		void setPointersCamPos(){
    if(strongholdPointer	!=	null){
      strongholdPointer.setCamPos(camPos);
    }
  }
  
  private void refreshCameraMovementSpeeds()	{
	// Full fling speed is held for CONSTANT_SCROLL_DURATION after the last movement; after that
	// each tick decays it.
	if(beginTime - lastMovementOccurance >	CONSTANT_SCROLL_DURATION){
      modifySpeeds();
    }
    // Math.sqrt(Math.pow(v,2)) is |v|. The step is taken only if the new offset stays between 1
    // and the map width minus the view width; otherwise the axis stops.
    if(Math.sqrt(Math.pow(camPos.x+speedX,2))>1	&&
	    	 Math.sqrt(Math.pow(camPos.x+speedX,2))<gtwd.mapWidth*tileSize-(width+1)){
	    camPos.x	+=	speedX;
	}
    else{
	    speedX	=	0;
    }
    // && binds tighter than ||. With the panel hidden, y must stay between 1 and the map height
    // minus the view height. With it shown, only the upper bound is checked, against
    // mainPanelRect.top.
    if(Math.sqrt(Math.pow(camPos.y+speedY,2))>1	&&
    		!drawPanel	&&
	    	 Math.sqrt(Math.pow(camPos.y+speedY,2))<gtwd.mapHeight*tileSize-(height+1)	||
	    	 drawPanel	&&
	    	 Math.sqrt(Math.pow(camPos.y+speedY,2))<gtwd.mapHeight*tileSize-(mainPanelRect.top+1)){
	    camPos.y	+=	speedY;
	}
    else{
	    speedY	=	0;
    }
  }
  
  private		void modifySpeeds(){
    // Clamps each speed to one tile per tick. For example, with tileSize 40 a speedX of 55 becomes
    // 40.
    if(speedX > tileSize){
      speedX 	= 	tileSize;
    }
    else if(speedX <	-tileSize){
      speedX	=	-tileSize;
    }
    if(speedY > tileSize){
      speedY 	= 	tileSize;
    }
    else if(speedY < -tileSize){
      speedY	=	-tileSize;
    }
    // Below maxSize/60 the speed snaps to zero; otherwise it shrinks by 1.25 each call, so 40
    // becomes 32 and then 25.6 until it falls under that floor.
    if(Math.sqrt(Math.pow(speedX,2))	<	maxSize/60){
      speedX	= 0;
    }
    else{
      speedX	= (float) (speedX	/	1.25);
    }
    if(Math.sqrt(Math.pow(speedY,2))	<	maxSize/60){
      speedY	= 0;
    }
    else{
      speedY	= (float) (speedY	/	1.25);
    }		  
  }

  private		void changeCameraPositions()	{
	try	{
	  // Applies the finger's x step only while the offset stays inside
	  // (-(mapWidth*tileSize-width), 0), so the map edge never enters the view.
	  if(camPos.x	+	events.get(currentEN).getX()-events.get(currentEN-1).getX()	<	0	
	  		&&	camPos.x+events.get(currentEN).getX()-events.get(currentEN-1).getX()	>	-(gtwd.mapWidth*tileSize-width))	{
	    if(cameraDirectionState	!=	2)	{
	      camPos.x=camPos.x+events.get(currentEN).getX()-events.get(currentEN-1).getX();
	      // Pixels moved since regPos, divided by the series span in ms and multiplied by 33.
	      speedX	=	(events.get(currentEN).getX()-regPos.x)/(lastMovementOccurance	-	firstMovementOccurance)*33;
	      regPos.x=events.get(currentEN).getX();
	      lastMovementOccurance	=	System.currentTimeMillis();
	    }
	    movingCamera = true;
	    // A reversal against currentSpeedX, or a jump larger than requiredChangeForSpeedStop over
	    // two samples, resets the x reference and drops the backup and the axis lock.
	    if(currentSpeedX	> 0	&&	events.get(currentEN).getX()-events.get(currentEN-2).getX() < 0	||	currentSpeedX	<	0	&&	events.get(currentEN).getX()-events.get(currentEN-2).getX() > 0	||	Math.sqrt(Math.pow(events.get(currentEN).getX()-events.get(currentEN-2).getX(),2))	>  requiredChangeForSpeedStop)	{
	      lastMovementOccurance	=	System.currentTimeMillis();
	      regPos.x	=	events.get(currentEN).getX();
	      backUpSpeedX	= 0;
	      cameraDirectionState	=	0;
	    }
	  }
	  // With the panel shown, only the lower bound is checked, and it uses unitPage's top instead
	  // of the view height.
	  if(camPos.y	+	events.get(currentEN).getY()-events.get(currentEN-1).getY()	<	0	&&	!drawPanel	&&
			  		camPos.y+events.get(currentEN).getY()-events.get(currentEN-1).getY()	>	-(gtwd.mapHeight*tileSize-height)	||
			  		drawPanel	&&	camPos.y+events.get(currentEN).getY()-events.get(currentEN-1).getY()	>	-(gtwd.mapHeight*tileSize-unitPage.getTop())){
	    if(cameraDirectionState	!=	1){
	      camPos.y=camPos.y+events.get(currentEN).getY()-events.get(currentEN-1).getY();
	      // Same estimate as for x, with the sign flipped (regPos minus sample), and stored in
	      // currentSpeedY.
	      currentSpeedY	=	(regPos.y-events.get(currentEN).getY())/(lastMovementOccurance	-	firstMovementOccurance)*33;
	      regPos.y=events.get(currentEN).getY();
	      lastMovementOccurance	=	System.currentTimeMillis();
	    }
	    movingCamera = true;
	    if(currentSpeedY	> 0	&&	events.get(currentEN).getY()-events.get(currentEN-2).getY() < 0	||	currentSpeedY	<	0	&&	events.get(currentEN).getY()-events.get(currentEN-2).getY() > 0	||	Math.sqrt(Math.pow(events.get(currentEN).getY()-events.get(currentEN-2).getY(),2))	>  requiredChangeForSpeedStop)	{
	      lastMovementOccurance	=	System.currentTimeMillis();
	      regPos.y=events.get(currentEN).getY();
	      backUpSpeedY	= 0;
	      cameraDirectionState	=	0;
	    }
	  }
	  // The straight-line lock is only considered once the series has run longer than 100 ms.
	  if(lastMovementOccurance	-	firstMovementOccurance	>	100	&&	cameraDirectionState	!=	0)	{
	    testForStraightCameraDirection();
	  }
	}	catch(Exception e)	{
	}
  }

  /**
   * Locks the drag to one axis when the other has drifted less than a quarter of
   * requiredChangeForSpeedStop from regPos, and moves that axis' reference back to the first
   * sample.
   */
  private		void testForStraightCameraDirection()	{
    if(Math.sqrt(Math.pow(events.get(currentEN).getY()-regPos.y,2))	<  requiredChangeForSpeedStop/4)	{
      regPos.y=	events.get(0).getY();
      lastMovementOccurance	=	System.currentTimeMillis();
      cameraDirectionState	=	1;
    }
    else if(Math.sqrt(Math.pow(events.get(currentEN).getX()-regPos.x,2))	<  requiredChangeForSpeedStop/4)	{
      regPos.x=	events.get(0).getX();
      lastMovementOccurance	=	System.currentTimeMillis();
      cameraDirectionState	=	2;
    }
  }

  private		void setNewCameraMovementSpeeds()	{
	  // A tap has too few samples for a speed, so the speeds stay as they are.
	  if(currentEN < 2) return;
	  // Discards the saved backup on an axis where the latest motion points against it, so a
	  // reverse flick does not add speed.
	  if(events.get(currentEN-2).getX()-regPos.x >0 && backUpSpeedX<0 || events.get(currentEN-2).getX()-regPos.x<0 && backUpSpeedX>0) {
		  backUpSpeedX=0;
	  }
	  if(events.get(currentEN-2).getY()-regPos.y >0 && backUpSpeedY<0 ||events.get(currentEN-2).getY()-regPos.y<0 && backUpSpeedY>0) {
		  backUpSpeedY=0;
	  }
    try{
      // Release speed is the series displacement over its span times 33, plus the backup. For
      // example, 300 px over 100 ms gives 99, plus the backup.
      speedX = (regPos.x-startRegPos.x)/(lastMovementOccurance	-	firstMovementOccurance)*33+backUpSpeedX;
      speedY = (regPos.y-startRegPos.y)/(lastMovementOccurance	-	firstMovementOccurance)*33+backUpSpeedY;
    }catch(Exception e){
      e.printStackTrace();
      speedX = (regPos.x-startRegPos.x)*33+backUpSpeedX;
      speedY = (regPos.y-startRegPos.y)*33+backUpSpeedY;
    }
    // When a backup was added, the minor axis is rescaled so the combined direction follows the
    // new flick.
    if(backUpSpeedX !=0 || backUpSpeedY !=0){
      adjustCameraMovingAngle();
    }
    backUpSpeedX	=	speedX;
    backUpSpeedY	=	speedY;
    if(Math.sqrt(Math.pow(speedX,2))	>	Math.sqrt(Math.pow(speedY,2)))	{
      // Coasting time grows with the span and with the larger speed. For example, with MAX_FPS 30
      // the divisor is 20, so a 100 ms span at speed 99 gives 495 ms.
      CONSTANT_SCROLL_DURATION	=	(long) ((lastMovementOccurance	-	firstMovementOccurance)	*	Math.sqrt(Math.pow(speedX,2))/(600D/MAX_FPS));
    }
    else	{
      CONSTANT_SCROLL_DURATION	=	(long) ((lastMovementOccurance	-	firstMovementOccurance)	*	Math.sqrt(Math.pow(speedY,2))/(600D/MAX_FPS));
    }
  }
  
  private		void adjustCameraMovingAngle()	{
    // Multiplies the smaller axis by the ratio of its change to the larger axis' change, both
    // measured against the backups.
    if(Math.sqrt(Math.pow(speedX,2))	>	Math.sqrt(Math.pow(speedY,2)))	{
      speedY = (float) (speedY/(Math.sqrt(Math.pow(speedX-backUpSpeedX,2))/Math.sqrt(Math.pow(speedY-backUpSpeedY,2))));
    }
    else	{
      speedX = (float) (speedX/(Math.sqrt(Math.pow(speedY-backUpSpeedY,2))/Math.sqrt(Math.pow(speedX-backUpSpeedX,2))));
    }
  }

  private		void overrideCameraMovementSpeeds()	{
    // Keeps the current speeds so setNewCameraMovementSpeeds can add them back in.
    backUpSpeedX	=	speedX;
    backUpSpeedY	=	speedY;
    speedY	=	0;
    speedX	=	0;
  }
  
  private	void createScoreBoardArray(){
    // Insertion sort, highest score first. Slot 0 is seeded with the first player, so an empty
    // players list throws here.
    organizedPlayers	=	new	Player[players.size()];
    organizedPlayers[0]	=	players.get(0);
    for(int i	=	1; i < players.size(); i ++){
      testIfBest(i);
    }
  }
  
  private	void testIfBest(int	i)	{
    // Puts player i before the first ranked player it strictly beats; on a tie the earlier player
    // stays ahead.
    for(int	j	=	0; j < i; j ++)	{
      if(players.get(i).getScore()	>	organizedPlayers[j].getScore())	{
	Log.d(TAG,	"Found fitting positions for pN "+i+"("+j+").");
	rearangePlayers(i,	j);
	return;
      }
    }
    organizedPlayers[i]	=	players.get(i);
  }

  private	void rearangePlayers(int	i,	int	firstLessElement)	{
    // Shifts entries one slot right to open a gap. For scores [5, 9], i=1 and j=0 give
    // organizedPlayers [9, 5].
    for(int	j	=	players.size()-1; j	>	firstLessElement; j --)	{
      organizedPlayers[j]	=	organizedPlayers[j-1];
      Log.d(TAG,	"organizedPlayers["+j+"] = organizedPlayers["+(j-1)+"];");
    }
    organizedPlayers[firstLessElement]	=	players.get(i);
    Log.d(TAG,	"organizedPlayers["+firstLessElement+"] = players.get("+i+");");
  }

  
  public	void	drawGameOverScoreBoard(){
    for(int pN =	0; pN < organizedPlayers.length; pN ++)	{
      drawPlayerScoreBoardTileAndInfo(pN);
    }
    drawScoreBoardOverLappingHeader();				//Draw the top row of the scoreboard
  }
  
  /*
   * 1. The function draws the board.
   * 2.	It draws all the scores seperately
   * 
   */
  public	void drawPlayerScoreBoardTileAndInfo(int pN)	{
    // Row pN spans (height+gap)*(pN+2) plus offset, leaving two row slots above for the header.
    // For example, height 40 and gap 4 put row 0 at 88 to 128.
    dst	=	new	Rect(0,(int)((defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(pN+2) + scoreBoardOffset), width, (int) ((defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(pN+2) + defaultScoreBoardHeight + scoreBoardOffset));
    // Colour index team*playersPerTeam + numberOnTeam; the label shows that index plus one.
    canvas.drawRect(dst,	playerColor[organizedPlayers[pN].getTeam()*playersPerTeam + organizedPlayers[pN].getNumberOnTeam()]);

    drawText("Player "+(organizedPlayers[pN].getTeam()*playersPerTeam + organizedPlayers[pN].getNumberOnTeam()+1)+": ", defaultPosX+defaultScoreBoardXPos, defaultScoreBoardTextYPosWithinTile+(defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(pN+2) + scoreBoardOffset, scoreBoardTextPaint, (double)columnSize/1.25, -1);
    // Columns are columnSize apart: label, score, income, total tower damage and level+1, each
    // passed columnSize/1.25.
    drawText(""+organizedPlayers[pN].getScore(), defaultPosX+defaultScoreBoardXPos+columnSize*1, defaultScoreBoardTextYPosWithinTile+(defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(pN+2) + scoreBoardOffset, scoreBoardTextPaint, (double)columnSize/1.25, -1);
    drawText(""+organizedPlayers[pN].getIncome(), defaultPosX+defaultScoreBoardXPos+columnSize*2, defaultScoreBoardTextYPosWithinTile+(defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(pN+2) + scoreBoardOffset, scoreBoardTextPaint, (double)columnSize/1.25, -1);
    drawText(""+organizedPlayers[pN].getTotalTowerDamage(), defaultPosX+defaultScoreBoardXPos+columnSize*3, defaultScoreBoardTextYPosWithinTile+(defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(pN+2) + scoreBoardOffset, scoreBoardTextPaint, (double)columnSize/1.25, -1);
    drawText(""+(organizedPlayers[pN].getLvl()+1), defaultPosX+defaultScoreBoardXPos+columnSize*4, defaultScoreBoardTextYPosWithinTile+(defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(pN+2) + scoreBoardOffset, scoreBoardTextPaint, (double)columnSize/1.25, -1);
  }
  
  
  public void endUpdateThread(){
	  Log.d(TAG+"|endUpdateThread","endUpdateThread reached!!!!!!!!!!!!!!");
	// Waits up to 1 s per join(1000) and stops after the first join that returns, even if it timed
	// out. Interrupted waits retry, up to 10 attempts. The reference is nulled either way.
	if(updateThread	!=	null	&&	updateThread.isAlive())	{
	  int	attempts	=	0;
	  while(true && attempts	<	10)	{
	    try	{
	      Log.d(TAG+"|endUpdateThread","attempts = "+attempts);
	    	try {
	    		Log.d(TAG+"|endUpdateThread","Were about to call join() on updateThread");
				updateThread.join(1000);
				Log.d(TAG+"|endUpdateThread","join() has now been called on updateThread");
				break;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				catch	(RuntimeException	e)	{
			        e.printStackTrace();
			      }
		      attempts++;
	    }	catch(NullPointerException	e)	{
	      e.printStackTrace();
	      break;
	    }
	  }
	  updateThread	= null;
	  Log.i(TAG+"|endUpdateThread","UpdateThread stopped, and nulled");
	}
	else	{
	  Log.i(TAG+"|endUpdateThread","UpdateThread allready stopped");
	  if(updateThread	!=	null){
	      updateThread	= null;
	    }
	}
  }
  
  public void endDrawingThread(){
	  Log.d(TAG+"|endDrawingThread","endDrawingThread reached!!!!!!!!!!!!!!");
	// Same stop sequence as endUpdateThread, applied to drawingThread.
	if(drawingThread !=	null	&&	drawingThread.isAlive())	{
	  int	attempts	=	0;
	  while(true && attempts	<	10)	{
	    try	{
	      Log.d(TAG+"|endDrawingThread","attempts = "+attempts);
	      try {
	    	  Log.d(TAG+"|endDrawingThread","Were about to call join() on drawingThread");
	    	  drawingThread.join(1000);
	    	  Log.d(TAG+"|endDrawingThread","join() has now been called on drawingThread");
	    	  break;
			}
	      catch (InterruptedException e) {
				e.printStackTrace();
			}
	      catch	(RuntimeException	e)	{
	        e.printStackTrace();
	      }
	      attempts++;
	    }	catch(NullPointerException	e)	{
	      e.printStackTrace();
	      break;
	    }
	  }
	  drawingThread = null;
	  Log.i(TAG+"|endDrawingThread", "DrawingThread stopped, and nulled");
	}
	else	{
	  Log.i(TAG+"|endDrawingThread","DrawingThread allready stopped");
	    if(drawingThread != null){
	      drawingThread = null;
	    }
	}
  }


  public void resume(boolean inGameResume) {
    Log.d(TAG, "resume");
    // isPaused is cleared only for an in-game resume. beginTime is reset because the camera timing
    // compares against it.
    isRunning = true;
    if(inGameResume)
      isPaused = false;
    drawPanel = true;
    beginTime	=	System.currentTimeMillis();
  }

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

		// The income and score pages show each player's current figure beside the player's number.
		for (int pN = 0; pN < players.size(); pN++) {
			incomePage.getTextBoxes().get(pN * 2 + 3).setText(String.format("%d", players.get(pN).getIncome()));
			scorePage.getTextBoxes().get(pN * 2 + 3).setText(String.format("%d", players.get(pN).getScore()));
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
		// The stronghold's rect on screen; the pointer is drawn only while it is out of view.
		rectF = new RectF(strongholds.get(defaultPlayer).getRectF());
		rectF.offset(camPos.x, camPos.y);
		if (!rectF.intersect(0, 0, width, (float) unitPage.getTop())) {
			setPointersCamPos();
			drawPointer(strongholdPointer);
		}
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
			camPos.x = -(int) (a.getX() * tileSize);
			camPos.y = -(int) (a.getY() * tileSize);
		}

	}

	private void drawTutorialInstuction() {
	
		canvas.drawRect(pauseBoxRect, pauseBackgroundFadePaint);

		drawTextInstruction(currentTutorialTextPaint);

		try {
			// The next button appears 20 ms per character of the next instruction after the step
			// began: a 150-character text waits 3000 ms. buttonIsClickable follows whether the
			// button was drawn.
			if (System.currentTimeMillis() > tSLastIncreasedMillis + tutorialInstructions[tutorialStep + 1].length() * 20) { 

				buttonIsClickable = true;

				canvas.drawBitmap(nextTutorialStepButton, null, nextTutorialPartRect, null); //draw only if finished showing text
			} else {
				buttonIsClickable = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Draws a single-player game screen on a SurfaceView: it wraps and sizes tutorial text, dims the
	 * screen around a highlighted stronghold and panel button with a blinking overlay, and paints
	 * towers, units and a tower pop-up with its buttons. All drawing goes through the shared `canvas`
	 * field, so it must be set before any draw method runs. Many fields (`rectF`, `xOnScreen`,
	 * `randomI`, `currentText`, `lineStrings`) are scratch state passed between methods. Call order
	 * therefore matters: the text-measuring chain relies on `currentText` left by an earlier step, and
	 * `drawExtraSelectedTowerInfo` relies on the position `drawTowers` just set.
	 */

	/**
	 * Performs one step of a search for the largest text size whose wrapped lines fit between the
	 * pause box top and the next-part button. It returns true while the caller should call it
	 * again, and false once the size is settled, the step falls below 0.00001, or an exception
	 * occurs.
	 */
	private boolean increaseTextSize(String text) {
		try {
			tS += iA;
			currentTutorialTextPaint.setTextSize(tS);
			setUpTextArrays(text, currentTutorialTextPaint);
			// Text height is taken as `tS * lines * 1.5`. For example, with top plus margin 100,
			// limit 500 and 4 lines, tS 60 with step 10 goes to 70, giving 520 > 500. tS drops
			// back to 60 (460, inside the limit), the step halves to 5, and it returns true.
			if (pauseBoxRect.top + defaultElementMargins + tS
					* lineStrings.length * 1.5 > nextTutorialPartRect.top
					- createTilesGapSize) {
				tS -= iA;
				if (pauseBoxRect.top + defaultElementMargins + tS
						* lineStrings.length * 1.5 > nextTutorialPartRect.top
						- createTilesGapSize) {
					tS -= iA;
				}
				currentTutorialTextPaint.setTextSize(tS);
				// A height within one pixel of the limit counts as a fit, but only if it still
				// holds after the text is wrapped again at the reduced size.
				if (pauseBoxRect.top + defaultElementMargins + tS
						* lineStrings.length * 1.5 > nextTutorialPartRect.top
						- createTilesGapSize - 1
						&& pauseBoxRect.top + defaultElementMargins + tS
								* lineStrings.length * 1.5 < nextTutorialPartRect.top
								- createTilesGapSize + 1) {
					setUpTextArrays(text, currentTutorialTextPaint);
					if (pauseBoxRect.top + defaultElementMargins + tS
							* lineStrings.length * 1.5 > nextTutorialPartRect.top
							- createTilesGapSize - 1
							&& pauseBoxRect.top + defaultElementMargins + tS
									* lineStrings.length * 1.5 < nextTutorialPartRect.top
									- createTilesGapSize + 1) {
						return false;
					}
				}
				iA /= 2;
				if (iA < .00001) {
					return false;
				}
				return true;
			} else if (pauseBoxRect.top + defaultElementMargins + tS
					* lineStrings.length * 1.5 == nextTutorialPartRect.top
					- createTilesGapSize) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Line baselines are spaced at 1.5 times the text size, the same spacing `increaseTextSize`
	 * uses to measure height; null entries are skipped.
	 */
	private void drawTextInstruction(Paint paint) {
		for (int lN = 0; lN < lineStrings.length; lN++) {
			if (lineStrings[lN] != null) {
				canvas.drawText(lineStrings[lN], pauseBoxRect.left
						+ defaultElementMargins, (float) (pauseBoxRect.top
						+ defaultElementMargins * 1 + paint.getTextSize() * 1.5
						* (lN + 1)), paint);
			}
		}
	}

	/**
	 * Wraps `text` into `lineStrings` at word boundaries, each line at most `allowedCharsPerLine`
	 * characters. For "ab cd ef" with 4 allowed, the lines are "ab ", "cd " and "ef".
	 */
	private void setUpTextArrays(String text, Paint paint) {
		randomI1 = 0;
		absoluteLetterN = 0;
		allowedCharsPerLine = getMaxLettersPerLine(text, pauseBoxRect.width()
				- 2 * defaultElementMargins, paint);
		// Word breaks make lines shorter than the limit, so the array is oversized by half; for 8
		// characters at 4 per line that gives 4 slots, and unused slots stay null.
		lineStrings = new String[(int) ((double) text.length()
				/ allowedCharsPerLine * 1.5 + 1)];
		int lN = 0;
		lines: while (randomI1 < text.length()) {
			lineStrings[lN] = new String();
			randomI1 = absoluteLetterN;
			for (int letterN = randomI1; letterN < randomI1
					+ allowedCharsPerLine; letterN++) {
				if (letterN >= text.length()) {
					break lines;
				}
				lineStrings[lN] += text.charAt(letterN);
				absoluteLetterN++;
				if (text.charAt(letterN) == ' ') {
					// end the line at this space if the next word does not fit
					boolean nextWordFits = false;
					// Looks for another space before the line limit; reaching the end of the text
					// also counts as the next word fitting.
					for (int charN = letterN + 1; charN < randomI1
							+ allowedCharsPerLine; charN++) {
						try {
							if (text.charAt(charN) == ' ') {
								nextWordFits = true;
								break;
							}
						} catch (IndexOutOfBoundsException e) {
							nextWordFits = true;
							break;
						}
					}
					if (!nextWordFits) {
						break;
					}
				}
			}
			lN++;
		}
		momentaryStringArray = lineStrings;
		// Trims the oversized array down to its filled lines.
		redoLineStrings(momentaryStringArray);
	}

	/**
	 * Keeps entries up to the first null or the first entry of at most one character. The result
	 * always has at least one slot, even when `sA[0]` is null.
	 */
	private void redoLineStrings(String[] sA) {
		cL = 0;
		for (short lN = 0; lN < sA.length; lN++) {
			if (sA[lN] == null || sA[lN].length() <= 1) {
				break;
			} else
				cL = lN;
		}
		lineStrings = new String[cL + 1];
		for (int lN = 0; lN < lineStrings.length; lN++) {
			lineStrings[lN] = sA[lN];
		}
	}

	/**
	 * Returns the index of the longest non-null line, measured against `lines[0]` first; on a tie
	 * the earlier index wins.
	 */
	private int getLongestLine(String lines[]) {
		cL = 0;
		for (short lN = 0; lN < lines.length; lN++) {
			if (lines[lN] != null && lines[lN].length() > lines[cL].length())
				cL = lN;
			if (lines[lN] != null)
				Log.d(TAG + "|getLongestLine",
						"lines[cL].length() = " + lines[cL].length());
		}
		return cL;
	}

	/**
	 * Java evaluates arguments left to right, so `calculateLineLengths` runs first and leaves
	 * `currentText` holding the prefix that `changePreciselyMaxLettersPerLine` then extends or
	 * shortens.
	 */
	private float getMaxLettersPerLine(String text, double allowedWidth,
			Paint paint) {
		return changePreciselyMaxLettersPerLine(text, calculateLineLengths(
				text, paint,
				getFirstAttemptOnMaxCharsPerLine(text, allowedWidth, paint)),
				getFirstAttemptOnMaxCharsPerLine(text, allowedWidth, paint),
				allowedWidth, paint);
	}

	/**
	 * Divides the width by the average character width. For example, 300 px of room and a
	 * 20-character text 400 px wide give 300 / 20 = 15 characters.
	 */
	private double getFirstAttemptOnMaxCharsPerLine(String text,
			double allowedWidth, Paint paint) {
		return allowedWidth / (getTotalTextWidth(text, paint) / text.length());
	}

	private String charsToString(char chars[]) {
		randomS = new String();
		for (int cN = 0; cN < chars.length; cN++) {
			randomS += chars[cN];
		}
		return randomS;
	}

	/**
	 * Builds the first `ceil(allowedCharsPerLine)` characters into `currentText` and returns their
	 * pixel width.
	 */
	private double calculateLineLengths(String text, Paint paint,
			double allowedCharsPerLine) {
		currentText = new String();
		for (int letterN = 0; letterN < allowedCharsPerLine; letterN++) {
			// When the text is shorter than the estimate, this returns the character count rather
			// than a measured width, and `currentText` holds the whole text.
			if (letterN >= text.length()) {
				return text.length();
			}
			currentText += text.charAt(letterN);
		}
		return getTotalTextWidth(currentText, paint);
	}

	/**
	 * Starts from the measured prefix in `currentText` and adjusts it one character at a time
	 * until it just fits `allowedWidth`. If it is exactly equal, the suggested count is returned
	 * unchanged.
	 */
	private float changePreciselyMaxLettersPerLine(String backUpText,
			double suggestedLineWidth, double suggestedAmountOfCharsPerLine,
			double allowedWidth, Paint paint) {
		randomD = suggestedLineWidth;
		// Appends characters until the width exceeds the limit, then reports one fewer. For
		// example, 15 characters at 290 px become 16 at 310 px > 300, which returns 15.
		if (randomD < allowedWidth) {
			while (true) {
				if (randomD > allowedWidth) {
					break;
				}
				try {
					currentText += backUpText.charAt(currentText.length());
				} catch (Exception e) {
					return currentText.length();
				}
				randomD = getTotalTextWidth(currentText, paint);
			}
			return currentText.length() - 1;
		} else if (randomD > allowedWidth) {
			// Removes the last character until the width fits, then reports the fitting length.
			while (true) {
				if (randomD <= allowedWidth) {
					break;
				}
				currentText = charsToString(stringToChars(currentText, 1));
				randomD = getTotalTextWidth(currentText, paint);
			}
			return currentText.length();
		}
		return (float) suggestedAmountOfCharsPerLine;
	}

	/**
	 * Copies all but the last `subtractChars` characters; a string shorter than that count makes a
	 * negative array size.
	 */
	private char[] stringToChars(String str, int subtractChars) {
		momentaryChar = new char[str.length() - subtractChars];
		for (int cN = 0; cN < str.length() - subtractChars; cN++) {
			momentaryChar[cN] = str.charAt(cN);
		}
		return momentaryChar;
	}

	/**
	 * Dims the whole canvas, then redraws the default player's stronghold and panel button 2 on
	 * top, each followed by the blinking overlay.
	 */
	private void lightUpSAndSButton() {
		s = strongholds.get(defaultPlayer);
		tileX = s.getX();
		tileY = s.getY();
		canvas.drawPaint(tutorialNotInterestingPaint);
		// A 3-by-3 tile square centred on the stronghold tile, running from `tileX - 1` to `tileX
		// + 2`.
		rectF = new RectF((tileX - 1) * tileSize - camTilePos.x,
				(tileY - 1) * tileSize - camTilePos.y, (tileX - 1) * tileSize
						- camTilePos.x + tileSize * 3, (tileY - 1) * tileSize
						- camTilePos.y + tileSize * 3);
		canvas.drawRect(rectF, playerColor[defaultPlayer]);
		lightUp(rectF, strongholdBitmap[strongholds.get(defaultPlayer)
				.getLvl()], defaultPlayer);
		rectF = new RectF((int) panelRect[2].left, (int) panelRect[2].top,
				(int) (panelRect[2].right), (int) (panelRect[2].bottom));
		lightUp(rectF, panelBitmap[2], defaultPlayer);
	}

	private void lightUp(Rect src, Bitmap bitmap, int pN) {
		canvas.drawBitmap(bitmap, null, src, null);
		drawBlinkingOverlay();
	}

	private void lightUp(RectF src, Bitmap bitmap, int pN) {
		canvas.drawBitmap(bitmap, null, src, null);
		drawBlinkingOverlay();
	}

	/**
	 * The overlay always fills the `dst` field rectangle, not the rectangle just drawn into.
	 */
	private void drawBlinkingOverlay() {
		changeOverlayAlpha();
		canvas.drawRect(dst, blinkingPaint);
	}

	/**
	 * Finds the current blink cycle by scanning cycle indexes until one ends after the current
	 * absolute frame. It then sets the overlay alpha by quarter: full dim, fade out, clear, fade
	 * back in.
	 */
	private void changeOverlayAlpha() {
		for (int tSC = 0; true; tSC++) {
			if (tSLastIncreasedAbsoluteFrameCount + (tSC + 1)
					* buttonsFullBlinkTime > secondCounter * 30L
					+ frameCounter) {
				buttonsPartBlinkingDuration = buttonsFullBlinkTime / 4;
				if (getCurrentBlinkingButtonAlpha(tSC) < buttonsPartBlinkingDuration) {
					blinkingPaint.setColor(Color.argb(tutorialNotInterestingPaint.getAlpha(),
							45, 45, 45));
				} else if (getCurrentBlinkingButtonAlpha(tSC) < buttonsPartBlinkingDuration * 2) {
					// Linear fade from full to zero. For example, with dim alpha 180 at frame 33
					// of the cycle, (22 - 11) * 180 / 22 = 90.
					blinkingPaint
							.setColor(Color.argb(
									(int) Math.round((buttonsPartBlinkingDuration - (getCurrentBlinkingButtonAlpha(tSC) - buttonsPartBlinkingDuration))
											* tutorialNotInterestingPaint.getAlpha() / buttonsPartBlinkingDuration * 1),
									45, 45, 45));
				} else if (getCurrentBlinkingButtonAlpha(tSC) < buttonsPartBlinkingDuration * 3) {
					blinkingPaint.setColor(Color.argb(0, 45, 45, 45));
				} else {
					// Rises from zero back toward the dim alpha over the last quarter and the two
					// leftover frames of the 90-frame cycle.
					blinkingPaint
							.setColor(Color.argb(
									(int) Math.round((double) tutorialNotInterestingPaint.getAlpha()
											- ((buttonsPartBlinkingDuration - (getCurrentBlinkingButtonAlpha(tSC) - buttonsPartBlinkingDuration * 3))
													* tutorialNotInterestingPaint.getAlpha()) / buttonsPartBlinkingDuration * 1),
									45, 45, 45));
				}
				break;
			}
		}
	}

	/**
	 * Returns the number of frames elapsed since the start of cycle `tSC`, not an alpha value.
	 */
	private double getCurrentBlinkingButtonAlpha(int tSC) {
		return secondCounter * 30L + frameCounter
				- (tSLastIncreasedAbsoluteFrameCount + buttonsFullBlinkTime
						* tSC);
	}

	/**
	 * Draws each tower one tile in size, shifted by `camPos`, then its military title. A null
	 * pointer anywhere stops the loop and calls `tryToLoadTriLevelBitmap4and5`.
	 */
	private void drawTowers() {
		try {
			towers = gtwd.getTowers();
			for (short tN = 0; tN < towers.size(); tN++) {
				t = towers.get(tN);
				xOnScreen = towers.get(tN).getRectF().left + camPos.x;
				yOnScreen = towers.get(tN).getRectF().top + camPos.y;
				rectF = new RectF(xOnScreen, yOnScreen, xOnScreen + tileSize,
						yOnScreen + tileSize);
				// `sqrt(pow(x, 2))` is `|x|`, so the range is shown only when the pop-up's object
				// width is nearer to one tile than to three tiles, both divided by `scaleFactor`.
				if (selected == tN
						&& pUP != null
						&& Math.sqrt(Math.pow(pUP.getObjectRect().width() - (tileSize)
								/ scaleFactor, 2)) < Math.sqrt(Math.pow(pUP
								.getObjectRect().width()
								- (tileSize * 3) / scaleFactor, 2))) {
					drawExtraSelectedTowerInfo();
				}
				if (t.getType() == 0) {
					drawMapTile(new Image(
							towerBitmap[t.getTranslatedLvl()], rectF), rectF,
							playerColor[towers.get(tN).getBelongsToPlayer()],
							mainDrawArea, nonAllowedArea, t.getRotateDegrees());
				} else {
					// Types other than 0 use bitmaps placed after the first half of `towerBitmap`,
					// offset by `towersRange[0].length / 2`.
					drawMapTile(new Image(towerBitmap[towersRange[0].length / 2
							+ t.getType() - 1], rectF), rectF,
							playerColor[towers.get(tN).getBelongsToPlayer()],
							mainDrawArea, nonAllowedArea, t.getRotateDegrees());
				}
				drawMilitaryTitle(t, null, rectF);
			}
			return;
		} catch (NullPointerException e) {
			e.printStackTrace();
			tryToLoadTriLevelBitmap4and5();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the `xOnScreen`, `yOnScreen` and `rectF` just set by `drawTowers`, but takes range from
	 * the `towersType` and `towersLvl` fields, not from the tower itself. The radius is range
	 * tiles plus half a tile.
	 */
	private void drawExtraSelectedTowerInfo() {
		try {
			canvas.drawCircle(xOnScreen + (tileSize / 2),
					yOnScreen + (tileSize / 2), towersRange[towersType][towersLvl]
							* tileSize + (tileSize / 2), placingTowerRangePaint);
			canvas.drawRect(rectF, placingTowerCurrentTilePaint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Event numbers tie buttons to the pressed state: 10 is upgrade, 11 is sell, and 12 upward are
	 * the extra buttons.
	 */
	private void drawPopUpPanel() {
		try {
			if (pUP != null) {
				// `randomBool` (grey out) is refreshed for upgradable and tri-choice pop-ups.
				if (pUP.getUpgradable() || pUP.getTriChoice()) {
					if (!testIfUpgradeable()) {
						randomBool = true;
					} else {
						randomBool = false;
					}
				}
				if (pUP.getSellable()) {
					drawPopUpButton(pUP.getSellButton(),
							pUP.getSTBackground(), pUP.getTexts()[1],
							11, false);
					if (pUP.getTriChoice()) {
						for (int eBN = 0; eBN < pUP.getExtraButtons().length; eBN++) {
							drawPopUpButton(pUP.getExtraButtons()[eBN],
									pUP.getETsBackground()[eBN],
									pUP.getTexts()[0], eBN + 12,
									randomBool);
						}
					}
				}
				if (pUP.getUpgradable()) {
					drawPopUpButton(pUP.getUpgradeButton(),
							pUP.getUTBackground(), pUP.getTexts()[0],
							10, randomBool);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawGreyOutCircle(RectF circleRect) {
		canvas.drawCircle(circleRect.centerX(), circleRect.centerY(),
				circleRect.width() / 2, unclickableButtonOverlay);
	}

	/**
	 * Layers base bitmap, button image, pressed or normal overlay, optional grey circle, then text
	 * backgrounds. The label is centred on background 1, so at least two backgrounds are needed.
	 */
	private void drawPopUpButton(CustomButton button, Image textBackground[],
			String text, int requestedEvent, boolean greyOutButton) {
		canvas.drawBitmap(pUP.getButtonBitmap(0), null, button.getImage()
				.getRectF(), null);
		drawImage(button.getImage());
		if (pendingEventNr == requestedEvent) {
			canvas.drawBitmap(popUpPPressedBMapOverlay, null, button.getImage()
					.getRectF(), null);
		} else {
			canvas.drawBitmap(popUpPNormalBMapOverlay, null, button.getImage()
					.getRectF(), null);
		}
		if (greyOutButton) {
			drawGreyOutCircle(button.getImage().getRectF());
		}
		for (short tBN = 0; tBN < textBackground.length; tBN++) {
			drawImage(textBackground[tBN]);
		}
		// Moving the baseline down by size / 3.125 roughly centres the text vertically; at size 25
		// that is 8 px.
		canvas.drawText(text, textBackground[1].getRectF().centerX(),
				textBackground[1].getRectF().centerY()
						+ pUP.getPaint().getTextSize() / 3.125f, pUP.getPaint());
	}

	private void drawMilitaryTitle(Tower t, Rect src, RectF dst) {
		try {
			if (t.getType() == 0) {
				// Integer division. For example, level 3 with translated level 1 gives (3 + 1) / 2
				// - 1 = 1.
				randomI = (t.getLvl() + 1) / 2 - t.getTranslatedLvl();
			} else {
				randomI = t.getLvl();
			}
			canvas.drawBitmap(militaryTitles[randomI], src, dst, null);
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e(TAG + "|drawMilitaryTitle",
					"ArrayIndexOutOfBoundsException in method. randomI = "
							+ randomI);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An index out of range stops drawing the remaining units. A null pointer calls
	 * `tryToLoadTriLevelBitmap4and5` and moves on to the next unit.
	 */
	private void drawUnits() {
		units = gtwd.getUnits();
		for (short uN = 0; uN < units.size(); uN++) {
			try {
				u = units.get(uN);
				xOnScreen = u.getRectF().left + camPos.x;
				yOnScreen = u.getRectF().top + camPos.y;
				// Unit levels start at 1, while bitmap rows start at 0.
				currentLvl = u.getLvl() - 1;
				startFrame = u.startFrame;
				helpFrames = 0;
				// Frames elapsed since the unit's own start frame, wrapped by `MAX_FPS`. For
				// example, with `MAX_FPS` 30, frameCounter 3 and startFrame 10, this gives 23.
				if (frameCounter >= startFrame) {
					randomI = frameCounter - startFrame + helpFrames;
				} else {
					randomI = (frameCounter - startFrame + helpFrames)
							+ MAX_FPS;
				}
				if (frameCounter < startFrame) {
					helpFrames = 30;
				}
				// Each bitmap lasts 5 frames. Attacking frames use indexes from `randomI / 5`, and
				// moving frames sit 30 frames later, so 23 gives index 4 attacking or 10 moving.
				if (u.isAttacking) {
					drawMapTile(
							new Image(unitBitmap[currentLvl][randomI / 5],
									new RectF(xOnScreen, yOnScreen, xOnScreen
											+ tileSize, yOnScreen + tileSize)),
							null, null, mainDrawArea, nonAllowedArea, 0);
				} else {
					drawMapTile(
							new Image(unitBitmap[currentLvl][(randomI + 30) / 5],
									new RectF(xOnScreen, yOnScreen, xOnScreen
											+ tileSize, yOnScreen + tileSize)),
							null, null, mainDrawArea, nonAllowedArea,
							getRotationAmount(u));
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				break;
			} catch (NullPointerException e) {
				tryToLoadTriLevelBitmap4and5();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Reads the field `u`, not the parameter. It returns true once the unit is at or past its
	 * route's end, or when the next route tile has the same x as the current one.
	 */
	private boolean getNormalUnitRotation(Unit u2) {
		if (u.getTilesTraveled() >= unitRoutes[u.getTeam()][u
				.getSelectedRoute()].getLength()
				|| unitRoutes[u.getTeam()][u.getSelectedRoute()].getX(u
						.getTilesTraveled()) == unitRoutes[u.getTeam()][u
						.getSelectedRoute()].getX((short) (u
						.getTilesTraveled() + 1))) {
			return true;
		} else {
			return false;
		}
	}

	private void drawNormalUnitBitmapRotation(Bitmap bitmap, Rect src, Rect dst) {
		canvas.drawBitmap(bitmap, src, dst, null);
	}

	/**
	 * Turns the step from the unit's last position to its next into degrees via
	 * `getRotationVariables`.
	 */
	private float getRotationAmount(Unit u2) {
		return getRotationVariables(u2.getLastPos().x, u2.getLastPos().y, u2
				.getNextPos().x, u2.getNextPos().y);
	}

	/**
	 * Canvas y grows downward, so moving down is 0, right is -90, left is 90 and up is 180, with
	 * diagonals in 45-degree steps; no movement gives 0. For example, (2,3) to (3,3) gives -90.
	 */
	private int getRotationVariables(double lastX, double lastY,
			double newTileX, double newTileY) {
		if (newTileX == lastX && newTileY > lastY) {
			return 0;
		} else if (newTileX > lastX && newTileY > lastY) {
			return -45;
		} else if (newTileX > lastX && newTileY == lastY) {
			return -90;
		} else if (newTileX > lastX && newTileY < lastY) {
			return -135;
		} else if (newTileX < lastX && newTileY > lastY) {
			return 45;
		} else if (newTileX < lastX && newTileY == lastY) {
			return 90;
		} else if (newTileX < lastX && newTileY < lastY) {
			return 135;
		} else if (newTileX == lastX && newTileY < lastY) {
			return 180;
		} else {
			return 0;
		}
	}

	/*
	 * Draws the single-player game view onto the canvas of a SurfaceView: map tiles from the
	 * levelLayout grid, the strongholds, the overlay of buildable tiles and a tower being dragged into
	 * place. World positions become screen positions by adding the camera offset camPos, and the
	 * results go into the shared fields xOnScreen, yOnScreen and rectF, which later helpers read. So
	 * drawExtraSelectedStrongholdInfo only works right after drawStrongholds has set them. The
	 * clipping helpers fill the shared src and dst rects for drawing a bitmap partly or fully.
	 * Building permissions come from the level read by levelRead and are shared with gtwd.
	 */
	
	/**
	 * Each stronghold covers 3x3 tiles. It is filled with its player's colour and then overlaid
	 * with the bitmap for its level. Stronghold i is paired with players.get(i), and dead players'
	 * strongholds are skipped.
	 */
	private void drawStrongholds() {
		strongholds = gtwd.getStrongholds();
		for (short i = 0; i < strongholds.size(); i++) {
			if (players.get(i).getAlive()) {
				try {
					xOnScreen = strongholds.get(i).getRectF().left + camPos.x;
					yOnScreen = strongholds.get(i).getRectF().top + camPos.y;
					rectF = new RectF(xOnScreen, yOnScreen, xOnScreen + tileSize * 3, yOnScreen + tileSize * 3);

					canvas.drawRect(rectF, playerColor[i]);

					// Draw the selected stronghold
					if (selected == i && pUP != null) {
						// The sqrt of a square is an absolute difference, so the extra info is
						// drawn only when the popup object's width is nearer three tiles than one
						// tile. Example: with tileSize 32, scaleFactor 1 and width 90, |90-96| = 6
						// is less than |90-32| = 58.
						if (Math.sqrt(Math.pow(pUP.getObjectRect().width() - tileSize * 3 / scaleFactor, 2)) < Math.sqrt(Math
								.pow(pUP.getObjectRect().width() - tileSize / scaleFactor, 2)) && strongholdCanAttack)
							drawExtraSelectedStrongholdInfo();
					}
					
					// Drawn after the colour fill so the bitmap lies on top of it; a rotation of 0
					// means no rotation.
					drawMapTile(new Image(strongholdBitmap[strongholds.get(i).getLvl()], rectF), rectF, playerColor[i],
							mainDrawArea, nonAllowedArea, 0);
				} catch (NullPointerException e) {
					e.printStackTrace();
					// A null reference here leads to a call of tryToLoadTriLevelBitmap4and5, and
					// drawing goes on with the next stronghold.
					tryToLoadTriLevelBitmap4and5();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the xOnScreen, yOnScreen and rectF just set for the selected stronghold. The radius
	 * adds 1.5 tiles to range times tileSize, so the range counts from the edge of the 3x3 block.
	 * Example: range 2 and tileSize 32 give 64 + 48 = 112 px.
	 */
	private void drawExtraSelectedStrongholdInfo() {
		try {
			canvas.drawCircle(xOnScreen + tileSize * 1.5F, yOnScreen + tileSize * 1.5F, strongholds.get(selected).getRange()
					* tileSize + tileSize * 1.5F, placingTowerRangePaint);
			canvas.drawRect(rectF, placingTowerCurrentTilePaint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the rows downward from camTilePos.y with no fixed end, drawing allowedWidth + randomI
	 * columns per row. It returns when drawMapTile reports a tile below the screen, or when a row
	 * lies outside the grid and y has passed height / minSize * 2.
	 */
	private void drawMap() throws Exception {
		int y = camTilePos.y;
		while (true) {
			try {
				// A column past the grid's edge, or a neighbour lookup in findRoadType past it,
				// throws and ends the row early through the catch.
				for (int x = camTilePos.x; x < camTilePos.x + allowedWidth + randomI; x++) {
					xOnScreen = x * tileSize + camPos.x;
					yOnScreen = y * tileSize + camPos.y;

					// Stop once a tile lies below the screen
					if (levelLayout[y][x] == 2 || levelLayout[y][x] == 8) {
						if (drawMapTile(new Image(mapBitmap[findRoadType(y, x)], new RectF(xOnScreen, yOnScreen, xOnScreen
								+ tileSize, yOnScreen + tileSize)), null, null, mainDrawArea, nonAllowedArea, 0))
							return;
					} else if (levelLayout[y][x] >= 10) {
						if (drawMapTile(new Image(mapBitmap[levelLayout[y][x] + 21], new RectF(xOnScreen, yOnScreen, xOnScreen
								+ tileSize, yOnScreen + tileSize)), null, null, mainDrawArea, nonAllowedArea, 0))
							return;
					} else {
						if (drawMapTile(new Image(mapBitmap[levelLayout[y][x] + 14], new RectF(xOnScreen, yOnScreen, xOnScreen
								+ tileSize, yOnScreen + tileSize)), null, null, mainDrawArea, nonAllowedArea, 0))
							return;
					}

					 // The overlay is drawn after the tile so it tints it.
					 drawBuildableColor(y, x, new RectF(xOnScreen, yOnScreen, xOnScreen + tileSize, yOnScreen + tileSize));
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				// Outside the map: go on with the next row until it is far enough below the screen
				if (y > height / minSize * 2)
					return;
			}
			y++;
		}
	}

	/**
	 * Returns true only when the tile lies below the screen; otherwise it draws and returns false.
	 * Because && binds tighter than ||, the below-screen test runs when neither bRect nor bPaint
	 * is given, or when bRect's top is below height. true then follows when pic is null or its top
	 * is also below height.
	 */
	private boolean drawMapTile(Image pic, RectF bRect, Paint bPaint, RectF allowedArea, RectF nonAllowedArea, double rAmount) {
		try {
			if (bRect == null && bPaint == null || bRect.top > height)
				if (pic == null || pic.getRectF().top > height)
					return true;

			if (bRect != null && bPaint != null)
				canvas.drawRect(bRect, bPaint);

			if (pic != null) {
				if (rAmount == 0) {
					drawImage(pic);
				} else {
					drawRotatedImage(pic, rAmount);
				}
			}
		} catch (Exception e) {
			// Drawing errors are printed, and false is returned so the caller keeps going.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Degrees around the image's centre. save and restore keep the rotation from reaching later
	 * draws.
	 */
	private void drawRotatedImage(Image pic, double rAmount) {
		canvas.save();
		canvas.rotate((float) rAmount, pic.getRectF().centerX(), pic.getRectF().centerY());
		drawImage(pic);
		canvas.restore();
	}

	/**
	 * A full draw needs the rect inside allowedArea and either wholly right of nonAllowedArea or
	 * wholly above it. Anything else is clipped. Returns true only when the clipping finds nothing
	 * to draw.
	 */
	private boolean testForAmountOfDrawing(RectF requestedArea, RectF allowedArea, RectF nonAllowedArea, Bitmap bitmap) {
		boolean didNotDraw = false;
		// Complete draw
		if (requestedArea.left >= allowedArea.left && requestedArea.top >= allowedArea.top
				&& requestedArea.right <= allowedArea.right && requestedArea.bottom <= allowedArea.bottom
				&& (requestedArea.left >= nonAllowedArea.right || requestedArea.bottom <= nonAllowedArea.top)) {
			setUpFullDrawRects(requestedArea);
		} else {
			didNotDraw = setUpPartlyDrawRects(requestedArea, allowedArea, nonAllowedArea, bitmap);
		}

		return didNotDraw;
	}

	private void setUpFullDrawRects(RectF requestedArea) {
		src = null;
		// Coordinates are truncated to int.
		dst = new Rect((int) requestedArea.left, (int) requestedArea.top, (int) requestedArea.right, (int) requestedArea.bottom);
	}

	/**
	 * dst is first clamped to allowedArea. A non-empty nonAllowedArea is then cut out: dst is
	 * moved to its right edge if dst starts left of it at or below its top, else dst's bottom is
	 * pulled up to its top. A rect whose top is below allowedArea's bottom is reported as not
	 * drawn.
	 */
	private boolean setUpPartlyDrawRects(RectF requestedArea, RectF allowedArea, RectF nonAllowedArea, Bitmap bitmap) {
		boolean didNotDraw = false;
		if (requestedArea.top > allowedArea.bottom) {
			didNotDraw = true;
		} else {
			dst = new Rect((int) requestedArea.left, (int) requestedArea.top, (int) requestedArea.right,
					(int) requestedArea.bottom);

			// Cutting off the edges (allowed area)
			if (dst.left < allowedArea.left)
				dst.left = (int) allowedArea.left;
			if (dst.top < allowedArea.top)
				dst.top = (int) allowedArea.top;
			if (dst.right > allowedArea.right)
				dst.right = (int) allowedArea.right;
			if (dst.bottom > allowedArea.bottom)
				dst.bottom = (int) allowedArea.bottom;

			// Cutting off the edges (non allowed size)
			if (!nonAllowedArea.isEmpty()) {
				if (dst.left < nonAllowedArea.right && dst.top >= nonAllowedArea.top)
					dst.left = (int) nonAllowedArea.right;
				else if (dst.bottom > nonAllowedArea.top)
					dst.bottom = (int) nonAllowedArea.top;
			}

			// src keeps the bitmap's right part and top part in the proportion of dst to the
			// requested size. Example: a 64 px wide bitmap, a 32 px request and a 16 px dst give a
			// src left of 64 - 64*16/32 = 32, the right half.
			if (bitmap != null)
				src = new Rect((int) (bitmap.getWidth() - (bitmap.getWidth() * 1.0) * dst.width() / requestedArea.width()), 0,
						bitmap.getWidth(), (int) ((bitmap.getHeight() * 1.0) * dst.height() / requestedArea.height()));
		}
		return didNotDraw;
	}

	private void drawBuildableColor(int y, int x, RectF rectF) {
		// Forbidden tiles get a red tint with alpha 150, allowed tiles a green one with alpha 100,
		// and an allowed tile sets anyBuildablePositions.
		if (pendingEventNr == 107) { // Show where the player can/could build
			if (!isPlayerAllowedToBuildHere[players.get(defaultPlayer).getTeam()][players.get(defaultPlayer).getNumberOnTeam()][y][x]) {
				isPlayerAllowedPaint.setColor(Color.argb(150, 255, 0, 0));
			} else {
				isPlayerAllowedPaint.setColor(Color.argb(100, 0, 255, 0));
				anyBuildablePositions = true;
			}

			canvas.drawRect(rectF, isPlayerAllowedPaint);
			// Until an allowed tile has been seen, the whole grid is scanned. Since the scan
			// returns true either way, it runs only while nothing buildable has been found.
			if (!anyBuildablePositions) 
				anyBuildablePositions = testIfBuildableAreasNeedsReset();
		}
	}

	// Resets the buildable areas when the player has no buildable position left
	private boolean testIfBuildableAreasNeedsReset() {
		// Stops at the first allowed cell; the reset runs only when the player's whole grid is
		// forbidden.
		for (int yN = 0; yN < levelLayout.length; yN++)
			for (int xN = 0; xN < levelLayout[0].length; xN++) 
				if (isPlayerAllowedToBuildHere[players.get(defaultPlayer).getTeam()][players.get(defaultPlayer).getNumberOnTeam()][yN][xN])
					return true;

		resetBuildableAreas();
		return true;
	}

	private void resetBuildableAreas() {
		// Needs at least five streams in inStream. The areas are copied into gtwd before
		// removeUselessRoutes runs.
		levelRead.initialize(inStream[0], inStream[1], inStream[2], inStream[3], inStream[4]);
		gtwd.isPlayerAllowedToBuildHere = levelRead.getPlayerAllowedAreas();
		gtwd.removeUselessRoutes();
		Log.e(TAG + "|resetBuildableAreas", "We just had to reset the buildable areas!");
	}

	/**
	 * Picks the index of the road tile at (y, x) from its neighbouring tiles; 0 when no pattern matches.
	 */
	private byte findRoadType(int y, int x) {
		// The checks run in order and the first match wins, with 0 for no match. Example: road to
		// the left and right but not above or below gives 2. Neighbours are read as far as x±2 and
		// y±1, so tiles at the grid's edge throw.
		byte type = 0;

		// Type 14 is tested first because its pattern also meets the four-way test below that
		// gives 0.
		if (levelLayout[y][x] == 2) { // Normal road
			if (levelLayout[y - 1][x] == 2 && levelLayout[y + 1][x] == 2 && levelLayout[y][x - 1] == 2
					&& levelLayout[y][x + 1] == 2
					&& levelLayout[y - 1][x - 1] != 2 && levelLayout[y + 1][x - 1] != 2 && levelLayout[y + 1][x - 2] == 2
					&& levelLayout[y - 1][x + 1] != 2 && levelLayout[y + 1][x + 1] != 2 && levelLayout[y + 1][x + 2] == 2) {
				type = 14;
			} else if (levelLayout[y - 1][x] == 2 && levelLayout[y + 1][x] == 2 && levelLayout[y][x - 1] == 2
					&& levelLayout[y][x + 1] == 2) {
				type = 0;
			} else if (levelLayout[y - 1][x] != 2 && levelLayout[y + 1][x] != 2 && levelLayout[y][x - 1] == 2
					&& levelLayout[y][x + 1] == 2 &&
					(levelLayout[y - 1][x - 1] != 2 || levelLayout[y + 1][x + 1] != 2)) {
				type = 2;
			} else if (levelLayout[y - 1][x] == 2 && levelLayout[y + 1][x] != 2 && levelLayout[y][x - 1] == 2
					&& levelLayout[y][x + 1] != 2 &&
					(levelLayout[y - 1][x - 1] != 2 || levelLayout[y + 1][x + 1] != 2)) {
				type = 3;
			} else if (levelLayout[y - 1][x] == 2 && levelLayout[y + 1][x] != 2 && levelLayout[y][x - 1] != 2
					&& levelLayout[y][x + 1] == 2 &&
					(levelLayout[y - 1][x - 1] != 2 || levelLayout[y + 1][x + 1] != 2)) {
				type = 4;
			} else if (levelLayout[y - 1][x] != 2 && levelLayout[y + 1][x] == 2 && levelLayout[y][x - 1] == 2
					&& levelLayout[y][x + 1] != 2 &&
					(levelLayout[y - 1][x - 1] != 2 || levelLayout[y + 1][x + 1] != 2)) {
				type = 5;
			} else if (levelLayout[y - 1][x] != 2 && levelLayout[y + 1][x] == 2 && levelLayout[y][x - 1] != 2
					&& levelLayout[y][x + 1] == 2 &&
					(levelLayout[y - 1][x - 1] != 2 || levelLayout[y + 1][x + 1] != 2)) {
				type = 6;
			} else if (levelLayout[y - 1][x + 1] != 2 && levelLayout[y + 1][x - 1] != 2 && levelLayout[y - 1][x - 1] == 2
					&& levelLayout[y + 1][x + 1] == 2
					&& levelLayout[y + 1][x] != 2 && levelLayout[y - 1][x] != 2) {
				// Diagonally from left to right
				type = 7;
			} else if (levelLayout[y][x - 1] == 2 && levelLayout[y + 1][x + 1] == 2 && levelLayout[y - 1][x - 1] == 2
					&& levelLayout[y][x + 1] != 2
					&& levelLayout[y + 1][x] != 2 && levelLayout[y - 1][x] != 2) {
				type = 7;
			} else if (levelLayout[y - 1][x + 1] == 2 && levelLayout[y + 1][x - 1] == 2 && levelLayout[y - 1][x - 1] != 2
					&& levelLayout[y + 1][x + 1] != 2
					&& levelLayout[y + 1][x] != 2 && levelLayout[y - 1][x] != 2) {
				// Diagonally from right to left
				type = 8;
			} else if (levelLayout[y][x + 1] == 2 && levelLayout[y + 1][x - 1] == 2 && levelLayout[y - 1][x + 1] == 2
					&& levelLayout[y][x - 1] != 2
					&& levelLayout[y + 1][x] != 2 && levelLayout[y - 1][x] != 2) {
				type = 8;
			} else if (levelLayout[y - 1][x - 1] == 2 && levelLayout[y + 1][x] == 2 && levelLayout[y - 1][x + 1] != 2
					&& levelLayout[y - 1][x] != 2
					&& levelLayout[y + 1][x + 1] != 2 && levelLayout[y - 1][x] != 2) {
				type = 9;
			} else if (levelLayout[y - 1][x + 1] == 2 && levelLayout[y + 1][x] == 2 && levelLayout[y - 1][x - 1] != 2
					&& levelLayout[y - 1][x] != 2
					&& levelLayout[y + 1][x - 1] != 2 && levelLayout[y - 1][x] != 2) {
				type = 10;
			} else if (levelLayout[y + 1][x + 1] != 2 && levelLayout[y - 1][x - 1] != 2 && levelLayout[y + 1][x - 1] == 2
					&& levelLayout[y - 1][x] == 2
					&& levelLayout[y - 1][x + 1] != 2 && levelLayout[y + 1][x] != 2) {
				type = 11;
			} else if (levelLayout[y - 1][x] == 2 && levelLayout[y + 1][x + 1] == 2 && levelLayout[y - 1][x - 1] != 2
					&& levelLayout[y + 1][x] != 2
					&& levelLayout[y + 1][x - 1] != 2 && levelLayout[y - 1][x + 1] != 2) {
				type = 12;
			} else if (levelLayout[y + 1][x] == 2 && levelLayout[y - 1][x] == 2 && levelLayout[y + 1][x + 1] == 2
					&& levelLayout[y + 1][x - 1] == 2
					&& levelLayout[y][x - 1] == 4 && levelLayout[y][x + 1] == 7) {
				type = 13;
			} else if (levelLayout[y - 1][x] == 2 && levelLayout[y + 1][x] == 2 && levelLayout[y][x - 1] != 2
					&& levelLayout[y][x + 1] != 2 &&
					(levelLayout[y - 1][x - 1] != 2 || levelLayout[y + 1][x - 1] != 2)) {
				type = 1;
			}
		} else if (levelLayout[y][x] == 8) { // Trilevel road
			if (levelLayout[y - 1][x] != 8 && levelLayout[y + 1][x] == 8 && levelLayout[y][x - 1] != 8
					&& levelLayout[y][x + 1] == 8)
				type = 22;
			else if (levelLayout[y - 1][x] != 8 && levelLayout[y + 1][x] == 8 && levelLayout[y][x - 1] == 8
					&& levelLayout[y][x + 1] == 8)
				type = 23;
			else if (levelLayout[y - 1][x] != 8 && levelLayout[y + 1][x] == 8 && levelLayout[y][x - 1] == 8
					&& levelLayout[y][x + 1] != 8)
				type = 24;
			else if (levelLayout[y - 1][x] == 8 && levelLayout[y + 1][x] == 8 && levelLayout[y][x - 1] != 8
					&& levelLayout[y][x + 1] == 8)
				type = 25;
			else if (levelLayout[y - 1][x] == 8 && levelLayout[y + 1][x] == 8 && levelLayout[y][x - 1] == 8
					&& levelLayout[y][x + 1] == 8)
				type = 26;
			else if (levelLayout[y - 1][x] == 8 && levelLayout[y + 1][x] == 8 && levelLayout[y][x - 1] == 8
					&& levelLayout[y][x + 1] != 8)
				type = 27;
			else if (levelLayout[y - 1][x] == 8 && levelLayout[y + 1][x] != 8 && levelLayout[y][x - 1] != 8
					&& levelLayout[y][x + 1] == 8)
				type = 28;
			else if (levelLayout[y - 1][x] == 8 && levelLayout[y + 1][x] != 8 && levelLayout[y][x - 1] == 8
					&& levelLayout[y][x + 1] == 8)
				type = 29;
			else if (levelLayout[y - 1][x] == 8 && levelLayout[y + 1][x] != 8 && levelLayout[y][x - 1] == 8
					&& levelLayout[y][x + 1] != 8)
				type = 30;
			
		}

		return type;
	}

	private void drawMovingTower() {
		try {
			// The tower sits half a tile left of the touch and 1.5 tiles above it. The range
			// circle is grey where building is allowed and red otherwise, with radius
			// towersRange[type][level] tiles.
			if (pendingEventNr == 107) {
				xOnScreen = events.get(currentEN).getX() - tileSize / 2;
				yOnScreen = events.get(currentEN).getY() - tileSize * 1.5F;

				if (testIfAllowedToBuildHere())
					placingTowerRangePaint.setColor(Color.argb(150, 100, 100, 100));
				else
					placingTowerRangePaint.setColor(Color.argb(150, 255, 0, 0));

				canvas.drawCircle(xOnScreen + tileSize / 2, yOnScreen + tileSize / 2, towersRange[towersType][towersLvl] * tileSize,
						placingTowerRangePaint);
				dragObjectRect = new RectF(xOnScreen, yOnScreen, xOnScreen + tileSize, yOnScreen + tileSize);
				canvas.drawRect(dragObjectRect, placingTowerCurrentTilePaint);

				// Two levels share a bitmap; levels 2 and 3 both use index 1.
				canvas.drawBitmap(towerBitmap[towersLvl / 2], null, dragObjectRect, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The touch becomes a tile as column (touchX - camPos.x) / tileSize and row (touchY -
	 * camPos.y) / tileSize - 1, the minus one matching the upward shift of the dragged tower.
	 * Example: tileSize 32, zero offset and touch (100, 200) give column 3 and row 5. The tile
	 * must be 1 (free for building), pass gtwd.nothingFromBefore and be marked in gtwd's allowed
	 * areas.
	 */
	private boolean testIfAllowedToBuildHere() {
		if (levelLayout[(int) ((events.get(currentEN).getY() - camPos.y) / tileSize - 1)][(int) ((events.get(currentEN).getX()
				- camPos.x) / tileSize)] == 1
				&& gtwd.nothingFromBefore((int) ((events.get(currentEN).getX() - camPos.x) / tileSize),
						(int) ((events.get(currentEN).getY() - camPos.y) / tileSize - 1))
				&& gtwd.isPlayerAllowedToBuildHere[players.get(defaultPlayer).getTeam()][players.get(defaultPlayer).getNumberOnTeam()][(int) ((events
						.get(currentEN).getY() - camPos.y) / tileSize - 1)][(int) ((events.get(currentEN).getX() - camPos.x) / tileSize)])
			return true;
		return false;
	}

	/*
	 * Renders the single-player game screen onto a SurfaceView canvas: the projectiles from the
	 * game-logic object, the side panels with their text boxes and buttons, a top bar with money,
	 * income countdown and stronghold health, and a minimap of tiles, towers, units and the camera
	 * view. Every drawing method writes to the shared canvas field, so that field must be set before
	 * any of them runs. Many methods share scratch fields such as randomI, randomD, randomS, randomP,
	 * rectF and totalTextWidth, so a value left in one is only valid until the next method writes it.
	 * All player-specific lookups use defaultPlayer as the index into players and strongholds.
	 */
	

	// Draws the range of the tower being placed, cut off at the top of the main panel
	@SuppressWarnings("unused")
	private boolean drawTowerRange(float originX, float originY) throws NullPointerException
	{
		// Draws only when the range's top edge is at or above the panel top; if its bottom edge
		// also reaches the panel it is clipped there. Example: tileSize 40, range 2, originY 300,
		// panel top 350 gives a top of 220 and a bottom of 420, so the rectangle is drawn from 220
		// to 350.
		if(originY - towersRange[towersType][towersLvl] * tileSize <= mainPanelRect.top)
		{
			if(originY + tileSize + towersRange[towersType][towersLvl] * tileSize >= mainPanelRect.top)
			{
				canvas.drawRect(originX - towersRange[towersType][towersLvl] * tileSize,
						originY - towersRange[towersType][towersLvl] * tileSize,
						originX + tileSize + towersRange[towersType][towersLvl] * tileSize,
						mainPanelRect.top,
						placingTowerRangePaint);
			}
			else
			{
				canvas.drawRect(originX - towersRange[towersType][towersLvl] * tileSize,
						originY - towersRange[towersType][towersLvl] * tileSize,
						originX + tileSize + towersRange[towersType][towersLvl] * tileSize,
						originY + tileSize + towersRange[towersType][towersLvl] * tileSize,
						placingTowerRangePaint);
			}
			
			// True whenever a rectangle was drawn; false means the whole range lay below the panel
			// top and nothing was drawn.
			return true;
		}
		else
		{
			return false;
		}
	}
	

	private void drawProjectiles() {
		// Fetched fresh every frame so that projectiles added or removed by the game logic show up
		// at once.
		projectiles = gtwd.getProjectiles();
		
try{
		for(int i = 0; i < projectiles.size(); i++)
		{
			xOnScreen = (float)(projectiles.get(i).getX() * tileSize + camPos.x);
			yOnScreen = (float)(projectiles.get(i).getY() * tileSize + camPos.y);
			
			// Type 0 ammo is picked by level, the other types come after the first half of the ammo bitmaps
			if(projectiles.get(i).getType() == 0)
			{
				randomI = projectiles.get(i).getLvl();
			}
			else
			{
				// Example: with 6 levels per tower type, a type 2 projectile uses index 6 / 2 + 2
				// - 1 = 4.
				randomI = towersRange[0].length / 2 + projectiles.get(i).getType() - 1;
			}
			
			
			
			// The rotation is the heading from start to end in degrees via atan2(dy, dx), so a
			// projectile moving straight down the screen gets 90.
			drawMapTile(new Image(ammoBitmap[randomI],
					new RectF(xOnScreen,
							yOnScreen,
							xOnScreen + tileSize,
							yOnScreen + tileSize)),
					
					null,
					null,
					
					mainDrawArea,
					nonAllowedArea,
					
					Math.toDegrees(Math.atan2(projectiles.get(i).getEndY() - projectiles.get(i).getStartY(),
							projectiles.get(i).getEndX() - projectiles.get(i).getStartX())));
		}
}catch(NullPointerException e)
{
	e.printStackTrace();
	// After a null failure the game logic's projectile list is replaced with an empty one, so the
	// stored projectiles are dropped.
	gtwd.projectiles = new ArrayList<>();
	
}
catch(Exception e)
{
	e.printStackTrace();
}
	}

	private void drawPanels() throws NullPointerException {
		// Truncated to a whole pixel before being stored as a float.
		borderTop = (int)(mainPanelRect.top);
		
		try
		{
			// Panel 1 is drawn first so that panel 0 and its drag-out border end up on top.
			drawPanel(1);
			drawPanel(0);
		}
		catch(IndexOutOfBoundsException ioobe)
		{
			Log.e(TAG + "|drawPanel", "IndexOutOfBoundsException");
			
			// Resets the selection and retries once; a second IndexOutOfBoundsException propagates
			// to the caller.
			selected = 0;
			
			drawPanel(1);
			drawPanel(0);
		}
		catch(Exception e)
		{
			Log.e(TAG + "|drawPanel", "Error in drawPanel!");
			e.printStackTrace();
			// Any other failure starts loading the level 4 and 5 bitmaps, which happens at most
			// once.
			tryToLoadTriLevelBitmap4and5();
		}
	}

	private void drawPanel(int j) throws NullPointerException, IndexOutOfBoundsException {
		// The background fills the scrollable's allowed area before any element is drawn over it.
		canvas.drawRect(panels[j].getRightScrollable().getAllowedArea(), panels[j].getContentBackground());
		
		drawElements(panels[j].getRightScrollable(), j);
		
		if(j == 0)
		{	
			drawDragOutBorder();
		}
	}

	
	private void drawElements(Scrollable panelPage, int j) {
		for(int i = 0; i < panelPage.getTextBoxes().size(); i++)
		{
			// Panel 0 draws a text box only if its bottom is at or below the page top and either
			// the border is at least as thick as the text size or the box top lies within 0.9
			// border thicknesses above the page top. Other panels draw every text box, with the
			// text at the box bottom.
			if(j != 0 || (panelPage.getTextBoxes().get(i).getBottom() >= panelPage.getTop()
					&& (borderThickness >= panelPage.getTextBoxes().get(i).getPaint().getTextSize() || panelPage.getTextBoxes().get(i).getTop() >= panelPage.getTop() - borderThickness * 0.9)))
			{
				drawTextBox(panelPage.getTextBoxes().get(i), null, null, -1);
			}
		}
		
		for(int i = 0; i < panelPage.getButtons().size(); i++)
		{
			// A button must be both visible and inside the visible area to be drawn.
			if(panelPage.getButtons().get(i).getIsVisible() == true && panelPage.getButtons().get(i).getInVisArea() == true)
			{
				drawCreateButton(panelPage, i, panelPage.getButtons().get(i));
			}
		}
	}
	
	private void drawDragOutBorder() {
		// The frame is four rectangles around a copy of the allowed area: borderThickness wide on
		// the left, top and bottom, and 1.5 times that on the right. The top and bottom strips
		// span the full outer width, so the corners are filled.
		rectF = new RectF(panels[0].getRightScrollable().getAllowedArea().left,
				panels[0].getRightScrollable().getAllowedArea().top,
				panels[0].getRightScrollable().getAllowedArea().right,
				panels[0].getRightScrollable().getAllowedArea().bottom);
		
		//Left border
		canvas.drawRect(rectF.left - borderThickness,
				rectF.top - borderThickness,
				rectF.left,
				rectF.bottom + borderThickness,
				dragOutBorderPaint);

		//Top border
		canvas.drawRect(rectF.left - borderThickness,
				rectF.top - borderThickness,
				rectF.right + borderThickness * 1.5f,
				rectF.top,
				dragOutBorderPaint);

		//Right border
		canvas.drawRect(rectF.right,
				rectF.top - borderThickness,
				rectF.right + borderThickness * 1.5f,
				rectF.bottom + borderThickness,
				dragOutBorderPaint);


		//Bottom border
		canvas.drawRect(rectF.left - borderThickness,
				rectF.bottom,
				rectF.right + borderThickness * 1.5f,
				rectF.bottom + borderThickness,
				dragOutBorderPaint);
	}
	
	private void tryToLoadTriLevelBitmap4and5() {
		try
		{
		if(!allreadyLoaded)
		{
			Log.d(TAG, "Loading the two last triLevelBitmaps");
			// Set before loading, so a failure partway through is not retried.
			allreadyLoaded = true;
			
				// Covers k = 4 and 5 only; lower levels are not loaded here.
				for(int k = 4; k < 6; k++)
				{
					setUpTriLvlBitmaps(k);
					// Asks for garbage collection between the large bitmap steps.
					System.gc();
					scaleUnitBitmaps(k);
					scaleStrongholdBitmaps(k);
					System.gc();
				}

		}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	

	
	private void drawImage(Image image)
	{
		// A missing bitmap or rectangle skips the draw without an error.
		if(image != null && image.getBitmap() != null && image.getRectF() != null)
		{	
			// A null source rectangle scales the whole bitmap into the target RectF.
			canvas.drawBitmap(image.getBitmap(), null, image.getRectF(), null);
		}
	}
	
	private void drawTopPanel()
	{
		// Runs first because it sets the texts, sizes and life-box position that the drawing below
		// uses.
		refreshTopPanelVars();
		drawTopBar();
		
		// Baseline example: bottom 60, default text size 20, money text size 16 gives (60 - 20) +
		// 36 / 4 + 20 / 2 = 59.
		drawTextBox(moneyTB,
				null,
				null,
				(moneyTB.getBottom() - defaultTPText.getTextSize())
					+ (defaultTPText.getTextSize() + moneyTB.getPaint().getTextSize()) / 4
					+ (defaultTPText.getTextSize()) / 2);
		
		// randomS and randomP carry the optional warning suffix set by setUpLifeString.
		drawTextBox(lifeTB,
				randomS,
				randomP,
				(lifeTB.getBottom() - defaultTPText.getTextSize())
					+ (defaultTPText.getTextSize() + lifeTB.getPaint().getTextSize()) / 4
					+ (defaultTPText.getTextSize()) / 2);


		// Health bar under the life icon: 90% of the icon width, centred, with its bottom 80% of
		// the half-height below the centre and a height of one fifteenth of the icon. Example: a
		// 30x30 icon centred at (15, 15) gives left 1.5, right 28.5, top 25 and bottom 27.
		rectF = new RectF(lifeTB.getImage().getRectF().centerX() - lifeTB.getImage().getRectF().width() / 2 * 0.9f,
				lifeTB.getImage().getRectF().centerY() + lifeTB.getImage().getRectF().height() / 2 * 0.8f - lifeTB.getImage().getRectF().height() / 15,
				lifeTB.getImage().getRectF().centerX() + lifeTB.getImage().getRectF().width() / 2 * 0.9f,
				lifeTB.getImage().getRectF().centerY() + lifeTB.getImage().getRectF().height() / 2 * 0.8f);

		canvas.drawRect(rectF, redPaint);
		
		// The green part scales with life / maxLife; example: life 50 of 200 on a 27-pixel bar
		// fills 6.75 pixels.
		canvas.drawRect(rectF.left, rectF.top, rectF.left + rectF.width() * strongholds.get(defaultPlayer).getLife() / strongholds.get(defaultPlayer).getMaxLife(), rectF.bottom, greenPaint);

	}
	
	private void refreshTopPanelVars()
	{
		// Produces text such as "120 (+15) (7 sec)".
		moneyTB.setText("" + String.format("%d",players.get(defaultPlayer).getMoney()) + " (+" + String.format("%d", players.get(defaultPlayer).getIncome()) + ") (" + String.format("%d", (incomeIntervalInt - incomeCounter)) + " sec" + ")");
		setUpLifeString();
		
		testForTopPanelRequiredTextReduction();
	}

	private void testForTopPanelRequiredTextReduction() {
		// Needed width is the life box's right edge plus the width of the warning suffix, if one
		// is shown.
		randomD = lifeTB.getRight();
		
		if(randomS != null)
		{
			randomD += getTotalTextWidth(randomS, randomP);
		}
		
		// Shrinks by only one pixel per call, so oversized text fits after several frames.
		if(randomD > width)
		{
			reduceTopPanelTextSize();
		}
	}

	private void reduceTopPanelTextSize() {
		moneyTB.setTextSize(moneyTB.getPaint().getTextSize() - 1, false);
		lifeTB.setTextSize(lifeTB.getPaint().getTextSize() - 1, false);
		// After shrinking, the life box is placed one icon width to the right of the money box
		// again.
		lifeTB.offsetTo(moneyTB.getRight() + moneyTB.getImage().getRectF().width(), lifeTB.getBottom());
	}

	private void setUpLifeString() {
		// Moves the life box only when its left edge is less than two icon widths past the money
		// box.
		if(lifeTB.getLeft() < moneyTB.getRight() + moneyTB.getImage().getRectF().width() * 2)
		{
		lifeTB.offsetTo(moneyTB.getRight() + moneyTB.getImage().getRectF().width(), lifeTB.getBottom());
		}
		// Shown as a rounded percentage, for example life 50 of 200 gives "25 %".
		lifeTB.setText("" + (Math.round(strongholds.get(defaultPlayer).getLife() * 100L / strongholds.get(defaultPlayer).getMaxLife())) + " %");
		
		// Cleared every refresh, so the warning only appears while the stronghold is under attack.
		randomS = null;
		randomP = null;
		
		
		if(strongholds.get(defaultPlayer).getUnderAttack() == true)
		{
			randomS = new String(" (Under Attack)");
			// Copies the warning colour and typeface but takes the life text size, so the suffix
			// matches the life text.
			randomP = new Paint();
			randomP.setColor(warningTPText.getColor());
			randomP.setTextSize(lifeTB.getPaint().getTextSize());
			randomP.setTypeface(warningTPText.getTypeface());
		}
	}

	private void drawTextBox(TextBox tB, String additionalText, Paint additionalTextPaint, double specificY) {
		// The background is drawn behind the image only when the image, its rectangle and the
		// background paint all exist.
		if(tB.getImage() != null && tB.getImage().getRectF() != null && tB.getImageBackgroundPaint() != null)
		{
			canvas.drawRect(tB.getImage().getRectF(), tB.getImageBackgroundPaint());
		}
		
		drawImage(tB.getImage());
		
		// -1 means: draw the text on the bottom of the text box
		if(specificY == -1)
		{
			randomD = tB.getBottom();
		}
		else
		{
			randomD = specificY;
		}
		
		canvas.drawText(tB.getText(), (float)tB.getLeft(), (float)randomD, tB.getPaint());
		
		if(additionalText != null && additionalTextPaint != null)
		{
			// The suffix starts at the box's right edge on the same baseline.
			canvas.drawText(additionalText, (float)tB.getRight(), (float)randomD, additionalTextPaint);
		}

	}


	private void drawTopBar() {
		// The bar height is twice the default text size.
		canvas.drawRect(0, 0, width, 2 * defaultTPText.getTextSize(), topBarPaint);
	}

	private void setUpHourAndMinuteCounter(long timeSec) {
		// With a limited game duration the remaining time is shown
		if(gameDuration > 0)
		{
			// Example: a 600-second game after 130 seconds shows 470.
			timeSec = gameDuration - timeSec;
		}
		// Hours come first because getMinuteCounter subtracts hourCounter.
		hourCounter = getHourCounter(timeSec);
		minuteCounter = getMinuteCounter(timeSec);
	}

	private int getHourCounter(long timeSec) {
		int i = 1;
		
		// Counts whole hours by repeated subtraction: 7500 stops at i = 3, since 7500 - 10800 < 0,
		// and returns 2; a negative time returns 0.
		while(timeSec - i * 3600 >= 0)
		{
			i++;
		}
		
		return i - 1;
	}

	private int getMinuteCounter(long timeSec) {
		int i = 1;
		
		// Example: 7500 with hourCounter 2 leaves 300, so the loop stops at i = 6 and returns 5.
		while(timeSec - hourCounter * 3600L - i * 60 >= 0)
		{
			i++;
		}
		
		return i - 1;			
	}

	private void drawText(String text, int x, float y, Paint paint, double maxWith, double allowedTop) {
		
		y += panelHidingOffset;
		
		// The paint is shared, so its size is saved here and restored after drawing.
		defaultTextSize = paint.getTextSize();
		
		getTotalTextWidth(text, paint);
		
		
		// Shrinks the text so that it fits into maxWith
		if(totalTextWidth > maxWith)
		{
			// length cancels out, so the new size is defaultTextSize * maxWith / totalTextWidth;
			// example: size 20, width 200 and limit 150 give 15.
			paint.setTextSize((float)((maxWith / text.length() * defaultTextSize * text.length() / totalTextWidth)));
		}
	

		// Text is drawn only if the baseline lies at least half a margin below allowedTop.
		if(y >= allowedTop + defaultElementMargins / 2)
		{
			canvas.drawText(text, (float)x + horizontalPanelOffset, y, paint);
		}
		
		
		paint.setTextSize(defaultTextSize);
		
		y -= panelHidingOffset;
		
	}


	
	private float getTotalTextWidth(String text, Paint paint) {
		totalTextWidth = 0;
		
		// Sums the per-character widths; the result is also left in totalTextWidth for callers
		// that read the field.
		textWidthReciever = new float[text.length()];
		
		
		paint.getTextWidths(text, textWidthReciever);
		for(int i = 0; i < textWidthReciever.length; i++)
		{
			totalTextWidth += textWidthReciever[i];
		}
		
		return totalTextWidth;
	}
	

	public void drawUpgradeButton(Bitmap bitmap, RectF buttonRectF, boolean greyed)
	{
		canvas.drawRect(buttonRectF, upgradeButtonBackgroundPaint);
		try{
		// A null bitmap is only logged, so the background and overlay are still drawn.
		canvas.drawBitmap(bitmap, null, buttonRectF, null);
		}catch(NullPointerException npe)
		{
			npe.printStackTrace();
		}
		canvas.drawBitmap(upgradeOverlay, null, buttonRectF, null);
		
		if(!greyed)
		{
			// Buttons that are not greyed get the same tint as a tower's placement range.
			canvas.drawRect(buttonRectF, placingTowerRangePaint);
		}
	}
	
	private void drawMiniMap() {
		// Draw order: tiles, towers, units, camera view, frame, then the drag image on top.
		drawMMapTiles();
		drawMMapTowers();
		drawMMapUnits();
		drawCameraBorder();
		canvas.drawRoundRect(mMap.getVisPanelBorder(), mMap.getStrokeWidth(), mMap.getStrokeWidth(), mMap.getPanelBorderPaint());
		
		// Replaces the shared randomP; setUpLifeString resets it on each top-panel refresh.
		randomP = new Paint();
		randomP.setColor(mMap.getPanelBorderPaint().getColor());
		
		// Fills the strip from the draw area's bottom down to the panel border's bottom plus the
		// border thickness.
		canvas.drawRect(mMap.getPanelBorder().left, mMap.getDrawArea().bottom, mMap.getPanelBorder().right, mMap.getPanelBorder().bottom + borderThickness, randomP);
		
		drawImage(mMap.getDragImage());
	}
	
	

	private void drawMMapUnits() {
		for(int i = 0; i < units.size(); i++)
		{
			
			// A unit's pixel position divided by tileSize gives its position in tiles, which is
			// scaled to one minimap tile and coloured by the sending player.
			canvas.drawRect(mMap.getDrawArea().left + units.get(i).getRectF().left / tileSize * mMap.getTileSize(),
					mMap.getDrawArea().top + units.get(i).getRectF().top / tileSize * mMap.getTileSize(),
					mMap.getDrawArea().left + units.get(i).getRectF().left / tileSize * mMap.getTileSize() + mMap.getTileSize(),
					mMap.getDrawArea().top + units.get(i).getRectF().top / tileSize * mMap.getTileSize() + mMap.getTileSize(),
					playerColor[units.get(i).getPlayerNumberSending()]);
		}
	}

	private void drawMMapTowers() {
		for(int i = 0; i < towers.size(); i++)
		{
			canvas.drawRect(mMap.getDrawArea().left + towers.get(i).getTileX() * mMap.getTileSize(),
					mMap.getDrawArea().top + towers.get(i).getTileY() * mMap.getTileSize(),
					mMap.getDrawArea().left + towers.get(i).getTileX() * mMap.getTileSize() + mMap.getTileSize(),
					mMap.getDrawArea().top + towers.get(i).getTileY() * mMap.getTileSize() + mMap.getTileSize(),
					playerColor[towers.get(i).getBelongsToPlayer()]);
			
			
		}
	}

	private void drawMMapTiles() {
		// The paint grid is fetched again every frame from the current players, strongholds, units
		// and towers.
		lLPaint = mMap.getTiles(players, strongholds, units, towers, playerColor);
		
		// A 2-pixel margin around the draw area is filled with the first tile's paint.
		canvas.drawRect(mMap.getDrawArea().left - 2.0f,
				mMap.getDrawArea().top - 2.0f,
				mMap.getDrawArea().right + 2.0f,
				mMap.getDrawArea().bottom + 2.0f,
				lLPaint[0][0]);
		
		for(int i = 0; i < lLPaint.length; i++)
		{
			for(int j = 0; j < lLPaint[i].length; j++)
			{
				canvas.drawRect(mMap.getDrawArea().left + j * mMap.getTileSize(),
						mMap.getDrawArea().top + i * mMap.getTileSize(),
						mMap.getDrawArea().left + (j + 1) * mMap.getTileSize(),
						mMap.getDrawArea().top + (i + 1) * mMap.getTileSize(),
						lLPaint[i][j]);
			}
		}
	}
	
	private void drawCameraBorder() {
				// The visible world rectangle in pixels is the negated camera offset plus the
				// screen size.
				canvas.drawRect(mMap.getCameraBorder(new RectF(-camPos.x,
						 -camPos.y,
						-camPos.x + width,
						-camPos.y + height),
						tileSize),
						
						mMap.getCameraBorderPaint());
	}
	
	private void drawCreateButton(Scrollable panelPage, int i, CustomButton button) {
		try
		{
			drawImage(button.getImage());
		
		  // The pressed or normal overlay is chosen by the current click state.
		  if(button.getIsBeingClicked() == true)
		  {
			  canvas.drawBitmap(createBPressedBMapOverlay, null, button.getImage().getRectF(), null);
		  }
		  else
		  {
			  canvas.drawBitmap(createBNormalBMapOverlay, null, button.getImage().getRectF(), null);
		  
		  }
		  
		  canvas.drawText(button.getText(), button.getTextDrawPos().x, button.getTextDrawPos().y, button.getTextPaint());
			// The grey overlay is drawn last so it covers the text as well.
			if(createTilesShouldBeGreyedOut(i, panelPage))
			{
				canvas.drawRect(button.getImage().getRectF(), unclickableButtonOverlay);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private boolean createTilesShouldBeGreyedOut(int i, Scrollable panelPage)
	{
		// Compares references: only the unit page uses unit prices, every other page uses tower
		// prices.
		if(panelPage == unitPage)
		{
			// The required level is the button index, and the unit price doubles per index:
			// defaultUPrice 10 at i = 3 costs 80.
			return shouldButtonBeGreyedOut(players.get(defaultPlayer).getLvl(),
				i,
				players.get(defaultPlayer).getMoney(),
				(long)(defaultUPrice * Math.pow(2, i)));
		}
		else
		{
			// The tower price doubles per index and then once more: defaultTPrice 10 at i = 2
			// costs 80.
			return shouldButtonBeGreyedOut(players.get(defaultPlayer).getLvl(),
					i,
					players.get(defaultPlayer).getMoney(),
					(long)(defaultTPrice * Math.pow(2, i) * 2));
		}
	}
	
	public boolean shouldButtonBeGreyedOut(long currentLvl, long requiredLvl, long currentMoney, long requiredMoney) {
		// Greyed when either the level or the money falls short; equal values are enough.
		return currentLvl < requiredLvl || currentMoney < requiredMoney;
	}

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
	
	/**
	 * Pressed state is matched through panelNumber * 2 + bN + 1, which lines up with the codes 1
	 * to 4 set on ACTION_DOWN; for example, the right panel (1) and its second button (1) give 1 *
	 * 2 + 1 + 1 = 4. The drag handle is drawn last so it sits above the buttons.
	 */
	public void drawPanelPageButtons(int panelNumber) { // Draw the page buttons of a panel
		drawImage(panels[panelNumber].getPanelButtonsBackground()); // Draw panel background
		
		for (int bN = 0; bN < panels[panelNumber].getButtons().size(); bN++) { // Draw
			// buttons
			randomImg = panels[panelNumber].getButtons().get(bN).getImage(); // Image of the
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
			if (x >= gtwd.getStrongholds().get(i).getX() * tileSize
					&& x <= gtwd.getStrongholds().get(i).getX() * tileSize + tileSize
					&& y >= gtwd.getStrongholds().get(i).getY() * tileSize
					&& y <= gtwd.getStrongholds().get(i).getY() * tileSize + tileSize) {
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
					if (pUP != null) Log.d(TAG + "|executeMotionEvents|ACTION_DOWN", "pUP.testForButtonClicked(event) = " + pUP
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
						Log.d(TAG + "|executeMotionEvents", "panels[0] is starting drag");
						pendingEventNr = 500; // Start dragging on leftPanel
					} else if (drawPanel && panels[1].testForIsDragging(new Point((int) event.getX(), (int) event
							.getY()))) {
						Log.d(TAG + "|executeMotionEvents", "panels[1] is starting drag");
						pendingEventNr = 501; // Start dragging on rightPanel
					} else if (drawPanel && mMap.testForIsDragging(new Point((int) event.getX(), (int) event
							.getY()))) {
						Log.d(TAG + "|executeMotionEvents",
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
					} else if (drawPanel && panels[0].getButtons().get(0).isClicked(event.getX(), event.getY())) {
						pendingEventNr = 1; // Prepare for switching the left panel to page 0, if released on top of the button
					} else if (drawPanel && panels[0].getButtons().get(1).isClicked(event.getX(), event.getY())) {
						pendingEventNr = 2; // Prepare for switching the left panel to page 1, if released on top of the button
					} else if (drawPanel && panels[1].getButtons().get(0).isClicked(event.getX(), event.getY())) {
						pendingEventNr = 3; // Prepare for switching the right panel to page 0, if released on top of the button
					} else if (drawPanel && panels[1].getButtons().get(1).isClicked(event.getX(), event.getY())) {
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
						// chosenTowerType, then a plain tower goes up one level of its own type,
						// and otherwise the popup belongs to a stronghold.
						if (pendingEventNr == 10 || pendingEventNr == 12
								|| pendingEventNr == 13) {
							if (pUP.getSellable()
									&& pUP.getTriChoice()
									&& towers.get(selected).getTranslatedLvl() < players.get(
											defaultPlayer).getLvl()
									&& players.get(towers.get(selected).getBelongsToPlayer())
											.getMoney() >= towers.get(selected).getPrice() * 2L) { // Upgrades the selected tower into the chosen type
								upgradeTower(chosenTowerType());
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
				mainDrawArea = new RectF(-1000, -1000, width + 1000, (float) unitPage.getTop());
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
			speedX = speedY = backUpSpeedX = backUpSpeedY = 0;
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

	/*
	 * Single-player game view that turns recorded touch events into camera panning and zooming,
	 * side-panel and minimap dragging, a scrollable game-over scoreboard, tower building and tower
	 * selection with a pop-up panel. Touches are kept in events, where index 0 is the first event of
	 * the gesture and currentEN the latest. pendingEventNr holds a code that tells the next step what
	 * the gesture means. camPos and tileSize turn screen pixels into tile positions, and every zoom
	 * pushes the new tile size to gtwd and to all strongholds, towers and units.
	 */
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
		extraOffset = new PointF((camPos.x+(camTilePos.x*tileSize))*scaleFactor-((centerScalePoint.x*scaleFactor)-centerScalePoint.x), (camPos.y+(camTilePos.y*tileSize))*scaleFactor-((centerScalePoint.y*scaleFactor)-centerScalePoint.y));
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
	private int chosenTowerType()
		{ return pendingEventNr == 10 ? 1 : pendingEventNr-10; }
	/**
	 * Clears the pressed state of every button in panels[1]'s right scrollable; each entry is cast
	 * to CustomButton.
	 */
	private void unclickAllButtons()
		{ for(int bN = 0; bN < panels[1].getRightScrollable().getButtons().size(); bN++) { panels[1].getRightScrollable().getButtons().get(bN).setIsBeingClicked(false); } }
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
		Log.d(TAG+"|dragOutPanelDrag"+"|"+"before", "panels[0].getScrollables().get(0).getTextBoxes().get(0).getLeft() = "+panels[0].getScrollables().get(0).getTextBoxes().get(0).getLeft()+"     panels[0].getScrollables().get(1).getTextBoxes().get(0).getLeft() = "+panels[0].getScrollables().get(1).getTextBoxes().get(0).getLeft());
		panels[0].testForDragging(events.get(currentEN-1).getX(), events.get(currentEN).getX());
		mMap.offsetTo((float) (panels[0].getRightScrollable().getRight()+borderThickness*1.5), mMap.getPanelBorder().top);
		if(mMap.getDragImage().getRectF().bottom >= height) { panels[1].xScaleTo(panels[0].getRightScrollable().getAllowedArea().right+borderThickness*1.5f); } //handles the minimap(panel) intersecting with the bottom of the screen.
		else { panels[1].xScaleTo(mMap.getPanelBorder().right); }
		Log.v(TAG+"|dragOutPanelDrag"+"|"+"after", "panels[0].getScrollables().get(0).getTextBoxes().get(0).getLeft() = "+panels[0].getScrollables().get(0).getTextBoxes().get(0).getLeft()+"     panels[0].getScrollables().get(1).getTextBoxes().get(0).getLeft() = "+panels[0].getScrollables().get(1).getTextBoxes().get(0).getLeft()); }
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

	/*
	 * Runs a single-player game on a SurfaceView with two loops that share this panel's fields. An
	 * update thread advances the game model in gtwd at a fixed frame period, counting frames into
	 * seconds and income intervals. A drawing thread renders the tutorial screen, the running game or
	 * the game-over scoreboard, chosen each pass by tutorialShouldBeShown and gameOver. A background
	 * thread loads and scales bitmaps and builds the panels before play. Both loops call updateVars to
	 * refresh the entity lists from gtwd, and touches open pop-up panels placed by adding camPos to
	 * screen coordinates.
	 */
	/*
	 * The loops below keep running only while isRunning is true and leave on their next pass once it
	 * turns false.
	 */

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
							mainDrawArea = new RectF(-1000, -1000, width + 1000, (float) unitPage.getTop());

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
							Thread.sleep(Math.max(0L, FRAME_PERIOD - (System.currentTimeMillis() - beginTime)));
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

							try {
								// Clear the screen before rendering ...
								canvas.drawPaint(backgroundPaint);

								drawGameOverScoreBoard();
							} catch (Exception e) {
								e.printStackTrace();
							}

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
		 * button shows its overlay in the same frame. Posting sits in its own try, so the canvas
		 * is still posted after a drawing error.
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

				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					surfaceHolder.unlockCanvasAndPost(canvas);
				} catch (Exception e) {
					e.printStackTrace();
				}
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
