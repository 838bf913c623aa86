/*
 * Plays a round through the real activity and the Host surface, leaves it with Back, then checks
 * the files the round wrote to the app's files directory. The first test also checks that MainMenu
 * resumes from those files, comparing every player and tower from before leaving with those in the
 * resumed round. The other two tests check the win recorded in highScores and that a finished
 * round is not offered for resuming.
 */
package defend.and.send.jacob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class LeaveAndResumeTest {

	/** Back, then the activity goes away as Android ends a finished one. */
	static void leave(ActivityController<SingleplayerActivity> round) {
		// Back must mark the activity as finishing; only then are pause, stop and destroy driven,
		// in the order Android uses for a finished activity.
		round.get().onBackPressed();
		assertTrue(round.get().isFinishing());
		round.pause().stop().destroy();
	}

	static String saved(Context context, String name) throws Exception {
		// Reads the whole saved file as text so the tests can match its leading fields.
		return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()));
	}

	@Test
	public void leavingSavesTheRoundAndResumeContinuesIt() throws Exception {
		// A payout of 1000 every 2 seconds lets the tower (40) and the stronghold upgrade (400)
		// both be paid from the first income.
		ActivityController<SingleplayerActivity> round = PlayRoundTest.round(menu -> {
			SingleplayerMenuTest.type(menu, R.id.spIncomeTimer, "2");
			SingleplayerMenuTest.type(menu, R.id.spIncomeDefAmount, "1000");
		});
		SingleplayPanel panel = round.get().ourSurfaceView;
		GettingTheWorkDone game = panel.gtwd;
		List<Player> players = new ArrayList<>(game.getPlayers());
		Player player = players.get(0);
		assertTrue(Screens.waitFor(() -> player.getMoney() >= 1000));
		game.createTower((byte) 0, (short) 6, (short) 5, (byte) 0);
		game.upgradeStronghold((short) 0);
		// Stronghold 4's life is set to 0, and the wait then requires player 4 to be dead, so the
		// save also contains a dead player.
		game.getStrongholds().get(4).setLife(0);
		assertTrue(Screens.waitFor(() -> !players.get(4).getAlive() && panel.getSecondCounter() >= 4));

		// A unit still on the field when the round is left is expected to be refunded its price of
		// 20 exactly once.
		game.spawnUnit((short) 1, (byte) 0, (byte) 0);
		// Pausing first keeps the money and the second counter still while they are read.
		panel.pause();
		Thread.sleep(200);
		long money = player.getMoney();
		long seconds = panel.getSecondCounter();
		List<Tower> towers = new ArrayList<>(game.getTowers());
		leave(round);

		assertEquals("units are refunded once", money + 20, player.getMoney());
		Context context = round.get();
		// The first field, 1, marks a round that can be resumed; the elapsed seconds follow it.
		assertTrue(saved(context, "general").startsWith("1 " + seconds + " "));
		assertTrue(saved(context, "settings").startsWith("2 3 80 500 200 1 20 20 200 20 10 25 2 1000 "));
		assertTrue(saved(context, "players").startsWith("0 0 1 " + player.getScore() + " " + player.getMoney()
				+ " " + player.getIncome() + " "));
		assertTrue(saved(context, "towers").startsWith("6 5 0 0 0 "));
		assertEquals(String.valueOf(player.getScore()), saved(context, "highScores").split(" ")[0]);

		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// MainMenu enables Resume only after it finds the saved round, so the test waits for that
		// before clicking.
		assertTrue(Screens.waitFor(() -> menu.resumeGame.isClickable()));
		menu.resumeGame.performClick();
		Intent resume = shadowOf(menu).getNextStartedActivity();
		// The resume intent carries the tower price back, 20 as it was set.
		assertEquals(20, resume.getExtras().getLong("towerPrice"));
		SingleplayPanel resumed = Host.play(resume).get().ourSurfaceView;

		// The resumed clock starts from the saved seconds and may already have moved on.
		assertTrue(resumed.getSecondCounter() >= seconds);
		for (int p = 0; p < players.size(); p++) {
			Player left = players.get(p), back = resumed.gtwd.getPlayers().get(p);
			assertEquals(left.getMoney(), back.getMoney());
			assertEquals(left.getScore(), back.getScore());
			assertEquals(left.getIncome(), back.getIncome());
			assertEquals(left.getLvl(), back.getLvl());
			assertEquals(left.getAlive(), back.getAlive());
			// Each stronghold's level must match its player's level, so the upgraded stronghold 0
			// comes back at level 1.
			assertEquals(back.getLvl(), resumed.gtwd.getStrongholds().get(p).getLvl());
		}
		assertEquals(towers.size(), resumed.gtwd.getTowers().size());
		for (int t = 0; t < towers.size(); t++) {
			Tower left = towers.get(t), back = resumed.gtwd.getTowers().get(t);
			assertEquals(left.getX(), back.getX());
			assertEquals(left.getY(), back.getY());
			assertEquals(left.getLvl(), back.getLvl());
			assertEquals(left.getBelongsToPlayer(), back.getBelongsToPlayer());
		}
	}

	@Test
	public void wonRoundRecordsItsLengthAsTheShortestWin() throws Exception {
		ActivityController<SingleplayerActivity> round = PlayRoundTest.round(menu -> {});
		SingleplayPanel panel = round.get().ourSurfaceView;
		assertTrue(Screens.waitFor(() -> panel.getSecondCounter() >= 1));
		// Strongholds 3 to 5 belong to the players of team 1, so zeroing their life wins the round
		// for team 0.
		for (int enemy = 3; enemy < 6; enemy++) panel.gtwd.getStrongholds().get(enemy).setLife(0);
		assertTrue(Screens.waitFor(panel::getGameOver));
		leave(round);
		assertEquals(0, panel.winnerTeam);
		// The fourth field of highScores holds the won round's length in seconds.
		assertEquals(String.valueOf(panel.getSecondCounter()), saved(round.get(), "highScores").split(" ")[3]);
	}

	@Test
	public void roundThatEndedIsNotOfferedForResuming() throws Exception {
		ActivityController<SingleplayerActivity> round = PlayRoundTest.round(menu -> {
			((Spinner) menu.findViewById(R.id.spQuickGameDuration)).setSelection(5);
			SingleplayerMenuTest.type(menu, R.id.spSCounter, "2");
		});
		assertTrue(Screens.waitFor(round.get().ourSurfaceView::getGameOver));
		leave(round);
		// A round that has ended is saved with general starting with 0.
		assertTrue(saved(round.get(), "general").startsWith("0 "));

		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		assertTrue(Screens.waitFor(() -> !menu.resumeGame.isClickable()));
		// Checking again after a second and an idle main looper shows that no later check turns
		// Resume back on.
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(menu.resumeGame.isClickable());
	}
}
