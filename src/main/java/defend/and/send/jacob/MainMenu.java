package defend.and.send.jacob;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A main menu class which sends player either to {@link HowToPlay}, {@link SingleplayerMenu} or 
 * {@link SingleplayerActivity} depending on which button the player presses. The class also handles 
 * AdBuddiz. 
 *
 */
public class MainMenu extends Activity implements View.OnClickListener, Runnable {

	Button resumeGame, newGame, howToPlay;
	
	private TextView tvTips;
	private String[] tips = {"A few high-level towers in strategic positions are better than many weak ones.",
			"Sending units increases your income. Unless you absolutely need a stronger defence, or are saving towards"
			+ " upgrading your stronghold, you should therefore spend all your money on units.",
			"Don't forget to check out the \"Advanced Setting\" if you're getting bored of the default ones.",
			"If you're keeping all settings default your stronghold is able to shoot at units that's attacking it, so "
			+ "don't be afraid to let a couple of low-level units leak.",
			"In the earlier parts of a game no team is superior enough to win. Therefore it is no point in upgrading"
			+ " your stronghold in earlygame, except if you need better towers.",
			"Don't be afraid to increase the difficulty. The rules are still the same, only that the AIs are smarter.",
			"Changing the amount of players can revolutionize your user experience. Especially 1v1 is recommended, "
			+ "because you're all on your own.",
			"Don't forget to rate the game.",
			"You get score equal to half of your income each tenth second. Having a high income is therefore the key to "
			+ "topping the scoreboards."};
	private ProgressBar pb;
	
	Thread thread;
	private BackgroundOperation backgroundOperations = new BackgroundOperation();
	
	private long[] readLongs;
	private Drawable defaultBackground;
    
	int turns;
	Bundle bundle;
	
	AdView ad;

	String resolution, fps;
	Boolean sound;
	
	Class className;
	Intent classIntent;
	
	TabHost th;
	SharedPreferences getSettings;
	
	private static final String TAG = MainMenu.class.getSimpleName();
	
	private AssetsReader reader;
	private int gameExistsNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Ad setup failures are only printed, so they cannot stop the menu from being created.
		try {
			AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
		    AdBuddiz.cacheAds(this); // this = current Activity
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		setContentView(R.layout.main);
		
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
        checkSettings();
        
        initialize();
        
        // One immediate check, so the resume button shows the saved state without waiting for the
        // first half second.
        backgroundOperations.execute("");
	}
	
	@Override
	protected void onResume() {

		setContentVisibility(View.VISIBLE, View.GONE);
		
		super.onResume();
	}
	
	/**
	 * The first argument applies to the ad and the three buttons, the second to the progress bar
	 * and tip. Callers pass opposite values.
	 */
	private void setContentVisibility(int menuVisibility, int loadingVisibility) {
		ad.setVisibility(menuVisibility);
		
		newGame.setVisibility(menuVisibility);
		resumeGame.setVisibility(menuVisibility);
		howToPlay.setVisibility(menuVisibility);
		
		pb.setVisibility(loadingVisibility);
		tvTips.setVisibility(loadingVisibility);
	}
	
	private void initialize() {
		ad = (AdView) findViewById(R.id.annoyingAd);
		
		newGame = (Button) findViewById(R.id.newSPGame);
		resumeGame = (Button) findViewById(R.id.resumeSPGame);
		howToPlay = (Button) findViewById(R.id.bHowToPlay);

		pb = (ProgressBar) findViewById(R.id.pb_3);
		tvTips = (TextView) findViewById(R.id.tv_tips_3);

		// Captured before any changeButton call, so the original look can be restored when a saved
		// game appears.
		defaultBackground = resumeGame.getBackground();
		
		ad.loadAd(new AdRequest());
		
		newGame.setOnClickListener(this);
		resumeGame.setOnClickListener(this);
		howToPlay.setOnClickListener(this);
		
		// Started after the views are assigned, because each poll ends in onPostExecute, which
		// reads resumeGame.
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * A method which reads the settings.
	 */
	public void checkSettings() {
		// Gets the settings set in the advanced settings menu.
		getSettings = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		// Saves them in appropriate variables.
        sound = getSettings.getBoolean("sound", true);
        // fps and resolution are stored as strings, and the defaults apply when a key is unset.
        fps = getSettings.getString("fps", "30");
        resolution = getSettings.getString("resolution", "360");
	}
	
	@Override
	public void onClick(final View v) {
		bundle = new Bundle();		
		
		if (v.getId() == R.id.newSPGame) {
			try {
				Log.d(TAG, "------------------------------------------");
				Log.d(TAG, "------------------------------------------");
				className = Class.forName("defend.and.send.jacob.SingleplayerMenu");
				Log.d(TAG, "STARTING NEW GAME...");
			} catch (ClassNotFoundException e) {
				Log.d(TAG, "ClassNotFound exception");
			} catch (NullPointerException e) {
				Log.d(TAG, "NullPointerException");
			} catch (RuntimeException e) {
				Log.d(TAG, "Runtime exception");
			}
		}
		else if (v.getId() == R.id.resumeSPGame) {
			try {
				// Hides the menu and shows the progress bar and a tip while the save files are
				// read. onResume restores them when this activity comes back.
				setContentVisibility(View.GONE, View.VISIBLE);
				
				reader = new AssetsReader(openFileInput("general"));
				// The first int of the "general" file is 1 only when a game can be resumed, the
				// same test the background check uses.
				if(reader.nextInt() != 1) {
					// Should never go here, as the button should not be clickable if no valid game exists.
					return;
				}
				
				Log.d(TAG, "------------------------------------------");
				Log.d(TAG, "------------------------------------------");
				className = Class.forName("defend.and.send.jacob.SingleplayerActivity");
				
				Log.d(TAG, "RESUMING GAME...");
				
				addStuffToBundle();
			
				Log.d(TAG, "Bundle setUp");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				Log.d(TAG, "ClassNotFound exception");
			} catch (NullPointerException e) {
				Log.d(TAG, "NullPointerException");
			} catch (RuntimeException e) {
				Log.d(TAG, "Runtime exception");
			}
		}
		else if (v.getId() == R.id.bHowToPlay) {
			try {
				className = Class.forName("defend.and.send.jacob.HowToPlay");
				Log.d(TAG, "TEACHING USER HOW TO PLAY...");
				
			} catch (ClassNotFoundException e) {
				Log.d(TAG, "ClassNotFound exception");
			} catch (NullPointerException e) {
				Log.d(TAG, "NullPointerException");
			} catch (RuntimeException e) {
				Log.d(TAG, "Runtime exception");
			}
		}
		
		// Runs for every click. className must already be set, and for a new game or how-to-play
		// the bundle is empty.
		launchActivity(bundle);
	}
	
	/**
	 * A method to launch the relevant Activity at the end of {@link #onClick(View)}.
	 * @param bundle a bundle to be sent along with the {@link Intent} that might add some features to the Activity that
	 * is about to be started.
	 */
	public void launchActivity(Bundle bundle) {
		classIntent = new Intent(this, className);
		classIntent.putExtras(bundle);
		Log.d(TAG, "Launching " + className + "...");
		this.startActivity(classIntent);
		Log.d(TAG, "Launched!");
	}
	
	private void addStuffToBundle() throws FileNotFoundException, IOException {
		try {
			// Math.random() is in [0, 1), so the index runs from 0 to tips.length - 1; with 9
			// tips, 0.999 gives 8.99, cast to 8. The catch falls back to the last tip.
			tvTips.setText(tips[(int)(Math.random()*tips.length)]);
		} catch (Exception e) {
			tvTips.setText(tips[tips.length-1]);
		}
		
		bundle.putString("tipText", tvTips.getText().toString());
		
		readLongs = new long[10]; 
		reader = new AssetsReader(openFileInput("settings"));
		Log.d(TAG, "Settings setUp");

		// Saves all longs in an array.
		for(int i = 0; i < readLongs.length; i++) {
			readLongs[i] = reader.nextLong();
			
			if(readLongs[i] == -1) { // If no more longs are available.
				break;
			}
		}
		
		addSettingsVariables();
		
		Log.d(TAG, "Settings read");
	}
	
	/**
	 * A method to add settings variables to pass to {@link SingleplayerActivity}.
	 */
	private void addSettingsVariables() {
		// Only indices 0 to 6 are read. The short casts keep the low 16 bits, so values outside
		// -32768..32767 change.
		bundle.putShort("aOT", (short)readLongs[0]);
		bundle.putShort("pPT", (short)readLongs[1]);
		bundle.putLong("strongholdDamage", readLongs[2]);
		bundle.putLong("strongholdLife", readLongs[3]);
		bundle.putLong("strongholdPrice", readLongs[4]);
		// Any value other than exactly 1 gives false.
		if(readLongs[5]==1) {
			bundle.putBoolean("canSAttack", true);
		}
		else {
			bundle.putBoolean("canSAttack", false);
		}
		
		bundle.putLong("towerPrice", readLongs[6]);
	}

	/**
	 * Checks every half second in the background whether a saved game exists.
	 */
	@Override
	public void run() {
		// An AsyncTask instance can be executed only once, so each half-second check creates a
		// fresh one. An interrupt, sent by onDestroy, ends the polling.
		while(true) {
			try {
				Thread.sleep(500);
				
				backgroundOperations = new BackgroundOperation();
				backgroundOperations.execute("");
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		thread.interrupt();
		super.onDestroy();
	}
	
	/**
	 * The class to check in the background whether a saved game exists and update the resume button.
	 */
	private class BackgroundOperation extends AsyncTask<String, Void, String> {
		private boolean buttonShouldBeClickable;
		private boolean buttonIsClickable;

		@Override
		protected String doInBackground(String... values) {
			try {
				testForCurrentGames();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so the button is read and changed here rather
			// than in doInBackground.
			buttonIsClickable = resumeGame.isClickable();
			
			// The button is changed only when its state differs from what the file says.
			if(buttonIsClickable != buttonShouldBeClickable) {
				changeButton(buttonShouldBeClickable);
			}
		}
		
		public void testForCurrentGames() throws Exception {
			// Tests for a current game.
			try {
				// Any failure opening or reading the file counts as no game.
				AssetsReader reader = new AssetsReader(openFileInput("general"));
				gameExistsNumber = reader.nextInt();
				reader.close();
				
				// If the first variable in the general file is 1, that means that a game is active.
				if(gameExistsNumber == 1) {
					buttonShouldBeClickable = true;	
				}
				else {
					buttonShouldBeClickable = false;
				}
			}
			catch (Exception e) {
				buttonShouldBeClickable = false;
			}
		}

		private void changeButton(boolean validGameExists) {
			if(validGameExists) {
				resumeGame.setBackgroundDrawable(defaultBackground);
				resumeGame.setClickable(true);
			}
			else {
				// A disabled button is drawn as white at alpha 150 of 255.
				resumeGame.setBackgroundColor(Color.argb(150, 255, 255, 255));
				resumeGame.setClickable(false);
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	
}
