/*
 * Holds the pieces of a timer panel: a background image, an optional tutorial image, a pause image
 * and a resume image, and the TextBox showing the time. A tap is hit-tested against the pause
 * image's rectangle, which flips the paused flag; getCPSImage then picks the resume image while
 * paused and the pause image otherwise.
 */
package defend.and.send.jacob;

import android.graphics.Point;

public class TimePanel {
    /**
     * Slot 0 holds the pause image and slot 1 the resume image.
     */
    private Image[] pARImages;
    private boolean isPaused;
    private Image tutorialImage;
    private Image backgroundImage;
    private TextBox time;

    TimePanel(Image backgroundImage, Image tutorialImage, Image pauseImage, Image resumeImage, TextBox time) {
        pARImages = new Image[2];
        this.backgroundImage = backgroundImage;
        setTutorialImage(tutorialImage);
        pARImages[0] = pauseImage;
        pARImages[1] = resumeImage;
        this.time = time;
    }

    public boolean testForPauseChange(Point clickedP) {
        boolean res = false;
        // Edges count as inside. The test always uses the pause image's rectangle, whichever image
        // is currently shown.
        if (clickedP.x >= pARImages[0].getRectF().left && clickedP.y >= pARImages[0].getRectF().top &&
                clickedP.x <= pARImages[0].getRectF().right && clickedP.y <= pARImages[0].getRectF().bottom) {
            // True means the tap hit the button and the paused state was flipped.
            res = true;
            if (isPaused) {
                isPaused = false;
            } else {
                isPaused = true;
            }
        }
        return res;
    }

    public boolean getIsPaused() {
        return isPaused;
    }

    public Image getCPSImage() {
        // While paused, the resume image is the one to show.
        if (isPaused) {
            return pARImages[1];
        } else {
            return pARImages[0];
        }
    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    public TextBox getTimeBox() {
        return time;
    }

    public void setIsPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    public Image getTutorialImage() {
        return tutorialImage;
    }

    public void setTutorialImage(Image tutorialImage) {
        this.tutorialImage = tutorialImage;
    }
}
