/*
 * Holds app-wide settings in static fields and saves them as plain-text files on external storage,
 * one value per line. load fills the local fields from the settings file and, on its first call
 * only, also fetches configuration from the Parse "AppConfig" class with a blocking query.
 * loadVotes and saveVotes keep a second file of "objectId:vote" lines matched to the cars in
 * Game.myCarDatabase. Both return at once while that database is null or has no cars. save writes
 * the fields in the exact order load reads them back.
 */
package com.cyderen.cool.cars.android;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.List;

public class Settings 
{
	public static final String PARSEDB_QUERY = "AppConfig";
	public static final String PARSEDB_DATEVOTINGSTARTED = "dateVotingStarted";
	public static final String PARSEDB_DATEVOTINGENDS = "dateVotingEnds";
	public static final String PARSEDB_NUMOFCARSTOLOAD = "numCarsToLoad";
	public static final String PARSEDB_DATEUSERSINFORMED = "dateUserInformed";
	public static final String PARSEDB_MAXCARSWAITING = "maxCarsWaiting";
			    
	public static boolean soundEnabled = true;
	public static boolean firstRunDone = false;
	public static boolean firstRunEmail= false;
	public static int     disclaimerVersion=0;
	public static int     numGamesPlayed=0;
	
	public static String  szPlayerName="Anonymous";	
	
	public static boolean bAppConfigLoaded=false;
	
	public static Date dateVotingStarted = new Date();
	public static Date dateVotingEndDate = new Date();
	public static Date dateUserInformed = new Date();
	
	public static int iNumOfCarsToDownload=0;
	/**
	 * Used as given unless the cloud config supplies a non-zero value.
	 */
	public static int iMaxCarsWaitingInCloud=3000;
	
	public static int iTempProgress=0;
		
	
	/**
	 * The file names are prefixed with a dot and the variant id, so each variant keeps its own
	 * files.
	 */
	private static String fileSettings = "." + Features.FEATURE_VARIANT_ID + "-settings";
	private static String fileVotes = "." + Features.FEATURE_VARIANT_ID + "-votes";	
		
	public static void load() 
	{
				BufferedReader in = null;
				try 
				{
					in = new BufferedReader(new InputStreamReader(Gdx.files
							.external(fileSettings).read()));
					// The line order must match save. If the file ends early, parseInt(null)
					// throws and the catch below resets most fields. disclaimerVersion and
					// numGamesPlayed keep any value they already held.
					soundEnabled = Boolean.parseBoolean(in.readLine());
					firstRunDone = Boolean.parseBoolean(in.readLine());
					disclaimerVersion = Integer.parseInt(in.readLine());					
					numGamesPlayed = Integer.parseInt(in.readLine());					
					firstRunEmail = Boolean.parseBoolean(in.readLine());
					// The name is the last line. If the file ends early, readLine returns null and
					// the name stays the default.
					szPlayerName =in.readLine();
					if (szPlayerName == null) szPlayerName = "Anonymous";
										
				} 
				catch (Throwable e) 
				{
					Log.w("ILO", "Settings.load()/configuration - exception: " + e.getMessage() );									
					//ok its the first rime being played.. or file not found
					soundEnabled = true;
					firstRunDone = false;	
					firstRunEmail = false;
					szPlayerName="Anonymous";
				} 
				finally 
				{
					try 
					{
						if (in != null)
							in.close();
					} catch (IOException e) 
					{
						Log.d("ILO", "Settings.load()/configuration - IOexception: " + e.getMessage());															
					}
				}
				
				//Download app configuration from Parse..
				if ( bAppConfigLoaded == false)
				{
					// The flag is set before the query runs, so a failed download is not retried
					// by later calls to load.
					bAppConfigLoaded = true;					
					//assume that there is only one configuration item; if there are more, the first one is used
					try
					{	
						Date dateTmp;
						int iNum;
						//Download latest query (blocking call)
				        ParseQuery objParseQuery = new ParseQuery(PARSEDB_QUERY);
				        // Tries the network first and falls back to a cached result if the network
				        // fails.
				        objParseQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
						// find blocks the calling thread until the query completes.
						List<ParseObject> objects = objParseQuery.find();
										
						if (objects.size() > 0)
						{
							if (objects.size() != 1)
							{
								Log.w("ILO", "Settings.load(): ERROR! More than one configuration item found.. using 1st one!!!");								
							}
							ParseObject parseObj = objects.get(0);
							
							dateTmp = parseObj.getDate(PARSEDB_DATEVOTINGSTARTED);
							if (dateTmp!=null)
								dateVotingStarted = dateTmp;
							else
								dateVotingStarted = new Date();
							
							dateTmp = parseObj.getDate(PARSEDB_DATEVOTINGENDS);
							if (dateTmp!=null)
								dateVotingEndDate = dateTmp;
							else
								dateVotingEndDate = new Date();
							
							iNum = parseObj.getInt(PARSEDB_NUMOFCARSTOLOAD);
							// getInt returns 0 for a missing field, so a zero leaves the current
							// value unchanged.
							if (iNum != 0)
								iNumOfCarsToDownload = iNum;							
							
							//only for debug builds
							if (Utils.CONFIG_RUNNING_IN_DEBUG)
							{
								dateTmp = parseObj.getDate(PARSEDB_DATEUSERSINFORMED);
								if (dateTmp!=null)
									dateUserInformed = dateTmp;
								else
									dateUserInformed = new Date();
							}
							
							iNum = parseObj.getInt(PARSEDB_MAXCARSWAITING);
							if (iNum != 0)
								iMaxCarsWaitingInCloud = iNum;							
						}
					}
					catch (ParseException e)
					{
						Log.e("ILO", "Settings.load(): appConfig load error..");
						e.printStackTrace();							
					}	
					catch (Exception e)
					{
						Log.e("ILO", "Settings.load(): appConfig load exception..");
						e.printStackTrace();							
					}
				}
	}
		
	public static void loadVotes() 
	{		
		BufferedReader in =null;
		
		//take care if (first launch / cars not loaded)
		//Do not open files if not needed 
		if (Game.myCarDatabase == null)
			return;
		if (Game.myCarDatabase.iTotalNumOfCars <= 0)
			return;
			
		try 
		{		
			in = new BufferedReader(new InputStreamReader(Gdx.files
					.external(fileVotes).read()));
			String szIn = in.readLine();
			String szFile,szVote;
			while (szIn != null)
			{
				// A line without a colon throws at szArgs[1]. The catch then ends reading, but
				// votes already applied stay set.
				String[] szArgs = szIn.split(":");
				
				szFile =szArgs[0];
				szVote =szArgs[1];
				
				if (Game.myCarDatabase.cars.size()>0)
				{
					for (int i=0; i < Game.myCarDatabase.cars.size();i++)
					{
						Car car;								
						car= Game.myCarDatabase.cars.get(i);			
						// Ids are compared ignoring case, and the first matching car takes the
						// vote. Ids with no matching car are skipped.
						if ( szFile.compareToIgnoreCase(car.szObjectId) ==0)
						{
							car.setVote(Integer.parseInt(szVote));
						    break;							
						}				
					}	
				}
				
				szIn = in.readLine();
			} 
		} 
		catch (Throwable e1) 
		{
			Log.w("ILO", "Settings.load()/votes - exception: " + e1.getMessage() );									
			} 
		finally 
		{
			try 
			{
				if (in != null)
					in.close();
			} catch (IOException e) 
			{
				Log.w("ILO", "Settings.load()/votes - IOexception: " + e.getMessage());															
			}
		}		
	}
	
	public static void save() 
	{
		BufferedWriter out = null;
		
		try 
		{
		// write(false) replaces the file rather than appending to it.
		out = new BufferedWriter(new OutputStreamWriter(Gdx.files.external(fileSettings).write(false)));
		out.write(Boolean.toString(soundEnabled) + "\r\n" );
		out.write(Boolean.toString(firstRunDone) + "\r\n" );
		out.write(Integer.toString(disclaimerVersion) + "\r\n");		
		out.write(Integer.toString(numGamesPlayed) + "\r\n");		
		out.write(Boolean.toString(firstRunEmail) + "\r\n" );
		// The name goes last, to match the last line read by load.
		out.write(szPlayerName + "\r\n" );		 		
		} 
		catch (Throwable e) 
		{
			Log.w("ILO","settings.save()/configuration - exception: " + e.getMessage()); 
			} 
		finally 
		{
			try 
			{
				if (out != null)
					out.close();
			} catch (IOException e) 
			{
				Log.w("ILO", "settings.save()/configuration - IOexception: " + e.getMessage());															
			}
		}		
	}

	public static void saveVotes() 
	{
		BufferedWriter out = null;				
		
		//take care if (first launch / cars not loaded)
		//Do not open files if not needed
		if (Game.myCarDatabase == null)
			return;
		if (Game.myCarDatabase.iTotalNumOfCars <= 0)
		{
			Log.w("ILO", "settings.save()/votes -- tried to save but cars were not initilized..");
			return;
		}
		
			try 
			{
				// Rewrites the whole file, one line per car in list order; a car with object id
				// abc and vote 5 becomes the line abc:5.
				out = new BufferedWriter(new OutputStreamWriter(Gdx.files.external(fileVotes).write(false)));
				for (int i=0; i < Game.myCarDatabase.cars.size();i++)
				{
					Car car;								
					car= Game.myCarDatabase.cars.get(i);										
					
					out.write(car.szObjectId + ":" + Integer.toString(car.getVote())  + "\r\n" );
				}							
			} 
			catch (Throwable e) 
			{
				Log.w("ILO","settings.save()/votes - exception:" + e.getMessage()); 
				} 
			finally 
			{
				try 
				{
					if (out != null)
						out.close();
				} catch (IOException e) 
				{
					Log.w("ILO", "settings.save()/votes - IOexception:" + e.getMessage());															
				}
			}				
	}
}
