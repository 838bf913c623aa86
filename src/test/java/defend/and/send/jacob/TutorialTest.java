/*
 * Checks the tutorial of a single-player round started from the menu: it appears in the first
 * game, holds the second counter still and paints its picture, and the back key or its exit button
 * dismisses it. Game state is read through the panel's getters and, via Screens, its private
 * fields, and taps land on the buttons' on-screen rectangles. A landscape 640x360 dp screen with
 * native graphics lets the test check rendered pixels.
 */
package defend.and.send.jacob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class TutorialTest {

	private static final int TUTORIAL_PICTURE = 0xFF1E3C6E;

	private static ActivityController<SingleplayerActivity> newGame() throws Exception {
		return Host.play(SingleplayerMenuTest.launch(SingleplayerMenuTest.open()));
	}

	/** The tutorial is up, its picture is drawn and the clock stands still. */
	private static void assertTutorialShown(SingleplayPanel panel) throws Exception {
		assertTrue(Screens.waitFor(panel::getTutorialShouldBeShown));
		long second = panel.getSecondCounter();
		// Sleeping 1.2 s, longer than one second, means a running clock would have ticked at least
		// once.
		Thread.sleep(1200);
		assertEquals(second, panel.getSecondCounter());
		Bitmap screen = PlayRoundTest.screen(panel);
		// The bottom-left corner, 10 px in from each edge, must hold the tutorial picture's colour
		// while it is shown.
		assertEquals(TUTORIAL_PICTURE, screen.getPixel(10, screen.getHeight() - 10));
	}

	/** Leaving waits for the art that loads behind the tutorial, then the round runs. */
	private static void assertRoundRuns(SingleplayPanel panel) throws Exception {
		assertTrue(Screens.waitFor(() -> !panel.getTutorialShouldBeShown()));
		long second = panel.getSecondCounter();
		assertTrue(Screens.waitFor(() -> panel.getSecondCounter() > second));
	}

	@Test
	public void firstGameOpensTheTutorialBackLeavesItAndLaterGamesHaveNone() throws Exception {
		ActivityController<SingleplayerActivity> round = newGame();
		SingleplayPanel panel = round.get().ourSurfaceView;
		assertTutorialShown(panel);
		Screens.save(PlayRoundTest.screen(panel), "tutorial");

		// While the tutorial is shown, back closes the tutorial and leaves the activity running.
		round.get().onBackPressed();
		assertFalse(round.get().isFinishing());
		assertRoundRuns(panel);
		LeaveAndResumeTest.leave(round);

		// Once the first round has been left, a new game starts without the tutorial.
		assertFalse(newGame().get().ourSurfaceView.getTutorialShouldBeShown());
	}

	@Test
	public void exitButtonLeavesTheTutorialAndTheTimePanelButtonShowsItAgain() throws Exception {
		SingleplayPanel panel = newGame().get().ourSurfaceView;
		assertTutorialShown(panel);
		CustomButton exit = (CustomButton) Screens.field(panel, "exitTutorialButton");
		Host.tap(panel, exit.getImage().getRectF());
		assertRoundRuns(panel);

		// The time panel's tutorial image acts as the button that reopens the tutorial.
		RectF tutorialButton = ((TimePanel) Screens.field(panel, "tPanel")).getTutorialImage().getRectF();
		Host.tap(panel, tutorialButton);
		assertTutorialShown(panel);
	}
}
