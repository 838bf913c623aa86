package defend.and.send.jacob;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**Reads out the values of given Files, concerning the design of the map and all relevant information*/

public class LevelReader{
	private static final String TAG = LevelReader.class.getSimpleName();

	String mapName;
	
	AssetsReader visualReader, buildableReader, routeReader, strongholdTP1Reader, infoReader;
	
	InputStream visualStream, routeStream, strongholdTP1Stream, infoStream;
	
	String test = new String("testMap");
	
	String[] maps = new String[]{"map2_3"};
	
	//---- Getters' Arrays -----------
	
	byte[][] mapDesign = null;
	
	short amountOfTeams = 0, playersPerTeam = 0, strongholdInfo[][][] = null; /**amount of Teams and amount of players, strongholdInfo = array on which the first value is the team, which the stronghold belongs to, second the player it belongs to and third 0 = PosX, 1 = PosY**/
	
	Route[/*team*/][/*routes per Team*/] unitRoutes = null;
	
	ArrayList<Integer> temporaryXUnitRoutes = new ArrayList<Integer>(),
	                   temporaryYUnitRoutes = new ArrayList<Integer>();
	
	//---- Software's Arrays ---------------
	int columns = 0, teams = 0, players = 0, rows = 0, routesPerTeam = 0; //Map info read from the info file; routesPerTeam is also reused while reading
	
	boolean playerAllowedAreas[][][][];
	
	/************************************************************************************************/
	
	/**Uses the given information to determine the map that has built out with the current values**/
	public String getMatchingMap(short strongholdType, short playersPerTeam, short amountOfTeams){
		// strongholdType is not used. Example: 2 teams with 4 players each give "2_4", while fewer
		// than 3 players always give "_3", as in "2_3".
		String nameFinder = new String("");
		
		if(playersPerTeam >= 3){
			 nameFinder = Short.toString(amountOfTeams);
			 nameFinder += "_";
			 nameFinder += Short.toString(playersPerTeam);
		}else{
			nameFinder = Short.toString(amountOfTeams);
			nameFinder += "_3";
		}
		
		return nameFinder;
	}
	
	public void initialize(InputStream vS, InputStream bS, InputStream tS1, InputStream rS, InputStream iS){
		Log.d(TAG, "initialize reached");
		try {
			
			//-------- Initialize readers --------
			visualReader = new AssetsReader(vS);
			buildableReader = new AssetsReader(bS);
			routeReader = new AssetsReader(rS);
			strongholdTP1Reader = new AssetsReader(tS1);
			infoReader = new AssetsReader(iS);
			
			Log.d(TAG, "All readers opened");
			
			// Info file order: teams, players, rows, columns, total route count.
			teams = infoReader.nextInt();
			players  = infoReader.nextInt();
			rows   = infoReader.nextInt();
			columns = infoReader.nextInt();
			// The total route count is split evenly per team, e.g. 6 routes and 2 teams give 3.
			// With 0 teams this throws.
			routesPerTeam = infoReader.nextInt()/teams;
			Log.d(TAG, "mapInfo read");
			
			//-------Software-sided informations -----------
			Log.d(TAG, "teams = "+teams);
			Log.d(TAG, "players = "+players);
			Log.d(TAG, "rows = "+rows);
			Log.d(TAG, "columns = "+columns);
			Log.d(TAG, "routesPerTeam = "+routesPerTeam);

			// All arrays are sized before reading. The readers below reuse routesPerTeam as a
			// scratch value, so it no longer holds the route count afterwards.
			mapDesign = new byte[rows][columns];
			Log.d(TAG, "mapDesign setup");
			
			playerAllowedAreas = new boolean[teams][players][rows][columns];
			Log.d(TAG, "playerAllowedAreas setup");
			
			unitRoutes = new Route[teams][routesPerTeam];
			Log.d(TAG, "unitRoutes setup");
			
			strongholdInfo = new short[teams][players][2];
			
			Log.d(TAG, "Arrays set-up");
			
			//--------------- actual reading by each reader ------------------
			
			assignMapDesign();
			Log.d(TAG, "Finished initializing mapDesign");
			
			assignPlayerAllowedAreas();
			Log.d(TAG, "Finished initializing playerAllowedAreas");
			
			assignUnitRoutes();
			Log.d(TAG, "Finished initializing unitRoutes");
			
			assignStrongholdPositions();
			Log.d(TAG, "Finished initializing");
	
			
			//-------- Close Streams --------
			closeStreams();
		} catch (Exception e) {
			// Any failure ends initialization here. Arrays not built or filled by then stay null
			// or partly filled, and closeStreams is skipped.
			Log.e(TAG, "IOException|intialize");
			e.printStackTrace();
		}
	}
	
	private void assignStrongholdPositions() throws IOException{
		// Reads X then Y for each player, team by team. Values are cast to short.
		for(int team = 0; team < teams; team++){
			for(int player = 0; player < players; player++){
				strongholdInfo[team][player][0] = (short)strongholdTP1Reader.nextInt();
				strongholdInfo[team][player][1] = (short)strongholdTP1Reader.nextInt();
			}
		}
	}
	
	/**Reads X/Y pairs of each route; 10000 ends a route, 20000 ends a team's routes**/
	private void assignUnitRoutes() throws IOException{
		for(int team = 0; team < teams; team++){
			// Reaching the end of the stream (-1) returns at once, leaving later routes null.
			for(int route = 0; ;){
				routesPerTeam = routeReader.nextInt();
				if(routesPerTeam == 10000){
					// Route gets the Y list first, then the X list. New lists follow so the stored
					// route keeps its own.
					unitRoutes[team][route] = new Route(temporaryYUnitRoutes, temporaryXUnitRoutes);
					
					temporaryXUnitRoutes = new ArrayList<Integer>();
					temporaryYUnitRoutes = new ArrayList<Integer>();
					
					// More routes than routesPerTeam throw out of bounds, which ends initialize.
					route ++;
				}else if(routesPerTeam == 20000){
					break;
				}else if(routesPerTeam == -1) return;//End of File
				else{
					temporaryXUnitRoutes.add(routesPerTeam);
					// Every X must be followed by its Y in the file.
					temporaryYUnitRoutes.add(routeReader.nextInt());
				}
			}
		}
	}
	
	private void assignPlayerAllowedAreas() throws IOException{
		for(int team = 0; team < teams; team++){
			for(int player = 0; player < players; player ++){
				for(int row = 0; row < rows; row++){
					for(int column = 0; column < columns; column++){
						// Read order is team, player, row, column. Only 1 and 0 are used; any
						// other value leaves the cell false.
						routesPerTeam = buildableReader.nextInt();
						
						if(routesPerTeam == 1) playerAllowedAreas[team][player][row][column] = true;
						else if(routesPerTeam == 0) playerAllowedAreas[team][player][row][column] = false;
					}
				}
			}
		}
	}
	
	/**Reads the visual tile of each map position; tiles of type 3 get a random type from 10 to 12**/
	public void assignMapDesign(){
		// A read error stops filling and leaves cells not yet read at 0. Relies on the array sized
		// by initialize.
		try {
			for(int row = 0; row < rows; row ++){
				for(int column = 0; column < columns; column++){
					mapDesign[row][column] = (byte)visualReader.nextInt();
					// Math.random() is in [0, 1), so the cast yields 10, 11 or 12 with about equal
					// odds.
					if(mapDesign[row][column] == 3) mapDesign[row][column] = (byte) (10+2.9999*Math.random());
				}
			}
		} catch (IOException e) {
		}
	}
	
	
	/***************************** Closer - START ***********************************/
	public void closeStreams(){
		visualReader.close();
		buildableReader.close();
		routeReader.close();
		strongholdTP1Reader.close();
		infoReader.close();
	}
	/***************************** Closer - END ***********************************/
	
	/***************************** Getters - START ***********************************/
	public byte[][] getMapDesign(){
		Log.d(TAG, "getMapDesign reached");
		return mapDesign;
	}
	
	public Route[][] getUnitRoutes(){
		Log.d(TAG, "getUnitRoutes reached");
		return unitRoutes;
	}
	
	public short[][][] getStrongholdPositions(short strongholdType){
		Log.d(TAG, "getStrongholdPositions reached");
		return strongholdInfo;
	}
	
	public String[] getMapNames(){
		Log.d(TAG, "getMapNames reached");
		return maps;
	}
	
	public boolean[][][][] getPlayerAllowedAreas(){
		Log.d(TAG, "getPlayerAllowedAreas reached");
		return playerAllowedAreas;
	}
	
	public int testMapName(String n){
		Log.d(TAG, "testMapName reached");
		int amountOfMaps = 0;
		
		try{
			// Returns the index of n in maps. An unknown name runs past the end and gives -1, as
			// does a null entry.
			while(!maps[amountOfMaps].equals(n)){
				amountOfMaps ++;
			}
		}catch(IndexOutOfBoundsException e){
			Log.d(TAG, "Index out of bounds - testMapName");
			amountOfMaps = -1;
		}catch(NullPointerException npe){
			Log.d(TAG, "NullPointerException - getMatchingMap");
			amountOfMaps = -1;
		}
		return amountOfMaps;
	}
	/***************************** Getters - END ***********************************/
}
