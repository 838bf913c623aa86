/*
 * Runs MainMenu and checks where its buttons lead. Resume must be clickable only while the file
 * "general" starts with 1, and must switch as that file is rewritten. Destroying the menu must
 * also stop the thread that checks for a saved round. The second test opens How to play and reads
 * the first text it shows.
 */
package defend.and.send.jacob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {

	@Test
	public void menuLaunchesItsScreensAndOffersResumeOnlyForASavedRound() throws Exception {
		ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
		MainMenu menu = controller.get();
		Button resume = menu.findViewById(R.id.resumeSPGame);
		assertEquals("Resume game", resume.getText().toString());

		// No round has been saved yet, so Resume must end up unclickable.
		assertTrue(Screens.waitFor(() -> !resume.isClickable()));
		Screens.save(menu.findViewById(android.R.id.content), "main_menu");

		menu.findViewById(R.id.newSPGame).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(SingleplayerMenu.class.getName(), started.getComponent().getClassName());

		menu.findViewById(R.id.bHowToPlay).performClick();
		started = shadowOf(menu).getNextStartedActivity();
		assertEquals(HowToPlay.class.getName(), started.getComponent().getClassName());

		try (FileOutputStream general = menu.openFileOutput("general", Context.MODE_PRIVATE)) {
			// Only the first field decides: "1 42 0 " enables Resume, and "0 42 0 " below disables
			// it.
			general.write("1 42 0 ".getBytes());
		}
		assertTrue(Screens.waitFor(resume::isClickable));

		try (FileOutputStream general = menu.openFileOutput("general", Context.MODE_PRIVATE)) {
			general.write("0 42 0 ".getBytes());
		}
		assertTrue(Screens.waitFor(() -> !resume.isClickable()));
		assertFalse(resume.isClickable());

		controller.pause().stop().destroy();
		// join waits at most 2 s for the check thread to end.
		menu.thread.join(2000);
		assertFalse("the saved-round check stops with the menu", menu.thread.isAlive());
	}

	@Test
	public void howToPlayShowsItsText() throws Exception {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.bHowToPlay).performClick();
		HowToPlay howToPlay = Robolectric.buildActivity(HowToPlay.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();

		// The first TextView sits two levels below the content view: inside the scroll view's
		// first child group.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) howToPlay.findViewById(android.R.id.content)).getChildAt(0);
		TextView first = (TextView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
		assertEquals(howToPlay.getString(R.string.whatIsDnS), first.getText().toString());
		assertTrue(first.getText().toString().contains("stronghold"));
		assertTrue(first.isShown());
	}
}
