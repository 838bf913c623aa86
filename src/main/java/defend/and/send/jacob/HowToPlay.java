package defend.and.send.jacob;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows how the game is played, launched from {@link MainMenu}. Back returns to the main menu.
 */
public class HowToPlay extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_to_play);
	}
}
