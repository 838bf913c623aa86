package defend.and.send.jacob;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the phone's part for a round: Robolectric's SurfaceView has no surface, so the panel gets
 * one over a Bitmap, and surfaceCreated is called as a window would call it.
 */
class Host implements SurfaceHolder {

	/** What the screen shows: the last frame posted. */
	final Bitmap screen;
	private final Bitmap backBuffer;
	private final Surface surface = new Surface() {
		@Override
		public boolean isValid() {
			return true;
		}
	};

	Host(int width, int height) {
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		backBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/** Starts SingleplayerActivity with the intent it was sent and waits until its panel runs. */
	static ActivityController<SingleplayerActivity> play(Intent intent) throws Exception {
		ActivityController<SingleplayerActivity> round = Robolectric.buildActivity(SingleplayerActivity.class, intent).setup();
		SingleplayerActivity activity = round.get();
		assertTrue(Screens.waitFor(() -> activity.ourSurfaceView != null
				&& activity.ourSurfaceView.getParent() != null && activity.ourSurfaceView.getWidth() > 0));
		SingleplayPanel panel = activity.ourSurfaceView;
		Host host = new Host(panel.getWidth(), panel.getHeight());
		panel.surfaceHolder = host;
		panel.surfaceCreated(host);
		return round;
	}

	private static long downTime;

	/** One touch event, delivered to the panel as the window delivers it. */
	static void touch(SingleplayPanel panel, int action, float x, float y) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) downTime = now;
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		panel.dispatchTouchEvent(event);
		event.recycle();
		Thread.sleep(100);
	}

	static void tap(SingleplayPanel panel, RectF control) throws InterruptedException {
		touch(panel, MotionEvent.ACTION_DOWN, control.centerX(), control.centerY());
		touch(panel, MotionEvent.ACTION_UP, control.centerX(), control.centerY());
		Thread.sleep(200);
	}

	@Override
	public Canvas lockCanvas() {
		return new Canvas(backBuffer);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		synchronized (screen) {
			new Canvas(screen).drawBitmap(backBuffer, 0, 0, null);
		}
	}

	@Override
	public Surface getSurface() {
		return surface;
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, screen.getWidth(), screen.getHeight());
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}
}
