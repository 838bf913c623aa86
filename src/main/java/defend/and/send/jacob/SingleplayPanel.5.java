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
package defend.and.send.jacob;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;

/**
 * Most fields hold layout results that one setUp method computes and a later one reads, so they
 * stay zero or null until the method that fills them has run.
 */
public class SingleplayPanel extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Used as a log tag prefix; some calls append "|" and a method name to it.
     */
    private final static String TAG = SingleplayPanel.class.getSimpleName();
    /**
     * Holds the strongholds and towers lists that setUpTopPanel reads and setUpMinSize updates.
     */
    GettingTheWorkDone gtwd = new GettingTheWorkDone(levelRead);
    /**
     * Used as a margin around panels and buttons, and as the thickness of the drag handles.
     */
    private float borderThickness;
    /**
     * Upper bound on tile size; setUpMinSize starts tiles halfway between minSize and this value.
     */
    private float maxSize;
    private float minSize;
    /**
     * Both tile sizes are set together in setUpMinSize; only tileSize is used there for the fit
     * counts.
     */
    private float currentTileSize;
    private float tileSize; // used for scaling
    /**
     * Number of whole tiles that fit above mainPanelRect, minus one; it is truncated to short.
     */
    private short currentAllowedHeight;
    private short currentAllowedWidth;
    private boolean isRunning;
    private boolean isPaused;
    private int bitmapSize;
    private int width;
    private int height;
    /**
     * Scratch rectangle that setUpTimePanel and setUpMiniMap replace and other methods read, so
     * its meaning depends on which setUp method ran last.
     */
    private RectF rectF;
    /**
     * Only indexes 0 (left, income/score) and 1 (right, units/towers) are filled here.
     */
    private Panel[] panels = new Panel[4];
    /**
     * Indexed as [row][column]: length is the row count and [0].length the column count; it must
     * be non-null with at least one row before setUpMiniMap or setUpMinSize runs.
     */
    private byte[][] levelLayout = null;
    private ArrayList<Player> players;
    /**
     * Index into gtwd.strongholds used to pick the life icon.
     */
    byte defaultPlayer;
    private ArrayList<Stronghold> strongholds;
    private MiniMap mMap;
    private CustomButton incomeButton;
    private CustomButton scoreButton;
    private CustomButton unitButton;
    private CustomButton towerButton;
    Scrollable incomePage;
    Scrollable scorePage;
    Scrollable unitPage;
    Scrollable towerPage;
    /**
     * Supplies the default unit price for the unit page and must be non-null before
     * addElementsToUnitPage.
     */
    Unit u;

    Bitmap[] panelBitmap;
    Bitmap[] pageButtonsBackgrounds;
    Bitmap[] unitsMenuBitmaps;
    Bitmap[] towersMenuBitmaps;
    /**
     * Must have at least five slots before setUpMilitaryTitles fills them.
     */
    Bitmap[] militaryTitles;
    Bitmap[] upgradeBitmap;
    private Bitmap moneyBitmap;
    /**
     * Half the length of row 0 gives the number of tower buttons.
     */
    private short[][] towersRange;
    private long defaultTPrice;
    Bitmap[] dragBitmap;
    private ArrayList<Tower> towers;
    Typeface monoSpaceFont;
    private Paint defaultText = new Paint();
    private float defaultTextSize;
    private Paint defaultTPText = new Paint();
    private TextBox moneyTB;
    private TextBox lifeTB;
    private RectF mainPanelRect;
    private float defaultMainPanelTop;
    private TimePanel tPanel;
    private int createTilesGapSize;
    private float createTilesSize;
    private int createTilesLeftPos;
    private Paint timeTextPaint = new Paint();
    private Paint createButtonTextPaint = new Paint();
    private Paint panelBackgroundPaint = new Paint();
    private long defaultUPrice;
    /**
     * Highest level used as the exponent when measuring the widest price text: prices are tested
     * at 2^16 times their base.
     */
    private byte maxLevel = 16;
    private Bitmap tPanelBackround;
    private Bitmap tutorialButtonBitmap;
    private Bitmap pauseButtonBitmap;
    private Bitmap resumeButtonBitmap;
    private Bitmap p1Bitmap;
    private Bitmap playerBitmap;
    private Bitmap randomB;
    /**
     * Scratch integer; setUpMinSize keeps the larger per-axis tile fit in it.
     */
    private int randomI;
    /**
     * Indexed by player position, so it needs at least players.size() entries.
     */
    private Paint[] playerColor;
    private float pageButtonsWidth;
    private Bitmap rawTitles;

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
                                ((TextBox) incomePage.getTextBoxes().get(0)).getRight()
                                        + defaultText.getTextSize()*.5
                        ),
                        (int) (
                                ((TextBox) incomePage.getTextBoxes().get(0)).getBottom()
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
                            (int) (((TextBox) incomePage.getTextBoxes().get(0)).getLeft()),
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
                            (int) (((TextBox) incomePage.getTextBoxes().get(1)).getLeft()),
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
                        ((TextBox) incomePage.getTextBoxes().get(0)).getLeft()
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
                                ((TextBox) scorePage.getTextBoxes().get(0)).getRight()
                                        + defaultText.getTextSize()*.5
                        ),
                        (int) (
                                ((TextBox) scorePage.getTextBoxes().get(0)).getBottom()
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
                            (int) (((TextBox) scorePage.getTextBoxes().get(0)).getLeft()),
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
                            (int) (((TextBox) scorePage.getTextBoxes().get(1)).getLeft()),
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
                        ((TextBox) scorePage.getTextBoxes().get(0)).getLeft()
        );
    }

    /**
     * Lays tiles left to right: left = pageLeft + gap + (tile + gap) * i. With a gap of 10 and a
     * tile of 150, the left edges are 10, 170 and 330. The price is half the default times
     * 2^(i+1), so each tile costs twice the one before it.
     */
    private void addElementsToUnitPage() {
        // Dereferences u, so u must be set before this runs.
        Log.d(TAG + "|addElementsToUnitPage", "u.defaultValue = " + u.getDefaultUPrice());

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

}
