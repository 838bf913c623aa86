/*
 * Works out where to draw an on-screen pointer for an object that may lie off screen. The object's
 * center is shifted by the camera position and compared with the center of the screen band between
 * minY and maxY. The pointer is placed on the top, bottom, left or right edge, along the line
 * toward the object. The constructor sets every input first, then sizes the pointer from PPI, then
 * places it. After that, each setCamPos call moves the pointer again. testForIsClicked reports the
 * object's center when a touch falls inside objectRect.
 */
package defend.and.send.jacob;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

public class ObjectPointer {
	private static final String TAG = ObjectPointer.class.getSimpleName();
	
	/**
	 * Touch area checked by testForIsClicked, kept apart from objectPos so the hit area and the
	 * reported point can differ.
	 */
	private RectF objectRect;
	private PointF objectPos;
	private PointF camPos;
	private float width;
	private float PPI;
	private Bitmap mainBitmap;
	private RectF mainRect;
	private float arrowLength;
	private float maxY;
	private float minY;
	
	/**
	 * The setters must run before the two setUp calls: setUpDefORectAndPDiameter sizes mainRect
	 * from PPI, and setUpMainRect reads that size plus width, minY and maxY. setCamPos here finds
	 * mainRect still null, so it does not place the pointer early.
	 */
	ObjectPointer(RectF defORect, Bitmap defBitmap, PointF cameraPosition, float miniumHeight, float maxiumHeight, float cWidth, float cppi) {
		setObjectRect(defORect);
		setMainBitmap(defBitmap);
		setObjectPos(new PointF(defORect.centerX(), defORect.centerY()));
		setCamPos(cameraPosition);
		setMinY(miniumHeight);
		setMaxY(maxiumHeight);
		setWidth(cWidth);
		setPPI(cppi);
		setUpDefORectAndPDiameter();
		setUpMainRect();
		setUpOPointer();
	}
	
	/**
	 * The side is PPI/2.5; for example, PPI 400 gives a 160 square and an arrowLength of 80, the
	 * gap kept between the pointer and the screen edge.
	 */
	private void setUpDefORectAndPDiameter() {
		mainRect = new RectF(0, 0, PPI/2.5f, PPI/2.5f);
		arrowLength = mainRect.height()/2;
	}
	
	// Places the pointer on the screen edge that lies in the direction of the object
	private void setUpMainRect() {
		Log.e(TAG + "|setUpMainRect", "Math.sqrt(Math.pow(objectPos.y+camPos.y-minY-(maxY-minY)/2, 2))/((maxY-minY)/2) = " + Math.sqrt(Math.pow(objectPos.y+camPos.y-minY-(maxY-minY)/2, 2))/((maxY-minY)/2));
		Log.d(TAG + "|setUpMainRect", "Math.sqrt(Math.pow(objectPos.x+camPos.x-width/2, 2))/(width/2) = " + Math.sqrt(Math.pow(objectPos.x+camPos.x-width/2, 2))/(width/2));
		Log.d(TAG + "|setUpMainRect", "objectPos.y+camPos.y-minY-(maxY-minY)/2 = " + (objectPos.y+camPos.y-minY-(maxY-minY)/2) + "     objectPos.y = " + objectPos.y);
		Log.d(TAG + "|setUpMainRect", "objectPos.x+camPos.x-width/2 = " + (objectPos.x+camPos.x-width/2) + "     objectPos.x = " + objectPos.x);
		Log.d(TAG + "|setUpMainRect", "maxY-mainRect.height()-arrowLength = " + (maxY-mainRect.height()-arrowLength) + "     maxY-arrowLength = " + (maxY-arrowLength));
		// dy and dx are the camera-shifted object center minus the band's center. The square root
		// of a square is the absolute value, so this compares |dy| divided by half the band height
		// against |dx| divided by half the width. The larger ratio picks a top/bottom or side
		// edge, and ties go to the side edges. Example: width 1000, band 0..2000, object at (750,
		// 2000), camera (0,0); dy 1000 gives 1.0 and dx 250 gives 0.5, so the bottom edge is used.
		if (Math.sqrt(Math.pow(objectPos.y+camPos.y-minY-(maxY-minY)/2, 2))/((maxY-minY)/2) > Math.sqrt(Math.pow(objectPos.x+camPos.x-width/2, 2))/(width/2) ) {
			if (objectPos.y+camPos.y-minY-(maxY-minY)/2>0) {
				// The pointer sits arrowLength above maxY, and its x center follows the line from
				// the band center: width/2 + halfHeight*dx/dy, which is 500+1000*250/1000 = 750 in
				// the example. Width and height come from the previous mainRect, so each call
				// keeps the same size.
				mainRect = new RectF(
						width/2+(maxY-minY)/2*(objectPos.x + camPos.x - width/2)/(objectPos.y+camPos.y-minY-(maxY-minY)/2)-mainRect.width()/2, 
						maxY-mainRect.height()-arrowLength, 
						width/2+(maxY-minY)/2*(objectPos.x + camPos.x - width/2)/(objectPos.y+camPos.y-minY-(maxY-minY)/2)+mainRect.width()/2,
						maxY-arrowLength);
			}
			else {
				// dy is negative here, so subtracting halfHeight*dx/dy still moves x toward the
				// object's side; the pointer hangs arrowLength below minY.
				mainRect = new RectF(
						width/2-(maxY-minY)/2*(objectPos.x + camPos.x - width/2)/(objectPos.y+camPos.y-minY-(maxY-minY)/2)-mainRect.width()/2, 
						minY+arrowLength, 
						width/2-(maxY-minY)/2*(objectPos.x + camPos.x - width/2)/(objectPos.y+camPos.y-minY-(maxY-minY)/2)+mainRect.width()/2,
						minY+arrowLength+mainRect.height());
			}
		}
		else {
			// Same as the top/bottom case but on the side edges: the y center is the band center +
			// width/2*dy/dx, on the right edge when dx is positive.
			if (objectPos.x+camPos.x-width/2 > 0) {
				mainRect = new RectF(
						width - mainRect.width() - arrowLength, 
						minY+(maxY-minY)/2+width/2*(objectPos.y + camPos.y - minY-(maxY-minY)/2)/(objectPos.x+camPos.x-width/2)-mainRect.height()/2, 
						width - arrowLength, 
						minY+(maxY-minY)/2+width/2*(objectPos.y + camPos.y - minY-(maxY-minY)/2)/(objectPos.x+camPos.x-width/2)+mainRect.height()/2);
			}
			else {
				mainRect = new RectF(
						arrowLength, 
						minY+(maxY-minY)/2-width/2*(objectPos.y + camPos.y - minY-(maxY-minY)/2)/(objectPos.x+camPos.x-width/2)-mainRect.height()/2, 
						arrowLength+mainRect.width(), 
						minY+(maxY-minY)/2-width/2*(objectPos.y + camPos.y - minY-(maxY-minY)/2)/(objectPos.x+camPos.x-width/2)+mainRect.height()/2); 
			}
		}
	}
	
	private void setUpOPointer() {
		
	}
	
	/**
	 * Bounds are exclusive, so a touch on the border misses. The returned PointF is the stored
	 * field itself, so a caller that changes it moves the object.
	 */
	public PointF testForIsClicked(CustomMotionEvent motionEvent) {
		if (motionEvent.getX() > objectRect.left && motionEvent.getY() > objectRect.top && motionEvent.getX() < objectRect.right && motionEvent.getY() < objectRect.bottom) {
			return objectPos;
		}
		else {
			return null;
		}
	}
	
	public PointF getObjectPos() {
		return objectPos;
	}

	public void setObjectPos(PointF defPointPosition) {
		this.objectPos = defPointPosition;
	}

	public PointF getCamPos() {
		return camPos;
	}

	/**
	 * NaN coordinates are set to 0 inside the caller's own PointF, which is then kept by
	 * reference. Once mainRect exists, each call places the pointer again.
	 */
	public void setCamPos(PointF cameraPosition) {
		if (Float.isNaN(cameraPosition.x)) {
			cameraPosition.x = 0;
		}
		if (Float.isNaN(cameraPosition.y)) {
			cameraPosition.y = 0;
		}
		this.camPos = cameraPosition;
		
		if (mainRect != null) {
			setUpMainRect();
		}
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float cWidth) {
		this.width = cWidth;
	}
	
	public float getPPI() {
		return PPI;
	}

	public void setPPI(float ppi) {
		PPI = ppi;
	}

	public Bitmap getMainBitmap() {
		return mainBitmap;
	}

	public void setMainBitmap(Bitmap defBitmap) {
		this.mainBitmap = defBitmap;
	}

	public RectF getMainRect() {
		return mainRect;
	}

	public void setObjectRect(RectF objectRect) {
		this.objectRect = objectRect;
	}

	public float getMinY() {
		return minY;
	}

	public void setMinY(float minY) {
		this.minY = minY;
	}

	public float getMaxY() {
		return maxY;
	}

	public void setMaxY(float maxY) {
		this.maxY = maxY;
	}
}
