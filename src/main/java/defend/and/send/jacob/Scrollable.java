/*
 * Keeps a set of buttons and text boxes inside a rectangle and moves them together along one axis,
 * horizontal or vertical. Each add recomputes the margins and allowedScroll, which is how far the
 * content may be shifted back. scrollTo clamps the target offset to the range from -allowedScroll
 * to 0, stores the step in scrollChange, and moveObjects shifts every item by that step.
 * offsetScroller moves the panel and its items as a whole. The touch tests check the rectangle and
 * record the first button hit for getButtonPressedNr.
 */
package defend.and.send.jacob;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import java.util.ArrayList;

public class Scrollable {
	private static final String TAG = Scrollable.class.getSimpleName();
	
	private ArrayList<CustomButton> buttons = new ArrayList<>();
	
	private ArrayList<TextBox> textBoxes = new ArrayList<>();
	
	private RectF allowedArea, defaultAllowedArea;
	
	private boolean horizontalScroll;
	
	private Paint backgroundPaint;
	
	private double scrollChange;
	
	/**
	 * Always between -allowedScroll and 0 after scrollTo, since content is only shifted back from
	 * its start.
	 */
	private double scrollValue;
	
	private double textMargins;
	
	private double buttonMargins;
	
	private double allowedScroll;
	
	private short buttonPressedNr;
	
	Scrollable(RectF allowedArea, boolean horizontalScroll, Paint backgroundPaint){
		this.allowedArea = allowedArea;
		// Both fields refer to the same RectF, so offsets and xScaleScroller edits also change
		// what the getDefault methods return.
		this.defaultAllowedArea = allowedArea;
		this.horizontalScroll = horizontalScroll;
		this.backgroundPaint = backgroundPaint;
	}
	
	public void addButton(RectF dst, Bitmap bitmap, String text, int textPlacement, Paint textPaint){
		buttons.add(new CustomButton(new Image(bitmap, new RectF(dst.left, dst.top, dst.right, dst.bottom)), allowedArea, null, text, textPlacement, textPaint));
		setButtonMargins();
		setAllowedScroll();
	}
	
	private void setButtonMargins(){
		if(buttons.size() > 1){
			// The gap is taken only from the first two buttons, as the left edge of the second
			// minus the right edge of the first.
			buttonMargins = buttons.get(1).getImage().getRectF().left - buttons.get(0).getImage().getRectF().right;
		}
	}
	
	public void addText(String text, Point p, Paint paint, Bitmap b, double pictureMargins, boolean pictureToLeft, int pictureBackgroundColor){
		textBoxes.add(new TextBox(p.x, p.y, text, paint, b, p.y, paint.getTextSize(), pictureMargins, pictureToLeft, pictureBackgroundColor));
		setTextMargins();
		setAllowedScroll();
	}
	
	private void setTextMargins(){
		// Measured from the first text box only, as its distance below the top of the area.
		textMargins = textBoxes.get(0).getTop() - allowedArea.top;
	}
	
	/**
	 * This needs at least one button or text box, because it reads the last item of a list. The
	 * end of the last item is taken as the farthest content. Subtracting scrollValue undoes the
	 * current shift: scrolled to -50 with an end at 850 gives 900. Adding a margin of 20 and
	 * subtracting a bottom of 800 gives 120. A result below 0 means everything fits, so scrolling
	 * is disabled.
	 */
	public void setAllowedScroll(){
		if(buttons.size() <= 0){
			allowedScroll = getHighestTextBoxPos() + this.textMargins;
		}else{
			if(textBoxes.size() <= 0){
				allowedScroll = getHighestButtonPos() + buttonMargins;
			}else{
				if(getHighestButtonPos() + buttonMargins > getHighestTextBoxPos() + this.textMargins){
					allowedScroll = getHighestButtonPos() + buttonMargins;
				}else{
					allowedScroll = getHighestTextBoxPos() + textMargins;
				}
			}
		}
		if(horizontalScroll){
			allowedScroll -= allowedArea.right;
		}else{
			allowedScroll -= allowedArea.bottom;
		}
		if(allowedScroll < 0){allowedScroll = 0;}
	}
	
	private double getHighestButtonPos(){
		return this.buttons.get(buttons.size() - 1).getEndPos(horizontalScroll) - scrollValue;
	}
	
	private double getHighestTextBoxPos(){
		return this.textBoxes.get(textBoxes.size() - 1).getEndPos(horizontalScroll) - scrollValue;
	}
	
	/**
	 * offsetScroller also moves the right edge by xChange, so subtracting it again keeps the right
	 * edge in place and narrows the area by xChange. Rescrolling to the same value re-clamps it to
	 * the new allowedScroll.
	 */
	public void xScaleScroller(double xChange){
		this.offsetScroller(xChange, 0);
		allowedArea.right -= xChange;
		setAllowedScroll();
		
		scrollTo(scrollValue);
	}
	
	public void moveScrollerTo(double newX, double newY){
		// Turns an absolute position into the offset from the current top-left corner.
		this.offsetScroller(newX - allowedArea.left, newY - allowedArea.top);
	}
	
	public void offsetScroller(double xChange, double yChange){
		allowedArea.offset((float)xChange, (float)yChange);
		for(int bN = 0; bN < buttons.size(); bN++){
			// Each button is given the moved area before it is shifted.
			buttons.get(bN).setAllowedArea(allowedArea);
			buttons.get(bN).offset(xChange, yChange);
		}
		for(int tBN = 0; tBN < textBoxes.size(); tBN++){
			textBoxes.get(tBN).offset(xChange, yChange);
		}
	}
	
	/**
	 * Moves items on screen by the given additive offset
	 * @param addOffset - amount added to current scroll offset
	 */
	public void scroll(double addOffset){
		scrollTo(scrollValue + addOffset);
	}
	
	/**
	 * Scrolls to the given offset, clamped to the allowed scroll range
	 * @param newOffset - the new offset
	 */
	public void scrollTo(double newOffset){
		// For example, with allowedScroll 120 and scrollValue -100, a target of -150 gives a
		// change of -20 and ends at -120. A target of 10 gives a change of +100 and ends at 0.
		if(newOffset < -allowedScroll){
			this.scrollChange = -(allowedScroll + scrollValue);
		}else if(newOffset > 0){
			this.scrollChange = -scrollValue;
		}else{
			this.scrollChange = newOffset - scrollValue;
		}
		
		this.scrollValue += scrollChange;
		
		moveObjects();
	}
	
	private void moveObjects(){
		if(horizontalScroll){
			for(int bN = 0; bN < buttons.size(); bN++){
				buttons.get(bN).offset(scrollChange, 0);
			}
			for(int tVN = 0; tVN < textBoxes.size(); tVN++){
				textBoxes.get(tVN).offset(scrollChange, 0);
			}
		}else{
			for(int bN = 0; bN < buttons.size(); bN++){
				buttons.get(bN).offset(0, scrollChange);
			}
			for(int tVN = 0; tVN < textBoxes.size(); tVN++){
				textBoxes.get(tVN).offset(0, scrollChange);
			}
		}
	}
	
	public void resetScroll(){
		for(int bN = 0; bN < buttons.size(); bN++){
			buttons.get(bN).resetPos();
		}
		for(int tBN = 0; tBN < textBoxes.size(); tBN++){
			textBoxes.get(tBN).resetPos();
		}
	}
	
	public void setTextBoxTextSize(int tBN, int tS){
		if(textBoxes != null && textBoxes.size() > 0){
			// A negative index applies the size to every text box.
			if(tBN > -1){
				textBoxes.get(tBN).setTextSize(tS, true);
			}else{
				for(int tBN2 = 0; tBN2 < textBoxes.size(); tBN2++){
					textBoxes.get(tBN2).setTextSize(tS, true);
				}
			}
		}
	}
	
	public double getLeft(){
		return allowedArea.left;
	}
	
	public double getTop(){
		return allowedArea.top;
	}
	
	public double getRight(){
		return allowedArea.right;
	}
	
	public double getBottom(){
		return allowedArea.bottom;
	}
	
	public double getDefaultLeft(){
		return defaultAllowedArea.left;
	}
	
	public double getDefaultTop(){
		return defaultAllowedArea.top;
	}
	
	public double getDefaultRight(){
		return defaultAllowedArea.right;
	}
	
	public double getDefaultBottom(){
		return defaultAllowedArea.bottom;
	}
	
	public ArrayList<CustomButton> getButtons(){
		return buttons;
	}
	
	public ArrayList<TextBox> getTextBoxes(){
		return textBoxes;
	}
	
	public RectF getAllowedArea(){
		return allowedArea;
	}
	
	public Paint getBackgroundPaint(){
		return backgroundPaint;
	}
	
	public boolean testForIsTouching(CustomMotionEvent event){
		// The comparisons are strict, so touches exactly on an edge count as outside.
		return event.getX() > this.allowedArea.left &&
			   event.getY() > this.allowedArea.top &&
			   event.getX() < this.allowedArea.right &&
			   event.getY() < this.allowedArea.bottom;
	}
	
	public boolean testForButtonsBeingPressed(CustomMotionEvent event){
		// The first button in list order that reports a click wins. If none does, buttonPressedNr
		// keeps its previous value.
		for(short bN = 0; bN < this.buttons.size(); bN++){
			if(buttons.get(bN).isClicked(event.getX(), event.getY())){
				buttonPressedNr = bN;
				return true;
			}
		}
		return false;
	}
	
	public short getButtonPressedNr(){
		return buttonPressedNr;
	}
	
	public double getScrollValue(){
		return scrollValue;
	}
	
	public double getAllowedScroll(){
		return allowedScroll;
	}
}
