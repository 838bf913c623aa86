package defend.and.send.jacob;

import android.view.MotionEvent;

import java.util.ArrayList;

public class InputCalculator {
	
	private ArrayList<MotionEvent> events; //Whenever an event is added to the list a check is performed whether the last type of input has ended/changed
	private ArrayList<Long> times;
	private MotionEvent currentEvent, oldMovEvent;
	private long timeForLClick;
	
	private short inputType; /**-1 - Undefined / 0 - Touched down / 1 - Long click / 2 - Moving / 3 - (validated) short click / 4 - End of hold after 1 / 5 - End of hold after 2**/
	
	
	/************************* Constructor - start *******************************/
	public InputCalculator(){
		events = new ArrayList<MotionEvent>();
		times = new ArrayList<Long>();
		timeForLClick = 1000; /**The amount of milliseconds till a long click is registered**/
	}
	
	public short getInputType(MotionEvent event){
		// Added before the switch so the timing checks see this event. ACTION_DOWN then clears
		// both lists, so later timing starts from the first event after it.
		events.add(event); //Add most current input type
		times.add(System.currentTimeMillis());
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			inputType = 0;
			
			events.clear();
			times.clear(); //Start new list of most current input types
			
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a fresh touch-down can turn into a move; a long click stays a long click.
			if(inputType == 0 && enoughForMove()) //After moving was identified the input type stays move
				inputType = 2;
			break;
		case MotionEvent.ACTION_UP:
			// Maps the state at release: 0 to 3, 1 to 4, 2 to 5. Other states are kept.
			if(inputType == 0) inputType = 3;
			else if(inputType == 1) inputType = 4;
			else if(inputType == 2) inputType = 5;
			break;
		default:
			// Any other action counts as a long click once more than timeForLClick has passed
			// since the oldest stored event.
			if(times.get(times.size()-1)-times.get(0) > timeForLClick) inputType = 1;
		}
		return inputType;
	}
	
	private boolean enoughForMove(){
		// Compares the newest event with the one five events earlier, so at least six are needed.
		if(events.size() < 6) return false;
		
		currentEvent = events.get(events.size()-1);//-1 so the last in the list gets chosen, not behind last
		oldMovEvent = events.get(events.size()-6);
		double movedWayFromOldest = Math.sqrt(Math.pow(getMovement(), 2));
		double timeTaken = (times.get(times.size()-1) - times.get(times.size()-6));
		// Threshold of 4 per millisecond over those five intervals.
		if(movedWayFromOldest/timeTaken > 4) return true;
		
		return false;
	}
	
	private double getMovement(){
		return Math.hypot(currentEvent.getX()-oldMovEvent.getX(), currentEvent.getY()-oldMovEvent.getY());
	}
	
	public short testForLongClick(){
		// Meant for polling while the finger rests. It sets 1 whatever the current state is, even
		// after a move.
		if(!times.isEmpty() && (System.currentTimeMillis() - times.get(0)) > timeForLClick){
			inputType = 1;
		}
		
		return inputType;
	}
	
}
