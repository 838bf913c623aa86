/*
 * Checks the game's rule engine directly, with no panel or thread. Each test builds a round
 * through game, which reads the shipped map assets and makes every player but 0 an AI. It then
 * calls the engine's actions and compares money, income, levels and lists against numbers that
 * follow from the default prices. The reader test stands apart and feeds AssetsReader a plain
 * string.
 */
package defend.and.send.jacob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/** The rules the rounds rest on, played on the shipped map with the default settings. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	/** A new round of two teams with playersPerTeam each, as the panel starts it; player 0 is the person. */
	static GettingTheWorkDone game(int playersPerTeam) throws Exception {
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		boolean[] isAI = new boolean[2 * playersPerTeam];
		// Index 0 stays false for the person, and indexes 1 to 2*playersPerTeam-1 are AI, so
		// game(3) makes players 0 to 5 with 1 to 5 as AI.
		for (int p = 1; p < isAI.length; p++) isAI[p] = true;
		GettingTheWorkDone game = new GettingTheWorkDone(new LevelReader());
		game.startGame(false, false, (short) playersPerTeam, (short) 2, (short) 1, (short) 1, 200, 500, true, 80,
				20, 20, 200, 20, 10, 25, 10, 100, (byte) 0, isAI, (byte) 16, new ArrayList<Player>(),
				new ArrayList<Tower>(), new ArrayList<Unit>(), assets.open("2_3.txt"), assets.open("BuildableAreas2_3.txt"),
				assets.open("Type1Headquarters2_3.txt"), assets.open("UnitRoutes2_3.txt"), assets.open("Info2_3.txt"));
		return game;
	}

	@Test
	public void readerTakesEveryNonDigitAsASeparatorAndEndsWithMinusOne() throws Exception {
		// In "12, 7\n-3x" the comma, space, newline, minus sign and x all act as separators, so
		// the minus is dropped and -3 reads as 3; once the input is used up the reader answers -1.
		AssetsReader reader = new AssetsReader(new ByteArrayInputStream("12, 7\n-3x".getBytes()));
		assertEquals(12, reader.nextInt());
		// nextLong carries on where nextInt stopped, so 7 follows 12 on the same reader.
		assertEquals(7, reader.nextLong());
		assertEquals(3, reader.nextInt());
		assertEquals(-1, reader.nextInt());
	}

	@Test
	public void mapKeepsOnlyRoutesThatEndAtAStrongholdAndHandsOutUnusedAreas() throws Exception {
		// This first round fills all six seats, three per team.
		GettingTheWorkDone full = game(3);
		assertEquals(6, full.getStrongholds().size());
		for (int team = 0; team < 2; team++) {
			assertEquals(3, full.getUnitRoutes()[team].length);
			// Route r of team t belongs to player t*3+r; for example, route 2 of team 1 belongs to
			// player 5.
			for (int r = 0; r < 3; r++) assertEquals(team * 3 + r, full.getUnitRoutes()[team][r].belongsToPlayer);
		}
		assertTrue(full.getMapDesign()[0][0] >= 10 && full.getMapDesign()[0][0] <= 12);
		// With all six seats taken, this cell stays closed to player 0; in the duel below the same
		// cell is open, which the test reads as unused areas being handed out.
		assertFalse(full.getIsPlayerAllowedToBuildHere()[0][0][8][6]);
		// Removing route 1 of team 0 shifts route 2 down to index 1 and leaves team 1's three
		// routes alone.
		full.removeRoute(0, 1);
		assertEquals(2, full.getUnitRoutes()[0].length);
		assertEquals(2, full.getUnitRoutes()[0][1].belongsToPlayer);
		assertEquals(3, full.getUnitRoutes()[1].length);

		// The duel has only players 0 and 1, one per team, each with one route.
		GettingTheWorkDone duel = game(1);
		assertEquals(2, duel.getStrongholds().size());
		assertEquals(1, duel.getUnitRoutes()[0].length);
		assertEquals(1, duel.getUnitRoutes()[1][0].belongsToPlayer);
		assertTrue(duel.getIsPlayerAllowedToBuildHere()[0][0][8][6]);
	}

	@Test
	public void unitsCostDoublePerLevelAndAreOnlySentWhenAffordable() throws Exception {
		GettingTheWorkDone game = game(3);
		Player player = game.getPlayers().get(0);
		player.increaseMoney(70);
		// A level-3 unit costs 80 (20, 40, 80 for levels 1 to 3), so 70 sends nothing and the list
		// stays empty.
		game.spawnUnit((short) 3, (byte) 0, (byte) 0);
		assertTrue(game.getUnits().isEmpty());

		player.increaseMoney(30);
		// With 100 in hand the unit is sent: 80 is charged, leaving 20, the unit gets 800 life
		// (200 doubled twice) and attacks team 1, and income rises from 100 to 108.
		game.spawnUnit((short) 3, (byte) 0, (byte) 0);
		Unit unit = game.getUnits().get(0);
		assertEquals(1, game.getUnits().size());
		assertEquals(1, unit.attackedTeam);
		assertEquals(800, unit.getLife());
		assertEquals(20, player.getMoney());
		assertEquals(108, player.getIncome());
	}

	@Test
	public void incomePaysTheLivingWithHalfAsScoreAndStopsAtTheLargestLong() throws Exception {
		GettingTheWorkDone game = game(3);
		// Player 3 is dead before the payout, so it gets nothing, while player 0 gets its income
		// of 100 plus half of that, 50, as score.
		game.killPlayer(3);
		game.income();
		assertEquals(100, game.getPlayers().get(0).getMoney());
		assertEquals(50, game.getPlayers().get(0).getScore());
		assertEquals(0, game.getPlayers().get(3).getMoney());
		Player indebted = game.getPlayers().get(1);
		// Money may go below zero: 100 from income, minus 300, plus 100 leaves -100.
		indebted.removeMoney(300);
		indebted.increaseMoney(100);
		assertEquals(-100, indebted.getMoney());

		Player player = game.getPlayers().get(0);
		// Player 0 already holds 100, so adding Long.MAX_VALUE - 10 would overflow; the sum is
		// expected to stop at Long.MAX_VALUE instead of wrapping.
		player.increaseMoney(Long.MAX_VALUE - 10);
		assertEquals(Long.MAX_VALUE, player.getMoney());
	}

	@Test
	public void towersNeedTwiceThePriceAndTheOwnTeamsGroundAndSellForThePrice() throws Exception {
		GettingTheWorkDone game = game(3);
		Player player = game.getPlayers().get(0);
		player.increaseMoney(39);
		// A tower priced 20 needs 40 in hand, so 39 is refused even on the player's own tile (6,
		// 5).
		game.createTower((byte) 0, (short) 6, (short) 5, (byte) 0);
		player.increaseMoney(1);
		// With 40 the build at (18, 5) is still refused, because that ground is not team 0's.
		game.createTower((byte) 0, (short) 18, (short) 5, (byte) 0);
		assertTrue(game.getTowers().isEmpty());

		// Built at (6, 5), the tower takes all 40; selling it gives back 20, the price.
		game.createTower((byte) 0, (short) 6, (short) 5, (byte) 0);
		assertEquals(1, game.getTowers().size());
		assertEquals(0, player.getMoney());
		game.sellTower(0);
		assertTrue(game.getTowers().isEmpty());
		assertEquals(20, player.getMoney());
	}

	@Test
	public void strongholdUpgradeNeedsTwiceThePriceAndChargesTheNewPrice() throws Exception {
		GettingTheWorkDone game = game(3);
		Player player = game.getPlayers().get(0);
		player.increaseMoney(399);
		// 399 is one short of the 400 needed, so the level stays 0.
		game.upgradeStronghold((short) 0);
		assertEquals(0, player.getLvl());

		player.increaseMoney(1);
		// At 400 the upgrade goes through and charges all 400, lifting both player 0 and
		// stronghold 0 to level 1 with a max life of 1000.
		game.upgradeStronghold((short) 0);
		assertEquals(1, player.getLvl());
		assertEquals(1, game.getStrongholds().get(0).getLvl());
		assertEquals(1000, game.getStrongholds().get(0).getMaxLife());
		assertEquals(0, player.getMoney());
	}

	@Test
	public void strongholdsShootTheFurthestUnitInRangeOnceASecondForTheirDamage() throws Exception {
		GettingTheWorkDone game = game(1);
		game.getPlayers().get(0).increaseMoney(20);
		game.getPlayers().get(1).increaseMoney(20);
		// Each side sends one level-1 unit; the unit at index 1, sent by player 1, heads for team
		// 0 and is the one the added stronghold of player 0 must pick.
		game.spawnUnit((short) 1, (byte) 0, (byte) 0);
		game.spawnUnit((short) 1, (byte) 1, (byte) 0);
		Unit inRange = game.getUnits().get(1);
		Stronghold guard = new Stronghold(new Point(16, 3), (short) 1, 200, 500, true, 80,
				new Player[] { game.getPlayers().get(0) }, 16);
		game.getStrongholds().add(guard);
		// choseUnitToAttack returns the list index of its target, here 1.
		assertEquals(1, guard.choseUnitToAttack(game.getUnits()));

		// A single update is enough for one shot of 80 damage, taking the 200-life unit down to
		// 120.
		game.update((byte) 30, 0, (short) 0, (byte) 30, 16);
		assertEquals(200 - 80, inRange.getLife());
	}

	@Test
	public void roundEndsWhenThePlayerOrAWholeTeamFalls() throws Exception {
		GettingTheWorkDone lost = game(3);
		// Player 0 is the person, so its death alone ends the round, with team 1 as the winner.
		assertTrue(lost.killPlayer(0));
		assertTrue(lost.getGameOver());
		assertEquals(1, lost.getWinnerTeam());

		GettingTheWorkDone won = game(3);
		// killPlayer returns true only once a death ends the round: team 1 stands until its last
		// member, player 5, falls.
		assertFalse(won.killPlayer(3));
		assertFalse(won.killPlayer(4));
		assertFalse(won.getGameOver());
		assertTrue(won.killPlayer(5));
		assertTrue(won.getGameOver());
		assertEquals(0, won.getWinnerTeam());
	}
}
