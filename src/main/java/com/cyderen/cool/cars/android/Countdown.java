/*
 * Estimates when a car-voting period should end and can push a new start or end date to the
 * AppConfig class in the Parse cloud. The constructor fixes the current date and runs the estimate
 * at once, which also sets iState to STATE_READY. The two store methods start a background thread
 * only in that state. The upload runnables hold STATE_UPLOADING until they finish, whether they
 * succeed or fail. Day counts throughout come from calcDayDifference, and the end date saved in
 * Settings is compared with the estimate so that drift can be flagged in debug builds.
 */
package com.cyderen.cool.cars.android;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Countdown 
{
	/**
	 * These are the votes per car and the total cars the voting aims to reach. The estimate works
	 * out how many days the current per-day rates need to hit each of them.
	 */
	static final int TARGET_NUMOFVOTESPERCAR = 2000;
	static final int TARGET_NUMOFTOTALCARS = CarDatabase.MAX_NUM_TO_LOAD * 3;
	
	/**
	 * dateCurrent is taken once in the constructor, so every day count below is measured from
	 * construction time and does not advance while the object lives.
	 */
	Date dateCurrent = null;
	Date dateVotingStarted = null;
	Date dateVotingEndEstimate = null;
	
	/**
	 * These counts come from the caller and are divided by the elapsed days to get per-day rates.
	 */
	int iCarsInDatabase = 0;
	int iNumOfVotesRecord = 0;
	
	/**
	 * Writes dateVotingEndEstimate to the first AppConfig row, or creates the row when the query
	 * returns none. find() and save() wait on the network, which is why this runs on its own
	 * thread.
	 */
	private Runnable runUploadNewVotingEndDate = new Runnable() 
	{
		public void run() 
		{
			iState = STATE_UPLOADING;
			
			try 
			{
				ParseQuery objParseQuery = new ParseQuery("AppConfig");			
				// Uses the network result and falls back to the cached result when the network
				// cannot be reached.
				objParseQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
				List<ParseObject> objects = objParseQuery.find();
				
				if(objects.size() > 0)
				{
						// Extra rows are only logged, and the first returned row is the one
						// written.
						if (objects.size() != 1)
							Log.w("ILO", "Countdown.runUploadNewVotingEndDate(): ERROR! More than one configuration item found.. using 1st one!!!");
						
						ParseObject parseObj = objects.get(0); 
						
						parseObj.put("dateVotingEnds", dateVotingEndEstimate);
						parseObj.save();

						Log.d("ILO", "Countdown.runUploadNewVotingEndDate(): new date uploaded!");
				}
				else
				{
					// A new row also needs a start date, which is taken from the first car in the
					// shared car database.
					ParseObject parseObj = new ParseObject("AppConfig");
					
					parseObj.put("dateVotingStarted", Game.myCarDatabase.cars.get(0).dateCreatedAt);
					parseObj.put("dateVotingEnds", dateVotingEndEstimate);
					parseObj.save();
						
					Log.d("ILO", "Countdown.runUploadNewVotingEndDate(): new object created and date uploaded!");
				}
			} 
			catch (ParseException e) 
			{
				Log.e("ILO", "Countdown.runUploadNewVotingEndDate(): upload error..");
				
				e.printStackTrace();
			}
			catch(Exception e)
			{
				// Catching every other exception as well means the state reset below still runs,
				// so later upload requests are not refused.
				Log.e("ILO", "Countdown.runUploadNewVotingEndDate(): upload exception..");
				
				e.printStackTrace();
			}
			
			iState = STATE_READY;
		}
	};
	
	/**
	 * Follows the same flow as the end-date upload, but an existing row gets the present moment as
	 * its start date. Only a newly created row also receives the estimated end date.
	 */
	private Runnable runUploadNewVotingStartDate = new Runnable() 
	{
		public void run() 
		{
			iState = STATE_UPLOADING;
			
			try 
			{
				ParseQuery objParseQuery = new ParseQuery("AppConfig");			
				objParseQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
				List<ParseObject> objects = objParseQuery.find();
				
				if(objects.size() > 0)
				{
						if (objects.size() != 1)
							Log.w("ILO", "Countdown.runUploadNewVotingStartDate(): ERROR! More than one configuration item found.. using 1st one!!!");
						
						ParseObject parseObj = objects.get(0); 
						Date startDate = new Date(); 
								
						parseObj.put("dateVotingStarted", startDate);
						parseObj.save();

						Log.d("ILO", "Countdown.runUploadNewVotingStartDate(): new start date uploaded! date=" + startDate.toString());
				}
				else
				{
					ParseObject parseObj = new ParseObject("AppConfig");
					
					parseObj.put("dateVotingStarted", Game.myCarDatabase.cars.get(0).dateCreatedAt);
					parseObj.put("dateVotingEnds", dateVotingEndEstimate);
					parseObj.save();
						
					Log.d("ILO", "Countdown.runUploadNewVotingStartDate(): new object created and date uploaded!");
				}
			} 
			catch (ParseException e) 
			{
				Log.e("ILO", "Countdown.runUploadNewVotingStartDate(): upload error..");
				
				e.printStackTrace();
			}
			catch(Exception e)
			{
				Log.e("ILO", "Countdown.runUploadNewVotingStartDate(): upload exception..");
				
				e.printStackTrace();
			}
			
			iState = STATE_READY;
		}
	};
	
	
	Random rand = new Random();
	
	
	float fStateTime = 0.0f;
    /**
     * The store methods read this field: an upload starts only in STATE_READY, and the runnables
     * switch to STATE_UPLOADING while they work, so a request made during an upload is only
     * logged.
     */
    public int iState = STATE_INITIALIZING;

    public static  final int STATE_INITIALIZING = 0;        
    public static  final int STATE_UPLOADING = 2; 
    public static  final int STATE_READY = 4;
    public static  final int STATE_SHUTDOWN = 9;
    
	/**
	 * The estimate runs immediately, so dateVotingEndEstimate is set and the state is READY once
	 * construction returns.
	 */
	public Countdown(Date datevotingstarted, int carsindb, int highestnumofvotes)
	{
		dateCurrent = new Date();
		dateVotingStarted = datevotingstarted;
		iCarsInDatabase = carsindb;
		iNumOfVotesRecord = highestnumofvotes;
		
		calculateNewVotingEndDate();
	}
	
	private void calculateNewVotingEndDate()
	{
		Log.d("ILO", "Countdown: votingStarted=" + new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(dateVotingStarted) +
					 "; currentDate=" + new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(dateCurrent));
		
		// This counts whole days, truncated. A start 5 days and 20 hours ago gives 5.
		int iVotingHasLasted = calcDayDifference(dateVotingStarted, dateCurrent);
		
		Log.v("ILO", "Countdown: voting has lasted " + iVotingHasLasted + " days");
		
		// A start date in the future is treated as the same distance in the past.
		if(iVotingHasLasted < 0)
		{
			Log.w("ILO","Countdown: voting lasted is negative!! using absolute value..");
			
			iVotingHasLasted = Math.abs(iVotingHasLasted);
		}
		
		// This default is kept when no full day has passed, because the per-day rates below would
		// otherwise divide by zero.
		int iEstimatedVotingDuration = 7; 		// = default value
		
		if(iVotingHasLasted > 0)
		{
			// For example, 300 cars over 5 days gives 60 per day, and a target of 600 cars then
			// takes 10 days.
			float fNumNewCarsPerDay = (float) iCarsInDatabase/iVotingHasLasted; 	
			float fNumVotesPerDay = (float) iNumOfVotesRecord/iVotingHasLasted;	
			
			Log.v("ILO", "Countdown: fNumNewCarsPerDay " + fNumNewCarsPerDay + "; target=" + TARGET_NUMOFTOTALCARS);
			Log.v("ILO", "Countdown: fNumVotesPerDay " + fNumVotesPerDay + "; target=" + TARGET_NUMOFVOTESPERCAR);
			
			int iDaysToTargetCars = (int) (TARGET_NUMOFTOTALCARS / fNumNewCarsPerDay);
			int iDaysToTargetVotes = (int)(TARGET_NUMOFVOTESPERCAR / fNumVotesPerDay);
			
			Log.d("ILO", "Countdown: days to reach targeted: numOfCars=" + iDaysToTargetCars + ", numOfVotes=" + iDaysToTargetVotes);
			
			// Cars weigh twice as much as votes, and the result is capped at 14 days. The division
			// is integer division, so with 10 and 4 days the result is (20+4)/3 = 8. No cars or
			// votes yet gives the largest int days, so the sum is taken as a long to reach the cap.
			iEstimatedVotingDuration = Math.min(Math.round((iDaysToTargetCars*2L + iDaysToTargetVotes*1L)/3),14);
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateCurrent);
		// Only the remaining days are added to today, and never a negative count. An estimate of 8
		// days after 5 have elapsed ends 3 days from now, while 20 elapsed days against the 14-day
		// cap ends today.
		calendar.add(Calendar.DAY_OF_YEAR, Math.max(iEstimatedVotingDuration - iVotingHasLasted, 0));
		dateVotingEndEstimate = calendar.getTime();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
		Log.i("ILO", "Countdown: estimated voting end date: " + dateFormat.format(dateVotingEndEstimate));
		// From this point the store methods accept upload requests.
		iState = STATE_READY;
		
		// The result is positive when the estimate is later than the end date saved in Settings.
		int iEndDateDifference = calcDayDifference(Settings.dateVotingEndDate, dateVotingEndEstimate); 

		if( Math.abs( iEndDateDifference ) >= 3)
		{
			Log.w("ILO","Countdown: estimated voting end date is 3 days or more different than the current one.. CONSIDER UPLOADING NEW DATE! delta="+ iEndDateDifference);
			
			if(Utils.CONFIG_RUNNING_IN_DEBUG)
	        {
					// This runs in debug builds only. The dialog's text starts as OK, so
					// confirming it unchanged uploads the new end date, and any text without OK
					// does nothing.
					Gdx.input.getTextInput
	        		(
	        			new Input.TextInputListener() 
	        			{
	        		         @Override
	        		         public void input (String text) 
	        		         {
	        		        	 if(text.contains("OK") )
	        		        	 {
	        		        		 storeNewVotingEndDateToCloud();
	        		             }}
	        		         
	        		         @Override
	        		         public void canceled ()
	        		         {    
	        		        	 Log.v("ILO","Countdown.canceled() called..");  
	        		         }
	        		     },
	        		         "Aseta uusi VotingEndDate? delta=" + iEndDateDifference + "? VAHVISTA!",
	        		         "OK"
	        		 ); 
	        }
		}
		else
			Log.v("ILO","Countdown: estimated voting end date is close to current one.. OK! delta="+ calcDayDifference(Settings.dateVotingEndDate, dateVotingEndEstimate));
		
		// Consider reminding users of the active voting
		int iUsersInformedDateDifference = calcDayDifference(Settings.dateUserInformed, new Date());
		
		// Compares against the last date users were informed. A null stored date gives zero and no
		// prompt. The listener does nothing, so the dialog only shows the gap and the previous
		// date.
		if( Math.abs( iUsersInformedDateDifference ) >= 5)
		{
			Log.w("ILO","Countdown: users informed last time more than 5 days ago.. CONSIDER INFORMING AGAIN! delta="+ iUsersInformedDateDifference);
			
			if(Utils.CONFIG_RUNNING_IN_DEBUG)
	        {
				Gdx.input.getTextInput(
					new Input.TextInputListener() 
					{
				         @Override
				         public void input (String text) 
				         {        		        	 
				         }
				         
				         @Override
				         public void canceled ()
				         {    
				         }
					},
				    "Consider informing users again? delta=" + iUsersInformedDateDifference + "!",
		            "Prev.date=" + getDateStr(Settings.dateUserInformed)); 
	        }
		}
	}
	
	/**
	 * Formats the estimate in the device's default locale using the medium date style.
	 */
	public String getVotingEndDateEstimate()
	{
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		
		return( df.format(dateVotingEndEstimate) );
	}
	
	public String getDateStr(Date date)
	{
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		
		return( df.format(date) );
	}
	
	/**
	 * Counts against the end date saved in Settings, while the next method counts against the
	 * estimate.
	 */
	public int getNumOfDaysToVotingEnd()
	{
		int iDays = calcDayDifference(dateCurrent, Settings.dateVotingEndDate);
		
		return(iDays);
	}
	
	public int getNumOfDaysToVotingEndEstimate()
	{
		int iDays = calcDayDifference(dateCurrent, dateVotingEndEstimate);
		
		return(iDays);
	}

	/**
	 * Calculate number of days between given dates.
	 */
	private static int calcDayDifference(Date sessionStart, Date sessionEnd)
	{		
		// A null start returns 0. The millisecond gap is divided by the length of a day and cast
		// to int, which truncates toward zero: 36 hours gives 1 and minus 36 hours gives -1.
		int dayDiff = 0;
		
		if(sessionStart == null)
			return dayDiff;
		
		Calendar startDateTime = Calendar.getInstance();
		startDateTime.setTime(sessionStart);

		Calendar endDateTime = Calendar.getInstance();
		endDateTime.setTime(sessionEnd);            

		long milliseconds1 = startDateTime.getTimeInMillis();
		long milliseconds2 = endDateTime.getTimeInMillis();
		
		long diff = milliseconds2 - milliseconds1;
		
		dayDiff = (int) (diff / (24 * 60 * 60 * 1000));
		
		return dayDiff;
	}
	
	/**
	 * Starts the start-date upload on a new thread when the state is READY, and otherwise only
	 * logs the current state.
	 */
	public void storeNewVotingStartDateToCloud()
	{
		if(iState == STATE_READY)
		{    			
			Log.v("ILO", "Countdown: upload updated voting START date to cloud db in background..");

			Thread thread = new Thread(null, runUploadNewVotingStartDate, "UploadUpdatedStartDate");
			thread.start();
		}
		else
			Log.w("ILO", "Countdown: cannot start upload of new start date; state=" + iState );
	}
	/**
	 * Uses the same guard for the end-date upload. The debug confirmation dialog in the estimate
	 * calls this method.
	 */
	public void storeNewVotingEndDateToCloud()
	{
		if(iState == STATE_READY)
		{    			
			Log.v("ILO", "Countdown: upload updated voting END date to cloud db in background..");
			
			Thread thread = new Thread(null, runUploadNewVotingEndDate, "UploadUpdatedEndDate");
			thread.start();
		}
		else
			Log.w("ILO", "Countdown: cannot start upload of new end date; state=" + iState );
	}

	
}
