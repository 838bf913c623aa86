/*
 * Drives touch-based scrolling of a tile map camera, and also ranks and draws a final scoreboard
 * and stops the two worker threads. Touch samples collect in events, with currentEN pointing at
 * the newest one. modifyCameraMovementSpeed routes each event string. "MOVING" drags camPos
 * directly and tracks speed. "RELEASING" turns the drag into a fling speed and a coasting time.
 * "UPDATING" applies that speed every tick and lets it decay. The camera methods share camPos,
 * regPos, startRegPos, the speed pairs and the movement timestamps. createScoreBoardArray must run
 * before drawGameOverScoreBoard, which reads organizedPlayers and draws onto canvas.
 */
package defend.and.send.jacob;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;

public class SingleplayPanel extends SurfaceView implements SurfaceHolder.Callback{
  /**
   * Axis lock for dragging: 0 means both axes follow the finger, 1 stops vertical updates and 2
   * stops horizontal updates; see testForStraightCameraDirection.
   */
  private	int	cameraDirectionState;
  private	boolean	movingCamera;
  /**
   * Fling speed saved from the previous release, added into the next release speed so repeated
   * flicks add up; cleared when a new series starts or the direction reverses.
   */
  private	float	backUpSpeedX;
  private	float	backUpSpeedY;
  /**
   * Time of the latest accepted drag step. Subtracting firstMovementOccurance from it gives the
   * span that all speed formulas divide by.
   */
  private	long	lastMovementOccurance;
  private	long	firstMovementOccurance;
  
  /**
   * camPos is the camera offset, regPos is the reference touch point for speed estimates, and
   * startRegPos is the touch point where the current movement series began.
   */
  private		PointF	camPos	=	new	PointF();
  private		PointF	regPos	=	new	PointF();
  private		PointF	startRegPos	=	new	PointF();
  
  /**
   * How long, in ms after the last movement, a fling keeps its full speed before modifySpeeds
   * starts slowing it; set on each release.
   */
  private	long	CONSTANT_SCROLL_DURATION;
  
  private		short	playersPerTeam;
  private		Player[]	organizedPlayers;

  /**
   * Distance in pixels between a sample and the one two steps back that forces a new speed
   * reference; a quarter of it is the drift allowed for an axis lock.
   */
  private		float	requiredChangeForSpeedStop;
  private		boolean	drawPanel;
  private		float	speedX;
  private		float	speedY;
  private		PopUpPanel	pUP;
  

  private		float	tileSize;

  private		float	maxSize;
	
  /**
   * Touch history read by index: currentEN is the newest sample, and currentEN-1 and currentEN-2
   * are the ones before it.
   */
  private		ArrayList<CustomMotionEvent>	events	=	new	ArrayList<CustomMotionEvent>();
  private		Rect	dst;
  private		Paint[] playerColor;
  private		Paint	scoreBoardTextPaint	=	new	Paint();
  private		RectF	mainPanelRect;
  
  	/*
	 * Variables pertaining to ScoreBoard:
	 * 
	 */
  	private	int	columnSize;
  	/**
  	 * Vertical shift added to every scoreboard row and text baseline.
  	 */
  	private	float	scoreBoardOffset;
  	
	private		short	defaultScoreBoardHeight;
	private		short	defaultScoreBoardTileGapSize;
	private		short	defaultScoreBoardTextYPosWithinTile;
	private		short	defaultScoreBoardXPos;
	/*
	 * End of Variables pertaining to ScoreBoard
	 ***************************************************/
  
  private void modifyCameraMovementSpeed(String currentEvent){
    //State when the player has moved from the originally pressed location
    if(movingCamera && beginTime	>	lastMovementOccurance + 100l){	//ifStarts a new "movement series" evolved from the player.
	  // More than 100 ms since the last movement while still marked as moving starts a new series,
	  // so all old speeds are dropped.
	  backUpSpeedY	= 0;
	  backUpSpeedX	= 0;
	  speedY		= 0;
	  speedX		= 0;
      // Starts the series span at the previous series' last time, so the first speed estimate has
      // a nonzero divisor.
      firstMovementOccurance	=	lastMovementOccurance;

      startRegPos.x	=	events.get(currentEN).getX();
      startRegPos.y	=	events.get(currentEN).getY();
    }
    if(currentEvent.equals("UPDATING")){
      refreshCameraMovementSpeeds();
    }
    if(currentEvent.equals("MOVING")){
    	// The first drag after a fling keeps the coasting speed as a backup and stops the camera,
    	// so the finger takes control at once.
    	if(!movingCamera){
    		overrideCameraMovementSpeeds();
    	}
  		changeCameraPositions();
    }
    else if(currentEvent.equals("RELEASING")){
      setNewCameraMovementSpeeds();
    }
    // The pop-up gets the current camPos so it stays aligned with the camera.
    if(pUP	!=	null){
      pUP.setCamPos(camPos);
    } 
    setPointersCamPos();
  }
	  
  private		void setPointersCamPos(){
  }
  
  private void refreshCameraMovementSpeeds()	{
	// Full fling speed is held for CONSTANT_SCROLL_DURATION after the last movement; after that
	// each tick decays it.
	if(beginTime - lastMovementOccurance >	CONSTANT_SCROLL_DURATION){
      modifySpeeds();
    }
    // Math.sqrt(Math.pow(v,2)) is |v|. The step is taken only if the new offset stays between 1
    // and the map width minus the view width; otherwise the axis stops.
    if(Math.sqrt(Math.pow(camPos.x+speedX,2))>1	&&
	    	 Math.sqrt(Math.pow(camPos.x+speedX,2))<gtwd.mapWidth*tileSize-(width+1)){
	    camPos.x	+=	speedX;
	}
    else{
	    speedX	=	0;
    }
    // && binds tighter than ||. With the panel hidden, y must stay between 1 and the map height
    // minus the view height. With it shown, only the upper bound is checked, against
    // mainPanelRect.top.
    if(Math.sqrt(Math.pow(camPos.y+speedY,2))>1	&&
    		!drawPanel	&&
	    	 Math.sqrt(Math.pow(camPos.y+speedY,2))<gtwd.mapHeight*tileSize-(height+1)	||
	    	 drawPanel	&&
	    	 Math.sqrt(Math.pow(camPos.y+speedY,2))<gtwd.mapHeight*tileSize-(mainPanelRect.top+1)){
	    camPos.y	+=	speedY;
	}
    else{
	    speedY	=	0;
    }
  }
  
  private		void modifySpeeds(){
    // Clamps each speed to one tile per tick. For example, with tileSize 40 a speedX of 55 becomes
    // 40.
    if(speedX > tileSize){
      speedX 	= 	tileSize;
    }
    else if(speedX <	-tileSize){
      speedX	=	-tileSize;
    }
    if(speedY > tileSize){
      speedY 	= 	tileSize;
    }
    else if(speedY < -tileSize){
      speedY	=	-tileSize;
    }
    // Below maxSize/60 the speed snaps to zero; otherwise it shrinks by 1.25 each call, so 40
    // becomes 32 and then 25.6 until it falls under that floor.
    if(Math.sqrt(Math.pow(speedX,2))	<	maxSize/60){
      speedX	= 0;
    }
    else{
      speedX	= (float) (speedX	/	1.25);
    }
    if(Math.sqrt(Math.pow(speedY,2))	<	maxSize/60){
      speedY	= 0;
    }
    else{
      speedY	= (float) (speedY	/	1.25);
    }		  
  }
  
  /**
   * Index of the newest sample in events.
   */
  private	int	currentEN;
  private	float	currentSpeedX,  currentSpeedY;

  private		void changeCameraPositions()	{
	try	{
	  // Applies the finger's x step only while the offset stays inside
	  // (-(mapWidth*tileSize-width), 0), so the map edge never enters the view.
	  if(camPos.x	+	events.get(currentEN).getX()-events.get(currentEN-1).getX()	<	0	
	  		&&	camPos.x+events.get(currentEN).getX()-events.get(currentEN-1).getX()	>	-(gtwd.mapWidth*tileSize-width))	{
	    if(cameraDirectionState	!=	2)	{
	      camPos.x=camPos.x+events.get(currentEN).getX()-events.get(currentEN-1).getX();
	      // Pixels moved since regPos, divided by the series span in ms and multiplied by 33.
	      speedX	=	(events.get(currentEN).getX()-regPos.x)/(lastMovementOccurance	-	firstMovementOccurance)*33;
	      regPos.x=events.get(currentEN).getX();
	      lastMovementOccurance	=	System.currentTimeMillis();
	    }
	    movingCamera = true;
	    // A reversal against currentSpeedX, or a jump larger than requiredChangeForSpeedStop over
	    // two samples, resets the x reference and drops the backup and the axis lock.
	    if(currentSpeedX	> 0	&&	events.get(currentEN).getX()-events.get(currentEN-2).getX() < 0	||	currentSpeedX	<	0	&&	events.get(currentEN).getX()-events.get(currentEN-2).getX() > 0	||	Math.sqrt(Math.pow(events.get(currentEN).getX()-events.get(currentEN-2).getX(),2))	>  requiredChangeForSpeedStop)	{
	      lastMovementOccurance	=	System.currentTimeMillis();
	      regPos.x	=	events.get(currentEN).getX();
	      backUpSpeedX	= 0;
	      cameraDirectionState	=	0;
	    }
	  }
	  // With the panel shown, only the lower bound is checked, and it uses unitPage's top instead
	  // of the view height.
	  if(camPos.y	+	events.get(currentEN).getY()-events.get(currentEN-1).getY()	<	0	&&	!drawPanel	&&
			  		camPos.y+events.get(currentEN).getY()-events.get(currentEN-1).getY()	>	-(gtwd.mapHeight*tileSize-height)	||
			  		drawPanel	&&	camPos.y+events.get(currentEN).getY()-events.get(currentEN-1).getY()	>	-(gtwd.mapHeight*tileSize-unitPage.getTop())){
	    if(cameraDirectionState	!=	1){
	      camPos.y=camPos.y+events.get(currentEN).getY()-events.get(currentEN-1).getY();
	      // Same estimate as for x, with the sign flipped (regPos minus sample), and stored in
	      // currentSpeedY.
	      currentSpeedY	=	(regPos.y-events.get(currentEN).getY())/(lastMovementOccurance	-	firstMovementOccurance)*33;
	      regPos.y=events.get(currentEN).getY();
	      lastMovementOccurance	=	System.currentTimeMillis();
	    }
	    movingCamera = true;
	    if(currentSpeedY	> 0	&&	events.get(currentEN).getY()-events.get(currentEN-2).getY() < 0	||	currentSpeedY	<	0	&&	events.get(currentEN).getY()-events.get(currentEN-2).getY() > 0	||	Math.sqrt(Math.pow(events.get(currentEN).getY()-events.get(currentEN-2).getY(),2))	>  requiredChangeForSpeedStop)	{
	      lastMovementOccurance	=	System.currentTimeMillis();
	      regPos.y=events.get(currentEN).getY();
	      backUpSpeedY	= 0;
	      cameraDirectionState	=	0;
	    }
	  }
	  // The straight-line lock is only considered once the series has run longer than 100 ms.
	  if(lastMovementOccurance	-	firstMovementOccurance	>	100	&&	cameraDirectionState	!=	0)	{
	    testForStraightCameraDirection();
	  }
	}	catch(Exception e)	{
	}
  }

  /**
   * Locks the drag to one axis when the other has drifted less than a quarter of
   * requiredChangeForSpeedStop from regPos, and moves that axis' reference back to the first
   * sample.
   */
  private		void testForStraightCameraDirection()	{
    if(Math.sqrt(Math.pow(events.get(currentEN).getY()-regPos.y,2))	<  requiredChangeForSpeedStop/4)	{
      regPos.y=	events.get(0).getY();
      lastMovementOccurance	=	System.currentTimeMillis();
      cameraDirectionState	=	1;
    }
    else if(Math.sqrt(Math.pow(events.get(currentEN).getX()-regPos.x,2))	<  requiredChangeForSpeedStop/4)	{
      regPos.x=	events.get(0).getX();
      lastMovementOccurance	=	System.currentTimeMillis();
      cameraDirectionState	=	2;
    }
  }

  private		void setNewCameraMovementSpeeds()	{
	  // Discards the saved backup on an axis where the latest motion points against it, so a
	  // reverse flick does not add speed.
	  if(events.get(currentEN-2).getX()-regPos.x >0 && backUpSpeedX<0 || events.get(currentEN-2).getX()-regPos.x<0 && backUpSpeedX>0) {
		  backUpSpeedX=0;
	  }
	  if(events.get(currentEN-2).getY()-regPos.y >0 && backUpSpeedY<0 ||events.get(currentEN-2).getY()-regPos.y<0 && backUpSpeedY>0) {
		  backUpSpeedY=0;
	  }
    try{
      // Release speed is the series displacement over its span times 33, plus the backup. For
      // example, 300 px over 100 ms gives 99, plus the backup.
      speedX = (regPos.x-startRegPos.x)/(lastMovementOccurance	-	firstMovementOccurance)*33+backUpSpeedX;
      speedY = (regPos.y-startRegPos.y)/(lastMovementOccurance	-	firstMovementOccurance)*33+backUpSpeedY;
    }catch(Exception e){
      e.printStackTrace();
      speedX = (regPos.x-startRegPos.x)*33+backUpSpeedX;
      speedY = (regPos.y-startRegPos.y)*33+backUpSpeedY;
    }
    // When a backup was added, the minor axis is rescaled so the combined direction follows the
    // new flick.
    if(backUpSpeedX !=0 || backUpSpeedY !=0){
      adjustCameraMovingAngle();
    }
    backUpSpeedX	=	speedX;
    backUpSpeedY	=	speedY;
    if(Math.sqrt(Math.pow(speedX,2))	>	Math.sqrt(Math.pow(speedY,2)))	{
      // Coasting time grows with the span and with the larger speed. For example, with MAX_FPS 30
      // the divisor is 20, so a 100 ms span at speed 99 gives 495 ms.
      CONSTANT_SCROLL_DURATION	=	(long) ((lastMovementOccurance	-	firstMovementOccurance)	*	Math.sqrt(Math.pow(speedX,2))/(600D/MAX_FPS));
    }
    else	{
      CONSTANT_SCROLL_DURATION	=	(long) ((lastMovementOccurance	-	firstMovementOccurance)	*	Math.sqrt(Math.pow(speedY,2))/(600D/MAX_FPS));
    }
  }
  
  private		void adjustCameraMovingAngle()	{
    // Multiplies the smaller axis by the ratio of its change to the larger axis' change, both
    // measured against the backups.
    if(Math.sqrt(Math.pow(speedX,2))	>	Math.sqrt(Math.pow(speedY,2)))	{
      speedY = (float) (speedY/(Math.sqrt(Math.pow(speedX-backUpSpeedX,2))/Math.sqrt(Math.pow(speedY-backUpSpeedY,2))));
    }
    else	{
      speedX = (float) (speedX/(Math.sqrt(Math.pow(speedY-backUpSpeedY,2))/Math.sqrt(Math.pow(speedX-backUpSpeedX,2))));
    }
  }

  private		void overrideCameraMovementSpeeds()	{
    // Keeps the current speeds so setNewCameraMovementSpeeds can add them back in.
    backUpSpeedX	=	speedX;
    backUpSpeedY	=	speedY;
    speedY	=	0;
    speedX	=	0;
  }
  
  private	void createScoreBoardArray(){
    // Insertion sort, highest score first. Slot 0 is seeded with the first player, so an empty
    // players list throws here.
    organizedPlayers	=	new	Player[players.size()];
    organizedPlayers[0]	=	players.get(0);
    for(int i	=	1; i < players.size(); i ++){
      testIfBest(i);
    }
  }
  
  private	void testIfBest(int	i)	{
    // Puts player i before the first ranked player it strictly beats; on a tie the earlier player
    // stays ahead.
    for(int	j	=	0; j < i; j ++)	{
      if(players.get(i).getScore()	>	organizedPlayers[j].getScore())	{
	Log.d(TAG,	"Found fitting positions for pN "+i+"("+j+").");
	rearangePlayers(i,	j);
	return;
      }
    }
    organizedPlayers[i]	=	players.get(i);
  }

  private	void rearangePlayers(int	i,	int	firstLessElement)	{
    // Shifts entries one slot right to open a gap. For scores [5, 9], i=1 and j=0 give
    // organizedPlayers [9, 5].
    for(int	j	=	players.size()-1; j	>	firstLessElement; j --)	{
      organizedPlayers[j]	=	organizedPlayers[j-1];
      Log.d(TAG,	"organizedPlayers["+j+"] = organizedPlayers["+(j-1)+"];");
    }
    organizedPlayers[firstLessElement]	=	players.get(i);
    Log.d(TAG,	"organizedPlayers["+firstLessElement+"] = players.get("+i+");");
  }

  
  public	void	drawGameOverScoreBoard(){
    for(int pN =	0; pN < organizedPlayers.length; pN ++)	{
      drawPlayerScoreBoardTileAndInfo(pN);
    }
    drawScoreBoardOverLappingHeader();				//Draw the top row of the scoreboard
  }
  
  /*
   * 1. The function draws the board.
   * 2.	It draws all the scores seperately
   * 
   */
  public	void drawPlayerScoreBoardTileAndInfo(int pN)	{
    // Row pN spans (height+gap)*(pN+2) plus offset, leaving two row slots above for the header.
    // For example, height 40 and gap 4 put row 0 at 88 to 128.
    dst	=	new	Rect(0,(int)((defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(pN+2) + scoreBoardOffset), width, (int) ((defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(pN+2) + defaultScoreBoardHeight + scoreBoardOffset));
    // Colour index team*playersPerTeam + numberOnTeam; the label shows that index plus one.
    canvas.drawRect(dst,	playerColor[organizedPlayers[pN].getTeam()*playersPerTeam + organizedPlayers[pN].getNumberOnTeam()]);

    drawText("Player "+(organizedPlayers[pN].getTeam()*playersPerTeam + organizedPlayers[pN].getNumberOnTeam()+1)+": ", defaultPosX+defaultScoreBoardXPos, defaultScoreBoardTextYPosWithinTile+(defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(pN+2) + scoreBoardOffset, scoreBoardTextPaint, (double)columnSize/1.25, -1);
    // Columns are columnSize apart: label, score, income, total tower damage and level+1, each
    // passed columnSize/1.25.
    drawText(""+organizedPlayers[pN].getScore(), defaultPosX+defaultScoreBoardXPos+columnSize*1, defaultScoreBoardTextYPosWithinTile+(defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(pN+2) + scoreBoardOffset, scoreBoardTextPaint, (double)columnSize/1.25, -1);
    drawText(""+organizedPlayers[pN].getIncome(), defaultPosX+defaultScoreBoardXPos+columnSize*2, defaultScoreBoardTextYPosWithinTile+(defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(pN+2) + scoreBoardOffset, scoreBoardTextPaint, (double)columnSize/1.25, -1);
    drawText(""+organizedPlayers[pN].getTotalTowerDamage(), defaultPosX+defaultScoreBoardXPos+columnSize*3, defaultScoreBoardTextYPosWithinTile+(defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(pN+2) + scoreBoardOffset, scoreBoardTextPaint, (double)columnSize/1.25, -1);
    drawText(""+(organizedPlayers[pN].getLvl()+1), defaultPosX+defaultScoreBoardXPos+columnSize*4, defaultScoreBoardTextYPosWithinTile+(defaultScoreBoardHeight+defaultScoreBoardTileGapSize)*(pN+2) + scoreBoardOffset, scoreBoardTextPaint, (double)columnSize/1.25, -1);
  }
  
  
  public void endUpdateThread(){
	  Log.d(TAG+"|endUpdateThread","endUpdateThread reached!!!!!!!!!!!!!!");
	// Waits up to 1 s per join(1000) and stops after the first join that returns, even if it timed
	// out. Interrupted waits retry, up to 10 attempts. The reference is nulled either way.
	if(updateThread	!=	null	&&	updateThread.isAlive())	{
	  int	attempts	=	0;
	  while(true && attempts	<	10)	{
	    try	{
	      Log.d(TAG+"|endUpdateThread","attempts = "+attempts);
	    	try {
	    		Log.d(TAG+"|endUpdateThread","Were about to call join() on updateThread");
				updateThread.join(1000);
				Log.d(TAG+"|endUpdateThread","join() has now been called on updateThread");
				break;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				catch	(RuntimeException	e)	{
			        e.printStackTrace();
			      }
		      attempts++;
	    }	catch(NullPointerException	e)	{
	      e.printStackTrace();
	      break;
	    }
	  }
	  updateThread	= null;
	  Log.i(TAG+"|endUpdateThread","UpdateThread stopped, and nulled");
	}
	else	{
	  Log.i(TAG+"|endUpdateThread","UpdateThread allready stopped");
	  if(updateThread	!=	null){
	      updateThread	= null;
	    }
	}
  }
  
  public void endDrawingThread(){
	  Log.d(TAG+"|endDrawingThread","endDrawingThread reached!!!!!!!!!!!!!!");
	// Same stop sequence as endUpdateThread, applied to drawingThread.
	if(drawingThread !=	null	&&	drawingThread.isAlive())	{
	  int	attempts	=	0;
	  while(true && attempts	<	10)	{
	    try	{
	      Log.d(TAG+"|endDrawingThread","attempts = "+attempts);
	      try {
	    	  Log.d(TAG+"|endDrawingThread","Were about to call join() on drawingThread");
	    	  drawingThread.join(1000);
	    	  Log.d(TAG+"|endDrawingThread","join() has now been called on drawingThread");
	    	  break;
			}
	      catch (InterruptedException e) {
				e.printStackTrace();
			}
	      catch	(RuntimeException	e)	{
	        e.printStackTrace();
	      }
	      attempts++;
	    }	catch(NullPointerException	e)	{
	      e.printStackTrace();
	      break;
	    }
	  }
	  drawingThread = null;
	  Log.i(TAG+"|endDrawingThread", "DrawingThread stopped, and nulled");
	}
	else	{
	  Log.i(TAG+"|endDrawingThread","DrawingThread allready stopped");
	    if(drawingThread != null){
	      drawingThread = null;
	    }
	}
  }

  private  static final   String  TAG = SingleplayPanel.class.getSimpleName();


  public void resume(boolean inGameResume) {
    Log.d(TAG, "resume");
    // isPaused is cleared only for an in-game resume. beginTime is reset because the camera timing
    // compares against it.
    isRunning = true;
    if(inGameResume)
      isPaused = false;
    drawPanel = true;
    beginTime	=	System.currentTimeMillis();
  }

  private static byte MAX_FPS;

  /**
   * Supplies the mapWidth and mapHeight used for the camera bounds; built with levelRead when the
   * panel is created.
   */
  GettingTheWorkDone gtwd	=	new	GettingTheWorkDone(levelRead);
  private	boolean isRunning;
  private boolean isPaused;
  private	int	width, height;

  private	short	defaultPosX	=	5;

  // threads
  DrawingThread drawingThread;
  UpdateThread updateThread;

  Canvas canvas;
  long beginTime;

  private	double x,y;

  /**
   * Players in their original order; organizedPlayers holds the same players ranked by score.
   */
  private	ArrayList<Player> players;

  // resources
  Scrollable unitPage;

}
