/*
 * A tappable button built on a shared Image, with a label and an allowed area that limits where it
 * counts as shown. moveTo and offset move the Image's RectF in place and then recompute inVisArea
 * with an overlap test. isClicked registers hits only while the button is both visible and in that
 * area. Label positions are computed on demand from a 0 to 8 placement grid around the image.
 */
package defend.and.send.jacob;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public class CustomButton {
	private static final String TAG = CustomButton.class.getSimpleName();
	
	private Rect src; //If area of button is outside of allowed area (for example is partly on mapDesign) portion not visible is cut (drawn to src)
	/**
	 * Copy of the image's rectangle taken at construction; moves shift the Image's own RectF, so
	 * this copy keeps the home position for resetPos and getOriginalEndPos.
	 */
	private RectF defRect;
	private RectF allowedArea;
	private RectF nonAllowedArea;
	private Image bDesign; /**Button's design**/

	private String text;
	private Point textPos; //X & Y-values of get...TextDrawPos()-method have to be set because they aren't set yet
	private Paint textPaint;
	private float[] textWidths;
	private int textWidthSum;
	private int textPlacement; /**Ordered like the things on a keypad; expanding in Z shape (from top left)**/

	private boolean isBeingClicked;
	private boolean inVisArea;
	private boolean isVisible;

	/**All parameters get saved**/
	CustomButton(Image image, RectF allowArea, RectF nonAllowedArea, String text, int placement, Paint textPaint){
		bDesign = image;
		defRect = new RectF(image.getRectF().left, image.getRectF().top, image.getRectF().right, image.getRectF().bottom);//Save everything important
		
		allowedArea = allowArea;
		this.nonAllowedArea = nonAllowedArea;
		this.text = text;
		this.textPlacement = placement;
		// Size, typeface, color and alignment are copied into a new Paint, so later changes to the
		// caller's Paint don't reach this button; a null paint leaves textPaint null.
		setUpTextPaint(textPaint);
		
		isVisible = true;
		testAndSetDrawArea();
	}
	
	private void setUpTextPaint(Paint p){
		if(p != null){
			textPaint = new Paint();
			textPaint.setTextSize(p.getTextSize());
			textPaint.setTypeface(p.getTypeface());
			textPaint.setColor(p.getColor());
			textPaint.setTextAlign(p.getTextAlign());
		}
	}
	
	private void testAndSetDrawArea(){
		if(insideAllowedArea()){
			inVisArea = true;
		}else{
			inVisArea = false;
		}
	}
	
	private void testAndSetPartlyDraw(){
		if(bDesign.getRectF().left < allowedArea.left) defRect.left = allowedArea.left;
		if(bDesign.getRectF().top < allowedArea.top) defRect.top = allowedArea.top;
		if(bDesign.getRectF().right > allowedArea.right) defRect.right = allowedArea.right;
		if(bDesign.getRectF().bottom > allowedArea.bottom) defRect.bottom = allowedArea.bottom;
		if(bDesign.getRectF().left >= allowedArea.left && bDesign.getRectF().top >= allowedArea.top && bDesign.getRectF().right <= allowedArea.right && bDesign.getRectF().bottom <= allowedArea.bottom){
			src = null;
		}
	}
	
	/**
	 * Overlap test, not containment: the result is true as soon as any part of the image lies
	 * inside allowedArea, and touching edges count as outside. An image spanning 90 to 110 against
	 * an area ending at 100 is still visible.
	 */
	private boolean insideAllowedArea(){
		if(bDesign.getRectF().left  < allowedArea.right  &&
		   bDesign.getRectF().top   < allowedArea.bottom && 
		   bDesign.getRectF().right > allowedArea.left   &&
		   bDesign.getRectF().bottom>allowedArea.top){
			
			return true;
		}
		else return false;
	}
	
	/**Puts image's point onto it's original point**/
	public void resetPos(){
		// Only the top-left corner is restored; the image keeps its current size.
		this.moveTo(defRect.left, defRect.top);
	}
	
	/************************** Moving ****************************************/
	public void offset(double changeX, double changeY){
		this.moveTo(this.bDesign.getRectF().left+changeX, this.bDesign.getRectF().top+changeY);
	}
	
	public void moveTo(double x, double y){
		// This moves the RectF owned by the Image, so every holder of the same Image sees the new
		// position.
		bDesign.getRectF().offsetTo((float)x, (float)y);
		
		// Visibility is recomputed after each move because scrolling can carry the button into or
		// out of the allowed area.
		testAndSetDrawArea();
	}
	
	/**Tests if a certain point is inside the image's area**/
	public boolean isClicked(double x, double y){
		// The comparisons are strict, so a touch exactly on the border is not a hit. A hit sets
		// isBeingClicked, which stays true until the caller clears it through
		// setIsBeingClicked(false); a miss leaves the flag as it was.
		if(inVisArea && isVisible){
			if(x > bDesign.getRectF().left && 
			   y > bDesign.getRectF().top &&
			   x < bDesign.getRectF().right && 
			   y < bDesign.getRectF().bottom){
				
				setIsBeingClicked(true);
				return true;
			}
		}
		
		return false;
	}
	
	public void setIsBeingClicked(boolean isClicked){
		this.isBeingClicked = isClicked;
	}
	
	/************************************************************************/
	public void setVisibility(boolean visible){
		isVisible = visible;
	}
	
	/************************************************************************/
	public Image getImage(){
		return bDesign;
	}
	
	/**For vertical and horizontal scrolling**/
	public double getEndPos(boolean horizontalScroll){
		return horizontalScroll ? bDesign.getRectF().right : bDesign.getRectF().bottom;
	}
	
	/**same as getEndPos, but doesn't get the present, but the original location**/
	public double getOriginalEndPos(boolean horizontalScroll){
		return horizontalScroll ? defRect.right : defRect.bottom;
	}
	
	public Rect getSrc(){
		return src;
	}
	
	public String getText(){
		return text;
	}
	
	/**
	 * Builds a new Point on each call; placements 0, 3 and 6 go left, 1, 4 and 7 centre, 2, 5 and
	 * 8 right, and 0 to 2 above, 3 to 5 middle, 6 to 8 below. Any other value leaves the point at
	 * 0|0.
	 */
	public Point getTextDrawPos(){
		textPos = new Point();
		textWidths = new float[text.length()];
		
		setPointX();
		setPointY();
		
		return textPos;
	}
	
	private void setPointX(){
		if(textPlacement == 0 || textPlacement == 3 || textPlacement == 6){
			textPaint.getTextWidths(text, textWidths);
			
			// Starts half a text size left of the image, then moves further left by half the
			// summed glyph widths; with left 100, size 20 and widths summing to 60, x becomes 100
			// - 10 - 30 = 60.
			textPos.x = (int)(bDesign.getRectF().left - (textPaint.getTextSize() * 0.5));
			for(int i = 0; i < textWidths.length; i++){
				textPos.x -= textWidths[i]/2;
			}
		}else if(textPlacement == 1 || textPlacement == 4 || textPlacement == 7){
			textPos.x = (int)bDesign.getRectF().centerX();
		}else if(textPlacement == 2 || textPlacement == 5 || textPlacement == 8){
			textPaint.getTextWidths(text, textWidths);
			
			textPos.x = (int)(bDesign.getRectF().right + (textPaint.getTextSize() * 0.5));
			for(int i = 0; i < textWidths.length; i++){
				textPos.x += textWidths[i]/2;
			}
		}
	}
	
	private void setPointY(){
		if(textPlacement == 0 || textPlacement == 1 || textPlacement == 2){
			textPos.y = (int) (bDesign.getRectF().top - (textPaint.getTextSize() * 0.5));
		}else if(textPlacement == 3 || textPlacement == 4 || textPlacement == 5){
			// The middle row puts the baseline half a text size below centerY.
			textPos.y = (int) (bDesign.getRectF().centerY() + (textPaint.getTextSize() * 0.5));
		}else if(textPlacement == 6 || textPlacement == 7 || textPlacement == 8){
			textPos.y = (int) (bDesign.getRectF().bottom + (textPaint.getTextSize() * 1.5));//Keine Ahnung warum gerade hier * 1.5
		}
	}
	
	public void setAllowedArea(RectF allowedArea){
		this.allowedArea = allowedArea;
	}
	
	public void setNonAllowedArea(RectF nonAllowedArea){
		this.nonAllowedArea = nonAllowedArea;
	}
	
	public Paint getTextPaint(){
		return textPaint;
	}
	
	public boolean getIsBeingClicked(){
		return isBeingClicked;
	}
	
	public boolean getInVisArea(){
		return inVisArea;
	}
	
	public boolean getIsVisible(){
		return isVisible;
	}
	
	/***Tests if both the left and the right side of the text are inside the button's area
	 **/
	public boolean testForTextInsideLegalArea(){
		// getTextDrawPos also reallocates textWidths to the text's length, which the getTextWidths
		// call below then fills; centre placements do not fill it on their own.
		getTextDrawPos(); //Sets textPosX
		textWidthSum = 0;
		textPaint.getTextWidths(text, textWidths);
		for(int i = 0; i < textWidths.length; i++){
			textWidthSum += textWidths[i];
		}
		
		
		Log.d(TAG+"|testForTextInsideLegalArea", 
			  "textPos.x = "+textPos.x+
			  "     textWidthSum/2 = "+(textWidthSum/2)+
			  "     bDesign.getRectF().left = "+bDesign.getRectF().left+
			  "     bDesign.getRectF().right = "+bDesign.getRectF().right);
		
		// The summed width is an int and is halved by integer division, so a total of 41 puts 20
		// on each side of textPos.x.
		if(textPos.x - (textWidthSum/2) < bDesign.getRectF().left) return false;
		if(textPos.x + (textWidthSum/2) > bDesign.getRectF().right) return false;
		
		return true;
	}
}
