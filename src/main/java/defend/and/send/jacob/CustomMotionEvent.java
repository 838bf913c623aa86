package defend.and.send.jacob;

import android.view.MotionEvent;

/**
 * Keeps the values of a MotionEvent that the panel reads after Android has recycled the event.
 * The event time is the time given when it was queued.
 */
class CustomMotionEvent {
	
	private int action;
	private float x, y;
	private long eventTime;
	
	CustomMotionEvent(MotionEvent event, long time) {
		this.action = event.getAction();
		this.x = event.getX();
		this.y = event.getY();
		this.eventTime = time;
	}
	
	public int getAction() {
		return action;
	}
	
	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}
	
	public long getEventTime() {
		return eventTime;
	}
}
