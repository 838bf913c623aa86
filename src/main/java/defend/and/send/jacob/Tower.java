/*
 * Models one player's tower on a tile grid. Per-level stats come from tables indexed by type and
 * level and are copied into fields by the setters, both at construction and in upgradeTower, which
 * also advances the price. attack fills up to simultaneousShots slots: choseUnitToAttack picks,
 * for each slot, the living in-range unit farthest along its route that no other slot holds. The
 * tower applies damage at once, then builds an Ammo aimed where findUnitsNewPos predicts the unit
 * will be when the shot arrives. The tower's tile rectangle, rebuilt by setTileSize, is used for
 * touch tests.
 */
package defend.and.send.jacob;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

class Tower {
    private static final String TAG = Tower.class.getSimpleName();
    /**
     * Each stat table has one row per tower type: row 0 has 24 levels and rows 1 to 4 have five
     * levels each.
     */
    private long[][] towersDamage;
    private float[][] towersSpeed;
    private short[][] towersRange;
    private boolean[][] towerIsRotateable;
    private boolean[][] towersGotPosion;
    private short[][] towersSplashRadius;
    private float[][] towersSpeedDuringSlowDown;
    private short[][] towersSlowDownDuration;
    private short[][] towersSimultaneousShots;
    private long damage;
    private float speed;
    private long dps;
    /**
     * Tile coordinates, not pixels; pixel positions are these times tileSize.
     */
    private short tileX; // tile column
    private short tileY; // tile row
    private short range;
    private short splashRadius;
    private short simultaneousShots = 1;
    private boolean gotPoison;
    private short slowDownDuration;
    private float speedDuringSlowDown;
    private short belongsToPlayer;
    private byte type;
    private byte lvl;
    private byte translatedLvl; // translated level for the price calculator
    private long price;
    /**
     * Set by attack to the counter value it was called with.
     */
    private long lastShot;
    private short longestTraveledUnit;
    private double unitRouteTraveledPercentage; //used to filter and return the unit that traveled more tiles in each turn
    /**
     * Per-slot shots from the last attack; a null entry means that slot fired at nothing.
     */
    private Ammo[] ammo;
    private long damagePotential;
    private short ammoSpeed = 15;
    private float tileSize;
    private RectF rectF;
    /**
     * Per-slot index into the units list passed to attack, or -1 when the slot has no target.
     */
    private short[] selectedUnits;
    private boolean[] unitsInsideRange;
    private int randomI;
    private double randomD;
    /**
     * Angle from the last shot's start to its end, in degrees; it stays 0 for levels that do not
     * rotate.
     */
    private double rotateDegrees;
    private boolean lvl2;
    private long defaultTPrice;

    Tower(short x, short y, byte type, byte lvl, byte playerNumber, long defaultTPrice, float tileSize) {
        towerIsRotateable = new boolean[][] // whether a level of a tower rotates towards its target
                {
                        {false, false, false, false, true, true, true, true, true, true, false, false, false, false, false, false, false, false, true, true, true, true, true, true},
                        {true, true, true, true, true},
                        {true, true, true, true, true},
                        {false, false, false, false, false},
                        {true, true, true, true, true},
                };
        towersGotPosion = new boolean[][] // sets whether a level of a tower has poison or not
                {
                        {false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false},
                        {false, false, false, false, false},
                        {false, false, false, false, false},
                        {false, false, false, false, false},
                        {false, false, false, false, false},
                };
        towersDamage = new long[][] // damage of the tower
                {
                        {20, 30, 10, 15, 40, 60, 40, 60, 80, 120, 640, 960, 640, 960, 1280, 1920, 1280, 1920, 10240, 15360, 4096, 6144, 5500, 8250}, // | damage |
                        {12500, 25000, 50000, 100000, 250000}, // | damage |
                        {2500000, 5000000, 10000000, 20000000, 100000000}, // | damage |
                        {125000, 250000, 500000, 750000, 2500000}, // | damage |
                        {2500000, 5000000, 10000000, 20000000, 40000000}, // | damage |
                };
        towersSpeed = new float[][] // speed of the tower
                {
                        {1, 1, 4, 4, 2, 2, 4, 4, 2, 2, 1, 1, 2, 2, 1, 1, 2, 2, 1, 1, 5, 5, 15, 15}, // | speed |
                        {30, 30, 30, 30, 30}, // | speed |
                        {0.2f, 0.2f, 0.2f, 0.2f, 0.2f}, // | speed |
                        {2, 2, 2, 2, 2}, // | speed |
                        {0.1f, 0.1f, 0.1f, 0.1f, 0.1f}, // | speed |
                };
        towersRange = new short[][] // range of the tower
                {
                        {4, 5, 5, 6, 4, 5, 4, 5, 5, 5, 7, 7, 7, 7, 7, 7, 7, 7, 10, 10, 10, 10, 10, 10}, // | range |
                        {5, 5, 5, 5, 10}, // | range |
                        {5, 5, 5, 5, 10}, // | range |
                        {5, 5, 5, 5, 10}, // | range |
                        {5, 5, 5, 5, 10}, // | range |
                };
        towersSplashRadius = new short[][] // splash radius of the tower
                {
                        {0, 0, 0, 0, 2, 3, 2, 3, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // | splash radius |
                        {0, 0, 0, 0, 0}, // | splash radius |
                        {0, 0, 0, 0, 0}, // | splash radius |
                        {0, 0, 0, 0, 0}, // | splash radius |
                        {100, 150, 200, 250, 1000}, // | splash radius |
                };
        towersSlowDownDuration = new short[][] // duration how long a tower slows down a unit
                {
                        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // | slow down duration |
                        {0, 0, 0, 0, 0}, // | slow down duration |
                        {0, 0, 0, 0, 0}, // | slow down duration |
                        {0, 0, 0, 0, 0}, // | slow down duration |
                        {0, 0, 0, 0, 0}, // | slow down duration |
                };
        towersSpeedDuringSlowDown = new float[][]
                // (lower than 1 to slow down a unit) percentage of the original speed of the unit
                {
                        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, // | speed during slow down |
                        {1, 1, 1, 1, 1}, // | speed during slow down |
                        {1, 1, 1, 1, 1}, // | speed during slow down |
                        {1, 1, 1, 1, 1}, // | speed during slow down |
                        {1, 1, 1, 1, 1}, // | speed during slow down |
                };
        towersSimultaneousShots = new short[][] // how many units the tower can shoot at in every shot in their range
                {
                        {1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1},
                        {1, 1, 1, 1, 1},
                        {1, 1, 1, 1, 1},
                        {3, 4, 5, 5, 10},
                        {1, 1, 1, 1, 1},
                };
        tileX = x;
        tileY = y;
        this.type = type;
        this.lvl = lvl;
        // odd levels are the second step of a translated level
        if (lvl / 2 != (lvl + 1) / 2) {
            lvl2 = true;
        }
        // Two raw levels share one translated level. Example: lvl 3 gives translatedLvl 1 with
        // lvl2 true, while lvl 4 gives 2 with lvl2 false.
        translatedLvl = (byte) (lvl / 2);
        belongsToPlayer = playerNumber;
        gotPoison = false;
        slowDownDuration = 0;
        simultaneousShots = 1;
        this.defaultTPrice = defaultTPrice;
        // Runs after tileX and tileY are set, because the touch rectangle is built from them.
        setTileSize(tileSize);

        setDamage(type, lvl);
        setSpeed(type, lvl);
        setRange(type, lvl);
        setSplashRadius(type, lvl);
        setSimultaneousShots(type, lvl);
        setPoison(type, lvl);
        // Reads translatedLvl, so it must follow the level translation above.
        setPrice(type, lvl);
        // Sized from the same table entry that setSimultaneousShots just copied, so ammo,
        // selectedUnits and unitsInsideRange all have one slot per simultaneous shot.
        ammo = new Ammo[towersSimultaneousShots[type][lvl]];
        selectedUnits = new short[simultaneousShots];
        unitsInsideRange = new boolean[simultaneousShots];
        // Damage per time unit, rounded. Example: type 0 level 0 gives 20 × 1 = 20, and type 1
        // level 0 gives 12500 × 30 = 375000.
        dps = Math.round(damage * speed);
    }

    /*
    used when the tower is upgraded, the setters are called and the shot arrays are recreated
     */
    public void upgradeTower(int newType) {
        if (type != newType) { // if the type has changed, start at level 0
            type = (byte) newType;
            lvl = 0;
        } else {
            lvl++; // if type hasn't changed, set up the same type of tower for the next level
        }
        // Unlike the constructor, price is not recomputed here; it is scaled in steps below
        // instead.
        setDamage(type, lvl);
        setSpeed(type, lvl);
        setRange(type, lvl);
        setSplashRadius(type, lvl);
        setSimultaneousShots(type, lvl);
        setPoison(type, lvl);
        // Slot arrays are rebuilt because the shot count can change between levels, for example
        // from 1 to 2 between type 0 levels 7 and 8.
        ammo = new Ammo[towersSimultaneousShots[type][lvl]];
        selectedUnits = new short[simultaneousShots];
        unitsInsideRange = new boolean[simultaneousShots];
        // For types 1 to 4, reaching level 4 multiplies price by 10 and each earlier step by 2.
        // For type 0 the price doubles only on every second step, with lvl2 toggling to track
        // which half of a translated level the tower is in.
        if (type != 0 && lvl == towersRange[type].length - 1) {
            // the last level of a non-basic type costs ten times the previous price
            price *= 10;
            translatedLvl++;
            lvl2 = true;
        } else {
            if (type != 0) {
                price *= 2;
                translatedLvl++;
                lvl2 = true;
            } else {
                if (lvl2) {
                    lvl2 = false;
                    price *= 2;
                    translatedLvl++;
                } else {
                    lvl2 = true;
                }
            }
        }
        dps = Math.round(damage * speed);
        // A level that cannot rotate faces the default direction.
        if (!towerIsRotateable[type][lvl]) {
            rotateDegrees = 0;
        }
    }

    public Ammo[] attack(ArrayList<Unit> units, long secondCounter, short tileSize) {
        try {
            // All slots are cleared before targeting so that choseUnitToAttack does not skip units
            // still held by slots from the previous attack.
            lastShot = secondCounter;
            for (int i = 0; i < simultaneousShots; i++) {
                unitsInsideRange[i] = false;
                ammo[i] = null;
                selectedUnits[i] = -1;
            }
            for (int i = 0; i < simultaneousShots; i++) {
                selectedUnits[i] = choseUnitToAttack(units, i, tileSize);
                if (selectedUnits[i] == -1) {
                    // If one slot finds no target, later slots would find none either, so they are
                    // left empty.
                    break;
                } else {
                    // Damage is applied immediately; the Ammo only carries the visual travel to
                    // the predicted point.
                    units.get(selectedUnits[i]).reduceLife(damage);
                    ammo[i] = new Ammo(type, translatedLvl, tileX, tileY, setUpAmmoEndPositions(units.get(selectedUnits[i]), tileSize), ammoSpeed, tileSize);
                    // With several slots, the final angle reflects the last shot fired.
                    rotateDegrees = 0;
                    if (towerIsRotateable[type][lvl]) {
                        rotateDegrees = Math.toDegrees(Math.atan2(ammo[i].getEndY() - ammo[i].getStartY(), ammo[i].getEndX() - ammo[i].getStartX()));
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return ammo;
    }

    // computes the end point of the moving Ammo, ahead of the unit along its route
    private Point setUpAmmoEndPositions(Unit unit, int tileSize) {
        // Travel length is the pixel distance from the tower tile's top-left corner to the unit's
        // top-left corner.
        return new Point(findUnitsNewPos(unit, tileX, tileY, Math.sqrt(Math.pow(unit.getRectF().left - (tileX * tileSize), 2) + Math.pow(unit.getRectF().top - (tileY * tileSize), 2)), tileSize));
    }

    private Point findUnitsNewPos(Unit unit, double startX, double startY, double travelLength, int tileSize) {
        // Whole tiles the unit is expected to advance while the shot travels, treating the shot as
        // covering ammoSpeed tiles per tile the unit moves. Example: 300 px at tileSize 50 is 6
        // tiles, and 6 / 15 = 0.4 gives 0 whole tiles.
        randomI = (int) ((travelLength / tileSize) / ammoSpeed);

        // The unit's fractional progress out of its last tile, taken on x, or on y when the x
        // offset is zero. The square root of the square below turns it into its absolute value.
        randomD = (unit.getRectF().left / tileSize) - unit.getLastPos().x;
        if (randomD == 0) {
            randomD = (unit.getRectF().top / tileSize) - unit.getLastPos().y;
        }
        randomD = Math.sqrt(Math.pow(randomD, 2));
        Point p;
        try {
            // Aims at the route tile that many tiles ahead, plus the remaining fraction and the
            // current offset along the unit's current heading. Example: 0.4 − 0 + 0.5 = 0.9 tiles
            // past the route tile.
            p = new Point((int) ((unit.unitRoutes.getX((short) (unit.getTilesTraveled() + randomI)) * tileSize) + (unit.getNextPos().x - unit.getLastPos().x) * ((travelLength / tileSize) / ammoSpeed - randomI + randomD) * tileSize), (int) ((unit.unitRoutes.getY((short) (unit.getTilesTraveled() + randomI)) * tileSize) + (unit.getNextPos().y - unit.getLastPos().y) * ((travelLength / tileSize) / ammoSpeed - randomI + randomD) * tileSize));
        } catch (IndexOutOfBoundsException e) {
            p = new Point((int) unit.getRectF().left, (int) unit.getRectF().top); // past the end of the route, aim at the unit's current position
        }
        return p;
    }

    public short choseUnitToAttack(ArrayList<Unit> units, int shotIndex, float tileSize) {
        // unit that traveled the furthest along its route so far
        longestTraveledUnit = -1;
        unitRouteTraveledPercentage = -1;
        boolean alreadyChosen;
        for (short i = 0; i < units.size(); i++) {
            alreadyChosen = false;
            // Skips units held by other slots so that simultaneous shots spread over different
            // units.
            for (int uN = 0; uN < selectedUnits.length; uN++) {
                if (uN == shotIndex) { // the slot being chosen now is ignored
                    continue;
                } else {
                    if (i == selectedUnits[uN]) {
                        alreadyChosen = true;
                        break;
                    }
                }
            }
            if (alreadyChosen) { // already targeted by another slot
                continue;
            }
            // bounding box check first, then the range circle for precision
            if (units.get(i).getLife() > 0 && tileX + range >= units.get(i).getLastPos().x && tileX - range <= units.get(i).getNextPos().x && tileY + range >= units.get(i).getLastPos().y && tileY - range <= units.get(i).getNextPos().y && testForInsideRangeCircle(new PointF(units.get(i).getRectF().left, units.get(i).getRectF().top), tileSize) && ((1 / (double) units.get(i).getUnitRoutes().getLength()) * units.get(i).getTilesTraveled()) > unitRouteTraveledPercentage) {
                unitRouteTraveledPercentage = ((1 / (double) units.get(i).getUnitRoutes().getLength()) * units.get(i).getTilesTraveled());
                longestTraveledUnit = i;
                // The slot is written as the search goes, so it ends up holding the final best, or
                // stays -1 when no unit qualifies.
                selectedUnits[shotIndex] = i;
                unitsInsideRange[shotIndex] = true;
            }
        }
        return longestTraveledUnit;
    }

    private boolean testForInsideRangeCircle(PointF uPos, float tileSize) {
        // Distance from the unit's top-left corner to the tower tile's centre, against a radius of
        // range tiles plus half a tile. Example: range 4 at tileSize 50 gives 225 px.
        return (Math.sqrt(Math.pow((uPos.x - (tileX * tileSize + tileSize / 2.0F)), 2) + Math.pow((uPos.y - ((tileY * tileSize) + (tileSize / 2.0F))), 2) ) <=
                (range * tileSize + tileSize / 2.0F));
    }

    public void setDamage(short type, short lvl) {
        damage = towersDamage[type][lvl];
    }

    public void setSpeed(short type, short lvl) {
        speed = towersSpeed[type][lvl];
    }

    public void setRange(short type, short lvl) {
        range = towersRange[type][lvl];
    }

    public void setPoison(short type, short lvl) {
        gotPoison = towersGotPosion[type][lvl];
        // Slow-down values are loaded only for poison levels; otherwise the previous values are
        // kept.
        if (gotPoison) {
            setSpeedDuringSlowDown(type, lvl);
            setSlowDownDuration(type, lvl);
        }
    }

    public void setSplashRadius(short type, short lvl) {
        splashRadius = towersSplashRadius[type][lvl];
    }

    public void setSimultaneousShots(short type, short lvl) {
        simultaneousShots = towersSimultaneousShots[type][lvl];
    }

    public void setSpeedDuringSlowDown(short type, short lvl) {
        speedDuringSlowDown = towersSpeedDuringSlowDown[type][lvl];
    }

    public void setSlowDownDuration(short type, short lvl) {
        slowDownDuration = towersSlowDownDuration[type][lvl];
    }

    /*
    sets the price of the Tower instance
    Method called in the constructor
     */
    public void setPrice(short type, short lvl) {
        switch (type) {
            case 0:
                // Doubles per translated level. Example: defaultTPrice 100 at lvl 5 has
                // translatedLvl 2, which gives 400.
                price = (long) (defaultTPrice * (Math.pow(2, translatedLvl)));
                break;
            default:
                // For types 1 to 4, the top level costs five times the doubling formula.
                if (lvl >= (towersRange[type].length - 1)) {
                    price = (long) (defaultTPrice * (Math.pow(2, translatedLvl)) * 5);
                } else {
                    price = (long) (defaultTPrice * (Math.pow(2, translatedLvl)));
                }
                break;
        }
    }

    public void setDamagePotential(long newDamagePotential) {
        damagePotential = newDamagePotential;
    }

    public long getDamage() {
        return damage;
    }

    public float getSpeed() {
        return speed;
    }

    public long getDPS() {
        return dps;
    }

    public short getBelongsToPlayer() {
        return belongsToPlayer;
    }

    public byte getLvl() {
        return lvl;
    }

    public byte getType() {
        return type;
    }

    public boolean getGotPoison() {
        return gotPoison;
    }

    public float getSpeedDuringSlowDown() {
        return speedDuringSlowDown;
    }

    public short getSlowDownDuration() {
        return slowDownDuration;
    }

    public short getRange() {
        return range;
    }

    public long getPrice() {
        return price;
    }

    public short getSplashRadius() {
        return splashRadius;
    }

    public short getSimultaneousShots() {
        return simultaneousShots;
    }

    public short[] getSelectedUnits() {
        return selectedUnits;
    }

    public boolean[] getUnitsInsideRange() {
        return unitsInsideRange;
    }

    public long getLastShot() {
        return lastShot;
    }

    public short getX() {
        return tileX;
    }

    public short getY() {
        return tileY;
    }

    public long getDamagePotential() {
        return damagePotential;
    }

    public int getTranslatedLvl() {
        return translatedLvl;
    }

    public boolean getLvl2() {
        return lvl2;
    }

    public short[][] getTowersRange() {
        return towersRange;
    }

    public short getTileX() {
        return tileX;
    }

    public short getTileY() {
        return tileY;
    }

    public boolean testForBeingPressed(CustomMotionEvent event, PointF camPos) {
        boolean res = false;
        // Touch coordinates are shifted by the camera offset into world pixels, then tested
        // strictly inside the tile rectangle.
        if (((event.getX() - camPos.x) > rectF.left) && ((event.getY() - camPos.y) > rectF.top) && (event.getX() - camPos.x) < rectF.right && (event.getY() - camPos.y) < rectF.bottom) {
            res = true;
        }
        return res;
    }

    public RectF getRectF() {
        return rectF;
    }

    public void setTileSize(float tileSize) {
        this.tileSize = tileSize;
        setUpRectF();
    }

    private void setUpRectF() {
        // One tile square in world pixels, from the tile's top-left corner.
        rectF = new RectF(tileX * tileSize, tileY * tileSize, (tileX + 1) * tileSize, (tileY + 1) * tileSize);
    }

    public float getTileSize() {
        return tileSize;
    }

    public long getUpgradePrice() {
        // Mirrors the price steps in upgradeTower: ×10 when the next upgrade reaches level 4 of
        // types 1 to 4, ×2 when lvl2 is set, and otherwise unchanged, which is the case for a type
        // 0 step that does not double.
        if (type != 0 && lvl == towersRange[type].length - 2) {
            return (price * 10);
        } else if (lvl2) {
            return (price * 2);
        } else {
            return price;
        }
    }

    public double getRotateDegrees() {
        return rotateDegrees;
    }
}
