/*
 * Base application listener that owns the current Screen and forwards the framework lifecycle to
 * it: render calls update and then present with the frame delta, pause and resume pass straight
 * through, and dispose also ends analytics before exiting. Subclasses call create(request,
 * activity) from their own create. It stores the handler and activity and builds the first screen.
 * When tracking is on, it also starts analytics, runs the first-run or new-version path and builds
 * the shared car database. The static activity and car database are what the analytics thread and
 * Countdown's uploads read.
 */
package com.cyderen.cool.cars.android;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.parse.PushService;

import java.util.Locale;
import java.util.Set;

public abstract class Game implements ApplicationListener {
        
    Screen screen;
    
    AssetManager manager;

	public GoogleAnalyticsTracker tracker;

	public IActivityRequestHandler myRequestHandler;
	
	public static Activity myActivity = null;

	public static CarDatabase myCarDatabase = null;
	
	public Countdown myCountdown = null;
	
	public abstract Screen getStartScreen();
    
    /**
     * The outgoing screen is paused and disposed before the swap, and the new screen gets no
     * resume call here.
     */
    public void setScreen (Screen screen) 
    {
            this.screen.pause();
            this.screen.dispose();
            this.screen = screen;
    }
    
    public void create(IActivityRequestHandler request, Activity activity) 
    {
        myRequestHandler = request;
        myActivity = activity;
        
        screen = getStartScreen();
        manager = new AssetManager();
        
        Log.d("ILO", "ILO Game Started!");
        
        //-------------------------------------
        // Create tracker for analytics
        //-------------------------------------
		if(Features.FEATURE_ENABLE_TRACKING)
		{
			tracker = GoogleAnalyticsTracker.getInstance(); 
		
			String szTrackerID;
			
			// Both cases assign the same ID, and only the log line differs.
			switch(Features.FEATURE_VARIANT)
			{
			case 1:
				szTrackerID = "UA-00000000-0";
				Log.d("ILO","Google Analytics tracker initialized for PREMIUM Cool Cars.");
				break;
				
			case 0:
				default:
					szTrackerID = "UA-00000000-0";
					Log.d("ILO","Google Analytics tracker initialized for FREE ADS Cool Cars.");
					break;
			}
		
			// Start the tracker session
			tracker.startNewSession(szTrackerID, 30, activity);
			
			// Set tracker instance to MyAdListener
			MyAdListener.googleTracker = tracker;
			
			// new version? -> show first run dialog
			int iAppCode = 0;
			
	        // If the package lookup fails, the exception is ignored and the version code stays at
	        // 0.
	        try 
			{
				String szAppName = activity.getPackageName();
				
	            iAppCode = activity.getPackageManager().getPackageInfo(szAppName, 0).versionCode;
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
			}

	        // Debug builds force the first-run path on every launch.
	        if(Utils.CONFIG_RUNNING_IN_DEBUG)
	        	Settings.firstRunDone = false;
	        
			// This condition holds when the app has not run before or when the installed version
			// code is higher than the stored disclaimerVersion. For example, stored 5 and
			// installed 6 shows the disclaimer again. runAnalytics later writes the current code
			// into disclaimerVersion.
			if( (Settings.firstRunDone == false) || ((iAppCode > Settings.disclaimerVersion) && (Settings.firstRunDone == true)))
			{
				Log.d("ILO", "Starting to initialize application and data for first time use..");
				
				// First, start thread to collect user device info
				Thread thread = new Thread(null, runAnalytics, "PushAnalytics");
				// Analytics run on their own thread because runAnalytics sleeps five seconds
				// before sending anything.
				thread.start();	
				
				// Then, show first run dialog:
				myRequestHandler.toggleDisclaimerDlgOn();
				
				Log.d("ILO", "FIRST RUN: Show Disclaimer!");
								
				// The flag is saved at once, so later launches skip this path unless the version
				// code rises.
				Settings.firstRunDone = true;				
				Settings.save();
				
				// Second, as this is the first ever app opening, subscribe to default channels as well:
				if(Features.FEATURE_ENABLE_PARSECOM && Features.FEATURE_ENABLE_PARSECOM_PUSH)
				{
					PushService.subscribe(myActivity.getApplicationContext(), "", MainActivity.class);	// Default
					Log.d("ILO", "ParseCom - push subscribe: (=default channel to all)" );
					
					PushService.subscribe(myActivity.getApplicationContext(), Features.FEATURE_VARIANT_ID, MainActivity.class); 	// "variant channel"
					Log.d("ILO", "ParseCom - push subscribe: " + Features.FEATURE_VARIANT_ID	);
					
					if(Utils.CONFIG_RUNNING_IN_DEBUG)
					{
						PushService.subscribe(myActivity.getApplicationContext(), "debug", MainActivity.class); 	// "debug channel"
						Log.d("ILO", "ParseCom - push subscribe: debug"	);
					}
				}
			}
						
			if(Utils.CONFIG_RUNNING_IN_DEBUG && Features.FEATURE_ENABLE_PARSECOM && Features.FEATURE_ENABLE_PARSECOM_PUSH)
	        {		       
			        // Debug: list all push subscriptions:
			        Set<String> setOfAllSubscriptions = PushService.getSubscriptions(myActivity.getApplicationContext());
			        
			        for(int i=0; i < setOfAllSubscriptions.size(); i++)
			        {
			        	Log.v("ILO","ScreenMainMenu: debug: push subscribtion "+ i + ": " + setOfAllSubscriptions.toArray()[i]+ ";");				
			        }
	        }
	         
	        // Start working with the CarDatabase:			
			myCarDatabase = new CarDatabase();
		}    
    }

    
    /**
     * Background job that waits five seconds, sends start and version events, increments the
     * games-played count, stores the version code as disclaimerVersion, and subscribes to a
     * language push channel. It then sends all queued events at once. It returns early if no
     * activity was stored.
     */
    private Runnable runAnalytics = new Runnable() 
    {
        public void run() 
        {
			if(myActivity == null)
			{
	        	Log.d("ILO", "META: Could not collect metainfo... :-(");

	        	return;
			}		
			
		  	if(Features.FEATURE_ENABLE_TRACKING)
		  	{
				Log.d("ILO", "META: Starting to collect metainfo!");
			
				Log.d("ILO", "META: wait first 5 secs...");
				
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				int WorthValue = 1;
				
				// Premium builds send 1000000 as the event value instead of 1.
				if(Features.BUILD_FOR_PREMIUM)
					WorthValue = 1000000;
					
				tracker.trackEvent("Events","Action", "StartGame", WorthValue);
				
				Settings.numGamesPlayed++;

				// The count is incremented first, so the third game sends StartedGameNumber_3.
				String szGameNumber = "StartedGameNumber_" + Settings.numGamesPlayed;
				tracker.trackEvent("Events","NumOfGamesPlayedPerUsers", szGameNumber , 1);
				Log.d("ILO", "- start game num: " + Settings.numGamesPlayed);
				
				// Application name, version
				String szAppName = "cool-cars-default";
				String szAppVer = "N/A";
				int iAppCode = 0;
				
				// If the lookup throws, the version name stays N/A and the code stays 0, and that
				// 0 is still written to disclaimerVersion below.
				try 
				{
					szAppName = myActivity.getPackageName();
	                szAppVer = myActivity.getPackageManager().getPackageInfo(szAppName, 0).versionName;
	                iAppCode = myActivity.getPackageManager().getPackageInfo(szAppName, 0).versionCode;
					
					Log.d("ILO", "- package name: " + szAppName);
					Log.d("ILO", "- package version name: " + szAppVer);
					Log.d("ILO", "- package version code: " + iAppCode);
				} 
				catch (PackageManager.NameNotFoundException e) 
				{				
					Log.w("ILO", "runGetInfo()/throwable error: " + e.getMessage());
				}    		
				
				tracker.trackEvent("Information",szAppName, szAppVer, 1);
				
				Settings.disclaimerVersion = iAppCode;
				
				// Display resolution
				DisplayMetrics metrics = new DisplayMetrics();
		
				// Resolution and locale are only logged, but the locale's language name also forms
				// the push channel below.
				myActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int iDisplayResW = metrics.widthPixels;
				int iDisplayResH = metrics.heightPixels;
				
				Log.d("ILO", "- display resolution width: " + iDisplayResW);
				Log.d("ILO", "- display resolution height: " + iDisplayResH);
				
				// Locale/language
				Locale currentLocale;
				currentLocale = myActivity.getResources().getConfiguration().locale;			
				
				Log.d("ILO", "- locale/language: " + currentLocale.getDisplayLanguage());
				Log.d("ILO", "- locale/country: " + currentLocale.getDisplayCountry());
				Log.d("ILO", "- locale: " + currentLocale.toString()); 
				
				if(Features.FEATURE_ENABLE_PARSECOM && Features.FEATURE_ENABLE_PARSECOM_PUSH)
				{
					try
					{
						// The channel is the variant ID plus the display language name, for
						// example cool-cars-English on a device showing English. If anything
						// throws, an UNKNOWN_LANGUAGE event is tracked instead.
						PushService.subscribe(myActivity.getApplicationContext(), Features.FEATURE_VARIANT_ID + "-" +
												currentLocale.getDisplayLanguage(), MainActivity.class);
						Log.i("ILO","ParseCom - push subscribe: " + Features.FEATURE_VARIANT_ID + "-" +
								currentLocale.getDisplayLanguage() );
						
						tracker.trackEvent("Information", "ParseComPushNotificationIDs" , Features.FEATURE_VARIANT_ID + "-" +
								currentLocale.getDisplayLanguage(), 1);
						
						tracker.trackEvent("Information", "ParseComPushNotificationIDs" , Features.FEATURE_VARIANT_ID, 1);
					} 
					catch (Exception e) 
					{
						tracker.trackEvent("Information", "ParseComPushNotificationIDs" , Features.FEATURE_VARIANT_ID + "-" +
								"UNKNOWN_LANGUAGE", 1);
					}					
					
				}
				
				// Send all data at once!
				tracker.dispatch();
				Log.d("ILO", "META: All done!");
		  	}
        }
    };

    @Override
    public void resume () 
    {
            screen.resume();
    }

    @Override
    public void render () 
    {
            screen.update(Gdx.graphics.getDeltaTime());
            screen.present(Gdx.graphics.getDeltaTime());
    }

    @Override
    public void resize (int width, int height) 
    {
    }

    @Override
    public void pause() 
    {
            screen.pause();
    }

    @Override
    public void dispose() 
    {
    	// The screen is disposed first, and when tracking is on the session is stopped and
    	// anything still queued is sent before the app exits.
    	screen.dispose(); 
    	
    	if(Features.FEATURE_ENABLE_TRACKING)
    	{
	    	tracker.stopSession();
	    	tracker.stop();
	    	
	    	tracker.dispatch();
    	}
    	
    	Gdx.app.exit();
    }
}
