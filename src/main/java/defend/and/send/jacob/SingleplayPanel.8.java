/*
 * Draws a single-player game screen on a SurfaceView: it wraps and sizes tutorial text, dims the
 * screen around a highlighted stronghold and panel button with a blinking overlay, and paints
 * towers, units and a tower pop-up with its buttons. All drawing goes through the shared `canvas`
 * field, so it must be set before any draw method runs. Many fields (`rectF`, `xOnScreen`,
 * `randomI`, `currentText`, `lineStrings`) are scratch state passed between methods. Call order
 * therefore matters: the text-measuring chain relies on `currentText` left by an earlier step, and
 * `drawExtraSelectedTowerInfo` relies on the position `drawTowers` just set.
 */
package defend.and.send.jacob;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;

public class SingleplayPanel extends SurfaceView implements
		SurfaceHolder.Callback {

	private static byte MAX_FPS;
	private static final String TAG = SingleplayPanel.class.getSimpleName();
	private int absoluteLetterN;
	private float allowedCharsPerLine;
	private float buttonsPartBlinkingDuration;
	private short cL;
	Canvas canvas;
	private int createTilesGapSize;
	private int currentLvl;
	private String currentText;
	private int defaultElementMargins;
	byte defaultPlayer;
	private Rect dst;
	private byte frameCounter;
	private int helpFrames;
	/**
	 * Step added to `tS` by each `increaseTextSize` call; it is halved whenever the text
	 * overshoots its box.
	 */
	private float iA;
	/**
	 * Wrapped lines of the current tutorial text, rebuilt by `setUpTextArrays` and trimmed by
	 * `redoLineStrings`.
	 */
	private String[] lineStrings;
	private RectF mainDrawArea;
	Bitmap[] militaryTitles;
	private char[] momentaryChar;
	private String[] momentaryStringArray;
	private Rect nextTutorialPartRect;
	private RectF nonAllowedArea;
	private PopUpPanel pUP;
	Bitmap[] panelBitmap;
	private Rect pauseBoxRect;
	private int pendingEventNr;
	private Paint[] playerColor;
	private Bitmap popUpPNormalBMapOverlay;
	private Bitmap popUpPPressedBMapOverlay;
	private boolean randomBool;
	private double randomD;
	private int randomI;
	private int randomI1;
	private String randomS;
	private RectF rectF;
	Stronghold s;
	private float scaleFactor;
	/**
	 * Together with `frameCounter` this gives an absolute frame number of `secondCounter * 30 +
	 * frameCounter` in the blink code.
	 */
	private long secondCounter;
	private short selected;
	private byte startFrame;
	Bitmap[] strongholdBitmap;
	private ArrayList<Stronghold> strongholds;
	Tower t;
	private float tS;
	private long tSLastIncreasedAbsoluteFrameCount;
	private float tileSize;
	private short tileX, tileY;
	Bitmap[] towerBitmap;
	private ArrayList<Tower> towers;
	byte towersLvl;
	private short[][] towersRange;
	private int towersType;
	Unit u;
	Bitmap[][] unitBitmap;
	private Route[][] unitRoutes;
	private ArrayList<Unit> units;
	private float xOnScreen, yOnScreen;
	GettingTheWorkDone gtwd = new GettingTheWorkDone(levelRead);
	private RectF[] panelRect = new RectF[6];
	private Paint tutorialNotInterestingPaint = new Paint();
	private Paint blinkingPaint = new Paint();
	private Paint currentTutorialTextPaint = new Paint();
	private Paint placingTowerCurrentTilePaint = new Paint();
	private Paint placingTowerRangePaint = new Paint();
	private Paint unclickableButtonOverlay = new Paint();
	/**
	 * Frames in one full blink cycle of the overlay; each quarter is 90 / 4 = 22 frames by integer
	 * division.
	 */
	private int buttonsFullBlinkTime = 90;
	/**
	 * Pixel offset added to world positions of towers and units; `camTilePos` is instead
	 * subtracted for the stronghold highlight.
	 */
	private PointF camPos = new PointF();
	private Point camTilePos = new Point();

	/**
	 * Performs one step of a search for the largest text size whose wrapped lines fit between the
	 * pause box top and the next-part button. It returns true while the caller should call it
	 * again, and false once the size is settled, the step falls below 0.00001, or an exception
	 * occurs.
	 */
	private boolean increaseTextSize(String text) {
		try {
			tS += iA;
			currentTutorialTextPaint.setTextSize(tS);
			setUpTextArrays(text, currentTutorialTextPaint);
			// Text height is taken as `tS * lines * 1.5`. For example, with top plus margin 100,
			// limit 500 and 4 lines, tS 60 with step 10 goes to 70, giving 520 > 500. tS drops
			// back to 60 (460, inside the limit), the step halves to 5, and it returns true.
			if (pauseBoxRect.top + defaultElementMargins + tS
					* lineStrings.length * 1.5 > nextTutorialPartRect.top
					- createTilesGapSize) {
				tS -= iA;
				if (pauseBoxRect.top + defaultElementMargins + tS
						* lineStrings.length * 1.5 > nextTutorialPartRect.top
						- createTilesGapSize) {
					tS -= iA;
				}
				currentTutorialTextPaint.setTextSize(tS);
				// A height within one pixel of the limit counts as a fit, but only if it still
				// holds after the text is wrapped again at the reduced size.
				if (pauseBoxRect.top + defaultElementMargins + tS
						* lineStrings.length * 1.5 > nextTutorialPartRect.top
						- createTilesGapSize - 1
						&& pauseBoxRect.top + defaultElementMargins + tS
								* lineStrings.length * 1.5 < nextTutorialPartRect.top
								- createTilesGapSize + 1) {
					setUpTextArrays(text, currentTutorialTextPaint);
					if (pauseBoxRect.top + defaultElementMargins + tS
							* lineStrings.length * 1.5 > nextTutorialPartRect.top
							- createTilesGapSize - 1
							&& pauseBoxRect.top + defaultElementMargins + tS
									* lineStrings.length * 1.5 < nextTutorialPartRect.top
									- createTilesGapSize + 1) {
						return false;
					}
				}
				iA /= 2;
				if (iA < .00001) {
					return false;
				}
				return true;
			} else if (pauseBoxRect.top + defaultElementMargins + tS
					* lineStrings.length * 1.5 == nextTutorialPartRect.top
					- createTilesGapSize) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Line baselines are spaced at 1.5 times the text size, the same spacing `increaseTextSize`
	 * uses to measure height; null entries are skipped.
	 */
	private void drawTextInstruction(Paint paint) {
		for (int lN = 0; lN < lineStrings.length; lN++) {
			if (lineStrings[lN] != null) {
				canvas.drawText(lineStrings[lN], pauseBoxRect.left
						+ defaultElementMargins, (float) (pauseBoxRect.top
						+ defaultElementMargins * 1 + paint.getTextSize() * 1.5
						* (lN + 1)), paint);
			}
		}
	}

	/**
	 * Wraps `text` into `lineStrings` at word boundaries, each line at most `allowedCharsPerLine`
	 * characters. For "ab cd ef" with 4 allowed, the lines are "ab ", "cd " and "ef".
	 */
	private void setUpTextArrays(String text, Paint paint) {
		randomI1 = 0;
		absoluteLetterN = 0;
		allowedCharsPerLine = getMaxLettersPerLine(text, pauseBoxRect.width()
				- 2 * defaultElementMargins, paint);
		// Word breaks make lines shorter than the limit, so the array is oversized by half; for 8
		// characters at 4 per line that gives 4 slots, and unused slots stay null.
		lineStrings = new String[(int) ((double) text.length()
				/ allowedCharsPerLine * 1.5 + 1)];
		int lN = 0;
		lines: while (randomI1 < text.length()) {
			lineStrings[lN] = new String();
			randomI1 = absoluteLetterN;
			for (int letterN = randomI1; letterN < randomI1
					+ allowedCharsPerLine; letterN++) {
				if (letterN >= text.length()) {
					break lines;
				}
				lineStrings[lN] += text.charAt(letterN);
				absoluteLetterN++;
				if (text.charAt(letterN) == ' ') {
					// end the line at this space if the next word does not fit
					boolean nextWordFits = false;
					// Looks for another space before the line limit; reaching the end of the text
					// also counts as the next word fitting.
					for (int charN = letterN + 1; charN < randomI1
							+ allowedCharsPerLine; charN++) {
						try {
							if (text.charAt(charN) == ' ') {
								nextWordFits = true;
								break;
							}
						} catch (IndexOutOfBoundsException e) {
							nextWordFits = true;
							break;
						}
					}
					if (!nextWordFits) {
						break;
					}
				}
			}
			lN++;
		}
		momentaryStringArray = lineStrings;
		// Trims the oversized array down to its filled lines.
		redoLineStrings(momentaryStringArray);
	}

	/**
	 * Keeps entries up to the first null or the first entry of at most one character. The result
	 * always has at least one slot, even when `sA[0]` is null.
	 */
	private void redoLineStrings(String[] sA) {
		cL = 0;
		for (short lN = 0; lN < sA.length; lN++) {
			if (sA[lN] == null || sA[lN].length() <= 1) {
				break;
			} else
				cL = lN;
		}
		lineStrings = new String[cL + 1];
		for (int lN = 0; lN < lineStrings.length; lN++) {
			lineStrings[lN] = sA[lN];
		}
	}

	/**
	 * Returns the index of the longest non-null line, measured against `lines[0]` first; on a tie
	 * the earlier index wins.
	 */
	private int getLongestLine(String lines[]) {
		cL = 0;
		for (short lN = 0; lN < lines.length; lN++) {
			if (lines[lN] != null && lines[lN].length() > lines[cL].length())
				cL = lN;
			if (lines[lN] != null)
				Log.d(TAG + "|getLongestLine",
						"sA[cL].length() = " + lines[cL].length());
		}
		return cL;
	}

	/**
	 * Java evaluates arguments left to right, so `calculateLineLengths` runs first and leaves
	 * `currentText` holding the prefix that `changePreciselyMaxLettersPerLine` then extends or
	 * shortens.
	 */
	private float getMaxLettersPerLine(String text, double allowedWidth,
			Paint paint) {
		return changePreciselyMaxLettersPerLine(text, calculateLineLengths(
				text, paint,
				getFirstAttemptOnMaxCharsPerLine(text, allowedWidth, paint)),
				getFirstAttemptOnMaxCharsPerLine(text, allowedWidth, paint),
				allowedWidth, paint);
	}

	/**
	 * Divides the width by the average character width. For example, 300 px of room and a
	 * 20-character text 400 px wide give 300 / 20 = 15 characters.
	 */
	private double getFirstAttemptOnMaxCharsPerLine(String text,
			double allowedWidth, Paint paint) {
		return allowedWidth / (getTotalTextWidth(text, paint) / text.length());
	}

	private String charsToString(char chars[]) {
		randomS = new String();
		for (int cN = 0; cN < chars.length; cN++) {
			randomS += chars[cN];
		}
		return randomS;
	}

	/**
	 * Builds the first `ceil(allowedCharsPerLine)` characters into `currentText` and returns their
	 * pixel width.
	 */
	private double calculateLineLengths(String text, Paint paint,
			double allowedCharsPerLine) {
		currentText = new String();
		for (int letterN = 0; letterN < allowedCharsPerLine; letterN++) {
			// When the text is shorter than the estimate, this returns the character count rather
			// than a measured width, and `currentText` holds the whole text.
			if (letterN >= text.length()) {
				return text.length();
			}
			currentText += text.charAt(letterN);
		}
		return getTotalTextWidth(currentText, paint);
	}

	/**
	 * Starts from the measured prefix in `currentText` and adjusts it one character at a time
	 * until it just fits `allowedWidth`. If it is exactly equal, the suggested count is returned
	 * unchanged.
	 */
	private float changePreciselyMaxLettersPerLine(String backUpText,
			double suggestedLineWidth, double suggestedAmountOfCharsPerLine,
			double allowedWidth, Paint paint) {
		randomD = suggestedLineWidth;
		// Appends characters until the width exceeds the limit, then reports one fewer. For
		// example, 15 characters at 290 px become 16 at 310 px > 300, which returns 15.
		if (randomD < allowedWidth) {
			while (true) {
				if (randomD > allowedWidth) {
					break;
				}
				try {
					currentText += backUpText.charAt(currentText.length());
				} catch (Exception e) {
					return currentText.length() - 1;
				}
				randomD = getTotalTextWidth(currentText, paint);
			}
			return currentText.length() - 1;
		} else if (randomD > allowedWidth) {
			// Removes the last character until the width fits, then reports the fitting length.
			while (true) {
				if (randomD <= allowedWidth) {
					break;
				}
				currentText = charsToString(stringToChars(currentText, 1));
				randomD = getTotalTextWidth(currentText, paint);
			}
			return currentText.length();
		}
		return (float) suggestedAmountOfCharsPerLine;
	}

	/**
	 * Copies all but the last `subtractChars` characters; a string shorter than that count makes a
	 * negative array size.
	 */
	private char[] stringToChars(String str, int subtractChars) {
		momentaryChar = new char[str.length() - subtractChars];
		for (int cN = 0; cN < str.length() - subtractChars; cN++) {
			momentaryChar[cN] = str.charAt(cN);
		}
		return momentaryChar;
	}

	/**
	 * Dims the whole canvas, then redraws the default player's stronghold and panel button 2 on
	 * top, each followed by the blinking overlay.
	 */
	private void lightUpSAndSButton() {
		s = strongholds.get(defaultPlayer);
		tileX = s.getX();
		tileY = s.getY();
		canvas.drawPaint(tutorialNotInterestingPaint);
		// A 3-by-3 tile square centred on the stronghold tile, running from `tileX - 1` to `tileX
		// + 2`.
		rectF = new RectF((tileX - 1) * tileSize - camTilePos.x,
				(tileY - 1) * tileSize - camTilePos.y, (tileX - 1) * tileSize
						- camTilePos.x + tileSize * 3, (tileY - 1) * tileSize
						- camTilePos.y + tileSize * 3);
		canvas.drawRect(dst, playerColor[defaultPlayer]);
		lightUp(rectF, strongholdBitmap[strongholds.get(defaultPlayer)
				.getLvl()], defaultPlayer);
		rectF = new RectF((int) panelRect[2].left, (int) panelRect[2].top,
				(int) (panelRect[2].right), (int) (panelRect[2].bottom));
		lightUp(rectF, panelBitmap[2], defaultPlayer);
	}

	private void lightUp(Rect src, Bitmap bitmap, int pN) {
		canvas.drawBitmap(bitmap, null, src, null);
		drawBlinkingOverlay();
	}

	private void lightUp(RectF src, Bitmap bitmap, int pN) {
		canvas.drawBitmap(bitmap, null, src, null);
		drawBlinkingOverlay();
	}

	/**
	 * The overlay always fills the `dst` field rectangle, not the rectangle just drawn into.
	 */
	private void drawBlinkingOverlay() {
		changeOverlayAlpha();
		canvas.drawRect(dst, blinkingPaint);
	}

	/**
	 * Finds the current blink cycle by scanning cycle indexes until one ends after the current
	 * absolute frame. It then sets the overlay alpha by quarter: full dim, fade out, clear, fade
	 * back in.
	 */
	private void changeOverlayAlpha() {
		for (int tSC = 0; true; tSC++) {
			if (tSLastIncreasedAbsoluteFrameCount + (tSC + 1)
					* buttonsFullBlinkTime > secondCounter * 30L
					+ frameCounter) {
				buttonsPartBlinkingDuration = buttonsFullBlinkTime / 4;
				if (getCurrentBlinkingButtonAlpha(tSC) < buttonsPartBlinkingDuration) {
					blinkingPaint.setColor(Color.argb(tutorialNotInterestingPaint.getAlpha(),
							45, 45, 45));
				} else if (getCurrentBlinkingButtonAlpha(tSC) < buttonsPartBlinkingDuration * 2) {
					// Linear fade from full to zero. For example, with dim alpha 180 at frame 33
					// of the cycle, (22 - 11) * 180 / 22 = 90.
					blinkingPaint
							.setColor(Color.argb(
									(int) Math.round((double) (buttonsPartBlinkingDuration - (getCurrentBlinkingButtonAlpha(tSC) - buttonsPartBlinkingDuration))
											* tutorialNotInterestingPaint.getAlpha() / buttonsPartBlinkingDuration * 1),
									45, 45, 45));
				} else if (getCurrentBlinkingButtonAlpha(tSC) < buttonsPartBlinkingDuration * 3) {
					blinkingPaint.setColor(Color.argb(0, 45, 45, 45));
				} else {
					// Rises from zero back toward the dim alpha over the last quarter and the two
					// leftover frames of the 90-frame cycle.
					blinkingPaint
							.setColor(Color.argb(
									(int) Math.round((double) tutorialNotInterestingPaint.getAlpha()
											- ((buttonsPartBlinkingDuration - (getCurrentBlinkingButtonAlpha(tSC) - buttonsPartBlinkingDuration * 3))
													* tutorialNotInterestingPaint.getAlpha()) / buttonsPartBlinkingDuration * 1),
									45, 45, 45));
				}
				break;
			}
		}
	}

	/**
	 * Returns the number of frames elapsed since the start of cycle `tSC`, not an alpha value.
	 */
	private double getCurrentBlinkingButtonAlpha(int tSC) {
		return secondCounter * 30L + frameCounter
				- (tSLastIncreasedAbsoluteFrameCount + buttonsFullBlinkTime
						* tSC);
	}

	/**
	 * Draws each tower one tile in size, shifted by `camPos`, then its military title. A null
	 * pointer anywhere stops the loop and calls `tryToLoadTriLevelBitmap4and5`.
	 */
	private void drawTowers() {
		try {
			towers = gtwd.getTowers();
			for (short tN = 0; tN < towers.size(); tN++) {
				t = towers.get(tN);
				xOnScreen = towers.get(tN).getRectF().left + camPos.x;
				yOnScreen = towers.get(tN).getRectF().top + camPos.y;
				rectF = new RectF(xOnScreen, yOnScreen, xOnScreen + tileSize,
						yOnScreen + tileSize);
				// `sqrt(pow(x, 2))` is `|x|`, so the range is shown only when the pop-up's object
				// width is nearer to one tile than to three tiles, both divided by `scaleFactor`.
				if (selected == tN
						&& pUP != null
						&& Math.sqrt(Math.pow(pUP.getObjectRect().width() - (tileSize)
								/ scaleFactor, 2)) < Math.sqrt(Math.pow(pUP
								.getObjectRect().width()
								- (tileSize * 3) / scaleFactor, 2))) {
					drawExtraSelectedTowerInfo();
				}
				if (t.getType() == 0) {
					drawMapTile(new Image(
							towerBitmap[t.getTranslatedLvl()], rectF), rectF,
							playerColor[towers.get(tN).getBelongsToPlayer()],
							mainDrawArea, nonAllowedArea, t.getRotateDegrees());
				} else {
					// Types other than 0 use bitmaps placed after the first half of `towerBitmap`,
					// offset by `towersRange[0].length / 2`.
					drawMapTile(new Image(towerBitmap[towersRange[0].length / 2
							+ t.getType() - 1], rectF), rectF,
							playerColor[towers.get(tN).getBelongsToPlayer()],
							mainDrawArea, nonAllowedArea, t.getRotateDegrees());
				}
				drawMilitaryTitle(t, null, rectF);
			}
			return;
		} catch (NullPointerException e) {
			e.printStackTrace();
			tryToLoadTriLevelBitmap4and5();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the `xOnScreen`, `yOnScreen` and `rectF` just set by `drawTowers`, but takes range from
	 * the `towersType` and `towersLvl` fields, not from the tower itself. The radius is range
	 * tiles plus half a tile.
	 */
	private void drawExtraSelectedTowerInfo() {
		try {
			canvas.drawCircle((float) (xOnScreen + (tileSize / 2)),
					(float) (yOnScreen + (tileSize / 2)), (float) (towersRange[towersType][towersLvl]
							* tileSize + (tileSize / 2)), placingTowerRangePaint);
			canvas.drawRect(rectF, placingTowerCurrentTilePaint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Event numbers tie buttons to the pressed state: 10 is upgrade, 11 is sell, and 12 upward are
	 * the extra buttons.
	 */
	private void drawPopUpPanel() {
		try {
			if (pUP != null) {
				// `randomBool` (grey out) is refreshed only for upgradable pop-ups; otherwise the
				// extra buttons reuse its last value.
				if (pUP.getUpgradable()) {
					if (!testIfUpgradeable()) {
						randomBool = true;
					} else {
						randomBool = false;
					}
				}
				if (pUP.getSellable()) {
					drawPopUpButton(pUP.getSellButton(),
							pUP.getSTBackground(), pUP.getTexts()[1],
							11, false);
					if (pUP.getTriChoice()) {
						for (int eBN = 0; eBN < pUP.getExtraButtons().length; eBN++) {
							drawPopUpButton(pUP.getExtraButtons()[eBN],
									pUP.getETsBackground()[eBN],
									pUP.getTexts()[0], eBN + 12,
									randomBool);
						}
					}
				}
				if (pUP.getUpgradable()) {
					drawPopUpButton(pUP.getUpgradeButton(),
							pUP.getUTBackground(), pUP.getTexts()[0],
							10, randomBool);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawGreyOutCircle(RectF circleRect) {
		canvas.drawCircle(circleRect.centerX(), circleRect.centerY(),
				(float) (circleRect.width() / 2), unclickableButtonOverlay);
	}

	/**
	 * Layers base bitmap, button image, pressed or normal overlay, optional grey circle, then text
	 * backgrounds. The label is centred on background 1, so at least two backgrounds are needed.
	 */
	private void drawPopUpButton(CustomButton button, Image textBackground[],
			String text, int requestedEvent, boolean greyOutButton) {
		canvas.drawBitmap(pUP.getButtonBitmap(0), null, button.getImage()
				.getRectF(), null);
		drawImage(button.getImage());
		if (pendingEventNr == requestedEvent) {
			canvas.drawBitmap(popUpPPressedBMapOverlay, null, button.getImage()
					.getRectF(), null);
		} else {
			canvas.drawBitmap(popUpPNormalBMapOverlay, null, button.getImage()
					.getRectF(), null);
		}
		if (greyOutButton) {
			drawGreyOutCircle(button.getImage().getRectF());
		}
		for (short tBN = 0; tBN < textBackground.length; tBN++) {
			drawImage(textBackground[tBN]);
		}
		// Moving the baseline down by size / 3.125 roughly centres the text vertically; at size 25
		// that is 8 px.
		canvas.drawText(text, textBackground[1].getRectF().centerX(),
				textBackground[1].getRectF().centerY()
						+ pUP.getPaint().getTextSize() / 3.125f, pUP.getPaint());
	}

	private void drawMilitaryTitle(Tower t, Rect src, RectF dst) {
		try {
			if (t.getType() == 0) {
				// Integer division. For example, level 3 with translated level 1 gives (3 + 1) / 2
				// - 1 = 1.
				randomI = (t.getLvl() + 1) / 2 - t.getTranslatedLvl();
			} else {
				randomI = t.getLvl();
			}
			canvas.drawBitmap(militaryTitles[randomI], src, dst, null);
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e(TAG + "|drawMilitaryTitle",
					"ArrayIndexOutOfBoundsException in method. randomI = "
							+ randomI);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An index out of range stops drawing the remaining units. A null pointer calls
	 * `tryToLoadTriLevelBitmap4and5` and moves on to the next unit.
	 */
	private void drawUnits() {
		units = gtwd.getUnits();
		for (short uN = 0; uN < units.size(); uN++) {
			try {
				u = units.get(uN);
				xOnScreen = u.getRectF().left + camPos.x;
				yOnScreen = u.getRectF().top + camPos.y;
				// Unit levels start at 1, while bitmap rows start at 0.
				currentLvl = u.getLvl() - 1;
				startFrame = u.startFrame;
				helpFrames = 0;
				// Frames elapsed since the unit's own start frame, wrapped by `MAX_FPS`. For
				// example, with `MAX_FPS` 30, frameCounter 3 and startFrame 10, this gives 23.
				if (frameCounter >= startFrame) {
					randomI = frameCounter - startFrame + helpFrames;
				} else {
					randomI = (frameCounter - startFrame + helpFrames)
							+ MAX_FPS;
				}
				if (frameCounter < startFrame) {
					helpFrames = 30;
				}
				// Each bitmap lasts 5 frames. Attacking frames use indexes from `randomI / 5`, and
				// moving frames sit 30 frames later, so 23 gives index 4 attacking or 10 moving.
				if (u.isAttacking) {
					drawMapTile(
							new Image(unitBitmap[currentLvl][randomI / 5],
									new RectF(xOnScreen, yOnScreen, xOnScreen
											+ tileSize, yOnScreen + tileSize)),
							null, null, mainDrawArea, nonAllowedArea, 0);
				} else {
					drawMapTile(
							new Image(unitBitmap[currentLvl][(randomI + 30) / 5],
									new RectF(xOnScreen, yOnScreen, xOnScreen
											+ tileSize, yOnScreen + tileSize)),
							null, null, mainDrawArea, nonAllowedArea,
							getRotationAmount(u));
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				break;
			} catch (NullPointerException e) {
				tryToLoadTriLevelBitmap4and5();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Reads the field `u`, not the parameter. It returns true once the unit is at or past its
	 * route's end, or when the next route tile has the same x as the current one.
	 */
	private boolean getNormalUnitRotation(Unit u2) {
		if (u.getTilesTraveled() >= unitRoutes[u.getTeam()][u
				.getSelectedRoute()].getLength()
				|| unitRoutes[u.getTeam()][u.getSelectedRoute()].getX(u
						.getTilesTraveled()) == unitRoutes[u.getTeam()][u
						.getSelectedRoute()].getX((short) (u
						.getTilesTraveled() + 1))) {
			return true;
		} else {
			return false;
		}
	}

	private void drawNormalUnitBitmapRotation(Bitmap bitmap, Rect src, Rect dst) {
		canvas.drawBitmap(bitmap, src, dst, null);
	}

	/**
	 * Turns the step from the unit's last position to its next into degrees via
	 * `getRotationVariables`.
	 */
	private float getRotationAmount(Unit u2) {
		return getRotationVariables(u2.getLastPos().x, u2.getLastPos().y, u2
				.getNextPos().x, u2.getNextPos().y);
	}

	/**
	 * Canvas y grows downward, so moving down is 0, right is -90, left is 90 and up is 180, with
	 * diagonals in 45-degree steps; no movement gives 0. For example, (2,3) to (3,3) gives -90.
	 */
	private int getRotationVariables(double lastX, double lastY,
			double newTileX, double newTileY) {
		if (newTileX == lastX && newTileY > lastY) {
			return 0;
		} else if (newTileX > lastX && newTileY > lastY) {
			return -45;
		} else if (newTileX > lastX && newTileY == lastY) {
			return -90;
		} else if (newTileX > lastX && newTileY < lastY) {
			return -135;
		} else if (newTileX < lastX && newTileY > lastY) {
			return 45;
		} else if (newTileX < lastX && newTileY == lastY) {
			return 90;
		} else if (newTileX < lastX && newTileY < lastY) {
			return 135;
		} else if (newTileX == lastX && newTileY < lastY) {
			return 180;
		} else {
			return 0;
		}
	}

}
