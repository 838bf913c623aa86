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
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.Log;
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
	private static final String TAG = SingleplayPanel.class.getSimpleName();
	
	Canvas canvas;
	
	SurfaceHolder surfaceHolder;
	
	UpdateThread updateThread;
	
	DrawingThread drawingThread;
	
	BackgroundLoadingThread backgroundLoadingThread;
	
	private Context context;
	
	private ScaleGestureDetector scaleDetector;
	
	private Vibrator vib;
	
	Tower t;
	Unit u;
	private Image randomImg;
	private Image tutorialImage;
	
	private int width;
	private int height;
	
	private int defaultSize;
	
	private float currentTileSize;
	
	private float maxSize;
	private float minSize;
	private float scaleFactor;	//The scale factor that is needed to change tiles size accordingly
	private boolean isScaling;	//Is only true if scaling of the tiles is taking place
	private float xOnScreen;		//The x position in the panel where the scaling currently takes place
	private float yOnScreen;		//The y position in the panel where the scaling currently takes place
	private short defaultPosX = 5;
	private float tileSize;		//The size of the tiles to display
	private short tileX;				//The x position in tiles to which to scroll
	private short tileY;				//The y position in tiles to which to scroll
	/**
	 * Stays null until something assigns it; nothing in the constructor itself sets it.
	 */
	private byte[][] levelLayout = null;
	private int currentLvl;
	private int currentEN;
	private short mSelected;
	boolean[][][][] isPlayerAllowedToBuildHere = null;
	private int cameraDirectionState;
	
	private PopUpPanel pUP;
	
	private MiniMap mMap;
		
	private RectF[] panelRect = new RectF[6];
	private Panel[] panels = new Panel[4];
	
	private ArrayList<Tower> towers;
	private ArrayList<Unit> units;
	private ArrayList<Stronghold> strongholds;
	private ArrayList<Player> players;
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
	private float panelTileSize;
	
	/**
	 * Package-private, so other classes in this package can read or set the flag directly.
	 */
	boolean screenNeedsToBeRefreshed;
	
	private Paint defaultText = new Paint();
	
	private Rect src;
	private Rect dst;
	
	private float textWidths[];
	private float textWidthReciever[];
	private float totalTextWidth;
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
	private Paint[][] lLPaint;
	private Paint playerColor[];
	Typeface monoSpaceFont;

	private boolean resumed;
	
	private float tutorialResolutionScale = 1.0f;

	short panelPage = 0;
	short selectedNumber = 0;
	
	private Bitmap mainRoadBitmaps;
	private Bitmap backgroundRoadBitmaps;
	private Bitmap ammoBitmaps;	//Contains the bitmaps of all ammo
	private Bitmap strongholdBitmaps;	//Contains the bitmaps of all strongholds
	private Bitmap towerBitmaps;	//Contains the bitmaps of all towers
	private Bitmap unitsWalkingBitmap;
	private Bitmap unitsAttackingBitmap;
	private Bitmap unitBitmapsForMenu;
	private boolean allreadyLoaded;
	private boolean settingUpBitmaps;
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
	Scrollable towerPage;
	Scrollable unitPage;
	Scrollable incomePage;
	private boolean switchingPage;
	
	private Bitmap rawTitles;
	
	Bitmap[] ammoBitmap;
	Bitmap[] strongholdBitmap;
	Bitmap[][] unitBitmap;	//Different levels of all possible customized units
	Bitmap[] towerBitmap;
	Bitmap[] upgradeBitmap;
	Bitmap[] unitsMenuBitmaps;	//The colored bitmaps for all possible multiplecustomized units
	Bitmap[] towersMenuBitmaps;	//The colored bitmaps for the towers
	Bitmap[] pageButtonsBackgrounds;
	Bitmap[] panelBitmap;
	Bitmap[] militaryTitles;
	Bitmap[] dragBitmap;	//Contains the bitmap of the icon to be dragged
	Bitmap[] mapBitmap;
	Bitmap[] popUpPanelTextBackgrounds;
	Bitmap[] popUpPanelButtonBitmaps;
	InputStream[] inStream;
	BitmapFactory.Options options;
	private AssetManager manager;
	
	private float defaultMainPanelTop;
	private float horizontalPanelOffset;
	private float previousMainPanelTop;
	
	private Bitmap tutorialButtonBitmap;
	private boolean backupTSBS;
	
	private boolean changingTutorialStep;
	private boolean shouldChangeTSize;
	private boolean tileSizeNeedsUpdate;
	private long tSLastIncreasedMillis;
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

	private float defaultSliderHeight = 4.0f;
	private float defaultCircleRadius = 18.0f;
	private float currentSpeedX;	//The current scrolling speed for the filling circle
	private float currentSpeedY;	//The current scrolling speed for the filling circle
	private float speedX;
	private float speedY;
	private float sliderOffset;
	private float lastSliderOffset = 1.0f;
	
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
	private short currentAllowedHeight;
	private float allowedCharsPerLine;
	private float allowedArea;
	
	/**
	 * These three are static but not final and are not assigned in the code here. Every instance
	 * therefore shares one copy, and a value set for one panel is seen by all others.
	 */
	private static byte MAX_FPS;
	  //the frame period
	private static int FRAME_PERIOD;
	private static int MAX_FRAME_SKIPS;
	   
	private RectF upgradeRect;
	private RectF mainPanelRect;
	private RectF mainDrawArea;
	private RectF backupMainDrawArea;
	private RectF rectF;
	private RectF nonAllowedArea;
	private RectF backupNonAllowedArea;
	private RectF[] mapShortcutsRect;
	
	private Point camTilePos = new Point();	//Position of the camera shown directly above the map
	
	private String[] lineStrings;
	private float requiredChangeForSpeedStop;
	private long CONSTANT_SCROLL_DURATION;

	private long hourCounter;
	private long minuteCounter;
	private long secondCounter;
	private short incomeCounter;
	
	private long gameDuration;
	
	private boolean gamePausedStateNeedsUpdate;
	
	byte maxTowerLvlsType0 = 12;	 //The maximum level a tower can achieve
	byte defaultPlayer;	//Determines which team should be controlled by controller
	/**
	 * Upper bound used to size the per-level arrays in setUpElementaryTriLvlBitmaps, so 16 gives
	 * 17 slots, indices 0 through 16. The same value is passed to gtwd.startGame, so both sides
	 * use the same level limit.
	 */
	private byte maxLevel = 16;
		
	private int defaultScortcutRectsDistToScreenEdge;
	private int shortcutRectsWidth;
	private int shortcutsRectsDistanceToBoxEdge = 25;
	private byte startFrame;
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
	short winnerTeam = -1;
	
	Stronghold s;
	private ObjectPointer strongholdPointer;
	
	private String[] momentaryStringArray;
	private String currentText;
	private char[] momentaryChar;
	private String[] pUStrings = new String[2];
	
	private PointF camPos = new PointF();
	private boolean moved;
	private boolean movingCamera;
	private PointF extraOffset = new PointF();
	private int columnSize;
	private ArrayList<Ammo> projectiles;
	Ammo currentAmmo;
	private Bitmap randomB;
	private Ammo a;
	private short[][] towersRange;
	private Route[][] unitRoutes;
	private double randomD;
	private double randomD1;
	private float randomF;
	private int randomI;
	private int randomI1;
	private boolean randomBool;
	private String randomS;
	private float borderThickness;
	private float borderTop;
	private short amountOfTeams;
	private short playersPerTeam;
	private short aIIntelligenceLvl;
	private boolean[] isAI;
	private boolean isTower;
	private boolean belongsToPlayer;
	private boolean anyBuildablePositions;
	private ArrayList<CustomMotionEvent> events = new ArrayList<>();
	private int pendingEventNr;
	
	private long backUpGameDuration;
	
	byte towersLvl;

	short selectedType;
	private short selected;
	private short strongholdType;
	private long strongholdLife;
	private long strongholdPrice;
	private boolean tutorialShouldBeShown;
	/**
	 * Begins at -2. The constructor's tutorialStep argument goes to initialize and is not written
	 * to this field directly.
	 */
	private int tutorialStep = -2;
	private long defaultTPrice;
	private long defaultUDamage;
	private long defaultULife;
	private long defaultUPrice;
	private long unitIncomePercentageInt;
	private long unitKilledPercentageInt;
	private long incomeIntervalInt;
	private long incomeAmountInt;
	private boolean strongholdCanAttack;
	private long strongholdsDamage;
	private boolean isPaused;
	private boolean isRunning;
	int framesPassed;
	int framesSkipped;
	int sleepTime;
	long beginTime;
	long timeDiff;
	long tickCount;
	private long firstMovementOccurance;
	private long lastMovementOccurance;
	private long secondLastMovementOccurance;
	private String[] tutorialInstructions = new String[25];
	private float buttonsPartBlinkingDuration;
	private float backUpMainPanelTop;
	private Bitmap nextTutorialStepButton;
	private boolean pauseForTutorial;
	private Rect nextTutorialPartRect;
	private CustomButton exitTutorialButton;
	private Bitmap exitTutorialOverlay;
	private int buttonsFullBlinkTime = 90;
	private boolean buttonIsClickable;

	private long defVibLength;
	private boolean gameInProgress;
	private boolean gameOver;

	private float PPI;

	private Bitmap p1Bitmap;

	private Bitmap playerBitmap;

	private Bitmap tPanelBackround;

	private double x;

	private double y;

	private short currentHighestLevel;

	private boolean changingTileSize;
	private FileOutputStream fos;
	private float currentTextSize;
	private float defaultTextSize;
	private boolean shouldEndTutorial;
	
	private int pauseBoxDistToScreenEdge;
	private float backUpSpeedX;
	private float backUpSpeedY;
	
	private short bL;
	private short cL;
	private int wL;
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

}
