/*
 * Runs the singleplayer setup screen: two tabs of spinners, checkboxes and number fields,
 * prefilled from the private file preGameSettings that the previous launch wrote. A click on
 * either start button calls startNewSinglePlayerGame. It parses the fields into longs, using
 * defaults for blank or unparsable ones, and packs them with the spinner choices into a Bundle. It
 * then rewrites preGameSettings and gameInProgressState and starts SingleplayerActivity with that
 * Bundle. readPreviousSettings and writeDownSelectedPreGameSettings must keep the same field
 * order, because the file is a bare space-separated list of numbers with no keys.
 */
package defend.and.send.jacob;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SingleplayerMenu extends Activity implements android.view.View.OnClickListener, AdapterView.OnItemSelectedListener{

	AdView ad, ad2;
	Button startGame, defaultSettings,
		startGame2, defaultSettings2;
	
	Spinner playersPerTeam, aIIntelligence, quickGameDuration;
	CheckBox 		shouldTutorialBeShown, canStrongholdAttack;
	
	TabHost sTH;
	private ScrollView scrollView1, scrollView2;
	
	
	// Main output 
	short aOT, pPT, aIIntelligenceLvl;
	/**
	 * Parsed game values, filled by setUpStuff and copied into the launch Bundle; the same values
	 * are then written back to preGameSettings.
	 */
	private long absoluteGameDurationLong,
	strongholdDamageLong, strongholdPriceLong, strongholdLifeLong, towerPriceLong,
	unitDamageLong, unitLifeLong, unitIncomePercentageLong, unitKilledPercentageLong,
	incomeIntervalLong, incomeAmountLong, unitPriceLong;
	//--------------//--------------------------------------------------------------------//
	
	private static final String TAG = SingleplayerMenu.class.getSimpleName();
	
	
	
	Class className;
	LinearLayout outerLLForGameDuration;
	private EditText strongholdPrice, strongholdLife, strongholdDamage, towerPrice, unitDamage, unitLife,
			unitPrice, unitIncomePercentage, unitKilledPercentage, incomeInterval, incomeAmount;
	
	 /**
	  * firstGame is set when no settings file exists or the saved tutorial entry is blank;
	  * firstTime only starts true and is cleared in onResume.
	  */
	 boolean firstGame, firstTime = true, allSettingsAreDefault;
	SharedPreferences getSettings;
	
	//--------Default settings here---------------//
	private long defaultStrongholdPrice = 200, defaultStrongholdLife = 500,
			defaultStrongholdDamage = 80, defaultTPrice = 20,
			defaultUPrice = 20, defaultUDamage = 20, defaultULife = defaultUPrice*10,
			defaultUnitIncomePercentage = 10, defaultUnitKilledPercentage = 25, defaultIncomeInterval = 10,
			defaultIncomeAmount = 100;
	
	
	
	/**
	 * defMaxValue is the cap for zero or negative entries; returnLong keeps the last value read,
	 * so a failed read repeats the previous one.
	 */
	private long 	defMaxValue, returnLong,
					currentLong;
	
	/**
	 * Used as the power of two in setUpStuff's checks and in defMaxValue.
	 */
	int maxLevel = 17;
	private FileOutputStream fos;
	private LaunchGameThread lGThread;
	private AssetsReader previousSettingsReader;
	/**
	 * FILENAME is reassigned before each file is opened, because the same field names both
	 * preGameSettings and gameInProgressState.
	 */
	private String FILENAME = new String(), currentWord = new String();
	/**
	 * Hours, minutes and seconds for the custom duration, in that order, matching
	 * gameDurationField.
	 */
	private long[] gameDuration = new long[3];
	private EditText[] gameDurationField = new EditText[3];
	
	Intent classIntent;
	Bundle bundle;
	
	//Preferences
	String resolution, fps;
	Boolean sound;
	/**
	 * Its window token is used to hide the soft keyboard; it starts as the hours field and onClick
	 * replaces it.
	 */
	private View selectedET;
	
	private ProgressBar pb;
	private TextView tvTips;
	/**
	 * One tip is picked at random on each launch, shown under the progress bar and passed on as
	 * tipText.
	 */
	private String[] tips = {
			"A few high-level towers in strategic positions are better than many weak ones.",
			"Sending units increases your income. Unless you absolutely need a stronger defence, or are saving towards upgrading your stronghold, you should therefore spend all your money on units.",
			"Don't forget to check out the \"Advanced Setting\" if you're getting bored of the default ones.",
			"If you're keeping all settings default your stronghold is able to shoot at units that's attacking it, so don't be afraid to let a couple of low-level units leak.",
			"In the earlier parts of a game no team is superior enough to win. Therefore it is no point in upgrading your stronghold in earlygame, except if you need better towers.",
			"Don't be afraid to increase the difficulty. The rules are still the same, only that the AIs are smarter.",
			"Changing the amount of players can revolutionize your user experience. Especially 1v1 is recommended, because you're all on your own.",
			"You get score equal to half of your income each tenth second. Having a high income is therefore the key to topping the scoreboards."
		};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singleplayer);

		// Set up the tabs---
		initialize();
		// Must run after initialize, which looks up sTH.
		setUpTabs();
		//--------------------
		


	}
	protected void onResume() {
		Log.d(TAG, "Resuming");
		
		
		// Brings the tabs back after returning from the game, since a launch leaves the loading
		// view showing.
		changeLoadingState(false);
		firstTime  =false;
		
		super.onResume();
	}
	
	/**
	 * Loading hides the tabs and shows the progress bar and tip, with clear backgrounds. Not
	 * loading restores the tabs and the shadow background.
	 */
	private void changeLoadingState(boolean isLoading) {
		if(isLoading){
			changeVisibilityStateAndBackground(View.GONE, View.VISIBLE, Color.argb(0, 0, 0, 0));
			
		}
		else {
			changeVisibilityStateAndBackground(View.VISIBLE, View.GONE, getResources().getColor(R.color.background_shadow_color));
			
		}
		
	}
	/**
	 * Sets the visibility of the tab host and of the loading views, and the scroll views' background.
	 */
	private void changeVisibilityStateAndBackground(int tabHostVisibility, int loadingVisibility, int shadowColor){
		sTH.setVisibility(tabHostVisibility);
		pb.setVisibility(loadingVisibility);
		tvTips.setVisibility(loadingVisibility);
		scrollView1.setBackgroundColor(shadowColor);
		scrollView2.setBackgroundColor(shadowColor);
	}
	private void setUpTabs() {
		// A TabHost found with findViewById needs setup() before any tab is added.
		sTH.setup();
		
		TabHost.TabSpec specs = sTH.newTabSpec("spTag1");
		specs.setContent(R.id.singlePTab1);
		specs.setIndicator("Simple Settings");
		sTH.addTab(specs);
		
		specs = sTH.newTabSpec("spTag2");
		specs.setContent(R.id.singlePTab2);
		specs.setIndicator("Advanced Settings");
		sTH.addTab(specs);
	}


	/**
	 * Reads the default shared preferences, with sound true, fps "30" and resolution "360" when a
	 * key is absent.
	 */
	public void checkSettings() {
		getSettings = PreferenceManager.getDefaultSharedPreferences(
				getBaseContext());
		
		sound = getSettings.getBoolean("sound", true);
		

		fps = getSettings.getString("fps", "30");
		resolution = getSettings.getString("resolution", "360");
	}
	

	private void initialize() {
		// The parent layout of the first start button.
		defLayout = (ViewGroup)findViewById(R.id.bStartSinglePlayer).getParent();
		if(defLayout == null)
			while(true)
				Log.d(TAG, "defLayout = null");
			
		//Set up Ads	
		ad = (AdView) findViewById(R.id.annoyingAd1);
		ad2 = (AdView) findViewById(R.id.annoyingAd2);
		//------------------------------------
		
		//Do NOT alter the way this is done.
		scrollView1 = (ScrollView) findViewById(R.id.singlePTab1);
		scrollView2 = (ScrollView) findViewById(R.id.singlePTab2);
		
		
		outerLLForGameDuration = (LinearLayout)findViewById(R.id.spOuterLLForGameDuration);
		
		gameDurationField[0] = (EditText)findViewById(R.id.spHCounter);
		gameDurationField[1] = (EditText)findViewById(R.id.spMCounter);
		gameDurationField[2] = (EditText)findViewById(R.id.spSCounter);
		
		// Default keyboard target until a view is clicked.
		selectedET = gameDurationField[0];
		
		strongholdPrice = (EditText)findViewById(R.id.spStrongholdPrice);
		strongholdLife = (EditText)findViewById(R.id.spStrongholdLife);
		strongholdDamage = (EditText)findViewById(R.id.spStrongholdDamage);
		towerPrice = (EditText)findViewById(R.id.spTowerDefPrice);
		unitDamage = (EditText)findViewById(R.id.spUnitDefDamage);
		unitLife = (EditText)findViewById(R.id.spUnitDefLife);
		unitPrice = (EditText)findViewById(R.id.spUnitDefPrice);
		unitIncomePercentage = (EditText)findViewById(R.id.spUnitIncomePercentage);
		unitKilledPercentage = (EditText)findViewById(R.id.spUnitKilledPercentage);
		incomeInterval = (EditText)findViewById(R.id.spIncomeTimer);
		incomeAmount = (EditText)findViewById(R.id.spIncomeDefAmount);
		
		
		sTH = (TabHost)findViewById(R.id.singlePTabhost);
		
		playersPerTeam = (Spinner) findViewById(R.id.spPlayersPerTeam);
		aIIntelligence = (Spinner) findViewById(R.id.spAIIntelligence);
		quickGameDuration = (Spinner) findViewById(R.id.spQuickGameDuration);
		
		canStrongholdAttack = (CheckBox) findViewById(R.id.spStrongholdAttackCB);
		shouldTutorialBeShown = (CheckBox) findViewById(R.id.spShowTutorialCB);
		
		startGame = (Button) findViewById(R.id.bStartSinglePlayer);
		startGame2 = (Button) findViewById(R.id.bStartSinglePlayer2);
		defaultSettings = (Button) findViewById(R.id.bDefaultSettings);
		defaultSettings2 = (Button) findViewById(R.id.bDefaultSettings2);
		
		pb = (ProgressBar) findViewById(R.id.pb_1);
		tvTips = (TextView) findViewById(R.id.tv_tips);
		
		// Gives the spinners their item lists before saved or first-run positions are selected
		// below.
		setUpSpinners();

		// Reader STUFF
		try {
			FILENAME = new String("preGameSettings");
			// openFileInput throws FileNotFoundException when no game has been launched yet, which
			// sends control to the first-run branch.
			previousSettingsReader = new AssetsReader(openFileInput(FILENAME));
			
			readPreviousSettings();
			
			// Overrides whatever tutorial state readPreviousSettings restored, so a returning
			// player starts unchecked.
			shouldTutorialBeShown.setChecked(false);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			
			//if you have not yet played singleplayer
			playersPerTeam.setSelection(2);
			aIIntelligence.setSelection(1);
			
			
			
			shouldTutorialBeShown.setChecked(true);
			firstGame = true;
		}
		// Hidden in both branches; the tutorial state is only set from code.
		shouldTutorialBeShown.setVisibility(CheckBox.GONE);
		
		// The hours, minutes and seconds row shows only for the custom entry, position 5.
		if(quickGameDuration.getSelectedItemPosition() != 5)
			outerLLForGameDuration.setVisibility(LinearLayout.GONE);
			
		//---------
		//ANNOYING AD---------------------------------
		ad.loadAd(new AdRequest());
		ad2.loadAd(new AdRequest());
		//--------------------------------------------
		//Click stuff--------------------------------------------
		scrollView1.setBackgroundColor(getResources().getColor(R.color.background_shadow_color));
		scrollView2.setBackgroundColor(getResources().getColor(R.color.background_shadow_color));
		
		
		
		// The activity handles all four buttons in onClick.
		startGame.setOnClickListener(this);
		startGame2.setOnClickListener(this);
		
		defaultSettings.setOnClickListener(this);
		defaultSettings2.setOnClickListener(this);	//------------------------------------------
	}

	/**
	 * Reads tokens in exactly the order writeDownSelectedPreGameSettings writes them: pPT,
	 * stronghold attack flag, the eleven numeric settings, tutorial flag, AI level, hours,
	 * minutes, seconds, quick duration.
	 */
	private void readPreviousSettings() {
		
		
		Log.d(TAG, "playersPerTeam.getSelectedItemPosition() = "+playersPerTeam.getSelectedItemPosition());
		
		
		try {
			
			
			//------------------------------------------------------------------------------------------
			
			//pPT
			try{
			// Saved pPT is position + 1, so a stored 3 selects position 2.
			currentWord= new String(getPreviousString());
			
			if(!currentWord.equals(""))
			playersPerTeam.setSelection(Integer.parseInt(currentWord)-1);
			else
			playersPerTeam.setSelection(0);
			}
			catch(NumberFormatException e){
				e.printStackTrace();
			}
			
			// boolean and Strings
			if(getPreviousString().equals("1"))
				canStrongholdAttack.setChecked(true);
			else
				canStrongholdAttack.setChecked(false);
			
			// Values that matched their default were saved as 0, which getPreviousString turns
			// into "", leaving the field blank so setUpStuff falls back to the default again.
			strongholdDamage.setText(getPreviousString());
			strongholdPrice.setText(getPreviousString());
			strongholdLife.setText(getPreviousString());
			towerPrice.setText(getPreviousString());
			unitDamage.setText(getPreviousString());
			unitLife.setText(getPreviousString());
			unitPrice.setText(getPreviousString());
			unitIncomePercentage.setText(getPreviousString());
			unitKilledPercentage.setText(getPreviousString());
			incomeInterval.setText(getPreviousString());
			incomeAmount.setText(getPreviousString());
			
			// 1 or 2
			currentWord= new String(getPreviousString());
			// Saved as '2' for checked and '1' for unchecked; a blank entry marks a first game.
			if(currentWord.equals("2"))
				shouldTutorialBeShown.setChecked(true);
			else if(currentWord.equals("1"))
				shouldTutorialBeShown.setChecked(false);
			else if(currentWord.equals("")){
				shouldTutorialBeShown.setVisibility(CheckBox.GONE);
				firstGame = true;
			}
				
			
			//aIIntelligence--------------------
			try{
			// Saved as level + 1, so a stored 2 selects position 1; blank selects position 1.
			currentWord= new String(getPreviousString());
			if(!currentWord.equals(""))
			aIIntelligence.setSelection(Integer.parseInt(currentWord)-1);
			else
			aIIntelligence.setSelection(1);
			}
			catch(NumberFormatException e){
				e.printStackTrace();
			}
			
			// Custom duration parts stored as 0 come back blank. The quick duration after them is
			// saved as position + 1.
			for(int i = 0; i < gameDurationField.length; i++)
				gameDurationField[i].setText(getPreviousString());
			

			//quickGameDuration
			quickGameDuration.setSelection(Integer.parseInt(getPreviousString())-1);
			
		} catch (Exception e) {
			// Any other exception stops reading at that point, and the rest of the fields keep
			// their current contents.
			e.printStackTrace();
		}
		
		
		
	}
	/**
	 * Turns a stored 0 or -1 into "", so default values show as empty fields; any other value is
	 * returned as its decimal string.
	 */
	private String getPreviousString(){
	
		currentLong = readCurrentSetting();
		if(currentLong != -1 && currentLong!=0)
		return Long.toString(currentLong);
		else
		return "";
	}
	
	/**
	 * On IOException the returned value is whatever returnLong held from the previous read.
	 */
	private long readCurrentSetting(){
		try {
			returnLong = previousSettingsReader.nextLong();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnLong;
	}
	private void setUpSpinners() {
		// Spinner-------------------------------------------------------------------------	
		//aOT--------------------------------------------------------------
		amountOfTeamsAdapter = ArrayAdapter.createFromResource(this, R.array.amountOfTeamsList,
				android.R.layout.simple_spinner_item); 
		amountOfTeamsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		//pPT---------------------------------------------------------------
		playersPerTeamAdapter = ArrayAdapter.createFromResource(this, R.array.playersPerTeamList,
				android.R.layout.simple_spinner_item);
		playersPerTeamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// All three spinners report to this activity; onItemSelected rereads every spinner each
		// time.
		playersPerTeam.setAdapter(playersPerTeamAdapter);
		playersPerTeam.setOnItemSelectedListener(this);
		
		//aIIntelligence------------------------------------------------------
		aIIntelligenceAdapter = ArrayAdapter.createFromResource(this, R.array.aIIntelligenceList, 
					android.R.layout.simple_spinner_item);
		aIIntelligenceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aIIntelligence.setAdapter(aIIntelligenceAdapter);
		aIIntelligence.setOnItemSelectedListener(this);
		
		//quickGameDuration
		quickGameDurationAdapter = ArrayAdapter.createFromResource(this, R.array.gameDurationList,
						android.R.layout.simple_spinner_item);
		quickGameDurationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		quickGameDuration.setAdapter(quickGameDurationAdapter);
		quickGameDuration.setOnItemSelectedListener(this);
		
		//---------------------------------------------------------------------------------------
	}
	private ArrayAdapter<CharSequence> amountOfTeamsAdapter;
	private ArrayAdapter<CharSequence> playersPerTeamAdapter;
	private ArrayAdapter<CharSequence> aIIntelligenceAdapter;
	private ArrayAdapter<CharSequence> quickGameDurationAdapter;
	ViewGroup defLayout;
	
	
	// --- Click------------------------------------------------
	
	@Override
	public void onClick(View v) {
		
		//-------------------------------------------------------------------------------
		if (v.getId() == R.id.bStartSinglePlayer) {
			// Both start buttons take the same launch path.
			launchSPThread();
		} else if (v.getId() == R.id.bStartSinglePlayer2) {
			launchSPThread();
		}
		
		//-------------------------------------------------------------------------------
		
		if (v.getId() == R.id.bDefaultSettings) {
			// The else below pairs only with this reset check, so any other click, including a
			// start button, becomes the keyboard target.
			resetSettings();
		} else if (v.getId() == R.id.bDefaultSettings2) {
			resetSettings();
		}
		else
			selectedET = v;
	}

	/**
	 * Blank fields make setUpStuff use the built-in defaults, and the spinner and checkbox
	 * positions match the first-run choices.
	 */
	private void resetSettings() {
		playersPerTeam.setSelection(2, true);
		aIIntelligence.setSelection(1, true);
		quickGameDuration.setSelection(0, true);
		canStrongholdAttack.setChecked(true);
		
		strongholdPrice.setText("");
		strongholdLife.setText("");
		strongholdDamage.setText("");
		towerPrice.setText("");
		unitDamage.setText("");
		unitLife.setText("");
		unitPrice.setText("");
		unitIncomePercentage.setText("");
		unitKilledPercentage.setText("");
		incomeInterval.setText("");
		incomeAmount.setText("");
	}
	
	private void launchSPThread(){
		lGThread = new LaunchGameThread();
		lGThread.start();
	}
	private class LaunchGameThread extends Thread{
		
		// Starts the game from the constructor, i.e. on the calling thread.
		LaunchGameThread(){
			startNewSinglePlayerGame();
		}
		
	}
	/**
	 * Order matters: the loading view is shown, the values are parsed, the Bundle is filled, and
	 * the settings files are written before the activity starts.
	 */
	public void startNewSinglePlayerGame() {
		
		changeLoadingState(true);
		removeKeyboard();
		
		
		
		
		
		// Launch a new SingleplayerActivity
		Log.d(TAG, "Trying to open SingleplayerActivity");
		
		try {
			// If the lookup throws, the exception is only logged and className keeps its earlier
			// value.
			className = Class.forName("defend.and.send.jacob.SingleplayerActivity");
		} catch (ClassNotFoundException e) {
			Log.d(TAG, "ClassNotFound exception");
		} catch(NullPointerException e){
			Log.d(TAG, "NullPointerException");
		}
		catch(RuntimeException e){
			Log.d(TAG, "Runtime exception");
		}
		
		//Intent specified the activity to be launched
		classIntent = new Intent(SingleplayerMenu.this , className);

		//Parse the entered values
		setUpStuff();
		
		//create a Bundle that contains the final long values
		bundle = new Bundle();
		
		bundle.putBoolean("gameInProgress", false); // Because now it starts a new game, it is definitely NOT in progress
		bundle.putBoolean("canSAttack", canStrongholdAttack.isChecked());
		bundle.putBoolean("shouldTutorialBeShown", shouldTutorialBeShown.isChecked());
		bundle.putBoolean("allSettingsAreDefault", allSettingsAreDefault);
		
		// aOT, pPT and aIIntelligenceLvl come from onItemSelected, not from setUpStuff.
		bundle.putShort("aOT", aOT);
		bundle.putShort("pPT", pPT);
		bundle.putShort("aIIntelligenceLvl", aIIntelligenceLvl);
		bundle.putLong("gameDuration", absoluteGameDurationLong);
		
		bundle.putLong("strongholdDamage", strongholdDamageLong);
		bundle.putLong("strongholdPrice", strongholdPriceLong);
		bundle.putLong("strongholdLife", strongholdLifeLong);
		bundle.putLong("towerPrice", towerPriceLong);
		bundle.putLong("unitDamage", unitDamageLong);
		bundle.putLong("unitLife", unitLifeLong);
		bundle.putLong("unitIncomePercentage", unitIncomePercentageLong);
		bundle.putLong("unitKilledPercentage", unitKilledPercentageLong);
		bundle.putLong("incomeInterval", incomeIntervalLong);
		bundle.putLong("incomeAmount", incomeAmountLong);
		bundle.putLong("unitPrice", unitPriceLong);
		
		try {
			// Math.random() is in [0, 1), so the index runs from 0 to tips.length - 1.
			tvTips.setText(tips[(int) (Math.random()*tips.length)]);
		} catch (Exception e) {
			tvTips.setText(tips[tips.length-1]);
		}
		
		bundle.putString("tipText", tvTips.getText().toString());
		
		//Add the bundle to the intent 
		classIntent.putExtras(bundle);
		
		
		// Saves the parsed values, not the raw text, so a blank field is stored as its default and
		// reads back as 0.
		writeDownSelectedPreGameSettings();
		// Records that no game is in progress.
		setNewGameInProgressState(false);
		
		
		
		//Launch the game.
		Log.d(TAG, "Launching "+className+"...");
		
		startActivity(classIntent);
		
		Log.d(TAG, "Launched!");
		
		// The settings write above already stored '1' for a first game, since it checks
		// !firstGame.
		if(firstGame){
			shouldTutorialBeShown.setChecked(false);
			firstGame = false;
		}
	}

	/**
	 * Hides the keyboard for the window of selectedET; any exception is printed and ignored.
	 */
	private void removeKeyboard() {
		try{
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(selectedET.getWindowToken(), 0);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * Each field starts from the default; any field that parses, or an unchecked stronghold-attack
	 * box, marks the settings as non-default.
	 */
	private void setUpStuff() {
		allSettingsAreDefault = true;
		
		
		//---------------------------------
		defMaxValue=Long.MAX_VALUE/(long)Math.pow(2, maxLevel);
		
		
		
		
		try {
			// Blank text or a number outside the long range throws NumberFormatException and falls
			// back to the default. A parsed value counts as non-default even if it equals the
			// default.
			strongholdPriceLong = Long.valueOf(strongholdPrice.getText().toString());
			// The product is a double, so it cannot wrap. Only zero or negative entries reach the
			// cap, e.g. -5 gives -655360 and becomes defMaxValue.
			if(	Math.pow(2, maxLevel)*strongholdPriceLong<=0){
				strongholdPriceLong=defMaxValue;
			}
			allSettingsAreDefault = false;
			Log.i(TAG, "Default stronghold price = "+strongholdPriceLong);
		} catch (NumberFormatException e) {
			Log.i(TAG, "strongholdPrice was not declared, strongholdPriceLong set to defaultvalue, "+defaultStrongholdPrice);
			strongholdPriceLong = defaultStrongholdPrice;
		}	
		
		try {
			strongholdLifeLong = Long.valueOf(strongholdLife.getText().toString());
			if(	Math.pow(2, maxLevel)*strongholdLifeLong<=0){
				strongholdLifeLong=defMaxValue;
			}
			allSettingsAreDefault = false;
			Log.i(TAG, "Default stronghold life = "+strongholdLifeLong);
		} catch (NumberFormatException e) {
			Log.i(TAG, "strongholdLife was not declared, strongholdLifeLong set to defaultvalue, "+defaultStrongholdLife);
			strongholdLifeLong = defaultStrongholdLife;
		}
		
		
		try {
			strongholdDamageLong = Long.valueOf(strongholdDamage.getText().toString());
			if(	Math.pow(2, maxLevel)*strongholdDamageLong<=0){
				strongholdDamageLong=defMaxValue;
			}
			allSettingsAreDefault = false;
			Log.i(TAG, "Default stronghold damage = "+strongholdDamageLong);
		} catch (NumberFormatException e) {
			Log.i(TAG, "strongholdDamage was not declared, strongholdDamageLong set to defaultvalue, "+defaultStrongholdDamage);
			strongholdDamageLong = defaultStrongholdDamage;
		}
		
		
		try {
			towerPriceLong = Long.valueOf(towerPrice.getText().toString());
			// The tower check uses 2^16 * 10, and its cap is defMaxValue / 5.
			if(	Math.pow(2, maxLevel-1)*10*towerPriceLong<=0){
				towerPriceLong = defMaxValue/5;
			}
			allSettingsAreDefault = false;
			Log.i(TAG, "Default tower price = "+towerPriceLong);
		} catch (NumberFormatException e) {
			Log.i(TAG, "towerPrice was not declared, towerPriceLong set to defaultvalue, "+defaultTPrice);
			towerPriceLong = defaultTPrice;
		}
		
		try {
			unitDamageLong = Long.valueOf(unitDamage.getText().toString());
			if(	Math.pow(2, maxLevel)*unitDamageLong<=0){
				unitDamageLong = defMaxValue;
			}
			allSettingsAreDefault = false;
			Log.i(TAG, "Default unit price = "+unitDamageLong);
		} catch (NumberFormatException e) {
			Log.i(TAG, "unitDamage was not declared, unitDamageLong set to defaultvalue, "+defaultUDamage);
			unitDamageLong = defaultUDamage;
		}
		
		try {
			unitLifeLong = Long.valueOf(unitLife.getText().toString());
			if(	Math.pow(2, maxLevel)*unitLifeLong<=0){
				unitLifeLong = defMaxValue;
			}
			allSettingsAreDefault = false;
			Log.i(TAG, "Default unit price = "+unitLifeLong);
		} catch (NumberFormatException e) {
			Log.i(TAG, "unitLife was not declared, unitLifeLong set to defaultvalue, "+defaultULife);
			unitLifeLong = defaultULife;
		}
		
		try {
			unitPriceLong = Long.valueOf(unitPrice.getText().toString());
			if(	Math.pow(2, maxLevel)*unitPriceLong<=0){
				unitPriceLong = defMaxValue;
			}
			allSettingsAreDefault = false;
			Log.i(TAG, "Default unit price = "+unitPriceLong);
		} catch (NumberFormatException e) {
			Log.i(TAG, "unitPrice was not declared, unitPriceLong set to defaultvalue, "+defaultUPrice);
			unitPriceLong = defaultUPrice;
		}
		
		
		try {
			//Percentage
			unitIncomePercentageLong = Long.valueOf(unitIncomePercentage.getText().toString());
			if(	Math.pow(2, maxLevel)*unitIncomePercentageLong<=0){
				unitIncomePercentageLong = defMaxValue;
			}
			allSettingsAreDefault = false;
			Log.i(TAG, "Default unit percentage payoff price = "+unitIncomePercentageLong);
		} catch (NumberFormatException e) {
			Log.i(TAG, "unitIncomePercentage was not declared, unitIncomePercentageLong set to defaultvalue, "+defaultUnitIncomePercentage);
			unitIncomePercentageLong = defaultUnitIncomePercentage;
		}
		
		
		try {
			//Percentage
			unitKilledPercentageLong = Long.valueOf(unitKilledPercentage.getText().toString());
			if(	Math.pow(2, maxLevel)*unitKilledPercentageLong<=0){
				unitKilledPercentageLong = defMaxValue;
			}
			allSettingsAreDefault = false;
			Log.i(TAG, "Default unit percentage payoff price = "+unitKilledPercentageLong);
		} catch (NumberFormatException e) {
			Log.i(TAG, "unitKilledPercentage was not declared, unitKilledPercentageLong set to defaultvalue, "+defaultUnitKilledPercentage);
			unitKilledPercentageLong = defaultUnitKilledPercentage;
		}
		
		
		
		
		
		try {
			incomeIntervalLong = Long.valueOf(incomeInterval.getText().toString());
			// Zero or negative entries become Long.MAX_VALUE and count as non-default.
			if(incomeIntervalLong<=0)
				incomeIntervalLong = (Long.MAX_VALUE);
			if(incomeIntervalLong < 1){
				incomeIntervalLong = defaultIncomeInterval;
			}
			else
				allSettingsAreDefault=false;
			Log.i(TAG, "Time between each income = "+incomeIntervalLong);
		} catch (NumberFormatException e) {
			Log.i(TAG, "incomeInterval was not declared, incomeIntervalLong set to defaultvalue, "+defaultIncomeInterval);
			incomeIntervalLong = defaultIncomeInterval;
		}
		
		
		try {
			incomeAmountLong = Long.valueOf(incomeAmount.getText().toString());
			// Zero or negative amounts become Long.MAX_VALUE and count as non-default.
			if(incomeAmountLong <= 0 || incomeAmountLong > Long.MAX_VALUE) {
				incomeAmountLong = Long.MAX_VALUE;
			}
				if(incomeAmountLong < 1){
					incomeAmountLong = defaultIncomeAmount;
				}
				else
					allSettingsAreDefault = false;
			Log.i(TAG, "incomeAmount = "+incomeAmountLong);
		} catch (NumberFormatException e) {
			Log.i(TAG, "incomeAmount was not declared, incomeAmountLong set to defaultvalue, "+defaultIncomeAmount);
			incomeAmountLong = defaultIncomeAmount;
		}
		
		
		// The custom entry (position 5) adds up the hours, minutes and seconds fields. Every other
		// entry takes its duration in seconds from gameDurationValues, where 0 is endless.
		if(quickGameDuration.getSelectedItemPosition() != 5)
			absoluteGameDurationLong = getResources().getIntArray(R.array.gameDurationValues)[quickGameDuration.getSelectedItemPosition()];
		else{
			int i;
			// Each part that fails to parse becomes 0. A minutes or seconds value over 59 carries
			// once into the previous part: 1 h, 75 min, 30 s becomes 2 h, 15 min, 30 s.
			for(i =0; i<gameDuration.length; i++){
				try{
					gameDuration[i]=Long.parseLong(gameDurationField[i].getText().toString());
				}
				catch(NumberFormatException e){
					gameDuration[i] = 0;
				}
				
				if(gameDuration[i]>59){
					if(i==0)
						gameDuration[i]=59;
					else{
					
						gameDuration[i-1]+=1;
						gameDuration[i]-=60;
					
					}
				}
			}
			absoluteGameDurationLong = 0;
			for(i=0;i<gameDuration.length; i++){
				// Weights 3600, 60 and 1, so the example above gives 2*3600 + 15*60 + 30 = 8130
				// seconds.
				absoluteGameDurationLong += gameDuration[i]*Math.pow(60, gameDuration.length-(i+1));
			}
		}
		// Unchecking stronghold attack is a non-default choice on its own.
		if(!canStrongholdAttack.isChecked())
		allSettingsAreDefault = false;
		Log.d(TAG, "allSettingsAreDefault = "+allSettingsAreDefault);
	}

	/**
	 * Recomputes everything from the current positions, whichever spinner fired. pPT is position +
	 * 1 and the AI level is the position itself, e.g. position 1 gives level 1.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// The amount of teams is constant.
		aOT = 2;
		pPT = (short) (playersPerTeam.getSelectedItemPosition() + 1);
		aIIntelligenceLvl = (short) (aIIntelligence.getSelectedItemPosition());
		setQuickGameDuration();

	}

	/**
	 * Shows the custom hours, minutes and seconds row only for position 5.
	 */
	private void setQuickGameDuration() {
		if(quickGameDuration.getSelectedItemPosition() == 5)
			outerLLForGameDuration.setVisibility(LinearLayout.VISIBLE);
		else
			outerLLForGameDuration.setVisibility(LinearLayout.GONE);
		
	}

	public void onCheckboxClicked(View view) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
		
	}
	/**
	 * Writes space-separated values that readPreviousSettings reads back in the same order; the
	 * file is overwritten each launch.
	 */
	private void writeDownSelectedPreGameSettings() {
		
	
		try {
			//For reading the previous settings.
			FILENAME = new String("preGameSettings");
			fos = openFileOutput(FILENAME ,Activity.MODE_PRIVATE);
			// pPT is at least 1, so with default 0 it is always written as is.
			writeDownVariable((long)pPT, (long) 0);
			// A default of 50 never matches 1 or 0, so the flag is written literally.
			if(canStrongholdAttack.isChecked())
				writeDownVariable((long)1, (long)50);
			else
				writeDownVariable((long)0, (long)50);
			
			writeDownVariable(strongholdDamageLong, defaultStrongholdDamage);
			writeDownVariable(strongholdPriceLong, defaultStrongholdPrice);
			writeDownVariable(strongholdLifeLong, defaultStrongholdLife);
			writeDownVariable(towerPriceLong, defaultTPrice);
			writeDownVariable(unitDamageLong, defaultUDamage);
			writeDownVariable(unitLifeLong, defaultULife);
			writeDownVariable(unitPriceLong, defaultUPrice);
			writeDownVariable(unitIncomePercentageLong, defaultUnitIncomePercentage);
			writeDownVariable(unitKilledPercentageLong, defaultUnitKilledPercentage);
			writeDownVariable(incomeIntervalLong, defaultIncomeInterval);
			writeDownVariable(incomeAmountLong, defaultIncomeAmount);
			
			
			// '2' only when the tutorial is checked on a later game; a first game always stores
			// '1'.
			if(shouldTutorialBeShown.isChecked() && !firstGame)
				fos.write('2');
			else
				fos.write('1');
			fos.write(' ');
			// A default of -1 means the level + 1 is always written as is.
			writeDownVariable((long)(aIIntelligenceLvl)+1, (long)(-1));
			int i;
			for(i=0; i<gameDuration.length; i++)
				writeDownVariable(gameDuration[i], (long) 0);
			
			
			// Stored as position + 1 so position 0 is not confused with a default 0.
			writeDownVariable((long)quickGameDuration.getSelectedItemPosition()+1, (long) -1);
			
			
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Overwrites gameInProgressState with a single character: '1' for in progress, '0' otherwise.
	 */
	private void setNewGameInProgressState(boolean gameInProgress){
		try {
			FILENAME = new String("gameInProgressState");
			fos = openFileOutput(FILENAME, Activity.MODE_PRIVATE);
			
			if(gameInProgress)
				fos.write('1');
			else
				fos.write('0');
			
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Writes the value, or '0' when it equals the default, followed by a space.
	private void writeDownVariable(long variable, long defaultVariable)
			throws IOException {
		// For example, strongholdDamageLong 80 against default 80 writes "0 ", which reads back as
		// a blank field.
		if(variable != defaultVariable)
			fos.write(Long.toString(variable).getBytes());
			else
			fos.write('0');
		fos.write(' ');
	}
}
