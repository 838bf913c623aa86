package defend.and.send.jacob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Runs one single-player round. It reads the settings from the launching Intent's Bundle and
 * restores a saved round from private files when one is marked in progress. It builds
 * SingleplayPanel off the UI thread, and when destroyed it writes the state and high scores back
 * as space-separated text files.
 */
public class SingleplayerActivity extends Activity
{
	private static final String TAG = SingleplayerActivity.class.getSimpleName(); // Set TAG for logging
	
	SingleplayPanel ourSurfaceView;
    File file;
    Class className;
    Bundle gotBundle;
    AssetManager manager;
    Vibrator vib;
    
    private boolean // Is there a game in progress?
            gameInProgress;
    private boolean // Are all settings set to default?
    		allSettingsAreDefault;

    String mapName;
    ArrayList<Player> players = new ArrayList<Player>(); // An ArrayList that contains all players
    ArrayList<Unit> units = new ArrayList<Unit>(); // An ArrayList that contains all units
    ArrayList<Tower> towers = new ArrayList<Tower>(); // An ArrayList that contains all towers
    /**
     * Indexed by player number, with amountOfTeams * playersPerTeam entries.
     */
    boolean isAI[]; // If a player is an AI, this value is set to 'true'
    long towerPriceLong, // The price of a tower
    	strongholdPriceLong, // The price of a stronghold
        strongholdLifeLong, // The life of a stronghold
        strongholdDamageLong, // The damage done by a stronghold
        strongholdType,
        unitPriceLong, // The price of a unit
        unitDamageLong, // The damage done by units
        unitLifeLong, // The amount of life a unit has
        unitIncomePercentageInt, // The income percentage per distance of a unit
        unitKilledPercentageInt, // Percentage of score you lose when one of your units is killed by a tower
        gameDuration, // The duration of the game. 0 = endless
        incomeAmountInt, // The amount of money and score a player gets when income is triggered
        incomeIntervalInt; // The interval between the income
    byte FPS = 30; // How many frames per second.
    /**
     * Index into isAI and into the panel's player list; this player's results feed the high
     * scores.
     */
    byte defaultPlayer = 0; // From which player perspective you will play
    InputStream visStream, // The stream that contains the Vis from the map
    	buildableStream, // The stream that contains all the buildable areas from the map
    	routeStream, // The stream that contains all the routes available in the map
    	infoStream, // The stream that contains all the numeric values of the map
    	headquarters1Stream; // The stream that contains all the HQ stats from the map
    Intent classIntent; // This variable will contain the class to launch
    boolean strongholdCanAttack; // This boolean decides if you have 'max lvl rangestronghold' upgrade
    short amountOfTeams, // The amount of teams this round
        playersPerTeam, // The amount of players per team this round
        aIIntelligenceLvl; // How intelligent the AI should be
    private DisplayMetrics dm; // Contains the dimensions of your device
    private Tower t;
    private Player p;
    private Unit u;
    private long summedTowersDamage; // Sums up the damage of your towers (for the highscores)
    private TextView tvTips; // Textview that shows one of the game's tips
	private long secondCounter; // Will be used if you reenter a game
	boolean tutorialShouldBeShown; // Is loaded in from a bundle. Decides if a tutorial should be opened
	private FileOutputStream fos;
	private long bestScore; // Best score your player has gotten
    private long bestIncome; // Best income your player has gotten
    private long bestSPM; // Best Score Per Minute your player has gotten
    private long shortestWinTime = Long.MAX_VALUE; // Shortest time in which you won a game
    private long longestGame; // Longest game you've played (has your player taken)
    private long highestTowersDamage; // The highest amount of the summed up towers damage your player has gotten
    private String FILENAME; // Will contain the name of the highscore file you're currently editing
    private long amountOfGamesPlayed; // The total amount of games your player has participated in
	private long totalTimePlayed; // The total amount of time your player has played
	private long[] readLongs; // Will contain all read Longs from a file
	AssetsReader reader; // Will read the Longs from the files
	/**
	 * -2 means there is no tutorial step. The stored form adds 2, so -2 is kept as 0.
	 */
	private int tutorialStep = -2; // If you closed the game while playing a tutorial, this will contain the step you were on
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // An ad failure is only printed, so the round still loads.
        try {
        	AdBuddiz.showAd(this); // Show the advertisement
        } catch(Exception e) { e.printStackTrace(); }
        
        gotBundle = getIntent().getExtras(); // Get the sent Bundle

        manager = getAssets(); // Get the assets
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); // Get the Vibrator

        // This Activity is passed as the Context and reaches the panel as params[0].
        new Async().execute(this);
    }

    /**
     * Runs on the worker thread of Async. The order of these steps matters, because later ones
     * read fields that earlier ones set.
     */
    private void initialize()
    {
    	// This must come first: setUpAI sizes isAI from amountOfTeams * playersPerTeam.
    	getSettings(); // Get the settings specified in the settings menu
        
        setUpAI(); // Set up the AI
        
        // The stored flag is read before the next line overwrites it with true.
        gameInProgress = getGameInProgress(); // Are there old values?
        
        setNewGameInProgressState(true); // Set the gameInProgress to true
        
        Log.d(TAG, "gameInProgress = " + gameInProgress); // Log if there was a game in progress
        Log.d(TAG, "aIIntelligenceLvl = " + aIIntelligenceLvl); // Log the AI's intelligence level
        
        // readOldVariables can replace amountOfTeams and playersPerTeam with the saved values, so
        // it must run before launchAssetsR picks the map files from them.
        if(gameInProgress) { // If there is a game in progress
        	try {
				readOldVariables(); // Read the old variables
			} catch (FileNotFoundException e) { e.printStackTrace(); // Print if the file wasn't found
			} catch (IOException e) { e.printStackTrace(); } // Print if there was a problem while reading
        }

        dm = new DisplayMetrics(); // Set up the DisplayMetrics
        getWindowManager().getDefaultDisplay().getMetrics(dm); // Get the current DisplayMetrics

        launchAssetsR(amountOfTeams, playersPerTeam); // Start to read the assets whilst still showing the loading screen
        
        // This rewrites CurrentlyShowsTutorial before the panel's constructor reads it back
        // through readIfTutorialShouldBeShown. That read therefore sees the Bundle's flag and a
        // stored step of 0.
        writeDownDefTutorialShouldBeShown(tutorialShouldBeShown); // Write down the current tutorial state
    }

	/**
	 * This method will write down the current state of the tutorial and reset the tutorialStep.
	 * 
	 * @param tutorialShouldBeShown Should the tutorial be shown?
	 */
	private void writeDownDefTutorialShouldBeShown(boolean tutorialShouldBeShown)
	{
		try { // Try to write down the tutorial state
            fos = openFileOutput("CurrentlyShowsTutorial", Context.MODE_PRIVATE);
            if(tutorialShouldBeShown) // If the tutorial is currently shown
				fos.write("1".getBytes()); // Write down that it is shown
			else // Else
				fos.write("0".getBytes()); // Write down that it isn't shown
            // A stored step of 0 reads back as 0 - 2 = -2, the "no tutorial step" value.
            fos.write(" 0".getBytes()); // Write down that the tutorialStep is 0

            fos.close(); // Close the streams
        }
        catch(Exception e) // Catch if there's a problem here
        { e.printStackTrace(); } // Print where the exception happened
	}

	/**
	 * This method will set all the playerNumbers who indicate they are an AI as an AI
	 */
	private void setUpAI()
	{
		// Entries stay false when the Bundle says a game is in progress; addPlayersVariables then
		// fills them from the players file.
		isAI = new boolean[amountOfTeams * playersPerTeam]; // Set up the 'isAI' boolean array
        for(int p = 0; p < amountOfTeams * playersPerTeam; p++) { // For all players
            if(!gotBundle.getBoolean("gameInProgress")) { // If there is no game in progress
            	if(p != defaultPlayer) { // If the player isn't you
            		isAI[p] = true; // Then the player will be an AI
	                Log.i(TAG, "Player " + p + " is a bot");
            	} else { // Else
            		isAI[p] = false; // Then the player will NOT be an AI
                	Log.i(TAG, "Player " + p + " is not a bot");
            	}
            }
        }
	}

	/**
	 * This method will get all the settings from this game.
	 * 
	 * @throws NumberFormatException
	 */
	private void getSettings() throws NumberFormatException
	{
		gameDuration = gotBundle.getLong("gameDuration"); // Will get the gameDuration
        
        strongholdDamageLong = gotBundle.getLong("strongholdDamage"); // Will get the strongholdDamage
        
        strongholdPriceLong = gotBundle.getLong("strongholdPrice"); // Will get the strongholdPrice
        
        strongholdLifeLong = gotBundle.getLong("strongholdLife"); // Will get the strongholdLife
        
        towerPriceLong = gotBundle.getLong("towerPrice"); // Will get the towerPrice
        
        unitDamageLong = gotBundle.getLong("unitDamage"); // Will get the unitDamage
        
        unitLifeLong = gotBundle.getLong("unitLife"); // Will get the unitLife
        
        unitPriceLong = gotBundle.getLong("unitPrice"); // Will get the unitPrice
        
        unitIncomePercentageInt = gotBundle.getLong("unitIncomePercentage"); // Will get the unitIncomePercentage
        
        unitKilledPercentageInt = gotBundle.getLong("unitKilledPercentage"); // Will get the unitKilledPercentage
        
        incomeIntervalInt = gotBundle.getLong("incomeInterval"); // Will get the income interval 
        
        incomeAmountInt = gotBundle.getLong("incomeAmount"); // Will get the income amount
        
        strongholdCanAttack = gotBundle.getBoolean("canSAttack"); // Check if the user owns the rangeStronghold upgrade
        
        allSettingsAreDefault = gotBundle.getBoolean("allSettingsAreDefault"); // Will get whether all settings are default
        
        tutorialShouldBeShown = gotBundle.getBoolean("shouldTutorialBeShown"); // Will get whether the tutorial should be shown
        
        Log.i(TAG, "strongholdCanAttack = " + strongholdCanAttack); // Log the strongholdCanAttack boolean
        
        amountOfTeams = gotBundle.getShort("aOT"); // Will get the amount of teams
        playersPerTeam = gotBundle.getShort("pPT"); // Will get the amount of players per team
        
        aIIntelligenceLvl = gotBundle.getShort("aIIntelligenceLvl"); // Will get the AI intelligence level
        
        Log.i(TAG, "amountOfTeams = " + amountOfTeams); // Log the amount of teams
        Log.i(TAG, "playersPerTeam = " + playersPerTeam); // Log the amount of players per team
	}
	
    /**
     * Example: 2 teams of 2 give mapName "2_3", so the files opened are "2_3.txt",
     * "BuildableAreas2_3.txt" and so on. 2 teams of 4 give "2_4". A missing asset is only logged:
     * streams opened before it stay set, and the later ones stay null.
     */
    private void launchAssetsR(short amountOfTeams, short playersPerTeam)
    { // What are the values in your map?
        // All maps that have playersPerTeam of 3 or less will use the map for 3 players per team
        if(playersPerTeam <= 3) mapName = amountOfTeams + "_" + 3;
        else mapName = amountOfTeams + "_" + playersPerTeam;
        
        try {
			visStream = manager.open(mapName + ".txt"); // The Vis file (has the exact appearance of the map)

            buildableStream = manager.open("BuildableAreas" + mapName + ".txt"); // The BuildableAreas file (has all areas where you can build)

            headquarters1Stream = manager.open("Type1Headquarters" + mapName + ".txt"); // The headquarters1 file (has all information on headquarters1)

            routeStream = manager.open("UnitRoutes" + mapName + ".txt"); // The UnitRoutes file has different routes for units, needed to follow to win

            infoStream = manager.open("Info" + mapName + ".txt"); // The Info file has the numeric values of the map
            
            Log.d(TAG, "All streams opened");
		} catch (IOException e) {
            Log.e(TAG, "Failed at launchAssetsR");
			e.printStackTrace();
		}
    }
    
    /**
     * className must be set before this is called.
     */
    public void launchActivity() // This method will launch the class set into the intent 'className'
    {
        classIntent = new Intent(this, className); // Make the app jump to the next Activity

        Log.d(TAG, "Launching " + className + "..."); // Log the new Activity it will be starting

        startActivity(classIntent); // Start the Activity

        Log.d(TAG, "Launched!"); // The Activity has been launched
    }

    // This method is called when the back button is pressed
    @Override
    public void onBackPressed()
    {
        // During a tutorial, Back leaves the tutorial and keeps the round running instead of
        // finishing.
        if(ourSurfaceView != null && ourSurfaceView.getTutorialShouldBeShown())
        	ourSurfaceView.exitTutorial();
        else
        	finish(); // End all the operations of the game and return to the previous menu
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
        // Everything here reads the panel and its gtwd lists, and deleteSurfaceView nulls them, so
        // it has to stay last.
        if(ourSurfaceView != null){
        	try {
        		writeDownIfTutorialShouldBeShown(ourSurfaceView.getTutorialShouldBeShown());
			} catch (Exception e) { e.printStackTrace(); }
        	
        	// Units are sold before saving, so the refunded money and the reduced income and score
        	// are what autoSave writes.
        	sellAllUnits(); // Sell all your units

            // Steps -1 through 23 mean a tutorial is running, and such rounds are not saved.
            if(ourSurfaceView.getTutorialStep() == -2 || // If there was no tutorial
        		ourSurfaceView.getTutorialStep() > 23) // Or the tutorial has finished
            	autoSave(); // Save the game
            
            ourSurfaceView.destroy(); // Call the SurfaceView's own destroy method
            Log.d(TAG, "Destroying..."); // The SurfaceView has been destroyed
            deleteSurfaceView(); // Delete all references held by the SurfaceView
        }
    }
    
    @Override
    protected void onStop()
    {
        Log.d(TAG, "Stopping...");
        
    	super.onStop();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d(TAG, "Game paused");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(TAG, "Game resumed");
    }
    
    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so the loading screen stays up while files and assets load.
     */
    private class Async extends AsyncTask<Context, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            setContentView(R.layout.loading_screen); // Show the loading screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Make window stay on
            tvTips = (TextView) findViewById(R.id.tv_tips_2); // Find the TextView that contains the tip
            tvTips.setText(gotBundle.getString("tipText")); // Set the text to show the tip

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Context... params)
        {
        	try {
                initialize(); // Initialize all values
                
                // The panel is constructed on this worker thread, and Looper.prepare gives that
                // thread a Looper, which Android requires before a Handler can be created there.
                // It shares the try with initialize, so it is skipped if initialize throws.
                Looper.prepare();
            } catch (Exception e) { e.printStackTrace(); }

            try {
                ourSurfaceView = new SingleplayPanel( // Create the SingleplayPanel with all needed values
                		params[0],
                		gameDuration, // Length of the game
                		gameInProgress, // Is there a previous game?
                		readIfTutorialShouldBeShown(tutorialShouldBeShown), // Should you see a tutorial or not?
                		tutorialStep,
                		amountOfTeams, // How many teams are there
                        playersPerTeam, // How many player per team
                        aIIntelligenceLvl, // How intelligent will the AI be?
                        defaultPlayer, //Determines from which player's perspective you see the game
                        (short)1,
                        strongholdPriceLong, // The price of the stronghold
                        strongholdLifeLong, // The life of the stronghold
                        strongholdCanAttack, // Does this stronghold have the power to attack?
                        strongholdDamageLong, // The damage the stronghold (if possible) will do to the units
                        towerPriceLong, // The price of the towers
                        unitDamageLong, // How much damage units do
                        unitLifeLong, // How much life units have
                        unitPriceLong, // How much units will cost
                        unitIncomePercentageInt, // How much income you'll get per tile a unit has travelled
                        unitKilledPercentageInt, // How much income you'll lose if one of your units is killed
                        incomeIntervalInt, // Are you getting you income every second or less often
                        incomeAmountInt, // How much money you'll get when one of your income triggers
                        FPS, // How many frames per second are rendered
                        isAI, // Which player is a bot and which isn't. if isAI[playerNumber] == true, then bot == playerNumber
                        players, // ArrayList with all the already created players
                        towers, // ArrayList with all the already build towers
                        units, // ArrayList with all the already created units
                        secondCounter, // If you're resuming a game this will be greater than 0
                        manager, // So the class can open asset files
                        visStream, // The Vis file (or, the ambiance file)
                        buildableStream, // The BuildableAreas file (or, file with all areas where you can build)
                        headquarters1Stream, // The Headquarters1 file (or, file with all headquarters stats)
                        routeStream, // The UnitRoutes file (or, file with units routes for winning)
                        infoStream, // The Info file (or, file with numeric info about a map)
                        dm.ydpi, // The DPI (dots per inch) of the device being used
                        vib);

                ourSurfaceView.resume(false); // Start the resume method (which starts the animation animation and rendering)
            }
            catch (Exception e) {
                e.printStackTrace(); }

            return null; }

        @Override
        protected void onPostExecute(Void result) {

            // Runs only after doInBackground returns, so the panel is built by now unless its
            // construction threw.
            setContentView(ourSurfaceView); // Show the game panel
            Log.d(TAG, "View set"); // View has been set

            super.onPostExecute(result); }
    }

    /**
     * This method will select the right highScore file, and then call a method to update it
     * @throws IOException 
     */
    private void selectRightHighScoreFile() throws IOException
    {
		if(allSettingsAreDefault) // If the settings are set to default
			updateHighScores("defaultHighScores" + mapName); // Save high scores towards the default high score files
		else // Else
			updateHighScores("highScores"); // Save the high scores towards the regular high scores file
	}

    /**
     * This method will update the highscores depending on the FILENAME
     * @param filename The name of the FILENAME you want to use
     * @throws IOException
     */
    private void updateHighScores(String filename) throws IOException
    {
    	// A missing file is not an error: the records keep their in-memory values and are written
    	// as a fresh file. Any other exception skips the write entirely.
    	FILENAME = filename; // Set FILENAME to filename
    	
    	// compareResults measures this player's round against the stored records.
    	p = ourSurfaceView.gtwd.players.get(defaultPlayer); // Set p to the players that has defaultPlayer as his playerNumber
    	
    	try {
    		try {
    			reader = new AssetsReader(this.openFileInput(FILENAME)); // Create a new AssetsReader from the FILENAME file
				readHighScores(); // Read the highscores
			} catch (FileNotFoundException e) {
				e.printStackTrace(); // Print where the exception occurred
			}
    		// Drop the reader
    		reader = null;
    		
    		Log.i(TAG, "FILENAME = " + FILENAME); // Write down the file it was about to write too
	        Log.i(TAG, "bestScore = " + bestScore); // Write down the best score
	        Log.i(TAG, "bestIncome = " + bestIncome); // Write down the best income
	        Log.i(TAG, "bestSPM = " + bestSPM); // Write down the best Score Per Minute
	        Log.i(TAG, "shortestWinTime = " + shortestWinTime); // Write down the shortest win time
	        Log.i(TAG, "longestGame = " + longestGame); // Write down the longest game time
	        Log.i(TAG, "highestTowersDamage = " + highestTowersDamage); // Write down the highest towers damage
	        Log.i(TAG, "totalTimePlayed = " + totalTimePlayed); // Write down the total amount of time played
	        Log.i(TAG, "amountOfGamesPlayed = " + amountOfGamesPlayed); // Write down the total amount of games played
        	
			compareResults(); // Check if we reached a record
			writeDownHighScores(FILENAME); // Write the final values to the highScores file
			
			// Drop the stream
            fos = null;

    		Log.i(TAG, "FILENAME = " + FILENAME); // Write down the file it was about to write too
	        Log.i(TAG, "bestScore = " + bestScore); // Write down the best score
	        Log.i(TAG, "bestIncome = " + bestIncome); // Write down the best income
	        Log.i(TAG, "bestSPM = " + bestSPM); // Write down the best Score Per Minute
	        Log.i(TAG, "shortestWinTime = " + shortestWinTime); // Write down the shortest win time
	        Log.i(TAG, "longestGame = " + longestGame); // Write down the longest game time
	        Log.i(TAG, "highestTowersDamage = " + highestTowersDamage); // Write down the highest towers damage
	        Log.i(TAG, "totalTimePlayed = " + totalTimePlayed); // Write down the total amount of time played
	        Log.i(TAG, "amountOfGamesPlayed = " + amountOfGamesPlayed); // Write down the total amount of games played
	        
	        // Time played always goes to "highScores". compareResults adds it there directly, and
	        // for a per-map file writeDownTotalTimePlayed adds it to "highScores" afterwards, so a
	        // round is counted once.
	        if(!FILENAME.equals("highScores"))
	        	writeDownTotalTimePlayed();
		} catch (Exception e) {
			e.printStackTrace(); // Print where the error occurred
			Log.d(TAG, "No previous highscore exists");
		}
    }

    /**
     * This method will write the new TotalTimePlayed to the highScores file
     * @throws IOException
     */
    private void writeDownTotalTimePlayed() throws IOException
    {
    	FILENAME = "highScores"; // Set the highScores filename variable
    	
    	// Reloading replaces all eight in-memory records with those of "highScores". If that file
    	// is missing, the per-map values still held are what gets written into it.
    	try {
			reader = new AssetsReader(this.openFileInput(FILENAME)); // Create a new AssetsReader from the highScores file
			 readHighScores(); // Read the highscores
		} catch (FileNotFoundException e) {
			e.printStackTrace(); // Print where the exception occurred
		}
        	
		reader = null; // Null the reader so old information won't be added to the new one
		
		increaseTimePlayed(); // Add the amount of time just played to the old time played
		
        // Post all highscores to the console
		Log.i(TAG, "bestScore = " + bestScore);
        Log.i(TAG, "bestIncome = " + bestIncome);
        Log.i(TAG, "bestSPM = " + bestSPM);
        Log.i(TAG, "shortestWinTime = " + shortestWinTime);
        Log.i(TAG, "longestGame = " + longestGame);
        Log.i(TAG, "highestTowersDamage = " + highestTowersDamage);
        Log.i(TAG, "totalTimePlayed = " + totalTimePlayed);
        Log.i(TAG, "amountOfGamesPlayed = " + amountOfGamesPlayed);
        
        writeDownHighScores(FILENAME); // Save the new highscores to highScores
			
		fos = null;
	}

	/**
     * This method will compare the results of your played game and compare them to the previous high scores
     * for defaultPlayer.
     * 
	 * @throws Exception
	 */
	private void compareResults() throws Exception
	{
        // Each record only moves upward, except shortestWinTime, which moves down and only when
        // the player's team won.
        if(p.getScore() > bestScore) // If your score is bigger than the old bestScore
        	bestScore = p.getScore(); // Replace the old bestScore with your new bestScore
        
        if(p.getIncome() > bestIncome) // If your income is bigger than the old bestIncome
        	bestIncome = p.getIncome(); // Replace the old bestIncome with your new bestIncome
        
        // Score per minute is score / (seconds / 60); for example, 600 points in 120 seconds give
        // 600 / 2 = 300. A negative result, from a negative score, stores Long.MAX_VALUE.
        if(p.getScore() / (ourSurfaceView.getSecondCounter() * (1d/60d)) > // If your Score Per Minute is bigger than the old bestSPM
        		bestSPM) // Replace the old bestSPM with your new bestSPM
			bestSPM = (long) (p.getScore() / (ourSurfaceView.getSecondCounter() * (1d/60d))); // Set bestSPM to be the new best Score Per Minute
		else if(p.getScore() / (ourSurfaceView.getSecondCounter() * (1d/60d)) < 0) // If the SPM is below 0
			bestSPM = Long.MAX_VALUE; // Set the SPM so high it should never be reached if done correctly
        
        if(ourSurfaceView.getSecondCounter() < shortestWinTime && // If the winning time is shorter than shortestWinTime
        		p.getTeam() == ourSurfaceView.winnerTeam) // And you were the winner of this game
        	shortestWinTime = ourSurfaceView.getSecondCounter(); // Replace the old shortestWinTime with your new shortestWinTime
        
        if(ourSurfaceView.getSecondCounter() > longestGame) // If this round lasted longer than the longest game
        	longestGame = ourSurfaceView.getSecondCounter(); // Then this game is the new longest game
        
        // summedTowersDamage gains p.towerDamage once per tower the player owns: 3 towers with
        // towerDamage 100 add 300. It is a field, so whatever it held before carries over.
        for(int tN = 0; tN < ourSurfaceView.getTowers().size(); tN++) {
            if(ourSurfaceView.getTowers().get(tN).getBelongsToPlayer() == defaultPlayer) // If the tower is yours
                // += the tower damage of your player
                summedTowersDamage += p.towerDamage; }

        if(summedTowersDamage > highestTowersDamage) // If the damage acquired is higher than the highestTowersDamage
            highestTowersDamage = summedTowersDamage; // Then set highestTowersDamage to this new highestTowersDamage
        
        // Only the shared file gets the time here; per-map files get it through
        // writeDownTotalTimePlayed.
        if(FILENAME.equals("highScores"))
        	increaseTimePlayed(); // Increase the time played
	}

	/**
	 * Add the last played game's time to the total time
	 */
	private void increaseTimePlayed()
	{
		// += the time last played
        totalTimePlayed += (ourSurfaceView.getSecondCounter());
        // Rounds without a winner (winnerTeam -1) add their time but not a game.
        if(ourSurfaceView.winnerTeam != -1) // If this game has a winner
        	amountOfGamesPlayed++; // ++ the games played
	}

	/**
     * This method will write down all high scores to the highScores file.
     * 
     * @param FILENAME The filename to use.
     * @throws IOException
     */
    private void writeDownHighScores(String FILENAME) throws IOException
	{
    	// Writes eight space-separated numbers in the order addHighScoreVariables reads them with
    	// readFile(8); changing the order or count breaks reading existing files. MODE_PRIVATE
    	// replaces any earlier content.
    	fos = this.openFileOutput(FILENAME, Context.MODE_PRIVATE); // Open the highScores file
        
    	// Write down all values
    	fos.write(Long.toString(bestScore).getBytes()); // Write down the score
        fos.write(" ".getBytes());
        fos.write(Long.toString(bestIncome).getBytes()); // Write down the income
        fos.write(" ".getBytes());
        fos.write(Long.toString(bestSPM).getBytes()); // Write down the Score Per Minute
        fos.write(" ".getBytes());
    	fos.write(Long.toString(shortestWinTime).getBytes()); // Write down the shortest winning time
        fos.write(" ".getBytes());
    	fos.write(Long.toString(longestGame).getBytes()); // Write down the longest game played time
        fos.write(" ".getBytes());
    	fos.write(Long.toString(highestTowersDamage).getBytes()); // Write down the highest towers damage achieved
        fos.write(" ".getBytes());
    	fos.write(Long.toString(amountOfGamesPlayed).getBytes()); // Write down the total of games played
        fos.write(" ".getBytes());
    	fos.write(Long.toString(totalTimePlayed).getBytes()); // Write down the total amount of time played
        fos.write(" ".getBytes());
    	
    	fos.close(); // Close the streams
	}

	/**
	 * Writes sixteen values in the order used by addSettingsVariables and readFile(16). The AI
	 * level and game duration come last; addSettingsVariables treats a -1 in those slots as
	 * absent.
	 */
	private void writeDownSettings() throws IOException
    {
    	FILENAME = "settings";
    	fos = this.openFileOutput(FILENAME, Context.MODE_PRIVATE);
    	
    	fos.write(Long.toString(amountOfTeams).getBytes()); // Write down the amountOfTeams
        fos.write(" ".getBytes());
        fos.write(Long.toString(playersPerTeam).getBytes()); // Write down the playersPerTeam
        fos.write(" ".getBytes());
        fos.write(Long.toString(strongholdDamageLong).getBytes()); // Write down the stronghold damage
        fos.write(" ".getBytes());
        fos.write(Long.toString(strongholdLifeLong).getBytes()); // Write down the stronghold life
        fos.write(" ".getBytes());
        fos.write(Long.toString(strongholdPriceLong).getBytes()); // Write down the stronghold price
        fos.write(" ".getBytes());
        // Booleans are stored as 1 or 0, and the reader only tests for 1.
        if(strongholdCanAttack) // If strongholds can attack
        	fos.write("1".getBytes()); // Write down the bool true
        else
        	fos.write("0".getBytes()); // Write down the bool false
        fos.write(" ".getBytes());
        fos.write(Long.toString(towerPriceLong).getBytes()); // Write down the tower price
        fos.write(" ".getBytes());
        fos.write(Long.toString(unitDamageLong).getBytes()); // Write down the unit damage
        fos.write(" ".getBytes());
        fos.write(Long.toString(unitLifeLong).getBytes()); // Write down the unit life
        fos.write(" ".getBytes());
        fos.write(Long.toString(unitPriceLong).getBytes()); // Write down the unit price
        fos.write(" ".getBytes());
        fos.write(Long.toString(unitIncomePercentageInt).getBytes()); // Write down the unit income percentage
        fos.write(" ".getBytes());
        fos.write(Long.toString(unitKilledPercentageInt).getBytes()); // Write down the unit killed percentage
        fos.write(" ".getBytes());
        fos.write(Long.toString(incomeIntervalInt).getBytes()); // Write down the income interval 
        fos.write(" ".getBytes());
        fos.write(Long.toString(incomeAmountInt).getBytes()); // Write down the income amount
        fos.write(" ".getBytes());
        fos.write(Long.toString(aIIntelligenceLvl).getBytes()); // Write down the AI intelligence level
        fos.write(" ".getBytes());
        fos.write(Long.toString(gameDuration).getBytes()); // Write down the game duration

        fos.close(); // Close the streams
    }

	/**
	 * Writes ten values per player, matching readFile(10) and the indexes in addPlayersVariables.
	 * readOldVariables reads amountOfTeams * playersPerTeam records, so the list size must equal
	 * that product.
	 */
	private void writeDownPlayers() throws IOException
    {
    	FILENAME = "players";
    	fos = this.openFileOutput(FILENAME, Context.MODE_PRIVATE);
    	
        // Write the information of all players
        for(int pN = 0; pN < ourSurfaceView.gtwd.getPlayers().size(); pN++)
        {
            p = ourSurfaceView.gtwd.getPlayers().get(pN); // Make p the current selected player
            // Strongholds are looked up by the player's index, so the stronghold list must be in
            // player order.
            p.life = ourSurfaceView.gtwd.getStrongholds().get(pN).getLife(); // Update the life of the player

            fos.write(Long.toString(p.team).getBytes()); // Write down the team the player was on
            fos.write(" ".getBytes());
            fos.write(Long.toString(p.numberOnTeam).getBytes()); // Write down the numberOnTeam that the player had
            fos.write(" ".getBytes());
            Log.e(TAG + "|writeDownPlayers", "pN = " + pN + "     p.lvl = " + p.lvl);
            fos.write(Long.toString(p.lvl).getBytes()); // Write down the level the player had
            fos.write(" ".getBytes());
            fos.write(Long.toString(p.getScore()).getBytes()); // Write down the score the player had
            fos.write(" ".getBytes());
            fos.write(Long.toString(p.getMoney()).getBytes()); // Write down the money the player had
            fos.write(" ".getBytes());
            fos.write(Long.toString(p.getIncome()).getBytes()); // Write down the income the player had
            fos.write(" ".getBytes());
            fos.write(Long.toString(p.getTotalTowerDamage()).getBytes()); // Write down the total damage the player had dealt with his towers
            fos.write(" ".getBytes());
            // The reader only checks for 1, so 2 reads back as not AI.
            if(p.isAI) // If the player was controlled by he AI
                fos.write("1".getBytes()); // Write down that the player was an AI
            else // Else
                fos.write("2".getBytes()); // Write down that the player wasn't an AI
            fos.write(" ".getBytes());
            if(p.getAlive()) // If the player was was alive
                fos.write("1".getBytes()); // Write down that the player was alive
            else // Else
                fos.write("0".getBytes()); // Write down that the player was dead
            fos.write(" ".getBytes());
            fos.write(Long.toString(p.life).getBytes()); // Write down the amount of life the player had
            fos.write(" ".getBytes());

            Log.d(TAG + "|writeDownPlayers|" + pN, "p.life = " + p.life);
        }
        
        fos.close(); // Close the streams
    }

    /**
     * Writes five values per tower, matching readFile(5); the reader takes towers until a read
     * stops it.
     */
    private void writeDownTowers() throws IOException
    {
    	FILENAME = "towers";
    	fos = this.openFileOutput(FILENAME, Context.MODE_PRIVATE);

        for(int tN = 0; tN < ourSurfaceView.gtwd.getTowers().size(); tN++)
        {
            t = ourSurfaceView.gtwd.getTowers().get(tN);

            fos.write(Long.toString(t.getX()).getBytes()); // Write the t's x
            fos.write(" ".getBytes());
            fos.write(Long.toString(t.getY()).getBytes()); // Write the t's y
            fos.write(" ".getBytes());
            fos.write(Long.toString(t.getType()).getBytes()); // Write the t's type
            fos.write(" ".getBytes());
            fos.write(Long.toString(t.getLvl()).getBytes()); // Write the t's lvl
            fos.write(" ".getBytes());
            fos.write(Long.toString(t.getBelongsToPlayer()).getBytes()); // Write the player t belonged to
            fos.write(" ".getBytes());
        }

        fos.close();
    }

    private void writeDownUnits() throws IOException
    {
    	FILENAME = "units";
    	
        fos = this.openFileOutput(FILENAME, Context.MODE_PRIVATE);

        for(int uN = 0; uN < ourSurfaceView.gtwd.getTowers().size(); uN++)
        {
            u = ourSurfaceView.gtwd.getUnits().get(uN);

            fos.write(Long.toString(u.selectedRoute).getBytes()); // Write the u's selectedRoute
            fos.write(" ".getBytes());
            fos.write(Long.toString(u.lvl).getBytes()); // Write the u's level
            fos.write(" ".getBytes());
            fos.write(Long.toString(u.attackedTeam).getBytes()); // Write the u's attackedTeam
            fos.write(" ".getBytes());
            fos.write(Long.toString(u.tilesTraveled).getBytes()); // Write the u's tilesTraveled
            fos.write(" ".getBytes());
        }

        fos.close();
    }

	/**
	 * Writes three values: 0 when the game is over and 1 otherwise, then the elapsed seconds, then
	 * the tutorial flag. addGeneralInfoVariables takes the seconds from index 1 and the flag from
	 * index 2.
	 */
	private void writeDownGeneralInfo() throws IOException
    {
    	FILENAME = "general";
    	fos = this.openFileOutput(FILENAME, Context.MODE_PRIVATE);
    	
    	if(ourSurfaceView.getGameOver()) // If the game is over
			fos.write("0".getBytes()); // The game isn't in progress anymore
		else // If it isn't over
			fos.write("1".getBytes()); // Then the game is still in progress
		fos.write(" ".getBytes());
		
    	fos.write(Long.toString(ourSurfaceView.getSecondCounter()).getBytes()); // Write down the secondCounter
        fos.write(" ".getBytes());

    	if(ourSurfaceView.getTutorialShouldBeShown()) // If a tutorial should be shown
			fos.write("1".getBytes()); // Write down that the tutorial should be shown
		else // Else
			fos.write("0".getBytes()); // Write down that the tutorial should NOT be shown
    	fos.write(" ".getBytes());
    	
		fos.close(); // Close the streams
    }

	/**
     * This method will read all old values from the files.
     * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void readOldVariables() throws FileNotFoundException, IOException
    {
        // Settings are read first because the player count and the size of isAI come from them.
        reader = new AssetsReader(this.openFileInput("settings")); //  Open the settings file
        readSettings(); // Read the settings

        // Players are read in index order, since addPlayersVariables appends and then addresses
        // players.get(playerR).
        reader = new AssetsReader(this.openFileInput("players")); //  Open the players file
        // Read all players
        for(int pN = 0; pN < amountOfTeams * playersPerTeam; pN++)
        	readPlayer(pN); // Read each player

        reader = new AssetsReader(this.openFileInput("towers")); //  Open the towers file
        int tN = 0;
        try {
        	// readTower returns true on a -1 value, and any exception also ends the loop quietly.
        	// A short or damaged towers file therefore keeps the towers read so far.
        	for(; !readTower(tN); tN++) // Read towers until the end of the file is reached
                Log.d(TAG, "Tower " + tN + " restored" ); // Say tower tN has been restored
        } catch(Exception e) { }

        reader = new AssetsReader(this.openFileInput("general")); //  Open the general file
        readGeneralInfo(); // Read all general information
    }

    private void readHighScores() throws IOException {
    	readFile(8);
    	addHighScoreVariables();

        Log.d(TAG, "Highscores read"); }

    private void readSettings() throws IOException {
    	readFile(16);
    	addSettingsVariables();

        Log.d(TAG, "Settings read"); }
    
    private void readPlayer(int playerR) throws IOException {
    	readFile(10);
    	addPlayersVariables(playerR);
    	
        Log.d(TAG, "Players read"); }
    
    private boolean readTower(int towerR) throws IOException {
    	if(readFile(5))
    		return true;
    	else
    		addTowersVariables(towerR);
    	Log.d(TAG, "Tower read");
    	
    	return false; }

    /**
     * Reads and applies the general information: game state, elapsed seconds and tutorial flag.
     * 
     * @throws IOException
     */
    private void readGeneralInfo() throws IOException {
        readFile(3);
        addGeneralInfoVariables();

        Log.d(TAG, "General info read"); }

    /**
     * Fills readLongs with the next amountOfVariables numbers from reader. It returns true at the
     * first -1 and stops, leaving later entries at 0; for example, a settings file whose AI level
     * is -1 leaves index 15 at 0.
     */
    private boolean readFile(int amountOfVariables) throws IOException
    {
    	readLongs = new long[amountOfVariables]; // Initiate readLongs with the size of amountOfVariables
    	
    	for(int i = 0; i < readLongs.length; i++) { // For all longs in the file
    		readLongs[i] = reader.nextLong();
    		
    		if(readLongs[i] == -1) // If the variables wasn't found the file is corrupt or older than the variable
    			return true;
    	}
    	
    	return false;
    }

    private void addHighScoreVariables() throws IOException
    {
    	bestScore = readLongs[0]; // bestScore
        bestIncome = readLongs[1]; // bestIncome
        bestSPM = readLongs[2]; // bestSPM
        shortestWinTime = readLongs[3]; // shortestWinTime
        longestGame = readLongs[4]; // longestGame
        highestTowersDamage = readLongs[5]; // highestTowersDamage
        amountOfGamesPlayed = readLongs[6]; // amountOfGamesPlayed
        totalTimePlayed = readLongs[7]; // totalTimePlayed
    }

    private void addSettingsVariables() throws IOException
	{
    	amountOfTeams = (short) (readLongs[0]); // amountOfTeams
        playersPerTeam = (short) (readLongs[1]); // playersPerTeam
        strongholdDamageLong = readLongs[2]; // strongholdDamageLong
        strongholdLifeLong = readLongs[3]; // strongholdLifeLong
        strongholdPriceLong = readLongs[4]; // strongholdPriceLong
        
        if(readLongs[5] == 1) // If strongholdCanAttack value line is true, it'll be 1
        	strongholdCanAttack = true; // Set canS to true
        else // If strongholdCanAttack value line is false, it'll be 0
        	strongholdCanAttack = false; // Set canS to false
        	
        towerPriceLong = readLongs[6]; // towerPriceLong
        unitDamageLong = readLongs[7]; // unitDamageLong
        unitLifeLong = readLongs[8]; // unitLifeLong
        unitPriceLong = readLongs[9]; // unitPriceLong
        unitIncomePercentageInt = readLongs[10]; // unitIncomePercentageInt
        unitKilledPercentageInt = readLongs[11]; // unitKilledPercentageInt
        incomeIntervalInt = readLongs[12]; // incomeIntervalInt
        incomeAmountInt = readLongs[13]; // incomeAmountInt
        
        // Because readFile stops at that -1, index 15 is 0 in that case, so gameDuration also ends
        // up 0.
        if(readLongs[14] == -1) // If the aIIntelligenceLvl isn't found
        	aIIntelligenceLvl = 2; // Set the aIIntelligenceLvl to legacy mode
        else // If it is found
        	aIIntelligenceLvl = (short) readLongs[14]; // Set the aIIntelligenceLvl to read mode
        
        if(readLongs[15] == -1) // If the gameDuration isn't found
        	gameDuration = 0; // Set the gameDuration to legacy mode (0 = endless game)
        else // If it is found
        	gameDuration = readLongs[15]; // Set the gameDuration to read mode (0 = endless game)
	}

    private void addPlayersVariables(int playerR) {
    	// isAI is reallocated when the saved settings give a different player count than the
    	// Bundle did.
    	if(isAI == null || isAI.length != amountOfTeams * playersPerTeam)
    		isAI = new boolean[amountOfTeams * playersPerTeam]; // Set the array's length to the new playerSize
        if(readLongs[7] == 1) // If the AI value line is true, it'll be 1
        	isAI[playerR] = true; // Set the isAI[playerR] to true
        else // Otherwise the player isn't an AI
        	isAI[playerR] = false; // Set the isAI[playerR] to false
        	
        // players.add appends, so playerR must equal players.size() before this call for the
        // get(playerR) lines below to reach this player.
        players.add(new Player( // Initiate a new player
        		(short) readLongs[0], // team
                (short) readLongs[1], // numberOnTeam
                incomeAmountInt, // incomeAmountInt
                isAI[playerR])); // isAI
    	Log.e(TAG + "|addPlayersVariables", "readLongs[2] = " + readLongs[2]);
    	// The byte cast keeps the low 8 bits, so levels above 127 wrap to negative.
    	players.get(playerR).lvl = (byte) readLongs[2]; // lvl
    	players.get(playerR).score = readLongs[3]; // score
    	players.get(playerR).money = readLongs[4]; // money
    	players.get(playerR).income = readLongs[5]; // income
    	players.get(playerR).towerDamage = readLongs[6]; // towerDamage
        
    	// A dead player is killed after the fields are set, and life is then restored from the
    	// file.
    	if(readLongs[8] == 0) // If the alive line is false (0)
        	players.get(playerR).killPlayer(); // Kill the player

        players.get(playerR).life = readLongs[9]; // life
        Log.d(TAG + "|addPlayersVariables|" + playerR , "life = " + players.get(playerR).life);
	}

    private void addTowersVariables(int towerR) {
    	Log.v(TAG, "towerR = " + towerR + "     readLongs[0](x) = " + readLongs[0] + "     readLongs[1](y) = " + readLongs[1] + 
            	"     readLongs[2](type) = " + readLongs[2] +     "     readLongs[3](lvl) = " + readLongs[3] +
            	"     readLongs[4](playerNumber) = " + readLongs[4]);
    	
        // The angle is not saved, so restored towers start at 0.
        towers.add(new Tower(
        		(short) readLongs[0], // x
        		(short) readLongs[1], // y
        		(byte) readLongs[2], // type
        		(byte) readLongs[3], // lvl
                (byte) readLongs[4], // playerNumber
                towerPriceLong, // towerPriceLong
                0f)); // towerAngle
	}
    
    private void addGeneralInfoVariables() {
        secondCounter = readLongs[1]; // Set the secondCounter to secondCounterR
        
        if(readLongs[2] == 1) // If the tutorialShouldBeShown boolLine is true, it'll be 1
        	tutorialShouldBeShown = true; // Set the tutorialShouldBeShown to true
        else // If it is false, it'll be 0
        	tutorialShouldBeShown = false; // Set the tutorialShouldBeShown to false
    }

    /**
     * This method will read a value from the internal files that represents if there really is an active game.
     * @return If there really is an old game, it'll return true
     */
    private boolean getGameInProgress()
    {
    	// A missing or unreadable file means there is no game to resume, and so does any value but
    	// 1.
    	try {
			reader = new AssetsReader(this.openFileInput("gameInProgressState"));
			if(reader.nextInt() == 1)
				return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	return false;
    }

    /**
     * This method will write down a value to the internal files that represents if there really is an active game,
     * and if there isn't, that a player won't be able to resume an old one.
     * @param gameInProgress Is there a game in progress?
     */
    private void setNewGameInProgressState(boolean gameInProgress)
    {
    	try {
			FILENAME = "gameInProgressState"; // Set the FILENAME to gameInProgressState
	    	
	        fos = this.openFileOutput(FILENAME, Context.MODE_PRIVATE); // Permit writing to the file
	        
	        // write(int) writes one byte, so '1' stores the text character 1, the same form the
	        // reader parses in the other files.
	        if(gameInProgress) // If a game is in progress
	        	fos.write('1'); // Write down that a game is in progress
	        else // Else
	        	fos.write('0'); // Write down that no game is in progress
	        
	        fos.close(); // Close the streams
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}

    /**
     * This method will read whether a tutorial was being shown and on which step it was.
     * 
     * @param tutorialShouldBeShown Should the tutorial be shown?
     * @return Whether the tutorial should be shown
     */
    private boolean readIfTutorialShouldBeShown(boolean tutorialShouldBeShown)
    {
    	// The saved state is only consulted when the Bundle requests a tutorial, and a stored 0
    	// can then turn it off. If reading fails, tutorialStep keeps its earlier value.
    	boolean showTutorial = tutorialShouldBeShown;
    	if(showTutorial) { // Only read the saved state if a tutorial was requested
    		try {
    			AssetsReader reader = new AssetsReader(this.openFileInput("CurrentlyShowsTutorial"));
    			if(reader.nextInt() == 1) // If the tutorial was being shown
    				showTutorial = true;
    			else // Else
    				showTutorial = false;
    			tutorialStep = reader.nextInt() - 2; // The step is stored with an offset of 2
    		} catch(Exception e) { e.printStackTrace(); }
    	}
    	return showTutorial;
    }

    /**
     * This method will write down whether the tutorial is shown and the current tutorialStep.
     * 
     * @param showTutorial Is the tutorial shown?
     * @throws IOException
     */
    private void writeDownIfTutorialShouldBeShown(boolean showTutorial) throws IOException
    {
    	try {
    		fos = openFileOutput("CurrentlyShowsTutorial", Context.MODE_PRIVATE);
    		if(showTutorial) // If the tutorial is shown
    			fos.write("1".getBytes()); // Write down that it is shown
    		else // Else
    			fos.write("0".getBytes()); // Write down that it isn't shown
    		fos.write(" ".getBytes());
    		// Example: step 5 is stored as 7, and -2 is stored as 0.
    		fos.write(Integer.toString(ourSurfaceView.getTutorialStep() + 2).getBytes()); // Write down the tutorialStep with an offset of 2
    		Log.d(TAG + "|writeDownIfTutorialShouldBeShown", "tutorialStep+2 = " + (ourSurfaceView.getTutorialStep() + 2));

    		fos.close(); // Close the streams
    	} catch(Exception e) { e.printStackTrace(); }
    }

	/**
	 * Writes high scores, settings, players, towers and general info, in that order. An
	 * IOException stops the remaining files, while the earlier ones are already rewritten.
	 */
	public void autoSave()
    {
        Log.d(TAG, "Saving...");

        try {
        	selectRightHighScoreFile(); // Select the right highscore file
        	Log.d(TAG, "HighScores saved");
            writeDownSettings(); // Write down all settings
            Log.d(TAG, "Settings saved");
            writeDownPlayers(); // Write down all player information
            Log.d(TAG, "Players saved");
            writeDownTowers(); // Write down all Tower information
            Log.d(TAG, "Towers saved");
            writeDownGeneralInfo(); // Write down all general information
            Log.d(TAG, "GeneralInfo saved");
        }
        catch (IOException e) {
            e.printStackTrace(); }
    }

    /**
     * Drops the bitmaps and world lists so they can be collected once the activity is gone.
     * Anything that reads the gtwd lists after this sees null.
     */
    private void deleteSurfaceView()
    {
    	// Delete all references to bitmaps
    	ourSurfaceView.strongholdBitmap = null;
    	ourSurfaceView.unitBitmap = null;
    	ourSurfaceView.towerBitmap = null;
    	ourSurfaceView.ammoBitmap = null;
    	ourSurfaceView.mapBitmap = null;
    	ourSurfaceView.upgradeBitmap = null;
    	ourSurfaceView.panelBitmap = null;
    	ourSurfaceView.unitsMenuBitmaps = null;
    	ourSurfaceView.towersMenuBitmaps = null;
    	ourSurfaceView.militaryTitles = null;
    	ourSurfaceView.wipeLevelLayout();
    	
    	ourSurfaceView.gtwd.players = null;
    	ourSurfaceView.gtwd.strongholds = null;
    	ourSurfaceView.gtwd.towers = null;
    	ourSurfaceView.gtwd.units = null;
    	ourSurfaceView.gtwd.projectiles = null;
    	
    	ourSurfaceView = null; // Delete the reference to ourSurfaceView
    }
    
    /**
     * Refunds each unit to its sender and takes back the income and score the unit produced.
     */
    private void sellAllUnits() // This method will sell all your units
    {
        for(int uN = 0; uN < ourSurfaceView.gtwd.getUnits().size(); uN++) // For every unit
        {
            for(int pN = 0; pN < ourSurfaceView.gtwd.getPlayers().size(); pN++) // For every player
            {
                // This compares by reference, and the break stops at the first match since a unit
                // has one sender.
                if(ourSurfaceView.gtwd.getUnits().get(uN).getPlayerSending() == // If the unit's player is pN
                		ourSurfaceView.gtwd.getPlayers().get(pN))
                {
                    ourSurfaceView.gtwd.getPlayers().get(pN).increaseMoney(ourSurfaceView.gtwd.getUnits().get(uN).getCost()); // Get the money back the player spent on the unit
                    ourSurfaceView.gtwd.getPlayers().get(pN).increaseIncome(-(ourSurfaceView.gtwd.getUnits().get(uN).getIncome())); // Lower the income by the unit's income
                    // Example: income 5, 12 tiles and interval 2 remove 5 * 12 / 2 = 30 points.
                    // The integer math multiplies before dividing and truncates, so -5 * 3 / 2
                    // gives -7. A zero incomeIntervalInt throws ArithmeticException here.
                    ourSurfaceView.gtwd.getPlayers().get(pN).increaseScore(-(ourSurfaceView.gtwd.getUnits().get(uN).getIncome()) * // Remove the score built by the unit from the player's score
                            ourSurfaceView.gtwd.getUnits().get(uN).getTilesTraveled() / incomeIntervalInt);
                    break; // This will skip to the next unit
                }
            }
        }
    }
}
