/*
 * Starts rounds the way the player does, through the single-player menu and Host, then watches the
 * running panel from the test thread. The tests check money and score after each income, the
 * colour drawn on screen, AI activity and the end of a timed round. round and newRound are shared
 * with the other tests that play a round.
 */
package defend.and.send.jacob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class PlayRoundTest {

	/** A later New game (no tutorial) with the given choices, started as the player starts it. */
	static ActivityController<SingleplayerActivity> round(Consumer<SingleplayerMenu> choices) throws Exception {
		// The first New game is played through and thrown away, so the menu opened next starts a
		// later game.
		SingleplayerMenuTest.start(SingleplayerMenuTest.open());
		SingleplayerMenu menu = SingleplayerMenuTest.open();
		choices.accept(menu);
		return Host.play(SingleplayerMenuTest.launch(menu));
	}

	static SingleplayPanel newRound(Consumer<SingleplayerMenu> choices) throws Exception {
		return round(choices).get().ourSurfaceView;
	}

	static Bitmap screen(SingleplayPanel panel) {
		// The surface holder is the Host set in Host.play, whose screen holds the last posted
		// frame.
		return ((Host) panel.surfaceHolder).screen;
	}

	@Test
	public void roundRunsItsClockAndPaysIncome() throws Exception {
		SingleplayPanel panel = newRound(menu -> SingleplayerMenuTest.type(menu, R.id.spIncomeTimer, "2"));
		Player player = panel.gtwd.getPlayers().get(0);
		assertEquals(0, player.getMoney());

		assertTrue(Screens.waitFor(() -> player.getMoney() > 0));
		// Income of 100 every 2 seconds: the first payout gives 100 money and half of that, 50, as
		// score; the second brings the money to 200 by about the third second.
		assertEquals(100, player.getMoney());
		assertEquals(50, player.getScore());
		assertTrue(Screens.waitFor(() -> player.getMoney() > 100));
		assertEquals(200, player.getMoney());
		assertTrue(panel.getSecondCounter() >= 3);

		Bitmap picture = screen(panel);
		Screens.save(picture, "round");
		// The pixel at mid-width and one third of the height must show this exact colour once
		// frames are posted.
		assertEquals(0xFF5AAA46, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 3));
	}

	@Test
	public void aiPlayersSendUnitsAndBuildTowers() throws Exception {
		SingleplayPanel panel = newRound(menu -> {
			SingleplayerMenuTest.type(menu, R.id.spIncomeTimer, "2");
			// A unit price of 100 lets the AIs afford units from the first income onward.
			SingleplayerMenuTest.type(menu, R.id.spUnitDefPrice, "100");
		});

		assertTrue(Screens.waitFor(() -> !panel.gtwd.getTowers().isEmpty()
				&& new ArrayList<>(panel.gtwd.getUnits()).stream().anyMatch(u -> u.getTilesTraveled() > 0)));
		assertTrue(new ArrayList<>(panel.gtwd.getUnits()).stream().allMatch(u -> u.getPlayerNumberSending() != 0));
		assertTrue(new ArrayList<>(panel.gtwd.getTowers()).stream().allMatch(t -> t.getBelongsToPlayer() != 0));
		// Player 0 sent nothing, so its income stays at the 100 it starts with.
		assertEquals(100, panel.gtwd.getPlayers().get(0).getIncome());
	}

	private static String winner(SingleplayPanel panel) {
		try {
			// The scoreboard text is a private field read by reflection; any failure is rethrown
			// as an AssertionError so the call fits inside a lambda.
			return (String) Screens.field(panel, "winnerString");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void timedRoundEndsWithTheScoreboard() throws Exception {
		SingleplayPanel panel = newRound(menu -> {
			((Spinner) menu.findViewById(R.id.spQuickGameDuration)).setSelection(5);
			SingleplayerMenuTest.type(menu, R.id.spSCounter, "3");
		});

		assertTrue(Screens.waitFor(panel::getGameOver));
		assertTrue(Screens.waitFor(() -> winner(panel) != null));
		assertTrue(winner(panel).endsWith("ended up with the highest score!"));
		Thread.sleep(300);
		Screens.save(screen(panel), "game_over");
	}
}
