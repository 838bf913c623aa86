/*
 * Draws nothing itself but keeps the geometry for a line of text with a square image beside it:
 * the text's start x and baseline y, a copy of the paint used to measure the text, and an Image
 * whose rectangle sits left or right of the text. Position methods move the text and image
 * together. Edge getters measure the text through the paint on each call. setTextSize can rescale
 * the image and margin so the text stays beside a left-side image.
 */
package defend.and.send.jacob;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

public class TextBox {
    private static final String TAG = TextBox.class.getSimpleName();
    private double x;
    /**
     * Text start and baseline from construction, used by resetPos.
     */
    private double defX;
    private double y;
    private double defY;
    private double width;
    private boolean isVisible;
    private double right;
    private double imageMargins;
    private float[] textWidths;
    private String text;
    private Paint paint;
    private Paint imageBackgroundPaint;
    private Image image;

    /*
    Text box with an image placed to the left or to the right of the text
     */
    TextBox(double x, double y, String text, Paint paint, Bitmap bitmap, float imageBotY, double imageSize, double imageMargins, boolean imageToLeft, int imageBackgroundColor) {
        // For a left image the text is pushed right so the image fits at the given x. Example: x
        // 10, imageSize 40, margins 5 gives text x 55, and the image later spans 10 to 50.
        if (imageToLeft) {
            this.x = x + imageSize + imageMargins;
            defX = this.x;
        } else {
            this.x = x;
            defX = x;
        }
        this.y = y;
        defY = y;
        this.text = text;
        // Copied so later setTextSize calls change only this box's paint, not the caller's.
        this.paint = new Paint(paint);
        // Must run after x, text and paint are set, because a right-side image is placed using
        // getRight, which measures the text with the paint.
        setUpImage(bitmap, imageBotY, imageSize, imageMargins, imageToLeft);
        this.imageMargins = imageMargins;
        isVisible = true;
        this.setImageBackgroundColor(imageBackgroundColor);
    }

    /*
    Private auxiliar method that helps to set up the image
     */
    private void setUpImage(Bitmap b, float imageBotY, double imageSize, double imageMargins, boolean imageToLeft) {
        if (imageToLeft) {
            // Image bottom is imageBotY and its top is imageSize above it, ending imageMargins
            // before the text start.
            image = new Image(b, new RectF((float) (x - imageSize - imageMargins), (float) (imageBotY - imageSize), (float) (x - imageMargins), imageBotY));
        } else {
            // Starts imageMargins past the measured text end.
            image = new Image(b, new RectF((float) (getRight() + imageMargins), (float) (imageBotY - imageSize), (float) (getRight() + imageSize + imageMargins), imageBotY));
        }
    }

    /**
     * Passes the constructor-time text coordinates to offsetTo.
     */
    public void resetPos() {
        offsetTo(defX, defY);
    }

    public void offset(double xChange, double yChange) {
        this.image.offset(xChange, yChange);
        this.x += xChange;
        this.y += yChange;
    }

    public void offsetTo(double x, double y) {
        // With an image, the horizontal shift is measured from the image's left edge, so the
        // target x places the image's left edge; the vertical shift is measured from the text
        // baseline in both branches.
        if (this.image != null && this.image.getBitmap() != null && this.image.getRectF() != null) {
            this.offset(x - this.image.getRect().left, y - this.y);
        } else {
            this.offset(x - this.x, y - this.y);
        }
    }

    public void setVisibility(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public void setText(String text) {
        this.text = text;
    }

    public double getLeft() {
        return x;
    }

    public double getTop() {
        // y is the text baseline, so the top is one text size above it.
        return (y - paint.getTextSize());
    }

    public double getRight() {
        // Also caches the result in right, which getEndPos returns later.
        right = x + getTotalTextWidth();
        return right;
    }

    /**
     * Sums the per-character advance widths that the paint reports for the current text,
     * rebuilding the width array on each call.
     */
    private double getTotalTextWidth() {
        width = 0;
        textWidths = new float[text.length()];
        paint.getTextWidths(text, textWidths);
        for (int wN = 0; wN < textWidths.length; wN++) {
            width += textWidths[wN];
        }
        return width;
    }

    public double getBottom() {
        return y;
    }

    public double getEndPos(boolean horizontalScroll) {
        // The horizontal case returns the right edge cached by the most recent getRight call, not
        // a fresh measurement.
        if (horizontalScroll) {
            return right;
        } else {
            return y;
        }
    }

    public String getText() {
        return text;
    }

    public Image getImage() {
        return image;
    }

    public Paint getPaint() {
        return paint;
    }

    public double getYCenter() {
        // Half a text size above the baseline.
        return (y - (paint.getTextSize() / 2));
    }

    /*
    This method alters the size of the text
     */
    public void setTextSize(double tS, boolean adjustImage) {
        // The image is rescaled only when it and its bitmap and rectangle exist.
        if (adjustImage && image != null && image.getBitmap() != null && image.getRectF() != null) {
            image.setSize((float) tS);
            // Scales the margin by the ratio of new to old text size, so this must run before the
            // paint's size changes. Example: margin 5, old size 20, new size 40 gives 10.
            imageMargins = (imageMargins * tS) / paint.getTextSize();
            // Places the text start one margin past the resized image's right edge.
            x = image.getRectF().right + imageMargins;
        }
        paint.setTextSize((float) tS);
    }

    /*
    sets a different bitmap for the image
     */
    public void setBitmap(Bitmap b) {
        image.setBitmap(b);
    }

    public Paint getImageBackgroundPaint() {
        return imageBackgroundPaint;
    }

    /*
    This method sets up the image's background color instance
     */
    public void setImageBackgroundColor(int imageBackgroundColor) {
        if (imageBackgroundColor == -1) {
            this.imageBackgroundPaint = null;
        }
        this.imageBackgroundPaint = new Paint();
        this.imageBackgroundPaint.setColor(imageBackgroundColor);
    }
}
