/*
 * Runs before any activity starts. onCreate selects the feature set for GAME_APPLICATION_MODE,
 * runs the debug and network checks and, when Parse is enabled, initialises it and sends push
 * notifications to MainActivity.
 */
package com.cyderen.cool.cars.android;

import android.app.Application;
import android.util.Log;

import com.parse.Parse;
import com.parse.PushService;

/**
 * Application entry point
 * 
 */
public class MainApplication extends Application{
    /**
     * Static, so it has to be set before the application is created for onCreate to pass a mode
     * other than 0 to Features.setFeatures.
     */
    public static int GAME_APPLICATION_MODE=0;

	public MainApplication() {
		Log.v("ILO","MainApplication.MainApplication() called..");
	}		
	
    @Override 
        public void onCreate() 
        {
        Log.v("ILO","MainApplication.onCreate() called..");
        Log.d("ILO","-i-l-o-");                                         
                    
        // Debug mode and feature set setup
        Features.setFeatures(GAME_APPLICATION_MODE);
        Utils.checkDebug(this);
        Utils.checkNetwork(this);
                    
        if (Features.FEATURE_ENABLE_PARSECOM)
        {
	        Parse.initialize(getApplicationContext(), "YOUR_PARSE_APPLICATION_ID","YOUR_PARSE_CLIENT_KEY");        
	        
	        // Tapping a push notification opens MainActivity by default.
	        PushService.setDefaultPushCallback(getApplicationContext(), MainActivity.class);
        }
        
        super.onCreate();
    }		
	
    @Override
    public void onLowMemory()
    {
    	Log.w("ILO","MainApplication.onLowMemory() called..");
    	super.onLowMemory();
    }
    
}
