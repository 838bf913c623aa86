/*
 * Loads and slices the sprite sheets for a single-player game surface into per-level bitmap
 * arrays, and builds the player tint paints and tutorial images. The main loader decodes every
 * shared sheet at a multiple of bitmapSize. The tri-level steps then decode unit and stronghold
 * sheets in groups of three levels (two for the last group). They cut them into frames indexed by
 * level, so level n always uses row n of towerBitmap, ammoBitmap, unitBitmap, strongholdBitmap and
 * upgradeBitmap. Every decode goes through decodeBitmapFromAssets, which returns null on failure;
 * each slicing method catches the resulting NullPointerException, re-decodes its sheets and
 * retries.
 */
package defend.and.send.jacob;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SingleplayPanel extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Two drag handles: index 0 is bitmapSize wide and a quarter as tall, index 1 is the same
	 * shape turned on its side.
	 */
	Bitmap[] dragBitmap;
	
	private Bitmap ammoBitmaps;
	private Bitmap unitBitmapsForMenu;
	private Bitmap towerBitmaps;
	private Bitmap strongholdBitmaps;
	private Bitmap backgroundRoadBitmaps;
	private Bitmap mainRoadBitmaps;
	private Bitmap tPanelBackround;
	private Bitmap tree_tiles;
	private Bitmap randomB;
	private Bitmap pageButtonsMain;
	private Bitmap pageButtonsMainPressed;
	Bitmap[] panelBitmap;
	
	private Bitmap createBNormalBMapOverlay;
    private Bitmap createBPressedBMapOverlay;
    private Bitmap popUpPNormalBMapOverlay;
    private Bitmap popUpPPressedBMapOverlay;
    private Bitmap upgradeOverlay;
	
	private Bitmap panelPartsBorders;
	private Bitmap rawTitles;
	
	private Bitmap tutorialButtonBitmap;
	
	private Bitmap pauseButtonBitmap;
	private Bitmap resumeButtonBitmap;
	private Bitmap moneyBitmap;
	private Bitmap p1Bitmap;
	private Bitmap playerBitmap;
	
	private Image tutorialImage;
	private CustomButton exitTutorialButton;
	
	private Bitmap unitsWalkingBitmap;
	private Bitmap unitsAttackingBitmap;
	
	Bitmap[] towerBitmap;
	Bitmap[] ammoBitmap;
	Bitmap[] strongholdBitmap;
	Bitmap[] upgradeBitmap;
	Bitmap[][] unitBitmap;
	
	/**
	 * One tint per player slot, filled by setUpPlayerColors at alpha 150; the array must already
	 * hold six slots.
	 */
	private Paint[] playerColor;
	
	private float PPI;
	private int width;
	private int height;
	private int bitmapSize;
	private int currentLvl;
	/**
	 * Highest level index; every per-level array gets maxLevel+1 = 17 entries, one per sheet row,
	 * indexed 0..16.
	 */
	private byte maxLevel = 16;
	
	private static final String TAG = SingleplayPanel.class.getSimpleName();
	
	/**
	 * Decodes every sheet at a size derived from bitmapSize, so bitmapSize must be set before this
	 * runs. The four arrays are allocated first so later steps can fill them. randomB is a reused
	 * scratch reference for sheets that are cut up right away.
	 */
	private void loadInDefaultAndMainBitmaps() {
		dragBitmap = new Bitmap[2];
		pageButtonsBackgrounds = new Bitmap[2];
		popUpPanelButtonBitmaps = new Bitmap[3];
		popUpPanelTextBackgrounds = new Bitmap[3];
		
		setUpElementaryTriLvlBitmaps();
		Log.d(TAG, "elementary tri-lvl bitmaps now setup");
		
		// Ammo sheet is one cell wide and 17 cells tall, one row per level, matching maxLevel+1.
		ammoBitmaps = decodeBitmapFromAssets(R.drawable.all_ammos, bitmapSize, bitmapSize*17);
		Log.d(TAG, "allAmmosBitmap setUp");
		
		unitsWalkingBitmap = decodeBitmapFromAssets(R.drawable.units_walking1, 30*bitmapSize*3, bitmapSize*3);
		Log.d(TAG, "unitsWalkingBitmap setUp");
		unitsAttackingBitmap = decodeBitmapFromAssets(R.drawable.units_attacking1, 31*bitmapSize, bitmapSize*3);
		Log.d(TAG, "unitsAttackingBitmap setUp");
		unitBitmapsForMenu = decodeBitmapFromAssets(R.drawable.units_in_menu, bitmapSize, bitmapSize*17);
		Log.d(TAG, "unitsBitmapsForMenu setUp");
		
		strongholdBitmaps = decodeBitmapFromAssets(R.drawable.all_strongholds1, 6*bitmapSize, 12*bitmapSize);
		Log.d(TAG, "strongholdBitmaps setUp");
		
		towerBitmaps = decodeBitmapFromAssets(R.drawable.all_towers, 2*bitmapSize, 17*bitmapSize);
		Log.d(TAG, "towerBitmaps setUp");
		
		backgroundRoadBitmaps = decodeBitmapFromAssets(R.drawable.road_for_background, 6*bitmapSize, 6*bitmapSize);
		mainRoadBitmaps = decodeBitmapFromAssets(R.drawable.road_tilesheet, 38*bitmapSize, 2*bitmapSize);
		Log.d(TAG, "Tiles set-up");
		
		tPanelBackround = decodeBitmapFromAssets(R.drawable.time_panel_background, 2*bitmapSize, 2*bitmapSize);
		pageButtonsMain = decodeBitmapFromAssets(R.drawable.page_buttons_main, 2*bitmapSize, 2*bitmapSize);
		pageButtonsMainPressed = decodeBitmapFromAssets(R.drawable.page_buttons_main_pressed, 2*bitmapSize, 2*bitmapSize);
		
		panelBitmap = new Bitmap[4];
		
		panelBitmap[0] = decodeBitmapFromAssets(R.drawable.income_button_text, 3*bitmapSize, 3*bitmapSize);
		panelBitmap[1] = decodeBitmapFromAssets(R.drawable.score_button_text, 3*bitmapSize, 3*bitmapSize);
		panelBitmap[2] = decodeBitmapFromAssets(R.drawable.units_button_text, 3*bitmapSize, 3*bitmapSize);
		panelBitmap[3] = decodeBitmapFromAssets(R.drawable.towers_button_text, 3*bitmapSize, 3*bitmapSize);
		
		// Cut into a left half, a two-pixel strip straddling the centre and a right half; with
		// bitmapSize 40 these cover x 0–19, 19–20 and 20–39.
		randomB = decodeBitmapFromAssets(R.drawable.pop_up_panel_text_background, bitmapSize, bitmapSize);
		popUpPanelTextBackgrounds[0] = Bitmap.createBitmap(randomB, 0, 0, randomB.getWidth()/2, randomB.getHeight());
		popUpPanelTextBackgrounds[1] = Bitmap.createBitmap(randomB, randomB.getWidth()/2-1, 0, 2, randomB.getHeight());
		popUpPanelTextBackgrounds[2] = Bitmap.createBitmap(randomB, randomB.getWidth()/2, 0, randomB.getWidth()/2, randomB.getHeight());
		
		popUpPanelButtonBitmaps[0] = decodeBitmapFromAssets(R.drawable.pop_up_panel_button_bitmap, 2*bitmapSize, 2*bitmapSize);
		popUpPanelButtonBitmaps[1] = decodeBitmapFromAssets(R.drawable.upgrade_overlay, bitmapSize, bitmapSize);
		popUpPanelButtonBitmaps[2] = decodeBitmapFromAssets(R.drawable.sell_icon, bitmapSize, bitmapSize);
		
		createBNormalBMapOverlay = decodeBitmapFromAssets(R.drawable.create_button_normal_overlay, 2*bitmapSize, 2*bitmapSize);
        createBPressedBMapOverlay = decodeBitmapFromAssets(R.drawable.create_button_pressed_overlay, 2*bitmapSize, 2*bitmapSize);
        popUpPNormalBMapOverlay = decodeBitmapFromAssets(R.drawable.pop_up_panel_button_normal_overlay, 3*bitmapSize, 3*bitmapSize);
        popUpPPressedBMapOverlay = decodeBitmapFromAssets(R.drawable.pop_up_panel_button_pressed_overlay, 3*bitmapSize, 3*bitmapSize);
		
		upgradeOverlay = decodeBitmapFromAssets(R.drawable.upgrade_overlay, 3*bitmapSize, 3*bitmapSize);
		
		// Width rounds to 333 px when bitmapSize is 40; the sheet is split into its top and bottom
		// halves below.
		randomB = decodeBitmapFromAssets(R.drawable.button_backgrounds, (int) Math.round(8.325*bitmapSize), 4*bitmapSize);
		pageButtonsBackgrounds[0] = Bitmap.createBitmap(randomB, 0, 0, randomB.getWidth(), randomB.getHeight()/2);
		pageButtonsBackgrounds[1] = Bitmap.createBitmap(randomB, 0, randomB.getHeight()/2, randomB.getWidth(), randomB.getHeight()/2);
		
		panelPartsBorders = decodeBitmapFromAssets(R.drawable.panel_parts_border, bitmapSize, bitmapSize);
		
		rawTitles = decodeBitmapFromAssets(R.drawable.military_titles_for_towers, 3*bitmapSize, 15*bitmapSize);
		
		dragBitmap[0] = decodeBitmapFromAssets(R.drawable.drag_image, bitmapSize, bitmapSize/4);
		dragBitmap[1] = decodeBitmapFromAssets(R.drawable.drag_image_rotated, bitmapSize/4, bitmapSize);
		tutorialButtonBitmap = decodeBitmapFromAssets(R.drawable.tutorial_button, bitmapSize, bitmapSize);
		
		// Decoded at a fixed 20×20 pixels, unlike the other icons, which follow bitmapSize.
		pauseButtonBitmap = decodeBitmapFromAssets(R.drawable.pause_button, 20, 20);
		resumeButtonBitmap = decodeBitmapFromAssets(R.drawable.resume_button, bitmapSize, bitmapSize);
		moneyBitmap = decodeBitmapFromAssets(R.drawable.money_icon, bitmapSize, bitmapSize);
		p1Bitmap = decodeBitmapFromAssets(R.drawable.player_1_icon, bitmapSize, bitmapSize);
		playerBitmap = decodeBitmapFromAssets(R.drawable.player_icon, bitmapSize, bitmapSize);
		
		tree_tiles = decodeBitmapFromAssets(R.drawable.tree_tiles, bitmapSize*9, bitmapSize*3);
		
		System.gc();
		Log.d(TAG, "All main-bitmaps setUp");
	}
	
	/**
	 * Sizes the exit button as a square of side PPI/2.5 in the top-right corner; with PPI 320 that
	 * is 128 px, drawn from x = width−128 to width and y 0–128. The bitmaps are decoded at that
	 * size times tutorialResolutionScale, so a scale of 1 gives one bitmap pixel per screen pixel.
	 * This must run again after resetAllTutorialElements before the tutorial is drawn.
	 */
	private void loadTutorialElements() {
		System.gc();
		
		exitTutorialButton = new CustomButton(new Image(decodeBitmapFromAssets(R.drawable.tutorial_exit_button, (int) (PPI/2.5*tutorialResolutionScale), (int) (PPI/2.5*tutorialResolutionScale)), new RectF(width-PPI/2.5f, 0, width, PPI/2.5f)),
				new RectF(0, 0, width, height), new RectF(), null, 0, null);
		exitTutorialOverlay = decodeBitmapFromAssets(R.drawable.tutorial_exit_button_overlay, (int) (PPI/2.5*tutorialResolutionScale), (int) (PPI/2.5*tutorialResolutionScale));
		tutorialImage = new Image(decodeBitmapFromAssets(R.drawable.tutorial_picture, (int)(width*tutorialResolutionScale), (int)(height*tutorialResolutionScale)), new RectF(0, 0, width, height));
		
		System.gc();
	}
	
	/**
	 * Drops the only references held here to the tutorial bitmaps and button so they can be
	 * collected. Anything that draws the tutorial must check for null or reload first.
	 */
	private void resetAllTutorialElements() {
		System.gc();
		
		tutorialImage  = null;
		exitTutorialButton  = null;
		exitTutorialOverlay = null;
		
		System.gc();
	}
	
	/**
	 * Shared and replaced on every decode, so it only describes the most recent call.
	 */
	BitmapFactory.Options options; 
	/**
	 * Decodes a drawable resource, then rescales it to exactly reqWidth × reqHeight with filtering
	 * off, so the caller always gets the requested pixel size whatever the source was. Any
	 * exception is printed and turns into a null return. The slicing methods below rely on that
	 * null: it surfaces as a NullPointerException that triggers their reload-and-retry path.
	 */
	public Bitmap decodeBitmapFromAssets(int bitmap, int reqWidth, int reqHeight) {
		
		Bitmap bmp = null;
		
	      options = new BitmapFactory.Options();
	      options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	      options.inPurgeable = true;
	      options.inJustDecodeBounds = false; 

	      try {
	         System.gc();
	         bmp = BitmapFactory.decodeResource(getResources(), bitmap, options);
	         bmp = Bitmap.createScaledBitmap(bmp, reqWidth, reqHeight, false);
	      }
	      catch(Exception e) {
	         e.printStackTrace(); 
	         bmp = null;
	      }
	      
	      return bmp;
	}
	
	/**
	 * Picks a power-free sample factor from the bounds already stored in options: the smaller of
	 * the rounded height and width ratios, so the decoded image stays at least about as large as
	 * requested on the tighter axis. For a 300×600 source and a 100×100 request the ratios are 6
	 * and 3, giving 3. A source no larger than the request on both axes returns 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		
		final int height = options.outHeight; 
		final int width = options.outWidth; 
		int inSampleSize = 1;
		
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		
		return inSampleSize; 
		
	}
	
	private void setUpPlayerColors() {
		// If the array holds fewer than six slots, the assignments past its end are skipped
		// without any message.
		try {
			playerColor[0] = new Paint(); playerColor[0].setColor(Color.argb(150, 0, 50, 255));/* Blue */
			playerColor[1] = new Paint(); playerColor[1].setColor(Color.argb(150, 255, 255, 0));/* Yellow */
			playerColor[2] = new Paint(); playerColor[2].setColor(Color.argb(150, 255, 0, 0));/*Red*/
			playerColor[3] = new Paint(); playerColor[3].setColor(Color.argb(150, 255, 165, 0));/* Orange */
			playerColor[4] = new Paint(); playerColor[4].setColor(Color.argb(150, 0, 255, 255));/*Cyan*/
			playerColor[5] = new Paint(); playerColor[5].setColor(Color.argb(150, 0, 255, 0));/* Green */
		} catch(ArrayIndexOutOfBoundsException e) {
		}
	}
	
	/**
	 * Slices the leftmost column of the tower and ammo sheets into one bitmapSize square per
	 * level, taking level bit from y = bitmapSize*bit; with bitmapSize 40, level 3 starts at y
	 * 120. Both sheets must therefore be at least 17 cells tall.
	 */
	private void setUpAnTBitmaps() {
		towerBitmap = new Bitmap[maxLevel+1];
		ammoBitmap = new Bitmap[maxLevel+1];
		
		Log.d(TAG, "stronghold, tower and bitmap -arrays setup");
		
		for(int bit = 0; (bit < maxLevel + 1);bit++) {
			try {
				towerBitmap[bit] = Bitmap.createBitmap(towerBitmaps, 0, bitmapSize*bit, bitmapSize, bitmapSize);
				ammoBitmap[bit] = Bitmap.createBitmap(ammoBitmaps, 0, bitmapSize*bit, bitmapSize, bitmapSize);
			} catch(NullPointerException nullex) {
				nullex.printStackTrace();
				// A null sheet means an earlier decode failed; both sheets are decoded again
				// before the loop repeats.
				towerBitmaps = decodeBitmapFromAssets(R.drawable.all_towers, 2*bitmapSize, 17*bitmapSize);
				ammoBitmaps = decodeBitmapFromAssets(R.drawable.all_ammos, bitmapSize, 17*bitmapSize);
				
				// retry the same level with the reloaded sheets
				bit--;
				continue;
			}
		}
		
		// Only the ammo sheet is released once sliced; towerBitmaps stays referenced.
		ammoBitmaps = null;
	}
	
	/**
	 * Runs the steps for one group of levels in a fixed order: decode that group's sheets, cut the
	 * unit frames, and, except for group 5, cut stronghold frames. It then calls deleteUseless.
	 * Any exception is printed and stops the remaining steps for that group.
	 */
	public void setUpTriLvlBitmaps(int bit) {
		try {
			System.gc();
			
			decodeResourcesTriLvlResources(bit);
			
			System.gc();
			
			setUpUnitBitmaps(bit);
			
			System.gc();
			
			if(bit != 5) {
				addStrongholdBitmaps(bit);
				System.gc();
			}
			
			deleteUseless();
			System.gc();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 1 for group 5, whose unit sheets have two rows instead of three; it shrinks the decoded
	 * sheet height by one cell.
	 */
	private int randomI;
	
	// the sheets for each tri-level follow each other in the resource ids
	private void decodeResourcesTriLvlResources(int bit) {
		randomI = bit==5 ? 1 : 0;
		
		unitsWalkingBitmap = decodeBitmapFromAssets(2130837559+(bit+1), 30*bitmapSize, bitmapSize*(3-randomI));
		unitsAttackingBitmap = decodeBitmapFromAssets(2130837550+(bit+1), 31*bitmapSize, bitmapSize*(3-randomI));
		
		// Groups 0 and 4 have four stronghold rows (12 cells tall); groups 1–3 have three (9 cells
		// tall); group 5 has no stronghold sheet.
		if(bit==0 || bit==4)
			strongholdBitmaps = decodeBitmapFromAssets(2130837505+(bit+1), 6*bitmapSize, 12*bitmapSize);
		else if(bit!=5)
			strongholdBitmaps = decodeBitmapFromAssets(2130837505+(bit+1), 6*bitmapSize, 9*bitmapSize);
	}

	/**
	 * Maps sheet row rowNum of group bit to level bit*3+rowNum: groups 0–4 fill levels 0–14, and
	 * group 5 fills levels 15 and 16 from its two rows. Columns 0–5 take every fifth attacking
	 * frame (x = 0, 5, …, 25 cells). Columns 6–11 take walking frames through (frames+30)/5.
	 * Several walking frames land in the same column, and the last one written stays: column 6
	 * ends with cell 4, column 7 with 8, column 8 with 14, column 9 with 18, column 10 with 24 and
	 * column 11 with 28.
	 */
	private void setUpUnitBitmaps(int bit) {
		int rowNum;
		
		if(bit != 5) {
			try {
				for(rowNum = 0; rowNum < (3); rowNum++) {
					currentLvl = bit * 3 + rowNum;
					
					for(int frames = 0; frames < (30); frames+=5) {
						unitBitmap[currentLvl][frames / 5] =
								Bitmap.createBitmap(unitsAttackingBitmap, frames*bitmapSize, rowNum*bitmapSize, bitmapSize, bitmapSize);
					}
					
					for(int frames = 0; frames < (30); frames+=2) {
						unitBitmap[currentLvl][(frames + 30) / 5] =
								Bitmap.createBitmap(unitsWalkingBitmap, frames*bitmapSize, rowNum*bitmapSize, bitmapSize, bitmapSize);
					}
				}
			} catch(NullPointerException fail) {
				fail.printStackTrace();
				// On failure all of this group's sheets are decoded again and the frame grid is
				// reallocated at 17×12. The method then calls itself once more for the same group.
				unitsWalkingBitmap = decodeBitmapFromAssets(2130837559+(bit+1), 30*bitmapSize, bitmapSize*(3-randomI));
				unitsAttackingBitmap = decodeBitmapFromAssets(2130837550+(bit+1), 31*bitmapSize, bitmapSize*(3-randomI));
				if(bit==0 || bit == 4)
					strongholdBitmaps = decodeBitmapFromAssets(2130837505+(bit+1), 6*bitmapSize, 12*bitmapSize);
				else strongholdBitmaps = decodeBitmapFromAssets(2130837505+(bit+1), 6*bitmapSize, 9*bitmapSize);
				unitBitmap = new Bitmap[maxLevel+1][12];
				setUpUnitBitmaps(bit);
				return;
			}
		} else {
			try {
				for(rowNum = 0; rowNum < (2); rowNum++) {
					currentLvl = bit * 3 + rowNum;
					
					for(int frames = 0; frames < (30); frames+=5) {
						unitBitmap[currentLvl][frames / 5] =
								Bitmap.createBitmap(unitsAttackingBitmap, frames*bitmapSize, rowNum*bitmapSize, bitmapSize, bitmapSize);
					}
					
					for(int frames = 0; frames < (30); frames+=2) {
						unitBitmap[currentLvl][(frames + 30) / 5] =
								Bitmap.createBitmap(unitsWalkingBitmap, frames*bitmapSize, rowNum*bitmapSize, bitmapSize, bitmapSize);
					}
				}
			} catch(NullPointerException fail) {
				fail.printStackTrace();
				unitsWalkingBitmap = decodeBitmapFromAssets(2130837559+(bit+1), 30*bitmapSize, bitmapSize*(3-randomI));
				unitsAttackingBitmap = decodeBitmapFromAssets(2130837550+(bit+1), 31*bitmapSize, bitmapSize*(3-randomI));
				unitBitmap = new Bitmap[maxLevel+1][12];
				setUpUnitBitmaps(bit);
				return;
			}
		}
	}
	
	private float maxSize;
	
	/**
	 * For groups other than 5, rescales the frames of that group's three levels to maxSize
	 * squares. Group 5 rescales every cell of the whole grid, so it touches all 17 levels at once.
	 */
	private void scaleUnitBitmaps(int bit) {
		int rowNum;
		
		if(bit!=5) {
			for(rowNum = 0; rowNum < (3); rowNum++) {
				currentLvl = bit * 3 + rowNum;
				
				for(int frames = 0; frames < (15); frames++)
					unitBitmap[currentLvl][frames] = 
								Bitmap.createScaledBitmap(unitBitmap[bit*3 + rowNum][frames], (int)(maxSize), (int)(maxSize), false);
				
				for(int frames = 0; frames < (15); frames++)
					unitBitmap[currentLvl][frames + 6] = 
								Bitmap.createScaledBitmap(unitBitmap[bit*3 + rowNum][frames + 6], (int)(maxSize), (int)(maxSize), false);
			}
		} else {
			for(int row = 0; row < unitBitmap.length; row++)
				for(int col = 0; col < unitBitmap[row].length; col++)
					unitBitmap[row][col] = 
							Bitmap.createScaledBitmap(unitBitmap[row][col], (int)(maxSize), (int)(maxSize), false);
		}
	}
	
	/**
	 * Each stronghold row is three cells square: the left half (x 0) becomes strongholdBitmap and
	 * the right half (x 3*bitmapSize) becomes upgradeBitmap for the same level. Level numbering
	 * gives group 0 levels 0–3, then group g starts at 4+(g−1)*3. That yields 4–6, 7–9, 10–12 and,
	 * with its four rows, 13–16 for group 4. The loop has no bound: it stops when a row beyond the
	 * sheet's height makes createBitmap throw IllegalArgumentException. A trace is printed only if
	 * that happens in the first two rows.
	 */
	private void addStrongholdBitmaps(int bit) {
		
		for(int bitRows = 0;; bitRows++) {
			if(bit == 0) currentLvl = bitRows;
			else currentLvl = 4 + (bit - 1)*3 + bitRows;
			
			try {
				strongholdBitmap[currentLvl] = Bitmap.createBitmap(strongholdBitmaps, 0, bitRows*bitmapSize*3, bitmapSize*3, bitmapSize*3);
				upgradeBitmap[currentLvl] = Bitmap.createBitmap(strongholdBitmaps, bitmapSize*3, bitRows*bitmapSize*3, bitmapSize*3, bitmapSize*3);
			} catch(IllegalArgumentException e) {
				Log.i(TAG, "currentLvl = " + currentLvl);
				
				if(bitRows < 2)
					e.printStackTrace();
				
				return;
			} catch(NullPointerException nullPoint) {
				nullPoint.printStackTrace();
				
				// Both level arrays are replaced with fresh empty ones and the sheet is decoded
				// again. The row index is stepped back so the same row is retried.
				strongholdBitmap = new Bitmap[maxLevel+1];
				
				if(bit==0 || bit==4)
					strongholdBitmaps = decodeBitmapFromAssets(2130837505+(bit+1), 6*bitmapSize, 12*bitmapSize);
				else if(bit!=5)
					strongholdBitmaps = decodeBitmapFromAssets(2130837505+(bit+1), 6*bitmapSize, 9*bitmapSize);
				
		
				upgradeBitmap = new Bitmap[maxLevel+1];
				
				bitRows--;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the same level numbering as addStrongholdBitmaps and rescales each stronghold and
	 * upgrade frame to a maxSize square. Like that method it has no loop bound: an
	 * IllegalArgumentException ends it, and any other exception reaches the outer catch and ends
	 * it as well.
	 */
	private void scaleStrongholdBitmaps(int bit) {
		try {
			for(int bitRows = 0;; bitRows++) {
				if(bit == 0) currentLvl = bitRows;
				else currentLvl = 4 + (bit - 1)*3 + bitRows;
				
				try {
					strongholdBitmap[currentLvl] = Bitmap.createScaledBitmap(strongholdBitmap[currentLvl], (int)(maxSize), (int)(maxSize), false);
					upgradeBitmap[currentLvl] = Bitmap.createScaledBitmap(upgradeBitmap[currentLvl], (int)(maxSize), (int)(maxSize), false);
				} catch(IllegalArgumentException e) {
					Log.i(TAG, "currentLvl = " + currentLvl);
					
					if(bitRows < 2)
						e.printStackTrace();
					
					return;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	Bitmap[] popUpPanelButtonBitmaps/*attached to pop up panel as buttons*/, pageButtonsBackgrounds, popUpPanelTextBackgrounds;
	private Bitmap exitTutorialOverlay /*overlays the tutorialExitButton*/;
	
	private float tutorialResolutionScale = 1f;/*multiply the width and height with this for the bitmaps of the tutorial*/
}
