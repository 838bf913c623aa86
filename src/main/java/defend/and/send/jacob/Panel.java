/*
 * Holds a sliding panel's page buttons, scrollables and backgrounds, and moves them all together
 * along one axis. The panel moves between offset 0 and maxO. A touch down goes to
 * testForIsDragging. Each move goes to testForDragging with the previous and current coordinate on
 * the panel's axis. Releasing goes to dragRelease, which snaps to the nearer end. Offset, the drag
 * flags and the overstep state are shared by these calls. When a drag pushes past either end, the
 * panel stops at that end and ignores further motion until the finger comes back past the point
 * where it stopped.
 */
package defend.and.send.jacob;

import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;

// /////////////////////////////////////////////////////////////////////////////////////////////////
// Class definition for Panel.java:	This class creates a Panel that slides in and out of the screen when its drag image is dragged.
// /////////////////////////////////////////////////////////////////////////////////////////////////

public class Panel {
	private static final String TAG = Panel.class.getSimpleName();
	
	private ArrayList<CustomButton> buttons = new ArrayList<CustomButton>(); // Buttons for the scrollables' pages
	private ArrayList<Scrollable> scrollables = new ArrayList<Scrollable>();
	private Image panelButtonsBackground; // Background of the buttons
	private Image dragImage;
	private Paint contentBackground; // Background of everything else
	private byte panelPage; // Remembers this panel's current page
	/**
	 * Current displacement along the moving axis: 0 at rest and maxO when fully moved.
	 */
	private float offset;
	private float offsetChange;
	private boolean isDragging;
	private boolean movesHorizontally;
	private float maxO;
	/**
	 * true when the upper end maxO was hit and false for 0. overstepped tells whether an end was
	 * hit and motion is being held back. positionOfOverstep is the axis-relative touch point where
	 * that happened, or -1 when none.
	 */
	private boolean offsetTooBig;
	private float positionOfOverstep;
	private boolean overstepped;
	private float oCPODP; // Position of the touch on the drag image where dragging started
	
	/**
	 * hOV true makes the panel move along x, false along y; maxO is how far it can travel.
	 */
	Panel(Image panelButtonsBackground, Image dragImage, Paint contentBackground, boolean hOV, float maxO) {
		this.panelButtonsBackground = panelButtonsBackground;
		this.dragImage = dragImage;
		this.contentBackground = contentBackground;
		this.movesHorizontally = hOV;
		this.maxO = maxO;
	}

	public void addPage(CustomButton pageButton, Scrollable pageScroller) {
		buttons.add(pageButton);
		scrollables.add(pageScroller);
	}

	/**
	 * Moves every part by the same delta but leaves offset alone; offsetUnknownAxis is the path
	 * that also records the change.
	 */
	public void offsetPanel(float xChange, float yChange) {
		offsetButtons(xChange, yChange);
		offsetScrollers(xChange, yChange);
	}
	
	public void offsetButtons(float xChange, float yChange) {
		panelButtonsBackground.getRectF().offset(xChange, yChange);
		for (int bN = 0; bN < buttons.size(); bN++) {
			buttons.get(bN).offset(xChange, yChange);
		}
		dragImage.getRectF().offset(xChange, yChange);
	}
	
	public void offsetScrollers(float xChange, float yChange) {
		for (int sN = 0; sN < scrollables.size(); sN++) {
			scrollables.get(sN).offsetScroller(xChange, yChange);
		}
	}
	
	/**
	 * Bounds are inclusive. A hit starts a new drag: it clears the overstep state and stores how
	 * far the touch is from the drag image's leading edge on the moving axis. A miss clears
	 * isDragging, so later move calls do nothing.
	 */
	public boolean testForIsDragging(Point currentPoint) {
		// Test if the user clicked on the drag image; if so, accept that the user wants to drag
		if (currentPoint.x >= dragImage.getRectF().left
				&& currentPoint.y >= dragImage.getRectF().top
				&& currentPoint.x <= dragImage.getRectF().right
				&& currentPoint.y <= dragImage.getRectF().bottom) {
			isDragging = true;
			offsetTooBig = false;
			overstepped = false;
			positionOfOverstep = -1;
			if (movesHorizontally) oCPODP = currentPoint.x - dragImage.getRectF().left;
			else oCPODP = currentPoint.y - dragImage.getRectF().top;
		}
		else {
			isDragging = false;
		}
		
		return isDragging;
	}
	
	/**
	 * Returns true whenever a drag is in progress, even when this move is held back; offsetChange
	 * is taken from the raw coordinates before currentPosition is converted.
	 */
	public boolean testForDragging(float lastPosition, float currentPosition) {
		// Testing for "dragging" (dragging only happens after touching the drag image)
		if (isDragging) {
			offsetChange = currentPosition - lastPosition;
			// Manipulate the following axis(+position) according to movesHorizontally
			if (!movesHorizontally) currentPosition -= dragImage.getRectF().top - offset;
			else currentPosition -= dragImage.getRectF().left - offset;
			Log.d(TAG + "|testForDragging", "offset = " + offset + "     offsetChange = " + offsetChange + "     maxO = " + maxO
					+ "     positionOfOverstep = " + positionOfOverstep + "     oCPODP = " + oCPODP + "     overstepped = " + overstepped
					+ "     offsetTooBig = " + offsetTooBig + "     currentP = " + currentPosition);
			// Motion farther past the end is dropped. Once the finger comes back past
			// positionOfOverstep, the panel moves by the distance it came back. Example: maxO 300
			// and oCPODP 20 with the panel stopped at 300 give positionOfOverstep 320. A touch at
			// 350 is ignored; a touch at 310 gives offsetChange -10 and offset 290.
			if (overstepped) {
				if (offsetTooBig && currentPosition < positionOfOverstep) {
					offsetChange = currentPosition - positionOfOverstep;
				} 
				else if (!offsetTooBig && currentPosition > positionOfOverstep) {
					offsetChange = currentPosition - positionOfOverstep;
				}
				else return true;
				normalDrag();
			}
			else if (offset + offsetChange < 0) {
				offsetUnknownAxis(-offset);
				positionOfOverstep = oCPODP;
				overstepped = true;
				offsetTooBig = false;
			} 
			else if (offset + offsetChange > maxO) {
				offsetUnknownAxis(maxO-offset);
				positionOfOverstep = maxO + oCPODP;
				offsetTooBig = true;
				overstepped = true;
			}
			else normalDrag();
			
			return true;
		}
		else return false;
	}
	
	private void normalDrag() {
		Log.d(TAG + "|normalDrag", "Dragging normally, offsetChange = " + offsetChange + " and positionOfOverstep = " + positionOfOverstep);
		offsetUnknownAxis(offsetChange);
		offsetTooBig = false;
		overstepped = false;
	}
	
	/**
	 * The parameter shadows the field: the panel moves by this delta and the field adds it up.
	 */
	private void offsetUnknownAxis(float offset) {
		Log.e(TAG + "|offsetUnknownAxis", "offset = " + offset  + "     this.offset = " + this.offset);
		if (movesHorizontally) offsetPanel(offset, 0);
		else offsetPanel(0, offset);
		
		this.offset += offset;
	}
	
	/**
	 * Snaps to the nearer end, and exactly half goes to 0; for example, maxO 300 and offset 160
	 * move 140 to reach 300. overstepped stays set until the next testForIsDragging clears it.
	 */
	public void dragRelease() {
		Log.d(TAG + "|dragRelease", "isDragging = " + isDragging);
		if (isDragging) {
			if (offset > maxO/2) offsetUnknownAxis(maxO-offset);
			else offsetUnknownAxis(-offset);
			
			isDragging = false;
			offsetTooBig = false;
		}
	}
	
	/**
	 * Turns an absolute x into a change from the current page's scrollable left edge, then xScale
	 * applies that change to every scrollable.
	 */
	public void xScaleTo(float newX) {
		xScale((float)(newX - getRightScrollable().getLeft()));
	}
	
	public void xScale(float xChange) {
		for (int sN = 0; sN < scrollables.size(); sN++) {
			scrollables.get(sN).xScaleScroller(xChange);
		}
	}
	
	public ArrayList<CustomButton> getButtons() {
		return buttons;
	}

	public ArrayList<Scrollable> getScrollables() {
		return scrollables;
	}

	public Image getPanelButtonsBackground() {
		return panelButtonsBackground;
	}

	public Paint getContentBackground() {
		return contentBackground;
	}
	
	public void setPanelPage(byte panelPage) {
		this.panelPage = panelPage;
	}
	
	public byte getPanelPage() {
		return panelPage;
	}
	
	/**
	 * panelPage is used as an index, so it must name a page already added through addPage.
	 */
	public Scrollable getRightScrollable() {
		return scrollables.get(panelPage);
	}
	
	public boolean getIsDragging() {
		return isDragging;
	}
	
	public Image getDragImage() {
		return dragImage;
	}
	
	public float getOffset() {
		return offset;
	}
}
