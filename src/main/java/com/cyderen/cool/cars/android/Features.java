package com.cyderen.cool.cars.android;

/**
 * These are global mutable flags. setFeatures overwrites some of them, so values read before it is
 * called can differ afterwards.
 */
public final class Features 
{
    public static boolean    BUILD_FOR_PREMIUM = false;

    //
    // Features to toggle Google AdMob
    //
    public static boolean	FEATURE_ENABLE_ADMOB = true;
  
    //
    // Features to adjust user tracking/analytics:
    //
    public static boolean 	FEATURE_ENABLE_TRACKING = true;
    
    //
    // Features to toggle Leadbolt Ad Network
    // 
    public static boolean	FEATURE_ENABLE_LEADBOLT = false;
    
    //
    // Features to adjust ParseCom usage:
    //
    public static boolean 	FEATURE_ENABLE_PARSECOM = false;
    /**
     * Push is used only when both Parse flags are true.
     */
    public static boolean	FEATURE_ENABLE_PARSECOM_PUSH = false;
    
    
    //
    // New features for limited beta testing and new features
    //
    public static boolean    FEATURE_BETA = true;

    
    //
    // Feature compatibility flag :-/
    //
    // 0 = default
    // 1 = premium 
    //
    public static int    FEATURE_VARIANT = 0;
    
    //
    // Feature variant ID
    //
    public static String FEATURE_VARIANT_ID = "cool-cars";

    // 
    // Overall screen dimensions
    //
    public static int    SCREEN_CAMERA_WIDTH = 1024;// 1024x600 is the reference resolution
    /**
     * The camera always works in this 1024x600 space, whatever the display size.
     */
    public static int    SCREEN_CAMERA_HEIGHT = 600;

    //
    // Actual display resolution 
    //
    public static int    DISPLAY_RESOLUTION_WIDTH = 0;
    /**
     * Both values stay zero until something assigns them.
     */
    public static int    DISPLAY_RESOLUTION_HEIGHT = 0;

    //
    //  Game values
    //
    public static int    GAME_TOTAL_HIGHSCORE_ENTRIES = 10;
    public static int 	 GAME_TIME_TO_SHOW_BUTTONS = 2; 	// # of secs from beginning of ScreenGame to show/enable button
    public static int 	 GAME_TIME_BEFORE_SHOWING_AD_DISABLE = 8; 	// # of secs from beginning of a ScreenGame end screen
    public static int 	 GAME_TIME_TO_SHOW_AUTHOR = 4; 	// # of secs from beginning of ScreenCarPicture to show cursor/name
    public static int 	 GAME_TIME_BEFORE_SHOWING_AUTHOR = 2; 	// # of secs from beginning of ScreenCarPicture to show cursor/name
	public static int    GAME_ADS_WIDTH = 0;
	public static float  GAME_TIME_SCREENSHOT_EFFECT = 0.8f;	// time to show screenshot effect 
       
    /**
     * Mode 1 is premium: it turns the ads off and leaves the Parse flags as they are. Every other
     * value selects the free build, which turns on AdMob and Parse push. Tracking and beta flags
     * are never touched here.
     */
    public static void setFeatures(int gamemode) 
    {	
    	switch(gamemode) 
    	{    	    	   	
    	case 1:
   		   
        	//
    		// Feature compatibility flag :-/ 
    		//	
    		// 1 = premium
    		//
    		FEATURE_VARIANT_ID = "cool-cars-premium";
    		
    		// Build for premium	
    		BUILD_FOR_PREMIUM = true;
    		
    		FEATURE_ENABLE_ADMOB = false;
    		FEATURE_ENABLE_LEADBOLT = false;    
    		
    		FEATURE_VARIANT = 1;    		
    		 
    		break; 
    	
    	default:
    		
    		//
    		// Feature compatibility flag :-/ 
    		//	
    		// 0 = default
    		//
    		FEATURE_VARIANT_ID = "cool-cars";

    		// Build for free & ads
    		BUILD_FOR_PREMIUM = false;

    		FEATURE_ENABLE_ADMOB = true;
    		FEATURE_ENABLE_LEADBOLT = false;
    		FEATURE_ENABLE_PARSECOM = true;
    		FEATURE_ENABLE_PARSECOM_PUSH = true;   
    		
    		FEATURE_VARIANT = 0;
    		
    		break; 
    	}   		
    }
}
