/*
 * Sets up the single-player game surface. initialize copies the match settings, shared lists,
 * asset streams and device values into fields, styles every Paint, and ends by choosing bitmapSize
 * from the heap limit. That last step runs initialize → calculateAllBitmapsUsage →
 * getDefaultBitmapSize and calculateBitmapsSizeComparedToMainSize. Each of those reads only image
 * bounds through the shared options field, so no pixel data is loaded while measuring. None of
 * these fields hold usable values until initialize has run.
 */
package defend.and.send.jacob;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Acts as its own SurfaceHolder.Callback, so surface lifecycle events and the state prepared in
 * initialize live in one object.
 */
public class SingleplayPanel extends SurfaceView
implements SurfaceHolder.Callback {
	
	/**
	 * Both coordinates are reset to 0 in initialize.
	 */
	private double x, y;
	
	private static final String TAG = SingleplayPanel.class.getSimpleName();

	/**
	 * Static, so every call to initialize overwrites it for all instances; FRAME_PERIOD and
	 * MAX_FRAME_SKIPS are shared the same way.
	 */
	private static byte MAX_FPS;
	/**
	 * Milliseconds per frame, derived as 1000 / MAX_FPS with integer division, e.g. 30 FPS gives
	 * 33 ms.
	 */
	private static int FRAME_PERIOD;
	private static int MAX_FRAME_SKIPS;
	
	private float PPI;
	private AssetManager manager;
	Typeface monoSpaceFont;
	
	private ArrayList<Player> players;
	private ArrayList<Tower> towers;
	private ArrayList<Unit> units;
	
	/**
	 * Holds the five streams passed to initialize in a fixed order: 0 vis, 1 buildable, 2
	 * headquarters1, 3 route, 4 info.
	 */
	InputStream[] inStream;
	
	private int createTilesGapSize;
	private int defaultElementMargins;
	private int bitmapSize;
	
	Tower t;
	/**
	 * Taken from the throwaway Tower built in initialize rather than computed here.
	 */
	private short[][] towersRange;
	private float tileSize;
	/**
	 * Indexed by level 0..maxLevel (17 rows with maxLevel 16) and 12 columns; allocated empty in
	 * initialize.
	 */
	Bitmap[][] unitBitmap;
	private long secondCounter;
	
	/**
	 * Starts at 0 and becomes 1 only when a new game (not one in progress) should show the
	 * tutorial.
	 */
	short panelPage = 0;
	private byte maxLevel = 16;
	/**
	 * Default of -2 is replaced by whatever initialize receives.
	 */
	private int tutorialStep = -2;
	
	private boolean gameInProgress, tutorialShouldBeShown;
	
	private Paint pauseBackgroundFadePaint = new Paint(), defaultText = new Paint(), defaultTPText = new Paint(), warningTPText = new Paint();
	
	private Paint backgroundPaint = new Paint(), redPaint = new Paint(), greenPaint = new Paint();
	
	private Paint scoreBoardTextPaint = new Paint(), sliderPaint = new Paint(), circleSliderPaint = new Paint();
	private Paint scoreBoardHeaderPaint = new Paint(), scoreBoardHalfHeaderTextPaint = new Paint(), halfHeaderBackgroundPaint = new Paint();
	private Paint upgradeButtonBackgroundPaint = new Paint();
	
	private Paint selectedPaint = new Paint(), selectedHelpPaint = new Paint();
	private Paint tutorialText = new Paint(),
				  tutorialWarningPaint = new Paint(),
				  tutorialInstructionsPaint = new Paint(),
				  tutorialNotInterestingPaint = new Paint();
	
	private Paint panelBackgroundPaint = new Paint();
	private Paint topBarPaint = new Paint();
	private Paint dragOutBorderPaint = new Paint();
	private Paint placingTowerCurrentTilePaint = new Paint();
	private Paint placingTowerRangePaint = new Paint();
	
	/**
	 * One Paint per player, sized amountOfTeams × playersPerTeam.
	 */
	private Paint[] playerColor;

	private float defaultTextSize;

	/**
	 * backUpGameDuration keeps the starting value passed to initialize, so gameDuration can change
	 * while the original remains available.
	 */
	private long gameDuration, backUpGameDuration;

	private long defaultUPrice;
	private long defaultULife, defaultUDamage;
	private long defaultTPrice;
	
	private long strongholdsDamage;
	private long strongholdPrice, strongholdLife;
	private boolean strongholdCanAttack;
	private short playersPerTeam, amountOfTeams, aIIntelligenceLvl, strongholdType;
	private boolean[] isAI;
	byte defaultPlayer;
	
	private long unitIncomePercentageInt, unitKilledPercentageInt;
	private long incomeIntervalInt, incomeAmountInt;
	
	private short bL, cL;
	
	private Context context;
	private Vibrator vib;
	private long defVibLength;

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
	 * Shared by both measuring methods and replaced by a fresh instance on every call, so it only
	 * holds the bounds of the last image measured.
	 */
	BitmapFactory.Options options;
	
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
	 * Set on each calculateAllBitmapsUsage call and used as the unit every other image is measured
	 * against.
	 */
	private int defaultSize;
	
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

}
