package defend.and.send.jacob;

import android.graphics.Point;

/**
 * Straight-line shot from start to end at constant speed. It is finished after a number of frames,
 * not on reaching the end point.
 */
public class Ammo {
	private static final String TAG = Ammo.class.getSimpleName(); 

	private byte type, lvl;
	
	private double x, y, startX, startY, endX, endY, travelSpeedX, travelSpeedY, travelLength, speed;
	
	/**Approximate time that the bullet stays on screen (does not have to be accurate**/
	double travelDuration;
	
	/**How many frames this Ammo has existed**/
	float frameCounter;
	boolean finished = false; //True once the ammo has traveled for its whole travel duration
	
	/**Start position is only the position defined in the map design (0|0 if defined as tile 0|0)**/
	Ammo(byte t, byte l, int sx, int sy, Point end, short speed, float rs){
		type = t;
		lvl  = l;
		
		startX = sx; x = sx;
		startY = sy; y = sy;
		
		endX = end.x; endY = end.y;
		// The end point is divided by rs so both ends use the same units as the start position.
		endX /= rs; endY /= rs;
		
		this.speed = speed;
		
		// Start and end must differ, because the per-axis speeds below divide by this length.
		travelLength = Math.sqrt(Math.pow((endX-sx), 2)+Math.pow((endY-sy), 2));//Used to get the direction of interval
		travelDuration = travelLength/speed;//How long the travel takes
		
		// Example: start 0|0, end 3|4 and speed 5 give length 5, duration 1 and per-axis speeds 3
		// and 4.
		travelSpeedX = this.speed*((endX-sx)/travelLength);
		travelSpeedY = this.speed*((endY-sy)/travelLength);
	}
	
	/**Moves the ammo by one frame
	 * @param fps - frames per second
	 * @param rs - tile size (unused)
	 */
	public void move(byte fps, float rs){
		// Per-frame step. The position is not clamped, so the last frame can pass the end point
		// slightly.
		x += travelSpeedX/fps;
		y += travelSpeedY/fps;
		
		frameCounter ++;
		// With duration 1 at 30 fps, finished turns true on the 30th call.
		if(frameCounter >= travelDuration*fps){
			finished = true;
		}
	}
	
	/************************************* get ************************************************/
	public double getStartX() {
		return startX;
	}
	
	public double getStartY() {
		return startY;
	}
	
	public double getX() {
		return x;
	}
	
	public double getY() {
		return y;
	}
	
	public double getEndX() {
		return endX;
	}

	public double getEndY() {
		return endY;
	}

	public double getSpeed() {
		return speed;
	}
	
	public byte getType() {
		return type;
	}

	public byte getLvl() {
		return lvl;
	}
	
	public double getTravelSpeedX() {
		return travelSpeedX;
	}

	public double getTravelSpeedY() {
		return travelSpeedY;
	}
	
	public boolean getFinished(){
		return finished;
	}
	
}
