package defend.and.send.jacob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the round's on-screen controls that the touches and the pointer rest on. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	@Test
	public void buttonMovedOutOfItsAreaTakesNoTouch() {
		CustomButton button = new CustomButton(new Image(null, new RectF(10, 10, 50, 50)), new RectF(0, 0, 100, 100),
				null, null, 0, null);
		assertTrue(button.isClicked(30, 30));

		button.moveTo(150, 10);
		assertFalse(button.getInVisArea());
		assertFalse(button.isClicked(170, 30));
	}

	@Test
	public void pointerSitsOnTheEdgeTowardsTheObject() {
		// The usable range is 1000 wide and runs from y 100 to 600, so its centre is (500, 350);
		// the marker is 40 square with a 20 long arrow.
		ObjectPointer above = new ObjectPointer(new RectF(290, -660, 310, -640), null, new PointF(0, 0), 100, 600, 1000, 100);
		RectF mark = above.getMainRect();
		assertEquals(450, mark.centerX(), 0.01);
		assertEquals(120, mark.top, 0.01);

		ObjectPointer left = new ObjectPointer(new RectF(-1010, 290, -990, 310), null, new PointF(0, 0), 100, 600, 1000, 100);
		mark = left.getMainRect();
		assertEquals(20, mark.left, 0.01);
		assertEquals(350 - 500 * 50 / 1500f, mark.centerY(), 0.01);
	}
}
