/*
 * Pulls unsigned decimal numbers one at a time out of a byte stream, treating every byte other
 * than an ASCII digit as a separator. Every public next method goes through readLong, which first
 * clears the shared digit buffer and strings via reset; callers read numbers in file order and
 * call close when done.
 */
package defend.and.send.jacob;

import java.io.IOException;
import java.io.InputStream;

public class AssetsReader {
	private static final String TAG = AssetsReader.class.getSimpleName();

	private InputStream mainStream;
	private int currentB;
	String returnString;
	private long helpLong, finalLong;
	private String helpString;
	int[] currentlyReading;
	private byte currentByte[];
	byte finalByteArray[][];
	
	AssetsReader(InputStream inputStream){
		mainStream = inputStream;
	}
	
	public String nextString() throws IOException{
		return Long.toString(readLong(32, 10, true));
	}
		

	public long nextLong() throws IOException{
		return readLong(32, 10, true);
	}
	
	public int nextInt() throws IOException{
		return (int) readLong(32, 10, false);
	}
	
	public long nextLong(int enter) throws IOException{
		return readLong(32, enter, true);
	}
	
	public long nextLong(int space, int enter) throws IOException{
		return readLong(space, enter, true);
	}
	
	/**Reads the next number from the stream, skipping all non-digit characters; returns -1 at the end of the stream**/
	private long readLong(int space, int enter, boolean isLong)throws IOException{
		reset();
		int stringPos = 0;
		
		while(true){
			currentB = mainStream.read();				
			// Bytes 48 to 57 are the ASCII digits 0 to 9, so subtracting 48 stores the digit
			// value; reading "12 7" fills the buffer with 1 and 2 before the space arrives.
			if(currentB > 47 && currentB < 58){
				currentlyReading[stringPos] = currentB -48;
			}else{
				if(stringPos!=0){
					// The digits are appended in order to the empty helper string, giving "12",
					// and then parsed; the separator that ended the number is consumed, and -1
					// counts as a separator, so a number at the very end of the stream is still
					// returned.
					for(int i=0;i<stringPos;i++){
						returnString = helpString + currentlyReading[i];		
						helpString = returnString;
					}
					return isLong ? Long.valueOf(returnString) : Integer.valueOf(returnString);
				}else{
					if(currentB == -1){
						break;
					}
					// Separators seen before any digit are skipped: this decrement cancels the
					// increment below, so the next digit still lands at index 0.
					stringPos --;
				}
			}
			stringPos ++;
		}
		return -1;
	}
	
	//---------- Help -----------------
	public void reset(){
		currentlyReading = new int[19]; //A long has at most 19 digits
	    returnString = new String("");
	    helpString = new String("");
	}
	
	public void close(){
		try {
			mainStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
