/*
 * Holds a path as two parallel arrays, where index i of yPositions and xPositions together give
 * one step. The list constructor copies the values into new arrays, while the array constructor
 * keeps the arrays it is given. killRoute clears the flag that getUsable reports.
 */
package defend.and.send.jacob;

import java.util.ArrayList;

public class Route {
	private static final String TAG = Route.class.getSimpleName();
		
	int[] yPositions;
	int[] xPositions;
	
	byte belongsToPlayer;
	
	ArrayList<Integer> lifeBundles = new ArrayList<>();
	
	public boolean bundleNeedsUpgrade;
	
	private boolean isUsable = true;
	
	Route(ArrayList<Integer> yPositions, ArrayList<Integer> xPositions){
		this.yPositions = new int[yPositions.size()];
        this.xPositions = new int[xPositions.size()];
        // The loop is bounded by the y list, so the x list needs at least as many entries.
        for(int i = 0; i < yPositions.size(); i++){
        	this.yPositions[i] = yPositions.get(i);
        	this.xPositions[i] = xPositions.get(i);
        }
	}
	
	Route(int[] yPositions, int[] xPositions){
		this.yPositions = yPositions;
        this.xPositions = xPositions;
	}
	
	public int getY(int pos){
		return yPositions[pos];
	}
	
	public int getX(int pos){
		return xPositions[pos];
	}
	
	public int[] getYArray(){
		return this.yPositions;
	}
	
	public int[] getXArray(){
		return this.xPositions;
	}
	
	/**
	 * The length comes from the x array and is cast to short.
	 */
	public short getLength(){
		return (short)xPositions.length;
	}
	
	public void killRoute(){
		isUsable = false;
	}
	
	public boolean getUsable(){
		return isUsable;
	}
}
