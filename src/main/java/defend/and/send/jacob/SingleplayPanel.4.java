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
package defend.and.send.jacob;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;

/**
 * A SurfaceView that registers itself as its own holder callback, so surfaceCreated drives all
 * setup.
 */
public class SingleplayPanel extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = SingleplayPanel.class.getSimpleName();
    private Context context;
    /**
     * Most physical sizes are fractions of this value: the main panel is PPI / 2 tall and borders
     * are PPI / 15 thick.
     */
    private float PPI;

    private boolean isRunning;
    private boolean resumed;
    private int width, height;
    private RectF rectF;
    private float maxSize;

    //Representing height of the main-panel ("My troops" and so)
    private RectF mainPanelRect;
    //my-troops panel
    private RectF[] panelRect = new RectF[6];

    /**
     * backupTSBS is copied back into tutorialShouldBeShown when the surface is recreated. It is
     * cleared when even the tutorial cannot be loaded into memory, so later resumes skip the
     * tutorial too.
     */
    private boolean tutorialShouldBeShown, backupTSBS;

    private ArrayList<Player> players;
    /**
     * Filled from gtwd.getMapDesign() on the first surface creation.
     */
    private byte[][] levelLayout = null;

    private int createTilesGapSize;
    //size of a normal tower; in pixels
    private float tileSize;
    private float createTilesSize;
    private boolean memoryLoadTooBig;

    //height and width of one tile currently in the panel
    private float panelTileSize;

    private long defaultULife;
    private long defaultUDamage;
    private long defaultUPrice;
    private int defaultElementMargins;
    private short defaultPosX = 5;
    private float defaultMainPanelTop;
    private short defaultScoreBoardHeight;
    private short defaultScoreBoardXPos;
    private short defaultScoreBoardTileGapSize;
    private float defaultScoreBoardTextSize;
    private long unitIncomePercentageInt;
    private float requiredChangeForSpeedStop;

    private short defaultScoreBoardTextYPosWithinTile;
    private int columnSize;

    private Paint createButtonTextPaint = new Paint(), popUpPanelTextPaint = new Paint(),
            scoreBoardHeaderPaint = new Paint(), scoreBoardTextPaint = new Paint(),
            scoreBoardHalfHeaderTextPaint = new Paint();

    private Paint unclickableButtonOverlay = new Paint();
    private float[] textWidths;
    Typeface monoSpaceFont;

    /**
     * Per-level menu arrays get maxLevel + 1 slots (17), which matches the 17-tile-tall tower
     * sheet decoded in setUpTowersMenuBitmaps.
     */
    private byte maxLevel = 16;
    //level of the currently checked player
    private short cL;
    private Bitmap mainRoadBitmaps;
    Bitmap[] mapBitmap;
    Bitmap[] towerBitmap, upgradeBitmap;
    Stronghold s;
    Unit u; //(Doesn't really matter now)

    private float borderThickness;
    private Bitmap upgradeOverlay;

    private int bitmapSize;

    Bitmap[] unitsMenuBitmaps,// they carry all small bitmaps (not the menu-panel points,...)
            towersMenuBitmaps, strongholdBitmap, pageButtonsBackgrounds;
    /**
     * Taken as-is from gtwd during the first surface creation.
     */
    boolean[][][][] isPlayerAllowedToBuildHere = null;
    /**
     * Holds the panel top in setUpPageRects, the crop unit in setUpMapBitmaps and a running width
     * in getTextWidth.
     */
    private int randomI; //has multiple purposes

    private Bitmap backgroundRoadBitmaps, strongholdBitmaps,
            towerBitmaps, unitBitmapsForMenu, tree_tiles;
    //lowest level of all players
    private int wL;

    private Image tutorialImage;

    private RectF pauseButtonRect, upgradeRect, mainDrawArea;
    private float scaleFactor;
    private ScaleGestureDetector scaleDetector;
    /**
     * Reset to the origin every time the surface is created, including resumes.
     */
    private PointF camPos = new PointF();

    private PointF lastDrawDragPoint;
    private int currentEN;
    /**
     * Created with the panel, before surfaceCreated asks it for the map, unit routes, players and
     * build permissions.
     */
    GettingTheWorkDone gtwd = new GettingTheWorkDone(levelRead);

    //menu page
    Scrollable towerPage, unitPage;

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

    //DrawingThread
    DrawingThread drawingThread;
    //Update- and physics-thread
    UpdateThread updateThread;
    //load not so important Bitmaps;
    BackgroundLoadingThread backgroundLoadingThread;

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
     * runs after setUpPanels. It loops over levels 0..maxLevel-1, so the last slot of each menu
     * array keeps its original size. Each level has its own try, so one failure does not stop the
     * rest.
     */
    public void scaleBitmaps() {
        //scales menu-bitmaps
        for (byte sL = 0; sL < maxLevel; sL++) {
            try {
                System.gc();

                if (bitmapSize > maxSize)
                    towerBitmap[sL] = Bitmap.createScaledBitmap(towerBitmap[sL],
                            (int) maxSize, (int) (maxSize), false);

                // Menu icons become 60% of the first button's image rect; a 150-pixel-wide image
                // gives 150 / 10 * 6 = 90.
                towersMenuBitmaps[sL] = Bitmap.createScaledBitmap(towersMenuBitmaps[sL],
                        (int) (((CustomButton) towerPage.getButtons().get(0)).getImage().getRectF().width() / 10 * 6),
                        (int) (((CustomButton) towerPage.getButtons().get(0)).getImage().getRectF().height() / 10 * 6), false);
                unitsMenuBitmaps[sL] = Bitmap.createScaledBitmap(unitsMenuBitmaps[sL],
                        (int) (((CustomButton) unitPage.getButtons().get(0)).getImage().getRectF().width() / 10 * 6),
                        (int) (((CustomButton) unitPage.getButtons().get(0)).getImage().getRectF().height() / 10 * 6), false);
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
}
