package com.cyderen.cool.cars.android;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Holds the car entries of the cloud "Cars" table in two lists: cars for player cars and
 * galleryCars for gallery cars. Construction blocks on two network counts and then fills both
 * lists on background threads, which coordinate only through iState.
 */
public class CarDatabase {
	// Column names of the Parse.com "Cars" table
	public static final String	CAR_DB_QUERY			= "Cars";
	public static final String	CAR_DB_MAKE				= "carMake";
	public static final String	CAR_DB_MODEL			= "carModel";
	public static final String	CAR_DB_PICREF			= "picRef";
	public static final String	CAR_DB_PICFILE			= "picFile";
	public static final String	CAR_DB_TOPSPEED         = "carTopspeed";
	public static final String	CAR_DB_MAXPOWER			= "carMaxpower";
	public static final String	CAR_DB_ACCEL0TO100		= "carAccel0to100";	// stored in tenths of a second
	public static final String	CAR_DB_WEIGHT			= "carWeight";
	public static final String	CAR_DB_ENGINE			= "carEngine";
	public static final String	CAR_DB_YEARMODEL		= "carYearModel";
	public static final String	CAR_DB_PICTAKENBY		= "picTakenBy";
	public static final String	CAR_DB_PICTAKENWHEN		= "picTakenWhen";
	public static final String	CAR_DB_LIKES			= "picLikes";
	public static final String	CAR_DB_DISLIKES			= "picDislikes";
	public static final String	CAR_DB_PICSPAMCOUNT		= "picSpamCount";
	public static final String	CAR_DB_PICVIEWS			= "picViews";
	public static final String	CAR_DB_ISUSERPIC		= "picIsUserPic";
	public static final String	CAR_DB_ISEXTRAPIC		= "picIsExtraPic";
	public static final String	CAR_DB_ISINGALLERY		= "picIsInGallery";
	public static final String	CAR_DB_YOUTUBEID		= "carYoutubeId";
	public static final String	CAR_DB_GALLERY_DESCRIPTION	= "galDescription";		// for Gallery: a description of the car
	public static final String	CAR_DB_GALLERY_EDITIONWON	= "galEditionWon";		// for Gallery: text info about the edition the car has won
	
	public static final int STATE_INITIALIZING		= 0;
	public static final int STATE_INITIALIZED		= 1;
	public static final int STATE_DOWNLOADING		= 2;
	public static final int STATE_READY				= 3;
	public static final int STATE_UPLOADING_NEW		= 4;
	public static final int STATE_UPLOADING			= 5;
	public static final int STATE_SHUTDOWN			= 9;
	
	public static int MAX_NUM_TO_LOAD	= 30;	// how many cars to download; replaced by Settings.iNumOfCarsToDownload when that is nonzero
	
	public List<Car> cars;
	public List<Car> galleryCars;
	public Car localCar;
	int iCarHighestNumOfVotes;
	String szCarCurrentLeaderId;
	int iCarCurrentLeaderPoints;
	public int iTotalNumOfCars;						// currently downloaded/cached cars data
	public int iTotalNumOfCarsDownloaded;
	public int iTotalCarsInNetworkDatabase;			// how many (non-gallery) cars in the database
	public int iTotalNumOfGalleryCars;				// currently downloaded/cached cars data
	public int iTotalGalleryCarsInNetworkDatabase;	// how many gallery cars in the database
	public volatile int iState = STATE_INITIALIZING;

	Random rand = new Random();
	float fStateTime;
	public int iCarUploadProgress=0;

	public CarDatabase()
	{
		fStateTime = 0.0f;
		// The threads started below, and Settings.loadVotes, reach this database through Game.
		Game.myCarDatabase = this;
		
		this.localCar = new Car();
		
		iCarHighestNumOfVotes = 0;
		szCarCurrentLeaderId = null;
		iCarCurrentLeaderPoints = 0;
		iTotalNumOfCars = 0;
		iTotalNumOfCarsDownloaded = 0;
		iTotalCarsInNetworkDatabase = 0;
		iTotalNumOfGalleryCars = 0;
		iTotalGalleryCarsInNetworkDatabase = 0;
		
		this.cars = new ArrayList<Car>();		// new = no images downloaded yet
		this.galleryCars = new ArrayList<Car>();// new = no images downloaded yet

		// Both counts are blocking Parse calls on the constructing thread. A failed count returns
		// 0, so a network error is handled the same as an empty table: no download threads start.
		iTotalCarsInNetworkDatabase = getTotalCarsInNetworkDatabase();
		iTotalGalleryCarsInNetworkDatabase = getTotalGalleryCarsInNetworkDatabase();

		// With no player cars the state jumps straight to STATE_READY. The gallery thread below
		// then passes its STATE_INITIALIZING wait at once.
		if(iTotalCarsInNetworkDatabase > 0)
		{
			if(Utils.CONFIG_RUNNING_IN_DEBUG)
			{
				// Uploading is possible while the car counter does not exceed Settings.iMaxCarsWaitingInCloud
				if(iTotalCarsInNetworkDatabase <= Settings.iMaxCarsWaitingInCloud)
				{
					Log.i("ILO", "Settings: SEND/UPLOAD button enabled..");
				}
			}

			Log.d("ILO", "CarDatabase: start background initialization");
			// The download thread polls until this thread moves iState off STATE_INITIALIZING, so
			// the cars list is filled before it is read. Starting both together is safe for
			// ordering.
			final Thread threadInit = new Thread(null, runCarsDatabaseInit, "DownloadCars");
			threadInit.start();
			
			// Start downloading cars database, if we have cars/images stored previously in network server.
			Log.d("ILO", "CarDatabase: start background car database downloading");
			final Thread threadData = new Thread(null, runCarsDatabaseDownload, "DownloadCarPics");
			threadData.start();
		}
		else
		{
			// no cars in network database yet, so ready!
			iState = STATE_READY;
		}

		if(iTotalGalleryCarsInNetworkDatabase > 0)
		{
			// Download gallery cars
			Log.d("ILO", "CarDatabase: start background gallery cars downloading");
			final Thread threadDataGallery = new Thread(null, runGalleryCarsDownload, "DownloadGalleryCars");
			threadDataGallery.start();
		}
	}
	
    /**
     * Returns the number of non-gallery cars, or 0 when the query fails. NETWORK_ELSE_CACHE lets
     * an offline start still report the last cached count.
     */
    private int getTotalCarsInNetworkDatabase()
	{
		ParseQuery objParseQuery=null;
		int iAmount=0;
	    
	    try
	    {
	    	objParseQuery = new ParseQuery(CAR_DB_QUERY);
	    	objParseQuery.whereEqualTo(CAR_DB_ISINGALLERY, false);	// Search only from users cars, those car entries that are NOT in gallery
	    	objParseQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
	    	iAmount = objParseQuery.count();
	    	
	    	Log.i("ILO", "CarDatabase.getTotalCarsInDatabase: total number of cars in network db: " + iAmount);
	    }
	    catch(ParseException e)
	    {
	    	objParseQuery.cancel();
	    	Log.e("ILO", "CarDatabase.getTotalCarsInDatabase/ParseException: " + e.getMessage());
	    	iAmount = 0;
	    }
	    catch(Exception e)
	    {
			Log.e("ILO", "CarDatabase.getTotalCarsInDatabase/Exception: " + e.getMessage());
	    	iAmount = 0;
	    }

		return iAmount;
	}

    private int getTotalGalleryCarsInNetworkDatabase()
	{
		ParseQuery objParseQuery=null;
		int iAmount=0;
	    
	    try
	    {
	    	objParseQuery = new ParseQuery(CAR_DB_QUERY);
	    	objParseQuery.whereEqualTo(CAR_DB_ISINGALLERY, true);	// Search only those car entries that ARE in gallery
	    	objParseQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
	    	iAmount = objParseQuery.count();
	    	
	    	Log.i("ILO", "CarDatabase.getTotalGalleryCarsInNetworkDatabase: total number of gallery cars in network db: " + iAmount);
	    }
	    catch(ParseException e)
	    {
	    	objParseQuery.cancel();
	    	Log.e("ILO", "CarDatabase.getTotalGalleryCarsInNetworkDatabase/ParseException: " + e.getMessage());
	    	iAmount = 0;
	    }
	    catch(Exception e)
	    {
			Log.e("ILO", "CarDatabase.getTotalGalleryCarsInNetworkDatabase/Exception: " + e.getMessage());
	    	iAmount = 0;
	    }

		return iAmount;
	}
	
	/**
	 * Builds the cars list from object ids and vote counts only. The remaining columns and the
	 * pictures are filled later by runCarsDatabaseDownload.
	 */
	private Runnable runCarsDatabaseInit = new Runnable()
	{
		public void run()
		{
			ParseQuery objParseQuery=null;

			Settings.iTempProgress = 1;

			// Wait until database has at least one car to download..
			while(iTotalCarsInNetworkDatabase == 0)
			{
				Log.w("ILO", "CarDatabase.runCarsDatabaseInit: database is empty!");
				try {
					// Sleep thread 1 sec
					Thread.sleep(1*1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			// first, make sure that Settings has loaded it's config parameters from parse.com
			while(!Settings.bAppConfigLoaded)
			{
				Log.v("ILO", "CarDatabase.runCarsDatabaseInit: waiting for Settings to complete loading appConfig");
				try {
					// Sleep thread 1 sec
					Thread.sleep(1*1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			if(iTotalCarsInNetworkDatabase > 0)
			{
			    try
			    {
			    	// This limit defines how many cars we download
			    	if(Settings.iNumOfCarsToDownload != 0) MAX_NUM_TO_LOAD = Settings.iNumOfCarsToDownload;
			    	int iSetCarDownloadLimit = MAX_NUM_TO_LOAD;
		    		
			    	objParseQuery = new ParseQuery(CAR_DB_QUERY);
			    	
			    	// Debug builds load a larger amount of cars
			    	if(Utils.CONFIG_RUNNING_IN_DEBUG) iSetCarDownloadLimit += 4*MAX_NUM_TO_LOAD + 5;
			    	objParseQuery.setLimit(iSetCarDownloadLimit);
			    	
			    	// Make sure we get only those car entries that are NOT in gallery
			    	objParseQuery.whereEqualTo(CAR_DB_ISINGALLERY, false);

		    		// Query the database in sorted order; the cars are shuffled afterwards.
		    		objParseQuery.orderByAscending("createdAt");
		    		
			    	objParseQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
			    	
				    List<ParseObject> list = objParseQuery.find();

					if(list.size() > 0)
					{
						// The cars.size() bound keeps the list within the limit even if the query
						// returns more rows than were asked for.
						for(int m=0;m < list.size() && cars.size() < iSetCarDownloadLimit;m++)
						{
				    		// Got another cloud car entry..
							ParseObject objIxPicture = list.get(m);
							String szImgObjId = objIxPicture.getObjectId();
							
							Log.v("ILO", "CarDatabase.runCarsDatabaseInit: loaded car object: " + szImgObjId);
							
							Car tempCar = new Car();

							tempCar.szObjectId = szImgObjId;

							tempCar.iLikes = objIxPicture.getInt(CAR_DB_LIKES);
							tempCar.iDislikes = objIxPicture.getInt(CAR_DB_DISLIKES);
							
							// highest number of votes
							int iVoteCount = tempCar.iLikes + tempCar.iDislikes;
							// The records are written through Game.myCarDatabase, which the
							// constructor points at this instance before any thread starts.
							if(	iVoteCount > Game.myCarDatabase.iCarHighestNumOfVotes)
							{
								Game.myCarDatabase.iCarHighestNumOfVotes = iVoteCount;
								Log.v("ILO", "CarDatabase.runCarsDatabaseInit: new iCarHighestNumOfVotes record found=" + Game.myCarDatabase.iCarHighestNumOfVotes + "; car-id=" + tempCar.szObjectId);
							}

							// leading vote
							int iScore = tempCar.iLikes-tempCar.iDislikes;
							// The check is strictly greater, and the starting value is 0. A car
							// only becomes leader with a positive score. On a tie the earlier car
							// in createdAt order keeps the lead. If no car scores above 0,
							// szCarCurrentLeaderId stays null.
							if(	iScore > Game.myCarDatabase.iCarCurrentLeaderPoints)
							{
								Game.myCarDatabase.iCarCurrentLeaderPoints = iScore;
								Game.myCarDatabase.szCarCurrentLeaderId = tempCar.szObjectId;
								Log.v("ILO", "CarDatabase.runCarsDatabaseInit: new szCarCurrentLeader; points=" + iScore + "; car-id=" + tempCar.szObjectId + "; idx=" + m);
							}

							cars.add(tempCar);
							iTotalNumOfCars++;
							
							// Implement own progress bar
							Settings.iTempProgress = (int)(100.0f*m/list.size());
						}
					}
			    }
			    catch(ParseException e)
			    {
			    	objParseQuery.cancel();
			    	Log.e("ILO", "CarDatabase.runCarsDatabaseInit/ParseException: " + e.getMessage());
					// The download and gallery threads poll on STATE_INITIALIZING, so a failed query
					// still releases them, with the cars listed so far.
					iState = STATE_INITIALIZED;
					return;
			    }
			    catch(Exception e)
			    {
			    	objParseQuery.cancel();
			    	Log.e("ILO", "CarDatabase.runCarsDatabaseInit/Exception: " + e.getMessage());
					iState = STATE_INITIALIZED;
					return;
			    }
			} //iTotalCarsInNetworkDatabase

			// Got what we wanted?
			if(cars.size() > 0 && !Utils.CONFIG_RUNNING_IN_DEBUG)
			{
				// It seems that car data was read successfully.
				Log.d("ILO", "CarDatabase.runCarsDatabaseInit: randomize cars..");
				Collections.shuffle(cars);
			}
			
			// This releases the threads waiting on STATE_INITIALIZING.
			iState = STATE_INITIALIZED;
			Settings.iTempProgress = 0;
		}
	};

	/**
	 * Fills in each car already in cars, one object fetch per id, and makes sure its picture
	 * exists as "<objectId>.jpg" in the app files dir. Afterwards the state becomes STATE_READY
	 * and votes are loaded.
	 */
	private Runnable runCarsDatabaseDownload = new Runnable()
	{
		public void run()
		{
			ParseQuery objParseQuery=null;

			Settings.iTempProgress = 1;

			// Wait for database initialization..
			while(iState == STATE_INITIALIZING)
			{
				try {
					// Sleep thread 1 sec
					Thread.sleep(1*1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			iState = STATE_DOWNLOADING;
			
			// iTotalNumOfCars is 0 when the init query failed or returned nothing. In that case
			// this skips straight to STATE_READY with an empty list.
			if(iTotalNumOfCars > 0)
			{
			    try
			    {
			    	objParseQuery = new ParseQuery(CAR_DB_QUERY);
			    	objParseQuery.whereEqualTo(CAR_DB_ISINGALLERY, false);	// Search only from cars of the game players i.e. not from gallery
			    	
		    		// Prefer cached data over network data.
		    		objParseQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);

					// Both bounds are checked, so the counter and the list size cannot push the
					// index out of range if they differ.
					for(int m=0;m < iTotalNumOfCars && m < cars.size();m++)
					{
						Car tempCar = cars.get(m);
						
						// fetch the car object by its id
						ParseObject objIxPicture = objParseQuery.get(tempCar.szObjectId);

						tempCar.iTopSpeed = objIxPicture.getInt(CAR_DB_TOPSPEED);
						tempCar.iMaxPower = objIxPicture.getInt(CAR_DB_MAXPOWER);
						// The column holds tenths of a second. For example, 57 becomes 5.7f.
						tempCar.fAccel0to100 = objIxPicture.getLong(CAR_DB_ACCEL0TO100)/10.0f;
						tempCar.iWeight =objIxPicture.getInt(CAR_DB_WEIGHT);
						tempCar.bIsUserPic = objIxPicture.getBoolean(CAR_DB_ISUSERPIC);
						tempCar.iYearModel = objIxPicture.getInt(CAR_DB_YEARMODEL);
						tempCar.szEngine = objIxPicture.getString(CAR_DB_ENGINE);
						// Player cars have no gallery texts. The marker value keeps these fields
						// non-null.
						tempCar.szGalleryInfoDescription = "NOT_USED";
						tempCar.szGalleryInfoEditionWon = "NOT_USED";
						
						// Read remaining data
						String szImgRef = objIxPicture.getString(CAR_DB_PICREF);
						if(szImgRef != null)
							tempCar.szImgRef = szImgRef;
						String szMake = objIxPicture.getString(CAR_DB_MAKE);
						if(szMake != null)
							tempCar.szMake = szMake;
						String szModel = objIxPicture.getString(CAR_DB_MODEL);
						if(szModel != null)
							tempCar.szModel = szModel;
						String szTakenBy = objIxPicture.getString(CAR_DB_PICTAKENBY);
						if(szTakenBy != null)
							tempCar.szPicTakenByWhom = szTakenBy;
						String szTakenWhen = objIxPicture.getString(CAR_DB_PICTAKENWHEN);
						if(szTakenWhen != null)
							tempCar.szPicTakenWhen = szTakenWhen;
						String szYoutubeId = objIxPicture.getString(CAR_DB_YOUTUBEID);
						if(szYoutubeId != null)
							tempCar.szYoutubeID = szYoutubeId;

						// File loading is potential slow process. Check out
						// if data is already in cache..
						String picFilename = objIxPicture.getObjectId() + ".jpg";
						// The local file name depends only on the object id. Any existing file
						// with that name is reused without being downloaded again.
						File fileInCache = new File(Game.myActivity.getApplicationContext().getFilesDir() + "/" + picFilename);
						if(fileInCache.exists())
						{
							// Data is available
							tempCar.szImgFilename = Game.myActivity.getApplicationContext().getFilesDir() + "/" + picFilename;
							Log.v("ILO", "CarDatabase.runCarsDatabaseDownload/picFile: in cache: " + picFilename);
						}
						else
						{
							// pic is not in cache - we must download from network
							tempCar.szImgFilename = "";
							ParseFile picFileParse = (ParseFile) objIxPicture.get(CAR_DB_PICFILE);

							// This will actually download data from cloud..
							boolean bFileLoadOk = true;
							// Only Parse and I/O errors are caught per car, and those leave the
							// car in the list without a picture; a row without a picture file is
							// one of them. Any other exception ends the whole loop through the
							// outer handler, so the remaining cars keep only their id and votes.
							try
							{
								if(picFileParse == null) throw new FileNotFoundException("no " + CAR_DB_PICFILE + " for " + picFilename);
								byte []picData = picFileParse.getData();
								
								File picFile = new File(Game.myActivity.getApplicationContext().getFilesDir(), "/" + picFilename);
								
								FileOutputStream outStream = new FileOutputStream(picFile);
								outStream.write(picData);

								outStream.close();
							}
							catch(com.parse.ParseException e)
							{
								Log.e("ILO", "CarDatabase.runCarsDatabaseDownload/picFile/ParseException: " + e.getMessage());
								bFileLoadOk = false;
							}
							catch(FileNotFoundException  e)
							{
								Log.e("ILO", "CarDatabase.runCarsDatabaseDownload/picFile/FileNotFoundException: " + e.getMessage());
								bFileLoadOk = false;
							}
							catch(IOException  e)
							{
								Log.e("ILO", "CarDatabase.runCarsDatabaseDownload/picFile/IOException: " + e.getMessage());
								// A partly written file would pass as cached on the next start.
								new File(Game.myActivity.getApplicationContext().getFilesDir(), "/" + picFilename).delete();
								bFileLoadOk = false;
							}
							finally
							{
								if(bFileLoadOk)
								{
									tempCar.szImgFilename = Game.myActivity.getApplicationContext().getFilesDir() + "/" + picFilename;
									Log.v("ILO", "CarDatabase.runCarsDatabaseDownload/picFile: loaded: " + tempCar.szImgFilename + "; idx=" + m);
								}
							}
						}
						
						tempCar.dateCreatedAt = objIxPicture.getCreatedAt();
						
						// Finally do save pic to car list, if we got the content..
						cars.set(m,tempCar);
						iTotalNumOfCarsDownloaded++;
						
						// Implement own progress bar
						Settings.iTempProgress = (int)(100.0f * m / iTotalNumOfCars);
					}
					
					Log.i("ILO", "CarDatabase.runCarsDatabaseDownload: all car data loaded.. "
									  + "iTotalNumOfCarsDownloaded=" + iTotalNumOfCarsDownloaded + "/iTotalNumOfCars=" + iTotalNumOfCars
									  + "; iCarHighestNumOfVotes=" + Game.myCarDatabase.iCarHighestNumOfVotes);
			    }
			    catch(ParseException e)
			    {
			    	objParseQuery.cancel();
			    	Log.e("ILO", "CarDatabase.runCarsDatabaseDownload/ParseException: " + e.getMessage());
			    }
			    catch(Exception e)
			    {
			    	objParseQuery.cancel();
			    	Log.e("ILO", "CarDatabase.runCarsDatabaseDownload/Exception: " + e.getMessage());
			    }
			}

			// leave DOWNLOADING state if we are in it..
			if(iState == STATE_DOWNLOADING)
			{
				iState = STATE_READY;
			}
			
			Settings.iTempProgress = 0;

			// Runs after the state change, even when the download failed part way, so votes are
			// applied to whatever cars were loaded.
			Settings.loadVotes();
		}
	};

	/**
	 * Loads at most the 10 newest gallery cars into galleryCars, with their pictures. It waits
	 * only on STATE_INITIALIZING, so with no player cars it runs immediately.
	 */
	private Runnable runGalleryCarsDownload = new Runnable()
	{
		public void run()
		{
			ParseQuery objParseQuery=null;

			// Wait for database initialization..
			while(iState == STATE_INITIALIZING)
			{
				try {
					// Sleep thread 1 sec
					Thread.sleep(1*1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			
			if(iTotalGalleryCarsInNetworkDatabase > 0)
			{
			    try
			    {
			    	objParseQuery = new ParseQuery(CAR_DB_QUERY);
			    	// Search only those car entries that ARE in gallery
			    	objParseQuery.whereEqualTo(CAR_DB_ISINGALLERY, true);
			    	
		    		// Prefer cached data; if the cached count differs from the network count,
			    	// the query is repeated from network below.
					objParseQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
					objParseQuery.orderByDescending("createdAt");
					// This limit also affects the cache check below. With 12 gallery cars in the
					// cloud, the cached result holds 10, which never equals 12, so the network
					// query is repeated on every start.
					objParseQuery.setLimit(10);		// never ever download more than this limit!
			    	
				    List<ParseObject> netList = objParseQuery.find();
					
				    // Check gallery cache validity
				    if(netList.size() != iTotalGalleryCarsInNetworkDatabase)
				    {
				    	Log.d("ILO", "CarDatabase.runGalleryCarsDownload: cache is out-of-date; cache total=" + netList.size() + " vs. network total=" + iTotalGalleryCarsInNetworkDatabase);
				    	// relaunch query from network to get out-of-sync state fixed
						objParseQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
				    	netList = objParseQuery.find();
				    }
				    
				    if(netList.size() > 0)
					{
						for(int m=0;m < netList.size();m++)
						{
							ParseObject objIxPicture = netList.get(m);
							String szImgObjId = objIxPicture.getObjectId();

							Car tempCar = new Car();
							tempCar.szObjectId = szImgObjId;

							tempCar.iLikes = objIxPicture.getInt(CAR_DB_LIKES);
							tempCar.iDislikes = objIxPicture.getInt(CAR_DB_DISLIKES);

							tempCar.iTopSpeed = objIxPicture.getInt(CAR_DB_TOPSPEED);
							tempCar.iMaxPower = objIxPicture.getInt(CAR_DB_MAXPOWER);
							tempCar.fAccel0to100 = objIxPicture.getLong(CAR_DB_ACCEL0TO100)/10.0f;
							tempCar.iWeight =objIxPicture.getInt(CAR_DB_WEIGHT);
							tempCar.bIsUserPic = objIxPicture.getBoolean(CAR_DB_ISUSERPIC);
							tempCar.iYearModel = objIxPicture.getInt(CAR_DB_YEARMODEL);
							tempCar.szEngine = objIxPicture.getString(CAR_DB_ENGINE);
							tempCar.bIsInGallery = objIxPicture.getBoolean(CAR_DB_ISINGALLERY);
							// Only logged; the car is still added to the gallery list.
							if(tempCar.bIsInGallery == false)
								Log.w("ILO", "CarDatabase.runGalleryCarsDownload: what!? gallery data reported that car is not in gallery.. que pasa? " + szImgObjId);
							
							// Read gallery specific data
							String szGalText = objIxPicture.getString(CAR_DB_GALLERY_DESCRIPTION);
							if(szGalText != null)
								tempCar.szGalleryInfoDescription = szGalText;
							szGalText = objIxPicture.getString(CAR_DB_GALLERY_EDITIONWON);
							if(szGalText != null)
								tempCar.szGalleryInfoEditionWon = szGalText;

							// Read remaining data
							String szImgRef = objIxPicture.getString(CAR_DB_PICREF);
							if(szImgRef != null)
								tempCar.szImgRef = szImgRef;
							String szMake = objIxPicture.getString(CAR_DB_MAKE);
							if(szMake != null)
								tempCar.szMake = szMake;
							String szModel = objIxPicture.getString(CAR_DB_MODEL);
							if(szModel != null)
								tempCar.szModel = szModel;
							String szTakenBy = objIxPicture.getString(CAR_DB_PICTAKENBY);
							if(szTakenBy != null)
								tempCar.szPicTakenByWhom = szTakenBy;
							String szTakenWhen = objIxPicture.getString(CAR_DB_PICTAKENWHEN);
							if(szTakenWhen != null)
								tempCar.szPicTakenWhen = szTakenWhen;
							String szYoutubeId = objIxPicture.getString(CAR_DB_YOUTUBEID);
							if(szYoutubeId != null)
								tempCar.szYoutubeID = szYoutubeId;

							String picFilename = szImgObjId + ".jpg";
							File fileInCache = new File(Game.myActivity.getApplicationContext().getFilesDir() + "/" + picFilename);
							if(fileInCache.exists())
							{
								// Data is available
								tempCar.szImgFilename = Game.myActivity.getApplicationContext().getFilesDir() + "/" + picFilename;
								Log.v("ILO", "CarDatabase.runCarsDatabaseDownload/picFile: in cache: " + picFilename);
							}
							else
							{
								// pic is not in cache - we must download from network
								tempCar.szImgFilename = "";
								ParseFile picFileParse = (ParseFile) objIxPicture.get(CAR_DB_PICFILE);

								// This will actually download data from cloud..
								boolean bFileLoadOk = true;
								// The same per-car picture rules as in runCarsDatabaseDownload
								// apply here. A failed download leaves szImgFilename empty, and
								// the car is still added.
								try
								{
									if(picFileParse == null) throw new FileNotFoundException("no " + CAR_DB_PICFILE + " for " + picFilename);
									byte []picData = picFileParse.getData();
									
									File picFile = new File(Game.myActivity.getApplicationContext().getFilesDir(), "/" + picFilename);

									FileOutputStream outStream = new FileOutputStream(picFile);
									outStream.write(picData);

									outStream.close();
								}
								catch(com.parse.ParseException e)
								{
									Log.e("ILO", "CarDatabase.runGalleryCarsDownload/picFile/ParseException: " + e.getMessage());
									bFileLoadOk = false;
								}
								catch(FileNotFoundException  e)
								{
									Log.e("ILO", "CarDatabase.runGalleryCarsDownload/picFile/FileNotFoundException: " + e.getMessage());
									bFileLoadOk = false;
								}
								catch(IOException  e)
								{
									Log.e("ILO", "CarDatabase.runGalleryCarsDownload/picFile/IOException: " + e.getMessage());
									new File(Game.myActivity.getApplicationContext().getFilesDir(), "/" + picFilename).delete();
									bFileLoadOk = false;
								}
								finally
								{
									if(bFileLoadOk)
									{
										tempCar.szImgFilename = Game.myActivity.getApplicationContext().getFilesDir() + "/" + picFilename;
										Log.v("ILO", "CarDatabase.runGalleryCarsDownload/picFile: loaded: " + tempCar.szImgFilename);
									}
								}
							}
							
							tempCar.dateCreatedAt = objIxPicture.getCreatedAt();
							
							galleryCars.add(tempCar);
							iTotalNumOfGalleryCars++;
						}
					}
					
					Log.i("ILO", "CarDatabase.runGalleryCarsDownload: all gallery cars loaded.. "
									  + "iTotalNumOfGalleryCars=" + iTotalNumOfGalleryCars);
			    }
			    catch(ParseException e)
			    {
			    	// On a failure, the gallery cars added before the error stay in galleryCars,
			    	// and iTotalNumOfGalleryCars matches them.
			    	objParseQuery.cancel();
			    	Log.e("ILO", "CarDatabase.runGalleryCarsDownload/ParseException: " + e.getMessage());
			    }
			    catch(Exception e)
			    {
			    	objParseQuery.cancel();
			    	Log.e("ILO", "CarDatabase.runGalleryCarsDownload/Exception: " + e.getMessage());
			    }
			}
		}
	};
}
