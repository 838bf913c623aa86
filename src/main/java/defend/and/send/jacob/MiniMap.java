package defend.and.send.jacob;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * A class to virtualize some of the upper panel.
 *
 */
public class MiniMap {
	
	/**
	 * The upper panel's border.
	 */
	private RectF panelBorder, defPanelBorder, visPanelBorder;
	
	/**
	 * A rectF in the dimensions of the panelBorder. The rectF is used so that a tile cant be drawn slightly
	 * over the border.
	 */
	private RectF drawArea;
	
	/**
	 * The image of the handle used to drag the minimap.
	 */
	private Image dragImage;
	
	/**
	 * A paint to draw the upper panel's border with.
	 */
	private Paint panelBorderPaint;
	
	/**
	 * A paint to draw a rectangle indicating the camera's position on the minimap with.
	 */
	private Paint cameraBorderPaint;
	
	/**
	 * A matrix of {@link Paint}s that will be used to draw the tiles with.
	 */
	private Paint[][] tilePaints;
	
	/**
	 * The upper panel's stroke width.
	 */
	private float strokeWidth;
	private float defStrokeWidth;
	
	/**
	 * The tileSize. The size is changed any time setTileSize is called, and therefore not static.
	 */
	private float tileSize;
	
	/**
	 * A matrix representing which type of tiles are presented in the current map. 
	 * 
	 * @see #getTileColor(byte) for the colors of the tile types.
	 */
	private byte[][] tileTypes;
	
	/**
	 * The max amount of offset the panel may have.
	 */
	private float maxOffset;
	
	private float offsetChange;
	/**
	 * How far the panel is shrunk: 0 is full size and maxOffset is fully shrunk.
	 */
	private float offset;
	
	private boolean isDragging;
	
	private boolean offsetTooBig, overstepped;
	private float positionOfOverstep;
	
	private float clickedP;
	
	private PointF returnPoint;
	
	private static final String TAG = MiniMap.class.getSimpleName();

	/**
	 * A constructor. Creates the MiniMap and sets up all its objects.
	 * 
	 * @param panelBorder see {@link #panelBorder}
	 * @param strokeWidth
	 * @param drawArea see {@link #drawArea}
	 * @param iDragImage see {@link #dragImage}
	 * @param tileTypes see {@link #tileTypes}
	 * @param maxOffset see {@link #maxOffset}
	 */
	MiniMap(RectF panelBorder, float strokeWidth, RectF drawArea, Image iDragImage, byte[][] tileTypes, float maxOffset) {
		// Both fields refer to the same RectF until downScale assigns a new panelBorder. Only
		// defPanelBorder's width and height are read, and offset() leaves those unchanged, so it
		// keeps the full-size dimensions.
		defPanelBorder = panelBorder;
		this.panelBorder = panelBorder;
		this.strokeWidth = strokeWidth;
		defStrokeWidth = strokeWidth;
		this.drawArea = drawArea;
		this.dragImage = iDragImage;
		this.tileTypes = tileTypes;
		this.maxOffset = maxOffset;
		
		setUpVisPanelBorder();
		setUpPanelBorderPaint(strokeWidth);
		setUpCameraBorderPaint(1f);
		setUpLLPaint();
		setTileSize();
	}

	/**
	 * A method to set the visPanelBorders size.
	 */
	private void setUpVisPanelBorder() {
		visPanelBorder = new RectF(panelBorder.left + strokeWidth/2, panelBorder.top + strokeWidth/2,
				panelBorder.right - strokeWidth/2, panelBorder.bottom + strokeWidth*2);
	}

	/**
	 * A method to set up the {@link #tilePaints} matrix.
	 */
	private void setUpLLPaint() {
		// Sized by the row count and the first row's length, so tileTypes needs at least one row.
		// There is one Paint per tile, reused by getTiles.
		tilePaints = new Paint[tileTypes.length][tileTypes[0].length];
		
		for(int y = 0; y < tileTypes.length; y++) {
			for(int x = 0; x < tileTypes[y].length; x++) {
				tilePaints[y][x] = new Paint();
			}
		}
	}

	/**
	 * A method to set up the panelBorderPaint.
	 * 
	 * @param strokeWidth the defined stroke width
	 */
	private void setUpPanelBorderPaint(float strokeWidth) {
		panelBorderPaint = new Paint();
		panelBorderPaint.setStyle(Paint.Style.STROKE);
		panelBorderPaint.setStrokeWidth(strokeWidth);
		panelBorderPaint.setColor(Color.BLUE);
	}

	/**
	 * A method to set up the the image representing which part of the map that is shown on the screen.
	 * 
	 * @param strokeWidth the defined stroke width
	 */
	private void setUpCameraBorderPaint(float strokeWidth) {
		cameraBorderPaint = new Paint();
		cameraBorderPaint.setStyle(Paint.Style.STROKE);
		cameraBorderPaint.setStrokeWidth(strokeWidth);
		cameraBorderPaint.setColor(Color.WHITE);
	}

	/**
	 * A method to set the tileSize.
	 */
	private void setTileSize() {
		// Uses the smaller fit so the whole grid fits the draw area. A draw area 300 wide and 100
		// high with 20 rows and 30 columns gives min(5, 10) = 5.
		if((drawArea.height()/tileTypes.length) > (drawArea.width()/tileTypes[0].length)) {
			tileSize = (drawArea.width()/tileTypes[0].length);
		}
		else {
			tileSize = (drawArea.height()/tileTypes.length);
		}
	}

	/**
	 * A method to set the miniMaps new float value.
	 * 
	 * @param x The left float you want the rectF to have.
	 * @param y The top float you want the rectF to have.
	 */
	public void offsetTo(float x, float y) {
		// Converts an absolute target into a move relative to the current top-left corner.
		offset(x - this.panelBorder.left, y - this.panelBorder.top); // Moves the panel and the
																				 // draw area to the new
																				 // destination.
	}
	
	/**
	 * A method to move the miniMap with a number of float values and with respect to the current float positions.
	 * 
	 * @param dx How many units to move the miniMap horizontally.
	 * @param dy How many units to move the miniMap vertically.
	 */
	public void offset(float dx, float dy) {
		// All four rectangles move together so they stay aligned. The handle's RectF is changed in
		// place.
		this.panelBorder.offset(dx, dy);
		this.visPanelBorder.offset(dx, dy);
		this.drawArea.offset(dx, dy);
		dragImage.getRectF().offset(dx, dy);
	}
	
	/**
	 * A method to test if the user is clicking on the handle of the miniMap.
	 * 
	 * @param startingPosition The position at which the touch started. 
	 * @return Whether we're dragging or not.
	 */
	public boolean testForIsDragging(Point startingPosition) {
		if(	startingPosition.x >= dragImage.getRectF().left && startingPosition.y >= dragImage.getRectF().top &&
			startingPosition.x <= dragImage.getRectF().right && startingPosition.y <= dragImage.getRectF().bottom) {
			isDragging = true;
			// Stays -1 until a drag oversteps a limit.
			positionOfOverstep = -1;
			clickedP = startingPosition.y;
			
			// Done only when the panel is not already fully shrunk.
			if(offset < maxOffset) {
				pushMMapDown();
			}
		}
		else {
			isDragging = false;
		}
		
		return isDragging;
	}

	/**
	 * A method to move the miniMap down so that the user can easily drag it down.
	 */
	private void pushMMapDown() { 
		// Moves the whole panel down by the handle height, then moves the handle back, so only the
		// panel shifts under the finger. pushMMapUp undoes this.
		offset(0, dragImage.getRectF().height()/1);
		dragImage.getRectF().offset(0, -dragImage.getRectF().height()/1);
	}
	
	/**
	 * A method to drag the map if the user is pressing on the drag image or dragging the minimap already.
	 * 
	 * @param previousY The float value of the last even that was performed.
	 * @param currentY The float value of the current event.
	 * @return whether the minimap is being dragged.
	 */
	public boolean testForDragging(float previousY, float currentY) {
		if(isDragging) {
			offsetChange = currentY - previousY;
			
			// After a drag hits 0 or maxOffset, the offset stays clamped and movement is ignored
			// until the finger comes back past positionOfOverstep. From then on, only the distance
			// past that point is applied.
			if(overstepped == true) {
				if(offsetTooBig== true && currentY < positionOfOverstep) { // See if we've moved back down
																			// to the position at which we
																			// stepped over.
					offsetChange = currentY - positionOfOverstep;
				}
				else if(offsetTooBig == false && currentY > positionOfOverstep) { // See if we've moved
																								   // back up to the
																								   // position at
																								   // which we
																								   // stepped over.
					offsetChange = currentY - positionOfOverstep;
				}
				else { // if we haven't moved enough yet.
					return true;
				}
				
				normalDrag();
			}
			else if(offset + offsetChange < 0) { // if the next offset will be below 0.
				// The finger's y at offset 0, wherever the drag started.
				positionOfOverstep = previousY - offset;
				downScale(-offset);
				overstepped = true;
				offsetTooBig = false;
			}
			else if(offset + offsetChange > maxOffset) { // if the next offset will be greater than max offset.
				// With offset 10, maxOffset 50 and a change of +60, downScale(40) reaches 50, and
				// the overstep point becomes the finger's y at offset 0 plus 50.
				positionOfOverstep = previousY - offset + maxOffset;
				downScale(maxOffset-offset);
				offsetTooBig = true;
				overstepped = true;
			}
			else { // if the dragging is within range.
				normalDrag();
			}
		}
		else {
			return false;
		}
		
		// True means a drag is in progress, even when nothing moved.
		return true;
	}
	
	private void normalDrag() {
		downScale(offsetChange);
		offsetTooBig = false;
		overstepped = false;
	}

	/**
	 * A method to perform the downscaling of the minimap.
	 * 
	 * @param offset The float that can be used to offset the miniMap and the draw area.
	 */
	private void downScale(float offset) {
		// Keeps the left and bottom edges fixed. The new height is the full height minus the old
		// offset minus this change, and the width keeps the current aspect ratio. With a full
		// height of 100, this.offset 20 and offset 10, the height becomes 70.
		panelBorder = new RectF(panelBorder.left, (panelBorder.bottom -(defPanelBorder.height()-this.offset-offset)),
				panelBorder.left + (defPanelBorder.height()-this.offset-offset)*panelBorder.width()/panelBorder.height(),
				panelBorder.bottom);
		// Stroke width scales with height: a full height of 100 with stroke 4, shrunk to height
		// 50, gives 2.
		strokeWidth = defStrokeWidth*(panelBorder.height()/defPanelBorder.height());
		// The draw area sits one stroke width inside the border and keeps the previous draw area's
		// aspect ratio.
		drawArea = new RectF(panelBorder.left+strokeWidth, (panelBorder.bottom - strokeWidth - 
															(defPanelBorder.height()-(strokeWidth*2)-this.offset-offset)),
				(panelBorder.left + strokeWidth +
				 (defPanelBorder.height()-(strokeWidth*2)-this.offset-offset)*drawArea.width()/drawArea.height()),
				panelBorder.bottom-strokeWidth);
		
		setTileSize();
		
		// The handle moves down by the change, and left by half the width difference scaled by
		// offset/maxOffset. maxOffset is a divisor here.
		dragImage.getRectF().offset(-(defPanelBorder.width()/2 - dragImage.getRectF().width()/2)*offset/maxOffset, offset);
		setUpVisPanelBorder();	
		
		panelBorderPaint.setStrokeWidth(strokeWidth);
		// Updated last, since every line above needs the value from before this change. The
		// parameter shadows the field.
		this.offset += offset;
	}
	
	/**
	 * A method to set the position of the miniMap as the drag button is released.
	 */
	public void dragRelease() {
		if(isDragging) {
			// Snaps to the nearer end. More than half collapses it fully; otherwise it returns to
			// full size and pushMMapDown is undone.
			if(offset > maxOffset/2) { // If the user has moved the panel up a certain disntance.
				downScale(maxOffset-offset);
				setDragImageAlpha(100);
			}
			else {
				downScale(-offset);
				pushMMapUp();
				setDragImageAlpha(255);
			}
			
			isDragging = false;
			
			offsetTooBig = false;
			overstepped = false;
		}
	}
	
	private void setDragImageAlpha(int i) {
	}

	/**
	 * A method to move the miniMap up so that the user can easily drag it up.
	 */
	private void pushMMapUp() {
		offset(0, -dragImage.getRectF().height()/1);
		dragImage.getRectF().offset(0, dragImage.getRectF().height()/1);
	}
	
	/**
	 * A method to update the {@link #tilePaints} with up to date information.
	 * 
	 * @param players The players that are currently playing.
	 * @param strongholds The strongholds in the game.
	 * @param units The units that are currently active.
	 * @param towers The towers in the game.
	 * @param playerColors The colors that belongs to the different players.
	 * @return returns the updated {@link #tilePaints}.
	 */
	public Paint[][] getTiles(	ArrayList<Player> players, ArrayList<Stronghold> strongholds, ArrayList<Unit> units, 
								ArrayList<Tower> towers, Paint[] playerColors) {
		try {
			for(int y = 0; y < tileTypes.length; y++) {
				for(int x = 0; x < tileTypes[y].length; x++) {
					
					// Priority per tile: stronghold, then unit, then tower, then tile type.
					boolean set = false;
					
					// Set stronghold tiles
					for(int p = 0; p < strongholds.size(); p++) { // Checks for strongholds at tile.
						// strongholds, players and playerColors are indexed in parallel, so index
						// p must be the same player in all three.
						if(players.get(p).getAlive()) { // if player p is alive.
						
							// A stronghold colors the 3x3 tiles around its position.
							if(	strongholds.get(p).getX() >= x-1 && strongholds.get(p).getX() <= x+1 &&
								strongholds.get(p).getY() >= y-1 && strongholds.get(p).getY() <= y+1) {
								tilePaints[y][x].set(playerColors[p]); // changes the color of the tile to the players.
								set = true;
								break;
							}
						}
					}
					// Set unit tiles
					if(!set) {
						for(int i = 0; i < units.size(); i++) { // checks for units on the tile.
							if(units.get(i).getLastPos().x == x && units.get(i).getLastPos().y == y) {
								tilePaints[y][x].set(playerColors[units.get(i).getPlayerNumberSending()]);
								set = true;
								break;
							}
						}
					}
					
					// Set tower tiles.
					if(set == false) { // checks for towers on the tile.
						for(int i = 0; i < towers.size(); i++) {
							if(towers.get(i).getX() == x && towers.get(i).getY() == y) {
								tilePaints[y][x].set(playerColors[towers.get(i).getBelongsToPlayer()]);
								set = true;
								break;
							}
						}
						
						// Regular tiles.
						if(set == false) {
							// Sets the color of the tile to the tile-types color.
							tilePaints[y][x].setColor(getTileColor(tileTypes[y][x]));
						}
					}
				}
			}
		}
		catch(Exception e) {
			// An exception stops the update, and the partly updated matrix is still returned.
			e.printStackTrace();
		}
		
		// Returns the internal matrix itself, which the next call overwrites.
		return tilePaints;
	}
	
	/**
	 * A method to translate the int values of the tiles to the correct colors.
	 * 
	 * @param tileType the type of the tile at hand.
	 * @return the color in int that represents the type of tile.
	 * @see {@link #tileTypes} for further information.
	 */
	private int getTileColor(byte tileType) {
		int color;
		
		switch(tileType) {
			case 1: {
				color = Color.rgb(0, 65, 0); // Tile color.
				break;
			}
			case 2: {
				color = Color.rgb(131, 117, 92); // Stone color.
				break;
			}
			// Any other value, including 0, gets the grass color.
			default: {
				color = Color.rgb(8, 44, 6); // Grass color.
			}
		}
		
		return color;
	}
	
	/**
	 * A method to test if the user is pressing on the scrollbar.
	 * 
	 * @param event the CME that holds the current event.
	 * @return whether or not they're clicking on the dragImage.
	 */
	public boolean testForDragging(CustomMotionEvent event) {
		// Only a hit test. Unlike testForIsDragging, it does not start a drag.
		if(event.getX() >= dragImage.getRectF().left && event.getY() >= dragImage.getRectF().top &&
			event.getX() <= dragImage.getRectF().right && event.getY() <= dragImage.getRectF().bottom) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * A method to move the camera offsetPointer.
	 * 
	 * @param event the CME that holds the current event.
	 * @param pictureWidth the width of the picture that is shown.
	 * @param pictureHeight the height of the picture that is shown.
	 * @param newTileSize how large is each tile? The value changes depending on whether the screen is on auto or custom
	 * resolution.
	 * @return the new offsetPointer.
	 */
	public PointF dragMap(CustomMotionEvent event, float pictureWidth, float pictureHeight, float newTileSize) {
		// The touch's distance from the draw area's corner is scaled by newTileSize/tileSize to
		// full-map pixels, half the picture is subtracted to center it, and the result is negated.
		// A touch 30 px right, with tileSize 5, newTileSize 40 and width 200, gives 240 - 100 =
		// 140, so x = -140.
		returnPoint = 
			new PointF(	-Math.round(((event.getX()-drawArea.left)*newTileSize/tileSize)-(pictureWidth/2)),
						-Math.round(((event.getY()-drawArea.top)*newTileSize/tileSize)-(pictureHeight/2)));
			
		// When half the picture around the touch would reach past the draw area's edge, that
		// coordinate is pinned to 0 or to the map size minus the picture.
		if(event.getX()-(pictureWidth/2)*tileSize/newTileSize < drawArea.left) {
			returnPoint.x = 0;
		}
		if(event.getY()-(pictureHeight/2)*tileSize/newTileSize < drawArea.top) {
			returnPoint.y = 0;
		}
		if(event.getX()+(pictureWidth/2)*tileSize/newTileSize > drawArea.right) {
			returnPoint.x = 
					-((drawArea.width()*newTileSize/tileSize)-pictureWidth);
		}
		if(event.getY()+(pictureHeight/2)*tileSize/newTileSize > drawArea.bottom) {
			returnPoint.y =
				-((drawArea.height()*newTileSize/tileSize)-pictureHeight);
		}
		
		return returnPoint;
	}
	
	/**
	 * A method to test whether or not the user clicked on the map.
	 * 
	 * @param event the MotionEvent that we're testing for.
	 * @param pictureWidth the width that is used to display the view at the moment.
	 * @param pictureHeight the height that is used to display the view at the moment.
	 * @return if the user did click on the map or not.
	 */
	public boolean testForMapClick(CustomMotionEvent event, float pictureWidth, float pictureHeight) {
		if(	event.getX() >= drawArea.left && 
			event.getY() >= drawArea.top &&
			event.getX() <= drawArea.right &&
			event.getY() <= drawArea.bottom) {

			return true;
		}
		
		return false;
	}
	
	/**
	 * A method to get the size of the tiles at the moment.
	 * 
	 * @return the value of the tileSize.
	 */
	public float getTileSize() {
		return tileSize;
	}
	
	/**
	 * A method to get the camera borders coordinates on the minimap.
	 * 
	 * @param cameraBorder the area of the map that is being viewed.
	 * @param newTileSize the tiles current size.
	 */
	public RectF getCameraBorder(RectF cameraBorder, float newTileSize) {
		// The inverse of dragMap's scaling. A camera left of 160, with tileSize 5 and newTileSize
		// 40, lands 20 px right of drawArea.left.
		return new RectF(	drawArea.left + (cameraBorder.left*tileSize/newTileSize),
							drawArea.top + (cameraBorder.top*tileSize/newTileSize),
							drawArea.left + (cameraBorder.right*tileSize/newTileSize),
							drawArea.top + (cameraBorder.bottom*tileSize/newTileSize));
	}
	
	/**
	 * downScale replaces panelBorder, drawArea and visPanelBorder with new objects, so callers
	 * must fetch them again after a drag instead of keeping a reference.
	 */
	public RectF getPanelBorder() { // A method to get the panelBorder's rectangle.
		return panelBorder;
	}

	public Paint getPanelBorderPaint() { // A method to get the borders paint.
		return panelBorderPaint;
	}
	
	public Paint getCameraBorderPaint() { // A method to get the camera borders paint.
		return cameraBorderPaint;
	}

	public RectF getDrawArea() { // A method to get the miniMap's drawArea.
		return drawArea;
	}
	
	public RectF getVisPanelBorder() { // Returns the visible panel border.
		return visPanelBorder;
	}

	public Image getDragImage() {
		return dragImage;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}
}
