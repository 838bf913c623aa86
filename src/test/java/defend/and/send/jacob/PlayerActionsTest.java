/*
 * Drives a running round only through touch events on the panel, placed where it draws its
 * controls. Each test checks what its action changed: money, income, units, towers, levels, pages,
 * camera or minimap. Most tests first wait for an income, so that afterwards the money moves only
 * through the action under test. Private fields are read by reflection through Screens.field.
 * Every touch goes through Host, which sleeps after each event so the round has time to take it
 * in.
 */
package defend.and.send.jacob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The player's actions in a running round, made by touches where the panel draws its controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class PlayerActionsTest {

	/**
	 * The running panel of the current test, set by play.
	 */
	private SingleplayPanel panel;
	private Player player;
	/**
	 * The down time shared by all events of one pinch, set when its first finger lands.
	 */
	private long downTime;

	/** A round with a large income every 4 s; AIs that can afford no unit stay idle. */
	private void play(boolean idleOpponents) throws Exception {
		panel = PlayRoundTest.newRound(menu -> {
			SingleplayerMenuTest.type(menu, R.id.spIncomeTimer, "4");
			SingleplayerMenuTest.type(menu, R.id.spIncomeDefAmount, "1000");
			// At 100000 per unit no AI can pay for a unit.
			if (idleOpponents) SingleplayerMenuTest.type(menu, R.id.spUnitDefPrice, "100000");
		});
		player = panel.gtwd.getPlayers().get(0);
	}

	/** Waits for the next income, which leaves four seconds in which the money changes by actions alone. */
	private long afterIncome() throws Exception {
		long money = player.getMoney();
		// Returns the money just after it changes, for example 1000 more than before.
		assertTrue(Screens.waitFor(() -> player.getMoney() != money));
		return player.getMoney();
	}

	private Object field(String name) throws Exception {
		return Screens.field(panel, name);
	}

	private void touch(int action, float x, float y) throws Exception {
		Host.touch(panel, action, x, y);
	}

	private void tap(RectF control) throws Exception {
		Host.tap(panel, control);
	}

	private void drag(float fromX, float fromY, float toX, float toY) throws Exception {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		// Five evenly spaced moves: from x 400 to 200 they pass 360, 320, 280, 240 and 200.
		for (int step = 1; step <= 5; step++)
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 5, fromY + (toY - fromY) * step / 5);
		touch(MotionEvent.ACTION_UP, toX, toY);
		Thread.sleep(200);
	}

	private Panel panel(int number) throws Exception {
		// The panel's private array of side panels; index 0 is the left one, and index 1 holds the
		// tower page.
		return ((Panel[]) field("panels"))[number];
	}

	private List<Tower> towersOf(int playerNumber) {
		// Filters a copy, since the game thread may change the tower list.
		return new ArrayList<>(panel.gtwd.getTowers()).stream()
				.filter(t -> t.getBelongsToPlayer() == playerNumber).collect(Collectors.toList());
	}

	/** Drags tower 0 from the tower page and lets go where the tower goes on tile (x, y). */
	private void dragTowerTo(int x, int y) throws Exception {
		float tile = (Float) field("tileSize");
		RectF button = panel(1).getRightScrollable().getButtons().get(0).getImage().getRectF();
		touch(MotionEvent.ACTION_DOWN, button.centerX(), button.centerY());
		Thread.sleep(500);
		touch(MotionEvent.ACTION_MOVE, (x + 0.5f) * tile, (y + 1) * tile);
		// The finger lifts at the centre of the tile below tile y: with a tile of 30 and target
		// (6, 5), it ends at (195, 195).
		touch(MotionEvent.ACTION_MOVE, (x + 0.5f) * tile, (y + 1.5f) * tile);
		touch(MotionEvent.ACTION_UP, (x + 0.5f) * tile, (y + 1.5f) * tile);
		Thread.sleep(200);
	}

	@Test
	public void unitButtonSendsUnits() throws Exception {
		play(false);
		long money = afterIncome();
		long income = player.getIncome();
		// Button 0 of the unit page sends a unit at once.
		tap(panel.unitPage.getButtons().get(0).getImage().getRectF());

		// The unit costs 20 and raises income by 2, and exactly one unit of player 0 attacks team
		// 1.
		assertEquals(money - 20, player.getMoney());
		assertEquals(income + 2, player.getIncome());
		List<Unit> sent = new ArrayList<>(panel.gtwd.getUnits()).stream()
				.filter(u -> u.getPlayerNumberSending() == 0).collect(Collectors.toList());
		assertEquals(1, sent.size());
		assertEquals(1, sent.get(0).attackedTeam);
	}

	@Test
	public void towerDraggedOntoOwnGrassIsBuiltThereForItsPrice() throws Exception {
		play(true);
		// Button 1 of the right panel opens its tower page, where tower button 0 sits.
		tap(panel(1).getButtons().get(1).getImage().getRectF());
		assertEquals(1, panel(1).getPanelPage());
		long money = afterIncome();

		// The drops at (6, 3) and (6, 7) build nothing; only (6, 5), on the player's own grass,
		// takes the tower.
		dragTowerTo(6, 3);
		assertTrue(towersOf(0).isEmpty());
		dragTowerTo(6, 7);
		assertTrue(towersOf(0).isEmpty());
		dragTowerTo(6, 5);

		List<Tower> built = towersOf(0);
		assertEquals(1, built.size());
		assertEquals(6, built.get(0).getX());
		assertEquals(5, built.get(0).getY());
		// Placing a tower takes 40 from the player, as in the rule test.
		assertEquals(money - 40, player.getMoney());
	}

	@Test
	public void towerPopUpUpgradesAndSells() throws Exception {
		play(true);
		long money = afterIncome();
		panel.gtwd.createTower((byte) 0, (short) 6, (short) 5, (byte) 0);
		Tower tower = towersOf(0).get(0);
		// createTower charges 40, the same as a drop would.
		money -= 40;

		// A tap on the open map first: the next tap still opens the pop-up.
		tap(new RectF(300, 100, 300, 100));
		// Tapping the tower's own rectangle opens its pop-up, which the panel keeps in the private
		// field pUP.
		tap(tower.getRectF());
		PopUpPanel popUp = (PopUpPanel) field("pUP");
		assertNotNull(popUp);
		long upgradePrice = tower.getUpgradePrice();
		tap(popUp.getUpgradeButton().getImage().getRectF());
		assertEquals(1, tower.getLvl());
		assertEquals(money - upgradePrice, player.getMoney());

		// The field is read again after the upgrade, so the sell tap goes to the pop-up shown at
		// that moment.
		popUp = (PopUpPanel) field("pUP");
		tap(popUp.getSellButton().getImage().getRectF());
		assertTrue(towersOf(0).isEmpty());
		// Selling refunds tower.getPrice(), read after the upgrade, on top of the money left after
		// paying for the upgrade.
		assertEquals(money - upgradePrice + tower.getPrice(), player.getMoney());
	}

	@Test
	public void strongholdPopUpUpgradesTheStronghold() throws Exception {
		play(true);
		long money = afterIncome();
		tap(panel.gtwd.getStrongholds().get(0).getRectF());
		PopUpPanel popUp = (PopUpPanel) field("pUP");
		assertNotNull(popUp);
		// A stronghold's pop-up offers no sell option.
		assertFalse(popUp.getSellable());

		tap(popUp.getUpgradeButton().getImage().getRectF());
		assertEquals(1, player.getLvl());
		assertEquals(1, panel.gtwd.getStrongholds().get(0).getLvl());
		// Upgrading stronghold 0 takes 400, as in the rule test.
		assertEquals(money - 400, player.getMoney());
	}

	@Test
	public void pauseButtonStopsAndResumesTheGame() throws Exception {
		play(false);
		// The pause button's rectangle is read once; tapping the same spot both pauses and
		// resumes.
		RectF pause = ((TimePanel) field("tPanel")).getCPSImage().getRectF();
		assertTrue(Screens.waitFor(() -> panel.getSecondCounter() >= 1));
		tap(pause);
		long second = panel.getSecondCounter();
		Thread.sleep(1500);
		// The counter must not move during the 1.5 s of pause.
		assertEquals(second, panel.getSecondCounter());

		tap(pause);
		assertTrue(Screens.waitFor(() -> panel.getSecondCounter() > second));
	}

	@Test
	public void dragPansTheCameraAndPinchZooms() throws Exception {
		play(true);
		// Dragging 200 px left and 50 px up must leave the camera left of -100 and above 0.
		drag(400, 150, 200, 100);
		PointF camera = (PointF) field("camPos");
		assertTrue(camera.x < -100);
		assertTrue(camera.y < 0);

		Thread.sleep(1000);
		float tile = (Float) field("tileSize");
		camera = (PointF) field("camPos");
		// The map point under the fingers' midpoint as they spread from 200 to 300 apart.
		float underFingers = (320 + 150 - camera.x) / tile;
		pinch(320, 150, new float[] { 80, 200, 300 });
		float zoomed = (Float) field("tileSize");
		assertTrue(zoomed > tile);
		camera = (PointF) field("camPos");
		// After the zoom the same map point must still lie under x 470, within 0.05 of a tile, so
		// the zoom pivots on the midpoint.
		assertEquals(underFingers, (320 + 150 - camera.x) / zoomed, 0.05f);
	}

	/** The first finger rests on (x, y); the second lands gaps[0] to its right and moves out to each later gap. */
	private void pinch(float x, float y, float[] gaps) throws Exception {
		downTime = SystemClock.uptimeMillis();
		send(MotionEvent.ACTION_DOWN, 1, x, y, gaps[0]);
		// Pointer index 1 is packed into the upper bits of the action, so this event is the second
		// finger landing.
		send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, gaps[0]);
		for (int step = 1; step < gaps.length; step++)
			send(MotionEvent.ACTION_MOVE, 2, x, y, gaps[step]);
		// The second finger lifts first, then the first finger ends the gesture with ACTION_UP.
		send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, gaps[gaps.length - 1]);
		send(MotionEvent.ACTION_UP, 1, x, y, gaps[gaps.length - 1]);
		Thread.sleep(200);
	}

	/** One event of a two-finger gesture, the second finger gap to the right of the first at (x, y). */
	private void send(int action, int fingers, float x, float y, float gap) throws Exception {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int f = 0; f < fingers; f++) {
			properties[f] = new MotionEvent.PointerProperties();
			// Pointer ids 0 and 1 stay the same for the whole gesture, so each finger can be
			// followed across events.
			properties[f].id = f;
			coords[f] = new MotionEvent.PointerCoords();
			coords[f].x = x + f * gap;
			coords[f].y = y;
		}
		// The arguments give no meta or button state, a precision of 1 in x and y, and zero for
		// device, edge flags, source and flags.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, fingers,
				properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		panel.dispatchTouchEvent(event);
		event.recycle();
		Thread.sleep(60);
	}

	@Test
	public void miniMapDragsDownAndCollapses() throws Exception {
		play(true);
		MiniMap miniMap = (MiniMap) field("mMap");
		// Copied, because the handle's rectangle moves with the minimap.
		RectF handle = new RectF(miniMap.getDragImage().getRectF());
		float top = miniMap.getPanelBorder().top;
		drag(handle.centerX(), handle.centerY(), handle.centerX(), 355);
		// Dropped at y 355 on a screen 360 high, the minimap's top must end more than halfway from
		// its old position to the bottom.
		assertTrue(miniMap.getPanelBorder().top > top + (360 - top) / 2);

		// Collapsed, it is dragged up past full size and back: it follows from where it was full.
		handle = new RectF(miniMap.getDragImage().getRectF());
		touch(MotionEvent.ACTION_DOWN, handle.centerX(), handle.centerY());
		touch(MotionEvent.ACTION_MOVE, handle.centerX(), handle.centerY() - 100);
		touch(MotionEvent.ACTION_MOVE, handle.centerX(), 5);
		float full = miniMap.getPanelBorder().top;
		// maxOffset is how far the handle sits from the point where the minimap became full;
		// moving 40 below that point must lower the top by 40, within 2 px.
		float fullAt = handle.centerY() - (Float) Screens.field(miniMap, "maxOffset");
		touch(MotionEvent.ACTION_MOVE, handle.centerX(), fullAt + 40);
		assertEquals(full + 40, miniMap.getPanelBorder().top, 2);
		touch(MotionEvent.ACTION_UP, handle.centerX(), fullAt + 40);
	}

	@Test
	public void pageButtonsSwitchPagesAndShowThePlayersFigures() throws Exception {
		play(false);
		afterIncome();
		// The left panel's buttons show once it is dragged out by its handle.
		RectF handle = new RectF(panel(0).getDragImage().getRectF());
		// Dragging the handle to x 400 pulls the left panel out so its page buttons can be tapped.
		drag(handle.centerX(), handle.centerY(), 400, handle.centerY());
		tap(panel(0).getButtons().get(1).getImage().getRectF());
		assertEquals(1, panel(0).getPanelPage());
		// Text box 3 shows the score on page 1 and the income on page 0.
		assertEquals(String.valueOf(player.getScore()), panel(0).getRightScrollable().getTextBoxes().get(3).getText());
		tap(panel(0).getButtons().get(0).getImage().getRectF());
		assertEquals(0, panel(0).getPanelPage());
		assertEquals(String.valueOf(player.getIncome()), panel(0).getRightScrollable().getTextBoxes().get(3).getText());

		tap(panel(1).getButtons().get(1).getImage().getRectF());
		assertEquals(1, panel(1).getPanelPage());
		tap(panel(1).getButtons().get(0).getImage().getRectF());
		assertEquals(0, panel(1).getPanelPage());
	}

	@Test
	public void strongholdPointerShowsOnlyWhileTheStrongholdIsOffScreen() throws Exception {
		play(true);
		Bitmap screen = PlayRoundTest.screen(panel);
		ObjectPointer pointer = (ObjectPointer) field("strongholdPointer");
		// The short wait lets a frame be posted before the pixel is read.
		Thread.sleep(200);
		RectF mark = pointer.getMainRect();
		int pointerColour = 0xFFAA78D2;
		// At the start the stronghold is on screen, so the pointer's spot does not show the
		// pointer's colour.
		assertNotEquals(pointerColour, screen.getPixel((int) mark.centerX(), (int) mark.centerY()));

		drag(600, 150, 100, 150);
		// Two drags of 500 px to the left pan the camera until the stronghold leaves the screen
		// and the pointer is drawn.
		drag(600, 150, 100, 150);
		Thread.sleep(300);
		mark = pointer.getMainRect();
		Screens.save(screen, "stronghold_pointer");
		assertEquals(pointerColour, screen.getPixel((int) mark.centerX(), (int) mark.centerY()));
	}
}
