/*
 * Draws the single-player game view onto the canvas of a SurfaceView: map tiles from the
 * levelLayout grid, the strongholds, the overlay of buildable tiles and a tower being dragged into
 * place. World positions become screen positions by adding the camera offset camPos, and the
 * results go into the shared fields xOnScreen, yOnScreen and rectF, which later helpers read. So
 * drawExtraSelectedStrongholdInfo only works right after drawStrongholds has set them. The
 * clipping helpers fill the shared src and dst rects for drawing a bitmap partly or fully.
 * Building permissions come from the level read by levelRead and are shared with gtwd.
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
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.InputStream;
import java.util.ArrayList;

public class SingleplayPanel extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = SingleplayPanel.class.getSimpleName();
	LevelReader levelRead = new LevelReader();
	/**
	 * gtwd is built around the same LevelReader instance, so resetBuildableAreas can re-read the
	 * level through levelRead and copy the new areas into gtwd.
	 */
	GettingTheWorkDone gtwd = new GettingTheWorkDone(levelRead);
	
	/**
	 * levelLayout 1 = Free for building 2 = Main road
	 */
	private byte[][] levelLayout = null;
	private Paint placingTowerCurrentTilePaint = new Paint();
	private Paint placingTowerRangePaint = new Paint();
	private Paint isPlayerAllowedPaint = new Paint();
	/**
	 * Pixel offset added to every world coordinate to get its screen position.
	 */
	private PointF camPos = new PointF();
	/**
	 * Tile column and row where drawMap starts its scan.
	 */
	private Point camTilePos = new Point();

	Canvas canvas;
	Bitmap[] mapBitmap;
	Bitmap[] towerBitmap;
	byte defaultPlayer;
	
	private ArrayList<Stronghold> strongholds;
	Bitmap[] strongholdBitmap;

	/**
	 * Index into strongholds, compared with the loop index in drawStrongholds.
	 */
	private short selected;
	private RectF dragObjectRect, rectF;

	private RectF mainDrawArea;

	private RectF nonAllowedArea;
	private ArrayList<CustomMotionEvent> events = new ArrayList<CustomMotionEvent>();
	/**
	 * Filled by setUpFullDrawRects or setUpPartlyDrawRects; a null src means the whole bitmap is
	 * used.
	 */
	private Rect src, dst;
	/**
	 * Scratch screen coordinates shared between a drawing method and the helpers it calls.
	 */
	private float xOnScreen, yOnScreen, scaleFactor;
	private int currentEN, height;
	private Paint[] playerColor;
	private PopUpPanel pUP;
	InputStream[] inStream;

	private int towersType, randomI;
	byte towersLvl;
	private short[][] towersRange;
	private short allowedWidth; 
	/**
	 * When this equals 107, the buildable overlay and the dragged tower are drawn.
	 */
	private int pendingEventNr;

	/**
	 * Indexed as [team][number on team][row][column], as drawBuildableColor reads it.
	 */
	boolean[][][][] isPlayerAllowedToBuildHere = null;
	private float tileSize, minSize;
	private boolean anyBuildablePositions, strongholdCanAttack;
	private ArrayList<Player> players;
	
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
				&& gtwd.isPlayerAllowedToBuildHere[players.get(defaultPlayer).getTeam()][defaultPlayer][(int) ((events
						.get(currentEN).getY() - camPos.y) / tileSize - 1)][(int) ((events.get(currentEN).getX() - camPos.x) / tileSize)])
			return true;
		return false;
	}
}
