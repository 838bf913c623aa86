/*
 * Renders the single-player game screen onto a SurfaceView canvas: the projectiles from the
 * game-logic object, the side panels with their text boxes and buttons, a top bar with money,
 * income countdown and stronghold health, and a minimap of tiles, towers, units and the camera
 * view. Every drawing method writes to the shared canvas field, so that field must be set before
 * any of them runs. Many methods share scratch fields such as randomI, randomD, randomS, randomP,
 * rectF and totalTextWidth, so a value left in one is only valid until the next method writes it.
 * All player-specific lookups use defaultPlayer as the index into players and strongholds.
 */
package defend.and.send.jacob;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;

public class SingleplayPanel extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = SingleplayPanel.class.getSimpleName();
	/**
	 * drawProjectiles reads its projectile list from here each frame and replaces that list on a
	 * null failure.
	 */
	GettingTheWorkDone gtwd = new GettingTheWorkDone(levelRead);
	
	/**
	 * Only panels 0 and 1 are drawn by this class.
	 */
	private Panel[] panels = new Panel[4];

	private int defaultElementMargins;
	
	
	/**
	 * Index into players and strongholds for the local player's money, income, level and
	 * stronghold health.
	 */
	byte defaultPlayer;
	byte towersLvl;
	private int towersType;
	private short selected;
	/**
	 * Range in tiles, indexed [tower type][level]; half the length of row 0 is also used as an
	 * offset into ammoBitmap.
	 */
	private short towersRange[][];
	private boolean drawPanel;
	
	private long defaultTPrice;
	private long defaultUPrice;

	private TextBox moneyTB;
	private TextBox lifeTB;

	private Paint defaultTPText = new Paint();
	private Paint warningTPText = new Paint();
	private Paint dragOutBorderPaint = new Paint();
	
	private Paint placingTowerRangePaint = new Paint();
	
	private Paint upgradeButtonBackgroundPaint = new Paint();
	private Paint unclickableButtonOverlay = new Paint();
	
	private Paint topBarPaint = new Paint();
	
	/**
	 * The top bar shows incomeIntervalInt minus incomeCounter as the seconds left until the next
	 * income.
	 */
	private long incomeIntervalInt;
	private short incomeCounter;
	
	private RectF rectF;
	
	
	private ArrayList<Tower> towers;
	private ArrayList<Player> players;
	private ArrayList<Stronghold> strongholds;
	private ArrayList<Ammo> projectiles;
	private ArrayList<Unit> units;
	
	private MiniMap mMap;
	/**
	 * Minimap paint grid: the first index is the row (y), the second the column (x); [0][0] also
	 * paints the minimap frame.
	 */
	private Paint[][] lLPaint;
	
	/**
	 * Indexed by player number, both for the sending player of units and the owner of towers.
	 */
	private Paint[] playerColor;

	Canvas canvas;
	
	Scrollable unitPage;
	
	Bitmap[] ammoBitmap;
	/**
	 * getMinuteCounter reads hourCounter, so the hours must be computed before the minutes.
	 */
	private long hourCounter;
	private long minuteCounter;

	private Bitmap upgradeOverlay;

	private int width;
	private int height;
	private int randomI;
	
	private double randomD;
	
	private String randomS;
	
	private Paint randomP = new Paint();
	
	private float[] textWidthReciever;
	
	private float borderThickness;
	
	private float defaultTextSize;
	private float totalTextWidth;
	private float borderTop;
	private float panelHidingOffset;
	
	
	
	
	private RectF mainPanelRect;
	private RectF mainDrawArea;
	private float horizontalPanelOffset;
	private float xOnScreen;
	private float yOnScreen;
	

	
	private long gameDuration;
	private float tileSize;
	private Bitmap createBNormalBMapOverlay;
	private Bitmap createBPressedBMapOverlay;
	
	private Paint redPaint = new Paint();
	private Paint greenPaint= new Paint();
	
	/**
	 * Screen offset in pixels: a world position in tiles times tileSize plus camPos gives screen
	 * coordinates, and its negation is the top-left of the view in world pixels.
	 */
	private PointF camPos = new PointF();
	private RectF nonAllowedArea;
	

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
			if(j != 0 || (((TextBox) panelPage.getTextBoxes().get(i)).getBottom() >= panelPage.getTop()
					&& (borderThickness >= ((TextBox) panelPage.getTextBoxes().get(i)).getPaint().getTextSize() || ((TextBox) panelPage.getTextBoxes().get(i)).getTop() >= panelPage.getTop() - borderThickness * 0.9)))
			{
				drawTextBox(((TextBox) panelPage.getTextBoxes().get(i)), null, null, -1);
			}
		}
		
		for(int i = 0; i < panelPage.getButtons().size(); i++)
		{
			// A button must be both visible and inside the visible area to be drawn.
			if(((CustomButton) panelPage.getButtons().get(i)).getIsVisible() == true && ((CustomButton) panelPage.getButtons().get(i)).getInVisArea() == true)
			{
				drawCreateButton(panelPage, i, ((CustomButton) panelPage.getButtons().get(i)));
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

	private boolean allreadyLoaded;
	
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
		rectF = new RectF((float)lifeTB.getImage().getRectF().centerX() - (float)lifeTB.getImage().getRectF().width() / 2 * 0.9f,
				(float)lifeTB.getImage().getRectF().centerY() + (float)lifeTB.getImage().getRectF().height() / 2 * 0.8f - lifeTB.getImage().getRectF().height() / 15,
				(float)lifeTB.getImage().getRectF().centerX() + (float)lifeTB.getImage().getRectF().width() / 2 * 0.9f,
				(float)lifeTB.getImage().getRectF().centerY() + (float)lifeTB.getImage().getRectF().height() / 2 * 0.8f);

		canvas.drawRect(rectF, redPaint);
		
		// The green part scales with life / maxLife; example: life 50 of 200 on a 27-pixel bar
		// fills 6.75 pixels.
		canvas.drawRect(rectF.left, rectF.top, (float)rectF.left + rectF.width() * strongholds.get(defaultPlayer).getLife() / strongholds.get(defaultPlayer).getMaxLife(), rectF.bottom, greenPaint);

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

	private void drawText(String text, int x, float y, Paint textSize, double maxWith, double allowedTop) {
		
		y += panelHidingOffset;
		
		// The paint is shared, so its size is saved here and restored after drawing.
		defaultTextSize = textSize.getTextSize();
		
		getTotalTextWidth(text, textSize);
		
		
		// Shrinks the text so that it fits into maxWith
		if(totalTextWidth > maxWith)
		{
			// length cancels out, so the new size is defaultTextSize * maxWith / totalTextWidth;
			// example: size 20, width 200 and limit 150 give 15.
			textSize.setTextSize((float)((maxWith / text.length() * defaultTextSize * text.length() / totalTextWidth)));
		}
	

		// Text is drawn only if the baseline lies at least half a margin below allowedTop.
		if(y >= allowedTop + defaultElementMargins / 2)
		{
			canvas.drawText(text, (float)x + horizontalPanelOffset, (float)y, textSize);
		}
		
		
		textSize.setTextSize(defaultTextSize);
		
		y -= panelHidingOffset;
		
	}


	
	private float getTotalTextWidth(String text, Paint textSize) {
		totalTextWidth = 0;
		
		// Sums the per-character widths; the result is also left in totalTextWidth for callers
		// that read the field.
		textWidthReciever = new float[text.length()];
		
		
		textSize.getTextWidths(text, textWidthReciever);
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
}
