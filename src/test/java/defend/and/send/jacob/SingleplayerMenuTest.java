/*
 * Drives the single-player settings menu under Robolectric and checks the extras bundle it hands
 * to SingleplayerActivity. Each test opens the menu with open(), edits fields through type() or
 * spinner selections, then presses start; launch() takes the started intent and start() returns
 * its extras. Reopening the menu within one test shows that choices persist between openings, and
 * that the default-settings button resets them.
 */
package defend.and.send.jacob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleplayerMenuTest {

	/**
	 * setup() carries the activity through create, start and resume; idling the main looper then
	 * runs whatever those steps posted, so the fields are filled before a test reads or edits
	 * them.
	 */
	static SingleplayerMenu open() {
		SingleplayerMenu menu = Robolectric.buildActivity(SingleplayerMenu.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	static Bundle start(SingleplayerMenu menu) {
		return launch(menu).getExtras();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only the start
	 * caused by its own click; if nothing started, the result is null and the class-name check
	 * throws.
	 */
	static Intent launch(SingleplayerMenu menu) {
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(R.id.bStartSinglePlayer).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(SingleplayerActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	static void type(SingleplayerMenu menu, int id, String text) {
		((EditText) menu.findViewById(id)).setText(text);
	}

	@Test
	public void startWithUntouchedFieldsSendsTheDefaults() {
		Bundle settings = start(open());

		assertEquals(200, settings.getLong("strongholdPrice"));
		assertEquals(500, settings.getLong("strongholdLife"));
		assertEquals(20, settings.getLong("towerPrice"));
		assertEquals(200, settings.getLong("unitLife"));
		assertEquals(10, settings.getLong("incomeInterval"));
		assertEquals(100, settings.getLong("incomeAmount"));
		assertEquals(2, settings.getShort("aOT"));
		// pPT follows the players-per-team spinner as position plus one: position 0 yields 1 in a
		// later test, so the default position 2 gives 3 here.
		assertEquals(3, settings.getShort("pPT"));
		assertEquals(1, settings.getShort("aIIntelligenceLvl"));
		assertEquals(0, settings.getLong("gameDuration"));
		assertTrue(settings.getBoolean("canSAttack"));
		assertTrue(settings.getBoolean("allSettingsAreDefault"));
		assertTrue(settings.getBoolean("shouldTutorialBeShown"));
	}

	@Test
	public void typedValuesAndDurationsReachTheBundle() {
		SingleplayerMenu menu = open();
		type(menu, R.id.spTowerDefPrice, "35");
		Spinner duration = menu.findViewById(R.id.spQuickGameDuration);
		duration.setSelection(5);
		type(menu, R.id.spHCounter, "1");
		type(menu, R.id.spMCounter, "75");
		type(menu, R.id.spSCounter, "30");
		Bundle settings = start(menu);
		assertEquals(35, settings.getLong("towerPrice"));
		assertFalse(settings.getBoolean("allSettingsAreDefault"));
		// With the duration spinner at position 5 the three counters are summed as seconds: 1 h,
		// 75 min and 30 s give 3600 + 4500 + 30 = 8130, and minutes above 59 are not clamped.
		assertEquals(8130, settings.getLong("gameDuration"));

		menu = open();
		((Spinner) menu.findViewById(R.id.spQuickGameDuration)).setSelection(2);
		// Position 2 yields a fixed 600 seconds without any typed counters.
		assertEquals(600, start(menu).getLong("gameDuration"));
	}

	@Test
	public void choicesComeBackNextTimeAndDefaultSettingsClearsThem() {
		SingleplayerMenu menu = open();
		((Spinner) menu.findViewById(R.id.spPlayersPerTeam)).setSelection(0);
		type(menu, R.id.spStrongholdLife, "900");
		start(menu);

		menu = open();
		Spinner playersPerTeam = menu.findViewById(R.id.spPlayersPerTeam);
		EditText strongholdLife = menu.findViewById(R.id.spStrongholdLife);
		assertEquals(0, playersPerTeam.getSelectedItemPosition());
		assertEquals("900", strongholdLife.getText().toString());
		Bundle settings = start(menu);
		assertEquals(1, settings.getShort("pPT"));
		assertEquals(900, settings.getLong("strongholdLife"));
		// The tutorial flag is sent as true only on the first start; this second start in the same
		// test sends false.
		assertFalse(settings.getBoolean("shouldTutorialBeShown"));

		menu = open();
		menu.findViewById(R.id.bDefaultSettings2).performClick();
		// Default settings empty the typed fields and put players-per-team back at position 2, so
		// the next start reports all settings as default again.
		assertEquals("", ((EditText) menu.findViewById(R.id.spStrongholdLife)).getText().toString());
		assertEquals(2, ((Spinner) menu.findViewById(R.id.spPlayersPerTeam)).getSelectedItemPosition());
		assertTrue(start(menu).getBoolean("allSettingsAreDefault"));
	}
}
