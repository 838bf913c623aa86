/*
 * Lays out a pop-up around an object's rectangle. It places an upgrade button above the object, an
 * optional sell button below it, optional extra buttons to its left and right, and an optional
 * info button, all sized from PPI and the paint's text size. Under the upgrade, sell and extra
 * buttons it builds a three-piece text strip (left cap, middle, right cap) centred on the button's
 * bottom edge and at least as wide as its label. Every move (offset, offsetTo, setObjectRect,
 * setCamPos) rebuilds all buttons and strips from objectRect through setUpButtonsAndBackgrounds,
 * so button objects fetched earlier go stale. testForButtonClicked maps a touch to a button index.
 */
package defend.and.send.jacob;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class PopUpPanel {
    /**
     * sellable and triChoice are fixed at construction and decide which of sellButton,
     * sTBackground, extraButtons and eTsBackground get filled; the others stay null.
     */
    private boolean sellable;
    private boolean triChoice;
    private RectF objectRect;
    private String[] texts;
    private Paint paint;
    private Bitmap[] buttonBitmaps;
    private Bitmap[] textBackground;
    private Image[] uTBackground;
    private Image[] sTBackground;
    /**
     * Indexed [extra button 0 = left, 1 = right][piece 0 = left cap, 1 = middle, 2 = right cap].
     */
    private Image[][] eTsBackground;
    private CustomButton upgradeButton;
    private CustomButton sellButton;
    private CustomButton[] extraButtons;
    /**
     * Counts characters of the longest info string, not pixels.
     */
    private float maxInfoLength;
    private RectF infoRect;
    private CustomButton infoButton;
    private String[] infos;
    private float textWidth;
    private float[] textWidths;
    /**
     * Private copy of the last camera position; setCamPos moves objectRect by the difference from
     * it.
     */
    private PointF camPos;
    private float PPI;
    private float textSize;
    /**
     * Scratch width shared by all three strip builders, so it only holds whichever strip was
     * computed last.
     */
    private float uTWidth;
    private RectF allowedArea;
    private RectF nonAllowedArea;
    private static final String  TAG = PopUpPanel.class.getSimpleName();
    private boolean upgradable;


    PopUpPanel (boolean upgradable, boolean sellable, boolean triChoice, RectF objectRect, Bitmap[] textBackground, String[] texts,
                Paint paint, float PPI, Bitmap[] buttonBitmaps, RectF allowedArea, RectF nonAllowedArea, PointF camPos) {
        // Allocated with null slots so the getters return arrays even when triChoice is false and
        // nothing fills them.
        this.extraButtons = new CustomButton[2];
        this.eTsBackground = new Image[2][3];
        this.camPos = new PointF();

        this.upgradable = upgradable;
        this.sellable = sellable;
        this.triChoice = triChoice;
        this.objectRect = objectRect;
        this.texts = texts;
        this.paint = paint;
        this.textSize = paint.getTextSize();
        this.buttonBitmaps = buttonBitmaps;
        this.textBackground = textBackground;
        this.PPI = PPI;
        this.allowedArea = allowedArea;
        this.nonAllowedArea = nonAllowedArea;
        // Copies the coordinates, so later changes to the caller's PointF don't shift the stored
        // camera; objectRect, by contrast, is kept by reference and moved in place.
        this.camPos.x = camPos.x;
        this.camPos.y = camPos.y;
        // Must come last: the layout reads objectRect, PPI, paint, textSize and the bitmaps
        // assigned above.
        setUpButtonsAndBackgrounds();
    }


    //***************************************************************************   HELP FUNCTIONS  ***************************************************************************
    /**
     * Set up Buttons and Backgrounds' Boxes.
     * Inlcudes: Upgrade- & SellButton, with their backgrounds and an eventual infoButton.
     * The Extra-Buttons are set in setUpExtraButtonsAndBackgrounds(), and also the infoRec.
     */
    private void setUpButtonsAndBackgrounds() {
        //upgradeButton for all towers
        upgradeButton = new CustomButton(new Image(buttonBitmaps[1], new RectF(objectRect.centerX()-PPI/5, objectRect.top+(objectRect.centerY()-objectRect.top)/8-PPI/2.5f-paint.getTextSize()*3/4,
                objectRect.centerX()+PPI/5, objectRect.top+(objectRect.centerY()-objectRect.top)/8-paint.getTextSize()*3/4)),
                allowedArea, nonAllowedArea ,null, 0, null);



        //sellButton for sellable towers
        if (sellable) {
            // Example with objectRect (0,0,160,160), PPI 100 and text size 20: the upgrade button
            // above spans x 60..100, y -45..-5, leaving room for its strip before the object's
            // top. This sell button's top is a quarter of the object's half-height above its
            // bottom, giving y 140..180.
            sellButton = new CustomButton(new Image(buttonBitmaps[2],
                    new RectF(objectRect.centerX()-PPI/5, objectRect.bottom-(objectRect.centerY()-objectRect.top)/4,
                            objectRect.centerX()+PPI/5, objectRect.bottom-(objectRect.centerY()-objectRect.top)/4+PPI/2.5f)), allowedArea, nonAllowedArea, null, 0, null);
        }



        // Runs after both buttons exist, because each strip is positioned from its button's rect.
        setUpTextBackgrounds();


        //if there are 3 buttons
        if (triChoice) {
            // The info button is only created in a branch where infos is non-null; otherwise
            // infoButton and infoRect stay unset.
            setUpExtraButtonsAndBackgrounds();
        } else if (infos!=null){
            //INFO BUTTON
            infoButton = new CustomButton(new Image(buttonBitmaps[1],
                    new RectF(objectRect.right + (upgradeButton.getImage().getRectF().bottom-objectRect.top), objectRect.centerY()-PPI/6,
                            objectRect.right + (upgradeButton.getImage().getRectF().bottom-objectRect.top)+ PPI/3, objectRect.centerY()+PPI/6)), allowedArea, nonAllowedArea, null, 0, null);

            // Needs infoButton built first. Here the info button sits right of the object at the
            // same gap the upgrade button keeps above it: with the example, its left edge is 160 +
            // (-5) = 155.
            setUpInfoTextBoxesAndRect();
        }
    }



    private void setUpExtraButtonsAndBackgrounds() {
        // Mirrors the upgrade button's vertical offsets onto the left side. In the example it
        // spans x -45..-5 and y 60..100.
        extraButtons[0] = new CustomButton(new Image(buttonBitmaps[1], new RectF(objectRect.left + (upgradeButton.getImage().getRectF().top-objectRect.top), objectRect.centerY()-PPI/5, objectRect.left + (upgradeButton.getImage().getRectF().bottom-objectRect.top), objectRect.centerY()+PPI/5)),
                allowedArea, nonAllowedArea, null, 0, null);
        // Same mirror on the right side: x 160-(-5) = 165 to 160-(-45) = 205.
        extraButtons[1] = new CustomButton(new Image(buttonBitmaps[1], new RectF(objectRect.right - (upgradeButton.getImage().getRectF().bottom-objectRect.top), objectRect.centerY()-PPI/5, objectRect.right - (upgradeButton.getImage().getRectF().top-objectRect.top), objectRect.centerY()+PPI/5)),
                allowedArea, nonAllowedArea, null, 0, null);

        // Called only after both extra buttons exist, since each strip reads its button's rect.
        setUpExtraButtonsBackgrounds();


        //info
        if (infos!=null) {
            //INFO BUTTON
            infoButton = new CustomButton(new Image(buttonBitmaps[1],
                    new RectF(objectRect.centerX() - PPI / 6, objectRect.centerY() - PPI / 6,
                            objectRect.centerX() + PPI / 6, objectRect.centerY() + PPI / 6)), allowedArea, nonAllowedArea, null, 0, null);

            // In the three-button layout the info button is a PPI/3 square centred on the object
            // itself.
            setUpInfoTextBoxesAndRect();
        }
    }



    private void setUpInfoTextBoxesAndRect() {
        //set up the infoRect
        maxInfoLength = 0;

        // A null entry in infos would throw here.
        for(int i=0; i<infos.length; i++) {
            if (infos[i].length()>maxInfoLength)
                maxInfoLength = infos[i].length();
        }


        // Both corners are set to the same point, two upgrade-button widths right of the info
        // button's left edge, at its top.
        infoRect = new RectF(infoButton.getImage().getRectF().left + upgradeButton.getImage().getRectF().width() *2 , infoButton.getImage().getRectF().top,
                infoButton.getImage().getRectF().left + upgradeButton.getImage().getRectF().width() *2 , infoButton.getImage().getRectF().top);

    }



    private void setUpExtraButtonsBackgrounds() {
        //extra buttons' textbackgrounds
        for (int i = 0; i < 2; i++) {
            setUpETBackground(i);
        }
    }


    private void setUpETBackground(int i) {
        //ExtraTextBackgrounds
        this.eTsBackground[i] = new Image[3];
        // Extra strips are sized from texts[0], the same label the upgrade strip uses.
        if (getTextWidth(texts[0])>extraButtons[i].getImage().getRectF().width()) {
            uTWidth = getTextWidth(texts[0]);
        } else
            uTWidth = extraButtons[i].getImage().getRectF().width();

        // The strip is 1.5 × text size tall, centred on the button's bottom edge. Each cap is
        // scaled to keep textBackground[0]'s aspect ratio: text size 20 and a 10×30 bitmap give
        // caps 30 tall and 10 wide. Both caps use index 0's ratio.
        eTsBackground[i][0] = new Image(textBackground[0],
                new RectF((float) (extraButtons[i].getImage().getRectF().centerX() - uTWidth / 2 - textSize*1.5*textBackground[0].getWidth()/textBackground[0].getHeight()),
                        extraButtons[i].getImage().getRectF().bottom - paint.getTextSize() * 3 / 4,
                        extraButtons[i].getImage().getRectF().centerX() - uTWidth / 2,
                        extraButtons[i].getImage().getRectF().bottom + paint.getTextSize() * 3 / 4));
        // The middle piece spans exactly uTWidth, between the two caps.
        eTsBackground[i][1] = new Image(textBackground[1],
                new RectF(extraButtons[i].getImage().getRectF().centerX() - uTWidth/2,
                        extraButtons[i].getImage().getRectF().bottom - paint.getTextSize()*3/4,
                        extraButtons[i].getImage().getRectF().centerX() + uTWidth/2,
                        extraButtons[i].getImage().getRectF().bottom + paint.getTextSize()*3/4));
        eTsBackground[i][2] = new Image(textBackground[2],
                new RectF(extraButtons[i].getImage().getRectF().centerX() + uTWidth/2,
                        extraButtons[i].getImage().getRectF().bottom - paint.getTextSize()*3/4,
                        (float) (extraButtons[i].getImage().getRectF().centerX() + uTWidth/2 + textSize*1.5*textBackground[0].getWidth()/textBackground[0].getHeight()),
                        extraButtons[i].getImage().getRectF().bottom + paint.getTextSize()*3/4));
    }


    private void setUpTextBackgrounds() {
        //upgrade text background
        setUpUTBackground();

        if (sellable) {
            //sell text background
            setUpSTBackground();
        }
    }



    private void setUpUTBackground() {
        uTBackground = new Image[3];
        // The strip takes the wider of label and button. A 55 px label on a 40 px button gives
        // uTWidth 55, so the middle spans centreX ± 27.5.
        if (getTextWidth(texts[0])>upgradeButton.getImage().getRectF().width()) {
            uTWidth = getTextWidth(texts[0]);
        } else
            uTWidth = upgradeButton.getImage().getRectF().width();

        // Cap widths use textSize captured in the constructor, while the vertical extent reads the
        // paint's current size on each rebuild.
        uTBackground[0] = new Image(textBackground[0],
                new RectF((float) (upgradeButton.getImage().getRectF().centerX() - uTWidth/2 - textSize*1.5*textBackground[0].getWidth()/textBackground[0].getHeight()),
                        upgradeButton.getImage().getRectF().bottom - paint.getTextSize()*3/4,
                        upgradeButton.getImage().getRectF().centerX() - uTWidth/2,
                        upgradeButton.getImage().getRectF().bottom + paint.getTextSize()*3/4));
        uTBackground[1] = new Image(textBackground[1],
                new RectF(upgradeButton.getImage().getRectF().centerX() - uTWidth/2,
                        upgradeButton.getImage().getRectF().bottom - paint.getTextSize()*3/4,
                        upgradeButton.getImage().getRectF().centerX() + uTWidth/2,
                        upgradeButton.getImage().getRectF().bottom + paint.getTextSize()*3/4));
        uTBackground[2] = new Image(textBackground[2],
                new RectF(upgradeButton.getImage().getRectF().centerX() + uTWidth/2,
                        upgradeButton.getImage().getRectF().bottom - paint.getTextSize()*3/4,
                        (float) (upgradeButton.getImage().getRectF().centerX() + uTWidth/2 + textSize*1.5*textBackground[0].getWidth()/textBackground[0].getHeight()),
                        upgradeButton.getImage().getRectF().bottom + paint.getTextSize()*3/4));

    }

    private void setUpSTBackground() {
        // Only reached when sellable, since it dereferences sellButton.
        sTBackground = new Image[3];
        // The sell strip is sized from texts[1], the sell label.
        if (getTextWidth(texts[1])>sellButton.getImage().getRectF().width()) {
            uTWidth = getTextWidth(texts[1]);
        } else
            uTWidth = sellButton.getImage().getRectF().width();

        sTBackground[0] = new Image(textBackground[0],
                new RectF((float) (sellButton.getImage().getRectF().centerX() - uTWidth/2 - textSize*1.5*textBackground[0].getWidth()/textBackground[0].getHeight()),
                        sellButton.getImage().getRectF().bottom - paint.getTextSize()*3/4,
                        sellButton.getImage().getRectF().centerX() - uTWidth/2,
                        sellButton.getImage().getRectF().bottom + paint.getTextSize()*3/4));
        sTBackground[1] = new Image(textBackground[1],
                new RectF(sellButton.getImage().getRectF().centerX() - uTWidth/2,
                        sellButton.getImage().getRectF().bottom - paint.getTextSize()*3/4,
                        sellButton.getImage().getRectF().centerX() + uTWidth/2,
                        sellButton.getImage().getRectF().bottom + paint.getTextSize()*3/4));
        sTBackground[2] = new Image(textBackground[2],
                new RectF(sellButton.getImage().getRectF().centerX() + uTWidth/2,
                        sellButton.getImage().getRectF().bottom - paint.getTextSize()*3/4,
                        (float) (sellButton.getImage().getRectF().centerX() + uTWidth/2 + textSize*1.5*textBackground[0].getWidth()/textBackground[0].getHeight()),
                        sellButton.getImage().getRectF().bottom + paint.getTextSize()*3/4));


    }










    //********************* NORMAL METHODS ******************************************************************


    public void offset(PointF posChange) {
        // The new corner is cast to int, dropping fractions toward zero: left 10.7 plus 2 moves to
        // 12, not 12.7.
        offsetTo(new PointF((int) (objectRect.left+posChange.x), (int) (objectRect.top+posChange.y)));
    }

    public void offsetTo(PointF pointF) {
        // Moves the RectF in place, and that is the same object the caller passed in.
        objectRect.offsetTo(pointF.x, pointF.y);

        setUpButtonsAndBackgrounds();
    }


    /**
     * Replaces the reference, so later moves mutate the new rectangle, not the old one.
     */
    public void setObjectRect(RectF objectRect) {
        this.objectRect = objectRect;
        setUpButtonsAndBackgrounds();
    }

    public void setNonAllowedArea(RectF nonAllowedArea) {
        // Buttons built earlier received the previous area in their constructors; only the next
        // layout rebuild passes this one.
        if (this.nonAllowedArea != nonAllowedArea)
            this.nonAllowedArea = nonAllowedArea;
    }


    /**
     * Returns -1 for no hit, 0 for upgrade, 1 for sell, 2 for the left extra button and 3 for the
     * right one. The info button is never tested.
     */
    public byte testForButtonClicked(CustomMotionEvent moEv) {
        //Test if the event is in any of the buttons
        //FOR UPGRADE AND SELL BUTTON
        byte buttonClicked = -1;
        // Checked in priority order, so on overlap upgrade wins over sell and sell over the
        // extras. The sellable check short-circuits before the null sellButton.
        if (upgradeButton.isClicked(moEv.getX(), moEv.getY())) {
            buttonClicked = 0;
        } else if (sellable && sellButton.isClicked(moEv.getX(), moEv.getY())) {
            buttonClicked = 1;
        } else if (triChoice) {
            if (extraButtons[0].isClicked(moEv.getX(), moEv.getY())) buttonClicked = 2;
            else if (extraButtons[1].isClicked(moEv.getX(), moEv.getY())) buttonClicked = 3;
        }

        return buttonClicked;

    }


    /**
     * Sums the per-character widths from Paint.getTextWidths; an empty string yields 0. It
     * overwrites the textWidth and textWidths scratch fields on every call.
     */
    private float getTextWidth(String text) {
        this.textWidth = 0;
        this.textWidths = new float[text.length()];
        paint.getTextWidths(text, textWidths);
        for (int i = 0; i < textWidths.length; i++)
            this.textWidth += textWidths[i];
        return this.textWidth;
    }


    //getters & setters
    public boolean getSellable() {
        return this.sellable;
    }
    public boolean getTriChoice() { return this.triChoice; }
    public CustomButton getUpgradeButton() { return this.upgradeButton; }
    public CustomButton getSellButton() { return this.sellButton; }
    /**
     * Holds nulls unless triChoice; getSellButton and getSTBackground likewise return null unless
     * sellable.
     */
    public CustomButton[] getExtraButtons() { return this.extraButtons; }

    public Image[] getUTBackground() { return this.uTBackground; }
    public Image[] getSTBackground() { return this.sTBackground; }
    public Image[][] getETsBackground() { return this.eTsBackground; }

    public void setCamPos(PointF camPos) {
        // Shifts the object by the camera change: moving from (0,0) to (30,-10) offsets objectRect
        // by +30, -10 before the layout is rebuilt.
        this.objectRect.offset(camPos.x - this.camPos.x, camPos.y - this.camPos.y);
        this.camPos.x = camPos.x;
        this.camPos.y = camPos.y;

        setUpButtonsAndBackgrounds();
    }
    public RectF getObjectRect() {
        return this.objectRect;
    }
    public String[] getTexts() { return this.texts; }
    public Paint getPaint() { return this.paint; }
    public Bitmap[] getButtonBitmaps() {
        return this.buttonBitmaps;
    }
    /**
     * Index 1 is drawn for the upgrade, extra and info buttons and index 2 for sell; layout uses
     * no other index.
     */
    public Bitmap getButtonBitmap(int i) { return this.buttonBitmaps[i]; }
    public void setUpgradable(boolean upgradable) {
        this.upgradable = upgradable;
    }
    public boolean getUpgradable() {
        return this.upgradable;
    }
    public PointF getCamPos() {
        // Returns the internal point itself, so changing it alters the delta the next setCamPos
        // computes.
        return this.camPos;
    }
}
