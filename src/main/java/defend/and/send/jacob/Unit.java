package defend.and.send.jacob;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Random;

class Unit
{
    short lvl;                              //units level/type
    long cost;                              //units price
    long income;                            //units income(for player)
    long life;                              //units HP
    long damage;                            //units attack power
    short attackSpeed = 2;                  //units attackSpeed
    short moveSpeed = 1;                    //tiles moved per step
    short tilesTraveled = 0;                //Tracks the current amount of tiles traveled on a route
    boolean ending;
    boolean isAlive;                        //is the unit still alive
    boolean isAttacking;                    //Is the unit Attacking
    private PointF lastPos;                 //Route position of the tile the unit is moving from
    private PointF nextPos;                 //Route position of the tile the unit is moving to
    private static final String TAG = Unit.class.getSimpleName();//Tag for debugging
    Player playerSending;                   //Player who sent the unit
    short unitsTeam;                        //The team of the unit being sent by the player
    short attackedTeam;                     //The enemys team the unit is going towards
    long defaultUPrice;                     //defaultUPrice value
    int selectedStronghold;                 //selected stronghold to attack
    private float tileSize;                 //tile size
    int selectedRoute;                      //The selected route out of the teams routes
    Route unitRoutes = null;                //the route of the unit
    byte startFrame;                        //position in routes to start at
    public int cASN = -1;                               //The last stronghold attacked if there was any
    private float unitIncomePercentageInt;              //The percentage of the unit price the unit gives as income
    private int FPS = 30;                               //The amount of frames used to draw the move between two tiles
    Random rand = new Random();                         //Random for rand stuff
    public int levelLifeDifference = 2;                 //The amount the life of the units increase per level
    private RectF rectF;                                //The rectF for drawing the unit
    short frameCounter;                                 //The amount of frames that went by since it last moved up
    private int playerNumberSending;                    //The number of the player sending


    //Constructor
    Unit(short PnumberAttackedTeam, short level, Player player, short team, Route[][] ASroutes, byte startFram,
         float tileS, ArrayList<Player> players, long defaultUDamag, long defaultULif,
         long defaultUPric, long unitIncomePercentag)
    {
        lvl = level;                         //Set lvl of unit
        tileSize = tileS;                    //Set the size of a tile for drawing
        playerSending = player;              //Set unit to the player that sent it
        unitsTeam = team;                    //Set unit to the the team that the player sent it with
        attackedTeam = PnumberAttackedTeam;  //Set PnumberAttackedTeam
        // attackedTeam must be assigned before this call, because findSelecteRoute reads it. The
        // call also writes selectedRoute itself.
        selectedRoute = findSelecteRoute(ASroutes);      //Set unit to the selected route
        unitRoutes = ASroutes [PnumberAttackedTeam][selectedRoute];// Save route
        // The order matters: unitRoutes must be set before the positions are built, and tileSize,
        // lastPos and nextPos before setUpRectF. tilesTraveled and frameCounter are still 0 here,
        // so the rect sits on the first tile.
        setUpLastPos();                      //Set up lastPos
        setUpNextPos();                      //Set up nextPos
        setUpRectF();                        //Set up rectF
        startFrame = startFram;              //Set startFrame
        defaultUPrice = defaultUPric;        //Set defaultUnitPrice
        unitIncomePercentageInt = unitIncomePercentag;//set unitIncomePercentag
        // Players are matched by reference. If the player is not in the list, the number stays 0.
        // If it appears more than once, the last index wins.
        findPlayerNumbersending(players);    //Finds the player who is sending
        life = defaultULif;                  //Set up defaultULif
        cost = defaultUPric;                 //Set up cost
        // The price is scaled in float and rounded. For example, price 15 at 10 percent gives 1.5,
        // which rounds to 2, while price 3 at 10 percent gives 0.3, which rounds to 0.
        income = Math.round(defaultUPric * (unitIncomePercentageInt / 100));
        //If the calculate income is 0 then bump it to 1
        if (income < 1) income = 1;
        damage = defaultUDamag;              //Set up damag(damage)
        // This runs lvl - 1 times, so level 1 or lower keeps the base stats. At level 3, cost,
        // income and damage are 4 times the base.
        for (int i = 1; i < lvl; i++)        //for evry level the unit stats will change
        {
            // levelLifeDifference is read only here, so changing it after construction does not
            // change life. With the default of 2, a level 3 unit has 4 times the base life.
            life *= levelLifeDifference;   //life difference of levelLifeDifference per upgrade
            cost *= 2;                    //cost doubles per upgrade
            income *= 2;                 //income doubles per upgrade
            damage *= 2;                 //damage doubles per upgrade
        }
        //Set up the frame counter
        frameCounter = 0;
    }

    //Finds a random usable route from the attacked players routes
    private int findSelecteRoute (Route[][] ASroutes)
    {
        do
        {
            // This picks random indexes until a usable route comes up. At least one route of
            // attackedTeam must be usable or this never returns, and an empty route array makes
            // nextInt(0) throw.
            selectedRoute = rand.nextInt(ASroutes[attackedTeam].length);

        }while (!ASroutes[attackedTeam][selectedRoute].getUsable());

        return selectedRoute;
    }

    //Test for which pnumber player is in the arraylist
    private void findPlayerNumbersending(ArrayList<Player> players)
    {
        //go trough all the players untill we find the one sending
        for (int player1 = 0; player1 < players.size(); player1++)
        {
            //if we find the player sending
            if (players.get(player1) == playerSending)
            {
                //set playerSending to player1
                playerNumberSending = player1;
            }
        }
    }

    //Move the unit along its route
    public void move (short speed, ArrayList<Stronghold> StrongH)
    {
        // An IndexOutOfBoundsException from the route lookups is dropped. tilesTraveled keeps its
        // increase, any position not yet rebuilt keeps its old value, and the range check below
        // still runs.
        try
        {
        // The first step happens after speed frames. Since the counter then restarts at 1, each
        // later step takes speed - 1 frames. With speed 1 or less, the counter never equals speed
        // again after the first step.
        frameCounter ++;
        //Move the unit up a tile once the frame counter reaches speed
        if (frameCounter == speed)
        {
            //Add moveSpeed tiles to tilesTraveled
            tilesTraveled += moveSpeed;
            //Reset the frameCounter
            frameCounter = 0;
            //Set the frameCounter to 1 so i don't use the 2nd frame up
            frameCounter ++;
            //Set up lastPos and nextPos
            setUpLastPos ();
            setUpNextPos();
        }
        //Set up the rectF because that's going to change drawing info
        setUpRectF();
        }catch (IndexOutOfBoundsException e){}
        //the tilestraveled is higher or equal to the unitRoutes length min 1 because i start at 0
        if (tilesTraveled >= unitRoutes.getLength() -1)
        {
            //Test if you are in exsisting range
            selectedStronghold = testIfInRange (StrongH);
            //if there is a stronghold in range
            if (selectedStronghold != -1)
            {
                //set the unit to attacking
                isAttacking = true;
            }
        }
    }

    //Set up the unit's lastPos
    private void setUpLastPos ()
    {
        lastPos = new PointF(unitRoutes.getX(tilesTraveled), unitRoutes.getY(tilesTraveled));
    }

    //Set up the unit's nextPos
    private void setUpNextPos ()
    {
        nextPos = new PointF(unitRoutes.getX(tilesTraveled + moveSpeed), unitRoutes.getY(tilesTraveled + moveSpeed));
    }

    //Attack the stronghold selected stronghold
    public int attack (ArrayList<Stronghold> strongholds)
    {
        //If there are strongholds to attack
        if (selectedStronghold != -1)
        {
           //attack the strongholds
            strongholds.get(selectedStronghold).reduceLife(damage);
            //if the stronghold died return what stronghold it was that died
            if (strongholds.get(selectedStronghold).getLife() <= 0)
            {
                // When a stronghold dies, neither cASN nor isAttacking is updated.
                return selectedStronghold;
            }
            //if it didn't die set cASN to the selectedStronghold
            cASN = selectedStronghold;
            //set isAttacking to true
            isAttacking = true;
        }else
        //if there aren't strongholds to attack
        //set isAttacking to false
        isAttacking = false;
        //return -1 if no stronghold died
        return -1;
    }

    //Test if there are strongholds in range
    public int testIfInRange (ArrayList<Stronghold> strongholds)
    {
        //Loop trough the strongholds to check them
        for (int i = 0; i < strongholds.size(); i++)
        {
            if (strongholds.get(i).getLife() > 0)                           // if the stronghold is alive
            {
                //If the stronghold is within 1.5 tiles of the unit's center horizontally and vertically
                if (strongholds.get(i).getX() * tileSize <= rectF.centerX() + tileSize * 1.5 &&
                        strongholds.get(i).getX() * tileSize >= rectF.centerX() - tileSize * 1.5 &&
                        strongholds.get(i).getY() * tileSize <= rectF.centerY() + tileSize * 1.5 &&
                        strongholds.get(i).getY() * tileSize >= rectF.centerY() - tileSize * 1.5) {
                    return i;
                }
            }
        }
        return -1;
    }

    //Reduces the life of the unit
    public void reduceLife (long damage)
    {
        // Life has no lower bound and may go negative, and isAlive is not changed here.
        life -= damage;
    }

    //Returns the life of the unit
    public long getLife ()
    {
        return life;
    }

    //Returns the damage of the unit
    public long getDamage()
    {
        return damage;
    }

    //Returns the attackSpeed of the unit
    public short getAttackSpeed ()
    {
        return attackSpeed;
    }

    //Returns the moveSpeed of the unit
    public short getMoveSpeed()
    {
        return moveSpeed;
    }

    //Returns if the unit is alive
    public boolean getAlive()
    {
        return isAlive;
    }

    //Returns The amount of tiles the unit traveled
    public short getTilesTraveled ()
    {
        return tilesTraveled;
    }

    //Returns the lastPos of the unit
    public PointF getLastPos ()
    {
        return lastPos;
    }

    //Returns the nextPos of the unit
    public PointF getNextPos ()
    {
        return nextPos;
    }

    //Returns The Player that sent the unit
    public Player getPlayerSending ()
    {
        return playerSending;
    }

    //Returns the unitsTeam of the unit
    public short getTeam()
    {
        return unitsTeam;
    }

    //Returns the units level
    public short getLvl()
    {
        return lvl;
    }

    //Returns the units cost
    public long getCost ()
    {
        return cost;
    }

    //Returns the units income
    public long getIncome()
    {
        return income;
    }

    //Returns the selected route
    public int getSelectedRoute ()
    {
        return selectedRoute;
    }

    //Returns the route the unit has saved
    public Route getUnitRoutes ()
    {
        return unitRoutes;
    }

    //Returns the player sending unit's number
    public int getPlayerNumberSending()
    {
        return playerNumberSending;
    }

    //Returns the selectedStronghold
    public int getSelectedStronghold()
    {
        return selectedStronghold;
    }

    //Returns the default unit price
    public long getDefaultUPrice()
    {
        return defaultUPrice;
    }

    //Sets the tileSize of the Unit
    public void setTileSize (float tileS)
    {
        //Set the size of a tile for drawing
        tileSize = tileS;
        //Set up rectF because tile size has been changed and rectF is also based on that
        setUpRectF();
    }

    //Returns the tile size
    public float getTileSize ()
    {
        return tileSize;
    }

    //returns the rectF of the unit for drawing and testing
    public RectF getRectF ()
    {
        return rectF;
    }

    //Sets up the rectF of the unit for drawing and testing
    private void setUpRectF ()
    {
        //set up the rect for drawing as:
        //lastPos + the difference between lastPos and nextPos divided by FPS and multiplied by the frameCounter,
        //so the unit is drawn part of the way between the two tiles.
        rectF = new RectF ((lastPos.x + (nextPos.x-lastPos.x)/FPS * frameCounter) * tileSize,//leftPoint
                (lastPos.y + (nextPos.y-lastPos.y)/FPS * frameCounter) * tileSize,//Top
                (lastPos.x + (nextPos.x-lastPos.x)/FPS * frameCounter) * tileSize + tileSize,//rightPoint
                (lastPos.y + (nextPos.y-lastPos.y)/FPS * frameCounter) * tileSize + tileSize);//bottom
    }
}
