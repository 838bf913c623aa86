/*
 * Pairs a Bitmap with its position, which is kept both as an integer Rect and as a float RectF.
 * Each constructor derives one rectangle from the other, and offset and offsetTo move both
 * together.
 */
package defend.and.send.jacob;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

public class Image{
	private Bitmap bitmap;
	private Rect rect;
	private RectF rectF;
	
	Image(Bitmap bitmap, Rect rect){
		this.bitmap = bitmap;
		this.rect = rect;
		rectF = new RectF(rect.left, rect.top, rect.right, rect.bottom);
	}
	
	Image(Bitmap bitmap, RectF rectF){
		this.bitmap = bitmap;
		this.rectF = rectF;
		rect = new Rect((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
	}
	
	public void offset(double oX, double oY){
		rect.offset((int)oX, (int)oY);
		rectF.offset((float)oX, (float)oY);
	}
	
	public void offsetTo(double oX, double oY){
		rect.offsetTo((int)oX, (int)oY);
		rectF.offsetTo((float)oX, (float)oY);
	}
	
	public void setSize(float rS){
		// Turns the image into an rS-by-rS square anchored at its bottom-left corner: left 0,
		// bottom 64 and rS 32 give top 32 and right 32.
		rect = new Rect(rect.left, (int)(rect.bottom-rS), (int)(rect.left+rS), rect.bottom);
		rectF = new RectF(rectF.left, (rectF.bottom - rS), rectF.left + rS, rectF.bottom);
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	public Rect getRect(){
		return rect;
	}
	
	public RectF getRectF(){
		return rectF;
	}
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	
}
